/*
 * Field-only holder for a command's ids, string values, request JSON and optional slot.
 */
package com.calmeria.rd.kiosk.hw.sprial.module.chain;

import org.json.JSONObject;

class Command {
    int cid;
    int spiralId;
    String var1;
    String var2;
    String var3;
    String var4;
    JSONObject reqJson;
    Slot slotSell = null;
}
