/*
 * Collects device and time facts as strings for reports. The telephony getters share one pattern:
 * fetch the service, read a value, map null to "", and turn any exception, such as a missing
 * permission, into a logged "".
 */
package com.xy.reportsdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Device facts for the reports. Every method returns "" rather than null or throwing. */
public class CommonUtil {

    public static String getCorrentTime() {
        // Formats the current time in the device's default time zone with a 24-hour clock.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** The default time zone's current offset, e.g. "GMT+08:00". */
    public static String getTimeZone() {
        // Uses the offset at this moment, so daylight saving is included. For example, -12600000
        // ms gives -210 minutes, sign '-', then 3 hours and 30 minutes: GMT-03:30.
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    @SuppressWarnings("deprecation")
    public static String getDeviceID(Context context) {
        try {
            return nonNull(telephony(context).getDeviceId());
        } catch (Exception e) {
            LogUtils.logInfo(CommonUtil.class, "getDeviceID: " + e);
            return "";
        }
    }

    public static String getOperatorName(Context context) {
        try {
            return nonNull(telephony(context).getSimOperatorName());
        } catch (Exception e) {
            LogUtils.logInfo(CommonUtil.class, "getOperatorName: " + e);
            return "";
        }
    }

    /** The screen size in pixels as "WIDTHxHEIGHT". */
    public static String getPhoneResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getTelImsi(Context context) {
        try {
            return nonNull(telephony(context).getSubscriberId());
        } catch (Exception e) {
            LogUtils.logInfo(CommonUtil.class, "getTelImsi: " + e);
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        // A null ANDROID_ID is returned as "".
        return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /** Throws (and the callers catch) when there is no telephony service. */
    private static TelephonyManager telephony(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing service is turned into an exception so that the callers' catch blocks return
        // "".
        if (tm == null) {
            throw new IllegalStateException("no telephony service");
        }
        return tm;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
