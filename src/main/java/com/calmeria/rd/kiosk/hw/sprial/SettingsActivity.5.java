package com.calmeria.rd.kiosk.hw.sprial;

import android.util.Log;
import android.view.View;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.calmeria.rd.kiosk.hw.sprial.jsonwrapper.ProductUsedWrapper;
import com.calmeria.rd.kiosk.hw.sprial.jsonwrapper.RefillUsedWrapper;
import com.calmeria.rd.kiosk.hw.sprial.jsonwrapper.RefillWrapper;
import com.calmeria.rd.kiosk.hw.sprial.jsonwrapper.SpiralUsedWrapper;
import com.calmeria.rd.kiosk.hw.sprial.module.chain.SprialCore;
import java.util.ArrayList;
import java.util.Iterator;

// This file is one section of a larger class. It holds the logic that saves and resets
// the slot data of the other spirals, and the members it relies on are declared elsewhere:
//   public boolean isChangefromRefillFile(int target_id)
//   private int getCurrentSpiralId()
//   private static String getCurrentSpiralChildMachineId()
//   public static String getSlotListShowTempName(int id)
//   public static int getSlotListShowTempId(String rowName)
public class SettingsActivity extends AppCompatActivity implements View.OnLongClickListener {
    /**
     * Index i holds spiral i + 1. Each entry is an array of rows, with the row index mapped to a
     * name by getSlotListShowTempName.
     */
    private static ArrayList<ArrayList<SpiralSlot>[]> spiralTemp = null;
    private static RefillWrapper refill_obj = null;
    /**
     * Receives the refill type and the per-spiral product records. Both save paths dereference it,
     * so it must be set before saving.
     */
    private static RefillUsedWrapper current_used_file = null;
    int spiralId = 0;


    /**
     * Writes pending deletes, additions and slot values from spiralTemp to hardware for every
     * spiral except target_id, and records the changes in current_used_file. Type "1" is used when
     * there is no refill file. Otherwise the type is "2", or "3" when a spiral differs from the
     * refill file.
     */
    public void saveOtherSpiralNew (int target_id) {
        int i;
        // Eight spirals, with i zero-based and spiral_id one-based.
        for (i = 0; i < 8; i++) {
            int spiral_id = i + 1;
            Log.d("BEER","======== saveOtherSpiralNew target_id : "+target_id+"//i : "+i);
            // target_id is compared with the zero-based index i, not with spiral_id, so it skips
            // the spiral at index target_id.
            if (i != target_id) {
                Log.d("BEER", "======== saveOtherSpiralNew spiral_id : " + spiral_id);
                if (refill_obj != null) {
                    if (isChangefromRefillFile(spiral_id)) {
                        current_used_file.e_refillType = "3";
                    } else {
                        // Once any spiral has set type "3", later spirals cannot lower it back to
                        // "2".
                        if (!current_used_file.e_refillType.equals("3")) {
                            current_used_file.e_refillType = "2";
                        }
                    }

                } else { //use default current product
                    current_used_file.e_refillType = "1";
                }
//start delete
                for (int row = 0; row < spiralTemp.get(i).length; row++) {
                    String rowName = getSlotListShowTempName(row);
                    ArrayList<Integer> delSlots = new ArrayList<Integer>();
                    if (spiralTemp.get(i)[row] != null) {
                        // Uses the iterator's remove so the list can shrink while it is being
                        // walked without a ConcurrentModificationException.
                        for (Iterator<SpiralSlot> ioSh = spiralTemp.get(i)[row].iterator(); ioSh.hasNext(); ) {
                            SpiralSlot s2 = ioSh.next();
                            if (s2.is_wait_del != false) {
                                delSlots.add(s2.slotNum);
                                ioSh.remove();
                            }
                        }
                        if (delSlots.size() > 0) {
                            SprialCore.spiralHW.delSlots(spiral_id, delSlots);
                        }
                        // Read only after delSlots, so the offset counts the slots that remain in
                        // earlier rows.
                        int start_of_row = SprialCore.spiralHW.getStartPositionOfRow(spiral_id, rowName);
                        //start new
                        ArrayList<SpiralSlot> temp_new_slot = new ArrayList<SpiralSlot>();
                        // New slots are taken out of the row first and put back at the position
                        // the hardware assigns, so the row order follows the hardware order.
                        for (Iterator<SpiralSlot> nioSh = spiralTemp.get(i)[row].iterator(); nioSh.hasNext(); ) {
                            SpiralSlot s2 = nioSh.next();
                            if (s2.is_new_add != false) {
                                temp_new_slot.add(s2);
                                nioSh.remove();
                            }
                        }

                        for (int ti = 0; ti < temp_new_slot.size(); ti++) {
                            SpiralSlot new_slot_to_add = new SpiralSlot(temp_new_slot.get(ti).row, temp_new_slot.get(ti).column, temp_new_slot.get(ti).max);
                            int new_slot_position =  SprialCore.spiralHW.newSlots(spiral_id, new_slot_to_add);
                            // The hardware position is zero-based and slotNum is one-based.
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
                            // A negative position skips the hardware writes for this slot.
                            if(new_slot_position >= 0){
                                SprialCore.spiralHW.setPrice_To_Slot(temp_new_slot.get(ti).price, spiral_id, new_slot_position+1);
                                SprialCore.spiralHW.setCountRemain_To_Slot(temp_new_slot.get(ti).count, spiral_id, new_slot_position+1);
                                SprialCore.spiralHW.setProduct_To_Slot(temp_new_slot.get(ti).PDId, spiral_id, new_slot_position+1);
                                SprialCore.spiralHW.setActive_To_Slot(temp_new_slot.get(ti).active, spiral_id, new_slot_position+1);
                                SprialCore.spiralHW.setElevator_To_Slot(temp_new_slot.get(ti).elevator, spiral_id, new_slot_position+1);
                                SprialCore.spiralHW.setWeightScale_To_Slot(temp_new_slot.get(ti).ws, spiral_id, new_slot_position+1);
							}
                            // newSlots returns a zero-based position across the whole spiral, so
                            // subtracting start_of_row gives the index within this row. For
                            // example, start_of_row 10 and position 12 insert at index 2, with
                            // slotNum 13.
                            spiralTemp.get(i)[row].add(new_slot_position-start_of_row, new_slot_to_add);
                            // The flag is set again after the insert so the reporting pass below
                            // records this slot as new. That pass clears it once it is recorded.
                            spiralTemp.get(i)[row].get(new_slot_position-start_of_row).is_new_add = true;
                        }
                        //end new

                        for (int j = 0; j < spiralTemp.get(i)[row].size(); j++) {
                            // Renumbers the row so slotNum stays contiguous and one-based after
                            // the deletes and inserts. With start_of_row 10 and three slots, they
                            // get 11, 12 and 13.
                            spiralTemp.get(i)[row].get(j).setSlotNum(j + 1 + start_of_row);

                        }
                    }

                }
                //end delete
                int spiral_index = getCurrentSpiralId() - 1;
                if(current_used_file.e_refillType == "1") {
                    Log.d("BEER","IF current_used_file.e_refillType : "+current_used_file.e_refillType);
                    SpiralUsedWrapper temp_spiral_used = new SpiralUsedWrapper();
                    temp_spiral_used.a_spiralId = ""+getCurrentSpiralId();
                    Log.d("BEER","Before Child Machine ID");
                    Log.d("BEER","Child Machine ID : "+getCurrentSpiralChildMachineId());
                    temp_spiral_used.b_childMachineId = getCurrentSpiralChildMachineId();
                    temp_spiral_used.c_products = new ArrayList<ProductUsedWrapper>();
                    for (int row = 0; row < spiralTemp.get(i).length; row++) {
                        String rowName = getSlotListShowTempName(row);
                        if (spiralTemp.get(i)[row] != null) {
                            for (int j = 0; j < spiralTemp.get(i)[row].size(); j++) {

                                String productCodeOld = "";
                                int slotNum = spiralTemp.get(i)[row].get(j).slotNum;
                                int slotIndex = SprialCore.spiralHW.getSlotIndex(spiral_id, slotNum);
                                Log.d("BEER_PDCODE", "slotNum ----------------> : " + slotNum);
                                Log.d("BEER_PDCODE", "slotIndex ----------------> : " + slotIndex);
                                Log.d("BEER_PDCODE", "sprialCore.spiralHW.getSlots(" + spiral_id + ").size() : " + SprialCore.spiralHW.getSlots(spiral_id).size());
                                // Assumes getSlotIndex found slotNum in the stored slots. The
                                // stored code is read here, before the writes below, so
                                // productCodeOld reflects the slot as it was before this save.
                                if (SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode == null) {
                                    productCodeOld = "";
                                } else {

                                    String newCode;
                                    if (spiralTemp.get(i)[row].get(j).getPDCode() == null) {
                                        newCode = "";
                                    } else {
                                        newCode = spiralTemp.get(i)[row].get(j).getPDCode();
                                    }

                                    // A missing temp code counts as empty, so productCodeOld is
                                    // set whenever the stored code differs, including when the
                                    // temp slot has no code.
                                    if (!newCode.equals(SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode)) {
                                        productCodeOld = SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex).PDCode;
                                    }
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

                                if (spiralTemp.get(i)[row].get(j).is_edited) {
                                    String row_str = getSlotListShowTempName(row);
                                    ArrayList<SpiralSlot> load_onfile = SprialCore.spiralHW.getSlots(spiral_id, row_str);
                                    ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                    // The key is the row name followed by the column number.
                                    temp_product_used.slot = rowName + spiralTemp.get(i)[row].get(j).column;
                                    temp_product_used.productCode = spiralTemp.get(i)[row].get(j).PDCode;
                                    temp_product_used.name = spiralTemp.get(i)[row].get(j).PDName;
                                    // load_onfile is indexed by j, which relies on the stored row
                                    // listing its slots in the same order as the temp row. refill
                                    // is the temp count minus the stored count, so 10 and 4 give
                                    // 6.
                                    temp_product_used.remain = load_onfile.get(j).count;
                                    temp_product_used.refill = spiralTemp.get(i)[row].get(j).count - load_onfile.get(j).count;
                                    temp_product_used.clear = false;
                                    temp_product_used.productCodeOld = productCodeOld;
                                    temp_spiral_used.c_products.add(temp_product_used);
                                } else if (spiralTemp.get(i)[row].get(j).is_new_add) {
                                    ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                    temp_product_used.slot = rowName + spiralTemp.get(i)[row].get(j).column;
                                    temp_product_used.productCode = spiralTemp.get(i)[row].get(j).PDCode;
                                    temp_product_used.name = spiralTemp.get(i)[row].get(j).PDName;
                                    // A newly added slot held nothing before, so its whole count
                                    // is reported as refill.
                                    temp_product_used.remain = 0;
                                    temp_product_used.refill = spiralTemp.get(i)[row].get(j).count;
                                    temp_product_used.clear = false;
                                    temp_product_used.productCodeOld = productCodeOld;
                                    temp_spiral_used.c_products.add(temp_product_used);

                                }

                                // Flags are cleared once the slot is reported, so a later save
                                // does not report it again.
                                spiralTemp.get(i)[row].get(j).is_new_add = false;
                                spiralTemp.get(i)[row].get(j).is_edited = false;
                            }
                            if(temp_spiral_used.c_products.size() > 0){
                                current_used_file.g_spirals.add(temp_spiral_used);
                            }
                        }

                    }

                } else {
                    for (int row = 0; row < spiralTemp.get(i).length; row++) {
                        String rowName = getSlotListShowTempName(row);

                            if (spiralTemp.get(i)[row] != null) {
                                Log.d("BEER","ELSE current_used_file.e_refillType : "+current_used_file.e_refillType);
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

                                    // The matching entry in the refill record is updated, or a new
                                    // entry is added with clear set and the type forced to "3".
                                    if (spiralTemp.get(i)[row].get(j).is_new_add || spiralTemp.get(i)[row].get(j).is_edited) {

                                        boolean foundFromRefillFile = false;
                                        // If g_spirals has no entry at spiral_index, edited and
                                        // new slots are still written to hardware, but nothing is
                                        // recorded for them.
                                        if(spiral_index < current_used_file.g_spirals.size()) {
                                            int ci;
                                            // stops right after the first match, so ci - 1 is the matched entry
                                            for (ci = 0; ci < current_used_file.g_spirals.get(spiral_index).c_products.size() && !foundFromRefillFile; ci++) {
                                                // The slot key is read back as its first character
                                                // (row name) plus the rest as a column number. This
                                                // only matches keys built from one-character row
                                                // names, and Integer.parseInt throws
                                                // NumberFormatException if the rest is not numeric.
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
                                                // The copy was appended at the end, so removing ci -
                                                // 1 drops the original entry. The net effect is that
                                                // the matched entry moves to the end of c_products
                                                // with productCodeOld refreshed.
                                                current_used_file.g_spirals.get(spiral_index).c_products.remove(ci - 1);
                                            }
                                            if (!foundFromRefillFile) {
                                                Log.d("BEER", "otherSpiral foundFromRefillFile FALSE -> Change Refill Type To 3");
                                                current_used_file.e_refillType = "3";

                                                String row_str = getSlotListShowTempName(row);
                                                ArrayList<SpiralSlot> load_onfile = SprialCore.spiralHW.getSlots(spiral_id, row_str);
                                                ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                                // Unlike matched entries, which keep their stored
                                                // key, this key is the row name followed by slotNum.
                                                temp_product_used.slot = rowName + spiralTemp.get(i)[row].get(j).slotNum;
                                                temp_product_used.productCode = spiralTemp.get(i)[row].get(j).PDCode;
                                                temp_product_used.name = spiralTemp.get(i)[row].get(j).PDName;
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
                                                temp_product_used.slot = rowName + spiralTemp.get(i)[row].get(j).slotNum;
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
     * Discards pending deletes, additions and edits for every spiral except target_id by reloading
     * each row from stored slots. The list is new, but its SpiralSlot objects are the ones
     * getSlots returned.
     */
    public void resetOtherSpiral (int target_id) {
        Toast toast = Toast.makeText(getApplicationContext(), "target_id : "+target_id, Toast.LENGTH_LONG);
        toast.show();
        for (int i = 0; i < 8; i++) {
            // This is a local variable that shadows the field spiralId, so the field is left
            // unchanged.
            int spiralId = i + 1;
        if(i != target_id) {
            for (int row = 0; row < spiralTemp.get(i).length; row++) {
                String row_str = getSlotListShowTempName(row);
                ArrayList<SpiralSlot> load_onfile = SprialCore.spiralHW.getSlots(spiralId, row_str);
                spiralTemp.get(i)[row] = new ArrayList<SpiralSlot>(load_onfile);
            }
        }
        }
    }

}
