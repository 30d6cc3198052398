/*
 * Gson mapping of one product's refill entry, with fields bound to capitalized JSON keys; the
 * refill and remain counts are doubles and the clear flag is a boolean.
 */
package com.calmeria.rd.kiosk.hw.sprial.jsonwrapper;

import com.google.gson.annotations.SerializedName;

public class ProductUsedWrapper {

    @SerializedName("Slot")
    public String slot;

    @SerializedName("Name")
    public String name;

    @SerializedName("ProductCodeOld")
    public String productCodeOld;

    @SerializedName("ProductCode")
    public String productCode;

    @SerializedName("Refill")
    public double refill;

    @SerializedName("Remain")
    public double remain;

    @SerializedName("Clear")
    public boolean clear;

}
