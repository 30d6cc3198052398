/*
 * Keeps the kiosk cart as a list of product lines and a separate report of per-product payment
 * outcomes. It mirrors both to the screen by sending named variables through IntentCore and firing
 * "EventCart". Shoppers change the cart through addItem and removeItem, and showCartItems redraws
 * up to three cart slots plus totals. During payment, each dispensed unit goes through
 * removeOneItem, which shrinks items and records success or failure in report. checkItemQuantity
 * then either points payment at the next product or, once no units are left, shows the report and
 * resets it. Product codes are matched ignoring case, so each code has at most one line in each
 * list.
 */
package com.calmeria.rd.kiosk.hw.sprial.module.chain;

import android.util.Log;

import com.calmeria.rd.kiosk.intent.IntentCore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class Cart {
    private List<ItemCart> items;// { "A0100":pic,productname,0,1,12 }
    private List<ItemCart> report;// { "A0100":pic1,productname,pass,faile,12 }
    public Cart(){
        items = new ArrayList<>();
        report = new ArrayList<>();
    }
    /**
     * Adds quantity to the line whose code matches ignoring case, so "a0100" joins "A0100". That
     * line keeps its own price, image and names. Only an unmatched code creates a new line, and
     * that line starts with zero success and fail counts.
     */
    public void addItem(String ProductCode,String ImageUrl,String productName,String productNameEN, double pricePerUnit, int quantity) {

        Log.d("SEKCARTSPRIAL", "add Item ImageUrl " + ImageUrl+ " productName : " + productName+ "pricePerUnit : " + pricePerUnit+"quantity: "+quantity);
        for (ItemCart item : items) {
            if (item.getProductCode().equalsIgnoreCase(ProductCode)) {
                int currentQuantity = item.getQuantity();
                int newQuantity = currentQuantity + quantity;
                item.setQuantity(newQuantity);
                return;
            }
        }

        items.add(new ItemCart(ProductCode,ImageUrl,productName,productNameEN, pricePerUnit, quantity,0,0));
    }


    /**
     * Takes one unit off the matching line and drops the line once its count falls below 1. An
     * unknown code changes nothing. Stopping at the first match is enough because addItem keeps
     * one line per code.
     */
    public void removeItem(String productCode) {
        Iterator<ItemCart> iterator = items.iterator();
        while (iterator.hasNext()) {
            ItemCart item = iterator.next();
            if (item.getProductCode().equalsIgnoreCase(productCode)) {
                int currentQuantity = item.getQuantity();
                int newQuantity = currentQuantity - 1;

                if (newQuantity < 1) {
                    iterator.remove(); // Remove the item from the list
                } else {
                    item.setQuantity(newQuantity);
                }

                break;
            }
        }
    }


    /**
     * Returns the quantity of the matching line, or 0 when the code is absent.
     */
    public int getCountItembyProductCode(String productCode) {
        for (ItemCart item : items) {
            if (item.getProductCode().equalsIgnoreCase(productCode)) {
                return item.getQuantity();
            }
        }
        return 0;
    }

    //หน้า Cart
    public void showCartItems() {
        // Blanks all three slots first, so values from a longer earlier listing do not stay on
        // screen.
        clearcartItems();

        // With no items, only slot 1 is hidden before the event fires; clearcartItems has already
        // zeroed the totals.
        if (items.isEmpty()) {
            Log.d("SEKCARTSPRIAL", "cart is null" );
            IntentCore.SendVarStr("cart1_block_state","Invisible");

            IntentCore.SendEventEvaluate("EventCart");
        } else {
            int countdataCart = 0;
            int unitall = 0;
            double priceAll = 0.0d;
            for (ItemCart item : items) {
                countdataCart++;
                if (countdataCart<4){//ใส่ 3 ตัว
                    IntentCore.SendVarStr("cart" + countdataCart + "_pic", item.getImageUrl());
                    IntentCore.SendVarStr("cart" + countdataCart + "_name", item.getProductName());
                    IntentCore.SendVarStr("cart" + countdataCart + "_nameEn", item.getProductNameEN());
                    IntentCore.SendVarStr("cart" + countdataCart + "_price", item.getTotalPriceStr());
                    IntentCore.SendVarStr("cart" + countdataCart + "_count", item.getQuantityStr());
                    IntentCore.SendVarStr("cart" + countdataCart + "_productcode", item.getProductCode());
                    IntentCore.SendVarInt("cart" + countdataCart + "_pricepunit", item.getPricePerUnit());
                    unitall = unitall + item.getQuantity();
                    priceAll = priceAll + item.getTotalPrice();
                    Log.d("SEKCARTSPRIAL", "print list ----- start");
                    Log.d("SEKCARTSPRIAL", "productname: " + item.getProductName() + ", price per unit: " + item.getPricePerUnit() + ", unit: " + item.getQuantity() + ", price: " + item.getTotalPrice());

                }
            }

            Log.d("SEKCARTSPRIAL", "--------------------------------");

            // Three or more units among the shown lines disable further adding. For example, 2
            // units at 12.0 plus 1 unit at 15.0 give unitall 3, so DISABLEADDCART is set to 1 and
            // PriceAllStr to 39.
            if (unitall>=3){
                IntentCore.SendVarInt("DISABLEADDCART",1);
            }else{
                IntentCore.SendVarInt("DISABLEADDCART",0);
            }


            // Hides the slot blocks beyond the number of lines; this method only hides blocks and
            // never shows them.
            if (countdataCart==0){
                IntentCore.SendVarStr("cart1_block_state","Invisible");
                IntentCore.SendVarStr("cart2_block_state","Invisible");
                IntentCore.SendVarStr("cart3_block_state","Invisible");
            }else if (countdataCart==1){
                IntentCore.SendVarStr("cart2_block_state","Invisible");
                IntentCore.SendVarStr("cart3_block_state","Invisible");
            } else if (countdataCart==2){
                IntentCore.SendVarStr("cart3_block_state","Invisible");
            }
            IntentCore.SendVarInt("ITEM_COUNT_SPIRAL", countdataCart);
            IntentCore.SendVarStr("CART_COUNT_SPIRAL", String.valueOf(unitall));
            IntentCore.SendVarInt("CART_COUNT_SPIRAL_INT", unitall);
            // The sum is rounded to the nearest whole number, so 35.5 is sent as 36.
            IntentCore.SendVarInt("PriceAllStr", (int) Math.round(priceAll));


            IntentCore.SendEventEvaluate("EventCart");

        }
    }

    /**
     * Blanks the display and the cart counters, then empties items; report is left as it is.
     */
    public void removeAllItems() {
        clearcartItems();
        IntentCore.SendVarStr("CART_COUNT_SPIRAL", "0");
        IntentCore.SendVarInt("CART_COUNT_SPIRAL_INT", 0);
        items.clear();
    }

    /**
     * Resets only the six per-slot text fields, not _pricepunit, _paystatus or the block states,
     * and zeroes the count and price totals.
     */
    public void clearcartItems() {
        for (int number = 1; number <= 3; number++) {
            IntentCore.SendVarStr("cart" + number + "_pic", "");
            IntentCore.SendVarStr("cart" + number + "_name", "");
            IntentCore.SendVarStr("cart" + number + "_nameEn", "");
            IntentCore.SendVarStr("cart" + number + "_price", "");
            IntentCore.SendVarStr("cart" + number + "_count", "");
            IntentCore.SendVarStr("cart" + number + "_productcode", "");
        }
        IntentCore.SendVarStr("CART_COUNT_SPIRAL", "0");
        IntentCore.SendVarInt("CART_COUNT_SPIRAL_INT", 0);
        IntentCore.SendVarInt("PriceAllStr", 0);
    }


    /**
     * Sums the unrounded totals of every line, with no three-line limit.
     */
    public double getTotalCartPrice() {
        double totalPrice = 0.0;
        for (ItemCart item : items) {
            totalPrice += item.getTotalPrice();
        }
        return totalPrice;
    }


    /**
     * Returns true while the total units across all lines are strictly below cartlimit. With
     * cartlimit 3, two units give true and three give false; an empty cart gives true for any
     * positive limit.
     */
    public boolean checkItemCart(int cartlimit) {
        int countitemall = 0;

        for (ItemCart item : items) {
              countitemall = countitemall + item.getQuantity();
        }
        return countitemall < cartlimit;

        // ถ้ามากกว่า cartlimit  false = ไม่สามารถเพิ่ม Item เข้ามาได้
    }



    //หน้าจ่ายตัง
    public void checkItemQuantity() {
        // The first line that still holds units becomes the payment target: its code goes to
        // ServiceCredit, ContiPay becomes "true", and the method returns after one event.
        for (ItemCart item : items) {
            if (item.getQuantity()>0){
                Log.d("SEKCARTSPRIAL", "set ContiPay : true");
                IntentCore.SendVarStr("ServiceCredit", item.getProductCode());
                IntentCore.SendVarStr("ContiPay", "true");

                IntentCore.SendVarInt("PDpricepunit", item.getPricePerUnit());

                IntentCore.SendEventEvaluate("EventCart");
                return;
            }
        }
        Log.d("SEKCARTSPRIAL", "set ContiPay : false");//กรณีใส่ครบงจำ
        // Reached when no line has units, including an empty cart. The report must be shown before
        // it is cleared, because showReportList reads it.
        showReportList(); // report
        clearReportList();

        IntentCore.SendVarStr("ServiceCredit","");

        IntentCore.SendVarStr("CART_COUNT_SPIRAL", "0");
        IntentCore.SendVarInt("CART_COUNT_SPIRAL_INT", 0);

        IntentCore.SendVarStr("ContiPay", "false");

        IntentCore.SendEventEvaluate("EventCart");//event เปลี่ยนหน้าไป Report
    }


    /**
     * Consumes one unit of the matching line after a dispense attempt, removing the line when its
     * count is 1 or less, then counts the outcome in report. The quantity passed on is the line's
     * count after this step: 2 becomes 1, while a removed line keeps its old count. That quantity
     * is stored only when report gets a new entry. An unknown code changes nothing.
     */
    public void removeOneItem(String productCode ,boolean issuccess) {
        Iterator<ItemCart> iterator = items.iterator();

        while (iterator.hasNext()) {
            ItemCart item = iterator.next();

            if (item.getProductCode().equalsIgnoreCase(productCode)) {
                int currentQuantity = item.getQuantity();

                if (currentQuantity > 1) {
                    item.setQuantity(currentQuantity - 1);
                } else {
                    iterator.remove(); // เอกด้วย Item ออกจากรายการ
                }

                if (issuccess){
                    addPaySuccess(item.getProductCode(),item.getImageUrl(),item.getProductName(),item.getProductNameEN(),item.getQuantity());
                }else{
                    addPayFail(item.getProductCode(),item.getImageUrl(),item.getProductName(),item.getProductNameEN(),item.getQuantity());
                }

                return;
            }
        }
    }


    /**
     * Adds one success to this code's report entry, or creates an entry with price 0, success 1
     * and fail 0.
     */
    private void addPaySuccess(String ProductCode,String ImageUrl,String productName,String productNameEN, int quantity) {

        Log.d("SEKCARTSPRIAL", "addPaySuccess ImageUrl " + ImageUrl+ " productName : " + productName);
        for (ItemCart item : report) {
            if (item.getProductCode().equalsIgnoreCase(ProductCode)) {
               int countSuccess = item.getsuccessPay() + 1;
                item.setsuccessPay(countSuccess);
                return;
            }
        }

        report.add(new ItemCart(ProductCode,ImageUrl,productName,productNameEN,0, quantity,1,0));
    }

    /**
     * Mirrors addPaySuccess but counts a failure; a new entry starts with fail 1.
     */
    private void addPayFail(String ProductCode,String ImageUrl,String productName,String productNameEN, int quantity) {

        Log.d("SEKCARTSPRIAL", "addPayFail ImageUrl " + ImageUrl+ " productName : " + productName);
        for (ItemCart item : report) {
            if (item.getProductCode().equalsIgnoreCase(ProductCode)) {
                int countFail = item.getfailPay() + 1;
                item.setfailPay(countFail);
                return;
            }
        }

        report.add(new ItemCart(ProductCode,ImageUrl,productName,productNameEN,0, quantity,0,1));
    }

    public void clearReportList() {
        report.clear();
    }

    /**
     * Writes every report entry into slots cart1 onward, with no three-slot cap, and totals the
     * success and fail counts across all entries.
     */
    public void showReportList() {
        clearcartItems();
        int countdataCart = 0;
        int countsuccess = 0;
        int countfail = 0;
        for (ItemCart item : report) {
            countdataCart++;
            countsuccess = countsuccess + item.getsuccessPay();
            countfail = countfail + item.getfailPay();
            IntentCore.SendVarStr("cart" + countdataCart + "_pic", item.getImageUrl());
            IntentCore.SendVarStr("cart" + countdataCart + "_name", item.getProductName());
            IntentCore.SendVarStr("cart" + countdataCart + "_nameEn", item.getProductNameEN());
            // เช็คว่ามีจ่ายสินค้าสถานะไหน
            if (item.getfailPay()>0){
                // A product is marked FAIL if any of its units failed, even when others succeeded.
                IntentCore.SendVarStr("cart" + countdataCart + "_paystatus", "FAIL");
            }else{
                IntentCore.SendVarStr("cart" + countdataCart + "_paystatus", "SUCCESS");
            }
            Log.d("SEKCARTSPRIAL", "\n showReportList PDCODE : " + item.getProductCode() + " ImageUrl " + item.getImageUrl()+ " productName : " + item.getProductName()+" success Pay : " + item.getsuccessPay()+" failPay : "+item.getfailPay());
        }
        if (countdataCart==0){
            IntentCore.SendVarStr("cart1_block_state","Invisible");
            IntentCore.SendVarStr("cart2_block_state","Invisible");
            IntentCore.SendVarStr("cart3_block_state","Invisible");
        }else if (countdataCart==1){
            IntentCore.SendVarStr("cart2_block_state","Invisible");
            IntentCore.SendVarStr("cart3_block_state","Invisible");
        } else if (countdataCart==2){
            IntentCore.SendVarStr("cart3_block_state","Invisible");
        }
        // Counts are sent wrapped in parentheses: 2 successes and 1 failure give "(3)", "(2)" and
        // "(1)".
        IntentCore.SendVarStr("COUNTALL","("+(countsuccess+countfail)+")");
        IntentCore.SendVarStr("COUNTPAYSUCCESS","("+(countsuccess)+")");
        IntentCore.SendVarStr("COUNTPAYFAIL","("+ countfail+")");
        IntentCore.SendVarInt("REPORT_COUNT_SPIRAL", countdataCart);
    }
}
