/*
 * Holds one product line: code, image, names, unit price and quantity, plus success and fail
 * counts used when the line sits in Cart's report. Prices are kept as doubles and are rounded only
 * in the int and string getters.
 */
package com.calmeria.rd.kiosk.hw.sprial.module.chain;

class ItemCart{
    private String productCode;
    private String imageUrl;
    private String productName;
    private String productNameEn;

    private double pricePerUnit;
    private int quantity;
    private int successPay;
    private int failPay;

    public ItemCart(String productCode,String imageUrl,String productName,String productNameEn, double pricePerUnit, int quantity,int successPay,int failPay) {
        this.productCode=productCode;
        this.imageUrl = imageUrl;
        this.productName = productName;
        this.productNameEn = productNameEn;
        this.pricePerUnit = pricePerUnit;
        this.quantity = quantity;
        this.successPay = successPay;
        this.failPay = failPay;
    }

    public String getProductCode() {
        return productCode;
    }
    public String getImageUrl()  {
        return imageUrl;
    }
    public String getProductName() {
        return productName;
    }

    public String getProductNameEN() {
        return productNameEn;
    }

    /**
     * Rounds to the nearest whole number, so 12.5 gives 13 and 12.4 gives 12.
     */
    public int getPricePerUnit() {
        return (int) Math.round(pricePerUnit);
    }
    public int getQuantity() {
        return quantity;
    }
    public String getQuantityStr() {
        return String.format("%d", quantity);
    }
    public int getsuccessPay() {
        return successPay;
    }
    public int getfailPay() {
        return failPay;
    }


    public void setsuccessPay(int successPay) {  this.successPay = successPay; }
    public void setfailPay(int failPay) {  this.failPay = failPay; }
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
    /**
     * Returns the unrounded total, so 12.5 times 3 gives 37.5.
     */
    public double getTotalPrice() {
        return pricePerUnit * quantity;
    }


    /**
     * Rounds the line total before formatting it, so 12.5 times 3 gives "38".
     */
    public String getTotalPriceStr() {
        double price = pricePerUnit * quantity;
        return String.format("%d", Math.round(price));
    }
}
