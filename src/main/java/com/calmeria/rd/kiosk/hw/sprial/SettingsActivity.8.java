package com.calmeria.rd.kiosk.hw.sprial;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.calmeria.rd.kiosk.hw.sprial.jsonwrapper.ProductUsedWrapper;
import com.calmeria.rd.kiosk.hw.sprial.jsonwrapper.RefillUsedWrapper;
import com.calmeria.rd.kiosk.hw.sprial.jsonwrapper.RefillWrapper;
import com.calmeria.rd.kiosk.hw.sprial.jsonwrapper.SpiralUsedWrapper;
import com.calmeria.rd.kiosk.hw.sprial.module.chain.SprialCore;
import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity implements View.OnLongClickListener {

    private static ArrayList<SpiralSlot> slotListShow;
    private static ArrayList<SpiralSlot>[] slotListShowTemp;
    private static ArrayList<ArrayList<SpiralSlot>[]> spiralTemp;
    private static SpiralSlotAdapter spiralSlotAdapter;
    private static String rowId;
    private static String rowIdLast;
    AlertDialog loadDialog;
    Button closeLoad;

    private static RefillWrapper refill_obj;
    private static RefillUsedWrapper current_used_file;

    /**
     * Applies a refill file from the record folder to the in-memory slot lists and writes a usage
     * record of what was cleared or refilled. Spirals whose childMachineId matches the current one
     * update slotListShowTemp; all others update spiralTemp at the same position. Any exception
     * aborts the import, and slot edits made before it stay in memory.
     */
    public void startReadRefill(String FileName) {
        String TAG = "BEER";

        // Both calls run before any slot is edited below, so they can't overwrite what this import
        // changes.
        newResetAll();

        for (int i=0;i<slotListShowTemp.length;i++) {
            Log.d(TAG + "_SAVE", "after newResetAll slotListShowTemp[" + i + "].size()" + slotListShowTemp[i].size());
        }
        TextView tv = loadDialog.findViewById(R.id.loadText);

        tv.setText("Please wait...");
        closeLoad.setVisibility(View.INVISIBLE);
        loadDialog.show();

        reloadAllSlot();

        try {

            String refill_string = getStringFromFile("/sdcard/coffeevending/record/" + FileName);

            Log.d(TAG, refill_string);

            ArrayList<SpiralProduct> products = SprialCore.spiralHW.getProducts();

            refill_obj = RefillWrapper.fromJson(refill_string);

            refill_obj.fileName = "/sdcard/coffeevending/record/" + FileName;

            // Header of the usage record. Only the box id and reference id come from the refill
            // file; the other fields are fixed.
            current_used_file = new RefillUsedWrapper();
            current_used_file.a_boxID = refill_obj.machineId;
            current_used_file.f_referenceId = refill_obj.refillOrderId;
            current_used_file.b_buildTime = "";
            current_used_file.c_privateName = "TAOBIN";
            current_used_file.d_vendiiName = "TAOBIN";
            current_used_file.e_refillType = "2";
            current_used_file.g_spirals = new ArrayList<SpiralUsedWrapper>();

            for (int spinx = 0; spinx < refill_obj.spirals.size(); spinx++) {
                SpiralUsedWrapper temp_spiral_used = new SpiralUsedWrapper();

                // A missing spiralId falls back to the 1-based position in the file, and the value
                // is also written back into refill_obj.
                if (refill_obj.spirals.get(spinx).spiralId == null) {
                    Log.d(TAG,"refill_obj.spirals.get(spinx).spiralId : " + refill_obj.spirals.get(spinx).spiralId +" then Set to "+(spinx+1));
                    refill_obj.spirals.get(spinx).spiralId = String.valueOf(spinx + 1);
                }
                temp_spiral_used.a_spiralId = refill_obj.spirals.get(spinx).spiralId;
                temp_spiral_used.b_childMachineId = refill_obj.spirals.get(spinx).childMachineId;
                temp_spiral_used.c_products = new ArrayList<ProductUsedWrapper>();

                // A null childMachineId in the file never matches, so that spiral goes to the
                // other branch.
                if (getCurrentSpiralChildMachineId().equals(refill_obj.spirals.get(spinx).childMachineId)) {
                    for (int i = 0; i < refill_obj.spirals.get(spinx).products.size(); i++) {
                        // The slot is one row letter plus a column number, e.g. "B12" gives row
                        // "B" and column 12. A non-numeric rest throws NumberFormatException and
                        // ends the whole import.
                        String temp_row_name = refill_obj.spirals.get(spinx).products.get(i).slot.substring(0, 1);
                        int temp_slot_no = Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).slot.substring(1));

                        // An empty productCode means clear the slot. A null productCode throws.
                        if (refill_obj.spirals.get(spinx).products.get(i).productCode.equals("")) { //Clear Spiral
                            boolean cr = false;
                            // cr stops the search at the first row and column match, so only the
                            // first matching slot is changed. A slot listed twice in the file is
                            // handled twice, and the second pass sees the count the first pass
                            // left.
                            for (int t = 0; t < slotListShowTemp.length && !cr; t++) {
                                if (temp_row_name.equals(getSlotListShowTempName(t))) {
                                    // getSlots is called with the 1-based file position, not
                                    // spiralId. The lookups below read it at the same index as
                                    // slotListShowTemp[t], so both lists must be in the same order
                                    // and at least as long.
                                    ArrayList<SpiralSlot> temp_onfile = SprialCore.spiralHW.getSlots(spinx + 1, getSlotListShowTempName(t));
                                    for (int slot = 0; slot < slotListShowTemp[t].size() && !cr; slot++) {
                                        if (temp_slot_no == slotListShowTemp[t].get(slot).column) {
                                            ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                            temp_product_used.slot = refill_obj.spirals.get(spinx).products.get(i).slot;
                                            temp_product_used.productCode = "";
                                            temp_product_used.name = "";
                                            // remain keeps the count from before the clear.
                                            temp_product_used.remain = slotListShowTemp[t].get(slot).count;
                                            temp_product_used.refill = 0;
                                            temp_product_used.clear = true;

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
                                            slotListShowTemp[t].get(slot).is_edited = true;
                                            cr = true;
                                            temp_spiral_used.c_products.add(temp_product_used);
                                            Log.d(TAG, "temp_spiral_used.c_products.size() : " + temp_spiral_used.c_products.size());
                                            Log.d(TAG, "refill_obj.spirals.get(spinx).products.size() : " + refill_obj.spirals.get(spinx).products.size());
                                        }
                                    }
                                }
                            }
                        } else { //Refill Spiral
                            boolean cr = false;
                            for (int t = 0; t < slotListShowTemp.length && !cr; t++) {
                                if (temp_row_name.equals(getSlotListShowTempName(t))) {
                                    ArrayList<SpiralSlot> temp_onfile = SprialCore.spiralHW.getSlots(spinx + 1, getSlotListShowTempName(t));
                                    for (int slot = 0; slot < slotListShowTemp[t].size() && !cr; slot++) {
                                        if (temp_slot_no == slotListShowTemp[t].get(slot).column) {
                                            // If no catalog product has this code, nothing is
                                            // changed and no entry is added to the record.
                                            for (int p = 0; p < products.size() && !cr; p++) {
                                                if (products.get(p).getCode().equals(refill_obj.spirals.get(spinx).products.get(i).productCode)) {
                                                    ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                                    temp_product_used.slot = refill_obj.spirals.get(spinx).products.get(i).slot;
                                                    temp_product_used.productCode = products.get(p).code;
                                                    temp_product_used.name = products.get(p).name;
                                                    temp_product_used.remain = slotListShowTemp[t].get(slot).count;
                                                    // The record stores refill as a double, but the
                                                    // counts below use Integer.parseInt. A value like
                                                    // "3.0" is recorded here and then throws when the
                                                    // count is set.
                                                    temp_product_used.refill = Double.parseDouble(refill_obj.spirals.get(spinx).products.get(i).refill);

                                                    // Only the exact string "true" forces a replace. Any
                                                    // other value falls to the code comparison. A null
                                                    // clear throws.
                                                    if (refill_obj.spirals.get(spinx).products.get(i).clear.equals("true") == true) {
                                                        temp_product_used.clear = true;
                                                        slotListShowTemp[t].get(slot).count = Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).refill);
                                                    } else {
                                                        // The same product without a clear flag adds to what
                                                        // is in the slot. A different product replaces the
                                                        // count and is recorded as a clear.
                                                        if (refill_obj.spirals.get(spinx).products.get(i).productCode.equals(slotListShowTemp[t].get(slot).PDCode)) {
                                                            temp_product_used.clear = false;
                                                            slotListShowTemp[t].get(slot).count += Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).refill);
                                                        } else {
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
                                                    // 10 − 4 = 6.
                                                    if (slotListShowTemp[t].get(slot).count > slotListShowTemp[t].get(slot).max) {
                                                        temp_product_used.refill = slotListShowTemp[t].get(slot).max - temp_onfile.get(slot).count;
                                                        slotListShowTemp[t].get(slot).count = slotListShowTemp[t].get(slot).max;
                                                    }
                                                    Log.d(TAG, "Refill : " + temp_product_used.refill);
                                                    Log.d(TAG, "-------------------------------------");

                                                    // The slot takes its id, name, price and image from
                                                    // the catalog entry, not from the refill file.
                                                    slotListShowTemp[t].get(slot).PDId = products.get(p).id;
                                                    slotListShowTemp[t].get(slot).PDCode = products.get(p).code;
                                                    slotListShowTemp[t].get(slot).PDName = products.get(p).name;
                                                    slotListShowTemp[t].get(slot).price = products.get(p).price;
                                                    slotListShowTemp[t].get(slot).Image = products.get(p).image;
                                                    slotListShowTemp[t].get(slot).is_edited = true;
                                                    cr = true;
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

                    // The assignment makes rowId equal rowIdLast again, and the visible list is
                    // rebuilt from that row's temp list. The adapter is told only after the list
                    // has been refilled.
                    slotListShow.clear();
                    int temp_id = getSlotListShowTempId(rowId = rowIdLast);
                    slotListShow.addAll(slotListShowTemp[temp_id]);
                    spiralSlotAdapter.notifyDataSetChanged();

                } else { // Not Current Spiral
                    for (int i = 0; i < refill_obj.spirals.get(spinx).products.size(); i++) {
                        String temp_row_name = refill_obj.spirals.get(spinx).products.get(i).slot.substring(0, 1);
                        int temp_slot_no = Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).slot.substring(1));

                        if (refill_obj.spirals.get(spinx).products.get(i).productCode.equals("")) { //Clear Spiral
                            boolean cr = false;
                            // spiralTemp is indexed by the position in the refill file, so its
                            // order must follow the file's spirals. Row names come from the same
                            // getSlotListShowTempName as for the current spiral, so every spiral
                            // is taken to share that row layout.
                            for (int t = 0; t < spiralTemp.get(spinx).length && !cr; t++) {
                                if (temp_row_name.equals(getSlotListShowTempName(t))) {
                                    SprialCore.spiralHW.getSlots(spinx + 1, getSlotListShowTempName(t));
                                    for (int slot = 0; slot < spiralTemp.get(spinx)[t].size() && !cr; slot++) {
                                        if (temp_slot_no == spiralTemp.get(spinx)[t].get(slot).column) {
                                            ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                            temp_product_used.slot = refill_obj.spirals.get(spinx).products.get(i).slot;
                                            temp_product_used.productCode = "";
                                            temp_product_used.name = "";
                                            temp_product_used.remain = spiralTemp.get(spinx)[t].get(slot).count;
                                            temp_product_used.refill = 0;
                                            temp_product_used.clear = true;

                                            spiralTemp.get(spinx)[t].get(slot).count = 0;
                                            spiralTemp.get(spinx)[t].get(slot).PDId = 0;
                                            spiralTemp.get(spinx)[t].get(slot).PDCode = "";
                                            spiralTemp.get(spinx)[t].get(slot).PDName = "";
                                            spiralTemp.get(spinx)[t].get(slot).price = 0;
                                            spiralTemp.get(spinx)[t].get(slot).Image = "";
                                            spiralTemp.get(spinx)[t].get(slot).is_edited = true;
                                            cr = true;
                                            temp_spiral_used.c_products.add(temp_product_used);
                                        }
                                    }
                                }
                            }
                        } else { //Refill Spiral
                            boolean cr = false;
                            // Same rules as the current-spiral refill above, applied to the
                            // spiral's own temp lists.
                            for (int t = 0; t < spiralTemp.get(spinx).length && !cr; t++) {
                                if (temp_row_name.equals(getSlotListShowTempName(t))) {
                                    ArrayList<SpiralSlot> temp_onfile = SprialCore.spiralHW.getSlots(spinx + 1, getSlotListShowTempName(t));
                                    for (int slot = 0; slot < spiralTemp.get(spinx)[t].size() && !cr; slot++) {
                                        if (temp_slot_no == spiralTemp.get(spinx)[t].get(slot).column) {
                                            for (int p = 0; p < products.size() && !cr; p++) {
                                                if (products.get(p).getCode().equals(refill_obj.spirals.get(spinx).products.get(i).productCode)) {
                                                    ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                                    temp_product_used.slot = refill_obj.spirals.get(spinx).products.get(i).slot;
                                                    temp_product_used.productCode = products.get(p).code;
                                                    temp_product_used.name = products.get(p).name;
                                                    temp_product_used.remain = spiralTemp.get(spinx)[t].get(slot).count;
                                                    temp_product_used.refill = Double.parseDouble(refill_obj.spirals.get(spinx).products.get(i).refill);

                                                    if (refill_obj.spirals.get(spinx).products.get(i).clear.equals("true") == true) {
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
                                                    // The count is clamped to this spiral's own max.
                                                    if (spiralTemp.get(spinx)[t].get(slot).count > spiralTemp.get(spinx)[t].get(slot).max) {
                                                        temp_product_used.refill = slotListShowTemp[t].get(slot).max - temp_onfile.get(slot).count;
                                                        spiralTemp.get(spinx)[t].get(slot).count = spiralTemp.get(spinx)[t].get(slot).max;
                                                    }

                                                    spiralTemp.get(spinx)[t].get(slot).PDId = products.get(p).id;
                                                    spiralTemp.get(spinx)[t].get(slot).PDCode = products.get(p).code;
                                                    spiralTemp.get(spinx)[t].get(slot).PDName = products.get(p).name;
                                                    spiralTemp.get(spinx)[t].get(slot).price = products.get(p).price;
                                                    spiralTemp.get(spinx)[t].get(slot).Image = products.get(p).image;
                                                    spiralTemp.get(spinx)[t].get(slot).is_edited = true;
                                                    cr = true;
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

                // Every spiral in the file gets an entry, even if none of its slots matched.
                current_used_file.g_spirals.add(temp_spiral_used);
            }

            // The record is written only when every spiral was processed without an exception.
            String ans = current_used_file.toPrettyJSON();
            setStringToFile("/sdcard/coffeevending/record/TestWriteRefill6996.txt", ans, false);

            tv.setText("Success.");
            closeLoad.setVisibility(View.VISIBLE);
        } catch (Exception err) {
            Toast.makeText(getApplicationContext(), "Error : " + err.getMessage(), Toast.LENGTH_LONG).show();
            tv.setText("Error."+err.getMessage());
            Log.d(TAG, "EX : " + err.toString() + "Error : " + err.getMessage());
            closeLoad.setVisibility(View.VISIBLE);
        }
    }
}
