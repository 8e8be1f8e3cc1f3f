package com.lorsatia.tbird.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the SDK's API key from the host app's manifest meta-data.
 */
public final class ApiKeyUtil {

    /** The meta-data name under which the host app's manifest gives the SDK its API key. */
    public static final String META_DATA_NAME = "com.lorsatia.tbird.API_KEY";

    private ApiKeyUtil() {
    }

    /** The key from the app's manifest meta-data, or "" when the app gives none. */
    public static String getApiKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none. A value under the name that is not
            // a string also reads as null.
            if (info.metaData != null && info.metaData.getString(META_DATA_NAME) != null) {
                return info.metaData.getString(META_DATA_NAME);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("ApiKeyUtil", "No package info. ex: " + e.getMessage());
        }
        // Empty rather than null in every case where there is no key.
        return "";
    }
}
