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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Settings screen that saves the spiral's slot layout, writes the slot values through
 * SprialCore.spiralHW and records refill changes. All state is static, so it is shared by every
 * instance of this activity and kept when the activity is recreated.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnLongClickListener {

    private static String rowId;

    /**
     * One list of slots per row, indexed by getSlotListShowTempId(row name). This is the working
     * copy that a save writes out.
     */
    private static ArrayList<SpiralSlot> slotListShowTemp[];

    /**
     * Per-row baseline as of the last save. It is replaced by a snapshot of the saved row at the
     * end of each row's save.
     */
    private static ArrayList<SpiralSlot> slotListOnFileTemp[];

    /**
     * One row array per spiral, indexed by spiral id minus 1.
     */
    private static ArrayList<ArrayList<SpiralSlot>[]> spiralTemp;

    private static RefillUsedWrapper current_used_file;
    private static RefillWrapper refill_obj;

    /**
     * Slots of the row named by rowId. Copied into slotListShowTemp at the start of a save.
     */
    private static ArrayList<SpiralSlot> slotListShow;

    /**
     * Saves the current spiral in a fixed order. First it deletes the slots marked for deletion,
     * then creates the new slots and renumbers each row. Next it writes every slot's values and
     * records refill changes in current_used_file. If any spiral has products, it writes that file
     * as JSON and sends it.
     */
    public void newSaveAll() {
        int spiral_id = getCurrentSpiralId();
        Toast toast = Toast.makeText(getApplicationContext(), "spiral_id : " + spiral_id,Toast.LENGTH_LONG);
        toast.show();

        // Copy the visible row into its working list first, so that its unsaved edits are part of
        // this save.
        int temp_id = getSlotListShowTempId(rowId);
        slotListShowTemp[temp_id].clear();
        slotListShowTemp[temp_id].addAll(slotListShow);

        // Remove the slots marked for deletion
        for(int ti = 0; ti < slotListShowTemp.length; ti++) {
            getSlotListShowTempName(ti);

            ArrayList<Integer> delSlots = new ArrayList<>();
            // Use the iterator's remove, because removing through the list inside this loop would
            // throw ConcurrentModificationException.
            Iterator<SpiralSlot> ioSh = slotListShowTemp[ti].iterator();
            while (ioSh.hasNext()) {
                SpiralSlot s = ioSh.next();
                if(s.is_wait_del) {
                    delSlots.add(s.slotNum);
                    ioSh.remove();
                }
            }
            // Call the hardware only when this row has deletions, one call per row. New-slot
            // positions are requested only after every row's deletions have been sent.
            if(delSlots.size() > 0) {
                SprialCore.spiralHW.delSlots(spiral_id, delSlots);
            }
        }

        // A loaded refill file sets the refill type. It is "3" when the spiral differs from the
        // file, otherwise "2". Once it is "3", it never goes back to "2".
        if(refill_obj != null) {

            Log.d("BEER", "Before Child Machine ID 0");

            if(isChangefromRefillFile(spiral_id)) {
                Log.d("BEER","isChangefromRefillFile is TRUE");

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
            // With no refill file, start a new used file of type "1" with no spirals.
            current_used_file = new RefillUsedWrapper();

            current_used_file.a_boxID = "";
            current_used_file.f_referenceId = "";
            current_used_file.b_buildTime = "";
            current_used_file.c_privateName = "TAOBIN";
            current_used_file.d_vendiiName = "TAOBIN";
            current_used_file.e_refillType = "1";
            current_used_file.g_spirals = new ArrayList<>();
        }

        // Create the newly added slots in the hardware and renumber each row
        for(int ti = 0; ti < slotListShowTemp.length; ti++) {
            String rowName = getSlotListShowTempName(ti);
            ArrayList<SpiralSlot> temp_new_slot = new ArrayList<>();
            // Take the new slots out of the row. Each is put back at the position the hardware
            // assigns.
            Iterator<SpiralSlot> ioSh = slotListShowTemp[ti].iterator();
            while (ioSh.hasNext()) {
                SpiralSlot s = ioSh.next();
                if(s.is_new_add) {
                    temp_new_slot.add(s);
                    ioSh.remove();
                }
            }

            int start_of_row = SprialCore.spiralHW.getStartPositionOfRow(spiral_id, rowName);

            for(int i = 0; i < temp_new_slot.size(); i++) {

                SpiralSlot new_slot_to_add = new SpiralSlot(
                        temp_new_slot.get(i).row, temp_new_slot.get(i).column, temp_new_slot.get(i).max);

                // The slot number is the returned position plus 1.
                int new_slot_position = SprialCore.spiralHW.newSlots(spiral_id, new_slot_to_add);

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

                // A negative position means no slot values are written to the hardware for this
                // entry.
                if(new_slot_position >= 0) {
                    SprialCore.spiralHW.setPrice_To_Slot(temp_new_slot.get(i).price, spiral_id, new_slot_position + 1);
                    SprialCore.spiralHW.setCountRemain_To_Slot(temp_new_slot.get(i).count, spiral_id, new_slot_position + 1);
                    SprialCore.spiralHW.setProduct_To_Slot(temp_new_slot.get(i).PDId, spiral_id, new_slot_position + 1);
                    SprialCore.spiralHW.setActive_To_Slot(temp_new_slot.get(i).active, spiral_id, new_slot_position + 1);
                    SprialCore.spiralHW.setElevator_To_Slot(temp_new_slot.get(i).elevator, spiral_id, new_slot_position + 1);
                    SprialCore.spiralHW.setWeightScale_To_Slot(temp_new_slot.get(i).ws, spiral_id, new_slot_position + 1);
                }

                // The index within the row is the absolute position minus the row's start. For
                // example, start 10 and position 12 give index 2, which is renumbered to slot 13
                // below.
                slotListShowTemp[ti].add((new_slot_position - start_of_row), new_slot_to_add);
                // Set the flag again so the reporting pass below treats this slot as a new
                // addition.
                slotListShowTemp[ti].get(new_slot_position - start_of_row).is_new_add = true;
            }
            // Renumber the whole row so the slot numbers stay consecutive after the inserts and
            // deletions: index i gets i + 1 + start_of_row.
            for(int i = 0; i < slotListShowTemp[ti].size(); i++) {
                slotListShowTemp[ti].get(i).setSlotNum(i + 1 + start_of_row);
            }
        }

        // Type "1": build a fresh entry for this spiral from the edited and newly added slots.
        if(current_used_file.e_refillType == "1") {
            SpiralUsedWrapper temp_spiral_used = new SpiralUsedWrapper();
            temp_spiral_used.a_spiralId = "" + getCurrentSpiralId();

            Log.d("BEER", "Before Child Machine ID");
            Log.d("BEER", "Child Machine ID : " + getCurrentSpiralChildMachineId());

            temp_spiral_used.b_childMachineId = getCurrentSpiralChildMachineId();

            temp_spiral_used.c_products = new ArrayList<>();
            for(int ti = 0; ti < slotListShowTemp.length; ti++) {
                String rowName = getSlotListShowTempName(ti);

                String row_str = getSlotListShowTempName(ti);
                // These are the row's slots on file, read before this loop writes the new values.
                // Index i here matches index i in the working row.
                ArrayList<SpiralSlot> load_onfile = SprialCore.spiralHW.getSlots(spiral_id, row_str);

                for(int i = 0; i < slotListShowTemp[ti].size(); i++) {

                    String productCodeOld = "";
                    int slotNum = slotListShowTemp[ti].get(i).slotNum;
                    // Maps the slot number to its index in the spiral's full slot list.
                    int slotIndex = SprialCore.spiralHW.getSlotIndex(spiral_id, slotNum);

                    Log.d("BEER_PDCODE", "slotNum ----------------> : " + slotNum);
                    Log.d("BEER_PDCODE", "slotIndex ----------------> : " + slotIndex);
                    Log.d("BEER_PDCODE", "sprialCore.spiralHW.getSlots(" + spiral_id + ").size() : " + SprialCore.spiralHW.getSlots(spiral_id).size());
                    Log.d("BEER_PDCODE", "sprialCore.spiralHW.getSlots(" + spiral_id + ").get(" + slotIndex + ") : " + SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex));

                    // Remember the product code that was in the slot before, if it changed
                    if (((SpiralSlot) SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex)).PDCode == null) {
                        productCodeOld = "";
                    } else {
                        String newCode = slotListShowTemp[ti].get(i).getPDCode() == null ? "" : slotListShowTemp[ti].get(i).getPDCode();
                        if (!newCode.equals(((SpiralSlot) SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex)).PDCode)) {
                            productCodeOld = ((SpiralSlot) SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex)).PDCode;
                        }
                        Log.d("BEER_PDCODE", "slotListShowTemp["+ti+"].get("+i+").getPDCode() : " + slotListShowTemp[ti].get(i).getPDCode());
                        Log.d("BEER_PDCODE", "sprialCore.spiralHW.getSlots(" + spiral_id + ").get(" + slotIndex + ").PDCode : " + ((SpiralSlot) SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex)).PDCode);
                        Log.d("BEER_PDCODE", "productCodeOld : " + productCodeOld);
                    }


                    SprialCore.spiralHW.setPrice_To_Slot(slotListShowTemp[ti].get(i).price, spiral_id, slotListShowTemp[ti].get(i).slotNum);
                    SprialCore.spiralHW.setCountRemain_To_Slot(slotListShowTemp[ti].get(i).count, spiral_id, slotListShowTemp[ti].get(i).slotNum);
                    SprialCore.spiralHW.setProduct_To_Slot(slotListShowTemp[ti].get(i).PDId, spiral_id, slotListShowTemp[ti].get(i).slotNum);
                    SprialCore.spiralHW.setActive_To_Slot(slotListShowTemp[ti].get(i).active, spiral_id, slotListShowTemp[ti].get(i).slotNum);
                    SprialCore.spiralHW.setElevator_To_Slot(slotListShowTemp[ti].get(i).elevator, spiral_id, slotListShowTemp[ti].get(i).slotNum);
                    SprialCore.spiralHW.setWeightScale_To_Slot(slotListShowTemp[ti].get(i).ws, spiral_id, slotListShowTemp[ti].get(i).slotNum);

                    if (slotListShowTemp[ti].get(i).is_edited) {
                        Log.d("BEER", "ti : " + ti + "//i : " + i + "//row_str : " + row_str);

                        // Add To Product Used File Class //
                        Log.d("BEER", "ti : " + ti + "//i : " + i + "//load_onfile.get(i).count : " + load_onfile.get(i).count);
                        ProductUsedWrapper temp_product_used = new ProductUsedWrapper();

                        temp_product_used.slot = rowName + slotListShowTemp[ti].get(i).column;
                        temp_product_used.productCode = slotListShowTemp[ti].get(i).PDCode;
                        temp_product_used.name = slotListShowTemp[ti].get(i).PDName;

                        // When the on-file row is shorter than the working row, the previous count
                        // is taken as 0.
                        if (load_onfile.size() <= i) {
                            temp_product_used.remain = 0;
                        }
                        else {
                            temp_product_used.remain = load_onfile.get(i).count;
                        }

                        // The refill amount is the new count minus the count on file. For example,
                        // 3 on file and 10 now give remain 3 and refill 7.
                        temp_product_used.refill = slotListShowTemp[ti].get(i).count - load_onfile.get(i).count;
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

                    // Clear the flags so a later save does not report this slot again.
                    slotListShowTemp[ti].get(i).is_new_add = false;
                    slotListShowTemp[ti].get(i).is_edited = false;
                }

                // The saved row becomes the baseline for the next save.
                slotListOnFileTemp[ti] = new ArrayList(slotListShowTemp[ti]);
                Log.d("BEER_SAVE", "newSaveAll slotListShowTemp["+ti+"].size()" + slotListShowTemp[ti].size());
                Log.d("BEER_SAVE", "newSaveAll slotListOnFileTemp["+ti+"].size()" + slotListOnFileTemp[ti].size());
            }

            // Add the spiral entry only when it has products, so an unchanged spiral leaves no
            // entry behind.
            if(temp_spiral_used.c_products.size() > 0) {
                current_used_file.g_spirals.add(temp_spiral_used);
            }
        }
        else {

            // Refill-file case: merge the edits into the existing entry for this spiral, at index
            // spiral id minus 1.
            for(int ti = 0; ti < slotListShowTemp.length; ti++) {
                String rowName = getSlotListShowTempName(ti);
                String row_str = getSlotListShowTempName(ti);

                SprialCore.spiralHW.getSlots(spiral_id, row_str);

                Log.d("BEER", "Check current_used_file.e_refillType : " + current_used_file.e_refillType);

                    int spiral_index = getCurrentSpiralId() - 1;
                    for(int i = 0; i < slotListShowTemp[ti].size(); i++) {

                        String productCodeOld = "";
                        int slotNum = slotListShowTemp[ti].get(i).slotNum;
                        int slotIndex = SprialCore.spiralHW.getSlotIndex(spiral_id, slotNum);

                        Log.d("BEER_PDCODE", "slotNum ----------------> : " + slotNum);
                        Log.d("BEER_PDCODE", "slotIndex ----------------> : " + slotIndex);
                        Log.d("BEER_PDCODE", "sprialCore.spiralHW.getSlots(" + spiral_id + ").size() : " + SprialCore.spiralHW.getSlots(spiral_id).size());


                        if (((SpiralSlot) SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex)).PDCode == null) {
                            productCodeOld = "";
                        } else {
                            String newCode = slotListShowTemp[ti].get(i).getPDCode() == null ? "" : slotListShowTemp[ti].get(i).getPDCode();
                            if (!newCode.equals(((SpiralSlot) SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex)).PDCode)) {
                                productCodeOld = ((SpiralSlot) SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex)).PDCode;
                            }
                            Log.d("BEER_PDCODE", "slotListShowTemp["+ti+"].get("+i+").getPDCode() : " + slotListShowTemp[ti].get(i).getPDCode());
                            Log.d("BEER_PDCODE", "sprialCore.spiralHW.getSlots(" + spiral_id + ").get(" + slotIndex + ").PDCode : " + ((SpiralSlot) SprialCore.spiralHW.getSlots(spiral_id).get(slotIndex)).PDCode);
                            Log.d("BEER_PDCODE", "productCodeOld : " + productCodeOld);
                        }

                        SprialCore.spiralHW.setPrice_To_Slot(slotListShowTemp[ti].get(i).price, spiral_id, slotListShowTemp[ti].get(i).slotNum);
                        SprialCore.spiralHW.setCountRemain_To_Slot(slotListShowTemp[ti].get(i).count, spiral_id, slotListShowTemp[ti].get(i).slotNum);
                        SprialCore.spiralHW.setProduct_To_Slot(slotListShowTemp[ti].get(i).PDId, spiral_id, slotListShowTemp[ti].get(i).slotNum);
                        SprialCore.spiralHW.setActive_To_Slot(slotListShowTemp[ti].get(i).active, spiral_id, slotListShowTemp[ti].get(i).slotNum);
                        SprialCore.spiralHW.setElevator_To_Slot(slotListShowTemp[ti].get(i).elevator, spiral_id, slotListShowTemp[ti].get(i).slotNum);
                        SprialCore.spiralHW.setWeightScale_To_Slot(slotListShowTemp[ti].get(i).ws, spiral_id, slotListShowTemp[ti].get(i).slotNum);

                        if (slotListShowTemp[ti].get(i).is_edited) {

                            boolean foundFromRefillFile = false;

                            // Edited slots are recorded only when the used file already has an
                            // entry at this spiral index.
                            if(spiral_index < current_used_file.g_spirals.size()) {
                                int ci = 0;
                                // Look for this slot among the products already in the used file
                                for (ci = 0; ci < current_used_file.g_spirals.get(spiral_index).c_products.size() && !foundFromRefillFile; ci++) {

                                    // The slot string is a one-character row name followed by the
                                    // column number, the same form that rowName + column builds.
                                    String rowDigit = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).slot.substring(0, 1);
                                    int slotDigit = Integer.parseInt(current_used_file.g_spirals.get(spiral_index).c_products.get(ci).slot.substring(1));
                                    int rowDigitInt = getSlotListShowTempId(rowDigit);

                                    // Both the row and the column must match.
                                    if (ti == rowDigitInt && slotDigit == slotListShowTemp[ti].get(i).column) {
                                        foundFromRefillFile = true;

                                        // Copy the found entry to the end of the list; the original is removed below
                                        ProductUsedWrapper temp_product_used = new ProductUsedWrapper();

                                        // The copy keeps the file's remain, refill and clear
                                        // values. Only productCodeOld is replaced with the value
                                        // computed for this save.
                                        temp_product_used.slot = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).slot;
                                        temp_product_used.productCode = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).productCode;
                                        temp_product_used.name = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).name;

                                        temp_product_used.remain = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).remain;

                                        temp_product_used.refill = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).refill;
                                        temp_product_used.clear = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).clear;
                                        temp_product_used.productCodeOld = productCodeOld;

                                        // The copy goes to the end of the list, so the original's
                                        // index does not change.
                                        current_used_file.g_spirals.get(spiral_index).c_products.add(temp_product_used);
                                    }
                                }

                                Log.d("BEER", "ti : " + ti + " // i : " + i + " // foundFromRefillFile : " + foundFromRefillFile);
                                if(foundFromRefillFile) {
                                    // The loop increments ci once more after a match before it
                                    // stops, so ci - 1 is the matched original. Removing it leaves
                                    // only the appended copy.
                                    current_used_file.g_spirals.get(spiral_index).c_products.remove(ci - 1);
                                }

                                // A slot edited but not listed in the refill file makes this a
                                // type "3" save. Its entry sets clear to true and refill to the
                                // full new count, and takes remain from the baseline, or 0 when
                                // the baseline row is shorter.
                                if (!foundFromRefillFile) {
                                    Log.d("BEER", "foundFromRefillFile FALSE -> Change Refill Type To 3");

                                    Log.d("BEER_SAVE", "i = " + i + "newSaveAll slotListShowTemp["+ti+"].size()" + slotListShowTemp[ti].size());
                                    Log.d("BEER_SAVE", "i = " + i + "newSaveAll slotListOnFileTemp["+ti+"].size()" + slotListOnFileTemp[ti].size());

                                    current_used_file.e_refillType = "3";

                                    ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                    temp_product_used.slot = rowName + slotListShowTemp[ti].get(i).column;
                                    temp_product_used.productCode = slotListShowTemp[ti].get(i).PDCode;
                                    temp_product_used.name = slotListShowTemp[ti].get(i).PDName;

                                    if (slotListOnFileTemp[ti].size() <= i) {
                                        temp_product_used.remain = 0;
                                    } else {
                                        temp_product_used.remain = slotListOnFileTemp[ti].get(i).count;
                                    }

                                    temp_product_used.refill = slotListShowTemp[ti].get(i).count;

                                    temp_product_used.clear = true;
                                    temp_product_used.productCodeOld = productCodeOld;

                                    current_used_file.g_spirals.get(spiral_index).c_products.add(temp_product_used);
                                }
                            }

                            Log.d("BEER", "current_used_file.e_refillType : " + current_used_file.e_refillType);
                        } else if (slotListShowTemp[ti].get(i).is_new_add) {

                            // In a refill-file save, any newly added slot forces type "3", even
                            // when it has no product code.
                            current_used_file.e_refillType = "3";
                            Log.d("BEER", "is_new_add TRUE -> Change Refill Type To 3");

                            if (slotListShowTemp[ti].get(i).PDCode != null) {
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

                        slotListShowTemp[ti].get(i).is_new_add = false;
                        slotListShowTemp[ti].get(i).is_edited = false;
                    }

                    // Store the saved row for this spiral and as the new baseline.
                    spiralTemp.get(spiral_index)[ti] = new ArrayList<>(slotListShowTemp[ti]);
                    slotListOnFileTemp[ti] = new ArrayList<>(slotListShowTemp[ti]);

                    Log.d("BEER_SAVE", "newSaveAll slotListShowTemp["+ti+"].size()" + slotListShowTemp[ti].size());
                    Log.d("BEER_SAVE", "newSaveAll slotListOnFileTemp["+ti+"].size()" + slotListOnFileTemp[ti].size());

            }

        }

        // Spiral ids start at 1 and indexes start at 0, so id 1 gives index 0.
        int spiral_index = getCurrentSpiralId() - 1;
        saveOtherSpiralNew(spiral_index);

        for(int ti = 0; ti < slotListShowTemp.length; ti++) {
            Log.d("BEER_SAVE", "after saveOtherSpiralNew slotListShowTemp["+ti+"].size()" + slotListShowTemp[ti].size());
            Log.d("BEER_SAVE", "after saveOtherSpiralNew slotListOnFileTemp["+ti+"].size()" + slotListOnFileTemp[ti].size());
        }

        boolean is_need_save = false;
        try {
            // The file is written only when at least one spiral entry has products.
            for(int i = 0; i < current_used_file.g_spirals.size(); i++) {
                if(current_used_file.g_spirals.get(i).c_products != null &&
                        current_used_file.g_spirals.get(i).c_products.size() > 0) {
                    is_need_save = true;
                }
            }

            if(is_need_save) {
                Log.d("BEER", "00 current_used_file.e_refillType : " + current_used_file.e_refillType);

                // Hour, minute, second, day, month and year give each save its own file name, but
                // two saves in the same second get the same name. The month abbreviation follows
                // the default locale.
                String pattern = "HH_mm_ss_dd_MMM_yyyy";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                String date = simpleDateFormat.format(new Date());
                String write_path = "/sdcard/coffeevending/record/spiral-refill-" + date + ".json";
                String json_to_write = current_used_file.toPrettyJSON();
                setStringToFile(write_path, json_to_write, false);

                // Mark the loaded refill file as used
                if (refill_obj != null) {
                    // Dropping the last 5 characters removes ".json", so "x.json" becomes
                    // "x-used.json".
                    changeFileName(refill_obj.fileName,
                            refill_obj.fileName.substring(0, refill_obj.fileName.length()-5) + "-used.json");
                }

                SendCoffeeRefillSpiral(write_path);
            }
        }
        catch(Exception ex) {
            Toast toast1 = Toast.makeText(getApplicationContext(), "Error : " + ex.getMessage(), Toast.LENGTH_LONG);
            toast1.show();
        }

        // Clear the loaded refill file so the next save starts a new type "1" used file.
        refill_obj = null;
    }
}
