/*
 * Adapts SpiralProduct items for a spinner. The closed view shows only the product name, with the
 * code blanked. Each dropdown row shows the name, the code and an image. The dropdown image comes
 * from one fixed file path, so every row shows the same picture whatever its product. Both views
 * are inflated new from the given resource on each call.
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

public class ProductSpinnerListAdapter extends ArrayAdapter<SpiralProduct> {

    private Context mContext;
    private int mResource;
    /**
     * Full path of a single image file, not a directory; getDropDownView decodes it as it stands.
     */
    private static final String PRODUCTIMAGE_URL = "/mnt/sdcard/coffeevending/taobin_project/image/page_drink/bn_hot_americano_light_bluedaddy.png";


    public ProductSpinnerListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<SpiralProduct> objects) {
        super(context, resource, objects);
        mContext = context;
        mResource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(mResource,parent,false);
        TextView pdname = (TextView) view.findViewById(R.id.pdname);
        TextView pdcode = (TextView) view.findViewById(R.id.pdcode);

        pdname.setText(getItem(position).getName());
        // The code is blanked so that the closed spinner shows only the name.
        pdcode.setText("");

        return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(mResource,parent,false);

        ImageView imageView = view.findViewById(R.id.pdimage);
        TextView pdname = (TextView) view.findViewById(R.id.pdname);
        TextView pdcode = (TextView) view.findViewById(R.id.pdcode);

        // No product file name is appended here, so each dropdown row decodes the same file.
        File imageFile = new File(PRODUCTIMAGE_URL);
        imageView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));

        pdname.setText(getItem(position).getName());
        pdcode.setText(getItem(position).getCode());

        return view;
    }
}
