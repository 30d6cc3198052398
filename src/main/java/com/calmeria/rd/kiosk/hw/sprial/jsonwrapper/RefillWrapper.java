/*
 * Gson mapping of a refill order whose JSON keys are the field names themselves, nesting spirals
 * and their products. It offers the same parse, compact and pretty methods as the other wrappers.
 */
package com.calmeria.rd.kiosk.hw.sprial.jsonwrapper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class RefillWrapper {

    public String refillOrderId;
    public String machineId;
    public String fileName;

    public ArrayList<SpiralWrapper> spirals;

    public class SpiralWrapper {
        public String spiralId;
        public String childMachineId;

        public ArrayList<ProductWrapper> products;
    }

    /**
     * Every product field is a String here, including clear and refill, so JSON numbers or
     * booleans for them would be read into strings.
     */
    public class ProductWrapper {
        public String name;
        public String slot;
        public String productCode;
        public String clear;
        public String refill;
    }

    public static RefillWrapper fromJson(String s) {

        Gson gson = new Gson();
        RefillWrapper sc = gson.fromJson(s, RefillWrapper.class);

        return sc;
    }

    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Unlike RefillUsedWrapper's version, this changes no field before serializing.
     */
    public String toPrettyJSON() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.setPrettyPrinting().create();
        return gson.toJson(this);
    }

}
