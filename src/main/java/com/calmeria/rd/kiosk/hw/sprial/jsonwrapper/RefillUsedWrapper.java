/*
 * Gson mapping of a refill record for one box: identifying strings, build time and its list of
 * spirals. It parses from JSON and writes compact or pretty JSON.
 */
package com.calmeria.rd.kiosk.hw.sprial.jsonwrapper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RefillUsedWrapper {

    @SerializedName("BoxID")
    public String a_boxID;

    @SerializedName("ReferenceId")
    public String f_referenceId;

    @SerializedName("VendiiName")
    public String d_vendiiName;

    @SerializedName("PrivateName")
    public String c_privateName;

    @SerializedName("RefillType")
    public String e_refillType;

    @SerializedName("BuildTime")
    public String b_buildTime;

    @SerializedName("Spirals")
    public ArrayList<SpiralUsedWrapper> g_spirals;

    public static RefillUsedWrapper fromJson(String s) {
        Gson gson = new Gson();
        RefillUsedWrapper sc = gson.fromJson(s, RefillUsedWrapper.class);
        return sc;
    }

    /**
     * Serializes the fields as they stand, leaving b_buildTime unchanged.
     */
    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Before serializing, overwrites b_buildTime with the current time, so the object is changed
     * and any parsed build time is lost.
     */
    public String toPrettyJSON() {

        // Twenty-four-hour clock and two spaces between date and time; the month text follows the
        // default locale.
        String pattern = "dd-MMM-yyyy  HH:mm:ss";
        // Without an explicit locale, the month abbreviation follows the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        this.b_buildTime = sdf.format(new Date());

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.setPrettyPrinting().create();
        return gson.toJson(this);
    }


}
