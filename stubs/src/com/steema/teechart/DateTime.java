// Stand-in for TeeChart for Android (com.steema.teechart): a point in time in milliseconds.
package com.steema.teechart;

import java.util.Date;

public class DateTime {
    private long millis;

    public DateTime(long millis) {
        this.millis = millis;
    }

    public static DateTime getNow() {
        return new DateTime(System.currentTimeMillis());
    }

    public long getTimeInMillis() {
        return millis;
    }

    public void setTime(Date date) {
        millis = date.getTime();
    }
}
