package com.garbelix.sdk.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A moment, shown in Eastern Standard Time (UTC-5).
 */
public class GPCEasternStandardTime {
    private long timestamp;

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT-05:00"));
        return format;
    }

    public void initWithTimestampOfSecond(long seconds) {
        timestamp = seconds;
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" (UTC-5); an empty or unreadable value gives timestamp 0.
     */
    public void initWithStringValue(String value) {
        try {
            timestamp = format().parse(value).getTime() / 1000;
        } catch (ParseException e) {
            timestamp = 0;
        }
    }

    /**
     * Unix time in seconds.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public Date getDateValue() {
        return new Date(timestamp * 1000);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in UTC-5.
     */
    public String getStringValue() {
        return format().format(getDateValue());
    }

    @Override
    public String toString() {
        return getStringValue();
    }
}
