/*
 * Holds one spiral unit's state and its slots, and works on them in three ways. sendCountRemaining
 * publishes per-slot stock as slash-separated strings through IntentCore. saveCountRemaining
 * writes each slot's count to a JSON file named after id. enableSlot and getColumHW read the hex
 * row masks in config to decide whether a slot is enabled and which hardware column it maps to.
 * Those two methods act only when status is 2 or 3 and need config to be set; enableSlot also
 * needs slotErr.
 */
package com.calmeria.rd.kiosk.hw.sprial.module.chain;

import android.util.Log;

import com.calmeria.rd.kiosk.intent.IntentCore;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class Spiral {
    private static final String TAG_BOOT_SERVICE = "SPIRALx";
    String Sts="";
    String Aca="";
    String Err="";
    int id;
    String config;
    int status;
    int countLoss;
    /**
     * enableSlot appends the name of each rejected slot here; nothing in this class clears the
     * list.
     */
    ArrayList<String> slotErr;
    int hbCountDown=0;
    int liftInit;
    int cid;
    ArrayList<Slot> slots;
    int countReboot=0;
    private static final int maxRow = 6; //number of row
    private static final int maxCol = 10;//number of column
    /**
     * saveCountRemaining appends id and ".json" to this base, so spiral 2 writes to remain2.json
     * in that folder.
     */
    private static final String FILEREMAIN = "/sdcard/coffeevending/spiral/remain";
    String vmname;
    String version;

    /**
     * Builds three slash-terminated strings over rows A to F and columns 1 to maxCol, giving 60
     * positions in a fixed order. The strings hold the active flag, the product code, and
     * "count:max" such as "4:10". A position with no slot adds an empty segment, so each string
     * always has 60 segments.
     */
    public void sendCountRemaining(){
        StringBuilder active = new StringBuilder();
        StringBuilder sku = new StringBuilder();
        StringBuilder count = new StringBuilder();

        HashMap<String, Integer> sCount=new HashMap<>();
        HashMap<String, Integer> slotMax=new HashMap<>();
        HashMap<String, String> skuCode=new HashMap<>();
        HashMap<String, Integer> slotActive=new HashMap<>();

        String rowName[] = {"A", "B", "C", "D", "E","F"};

        // Slots are keyed by name; if two slots share a name, the later one wins.
        for(Slot s : slots){
            String slotName=s.getSlotName();
            sCount.put(slotName,s.count);
            skuCode.put(slotName,s.pdCode);
            slotActive.put(slotName,s.active);
            slotMax.put(slotName,s.max);
        }
        for (String r : rowName) {
            for(int i=0;i<maxCol;i++){
                String x=""+(i+1);
                String slotName=(r+x);

                if(sCount.containsKey(slotName)){
                    Log.d("<REMAIN>",  "SlotName"+slotName+"-> Found...");
                    active.append(String.format("%d",slotActive.get(slotName)));
                    active.append("/");
                    // A null pdCode is written as "null" by %s.
                    sku.append(String.format("%s",skuCode.get(slotName)));
                    sku.append("/");
                    count.append(String.format("%d:%d",sCount.get(slotName),slotMax.get(slotName)));
                    count.append("/");
                }else{
                    Log.d("<REMAIN>",  "SlotName"+slotName+"-> No...");
                    active.append("");
                    active.append("/");
                    sku.append("");
                    sku.append("/");
                    count.append("");
                    count.append("/");
                }
            }
        }
        IntentCore.SendAddData(47,"0899999999",active.toString(),sku.toString(),count.toString());
    }
    /**
     * Saves only each slot's id and count as pretty-printed JSON; an IOException is printed and
     * otherwise ignored.
     */
    public void saveCountRemaining(){
        String filename=FILEREMAIN+id+".json";
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        RemainingList remainArray=new RemainingList();
        remainArray.remains=new ArrayList<>();
        Log.d("<REMAIN>",  "------------------------- JSON  ID "+id+"------------------------"+gson.toJson(slots));
            for(Slot s : slots){
                remainArray.remains.add(new Remain(s.id,s.count));
                Log.d("<REMAIN>",  "S.Id"+s.id);
                Log.d("<REMAIN>",  "S.Count"+s.count);
                Log.d("<REMAIN>",  "----------------------------");
            }
        try ( FileWriter writer = new FileWriter(filename) ) {
            gson.toJson(remainArray, writer);
        }
        catch ( IOException e ) {
            e.printStackTrace();
        }
    }
    /**
     * Acts only when status is 2 or 3, otherwise returns false. config holds slash-separated hex
     * row masks, and column c is tested against 0x200 >> (c - 1), so column 1 is bit 9 and column
     * 10 is bit 0. For a mask of 300, column 2 tests 0x100 and passes, while column 3 tests 0x80,
     * fails, and adds "A3" to slotErr.
     */
    public boolean enableSlot(Slot slot){
        if(status == 2 || status == 3) {
            HashMap<String,Integer> slotCfg = new HashMap<>();
            String row[] = {"A", "B", "C", "D", "E","F","G","H","I"};
            int bits[] = {0, 0, 0, 0, 0, 0, 0, 0, 0};
            // The -1 limit keeps a trailing empty segment, and the loop stops before the last
            // segment, so "3FF/2FF/" yields two masks. Rows without a mask stay 0, which disables
            // every column in them.
            String arrayCfg[] = config.split("\\/", -1);
            for (int i = 0; i < arrayCfg.length - 1; i++) {
                if (i < 9) {
                    bits[i] = Integer.decode("0x" + arrayCfg[i]);
                }
            }
            for (int i = 0; i < row.length - 1; i++) {
                slotCfg.put(row[i], bits[i]);
            }
            int rowHex=slotCfg.get(slot.row);
            int enable = (0x200 >> (slot.column - 1)) & rowHex;
            if(enable > 0){
                return true;
            }else{
                slotErr.add(slot.row+slot.column);
                return false;
            }
        }
        return false;
    }
    /**
     * Uses the same status check and mask parsing as enableSlot, then returns the slot's position
     * counting only enabled columns. The XOR turns the mask into the set of disabled columns, the
     * shift brings the slot's own bit to bit 0, and the loop counts disabled columns to its left.
     * For mask 2FF (column 2 off) and column 4, 0x100 >> 6 gives 0b100, and the loop finds one set
     * bit, so the result is 4 - 1 = 3. Returns 0 when status is not 2 or 3.
     */
    public int getColumHW(Slot slot){
        if(status == 2 || status == 3) {
            HashMap<String,Integer> slotCfg = new HashMap<>();
            String row[] = {"A", "B", "C", "D", "E","F","G","H","I"};
            int bits[] = {0, 0, 0, 0, 0, 0, 0, 0, 0};
            String arrayCfg[] = config.split("\\/", -1);
            for (int i = 0; i < arrayCfg.length - 1; i++) {
                if (i < 9) {
                    bits[i] = Integer.decode("0x" + arrayCfg[i]);
                }
            }
            for (int i = 0; i < row.length - 1; i++) {
                slotCfg.put(row[i], bits[i]);
            }
            int rowHex=slotCfg.get(slot.row);
            int shiftBits=(0b1111111111^rowHex)>>(maxCol-slot.column);
            // Local counter, separate from the countLoss field.
            int countLoss=0;
            Log.d("MIGGAZEXXX", "xxx:" + shiftBits);
            for(int i=0; i<slot.column-1;i++ ){
                shiftBits=shiftBits>>1;
                Log.d("MIGGAZEXXX", "xxx3:" + shiftBits);
                if((shiftBits&1) > 0){
                    Log.d("MIGGAZEXXX", "xxx2:" + shiftBits);
                    countLoss++;
                }
            }
            return slot.column-countLoss;
        }
        return 0;
    }
}
