/*
 * Runs as an Android service that links broadcast intents from the kiosk side and native JNI calls
 * to spiral hardware modules, all through one shared SpiralHW instance. Command, verify and sell
 * broadcasts become JSON requests sent with JNISprialSendMsg. Register, heartbeat and
 * command-result broadcasts are acknowledged back over the native link. Sell requests wait in the
 * command list with a two-minute deadline, and results wait in commandResult. A one-second handler
 * tick pairs the two by ref, reports each outcome through SendSpiralResult or
 * SendSpiralResultCounter, and times out unanswered sells with code -99. onStartCommand creates
 * spiralHW, which the receiver, the tick and the static entry points all dereference.
 */
package com.calmeria.rd.kiosk.hw.sprial.module.chain;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.calmeria.rd.kiosk.hw.sprial.DevService;
import com.calmeria.rd.kiosk.hw.sprial.util.FileCleaner;
import com.calmeria.rd.kiosk.intent.IntentCore;
import com.calmeria.rd.kiosk.intent.IntentFactory;
import com.zalvoLia.ActInterfaceIntent;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class SprialCore extends Service {

     private static final String TAG = "CHAIN";
     private static final String TAG_BOOT_SERVICE = "SPIRAL";

    // Used to load the 'native-lib' library on application startup.
    static {
        // The library loads in the static initializer, so the native methods below are bound
        // before any of them can be called; if loading fails, class initialization fails.
        System.loadLibrary("native-lib");
    }

    public static native String JNIDummyServiceTask();
    public static native String JNISprialServiceTask();
    /**
     * Sends a JSON string to the module connection identified by cid; callers skip the send when a
     * command carries cid 0.
     */
    public static native int JNISprialSendMsg(int cid, String s);
    /**
     * Acknowledges a frame on connection cid; the register and cmdresult branches always pass 1,
     * while the heartbeat branch passes the status returned by spiralHW.heartbeat.
     */
    public static native int JNISprialSendRes(int cid, int s);
    public static native int JNISprialSendReboot(int cid);

    /**
     * Static, so static methods can reach the service context; it is reassigned in both onCreate
     * and onStartCommand.
     */
    public static Context CTX;
    /**
     * Replaced with a fresh instance on every onStartCommand, which discards whatever state the
     * previous instance held.
     */
    public static SpiralHW spiralHW;

    /**
     * Sell requests still awaiting a module result, each carrying its deadline; entries are added
     * by the sell and sellcounter branches and removed only by the tick.
     */
    public ArrayList<CommandResult> command = new ArrayList<>();
    /**
     * Results parsed from cmdresult broadcasts; the tick drains this list completely on every
     * pass.
     */
    public ArrayList<CommandResult> commandResult = new ArrayList<>();

    public static Timer tCCommandTask;

    //----------Handler-------------------
    private Handler handler;
    /**
     * Start guard for the tick: 99 means not running, RunHandleTimeoutTask sets it to 10, and
     * onDestroy puts it back to 99; as a static field it is shared across service instances.
     */
    static int CPU_CFG = 99;

    //-------------Test mode------------
    public static enum ModeTest{
        NOTTEST,
        TESTSUCCESS,
        TESTSUCCESSANDFAIL,
    };
    public static ModeTest spiralTestMode = ModeTest.NOTTEST;
    /**
     * Cycles 1, 2 and back to 0 in TESTSUCCESSANDFAIL mode; changing the mode does not reset it.
     */
    private static int counterTESTSUCCESSANDFAIL = 0;

    //----------------------------------------------------

    private static final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");

    private static boolean debug_intent = false;
    /**
     * The per-branch debug logs in the receiver print when either debug_fn_last or debug_fn_full
     * is true, so with these values they always print.
     */
    private static boolean debug_fn_last = true;
    private static boolean debug_fn_full = false;


    /**
     * Only logs; receiver registration happens in onCreate and hardware setup in onStartCommand.
     */
    public SprialCore() {

        Log.d(TAG_BOOT_SERVICE, "SpiralCore");
    }


    @Override
    public IBinder onBind(Intent intent){
        // Returning null means clients cannot bind, so the service only runs when started.
        return null;
    }

    private IntentFilter mIntentFilter;

    @Override
    public void onCreate(){
        Log.d(TAG_BOOT_SERVICE, "SpiralCore.onCreate() with Intent ^^");
        // The filter from IntentFactory decides which actions reach mReceiver; onDestroy
        // unregisters the same receiver, so the two calls must stay paired.
        mIntentFilter = IntentFactory.CreateIntentFilterForHWSpiral();
        this.registerReceiver(mReceiver, mIntentFilter);
        CTX = this;
        IntentCore.setCTX(this);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        Log.d(TAG_BOOT_SERVICE, "SpiralCore.onStartCommand() with STICKY=" + DevService.ENABLE_STICKY);
        CTX = this;
        IntentCore.setCTX(this);

        // onStartCommand can run more than once per service instance, and each run rebuilds the
        // hardware model from storage.
        spiralHW = new SpiralHW();
        spiralHW.checkModeCounter();//check counter

        spiralHW.loadProduct();
        // A negative return from loadCfg means no configuration was loaded, so default_init
        // supplies one; the XML version loads after either path.
        int loadfail = spiralHW.loadCfg();
        if(loadfail<0) spiralHW.default_init();        //set default config
        spiralHW.loadXMLVersion();

        //Start the timeout handler
        RunHandleTimeoutTask();

        //Remove old log files
        FileCleaner.deleteOldFiles(folderPath, 10);

        // Any value other than 1 falls through to START_NOT_STICKY.
        if (DevService.ENABLE_STICKY == 1) {
            return START_STICKY; // run until explicitly stopped.
        }
        return START_NOT_STICKY; // run while App run.
     }


    /***********************************************
     *              T I M E R / C C O M M A N D
     ***********************************************/
    @Override
    public void onDestroy() {
        Log.d(TAG_BOOT_SERVICE, "SpiralCore.onDestroy() ...");
        // Receiver removal is required because it was registered against this service in onCreate.
        this.unregisterReceiver(mReceiver);
        // When the tick was never started, handler is null, and CPU_CFG keeps its current value.
        if (handler != null) {
            handler.removeCallbacks(runnableCode);
            // Resetting to 99 lets the next RunHandleTimeoutTask post a new tick chain.
            CPU_CFG = 99;
        }
    }

    //------------Timer config----------------
   private int catalogUpdateCountdown = 180;
   /**
    * Both countdowns drop by one per one-second tick: the catalog refresh fires every 180 ticks
    * and the status snapshot every 60.
    */
   private int M1Timer = 60;
   /**
    * Passed to FileCleaner.deleteOldFiles in onStartCommand with the argument 10.
    */
   String folderPath = "/mnt/sdcard/coffeevending/taobin_project/spiral/log";

    //---------------------
    public void RunHandleTimeoutTask ()
    {
        // The guard allows only one self-reposting runnable chain; a second call while CPU_CFG is
        // 10 does nothing.
        if (CPU_CFG == 99) {
            CPU_CFG = 10;
            // The no-argument Handler binds to the calling thread's looper, here the main thread
            // from onStartCommand; the receiver is also registered without a handler, so the tick
            // and onReceive both run on the main thread and do not touch the lists at the same
            // time.
            handler = new Handler();
            handler.post(runnableCode);
        }
    }

    //--------check every 1 second------
    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            SpiralCommandHandleTimeoutTask();
            // The next run is scheduled 1000 ms after this run finishes, so the period is one
            // second plus the task's own time.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Each tick runs three phases in order: merge received results into pending commands, report
     * and retire finished or expired commands, then advance the two periodic countdowns.
     */
    public void SpiralCommandHandleTimeoutTask(){
        spiralHW.hbCountDown();

        ArrayList<CommandResult> rRemove = new ArrayList<>();
        // Each result is compared with every pending command by ref; a match copies result and
        // errCode and marks receive as 1.
        for (CommandResult c_result : commandResult) {
            for (CommandResult c_command : command) {
                // Logs once per result-command pair, so 3 results and 4 pending commands produce
                // 12 lines.
                Log.d(TAG_BOOT_SERVICE, "SpiralCore.SpiralCommandHandleTimeoutTask " +c_result.result+","+ c_command.errCode);
                if (c_result.ref.equals(c_command.ref)) {
                    c_command.result = c_result.result;
                    c_command.errCode = c_result.errCode;
                    c_command.receive = 1;
                }
            }
            // Every result is queued for removal after one pass, matched or not, so a result whose
            // ref has no pending command is discarded.
            rRemove.add(c_result);
        }

        // Removal happens after the loop because removing inside a for-each over an ArrayList
        // throws ConcurrentModificationException.
        for (CommandResult r : rRemove) {
            commandResult.remove(r);
        }

        // One timestamp serves the whole pass, so every deadline is compared against the same
        // instant.
        Date check = Calendar.getInstance().getTime();
        ArrayList<CommandResult> cRemove = new ArrayList<>();
        for (CommandResult c : command) {
            // The receive check comes before the deadline check, so a result merged in this tick
            // is reported even if its deadline has already passed.
            if (c.receive == 1) {
                spiralHW.CheckErrorCode(c.errCode, c.command);
                if(!spiralHW.counterStrikeMode){
                    SendSpiralResult(c.ref, c.result, c.errCode);
                }else{
                    // In counter mode the report also carries the device name and the four var
                    // fields of the original command.
                    String[] values = {c.command.var1,c.command.var2,c.command.var3,c.command.var4};
                    SendSpiralResultCounter(c.deviceName,c.ref, c.result, c.errCode,values );
                }
                cRemove.add(c);
            } else if (check.after(c.timeout)){
                spiralHW.CheckErrorCode("-99", c.command);
                if(!spiralHW.counterStrikeMode){
                    SendSpiralResult(c.ref, "ERROR", "-99");
                }
                else{
                    String[] values = {c.command.var1,c.command.var2,c.command.var3,c.command.var4};
                    SendSpiralResultCounter(c.deviceName,c.ref, "ERROR", "-99",values );
                }
                cRemove.add(c);
            }
        }

        // Deferred removal for the same reason as above; a command with no result and an unexpired
        // deadline stays for the next tick.
        for (CommandResult r : cRemove) {
            command.remove(r);
        }
        //////////////////////////////////////////////////////////////
        catalogUpdateCountdown--;
        // Starting from 180, this fires on the 180th tick and then resets; the argument 1 matches
        // the Cache value that the catalogupdate branch routes to setPageCatalogCache.
        if(catalogUpdateCountdown<= 0){
            catalogUpdateCountdown = 180;
            IntentCore.SendSpiralCatalogUpdate(1); //Cache = 1
        }
        M1Timer--;
        // Fires on every 60th tick and asks spiralHW for a status snapshot.
        if(M1Timer<= 0){
            M1Timer = 60;
            spiralHW.toStatusJson();
        }

    }

    /***********************************************
     *              P U B L I C   F U N C T I O N
     ***********************************************/
    public static void SendSpiralResult(String ref, String result, String errCode) {
        // ref is only logged; the outcome goes out as IntentCore variables. LastMakeSpiralResult
        // gets 1 for success and 2 for failure, while VALID and INVALID leave it alone and raise
        // EventCheck. Any other result string sends nothing.
        Log.d(TAG_BOOT_SERVICE, "SpiralCore.SendSpiralResult("+ref+", "+result+", "+errCode+")\r\n");
        switch(spiralTestMode){
            case NOTTEST:{
                if (result.equals("OK")) {
                    IntentCore.SendVarStr("LastMakeSpiralResult", "1");
                    IntentCore.SendVarStr("MachineSpiralStage", "spiral-success");
                    IntentCore.SendVarStr("MachineSpiralErrorCode", ("" + 0));

                } else if (result.equals("ERROR")) {
                    IntentCore.SendVarStr("LastMakeSpiralResult", "2");
                    IntentCore.SendVarStr("MachineSpiralStage", "spiral-failed");
                    IntentCore.SendVarStr("MachineSpiralErrorCode", errCode);
                }else if (result.equals("VALID")) {
                    IntentCore.SendVarStr("MachineSpiralStage", "spiral-valid");
                    IntentCore.SendVarStr("MachineSpiralErrorCode", ("" + 0));
                    IntentCore.SendEventEvaluate("EventCheck");
                }
                else if (result.equals("INVALID")) {
                    IntentCore.SendVarStr("MachineSpiralStage", "spiral-invalid");
                    IntentCore.SendVarStr("MachineSpiralErrorCode", errCode);
                    IntentCore.SendEventEvaluate("EventCheck");
                }
                break;
            }
            // In this mode an ERROR is reported exactly like OK, with stage spiral-success and
            // code 0; VALID and INVALID behave as in normal mode.
            case TESTSUCCESS:{
                if (result.equals("OK")) {
                    IntentCore.SendVarStr("LastMakeSpiralResult", "1");
                    IntentCore.SendVarStr("MachineSpiralStage", "spiral-success");
                    IntentCore.SendVarStr("MachineSpiralErrorCode", ("" + 0));

                } else if (result.equals("ERROR")) {
                    IntentCore.SendVarStr("LastMakeSpiralResult", "1");
                    IntentCore.SendVarStr("MachineSpiralStage", "spiral-success");
                    IntentCore.SendVarStr("MachineSpiralErrorCode", ("" + 0));
                }else if (result.equals("VALID")) {
                    IntentCore.SendVarStr("MachineSpiralStage", "spiral-valid");
                    IntentCore.SendVarStr("MachineSpiralErrorCode", ("" + 0));
                    IntentCore.SendEventEvaluate("EventCheck");
                }
                else if (result.equals("INVALID")) {
                    IntentCore.SendVarStr("MachineSpiralStage", "spiral-invalid");
                    IntentCore.SendVarStr("MachineSpiralErrorCode", errCode);
                    IntentCore.SendEventEvaluate("EventCheck");
                }
                break;
            }
            case TESTSUCCESSANDFAIL:{
                // The counter advances on every call, including verify results. Three sells in a
                // row therefore report success, then failed with code 1, then success; a verify in
                // between shifts this alternation.
                counterTESTSUCCESSANDFAIL++;
                if(counterTESTSUCCESSANDFAIL == 1){
                    if (result.equals("OK")) {
                        IntentCore.SendVarStr("LastMakeSpiralResult", "1");
                        IntentCore.SendVarStr("MachineSpiralStage", "spiral-success");
                        IntentCore.SendVarStr("MachineSpiralErrorCode", ("" + 0));

                    } else if (result.equals("ERROR")) {
                        IntentCore.SendVarStr("LastMakeSpiralResult", "1");
                        IntentCore.SendVarStr("MachineSpiralStage", "spiral-success");
                        IntentCore.SendVarStr("MachineSpiralErrorCode", ("" + 0));
                    }else if (result.equals("VALID")) {
                        IntentCore.SendVarStr("MachineSpiralStage", "spiral-valid");
                        IntentCore.SendVarStr("MachineSpiralErrorCode", ("" + 0));
                        IntentCore.SendEventEvaluate("EventCheck");
                    }
                    else if (result.equals("INVALID")) {
                        IntentCore.SendVarStr("MachineSpiralStage", "spiral-invalid");
                        IntentCore.SendVarStr("MachineSpiralErrorCode", errCode);
                        IntentCore.SendEventEvaluate("EventCheck");
                    }
                }else if(counterTESTSUCCESSANDFAIL == 2){
                    if (result.equals("OK")) {
                        IntentCore.SendVarStr("LastMakeSpiralResult", "2");
                        IntentCore.SendVarStr("MachineSpiralStage", "spiral-failed");
                        IntentCore.SendVarStr("MachineSpiralErrorCode", "1");

                    } else if (result.equals("ERROR")) {
                        IntentCore.SendVarStr("LastMakeSpiralResult", "2");
                        IntentCore.SendVarStr("MachineSpiralStage", "spiral-failed");
                        IntentCore.SendVarStr("MachineSpiralErrorCode", "1");
                    }else if (result.equals("VALID")) {
                        IntentCore.SendVarStr("MachineSpiralStage", "spiral-valid");
                        IntentCore.SendVarStr("MachineSpiralErrorCode", ("" + 0));
                        IntentCore.SendEventEvaluate("EventCheck");
                    }
                    else if (result.equals("INVALID")) {
                        IntentCore.SendVarStr("MachineSpiralStage", "spiral-invalid");
                        IntentCore.SendVarStr("MachineSpiralErrorCode", errCode);
                        IntentCore.SendEventEvaluate("EventCheck");
                    }
                    // The reset after the second call makes the next call count as 1 again.
                    counterTESTSUCCESSANDFAIL = 0;
                }

                break;
            }
        }
    }

    /**
     * Used for immediate failures in the sellcounter branch, where the command's var fields are
     * not reported.
     */
    public static void SendSpiralResultCounter(String devName,String ref, String result, String errCode) {
        Log.d(TAG_BOOT_SERVICE, "SpiralCore.SendSpiralResultCounter("+devName+", "+ref+", "+result+", "+errCode+")\r\n");

        IntentCore.SendSpiralResultCounter(devName,ref,result, errCode);
    }
    /**
     * Used by the tick, which passes the four var fields of the original command.
     */
    public static void SendSpiralResultCounter(String devName,String ref, String result, String errCode,String[] var) {
        Log.d(TAG_BOOT_SERVICE, "SpiralCore.SendSpiralResultCounter("+devName+", "+ref+", "+result+", "+errCode+")\r\n");

        IntentCore.SendSpiralResultCounter(devName,ref,result, errCode,var);
    }


    /***********************************************
     *              F R O M    M A I N    S E R V I C E
     ***********************************************/
    public static void spiralPutMsg(int cid, String s) {
        // Parses a JSON frame and forwards it through IntentCore by its Pt type. Pt, Tid and Sid
        // are required: if any is missing, getString throws JSONException, the trace is printed
        // and nothing is forwarded. An unknown Pt is silently ignored.
        Log.d(TAG_BOOT_SERVICE, "SpiralCore.spiralPutMsg(" + s + ") ...");

        try {
            JSONObject obj = new JSONObject(s);

            String event = obj.getString("Pt");
            String tid = obj.getString("Tid");
            String sid = obj.getString("Sid");
            String liftInit;

            switch (event) {
                case "reg":
                    String cfg = obj.getString("SlotCfg");
                    String ver = obj.getString("Ver");
                    // LiftInit is optional: a missing value stays 0, "3" becomes 3, and a
                    // non-numeric string such as "abc" falls back to 0.
                    liftInit = obj.optString("LiftInit", null);
                    int liftInitInt = 0;
                    if(liftInit != null){
                        try{
                            liftInitInt = Integer.parseInt(liftInit);
                        }catch(NumberFormatException e){
                            liftInitInt = 0;
                        }

                    }
                    IntentCore.SendSpiralRegister(cid, tid, sid, cfg, ver,liftInitInt);
                    break;
                case "hb":
                    // Each type's own fields are required too; for example, a hb frame without Err
                    // is dropped through the same JSONException path.
                    String aca = obj.getString("Aca");
                    String sts = obj.getString("Sts");
                    String err = obj.getString("Err");
                    IntentCore.SendSpiralHeartbeat(cid, tid, sid, sts, aca, err);
                    break;

                case "cmd":
                    String ref = obj.getString("Ref");
                    String res = obj.getString("Res");
                    String act = obj.getString("Act");
                    IntentCore.SendSpiralCommandResult(cid, tid, sid, act, ref, res);
                    break;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * cid is only logged; the upgrade is started by sid converted to a string.
     */
    public static void spiralUpgrade(int cid, int sid) {
        Log.d(TAG_BOOT_SERVICE, "SpiralCore.spiralUpgrade(" + cid + "," + sid + ") ...");
        spiralHW.startUpgrade(String.valueOf(sid));
    }

    /***********************************************
     *              R E C E I V E   F R O M    I N T E N T
     ***********************************************/
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("CHAIN/IC07", intent.toString());
            // Every branch runs inside this try, so any exception, such as calling equals on a
            // missing string extra, is only logged and the broadcast is dropped.
            try {
                // These two actions match and do nothing, which keeps them out of the later
                // branches.
                if (intent.getAction().equals("com.calmeria.rd.kiosk.engine.chain.kill2")) {
                    // chain engine control actions are ignored here
                } else if (intent.getAction().equals("com.calmeria.rd.kiosk.engine.chain.start")) {
                    // chain engine control actions are ignored here
                }
                else if (intent.getAction().equals("com.calmeria.rd.kiosk.hw.spiral.command")) {
                    String command = intent.getStringExtra("Command");
                    String sid = intent.getStringExtra("Sid");
                    String row = intent.getStringExtra("Row");
                    String column = intent.getStringExtra("Column");
                    String elevator = intent.getStringExtra("Elevator");

                    if( debug_fn_last == true || debug_fn_full == true) {
                        Log.d("CHAIN/IC07", "HWSpiral.Command(\"" + command + "\")\r\n");
                    }

                    // The ref is the current time formatted to the second, so two commands issued
                    // in the same second get the same ref.
                    Timestamp t = new Timestamp(System.currentTimeMillis());
                    String ref = sdf1.format(t);
                    spiralHW.setLastCommand(ref);
                    // An unrecognised command leaves c null, and nothing is sent.
                    Command c = null;
                    if (command.equals("unlock")) {
                        c = spiralHW.Unlock(ref, sid, row, column, elevator);
                    } else if (command.equals("ws.read")) {
                        c = spiralHW.WS_Read(ref, sid);
                    } else if (command.equals("ws.setzero")) {
                        c = spiralHW.WS_Zero(ref, sid);
                    } else if (command.equals("ws.calibrate")) {
                        c = spiralHW.WS_Calibrate(ref, sid);
                    } else if (command.equals("test")) {
                        c = spiralHW.Test(ref, sid, row);
                    } else if (command.equals("ws.readmin")) {
                        c = spiralHW.WS_Read_MIN (ref, sid);
                    }else if (command.equals("ws.writemin")) {
                        c = spiralHW.WS_Write_MIN(ref, sid,elevator);
                    } else if (command.equals("reboot")) {
                        // reboot bypasses the Command path and goes straight to the native reboot
                        // call, but only when GetCid finds a positive connection id.
                        int cid = spiralHW.GetCid(sid);
                        if (cid > 0) {
                            JNISprialSendReboot(cid);
                        }
                    }

                    // These commands are sent but never queued in command, so they get no
                    // deadline; their cmdresult entries find no match and are discarded at the
                    // next tick.
                    if (c != null) {
                        if (c.cid != 0 && c.reqJson != null) {
                            JNISprialSendMsg(c.cid, c.reqJson.toString());
                        }
                    }
                }
                else if (intent.getAction().equals("com.calmeria.rd.kiosk.hw.spiral.verify")) {
                    String productCode = intent.getStringExtra("ProductCode");
                    String ref = intent.getStringExtra("Ref");

                    if( debug_fn_last == true || debug_fn_full == true) {
                        Log.d("CHAIN/IC07", "HWSpiral.Verify(\"" + productCode + "\",\"" + ref + "\")\r\n");
                    }

                    // Verify returning 1 maps to VALID and any other value to INVALID, always with
                    // an empty error code; both go through SendSpiralResult, so the test modes and
                    // the alternation counter apply.
                    int verifyOk = spiralHW.Verify(ref,productCode);
                    if (verifyOk == 1) {
                        SendSpiralResult(ref, "VALID", "");
                    } else {
                        SendSpiralResult(ref, "INVALID", "");
                    }
                }
                else if (intent.getAction().equals("com.calmeria.rd.kiosk.hw.spiral.verifycart")) {
                    String productCode = intent.getStringExtra("ProductCode");
                    String ref = intent.getStringExtra("Ref");

                    if( debug_fn_last == true || debug_fn_full == true) {
                        Log.d("CHAIN/IC07", "HWSpiral.Verify(\"" + productCode + "\",\"" + ref + "\")\r\n");
                    }


                    // Same as verify, but the count of that product code from getCountbyPDCode is
                    // passed as well.
                    int verifyOk = spiralHW.VerifyCart(ref,productCode,spiralHW.getCountbyPDCode(productCode));                            //----------Check Verify---------------
                    if (verifyOk == 1) {
                        SendSpiralResult(ref, "VALID", "");
                    } else {
                        SendSpiralResult(ref, "INVALID", "");
                    }
                }
                else if(intent.getAction().equals("com.calmeria.rd.kiosk.hw.spiral.sell")) {
                    // In counter mode a plain sell broadcast is ignored entirely and no result is
                    // reported; sellcounter handles that mode.
                    if(!spiralHW.counterStrikeMode)
                    //if-------------Check Counter Strike Mode--------
                    {
                        String productCode = intent.getStringExtra("ProductCode");
                        String ref = intent.getStringExtra("Ref");

                        if( debug_fn_last == true || debug_fn_full == true) {
                            Log.d("CHAIN/IC07", "HWSpiral.Sell(\"" + productCode + "\",\"" + ref + "\")\r\n");
                        }

                        Command c = spiralHW.Sell(ref,productCode);

                        // A null command, or one without cid or request JSON, fails at once with
                        // ERROR -1 and is never queued.
                        if (c != null) {
                            if (c.cid != 0 && c.reqJson != null) {
                                JNISprialSendMsg(c.cid, c.reqJson.toString());

                                // The deadline is two minutes from now; the tick enforces it.
                                Calendar addTime = Calendar.getInstance();
                                addTime.setTime(new Date());
                                addTime.add(Calendar.MINUTE, 2);
                                Date m2 = addTime.getTime();
                                // The arguments are ref, empty result, empty errCode, deadline,
                                // the command and an empty device name. The local named
                                // commandResult is only this entry, and it goes into the pending
                                // command list, not the result list.
                                CommandResult commandResult = new CommandResult(ref,"","",m2,c,"");
                                command.add(commandResult);
                            } else {
                                SendSpiralResult(ref, "ERROR", "-1");
                            }
                        } else {
                            SendSpiralResult(ref, "ERROR", "-1");
                        }
                    }
                }
                else if(intent.getAction().equals("com.calmeria.rd.kiosk.hw.spiral.cartAct")) {
                    String act = intent.getStringExtra("Act");
                    String productCode = intent.getStringExtra("ProductCode");
                    String ref = intent.getStringExtra("Ref");
                    // A null Act throws inside the outer try and is logged; unknown values match
                    // no case and do nothing.
                    switch (act){
                        case"ADDCART":{
                            // Adds to the cart only when some slot knows the product code;
                            // otherwise nothing happens.
                            ProductInfo pid = getDataInfobyProductCode(productCode);
                            if (pid != null) spiralHW.addCartSpiral(productCode,pid.getPdImage(),pid.getPdName(),pid.getPdNameE(),pid.getPrice(),1);
                            break;
                        }
                        case"DELETECART":{
                            spiralHW.removeCartSpiral(productCode);
                            break;
                        }
                        case"CLEARCART":{
                            spiralHW.clearAllCartSpiral();
                            break;
                        }
                        case"PAYSUCCESS":{
                            spiralHW.paysuccessCartSpiral(productCode);
                            break;
                        }
                        case"PAYFAIL":{
                            spiralHW.payfailCartSpiral(productCode);
                            break;
                        }
                        // These cases change the static reporting mode that SendSpiralResult
                        // switches on; they are carried on the cart action broadcast.
                        case"TESTSUCCESS":{
                            spiralTestMode = ModeTest.TESTSUCCESS;
                            break;
                        }
                        case"CLEARTEST":{
                            spiralTestMode = ModeTest.NOTTEST;
                            break;
                        }
                        case"TESTSUCCESSANDFAIL":{
                            spiralTestMode = ModeTest.TESTSUCCESSANDFAIL;
                            break;
                        }
                    }
                }
                else if(intent.getAction().equals("com.calmeria.rd.kiosk.hw.spiral.sellcounter")) {
                    //if-------------Check Counter Strike Mode--------
                    if(spiralHW.counterStrikeMode){
                        String deviceName = intent.getStringExtra("DeviceName");
                        String productCode = intent.getStringExtra("ProductCode");
                        String ref = intent.getStringExtra("Ref");

                        if( debug_fn_last == true || debug_fn_full == true) {
                            Log.d("CHAIN/IC07", "HWSpiral.SellCounter(\"" + productCode + "\",\"" + ref + "\")\r\n");
                        }

                        Command c = spiralHW.Sell(ref,productCode);

                        if (c != null) {
                            if (c.cid != 0 && c.reqJson != null) {
                                JNISprialSendMsg(c.cid, c.reqJson.toString());

                                Calendar addTime = Calendar.getInstance();
                                addTime.setTime(new Date());
                                addTime.add(Calendar.MINUTE, 2);
                                Date m2 = addTime.getTime();
                                CommandResult commandResult = new CommandResult(ref,"","",m2,c,deviceName);
                                command.add(commandResult);
                            } else {
                                SendSpiralResultCounter(deviceName,ref, "ERROR", "-1");
                            }
                        } else {
                            SendSpiralResultCounter(deviceName,ref, "ERROR", "-1");
                        }
                    }
                }
                else if (intent.getAction().equals("com.calmeria.rd.kiosk.hw.spiral.register")) {
                    // Cid defaults to 0 when the extra is missing.
                    int cid = intent.getIntExtra("Cid", 0);
                    String tid = intent.getStringExtra("Tid");
                    String sid = intent.getStringExtra("Sid");
                    String sCfg = intent.getStringExtra("SlotCfg");
                    String version = intent.getStringExtra("Ver");
                    int lift = intent.getIntExtra("LiftInit",0);

                    if( debug_fn_last == true || debug_fn_full == true) {
                        Log.d("CHAIN/IC07", "HWSpiral.Register(\"" + sid + "," + sCfg + "\")\r\n");
                    }


                    // The frame is acknowledged before registration is attempted, so the
                    // acknowledgment is sent whatever register returns.
                    JNISprialSendRes(cid, 1);          //get and res
                    int st = spiralHW.register(cid, sid, sCfg,version,lift);
                    // Only status 0 earns the JSON reg reply; other statuses get the
                    // acknowledgment alone. JSONObject.put can throw JSONException, which the
                    // outer catch absorbs.
                    if (st == 0) {
                        JSONObject resData = new JSONObject();
                        resData.put("Tid", tid);
                        resData.put("Sid", sid);
                        resData.put("Pt", "reg");
                        resData.put("Res", "ok");
                        resData.put("Reply", "no");
                        JNISprialSendMsg(cid, resData.toString());
                    }

                }
                else if (intent.getAction().equals("com.calmeria.rd.kiosk.hw.spiral.heartbeat")) {
                    int cid = intent.getIntExtra("Cid", 0);
                    String tid = intent.getStringExtra("Tid");
                    String sid = intent.getStringExtra("Sid");
                    String sts = intent.getStringExtra("Sts");
                    String aca = intent.getStringExtra("Aca");
                    String err = intent.getStringExtra("Err");

                    if( debug_fn_last == true || debug_fn_full == true) {
                        Log.d("CHAIN/IC07", "HWSpiral.Heartbeat(\"" + sid + "\")\r\n");
                    }

                    // Unlike register, the acknowledgment carries the heartbeat status, and the
                    // JSON reply below is sent whatever that status is.
                    int st = spiralHW.heartbeat(cid, sid, sts, aca, err);
                    JNISprialSendRes(cid, st);

                    JSONObject resData = new JSONObject();
                    resData.put("Tid", tid);
                    resData.put("Sid", sid);
                    resData.put("Pt", "hb");
                    resData.put("Res", "ok");
                    resData.put("Reply", "no");
                    JNISprialSendMsg(cid, resData.toString());
                }
                else if (intent.getAction().equals("com.calmeria.rd.kiosk.hw.spiral.cmdresult")) {
                    int cid = intent.getIntExtra("Cid", 0);
                    String tid = intent.getStringExtra("Tid");
                    String sid = intent.getStringExtra("Sid");
                    String act = intent.getStringExtra("Act");
                    String ref = intent.getStringExtra("Ref");
                    String res = intent.getStringExtra("Res");

                    if( debug_fn_last == true || debug_fn_full == true) {
                        Log.d("CHAIN/IC07", "HWSpiral.CmdResult(\"" + act + "," + ref + "," + res + "\")\r\n");
                    }

                    spiralHW.setLastResult(act, ref, res);
                    String result = "";
                    String errCode = "";
                    // Mapping: "success/0" and "failed/8" both give OK with an empty code.
                    // Anything else gives ERROR, with the code taken from the part after the slash
                    // only when there are exactly two parts, so "failed/3" gives code 3 while
                    // "failed" or "a/b/c" give an empty code.
                    if (!"success/0".equals(res)) {
                        if (res.equals("failed/8")) {
                            result = "OK";
                            errCode = "";
                        } else {
                            // The limit -1 keeps trailing empty parts, so "failed/" splits into
                            // two parts and yields ERROR with an empty code.
                            String[] array = res.split("\\/", -1); // split "status/code" on '/'
                            result = "ERROR";
                            if (array.length == 2) {
                                errCode = array[1];
                            }
                        }
                    } else {
                        result = "OK";
                    }
                    // The result is queued without a deadline or command; the next tick, within
                    // about a second, pairs it with a pending sell by ref.
                    CommandResult c_result = new CommandResult(ref, result, errCode, null,null,"");
                    commandResult.add(c_result);

                    // Every cmdresult frame is acknowledged with 1, whatever the result.
                    JNISprialSendRes(cid, 1);
                }
                else if(intent.getAction().equals("com.calmeria.rd.kiosk.hw.spiral.catalogupdate")){
                    int cache = intent.getIntExtra("Cache", 0);
                    // Cache 1 selects the cached page catalog; 0, a missing extra or any other
                    // value rebuilds it with setPageCatalog.
                    if(cache == 1){
                        spiralHW.setPageCatalogCache();
                    }
                    else{
                        spiralHW.setPageCatalog();
                    }
                }
                else if(intent.getAction().equals("com.forthvending.coffeemain.devicemanager.test")){
                    if( debug_fn_last == true || debug_fn_full == true) {
                        Log.d("CHAIN/IC07", "HWSpiral.ActionTestOnRequest()\r\n");
                    }

                    // If the Act extra is not an ActInterfaceIntent, the cast throws and the outer
                    // catch logs it.
                    ActInterfaceIntent act = (ActInterfaceIntent) intent.getSerializableExtra("Act");
                    String[] vars = intent.getStringArrayExtra("Var");
                    spiralHW.ActionTestOnRequest (act,vars);
                }

            }catch(Exception e){
                Log.e(TAG,"EXCP BroadcastReceiver()"+e.toString());
            }
        }
    };



    /**
     * Linear search in spiral order, then slot order; returns the first ProductInfo matching the
     * code, or null if none matches or there are no spirals. Only ADDCART uses it.
     */
    public ProductInfo getDataInfobyProductCode(String code){
        for(Spiral sp: spiralHW.spiral){
            ArrayList<Slot> slotList = sp.slots;
            for(Slot s : slotList){
                ProductInfo info = s.getProductInfoByPdCode(code);
                if(info != null){
                    return info;
                }
            }
        }
        return null;
    }
}
