/*
 * Shows a read-only grid preview of the spiral slots in a dialog that spans the full display width
 * and 65% of its height. onViewCreated creates a SprialCore, then for each of 8 spirals and rows A
 * to F asks SprialCore.spiralHW for that row's slots. It fills the ImageView and count TextView
 * whose tags match each slot. Every slot view gets an image or placeholder tooltip, a red
 * background when empty, and click and focus listeners that copy the tooltip into the selection
 * label and turn the view green. Views are looked up by tag, so the layout must hold a tagged view
 * for each row and column returned.
 */
package com.calmeria.rd.kiosk.hw.sprial;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calmeria.rd.kiosk.hw.sprial.module.chain.SprialCore;

import java.io.File;
import java.util.ArrayList;

public class PreviewFragment extends DialogFragment {

    public static String TAG = "PreviewFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Number of spirals queried; the loop passes spiral numbers 1 to 8 to getSlots.
     */
    private static final int MAX_SPIRAL = 8;
    /**
     * Number of row indexes queried, 0 to 5, which getSlotListShowTempName turns into the letters
     * A to F.
     */
    private static final int MAX_ROW = 6;

    /**
     * Directory that a slot's Image file name is appended to; the trailing slash lets plain
     * concatenation form the full path.
     */
    private static final String PRODUCTIMAGE_URL = "/mnt/sdcard/coffeevending/taobin_project/spiral/image/page_spiral/";

    private String mParam1;
    private String mParam2;


    public PreviewFragment() {
        // Required empty public constructor
    }


    /**
     * Packs both strings into the argument bundle that onViewCreated reads back.
     */
    public static PreviewFragment newInstance(String param1, String param2) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onResume() {
        // Store access variables for window and blank point

        Window window = getDialog().getWindow();
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Width stays at the display width and height is cut to 65%; for a 1080x1920 display the
        // layout becomes 1080x1248.
        window.setLayout((int) (width * 1.0), (int) (height * 0.65));
        window.setGravity(Gravity.CENTER);
        super.onResume();
    }


    /**
     * Maps a row index to its letter: 0 gives "A" and 5 gives "F". Any other index, including a
     * negative one, matches no case and returns the initial "A".
     */
    public String getSlotListShowTempName(int id) {

        String rowName = "A";
        switch (id) {
            case 0:
                rowName = "A";
                break;
            case 1:
                rowName = "B";
                break;
            case 2:
                rowName = "C";
                break;
            case 3:
                rowName = "D";
                break;
            case 4:
                rowName = "E";
                break;
            case 5:
                rowName = "F";
                break;
        }

        return rowName;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        Log.d("BEER", "Load Spiral Core");
        // The new instance is not kept; the loop below reads the static field SprialCore.spiralHW.
        new SprialCore();
        TextView selectItemDetail = (TextView) view.findViewById(R.id.selectItemNameLabel);


        // Spiral numbers sent to getSlots are i+1, so they run from 1 to 8, not from 0.
        for (int i = 0; i< MAX_SPIRAL; i++)
        {
            for (int row = 0; row< MAX_ROW ; row++)
            {
                String row_str = this.getSlotListShowTempName(row);
                // For i = 0 and row = 2, this asks for spiral 1, row "C".
                ArrayList<SpiralSlot> load_onfile = SprialCore.spiralHW.getSlots(i+1, row_str);

                Log.d("BEER", "Row A Size: " + load_onfile.size());
                for (int si = 0 ; si < load_onfile.size() ; si++) {

                    Log.d("BEER", "Row : " + load_onfile.get(si).row + "|| Column : " + load_onfile.get(si).column + "|| Image : " + load_onfile.get(si).Image);
                    // The tag is the row letter followed by the column number, so row "B" and
                    // column 3 give "B3".
                    ImageView imageView = (ImageView)view.findViewWithTag(load_onfile.get(si).row+load_onfile.get(si).column);


                    if (load_onfile.get(si).Image != null) {

                        File imageFile = new File(PRODUCTIMAGE_URL + load_onfile.get(si).Image);
                        imageView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        // Newlines are removed from the name, so the tooltip keeps exactly two
                        // lines: name and price.
                        imageView.setTooltipText("Name : " + load_onfile.get(si).PDName.replace("\n", "") + "\nPrice : " + load_onfile.get(si).price);

                        // Being focusable in touch mode makes a tap give the view focus, which
                        // fires the focus listener below.
                        imageView.setFocusable(true);
                        imageView.setFocusableInTouchMode(true);

                    }else{

                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setTooltipText("Name : No product is selected\nPrice : N/A");

                        imageView.setFocusable(true);
                        imageView.setFocusableInTouchMode(true);
                    }


                    // An empty slot (count 0) starts red; any other slot keeps the layout's
                    // background until it gains and then loses focus.
                    if (load_onfile.get(si).count == 0){
                        imageView.setBackgroundColor(Color.argb(255, 231, 91, 91));
                    }

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            // Shows the tooltip text in the shared selection label and marks this
                            // slot green.
                            selectItemDetail.setText(imageView.getTooltipText());

                            imageView.setBackgroundColor(Color.argb(255, 0, 255, 0));

                        }
                    });

                    {
                        // The copy is needed because si changes on each pass and so cannot be
                        // captured by the anonymous listener; slotIndex fixes this slot's index.
                        final int slotIndex = si;
                        imageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {


                                    selectItemDetail.setText(imageView.getTooltipText());

                                    imageView.setBackgroundColor(Color.argb(255, 0, 255, 0));

                                } else {


                            // On focus loss an empty slot goes back to red and any other slot to
                            // grey. After focus has moved once, a stocked slot stays grey rather
                            // than showing its original layout background.
                            if (load_onfile.get(slotIndex).count == 0){
                                imageView.setBackgroundColor(Color.argb(255, 231, 91, 91));
                            }else{
                                imageView.setBackgroundColor(Color.argb(255, 128,128,128));
                            }


                                }
                            }
                        });
                    }

                    // The count view's tag adds the prefix "COUNT" to the image tag, so row "B",
                    // column 3 gives "COUNTB3".
                    TextView countTV = (TextView)view.findViewWithTag("COUNT"+load_onfile.get(si).row+load_onfile.get(si).column);
                    // Shows stock as count/max, so 2 of 5 reads "2/5".
                    countTV.setText(load_onfile.get(si).count+"/"+load_onfile.get(si).max);

                    // Red for empty, green for full, yellow otherwise: 0/5 is red, 5/5 green and
                    // 3/5 yellow. The empty test comes first, so 0/0 shows red.
                    if (load_onfile.get(si).count == 0){
                        countTV.setBackgroundColor(Color.argb(255, 231, 91, 91));
                    }else if(  load_onfile.get(si).count == load_onfile.get(si).max ){
                        countTV.setBackgroundColor(Color.argb(255, 117, 228, 116));
                    }else{
                        countTV.setBackgroundColor(Color.argb(255, 235, 246, 119));
                    }
                }
            }
        }
        Log.d("BEER", "Loop Complete");
    }

    /**
     * Inflates the layout whose tagged views onViewCreated then fills.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_preview, container, false);
    }


}
