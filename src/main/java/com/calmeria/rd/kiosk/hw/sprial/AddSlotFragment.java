/*
 * Collects a column count and a per-slot max for one row and hands both to the hosting
 * SettingsActivity, which does the adding. newInstance puts the row id into the arguments bundle.
 * onViewCreated reads it back, shows it as the dialog's label and wires the two buttons, both of
 * which dismiss the dialog. OK works only when the dialog is shown from a SettingsActivity,
 * because it casts getActivity() to that class.
 */
package com.calmeria.rd.kiosk.hw.sprial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Dialog that adds slots to a row: columns 1 up to the entered column count, each with the entered
 * max. The result goes to SettingsActivity.addSlotFromDialog.
 */
public class AddSlotFragment extends DialogFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * The row id read from the arguments once the view exists; it is passed back unchanged with
     * the dialog's result.
     */
    private String mRowId;

    /**
     * The framework recreates fragments through this no-argument constructor, so the row id has to
     * travel in the arguments bundle and not in a constructor parameter.
     */
    public AddSlotFragment() {
        // Required empty public constructor
    }

    /**
     * Create the dialog with this method and not with the constructor, because arguments set here
     * survive the framework recreating the fragment.
     */
    public static AddSlotFragment newInstance(String rowId, String value) {
        AddSlotFragment fragment = new AddSlotFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, rowId);
        args.putString(ARG_PARAM2, value);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_slot, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is null unless newInstance built the fragment, so a fragment made with
        // the bare constructor fails here.
        mRowId = getArguments().getString(ARG_PARAM1);

        TextView tvRowId = (TextView) view.findViewById(R.id.tvRowId);
        EditText etColMax = (EditText) view.findViewById(R.id.etColMax);
        EditText etQtyMax = (EditText) view.findViewById(R.id.etQtyMax);
        tvRowId.setText("Row " + mRowId);

        ((Button) view.findViewById(R.id.btnAddOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field counts as 0, so nothing is added without a column count.
                String colMax = String.valueOf(etColMax.getText());
                // Example: entries "6" and "12" reach addSlotFromDialog as 6 and 12, together with
                // the row id that the dialog was opened for.
                String qtyMax = String.valueOf(etQtyMax.getText());
                ((SettingsActivity) getActivity()).addSlotFromDialog(mRowId,
                        colMax.isEmpty() ? 0 : Integer.parseInt(colMax),
                        qtyMax.isEmpty() ? 0 : Integer.parseInt(qtyMax));
                // Dismissed only after the activity has taken the values, so the dialog closes
                // whatever addSlotFromDialog did with them.
                dismiss();
            }
        });
        ((Button) view.findViewById(R.id.btnAddCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
