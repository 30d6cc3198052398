/*
 * Pairs a slot id with its remaining count for the saved JSON.
 */
package com.calmeria.rd.kiosk.hw.sprial.module.chain;

class Remain {
    int id;
    int remain;

    public Remain(int id, int remain) {
        this.id = id;
        this.remain = remain;
    }
}
