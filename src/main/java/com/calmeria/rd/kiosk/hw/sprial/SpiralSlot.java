/*
 * Holds one spiral slot's product and stock data, located by row letter and column. It is
 * Serializable, so instances can be written to a Bundle or a stream. The full constructor sets
 * product, price, stock and position fields. The three-argument constructor sets only row, column
 * and capacity, leaving the rest at Java defaults (0 or null). Both constructors start the three
 * flags as false.
 */
package com.calmeria.rd.kiosk.hw.sprial;

import java.io.Serializable;

public class SpiralSlot implements Serializable {

    int slotNum;
    int PDId;
    String Image;
    String PDName;
    String PDNameE;
    String PDDesc;
    String PDDescE;
    String PDCode;
    /**
     * Row letter; together with column it forms view tags such as "A1" in PreviewFragment.
     */
    String row;
    int column;
    int price;
    /**
     * Units in stock. PreviewFragment treats 0 as empty and a count equal to max as full.
     */
    int count;
    int max;
    int active;
    int elevator;
    /**
     * The three flags start false in both constructors, and no method in this class changes them.
     */
    boolean is_new_add;
    boolean is_wait_del;
    boolean is_edited;
    int ws;

    public SpiralSlot(int slotNum, int PDId, String image, String PDName, String PDNameE, String PDDesc, String PDDescE, String PDCode, String row, int column, int price, int count, int max, int active, int elevator, int ws) {
        this.slotNum = slotNum;
        this.PDId = PDId;
        Image = image;
        this.PDName = PDName;
        this.PDNameE = PDNameE;
        this.PDDesc = PDDesc;
        this.PDDescE = PDDescE;
        this.PDCode = PDCode;
        this.row = row;
        this.column = column;
        this.price = price;
        this.count = count;
        this.max = max;
        this.active = active;
        this.elevator = elevator;
        this.is_new_add = false;
        this.is_wait_del = false;
        this.is_edited = false;
        this.ws = ws;
    }

    /**
     * Builds a slot with only its position and capacity. Image and PDName stay null and count
     * stays 0, so PreviewFragment shows it with the placeholder tooltip and red backgrounds.
     */
    public SpiralSlot(String row, int column, int max) {

        this.row = row;
        this.column = column;
        this.max = max;
        this.is_new_add = false;
        this.is_wait_del = false;
        this.is_edited = false;
    }

    public int getPDId() {
        return PDId;
    }

    public void setPDId(int PDId) {
        this.PDId = PDId;
    }

    public int getSlotNum() {
        return slotNum;
    }

    public void setSlotNum(int slotNum) {
        this.slotNum = slotNum;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getPDName() {
        return PDName;
    }

    public void setPDName(String PDName) {
        this.PDName = PDName;
    }

    public String getPDCode() {
        return PDCode;
    }

    public void setPDCode(String PDCode) {
        this.PDCode = PDCode;
    }

    public String getRow() {
        return row;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }




}
