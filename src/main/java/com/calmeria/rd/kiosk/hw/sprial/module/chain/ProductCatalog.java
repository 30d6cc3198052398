package com.calmeria.rd.kiosk.hw.sprial.module.chain;

/**
 * One product of the kiosk's catalog page: its texts, price and sellable count, summed over the
 * slots that hold its code. nameTH is the slot's pdName and name its pdNameE.
 */
class ProductCatalog {
    String code;
    String nameTH;
    String name;
    String desc;
    String descE;
    int price;
    int count;
    String detail1;
    String header2;
    String detail2;
    String detail1E;
    String header2E;
    String detail2E;

    public ProductCatalog(String code, String nameTH, String name, String desc, String descE, int price, int count,
                          String detail1, String header2, String detail2, String detail1E, String header2E, String detail2E) {
        this.code = code;
        this.nameTH = nameTH;
        this.name = name;
        this.desc = desc;
        this.descE = descE;
        this.price = price;
        this.count = count;
        this.detail1 = detail1;
        this.header2 = header2;
        this.detail2 = detail2;
        this.detail1E = detail1E;
        this.header2E = header2E;
        this.detail2E = detail2E;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
