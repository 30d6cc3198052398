package com.calmeria.rd.kiosk.hw.sprial.module.chain;

import org.json.JSONObject;

/**
 * Field holder for one request. slotSell stays null until set.
 */
class Command {
    int cid;
    int spiralId;
    String value1;
    String value2;
    String value3;
    String value4;
    JSONObject reqJson;
    Slot slotSell = null;
}
