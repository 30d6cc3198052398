/*
 * Asks for one text value whose meaning comes from a label string, then reports it to the hosting
 * SettingsActivity. newInstance stores the starting value, label and sender id. onViewCreated
 * reads them, pre-fills the field, and wires OK, Clear and the keyboard's Done action. The label
 * picks the keyboard type and which SettingsActivity setter, if any, each button calls. OK, Clear
 * and cancelling all hide the soft keyboard before the dialog closes.
 */
package com.calmeria.rd.kiosk.hw.sprial;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class InputDialogFragment extends DialogFragment{

    public static String TAG = InputDialogFragment.class.getSimpleName();
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private String mValue;
    private String mLabel;
    /**
     * First token of the starting value; OK compares the edited text with it.
     */
    private String mNameT;
    /**
     * Id passed back unchanged to the SettingsActivity setters.
     */
    private int mSenderId;
    private TextView tvLabel;
    private EditText etKeyInput;

    public InputDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Value, label and sender id go into the argument Bundle so they survive re-creation through
     * the empty constructor.
     */
    public static InputDialogFragment newInstance(String value, String label, int senderId) {
        InputDialogFragment fragment = new InputDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, value);
        args.putString(ARG_PARAM2, label);
        args.putInt(ARG_PARAM3, senderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read here rather than in onCreate, so they must be set before the view
        // exists, which newInstance ensures.
        mValue = getArguments().getString(ARG_PARAM1);
        mLabel = getArguments().getString(ARG_PARAM2);
        mSenderId = getArguments().getInt(ARG_PARAM3);

        Button btnOk = (Button) view.findViewById(R.id.btnInputOk);
        Button btnClear = (Button) view.findViewById(R.id.btnInputClear);
        etKeyInput = (EditText) view.findViewById(R.id.etKeyInput);

        tvLabel = (TextView) view.findViewById(R.id.tvLabel);

        // Only the WS.Min label gets a numeric keyboard; any other label gets plain text.
        if (mLabel.equals("WS.Min")){
            etKeyInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            etKeyInput.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // Only the first whitespace-separated token is shown and remembered. For example, "Kiosk
        // 01" shows "Kiosk". A whitespace-only value splits to an empty array, leaving the field
        // blank and mNameT empty.
        String[] arrOfStr = mValue.split("\\s+");
        mNameT = "";

        if (arrOfStr.length >= 1) {
            etKeyInput.setText(arrOfStr[0]);
            mNameT = arrOfStr[0];
        }
        etKeyInput.requestFocus();

        tvLabel.setText("Please enter value of " + mLabel);

        etKeyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Done on the keyboard reuses the OK handler. btnOk's listener is attached below,
                // before any user action can arrive.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnOk.performClick();
                    return true;
                }
                return false;
            }
        });


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity parentActivity = (SettingsActivity) getActivity();
                // Example: opened with "Kiosk 01", the field shows "Kiosk", and OK without edits
                // sends nothing, while "Kiosk2" goes to setVendingNameFromDialog. Price does
                // nothing, WS.Min forwards the raw text with no check, and any other label only
                // closes the dialog.
                switch (mLabel){
                    case "Vending Name":
                        if (mNameT.equals(String.valueOf(etKeyInput.getText()))){

                        } else {
                            parentActivity.setVendingNameFromDialog(mSenderId, String.valueOf(etKeyInput.getText()));
                        }
                        break;
                    case "Price":
                        break;
                    case "WS.Min":
                        parentActivity.setWSWriteMinFromDialog(mSenderId, String.valueOf(etKeyInput.getText()));
                        break;
                    default:
                        break;
                }
                InputMethodManager imm =
                        (InputMethodManager) getContext().getSystemService(
                                getContext().INPUT_METHOD_SERVICE);
                // The keyboard is hidden through the pressed button's window token before dismiss.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                dismiss();
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity parentActivity = (SettingsActivity) getActivity();
                // Clear sends a fixed placeholder name for Vending Name and does nothing for other
                // labels. Unlike OK, it skips the unchanged-name check and ignores WS.Min.
                switch (mLabel){
                    case "Vending Name":
                        parentActivity.setVendingNameFromDialog(mSenderId, "xxxxxxx");
                        break;
                    case "Price":
                        break;
                    default:
                        break;
                }
                InputMethodManager imm =
                        (InputMethodManager) getContext().getSystemService(
                                getContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                dismiss();
            }
        });


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_input_dialog, container, false);

        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                getContext().INPUT_METHOD_SERVICE);
        // Cancelling by back or outside touch hides the keyboard, as OK and Clear do.
        imm.hideSoftInputFromWindow(etKeyInput.getWindowToken(), 0);
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
