package com.calmeria.rd.kiosk.hw.sprial;

import java.io.Serializable;

/**
 * A product that a slot can hold, as SpiralHW.getProducts lists it for the settings screen.
 * Serializable so lists of products can travel in a Bundle.
 */
public class SpiralProduct implements Serializable {
    int id;
    String name;
    String code;
    String image;
    int price;

    public SpiralProduct(int id, String name, String code, String image, int price) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.image = image;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getImage() {
        return image;
    }
}
