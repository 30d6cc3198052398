/*
 * Holds one vending machine's id, status code, name, version and error data, and formats two
 * display strings from them: a multi-line status label and a comma-joined error summary.
 */
package com.calmeria.rd.kiosk.hw.sprial;

import java.util.ArrayList;

public class SpiralVM {
    int     id;
    int     status;
    String  vmname;
    String  version;
    /**
     * Error text shown first in getTextError; must be non-null, since its length is read.
     */
    String  Aca;
    /**
     * Slot error entries, printed with ArrayList's toString; must be non-null.
     */
    ArrayList<String> slotErr;


    /**
     * Parameter order differs from field order: the name comes last.
     */
    public SpiralVM(int id, int status, String version, String Aca, ArrayList<String> slotErr, String vmname) {
        this.id = id;
        this.status = status;
        this.version = version;
        this.Aca = Aca;
        this.slotErr = slotErr;
        this.vmname = vmname;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVmname() {
        return vmname;
    }

    public void setVmname(String vmname) {
        this.vmname = vmname;
    }

    /**
     * Status 2 and 3 add the version on a third line; 4 shows Upgrading; any other code, including
     * 0, shows Offline.
     */
    public String getTextStatus() {

        if(status == 2) return vmname + "\nOnline\n" + version;
        if(status == 3) return vmname + "\nAlarm\n" + version;
        if(status == 4) return vmname + "\nUpgrading";
        else            return vmname + "\nOffline";
    }

    /**
     * Joins the two error sources: Aca "E1" with slotErr ["3","7"] gives "E1,slot-error[3, 7]".
     * With only slot errors there is no leading comma, and with both empty the result is "".
     */
    public String getTextError() {

        String textRet = "";

        if(Aca.length() != 0) {
            textRet += Aca;
        }

        if(slotErr.size() != 0) {
            if(textRet.length() != 0) {
                textRet += ",";
            }
            textRet += "slot-error" + slotErr;
        }

        return textRet;
    }

}
