/*
 * Holds an id, a timestamp string and an expire number; the constructor sets all three and
 * SetTimeStamp replaces the timestamp.
 */
package com.calmeria.rd.kiosk.hw.sprial.module.chain;

class TimeStampModel {
    int id;
    String timeStamp;
    int expire;
    public TimeStampModel(int id,String timeStamp,int expire){
        this.id = id;
        this.timeStamp = timeStamp;
        this.expire = expire;
    }
    public void SetTimeStamp(String timeStamp){
        this.timeStamp = timeStamp;
    }
}
