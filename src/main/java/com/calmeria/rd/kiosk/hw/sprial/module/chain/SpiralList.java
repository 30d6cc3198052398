/*
 * Holder for a datetime, a version and a list of SpiralST records.
 */
package com.calmeria.rd.kiosk.hw.sprial.module.chain;

import java.util.ArrayList;

class SpiralList {
    String datetime;
    String version;
    ArrayList<SpiralST> spirals;
}
