/*
 * Shows an editing dialog for one spiral slot, with a product spinner, code, price and quantity
 * fields, and OK and Cancel buttons. newInstance packs the row position, product list and slot
 * into the argument bundle, and onCreate unpacks them. onViewCreated fills the widgets from the
 * slot and wires every listener. The plus and minus buttons and the text watcher all update the
 * quantity and keep it between 0 and the slot's max. On OK the edited values are written into the
 * slot object and passed back to the hosting SettingsActivity by row position; Cancel only
 * dismisses.
 */
package com.calmeria.rd.kiosk.hw.sprial;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class CustomDialogFragment extends DialogFragment {

    /**
     * Fixed image path, used for the header picture and also stored as the slot's Image on OK, so
     * every edited slot gets this same path.
     */
    private final static String PRODUCTIMAGE_URL = "/mnt/sdcard/coffeevending/sample_project/image/page_drink/bn_hot_americano_light_bluedaddy.png";
    public static String TAG = CustomDialogFragment.class.getSimpleName();
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private ArrayList<SpiralProduct> mProductList;
    private int mPosition;
    /**
     * Working quantity shared by the plus and minus buttons and the text watcher; each of them
     * clamps it to 0..max before writing it to the field.
     */
    private int qty_temp;
    private SpiralSlot mSpiralSlotData;

    public CustomDialogFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments go into a Bundle so the framework can rebuild the fragment through the empty
     * constructor and still find them.
     */
    public static CustomDialogFragment newInstance(int o_postion, ArrayList<SpiralProduct> products, SpiralSlot slot) {
        CustomDialogFragment fragment = new CustomDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, o_postion);
        args.putSerializable(ARG_PARAM2, products);
        args.putSerializable(ARG_PARAM3, slot);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay null, and onViewCreated reads mSpiralSlotData and
        // mProductList, so the fragment has to be created through newInstance.
        if (getArguments() != null) {
            mPosition = getArguments().getInt(ARG_PARAM1);
            mProductList = (ArrayList<SpiralProduct>) getArguments().getSerializable(ARG_PARAM2);
            mSpiralSlotData = (SpiralSlot) getArguments().getSerializable(ARG_PARAM3);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        final Spinner itemName = view.findViewById(R.id.spPDName);
        final TextView itemCode = view.findViewById(R.id.tvPDCode);
        final EditText itemPrice = view.findViewById(R.id.etPrice);
        final EditText itemQuantity = view.findViewById(R.id.etQty);

        final ImageView imageView = view.findViewById(R.id.imgTitle);

        final ProductSpinnerListAdapter adapter = new ProductSpinnerListAdapter(getActivity(), R.layout.list_product, mProductList);

        itemName.setAdapter(adapter);

        String compareValue =mSpiralSlotData.PDName;

        // Finds the spinner entry whose name equals the slot's PDName. The loop has no break, so
        // the last match wins: with matches at indexes 1 and 3 the spinner starts at 3. With no
        // match it stays at entry 0.
        int spinnerPosition = 0;
        for(int i =0; i<adapter.getCount() ;i++){
            if(Objects.equals(adapter.getItem(i).getName(), compareValue)){
                spinnerPosition = i;
            }
        }

        itemName.setSelection(spinnerPosition);

        itemName.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                SpiralProduct selected_product = adapter.getItem(position);
                itemCode.setText(selected_product.code);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {

            }
        });
        itemName.setDropDownWidth(400);
        itemCode.setText(mSpiralSlotData.PDCode);
        itemPrice.setText(String.valueOf(mSpiralSlotData.price));
        itemQuantity.setText(String.valueOf(mSpiralSlotData.count));
        // qty_temp starts at the slot's count, so the first plus or minus press steps from that
        // value.
        qty_temp = mSpiralSlotData.count;

        File imageFile = new File(PRODUCTIMAGE_URL);

        // decodeFile returns null when the file cannot be decoded, which leaves the image view
        // empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));

        Button btnAddQty = (Button) view.findViewById(R.id.btnAddQty);
        btnAddQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: count 5 and max 5 gives 6, which is clamped back to 5. Writing the
                // field also runs the text watcher below, which clamps the same way.
                qty_temp++;

                if (qty_temp > mSpiralSlotData.max) {
                    qty_temp = mSpiralSlotData.max;
                }
                itemQuantity.setText((String.valueOf(qty_temp)));
            }
        });

        Button btnSubstractQty = (Button) view.findViewById(R.id.btnSubstractQty);
        btnSubstractQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From 0 a press gives -1, which is reset to 0.
                qty_temp--;

                if (qty_temp < 0) {
                    qty_temp = 0;
                }
                itemQuantity.setText((String.valueOf(qty_temp)));
            }
        });

        itemQuantity.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                }

                                                @Override
                                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                }

                                                @Override
                                                public void afterTextChanged(Editable s) {
                                                    // The watcher detaches itself before setText,
                                                    // because setText would call afterTextChanged again
                                                    // and recurse without end; it is reattached at the
                                                    // end.
                                                    itemQuantity.removeTextChangedListener(this);

                                                    String cqty = s.toString();
                                                    // A cleared field counts as 0 and is rewritten as
                                                    // "0", so the OK handler does not find an empty
                                                    // quantity.
                                                    if (cqty.equals("")) { cqty = "0"; }

                                                    qty_temp = Integer.parseInt(cqty);
                                                    // Example: typing 25 with max 20 rewrites the field
                                                    // to 20, and a parsed negative value becomes 0.
                                                    if (qty_temp > mSpiralSlotData.max) {
                                                        qty_temp = mSpiralSlotData.max;
                                                    } else if (qty_temp < 0) {
                                                        qty_temp = 0;
                                                    }
                                                    itemQuantity.setText((String.valueOf(qty_temp)));
                                                    // After setText the cursor is moved back to the end
                                                    // so typing can continue.
                                                    itemQuantity.setSelection(itemQuantity.getText().length());
                                                    itemQuantity.addTextChangedListener(this);
                                                }
                                            }
        );


        // Sets up the dialog window: no title bar, the soft keyboard shown on open, the window
        // sized to its content, and a transparent background so only the inflated layout is drawn.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getDialog().getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Button btnOk = (Button) view.findViewById(R.id.btnOk);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Click", "onOKClick");
                // OK copies the selected product's id and name, the code and quantity text, and
                // the price only when it is not empty, into the slot. It then passes the slot to
                // the host by row position. The cast requires the host activity to be a
                // SettingsActivity.
                SpiralProduct selected_product = (SpiralProduct) itemName.getSelectedItem();
                mSpiralSlotData.PDId = selected_product.id;
                mSpiralSlotData.PDName = selected_product.name;

                mSpiralSlotData.PDCode = itemCode.getText().toString();
                // An empty price keeps the slot's old price.
                if (!itemPrice.getText().toString().equals("")) {
                    mSpiralSlotData.price = Integer.parseInt(itemPrice.getText().toString());
                }
                mSpiralSlotData.count = Integer.parseInt(itemQuantity.getText().toString());
                mSpiralSlotData.Image = PRODUCTIMAGE_URL;
                SettingsActivity parentActivity = (SettingsActivity) getActivity();
                parentActivity.setRowFromDialog(mPosition, mSpiralSlotData);
                dismiss();
            }
        });

        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Click", "onCancelClick");
                dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment__custom_dialog, container, false);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        Activity activity = getActivity();
        // The host is told of the dismissal only when it implements OnDismissListener; this runs
        // after both OK and Cancel.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    public class SpinnerActivity extends Activity implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

}
