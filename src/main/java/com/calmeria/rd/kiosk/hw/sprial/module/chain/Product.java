/*
 * Field-only product record: ids, two prices, code, image, and text fields paired with E-suffixed
 * variants.
 */
package com.calmeria.rd.kiosk.hw.sprial.module.chain;

class Product {
    int id;
    int price;
    int priceRetail;
    String code;
    String name;
    String nameE;
    String desc;
    String descE;
    String image;
    String header2;
    String header2E;
    String detail1;
    String detail1E;
    String detail2;
    String detail2E;
}
