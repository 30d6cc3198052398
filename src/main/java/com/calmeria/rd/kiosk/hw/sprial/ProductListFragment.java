/*
 * Dialog that lists SpiralProduct entries for one position, filters them by product code as the
 * search text changes, and returns the choice to the host SettingsActivity. newInstance sets the
 * static lock to 1 and stores the position and list in arguments, which onCreate reads back.
 * Tapping a row calls setProductFromDialog with the position and the product from the adapter on
 * screen. The clear button calls clearProductFromDialog. onDestroy resets lock to 0 and empties
 * the list. Both handlers cast getActivity() to SettingsActivity, so the dialog must be hosted by
 * one.
 */
package com.calmeria.rd.kiosk.hw.sprial;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.ArrayList;

public class ProductListFragment extends DialogFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private int mPosition;
    private ArrayList<SpiralProduct> mProductList;
    /**
     * Static flag shared by all instances: set to 1 by newInstance and back to 0 by onDestroy or
     * clear_lock.
     */
    public static int lock = 0;

    /**
     * The adapter the list shows now, the full list or the latest filter result. The item click
     * handler indexes into it.
     */
    ProductListAdapter current_adapter;


    public ProductListFragment() {
        // Required empty public constructor
    }


    public static void clear_lock() {
         lock = 0;
    }

    /**
     * o_postion is not used here; it is handed back unchanged to the host with the chosen or
     * cleared product.
     */
    public static ProductListFragment newInstance(int o_postion, ArrayList<SpiralProduct> product_list ) {

        lock = 1;
        ProductListFragment fragment = new ProductListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, o_postion);
        args.putSerializable(ARG_PARAM2, product_list);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            mPosition = getArguments().getInt(ARG_PARAM1);
            mProductList = (ArrayList<SpiralProduct>) getArguments().getSerializable(ARG_PARAM2);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        ListView itemList = (ListView)view.findViewById(R.id.lvProduct);
        ProductListAdapter adapter = new ProductListAdapter(getActivity(),R.layout.list_product,mProductList);
        itemList.setAdapter(adapter);
        current_adapter = adapter;

        Button btnClear = (Button) view.findViewById(R.id.btnInputClear);


        SearchView searchview = (SearchView)view.findViewById(R.id.svProduct);
        searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                ArrayList<SpiralProduct> filterList = new ArrayList<SpiralProduct>();

                for ( SpiralProduct spiralProduct : mProductList){

                    // Case-insensitive substring match on the product code, so "ab" matches code
                    // "XAB1". An empty query matches every product and so restores the full list.
                    if(spiralProduct.getCode().toLowerCase().contains(s.toLowerCase()) || spiralProduct.getCode().toLowerCase().equals(s.toLowerCase())){
                        Log.d("TEST FILTER", "Add >> " + spiralProduct.getCode().toLowerCase());
                        filterList.add(spiralProduct);
                    }

                }

                // A new adapter is built for each change of text and has no callback; selection is
                // handled by the list's item click listener.
                ProductListAdapter filter_adapter = new ProductListAdapter(getActivity(),R.layout.list_product,filterList);
                itemList.setAdapter(filter_adapter);
                current_adapter = filter_adapter;

                return false;
            }
        });


        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long arg3) {

                SettingsActivity parentActivity = (SettingsActivity)getActivity();
                // position indexes current_adapter, so after filtering position 0 is the first
                // matching product, not the first product of the full list.
                parentActivity.setProductFromDialog(mPosition,current_adapter.getItem(position));
                dismiss();
            }
        });


        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsActivity parentActivity = (SettingsActivity)getActivity();
                parentActivity.clearProductFromDialog(mPosition);
                dismiss();
            }
        });





    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_product_list, container, false);
    }


    @Override
    public void onDestroy() {
        Log.d("TEST", "Destroy Product");
        lock = 0;
        // Empties the list read from the arguments in onCreate.
        mProductList.clear();
        super.onDestroy();
    }
}
