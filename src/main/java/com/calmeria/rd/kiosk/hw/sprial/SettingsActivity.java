/*
 * Runs the settings screen for up to eight spiral vending units. The screen lists the slots of one
 * spiral and one row (A to F), lets the user edit them, and writes the edits to
 * SprialCore.spiralHW on Save All. Each save also writes a refill record as JSON and broadcasts
 * the record's path. Edits sit in static lists until saved: slotListShow is the visible row and is
 * also the adapter's data, slotListShowTemp holds the six rows of the shown spiral,
 * slotListOnFileTemp is the baseline that Reset All restores, and spiralTemp holds the rows of the
 * other spirals. A one-second timer reloads the list after a spiral or row press and polls the
 * results of hardware commands. A background thread applies auto-refill files to the hardware once
 * the machine is idle.
 */
package com.calmeria.rd.kiosk.hw.sprial;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;
import com.calmeria.rd.kiosk.hw.sprial.jsonwrapper.ProductUsedWrapper;
import com.calmeria.rd.kiosk.hw.sprial.jsonwrapper.RefillUsedWrapper;
import com.calmeria.rd.kiosk.hw.sprial.jsonwrapper.RefillWrapper;
import com.calmeria.rd.kiosk.hw.sprial.jsonwrapper.SpiralUsedWrapper;
import com.calmeria.rd.kiosk.hw.sprial.module.chain.SpiralHW;
import com.calmeria.rd.kiosk.hw.sprial.module.chain.SprialCore;
import com.calmeria.rd.kiosk.hw.sprial.util.RunAfterBootService;
import com.calmeria.rd.kiosk.hw.sprial.wrapper.RefillFile;
import com.calmeria.rd.kiosk.intent.IntentCore;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;


    /**
     * Spiral buttons register this activity as their long-click listener, so a long press opens
     * the rename dialog in onLongClick. Most state is static, so it outlives one instance of the
     * screen and is shared with the background auto-refill threads.
     */
    public class SettingsActivity extends AppCompatActivity implements  View.OnLongClickListener {
        /*-----------------------
            Const
         -----------------------*/
        private static final String TAG = "NLIB/DX/SETTING";
        private static final String TAG_BOOT_SERVICE = "SPIRAL/Activity";
        private static final String PRODUCTIMAGE_URL = "/mnt/sdcard/coffeevending/taobin_project/spiral/image/page_spiral/";
        /**
         * Request code passed with the permission request in requestPermission.
         */
        private static final int PERMISSION_REQUEST_CODE = 200;
        /**
         * Number of spirals handled: it sizes spiralTemp and bounds the save, reset and resume
         * loops. Spiral ids run 1 to 8, and list indexes run 0 to 7 (id minus 1).
         */
        private static final int MAX_SPIRAL = 8;
        /**
         * Broadcast action sent by SendCoffeeRefillSpiral after a refill record has been written.
         * The record's path goes in the "SessionID" extra.
         */
        public static final String mBroadcastNetRefillSpiral = "com.calmeria.rd.kiosk.net.refill.spiral";

        private static final String REFILL_RECORD_FILE_PATH = "/sdcard/coffeevending/record/";

        private static final String REFILL_AUTO_CONFIG = "/sdcard/coffeevending/refill/refill_on_use/";



        /**
         * Used by both CHECK_DIALOG_LAST_CLICK and dispatchTouchEvent, which share the
         * DIALOG_LAST_CLICK_TIME stamp. A tap accepted by one of them therefore also blocks the
         * other for this many milliseconds.
         */
        public static final int PREVENT_MULTI_CLICK_TIME = 300; /* min ms */

        /* native libraries are loaded before the spiral core is created */
        static {

            // If a library can't be found, loadLibrary throws UnsatisfiedLinkError while the class
            // is being initialised, and the activity can't be created at all.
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
        /**
         * Static adapter over slotListShow. The dialog callbacks below read their slot from it by
         * list position and call notifyDataSetChanged so the list redraws.
         */
        private static SpiralSlotAdapter spiralSlotAdapter;
        /**
         * Replaced on every timer tick by SprialCore.spiralHW.getSpirals(). Index 0 to 7 matches
         * button1 to button8 in getCurrentSpiralId, setVMNameToButton and
         * setVendingNameFromDialog.
         */
        private static ArrayList<SpiralVM> spiralVMArrayList;
        /* USING SPIRAL LIB */
        public static SprialCore sprialCore = new SprialCore();
        /**
         * Created in onCreate to call SprialServiceTask once a second, and cancelled in onDestroy.
         */
        public  Timer tCSpiralTask;

        static Handler handle_checkAutoRefill;
        static Handler handle_checkMachineIdle;
        /**
         * The thread that polls the auto-refill folder is started as a local variable in
         * runAutoRefillService, so nothing in this class assigns this field.
         */
        public static Thread thread_checkAutoRefillfile;
        /**
         * Holds the thread started by loopCheckAutoRefillFile to wait for an idle machine.
         * loopCheckMechineIsIdle sets it back to null when its wait loop ends.
         */
        public static Thread thread_checkMechineIdle;

        /*-----------------------
            UI Variable
         -----------------------*/
        AlertDialog alertDialog;
        /**
         * builderDialog builds the command result dialog (alertDialog), and builderDialog2 builds
         * the save progress dialog (saveDialog).
         */
        AlertDialog.Builder builderDialog;
        AlertDialog.Builder builderDialog2;
        /**
         * button1 to button8 select spirals 1 to 8. setVMNameToButton rewrites their text every
         * second, and the button last made active is kept in buttonLast.
         */
        private Button button1;
        private Button button2;
        private Button button3;
        private Button button4;
        private Button button5;
        private Button button6;
        private Button button7;
        private Button button8;
        /**
         * Row buttons A to F. buttonRowPress sets rowIdLast from them, and setRowActive tints the
         * chosen one.
         */
        Button buttonA;
        Button buttonB;
        Button buttonC;
        Button buttonD;
        Button buttonE;
        Button buttonF;
        Button buttonRowLast;
        Button close1;
        Button close2;
        /**
         * Close button of the load dialog. startReadRefill hides it while a refill file is being
         * applied and shows it again when done or on error.
         */
        Button closeLoad;
        Button detail_B1;
        ListView listView;
        AlertDialog.Builder loadBuilderDialog;
        /**
         * Progress dialog shown by startReadRefill. Its text becomes "Success." or the error
         * message.
         */
        AlertDialog loadDialog;
        TextView loading;
        /**
         * resultTitleTxt names the hardware command and resultTxt shows its progress. Both live
         * inside alertDialog and are updated by SprialServiceTask while get_wscmd counts down.
         */
        TextView resultTitleTxt;
        TextView resultTxt;
        /**
         * Shown by buttonSaveAllPress for the length of a save. Its close button (close1) stays
         * hidden until the save has finished.
         */
        AlertDialog saveDialog;

        /**
         * The spiral whose rows are loaded into the lists now. SprialServiceTask reloads whenever
         * this differs from spiralIdLast. The start values 0 and 1 differ, so the first tick loads
         * spiral 1.
         */
        int spiralId = 0;
        /**
         * The spiral asked for by the last spiral button press. buttonPress sets it, and the timer
         * task then copies it into spiralId.
         */
        int spiralIdLast = 1;
        String bRowText = "A";
        /**
         * Set while SprialServiceTask swaps the visible row. buttonAddSlot and buttonSaveAllPress
         * refuse to run while it is true.
         */
        boolean isReload = false;

        /*-----------------------
            Refill Data Variable
         -----------------------*/
        private static ArrayList<SpiralSlot> slotListShow = null;
        /**
         * One list per row, index 0 to 5 for A to F (see getSlotListShowTempName). It holds the
         * edited slots of the shown spiral. The visible row is copied back into its entry before a
         * row or spiral change and before a save.
         */
        private static ArrayList<SpiralSlot>[] slotListShowTemp = null;
        /**
         * On-file copy of the visible row. resetRowData reads it by the same position as
         * slotListShow, so both lists must keep the same slot order.
         */
        private static ArrayList<SpiralSlot> slotListOnFile = null;
        /**
         * Per-row baseline for Reset All. newResetAll rebuilds slotListShowTemp from it, and
         * newSaveAll replaces it with the saved rows.
         */
        private static ArrayList<SpiralSlot>[] slotListOnFileTemp = null;
        /**
         * One array of six row lists per spiral, at index id minus 1. A null row has not been
         * loaded yet; loadSlotListShowTemp fetches it from the hardware when needed.
         */
        private static ArrayList<ArrayList<SpiralSlot>[]> spiralTemp = null;


        /*-----------------------
            DB Variable
         -----------------------*/
        public  boolean IsNeedSaveRefill = false;

        /**
         * The refill record being built. A save, a loaded refill file or an auto refill fills it,
         * and it is written as JSON once it holds at least one product.
         */
        private static RefillUsedWrapper current_used_file = null;
        /**
         * The refill order parsed from a file. While it is non-null, a save compares the edits
         * against it to pick refill type "2" or "3". newSaveAll, the resets and onResume clear it.
         */
        private static RefillWrapper refill_obj = null;

        /**
         * The row loaded into slotListShow now. It starts empty so that it differs from rowIdLast
         * and the first timer tick loads row A.
         */
        private static String rowId = "";
        /**
         * The row asked for by the last row button press. SprialServiceTask copies it into rowId
         * and loads that row.
         */
        private static String rowIdLast = "A";

        /**
         * elapsedRealtime of the last accepted tap, written by CHECK_DIALOG_LAST_CLICK and
         * dispatchTouchEvent.
         */
        public static long DIALOG_LAST_CLICK_TIME = 0;



        public static boolean        clearKeyboard = false;
        /**
         * Keeps loopCheckMechineIsIdle polling. It is set when an auto-refill file is found and
         * cleared after the file is applied or an error occurs.
         */
        public static boolean        hasAutoRefillOnQ = false;
        /**
         * True while a thread waits for the machine to become idle. loopCheckAutoRefillFile checks
         * it so that it never starts a second waiter.
         */
        public static boolean isOnWaitMachineIdle = false;
        /**
         * True while this screen is resumed (set in onResume, cleared in onPause). isMachineIdle
         * then reports busy, so no auto refill runs while someone edits by hand.
         */
        public static boolean isOnMaunalRefill = false;
        /**
         * Lets runAutoRefillService start the polling thread only on its first call.
         */
        public static boolean isAutoRefillFirstRun = true;
        /**
         * Set after an auto refill has written its record. The next onResume then reloads every
         * spiral's rows from the hardware so the screen shows the refilled values.
         */
        public static boolean isJustAutoRefill = false;

        /**
         * Creates each static container only when it is still null, so calls from onCreate and
         * from the background loop keep any lists that already exist. The six-element arrays start
         * with null entries, which the callers then fill with empty lists.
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
         * Accepts at most one click per 300 ms. Example: last accepted at 10,000 ms and a call at
         * 10,200 ms gives a gap of 200, so the click is blocked and false is returned. A call at
         * 10,400 ms passes and moves the stamp to 10,400.
         */
        public static boolean CHECK_DIALOG_LAST_CLICK()
        {
            Log.d(TAG,"Time Diff"+(SystemClock.elapsedRealtime()- DIALOG_LAST_CLICK_TIME));
            // A blocked call returns before the stamp is written, so repeated fast taps don't
            // stretch the blocked window.
            if (SystemClock.elapsedRealtime()- DIALOG_LAST_CLICK_TIME<SettingsActivity.PREVENT_MULTI_CLICK_TIME) {
                Log.d(TAG,"BLOCK CLICK!");
                return false;
            }
            DIALOG_LAST_CLICK_TIME= SystemClock.elapsedRealtime();
            return true;
        }


    /**
     * Only ACTION_DOWN is gated. A down within 300 ms of the last accepted tap is consumed here
     * and never reaches any view, while moves, ups and downs outside the window go through as
     * usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            Log.d(TAG,"Time Diff"+(SystemClock.elapsedRealtime()- DIALOG_LAST_CLICK_TIME));
            // Same test as CHECK_DIALOG_LAST_CLICK on the same stamp, so a touch here also
            // restarts the window for dialog clicks.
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
            // Checks every permission the package requests. It stops at the first one not granted
            // and returns false.
            try {
                PackageInfo info =
                        activity.getPackageManager().getPackageInfo(
                                activity.getPackageName(), PackageManager.GET_PERMISSIONS);

                // If the package requests no permissions, or its info can't be found (the
                // exception is only printed), the method returns true.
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
        /**
         * Asks for the whole list of requested permissions at once, granted or not, under
         * PERMISSION_REQUEST_CODE.
         */
        private static void requestPermission(AppCompatActivity activity,Context context) {
            try {
                PackageInfo info =
                        context.getPackageManager().getPackageInfo(
                                context.getPackageName(), PackageManager.GET_PERMISSIONS);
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
                // Brings the main app's launch activity to the front with reorder-to-front,
                // clear-top and exclude-from-recents flags. Any exception retries the launch
                // without the flags.
                try {
                    Context context = getApplicationContext();
                    Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage("com.forthvending.coffeemain");

                    mStartActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(mStartActivity);

                } catch (Exception e) {
                    Log.v("MainXML", Log.getStackTraceString(e));
                    Context context = getApplicationContext();
                    Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage("com.forthvending.coffeemain");

                    context.startActivity(mStartActivity);
                }
            }
            // The screen finishes in every case, including counter-strike mode where no app is
            // started.
            finish();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Handle item selection
            switch (item.getItemId()) {
                // The up arrow enabled in onCreate arrives here as android.R.id.home and leaves
                // through gotoHome.
                case android.R.id.home:
                    gotoHome();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }


        /**
         * setActiveSlot, setElevatorSlot and setWeightScaleSlot share one pattern: set the field
         * on the slot at that list position, flag it as edited, then redraw the list.
         */
        public void setActiveSlot(int position, int active) {
            SpiralSlot item = spiralSlotAdapter.getItem(position);
            item.active = active;
            // New slots are recorded through is_new_add and slots pending deletion are removed
            // before anything is written, so only existing, kept slots are flagged as edited. Save
            // All uses the flag to decide which slots go into the refill record.
            if (!item.is_new_add && !item.is_wait_del)
                item.is_edited = true;
            spiralSlotAdapter.notifyDataSetChanged();
        }

        /**
         * Stores the elevator setting (0 or not) for the slot at the given list position.
         */
        public void setElevatorSlot(int position, int elevator) {
            SpiralSlot item = spiralSlotAdapter.getItem(position);
            item.elevator = elevator;
            if (!item.is_new_add && !item.is_wait_del)
                item.is_edited = true;
            spiralSlotAdapter.notifyDataSetChanged();
        }

        /**
         * Stores the weight-scale setting for the slot at the given list position.
         */
        public void setWeightScaleSlot(int position, int ws) {
            SpiralSlot item = spiralSlotAdapter.getItem(position);
            item.ws = ws;
            if (!item.is_new_add && !item.is_wait_del)
                item.is_edited = true;
            spiralSlotAdapter.notifyDataSetChanged();
        }

        /**
         * Opens the product picker for a list position with the catalogue from
         * SprialCore.spiralHW.getProducts(), using the platform fragment manager.
         */
        public void showProductList(int position) {
            Log.d("<<<<<<TEST>>>>>>>.", "showProductList. : "+position);
            ProductListFragment.newInstance(position, SprialCore.spiralHW.getProducts())
                    .show(getFragmentManager(), "TEST");
        }

        /**
         * Returns the row view for a list position. Example: first visible 5 with 4 children
         * covers positions 5 to 8, so position 6 gives child 1, while position 10 gets a new,
         * unattached view from the adapter.
         */
        public View getViewByPosition(int pos, ListView listView) {
            final int firstListItemPosition = listView.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

            if (pos < firstListItemPosition || pos > lastListItemPosition ) {
                // A view made here is not on screen, so text set on it shows only after
                // notifyDataSetChanged redraws the row.
                return listView.getAdapter().getView(pos, null, listView);
            } else {
                final int childIndex = pos - firstListItemPosition;
                return listView.getChildAt(childIndex);
            }
        }

        /**
         * Stores a quantity capped at the slot's max. Example: max 12 and qty 20 store 12; qty 7
         * stores 7.
         */
        public void setItemQtyFromDialog(int position, int qty) {
            SpiralSlot item = spiralSlotAdapter.getItem(position);
            if (qty > item.max)
                item.count = item.max;
            else
                item.count = qty;
            // Writes the stored count into the row's quantity field at once, so the field shows
            // the capped value and not what was typed.
            View view = getViewByPosition(position, listView);
            Log.d("TEST", "view : "+view.toString());
            EditText etQty = (EditText) view.findViewById(R.id.etQtyOnList);
            etQty.setText(String.valueOf(item.count));
            if (!item.is_new_add && !item.is_wait_del)
                item.is_edited = true;
            spiralSlotAdapter.notifyDataSetChanged();
        }

        /**
         * Stores a price capped at 999999, then mirrors it into the row's price field as with the
         * quantity.
         */
        public void setItemPriceFromDialog(int position, int price) {
            Log.d("TEST", "setItemPriceFromDialog "+position+" "+price);
            SpiralSlot item = spiralSlotAdapter.getItem(position);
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

        /**
         * Copies id, name, code, image and price from the chosen catalogue product. Count, max and
         * the flags stay as they were.
         */
        public void setProductFromDialog(int position, SpiralProduct product) {
            SpiralSlot item = spiralSlotAdapter.getItem(position);
            item.PDId = product.id;
            item.PDName = product.name;
            item.PDCode = product.code;
            item.Image = product.image;
            item.price = product.price;

            // The row's name and code views are written directly so they change before the adapter
            // redraw.
            View v = getViewByPosition(position, listView);
            TextView pdname = (TextView) v.findViewById(R.id.pdname);
            TextView pdcode = (TextView) v.findViewById(R.id.pdcode);

            pdname.setText(item.PDName);
            pdcode.setText(item.PDCode);

            if (!item.is_new_add && !item.is_wait_del)
                item.is_edited = true;
            spiralSlotAdapter.notifyDataSetChanged();
        }

        /**
         * Clears the product fields and also sets active and count to 0, so an empty slot ends up
         * switched off.
         */
        public void clearProductFromDialog(int position) {
            SpiralSlot item = spiralSlotAdapter.getItem(position);
            item.PDId = 0;
            item.PDName = "";
            item.PDCode = "";
            item.Image = "";
            item.price = 0;
            // Both the active flag and the count are zeroed together with the product.
            item.active = 0;
            item.count = 0;

            View v = getViewByPosition(position, listView);
            TextView pdname = (TextView) v.findViewById(R.id.pdname);
            TextView pdcode = (TextView) v.findViewById(R.id.pdcode);

            pdname.setText(item.PDName);
            pdcode.setText(item.PDCode);

            if (!item.is_new_add && !item.is_wait_del)
                item.is_edited = true;
            spiralSlotAdapter.notifyDataSetChanged();
        }

        /**
         * Timer ticks left to wait for a hardware command result. The task runs once a second, so
         * 60 is about a minute. -1 means no command is pending.
         */
        int get_wscmd = -1;
        /**
         * Result text that ends the wait. Empty means any result other than "-" ends it.
         */
        String strRet_wait = "";


        /**
         * Sends the minimum weight for the current spiral's scale. The id argument is not used.
         */
        public void setWSWriteMinFromDialog(int id, String ws_min) {
            Log.d("WSDEBUG", "WS.Min: "+ws_min);
            // An empty entry does nothing. A non-numeric entry makes Integer.valueOf throw
            // NumberFormatException.
            if (ws_min.isEmpty())
                return;
            // Only one command result can be awaited at a time, so nothing is sent while the
            // result dialog is open.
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

            // A zero return means the command was accepted. The dialog then waits up to 60 ticks
            // for any result, with its close button hidden.
            get_wscmd = 60;
            strRet_wait = "";
            resultTitleTxt.setText("Command: " + "WS-WRITE-MIN");
            resultTxt.setText("Waiting...");
            close2.setVisibility(View.INVISIBLE);
            alertDialog.show();
        }

        /**
         * The id is the view id of the spiral button that was long-pressed (onLongClick passes
         * v.getId()). The new name is stored on the matching spiral model, sent to the hardware
         * under that spiral's id, and the config is saved.
         */
        public void setVendingNameFromDialog(int id, String vendingName) {
            Button btnObj = (Button)findViewById(id);

            btnObj.setText(vendingName);
            switch (id) {
                // button1 to button8 map to spiralVMArrayList indexes 0 to 7. Any other id changes
                // only the button text before the config is saved.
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

            // Persists the hardware configuration so the new name is kept.
            SprialCore.spiralHW.saveCfg();
        }

        /**
         * Copies product, price, count, max and image from another slot into the slot at this
         * position, and writes them into the row's views. The slot's flags are left as they are
         * and the adapter is not refreshed.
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

            // The row's views are found by position, see getViewByPosition.
            View v = getViewByPosition(position, listView);
            TextView pdname = (TextView) v.findViewById(R.id.pdname);
            TextView pdcode = (TextView) v.findViewById(R.id.pdcode);
            EditText etQtyOnList = (EditText) v.findViewById(R.id.etQtyOnList);
            EditText etPriceOnList = (EditText) v.findViewById(R.id.etPriceOnList);

            pdname.setText(item.PDName);
            pdcode.setText(item.PDCode);
            etQtyOnList.setText(String.valueOf(item.count));
            etPriceOnList.setText(String.valueOf(item.price));
        }

        /**
         * Adds columns 1 to colMax of a row to the visible list, skipping any column already
         * present. Example: the row has columns 1 and 2 and colMax is 4, so columns 3 and 4 are
         * appended.
         */
        public void addSlotFromDialog(String rowid, int colMax, int qtyMax) {
            for (int col=1; col<=colMax; col++) {
                boolean is_duplicated = false;
                // A slot pending deletion still counts as present, so its column is not added
                // again.
                for (int i=0; i<slotListShow.size(); i++) {
                    if (slotListShow.get(i).row.equals(rowid) && slotListShow.get(i).column==col)
                        is_duplicated = true;
                }
                // New slots go to the end of the visible list with is_new_add set. newSaveAll
                // later creates them in the hardware and moves them to the position the hardware
                // returns.
                if (!is_duplicated) {
                    SpiralSlot new_slot_show = new SpiralSlot(rowid, col, qtyMax);
                    new_slot_show.is_new_add = true;
                    slotListShow.add(new_slot_show);
                }
            }

            spiralSlotAdapter.notifyDataSetChanged();
        }

        ArrayList<Integer> delList = new ArrayList<Integer>();
        /**
         * Removes a slot or marks it for removal at the next save.
         */
        public void deleteSlot(int position) {
            // A slot the hardware already has is only marked is_wait_del and stays in the list.
            // Marking it again does nothing, so its position is recorded once.
            if (!slotListShow.get(position).is_new_add) {
                if (!slotListShow.get(position).is_wait_del) {
                    delList.add(position);
                    slotListShow.get(position).is_wait_del = true;
                }
            } else {
                // A slot added since the last save has no hardware entry, so it is dropped at
                // once. This shifts the positions of any later slots.
                slotListShow.remove(position);
            }

            spiralSlotAdapter.notifyDataSetChanged();
        }

        /**
         * Opens the add-slot dialog for the row shown now (rowId). It refuses while the timer is
         * reloading a row.
         */
        public void buttonAddSlot(View view) {
            if (isReload) {
                Toast.makeText(getApplicationContext(), "Please wait... reloading row data", Toast.LENGTH_LONG ).show();
                return;
            }
            FragmentManager fm = getSupportFragmentManager();
            AddSlotFragment.newInstance(rowId, "").show(fm, "TEST");
        }






        /**
         * Broadcasts the refill action with the record path as "SessionID". It needs CTX, which
         * onCreate or runAutoRefillService sets.
         */
        public static void SendCoffeeRefillSpiral(String id)
        {

            Log.d("AUTO_REFILL/" + TAG, "IntentCore.CoffeeRefillSpiral(" + id + ")\r\n");

            // The intent names no component, so it reaches every receiver registered for this
            // action.
            Intent mIntent = new Intent();
            mIntent.setAction(mBroadcastNetRefillSpiral);
            mIntent.putExtra("SessionID", id);

            // Uses the application context kept in CTX, so it also works from the background
            // auto-refill thread.
            CTX.sendBroadcast(mIntent);

            Log.d("AUTO_REFILL/" + TAG, "After IntentCore.CoffeeRefillSpiral(" + id + ")\r\n");

        }

    /**
     * Compares the refill data of the spiral with the given id against the slots
     * currently shown and reports whether any slot count differs.
     */
    public boolean isChangefromRefillFile(int target_id) {
        // Stays false unless a slot differs. Any exception while checking ends the check and
        // returns the result found so far.
        boolean isChange = false;
        try {
            Log.d("BEER", "Before Child Machine ID 0->" + 1);
            // Walks the spirals of the loaded refill order and uses only the entry whose spiralId
            // parses to target_id.
            for (int spinx = 0; spinx < refill_obj.spirals.size(); spinx++) {
                Log.d("BEER", "Before Child Machine ID 0->" + 2);
                Log.d("BEER", "target_id : " + target_id + "//refill_obj.spirals.get(spinx).spiralId : " + refill_obj.spirals.get(spinx).spiralId);
                // parseInt throws on a non-numeric spiralId, and the catch below then ends the
                // check.
                if (target_id == Integer.parseInt(refill_obj.spirals.get(spinx).spiralId)) {
                    Log.d("BEER", "Before Child Machine ID 0->" + 3);
                    Log.d("BEER", "target_id : " + target_id + "//refill_obj.spirals.get(spinx).spiralId : " + refill_obj.spirals.get(spinx).spiralId);
                    for (int i = 0; i < refill_obj.spirals.get(spinx).products.size(); i++) {
                        // A slot key is the row letter followed by the column. Example: "B12"
                        // gives row "B" and column 12.
                        String RowDigit = refill_obj.spirals.get(spinx).products.get(i).slot.substring(0, 1);
                        int SlotDigit = Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).slot.substring(1));
                        // On-file slots are read for spiral spinx + 1, the position of the entry
                        // in the order.
                        ArrayList<SpiralSlot> load_onfile = SprialCore.spiralHW.getSlots(spinx + 1, RowDigit);
                        boolean isFound = false;
                        // Counts are compared with slotListShowTemp, the rows of the spiral shown
                        // on screen.
                        for (int row = 0; (row < slotListShowTemp.length) && !isFound; row++) {
                            if (RowDigit.equals(getSlotListShowTempName(row))) {
                                // Columns are matched within the row, and the search stops at the
                                // first match.
                                for (int slot = 0; (slot < slotListShowTemp[row].size()) && !isFound; slot++) {
                                    Log.d("BEER", "Check Change --->" + "spinx " + spinx + "// RowDigit : " + RowDigit + "// SlotDigit : " + SlotDigit + "// Count : " + slotListShowTemp[row].get(slot).count);
                                    if (SlotDigit == slotListShowTemp[row].get(slot).column) {
                                        isFound = true;
                                        // A clearing entry replaces the count, so the slot counts
                                        // as changed when its count differs from the refill
                                        // amount. Example: refill "6" with count 6 is unchanged;
                                        // count 8 is changed.
                                        if (refill_obj.spirals.get(spinx).products.get(i).clear.equals("true")) {
                                            Log.d("BEER", "If Case --->");
                                            // The refill amount is parsed as an int here.
                                            // startAutoReadRefill and startReadRefill also read
                                            // the same field as a double.
                                            if (slotListShowTemp[row].get(slot).count != Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).refill)) {
                                                Log.d("BEER", "Case Clear ->  isChange Refill != Count");
                                                isChange = true;
                                            }
                                        } else {
                                            Log.d("BEER", "Else Case --->");
                                            Log.d("BEER", "Refill PDCode : " + refill_obj.spirals.get(spinx).products.get(i).productCode + "//On File PDCode : " + load_onfile.get(slot).PDCode);
                                            Log.d("BEER", "i//" + "current_used_file.g_spirals.get(spinx).c_products.size() : " + i + "//" + current_used_file.g_spirals.get(spinx).c_products.size());
                                            // A non-clearing entry is checked only when its
                                            // product code equals the one on file for that slot.
                                            // load_onfile is read at the same index as the shown
                                            // row, so both must list slots in the same order.
                                            if (refill_obj.spirals.get(spinx).products.get(i).productCode.equals(load_onfile.get(slot).PDCode)) {
                                                boolean found_j_index = false;
                                                int cur_j_index = 0;
                                                // Looks up this slot's entry in the record built
                                                // when the order was loaded. The record's spiral
                                                // list is indexed by the same position as the
                                                // order's.
                                                for (int j = 0; j < current_used_file.g_spirals.get(spinx).c_products.size() && !found_j_index; j++) {
                                                    Log.d("BEER", "J INDEX : " + j + "//" + "current_used_file.g_spirals.get(spinx).c_products.get(j).slot : " + current_used_file.g_spirals.get(spinx).c_products.get(j).slot);
                                                    Log.d("BEER", "J INDEX : " + j + "//" + "refill_obj.spirals.get(spinx).products.get(i).slot : " + refill_obj.spirals.get(spinx).products.get(i).slot);
                                                    if (current_used_file.g_spirals.get(spinx).c_products.get(j).slot.equals(refill_obj.spirals.get(spinx).products.get(i).slot)) {
                                                        found_j_index = true;
                                                        cur_j_index = j;
                                                    }
                                                }
                                                if (found_j_index) {
                                                    Log.d("BEER", "After Check Change --->" + "spinx " + spinx + "// RowDigit : " + RowDigit + "// SlotDigit : " + SlotDigit + "// Count : " + slotListShowTemp[row].get(slot).count + "// Remain : " + current_used_file.g_spirals.get(spinx).c_products.get(cur_j_index).remain + "// Refill : " + refill_obj.spirals.get(spinx).products.get(i).refill);

                                                    // Changed when remain plus refill misses the current
                                                    // count, unless the count is at max (a refill that
                                                    // was capped). Example: remain 3 and refill 5 match
                                                    // count 8, count 7 is a change, and count 10 equal
                                                    // to max is not.
                                                    if ((Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).refill) + current_used_file.g_spirals.get(spinx).c_products.get(cur_j_index).remain != slotListShowTemp[row].get(slot).count) && (slotListShowTemp[row].get(slot).count != slotListShowTemp[row].get(slot).max)) {
                                                        Log.d("BEER", "Case Not Clear -> isChange Refill+Remain != Count then Count != Max");
                                                        isChange = true;
                                                    }
                                                }


                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // The exception and each stack frame are logged on their own lines.
            Log.d("BEER", "Exception : " + e.getMessage());
            for (int i = 0; i < e.getStackTrace().length; i++) {
                Log.d("BEER", "Exception : " + e.getStackTrace()[i].toString());
            }

        }
        // newSaveAll and saveOtherSpiralNew use this to set refill type "3" for the record.
        return isChange;
    }

    /**
     * Saves the current spiral first, then all others through saveOtherSpiralNew. Each step runs
     * in order: delete marked slots, decide the refill type, create new slots, write every slot to
     * the hardware and record usage. Only then is the record file written.
     */
    public void newSaveAll() {
        int spiral_id = getCurrentSpiralId();
        // Shows the id of the spiral being saved.
        Toast toast = Toast.makeText(getApplicationContext(), "spiral_id : " + spiral_id,Toast.LENGTH_LONG);
        toast.show();

        // The visible row is copied back into its row entry first, so edits on screen are part of
        // the save.
        int temp_id = getSlotListShowTempId(rowId);
        slotListShowTemp[temp_id].clear();
        slotListShowTemp[temp_id].addAll(slotListShow);

        // Remove the slots marked for deletion
        for(int ti = 0; ti < slotListShowTemp.length; ti++) {
            getSlotListShowTempName(ti);

            // Marked slots of every row are removed from the list and deleted from the hardware
            // before any new slot is created. getStartPositionOfRow below therefore sees the
            // layout without them.
            ArrayList<Integer> delSlots = new ArrayList<>();
            Iterator<SpiralSlot> ioSh = slotListShowTemp[ti].iterator();
            while (ioSh.hasNext()) {
                SpiralSlot s = ioSh.next();
                if(s.is_wait_del) {
                    delSlots.add(s.slotNum);
                    ioSh.remove();
                }
            }
            // delSlots gets one-based slot numbers, and rows with nothing marked make no call.
            if(delSlots.size() > 0) {
                SprialCore.spiralHW.delSlots(spiral_id, delSlots);
            }
        }

        // With a loaded order, the type becomes "3" when the edits differ from it, otherwise "2".
        // A record already at "3" stays at "3".
        if(refill_obj != null) {

            Log.d("BEER", "Before Child Machine ID 0");

            if(isChangefromRefillFile(spiral_id)) {
                Log.d("BEER","isChangefromRefillFile is TRUE");

                // Also sets the type of the record startReadRefill built.
                current_used_file.e_refillType = "3";
            }
            else {
                Log.d("BEER", "isChangefromRefillFile is FALSE");
                if(!current_used_file.e_refillType.equals("3")) {
                    current_used_file.e_refillType = "2";
                }
            }
        }
        else {
            Log.d("BEER", "Before Child Machine ID 1");
            // Without an order, a fresh record of type "1" starts with empty ids and an empty
            // spiral list.
            current_used_file = new RefillUsedWrapper();

            current_used_file.a_boxID = "";
            current_used_file.f_referenceId = "";
            current_used_file.b_buildTime = "";
            current_used_file.c_privateName = "TAOBIN";
            current_used_file.d_vendiiName = "TAOBIN";
            // Type "1" makes the branch below build the spiral entry for this save from scratch.
            current_used_file.e_refillType = "1";
            current_used_file.g_spirals = new ArrayList<>();
        }

        // Create the newly added slots in the hardware and renumber each row
        for(int ti = 0; ti < slotListShowTemp.length; ti++) {
            // New slots are taken out of each row list first. They are created in the hardware one
            // by one and inserted again at the position the hardware returns.
            String rowName = getSlotListShowTempName(ti);
            // Collects the row's new slots so they can be created in the order they were added.
            ArrayList<SpiralSlot> temp_new_slot = new ArrayList<>();
            Iterator<SpiralSlot> ioSh = slotListShowTemp[ti].iterator();
            while (ioSh.hasNext()) {
                SpiralSlot s = ioSh.next();
                if(s.is_new_add) {
                    temp_new_slot.add(s);
                    ioSh.remove();
                }
            }

            // Zero-based index of the row's first slot within the spiral, read after the deletions
            // above.
            int start_of_row = SprialCore.spiralHW.getStartPositionOfRow(spiral_id, rowName);

            for(int i = 0; i < temp_new_slot.size(); i++) {

                // A fresh slot object holds row, column and max for the hardware call. The list
                // then gets this object, not the one the user edited.
                SpiralSlot new_slot_to_add = new SpiralSlot(
                        temp_new_slot.get(i).row, temp_new_slot.get(i).column, temp_new_slot.get(i).max);

                // newSlots returns a zero-based position across the whole spiral, and slot numbers
                // are that plus one.
                int new_slot_position = SprialCore.spiralHW.newSlots(spiral_id, new_slot_to_add);

                // The edited object also gets its number, though only new_slot_to_add goes back
                // into the row.
                temp_new_slot.get(i).slotNum = new_slot_position + 1;
                temp_new_slot.get(i).is_new_add = false;

                new_slot_to_add.slotNum = new_slot_position + 1;
                new_slot_to_add.is_new_add = false;
                new_slot_to_add.PDId = temp_new_slot.get(i).PDId;
                new_slot_to_add.setImage( temp_new_slot.get(i).getImage() );
                new_slot_to_add.PDCode = temp_new_slot.get(i).PDCode;
                new_slot_to_add.PDName = temp_new_slot.get(i).PDName;
                new_slot_to_add.price = temp_new_slot.get(i).price;
                new_slot_to_add.count = temp_new_slot.get(i).count;
                new_slot_to_add.active = temp_new_slot.get(i).active;
                new_slot_to_add.elevator = temp_new_slot.get(i).elevator;
                new_slot_to_add.ws = temp_new_slot.get(i).ws;

                // A negative position (the hardware refused the slot) writes nothing and leaves the
                // slot out of the row.
                if(new_slot_position >= 0) {
                    SprialCore.spiralHW.setPrice_To_Slot(temp_new_slot.get(i).price, spiral_id, new_slot_position + 1);
                    SprialCore.spiralHW.setCountRemain_To_Slot(temp_new_slot.get(i).count, spiral_id, new_slot_position + 1);
                    SprialCore.spiralHW.setProduct_To_Slot(temp_new_slot.get(i).PDId, spiral_id, new_slot_position + 1);
                    SprialCore.spiralHW.setActive_To_Slot(temp_new_slot.get(i).active, spiral_id, new_slot_position + 1);
                    SprialCore.spiralHW.setElevator_To_Slot(temp_new_slot.get(i).elevator, spiral_id, new_slot_position + 1);
                    SprialCore.spiralHW.setWeightScale_To_Slot(temp_new_slot.get(i).ws, spiral_id, new_slot_position + 1);

                    // The list index is the position within the row. Example: row B starts at
                    // position 8 and the new slot lands at 11, so it goes to index 3 with slot
                    // number 12. add throws if the index exceeds the list size.
                    slotListShowTemp[ti].add((new_slot_position - start_of_row), new_slot_to_add);
                    slotListShowTemp[ti].get(new_slot_position - start_of_row).is_new_add = true;
                }
            }
            // Every slot in the row is renumbered from its list index. Example: with start 8, the
            // slots become 9, 10, 11 and so on.
            for(int i = 0; i < slotListShowTemp[ti].size(); i++) {
                slotListShowTemp[ti].get(i).setSlotNum(i + 1 + start_of_row);
            }
        }

        // Type "1" (no loaded order) builds one spiral entry for the current spiral from the slots
        // edited or added in this save.
        if(current_used_file.e_refillType == "1") {
            SpiralUsedWrapper temp_spiral_used = new SpiralUsedWrapper();
            // The spiral id and the child machine id are both taken from the button now active.
            temp_spiral_used.a_spiralId = "" + getCurrentSpiralId();

            Log.d("BEER", "Before Child Machine ID");
            Log.d("BEER", "Child Machine ID : " + getCurrentSpiralChildMachineId());

            // The child machine id recorded is the vending name of the active spiral.
            temp_spiral_used.b_childMachineId = getCurrentSpiralChildMachineId();

            temp_spiral_used.c_products = new ArrayList<>();
            for(int ti = 0; ti < slotListShowTemp.length; ti++) {
                String rowName = getSlotListShowTempName(ti);

                // The row's on-file slots, read at the start of each row. Remain below is taken by
                // list index i, so the on-file row must be in the same order as the saved row.
                ArrayList<SpiralSlot> load_onfile = SprialCore.spiralHW.getSlots(spiral_id, rowName);

                for(int i = 0; i < slotListShowTemp[ti].size(); i++) {

                    String productCodeOld = "";
                    int slotNum = slotListShowTemp[ti].get(i).slotNum;
                    // getSlotIndex turns the one-based slot number into an index into the whole
                    // spiral's slot list, the list the old product code is read from.
                    int slotIndex = SprialCore.spiralHW.getSlotIndex(spiral_id, slotNum);

                    Log.d("BEER_PDCODE", "slotNum ----------------> : " + slotNum);
                    Log.d("BEER_PDCODE", "slotIndex ----------------> : " + slotIndex);
                    Log.d("BEER_PDCODE", "sprialCore.spiralHW.getSlots(" + spiral_id + ").size() : " + SprialCore.spiralHW.getSlots(spiral_id).size());
                    Log.d("BEER_PDCODE", "sprialCore.spiralHW.getSlots(" + spiral_id + ").get(" + slotIndex + ") : " + SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex));

                    // Remember the product code that was in the slot before, if it changed
                    if (SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode == null) {
                        productCodeOld = "";
                    } else {
                        String newCode = slotListShowTemp[ti].get(i).getPDCode() == null ? "" : slotListShowTemp[ti].get(i).getPDCode();
                        if (!newCode.equals(SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode)) {
                            productCodeOld = SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode;
                        }
                        Log.d("BEER_PDCODE", "slotListShowTemp["+ti+"].get("+i+").getPDCode() : " + slotListShowTemp[ti].get(i).getPDCode());
                        Log.d("BEER_PDCODE", "sprialCore.spiralHW.getSlots(" + spiral_id + ").get(" + slotIndex + ").PDCode : " + SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode);
                        Log.d("BEER_PDCODE", "productCodeOld : " + productCodeOld);
                    }


                    // All six values are written for every slot in every row, edited or not, so
                    // the hardware ends up matching the lists.
                    SprialCore.spiralHW.setPrice_To_Slot(slotListShowTemp[ti].get(i).price, spiral_id, slotListShowTemp[ti].get(i).slotNum);
                    SprialCore.spiralHW.setCountRemain_To_Slot(slotListShowTemp[ti].get(i).count, spiral_id, slotListShowTemp[ti].get(i).slotNum);
                    SprialCore.spiralHW.setProduct_To_Slot(slotListShowTemp[ti].get(i).PDId, spiral_id, slotListShowTemp[ti].get(i).slotNum);
                    SprialCore.spiralHW.setActive_To_Slot(slotListShowTemp[ti].get(i).active, spiral_id, slotListShowTemp[ti].get(i).slotNum);
                    SprialCore.spiralHW.setElevator_To_Slot(slotListShowTemp[ti].get(i).elevator, spiral_id, slotListShowTemp[ti].get(i).slotNum);
                    SprialCore.spiralHW.setWeightScale_To_Slot(slotListShowTemp[ti].get(i).ws, spiral_id, slotListShowTemp[ti].get(i).slotNum);

                    // Only edited slots (and, below, new slots with a product code) go into the
                    // record. Untouched slots are written but not recorded.
                    if (slotListShowTemp[ti].get(i).is_edited) {
                        Log.d("BEER", "ti : " + ti + "//i : " + i + "//row_str : " + rowName);

                        // Add To Product Used File Class //
                        Log.d("BEER", "ti : " + ti + "//i : " + i + "//load_onfile.get(i).count : " + load_onfile.get(i).count);
                        // Each record entry has a slot key in the form row letter plus column, for
                        // example "C4", which is the form the refill-file branches parse.
                        ProductUsedWrapper temp_product_used = new ProductUsedWrapper();

                        temp_product_used.slot = rowName + slotListShowTemp[ti].get(i).column;
                        temp_product_used.productCode = slotListShowTemp[ti].get(i).PDCode;
                        temp_product_used.name = slotListShowTemp[ti].get(i).PDName;

                        // A slot beyond the end of the on-file row had no stock, so its remain is
                        // 0.
                        if (load_onfile.size() <= i) {
                            temp_product_used.remain = 0;
                        }
                        else {
                            temp_product_used.remain = load_onfile.get(i).count;
                        }

                        // The refill amount is the new count minus the remain above. For example,
                        // 3 on file and 10 now give remain 3 and refill 7.
                        temp_product_used.refill = slotListShowTemp[ti].get(i).count - temp_product_used.remain;
                        temp_product_used.clear = false;
                        temp_product_used.productCodeOld = productCodeOld;

                        temp_spiral_used.c_products.add(temp_product_used);
                    } else if (slotListShowTemp[ti].get(i).is_new_add && slotListShowTemp[ti].get(i).PDCode != null) {
                        ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                        temp_product_used.slot = rowName + slotListShowTemp[ti].get(i).column;
                        temp_product_used.productCode = slotListShowTemp[ti].get(i).PDCode;
                        temp_product_used.name = slotListShowTemp[ti].get(i).PDName;
                        temp_product_used.remain = 0;
                        temp_product_used.refill = slotListShowTemp[ti].get(i).count;
                        temp_product_used.clear = false;
                        temp_product_used.productCodeOld = productCodeOld;
                        temp_spiral_used.c_products.add(temp_product_used);
                    }

                    // Flags are cleared so the slot isn't recorded again by a later save.
                    slotListShowTemp[ti].get(i).is_new_add = false;
                    slotListShowTemp[ti].get(i).is_edited = false;
                }

                // The saved rows become the Reset All baseline. The list is new, but the slot
                // objects are shared with slotListShowTemp.
                slotListOnFileTemp[ti] = new ArrayList(slotListShowTemp[ti]);
                Log.d("BEER_SAVE", "newSaveAll slotListShowTemp["+ti+"].size()" + slotListShowTemp[ti].size());
                Log.d("BEER_SAVE", "newSaveAll slotListOnFileTemp["+ti+"].size()" + slotListOnFileTemp[ti].size());
            }

            // The spiral entry is added only when it records at least one product.
            if(temp_spiral_used.c_products.size() > 0) {
                current_used_file.g_spirals.add(temp_spiral_used);
            }
        }
        else {

            // With a loaded order (type "2" or "3"), edits update the entries built from that
            // order instead of making a new spiral entry.
            for(int ti = 0; ti < slotListShowTemp.length; ti++) {
                String rowName = getSlotListShowTempName(ti);

                SprialCore.spiralHW.getSlots(spiral_id, rowName);

                Log.d("BEER", "Check current_used_file.e_refillType : " + current_used_file.e_refillType);

                    // Index of the current spiral in the record. The record's spiral list follows
                    // the order of the loaded file, so this assumes that order runs spiral 1, 2
                    // and so on.
                    int spiral_index = getCurrentSpiralId() - 1;
                    for(int i = 0; i < slotListShowTemp[ti].size(); i++) {

                        String productCodeOld = "";
                        int slotNum = slotListShowTemp[ti].get(i).slotNum;
                        // Slot number to whole-spiral index, as in the type "1" branch.
                        int slotIndex = SprialCore.spiralHW.getSlotIndex(spiral_id, slotNum);

                        Log.d("BEER_PDCODE", "slotNum ----------------> : " + slotNum);
                        Log.d("BEER_PDCODE", "slotIndex ----------------> : " + slotIndex);
                        Log.d("BEER_PDCODE", "sprialCore.spiralHW.getSlots(" + spiral_id + ").size() : " + SprialCore.spiralHW.getSlots(spiral_id).size());


                        if (SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode == null) {
                            productCodeOld = "";
                        } else {
                            String newCode = slotListShowTemp[ti].get(i).getPDCode() == null ? "" : slotListShowTemp[ti].get(i).getPDCode();
                            if (!newCode.equals(SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode)) {
                                productCodeOld = SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode;
                            }
                            Log.d("BEER_PDCODE", "slotListShowTemp["+ti+"].get("+i+").getPDCode() : " + slotListShowTemp[ti].get(i).getPDCode());
                            Log.d("BEER_PDCODE", "sprialCore.spiralHW.getSlots(" + spiral_id + ").get(" + slotIndex + ").PDCode : " + SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode);
                            Log.d("BEER_PDCODE", "productCodeOld : " + productCodeOld);
                        }

                        SprialCore.spiralHW.setPrice_To_Slot(slotListShowTemp[ti].get(i).price, spiral_id, slotListShowTemp[ti].get(i).slotNum);
                        SprialCore.spiralHW.setCountRemain_To_Slot(slotListShowTemp[ti].get(i).count, spiral_id, slotListShowTemp[ti].get(i).slotNum);
                        SprialCore.spiralHW.setProduct_To_Slot(slotListShowTemp[ti].get(i).PDId, spiral_id, slotListShowTemp[ti].get(i).slotNum);
                        SprialCore.spiralHW.setActive_To_Slot(slotListShowTemp[ti].get(i).active, spiral_id, slotListShowTemp[ti].get(i).slotNum);
                        SprialCore.spiralHW.setElevator_To_Slot(slotListShowTemp[ti].get(i).elevator, spiral_id, slotListShowTemp[ti].get(i).slotNum);
                        SprialCore.spiralHW.setWeightScale_To_Slot(slotListShowTemp[ti].get(i).ws, spiral_id, slotListShowTemp[ti].get(i).slotNum);

                        // An edited slot is looked up among this spiral's record entries by row
                        // and column. A match is moved to the end with its refill values kept and
                        // productCodeOld updated. Without a match the type becomes "3" and a
                        // clearing entry is added.
                        if (slotListShowTemp[ti].get(i).is_edited) {

                            boolean foundFromRefillFile = false;

                            // When the record has no entry at this spiral's index, an edited slot
                            // is neither matched nor recorded.
                            if(spiral_index < current_used_file.g_spirals.size()) {
                                int ci = 0;
                                // Look for this slot among the products already in the used file
                                for (ci = 0; ci < current_used_file.g_spirals.get(spiral_index).c_products.size() && !foundFromRefillFile; ci++) {

                                    String rowDigit = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).slot.substring(0, 1);
                                    int slotDigit = Integer.parseInt(current_used_file.g_spirals.get(spiral_index).c_products.get(ci).slot.substring(1));
                                    int rowDigitInt = getSlotListShowTempId(rowDigit);

                                    if (ti == rowDigitInt && slotDigit == slotListShowTemp[ti].get(i).column) {
                                        foundFromRefillFile = true;

                                        // Copy the found entry to the end of the list; the original is removed below
                                        ProductUsedWrapper temp_product_used = new ProductUsedWrapper();

                                        temp_product_used.slot = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).slot;
                                        temp_product_used.productCode = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).productCode;
                                        temp_product_used.name = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).name;

                                        temp_product_used.remain = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).remain;

                                        temp_product_used.refill = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).refill;
                                        temp_product_used.clear = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).clear;
                                        temp_product_used.productCodeOld = productCodeOld;

                                        current_used_file.g_spirals.get(spiral_index).c_products.add(temp_product_used);
                                    }
                                }

                                Log.d("BEER", "ti : " + ti + " // i : " + i + " // foundFromRefillFile : " + foundFromRefillFile);
                                if(foundFromRefillFile) {
                                    // Example: a match at ci = 2 lets the loop's ci++ run once
                                    // more, to 3, before the test ends it, so 3 - 1 removes the
                                    // original. The copy sits at the end and is not shifted by the
                                    // removal.
                                    current_used_file.g_spirals.get(spiral_index).c_products.remove(ci - 1);
                                }

                                if (!foundFromRefillFile) {
                                    Log.d("BEER", "foundFromRefillFile FALSE -> Change Refill Type To 3");

                                    Log.d("BEER_SAVE", "i = " + i + "newSaveAll slotListShowTemp["+ti+"].size()" + slotListShowTemp[ti].size());
                                    Log.d("BEER_SAVE", "i = " + i + "newSaveAll slotListOnFileTemp["+ti+"].size()" + slotListOnFileTemp[ti].size());

                                    // An edit the order did not list marks the whole record as
                                    // changed.
                                    current_used_file.e_refillType = "3";

                                    ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                    temp_product_used.slot = rowName + slotListShowTemp[ti].get(i).column;
                                    temp_product_used.productCode = slotListShowTemp[ti].get(i).PDCode;
                                    temp_product_used.name = slotListShowTemp[ti].get(i).PDName;

                                    // Remain comes from the Reset All baseline at the same index.
                                    // A slot past its end had no stock, so its remain is 0.
                                    if (slotListOnFileTemp[ti].size() <= i) {
                                        temp_product_used.remain = 0;
                                    } else {
                                        temp_product_used.remain = slotListOnFileTemp[ti].get(i).count;
                                    }

                                    // A clearing entry takes the whole new count as its refill.
                                    // Example: count 9 gives refill 9 and clear true, whatever the
                                    // remain.
                                    temp_product_used.refill = slotListShowTemp[ti].get(i).count;

                                    temp_product_used.clear = true;
                                    temp_product_used.productCodeOld = productCodeOld;

                                    current_used_file.g_spirals.get(spiral_index).c_products.add(temp_product_used);
                                }
                            }

                            Log.d("BEER", "current_used_file.e_refillType : " + current_used_file.e_refillType);
                        } else if (slotListShowTemp[ti].get(i).is_new_add) {

                            // In a refill-file save, any newly added slot forces type "3", even
                            // when it has no product code. As with edits, it is recorded only when
                            // the used file has an entry at this spiral index.
                            current_used_file.e_refillType = "3";
                            Log.d("BEER", "is_new_add TRUE -> Change Refill Type To 3");

                            // Recorded only when the slot has a product code and the record has an
                            // entry for this spiral.
                            if (slotListShowTemp[ti].get(i).PDCode != null && spiral_index < current_used_file.g_spirals.size()) {
                                ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                temp_product_used.slot = rowName + slotListShowTemp[ti].get(i).column;
                                temp_product_used.productCode = slotListShowTemp[ti].get(i).PDCode;
                                temp_product_used.name = slotListShowTemp[ti].get(i).PDName;
                                temp_product_used.remain = 0;
                                temp_product_used.refill = slotListShowTemp[ti].get(i).count;

                                temp_product_used.clear = true;
                                temp_product_used.productCodeOld = productCodeOld;

                                current_used_file.g_spirals.get(spiral_index).c_products.add(temp_product_used);
                            }
                        }

                        // Cleared so the next save does not record the same change again.
                        slotListShowTemp[ti].get(i).is_new_add = false;
                        slotListShowTemp[ti].get(i).is_edited = false;
                    }

                    // The saved rows are also stored as this spiral's rows in spiralTemp, so that
                    // spiral's later switches and resets start from them.
                    spiralTemp.get(spiral_index)[ti] = new ArrayList<>(slotListShowTemp[ti]);
                    // The baseline for Reset All becomes the saved state.
                    slotListOnFileTemp[ti] = new ArrayList<>(slotListShowTemp[ti]);

                    Log.d("BEER_SAVE", "newSaveAll slotListShowTemp["+ti+"].size()" + slotListShowTemp[ti].size());
                    Log.d("BEER_SAVE", "newSaveAll slotListOnFileTemp["+ti+"].size()" + slotListOnFileTemp[ti].size());

            }

        }

        // The current spiral is skipped by its index, id minus 1.
        int spiral_index = getCurrentSpiralId() - 1;
        // Every other spiral is saved into the same record before the file is written, so one file
        // covers the whole save.
        saveOtherSpiralNew(spiral_index);

        for(int ti = 0; ti < slotListShowTemp.length; ti++) {
            Log.d("BEER_SAVE", "after saveOtherSpiralNew slotListShowTemp["+ti+"].size()" + slotListShowTemp[ti].size());
            Log.d("BEER_SAVE", "after saveOtherSpiralNew slotListOnFileTemp["+ti+"].size()" + slotListOnFileTemp[ti].size());
        }

        // Set when any spiral entry holds at least one product. Without any, no file is written
        // and nothing is broadcast.
        boolean is_need_save = false;
        try {
            // Spirals with a null or empty product list don't count.
            for(int i = 0; i < current_used_file.g_spirals.size(); i++) {
                if(current_used_file.g_spirals.get(i).c_products != null &&
                        current_used_file.g_spirals.get(i).c_products.size() > 0) {
                    is_need_save = true;
                }
            }

            if(is_need_save) {
                Log.d("BEER", "00 current_used_file.e_refillType : " + current_used_file.e_refillType);

                // The file name holds hour, minute, second, day, month and year. Two saves within
                // the same second write to the same name, and the second write replaces the first
                // because setStringToFile is called with append false.
                String pattern = "HH_mm_ss_dd_MMM_yyyy";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                String date = simpleDateFormat.format(new Date());
                // The record goes to the record folder, and its path is what the broadcast
                // carries.
                String write_path = "/sdcard/coffeevending/record/spiral-refill-" + date + ".json";
                String json_to_write = current_used_file.toPrettyJSON();
                // A write failure throws and lands in the catch below, so the broadcast is
                // skipped.
                setStringToFile(write_path, json_to_write, false);

                // Mark the loaded refill file as used
                if (refill_obj != null) {
                    // Drops the last 5 characters (".json") and adds "-used.json". Example:
                    // "order-7.json" becomes "order-7-used.json", which the refill list in
                    // buttonRefill no longer offers.
                    changeFileName(refill_obj.fileName,
                            refill_obj.fileName.substring(0, refill_obj.fileName.length()-5) + "-used.json");
                }

                // Tells listeners where the new record is.
                SendCoffeeRefillSpiral(write_path);
            }
        }
        catch(Exception ex) {
            // Errors show only as a toast. The hardware writes made above are not undone.
            Toast toast1 = Toast.makeText(getApplicationContext(), "Error : " + ex.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }

        // Cleared in every case, so the next save starts a fresh type "1" record unless an order
        // is loaded again.
        refill_obj = null;
    }

    /**
     * Runs a save while the save dialog is showing. It refuses during a row reload or when the
     * dialog is already up, which blocks a second tap.
     */
    public void buttonSaveAllPress(View v) {
        // Checked first, so a save never starts while the timer task is swapping the visible row.
        if (isReload) {
            Toast.makeText(getApplicationContext(), "Please wait... reloading row data", Toast.LENGTH_LONG).show();
            return;
        }
        //-----------------

        if (saveDialog.isShowing())
            return;

        // The dialog was created in onCreate, so its text view can be found before it is shown.
        TextView saveTxt = (TextView) saveDialog.findViewById(R.id.saveText);
        saveTxt.setText("Please wait...");
        close1.setVisibility(View.INVISIBLE);
        // The close button stays hidden until the save below finishes.
        saveDialog.show();
        //----------------- Ready All --------------------

        newSaveAll();

        //------------------------------
        slotListShow.clear();
        // Reloads the row that was shown, using rowIdLast.
        int temp_id = getSlotListShowTempId(rowIdLast);
        rowId = rowIdLast;
        // Load the row from the hardware config when nothing is cached for it yet
        if (slotListShowTemp[temp_id].size() == 0) {
            // A row with no slots cached is filled from the hardware, which now holds the saved
            // values.
            slotListShowTemp[temp_id].addAll(SprialCore.spiralHW.getSlots(spiralId, rowId));
        }
        // The list shows the saved row as SpiralHW now holds it, in slot objects of its own: the
        // row's slots in slotListShowTemp are also the baseline (slotListOnFileTemp) that Reset All
        // puts back, so edits made after the save must not reach them.
        slotListShow.addAll(SprialCore.spiralHW.getSlots(spiralId, rowId));
        // newSaveAll only calls the per-slot setters. This call persists the hardware
        // configuration after all of them.
        SprialCore.spiralHW.saveCfg();

        //Update Spiral
        spiralSlotAdapter.notifyDataSetChanged();
        // Success is reported after the adapter refresh, and the close button is shown again.
        saveTxt.setText("Success.");
        close1.setVisibility(View.VISIBLE);

    }

    // Writes the edited slots of every spiral except target_id to the hardware config
    // and records the product usage in the current refill file.
    public void saveOtherSpiral(int target_id) {

        // Covers all MAX_SPIRAL indexes. Index i is spiral id i + 1.
        for (int i = 0; i < MAX_SPIRAL; i++) {
            int spiral_id = i + 1;
            Log.d("BEER", "======== saveOtherSpiral target_id : " + target_id + "//i : " + i);
            // target_id is an index (id minus 1), and that spiral is left alone.
            if (i != target_id) {
                Log.d("BEER", "======== saveOtherSpiral spiral_id : " + spiral_id);
                //----------------------- Edit Refill Type -----------------------
                if (refill_obj != null) {
                    // The type is recomputed for every spiral. Without an order it is reset to "1"
                    // on each pass, and with one a change at any spiral keeps it at "3".
                    if (isChangefromRefillFile(spiral_id))
                        current_used_file.e_refillType = "3";
                    else if (!current_used_file.e_refillType.equals("3"))
                        current_used_file.e_refillType = "2";
                } else
                    current_used_file.e_refillType = "1";

                //-----------------
                //----------------- ROW ------------------------------
                for (int row = 0; row < spiralTemp.get(i).length; row++) {

                    String rowName = getSlotListShowTempName(row);
                    ArrayList<Integer> delSlots = new ArrayList<>();
                    // A row never loaded for this spiral (null) is skipped entirely.
                    if (spiralTemp.get(i)[row] != null) {
                        //---------------------- Action Delete Slot of This Row -------------------------------------
                        Iterator<SpiralSlot> ioSh = spiralTemp.get(i)[row].iterator();
                        // Marked slots are taken out of the list and their numbers collected for
                        // one delSlots call per row.
                        while (ioSh.hasNext()) {
                            SpiralSlot s = ioSh.next();
                            if (s.is_wait_del) {
                                delSlots.add(s.slotNum);
                                ioSh.remove();
                            }
                        }
                        //-----------------
                        if (delSlots.size() > 0)
                            SprialCore.spiralHW.delSlots(spiral_id, delSlots);
                        //-----------------
                        //---------------------- Action Add New Slot ------------------------------------------------
                        //---------- Find start position of row for new slot ----------
                        int start_of_row = SprialCore.spiralHW.getStartPositionOfRow(spiral_id, rowName);
                        //---------- Add New Slot ----------
                        ArrayList<SpiralSlot> temp_new_slot = new ArrayList<>();
                        // New slots are taken out so they can be created in the hardware and put
                        // back at the position it returns.
                        Iterator<SpiralSlot> nioSh = spiralTemp.get(i)[row].iterator();
                        while (nioSh.hasNext()) {
                            SpiralSlot s = nioSh.next();
                            if (s.is_new_add) {
                                temp_new_slot.add(s);
                                nioSh.remove();
                            }
                        }
                        //-----------------
                        for (int ti = 0; ti < temp_new_slot.size(); ti++) {
                            // Same creation and insertion as in newSaveAll; a negative position
                            // leaves the slot out.
                            SpiralSlot new_slot_to_add = new SpiralSlot(temp_new_slot.get(ti).row, temp_new_slot.get(ti).column, temp_new_slot.get(ti).max);
                            // Zero-based position across the spiral; the slot number is one more.
                            int new_slot_position = SprialCore.spiralHW.newSlots(spiral_id, new_slot_to_add);
                            temp_new_slot.get(ti).slotNum = new_slot_position + 1;
                            temp_new_slot.get(ti).is_new_add = false;
                            new_slot_to_add.slotNum = new_slot_position + 1;
                            new_slot_to_add.is_new_add = false;

                            new_slot_to_add.PDId = temp_new_slot.get(ti).PDId;
                            new_slot_to_add.setImage(temp_new_slot.get(ti).getImage());
                            new_slot_to_add.PDCode = temp_new_slot.get(ti).PDCode;
                            new_slot_to_add.PDName = temp_new_slot.get(ti).PDName;
                            new_slot_to_add.price = temp_new_slot.get(ti).price;
                            new_slot_to_add.count = temp_new_slot.get(ti).count;
                            new_slot_to_add.active = temp_new_slot.get(ti).active;
                            new_slot_to_add.elevator = temp_new_slot.get(ti).elevator;
                            new_slot_to_add.ws = temp_new_slot.get(ti).ws;
                            //-----------------
                            if (new_slot_position >= 0) {
                                SprialCore.spiralHW.setPrice_To_Slot(temp_new_slot.get(ti).price, spiral_id, new_slot_position + 1);
                                SprialCore.spiralHW.setCountRemain_To_Slot(temp_new_slot.get(ti).count, spiral_id, new_slot_position + 1);
                                SprialCore.spiralHW.setProduct_To_Slot(temp_new_slot.get(ti).PDId, spiral_id, new_slot_position + 1);
                                SprialCore.spiralHW.setActive_To_Slot(temp_new_slot.get(ti).active, spiral_id, new_slot_position + 1);
                                SprialCore.spiralHW.setElevator_To_Slot(temp_new_slot.get(ti).elevator, spiral_id, new_slot_position + 1);
                                SprialCore.spiralHW.setWeightScale_To_Slot(temp_new_slot.get(ti).ws, spiral_id, new_slot_position + 1);
                                // Insert the new slot at its position within this row's list; a slot
                                // that the hardware refused (negative position) is left out
                                spiralTemp.get(i)[row].add((new_slot_position - start_of_row), new_slot_to_add);
                                spiralTemp.get(i)[row].get(new_slot_position - start_of_row).is_new_add = true;
                            }
                        }
                        //---------------------- Update Index All Slot -------------------------------------
                        int spiral_index = i;
                        // Renumbers the row from start_of_row, as in newSaveAll.
                        for (int j = 0; j < spiralTemp.get(i)[row].size(); j++)
                            spiralTemp.get(i)[row].get(j).setSlotNum(j + 1 + start_of_row);
                        //---------------------- Update data slot to HW -------------------------------------
                        if (current_used_file.e_refillType == "1") {
                            Log.d("BEER", "IF current_used_file.e_refillType : " + current_used_file.e_refillType);
                            //---------------------- Current not edit refill load, so this this is new refill
                            SpiralUsedWrapper temp_spiral_used = new SpiralUsedWrapper();
                            // The entry is built inside the row loop, so a spiral with changes in
                            // two rows gets two entries with the same spiral id.
                            temp_spiral_used.a_spiralId = "" + spiral_id;
                            Log.d("BEER", "Before Child Machine ID");
                            Log.d("BEER", "Child Machine ID : " + getCurrentSpiralChildMachineId());
                            // The child machine id is this spiral's own vending name.
                            temp_spiral_used.b_childMachineId = spiralVMArrayList.get(i).getVmname();
                            temp_spiral_used.c_products = new ArrayList<>();
                            // The row's slots on file, read before this loop writes the new values.
                            ArrayList<SpiralSlot> load_onfile = SprialCore.spiralHW.getSlots(spiral_id, rowName);
                            // Every slot is written, then edited and new slots are recorded as in
                            // newSaveAll.
                            for (int j = 0; j < spiralTemp.get(i)[row].size(); j++) {
                                String productCodeOld = "";
                                int slotNum = spiralTemp.get(i)[row].get(j).slotNum;
                                int slotIndex = SprialCore.spiralHW.getSlotIndex(spiral_id, slotNum);
                                Log.d("BEER_PDCODE", "slotNum ----------------> : " + slotNum);
                                Log.d("BEER_PDCODE", "slotIndex ----------------> : " + slotIndex);

                                Log.d("BEER_PDCODE", "sprialCore.spiralHW.getSlots(" + spiral_id + ").size() : " + SprialCore.spiralHW.getSlots(spiral_id).size());
                                if (SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode == null) {
                                    productCodeOld = "";
                                } else {
                                    String newCode = "";
                                    if (spiralTemp.get(i)[row].get(j).getPDCode() == null) {
                                        newCode = "";
                                    } else {
                                        newCode = spiralTemp.get(i)[row].get(j).getPDCode();
                                    }
                                    if (!newCode.equals(SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode))
                                        productCodeOld = SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode;
                                    Log.d("BEER_PDCODE", "spiralTemp.get(" + i + ")[" + row + "].get(" + j + ").getPDCode() : " + spiralTemp.get(i)[row].get(j).getPDCode());
                                    Log.d("BEER_PDCODE", "sprialCore.spiralHW.getSlots(" + spiral_id + ").get(" + slotIndex + ").PDCode : " + SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode);
                                    Log.d("BEER_PDCODE", "productCodeOld : " + productCodeOld);
                                }

                                SprialCore.spiralHW.setPrice_To_Slot(spiralTemp.get(i)[row].get(j).price, spiral_id, spiralTemp.get(i)[row].get(j).slotNum);
                                SprialCore.spiralHW.setCountRemain_To_Slot(spiralTemp.get(i)[row].get(j).count, spiral_id, spiralTemp.get(i)[row].get(j).slotNum);
                                SprialCore.spiralHW.setProduct_To_Slot(spiralTemp.get(i)[row].get(j).PDId, spiral_id, spiralTemp.get(i)[row].get(j).slotNum);
                                SprialCore.spiralHW.setActive_To_Slot(spiralTemp.get(i)[row].get(j).active, spiral_id, spiralTemp.get(i)[row].get(j).slotNum);

                                SprialCore.spiralHW.setElevator_To_Slot(spiralTemp.get(i)[row].get(j).elevator, spiral_id, spiralTemp.get(i)[row].get(j).slotNum);
                                SprialCore.spiralHW.setWeightScale_To_Slot(spiralTemp.get(i)[row].get(j).ws, spiral_id, spiralTemp.get(i)[row].get(j).slotNum);

                                //---------- Product Used ----------
                                if (spiralTemp.get(i)[row].get(j).is_edited) {
                                    // An edited slot records the on-file count as remain and the
                                    // difference to the new count as refill.
                                    ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                    temp_product_used.slot = rowName + spiralTemp.get(i)[row].get(j).column;
                                    temp_product_used.productCode = spiralTemp.get(i)[row].get(j).PDCode;
                                    temp_product_used.name = spiralTemp.get(i)[row].get(j).PDName;
                                    // Example: on file 4 and new count 10 give remain 4 and refill
                                    // 6.
                                    temp_product_used.remain = load_onfile.get(j).count;
                                    // Remain and refill always add up to the new count.
                                    temp_product_used.refill = spiralTemp.get(i)[row].get(j).count - load_onfile.get(j).count;
                                    temp_product_used.clear = false;
                                    temp_product_used.productCodeOld = productCodeOld;
                                    temp_spiral_used.c_products.add(temp_product_used);
                                } else if (spiralTemp.get(i)[row].get(j).is_new_add) {
                                    // A new slot records remain 0 and its full count as refill.
                                    ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                    temp_product_used.slot = rowName + spiralTemp.get(i)[row].get(j).column;
                                    temp_product_used.productCode = spiralTemp.get(i)[row].get(j).PDCode;
                                    temp_product_used.name = spiralTemp.get(i)[row].get(j).PDName;
                                    temp_product_used.remain = 0;
                                    temp_product_used.refill = spiralTemp.get(i)[row].get(j).count;
                                    temp_product_used.clear = false;
                                    temp_product_used.productCodeOld = productCodeOld;
                                    temp_spiral_used.c_products.add(temp_product_used);
                                }
                                spiralTemp.get(i)[row].get(j).is_new_add = false;
                                spiralTemp.get(i)[row].get(j).is_edited = false;
                            }
                            //---------- Product Used ----------
                            if (temp_spiral_used.c_products.size() > 0)
                                current_used_file.g_spirals.add(temp_spiral_used);
                            //---------------------- Current edit refill load, so this this is use last refill file for update
                        } else {
                            // With a type other than "1", the slots are matched against the record
                            // built from the order.
                            Log.d("BEER", "ELSE current_used_file.e_refillType : " + current_used_file.e_refillType);
                            // The row's slots on file, read before this loop writes the new values.
                            ArrayList<SpiralSlot> load_onfile = SprialCore.spiralHW.getSlots(spiral_id, getSlotListShowTempName(row));
                            for (int j = 0; j < spiralTemp.get(i)[row].size(); j++) {
                                String productCodeOld = "";
                                int slotNum = spiralTemp.get(i)[row].get(j).slotNum;
                                int slotIndex = SprialCore.spiralHW.getSlotIndex(spiral_id, slotNum);
                                Log.d("BEER_PDCODE", "slotNum ----------------> : " + slotNum);
                                Log.d("BEER_PDCODE", "slotIndex ----------------> : " + slotIndex);
                                Log.d("BEER_PDCODE", "sprialCore.spiralHW.getSlots(" + spiral_id + ").size() : " + SprialCore.spiralHW.getSlots(spiral_id).size());
                                if (SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode == null) {
                                    productCodeOld = "";
                                } else {
                                    String newCode = "";
                                    if (spiralTemp.get(i)[row].get(j).getPDCode() == null) {
                                        newCode = "";
                                    } else {
                                        newCode = spiralTemp.get(i)[row].get(j).getPDCode();
                                    }
                                    if (!newCode.equals(SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode))
                                        productCodeOld = SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode;
                                    Log.d("BEER_PDCODE", "spiralTemp.get(" + i + ")[" + row + "].get(" + j + ").getPDCode() : " + spiralTemp.get(i)[row].get(j).getPDCode());
                                    Log.d("BEER_PDCODE", "sprialCore.spiralHW.getSlots(" + spiral_id + ").get(" + slotIndex + ").PDCode : " + SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode);
                                    Log.d("BEER_PDCODE", "productCodeOld : " + productCodeOld);
                                }
                                SprialCore.spiralHW.setPrice_To_Slot(spiralTemp.get(i)[row].get(j).price, spiral_id, spiralTemp.get(i)[row].get(j).slotNum);
                                SprialCore.spiralHW.setCountRemain_To_Slot(spiralTemp.get(i)[row].get(j).count, spiral_id, spiralTemp.get(i)[row].get(j).slotNum);
                                SprialCore.spiralHW.setProduct_To_Slot(spiralTemp.get(i)[row].get(j).PDId, spiral_id, spiralTemp.get(i)[row].get(j).slotNum);
                                SprialCore.spiralHW.setActive_To_Slot(spiralTemp.get(i)[row].get(j).active, spiral_id, spiralTemp.get(i)[row].get(j).slotNum);

                                SprialCore.spiralHW.setElevator_To_Slot(spiralTemp.get(i)[row].get(j).elevator, spiral_id, spiralTemp.get(i)[row].get(j).slotNum);
                                SprialCore.spiralHW.setWeightScale_To_Slot(spiralTemp.get(i)[row].get(j).ws, spiral_id, spiralTemp.get(i)[row].get(j).slotNum);

                                //---------- Product Used ----------
                                if (!spiralTemp.get(i)[row].get(j).is_new_add && !spiralTemp.get(i)[row].get(j).is_edited) {
                                    if (spiralTemp.get(i)[row].get(j).is_new_add) {
                                        Log.d("BEER", "otherSpiral is_new_add TRUE -> Change Refill Type To 3");
                                        current_used_file.e_refillType = "3";
                                        if (spiralTemp.get(i)[row].get(j).PDCode != null) {
                                            ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                            temp_product_used.slot = rowName + spiralTemp.get(i)[row].get(j).column;
                                            temp_product_used.productCode = spiralTemp.get(i)[row].get(j).PDCode;
                                            temp_product_used.name = spiralTemp.get(i)[row].get(j).PDName;
                                            temp_product_used.remain = 0;
                                            temp_product_used.refill = spiralTemp.get(i)[row].get(j).count;
                                            temp_product_used.clear = true;
                                            temp_product_used.productCodeOld = productCodeOld;
                                            current_used_file.g_spirals.get(spiral_index).c_products.add(temp_product_used);
                                        }
                                    }
                                } else {
                                    //---------- Check Has Update product
                                    boolean foundFromRefillFile = false;
                                    // Nothing is recorded when the record has no entry at this
                                    // index.
                                    if (spiral_index < current_used_file.g_spirals.size()) {
                                        int ci = 0;
                                        for (ci = 0; ci < current_used_file.g_spirals.get(spiral_index).c_products.size() && !foundFromRefillFile; ci++) {
                                            String rowDigit = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).slot.substring(0, 1);
                                            int slotDigit = Integer.parseInt(current_used_file.g_spirals.get(spiral_index).c_products.get(ci).slot.substring(1));
                                            int rowDigitInt = getSlotListShowTempId(rowDigit);

                                            // The entry's row letter and column must both match
                                            // this slot.
                                            if (row == rowDigitInt && slotDigit == spiralTemp.get(i)[row].get(j).column) {
                                                foundFromRefillFile = true;
                                                ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                                temp_product_used.slot = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).slot;
                                                temp_product_used.productCode = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).productCode;
                                                temp_product_used.name = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).name;
                                                temp_product_used.remain = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).remain;
                                                temp_product_used.refill = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).refill;
                                                temp_product_used.clear = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).clear;
                                                temp_product_used.productCodeOld = productCodeOld;
                                                current_used_file.g_spirals.get(spiral_index).c_products.add(temp_product_used);

                                            }
                                        }
                                        // Replace the matched entry by its updated copy
                                        if (foundFromRefillFile)
                                            current_used_file.g_spirals.get(spiral_index).c_products.remove(ci - 1);
                                        // An entry the order did not list marks the record as
                                        // changed.
                                        if (!foundFromRefillFile) {
                                            Log.d("BEER", "otherSpiral foundFromRefillFile FALSE -> Change Refill Type To " + 3);
                                            // Type "3" stays set for the remaining spirals and for
                                            // the file written afterwards.
                                            current_used_file.e_refillType = "3";

                                            ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                            temp_product_used.slot = rowName + spiralTemp.get(i)[row].get(j).column;
                                            temp_product_used.productCode = spiralTemp.get(i)[row].get(j).PDCode;
                                            temp_product_used.name = spiralTemp.get(i)[row].get(j).PDName;
                                            // Remain is the on-file count at the same index, and
                                            // the refill is the whole new count.
                                            temp_product_used.remain = load_onfile.get(j).count;
                                            temp_product_used.refill = spiralTemp.get(i)[row].get(j).count;
                                            temp_product_used.clear = true;
                                            temp_product_used.productCodeOld = productCodeOld;
                                            current_used_file.g_spirals.get(spiral_index).c_products.add(temp_product_used);
                                        }
                                    }
                                }
                                //---------- Product Used ----------
                                spiralTemp.get(i)[row].get(j).is_new_add = false;
                                spiralTemp.get(i)[row].get(j).is_edited = false;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * For every spiral except the one at index target_id: apply deletions and new slots to the
     * hardware row by row, renumber, write every slot, and record edits in current_used_file.
     * newSaveAll calls it after saving the current spiral.
     */
    public void saveOtherSpiralNew (int target_id) {
        int i;
        // Indexes 0 to 7; spiral_id is the one-based id used by the hardware calls.
        for (i = 0; i < MAX_SPIRAL; i++) {
            int spiral_id = i + 1;
            Log.d("BEER","======== saveOtherSpiralNew target_id : "+target_id+"//i : "+i);
            // target_id is an index, so the current spiral (id minus 1) is skipped.
            if (i != target_id) {
                Log.d("BEER", "======== saveOtherSpiralNew spiral_id : " + spiral_id);
                // With an order loaded, a change at this spiral sets type "3". Otherwise the type
                // becomes "2" unless it is already "3".
                if (refill_obj != null) {
                    if (isChangefromRefillFile(spiral_id)) {
                        current_used_file.e_refillType = "3";
                    } else {
                        if (!current_used_file.e_refillType.equals("3")) {
                            current_used_file.e_refillType = "2";
                        }
                    }

                } else { //use default current product
                    // Without an order, every spiral is recorded as type "1".
                    current_used_file.e_refillType = "1";
                }
//start delete
                for (int row = 0; row < spiralTemp.get(i).length; row++) {
                    String rowName = getSlotListShowTempName(row);
                    ArrayList<Integer> delSlots = new ArrayList<Integer>();
                    // Rows of this spiral that were never loaded (null) are skipped.
                    if (spiralTemp.get(i)[row] != null) {
                        for (Iterator<SpiralSlot> ioSh = spiralTemp.get(i)[row].iterator(); ioSh.hasNext(); ) {
                            SpiralSlot s2 = ioSh.next();
                            if (s2.is_wait_del) {
                                delSlots.add(s2.slotNum);
                                ioSh.remove();
                            }
                        }
                        // One delSlots call per row, with one-based slot numbers.
                        if (delSlots.size() > 0) {
                            SprialCore.spiralHW.delSlots(spiral_id, delSlots);
                        }
                        // Read after the deletions, so the new slots are placed in the row as it
                        // is now.
                        int start_of_row = SprialCore.spiralHW.getStartPositionOfRow(spiral_id, rowName);
                        //start new
                        ArrayList<SpiralSlot> temp_new_slot = new ArrayList<SpiralSlot>();
                        for (Iterator<SpiralSlot> nioSh = spiralTemp.get(i)[row].iterator(); nioSh.hasNext(); ) {
                            SpiralSlot s2 = nioSh.next();
                            if (s2.is_new_add) {
                                temp_new_slot.add(s2);
                                nioSh.remove();
                            }
                        }

                        for (int ti = 0; ti < temp_new_slot.size(); ti++) {
                            SpiralSlot new_slot_to_add = new SpiralSlot(temp_new_slot.get(ti).row, temp_new_slot.get(ti).column, temp_new_slot.get(ti).max);
                            // The hardware returns a zero-based position across the spiral, or a
                            // negative value.
                            int new_slot_position =  SprialCore.spiralHW.newSlots(spiral_id, new_slot_to_add);
                            temp_new_slot.get(ti).slotNum = new_slot_position + 1;
                            temp_new_slot.get(ti).is_new_add = false;
                            new_slot_to_add.slotNum = new_slot_position + 1;
                            new_slot_to_add.is_new_add = false;
                            new_slot_to_add.PDId = temp_new_slot.get(ti).PDId;
                            new_slot_to_add.setImage(temp_new_slot.get(ti).getImage());
                            new_slot_to_add.PDCode = temp_new_slot.get(ti).PDCode;
                            new_slot_to_add.PDName = temp_new_slot.get(ti).PDName;
                            new_slot_to_add.price = temp_new_slot.get(ti).price;
                            new_slot_to_add.count = temp_new_slot.get(ti).count;
                            new_slot_to_add.active = temp_new_slot.get(ti).active;
                            new_slot_to_add.elevator = temp_new_slot.get(ti).elevator;
                            new_slot_to_add.ws = temp_new_slot.get(ti).ws;
                            // A negative position skips the hardware writes for this slot and
                            // leaves it out of the row.
                            if(new_slot_position >= 0){
                                SprialCore.spiralHW.setPrice_To_Slot(temp_new_slot.get(ti).price, spiral_id, new_slot_position+1);
                                SprialCore.spiralHW.setCountRemain_To_Slot(temp_new_slot.get(ti).count, spiral_id, new_slot_position+1);
                                SprialCore.spiralHW.setProduct_To_Slot(temp_new_slot.get(ti).PDId, spiral_id, new_slot_position+1);
                                SprialCore.spiralHW.setActive_To_Slot(temp_new_slot.get(ti).active, spiral_id, new_slot_position+1);
                                SprialCore.spiralHW.setElevator_To_Slot(temp_new_slot.get(ti).elevator, spiral_id, new_slot_position+1);
                                SprialCore.spiralHW.setWeightScale_To_Slot(temp_new_slot.get(ti).ws, spiral_id, new_slot_position+1);
                                // The index within the row is the spiral position minus the row
                                // start. Example: start 8 and position 10 give index 2.
                                spiralTemp.get(i)[row].add(new_slot_position-start_of_row, new_slot_to_add);
                                spiralTemp.get(i)[row].get(new_slot_position-start_of_row).is_new_add = true;
							}
                        }
                        //end new

                        for (int j = 0; j < spiralTemp.get(i)[row].size(); j++) {
                            // Slot numbers become start_of_row + index + 1 for the whole row.
                            spiralTemp.get(i)[row].get(j).setSlotNum(j + 1 + start_of_row);

                        }
                    }

                }
                //end delete
                // This spiral's own entry in the used file (spiral id minus 1), not the current
                // spiral's.
                int spiral_index = i;
                // Type "1": one spiral entry for this spiral, filled from edited and new slots
                // across all its rows.
                if(current_used_file.e_refillType == "1") {
                    Log.d("BEER","IF current_used_file.e_refillType : "+current_used_file.e_refillType);
                    SpiralUsedWrapper temp_spiral_used = new SpiralUsedWrapper();
                    // The entry names this spiral, not the current one.
                    temp_spiral_used.a_spiralId = ""+spiral_id;
                    Log.d("BEER","Before Child Machine ID");
                    Log.d("BEER","Child Machine ID : "+getCurrentSpiralChildMachineId());
                    // The child machine id is this spiral's vending name, not the active one's.
                    temp_spiral_used.b_childMachineId = spiralVMArrayList.get(i).getVmname();
                    temp_spiral_used.c_products = new ArrayList<ProductUsedWrapper>();
                    for (int row = 0; row < spiralTemp.get(i).length; row++) {
                        String rowName = getSlotListShowTempName(row);
                        if (spiralTemp.get(i)[row] != null) {
                            // The row's slots on file, read before this loop writes the new values.
                            ArrayList<SpiralSlot> load_onfile = SprialCore.spiralHW.getSlots(spiral_id, rowName);
                            // Every slot in the row is written to the hardware. Only edited and
                            // new slots are recorded.
                            for (int j = 0; j < spiralTemp.get(i)[row].size(); j++) {

                                String productCodeOld = "";
                                int slotNum = spiralTemp.get(i)[row].get(j).slotNum;
                                // One-based slot number to whole-spiral index, used to read the
                                // product code on file.
                                int slotIndex = SprialCore.spiralHW.getSlotIndex(spiral_id, slotNum);
                                Log.d("BEER_PDCODE", "slotNum ----------------> : " + slotNum);
                                Log.d("BEER_PDCODE", "slotIndex ----------------> : " + slotIndex);
                                Log.d("BEER_PDCODE", "sprialCore.spiralHW.getSlots(" + spiral_id + ").size() : " + SprialCore.spiralHW.getSlots(spiral_id).size());
                                if (SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode == null) {
                                    productCodeOld = "";
                                } else {

                                    String newCode;
                                    if (spiralTemp.get(i)[row].get(j).getPDCode() == null) {
                                        newCode = "";
                                    } else {
                                        newCode = spiralTemp.get(i)[row].get(j).getPDCode();
                                    }

                                    if (!newCode.equals(SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode)) {
                                        productCodeOld = SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode;
                                    }
                                    Log.d("BEER_PDCODE", "spiralTemp.get(" + i + ")[" + row + "].get(" + j + ").getPDCode() : " + spiralTemp.get(i)[row].get(j).getPDCode());
                                    Log.d("BEER_PDCODE", "sprialCore.spiralHW.getSlots(" + spiral_id + ").get(" + slotIndex + ").PDCode : " + SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode);
                                    Log.d("BEER_PDCODE", "productCodeOld : " + productCodeOld);
                                }

                                // Price, count, product, active, elevator and weight scale are all
                                // written for each slot.
                                SprialCore.spiralHW.setPrice_To_Slot(spiralTemp.get(i)[row].get(j).price, spiral_id, spiralTemp.get(i)[row].get(j).slotNum);
                                SprialCore.spiralHW.setCountRemain_To_Slot(spiralTemp.get(i)[row].get(j).count, spiral_id, spiralTemp.get(i)[row].get(j).slotNum);
                                SprialCore.spiralHW.setProduct_To_Slot(spiralTemp.get(i)[row].get(j).PDId, spiral_id, spiralTemp.get(i)[row].get(j).slotNum);
                                SprialCore.spiralHW.setActive_To_Slot(spiralTemp.get(i)[row].get(j).active, spiral_id, spiralTemp.get(i)[row].get(j).slotNum);
                                SprialCore.spiralHW.setElevator_To_Slot(spiralTemp.get(i)[row].get(j).elevator, spiral_id, spiralTemp.get(i)[row].get(j).slotNum);
                                SprialCore.spiralHW.setWeightScale_To_Slot(spiralTemp.get(i)[row].get(j).ws, spiral_id, spiralTemp.get(i)[row].get(j).slotNum);

                                // Example: on file 4 and new count 10 give remain 4 and refill 6,
                                // with clear false.
                                if (spiralTemp.get(i)[row].get(j).is_edited) {
                                    ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                    temp_product_used.slot = rowName + spiralTemp.get(i)[row].get(j).column;
                                    temp_product_used.productCode = spiralTemp.get(i)[row].get(j).PDCode;
                                    temp_product_used.name = spiralTemp.get(i)[row].get(j).PDName;
                                    // Remain is the on-file count read at the same list index.
                                    temp_product_used.remain = load_onfile.get(j).count;
                                    temp_product_used.refill = spiralTemp.get(i)[row].get(j).count - load_onfile.get(j).count;
                                    temp_product_used.clear = false;
                                    temp_product_used.productCodeOld = productCodeOld;
                                    temp_spiral_used.c_products.add(temp_product_used);
                                } else if (spiralTemp.get(i)[row].get(j).is_new_add) {
                                    // A new slot records remain 0 and its full count as refill.
                                    // Here it is recorded even without a product code.
                                    ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                    temp_product_used.slot = rowName + spiralTemp.get(i)[row].get(j).column;
                                    temp_product_used.productCode = spiralTemp.get(i)[row].get(j).PDCode;
                                    temp_product_used.name = spiralTemp.get(i)[row].get(j).PDName;
                                    temp_product_used.remain = 0;
                                    // Refill equals the new slot's full count.
                                    temp_product_used.refill = spiralTemp.get(i)[row].get(j).count;
                                    temp_product_used.clear = false;
                                    temp_product_used.productCodeOld = productCodeOld;
                                    temp_spiral_used.c_products.add(temp_product_used);

                                }

                                // Cleared so the next save does not record the slot again.
                                spiralTemp.get(i)[row].get(j).is_new_add = false;
                                spiralTemp.get(i)[row].get(j).is_edited = false;
                            }
                        }

                    }
                    // Added once, after all rows.
                    if(temp_spiral_used.c_products.size() > 0){
                        current_used_file.g_spirals.add(temp_spiral_used);
                    }

                } else {
                    // Types "2" and "3": edits are matched against the record built from the
                    // loaded order.
                    for (int row = 0; row < spiralTemp.get(i).length; row++) {
                        String rowName = getSlotListShowTempName(row);

                            // Rows of this spiral that were never loaded are skipped.
                            if (spiralTemp.get(i)[row] != null) {
                                Log.d("BEER","ELSE current_used_file.e_refillType : "+current_used_file.e_refillType);
                                // The row's slots on file, read before this loop writes the new values.
                                ArrayList<SpiralSlot> load_onfile = SprialCore.spiralHW.getSlots(spiral_id, getSlotListShowTempName(row));
                                // Every slot is written, then edited or new slots are matched to
                                // the record.
                                for (int j = 0; j < spiralTemp.get(i)[row].size(); j++) {

                                    String productCodeOld = "";
                                    int slotNum = spiralTemp.get(i)[row].get(j).slotNum;
                                    int slotIndex = SprialCore.spiralHW.getSlotIndex(spiral_id, slotNum);
                                    Log.d("BEER_PDCODE", "slotNum ----------------> : "+slotNum);
                                    Log.d("BEER_PDCODE", "slotIndex ----------------> : "+slotIndex);
                                    Log.d("BEER_PDCODE", "sprialCore.spiralHW.getSlots("+spiral_id+").size() : "+SprialCore.spiralHW.getSlots(spiral_id).size());
                                    if (SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode == null) {
                                        productCodeOld = "";
                                    } else {

                                        String newCode;
                                        if (spiralTemp.get(i)[row].get(j).getPDCode() == null) {
                                            newCode = "";
                                        } else {
                                            newCode = spiralTemp.get(i)[row].get(j).getPDCode();
                                        }

                                        if (!newCode.equals(SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode)) {
                                            productCodeOld = SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode;
                                        }
                                        Log.d("BEER_PDCODE", "spiralTemp.get("+i+")["+row+"].get("+j+").getPDCode() : "+spiralTemp.get(i)[row].get(j).getPDCode());
                                        Log.d("BEER_PDCODE", "sprialCore.spiralHW.getSlots("+spiral_id+").get("+slotIndex+").PDCode : "+SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode);
                                        Log.d("BEER_PDCODE", "productCodeOld : "+productCodeOld);
                                    }

                                    SprialCore.spiralHW.setPrice_To_Slot(spiralTemp.get(i)[row].get(j).price, spiral_id, spiralTemp.get(i)[row].get(j).slotNum);
                                    SprialCore.spiralHW.setCountRemain_To_Slot(spiralTemp.get(i)[row].get(j).count, spiral_id, spiralTemp.get(i)[row].get(j).slotNum);
                                    SprialCore.spiralHW.setProduct_To_Slot(spiralTemp.get(i)[row].get(j).PDId, spiral_id, spiralTemp.get(i)[row].get(j).slotNum);
                                    SprialCore.spiralHW.setActive_To_Slot(spiralTemp.get(i)[row].get(j).active, spiral_id, spiralTemp.get(i)[row].get(j).slotNum);
                                    SprialCore.spiralHW.setElevator_To_Slot(spiralTemp.get(i)[row].get(j).elevator, spiral_id, spiralTemp.get(i)[row].get(j).slotNum);
                                    SprialCore.spiralHW.setWeightScale_To_Slot(spiralTemp.get(i)[row].get(j).ws, spiral_id, spiralTemp.get(i)[row].get(j).slotNum);

                                    // Only slots the user changed or added are matched against the
                                    // record entries.
                                    if (spiralTemp.get(i)[row].get(j).is_new_add || spiralTemp.get(i)[row].get(j).is_edited) {

                                        // Becomes true at the first record entry with the same row
                                        // and column.
                                        boolean foundFromRefillFile = false;
                                        // When the record has no entry at this spiral's index,
                                        // nothing is recorded for the slot.
                                        if(spiral_index < current_used_file.g_spirals.size()) {
                                            int ci;
                                            // stops right after the first match, so ci - 1 is the matched entry
                                            for (ci = 0; ci < current_used_file.g_spirals.get(spiral_index).c_products.size() && !foundFromRefillFile; ci++) {
                                                String rowDigit = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).slot.substring(0, 1);
                                                int slotDigit = Integer.parseInt(current_used_file.g_spirals.get(spiral_index).c_products.get(ci).slot.substring(1));

                                                int rowDigitInt = getSlotListShowTempId(rowDigit);

                                                if (row == rowDigitInt && slotDigit == (spiralTemp.get(i)[row].get(j).column)) {
                                                    foundFromRefillFile = true;
                                                    ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                                    temp_product_used.slot = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).slot;
                                                    temp_product_used.productCode = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).productCode;
                                                    temp_product_used.name = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).name;
                                                    temp_product_used.remain = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).remain;
                                                    temp_product_used.refill = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).refill;
                                                    temp_product_used.clear = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).clear;
                                                    temp_product_used.productCodeOld = productCodeOld;
                                                    current_used_file.g_spirals.get(spiral_index).c_products.add(temp_product_used);

                                                }
                                            }
                                            if (foundFromRefillFile) {
                                                current_used_file.g_spirals.get(spiral_index).c_products.remove(ci - 1);
                                            }
                                            // A change the order did not list sets type "3" and
                                            // adds a clearing entry.
                                            if (!foundFromRefillFile) {
                                                Log.d("BEER", "otherSpiral foundFromRefillFile FALSE -> Change Refill Type To 3");
                                                current_used_file.e_refillType = "3";

                                                ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                                // The key is the row name followed by the column, the
                                                // form that the matching above reads.
                                                temp_product_used.slot = rowName + spiralTemp.get(i)[row].get(j).column;
                                                temp_product_used.productCode = spiralTemp.get(i)[row].get(j).PDCode;
                                                temp_product_used.name = spiralTemp.get(i)[row].get(j).PDName;
                                                // Example: on file 3 and count 10 give remain 3 and
                                                // refill 10 with clear true, since the new count
                                                // replaces the old.
                                                temp_product_used.remain = load_onfile.get(j).count;
                                                temp_product_used.refill = spiralTemp.get(i)[row].get(j).count;
                                                temp_product_used.clear = true;
                                                temp_product_used.productCodeOld = productCodeOld;

                                                current_used_file.g_spirals.get(spiral_index).c_products.add(temp_product_used);
                                            }
                                        }

                                    } else {
                                        if (spiralTemp.get(i)[row].get(j).is_new_add) {
                                            Log.d("BEER", "otherSpiral is_new_add TRUE -> Change Refill Type To 3");
                                            current_used_file.e_refillType = "3";

                                            if(spiralTemp.get(i)[row].get(j).PDCode != null){
                                                ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                                temp_product_used.slot = rowName + spiralTemp.get(i)[row].get(j).column;
                                                temp_product_used.productCode = spiralTemp.get(i)[row].get(j).PDCode;
                                                temp_product_used.name = spiralTemp.get(i)[row].get(j).PDName;
                                                temp_product_used.remain = 0;
                                                temp_product_used.refill = spiralTemp.get(i)[row].get(j).count;
                                                temp_product_used.clear = true;
                                                temp_product_used.productCodeOld = productCodeOld;

                                                current_used_file.g_spirals.get(spiral_index).c_products.add(temp_product_used);
                                            }

                                        }

                                    }
                                    // Cleared so the next save does not record the same change
                                    // again.
                                    spiralTemp.get(i)[row].get(j).is_new_add = false;
                                    spiralTemp.get(i)[row].get(j).is_edited = false;
                                }
                            }

                    }
                }

            }
        }
    }

    /**
     * Replaces each other spiral's rows with the hardware's current slots, dropping their unsaved
     * edits. target_id is an index, and that spiral is kept.
     */
    public void resetOtherSpiral (int target_id) {
        // Shows which index is being kept.
        Toast toast = Toast.makeText(getApplicationContext(), "target_id : "+target_id, Toast.LENGTH_LONG);
        toast.show();
        // All MAX_SPIRAL spirals are visited; spiralId here is local and one-based.
        for (int i = 0; i < MAX_SPIRAL; i++) {
            int spiralId = i + 1;
        // The spiral at target_id keeps its rows.
        if(i != target_id) {
            for (int row = 0; row < spiralTemp.get(i).length; row++) {
                String row_str = getSlotListShowTempName(row);
                // All six rows are reloaded, including ones that were never loaded before.
                ArrayList<SpiralSlot> load_onfile = SprialCore.spiralHW.getSlots(spiralId, row_str);
                // The row becomes a new list over the slot objects that getSlots returned.
                spiralTemp.get(i)[row] = new ArrayList<SpiralSlot>(load_onfile);
            }
        }
        }
    }


    /**
     * Undoes unsaved edits: drops the loaded order, rebuilds the shown spiral's rows from the
     * baseline in new slot objects, and reloads every other spiral from the hardware.
     */
    public void newResetAll(){
        // Without an order, the next save starts a fresh type "1" record.
        refill_obj = null;

        //copy real data in memory to temp
        for (int k = 0; k < slotListOnFileTemp.length; k++) {
            // A row whose baseline is empty ends up empty too. The timer or reloadAllSlot fills it
            // from the hardware later.
            slotListShowTemp[k].clear();

            for(int j=0;j<slotListOnFileTemp[k].size();j++){
                // New objects, so later edits to the shown rows can't change the baseline.
                SpiralSlot new_slot_onShow = new SpiralSlot(slotListOnFileTemp[k].get(j).row,slotListOnFileTemp[k].get(j).column,slotListOnFileTemp[k].get(j).max);
                new_slot_onShow.slotNum = slotListOnFileTemp[k].get(j).slotNum;
                slotListShowTemp[k].add(new_slot_onShow);
            }

            // Product, image, count, price and the three flags are copied field by field.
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
                // is_edited is cleared; the other flags keep whatever the SpiralSlot constructor
                // sets.
                slotListShowTemp[k].get(i).is_edited = false;
            }

        }

        // The shown spiral is kept by index, id minus 1.
        resetOtherSpiral(getCurrentSpiralId()-1);

        refill_obj = null;
    }


    /**
     * Resets everything, then shows the row that was selected.
     */
    public void buttonResetAllPress(View v) {
        // Drops the loaded order and all unsaved edits.
        newResetAll();
        rowId = rowIdLast;
        int temp_id = getSlotListShowTempId(rowId);
        slotListShow.clear();
        delList.clear();
        // The visible list is a new list over the same slot objects as the row entry, so edits on
        // screen change that entry as well.
        final ArrayList<SpiralSlot> temp = new ArrayList<SpiralSlot>(slotListShowTemp[temp_id]);
        slotListShow.addAll(temp);
        // Shows how many slots the reset row has.
        Toast toast = Toast.makeText(getApplicationContext(), "Reset Clear 0 Count : "+String.valueOf(slotListShowTemp[temp_id].size()), Toast.LENGTH_LONG);
        toast.show();
        spiralSlotAdapter.notifyDataSetChanged();

    }

    /**
     * Undoes edits on one row of the list. How depends on the slot's state.
     */
    public void resetRowData(final int position){
        // A slot added since the last save is removed, since the hardware has no copy of it.
        if(slotListShow.get(position).is_new_add){ // remove the new add slot
            slotListShow.remove(position);
        }else if(slotListShow.get(position).is_wait_del){ // release the wait_del stat
            // A slot marked for deletion is only unmarked and keeps any other edits.
            slotListShow.get(position).is_wait_del = false;
        }else {
            // Otherwise every field comes back from slotListOnFile at the same position, and the
            // row's views are updated to match.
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
            // The image file is the slot's image name inside the product image folder.
            file = new File(DIR_FILES+slotListOnFile.get(position).getImage());
            // decodeFile returns null for a missing or unreadable file, and setImageBitmap(null)
            // then leaves the image empty.
            imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            pdname.setText(slotListOnFile.get(position).PDName);
            pdcode.setText(slotListOnFile.get(position).PDCode);
            etQtyOnList.setText(String.valueOf(slotListOnFile.get(position).count));
            etPriceOnList.setText(String.valueOf(slotListOnFile.get(position).price));

            // Any non-zero value turns the toggle on.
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


            // The slot object gets the same values that were put on screen, and is_edited is
            // cleared so a save won't record it.
            slotListShow.get(position).PDId = slotListOnFile.get(position).PDId;
            slotListShow.get(position).setImage(slotListOnFile.get(position).getImage());
            slotListShow.get(position).PDName = slotListOnFile.get(position).PDName;
            slotListShow.get(position).PDCode = slotListOnFile.get(position).PDCode;
            slotListShow.get(position).price = slotListOnFile.get(position).price;
            slotListShow.get(position).count = slotListOnFile.get(position).count;
            slotListShow.get(position).active = slotListOnFile.get(position).active;
            slotListShow.get(position).elevator = slotListOnFile.get(position).elevator;
            slotListShow.get(position).ws = slotListOnFile.get(position).ws;
            // The slot is no longer counted as a change.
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
        // Only one command result is awaited at a time.
        if(alertDialog.isShowing())
            return;

        // A non-zero return means the spiral did not take the command. The dialog then shows
        // "Spiral Not Ready!" with its close button visible.
        if(SprialCore.spiralHW.ws_read_min(getCurrentSpiralId()) != 0){
            resultTitleTxt.setText("Command: WS-READ-MIN");
            resultTxt.setText("Spiral Not Ready!");
            alertDialog.show();
        }else {
            // Waits up to 60 ticks of the one-second timer. Any result other than "-" ends the
            // wait.
            get_wscmd = 60;
            strRet_wait = "";
            resultTitleTxt.setText("Command: WS-READ-MIN");
            resultTxt.setText("Waiting...");
            close2.setVisibility(View.INVISIBLE);
            alertDialog.show();
        }
    }

    /**
     * Button write min weight to system
     */
    public void buttonWSWriteMin(View v){
        // Opens a number input titled "WS.Min" and passes it the button's id.
        FragmentManager fm = getSupportFragmentManager();
        // This local dialog hides the alertDialog field inside this method only.
        InputDialogFragment alertDialog = InputDialogFragment.newInstance("", "WS.Min",v.getId());
        alertDialog.show(fm, InputDialogFragment.TAG);
    }

    /**
     * Read current weight
     */
    public void buttonWSRead(View v){
        // Reads the current weight of the active spiral's scale and shows the result.
        if(alertDialog.isShowing())
            return;

        if(SprialCore.spiralHW.ws_read(getCurrentSpiralId()) != 0){
            resultTitleTxt.setText("Command: WS-READ");
            resultTxt.setText("Spiral Not Ready!");
            alertDialog.show();
        }else {
            // Waits up to 60 ticks, and any result ends the wait.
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
        // Sets the zero point of the active spiral's scale.
        if(alertDialog.isShowing())
            return;

        // Same not-ready handling as the other scale commands.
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
        // Starts scale calibration for the active spiral.
        if(alertDialog.isShowing())
            return;

        // Same not-ready handling and 60-tick wait as the other scale commands.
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
        // Starts a slot test on the active spiral.
        if(alertDialog.isShowing())
            return;

        // Non-zero means the spiral did not take the command.
        if(SprialCore.spiralHW.test_slot(getCurrentSpiralId()) != 0){
            resultTitleTxt.setText("Command: TEST-SLOT");
            resultTxt.setText("Spiral Not Ready!");
            alertDialog.show();
        }else {
            // A test may take longer, so it waits up to 200 ticks.
            get_wscmd = 200;
            // Only the result "done" ends this wait. Other results are shown while waiting goes
            // on.
            strRet_wait = "done";
            resultTitleTxt.setText("Command: TEST-SLOT");
            resultTxt.setText("Waiting...");
            close2.setVisibility(View.INVISIBLE);
            alertDialog.show();
        }
    }


    /**
     * position is an index in the visible row. Adding the row's start gives the index in the whole
     * spiral, and the hardware takes that plus one. Example: row start 8 and position 2 give index
     * 10, slot 11.
     */
    public void unlockSlot(int position){
        //index started from 0, value started from 1
        int rowStart = SprialCore.spiralHW.getStartPositionOfRow(getCurrentSpiralId(),rowIdLast);
        // rowIdLast names the row on screen.
        position += rowStart;
        // The hardware takes a one-based slot number.
        int ret = SprialCore.spiralHW.unlock_To_Slot(getCurrentSpiralId(), position+1);
        if(ret != 0){
            resultTitleTxt.setText("Command: UNLOCK ");
            resultTxt.setText("Spiral Not Ready!");
            alertDialog.show();
        }else {
            // The whole spiral's slots, read only to show row and column in the title.
            ArrayList<SpiralSlot> array = SprialCore.spiralHW.getSlots(getCurrentSpiralId());
            // Index within the whole spiral, from the arithmetic above.
            SpiralSlot slot = array.get(position);
            // Waits up to 180 ticks, and any result ends the wait.
            get_wscmd = 180;
            strRet_wait = "";
            resultTitleTxt.setText("Command: UNLOCK ("+slot.getRow()+","+slot.getColumn()+")");
            resultTxt.setText("Waiting...");
            close2.setVisibility(View.INVISIBLE);
            alertDialog.show();
        }
    }

    /**
     * Fills each empty row of the loaded spiral from the hardware. Rows that already hold slots
     * are kept, so edits there survive.
     */
    public void reloadAllSlot(){
        // Uses spiralId, the spiral loaded now.
        for(int i=0;i<slotListShowTemp.length;i++){
            String row = getSlotListShowTempName(i);
            // Prevent duplicate slot
            if(slotListShowTemp[i].size() == 0){
                slotListShowTemp[i].addAll(SprialCore.spiralHW.getSlots(spiralId, row));
            }
        }
    }
    /**
     * Idle means the main app shows one of the idle pages and this screen is not resumed.
     */
    public static boolean isMachineIdle(){
        boolean page_busy = !IsIdlePage();

        Log.d("AUTO_REFILL","page_busy : "+page_busy);
        Log.d("AUTO_REFILL","isOnMaunalRefill : "+isOnMaunalRefill);

        // A manual session (this screen resumed) always counts as busy.
        return !page_busy && !isOnMaunalRefill;
    }
    /**
     * Reads the status file the main app writes and looks for any of four page markers.
     */
    public static boolean IsIdlePage()
    {
        final String XML_FILE = "page_board.xml";
        try {
            // The whole file is read as text.
            String str = getStringFromFile("/sdcard/coffeevending/openfile_xml_0");
            Log.d("AUTO_REFILL", "openfile_xml_0 -> " + str);
            // A match on any marker counts as idle.
            return str.contains(XML_FILE)
                    || str.contains("page_show_error")
                    || str.contains("offline")
                    || str.contains("page_sleepmode");
        }
        catch (Exception ex)
        {
            Log.d("BEER","IsIdlePage EX : "+ex.toString()+"Error : "+ex.getMessage());
            // A missing or unreadable file counts as busy, so an auto refill waits.
            return false;
        }
    }


    /**
     * Applies one auto-refill file straight to the hardware without the screen. It builds a type
     * "4" record, writes it with the config, marks the file "-used", broadcasts and sets
     * isJustAutoRefill. It runs on the idle-wait thread and writes the same static lists the
     * screen uses.
     */
    public static void startAutoReadRefill(String filename){
        try {
            // The file is read from the auto-refill folder by name.
            String refillSTR = getStringFromFile("/sdcard/coffeevending/refill/refill_on_use/"+filename);
            Log.d("AUTO_REFILL",refillSTR);
            // Catalogue used to look up product codes from the file.
            ArrayList<SpiralProduct> products = SprialCore.spiralHW.getProducts();

            // Stored statically, so a later save compares against it until something clears it.
            refill_obj = RefillWrapper.fromJson(refillSTR);
            refill_obj.fileName = "/sdcard/coffeevending/refill/refill_on_use/"+filename;
            Log.d("AUTO_REFILL","refill_obj.spirals.size() : "+refill_obj.spirals.size());

            // A fresh record carrying the file's machine id and order id.
            current_used_file = new RefillUsedWrapper();
            current_used_file.a_boxID = refill_obj.machineId;
            current_used_file.f_referenceId =  refill_obj.refillOrderId;

            current_used_file.b_buildTime = "";
            current_used_file.c_privateName = "TAOBIN";
            current_used_file.d_vendiiName = "TAOBIN";
            // Type "4" is used only for records from auto refills.
            current_used_file.e_refillType = "4";




            current_used_file.g_spirals = new ArrayList<SpiralUsedWrapper>();


            for (int spinx = 0 ; spinx < refill_obj.spirals.size() ; spinx++){

                SpiralUsedWrapper temp_spiral_used = new SpiralUsedWrapper();
                // A missing spiral id becomes the entry's position plus one.
                if(refill_obj.spirals.get(spinx).spiralId == null) {
                    Log.d("AUTO_REFILL","refill_obj.spirals.get(spinx).spiralId : "+refill_obj.spirals.get(spinx).spiralId+" then Set to "+(spinx+1));
                    refill_obj.spirals.get(spinx).spiralId = ""+(spinx+1);
                }
                // The record entry names the same spiral and child machine as the file entry.
                temp_spiral_used.a_spiralId = refill_obj.spirals.get(spinx).spiralId;
                temp_spiral_used.b_childMachineId = refill_obj.spirals.get(spinx).childMachineId;
                temp_spiral_used.c_products = new ArrayList<ProductUsedWrapper>();


                Log.d("AUTO_REFILL","refill_obj.spirals.get("+spinx+").childMachineId : "+refill_obj.spirals.get(spinx).childMachineId);
                // The screen's row lists hold the slots of the spiral that it shows (spiral 1 before
                // any screen has opened) and take only that spiral's values.
                boolean is_shown = (buttonLast == null ? 1 : getCurrentSpiralId()) == spinx + 1;
                for (int row = 0; is_shown && row < slotListShowTemp.length; row++) {
                    String temp = getSlotListShowTempName(row);
                    if(slotListShowTemp[row].size()  == 0){
                        slotListShowTemp[row].addAll(SprialCore.spiralHW.getSlots((spinx+1),temp));
                    }
                }
                // Each product line names a slot such as "A3" and either a product code or an
                // empty code for clearing.
                for (int i = 0 ; i < refill_obj.spirals.get(spinx).products.size() ; i++){
                    // First character is the row, the rest the column.
                    String row_id = refill_obj.spirals.get(spinx).products.get(i).slot.substring(0,1);
                    int column_id = Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).slot.substring(1));

                    // An empty product code clears the slot: count, product, price and image are
                    // zeroed.
                    if(refill_obj.spirals.get(spinx).products.get(i).productCode.equals("")){
                        Log.d("AUTO_REFILL","***** No Productcode Case");


                        // The search stops at the first row and column match.
                        boolean is_found = false;
                        for (int row = 0; row < slotListShowTemp.length && !is_found; row++) {
                            if(row_id.equals(getSlotListShowTempName(row))){

                                // On-file slots of this row, read before the changes below.
                                ArrayList<SpiralSlot> temp_onfile  = SprialCore.spiralHW.getSlots((spinx+1),getSlotListShowTempName(row));

                                // The spiral's row in spiralTemp is replaced by a fresh read from
                                // the hardware for each product line.
                                spiralTemp.get(spinx)[row] = SprialCore.spiralHW.getSlots((spinx+1),getSlotListShowTempName(row));
                                if (spiralTemp.get(spinx)[row] == null){
                                    Log.d("AUTO_REFILL","Else Case spiralTemp.get(spinx)[row] is NULL");
                                }else{
                                    Log.d("AUTO_REFILL"," Else Case spiralTemp.get("+spinx+").[" + row + "].size() : " + spiralTemp.get(spinx)[row].size());
                                }
                                // The column is matched within the row.
                                for (int slot = 0; slot < spiralTemp.get(spinx)[row].size() && !is_found; slot++) {
                                    if( column_id == spiralTemp.get(spinx)[row].get(slot).column ) {


                                            ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                            temp_product_used.slot = refill_obj.spirals.get(spinx).products.get(i).slot;
                                            temp_product_used.productCode = "";
                                            temp_product_used.productCodeOld = temp_onfile.get(slot).PDCode;
                                            temp_product_used.name = "";
                                            // Remain is the count before clearing.
                                            temp_product_used.remain = spiralTemp.get(spinx)[row].get(slot).count;
                                            // A clearing line refills nothing.
                                            temp_product_used.refill = 0.0;
                                            temp_product_used.clear = true;

                                            // The slot's count becomes 0.
                                            spiralTemp.get(spinx)[row].get(slot).count = 0;

                                            Log.d("AUTO_REFILL","ROW : "+ getSlotListShowTempName(row) +"//SLOT : "+column_id);
                                            Log.d("AUTO_REFILL","Count : "+spiralTemp.get(spinx)[row].get(slot).count +"//MAX : "+spiralTemp.get(spinx)[row].get(slot).max);
                                            Log.d("AUTO_REFILL","slotListShowTemp["+row+"].size() : " + spiralTemp.get(spinx)[row].size());
                                            Log.d("AUTO_REFILL","temp_onfile.size() : " + temp_onfile.size());
                                            Log.d("AUTO_REFILL","temp_onfile.get(slot).count : " + temp_onfile.get(slot).count);
                                            Log.d("AUTO_REFILL","Refill : " + temp_product_used.refill);
                                            Log.d("AUTO_REFILL","-------------------------------------");
                                            //Clear the product from the slot.

                                            spiralTemp.get(spinx)[row].get(slot).PDId = 0;
                                            spiralTemp.get(spinx)[row].get(slot).PDCode = "";
                                            spiralTemp.get(spinx)[row].get(slot).PDName = "";
                                            spiralTemp.get(spinx)[row].get(slot).price = 0;
                                            spiralTemp.get(spinx)[row].get(slot).Image = "";

                                            Log.d("AUTO_REFILL","1-------------------------------------");

                                            Log.d("AUTO_REFILL","slotListShowTemp.length : " + slotListShowTemp.length);
                                            Log.d("AUTO_REFILL","slotListShowTemp[row].size() : " + slotListShowTemp[row].size());

                                            // The shown rows take the same change at the same slot
                                            // index, so they must list slots in the hardware's
                                            // order.
                                            if (is_shown) {
                                                slotListShowTemp[row].get(slot).PDId = 0;
                                                slotListShowTemp[row].get(slot).PDCode = "";
                                                slotListShowTemp[row].get(slot).PDName = "";
                                                slotListShowTemp[row].get(slot).price = 0;
                                                slotListShowTemp[row].get(slot).Image = "";
                                                slotListShowTemp[row].get(slot).count = 0;
                                            }


                                            Log.d("AUTO_REFILL","2-------------------------------------");

                                            Log.d("AUTO_REFILL","Start save to  sprialCore.spiralHW.setProduct_To_Slot("+ spiralTemp.get(spinx)[row].get(slot).PDId+", "+(spinx+1)+", "+spiralTemp.get(spinx)[row].get(slot).slotNum+")");
                                            Log.d("AUTO_REFILL","COUNT : " + spiralTemp.get(spinx)[row].get(slot).count+", PRICE : "+spiralTemp.get(spinx)[row].get(slot).price);

                                            Log.d("AUTO_REFILL","3-------------------------------------");

                                            // Only price, count and product are written. The
                                            // active, elevator and scale flags are left as they
                                            // are on the hardware.
                                            SprialCore.spiralHW.setPrice_To_Slot(spiralTemp.get(spinx)[row].get(slot).price, (spinx+1), spiralTemp.get(spinx)[row].get(slot).slotNum);
                                            SprialCore.spiralHW.setCountRemain_To_Slot(spiralTemp.get(spinx)[row].get(slot).count, (spinx+1), spiralTemp.get(spinx)[row].get(slot).slotNum);
                                            SprialCore.spiralHW.setProduct_To_Slot(spiralTemp.get(spinx)[row].get(slot).PDId, (spinx+1), spiralTemp.get(spinx)[row].get(slot).slotNum);



                                            // Flagged as edited in spiralTemp.
                                            spiralTemp.get(spinx)[row].get(slot).is_edited = true;

                                            is_found = true;

                                            // Recorded as a clearing entry.
                                            temp_spiral_used.c_products.add(temp_product_used);


                                            Log.d("AUTO_REFILL","temp_spiral_used.c_products.size() : "+ temp_spiral_used.c_products.size() );
                                            Log.d("AUTO_REFILL","refill_obj.spirals.get(spinx).products.size() : "+ refill_obj.spirals.get(spinx).products.size() );
                                            Log.d("AUTO_REFILL","temp_product_used.productCodeOld : "+ temp_product_used.productCodeOld );



                                    }
                                }
                            }
                        }



                    }else {
                        Log.d("AUTO_REFILL","***** Found Productcode Case  : "+refill_obj.spirals.get(spinx).products.get(i).productCode);
                        Log.d("AUTO_REFILL"," Else Case =================> i : " + i);
                        Log.d("AUTO_REFILL"," Else Case spiralTemp.size() : " + spiralTemp.size());
                        // Becomes true once the slot and the product are both found.
                        boolean is_found = false;
                        Log.d("AUTO_REFILL"," Else Case spiralTemp.get("+spinx+").length : " + spiralTemp.get(spinx).length);
                        for (int row = 0; row < spiralTemp.get(spinx).length && !is_found; row++) {
                            if(row_id.equals(getSlotListShowTempName(row))){

                                ArrayList<SpiralSlot> temp_onfile  = SprialCore.spiralHW.getSlots((spinx+1),getSlotListShowTempName(row));

                                // Fresh hardware read of the row, as in the clearing case.
                                spiralTemp.get(spinx)[row] = SprialCore.spiralHW.getSlots((spinx+1),getSlotListShowTempName(row));
                                Log.d("AUTO_REFILL"," Else Case spiralTemp.get("+spinx+").["+row+"].size() : " + spiralTemp.get(spinx)[row].size());
                                for (int slot = 0; slot < spiralTemp.get(spinx)[row].size() && !is_found; slot++) {
                                    if( column_id == spiralTemp.get(spinx)[row].get(slot).column ){

                                        // The code must be in the catalogue. An unknown code
                                        // changes nothing and records nothing for that line.
                                        for (int prd_i = 0; prd_i < products.size() && !is_found; prd_i++) {
                                            if(products.get(prd_i).getCode().equals(refill_obj.spirals.get(spinx).products.get(i).productCode)){


                                                ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                                temp_product_used.slot = refill_obj.spirals.get(spinx).products.get(i).slot;
                                                temp_product_used.productCode = products.get(prd_i).code;
                                                temp_product_used.productCodeOld = temp_onfile.get(slot).PDCode;
                                                temp_product_used.name = products.get(prd_i).name;
                                                // Remain is the count before this refill.
                                                temp_product_used.remain = spiralTemp.get(spinx)[row].get(slot).count;
                                                // The refill amount is read as a double for the
                                                // record and as an int for the new count.
                                                temp_product_used.refill = Double.parseDouble(refill_obj.spirals.get(spinx).products.get(i).refill);


                                                // A "true" clear flag, or a different product than
                                                // the slot holds, sets the count to the refill
                                                // amount. The same product adds to the count.
                                                // Example: count 4 of the same product with refill 3
                                                // gives 7, clear false.
                                                if (refill_obj.spirals.get(spinx).products.get(i).clear.equals("true")) {
                                                    temp_product_used.clear = true;
                                                    spiralTemp.get(spinx)[row].get(slot).count = Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).refill);
                                                }else if(!refill_obj.spirals.get(spinx).products.get(i).productCode.equals(spiralTemp.get(spinx)[row].get(slot).PDCode)){
                                                    temp_product_used.clear = true;
                                                    spiralTemp.get(spinx)[row].get(slot).count = Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).refill);
                                                }
                                                else {
                                                    // Stock of the same product is kept and added to.
                                                    temp_product_used.clear = false;
                                                    spiralTemp.get(spinx)[row].get(slot).count += Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).refill);
                                                }
                                                if(spiralTemp.get(spinx)[row].get(slot).count > spiralTemp.get(spinx)[row].get(slot).max){
                                                    // The recorded refill becomes the room left before
                                                    // this refill, e.g. max 10, stored count 7,
                                                    // requested 5: the sum 12 is over max, so refill is
                                                    // recorded as 3 and the count is capped at 10. A
                                                    // clear discarded the stored count, so its room is
                                                    // the whole max.
                                                    temp_product_used.refill = spiralTemp.get(spinx)[row].get(slot).max - (temp_product_used.clear ? 0 : temp_onfile.get(slot).count);
                                                    spiralTemp.get(spinx)[row].get(slot).count = spiralTemp.get(spinx)[row].get(slot).max ;
                                                }

                                                // Product fields come from the catalogue, not from
                                                // the file.
                                                spiralTemp.get(spinx)[row].get(slot).PDId = products.get(prd_i).id;
                                                spiralTemp.get(spinx)[row].get(slot).PDCode = products.get(prd_i).code;
                                                spiralTemp.get(spinx)[row].get(slot).PDName = products.get(prd_i).name;
                                                spiralTemp.get(spinx)[row].get(slot).price = products.get(prd_i).price;
                                                spiralTemp.get(spinx)[row].get(slot).Image = products.get(prd_i).image;

                                                // The shown spiral's rows get the same product and
                                                // count.
                                                if (is_shown) {
                                                    slotListShowTemp[row].get(slot).PDId = products.get(prd_i).id;
                                                    slotListShowTemp[row].get(slot).PDCode = products.get(prd_i).code;
                                                    slotListShowTemp[row].get(slot).PDName = products.get(prd_i).name;
                                                    slotListShowTemp[row].get(slot).price = products.get(prd_i).price;
                                                    slotListShowTemp[row].get(slot).Image = products.get(prd_i).image;
                                                    slotListShowTemp[row].get(slot).count = spiralTemp.get(spinx)[row].get(slot).count;
                                                }


                                                Log.d("AUTO_REFILL","Start save to  sprialCore.spiralHW.setProduct_To_Slot("+ spiralTemp.get(spinx)[row].get(slot).PDId+", "+(spinx+1)+", "+spiralTemp.get(spinx)[row].get(slot).slotNum+")");
                                                Log.d("AUTO_REFILL","COUNT : " + spiralTemp.get(spinx)[row].get(slot).count+", PRICE : "+spiralTemp.get(spinx)[row].get(slot).price);

                                                // Price, count and product are written to the
                                                // hardware at the slot's number.
                                                SprialCore.spiralHW.setPrice_To_Slot(spiralTemp.get(spinx)[row].get(slot).price, (spinx+1), spiralTemp.get(spinx)[row].get(slot).slotNum);
                                                SprialCore.spiralHW.setCountRemain_To_Slot(spiralTemp.get(spinx)[row].get(slot).count, (spinx+1), spiralTemp.get(spinx)[row].get(slot).slotNum);
                                                SprialCore.spiralHW.setProduct_To_Slot(spiralTemp.get(spinx)[row].get(slot).PDId, (spinx+1), spiralTemp.get(spinx)[row].get(slot).slotNum);

                                                // Flagged as edited in spiralTemp.
                                                spiralTemp.get(spinx)[row].get(slot).is_edited = true;

                                                is_found = true;

                                                temp_spiral_used.c_products.add(temp_product_used);

                                                Log.d("AUTO_REFILL","temp_product_used.productCodeOld : "+ temp_product_used.productCodeOld );



                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }

                // An entry is added for every spiral in the file, even with no products, so record
                // entries follow the file's order.
                current_used_file.g_spirals.add(temp_spiral_used);

            }

            // Set when any spiral entry holds a product. Without any, nothing is saved or renamed.
            boolean is_need_save = false;
            for(int i  = 0 ; i < current_used_file.g_spirals.size() ; i++ ){
                if (current_used_file.g_spirals.get(i).c_products != null && current_used_file.g_spirals.get(i).c_products.size() > 0){
                    is_need_save = true;
                }
            }

            // The config, the record file, the rename and the broadcast follow in that order.
            if(is_need_save){
                // Persists all slot writes made above.
                SprialCore.spiralHW.saveCfg();

                Log.d("AUTO_REFILL","00 current_used_file.e_refillType : "+current_used_file.e_refillType);
                String pattern = "HH_mm_ss_dd_MMM_yyyy";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                String date = simpleDateFormat.format(new Date());
                // Named from the current time, like the records written by Save All.
                String write_path = "/sdcard/coffeevending/record/spiral-refill-"+date+".json";
                String json_to_write = current_used_file.toPrettyJSON();
                Log.d("AUTO_REFILL","01 current_used_file json_to_write : "+json_to_write);
                setStringToFile(write_path,json_to_write,false);

                if(refill_obj != null){
                    // Example: "x.json" becomes "x-used.json", which the folder scan no longer
                    // matches.
                    changeFileName(refill_obj.fileName,refill_obj.fileName.substring(0,refill_obj.fileName.length()-5)+"-used.json");
                }
                // Broadcasts the path of the record.
                SendCoffeeRefillSpiral(write_path);

                // The next onResume reloads the rows from the hardware.
                isJustAutoRefill = true;
            }


        } catch (Exception ex) {

            // Any exception, including a failed parse, renames the file with "-error" so the scan
            // skips it. Hardware writes already made are not undone.
            String filepath = "/sdcard/coffeevending/refill/refill_on_use/"+filename;

            Log.d("AUTO_REFILL","startAutoReadRefill EX : "+Log.getStackTraceString(ex));


            Log.d("AUTO_REFILL","Change file name to "+filepath.substring(0,filepath.length()-5)+"-error.json");
            // Example: "x.json" becomes "x-error.json".
            changeFileName(filepath,filepath.substring(0,filepath.length()-5)+"-error.json");

        }
    }

    /**
     * Loads a refill order from the record folder into the lists without writing the hardware.
     * Save All later writes the slots and compares them against the order. The spiral whose
     * vending name equals the entry's child machine id is changed in slotListShowTemp; every other
     * entry changes that spiral's rows in spiralTemp.
     */
    public void startReadRefill(String FileName) {
        String TAG = "BEER";

        // Drops unsaved edits and reloads every other spiral's rows from the hardware, so their
        // spiralTemp rows are filled.
        newResetAll();

        for (int i=0;i<slotListShowTemp.length;i++) {
            Log.d(TAG + "_SAVE", "after newResetAll slotListShowTemp[" + i + "].size()" + slotListShowTemp[i].size());
        }
        TextView tv = loadDialog.findViewById(R.id.loadText);

        tv.setText("Please wait...");
        closeLoad.setVisibility(View.INVISIBLE);
        loadDialog.show();

        // Refills any empty row of the shown spiral from the hardware.
        reloadAllSlot();

        try {

            // The file name comes from the refill list. A read error lands in the catch below.
            String refill_string = getStringFromFile("/sdcard/coffeevending/record/" + FileName);

            Log.d(TAG, refill_string);

            ArrayList<SpiralProduct> products = SprialCore.spiralHW.getProducts();

            // Stored statically, so Save All compares against it.
            refill_obj = RefillWrapper.fromJson(refill_string);

            refill_obj.fileName = "/sdcard/coffeevending/record/" + FileName;

            // A new record with the order's machine and order ids.
            current_used_file = new RefillUsedWrapper();
            current_used_file.a_boxID = refill_obj.machineId;
            current_used_file.f_referenceId = refill_obj.refillOrderId;
            current_used_file.b_buildTime = "";
            current_used_file.c_privateName = "TAOBIN";
            current_used_file.d_vendiiName = "TAOBIN";
            // Type "2" marks a record based on a loaded order. Save All raises it to "3" when the
            // edits differ.
            current_used_file.e_refillType = "2";
            current_used_file.g_spirals = new ArrayList<SpiralUsedWrapper>();

            for (int spinx = 0; spinx < refill_obj.spirals.size(); spinx++) {
                SpiralUsedWrapper temp_spiral_used = new SpiralUsedWrapper();

                // A missing spiral id becomes the entry's position plus one.
                if (refill_obj.spirals.get(spinx).spiralId == null) {
                    Log.d(TAG,"refill_obj.spirals.get(spinx).spiralId : " + refill_obj.spirals.get(spinx).spiralId +" then Set to "+(spinx+1));
                    refill_obj.spirals.get(spinx).spiralId = String.valueOf(spinx + 1);
                }
                temp_spiral_used.a_spiralId = refill_obj.spirals.get(spinx).spiralId;
                temp_spiral_used.b_childMachineId = refill_obj.spirals.get(spinx).childMachineId;
                temp_spiral_used.c_products = new ArrayList<ProductUsedWrapper>();

                // The shown spiral is matched by its vending name, not by position.
                if (getCurrentSpiralChildMachineId().equals(refill_obj.spirals.get(spinx).childMachineId)) {
                    for (int i = 0; i < refill_obj.spirals.get(spinx).products.size(); i++) {
                        String temp_row_name = refill_obj.spirals.get(spinx).products.get(i).slot.substring(0, 1);
                        int temp_slot_no = Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).slot.substring(1));

                        // An empty code clears the slot.
                        if (refill_obj.spirals.get(spinx).products.get(i).productCode.equals("")) { //Clear Spiral
                            boolean is_found = false;
                            // is_found stops the search at the first row and column match, so only the
                            // first matching slot is changed. A slot listed twice in the file is
                            // handled twice, and the second pass sees the count the first pass
                            // left.
                            for (int t = 0; t < slotListShowTemp.length && !is_found; t++) {
                                if (temp_row_name.equals(getSlotListShowTempName(t))) {
                                    ArrayList<SpiralSlot> temp_onfile = SprialCore.spiralHW.getSlots(spinx + 1, getSlotListShowTempName(t));
                                    for (int slot = 0; slot < slotListShowTemp[t].size() && !is_found; slot++) {
                                        if (temp_slot_no == slotListShowTemp[t].get(slot).column) {
                                            ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                            temp_product_used.slot = refill_obj.spirals.get(spinx).products.get(i).slot;
                                            temp_product_used.productCode = "";
                                            temp_product_used.name = "";
                                            // Remain is the count before clearing.
                                            temp_product_used.remain = slotListShowTemp[t].get(slot).count;
                                            temp_product_used.refill = 0;
                                            temp_product_used.clear = true;

                                            // Only the shown lists change; the hardware is written
                                            // at Save All.
                                            slotListShowTemp[t].get(slot).count = 0;
                                            Log.d(TAG + "_SAVE", "ROW : " + getSlotListShowTempName(t) + "//SLOT : " + temp_slot_no);
                                            Log.d(TAG + "_SAVE", "Count : " + slotListShowTemp[t].get(slot).count + "//MAX : " + slotListShowTemp[t].get(slot).max);
                                            Log.d(TAG + "_SAVE", "slotListShowTemp[" + t + "].size() : " + slotListShowTemp[t].size());
                                            Log.d(TAG + "_SAVE", "temp_onfile.size() : " + temp_onfile.size());
                                            Log.d(TAG + "_SAVE", "temp_onfile.get(slot).count : " + temp_onfile.get(slot).count);
                                            Log.d(TAG, "Refill : " + temp_product_used.refill);
                                            Log.d(TAG, "-------------------------------------");
                                            slotListShowTemp[t].get(slot).PDId = 0;
                                            slotListShowTemp[t].get(slot).PDCode = "";
                                            slotListShowTemp[t].get(slot).PDName = "";
                                            slotListShowTemp[t].get(slot).price = 0;
                                            slotListShowTemp[t].get(slot).Image = "";
                                            // Flagged so Save All records the change against the
                                            // loaded order.
                                            slotListShowTemp[t].get(slot).is_edited = true;
                                            is_found = true;
                                            temp_spiral_used.c_products.add(temp_product_used);
                                            Log.d(TAG, "temp_spiral_used.c_products.size() : " + temp_spiral_used.c_products.size());
                                            Log.d(TAG, "refill_obj.spirals.get(spinx).products.size() : " + refill_obj.spirals.get(spinx).products.size());
                                        }
                                    }
                                }
                            }
                        } else { //Refill Spiral
                            // A product code refills the slot when the code is found in the
                            // catalogue.
                            boolean is_found = false;
                            for (int t = 0; t < slotListShowTemp.length && !is_found; t++) {
                                if (temp_row_name.equals(getSlotListShowTempName(t))) {
                                    ArrayList<SpiralSlot> temp_onfile = SprialCore.spiralHW.getSlots(spinx + 1, getSlotListShowTempName(t));
                                    for (int slot = 0; slot < slotListShowTemp[t].size() && !is_found; slot++) {
                                        if (temp_slot_no == slotListShowTemp[t].get(slot).column) {
                                            // An unknown code leaves the slot unchanged and
                                            // unrecorded.
                                            for (int p = 0; p < products.size() && !is_found; p++) {
                                                if (products.get(p).getCode().equals(refill_obj.spirals.get(spinx).products.get(i).productCode)) {
                                                    ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                                    temp_product_used.slot = refill_obj.spirals.get(spinx).products.get(i).slot;
                                                    temp_product_used.productCode = products.get(p).code;
                                                    temp_product_used.name = products.get(p).name;
                                                    // Remain is the count before this refill.
                                                    temp_product_used.remain = slotListShowTemp[t].get(slot).count;
                                                    temp_product_used.refill = Double.parseDouble(refill_obj.spirals.get(spinx).products.get(i).refill);

                                                    // Same three cases as the auto refill: a clear flag
                                                    // or another product replaces the count, and the
                                                    // same product adds to it.
                                                    if (refill_obj.spirals.get(spinx).products.get(i).clear.equals("true")) {
                                                        temp_product_used.clear = true;
                                                        slotListShowTemp[t].get(slot).count = Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).refill);
                                                    } else {
                                                        // Example: count 4 of the same product with refill 3
                                                        // gives 7, clear false.
                                                        if (refill_obj.spirals.get(spinx).products.get(i).productCode.equals(slotListShowTemp[t].get(slot).PDCode)) {
                                                            temp_product_used.clear = false;
                                                            // The refill is added to the existing stock.
                                                            slotListShowTemp[t].get(slot).count += Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).refill);
                                                        } else {
                                                            // Another product's stock is not kept.
                                                            temp_product_used.clear = true;
                                                            slotListShowTemp[t].get(slot).count = Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).refill);
                                                        }
                                                    }
                                                    Log.d(TAG + "_SAVE", "ROW : " + getSlotListShowTempName(t) + "//SLOT : " + temp_slot_no);
                                                    Log.d(TAG + "_SAVE", "Count : " + slotListShowTemp[t].get(slot).count + "//MAX : " + slotListShowTemp[t].get(slot).max);
                                                    Log.d(TAG + "_SAVE", "slotListShowTemp[" + t + "].size() : " + slotListShowTemp[t].size());
                                                    Log.d(TAG + "_SAVE", "temp_onfile.size() : " + temp_onfile.size());
                                                    Log.d(TAG + "_SAVE", "temp_onfile.get(slot).count : " + temp_onfile.get(slot).count);
                                                    // The count is capped at max, and the recorded
                                                    // refill becomes the room left over the on-file
                                                    // count. Example: max 10, on-file count 4, current
                                                    // count 4, refill 8 with the same code gives count
                                                    // 12. It is capped to 10, and refill is recorded as
                                                    // 10 − 4 = 6. After a clear the on-file count was
                                                    // discarded, so the refill is the whole max.
                                                    if (slotListShowTemp[t].get(slot).count > slotListShowTemp[t].get(slot).max) {
                                                        temp_product_used.refill = slotListShowTemp[t].get(slot).max - (temp_product_used.clear ? 0 : temp_onfile.get(slot).count);
                                                        slotListShowTemp[t].get(slot).count = slotListShowTemp[t].get(slot).max;
                                                    }
                                                    Log.d(TAG, "Refill : " + temp_product_used.refill);
                                                    Log.d(TAG, "-------------------------------------");

                                                    // Product fields come from the catalogue.
                                                    slotListShowTemp[t].get(slot).PDId = products.get(p).id;
                                                    slotListShowTemp[t].get(slot).PDCode = products.get(p).code;
                                                    slotListShowTemp[t].get(slot).PDName = products.get(p).name;
                                                    slotListShowTemp[t].get(slot).price = products.get(p).price;
                                                    slotListShowTemp[t].get(slot).Image = products.get(p).image;
                                                    // Flagged so Save All records it.
                                                    slotListShowTemp[t].get(slot).is_edited = true;
                                                    is_found = true;
                                                    temp_spiral_used.c_products.add(temp_product_used);
                                                    Log.d(TAG, "temp_spiral_used.c_products.size() : " + temp_spiral_used.c_products.size());
                                                    Log.d(TAG, "refill_obj.spirals.get(spinx).products.size() : " + refill_obj.spirals.get(spinx).products.size());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        Log.d(TAG + "_SAVE", "=================> i : " + i);
                    }

                    Log.d(TAG, "Set Current Spiral ID from Read File Complete");

                    // The visible row is refreshed from the updated row entry.
                    slotListShow.clear();
                    // rowId is set to rowIdLast inside the call, so the visible row and its entry
                    // agree.
                    int temp_id = getSlotListShowTempId(rowId = rowIdLast);
                    slotListShow.addAll(slotListShowTemp[temp_id]);
                    spiralSlotAdapter.notifyDataSetChanged();

                } else { // Not Current Spiral
                    // Other spirals are changed in spiralTemp the same way.
                    for (int i = 0; i < refill_obj.spirals.get(spinx).products.size(); i++) {
                        String temp_row_name = refill_obj.spirals.get(spinx).products.get(i).slot.substring(0, 1);
                        int temp_slot_no = Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).slot.substring(1));

                        if (refill_obj.spirals.get(spinx).products.get(i).productCode.equals("")) { //Clear Spiral
                            boolean is_found = false;
                            // The rows are the ones resetOtherSpiral loaded.
                            for (int t = 0; t < spiralTemp.get(spinx).length && !is_found; t++) {
                                if (temp_row_name.equals(getSlotListShowTempName(t))) {
                                    SprialCore.spiralHW.getSlots(spinx + 1, getSlotListShowTempName(t));
                                    // Stops at the first column match.
                                    for (int slot = 0; slot < spiralTemp.get(spinx)[t].size() && !is_found; slot++) {
                                        if (temp_slot_no == spiralTemp.get(spinx)[t].get(slot).column) {
                                            ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                            temp_product_used.slot = refill_obj.spirals.get(spinx).products.get(i).slot;
                                            temp_product_used.productCode = "";
                                            temp_product_used.name = "";
                                            // Remain is the count before clearing.
                                            temp_product_used.remain = spiralTemp.get(spinx)[t].get(slot).count;
                                            temp_product_used.refill = 0;
                                            temp_product_used.clear = true;

                                            spiralTemp.get(spinx)[t].get(slot).count = 0;
                                            spiralTemp.get(spinx)[t].get(slot).PDId = 0;
                                            spiralTemp.get(spinx)[t].get(slot).PDCode = "";
                                            spiralTemp.get(spinx)[t].get(slot).PDName = "";
                                            spiralTemp.get(spinx)[t].get(slot).price = 0;
                                            spiralTemp.get(spinx)[t].get(slot).Image = "";
                                            // Flagged so saveOtherSpiralNew records it.
                                            spiralTemp.get(spinx)[t].get(slot).is_edited = true;
                                            is_found = true;
                                            temp_spiral_used.c_products.add(temp_product_used);
                                        }
                                    }
                                }
                            }
                        } else { //Refill Spiral
                            boolean is_found = false;
                            // Same refill handling as for the shown spiral, on spiralTemp.
                            for (int t = 0; t < spiralTemp.get(spinx).length && !is_found; t++) {
                                if (temp_row_name.equals(getSlotListShowTempName(t))) {
                                    ArrayList<SpiralSlot> temp_onfile = SprialCore.spiralHW.getSlots(spinx + 1, getSlotListShowTempName(t));
                                    for (int slot = 0; slot < spiralTemp.get(spinx)[t].size() && !is_found; slot++) {
                                        if (temp_slot_no == spiralTemp.get(spinx)[t].get(slot).column) {
                                            for (int p = 0; p < products.size() && !is_found; p++) {
                                                if (products.get(p).getCode().equals(refill_obj.spirals.get(spinx).products.get(i).productCode)) {
                                                    ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                                    temp_product_used.slot = refill_obj.spirals.get(spinx).products.get(i).slot;
                                                    temp_product_used.productCode = products.get(p).code;
                                                    temp_product_used.name = products.get(p).name;
                                                    // Remain is the count before this refill.
                                                    temp_product_used.remain = spiralTemp.get(spinx)[t].get(slot).count;
                                                    temp_product_used.refill = Double.parseDouble(refill_obj.spirals.get(spinx).products.get(i).refill);

                                                    if (refill_obj.spirals.get(spinx).products.get(i).clear.equals("true")) {
                                                        temp_product_used.clear = true;
                                                        spiralTemp.get(spinx)[t].get(slot).count = Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).refill);
                                                    } else {
                                                        if (refill_obj.spirals.get(spinx).products.get(i).productCode.equals(spiralTemp.get(spinx)[t].get(slot).PDCode)) {
                                                            temp_product_used.clear = false;
                                                            spiralTemp.get(spinx)[t].get(slot).count += Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).refill);
                                                        } else {
                                                            temp_product_used.clear = true;
                                                            spiralTemp.get(spinx)[t].get(slot).count = Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).refill);
                                                        }
                                                    }
                                                    // Capped at max, with the refill recorded as the
                                                    // room that was left.
                                                    if (spiralTemp.get(spinx)[t].get(slot).count > spiralTemp.get(spinx)[t].get(slot).max) {
                                                        temp_product_used.refill = spiralTemp.get(spinx)[t].get(slot).max - (temp_product_used.clear ? 0 : temp_onfile.get(slot).count);
                                                        spiralTemp.get(spinx)[t].get(slot).count = spiralTemp.get(spinx)[t].get(slot).max;
                                                    }

                                                    // Product fields come from the catalogue.
                                                    spiralTemp.get(spinx)[t].get(slot).PDId = products.get(p).id;
                                                    spiralTemp.get(spinx)[t].get(slot).PDCode = products.get(p).code;
                                                    spiralTemp.get(spinx)[t].get(slot).PDName = products.get(p).name;
                                                    spiralTemp.get(spinx)[t].get(slot).price = products.get(p).price;
                                                    spiralTemp.get(spinx)[t].get(slot).Image = products.get(p).image;
                                                    // Flagged so saveOtherSpiralNew records it.
                                                    spiralTemp.get(spinx)[t].get(slot).is_edited = true;
                                                    is_found = true;
                                                    temp_spiral_used.c_products.add(temp_product_used);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // An entry is added for every spiral in the file, even with no products, so entry
                // i is the file's i-th spiral, which the save steps index by spiral id minus 1.
                current_used_file.g_spirals.add(temp_spiral_used);
            }

            // The record is turned into formatted JSON.
            String ans = current_used_file.toPrettyJSON();
            // Written to a fixed file in the record folder, replacing its contents. Nothing is
            // broadcast here.
            setStringToFile("/sdcard/coffeevending/record/TestWriteRefill6996.txt", ans, false);

            // Shows success and the close button.
            tv.setText("Success.");
            closeLoad.setVisibility(View.VISIBLE);
        } catch (Exception err) {
            // Any error is shown as a toast and in the dialog, and the close button comes back.
            Toast.makeText(getApplicationContext(), "Error : " + err.getMessage(), Toast.LENGTH_LONG).show();
            tv.setText("Error."+err.getMessage());
            Log.d(TAG, "EX : " + err.toString() + "Error : " + err.getMessage());
            closeLoad.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up layout, static lists, dialogs, buttons and the adapter, then starts the one-second
     * timer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // Creates any static list that is still null.
        initDataUI();
        // CTX is set only once, from the first source that sets it.
        if (CTX == null) {
            CTX = getApplicationContext();
        }

        // Shares the context with the intent helper.
        IntentCore.setCTX(CTX);

        // Check Permission
        if(!checkPermission(CTX)){
            // With any permission missing, the boot service is not started on this run.
            requestPermission(this,CTX);
        }else{
            // Starts the boot service only when all permissions are granted.
            Intent startServiceIntent = new Intent(CTX, RunAfterBootService.class);
            CTX.startService(startServiceIntent);
            Log.d("SPIRAL/Activity", "Start Activity.");
        }

        Log.d("SPIRAL/Activity", "spiralHW=" + SprialCore.spiralHW);
        // Clears the product picker's lock.
        ProductListFragment.clear_lock();
        builderDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View DialogView = inflater.inflate(R.layout.result_dialog, null);
        builderDialog.setView(DialogView);
        // The result dialog is built once and reused by every command.
        alertDialog = builderDialog.create();
        // Calling create on the dialog builds its content now, so findViewById below finds the
        // views before the first show.
        alertDialog.create();
        // The dialog only closes through its close button.
        alertDialog.setCanceledOnTouchOutside(false);
        // Title and result views inside the result dialog.
        resultTxt = (TextView) alertDialog.findViewById(R.id.resultText);
        resultTitleTxt = (TextView) alertDialog.findViewById(R.id.resultTitle);

        builderDialog2 = new AlertDialog.Builder(this);
        LayoutInflater inflater2 = getLayoutInflater();
        View DialogView2 = inflater2.inflate(R.layout.save_dialog, null);
        builderDialog2.setView(DialogView2);
        saveDialog = builderDialog2.create();
        saveDialog.create();
        saveDialog.setCanceledOnTouchOutside(false);
        // Close button of the save dialog.
        close1 = (Button) saveDialog.findViewById(R.id.buttonClose);
        close1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveDialog.dismiss();
            }
        });
        // Close button of the result dialog, hidden while a command waits.
        close2 = (Button) alertDialog.findViewById(R.id.buttonClose2);
        close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
            }
        });

        // LOAD Dialog
        loadBuilderDialog = new AlertDialog.Builder(this);
        LayoutInflater inflaterLoad = getLayoutInflater();
        View loadDiaView = inflaterLoad.inflate(R.layout.load_dialog, null);
        loadBuilderDialog.setView(loadDiaView);
        loadDialog = loadBuilderDialog.create();
        loadDialog.create();
        loadDialog.setCanceledOnTouchOutside(false);
        // Close button of the load dialog.
        closeLoad = (Button) loadDialog.findViewById(R.id.buttonLoadClose);
        closeLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDialog.dismiss();
            }
        });

        // Shows the error text of the selected spiral each tick.
        detail_B1 = (Button) findViewById(R.id.detail1);

        // Initializing UI components
        loading = (TextView)findViewById(R.id.loading);
        // Spiral id
        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);
        button3 = (Button) findViewById(R.id.button3);
        button4 = (Button) findViewById(R.id.button4);
        button5 = (Button) findViewById(R.id.button5);
        button6 = (Button) findViewById(R.id.button6);
        button7 = (Button) findViewById(R.id.button7);
        button8 = (Button) findViewById(R.id.button8);
        // All buttons start grey, then button1 is tinted green.
        setDeactive(button1);
        setDeactive(button2);
        setDeactive(button3);
        setDeactive(button4);
        setDeactive(button5);
        setDeactive(button6);
        setDeactive(button7);
        setDeactive(button8);
        // Sets buttonLast, which getCurrentSpiralId and getCurrentSpiralChildMachineId need.
        setActive(button1);

        // A long press on any spiral button opens the rename dialog.
        button1.setOnLongClickListener(this);
        button2.setOnLongClickListener(this);
        button3.setOnLongClickListener(this);
        button4.setOnLongClickListener(this);
        button5.setOnLongClickListener(this);
        button6.setOnLongClickListener(this);
        button7.setOnLongClickListener(this);
        button8.setOnLongClickListener(this);

        // Row [A , B , C , D , E , F]
        buttonA = (Button) findViewById(R.id.btnA);
        buttonB = (Button) findViewById(R.id.btnB);
        buttonC = (Button) findViewById(R.id.btnC);
        buttonD = (Button) findViewById(R.id.btnD);
        buttonE = (Button) findViewById(R.id.btnE);
        buttonF = (Button) findViewById(R.id.btnF);

        // Row A starts selected, matching rowIdLast.
        setRowActive(buttonA);

        Log.d("BEER", "Create New!!");
        // Every row starts empty, so leftovers from an earlier screen are dropped.
        for (int y = 0; y < slotListShowTemp.length; y++) {
            this.slotListShowTemp[y] = null;
            this.slotListShowTemp[y] = new ArrayList<>();
        }
        for (int x = 0; x < slotListOnFileTemp.length; x++) {
            this.slotListOnFileTemp[x] = null;
            this.slotListOnFileTemp[x] = new ArrayList<>();
        }

        // Eight arrays of six null rows, one per spiral.
        spiralTemp =null;
        spiralTemp = new ArrayList<>();
        // Each spiral gets an array the size of slotListShowTemp.
        for(int c = 0 ; c < MAX_SPIRAL ; c++){
            spiralTemp.add(new ArrayList[slotListShowTemp.length]);
        }


        // The list that shows the current row.
        listView = (ListView) findViewById(R.id.listView);
        // The adapter is bound to the static slotListShow that every method edits.
        spiralSlotAdapter = new SpiralSlotAdapter(this, R.layout.list_item, slotListShow);
        listView.setAdapter(spiralSlotAdapter);
        // Item clicks only log the position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Logged only while the picker is not locked.
                if (ProductListFragment.lock == 0) {
                    Log.d("test", "onItemClick: index = " + position);
                }
            }
        });

        // Hack OSK
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The window sizes to its content.
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        // Start the periodic service task
        tCSpiralTask = new Timer();
        // Starts at once and repeats every second. The timer thread only posts the work to the UI
        // thread.
        tCSpiralTask.scheduleAtFixedRate(new TimerTask(){
            @Override
            public void run() {
                SprialServiceTask();
            }
        },0, 1000);

        // Puts the empty preferences fragment into the settings container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();
        // The up arrow leads home through onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("SPIRAL v1.0.31-Smoothie");
        }

    }

    /**
     * Allows auto refills again while the screen is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // isMachineIdle may report idle again.
        isOnMaunalRefill = false;
        Log.d("BEER", "Start On pause");
    }

    /**
     * Blocks auto refills while the screen is in front, and shows any refill applied while it was
     * away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // isMachineIdle reports busy from here on.
        isOnMaunalRefill = true;
        Log.d("BEER", "Start On resume");
        // Only after an auto refill.
        if(isJustAutoRefill){
            Log.d("AUTO_REFILL", "Start On resume newResetAll()");
            // Taken once, so that a later resume keeps the edits made since.
            isJustAutoRefill = false;
            // The order from the auto refill no longer applies.
            refill_obj = null;
            // Every spiral's rows are reloaded from the hardware.
            for (int i = 0; i < MAX_SPIRAL; i++) {
                int spiralId = i + 1;
                for (int row = 0; row < spiralTemp.get(i).length; row++) {
                    String row_str = getSlotListShowTempName(row);
                    ArrayList<SpiralSlot> load_onfile = SprialCore.spiralHW.getSlots(spiralId, row_str);
                    spiralTemp.get(i)[row] = new ArrayList(load_onfile);
                }
            }
            // Shows the selected row again.
            int temp_id = getSlotListShowTempId(rowId = rowIdLast);
            slotListShow.clear();
            delList.clear();
            // The visible list comes from the row entry, which the auto refill updated for the
            // shown spiral.
            ArrayList<SpiralSlot> temp = new ArrayList(this.slotListShowTemp[temp_id]);
            slotListShow.addAll(temp);
            spiralSlotAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Starts the folder-polling thread the first time it is called. Later calls do nothing.
     */
    public static void runAutoRefillService(Context ctx) {
        // Ensures there is only one polling thread.
        if (isAutoRefillFirstRun) {
            CTX = ctx;
            isAutoRefillFirstRun = false;
            // The thread runs loopCheckAutoRefillFile forever.
            Thread thread_checkAutoRefillfile = new Thread() {
                @Override
                public void run() {
                    loopCheckAutoRefillFile();
                }
            };
            thread_checkAutoRefillfile.start();
        }
    }

    /**
     * Resets the shared lists, then checks the auto-refill folder every 10 seconds. When a file is
     * waiting, it starts loopCheckMechineIsIdle unless a waiter is already running.
     */
    private static final void loopCheckAutoRefillFile() {
        Log.d("AUTO_REFILL", "In loopCheckAutoRefillFile()");
        try {
            // Makes sure the containers exist before they are reset.
            initDataUI();
            Log.d("AUTO_REFILL", "Create New!!");
            // Rows become empty, as in onCreate.
            for (int y = 0; y < slotListShowTemp.length; y++) {
                slotListShowTemp[y] = null;
                slotListShowTemp[y] = new ArrayList<>();
            }
            for (int x = 0; x < slotListOnFileTemp.length; x++) {
                slotListOnFileTemp[x] = null;
                slotListOnFileTemp[x] = new ArrayList<>();
            }

            spiralTemp =null;
            spiralTemp = new ArrayList<>();
            for(int c = 0 ; c < MAX_SPIRAL ; c++){
                spiralTemp.add(new ArrayList[slotListShowTemp.length]);
            }
            // Check Load spiralTemp Data
            int i =0;
            // spiralTemp was assigned just above, so this loop ends after one pass and a
            // one-second sleep.
            boolean isSpiralTempIsNull = true;
            // At most 60 passes.
            while (i<60 && isSpiralTempIsNull){
                if(spiralTemp != null){
                    isSpiralTempIsNull = false;
                }
                i++;
                Log.d("AUTO_REFILL", "i = " + i + "| isSpiralTempIsNull : " + isSpiralTempIsNull);
                Thread.sleep(1000);
            }

        } catch (InterruptedException e) {
            RuntimeException ex = new RuntimeException(e);
            Log.d("AUTO_REFILL", "loopCheckAutoRefillFile Thread.sleep EX : " + ex.toString() + "Error : " + ex.getMessage());
        }
        // Runs for the life of the process.
        while (true) {
            try {
                // Skipped while a waiter is already running.
                if (!isOnWaitMachineIdle) {
                    Log.d("AUTO_REFILL", "Start checkAutoRefill ==============================================>\n\n\n");
                    // An empty name means no file is waiting.
                    if (!getCurrentAutoRefillFileName().equals("")) {
                        hasAutoRefillOnQ = true;
                        // The waiter retries every second until the machine is idle.
                        thread_checkMechineIdle = new Thread() {
                            @Override
                            public void run() {
                                loopCheckMechineIsIdle();
                            }
                        };
                        thread_checkMechineIdle.start();

                    }
                    Log.d("AUTO_REFILL", "After checkAutoRefill ==============================================>\n\n\n");
                } else {
                    Log.d("AUTO_REFILL", "Already wait machine idle not start  checkAutoRefill again ==============================================>\n\n\n");
                }
                Log.d("AUTO_REFILL", "Sleep 10 sec ==============================================>\n\n\n");
            } catch (Exception ex) {
                Log.d("AUTO_REFILL", "loopCheckAutoRefillFile EX : " + ex.toString() + "Error : " + ex.getMessage());
            }

            try {
                // Checks the folder again after 10 seconds.
                Thread.sleep(10 * 1000);

            } catch (InterruptedException e) {
                RuntimeException ex = new RuntimeException(e);
                Log.d("AUTO_REFILL", "loopCheckAutoRefillFile Thread.sleep EX : " + ex.toString() + "Error : " + ex.getMessage());
            }
        }
    }

    /**
     * Polls once a second until the machine is idle, then applies the oldest waiting file. Success
     * or failure clears both flags, which lets the folder loop start another waiter.
     */
    private static final void loopCheckMechineIsIdle() {

        Log.d("AUTO_REFILL", "In loopCheckMechineIsIdle()");
        // The folder loop sees this and doesn't start a second waiter.
        isOnWaitMachineIdle = true;
        // The loop stops once the flag is cleared.
        while (hasAutoRefillOnQ) {
            try {
                // The file name is read again on each pass, so the oldest file at the moment of
                // idleness is used.
                String fileName = getCurrentAutoRefillFileName();
                // Idle means an idle page is shown and the settings screen is not resumed.
                if (isMachineIdle()) {
                    startAutoReadRefill(fileName);
                    Log.d("AUTO_REFILL", "After Run startAutoReadRefill(" + fileName + ")");
                    Log.d("AUTO_REFILL", "After Run startAutoReadRefill the Set Flag isOnWaitMachineIdle to false");
                    isOnWaitMachineIdle = false;
                    hasAutoRefillOnQ = false;
                } else {
                    Log.d("AUTO_REFILL", "Machine is not Idle");
                }

            } catch (Exception ex) {
                Log.d("AUTO_REFILL", "loopCheckMechineIsIdle EX : " + ex.toString()+ "Error : " + ex.getMessage());
                // An exception also ends the wait, so the folder loop can try again.
                isOnWaitMachineIdle = false;
                hasAutoRefillOnQ = false;
            }
            try {
                Thread.sleep(1000);

            } catch (InterruptedException e) {
                RuntimeException ex = new RuntimeException(e);
                Log.d("AUTO_REFILL", "loopCheckMechineIsIdle Thread.sleep EX : " + ex.toString() + "Error : " + ex.getMessage());
            }
        }
        try{
            // The thread field is cleared as the loop ends.
            thread_checkMechineIdle = null;

        }catch (Exception ex){
            Log.d("AUTO_REFILL", "loopCheckMechineIsIdle Thread.stop EX : " + ex.toString()+ "Error : " + ex.getMessage());

        }

    }


    /**
     * Returns the oldest file in the auto-refill folder whose name matches the refill pattern, or
     * "" when there is none.
     */
    private static String getCurrentAutoRefillFileName() {
        String fileName = "";
        try {
            long maxDiff = 0;
            String currentFile = "";
            File directory = new File("/sdcard/coffeevending/refill/refill_on_use/");
            // listFiles returns null when the folder is missing or unreadable, and the result is
            // then "".
            File[] files = directory.listFiles();
            if (files != null) {
                Log.d("AUTO_REFILL", "Size: " + files.length);

                for (int i = 0; i < files.length; i++) {
                    String name = files[i].getName();
                    Date mod_date = new Date(files[i].lastModified());
                    Date now = new Date(System.currentTimeMillis());


                    // Age of the file in milliseconds.
                    long diffInMillies = Math.abs(now.getTime() - mod_date.getTime());
                    // Age in whole seconds, which drops the fractions.
                    long diff = TimeUnit.SECONDS.convert(diffInMillies, TimeUnit.MILLISECONDS);
                    // The name must start "spiral-refill-on-" and end ".json", with no "-used" or
                    // "-error" anywhere, so files already applied or failed are skipped.
                    String regex = "^spiral-refill-on-(?!.*-used|.*-error).*\\.json$";
                    // Only matching names compete.
                    if (name.matches(regex)) {
                        Log.d("AUTO_REFILL", "Match Filter FileName:" + name +"//DIFF : "+diff + "//MAX DIFF : "+maxDiff);
                        // Keep the oldest matching file
                        if(maxDiff<diff){
                            maxDiff = diff;
                            currentFile = name;
                            Log.d("AUTO_REFILL", "\t=========> Change current file : " + currentFile);
                        }
                    }
                }
            }
            // Example: matching files aged 30 s and 120 s give the 120 s one. A file under one
            // second old has age 0, which doesn't beat the starting 0, so it waits for a later
            // scan.
            fileName = currentFile;
        }catch (Exception ex){
            Log.d("AUTO_REFILL", "getCurrentAutoRefillFileName EX : " + ex.toString()+ "Error : " + ex.getMessage());
        }
        Log.d("AUTO_REFILL", "Current FileName is :" + fileName);
        return fileName;

    }

    /**
     * Empties the shared lists and stops the timer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("BEER", "Start Destroy.");
        // slotListShow is static and shared with the adapter, so it is emptied when the activity
        // goes. So is slotListOnFile, to which the next screen's first refresh appends its row.
        if (slotListShow != null) {
            slotListShow.clear();
            slotListOnFile.clear();
        }
        Log.d("SPIRAL/Activity", "onDestroy.");
        // Stops the one-second task.
        tCSpiralTask.cancel();
    }

    /**
     * Shows the list of refill orders with the platform fragment manager.
     */
    public void showRefillList(ArrayList<RefillFile> refillList){
        // The list is passed to the refill list dialog.
        RefillListFragment.newInstance(refillList).show(getFragmentManager(),"TEST");
    }

    /**
     * Lists refill orders in the record folder that are younger than 7 days and not yet used.
     */
    public void buttonRefill(View v){
        Toast toast = Toast.makeText(getApplicationContext(), "Read Refill Recipe", Toast.LENGTH_SHORT);
        toast.show();
        try {
            ArrayList<RefillFile> refillList = new ArrayList<>();
            File directory = new File("/sdcard/coffeevending/record/");
            // listFiles returns null for a missing folder. The length read then throws, and the
            // catch shows a toast.
            File[] files = directory.listFiles();
            // Number of files in the folder.
            Log.d("Files", "Size: " + files.length);
            int matchCount = 0;
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                Date mod_date = new Date(files[i].lastModified());
                Date now = new Date(System.currentTimeMillis());


                long diffInMillies = Math.abs(now.getTime() - mod_date.getTime());
                // Whole days. Example: 6 days 23 hours gives 6, which passes.
                long diff = TimeUnit.DAYS.convert(diffInMillies, TimeUnit.MILLISECONDS);
                String lastMod = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mod_date);
                // Names starting "spiral-refill-order-" and ending ".json", without "-used".
                String regex = "^spiral-refill-order-(?!.*-used).*\\.json$";

                if (name.matches(regex)) {
                    Log.d("BEER", "Match FileName:" + name + "|| Diff Date : " + diff + "|| Last Mod : " + lastMod);
                    // Only orders younger than 7 days.
                    if (diff < 7) {
                        // The ID is the text after the third dash, up to the first dot. Example:
                        // "spiral-refill-order-123.json" gives "123".
                        String id = name.split("-")[3].split("\\.")[0];
                        lastMod = lastMod + "    ID : " + id;
                        RefillFile newFile = new RefillFile(lastMod, files[i].getName());
                        refillList.add(newFile);
                        matchCount++;
                    }
                }
            }
            // With no match, a toast says so.
            if (matchCount > 0) {
                showRefillList(refillList);
            } else {
                Toast toast1 = Toast.makeText(getApplicationContext(), "No REfill File Match !!", Toast.LENGTH_LONG);
                toast1.show();
            }
        }catch (Exception ex){
            Toast.makeText(getApplicationContext(), "Error : " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Opens the preview dialog.
     */
    public void buttonPreview(View v) {

        Log.d("BEER", "Preview!");
        FragmentManager fm = getSupportFragmentManager();

        // Shows the preview fragment.
        PreviewFragment.newInstance("P1","P2").show(fm,PreviewFragment.TAG);
    }

    /**
     * Functions
     */
    public void clearKeyboard() {
        // Hides the soft keyboard from the root view's window.
        View v = this.getWindow().getDecorView().getRootView();
        InputMethodManager imm = (InputMethodManager) this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow takes the window token.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Returns the id of the spiral whose button is active. It needs buttonLast set and
     * spiralVMArrayList loaded by the first timer tick, or it throws NullPointerException.
     */
    private static int getCurrentSpiralId(){
        int id = 0;
        // Unknown button ids give 0.
        switch (buttonLast.getId()){
            case R.id.button1 :
                id = spiralVMArrayList.get(0).getId();
                break;
            case R.id.button2 :
                id = spiralVMArrayList.get(1).getId();
                break;
            case R.id.button3 :
                id = spiralVMArrayList.get(2).getId();
                break;
            case R.id.button4 :
                id = spiralVMArrayList.get(3).getId();
                break;
            case R.id.button5 :
                id = spiralVMArrayList.get(4).getId();
                break;
            case R.id.button6 :
                id = spiralVMArrayList.get(5).getId();
                break;
            case R.id.button7 :
                id = spiralVMArrayList.get(6).getId();
                break;
            case R.id.button8 :
                id = spiralVMArrayList.get(7).getId();
                break;
        }

        // Ids come from the spiral models, not from the button number.
        return id;
    }
    /**
     * The child machine id is the vending name of the spiral whose button is active.
     */
    private static String getCurrentSpiralChildMachineId(){
        String id = "";
        switch (buttonLast.getId()){
            case R.id.button1 :
                id = spiralVMArrayList.get(0).getVmname();
                break;
            case R.id.button2 :
                id = spiralVMArrayList.get(1).getVmname();
                break;
            case R.id.button3 :
                id = spiralVMArrayList.get(2).getVmname();
                break;
            case R.id.button4 :
                id = spiralVMArrayList.get(3).getVmname();
                break;
            case R.id.button5 :
                id = spiralVMArrayList.get(4).getVmname();
                break;
            case R.id.button6 :
                id = spiralVMArrayList.get(5).getVmname();
                break;
            case R.id.button7 :
                id = spiralVMArrayList.get(6).getVmname();
                break;
            case R.id.button8 :
                id = spiralVMArrayList.get(7).getVmname();
                break;
        }

        return id;
    }

    /**
     * Hides the soft keyboard whenever the window gains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d("SPIRAL/Activity", "onWindowFocusChanged." + hasFocus);
        // Only on gaining focus.
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Tints the new spiral button green and the previous one grey, and records it in buttonLast.
     */
    void setActive(Button b) {
        Log.d("SPIRAL/Activity", "setActive.");
        // The previous button is set back to grey.
        if (buttonLast != null) setDeactive(buttonLast);
        Drawable buttonDrawable = b.getBackground();
        buttonDrawable = DrawableCompat.wrap(buttonDrawable);
        DrawableCompat.setTint(buttonDrawable, Color.GREEN);
        b.setBackground(buttonDrawable);
        buttonLast = b;
    }

    /**
     * Tints a spiral button grey.
     */
    void setDeactive(Button b) {
        Drawable buttonDrawable = b.getBackground();
        buttonDrawable = DrawableCompat.wrap(buttonDrawable);
        DrawableCompat.setTint(buttonDrawable, Color.LTGRAY);
        b.setBackground(buttonDrawable);
    }

    /**
     * Tints the new row button green and the previous one grey.
     */
    void setRowActive(Button b) {
        Log.d("SPIRAL/Activity", "setRowActive.");
        if (buttonRowLast != null) setRowDeactive(buttonRowLast);
        Drawable buttonDrawable = b.getBackground();
        buttonDrawable = DrawableCompat.wrap(buttonDrawable);
        DrawableCompat.setTint(buttonDrawable, Color.GREEN);
        b.setBackground(buttonDrawable);
        buttonRowLast = b;
    }

    /**
     * Tints a row button grey.
     */
    void setRowDeactive(Button b) {
        Drawable buttonDrawable = b.getBackground();
        buttonDrawable = DrawableCompat.wrap(buttonDrawable);
        DrawableCompat.setTint(buttonDrawable, Color.LTGRAY);
        b.setBackground(buttonDrawable);
    }

    /**
     * Opens the rename dialog with the button's current text.
     */
    @Override
    public boolean onLongClick(View v) {
        Log.d("SPIRAL/Activity", "buttonLongPress.");
        // View.findViewById with the view's own id returns the view itself.
        Button btnObj = (Button) v.findViewById(v.getId());
        // Buttons labelled "Empty" have no spiral and can't be renamed.
        if (!String.valueOf(btnObj.getText()).equals("Empty")) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            InputDialogFragment inputDialogFragment = InputDialogFragment.newInstance(String.valueOf(btnObj.getText()), "Vending Name", v.getId());
            inputDialogFragment.show(fragmentManager, InputDialogFragment.TAG);
        }
        // Returns true so the click is consumed.
        return true;
    }

    /**
     * Empties every row of the baseline.
     */
    public void clearSlotListOnfileTemp() {
        for (int i = 0; i < slotListOnFileTemp.length; i++) {
            slotListOnFileTemp[i].clear();
        }
    }

    /**
     * Stores the shown spiral's six rows in spiralTemp, then empties the shown rows. buttonPress
     * calls it before setActive changes buttonLast, so it still sees the spiral being left.
     */
    public void clearSlotListShowTemp() {
        // Index of the spiral being left.
        int spiral_index = getCurrentSpiralId() - 1;

        // New arrays, so spiralTemp and the shown rows don't share lists.
        ArrayList<SpiralSlot>[] tmp_spiralTemp = new ArrayList[slotListShowTemp.length];
        for (int i = 0; i < slotListShowTemp.length; i++) {
            Toast toast = Toast.makeText(getApplicationContext(), "slotListShowTemp size : [" + i +"]" + slotListShowTemp[i].size(), Toast.LENGTH_LONG);
            toast.show();

            // The old lists are cleared before being replaced.
            if (i < spiralTemp.get(spiral_index).length) {
                if (spiralTemp.get(spiral_index)[i] != null)
                    spiralTemp.get(spiral_index)[i].clear();
            }

            // Copies the row list; the slot objects are shared.
            tmp_spiralTemp[i] = new ArrayList<>(slotListShowTemp[i]);
            slotListShowTemp[i].clear();
        }
        // Replaces the spiral's whole row array.
        spiralTemp.set(spiral_index, tmp_spiralTemp);
    }

    /**
     * Loads spiral id into the shown rows. Rows it has never had are fetched from the hardware
     * first.
     */
    public void loadSlotListShowTemp(int id) {
        int index = id - 1;
        for (int i = 0; i < spiralTemp.get(index).length; i++) {
            // A null row was never loaded.
            if (spiralTemp.get(index)[i] == null) {
                String row = getSlotListShowTempName(i);
                spiralTemp.get(index)[i] = SprialCore.spiralHW.getSlots(id, row);
            }
            // Each shown row is a new list over the stored slot objects.
            slotListShowTemp[i] = new ArrayList<>(spiralTemp.get(index)[i]);
        }
    }

    /**
     * Index 0 to 5 gives "A" to "F". Any other value gives "A".
     */
    public static String getSlotListShowTempName(int id) {
        // Default for an out-of-range index.
        String temp_name = "A";
        switch (id) {
            case 0:
                temp_name = "A";
                break;
            case 1:
                temp_name = "B";
                break;
            case 2:
                temp_name = "C";
                break;
            case 3:
                temp_name = "D";
                break;
            case 4:
                temp_name = "E";
                break;
            case 5:
                temp_name = "F";
                break;
        }
        return temp_name;
    }

    /**
     * "A" to "F" give 0 to 5. Any other name gives 0.
     */
    public static int getSlotListShowTempId(String name) {
        // Default for an unknown name.
        int temp_id = 0;
        switch (name) {
            case "A":
                temp_id = 0;
                break;
            case "B":
                temp_id = 1;
                break;
            case "C":
                temp_id = 2;
                break;
            case "D":
                temp_id = 3;
                break;
            case "E":
                temp_id = 4;
                break;
            case "F":
                temp_id = 5;
                break;
        }
        return temp_id;
    }

    /**
     * Switches spiral: saves the visible row to its entry, stashes the rows of the spiral being
     * left, loads the new spiral's rows, and sets spiralIdLast. The timer then shows it.
     */
    public void buttonPress(View view) {
        Log.d("SPIRAL/Activity", "buttonPress.");
        Log.d("SPIRAL/Activity", "slotListShow.size : " + slotListShow.size());
        int spiralId_tmp = 0;

        Toast toast = Toast.makeText(getApplicationContext(), "Hold to set Vending Name", Toast.LENGTH_LONG);
        // Enlarges the toast text by resizing the first child of its view.
        ViewGroup group = (ViewGroup) toast.getView();
        TextView messageTextView = (TextView) group.getChildAt(0);
        messageTextView.setTextSize(25);
        toast.show();

        // temp memory for each row selected
        int temp_id = getSlotListShowTempId(rowId); //get ID from current rowId
        // The visible list is saved to its row entry before anything is cleared.
        slotListShowTemp[temp_id].clear();
        slotListShowTemp[temp_id].addAll(slotListShow);

        // Pending deletion positions are forgotten.
        delList.clear();


        // Unknown view ids throw IllegalStateException.
        switch (view.getId()) {
            case R.id.button1:
                // Compares with the loaded spiral, so pressing the current button does nothing
                // more.
                if (spiralId != 1) {
                    // Shows the loading mark, which the timer hides.
                    loading.setAlpha((float) 1.0);
                    spiralId_tmp = 1;
                    slotListShow.clear();
                    slotListOnFile.clear();


                    // Must run before setActive, since it reads the spiral being left through
                    // buttonLast.
                    clearSlotListShowTemp();
                    clearSlotListOnfileTemp();
                    loadSlotListShowTemp(1);

                    spiralSlotAdapter.notifyDataSetChanged();
                    // The timer sees spiralId differ from this and reloads.
                    spiralIdLast = spiralId_tmp;
                    setActive(button1);
                }
                break;
            case R.id.button2:
                if (spiralId != 2) {
                    loading.setAlpha((float) 1.0);
                    spiralId_tmp = 2;
                    slotListShow.clear();
                    slotListOnFile.clear();

                    clearSlotListShowTemp();
                    clearSlotListOnfileTemp();
                    loadSlotListShowTemp(2);

                    spiralSlotAdapter.notifyDataSetChanged();
                    spiralIdLast = spiralId_tmp;
                    setActive(button2);
                }
                break;
            case R.id.button3:
                if (spiralId != 3) {
                    loading.setAlpha((float) 1.0);
                    spiralId_tmp = 3;
                    slotListShow.clear();
                    slotListOnFile.clear();

                    clearSlotListShowTemp();
                    clearSlotListOnfileTemp();
                    loadSlotListShowTemp(3);

                    spiralSlotAdapter.notifyDataSetChanged();
                    spiralIdLast = spiralId_tmp;
                    setActive(button3);
                }
                break;
            case R.id.button4:
                if (spiralId != 4) {
                    loading.setAlpha((float) 1.0);
                    spiralId_tmp = 4;
                    slotListShow.clear();
                    slotListOnFile.clear();

                    clearSlotListShowTemp();
                    clearSlotListOnfileTemp();
                    loadSlotListShowTemp(4);

                    spiralSlotAdapter.notifyDataSetChanged();
                    spiralIdLast = spiralId_tmp;
                    setActive(button4);
                }
                break;
            case R.id.button5:
                if (spiralId != 5) {
                    loading.setAlpha((float) 1.0);
                    spiralId_tmp = 5;
                    slotListShow.clear();
                    slotListOnFile.clear();

                    clearSlotListShowTemp();
                    clearSlotListOnfileTemp();
                    loadSlotListShowTemp(5);

                    spiralSlotAdapter.notifyDataSetChanged();
                    spiralIdLast = spiralId_tmp;
                    setActive(button5);
                }
                break;
            case R.id.button6:
                if (spiralId != 6) {
                    loading.setAlpha((float) 1.0);
                    spiralId_tmp = 6;
                    slotListShow.clear();
                    slotListOnFile.clear();

                    clearSlotListShowTemp();
                    clearSlotListOnfileTemp();
                    loadSlotListShowTemp(6);

                    spiralSlotAdapter.notifyDataSetChanged();
                    spiralIdLast = spiralId_tmp;
                    setActive(button6);
                }
                break;
            case R.id.button7:
                if (spiralId != 7) {
                    loading.setAlpha((float) 1.0);
                    spiralId_tmp = 7;
                    slotListShow.clear();
                    slotListOnFile.clear();

                    clearSlotListShowTemp();
                    clearSlotListOnfileTemp();
                    loadSlotListShowTemp(7);

                    spiralSlotAdapter.notifyDataSetChanged();
                    spiralIdLast = spiralId_tmp;
                    setActive(button7);
                }
                break;
            case R.id.button8:
                if (spiralId != 8) {
                    loading.setAlpha((float) 1.0);
                    spiralId_tmp = 8;
                    slotListShow.clear();
                    slotListOnFile.clear();

                    clearSlotListShowTemp();
                    clearSlotListOnfileTemp();
                    loadSlotListShowTemp(8);

                    spiralSlotAdapter.notifyDataSetChanged();
                    spiralIdLast = spiralId_tmp;
                    setActive(button8);
                }
                break;
            // Any other id is rejected.
            default:
                throw new IllegalStateException("Unexpected value: " + view.getId());
        }
    }

    /**
     * Switches row: saves the visible row to its entry and clears the lists. The timer then loads
     * rowIdLast.
     */
    public void buttonRowPress(View view) {
        String click_rowId_tmp;

        switch (view.getId()) {
            case R.id.btnA:
                click_rowId_tmp = "A";
                break;
            case R.id.btnB:
                click_rowId_tmp = "B";
                break;
            case R.id.btnC:
                click_rowId_tmp = "C";
                break;
            case R.id.btnD:
                click_rowId_tmp = "D";
                break;
            case R.id.btnE:
                click_rowId_tmp = "E";
                break;
            case R.id.btnF:
                click_rowId_tmp = "F";
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + view.getId());
        }

        // Pressing the row already shown changes nothing.
        if (rowId != click_rowId_tmp) {
            Log.d("SPIRAL/Activity", "buttonRowPress.");

            // temp memory for each row selected
            int temp_id = getSlotListShowTempId(rowId); //get ID from current rowId
            // The visible list goes back into the entry of the row being left.
            slotListShowTemp[temp_id].clear();
            slotListShowTemp[temp_id].addAll(slotListShow);

            delList.clear();

            // Clears the baseline of the row being left; the timer fills the new row's baseline.
            slotListOnFileTemp[temp_id].clear();

            // The visible lists are cleared and the adapter redrawn before the new row is set.
            switch (view.getId()) {
                case R.id.btnA:
                    slotListShow.clear();
                    slotListOnFile.clear();
                    spiralSlotAdapter.notifyDataSetChanged();
                    // The timer loads this row on its next tick.
                    rowIdLast = "A";
                    setRowActive(buttonA);
                    break;
                case R.id.btnB:
                    slotListShow.clear();
                    slotListOnFile.clear();
                    spiralSlotAdapter.notifyDataSetChanged();
                    rowIdLast = "B";
                    setRowActive(buttonB);
                    break;
                case R.id.btnC:
                    slotListShow.clear();
                    slotListOnFile.clear();
                    spiralSlotAdapter.notifyDataSetChanged();
                    rowIdLast = "C";
                    setRowActive(buttonC);
                    break;
                case R.id.btnD:
                    slotListShow.clear();
                    slotListOnFile.clear();
                    spiralSlotAdapter.notifyDataSetChanged();
                    rowIdLast = "D";
                    setRowActive(buttonD);
                    break;
                case R.id.btnE:
                    slotListShow.clear();
                    slotListOnFile.clear();
                    spiralSlotAdapter.notifyDataSetChanged();
                    rowIdLast = "E";
                    setRowActive(buttonE);
                    break;
                case R.id.btnF:
                    slotListShow.clear();
                    slotListOnFile.clear();
                    spiralSlotAdapter.notifyDataSetChanged();
                    rowIdLast = "F";
                    setRowActive(buttonF);
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + view.getId());
            }
        }
    }

    /**
     * Runs every second on the UI thread. It refreshes spiral names, loads a spiral or row after a
     * press, and counts down command waits.
     */
    public void SprialServiceTask() {
        // The timer thread may not touch views, so the work runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped until the hardware object exists.
                if (SprialCore.spiralHW != null) {
                    // The spiral models are replaced on every tick.
                    spiralVMArrayList = SprialCore.spiralHW.getSpirals();

                    // The buttons show each spiral's status or "Empty".
                    setVMNameToButton();

                    // The error text is taken from index spiralIdLast - 1, which reflects a spiral
                    // just pressed even before its slots are reloaded. A button with no spiral
                    // ("Empty") leaves it as it is, as setVMNameToButton does.
                    if (spiralIdLast >= 1 && spiralIdLast <= spiralVMArrayList.size() && spiralVMArrayList.get(spiralIdLast - 1) != null) {
                        String text_error = spiralVMArrayList.get(spiralIdLast - 1).getTextError();
                        detail_B1.setText(text_error);
                    }

                    // A new spiral: the shown row is loaded from its entry or the hardware, and
                    // its on-file copies are rebuilt.
                    if (spiralId != spiralIdLast) {
                        // Set for the length of this reload.
                        isReload = true;
                        ArrayList<SpiralSlot> onFileSlots;

                        spiralId = spiralIdLast;
                        rowId = rowIdLast;

                        // check if not loaded yet, then load from hw
                        int temp_id = getSlotListShowTempId(rowId); //get ID from current rowId
                        // An empty row entry is filled from the hardware.
                        if (slotListShowTemp[temp_id].size() == 0) {
                            slotListShowTemp[temp_id].addAll(SprialCore.spiralHW.getSlots(spiralId, rowId));
                        }
                        slotListShow.clear();
                        slotListShow.addAll(slotListShowTemp[temp_id]);
                        // Fresh hardware read for the on-file copies.
                        onFileSlots = SprialCore.spiralHW.getSlots(spiralId, rowId);
                        for (int i = 0; i < onFileSlots.size(); i++) {
                            Log.d("SPIRAL/Activity", "a=" + onFileSlots.get(i).PDName);
                            slotListOnFile.add(onFileSlots.get(i));

                            Log.d("BEER_SERVICE", "If slotListOnFileTemp[" + temp_id + "] Add : ");
                            // Appended; buttonPress has already cleared these baselines.
                            slotListOnFileTemp[temp_id].add(onFileSlots.get(i));
                        }
                        // Hides the loading mark.
                        loading.setAlpha((float) 0.0);
                        spiralSlotAdapter.notifyDataSetChanged();
                        isReload = false;
                    } else if (rowId != rowIdLast) {
                        // Same spiral, new row: the row is loaded like a spiral change.
                        isReload = true;
                        ArrayList<SpiralSlot> onFileSlots;

                        spiralId = spiralIdLast;
                        rowId = rowIdLast;

                        // check if not loaded yet, then load from hw
                        int temp_id = getSlotListShowTempId(rowId); //get ID from current rowId
                        if (slotListShowTemp[temp_id].size() == 0) {
                            slotListShowTemp[temp_id].addAll(SprialCore.spiralHW.getSlots(spiralId, rowId));
                        }
                        slotListShow.clear();
                        slotListShow.addAll(slotListShowTemp[temp_id]);
                        onFileSlots = SprialCore.spiralHW.getSlots(spiralId, rowId);
                        // Save All leaves every visited row's on-file list filled, and the row
                        // press clears only the row left, so this row's list is filled afresh.
                        slotListOnFileTemp[temp_id].clear();
                        for (int i = 0; i < onFileSlots.size(); i++) {
                            Log.d("SPIRAL/Activity", "a=" + onFileSlots.get(i).PDName);
                            slotListOnFile.add(onFileSlots.get(i));

                            Log.d("BEER_SERVICE", "Else slotListOnFileTemp["+temp_id+"] Add");
                            slotListOnFileTemp[temp_id].add(onFileSlots.get(i));
                        }
                        loading.setAlpha((float) 0.0);
                        spiralSlotAdapter.notifyDataSetChanged();
                        isReload = false;
                    }

                    // Counts down only while the result dialog is open.
                    if (get_wscmd > 0 && alertDialog.isShowing()) {
                        get_wscmd--;
                        // "-" means no result yet.
                        String lastRes = SprialCore.spiralHW.getLastResult();
                        Log.d("SPIRAL/Activity", "lastRes : " + lastRes);
                        // Any other value is shown.
                        if (!lastRes.equals("-")) {
                            resultTxt.setText(lastRes);
                            // With no expected text, the first result ends the wait.
                            if (strRet_wait.length() == 0) {
                                close2.setVisibility(View.VISIBLE);
                                get_wscmd = -1;
                            } else if (strRet_wait.equals(lastRes)) {
                                close2.setVisibility(View.VISIBLE);
                                get_wscmd = -1;
                            }
                        } else {
                            resultTxt.setText("Waiting...(" + String.valueOf(get_wscmd) + ")");
                        }
                        // Example: 60 ticks of "-" reach 0 and show "Timeout!". A result that
                        // arrives on the last tick but doesn't match strRet_wait is replaced by
                        // "Timeout!".
                        if (get_wscmd == 0) {
                            resultTxt.setText("Timeout!");
                            close2.setVisibility(View.VISIBLE);
                            get_wscmd = -1;
                        }
                    }
                }
            }
        });
    }

    /**
     * Each of the eight buttons shows its spiral's status text, or "Empty" when that spiral is
     * missing.
     */
    public void setVMNameToButton() {
        // Bounds and null are checked for each index.
        if (spiralVMArrayList.size() > 0 && spiralVMArrayList.get(0) != null) {
            button1.setText(spiralVMArrayList.get(0).getTextStatus());
        } else {
            button1.setText("Empty");
        }
        if (spiralVMArrayList.size() > 1 && spiralVMArrayList.get(1) != null) {
            button2.setText(spiralVMArrayList.get(1).getTextStatus());
        } else {
            button2.setText("Empty");
        }
        if (spiralVMArrayList.size() > 2 && spiralVMArrayList.get(2) != null) {
            button3.setText(spiralVMArrayList.get(2).getTextStatus());
        } else {
            button3.setText("Empty");
        }
        if (spiralVMArrayList.size() > 3 && spiralVMArrayList.get(3) != null) {
            button4.setText(spiralVMArrayList.get(3).getTextStatus());
        } else {
            button4.setText("Empty");
        }
        if (spiralVMArrayList.size() > 4 && spiralVMArrayList.get(4) != null) {
            button5.setText(spiralVMArrayList.get(4).getTextStatus());
        } else {
            button5.setText("Empty");
        }
        if (spiralVMArrayList.size() > 5 && spiralVMArrayList.get(5) != null) {
            button6.setText(spiralVMArrayList.get(5).getTextStatus());
        } else {
            button6.setText("Empty");
        }
        if (spiralVMArrayList.size() > 6 && spiralVMArrayList.get(6) != null) {
            button7.setText(spiralVMArrayList.get(6).getTextStatus());
        } else {
            button7.setText("Empty");
        }
        if (spiralVMArrayList.size() > 7 && spiralVMArrayList.get(7) != null) {
            button8.setText(spiralVMArrayList.get(7).getTextStatus());
        } else {
            button8.setText("Empty");
        }
    }

    /**
     * Reads all lines and adds "\n" after each, including the last.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        // readLine drops the line endings, which is why "\n" is added back.
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        // Closing the reader also closes the stream it wraps.
        reader.close();
        return sb.toString();
    }

    /**
     * Reads a whole file as text. A missing file throws FileNotFoundException to the caller.
     */
    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        // The stream is closed after reading.
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * Renames a file, replacing any file already at the new name. Errors are only logged.
     */
    public static void changeFileName(String strPath, String newFilePath) {
        try {
            Path source = Paths.get(strPath);
            // resolveSibling returns the new path itself when it is absolute, which is how callers
            // pass it.
            File targetFile = source.resolveSibling(newFilePath).toFile();

            // An existing file at the target is deleted first, so the move doesn't fail because
            // the target exists.
            if (targetFile.exists() && !targetFile.isDirectory()) {
                targetFile.delete();
                Files.move(source, source.resolveSibling(newFilePath));
            } else {
                Files.move(source, source.resolveSibling(newFilePath));
            }
        } catch (Exception ex) {
            // Only the first stack frame is logged.
            Log.d("BEER", "changeFileName EX : " + ex.getStackTrace()[0].toString());
        }
    }

    /**
     * Writes the text to a file. With isAppend false the file is created or emptied first.
     */
    public static void setStringToFile(String filePath, String msg, boolean isAppend) throws Exception {
        // FileWriter creates the file if it does not exist.
        BufferedWriter writer = new BufferedWriter(new FileWriter(filePath, isAppend));
        writer.append(msg);
        writer.close();
    }

    /**
     * Empty preferences fragment that fills the settings container; it loads no preferences.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        }
    }





}
