/*
 * Read-only bundle of a slot's price, image and two names, built by Slot.getProductInfoByPdCode.
 * Its fields are set once in the constructor and only read afterwards.
 */
package com.calmeria.rd.kiosk.hw.sprial.module.chain;

class ProductInfo{
    private int price;
    private String pdImage;
    private String pdName;
    private String pdNameE;

    public ProductInfo(int price, String pdImage, String pdName, String pdNameE) {
        this.price = price;
        this.pdImage = pdImage;
        this.pdName = pdName;
        this.pdNameE = pdNameE;
    }

    public int getPrice() {
        return price;
    }
    public String getPdImage()  {
        return pdImage;
    }
    public String getPdName() {
        return pdName;
    }

    public String getPdNameE() {
        return pdNameE;
    }
}
