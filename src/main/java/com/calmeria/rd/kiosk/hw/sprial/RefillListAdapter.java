/*
 * Shows each RefillFile of the given list as one row of the given layout and fills only that row's
 * tvRefillName with the file's display name. The context and layout id kept from the constructor
 * are used for every row.
 */
package com.calmeria.rd.kiosk.hw.sprial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calmeria.rd.kiosk.hw.sprial.wrapper.RefillFile;

import java.util.ArrayList;

/**
 * List adapter showing each refill order file by its showName.
 */
public class RefillListAdapter extends ArrayAdapter<RefillFile> {

    private Context mContext;
    private int mResource;

    public RefillListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<RefillFile> objects) {
        super(context, resource, objects);
        mContext = context;
        mResource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // convertView is not reused, so each call inflates and returns a new row view.
        View view = LayoutInflater.from(mContext).inflate(mResource, parent, false);
        TextView tvRefillName = (TextView) view.findViewById(R.id.tvRefillName);
        tvRefillName.setText(getItem(position).getShowName());
        return view;
    }
}
