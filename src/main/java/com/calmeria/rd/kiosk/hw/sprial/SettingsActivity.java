package com.calmeria.rd.kiosk.hw.sprial;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import com.calmeria.rd.kiosk.hw.sprial.jsonwrapper.RefillUsedWrapper;
import com.calmeria.rd.kiosk.hw.sprial.jsonwrapper.RefillWrapper;
import com.calmeria.rd.kiosk.hw.sprial.module.chain.SpiralHW;
import com.calmeria.rd.kiosk.hw.sprial.module.chain.SprialCore;
import java.util.ArrayList;
import java.util.Timer;

    /**
     * Settings screen for the spiral slots: edits slot rows through the list adapter, sends
     * weight-scale and vending-name commands through SprialCore.spiralHW, and keeps its state in
     * static fields that outlive one instance.
     */
    public class SettingsActivity extends AppCompatActivity implements  View.OnLongClickListener {
        /*-----------------------
            Const
         -----------------------*/
        private static final String TAG = "NLIB/DX/SETTING";
        private static final String TAG_BOOT_SERVICE = "SPIRAL/Activity";
        private static final String PRODUCTIMAGE_URL = "/mnt/sdcard/coffeevending/taobin_project/spiral/image/page_spiral/";
        private static final int PERMISSION_REQUEST_CODE = 200;
        private static final int MAX_SPIRAL = 8;
        public static final String mBroadcastNetRefillSpiral = "com.calmeria.rd.kiosk.net.refill.spiral";

        private static final String REFILL_RECORD_FILE_PATH = "/sdcard/coffeevending/record/";

        private static final String REFILL_AUTO_CONFIG = "/sdcard/coffeevending/refill/refill_on_use/";



        public static final int PREVENT_MULTI_CLICK_TIME = 300; /* min ms */

        /* native libraries are loaded before the spiral core is created */
        static {

            System.loadLibrary("crypto_rdx");
            System.loadLibrary("ssl_rdx");

            System.loadLibrary("native-lib");
        }

        /*-----------------------
            Variable
         -----------------------*/
        private static Context CTX; /*static var must set by Activity*/
        private static int SC20_CFG = 99;




        /*-----------------------
            Variable - Temp
         -----------------------*/
        private static Button buttonLast;
        private static SpiralSlotAdapter spiralSlotAdapter;
        private static ArrayList<SpiralVM> spiralVMArrayList;
        /* USING SPIRAL LIB */
        public static SprialCore sprialCore = new SprialCore();
        public  Timer tCSpiralTask;

        static Handler handle_checkAutoRefill;
        static Handler handle_checkMachineIdle;
        public static Thread thread_checkAutoRefillfile;
        public static Thread thread_checkMechineIdle;

        /*-----------------------
            UI Variable
         -----------------------*/
        AlertDialog alertDialog;
        AlertDialog.Builder builderDialog;
        AlertDialog.Builder builderDialog2;
        private Button button1;
        private Button button2;
        private Button button3;
        private Button button4;
        private Button button5;
        private Button button6;
        private Button button7;
        private Button button8;
        Button buttonA;
        Button buttonB;
        Button buttonC;
        Button buttonD;
        Button buttonE;
        Button buttonF;
        Button buttonRowLast;
        Button close1;
        Button close2;
        Button closeLoad;
        Button detail_B1;
        ListView listView;
        AlertDialog.Builder loadBuilderDialog;
        AlertDialog loadDialog;
        TextView loading;
        TextView resultTitleTxt;
        TextView resultTxt;
        AlertDialog saveDialog;

        int spiralId = 0;
        int spiralIdLast = 1;
        String bRowText = "A";
        boolean isReload = false;

        /*-----------------------
            Refill Data Variable
         -----------------------*/
        private static ArrayList<SpiralSlot> slotListShow = null;
        private static ArrayList<SpiralSlot>[] slotListShowTemp = null;
        private static ArrayList<SpiralSlot> slotListOnFile = null;
        private static ArrayList<SpiralSlot>[] slotListOnFileTemp = null;
        private static ArrayList<ArrayList<SpiralSlot>[]> spiralTemp = null;


        /*-----------------------
            DB Variable
         -----------------------*/
        public  boolean IsNeedSaveRefill = false;

        private static RefillUsedWrapper current_used_file = null;
        private static RefillWrapper refill_obj = null;

        private static String rowId = "";
        private static String rowIdLast = "A";

        public static long DIALOG_LAST_CLICK_TIME = 0;



        public static boolean        clearKeyboard = false;
        public static boolean        hasAutoRefillOnQ = false;
        public static boolean isOnWaitMachineIdle = false;
        public static boolean isOnMaunalRefill = false;
        public static boolean isAutoRefillFirstRun = true;
        public static boolean isJustAutoRefill = false;

        /**
         * Creates only the containers that are still null, so data from an earlier instance
         * survives. The two arrays have 6 entries that start as null lists.
         */
        private static void initDataUI()
        {
            if (slotListShow==null)
                slotListShow = new ArrayList<>();
            if (slotListShowTemp==null)
                slotListShowTemp = new ArrayList[6];
            if (slotListOnFile==null)
                slotListOnFile = new ArrayList<>();
            if (slotListOnFileTemp==null)
                slotListOnFileTemp = new ArrayList[6];
            if (spiralTemp==null)
                spiralTemp = new ArrayList<>();
        }

        /**
         * Only an accepted click moves the timestamp. With taps every 100 ms, the tap at 0 passes,
         * 100 and 200 are blocked, and 300 passes because 300 is not below 300.
         */
        public static boolean CHECK_DIALOG_LAST_CLICK()
        {
            Log.d(TAG,"Time Diff"+(SystemClock.elapsedRealtime()- DIALOG_LAST_CLICK_TIME));
            // dispatchTouchEvent reads and writes the same timestamp, so a touch-down and a dialog
            // click within 300 ms of each other count against each other.
            if (SystemClock.elapsedRealtime()- DIALOG_LAST_CLICK_TIME<SettingsActivity.PREVENT_MULTI_CLICK_TIME) {
                Log.d(TAG,"BLOCK CLICK!");
                return false;
            }
            DIALOG_LAST_CLICK_TIME= SystemClock.elapsedRealtime();
            return true;
        }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // A touch-down that comes within PREVENT_MULTI_CLICK_TIME of the last accepted one is
        // consumed by returning true. It never reaches any view. Other actions always pass
        // through.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            Log.d(TAG,"Time Diff"+(SystemClock.elapsedRealtime()- DIALOG_LAST_CLICK_TIME));
            if (SystemClock.elapsedRealtime()- DIALOG_LAST_CLICK_TIME<SettingsActivity.PREVENT_MULTI_CLICK_TIME)
                return true;
            DIALOG_LAST_CLICK_TIME= SystemClock.elapsedRealtime();
        return super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }




        /*-----------------------
           Permissions
        -----------------------*/
        private static boolean checkPermission(Context activity) {
            try {
                PackageInfo info =
                        activity.getPackageManager().getPackageInfo(
                                activity.getPackageName(), PackageManager.GET_PERMISSIONS);

                // Returns false at the first declared permission that is not granted. It also
                // returns true when nothing is declared or when the package lookup fails.
                if (info.requestedPermissions != null) {
                    for (String p : info.requestedPermissions) {
                        if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED){
                            Log.d(TAG,""+p+","+(ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED));
                            return false;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }
        private static void requestPermission(AppCompatActivity activity,Context context) {
            try {
                PackageInfo info =
                        context.getPackageManager().getPackageInfo(
                                context.getPackageName(), PackageManager.GET_PERMISSIONS);
                // Asks for every declared permission, including ones already granted. The answer
                // comes back under PERMISSION_REQUEST_CODE.
                if (info.requestedPermissions != null) {
                    ActivityCompat.requestPermissions(
                            activity, info.requestedPermissions, PERMISSION_REQUEST_CODE);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }


        /*-----------------------
           Spiral Core
        -----------------------*/
        public void gotoHome() {
            // go back to the main app unless in counter strike mode
            if (!SpiralHW.counterStrikeMode) {
                try {
                    Context context = getApplicationContext();
                    Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage("com.forthvending.coffeemain");

                    // setFlags replaces all flags on the launch intent before the cleared-top
                    // flags are added.
                    mStartActivity.setFlags(0x00020000);
                    mStartActivity.addFlags(0x04800000);  //CLEAR_TOP and EXCLUDE_FROM_RECENTS
                    context.startActivity(mStartActivity);

                } catch (Exception e) {
                    Log.v("MainXML", Log.getStackTraceString(e));
                    // The fallback starts the launch intent again with its default flags. It is
                    // outside the try, so a second failure propagates.
                    Context context = getApplicationContext();
                    Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage("com.forthvending.coffeemain");

                    context.startActivity(mStartActivity);
                }
            }
            finish();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Handle item selection
            switch (item.getItemId()) {
                // The toolbar home button leaves through gotoHome instead of the default up
                // navigation.
                case android.R.id.home:
                    gotoHome();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }


        public void setActiveSlot(int position, int active) {
            SpiralSlot item = spiralSlotAdapter.getItem(position);
            item.active = active;
            // is_edited is set only on slots that were loaded before. New slots and slots waiting
            // for deletion keep their own flag.
            if (!item.is_new_add && !item.is_wait_del)
                item.is_edited = true;
            spiralSlotAdapter.notifyDataSetChanged();
        }

        public void setElevatorSlot(int position, int elevator) {
            SpiralSlot item = spiralSlotAdapter.getItem(position);
            item.elevator = elevator;
            if (!item.is_new_add && !item.is_wait_del)
                item.is_edited = true;
            spiralSlotAdapter.notifyDataSetChanged();
        }

        public void setWeightScaleSlot(int position, int ws) {
            SpiralSlot item = spiralSlotAdapter.getItem(position);
            item.ws = ws;
            if (!item.is_new_add && !item.is_wait_del)
                item.is_edited = true;
            spiralSlotAdapter.notifyDataSetChanged();
        }

        public void showProductList(int position) {
            Log.d("<<<<<<TEST>>>>>>>.", "showProductList. : "+position);
            ProductListFragment.newInstance(position, SprialCore.spiralHW.getProducts())
                    .show(getFragmentManager(), "TEST");
        }

        public View getViewByPosition(int pos, ListView listView) {
            // Visible rows return the live child view. Off-screen rows get a fresh view from the
            // adapter that is not on screen, so text set on it shows only after the adapter
            // rebinds. With first visible 5 and 4 children, rows 5..8 are visible, and position 7
            // is child 2.
            final int firstListItemPosition = listView.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

            if (pos < firstListItemPosition || pos > lastListItemPosition ) {
                return listView.getAdapter().getView(pos, null, listView);
            } else {
                final int childIndex = pos - firstListItemPosition;
                return listView.getChildAt(childIndex);
            }
        }

        public void setItemQtyFromDialog(int position, int qty) {
            SpiralSlot item = spiralSlotAdapter.getItem(position);
            // Values above max are cut to max, so max 10 and qty 12 store 10. Any other value is
            // stored as given.
            if (qty > item.max)
                item.count = item.max;
            else
                item.count = qty;
            View view = getViewByPosition(position, listView);
            Log.d("TEST", "view : "+view.toString());
            EditText etQty = (EditText) view.findViewById(R.id.etQtyOnList);
            etQty.setText(String.valueOf(item.count));
            if (!item.is_new_add && !item.is_wait_del)
                item.is_edited = true;
            spiralSlotAdapter.notifyDataSetChanged();
        }

        public void setItemPriceFromDialog(int position, int price) {
            Log.d("TEST", "setItemPriceFromDialog "+position+" "+price);
            SpiralSlot item = spiralSlotAdapter.getItem(position);
            // The price is capped at 999999. Lower values are stored unchanged.
            if (price > 999999)
                item.price = 999999;
            else
                item.price = price;
            View view = getViewByPosition(position, listView);
            EditText etPrice = (EditText) view.findViewById(R.id.etPriceOnList);
            etPrice.setText(String.valueOf(item.price));
            if (!item.is_new_add && !item.is_wait_del)
                item.is_edited = true;
            spiralSlotAdapter.notifyDataSetChanged();
        }

        public void setProductFromDialog(int position, SpiralProduct product) {
            SpiralSlot item = spiralSlotAdapter.getItem(position);
            item.PDId = product.id;
            item.PDName = product.name;
            item.PDCode = product.code;
            item.Image = product.image;
            // Choosing a product overwrites any price typed for the slot with the product's price.
            item.price = product.price;

            View v = getViewByPosition(position, listView);
            ImageView pdimage = (ImageView) v.findViewById(R.id.pdimage);
            TextView pdname = (TextView) v.findViewById(R.id.pdname);
            TextView pdcode = (TextView) v.findViewById(R.id.pdcode);

            pdname.setText(item.PDName);
            pdcode.setText(item.PDCode);

            if (!item.is_new_add && !item.is_wait_del)
                item.is_edited = true;
            spiralSlotAdapter.notifyDataSetChanged();
        }

        public void clearProductFromDialog(int position) {
            SpiralSlot item = spiralSlotAdapter.getItem(position);
            // Clearing also sets the slot to inactive and its count to 0. row, column and max stay
            // as they were.
            item.PDId = 0;
            item.PDName = "";
            item.PDCode = "";
            item.Image = "";
            item.price = 0;
            item.active = 0;
            item.count = 0;

            View v = getViewByPosition(position, listView);
            ImageView pdimage = (ImageView) v.findViewById(R.id.pdimage);
            TextView pdname = (TextView) v.findViewById(R.id.pdname);
            TextView pdcode = (TextView) v.findViewById(R.id.pdcode);

            pdname.setText(item.PDName);
            pdcode.setText(item.PDCode);

            if (!item.is_new_add && !item.is_wait_del)
                item.is_edited = true;
            spiralSlotAdapter.notifyDataSetChanged();
        }

        int get_wscmd = -1;
        String strRet_wait = "";


        public void setWSWriteMinFromDialog(int id, String ws_min) {
            Log.d("WSDEBUG", "WS.Min: "+ws_min);
            // An empty entry sends nothing. A non-numeric entry makes Integer.valueOf throw
            // NumberFormatException.
            if (ws_min.isEmpty())
                return;
            // While the result dialog is open, a second command is not sent.
            if (alertDialog.isShowing())
                 return;
            /* SC20 */

            /*  is ready? */
            if(SprialCore.spiralHW.ws_write_min(getCurrentSpiralId(), Integer.valueOf(ws_min))!=0) {
                resultTitleTxt.setText("Command: " + "WS-WRITE-MIN");
                resultTxt.setText("Spiral Not Ready!");
                alertDialog.show();
                return;
            }

            // Set only after the write was accepted. It marks the pending command and clears any
            // earlier reply text.
            get_wscmd = 60;
            strRet_wait = "";
            resultTitleTxt.setText("Command: " + "WS-WRITE-MIN");
            resultTxt.setText("Waiting...");
            // The close button is hidden while the reply is awaited.
            close2.setVisibility(View.INVISIBLE);
            alertDialog.show();
        }

        public void setVendingNameFromDialog(int id, String vendingName) {
            Button btnObj = (Button)findViewById(id);

            btnObj.setText(vendingName);
            // button1..button8 map to list entries 0..7. Any other id changes only the button
            // text, and the config is still saved.
            switch (id) {
                case R.id.button1:
                    spiralVMArrayList.get(0).setVmname(vendingName);
                    SprialCore.spiralHW.setVMName_To_Spiral(spiralVMArrayList.get(0).vmname, spiralVMArrayList.get(0).id);
                    break;
                case R.id.button2:
                    spiralVMArrayList.get(1).setVmname(vendingName);
                    SprialCore.spiralHW.setVMName_To_Spiral(spiralVMArrayList.get(1).vmname, spiralVMArrayList.get(1).id);
                    break;
                case R.id.button3:
                    spiralVMArrayList.get(2).setVmname(vendingName);
                    SprialCore.spiralHW.setVMName_To_Spiral(spiralVMArrayList.get(2).vmname, spiralVMArrayList.get(2).id);
                    break;
                case R.id.button4:
                    spiralVMArrayList.get(3).setVmname(vendingName);
                    SprialCore.spiralHW.setVMName_To_Spiral(spiralVMArrayList.get(3).vmname, spiralVMArrayList.get(3).id);
                    break;
                case R.id.button5:
                    spiralVMArrayList.get(4).setVmname(vendingName);
                    SprialCore.spiralHW.setVMName_To_Spiral(spiralVMArrayList.get(4).vmname, spiralVMArrayList.get(4).id);
                    break;
                case R.id.button6:
                    spiralVMArrayList.get(5).setVmname(vendingName);
                    SprialCore.spiralHW.setVMName_To_Spiral(spiralVMArrayList.get(5).vmname, spiralVMArrayList.get(5).id);
                    break;
                case R.id.button7:
                    spiralVMArrayList.get(6).setVmname(vendingName);
                    SprialCore.spiralHW.setVMName_To_Spiral(spiralVMArrayList.get(6).vmname, spiralVMArrayList.get(6).id);
                    break;
                case R.id.button8:
                    spiralVMArrayList.get(7).setVmname(vendingName);
                    SprialCore.spiralHW.setVMName_To_Spiral(spiralVMArrayList.get(7).vmname, spiralVMArrayList.get(7).id);
                    break;
            }

            SprialCore.spiralHW.saveCfg();
        }

        /**
         * Copies product, price, count and max from oldRow. active, elevator and ws stay as they
         * were.
         */
        public void setRowFromDialog(int position, SpiralSlot oldRow) {
            SpiralSlot item = spiralSlotAdapter.getItem(position);
            item.PDId = oldRow.PDId;
            item.PDName = oldRow.PDName;
            item.PDCode = oldRow.PDCode;
            item.price = oldRow.price;
            item.count = oldRow.count;
            item.max = oldRow.max;
            item.Image = oldRow.Image;

            View v = getViewByPosition(position, listView);
            ImageView pdimage = (ImageView) v.findViewById(R.id.pdimage);
            TextView pdname = (TextView) v.findViewById(R.id.pdname);
            TextView pdcode = (TextView) v.findViewById(R.id.pdcode);
            EditText etQtyOnList = (EditText) v.findViewById(R.id.etQtyOnList);
            EditText etPriceOnList = (EditText) v.findViewById(R.id.etPriceOnList);

            pdname.setText(item.PDName);
            pdcode.setText(item.PDCode);
            etQtyOnList.setText(String.valueOf(item.count));
            etPriceOnList.setText(String.valueOf(item.price));
        }

        public void addSlotFromDialog(String rowid, int colMax, int quatity) {
            // Adds columns 1..colMax of rowid that are not in the list yet. If row A has columns 1
            // and 2 and colMax is 4, columns 3 and 4 are added. With colMax below 1, nothing is
            // added. Slots waiting for deletion still count as present.
            for (int col=1; col<=colMax; col++) {
                boolean is_duplicated = false;
                for (int i=0; i<slotListShow.size(); i++) {
                    if (slotListShow.get(i).row.equals(rowid) && slotListShow.get(i).column==col)
                        is_duplicated = true;
                }
                if (!is_duplicated) {
                    // New slots are only flagged is_new_add here and are not sent anywhere from
                    // this method.
                    SpiralSlot new_slot_show = new SpiralSlot(rowid, col, quatity);
                    new_slot_show.is_new_add = true;
                    slotListShow.add(new_slot_show);
                }
            }

            spiralSlotAdapter.notifyDataSetChanged();
        }

        ArrayList<Integer> delList = new ArrayList<Integer>();
        public void deleteSlot(int position) {
            // Loaded slots are only flagged, and their position is recorded once. A second delete
            // of the same slot changes nothing.
            if (!slotListShow.get(position).is_new_add) {
                if (!slotListShow.get(position).is_wait_del) {
                    delList.add(position);
                    slotListShow.get(position).is_wait_del = true;
                }
            } else {
                // A slot that was never saved is removed at once, which moves every later slot's
                // position down by one.
                slotListShow.remove(position);
            }

            spiralSlotAdapter.notifyDataSetChanged();
        }

        public void buttonAddSlot(View view) {
            // Adding is refused while the row is reloading, so new slots do not mix with
            // half-loaded row data.
            if (isReload) {
                Toast.makeText(getApplicationContext(), "Please wait... reloading row data", Toast.LENGTH_LONG ).show();
                return;
            }
            FragmentManager fm = getSupportFragmentManager();
            AddSlotFragment.newInstance(rowId, "").show(fm, "TEST");
        }






        /**
         * CTX must be set before this is called. The broadcast carries the session id under the
         * extra "SessionID".
         */
        public static void SendCoffeeRefillSpiral(String id)
        {

            Log.d("AUTO_REFILL/" + TAG, "IntentCore.CoffeeRefillSpiral(" + id + ")\r\n");

            Intent mIntent = new Intent();
            mIntent.setAction(mBroadcastNetRefillSpiral);
            mIntent.putExtra("SessionID", id);

            CTX.sendBroadcast(mIntent);

            Log.d("AUTO_REFILL/" + TAG, "After IntentCore.CoffeeRefillSpiral(" + id + ")\r\n");

        }





}
