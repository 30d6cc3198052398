package com.calmeria.rd.kiosk.hw.sprial;

import android.util.Log;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;

import com.calmeria.rd.kiosk.hw.sprial.jsonwrapper.ProductUsedWrapper;
import com.calmeria.rd.kiosk.hw.sprial.jsonwrapper.RefillUsedWrapper;
import com.calmeria.rd.kiosk.hw.sprial.jsonwrapper.RefillWrapper;
import com.calmeria.rd.kiosk.hw.sprial.jsonwrapper.SpiralUsedWrapper;
import com.calmeria.rd.kiosk.hw.sprial.module.chain.SprialCore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SettingsActivity extends AppCompatActivity implements View.OnLongClickListener {


    /**
     * One list of slots per row, filled on demand and kept across calls.
     */
    private static ArrayList<SpiralSlot>[] slotListShowTemp;

    /**
     * Indexed by spiral position in the refill file, then by row.
     */
    private static ArrayList<ArrayList<SpiralSlot>[]> spiralTemp;
    public static boolean isJustAutoRefill = false;

    private static RefillWrapper refill_obj = null;
    private static RefillUsedWrapper current_used_file = null;

    int spiralId = 0;


    /**
     * Applies one refill file to the spiral slots and writes a record of the changes. Spiral
     * positions in the file map to spiral numbers starting at 1. slotListShowTemp and spiralTemp
     * must be set beforehand, with one spiralTemp entry for each spiral in the file.
     */
    public static void startAutoReadRefill(String filename){
        try {
            String refillSTR = getStringFromFile("/sdcard/coffeevending/refill/refill_on_use/"+filename);
            Log.d("AUTO_REFILL",refillSTR);
            // The catalog is read once and used to resolve every product code in the file.
            ArrayList<SpiralProduct> tempD = SprialCore.spiralHW.getProducts();

            refill_obj = RefillWrapper.fromJson(refillSTR);
            refill_obj.fileName = "/sdcard/coffeevending/refill/refill_on_use/"+filename;
            Log.d("AUTO_REFILL","refill_obj.spirals.size() : "+refill_obj.spirals.size());

            current_used_file = new RefillUsedWrapper();
            current_used_file.a_boxID = refill_obj.machineId;
            current_used_file.f_referenceId =  refill_obj.refillOrderId;

            current_used_file.b_buildTime = "";
            current_used_file.c_privateName = "TAOBIN";
            current_used_file.d_vendiiName = "TAOBIN";
            current_used_file.e_refillType = "4";




            current_used_file.g_spirals = new ArrayList<SpiralUsedWrapper>();


            for (int spinx = 0 ; spinx < refill_obj.spirals.size() ; spinx++){

                SpiralUsedWrapper temp_spiral_used = new SpiralUsedWrapper();
                if(refill_obj.spirals.get(spinx).spiralId == null) {
                    Log.d("AUTO_REFILL","refill_obj.spirals.get(spinx).spiralId : "+refill_obj.spirals.get(spinx).spiralId+" then Set to "+(spinx+1));
                    refill_obj.spirals.get(spinx).spiralId = ""+spinx+"1";
                }
                temp_spiral_used.a_spiralId = refill_obj.spirals.get(spinx).spiralId;
                temp_spiral_used.b_childMachineId = refill_obj.spirals.get(spinx).childMachineId;
                temp_spiral_used.c_products = new ArrayList<ProductUsedWrapper>();


                Log.d("AUTO_REFILL","refill_obj.spirals.get("+spinx+").childMachineId : "+refill_obj.spirals.get(spinx).childMachineId);
                // Rows already filled are not reloaded, so each row list keeps the slots of the
                // spiral that first filled it.
                for (int row = 0; row < slotListShowTemp.length; row++) {
                    String temp = getSlotListShowTempName(row);
                    if(slotListShowTemp[row].size()  == 0){
                        ArrayList<SpiralSlot> classArrayList = SprialCore.spiralHW.getSlots((spinx+1),temp);
                        slotListShowTemp[row].addAll(classArrayList);
                    }
                }
                for (int i = 0 ; i < refill_obj.spirals.get(spinx).products.size() ; i++){
                    // The first character is the row name and the rest is the column, e.g. "B3"
                    // gives row "B" and column 3. A non-numeric rest or an empty slot throws and
                    // sends the file to the error path.
                    String row_id = refill_obj.spirals.get(spinx).products.get(i).slot.substring(0,1);
                    int column_id = Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).slot.substring(1));

                    // An empty product code means the slot is emptied: its product, price, image
                    // and count are cleared and it is recorded with clear set and zero refill.
                    if(refill_obj.spirals.get(spinx).products.get(i).productCode.equals("")){
                        Log.d("AUTO_REFILL","***** No Productcode Case");


                        boolean is_found = false;
                        for (int row = 0; row < slotListShowTemp.length && !is_found; row++) {
                            if(row_id.equals(getSlotListShowTempName(row))){

                                ArrayList<SpiralSlot> temp_onfile  = SprialCore.spiralHW.getSlots((spinx+1),getSlotListShowTempName(row));

                                spiralTemp.get(spinx)[row] = SprialCore.spiralHW.getSlots((spinx+1),getSlotListShowTempName(row));
                                if (spiralTemp.get(spinx)[row] == null){
                                    Log.d("AUTO_REFILL","Else Case spiralTemp.get(spinx)[row] is NULL");
                                }else{
                                    Log.d("AUTO_REFILL"," Else Case spiralTemp.get("+spinx+").[" + row + "].size() : " + spiralTemp.get(spinx)[row].size());
                                }
                                // The search stops at the first slot with this column, so only one
                                // slot per row and column is updated for each entry.
                                for (int slot = 0; slot < spiralTemp.get(spinx)[row].size() && !is_found; slot++) {
                                    if( column_id == spiralTemp.get(spinx)[row].get(slot).column ) {


                                            ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                            temp_product_used.slot = refill_obj.spirals.get(spinx).products.get(i).slot;
                                            temp_product_used.productCode = "";
                                            // The old code is read from temp_onfile at the index
                                            // of the matched slot, so both lists must list slots
                                            // in the same order.
                                            temp_product_used.productCodeOld = temp_onfile.get(slot).PDCode;
                                            temp_product_used.name = "";
                                            temp_product_used.remain = spiralTemp.get(spinx)[row].get(slot).count;
                                            temp_product_used.refill = 0.0;
                                            temp_product_used.clear = true;

                                            // Remain is taken above, before the count is zeroed,
                                            // so the record keeps the quantity that was in the
                                            // slot.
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

                                            slotListShowTemp[row].get(slot).PDId = 0;
                                            slotListShowTemp[row].get(slot).PDCode = "";
                                            slotListShowTemp[row].get(slot).PDName = "";
                                            slotListShowTemp[row].get(slot).price = 0;
                                            slotListShowTemp[row].get(slot).Image = "";
                                            slotListShowTemp[row].get(slot).count = 0;


                                            Log.d("AUTO_REFILL","2-------------------------------------");

                                            Log.d("AUTO_REFILL","Start save to  sprialCore.spiralHW.setProduct_To_Slot("+ spiralTemp.get(spinx)[row].get(slot).PDId+", "+(spinx+1)+", "+spiralTemp.get(spinx)[row].get(slot).slotNum+")");
                                            Log.d("AUTO_REFILL","COUNT : " + spiralTemp.get(spinx)[row].get(slot).count+", PRICE : "+spiralTemp.get(spinx)[row].get(slot).price);

                                            Log.d("AUTO_REFILL","3-------------------------------------");

                                            // Price, count and product are written to the hardware
                                            // configuration for spiral spinx+1. They are persisted
                                            // only by the later saveCfg call.
                                            SprialCore.spiralHW.setPrice_To_Slot(spiralTemp.get(spinx)[row].get(slot).price, (spinx+1), spiralTemp.get(spinx)[row].get(slot).slotNum);
                                            SprialCore.spiralHW.setCountRemain_To_Slot(spiralTemp.get(spinx)[row].get(slot).count, (spinx+1), spiralTemp.get(spinx)[row].get(slot).slotNum);
                                            SprialCore.spiralHW.setProduct_To_Slot(spiralTemp.get(spinx)[row].get(slot).PDId, (spinx+1), spiralTemp.get(spinx)[row].get(slot).slotNum);



                                            spiralTemp.get(spinx)[row].get(slot).is_edited = true;

                                            is_found = true;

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
                        boolean is_found = false;
                        Log.d("AUTO_REFILL"," Else Case spiralTemp.get("+spinx+").length : " + spiralTemp.get(spinx).length);
                        for (int row = 0; row < spiralTemp.get(spinx).length && !is_found; row++) {
                            if(row_id.equals(getSlotListShowTempName(row))){

                                ArrayList<SpiralSlot> temp_onfile  = SprialCore.spiralHW.getSlots((spinx+1),getSlotListShowTempName(row));

                                spiralTemp.get(spinx)[row] = SprialCore.spiralHW.getSlots((spinx+1),getSlotListShowTempName(row));
                                Log.d("AUTO_REFILL"," Else Case spiralTemp.get("+spinx+").["+row+"].size() : " + spiralTemp.get(spinx)[row].size());
                                for (int slot = 0; slot < spiralTemp.get(spinx)[row].size() && !is_found; slot++) {
                                    if( column_id == spiralTemp.get(spinx)[row].get(slot).column ){

                                        // The code must exist in the product catalog. Entries with
                                        // an unknown code match nothing and are left out of the
                                        // record.
                                        for (int prd_i = 0; prd_i < tempD.size() && !is_found; prd_i++) {
                                            if(tempD.get(prd_i).getCode().equals(refill_obj.spirals.get(spinx).products.get(i).productCode)){


                                                ProductUsedWrapper temp_product_used = new ProductUsedWrapper();
                                                temp_product_used.slot = refill_obj.spirals.get(spinx).products.get(i).slot;
                                                temp_product_used.productCode = tempD.get(prd_i).code;
                                                temp_product_used.productCodeOld = temp_onfile.get(slot).PDCode;
                                                temp_product_used.name = tempD.get(prd_i).name;
                                                temp_product_used.remain = spiralTemp.get(spinx)[row].get(slot).count;
                                                temp_product_used.refill = Double.parseDouble(refill_obj.spirals.get(spinx).products.get(i).refill);


                                                // The count is set to the refill amount when the
                                                // entry asks for a clear or the slot held a
                                                // different product code. Otherwise the amount is
                                                // added to the current count. Refill must be an
                                                // integer string here, since "2.5" passes
                                                // parseDouble above but makes parseInt throw.
                                                if (refill_obj.spirals.get(spinx).products.get(i).clear.equals("true")) {
                                                    temp_product_used.clear = true;
                                                    spiralTemp.get(spinx)[row].get(slot).count = Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).refill);
                                                }else if(!refill_obj.spirals.get(spinx).products.get(i).productCode.equals(spiralTemp.get(spinx)[row].get(slot).PDCode)){
                                                    temp_product_used.clear = true;
                                                    spiralTemp.get(spinx)[row].get(slot).count = Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).refill);
                                                }
                                                else {
                                                    temp_product_used.clear = false;
                                                    spiralTemp.get(spinx)[row].get(slot).count += Integer.parseInt(refill_obj.spirals.get(spinx).products.get(i).refill);
                                                }
                                                if(spiralTemp.get(spinx)[row].get(slot).count > spiralTemp.get(spinx)[row].get(slot).max){
                                                    // The recorded refill becomes the room left before
                                                    // this refill, e.g. max 10, stored count 7,
                                                    // requested 5: the sum 12 is over max, so refill is
                                                    // recorded as 3 and the count is capped at 10.
                                                    temp_product_used.refill = slotListShowTemp[row].get(slot).max - temp_onfile.get(slot).count;
                                                    spiralTemp.get(spinx)[row].get(slot).count = spiralTemp.get(spinx)[row].get(slot).max ;
                                                }

                                                spiralTemp.get(spinx)[row].get(slot).PDId = tempD.get(prd_i).id;
                                                spiralTemp.get(spinx)[row].get(slot).PDCode = tempD.get(prd_i).code;
                                                spiralTemp.get(spinx)[row].get(slot).PDName = tempD.get(prd_i).name;
                                                spiralTemp.get(spinx)[row].get(slot).price = tempD.get(prd_i).price;
                                                spiralTemp.get(spinx)[row].get(slot).Image = tempD.get(prd_i).image;

                                                slotListShowTemp[row].get(slot).PDId = tempD.get(prd_i).id;
                                                slotListShowTemp[row].get(slot).PDCode = tempD.get(prd_i).code;
                                                slotListShowTemp[row].get(slot).PDName = tempD.get(prd_i).name;
                                                slotListShowTemp[row].get(slot).price = tempD.get(prd_i).price;
                                                slotListShowTemp[row].get(slot).Image = tempD.get(prd_i).image;
                                                // The display list takes the count that was capped
                                                // above, so it matches what was written to the
                                                // hardware.
                                                slotListShowTemp[row].get(slot).count = spiralTemp.get(spinx)[row].get(slot).count;


                                                Log.d("AUTO_REFILL","Start save to  sprialCore.spiralHW.setProduct_To_Slot("+ spiralTemp.get(spinx)[row].get(slot).PDId+", "+(spinx+1)+", "+spiralTemp.get(spinx)[row].get(slot).slotNum+")");
                                                Log.d("AUTO_REFILL","COUNT : " + spiralTemp.get(spinx)[row].get(slot).count+", PRICE : "+spiralTemp.get(spinx)[row].get(slot).price);

                                                SprialCore.spiralHW.setPrice_To_Slot(spiralTemp.get(spinx)[row].get(slot).price, (spinx+1), spiralTemp.get(spinx)[row].get(slot).slotNum);
                                                SprialCore.spiralHW.setCountRemain_To_Slot(spiralTemp.get(spinx)[row].get(slot).count, (spinx+1), spiralTemp.get(spinx)[row].get(slot).slotNum);
                                                SprialCore.spiralHW.setProduct_To_Slot(spiralTemp.get(spinx)[row].get(slot).PDId, (spinx+1), spiralTemp.get(spinx)[row].get(slot).slotNum);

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

                // Every spiral is recorded, even one whose entries all failed to match.
                current_used_file.g_spirals.add(temp_spiral_used);

            }

            // Configuration is saved, the record written and the input renamed only if at least
            // one entry matched a slot. Otherwise the input file keeps its name and
            // isJustAutoRefill stays unchanged.
            boolean is_need_save = false;
            for(int i  = 0 ; i < current_used_file.g_spirals.size() ; i++ ){
                if (current_used_file.g_spirals.get(i).c_products != null && current_used_file.g_spirals.get(i).c_products.size() > 0){
                    is_need_save = true;
                }
            }

            if(is_need_save){
                SprialCore.spiralHW.saveCfg();

                Log.d("AUTO_REFILL","00 current_used_file.e_refillType : "+current_used_file.e_refillType);
                // The name has one-second resolution, so two refills in the same second produce
                // the same path.
                String pattern = "HH_mm_ss_dd_MMM_yyyy";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                String date = simpleDateFormat.format(new Date());
                String wrtie_path = "/sdcard/coffeevending/record/spiral-refill-"+date+".json";
                String json_to_write = current_used_file.toPrettyJSON();
                Log.d("AUTO_REFILL","01 current_used_file json_to_write : "+json_to_write);
                setStringToFile(wrtie_path,json_to_write,false);

                if(refill_obj != null){
                    // The ".json" ending is replaced, e.g. "a.json" becomes "a-used.json".
                    changeFileName(refill_obj.fileName,refill_obj.fileName.substring(0,refill_obj.fileName.length()-5)+"-used.json");
                }
                // The record path is sent after the input file has been renamed. isJustAutoRefill
                // is set only if this call returns normally.
                SendCoffeeRefillSpiral(wrtie_path);

                isJustAutoRefill = true;
            }


        } catch (Exception ex) {

            // Any exception in the try block, including a bad slot string, a null field or unset
            // static lists, renames the input file to "-error.json" so it is not retried under its
            // original name.
            String filepath = "/sdcard/coffeevending/refill/refill_on_use/"+filename;

            Log.d("AUTO_REFILL","startAutoReadRefill EX : "+Log.getStackTraceString(ex));


            Log.d("AUTO_REFILL","Change file name to "+filepath.substring(0,filepath.length()-5)+"-error.json");
            // This assumes the name ends in ".json", e.g. "a.json" becomes "a-error.json". A path
            // shorter than 5 characters throws here, outside the try, so the exception escapes the
            // method.
            changeFileName(filepath,filepath.substring(0,filepath.length()-5)+"-error.json");

        }
    }


}
