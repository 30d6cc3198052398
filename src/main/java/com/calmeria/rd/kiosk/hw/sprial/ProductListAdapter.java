/*
 * Turns a list of SpiralProduct into rows that show the product image from the spiral image
 * directory, its name and its code. If a CallbackFunc is passed to the four-argument constructor,
 * each row's tap hands that row's product to it.
 */
package com.calmeria.rd.kiosk.hw.sprial;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;

public class ProductListAdapter extends ArrayAdapter<SpiralProduct> {

    private Context mContext;
    private int mResource;
    /**
     * Stays null unless the four-argument constructor sets it; getView then adds no click listener
     * to the row.
     */
    private CallbackFunc mCallback_func = null;
    private static final String PRODUCTIMAGE_URL = "/mnt/sdcard/coffeevending/taobin_project/spiral/image/page_spiral/";


    public ProductListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<SpiralProduct> objects) {
        super(context, resource, objects);
        mContext = context;
        mResource = resource;
    }

    public ProductListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<SpiralProduct> objects, CallbackFunc callback_func) {
        this(context, resource, objects);
        mCallback_func = callback_func;
    }

    /**
     * Receives the product whose row was tapped.
     */
    public interface CallbackFunc {
        void OnSelectItemAction(SpiralProduct selectedProduct);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // A new row is inflated on every call, and convertView is not reused.
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(mResource,parent,false);

        ImageView imageView = view.findViewById(R.id.pdimage);
        TextView pdname = (TextView) view.findViewById(R.id.pdname);
        TextView pdcode = (TextView) view.findViewById(R.id.pdcode);

        // The product's image file name is appended to the directory to form the file path that is
        // decoded.
        File imageFile = new File(PRODUCTIMAGE_URL + getItem(position).getImage());
        imageView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));

        pdname.setText(getItem(position).getName());
        pdcode.setText(getItem(position).getCode());

        // With a callback, a tap on the row hands its product to it.
        if (mCallback_func != null) {
            view.setOnClickListener(v -> mCallback_func.OnSelectItemAction(getItem(position)));
        }

        return view;
    }
}
