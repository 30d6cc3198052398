/*
 * Gson mapping of one spiral within a refill record: its id, child machine id and product entries,
 * each under a capitalized JSON key.
 */
package com.calmeria.rd.kiosk.hw.sprial.jsonwrapper;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SpiralUsedWrapper {

    @SerializedName("SpiralId")
    public String a_spiralId;

    @SerializedName("ChildMachineId")
    public String b_childMachineId;

    @SerializedName("Products")
    public ArrayList<ProductUsedWrapper> c_products;
}
