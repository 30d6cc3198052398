/*
 * Dialog that lists RefillFile entries and filters them by showName as the search text changes. On
 * selection it passes the entry's fullName to SettingsActivity.startReadRefill and dismisses
 * itself. newInstance puts the list in arguments and onCreate copies it into mRefillList. The
 * search and click listeners share current_adapter, so a click position always refers to the list
 * on screen. The click handler casts getActivity() to SettingsActivity, so the dialog must be
 * hosted by one.
 */
package com.calmeria.rd.kiosk.hw.sprial;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.calmeria.rd.kiosk.hw.sprial.wrapper.RefillFile;

import java.util.ArrayList;

public class RefillListFragment extends DialogFragment {

    private static final String ARG_PARAM1 = "param1";


    /**
     * The full list both fills the first adapter and serves as the source for every filter pass.
     */
    private ArrayList<RefillFile> mRefillList;


    /**
     * The adapter on screen, the full list or the latest filter result; the item click handler
     * indexes into it.
     */
    RefillListAdapter current_adapter;


    public RefillListFragment() {
        // Required empty public constructor
    }


    public static RefillListFragment newInstance(ArrayList<RefillFile> refill_list ) {


        RefillListFragment fragment = new RefillListFragment();
        Bundle args = new Bundle();
       args.putSerializable(ARG_PARAM1, refill_list);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            // A copy, so that onDestroy empties this dialog's list alone and a recreated dialog
            // still finds the files in its arguments.
            mRefillList = new ArrayList<>((ArrayList<RefillFile>) getArguments().getSerializable(ARG_PARAM1));
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        ListView itemList = (ListView)view.findViewById(R.id.lvRefill);
        RefillListAdapter adapter = new RefillListAdapter(getActivity(),R.layout.list_refill,mRefillList);
        itemList.setAdapter(adapter);
        current_adapter = adapter;


        SearchView searchview = (SearchView)view.findViewById(R.id.svRefill);
        searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                ArrayList<RefillFile> filterList = new ArrayList<RefillFile>();

                for ( RefillFile refill : mRefillList){

                    // Case-insensitive substring match on showName, so "abc" matches "XABCY". An
                    // empty query matches every entry and brings back the full list.
                    if(refill.showName.toLowerCase().contains(s.toLowerCase())){
                        Log.d("TEST FILTER", "Add >> " + refill.showName.toLowerCase());
                        filterList.add(refill);
                    }

                }

                // A new adapter is set on every change of text and replaces the one before it.
                RefillListAdapter filter_adapter = new RefillListAdapter(getActivity(),R.layout.list_refill,filterList);
                itemList.setAdapter(filter_adapter);
                current_adapter = filter_adapter;

                return false;
            }
        });


        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long arg3) {

                SettingsActivity parentActivity = (SettingsActivity)getActivity();
                // The position indexes the filtered adapter. fullName, not the shown name, is sent
                // to the activity.
                parentActivity.startReadRefill(current_adapter.getItem(position).fullName);
                dismiss();
            }
        });







    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_refill_list, container, false);
    }


    @Override
    public void onDestroy() {
        Log.d("TEST", "Destroy Product");

        // Empties this dialog's copy of the list when the dialog is destroyed.
        mRefillList.clear();
        super.onDestroy();
    }
}
