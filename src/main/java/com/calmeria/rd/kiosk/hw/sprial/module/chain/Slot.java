/*
 * Describes one vending slot: its row and column, stock count and maximum, state flags, and the
 * product loaded in it with its texts and image.
 */
package com.calmeria.rd.kiosk.hw.sprial.module.chain;

class Slot {
    int id;
    String row;
    int column;
    int elevator;
    int max;
    int count;
    boolean enable;
    int active;
    int productID;
    String pdCode;
    String pdName;
    String pdNameE;
    String pdDesc;
    String pdDescE;
    int price;

    //PD
    String pdImage;
    String header2;
    String header2E;
    String detail1;
    String detail1E;
    String detail2;
    String detail2E;

    int columnHW;
    int ws;

    /**
     * Joins row and column, so row "B" and column 7 give "B7"; Spiral uses this name as a map key.
     */
    public String getSlotName(){
        return this.row + this.column;
    }

    /**
     * Returns product info only for an exact, case-sensitive match with pdCode; null or any other
     * code gives null.
     */
    public ProductInfo getProductInfoByPdCode(String inPdCode){
        if (inPdCode != null && inPdCode.equals(pdCode)) {
            return new ProductInfo(price, pdImage, pdName, pdNameE);
        }
        return null;
    }
}
