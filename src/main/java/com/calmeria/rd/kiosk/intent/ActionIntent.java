package com.calmeria.rd.kiosk.intent;

import java.io.Serializable;

/**
 * An action as it travels in an intent: its name, argument count, instance id and the names of
 * its argument variables.
 */
public class ActionIntent implements Serializable {
    public String ActName;
    public int argn;
    public int inst_id;
    public String[] ArgvVarNameList;

    public ActionIntent(String actName, int argn, int inst_id, String[] argvVarNameList) {
        this.ActName = actName;
        this.argn = argn;
        this.inst_id = inst_id;
        this.ArgvVarNameList = argvVarNameList;
    }
}
