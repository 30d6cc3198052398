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
import java.util.Iterator;

/**
 * Settings screen for spiral slots. The edited rows and refill state are static, so they are
 * shared by all instances of this activity.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnLongClickListener {
    private static SpiralSlotAdapter spiralSlotAdapter;
    private static ArrayList<SpiralSlot> slotListShow;
    /**
     * Cached slot lists, one per row id as returned by getSlotListShowTempId. An empty list means
     * the row has not been loaded yet.
     */
    private static ArrayList<SpiralSlot>[] slotListShowTemp;
    /**
     * One entry per spiral in loop order, each an array of row lists. A row entry may be null.
     */
    private static ArrayList<ArrayList<SpiralSlot>[]> spiralTemp;
    /**
     * Refill record being built. The save code appends spiral entries to it and sets its refill
     * type.
     */
    private static RefillUsedWrapper current_used_file;
    private static RefillWrapper refill_obj;
    private static String rowId;
    private static String rowIdLast;

    Button close1;
    AlertDialog saveDialog;

    int spiralId = 0;
    boolean isReload = false;

    /**
     * Saves all edits, then reloads the last shown row into the visible list and writes the config
     * once.
     */
    public void buttonSaveAllPress(View v) {
        // Saving is refused while row data is being reloaded.
        if (isReload) {
            Toast.makeText(getApplicationContext(), "Please wait... reloading row data", Toast.LENGTH_LONG);
            return;
        }
        //-----------------

        if (saveDialog.isShowing())
            return;

        // The dialog text is reset before showing, and the close button is hidden until the save
        // finishes.
        TextView saveTxt = (TextView) saveDialog.findViewById(R.id.saveText);
        saveTxt.setText("Please wait...");
        close1.setVisibility(View.INVISIBLE);
        saveDialog.show();
        //----------------- Ready All --------------------

        newSaveAll();

        //------------------------------
        slotListShow.clear();
        // The last row is restored as the current row after saving, since the save rebuilt the row
        // lists.
        int temp_id = getSlotListShowTempId(rowIdLast);
        rowId = rowIdLast;
        // Load the row from the hardware config when nothing is cached for it yet
        if (slotListShowTemp[temp_id].size() == 0) {
            ArrayList<SpiralSlot> temp = SprialCore.spiralHW.getSlots(spiralId, rowId);
            slotListShowTemp[temp_id].addAll(temp);
        }
        slotListShow.addAll(slotListShowTemp[temp_id]);
        // The config is saved once, after all slot writes above.
        SprialCore.spiralHW.saveCfg();

        //Update Spiral
        spiralSlotAdapter.notifyDataSetChanged();
        // The close button returns only after the success text is set, so the dialog cannot be
        // closed mid-save.
        saveTxt.setText("Success.");
        close1.setVisibility(View.VISIBLE);

    }

    // Writes the edited slots of every spiral except target_id to the hardware config
    // and records the product usage in the current refill file.
    public void saveOtherSpiral(int target_id) {

        // Spirals are handled as i = 0..7 with one-based spiral_id = i + 1. target_id is compared
        // with the zero-based i.
        for (int i = 0; i < 8; i++) {
            int spiral_id = i + 1;
            Log.d("BEER", "======== saveOtherSpiral target_id : " + target_id + "//i : " + i);
            if (i != target_id) {
                Log.d("BEER", "======== saveOtherSpiral spiral_id : " + spiral_id);
                //----------------------- Edit Refill Type -----------------------
                if (refill_obj != null) {
                    // Refill type "3" is sticky. Once set it is never lowered to "2" by a later
                    // spiral, and "1" is used whenever there is no refill object.
                    if (isChangefromRefillFile(spiral_id))
                        current_used_file.e_refillType = "3";
                    else if (!current_used_file.e_refillType.equals("3"))
                        current_used_file.e_refillType = "2";
                } else
                    current_used_file.e_refillType = "1";

                //-----------------
                //----------------- ROW ------------------------------
                for (int row = 0; row < spiralTemp.get(i).length; row++) {

                    // The row name is used both to find the row start and as the prefix of slot
                    // strings.
                    String rowName = getSlotListShowTempName(row);
                    ArrayList<Integer> delSlots = new ArrayList<>();
                    // A row with no cached list is skipped entirely.
                    if (spiralTemp.get(i)[row] != null) {
                        //---------------------- Action Delete Slot of This Row -------------------------------------
                        Iterator<SpiralSlot> ioSh = spiralTemp.get(i)[row].iterator();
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
                        // New slots are pulled out of the list and re-added through newSlots, so
                        // each one gets the position the hardware config assigns.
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
                            // A fresh slot is built from row, column and max, and the remaining
                            // fields are copied onto it below.
                            SpiralSlot new_slot_to_add = new SpiralSlot(temp_new_slot.get(ti).row, temp_new_slot.get(ti).column, temp_new_slot.get(ti).max);
                            int new_slot_position = SprialCore.spiralHW.newSlots(spiral_id, new_slot_to_add);
                            // newSlots returns a zero-based position while slot numbers are
                            // one-based, so position 4 becomes slot 5. The temp slot and the new
                            // copy both get the number so either can be matched later.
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
                            //-----------------
                            if (new_slot_position >= 0) {
                                SprialCore.spiralHW.setPrice_To_Slot(temp_new_slot.get(ti).price, spiral_id, new_slot_position + 1);
                                SprialCore.spiralHW.setCountRemain_To_Slot(temp_new_slot.get(ti).count, spiral_id, new_slot_position + 1);
                                SprialCore.spiralHW.setProduct_To_Slot(temp_new_slot.get(ti).PDId, spiral_id, new_slot_position + 1);
                                SprialCore.spiralHW.setActive_To_Slot(temp_new_slot.get(ti).active, spiral_id, new_slot_position + 1);
                                SprialCore.spiralHW.setElevator_To_Slot(temp_new_slot.get(ti).elevator, spiral_id, new_slot_position + 1);
                                SprialCore.spiralHW.setWeightScale_To_Slot(temp_new_slot.get(ti).ws, spiral_id, new_slot_position + 1);
                            }
                            // Insert the new slot at its position within this row's list
                            spiralTemp.get(i)[row].add((new_slot_position - start_of_row), new_slot_to_add);
                            // The inserted copy is re-flagged as new so the product-used pass
                            // below reports it with remain 0 and full refill.
                            spiralTemp.get(i)[row].get(new_slot_position - start_of_row).is_new_add = true;
                        }
                        //---------------------- Update Index All Slot -------------------------------------
                        int spiral_index = getCurrentSpiralId() - 1;
                        // Renumbers every slot in the row after deletions and insertions so slot
                        // numbers stay contiguous from the row start. With start 10, j = 0 gives
                        // slot 11, matching position 10 + 1.
                        for (int j = 0; j < spiralTemp.get(i)[row].size(); j++)
                            spiralTemp.get(i)[row].get(j).setSlotNum(j + 1 + start_of_row);
                        //---------------------- Update data slot to HW -------------------------------------
                        if (current_used_file.e_refillType == "1") {
                            Log.d("BEER", "IF current_used_file.e_refillType : " + current_used_file.e_refillType);
                            //---------------------- Current not edit refill load, so this this is new refill
                            SpiralUsedWrapper temp_spiral_used = new SpiralUsedWrapper();
                            temp_spiral_used.a_spiralId = "" + getCurrentSpiralId();
                            Log.d("BEER", "Before Child Machine ID");
                            Log.d("BEER", "Child Machine ID : " + getCurrentSpiralChildMachineId());
                            temp_spiral_used.b_childMachineId = getCurrentSpiralChildMachineId();
                            temp_spiral_used.c_products = new ArrayList<>();
                            for (int j = 0; j < spiralTemp.get(i)[row].size(); j++) {
                                String productCodeOld = "";
                                int slotNum = spiralTemp.get(i)[row].get(j).slotNum;
                                // Slot number is mapped to an index in the spiral's full slot list
                                // before the stored code is read.
                                int slotIndex = SprialCore.spiralHW.getSlotIndex(spiral_id, slotNum);
                                Log.d("BEER_PDCODE", "slotNum ----------------> : " + slotNum);
                                Log.d("BEER_PDCODE", "slotIndex ----------------> : " + slotIndex);

                                Log.d("BEER_PDCODE", "sprialCore.spiralHW.getSlots(" + spiral_id + ").size() : " + SprialCore.spiralHW.getSlots(spiral_id).size());
                                // productCodeOld is filled only when the stored code differs from
                                // the edited one, with a null edited code compared as "". A null
                                // stored code always gives "". It is read before this slot is
                                // written below, so it reflects the stored value.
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
                                    String row_str = getSlotListShowTempName(row);
                                    ArrayList<SpiralSlot> load_onfile = SprialCore.spiralHW.getSlots(spiral_id, row_str);

                                    ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                    // The slot label is the row name plus the column.
                                    temp_product_used.slot = rowName + spiralTemp.get(i)[row].get(j).column;
                                    temp_product_used.productCode = spiralTemp.get(i)[row].get(j).PDCode;
                                    temp_product_used.name = spiralTemp.get(i)[row].get(j).PDName;
                                    // Refill is the edited count minus the stored count. A stored
                                    // 3 and an edited 10 give remain 3 and refill 7. load_onfile
                                    // is indexed by j, so its order must match this row's list.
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
                                    // A newly added slot had nothing before, so its whole count is
                                    // reported as refill.
                                    temp_product_used.remain = 0;
                                    temp_product_used.refill = spiralTemp.get(i)[row].get(j).count;
                                    temp_product_used.clear = false;
                                    temp_product_used.productCodeOld = productCodeOld;
                                    temp_spiral_used.c_products.add(temp_product_used);
                                }
                                // Flags are cleared so a later save does not report the same slot
                                // again.
                                spiralTemp.get(i)[row].get(j).is_new_add = false;
                                spiralTemp.get(i)[row].get(j).is_edited = false;
                            }
                            //---------- Product Used ----------
                            if (temp_spiral_used.c_products.size() > 0)
                                current_used_file.g_spirals.add(temp_spiral_used);
                            //---------------------- Current edit refill load, so this this is use last refill file for update
                        } else {
                            Log.d("BEER", "ELSE current_used_file.e_refillType : " + current_used_file.e_refillType);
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
                                } else {
                                    //---------- Check Has Update product
                                    boolean foundFromRefillFile = false;
                                    // g_spirals may hold fewer entries than spiral_index needs, so
                                    // the lookup is skipped rather than indexing past the end.
                                    if (spiral_index < current_used_file.g_spirals.size()) {
                                        int ci = 0;
                                        for (ci = 0; ci < current_used_file.g_spirals.get(spiral_index).c_products.size() && !foundFromRefillFile; ci++) {
                                            // Slot strings are a one-character row name followed
                                            // by the column number, as built from rowName + column
                                            // elsewhere. A row name longer than one character, or
                                            // a non-digit after it, makes parseInt throw.
                                            String rowDigit = current_used_file.g_spirals.get(spiral_index).c_products.get(ci).slot.substring(0, 1);
                                            int slotDigit = Integer.parseInt(current_used_file.g_spirals.get(spiral_index).c_products.get(ci).slot.substring(1));
                                            int rowDigitInt = getSlotListShowTempId(rowDigit);

                                            // A match requires both the same row and the same
                                            // column as this slot.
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
                                                // The updated copy keeps the file's code, name,
                                                // counts and clear flag, but takes the freshly
                                                // computed productCodeOld.
                                                current_used_file.g_spirals.get(spiral_index).c_products.add(temp_product_used);

                                            }
                                        }
                                        // Replace the matched entry by its updated copy
                                        if (foundFromRefillFile)
                                            current_used_file.g_spirals.get(spiral_index).c_products.remove(ci - 1);
                                        // A slot missing from the refill file changes the refill
                                        // type to "3" and is appended with clear set to true.
                                        if (!foundFromRefillFile) {
                                            Log.d("BEER", "otherSpiral foundFromRefillFile FALSE -> Change Refill Type To " + 3);
                                            current_used_file.e_refillType = "3";
                                            String row_str = getSlotListShowTempName(row);
                                            ArrayList<SpiralSlot> load_onfile = SprialCore.spiralHW.getSlots(spiral_id, row_str);

                                            ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                            temp_product_used.slot = rowName + spiralTemp.get(i)[row].get(j).slotNum;
                                            temp_product_used.productCode = spiralTemp.get(i)[row].get(j).PDCode;
                                            temp_product_used.name = spiralTemp.get(i)[row].get(j).PDName;
                                            // Remain comes from the stored slot at the same row
                                            // index j.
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
}
