/*
 * Keeps the in-memory model of up to eight spiral vending units and their slots, loads and saves
 * it as JSON files, and turns it into status reports, catalog updates and unit commands. At
 * start-up loadProduct must run before loadCfg, because parseCfg fills each slot's product fields
 * and price from productList; parseCfg then reads every unit's stock counts through loadRemaining
 * and parseRemaining. At run time register and heartbeat move a unit's status among 0 (offline), 1
 * (registered), 2 (online) and 3 (alarm), hbCountDown drops it back to 0 when heartbeats stop, and
 * toStatusJson and setPageCatalog report the result through IntentCore. Sell picks a slot, lowers
 * its count and builds the unlock Command; CheckErrorCode can give that unit back and deactivate
 * the slot when the unit answers with certain error codes. Prices come from getPriceFromProfile,
 * whose mode is set by the profile in the config file or by the commands handled in
 * CallCMDFromXML.
 */
package com.calmeria.rd.kiosk.hw.sprial.module.chain;

import android.util.Log;

import com.calmeria.rd.kiosk.hw.sprial.SpiralProduct;
import com.calmeria.rd.kiosk.hw.sprial.SpiralSlot;
import com.calmeria.rd.kiosk.hw.sprial.SpiralVM;
import com.calmeria.rd.kiosk.intent.IntentCore;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.zalvoLia.ActInterfaceIntent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The unit list, slot data, price mode and report caches belong to each instance, while
 * tidCommand, counterStrikeMode and cart are static and so are shared by every instance.
 */
public class SpiralHW {
    private static final String TAG_BOOT_SERVICE = "SPIRAL";

    private static final String APP_VERSION = "1.0.31";
    /**
     * Main configuration file: written whole by saveCfg from toJson and read back by loadCfg and
     * parseCfg, so the keys in both methods must stay the same.
     */
    private static final String FILECFG = "/sdcard/coffeevending/spiral/spiral.json";
    private static final String FILECFG_ = "/sdcard/coffeevending/spiral_.json";
    /**
     * Product list read by loadProduct with Gson into ProductList; parseCfg, setProduct_To_Slot
     * and updatePriceUpAll look products up in it by id.
     */
    private static final String FILEPD = "/sdcard/coffeevending/taobin_project/spiral/product.json";
    /**
     * Prefix only: loadRemaining appends the unit id and ".json" to get one stock file per unit.
     */
    private static final String FILEREMAIN = "/sdcard/coffeevending/spiral/remain";
    /**
     * Rewritten on every toStatusJson call, whether or not anything changed.
     */
    private static final String FILE_STATUS = "/mnt/sdcard/coffeevending/spiral/status.json";
    /**
     * Only whether this path exists is checked, by checkModeCounter; its content is never read.
     */
    private static final String FILE_ENABLE_COUNTER = "/sdcard/coffeevending/enable_usb_scan_reader";
    /**
     * Read by loadXMLVersion; its text with line breaks removed becomes xmlVersion.
     */
    private static final String FILE_XML_VERSION = "/sdcard/coffeevending/taobin_project/spiral/version.txt";
    /**
     * One cart shared by all instances and by the static cart methods at the end of the class.
     */
    private static Cart cart = new Cart();

    /**
     * Set to true by checkModeCounter when its marker file exists; checkModeCounter never sets it
     * back to false.
     */
    public static boolean counterStrikeMode = false;
    /**
     * Set from the "number" key in parseCfg; toJson writes spiral.size() instead, so this value is
     * not written back.
     */
    int count;
    ProductList productList;
    /**
     * Units in list order; toStatusJson pairs position i in this list with position i in
     * spiralST.spirals and in the three caches, which all have eight entries.
     */
    ArrayList<Spiral> spiral = new ArrayList<Spiral>();
    /**
     * Name of the price mode; setProfile turns it into usedPriceRetail and the percentage fields,
     * and toJson saves it under "profile".
     */
    String profile = "priceSpiral-origin";
    /**
     * Stays "0" until loadXMLVersion succeeds; toStatusJson joins it to APP_VERSION with a "/" in
     * the status file.
     */
    String xmlVersion = "0";
    /**
     * Product code to the catalog entry last sent by setPageCatalog; it is used to spot price and
     * count changes and is replayed as-is by setPageCatalogCache.
     */
    HashMap<String, ProductCatalog> spiralCatalog = new HashMap<String, ProductCatalog>();

    /**
     * Counts toStatusJson calls since the last report; when it reaches 60 a report is sent even
     * with no change.
     */
    private int M1Timer = 0;
    /**
     * Starts at -1, which no status can equal, so the first status seen at each position counts as
     * a change and is reported.
     */
    private int[] statusCache = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Last alarm text reported per position: ":0" for non-alarm states, "<Aca>:<Err>" or "<Aca>:0"
     * for alarms, and "" for an empty position.
     */
    private String[] alarmCache = new String[]{"", "", "", "", "", "", "", ""};
    /**
     * Last unit name reported per position; "" means the position held the "xxxxxxx" placeholder
     * last time.
     */
    private String[] vNameCache = new String[]{"", "", "", "", "", "", "", ""};

    /**
     * Tracks whether product code "03-02-00-6001" currently has stock in the catalog; toStatusJson
     * re-sends this state on every call.
     */
    boolean mat_8301_smoothie = false;
    int countxxx = 0;

    /**
     * Holds args[0] of the last four-argument command passed to CallCMDFromXML.
     */
    private String __last_return_cmd = "";
    /**
     * Price mode fields: when usedPriceRetail is true it wins over the percentage; otherwise a
     * type above 0 applies override_up_pricePercent_all_menu.
     */
    private boolean usedPriceRetail = false;
    private double override_up_pricePercent_all_menu = 0.0D;
    private int override_all_up_price_type = 0; // 0: no change, 1: up 15%, 2: up 45%

    /**
     * Transaction id counter shared by all instances; starts at a random value set in the
     * constructor and is advanced by getTID.
     */
    static int tidCommand;

    /**
     * Status document written to FILE_STATUS by toStatusJson; it holds exactly eight SpiralST
     * entries created in the constructor.
     */
    SpiralList spiralST;

    /**
     * Returns a value between min and max inclusive, e.g. randInt(1, 3) calls nextInt(3), which
     * gives 0 to 2, then adds 1 to give 1 to 3.
     */
    public static int randInt(int min, int max) {

        // Usually this can be a field rather than a method variable
        Random rand = new Random();
        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Picks a random start for transaction ids, reports offline and material state 0 before any
     * unit is known, and creates the eight SpiralST entries that toStatusJson reads by index 0 to
     * 7.
     */
    public SpiralHW() {
        tidCommand = randInt(1, 10000);

        SendSpiralOnline(0);
        mat_8301_smoothie = false;
        IntentCore.SendSpiralMatUpdate("03-02-00-6001", 0);

        spiralST = new SpiralList();
        spiralST.spirals = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            spiralST.spirals.add(new SpiralST());
        }
    }

    /**
     * Returns the current id and then advances it, so a counter at 42 returns 42 and the next call
     * returns 43.
     */
    public static int getTID() {
        return tidCommand++;
    }


    /**
     * Sends "true" for any count above zero and "false" for zero or less.
     */
    private void SendSpiralOnline(int sCount){
        if(sCount > 0){
            IntentCore.SendVarStr("SpiralOnline", "true");
        }else{
            IntentCore.SendVarStr("SpiralOnline", "false");
        }
    }

    /**
     * Same pattern as SendSpiralOnline, for the count of online units whose Sts is "0".
     */
    private void SendSpiralAvailable(int sCount){
        if(sCount > 0){
            IntentCore.SendVarStr("SpiralAvailable", "true");
        }else{
            IntentCore.SendVarStr("SpiralAvailable", "false");
        }
    }

    /**
     * Same pattern, for the number of units in alarm with Err "525".
     */
    private void SendSpiralDoorError(int eCount){
        if(eCount > 0){
            IntentCore.SendVarStr("SpiralDoorError", "true");
        }else{
            IntentCore.SendVarStr("SpiralDoorError", "false");
        }
    }

    /**
     * Copies every unit's state into spiralST, writes it to FILE_STATUS, and sends a compact
     * report through IntentCore.SendAddData only when a name, status or alarm changed since the
     * last report or after 60 calls. A unit stuck at status 0 has countLoss raised on each call
     * and after the sixth such call in a row is moved to status 5; register and heartbeat reset
     * countLoss. Positions named "xxxxxxx" are reported as "EMPTY".
     */
    public void toStatusJson() {
        boolean diff = false;

        String pattern = "dd/MM/yyyy HH:mm:ss";
        DateFormat df = new SimpleDateFormat(pattern);
        Date today = Calendar.getInstance().getTime();
        String todayAsString = df.format(today);

        int spiralOnlineCounter = 0;
        int[] sCache = new int[]{0, 0, 0, 0, 0, 0, 0, 0};

        spiralST.datetime = todayAsString;
        spiralST.version = APP_VERSION + "/" + xmlVersion;
        // Counted before the checks below, so the forced report fires on the 60th call after the
        // last report.
        M1Timer++;

        // Re-sends the stored flag on every call, not only when it changes.
        if (mat_8301_smoothie) {
            IntentCore.SendSpiralMatUpdate("03-02-00-6001", 1);
        } else {
            IntentCore.SendSpiralMatUpdate("03-02-00-6001", 0);
        }

        int index = 0;
        // index runs in step with the unit list and is used for spiralST.spirals and all three
        // caches.
        for (Spiral s : spiral) {
            SpiralST st = spiralST.spirals.get(index);
            st.id = s.id;
            st.vmname = s.vmname;
            st.Sts = s.Sts;
            st.Aca = s.Aca;
            // A null unit version leaves the previous value in the status entry instead of
            // clearing it.
            if (s.version != null) {
                st.version = s.version;
            }
            st.liftInit = s.liftInit;

            // "xxxxxxx" is the placeholder name given by default_init; any other name counts
            // toward spiralOnlineCounter whatever the unit's status.
            if (!s.vmname.equals("xxxxxxx")) {
                spiralOnlineCounter++;
                // A rename at this position forces a report.
                if (!s.vmname.equals(vNameCache[index])) {
                    diff = true;
                    Log.v(TAG_BOOT_SERVICE,"diff:1");
                }
                vNameCache[index] = s.vmname;

                int status = s.status;
                String alarmTmp;
                // An empty Err is written as "0", so Aca "x" with no Err gives "x:0" and with Err
                // "525" gives "x:525".
                if (s.Err.isEmpty()) {
                    alarmTmp = String.format("%s:0", s.Aca);
                } else {
                    alarmTmp = String.format("%s:%s", s.Aca, s.Err);
                }

                switch (status) {
                    case 0: //OFFLINE
                        st.status = "OFFLINE";
                        // Each call while offline adds one; the sixth call in a row makes
                        // countLoss 6, which passes the limit of 5 and switches both the unit and
                        // this report to status 5.
                        s.countLoss++;
                        if (s.countLoss > 5) {
                            s.status = 5;
                            status = 5;
                            st.status = "OUT-OF-SERVICE";
                        }
                        // Non-alarm states store ":0", so a move out of alarm is caught by the
                        // status compare below rather than by the alarm text.
                        alarmCache[index] = ":0";
                        break;
                    case 1: //REGISTER
                        st.status = "REGISTER";
                        alarmCache[index] = ":0";
                        break;
                    case 2: //ONLINE
                        st.status = "ONLINE";
                        alarmCache[index] = ":0";
                        break;
                    case 3: //ALARM
                        st.status = "ALARM";
                        // Only alarm text changes are compared; the same alarm seen again does not
                        // set diff.
                        if (!alarmTmp.equals(alarmCache[index])) {
                            diff = true;
                            Log.v(TAG_BOOT_SERVICE,"diff:2");
                        }
                        alarmCache[index] = alarmTmp;
                        break;
                    case 4: //UPGRADING
                        st.status = "UPGRADING";
                        alarmCache[index] = ":0";
                        break;
                    case 5: //OUT-OF-SERVICE
                        st.status = "OUT-OF-SERVICE";
                        alarmCache[index] = ":0";
                        break;
                    // Only statuses 0 to 5 are accepted; any other value throws and stops the
                    // whole call before the file is written.
                    default:
                        throw new IllegalStateException("Unexpected value: " + status);
                }

                // Compares the final status, so a unit just moved from 0 to 5 above is reported as
                // 5.
                if (status != statusCache[index]) {
                    diff = true;
                    Log.v(TAG_BOOT_SERVICE,"diff:3");
                    statusCache[index] = status;
                }
            } else {
                // A position that held a named unit last time and now holds the placeholder forces
                // one report; statusCache keeps the old value for that position.
                if (!vNameCache[index].equals("")) {
                    diff = true;
                    Log.v(TAG_BOOT_SERVICE,"diff:4");
                }
                st.status = "EMPTY";
                vNameCache[index] = "";
                alarmCache[index] = "";
            }
            index++;
        }

        // Counts named positions, not online units.
        IntentCore.SendVarInt("spiralOnlineCounter", spiralOnlineCounter);

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // An IOException is only printed; the change check and report below still run.
        try {
            Writer writer = new FileWriter(FILE_STATUS);
            gson.toJson(spiralST, writer);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(M1Timer >= 60) {
            M1Timer = 0;
            Log.v(TAG_BOOT_SERVICE,"diff:5");
            diff = true;
        }

        if (diff) {
            // Each text has eight fields, each followed by "/", e.g. "2/3/-1/-1/-1/-1/-1/-1/" for
            // two named units, one online and one in alarm, and six positions never reported.
            String statusText = String.format("%d/%d/%d/%d/%d/%d/%d/%d/", statusCache[0], statusCache[1], statusCache[2], statusCache[3], statusCache[4], statusCache[5], statusCache[6], statusCache[7]);
            String vNameText = String.format("%s/%s/%s/%s/%s/%s/%s/%s/", vNameCache[0], vNameCache[1], vNameCache[2], vNameCache[3], vNameCache[4], vNameCache[5], vNameCache[6], vNameCache[7]);
            String alarmText = String.format("%s/%s/%s/%s/%s/%s/%s/%s/", alarmCache[0], alarmCache[1], alarmCache[2], alarmCache[3], alarmCache[4], alarmCache[5], alarmCache[6], alarmCache[7]);
            IntentCore.SendAddData(30, "0899999999", statusText, vNameText, alarmText);

            // Every named unit also resends its remaining counts with each report.
            for (Spiral s : spiral) {
                if (!s.vmname.equals("xxxxxxx")) {
                    s.sendCountRemaining();
                }
            }

            // Any report, forced or not, restarts the 60-call countdown.
            M1Timer = 0;
        }


    }

    /**
     * Builds the same shape that parseCfg reads: "number", "profile" and a "spirals" array of
     * units with "id", "vmname" and "slots" holding row, col, max, pid, active, elevator and ws.
     * Slot counts, prices and product text are not written; counts go to the remain files and the
     * rest is rebuilt from the product list. Returns "" when a JSONException occurs.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            // Written from the list size, not from the count field read by parseCfg.
            jsonObject.put("number", spiral.size());
            jsonObject.put("profile", profile);
            JSONArray array = new JSONArray();
            for (int i = 0; i < spiral.size(); i++) {
                JSONObject spiral_obj = new JSONObject();
                spiral_obj.put("id", spiral.get(i).id);
                spiral_obj.put("vmname", spiral.get(i).vmname);
                JSONArray slotArray = new JSONArray();
                for (int j = 0; j < spiral.get(i).slots.size(); j++) {
                    JSONObject slot_obj = new JSONObject();
                    Slot slot1 = spiral.get(i).slots.get(j);
                    slot_obj.put("row", slot1.row);
                    slot_obj.put("col", slot1.column);
                    slot_obj.put("max", slot1.max);
                    slot_obj.put("pid", slot1.productID);
                    slot_obj.put("active", slot1.active);
                    slot_obj.put("elevator", slot1.elevator);
                    slot_obj.put("ws", slot1.ws);
                    slotArray.put(slot_obj);

                }

                spiral_obj.putOpt("slots", slotArray);

                array.put(spiral_obj);
            }
            jsonObject.putOpt("spirals", array);
            // The org.json text is parsed again with Gson only to pretty-print it before
            // returning.
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            JsonElement je = JsonParser.parseString(jsonObject.toString());
            return gson.toJson(je);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Overwrites FILECFG with toJson, then saves and resends every unit's remaining counts and
     * asks for a catalog update. A failed write is only printed, and the counts and update still
     * run, so the return value is always 0.
     */
    public int saveCfg() {
        try {
            File file = null;
            Log.d("<<<<WRITE>>>>", toJson());
            file = new File(FILECFG);
            // The FileWriter below is opened with append set to false, so the old content is
            // replaced, not added to.
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter writer = new FileWriter(file, false);
            writer.write(toJson());
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        saveCountRemaining();
        IntentCore.SendSpiralCatalogUpdate(0);
        return 0;
    }

    /**
     * Turns counter mode on when FILE_ENABLE_COUNTER exists; returns 0 in every case.
     */
    public int checkModeCounter() {
        File file = new File(FILE_ENABLE_COUNTER);
        if (file.exists())
        {
            counterStrikeMode = true;
            Log.d(TAG_BOOT_SERVICE, "Enable Counter Mode");
        }
        return 0;
    }

    /**
     * Reads FILECFG line by line and hands the text to parseCfg; returns -99 only when reading
     * fails, and 0 otherwise even if parseCfg hit bad JSON. productList must be loaded first,
     * because parseCfg loops over productList.products for each slot with a product.
     */
    public int loadCfg() {
        File file = new File(FILECFG);
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
            return -99;
        }
        parseCfg(text.toString());
        return 0;
    }

    /**
     * Lines are joined with no separator and any CR or LF left is removed, so a file holding "12"
     * followed by a newline gives "12". On a read error xmlVersion keeps its old value and -99 is
     * returned.
     */
    public int loadXMLVersion() {
        File file = new File(FILE_XML_VERSION);
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
            xmlVersion = text.toString();
            xmlVersion = xmlVersion.replaceAll("(\\r|\\n)", "");
        } catch (IOException e) {
            e.printStackTrace();
            return -99;
        }

        return 0;
    }



    /**
     * Adds eight placeholder units named "xxxxxxx" with ids 1 to 8 and no slots, then saves them
     * through saveCfg; it appends to the current list rather than replacing it.
     */
    public int default_init() {
        for (int i = 0; i < 8; i++) {
            Spiral spiral = new Spiral();
            spiral.vmname = "xxxxxxx";
            spiral.id = i + 1;
            spiral.slots = new ArrayList<Slot>();
            spiral.slotErr = new ArrayList<>();
            this.spiral.add(spiral);
        }
        saveCfg();
        return 0;
    }

    /**
     * Any exception, such as a missing file or bad JSON, is logged; afterwards productList and its
     * products list are never null, so later loops see an empty list rather than failing.
     */
    public int loadProduct() {
        Gson gson = new Gson();
        try (BufferedReader br = new BufferedReader(new FileReader(FILEPD))) {
            productList = gson.fromJson(br, ProductList.class);
        } catch (Exception e) {
            Log.e(TAG_BOOT_SERVICE + " EXCP", e.getStackTrace().toString());
        }
        if (productList == null) productList = new ProductList();
        if (productList.products == null) productList.products = new ArrayList<>();
        Log.d(TAG_BOOT_SERVICE, "ProductSize:" + productList.products.size());
        return 0;
    }

    /**
     * Reads remain<spiralID>.json and copies the counts onto that spiral's slots. Returns -99 if
     * the file is missing or cut short.
     */
    public int loadRemaining(int spiralID) {
        // For unit 3 the file read is FILEREMAIN followed by "3.json". When Gson returns null, as
        // it does for an empty file, no count changes and 0 is returned.
        Gson gson = new Gson();
        String fileRemain = FILEREMAIN + spiralID + ".json";
        try (BufferedReader br = new BufferedReader(new FileReader(fileRemain))) {
            RemainingList remainingList = gson.fromJson(br, RemainingList.class);
            if (remainingList != null) {
                parseRemaining(spiralID, remainingList);
            }
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
            return -99;
        }

        return 0;
    }


    /**
     * Parses the config text and appends one Spiral per entry in "spirals" to the current unit
     * list, then loads the stock file of every unit in the list. A missing "number", "spirals" or
     * required slot key throws a JSONException that stops the parse; units added before that point
     * stay in the list, and 0 is returned either way.
     */
    public int parseCfg(String s) {
        try {
            JSONObject obj = new JSONObject(s);
            count = obj.getInt("number");
            try {
                // "profile" is optional: when it is missing the current profile,
                // "priceSpiral-origin" by default, is kept.
                profile = obj.getString("profile");
            } catch (Exception ex) {
                Log.d(TAG_BOOT_SERVICE, "EXCP: " + ex.getStackTrace().toString());
            }

            // The price mode must be set before the slots are built, because each slot price below
            // comes from getPriceFromProfile.
            if (!profile.isEmpty()) {
                setProfile(profile);
            }


            JSONArray jsonArray = obj.getJSONArray("spirals");
            Log.d(TAG_BOOT_SERVICE, "spiral count : " + jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject sprial_ob = jsonArray.getJSONObject(i);
                int id = sprial_ob.getInt("id");
                String vmname = sprial_ob.getString("vmname");
                Log.d(TAG_BOOT_SERVICE, "id :" + id);
                Log.d(TAG_BOOT_SERVICE, "vmnameX : " + vmname);
                Spiral spiral = new Spiral();
                spiral.vmname = vmname;
                spiral.id = id;
                spiral.slotErr = new ArrayList<>();
                spiral.slots = new ArrayList<Slot>();
                JSONArray slotArray = sprial_ob.getJSONArray("slots");
                // Slot ids are assigned 1, 2, 3 in file order, so ids always match positions
                // within a unit after loading.
                int slotID = 0;
                Log.d(TAG_BOOT_SERVICE, "slot count : " + slotArray.length());
                for (int j = 0; j < slotArray.length(); j++) {
                    JSONObject slot_ob = slotArray.getJSONObject(j);
                    String row = slot_ob.getString("row");
                    int col = slot_ob.getInt("col");
                    int pid = slot_ob.getInt("pid");
                    int max = slot_ob.getInt("max");
                    int active = slot_ob.getInt("active");
                    // A slot written without "elevator" or "ws" gets 1 for each.
                    int elevator = 1;
                    try {
                        elevator = slot_ob.getInt("elevator");
                    } catch (Exception ex) {
                        Log.d(TAG_BOOT_SERVICE, "EXCP: " + ex.getStackTrace().toString());
                    }
                    int ws = 1;
                    try {
                        ws = slot_ob.getInt("ws");
                    } catch (Exception ex) {
                        Log.d(TAG_BOOT_SERVICE, "EXCP: " + ex.getStackTrace().toString());
                    }
                    Log.d(TAG_BOOT_SERVICE, "row : " + row + ", col : " + col + ", id : " + pid);
                    Slot slot = new Slot();
                    slotID++;
                    slot.id = slotID;
                    slot.row = row;
                    slot.column = col;
                    slot.productID = pid;
                    slot.max = max;
                    slot.active = active;
                    slot.elevator = elevator;
                    slot.ws = ws;

                    // pid 0 means no product; a pid not found in the product list leaves the
                    // slot's product fields and price at their Slot defaults.
                    if (pid != 0) {
                        for (Product product : productList.products) {
                            if (pid == product.id) {
                                slot.pdCode = product.code;
                                slot.pdName = product.name;
                                slot.pdNameE = product.nameE;
                                slot.pdDesc = product.desc;
                                slot.pdDescE = product.descE;
                                slot.pdImage = product.image;
                                slot.detail1 = product.detail1;
                                slot.header2 = product.header2;
                                slot.detail2 = product.detail2;
                                slot.detail1E = product.detail1E;
                                slot.header2E = product.header2E;
                                slot.detail2E = product.detail2E;
                                // The stored price is already adjusted by the active profile, e.g.
                                // 40 for a product price of 32 under "priceSpiral-15".
                                slot.price = getPriceFromProfile(product.price, product.priceRetail);
                                break;
                            }
                        }
                    }
                    spiral.slots.add(slot);
                }
                this.spiral.add(spiral);
            }
            Log.d(TAG_BOOT_SERVICE, "count : " + spiral.size());
            // Runs for every unit in the list, including units present before this parse started.
            for(Spiral sp : spiral) {
                loadRemaining(sp.id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Copies remaining counts onto the slots of the unit with id spiralID, matching Remain.id to
     * Slot.id. Slots with no entry keep their count; when the same id appears twice the later
     * entry wins, because HashMap.put replaces the earlier value. Always returns 0.
     */
    public int parseRemaining(int spiralID, RemainingList remainsL) {
        HashMap<Integer, Integer> remainMap = new HashMap<>();
        for (Remain r : remainsL.remains) {
            remainMap.put(r.id, r.remain);
        }

        for (Spiral spiral : spiral) {
            // Units with no name are skipped.
            if (spiral.vmname == null) continue;
            if (spiral.id == spiralID) {
                for (Slot slot : spiral.slots) {
                    Integer id = slot.id;
                    if (remainMap.containsKey(id)) {
                        slot.count = remainMap.get(id);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Records a unit's registration when its name equals sid: stores cid, version, liftInit and
     * config, resets countLoss and countReboot, sets status 1, and works out for each slot whether
     * it is present (enable) and its hardware column (columnHW). config holds one hex mask per
     * tray separated by "/", bit 9 (0x200) for column 1 down to bit 0 for column 10. Returns 0 if
     * any unit matched, otherwise -1.
     */
    public int register(int cid, String sid, String config, String version, int liftInit) {
        int result = -1;
        HashMap<String, Integer> slotCfg = new HashMap<String, Integer>();
        String tray[] = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I"};
        int trayWS[] = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        // The -1 limit keeps a trailing empty field, e.g. "3FF/2FF/" gives "3FF", "2FF" and "",
        // and the loop below stops before that last field.
        String array[] = config.split("\\/", -1);
        for (int i = 0; i < array.length - 1; i++) {
            if (i < 9) {
                // Each field is read as hex, so "2FF" gives 0x2FF; trays beyond the ninth are
                // ignored and trays not sent stay 0, which marks every slot in them as missing.
                trayWS[i] = Integer.decode("0x" + array[i]);
            }
        }
        // Maps letters "A" to "H" to the masks of the first eight trays.
        for (int i = 0; i < tray.length - 1; i++) {
            slotCfg.put(tray[i], trayWS[i]);
        }

        for (Spiral s : spiral) {
            if (s.vmname == null) continue;
            if (s.vmname.equals(sid)) {
                //get slot config
                s.config = config;
                // slotErr is rebuilt from scratch on every registration.
                s.slotErr.clear();

                s.cid = cid;
                for (Slot slot : s.slots) {
                    int row = slotCfg.get(slot.row);
                    int col = slot.column;
                    int missingToLeft = 0;
                    // Counts missing columns to the left of this one. Example with mask 0x2FF,
                    // column 2 missing, and col 3: 0x2FF ^ 0x3FF = 0x100, shifted right by 7 gives
                    // binary 10; the first loop pass shifts to 1 and counts one missing column,
                    // the second shifts to 0 and counts none, so missingToLeft is 1.
                    int shiftBits = (row ^ 0x3FF) >> (10 - col);
                    for (int i = 0; i < col - 1; i++) {
                        shiftBits = shiftBits >> 1;
                        if ((shiftBits & 1) > 0) missingToLeft++;
                    }
                    // Tests this column's own bit: mask 0x2FF and col 3 give 0x2FF & 0x80, which
                    // is not zero, so the slot is present; col 2 gives 0x2FF & 0x100, which is
                    // zero.
                    int enable = (row) & (0x200 >> (col - 1));
                    if (enable > 0) {
                        slot.enable = true;
                    } else {
                        slot.enable = false;
                        // Missing slots are listed by row and column, e.g. "A2".
                        s.slotErr.add(slot.row + slot.column);
                    }
                    // Hardware columns skip missing positions: in the example above configured
                    // column 3 becomes hardware column 2. unlock_To_Slot and Sell send this value,
                    // not the configured column.
                    slot.columnHW = col - missingToLeft;
                    Log.d("SPIRAL-REG", "Row:" + slot.row + " Column:" + slot.column + " ColumnHW:" + slot.columnHW);
                }
                s.status = 1; // registered
                s.version = version;
                s.countLoss = 0;
                result = 0;
                s.liftInit = liftInit;
                s.countReboot = 0;
            }
        }

        return result;
    }

    /**
     * Updates a unit's state from a heartbeat and returns 1 when sid is found and cid matches,
     * otherwise 2. Every accepted heartbeat sets hbCountDown to 90, which hbCountDown() then
     * lowers once per call. When liftInit is not 0, countReboot rises on each accepted heartbeat
     * and on the 241st since registration a "reboot" command is sent and the unit is set to
     * offline. A catalog update is asked for only when the status, Sts or Err changes or a reboot
     * is sent.
     */
    public int heartbeat(int cid, String sid, String sts, String aca, String err) {
        for (Spiral s : spiral) {
            if (s.vmname == null) continue;
            if (s.vmname.equals(sid)) {
                // cid must equal the value stored by register; a different cid is refused with 2
                // without touching the unit.
                if (s.cid == cid) {

                    s.countLoss = 0;
                    // Aca "lowbatt" is treated as no alarm, so it leads to the online branch.
                    if(aca.equals("lowbatt")) aca = "";

                    // Heartbeats from sid "2000003" always set the unit online with Sts "0" and
                    // empty Aca, ignoring the sts, aca and err sent.
                    if(sid.equals("2000003")) {
                        boolean needUpdate = false;
                        if(s.status != 2) {
                            needUpdate = true;
                        }
                        s.status = 2;
                        s.hbCountDown  = 90;
                        s.Aca = "";
                        s.Sts = "0";
                        if(s.liftInit != 0) {
                            s.countReboot++;
                            // The check is "greater than 240", so the 241st counted heartbeat
                            // triggers the reboot and the count starts again from 0.
                            if(s.countReboot > 240) {
                                s.countReboot = 0;
                                IntentCore.SendSpiralCommand("reboot", s.vmname, "-", "-", "-");
                                s.hbCountDown = 0;
                                s.status = 0;
                                needUpdate = true;
                            }
                        }
                        if(needUpdate) {
                            IntentCore.SendSpiralCatalogUpdate(0);
                        }
                    } else {
                        // No alarm: the unit goes online, Err is cleared, and a change of Sts
                        // counts as a reason to update the catalog.
                        if (aca.isEmpty()) {
                            boolean needUpdate = false;
                            if(s.status != 2)  {
                                needUpdate = true;
                            }
                            if(s.Sts.equals(sts) == false){
                                needUpdate = true;
                            }
                            s.status = 2;
                            s.hbCountDown = 90;
                            s.Aca = "";
                            s.Sts = sts;
                            s.Err = "";
                            if(s.liftInit != 0) {
                                s.countReboot++;
                                if(s.countReboot > 240) {
                                    Log.d(TAG_BOOT_SERVICE, "Send Reboot -> " + s.vmname);
                                    s.countReboot = 0;
                                    IntentCore.SendSpiralCommand("reboot", s.vmname, "-", "-", "-");
                                    s.hbCountDown = 0;
                                    s.status = 0;
                                    needUpdate = true;
                                }
                            }
                            if(needUpdate) {
                                IntentCore.SendSpiralCatalogUpdate(0);
                            }
                        } else {
                            // Alarm: the unit goes to status 3 and keeps aca and err; only a
                            // change of status or of Err asks for a catalog update, not a change
                            // of Aca alone.
                            boolean needUpdate = false;
                            if(s.status != 3) {
                                needUpdate = true;
                            }
                            if(s.Err.equals(err) == false) {
                                needUpdate = true;
                            }
                            s.status = 3;
                            s.hbCountDown = 90;
                            s.Sts = sts;
                            s.Aca = aca;
                            s.Err = err;
                            if(s.liftInit != 0) {
                                s.countReboot++;
                                if(s.countReboot > 240) {
                                    Log.d(TAG_BOOT_SERVICE, "Send Reboot -> " + s.vmname);
                                    s.countReboot = 0;
                                    IntentCore.SendSpiralCommand("reboot", s.vmname, "-", "-", "-");
                                    s.hbCountDown = 0;
                                    s.status = 0;
                                    needUpdate = true;
                                }
                            }
                            if(needUpdate) {
                                IntentCore.SendSpiralCatalogUpdate(0);
                            }
                        }
                    }
                } else {
                    //Error : Invalid Client ID
                    return 2;
                }
                return 1; // return Acknowledge
            }
        }
        // No unit has this name.
        return 2; // return Error
    }

    public void printDetail() {
        for (Spiral s : spiral) {
            Log.d(TAG_BOOT_SERVICE, "CID=" + s.cid);
            Log.d(TAG_BOOT_SERVICE, "Status=" + s.status);
            for (Slot slot : s.slots) {
                Log.d(TAG_BOOT_SERVICE, "SlotEnable=" + slot.enable);
                Log.d(TAG_BOOT_SERVICE, "CountRemaining=" + slot.count);
                Log.d(TAG_BOOT_SERVICE, "ProductCode=" + slot.pdCode);
                Log.d(TAG_BOOT_SERVICE, "ProductName=" + slot.pdName);
                Log.d(TAG_BOOT_SERVICE, "ProductImage=" + slot.pdImage);
            }
        }
    }


    /**
     * One SpiralVM per unit in list order, placeholders included.
     */
    public ArrayList<SpiralVM> getSpirals() {
        ArrayList<SpiralVM> spirals = new ArrayList<>();
        for (Spiral s : spiral) {

            spirals.add(new SpiralVM(s.id, s.status, s.version, s.Aca, s.slotErr, s.vmname));
        }
        return spirals;
    }

    /**
     * The new unit's id is the list size plus one, e.g. the fourth unit gets id 4; once eight
     * units exist nothing is added and -1 is returned.
     */
    public int newSpiral(String vmname) {
        if(spiral.size() < 8) {
            Spiral spiralx = new Spiral();
            spiralx.vmname = vmname;
            spiralx.id = spiral.size() + 1;
            spiralx.slots = new ArrayList<Slot>();
            spiral.add(spiralx);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Renames every unit with the given id and sets it offline; always returns 0, even when no
     * unit matches.
     */
    public int setVMName_To_Spiral(String name, int spiralId) {
        for (Spiral s : spiral) {
            if (s.id == spiralId) {
                s.vmname = name;
                s.status = 0;
            }
        }
        return 0;
    }


    /**
     * Returns the slots of the unit whose row text equals RowID exactly, e.g. "A", in list order;
     * an unknown unit or row gives an empty list.
     */
    public ArrayList<SpiralSlot> getSlots(int spiralId_, String RowID) {
        ArrayList<SpiralSlot> slots = new ArrayList<SpiralSlot>();
        Log.d("SPIRAL-SLOT", "getSlots" + spiralId_);
        Log.d("SPIRAL-SLOT", "Row" + RowID);


        for (Spiral s : spiral) {
            if (s.id == spiralId_) {

                for (Slot slot : s.slots) {
                    if (slot.row.equals(RowID)) {
                        slots.add(new SpiralSlot(slot.id, slot.productID, slot.pdImage, slot.pdName, slot.pdNameE, slot.pdDesc, slot.pdDescE, slot.pdCode, slot.row, slot.column, slot.price, slot.count, slot.max, slot.active, slot.elevator, slot.ws));
                    }

                }
            }
        }
        return slots;
    }

    public ArrayList<SpiralSlot> getSlots(int spiralId_) {
        ArrayList<SpiralSlot> slots = new ArrayList<SpiralSlot>();
        for (Spiral s : spiral) {
            if (s.id == spiralId_) {
                for (Slot slot : s.slots) {
                    slots.add(new SpiralSlot(slot.id, slot.productID, slot.pdImage, slot.pdName, slot.pdNameE, slot.pdDesc, slot.pdDescE, slot.pdCode, slot.row, slot.column, slot.price, slot.count, slot.max, slot.active, slot.elevator, slot.ws));
                }
            }
        }
        return slots;
    }

    /**
     * Returns the zero-based position of the slot within its unit, e.g. slot id 3 at the third
     * position gives 2; -1 when the unit or slot is not found.
     */
    public int getSlotIndex(int spiralId_, int slotId) {
        int ret_index = -1;
        for (Spiral s : spiral) {
            if (s.id == spiralId_) {
                for (Slot slot : s.slots) {
                    ret_index++;
                    if (slot.id == slotId) {
                        return ret_index;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Removes the listed slot ids from one unit, then renumbers every slot of every unit as 1, 2,
     * 3 in list order. Ids held by callers shift: removing id 2 from slots 1 to 4 turns old ids 3
     * and 4 into 2 and 3. Returns -1 only when the unit id is unknown.
     */
    public int delSlots(int spiralId, ArrayList<Integer> slot_ids) {
        Spiral spiralx = null;
        for (Spiral spi : spiral) {
            if (spi.id == spiralId) {
                spiralx = spi;
            }
        }

        if (spiralx == null) return -1;

        // Each id is matched against the current ids, which are not renumbered until every id in
        // the list has been removed.
        for (int s_id : slot_ids) {
            Log.d(TAG_BOOT_SERVICE, "delSlotsX=" + s_id);
            Iterator<Slot> slotIterator = spiralx.slots.iterator();
            while (slotIterator.hasNext()) {
                Slot s = slotIterator.next();
                if (s.id == s_id) {
                    Log.d(TAG_BOOT_SERVICE, "delSlotsX=" + s.id + " removed");
                    slotIterator.remove();
                    // Drops the slot's "row+column" label from the missing-slot list, the same
                    // form register uses.
                    spiralx.slotErr.remove(s.row + s.column);
                }
            }
        }

        int xid = 0;
        for (Spiral spx : spiral) {
            xid = 0;
            for (Slot s : spx.slots) {
                s.id = xid + 1;
                xid++;


            }
        }

        return 0;
    }

    /**
     * Maps "A" to "F" to 0 to 5; any other text also gives 0.
     */
    public int getRowId(String rowName)
    {
        int temp_id=0;
        switch (rowName) {
            case "A": temp_id=0; break;
            case "B": temp_id=1; break;
            case "C": temp_id=2; break;
            case "D": temp_id=3; break;
            case "E": temp_id=4; break;
            case "F": temp_id=5; break;
        }
        return temp_id;
    }

    /**
     * Counts the slots that come before the first slot whose row is at or after row, e.g. with
     * rows A, A, B, C and row "B" it returns 2. It assumes the unit's slots are in row order.
     */
    public int getStartPositionOfRow(int spiralId_, String row) {
        Spiral spiralx = null;
        int position = 0;
        for (Spiral s : spiral) {
            if (s.id == spiralId_) {
                spiralx = s;
            }
        }
        int findRowId = getRowId(row);
        int lastRowId = 0;
        for (Slot s : spiralx.slots) {
            lastRowId = getRowId(s.row);
            if (findRowId <= lastRowId) {
                break;
            }
            position++;
        }
        return position;
    }

    /**
     * Inserts one slot in row and column order and returns its new position, or -1 when the unit
     * is unknown or the row and column are already used. The slot starts active, with the elevator
     * set, no product and price 0, and its present flag and hardware column come from the unit's
     * enableSlot and getColumHW. Afterwards every slot of every unit is renumbered from 1.
     */
    public int newSlots(int spiralId_, SpiralSlot s_new) {

        Spiral spiralx = null;
        int position = -1;
        for (Spiral s : spiral) {
            if (s.id == spiralId_) {
                spiralx = s;
            }
        }


        if (spiralx != null) {
            for (Slot s : spiralx.slots) {
                if (s.row.equals(s_new.getRow()) && s.column == s_new.getColumn()) {
                    return -1;
                }
            }

            // Stops at the first slot in the same row with a larger column, or at the first slot
            // of a later row by string order. Example: slots A1, A3, B1 and new slot A2 gives
            // position 1, so the order becomes A1, A2, A3, B1.
            int id = 0;
            for (Slot s : spiralx.slots) {
                if (s.row.equals(s_new.getRow()) && s.column > s_new.getColumn()) {
                    position = id;
                    break;
                } else if (s.row.compareTo(s_new.getRow()) > 0) {
                    if (position == -1) {
                        position = id;
                    }
                    break;
                }
                id++;
            }
            // No later slot found: the new slot goes at the end.
            if (position == -1) position = id;
            Slot slot = new Slot();
            slot.id = position + 1;
            slot.row = s_new.getRow();
            slot.column = s_new.getColumn();
            slot.productID = 0;
            slot.price = 0;
            slot.max = s_new.getMax();
            slot.active = 1;  // Enable
            slot.elevator = 1;
            if (spiralx.enableSlot(slot)) {
                slot.enable = true;
            }
            slot.columnHW = spiralx.getColumHW(slot);
            spiralx.slots.add(position, slot);

            int xid = 0;
            for (Spiral spx : spiral) {
                xid = 0;
                for (Slot s : spx.slots) {
                    s.id = xid + 1;
                    xid++;
                }
            }
            return position;
        }

        return -1;
    }

    /**
     * Adds several slots to one unit in row and column order; when any new slot's row and column
     * is already used nothing is added and -1 is returned. Unlike the single-slot version, the
     * present flag and hardware column are not set here. Returns 0 on success.
     */
    public int newSlots(int spiralId_, ArrayList<SpiralSlot> slots) {

        Spiral spiralx = null;
        for (Spiral s : spiral) {
            if (s.id == spiralId_) {
                spiralx = s;
            }
        }

        if (spiralx != null) {
            //check available position of slots to add

            for (SpiralSlot s_new : slots) {
                for (Slot s : spiralx.slots) {
                    if (s.row.equals(s_new.getRow()) && s.column == s_new.getColumn()) {
                        return -1;
                    }
                }
            }

            //add slots in order
            for (SpiralSlot s_new : slots) {
                // The position is just after the last slot in the same row with a smaller column,
                // or before the first slot of a later row. Example: A1, A3, B1 and new A4 gives
                // position 2, between A3 and B1.
                int id = 0;
                int position = -1;
                for (Slot s : spiralx.slots) {
                    if (s.row.equals(s_new.getRow()) && s.column < s_new.getColumn()) {
                        position = id + 1;
                    }
                    if (s.row.compareTo(s_new.getRow()) > 0) {
                        if (position == -1) {
                            position = id;
                        }
                        break;
                    }
                    id++;
                }
                if (position == -1) position = id;
                Slot slot = new Slot();
                // Temporary id; the renumbering below replaces it with the slot's position plus
                // one.
                slot.id = spiralx.slots.size() + 1;
                slot.row = s_new.getRow();
                slot.column = s_new.getColumn();
                slot.productID = 0;
                slot.price = 0;
                slot.max = s_new.getMax();
                slot.active = 1;  // Enable
                slot.elevator = 1;
                spiralx.slots.add(position, slot);

            }


            int xid = 0;
            for (Spiral spx : spiral) {
                xid = 0;
                for (Slot s : spx.slots) {
                    s.id = xid + 1;
                    xid++;
                }
            }
            return 0;
        }

        return -1;
    }


    /**
     * Finds the slot by unit id and slot id, the last match winning, and sets active; Sell, Verify
     * and setPageCatalog only sell slots whose active is not 0. Always returns 0, even when
     * nothing matches.
     */
    public int setActive_To_Slot(int active, int spiralId, int slotId) {
        Slot s1 = null;
        for (Spiral s : spiral) {
            if (s.id == spiralId) {
                for (Slot slot : s.slots) {
                    if (slot.id == slotId) {
                        s1 = slot;
                    }

                }
            }
        }

        if (s1 != null) {
            s1.active = active;

        }

        return 0;
    }

    /**
     * Sets the elevator value; Sell sends "Elevator" "yes" when it is 1 or more, and slots with 0
     * can still sell while their unit is in alarm with Err "525". Always returns 0.
     */
    public int setElevator_To_Slot(int elevator, int spiralId, int slotId) {
        Slot s1 = null;
        for (Spiral s : spiral) {
            if (s.id == spiralId) {
                for (Slot slot : s.slots) {
                    if (slot.id == slotId) {
                        s1 = slot;
                    }

                }
            }
        }

        if (s1 != null) {
            s1.elevator = elevator;

        }

        return 0;
    }

    /**
     * Sets the ws value of the slot; always returns 0, even when nothing matches.
     */
    public int setWeightScale_To_Slot(int ws, int spiralId, int slotId) {
        Slot s1 = null;
        for (Spiral s : spiral) {
            if (s.id == spiralId) {
                for (Slot slot : s.slots) {
                    if (slot.id == slotId) {
                        s1 = slot;
                    }

                }
            }
        }

        if (s1 != null) {
            s1.ws = ws;

        }

        return 0;
    }


    /**
     * Copies product text, code and profile-adjusted price onto the slot. pId 0 clears all of them
     * and sets price 0. An unknown product id leaves the slot unchanged and still returns 0; -1
     * only when no product list is loaded.
     */
    public int setProduct_To_Slot(int pId, int spiralId, int slotId) {
        Product p1 = null;
        Slot s1 = null;
        if (productList == null) return -1;
        for (Spiral s : spiral) {
            if (s.id == spiralId) {
                for (Slot slot : s.slots) {
                    if (slot.id == slotId) {
                        s1 = slot;
                    }

                }
            }
        }

        if (pId == 0) {
            Log.d(TAG_BOOT_SERVICE, "pId=" + pId);
            if (s1 != null) {
                s1.productID = 0;
                s1.pdCode = "";
                s1.pdName = "";
                s1.pdNameE = "";
                s1.pdDesc = "";
                s1.pdDescE = "";
                s1.pdImage = "";
                s1.detail1 = "";
                s1.header2 = "";
                s1.detail2 = "";
                s1.detail1E = "";
                s1.header2E = "";
                s1.detail2E = "";

                s1.price = 0;
            }
            return 0;
        }
        for (Product p : productList.products) {
            if (p.id == pId) {
                p1 = p;
            }
        }

        if (s1 != null && p1 != null) {
            s1.productID = p1.id;
            s1.pdCode = p1.code;
            s1.pdName = p1.name;
            s1.pdNameE = p1.nameE;
            s1.pdDesc = p1.desc;
            s1.pdDescE = p1.descE;
            s1.pdImage = p1.image;
            s1.detail1 = p1.detail1;
            s1.header2 = p1.header2;
            s1.detail2 = p1.detail2;
            s1.detail1E = p1.detail1E;
            s1.header2E = p1.header2E;
            s1.detail2E = p1.detail2E;
            s1.price = getPriceFromProfile(p1.price, p1.priceRetail);
        }

        return 0;
    }


    /**
     * Negative counts are ignored; always returns 0.
     */
    public int setCountRemain_To_Slot(int count, int spiralId, int slotId) {
        Slot s1 = null;
        for (Spiral s : spiral) {
            if (s.id == spiralId) {
                for (Slot slot : s.slots) {
                    if (slot.id == slotId) {
                        s1 = slot;
                    }
                }
            }
        }

        if (s1 != null && count >= 0) {
            s1.count = count;
        }

        return 0;
    }


    /**
     * Negative prices are ignored; a price set here is replaced by updatePriceUpAll on the next
     * profile change for any slot that has a product.
     */
    public int setPrice_To_Slot(int price, int spiralId, int slotId) {
        Slot s1 = null;
        for (Spiral s : spiral) {
            if (s.id == spiralId) {
                for (Slot slot : s.slots) {
                    if (slot.id == slotId) {
                        s1 = slot;
                    }
                }
            }
        }

        if (s1 != null && price >= 0) {
            s1.price = price;
        }

        return 0;
    }

    /**
     * Sends an unlock for one slot, using its hardware column and "no" as the elevator text when
     * elevator is 0. The unit must be online or in alarm (status 2 or 3) and the slot must be
     * present; otherwise -1 is returned and nothing is sent.
     */
    public int unlock_To_Slot(int spiralId, int slotId) {
        Slot s1 = null;
        Spiral spiral1 = null;
        Log.d(TAG_BOOT_SERVICE, "sid=" + spiralId);
        Log.d(TAG_BOOT_SERVICE, "slotid=" + slotId);
        for (Spiral s : spiral) {
            if (s.id == spiralId) {
                if (s.status == 2 || s.status == 3) {
                    {
                        spiral1 = s;
                        for (Slot slot : s.slots) {
                            if (slot.id == slotId) {
                                if (slot.enable) s1 = slot;
                            }
                        }
                    }
                }
            }
        }

        if (s1 != null && spiral1 != null) {
            String strElevator = "yes";
            if (s1.elevator == 0) {
                strElevator = "no";
            }
            // Clears the stored result before sending, so getLastResult gives "-" until a reply
            // with the matching ref arrives.
            clearLastResult();
            IntentCore.SendSpiralCommand("unlock", spiral1.vmname, s1.row, String.valueOf(s1.columnHW), strElevator);
        } else {
            return -1;
        }

        return 0;
    }

    /**
     * Like unlock_To_Slot but for the whole unit: sends "ws.writemin" with min_w as the last
     * argument, only when the unit is online or in alarm; -1 otherwise.
     */
    public int ws_write_min(int spiralId, int min_w) {
        Spiral spiral1 = null;
        Log.d(TAG_BOOT_SERVICE, "sid=" + spiralId);
        for (Spiral s : spiral) {
            if (s.id == spiralId) {
                if (s.status == 2 || s.status == 3) {
                    spiral1 = s;
                }
            }
        }

        if (spiral1 != null) {
            clearLastResult();
            IntentCore.SendSpiralCommand("ws.writemin", spiral1.vmname, "-", "-", String.valueOf(min_w));
        } else {
            return -1;
        }

        return 0;
    }

    /**
     * Same pattern as ws_write_min for "ws.readmin", with no value.
     */
    public int ws_read_min(int spiralId) {
        Spiral spiral1 = null;
        Log.d(TAG_BOOT_SERVICE, "sid=" + spiralId);
        for (Spiral s : spiral) {
            if (s.id == spiralId) {
                if (s.status == 2 || s.status == 3) {
                    spiral1 = s;
                }
            }
        }

        if (spiral1 != null) {
            clearLastResult();
            IntentCore.SendSpiralCommand("ws.readmin", spiral1.vmname, "-", "-", "-");
        } else {
            return -1;
        }

        return 0;
    }

    /**
     * Same pattern for "ws.read".
     */
    public int ws_read(int spiralId) {
        Spiral spiral1 = null;
        Log.d(TAG_BOOT_SERVICE, "sid=" + spiralId);
        for (Spiral s : spiral) {
            if (s.id == spiralId) {
                if (s.status == 2 || s.status == 3) {
                    spiral1 = s;
                }
            }
        }

        if (spiral1 != null) {
            clearLastResult();
            IntentCore.SendSpiralCommand("ws.read", spiral1.vmname, "-", "-", "-");
        } else {
            return -1;
        }

        return 0;
    }

    /**
     * Same pattern for "ws.setzero".
     */
    public int ws_zero(int spiralId) {
        Spiral spiral1 = null;
        Log.d(TAG_BOOT_SERVICE, "sid=" + spiralId);
        for (Spiral s : spiral) {
            if (s.id == spiralId) {
                if (s.status == 2 || s.status == 3) {
                    spiral1 = s;
                }
            }
        }

        if (spiral1 != null) {
            clearLastResult();
            IntentCore.SendSpiralCommand("ws.setzero", spiral1.vmname, "-", "-", "-");
        } else {
            return -1;
        }

        return 0;
    }

    /**
     * Same pattern for "ws.calibrate".
     */
    public int ws_calibrate(int spiralId) {
        Spiral spiral1 = null;
        Log.d(TAG_BOOT_SERVICE, "sid=" + spiralId);
        for (Spiral s : spiral) {
            if (s.id == spiralId) {
                if (s.status == 2 || s.status == 3) {
                    spiral1 = s;
                }
            }
        }

        if (spiral1 != null) {
            clearLastResult();
            IntentCore.SendSpiralCommand("ws.calibrate", spiral1.vmname, "-", "-", "-");
        } else {
            return -1;
        }

        return 0;
    }

    /**
     * Same pattern for "test", always passing row "0".
     */
    public int test_slot(int spiralId) {
        Spiral spiral1 = null;
        Log.d(TAG_BOOT_SERVICE, "sid=" + spiralId);
        for (Spiral s : spiral) {
            if (s.id == spiralId) {
                if (s.status == 2 || s.status == 3) {
                    spiral1 = s;
                }
            }
        }

        if (spiral1 != null) {
            clearLastResult();
            IntentCore.SendSpiralCommand("test", spiral1.vmname, "0", "-", "-");
        } else {
            return -1;
        }

        return 0;
    }

    /**
     * Reference of the last command sent and the action, reference and result of the reply that
     * matched it; "-" means none yet.
     */
    String lastCommand_ref = "-";
    String lastResult_act = "-";
    String lastResult_ref = "-";
    String lastResult_res = "-";

    public void setLastCommand(String ref) {
        this.lastCommand_ref = ref;
    }

    /**
     * Replies whose ref differs from lastCommand_ref are ignored, so a late reply to an older
     * command cannot overwrite the current result.
     */
    public void setLastResult(String act, String ref, String res) {
        if (ref.equals(lastCommand_ref)) {
            lastResult_act = act;
            lastResult_ref = ref;
            lastResult_res = res;
        }
    }

    public void clearLastResult() {
        this.lastResult_act = "-";
        this.lastResult_ref = "-";
        this.lastResult_res = "-";
    }

    public String getLastResult() {
        return lastResult_res;
    }


    /**
     * Lowers the count by dec but never below 0, e.g. count 2 and dec 5 give 0; a negative dec is
     * ignored. Always returns 0.
     */
    public int setDecreaseRemain_To_Slot(int dec, int spiralId, int slotId) {
        Slot s1 = null;
        for (Spiral s : spiral) {
            if (s.id == spiralId) {
                for (Slot slot : s.slots) {
                    if (slot.id == slotId) {
                        s1 = slot;
                    }

                }

            }
        }

        if (s1 != null && dec >= 0) {
            int i = s1.count - dec;

            if (i >= 0) {
                s1.count = i;
            } else {
                s1.count = 0;
            }

        }

        return 0;
    }

    /**
     * Lists every product with its profile-adjusted price; productList must have been set by
     * loadProduct first.
     */
    public ArrayList<SpiralProduct> getProducts() {
        ArrayList<SpiralProduct> products = new ArrayList<SpiralProduct>();
        for (Product p : productList.products) {
            int priceUsed = getPriceFromProfile(p.price, p.priceRetail);
            products.add(new SpiralProduct(p.id, p.name, p.code, p.image, priceUsed));
        }
        return products;
    }

    /**
     * Saves one unit's counts and, unless it is a placeholder, resends them; unlike the public
     * version it asks for no catalog update.
     */
    private void saveCountRemaining(int spiralId_) {
        Spiral sp = null;
        for (Spiral s : spiral) {
            if (s.id == spiralId_) {
                sp = s;
            }
        }
        if (sp != null) {
            sp.saveCountRemaining();
            if (!sp.vmname.equals("xxxxxxx")) {
                sp.sendCountRemaining();
            }
        }


    }

    /**
     * Saves every unit's counts, resends them for named units, then asks for one catalog update.
     */
    public void saveCountRemaining() {
        for (Spiral sp : spiral) {
            if (sp != null) {
                sp.saveCountRemaining();
                if (!sp.vmname.equals("xxxxxxx")) {
                    sp.sendCountRemaining();
                }
            }
        }
        IntentCore.SendSpiralCatalogUpdate(0);
    }


    /**
     * Picks a slot selling ProductCode and builds the unlock Command for it, or returns null when
     * no slot qualifies. A unit counts only with a cid above 0 and liftInit not 2, and either
     * online (status 2) or in alarm with Err "525"; in the alarm case only slots with elevator 0
     * count. Among qualifying slots the one with the most stock wins, and the first one found wins
     * a tie. The chosen slot's count is lowered and saved before the command is returned, so a
     * failed vend must be undone through CheckErrorCode.
     */
    public Command Sell(String ref, String ProductCode) {
        Command c = null;
        Slot sSell = null;
        Spiral sSpiral = null;
        // Cleared at the start so a failed search leaves "-" in these values.
        IntentCore.SendVarStr("MachineSpiralID", "-");
        IntentCore.SendVarStr("MachineSpiralSlot", "-");
        for (Spiral s : spiral) {
            if(s.cid > 0 && s.status == 2 && s.liftInit != 2) {
                for (Slot slot : s.slots) {
                    if (slot.pdCode != null) {
                        if (slot.pdCode.equals(ProductCode)) {
                            if (slot.count > 0 && slot.enable && slot.active == 1) {
                                if (sSell == null) {
                                    sSpiral = s;
                                    sSell = slot;
                                } else if (slot.count > sSell.count) {
                                    sSpiral = s;
                                    sSell = slot;
                                }
                            }
                        }
                    }
                }
            }
            else if(s.cid > 0 && s.status == 3 && s.liftInit != 2 && s.Err.equals("525")) {
                for (Slot slot : s.slots) {
                    if (slot.pdCode != null) {
                        if (slot.pdCode.equals(ProductCode)) {
                            if (slot.count > 0 && slot.enable && slot.active == 1 && slot.elevator == 0) {
                                if (sSell == null) {
                                    sSpiral = s;
                                    sSell = slot;
                                } else if (slot.count > sSell.count) {
                                    sSpiral = s;
                                    sSell = slot;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (sSell == null) return null;
        JSONObject reqJ = new JSONObject();
        try {
            // Each command takes a new transaction id from the shared counter.
            reqJ.put("Tid", String.valueOf(getTID()));
            reqJ.put("Sid", sSpiral.vmname);
            reqJ.put("Pt", "cmd");
            reqJ.put("Act", "unlock");
            reqJ.put("Row", sSell.row);
            // Sends the hardware column computed by register, not the configured column.
            reqJ.put("Col", String.valueOf(sSell.columnHW));
            reqJ.put("Ref", ref);
            reqJ.put("Reply", "yes");
            if(sSell.elevator >= 1) {
                reqJ.put("Elevator", "yes");
            } else {
                reqJ.put("Elevator", "no");
            }
            c = new Command();
            c.cid = sSpiral.cid;
            c.reqJson = reqJ;
            sSell.count--;
            // The count was above 0 when chosen, so this floor only matters if it changed in
            // between.
            if (sSell.count < 0) sSell.count = 0;
            c.spiralId = sSpiral.id;
            c.slotSell = sSell;
            saveCountRemaining(sSpiral.id);
            IntentCore.SendSpiralCatalogUpdate(0);
            IntentCore.SendVarStr("MachineSpiralVMName", String.format("%s", sSpiral.vmname));
            IntentCore.SendVarStr("MachineSpiralID", String.format("%d", sSpiral.id));
            // Row and configured column, e.g. "B4".
            IntentCore.SendVarStr("MachineSpiralSlotID", sSell.row + sSell.column);
            IntentCore.SendVarStr("MachineSpiralRemaining", String.format("%d", sSell.count));
            c.var1 = String.format("%d", sSpiral.id);
            c.var2 = sSell.row + sSell.column;
            c.var3 = sSpiral.vmname;
            c.var4 = String.format("%d", sSell.count);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return c;
    }

    /**
     * Builds an unlock Command for the named unit with the row and column passed in as they are,
     * with no slot lookup or stock change. The unit needs a cid above 0 and status 2 or 3;
     * otherwise null. A null elev is sent as "yes".
     */
    public Command Unlock(String ref, String sid, String row, String col, String elev) {
        Command c = null;
        Spiral sSpiral = null;
        String eTmp = "yes";

        if (elev != null) {
            eTmp = elev;
        }

        IntentCore.SendVarStr("MachineSpiralID", "0");
        IntentCore.SendVarStr("MachineSpiralSlot", "0");
        for (Spiral s : spiral) {
            if (s.cid > 0 && (s.status == 2 || s.status == 3)) {
                if (s.vmname.equals(sid)) {
                    sSpiral = s;
                }
            }
        }

        if (sSpiral == null) return null;
        JSONObject reqJ = new JSONObject();
        try {
            reqJ.put("Tid", String.valueOf(getTID()));
            reqJ.put("Sid", sSpiral.vmname);
            reqJ.put("Pt", "cmd");
            reqJ.put("Act", "unlock");
            reqJ.put("Row", row);
            reqJ.put("Col", col);
            reqJ.put("Ref", ref);
            reqJ.put("Reply", "yes");
            reqJ.put("Elevator", eTmp);

            c = new Command();
            c.cid = sSpiral.cid;
            c.reqJson = reqJ;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return c;
    }

    /**
     * Builds a "ws.setmin" Command carrying min for the named unit under the same unit rule as
     * Unlock; null when the unit does not qualify.
     */
    public Command WS_Write_MIN(String ref, String sid, String min) {
        Command c = null;
        Spiral sSpiral = null;
        for (Spiral s : spiral) {
            if (s.cid > 0 && (s.status == 2 || s.status == 3)) {
                if(s.vmname.equals(sid)) {
                    sSpiral = s;
                }
            }
        }

        if(sSpiral == null) return null;
        JSONObject reqJ = new JSONObject();
        try {
            reqJ.put("Tid", String.valueOf(getTID()));
            reqJ.put("Sid", sSpiral.vmname);
            reqJ.put("Pt", "cmd");
            reqJ.put("Act", "ws.setmin");
            reqJ.put("Min", min);
            reqJ.put("Ref", ref);
            reqJ.put("Reply", "yes");
            c = new Command();
            c.cid = sSpiral.cid;
            c.reqJson = reqJ;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return c;
    }

    /**
     * Builds a "ws.readmin" Command; same unit rule, null when the unit does not qualify.
     */
    public Command WS_Read_MIN(String ref, String sid) {
        Command c = null;
        Spiral sSpiral = null;
        IntentCore.SendVarStr("MachineSpiralID", "0");
        for (Spiral s : spiral) {
            if (s.cid > 0 && (s.status == 2 || s.status == 3)) {
                if(s.vmname.equals(sid)) {
                    sSpiral = s;
                }
            }
        }

        if(sSpiral == null) return null;
        JSONObject reqJ = new JSONObject();
        try {
            reqJ.put("Tid", String.valueOf(getTID()));
            reqJ.put("Sid", sSpiral.vmname);
            reqJ.put("Pt", "cmd");
            reqJ.put("Act", "ws.readmin");
            reqJ.put("Ref", ref);
            reqJ.put("Reply", "yes");
            c = new Command();
            c.cid = sSpiral.cid;
            c.reqJson = reqJ;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return c;
    }

    /**
     * Builds a "ws.read" Command; same unit rule.
     */
    public Command WS_Read(String ref, String sid) {
        Command c = null;
        Spiral sSpiral = null;
        IntentCore.SendVarStr("MachineSpiralID", "0");
        for (Spiral s : spiral) {
            if (s.cid > 0 && (s.status == 2 || s.status == 3)) {
                if(s.vmname.equals(sid)) {
                    sSpiral = s;
                }
            }
        }

        if(sSpiral == null) return null;
        JSONObject reqJ = new JSONObject();
        try {
            reqJ.put("Tid", String.valueOf(getTID()));
            reqJ.put("Sid", sSpiral.vmname);
            reqJ.put("Pt", "cmd");
            reqJ.put("Act", "ws.read");
            reqJ.put("Ref", ref);
            reqJ.put("Reply", "yes");
            c = new Command();
            c.cid = sSpiral.cid;
            c.reqJson = reqJ;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return c;
    }

    /**
     * Builds a "ws.setzero" Command; same unit rule.
     */
    public Command WS_Zero(String ref, String sid) {
        Command c = null;
        Spiral sSpiral = null;
        IntentCore.SendVarStr("MachineSpiralID", "0");
        for (Spiral s : spiral) {
            if (s.cid > 0 && (s.status == 2 || s.status == 3)) {
                if(s.vmname.equals(sid)) {
                    sSpiral = s;
                }
            }
        }

        if(sSpiral == null) return null;
        JSONObject reqJ = new JSONObject();
        try {
            reqJ.put("Tid", String.valueOf(getTID()));
            reqJ.put("Sid", sSpiral.vmname);
            reqJ.put("Pt", "cmd");
            reqJ.put("Act", "ws.setzero");
            reqJ.put("Ref", ref);
            reqJ.put("Reply", "yes");
            c = new Command();
            c.cid = sSpiral.cid;
            c.reqJson = reqJ;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return c;
    }

    /**
     * Builds a "ws.calibrate" Command; same unit rule.
     */
    public Command WS_Calibrate(String ref, String sid) {
        Command c = null;
        Spiral sSpiral = null;
        IntentCore.SendVarStr("MachineSpiralID", "0");
        for (Spiral s : spiral) {
            if (s.cid > 0 && (s.status == 2 || s.status == 3)) {
                if(s.vmname.equals(sid)) {
                    sSpiral = s;
                }
            }
        }

        if(sSpiral == null) return null;
        JSONObject reqJ = new JSONObject();
        try {
            reqJ.put("Tid", String.valueOf(getTID()));
            reqJ.put("Sid", sSpiral.vmname);
            reqJ.put("Pt", "cmd");
            reqJ.put("Act", "ws.calibrate");
            reqJ.put("Ref", ref);
            reqJ.put("Reply", "yes");
            c = new Command();
            c.cid = sSpiral.cid;
            c.reqJson = reqJ;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return c;
    }


    /**
     * Builds a "test" Command for one row; same unit rule.
     */
    public Command Test(String ref, String sid, String row) {
        Command c = null;
        Spiral sSpiral = null;
        IntentCore.SendVarStr("MachineSpiralID", "0");
        for (Spiral s : spiral) {
            if (s.cid > 0 && (s.status == 2 || s.status == 3)) {
                if(s.vmname.equals(sid)) {
                    sSpiral = s;
                }
            }
        }

        if(sSpiral == null) return null;
        JSONObject reqJ = new JSONObject();
        try {
            reqJ.put("Tid", String.valueOf(getTID()));
            reqJ.put("Sid", sSpiral.vmname);
            reqJ.put("Pt", "cmd");
            reqJ.put("Act", "test");
            reqJ.put("Row", row);
            reqJ.put("Ref", ref);
            reqJ.put("Reply", "yes");
            c = new Command();
            c.cid = sSpiral.cid;
            c.reqJson = reqJ;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return c;
    }


    /**
     * Returns the cid of the registered unit named sid, the last match winning, or 0 when none has
     * a cid above 0.
     */
    public int GetCid(String sid) {
        int cid = 0;
        for (Spiral s : spiral) {
            if (s.cid > 0) {
                if(s.vmname.equals(sid)) {
                    cid = s.cid;
                }
            }
        }

        return cid;
    }

    /**
     * Returns 1 when at least one slot could sell ProductCode now, else 0. It uses the same unit
     * and slot rules as Sell and also requires the unit's Sts to be "0".
     */
    public int Verify(String ref, String ProductCode) {
        int result = 0;
        for (Spiral s : spiral) {
            if(s.cid > 0 && s.status == 2 && s.Sts.equals("0") && s.liftInit != 2) {
                for (Slot slot : s.slots) {
                    if (slot.pdCode != null) {
                        Log.d("SPIRALCART", "step 1 ==> slot.count : " + slot.count);
                        if ((slot.pdCode.equals(ProductCode)) && (slot.count > 0) && (slot.enable) && (slot.active == 1)) {
                            result = 1;
                            // Leaves only the slot loop; result stays 1 for the rest of the units.
                            break;
                        }

                    }
                }
            }
            else if(s.cid > 0 && s.status == 3 && s.liftInit != 2 && s.Sts.equals("0") && s.Err.equals("525")) {
                for (Slot slot : s.slots) {
                    if (slot.pdCode != null) {
                        Log.d("SPIRALCART", "step 2 ==> slot.count : " + slot.count);
                        if ((slot.pdCode.equals(ProductCode)) && (slot.count > 0) && (slot.enable)
                           && (slot.active == 1) && (slot.elevator == 0)) {
                            result = 1;
                            break;
                        }

                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns 1 when one slot alone holds enough stock for one more unit on top of cartcount, else
     * 0. Example: cartcount 2 needs 3, so a slot with count 3 passes and one with count 2 does
     * not; counts of different slots are not added up.
     */
    public int VerifyCart(String ref, String ProductCode, int cartcount) {
        int result = 0;
        for (Spiral s : spiral) {
            if (s.cid > 0 && s.status == 2 && s.Sts.equals("0") && s.liftInit != 2) {
                for (Slot slot : s.slots) {
                    if ((slot.pdCode != null)
                            && (slot.pdCode.equals(ProductCode)) && (slot.count > 0) && (slot.enable)
                            && (slot.active == 1)) {
                            Log.d("SPIRALCART", "step 1 ==> cartcount  : " + cartcount);
                            Log.d("SPIRALCART", "step 1 ==> slot.count : " + slot.count);
                        int cartCountneed = cartcount + 1;
                        if (cartCountneed <= slot.count) {
                            result = 1;
                            break;
                        }
                    }
                }
            }
            else if (s.cid > 0 && s.status == 3 && s.liftInit != 2 && s.Sts.equals("0") && s.Err.equals("525")) {
                for (Slot slot : s.slots) {
                    if ((slot.pdCode != null)
                            && (slot.pdCode.equals(ProductCode)) && (slot.count > 0) && (slot.enable)
                            && (slot.active == 1) && (slot.elevator == 0)) {
                            Log.d("SPIRALCART", "step 2 ==> cartcount  : " + cartcount);
                            Log.d("SPIRALCART", "step 2 ==> slot.count : " + slot.count);
                        int cartCountneed = cartcount + 1;
                        if (cartCountneed <= slot.count) {
                            result = 1;
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Undoes or blocks a vend after an error reply to a Command built by Sell; commands with no
     * slotSell or spiralId are ignored. Codes "1" to "6" and "10" to "12" give the unit back when
     * that keeps the count within max and then deactivate the slot; codes "7" to "9" and "13" to
     * "15" only deactivate it; "-99" and any other code change nothing. Example: count 4, max 5,
     * code "3" gives count 5 and active 0.
     */
    public void CheckErrorCode(String errCode, Command c){
         boolean disableTrayEnable = false;
        if(c != null && c.slotSell != null && c.spiralId > 0){
            disableTrayEnable = true;
            Log.d(TAG_BOOT_SERVICE, "CheckErrorCode:" + errCode + ", spiralId:" + c.spiralId + ", slot:" + c.slotSell.row + c.slotSell.column);
            switch (errCode){
                case "1":
                case "2":
                case "3":
                case "4":
                case "5":
                case "6":
                case "10":
                case "11":
                case "12":
                    // return the item to stock
                    if (c.slotSell.count + 1 <= c.slotSell.max) {
                        c.slotSell.count += 1;
                        Log.d(TAG_BOOT_SERVICE, "Return stock -> " + c.slotSell.count);
                        saveCountRemaining(c.spiralId);
                        IntentCore.SendVarStr("MachineSpiralRemaining", String.format("%d", c.slotSell.count));
                    }
                    break;
                case "7":
                case "8":
                case "9":
                case "13":
                case "14":
                case "15":
                    break;
                case "-99":
                    disableTrayEnable = false;
                    break;
                default:
                    disableTrayEnable = false;
            }

            // Deactivation is saved through saveCfg, so the slot stays inactive after a reload
            // until setActive_To_Slot changes it.
            if(disableTrayEnable) {
                c.slotSell.active = 0;
                saveCfg();
            }
        }
    }

    /**
     * Rebuilds the catalog from the current slots, sends per-unit status values, and sends each
     * product's state by comparing with spiralCatalog. A slot's stock counts only when its unit
     * has a cid, Sts "0", the slot is present and active, and either the unit is online with
     * liftInit 0 (any slot) or 1 (elevator 0 slots only), or the unit is in alarm with Err "525",
     * liftInit not 2 and the slot has elevator 0. Counts of the same code are added, e.g. sellable
     * slots with 3 and 2 give 5. Products that disappeared are sent as "Invisible" and dropped
     * from spiralCatalog.
     */
    public void setPageCatalog() {
        int spiralCount = 0;
        int doorErrCount = 0;
        int spiralCountAvailable = 0;
        HashMap<String, ProductCatalog> productCatalog = new HashMap<String, ProductCatalog>();
        for (Spiral s : spiral) {
            if(s.status == 2) {
                spiralCount++;
                IntentCore.SendVarStr("SpiralStatus" + s.id, "Online");
                IntentCore.SendVarStr("SpiralErrcause" + s.id, "-");
                if(s.Sts.equals("0")) {
                    spiralCountAvailable++;
                }
            } else if(s.status == 3) {
                IntentCore.SendVarStr("SpiralStatus" + s.id, "Alarm");
                IntentCore.SendVarStr("SpiralErrcause" + s.id, s.Aca);
                // A unit in alarm with Err "525" still counts as online unless liftInit is 2, but
                // never as available.
                if((s.liftInit != 2) && (s.Err.equals("525"))) {
                    spiralCount++;
                }
                if(s.Err.equals("525")) {
                    doorErrCount++;
                }
            } else if(s.status == 4) {
                IntentCore.SendVarStr("SpiralStatus" + s.id, "Upgrading");
                IntentCore.SendVarStr("SpiralErrcause" + s.id, "-");
            } else {
                IntentCore.SendVarStr("SpiralStatus" + s.id, "Offline");
                IntentCore.SendVarStr("SpiralErrcause" + s.id, "-");
            }

            for (Slot slot : s.slots) {
                    // Once a code is in the map any later slot with it adds its count, even one
                    // whose productID is 0.
                    if(productCatalog.containsKey(slot.pdCode)) {
                        ProductCatalog pCatalog = productCatalog.get(slot.pdCode);
                        boolean sell = false;
                        if(s.cid != 0 && s.status == 2 && s.Sts.equals("0") && slot.enable && (slot.active != 0)) {
                            if(s.liftInit == 0) sell = true;
                            else if((s.liftInit == 1) && (slot.elevator == 0)) {
                                sell = true;
                            }
                        } else if(s.cid != 0 && s.status == 3 && s.Sts.equals("0") && slot.enable && (slot.active != 0)
                                && (s.liftInit != 2) && (s.Err.equals("525")) && (slot.elevator == 0)) {
                            sell = true;
                        }
                        if(sell) {
                            Log.d(TAG_BOOT_SERVICE +"-CAT", "sell-1");
                            pCatalog.setCount(pCatalog.getCount() + slot.count);
                        } else {
                            Log.d(TAG_BOOT_SERVICE +"-CAT", "no sell-1");
                            pCatalog.setCount(pCatalog.getCount() + 0);
                        }
                    } else {
                        boolean sell = false;
                        // Slots with no product never create a catalog entry.
                        if(slot.productID != 0) {
                            if (s.cid != 0 && s.status == 2 && s.Sts.equals("0") && slot.enable && (slot.active != 0)) {
                                if (s.liftInit == 0) sell = true;
                                else if ((s.liftInit == 1) && (slot.elevator == 0)) {
                                    sell = true;
                                }
                            } else if (s.cid != 0 && s.status == 3 && s.Sts.equals("0") && slot.enable && (slot.active != 0)
                                    && (s.liftInit != 2) && (s.Err.equals("525")) && (slot.elevator == 0)) {
                                sell = true;
                            }

                            if(sell) {
                                Log.d(TAG_BOOT_SERVICE +"-CAT", "sell-2");
                                productCatalog.put(slot.pdCode, new ProductCatalog(slot.pdCode, slot.pdName, slot.pdNameE, slot.pdDesc, slot.pdDescE, slot.price, slot.count, slot.detail1, slot.header2, slot.detail2, slot.detail1E, slot.header2E, slot.detail2E));
                            } else {
                                Log.d(TAG_BOOT_SERVICE +"-CAT", "no sell-2");
                                productCatalog.put(slot.pdCode, new ProductCatalog(slot.pdCode, slot.pdName, slot.pdNameE, slot.pdDesc, slot.pdDescE, slot.price, 0, slot.detail1, slot.header2, slot.detail2, slot.detail1E, slot.header2E, slot.detail2E));
                            }
                        }
                    }
            }
        }

        // A zero count is sent before the catalog and a non-zero count only after it, at the end
        // of this method.
        if (spiralCount == 0) SendSpiralOnline(spiralCount);
        if (spiralCountAvailable == 0) SendSpiralAvailable(spiralCountAvailable);
        SendSpiralDoorError(doorErrCount);
        for(Map.Entry me : productCatalog.entrySet()) {
            boolean updatePrice = false;
            if (spiralCatalog.containsKey(me.getKey())) {
                ProductCatalog meCat = (ProductCatalog) me.getValue();
                ProductCatalog pCat = spiralCatalog.get(me.getKey());

                // A price change alone is enough to resend the product, with "Enable" unless the
                // count moved between 0 and positive.
                if(pCat.getPrice() != meCat.getPrice()) {
                    Log.d(TAG_BOOT_SERVICE, "Change Price: " + pCat.getPrice() + "->" + meCat.getPrice());
                    pCat.setPrice(meCat.getPrice());
                    updatePrice = true;
                }

                if ((pCat.getCount() != meCat.getCount()) || updatePrice) {
                    // Count going from 0 to positive sends "Enable", positive to 0 sends
                    // "Disable", and any other change or a price change sends "Enable".
                    if ((pCat.getCount() == 0) && (meCat.getCount() > 0)) {
                        pCat.setCount(meCat.getCount());
                        SendSpiralCatalog(pCat, "Enable");
                    } else if ((pCat.getCount() > 0) && (meCat.getCount() == 0)) {
                        pCat.setCount(meCat.getCount());
                        SendSpiralCatalog(pCat, "Disable");
                    } else {
                        pCat.setCount(meCat.getCount());
                        SendSpiralCatalog(pCat, "Enable");
                    }
                }
            } else {
                // A code seen for the first time is stored and sent with "Enable" when it has
                // stock, else "Disable".
                ProductCatalog pCat = (ProductCatalog) me.getValue();
                spiralCatalog.put(me.getKey().toString(), pCat);
                if (pCat.getCount() > 0) {
                    SendSpiralCatalog(pCat, "Enable");
                } else {
                    SendSpiralCatalog(pCat, "Disable");
                }
            }
        }

        // Keys are collected first and removed after the loop, because removing from spiralCatalog
        // while iterating its entrySet would fail.
        ArrayList<String> removeProduct = new ArrayList<>();
        for(Map.Entry me : spiralCatalog.entrySet()) {
            Log.d(TAG_BOOT_SERVICE, "Key=" + me.getKey() + ", Count=" + ((ProductCatalog) me.getValue()).getCount());
            if(productCatalog.containsKey(me.getKey()) == false) {
                Log.d(TAG_BOOT_SERVICE, "Key=" + me.getKey() + ", removed");
                removeProduct.add(me.getKey().toString());
                SendSpiralCatalog((ProductCatalog)me.getValue(), "Invisible");
            }
        }

        for(String pd_r : removeProduct) {
            spiralCatalog.remove(pd_r);
        }

        // The presence check uses spiralCatalog, but the count comes from the catalog built in
        // this call.
        if(spiralCatalog.containsKey("03-02-00-6001")) {
           ProductCatalog pCat = productCatalog.get("03-02-00-6001");
           if(pCat != null) {
               if(pCat.getCount() > 0) {
                   mat_8301_smoothie = true;
                   IntentCore.SendSpiralMatUpdate(pCat.code, 1);
               } else {
                   mat_8301_smoothie = false;
                   IntentCore.SendSpiralMatUpdate(pCat.code, 0);
               }
           }
        } else {
            mat_8301_smoothie = false;
            IntentCore.SendSpiralMatUpdate("03-02-00-6001", 0);
        }

        if (spiralCount > 0) SendSpiralOnline(spiralCount);
        if (spiralCountAvailable > 0) SendSpiralAvailable(spiralCountAvailable);
    }

    /**
     * Resends the per-unit status values and replays every cached catalog entry as "Enable" or
     * "Disable" from its stored count, without reading the slots, so changes in stock are not
     * picked up here.
     */
    public void setPageCatalogCache() {
        int spiralCount = 0;
        int doorErrCount = 0;
        int spiralCountAvailable = 0;
        for (Spiral s : spiral) {
            if(s.status == 2) {
                spiralCount++;
                IntentCore.SendVarStr("SpiralStatus" + s.id, "Online");
                IntentCore.SendVarStr("SpiralErrcause" + s.id, "-");
                if(s.Sts.equals("0")) {
                    spiralCountAvailable++;
                }
            } else if(s.status == 3) {
                IntentCore.SendVarStr("SpiralStatus" + s.id, "Alarm");
                IntentCore.SendVarStr("SpiralErrcause" + s.id, s.Aca);
                if((s.liftInit != 2) && (s.Err.equals("525"))) {
                    spiralCount++;
                }
                if(s.Err.equals("525")) {
                    doorErrCount++;
                }
            } else if(s.status == 4) {
                IntentCore.SendVarStr("SpiralStatus" + s.id, "Upgrading");
                IntentCore.SendVarStr("SpiralErrcause" + s.id, "-");
            } else {
                IntentCore.SendVarStr("SpiralStatus" + s.id, "Offline");
                IntentCore.SendVarStr("SpiralErrcause" + s.id, "-");
            }
        }

        if (spiralCount == 0) SendSpiralOnline(spiralCount);
        if (spiralCountAvailable == 0) SendSpiralAvailable(spiralCountAvailable);
        SendSpiralDoorError(doorErrCount);
        for(Map.Entry<String, ProductCatalog> me : spiralCatalog.entrySet()) {
            ProductCatalog cached = me.getValue();
            if(cached.getCount() > 0) {
                SendSpiralCatalog(cached, "Enable");
            } else {
                SendSpiralCatalog(cached, "Disable");
            }
        }



        if(spiralCatalog.containsKey("03-02-00-6001")) {
            ProductCatalog pCat = spiralCatalog.get("03-02-00-6001");
            if(pCat != null) {
                if(pCat.getCount() > 0) {
                    mat_8301_smoothie = true;
                    IntentCore.SendSpiralMatUpdate(pCat.code, 1);
                } else {
                    mat_8301_smoothie = false;
                    IntentCore.SendSpiralMatUpdate(pCat.code, 0);
                }
            }
        } else {
            mat_8301_smoothie = false;
            IntentCore.SendSpiralMatUpdate("03-02-00-6001", 0);
        }

        if (spiralCount > 0) SendSpiralOnline(spiralCount);
        if (spiralCountAvailable > 0) SendSpiralAvailable(spiralCountAvailable);
    }

    /**
     * Sends one product's catalog values under keys of the form "$<code>.<field>"; an empty code
     * sends nothing. Text fields are sent only when not empty, the price only when 0 or more, and
     * the image name is always the code plus ".png".
     */
    public static void SendSpiralCatalog(ProductCatalog pCat, String pState) {
        Log.d("SPIRAL","SpiralHW.SendSpiralCatalog("+pCat.code+", "+pState+")\r\n");
        if (pCat.code.length() > 0) {
            IntentCore.SendVarStr("$" + pCat.code + ".image", pCat.code + ".png");
            if (pCat.nameTH.length() > 0) {
                IntentCore.SendVarStr("$" + pCat.code + ".Name", pCat.nameTH);
            }
            if (pCat.name.length() > 0) {
                IntentCore.SendVarStr("$"+pCat.code+".NameE",pCat.name);
            }
            if (pCat.desc.length() > 0) {
                IntentCore.SendVarStr("$"+pCat.code+".description",pCat.desc);
            }
            if (pCat.descE.length() > 0) {
                IntentCore.SendVarStr("$"+pCat.code+".descriptionE",pCat.descE);
            }
            if (pCat.price >= 0) {
                IntentCore.SendVarInt("$"+pCat.code+".Price", pCat.price);
            }
            if (pState.length() > 0) {
                IntentCore.SendVarStr("$"+pCat.code+".Button", pState);
            }

            if (pCat.detail1.length() > 0) {
                IntentCore.SendVarStr("$"+pCat.code+".detail1",pCat.detail1);
            }
            if (pCat.header2.length() > 0) {
                IntentCore.SendVarStr("$"+pCat.code+".header2",pCat.header2);
            }
            if (pCat.detail2.length() > 0) {
                IntentCore.SendVarStr("$"+pCat.code+".detail2",pCat.detail2);
            }
            if (pCat.detail1E.length() > 0) {
                IntentCore.SendVarStr("$"+pCat.code+".detail1E",pCat.detail1E);
            }
            if (pCat.header2E.length() > 0) {
                IntentCore.SendVarStr("$"+pCat.code+".header2E",pCat.header2E);
            }
            if (pCat.detail2E.length() > 0) {
                IntentCore.SendVarStr("$"+pCat.code+".detail2E",pCat.detail2E);
            }
        }
    }

    /**
     * Lowers the countdown of each unit that is online or in alarm; when it reaches 0 the unit
     * goes offline, its alarm is cleared and a catalog update is asked for. With the 90 set by
     * each heartbeat, 90 calls without a heartbeat take a unit offline.
     */
    public void hbCountDown() {
        for (Spiral s : spiral) {
            if (s.status == 2 || s.status == 3) {
                s.hbCountDown--;
                if (s.hbCountDown <= 0) {
                    s.status = 0;
                    s.Aca = "";
                    s.Err = "";
                    IntentCore.SendSpiralCatalogUpdate(0);
                }
            }
        }
    }

    /**
     * Sets every unit named sid to status 4 with no alarm, which removes its slots from sale in
     * Sell, Verify and setPageCatalog.
     */
    public void startUpgrade(String sid) {
        for (Spiral s : spiral) {
            if (s.vmname.equals(sid)) {
                s.status = 4;
                s.Aca = "";
                s.Err = "";
                IntentCore.SendSpiralCatalogUpdate(0);
            }
        }
    }

    /**
     * Any exception from the command is caught and logged, so a bad command never reaches the
     * caller.
     */
    public void ActionTestOnRequest(ActInterfaceIntent act, String[] args) {
        try {
            if (args != null) {
                if (args.length > 0) {
                    Log.d(TAG_BOOT_SERVICE, "__CMD: " + args[0]);
                    CallCMDFromXML(args);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG_BOOT_SERVICE + " EXCP", Arrays.toString(ex.getStackTrace()));
        }
    }

    /**
     * Acts only when exactly four arguments are given and args[0] names one of four price modes.
     * Each mode sets the price fields and profile, saves the config with the new profile, then
     * recalculates all slot prices; a request for the mode already active does nothing.
     */
    private void CallCMDFromXML(String[] args) {
        if (args.length == 4) {
            __last_return_cmd = args[0];
            if (__last_return_cmd.equals("invoke-all-up-priceSpiral-15") ) {
                usedPriceRetail = false;
                if(override_all_up_price_type != 1) {
                    override_up_pricePercent_all_menu = 15;
                    override_all_up_price_type = 1;
                    profile = "priceSpiral-15";
                    saveCfg();
                    updatePriceUpAll();
                }
            } else if (__last_return_cmd.equals("invoke-all-up-priceSpiral-45"))   {
                usedPriceRetail = false;
                if (override_all_up_price_type != 2) {
                    override_up_pricePercent_all_menu = 45;
                    override_all_up_price_type = 2;
                    profile = "priceSpiral-45";
                    saveCfg();
                    updatePriceUpAll();
                }
            } else if (__last_return_cmd.equals("invoke-all-up-priceSpiral-Retail")) {
                // Retail is skipped only while it is already active.
                if(!usedPriceRetail) {
                    usedPriceRetail = true;
                    override_all_up_price_type = 0;
                    override_up_pricePercent_all_menu = 0.0;
                    profile = "priceSpiral-retail";
                    saveCfg();
                    updatePriceUpAll();
                }
            } else if (__last_return_cmd.equals("invoke-all-up-priceSpiral-Origin")){
                // Origin runs only when retail or a percentage is active.
                if (usedPriceRetail || override_all_up_price_type != 0) {
                    usedPriceRetail = false;
                    override_all_up_price_type = 0;
                    override_up_pricePercent_all_menu = 0.0;
                    profile = "priceSpiral-origin";
                    saveCfg();
                    updatePriceUpAll();
                }
            }
        }
    }

    /**
     * Recalculates the price of every slot with a product from the product list under the current
     * mode, then always asks for a catalog update; any exception is logged and the update is still
     * sent.
     */
    private void updatePriceUpAll() {
        try {
            Log.d(TAG_BOOT_SERVICE, "updatePriceUpAll...");
            for (Spiral s : spiral) {
               Log.d(TAG_BOOT_SERVICE, "updatePriceUpAll...(1)");
                for (Slot slot : s.slots) {
                    Log.d(TAG_BOOT_SERVICE, "updatePriceUpAll...Slot" + slot.id);
                    if (slot.productID != 0) {
                        for (Product pd : productList.products) {
                            if (slot.productID == pd.id) {
                                slot.price = getPriceFromProfile(pd.price, pd.priceRetail);
                            }
                        }
                    }
                }
            }

        } catch (Exception ex){
            Log.e(TAG_BOOT_SERVICE + " EXCP:", ex.getStackTrace().toString());
        }

        IntentCore.SendSpiralCatalogUpdate(0);
    }

    /**
     * Retail mode returns priceRetail; a percentage mode raises priceIn and rounds up to a
     * multiple of 5; otherwise priceIn is returned unchanged. Example: priceIn 32 at 15% gives
     * 36.8, rounded up to 40; at 45% it gives 46.4, rounded up to 50.
     */
    private int getPriceFromProfile(int priceIn, int priceRetail) {
        int priceOut = priceIn;
        Double priceUp;
        if (usedPriceRetail) {
            priceOut = priceRetail;
        } else if (override_all_up_price_type > 0) {
             priceUp = increasePriceByPercentage(
                    priceIn, override_up_pricePercent_all_menu);
            priceOut = Double.valueOf(roundUpToNearestFive(priceUp)).intValue();
        }
        return priceOut;
    }

    /**
     * Sets the price fields for one of the four known profile names; any other name leaves them as
     * they are.
     */
    private void setProfile(String profile) {
        if (profile.equals("priceSpiral-15")) {
            usedPriceRetail = false;
            override_up_pricePercent_all_menu = 15.0D;
            override_all_up_price_type = 1;
        } else if (profile.equals("priceSpiral-45")) {
            usedPriceRetail = false;
            override_up_pricePercent_all_menu = 45.0D;
            override_all_up_price_type = 2;
        } else if (profile.equals("priceSpiral-retail")) {
            usedPriceRetail = true;
            override_up_pricePercent_all_menu = 0.0D;
            override_all_up_price_type = 0;
        } else if (profile.equals("priceSpiral-origin")) {
            usedPriceRetail = false;
            override_up_pricePercent_all_menu = 0.0D;
            override_all_up_price_type = 0;
        }
    }

    /**
     * Example: price 32 and percentage 15 give 4.8 extra, so 36.8.
     */
    public static double increasePriceByPercentage(double price, double percentage) {
        double increaseAmount = (percentage / 100) * price;
        return price + increaseAmount;
    }

    /**
     * Divides by 5, rounds up and multiplies back, e.g. 36.8 gives 8 fives, so 40; a value already
     * on a multiple of 5, such as 40.0, stays 40.
     */
    public static double roundUpToNearestFive(double price) {
        return Math.ceil(price / 5.0) * 5.0;
    }

    /**
     * Adds the item only when cart.checkItemCart(3) returns true; the cart contents are shown
     * either way.
     */
    public static void addCartSpiral(String ProductCode, String ImageUrl, String ProductName, String ProductNameEN, double pricePerUnit, int Quantity){
        if(cart.checkItemCart(3)){
            cart.addItem(ProductCode,ImageUrl, ProductName, ProductNameEN, pricePerUnit, Quantity);
        }
        cart.showCartItems();
    }

    /**
     * Removes the product from the shared cart and shows what remains.
     */
    public static void removeCartSpiral(String ProductCode){
        cart.removeItem(ProductCode);
        cart.showCartItems();
    }

    /**
     * Calls removeOneItem with true after a paid vend, then checkItemQuantity.
     */
    public static void paysuccessCartSpiral(String ProductCode){
        Log.d("SPIRALCART","paysuccessCartSpiral pd code : " + ProductCode);
        cart.removeOneItem(ProductCode,true);
        cart.checkItemQuantity();
    }

    /**
     * Same as paysuccessCartSpiral but passes false to removeOneItem.
     */
    public static void payfailCartSpiral(String ProductCode){
        Log.d("SPIRALCART","payfailCartSpiral pd code : " + ProductCode);
        cart.removeOneItem(ProductCode,false);
        cart.checkItemQuantity();
    }

    /**
     * Returns the shared cart's count for the product code; VerifyCart can take it as its
     * cartcount.
     */
    public static int getCountbyPDCode(String ProductCode){
        return cart.getCountItembyProductCode(ProductCode);
    }

    /**
     * Empties the shared cart used by every instance.
     */
    public static void clearAllCartSpiral(){
        cart.removeAllItems();
    }

}
