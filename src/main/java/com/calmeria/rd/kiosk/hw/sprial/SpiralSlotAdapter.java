/*
 * Builds one editable settings row per spiral slot, from a list of SpiralSlot items. Each call
 * inflates a fresh row and fills it from the item: slot number, image, name, code, quantity,
 * price, max, row and column, the three toggles, and a background colour for the edit state. Every
 * control's listener captures the row position. On a tap it writes the change into the item at
 * that position and then passes it to the hosting SettingsActivity, or opens a key-input dialog
 * for quantity. The adapter's context must therefore be a SettingsActivity, or the listeners'
 * casts throw.
 */
package com.calmeria.rd.kiosk.hw.sprial;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.util.ArrayList;

public class SpiralSlotAdapter extends ArrayAdapter<SpiralSlot> {

    /**
     * Absolute directory of product images; the slot's image name is appended directly, so the
     * name must not start with a separator.
     */
    private static final String PRODUCTIMAGE_URL = "/mnt/sdcard/coffeevending/taobin_project/spiral/image/page_spiral/";
    private Context mContext;
    /**
     * Row layout id, inflated for every position.
     */
    private int mResource;

    public SpiralSlotAdapter(Context context, int resource, ArrayList<SpiralSlot> objects) {
        super(context, resource, objects);
        mContext = context;
        mResource = resource;
    }

    // override view
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // convertView is ignored and a new row is inflated on every call, so no listener or
        // background from a scrolled-off row carries over.
        View view = layoutInflater.inflate(mResource, parent, false);

        TextView slotnum = (TextView) view.findViewById(R.id.slotnum);
        ImageView imageView = view.findViewById(R.id.pdimage);
        TextView pdname = (TextView) view.findViewById(R.id.pdname);
        TextView pdcode = (TextView) view.findViewById(R.id.pdcode);

        Button btnIncreQty = (Button) view.findViewById(R.id.btnIncreQty);
        Button btnDecreQty = (Button) view.findViewById(R.id.btnDecreQty);
        Button btnMaxQty = (Button) view.findViewById(R.id.btnMaxQty);

        EditText etQtyOnList = (EditText) view.findViewById(R.id.etQtyOnList);
        EditText etPriceOnList = (EditText) view.findViewById(R.id.etPriceOnList);
        TextView tvQtyMax = (TextView) view.findViewById(R.id.tvQtyMax);
        TextView tvRowCol = (TextView) view.findViewById(R.id.tvRowCol);
        final ToggleButton tgbtn = (ToggleButton) view.findViewById(R.id.tgbtnActivate);
        final ToggleButton tgbtnElevator = (ToggleButton) view.findViewById(R.id.tgbtnElevator);
        final ToggleButton tgbtnWS = (ToggleButton) view.findViewById(R.id.tgbtnWS);
        Button btnResetRow = (Button) view.findViewById(R.id.btnResetRow);
        Button btnDeleteRow = (Button) view.findViewById(R.id.btnDeleteRow);
        Button btnUnlockRow = (Button) view.findViewById(R.id.btnUnlock);

        // Tapping the image asks the activity to show its product list for this position.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity parentActivity = (SettingsActivity) mContext;
                parentActivity.showProductList(position);

            }
        });

        tgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = tgbtn.isChecked();
                // The toggle's new state is stored in the item as 1 or 0 before the activity is
                // told, so a later rebind of this row shows the same state.
                getItem(position).active = checked ? 1 : 0;

                SettingsActivity parentActivity = (SettingsActivity) mContext;
                parentActivity.setActiveSlot(position, getItem(position).active);

            }
        });

        tgbtnElevator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = tgbtnElevator.isChecked();
                getItem(position).elevator = checked ? 1 : 0;

                SettingsActivity parentActivity = (SettingsActivity) mContext;
                parentActivity.setElevatorSlot(position, getItem(position).elevator);

            }
        });

        tgbtnWS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = tgbtnWS.isChecked();
                getItem(position).ws = checked ? 1 : 0;

                SettingsActivity parentActivity = (SettingsActivity) mContext;
                parentActivity.setWeightScaleSlot(position, getItem(position).ws);

            }
        });

        // Tapping the quantity field opens a KeyInputDialogFragment seeded with the current text,
        // labelled "Quantity" and tagged with the position. This needs the context to be an
        // AppCompatActivity for its fragment manager.
        etQtyOnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager fm = ((AppCompatActivity) mContext).getSupportFragmentManager();
                KeyInputDialogFragment alertDialog = KeyInputDialogFragment.newInstance("" + etQtyOnList.getText(), "Quantity", position);
                alertDialog.show(fm, KeyInputDialogFragment.TAG);

            }
        });

        btnIncreQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String qtystr = etQtyOnList.getText().toString();
                // Integer.parseInt throws NumberFormatException if the field holds anything but a
                // plain integer, such as empty text.
                int qtyNumber = Integer.parseInt(qtystr);
                qtyNumber += 1;
                // Caps at the slot's max, e.g. max 10: text "10" becomes 11 and is set back to 10.
                // A value already above max is also pulled down to max.
                if(qtyNumber > getItem(position).max) {
                    qtyNumber = getItem(position).max;
                }
                etQtyOnList.setText(String.valueOf(qtyNumber));
                // Field, item and activity get the same value, so the three stay in step.
                getItem(position).setCount(qtyNumber);

                SettingsActivity parentActivity = (SettingsActivity) mContext;
                parentActivity.setItemQtyFromDialog(position, qtyNumber);

            }
        });

        // Sets the quantity straight to the slot's max, e.g. max 12 gives 12, whatever the field
        // held.
        btnMaxQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int qtyNumber = getItem(position).max;
                etQtyOnList.setText(String.valueOf(qtyNumber));
                getItem(position).setCount(qtyNumber);

                SettingsActivity parentActivity = (SettingsActivity) mContext;
                parentActivity.setItemQtyFromDialog(position, qtyNumber);

            }
        });

        btnDecreQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String qtystr = etQtyOnList.getText().toString();
                int qtyNumber = Integer.parseInt(qtystr);
                qtyNumber -= 1;
                // Floors at zero: text "0" becomes -1 and is set back to 0. There is no upper
                // clamp on this path.
                if(qtyNumber < 0) {
                    qtyNumber = 0;
                }
                etQtyOnList.setText(String.valueOf(qtyNumber));
                getItem(position).setCount(qtyNumber);

                SettingsActivity parentActivity = (SettingsActivity) mContext;
                parentActivity.setItemQtyFromDialog(position, qtyNumber);

            }
        });

        btnResetRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TEST", "RESET");

                SettingsActivity parentActivity = (SettingsActivity) mContext;
                // Reset, delete and unlock pass only the position; any change to the list is left
                // to the activity.
                parentActivity.resetRowData(position);

            }
        });

        btnDeleteRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TEST", "RESET");

                SettingsActivity parentActivity = (SettingsActivity) mContext;
                parentActivity.deleteSlot(position);

            }
        });

        btnUnlockRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TEST", "UNLOCK");

                SettingsActivity parentActivity = (SettingsActivity) mContext;
                parentActivity.unlockSlot(position);

            }
        });

        // update the textview
        slotnum.setText( String.valueOf(getItem(position).getSlotNum()) );

        File imgFile = new  File(PRODUCTIMAGE_URL + getItem(position).getImage());
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
        // setImageBitmap(null) then leaves the image view empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));

        pdname.setText(getItem(position).getPDName());
        pdcode.setText(getItem(position).getPDCode());
        etQtyOnList.setText(String.valueOf(getItem(position).getCount()));
        etPriceOnList.setText(String.valueOf(getItem(position).getPrice()));
        // Each flag is stored as an int, and any non-zero value shows as checked.
        if(getItem(position).active == 0) {
            tgbtn.setChecked(false);
        }
        else {
            tgbtn.setChecked(true);
        }

        if(getItem(position).elevator == 0) {
            tgbtnElevator.setChecked(false);
        }
        else {
            tgbtnElevator.setChecked(true);
        }

        if(getItem(position).ws == 0) {
            tgbtnWS.setChecked(false);
        }
        else {
            tgbtnWS.setChecked(true);
        }
        tvQtyMax.setText("Max : " + String.valueOf(getItem(position).max));
        // Shown as "row : column", e.g. row 2 and column 5 give "2 : 5".
        tvRowCol.setText(getItem(position).row + " : " + String.valueOf(getItem(position).column));

        // Precedence is new-add (green), then waiting-delete (red), then edited (blue). An item
        // with none of these flags keeps the layout's own background.
        if(getItem(position).is_new_add) {
            view.setBackgroundColor(Color.rgb(140, 237, 135));
        }
        else if(getItem(position).is_wait_del) {
            view.setBackgroundColor(Color.rgb(227, 127, 118));
        }
        else if(getItem(position).is_edited) {
            view.setBackgroundColor(Color.rgb(158, 216, 247));
        }

        return view;
    }
}
