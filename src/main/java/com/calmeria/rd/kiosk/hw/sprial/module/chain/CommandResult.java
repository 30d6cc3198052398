/*
 * Holds a command's outcome: reference, result, error code, timeout date, the command itself and
 * the device name. receive is not set by the constructor, so it starts at 0.
 */
package com.calmeria.rd.kiosk.hw.sprial.module.chain;

import java.util.Date;

class CommandResult {
    String ref;
    String result;
    String errCode;
    Date timeout;
    Command command;
    int receive;
    String deviceName;

    public CommandResult(String ref, String result, String errCode, Date timeout, Command command, String deviceName) {
        this.ref = ref;
        this.timeout = timeout;
        this.result = result;
        this.errCode = errCode;
        this.command = command;
        this.deviceName = deviceName;
    }
}
