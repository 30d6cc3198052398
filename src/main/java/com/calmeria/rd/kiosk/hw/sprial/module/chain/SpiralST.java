/*
 * Field-only record of one spiral's id, name, version, status and strings.
 */
package com.calmeria.rd.kiosk.hw.sprial.module.chain;

class SpiralST {
    int id;
    String vmname;
    String version="";
    String status;
    int liftInit;
    String Aca="";
    String Sts="";
}
