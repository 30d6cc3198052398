package com.calmeria.rd.kiosk.hw.sprial;

import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import com.calmeria.rd.kiosk.hw.sprial.jsonwrapper.RefillWrapper;
import com.calmeria.rd.kiosk.hw.sprial.module.chain.SprialCore;
import java.io.File;
import java.util.ArrayList;

/**
 * Slot lists are static, so every instance of this screen shares them: the "show" lists hold edits
 * and the "on file" lists are the source that resets copy from.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnLongClickListener {
    private static ArrayList<SpiralSlot> slotListShow;
    private static ArrayList<SpiralSlot>[] slotListShowTemp;
    private static SpiralSlotAdapter spiralSlotAdapter;
    private static ArrayList<SpiralSlot> slotListOnFile;
    private static ArrayList<SpiralSlot>[] slotListOnFileTemp;
    private static RefillWrapper refill_obj;
    private static String rowId;
    private static String rowIdLast;
    public static boolean isOnMaunalRefill = false;
    AlertDialog alertDialog;
    Button close2;
    ListView listView;
    int spiralId = 0;

    ArrayList<Integer> delList = new ArrayList<Integer>();

    // Alert DIalog
    TextView resultTxt;
    TextView resultTitleTxt;

    // Spiral wait wsrecord
    int get_wscmd = -1;
    String strRet_wait = "";


    public void newResetAll(){
        refill_obj = null;

        //copy real data in memory to temp
        for (int k = 0; k < slotListOnFileTemp.length; k++) {
            // Rows are rebuilt from new SpiralSlot objects so that editing the shown copy never
            // alters the on-file copy. slotListShowTemp needs at least as many rows as
            // slotListOnFileTemp.
            slotListShowTemp[k].clear();

            for(int j=0;j<slotListOnFileTemp[k].size();j++){
                SpiralSlot new_slot_onShow = new SpiralSlot(slotListOnFileTemp[k].get(j).row,slotListOnFileTemp[k].get(j).column,slotListOnFileTemp[k].get(j).max);
                new_slot_onShow.slotNum = slotListOnFileTemp[k].get(j).slotNum;
                slotListShowTemp[k].add(new_slot_onShow);
            }

            for(int i=0;i<slotListOnFileTemp[k].size();i++){
                slotListShowTemp[k].get(i).PDId = slotListOnFileTemp[k].get(i).PDId;
                slotListShowTemp[k].get(i).Image = slotListOnFileTemp[k].get(i).Image;
                slotListShowTemp[k].get(i).PDName = slotListOnFileTemp[k].get(i).PDName;
                slotListShowTemp[k].get(i).PDCode = slotListOnFileTemp[k].get(i).PDCode;
                slotListShowTemp[k].get(i).count = slotListOnFileTemp[k].get(i).count;
                slotListShowTemp[k].get(i).price = slotListOnFileTemp[k].get(i).price;
                slotListShowTemp[k].get(i).active = slotListOnFileTemp[k].get(i).active;
                slotListShowTemp[k].get(i).elevator = slotListOnFileTemp[k].get(i).elevator;
                slotListShowTemp[k].get(i).ws = slotListOnFileTemp[k].get(i).ws;
                // A reset slot counts as unedited until the user changes it again.
                slotListShowTemp[k].get(i).is_edited = false;
            }

        }

        resetOtherSpiral(getCurrentSpiralId()-1);

        refill_obj = null;
    }


    public void buttonResetAllPress(View v) {
        newResetAll();
        // Returns to the last selected row before the shown list is rebuilt from it.
        rowId = rowIdLast;
        int temp_id = getSlotListShowTempId(rowId);
        slotListShow.clear();
        // Pending deletions are dropped along with the other edits.
        delList.clear();
        // Copies the list, not the slots: later removals from slotListShow leave this row in
        // slotListShowTemp intact, but field edits on a shown slot still change the slot held in
        // slotListShowTemp.
        final ArrayList<SpiralSlot> temp = new ArrayList<SpiralSlot>(slotListShowTemp[temp_id]);
        slotListShow.addAll(temp);
        Toast toast = Toast.makeText(getApplicationContext(), "Reset Clear 0 Count : "+String.valueOf(slotListShowTemp[temp_id].size()), Toast.LENGTH_LONG);
        toast.show();
        spiralSlotAdapter.notifyDataSetChanged();

    }

    /**
     * Undoes one row: a newly added slot is dropped, a pending deletion is cancelled, and any
     * other slot gets its saved values back. position must be valid in both slotListShow and
     * slotListOnFile, which are assumed to line up.
     */
    public void resetRowData(final int position){
        if(slotListShow.get(position).is_new_add){ // remove the new add slot
            slotListShow.remove(position);
        }else if(slotListShow.get(position).is_wait_del){ // release the wait_del stat
            slotListShow.get(position).is_wait_del = false;
        }else {
            View view = getViewByPosition(position, listView);
            ImageView imageView = (ImageView) view.findViewById(R.id.pdimage);
            TextView pdname = (TextView) view.findViewById(R.id.pdname);
            TextView pdcode = (TextView) view.findViewById(R.id.pdcode);
            EditText etQtyOnList = (EditText) view.findViewById(R.id.etQtyOnList);
            EditText etPriceOnList = (EditText) view.findViewById(R.id.etPriceOnList);
            ToggleButton tgbtnActivate = (ToggleButton) view.findViewById(R.id.tgbtnActivate);
            ToggleButton tgbtnElevator = (ToggleButton) view.findViewById(R.id.tgbtnElevator);
            ToggleButton tgbtnWS = (ToggleButton) view.findViewById(R.id.tgbtnWS);

            //reset data slot
            String DIR_FILES = "/mnt/sdcard/coffeevending/taobin_project/spiral/image/page_spiral/";
            File file;
            file = new File(DIR_FILES+slotListOnFile.get(position).getImage());
            imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            pdname.setText(slotListOnFile.get(position).PDName);
            pdcode.setText(slotListOnFile.get(position).PDCode);
            etQtyOnList.setText(String.valueOf(slotListOnFile.get(position).count));
            etPriceOnList.setText(String.valueOf(slotListOnFile.get(position).price));

            // Any nonzero value shows the toggle as on; the same holds for elevator and ws.
            if ((slotListOnFile.get(position).active) == 0) {
                tgbtnActivate.setChecked(false);
            } else {
                tgbtnActivate.setChecked(true);
            }
            if ((slotListOnFile.get(position).elevator) == 0) {
                tgbtnElevator.setChecked(false);
            } else {
                tgbtnElevator.setChecked(true);
            }
            if ((slotListOnFile.get(position).ws) == 0) {
                tgbtnWS.setChecked(false);
            } else {
                tgbtnWS.setChecked(true);
            }


            // The model is restored as well as the widgets, so the adapter refresh below redraws
            // the saved values instead of the edited ones.
            slotListShow.get(position).PDId = slotListOnFile.get(position).PDId;
            slotListShow.get(position).setImage(slotListOnFile.get(position).getImage());
            slotListShow.get(position).PDName = slotListOnFile.get(position).PDName;
            slotListShow.get(position).PDCode = slotListOnFile.get(position).PDCode;
            slotListShow.get(position).price = slotListOnFile.get(position).price;
            slotListShow.get(position).count = slotListOnFile.get(position).count;
            slotListShow.get(position).active = slotListOnFile.get(position).active;
            slotListShow.get(position).elevator = slotListOnFile.get(position).elevator;
            slotListShow.get(position).ws = slotListOnFile.get(position).ws;
            slotListShow.get(position).is_edited = false;

            Log.d("TEST","Reset Count : "+String.valueOf(slotListOnFile.get(position).count));
            Log.d("TEST","Reset Price : "+String.valueOf(slotListOnFile.get(position).price));

        }

        spiralSlotAdapter.notifyDataSetChanged();
    }



    //---------------------------------------   WEIGHING SCALE   ---------------------------------------//

    /**
     * Read minimum weight
     */
    public void buttonWSReadMin(View v){
        // While the result dialog is showing, another tap sends nothing, so only one command is
        // awaited at a time.
        if(alertDialog.isShowing())
            return;

        // A nonzero return means the command was not accepted; only the error is shown and
        // get_wscmd is left unchanged.
        if(SprialCore.spiralHW.ws_read_min(getCurrentSpiralId()) != 0){
            resultTitleTxt.setText("Command: WS-READ-MIN");
            resultTxt.setText("Spiral Not Ready!");
            alertDialog.show();
        }else {
            get_wscmd = 60;
            strRet_wait = "";
            resultTitleTxt.setText("Command: WS-READ-MIN");
            resultTxt.setText("Waiting...");
            // Hiding the close button keeps the waiting dialog open until the reply is handled.
            close2.setVisibility(View.INVISIBLE);
            alertDialog.show();
        }
    }

    /**
     * Button write min weight to system
     */
    public void buttonWSWriteMin(View v){
        FragmentManager fm = getSupportFragmentManager();
        // This local alertDialog hides the field of the same name; the button id is passed so the
        // input fragment can tell which button opened it.
        InputDialogFragment alertDialog = InputDialogFragment.newInstance("", "WS.Min",v.getId());
        alertDialog.show(fm, InputDialogFragment.TAG);
    }

    /**
     * Read current weight
     */
    public void buttonWSRead(View v){
        if(alertDialog.isShowing())
            return;

        if(SprialCore.spiralHW.ws_read(getCurrentSpiralId()) != 0){
            resultTitleTxt.setText("Command: WS-READ");
            resultTxt.setText("Spiral Not Ready!");
            alertDialog.show();
        }else {
            get_wscmd = 60;
            strRet_wait = "";
            resultTitleTxt.setText("Command: WS-READ");
            resultTxt.setText("Waiting...");
            close2.setVisibility(View.INVISIBLE);
            alertDialog.show();
        }
    }

    /**
     * Set zero point
     */
    public void buttonWSZero(View v){
        if(alertDialog.isShowing())
            return;

        if(SprialCore.spiralHW.ws_zero(getCurrentSpiralId()) != 0){
            resultTitleTxt.setText("Command: WS-SETZERO");
            resultTxt.setText("Spiral Not Ready!");
            alertDialog.show();
        }else {
            get_wscmd = 60;
            strRet_wait = "";
            resultTitleTxt.setText("Command: WS-SETZERO");
            resultTxt.setText("Waiting...");
            close2.setVisibility(View.INVISIBLE);
            alertDialog.show();
        }
    }

    /**
     * Calibrate ws value
     */
    public void buttonWSCal(View v){
        if(alertDialog.isShowing())
            return;

        if(SprialCore.spiralHW.ws_calibrate(getCurrentSpiralId()) != 0){
            resultTitleTxt.setText("Command: WS-CALIBRATE");
            resultTxt.setText("Spiral Not Ready!");
            alertDialog.show();
        }else {
            get_wscmd = 60;
            strRet_wait = "";
            resultTitleTxt.setText("Command: WS-CALIBRATE");
            resultTxt.setText("Waiting...");
            close2.setVisibility(View.INVISIBLE);
            alertDialog.show();
        }
    }
    //---------------------------------------   END WEIGHING SCALE   ---------------------------------------//

    public void buttonTestSlot(View v){
        if(alertDialog.isShowing())
            return;

        if(SprialCore.spiralHW.test_slot(getCurrentSpiralId()) != 0){
            resultTitleTxt.setText("Command: TEST-SLOT");
            resultTxt.setText("Spiral Not Ready!");
            alertDialog.show();
        }else {
            get_wscmd = 200;
            // TEST-SLOT is the only command that waits for the reply text "done"; the others clear
            // strRet_wait.
            strRet_wait = "done";
            resultTitleTxt.setText("Command: TEST-SLOT");
            resultTxt.setText("Waiting...");
            close2.setVisibility(View.INVISIBLE);
            alertDialog.show();
        }
    }


    public void unlockSlot(int position){
        //index started from 0, value started from 1
        int pos = SprialCore.spiralHW.getStartPositionOfRow(getCurrentSpiralId(),rowIdLast);
        // position is an index within the row rowIdLast; adding the row's start gives the 0-based
        // index in the whole spiral, and the hardware takes that plus one. Example: row start 10,
        // position 2 gives index 12 and slot 13.
        position += pos;
        int ret = SprialCore.spiralHW.unlock_To_Slot(getCurrentSpiralId(), position+1);
        if(ret != 0){
            resultTitleTxt.setText("Command: UNLOCK ");
            resultTxt.setText("Spiral Not Ready!");
            alertDialog.show();
        }else {
            ArrayList<SpiralSlot> array = SprialCore.spiralHW.getSlots(getCurrentSpiralId());
            // Uses the 0-based spiral index, not the 1-based value sent to the hardware.
            SpiralSlot slot = array.get(position);
            get_wscmd = 180;
            strRet_wait = "";
            resultTitleTxt.setText("Command: UNLOCK ("+slot.getRow()+","+slot.getColumn()+")");
            resultTxt.setText("Waiting...");
            close2.setVisibility(View.INVISIBLE);
            alertDialog.show();
        }
    }

    public void reloadAllSlot(){
        for(int i=0;i<slotListShowTemp.length;i++){
            String row = getSlotListShowTempName(i);
            // Prevent duplicate slot
            if(slotListShowTemp[i].size() == 0){
                ArrayList<SpiralSlot> array = SprialCore.spiralHW.getSlots(spiralId, row);
                slotListShowTemp[i].addAll(array);
            }
        }
    }
    public static boolean isMachineIdle(){
        boolean page_busy = !IsIdlePage();

        Log.d("AUTO_REFILL","page_busy : "+page_busy);
        Log.d("AUTO_REFILL","isOnMaunalRefill : "+isOnMaunalRefill);

        // The machine is idle only when the current page is an idle one and no manual refill is
        // running.
        return !page_busy && !isOnMaunalRefill;
    }
    public static boolean IsIdlePage()
    {
        final String XML_FILE = "page_board.xml";
        try {
            String str = getStringFromFile("/sdcard/coffeevending/openfile_xml_0");
            Log.d("AUTO_REFILL", "openfile_xml_0 -> " + str);
            // Any of these four names in the file marks the page as idle.
            return str.contains(XML_FILE)
                    || str.contains("page_show_error")
                    || str.contains("offline")
                    || str.contains("page_sleepmode");
        }
        catch (Exception ex)
        {
            // Any exception, including a failed read, counts as busy.
            Log.d("BEER","IsIdlePage EX : "+ex.toString()+"Error : "+ex.getMessage());
            return false;
        }
    }



}
