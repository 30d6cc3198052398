/*
 * Describes one slot's tracked product: slot id, product code, a timestamp string and an expiry in
 * hours. The empty constructor leaves fields at defaults for Gson to fill when it reads
 * ProductTrackingResponse.
 */
package com.calmeria.rd.kiosk.hw.sprial.module.chain;

class Tracking {
    private int slotId;
    private String productCode;
    private String timestamp;
    private double expireHour;

    public Tracking() {
    }

    public Tracking(int slotId, String productCode, String timestamp, double expireHour) {
        this.slotId = slotId;
        this.productCode = productCode;
        this.timestamp = timestamp;
        this.expireHour = expireHour;
    }
    public int getSlotId() {
        return slotId;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
    /**
     * Converts hours to whole minutes by rounding: 1.5 gives 90 and 0.01 gives 0.6, which rounds
     * to 1.
     */
    public int getexpireMIN(){
        return (int) Math.round(expireHour * 60);
    }
}
