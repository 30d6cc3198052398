package com.calmeria.rd.kiosk.hw.sprial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;
import com.calmeria.rd.kiosk.hw.sprial.jsonwrapper.RefillWrapper;
import com.calmeria.rd.kiosk.hw.sprial.module.chain.SprialCore;
import com.calmeria.rd.kiosk.hw.sprial.util.RunAfterBootService;
import com.calmeria.rd.kiosk.hw.sprial.wrapper.RefillFile;
import com.calmeria.rd.kiosk.intent.IntentCore;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class SettingsActivity extends AppCompatActivity implements View.OnLongClickListener  {


    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    private Button button5;
    private Button button6;
    private Button button7;
    private Button button8;
    private static Button buttonLast;
    private static SpiralSlotAdapter spiralSlotAdapter;
    private static ArrayList<SpiralVM> spiralVMArrayList;
    private static ArrayList<SpiralSlot> slotListShow;
    private static ArrayList<SpiralSlot>[] slotListShowTemp;
    private static ArrayList<SpiralSlot>[] slotListOnFileTemp;

    private static ArrayList<ArrayList<SpiralSlot>[]>    spiralTemp;
    private    static       String                  rowId;
    private static String rowIdLast;
    public static boolean clearKeyboard;

    public static boolean hasAutoRefillOnQ;
    public static boolean isOnWaitMachineIdle;
    public static boolean isOnMaunalRefill;
    public static boolean isAutoRefillFirstRun;
    public static boolean isJustAutoRefill;
    private static Context CTX;
    // Dialog
    AlertDialog.Builder builderDialog;
    AlertDialog alertDialog;
    AlertDialog.Builder builderDialog2;
    AlertDialog.Builder loadBuilderDialog;
    AlertDialog saveDialog;
    AlertDialog loadDialog;

    // Dialog UI
    Button close1;
    Button close2;
    Button closeLoad;
    Button buttonA;
    Button buttonB;
    Button buttonC;
    Button buttonD;
    Button buttonE;
    Button buttonF;
    Button detail_B1;
    TextView loading;
    ListView listView;

    // Result Dialog
    TextView resultTxt;
    TextView resultTitleTxt;
    public Timer tCSpiralTask;
    int spiralId = 0;
    ArrayList<Integer> delList = new ArrayList<>();
    private static RefillWrapper refill_obj;
    public static Thread thread_checkAutoRefillfile;
    public static Thread thread_checkMechineIdle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        initDataUI();
        // CTX is static and holds the application context, not this activity. Once set here or in
        // runAutoRefillService, it is not replaced.
        if (CTX == null) {
            CTX = getApplicationContext();
        }

        IntentCore.setCTX(CTX);

        // Check Permission
        if(!checkPermission(CTX)){
            requestPermission(this,CTX);
        }else{
            Intent startServiceIntent = new Intent(CTX, RunAfterBootService.class);
            CTX.startService(startServiceIntent);
            Log.d("SPIRAL/Activity", "Start Activity.");
        }

        Log.d("SPIRAL/Activity", "spiralHW=" + SprialCore.spiralHW);
        ProductListFragment.clear_lock();
        builderDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View DialogView = inflater.inflate(R.layout.result_dialog, null);
        builderDialog.setView(DialogView);
        alertDialog = builderDialog.create();
        // The AlertDialog installs its content view only in create(). Without this call the
        // findViewById lookups below return null, and setting the click listeners throws.
        alertDialog.create();
        alertDialog.setCanceledOnTouchOutside(false);
        resultTxt = (TextView) alertDialog.findViewById(R.id.resultText);
        resultTitleTxt = (TextView) alertDialog.findViewById(R.id.resultTitle);

        builderDialog2 = new AlertDialog.Builder(this);
        LayoutInflater inflater2 = getLayoutInflater();
        View DialogView2 = inflater2.inflate(R.layout.save_dialog, null);
        builderDialog2.setView(DialogView2);
        saveDialog = builderDialog2.create();
        saveDialog.create();
        saveDialog.setCanceledOnTouchOutside(false);
        close1 = (Button) saveDialog.findViewById(R.id.buttonClose);
        close1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveDialog.dismiss();
            }
        });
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
        closeLoad = (Button) loadDialog.findViewById(R.id.buttonLoadClose);
        closeLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDialog.dismiss();
            }
        });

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
        // Clears all eight spiral buttons, then selects spiral 1 as the starting one.
        setDeactive(button1);
        setDeactive(button2);
        setDeactive(button3);
        setDeactive(button4);
        setDeactive(button5);
        setDeactive(button6);
        setDeactive(button7);
        setDeactive(button8);
        setActive(button1);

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

        setRowActive(buttonA);

        Log.d("BEER", "Create New!!");
        // These arrays are static and shared with the auto-refill thread. Every row gets a fresh
        // empty list, so nothing carries over from an earlier instance.
        for (int y = 0; y < slotListShowTemp.length; y++) {
            this.slotListShowTemp[y] = null;
            this.slotListShowTemp[y] = new ArrayList<>();
        }
        for (int x = 0; x < slotListOnFileTemp.length; x++) {
            this.slotListOnFileTemp[x] = null;
            this.slotListOnFileTemp[x] = new ArrayList<>();
        }

        spiralTemp =null;
        spiralTemp = new ArrayList<>();
        // One entry for each of the 8 spirals. Each holds one list per row, sized like
        // slotListShowTemp. The slots stay null until onResume fills them after an auto refill.
        for(int c = 0 ; c < 8 ; c++){
            ArrayList[] temp = new ArrayList[slotListShowTemp.length];
            spiralTemp.add(temp);
        }


        listView = (ListView) findViewById(R.id.listView);
        spiralSlotAdapter = new SpiralSlotAdapter(this, R.layout.list_item, slotListShow);
        listView.setAdapter(spiralSlotAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only logs while ProductListFragment.lock is 0. Otherwise it does nothing.
                if (ProductListFragment.lock == 0) {
                    Log.d("test", "onItemClick: index = " + position);
                }
            }
        });

        // Hack OSK
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        // Start the periodic service task
        tCSpiralTask = new Timer();
        // Calls SprialServiceTask every second, starting at once, on the Timer's own thread rather
        // than the UI thread. The timer is cancelled in onDestroy.
        tCSpiralTask.scheduleAtFixedRate(new TimerTask(){
            @Override
            public void run() {
                SprialServiceTask();
            }
        },0, 1000);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("SPIRAL v1.0.31-Smoothie");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // isOnMaunalRefill is true only while this activity is in the foreground.
        isOnMaunalRefill = false;
        Log.d("BEER", "Start On pause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnMaunalRefill = true;
        Log.d("BEER", "Start On resume");
        if(isJustAutoRefill){
            Log.d("AUTO_REFILL", "Start On resume newResetAll()");
            refill_obj = null;
            // Spiral ids are 1-based: index 0 maps to spiral 1, up to index 7 mapping to spiral 8.
            // Each row is copied into a new list so that later edits do not touch the lists
            // returned by spiralHW.
            for (int i = 0; i < 8; i++) {
                int spiralId = i + 1;
                for (int row = 0; row < spiralTemp.get(i).length; row++) {
                    String row_str = getSlotListShowTempName(row);
                    ArrayList<SpiralSlot> load_onfile = SprialCore.spiralHW.getSlots(spiralId, row_str);
                    spiralTemp.get(i)[row] = new ArrayList(load_onfile);
                }
            }
            // Restores rowId to the last selected row before using it to choose which row's list
            // to show.
            int temp_id = getSlotListShowTempId(rowId = rowIdLast);
            slotListShow.clear();
            delList.clear();
            ArrayList<SpiralSlot> temp = new ArrayList(this.slotListShowTemp[temp_id]);
            slotListShow.addAll(temp);
            spiralSlotAdapter.notifyDataSetChanged();
        }


    }

    public static void runAutoRefillService(Context ctx) {
        // isAutoRefillFirstRun must be set to true elsewhere for this to do anything. Because it
        // is cleared here, later calls start no further threads until it is set again.
        if (isAutoRefillFirstRun) {
            CTX = ctx;
            isAutoRefillFirstRun = false;
            // The thread is kept in a local variable, so the static field of the same name is not
            // assigned here.
            Thread thread_checkAutoRefillfile = new Thread() {
                @Override
                public void run() {
                    loopCheckAutoRefillFile();
                }
            };
            thread_checkAutoRefillfile.start();
        }
    }

    private static final void loopCheckAutoRefillFile() {
        Log.d("AUTO_REFILL", "In loopCheckAutoRefillFile()");
        try {
            initDataUI();
            Log.d("AUTO_REFILL", "Create New!!");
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
            for(int c = 0 ; c < 8 ; c++){
                ArrayList[] temp = new ArrayList[slotListShowTemp.length];
                spiralTemp.add(temp);
            }
            // Check Load spiralTemp Data
            int i =0;
            boolean isSpiralTempIsNull = true;
            // spiralTemp is assigned just above, so this loop ends after its first pass and a
            // single one-second sleep.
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
        // Runs for the life of the process, checking for a refill file every 10 seconds. Each pass
        // catches its own exceptions so that one failure does not end the loop.
        while (true) {
            try {
                // isOnWaitMachineIdle is what keeps the ten-second loop from starting a second
                // idle-waiting thread while one is still waiting. It is set to true inside that
                // thread rather than here.
                if (!isOnWaitMachineIdle) {
                    Log.d("AUTO_REFILL", "Start checkAutoRefill ==============================================>\n\n\n");
                    if (!getCurrentAutoRefillFileName().equals("")) {
                        hasAutoRefillOnQ = true;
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
                Thread.sleep(10 * 1000);

            } catch (InterruptedException e) {
                RuntimeException ex = new RuntimeException(e);
                Log.d("AUTO_REFILL", "loopCheckAutoRefillFile Thread.sleep EX : " + ex.toString() + "Error : " + ex.getMessage());
            }
        }
    }

    private static final void loopCheckMechineIsIdle() {

        Log.d("AUTO_REFILL", "In loopCheckMechineIsIdle()");
        isOnWaitMachineIdle = true;
        // Re-reads the file name on every pass, so a file that appears or ages in the meantime can
        // replace the one that was found when this thread started.
        while (hasAutoRefillOnQ) {
            try {
                String fileName = getCurrentAutoRefillFileName();
                if (isMachineIdle()) {
                    startAutoReadRefill(fileName);
                    Log.d("AUTO_REFILL", "After Run startAutoReadRefill(" + fileName + ")");
                    Log.d("AUTO_REFILL", "After Run startAutoReadRefill the Set Flag isOnWaitMachineIdle to false");
                    // Clearing both flags ends this loop. It also lets the ten-second loop queue
                    // the next refill file on its following pass.
                    isOnWaitMachineIdle = false;
                    hasAutoRefillOnQ = false;
                } else {
                    Log.d("AUTO_REFILL", "Machine is not Idle");
                }

            } catch (Exception ex) {
                Log.d("AUTO_REFILL", "loopCheckMechineIsIdle EX : " + ex.toString()+ "Error : " + ex.getMessage());
                // A failed refill still clears both flags, so the same file can be picked up again
                // ten seconds later.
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
            thread_checkMechineIdle = null;

        }catch (Exception ex){
            Log.d("AUTO_REFILL", "loopCheckMechineIsIdle Thread.stop EX : " + ex.toString()+ "Error : " + ex.getMessage());

        }

    }


    /**
     * Returns the name of the oldest matching refill file in the folder, or "" when the folder
     * cannot be listed, nothing matches, or an exception is thrown. The regex takes only names
     * starting with "spiral-refill-on-" and ending in ".json". It rejects any name with "-used" or
     * "-error" anywhere after that prefix.
     */
    private static String getCurrentAutoRefillFileName() {
        String fileName = "";
        try {
            long maxDiff = 0;
            String currentFile = "";
            File directory = new File("/sdcard/coffeevending/refill/refill_on_use/");
            File[] files = directory.listFiles();
            if (files != null) {
                Log.d("AUTO_REFILL", "Size: " + files.length);

                for (int i = 0; i < files.length; i++) {
                    String name = files[i].getName();
                    Date mod_date = new Date(files[i].lastModified());
                    Date now = new Date(System.currentTimeMillis());


                    // Math.abs makes a file dated in the future count as old as well. For example,
                    // 90 s ahead and 90 s behind both give a diff of 90.
                    long diffInMillies = Math.abs(now.getTime() - mod_date.getTime());
                    long diff = TimeUnit.SECONDS.convert(diffInMillies, TimeUnit.MILLISECONDS);
                    String lastMod = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mod_date);
                    String regex = "^spiral-refill-on-(?!.*-used|.*-error).*\\.json$";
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
            fileName = currentFile;
        }catch (Exception ex){
            Log.d("AUTO_REFILL", "getCurrentAutoRefillFileName EX : " + ex.toString()+ "Error : " + ex.getMessage());
        }
        Log.d("AUTO_REFILL", "Current FileName is :" + fileName);
        return fileName;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("BEER", "Start Destroy.");
        // slotListShow is static and shared with the adapter, so it is emptied when the activity
        // goes.
        if (slotListShow != null) {
            slotListShow.clear();
        }
        Log.d("SPIRAL/Activity", "onDestroy.");
        tCSpiralTask.cancel();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        }
    }

    public void showRefillList(ArrayList<RefillFile> refillList){
        RefillListFragment.newInstance(refillList).show(getFragmentManager(),"TEST");
    }

    public void buttonRefill(View v){
        Toast toast = Toast.makeText(getApplicationContext(), "Read Refill Recipe", Toast.LENGTH_SHORT);
        toast.show();
        try {
            ArrayList<RefillFile> refillList = new ArrayList<>();
            File directory = new File("/sdcard/coffeevending/record/");
            // If the folder cannot be listed, files is null. The resulting NullPointerException is
            // caught below and shown as an error toast.
            File[] files = directory.listFiles();
            Log.d("Files", "Size: " + files.length);
            int matchCount = 0;
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                Date mod_date = new Date(files[i].lastModified());
                Date now = new Date(System.currentTimeMillis());


                long diffInMillies = Math.abs(now.getTime() - mod_date.getTime());
                // DAYS.convert truncates, so a file 6 days and 23 hours old counts as 6 and is
                // listed. One exactly 7 days old is left out.
                long diff = TimeUnit.DAYS.convert(diffInMillies, TimeUnit.MILLISECONDS);
                String lastMod = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mod_date);
                String regex = "^spiral-refill-order-(?!.*-used).*\\.json$";

                if (name.matches(regex)) {
                    Log.d("BEER", "Match FileName:" + name + "|| Diff Date : " + diff + "|| Last Mod : " + lastMod);
                    if (diff < 7) {
                        // Takes the fourth dash-separated part and cuts it at the first dot.
                        // "spiral-refill-order-1234.json" gives "1234", and
                        // "spiral-refill-order-12-34.json" gives "12".
                        String id = name.split("-")[3].split("\\.")[0];
                        lastMod = lastMod + "    ID : " + id;
                        RefillFile newFile = new RefillFile(lastMod, files[i].getName());
                        refillList.add(newFile);
                        matchCount++;
                    }
                }
            }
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

    public void buttonPreview(View v) {

        Log.d("BEER", "Preview!");
        FragmentManager fm = getSupportFragmentManager();

        PreviewFragment.newInstance("P1","P2").show(fm,PreviewFragment.TAG);
    }

    /**
     * Functions
     */
    public void clearKeyboard() {
        View v = this.getWindow().getDecorView().getRootView();
        InputMethodManager imm = (InputMethodManager) this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private int getCurrentSpiralId(){
        int id = 0;
        // buttonLast picks an index from 0 to 7, so spiralVMArrayList needs at least eight
        // entries. Any other button id leaves the result at 0.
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

        return id;
    }
    private static String getCurrentSpiralChildMachineId(){
        String id = "";
        // Uses the same button-to-index mapping as getCurrentSpiralId. It returns "" for a button
        // id that is not listed.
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

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d("SPIRAL/Activity", "onWindowFocusChanged." + hasFocus);
        // Hides the keyboard only when focus is gained, not when it is lost.
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
