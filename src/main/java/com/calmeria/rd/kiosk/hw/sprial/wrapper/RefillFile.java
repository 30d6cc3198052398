/*
 * Serializable pair of a display name and a full name. The no-argument constructor leaves both
 * public fields null.
 */
package com.calmeria.rd.kiosk.hw.sprial.wrapper;

import java.io.Serializable;

public class RefillFile implements Serializable {
    public String showName;
    public String fullName;


    public RefillFile() {

    }

    public RefillFile(String showName, String fullName) {
        this.showName = showName;
        this.fullName = fullName;
    }

    public String getShowName() {
        return showName;
    }

    public String getFullName() {
        return fullName;
    }
}
