/*
 * Holds a list of TimeStampModel entries with no behaviour of its own.
 */
package com.calmeria.rd.kiosk.hw.sprial.module.chain;

import java.util.ArrayList;

class TimeStampList {
    ArrayList<TimeStampModel> timeStamps;

}
