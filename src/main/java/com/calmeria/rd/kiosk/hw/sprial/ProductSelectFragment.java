/*
 * A fragment that shows a searchable product list and reports the user's choice to its host
 * through CallbackFunc. newInstance puts the position and product list into the arguments and sets
 * the callback field directly; onCreate reads the arguments back, and onViewCreated wires the list
 * adapter, the search filter and two click handlers. Each report is (position, product) for a
 * pick, (position, null) for the clear button, or (-1, null) for a tap on the dimmed background.
 * The static lock is set to 1 when an instance is built and reset to 0 by onDestroy or clear_lock.
 */
package com.calmeria.rd.kiosk.hw.sprial;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class ProductSelectFragment extends Fragment {
    /**
     * Shared by every instance because it is static: 1 from newInstance until onDestroy or
     * clear_lock sets it back to 0.
     */
    public static int lock = 0 ;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Sent back as the first callback argument for a pick or a clear; setPosition can change it
     * after creation.
     */
    private int mPosition;
    private ArrayList<SpiralProduct> mProductList;
    private CallbackFunc mCallback_func = null;

    /**
     * Points at whichever adapter the list shows now, and is replaced on every search change.
     */
    ProductListAdapter current_adapter;
    FrameLayout dimBackground;

    public ProductSelectFragment() {
        // Required empty public constructor
    }

    /**
     * The callback is kept in a field, not in the Bundle, so only the position and list are
     * restored from the arguments in onCreate.
     */
    public static ProductSelectFragment newInstance(int o_postion , ArrayList<SpiralProduct> product_list, CallbackFunc callback_func) {
        lock = 1 ;
        ProductSelectFragment fragment = new ProductSelectFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, o_postion);
        args.putSerializable(ARG_PARAM2, product_list);

        fragment.setArguments(args);
        fragment.mCallback_func = callback_func;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPosition = getArguments().getInt(ARG_PARAM1);
            // Unchecked cast: the argument is read back as a Serializable and assumed to be the
            // product list stored by newInstance.
            mProductList = (ArrayList<SpiralProduct>) getArguments().getSerializable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_product_select, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Reset before the try so it stays null if building the list fails.
        current_adapter = null;
        // Any failure here is only logged, and the listeners after the failing step are never
        // attached.
        try {
            ListView itemList = (ListView) v.findViewById(R.id.lvProduct);
            ProductListAdapter adapter = new ProductListAdapter(getActivity(), R.layout.list_product_new, mProductList, productListAdaptorCallbackFunc);
            itemList.setAdapter(adapter);
            current_adapter = adapter;

            Button btnClear = v.findViewById(R.id.btnInputClear) ;
            SearchView searchview = v.findViewById(R.id.svProduct);
            searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Each change rebuilds the result from the full mProductList with a
                    // case-insensitive substring test on the code, so "ab" matches "AB12" and
                    // "xAb". An empty query matches every product because every string contains
                    // "".
                    ArrayList<SpiralProduct> filterList = new ArrayList<>();
                    for (SpiralProduct spiralProduct : mProductList) {
                        if (spiralProduct.getCode().toLowerCase().contains(s.toLowerCase()) || spiralProduct.getCode().toLowerCase().equals(s.toLowerCase())) {
                            Log.d("TEST FILTER", "Add >> " + spiralProduct.getCode().toLowerCase());
                            filterList.add(spiralProduct);
                        }
                    }
                    // A new adapter over the filtered copy is set, so mProductList itself is never
                    // narrowed and clearing the query brings all items back.
                    ProductListAdapter filter_adapter = new ProductListAdapter(getActivity(), R.layout.list_product_new, filterList, productListAdaptorCallbackFunc);
                    itemList.setAdapter(filter_adapter);
                    current_adapter = filter_adapter;
                    // Returning false leaves the SearchView's default handling in place.
                    return false;
                }
            });
            btnClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallback_func.OnSelectItemAction(mPosition, null);
                }
            });

            dimBackground = (FrameLayout) v.findViewById(R.id.dimBackground);
            dimBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallback_func.OnSelectItemAction(-1, null);
                }
            });
        }catch (Exception ex ){
            Log.d("BEER_EX","Error ProductSelectFragment onViewCreated : "+Log.getStackTraceString(ex));
        }
    }

    /**
     * Turns the adapter's single-product pick into the host callback, adding the current
     * mPosition.
     */
    ProductListAdapter.CallbackFunc productListAdaptorCallbackFunc = new ProductListAdapter.CallbackFunc(){
        @Override
        public void OnSelectItemAction(SpiralProduct selectedProduct) {
            mCallback_func.OnSelectItemAction(mPosition, selectedProduct);
        }
    };

    public interface CallbackFunc{
        /**
         * pos is mPosition or -1; o_element is the chosen SpiralProduct or null.
         */
        void OnSelectItemAction(int pos, Object o_element);
    }

    @Override
    public void onDestroy() {
        lock = 0;
        // Empties the list held by this fragment when it is destroyed, after the lock is released.
        mProductList.clear();
        super.onDestroy();
    }

    public void setPosition(int pos) {
        this.mPosition = pos;
    }
    /**
     * Lets callers release the lock without waiting for onDestroy.
     */
    public static void clear_lock( ) {
        lock = 0;
    }
}
