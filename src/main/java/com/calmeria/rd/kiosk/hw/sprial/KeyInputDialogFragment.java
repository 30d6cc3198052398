/*
 * Collects a number for one row of the settings list, labelled Quantity or Price, and passes it to
 * the hosting SettingsActivity with the row position. newInstance stores the starting value, label
 * and position; onCreate unpacks them. onViewCreated pre-fills the field and wires the OK button,
 * whose handler picks the setter by label.
 */
package com.calmeria.rd.kiosk.hw.sprial;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class KeyInputDialogFragment extends DialogFragment{

    public static String TAG = KeyInputDialogFragment.class.getSimpleName();
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private String mValue;
    private String mLabel;
    /**
     * Row index passed back unchanged to setItemQtyFromDialog or setItemPriceFromDialog.
     */
    private int mPosition;
    private TextView tvLabel;
    private EditText etKeyInput;

    public KeyInputDialogFragment() {
        // Required empty public constructor
    }

    public static KeyInputDialogFragment newInstance(String value, String label, int o_postion) {
        KeyInputDialogFragment fragment = new KeyInputDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, value);
        args.putString(ARG_PARAM2, label);
        args.putInt(ARG_PARAM3, o_postion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay null while onViewCreated calls mValue.equals, so the
        // fragment must be created through newInstance.
        if (getArguments() != null) {
            mValue = getArguments().getString(ARG_PARAM1);
            mLabel = getArguments().getString(ARG_PARAM2);
            mPosition = getArguments().getInt(ARG_PARAM3);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        etKeyInput = (EditText) view.findViewById(R.id.etKeyInput);
        tvLabel = (TextView) view.findViewById(R.id.tvLabel);

        // A stored "0" opens as an empty field so the user types a new number instead of editing
        // the 0; any other value is shown as it is.
        if (mValue.equals("0") ){
            etKeyInput.setText("");
        } else {
            etKeyInput.setText(mValue);
        }
        etKeyInput.requestFocus();

        tvLabel.setText("Please enter value of " + mLabel);

        Button btnOk = (Button) view.findViewById(R.id.btnKeyOk);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity parentActivity = (SettingsActivity) getActivity();
                switch (mLabel){
                    // Quantity treats an empty field as 0, so clearing the field and confirming
                    // sets the count to 0.
                    case "Quantity":
                        if (String.valueOf(etKeyInput.getText()).equals("")) {
                            parentActivity.setItemQtyFromDialog(mPosition, 0);
                        } else {
                            parentActivity.setItemQtyFromDialog(mPosition, Integer.parseInt(String.valueOf(etKeyInput.getText())));
                        }

                        break;
                    case "Price":
                        Log.d("TEST", "etKeyInput Empty" + etKeyInput.getText().toString());

                        // Price ignores an empty field and only writes a log line, so the row
                        // keeps its old price: clearing 150 and pressing OK leaves 150.
                        if (!etKeyInput.getText().toString().equals("")) {
                            parentActivity.setItemPriceFromDialog(mPosition, Integer.parseInt(String.valueOf(etKeyInput.getText())));
                        }else{
                            Log.d("TEST", "etKeyInput Empty");
                        }
                        break;
                    default:
                        break;

                }
                // For every label, the keyboard is hidden through the field's window token before
                // the dialog closes.
                InputMethodManager imm =
                        (InputMethodManager) getActivity().getSystemService(
                                getContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etKeyInput.getWindowToken(), 0);
                dismiss();
            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_key_input_dialog, container, false);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
