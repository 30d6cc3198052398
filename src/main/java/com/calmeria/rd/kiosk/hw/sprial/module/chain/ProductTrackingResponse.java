/*
 * A Gson model whose "producttracking" JSON array becomes a list of Tracking entries, null if the
 * key is absent.
 */
package com.calmeria.rd.kiosk.hw.sprial.module.chain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class ProductTrackingResponse {
    @SerializedName("producttracking")
    private List<Tracking> producttracking;

    public List<Tracking> getProducttracking() {
        return producttracking;
    }
}
