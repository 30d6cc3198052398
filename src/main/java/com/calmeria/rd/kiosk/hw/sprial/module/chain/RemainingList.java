/*
 * Wrapper whose remains list Spiral.saveCountRemaining fills and writes with Gson.
 */
package com.calmeria.rd.kiosk.hw.sprial.module.chain;

import java.util.ArrayList;

class RemainingList {
    ArrayList<Remain> remains;
}
