package com.calmeria.rd.kiosk.hw.sprial;

import android.util.Log;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import com.calmeria.rd.kiosk.hw.sprial.jsonwrapper.RefillUsedWrapper;
import com.calmeria.rd.kiosk.hw.sprial.jsonwrapper.RefillWrapper;
import com.calmeria.rd.kiosk.hw.sprial.module.chain.SprialCore;
import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity implements View.OnLongClickListener {

    private static RefillWrapper refill_obj;
    private static RefillUsedWrapper current_used_file;

    /**
     * Shown slots grouped by row; these static fields must be filled before this check runs.
     */
    private static ArrayList<SpiralSlot>[] slotListShowTemp;

    /**
     * Compares the refill data of the spiral with the given id against the slots
     * currently shown and reports whether any slot count differs.
     */
    public boolean isChangefromRefillFile(int target_id) {
        boolean isChange = false;
        // Any parse, null or index failure is logged and the current isChange is returned, so
        // later slots go unchecked.
        try {
            Log.d("BEER", "Before Child Machine ID 0->" + 1);
            for (int spinx = 0; spinx < refill_obj.spirals.size(); spinx++) {
                Log.d("BEER", "Before Child Machine ID 0->" + 2);
                Log.d("BEER", "target_id : " + target_id + "//refill_obj.spirals.get(spinx).spiralId : " + refill_obj.spirals.get(spinx).spiralId);
                if (target_id == Integer.parseInt(refill_obj.spirals.get(spinx).spiralId)) {
                    Log.d("BEER", "Before Child Machine ID 0->" + 3);
                    Log.d("BEER", "target_id : " + target_id + "//refill_obj.spirals.get(spinx).spiralId : " + refill_obj.spirals.get(spinx).spiralId);
                    for (int i = 0; i < refill_obj.spirals.get(spinx).products.size(); i++) {
                        // A slot code is one row character followed by the column number, e.g.
                        // "A12" gives row "A" and column 12; an empty code throws and ends the
                        // whole check.
                        String RowDigit = refill_obj.spirals.get(spinx).products.get(i).slot.substring(0, 1);
                        int SlotDigit = Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).slot.substring(1));
                        // Hardware spirals are numbered from one while the refill list is indexed
                        // from zero, so the refill list order must match the hardware spiral
                        // numbering.
                        ArrayList<SpiralSlot> load_onfile = SprialCore.spiralHW.getSlots(spinx + 1, RowDigit);
                        boolean isFound = false;
                        // Only the first shown slot with a matching row and column is compared.
                        for (int row = 0; (row < slotListShowTemp.length) && !isFound; row++) {
                            if (RowDigit.equals(getSlotListShowTempName(row))) {
                                for (int slot = 0; (slot < slotListShowTemp[row].size()) && !isFound; slot++) {
                                    Log.d("BEER", "Check Change --->" + "spinx " + spinx + "// RowDigit : " + RowDigit + "// SlotDigit : " + SlotDigit + "// Count : " + slotListShowTemp[row].get(slot).count);
                                    if (SlotDigit == slotListShowTemp[row].get(slot).column) {
                                        isFound = true;
                                        // With a clear, the shown count must equal the refill
                                        // amount alone.
                                        if (refill_obj.spirals.get(spinx).products.get(i).clear.equals("true")) {
                                            Log.d("BEER", "If Case --->");
                                            if (slotListShowTemp[row].get(slot).count != Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).refill)) {
                                                Log.d("BEER", "Case Clear ->  isChange Refill != Count");
                                                isChange = true;
                                            }
                                        } else {
                                            Log.d("BEER", "Else Case --->");
                                            // load_onfile is indexed by the shown slot's position,
                                            // so hardware slots and shown slots of a row must
                                            // share the same order.
                                            Log.d("BEER", "Refill PDCode : " + refill_obj.spirals.get(spinx).products.get(i).productCode + "//On File PDCode : " + load_onfile.get(slot).PDCode);
                                            Log.d("BEER", "i//" + "current_used_file.g_spirals.get(spinx).c_products.size() : " + i + "//" + current_used_file.g_spirals.get(spinx).c_products.size());
                                            if (refill_obj.spirals.get(spinx).products.get(i).productCode.equals(load_onfile.get(slot).PDCode)) {
                                                boolean found_j_index = false;
                                                int cur_j_index = 0;
                                                // The used file is indexed by the same spiral
                                                // position as the refill file; only the first entry
                                                // with the same slot code is taken.
                                                for (int j = 0; j < current_used_file.g_spirals.get(spinx).c_products.size() && !found_j_index; j++) {
                                                    Log.d("BEER", "J INDEX : " + j + "//" + "current_used_file.g_spirals.get(spinx).c_products.get(j).slot : " + current_used_file.g_spirals.get(spinx).c_products.get(j).slot);
                                                    Log.d("BEER", "J INDEX : " + j + "//" + "refill_obj.spirals.get(spinx).products.get(i).slot : " + refill_obj.spirals.get(spinx).products.get(i).slot);
                                                    if (current_used_file.g_spirals.get(spinx).c_products.get(j).slot.equals(refill_obj.spirals.get(spinx).products.get(i).slot)) {
                                                        found_j_index = true;
                                                        cur_j_index = j;
                                                    }
                                                }
                                                // A slot with no used entry is never reported as
                                                // changed.
                                                if (found_j_index) {
                                                    Log.d("BEER", "After Check Change --->" + "spinx " + spinx + "// RowDigit : " + RowDigit + "// SlotDigit : " + SlotDigit + "// Count : " + slotListShowTemp[row].get(slot).count + "// Remain : " + current_used_file.g_spirals.get(spinx).c_products.get(cur_j_index).remain + "// Refill : " + refill_obj.spirals.get(spinx).products.get(i).refill);

                                                    // Without a clear, a change is reported only when
                                                    // refill plus remain differs from the shown count
                                                    // and the slot is not full, e.g. refill 3 + remain 2
                                                    // vs count 4 with max 6 is a change, but count 6
                                                    // with max 6 is not.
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
            Log.d("BEER", "Exception : " + e.getMessage());
            for (int i = 0; i < e.getStackTrace().length; i++) {
                Log.d("BEER", "Exception : " + e.getStackTrace()[i].toString());
            }

        }
        // Also false when no spiral id equals target_id.
        return isChange;
    }
}
