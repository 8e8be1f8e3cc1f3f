/*
 * Stateless device helpers: turning dp into pixels, finding the device's IPv4 address, formatting
 * the current time, and reading the Android ID and the app's version name. getPhoneIp and
 * getAppVersionName return an empty string on failure instead of throwing.
 */
package com.obnelio.commonlib.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public final class CommonUtils {

    private CommonUtils() {
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 3 dp
        // at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px rather than 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The device's first IPv4 address that is not loopback, or "" without one. */
    public static String getPhoneIp() {
        try {
            // The first match returns at once, so the result follows the enumeration order of
            // interfaces and addresses; a SocketException ends the search and falls through to "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            L.e(e);
        }
        return "";
    }

    public static String getCurrentDateString() {
        // Locale.US keeps the digits ASCII whatever the device language; a new formatter per call
        // avoids sharing SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
