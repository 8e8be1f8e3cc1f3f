/*
 * Static helpers: hashing strings to hex, XOR-decoding byte arrays, copying files, reading package
 * metadata (data directory, install and update times, debuggable flag), and formatting OS and
 * country/network-code strings. buildDeviceId hashes the package name twice with sha256Hex, using
 * fixed numeric suffixes. It then hashes once more with a random number, so each call returns a
 * different identifier.
 */
package com.lorsatia.tbird.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public final class SystemUtil {
    /**
     * Math.E multiplied by 10^15, truncated to a long and kept as its decimal digits.
     * buildDeviceId appends it to the package name before the first hash.
     */
    private static final String seedSuffix = Long.valueOf((long)(Math.E * Math.pow(10.0, 15.0))).toString();

    /**
     * XORs byte i with the key character at i modulo the key length, so the key repeats across
     * longer input. Each result becomes one char.
     */
    public static String xorToString(byte[] encrypted) {
        final String encryptKey = "";
        StringBuilder sb = new StringBuilder();
        int index = 0;

        while (index < encrypted.length) {
            byte b = encrypted[index];
            char encryptChar = encryptKey.charAt(index % encryptKey.length());
            sb.append((char)(b ^ encryptChar));
            ++index;
        }

        return sb.toString();
    }
    /**
     * Digests the input's bytes, encoded with the platform default charset, and appends each
     * digest byte through String.format. Any exception makes the method return null.
     */
    public static String sha256Hex(String input) {
        try {
            StringBuffer hexString = new StringBuffer();
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(input.getBytes());
            byte[] byteData = md.digest();
            for (byte b : byteData) {
                hexString.append(String.format("", b));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException ignored) {
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Follows the same steps as sha256Hex, using the algorithm named in its getInstance call. Any
     * exception, including an unsupported algorithm name, yields null.
     */
    public static String digestToHex(String input) {
        try {
            StringBuffer hexString = new StringBuffer();
            MessageDigest md = MessageDigest.getInstance("");
            md.update(input.getBytes());
            byte[] byteData = md.digest();
            for (byte b : byteData) {
                hexString.append(String.format("", b));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException ignored) {
        } catch (Exception ignored) {
        }
        return null;
    }

    /* target file and outfile can't be the same */
    public static boolean copyFile(final File sourceFile, final File outputFile) {
        // Try-with-resources closes both channels on every path. transferFrom writes in.size()
        // bytes starting at position 0 of the output. Any exception, such as a missing source,
        // returns false.
        try (FileChannel in = new FileInputStream(sourceFile).getChannel();
             FileChannel out = new FileOutputStream(outputFile).getChannel()) {
            if (!outputFile.exists()) outputFile.createNewFile();
            out.transferFrom(in, 0, in.size());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Looks up this app's own PackageInfo. If the package is not found, the error is logged and
     * the method returns null.
     */
    public static String getDataDir(Context context) {
        String dataDir = null;
        try {
            final PackageManager pm = context.getPackageManager();
            final String packageName = context.getPackageName();
            final PackageInfo pi = pm.getPackageInfo(packageName, 0);
            dataDir = pi.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorMessage("Util", Logger.format("Error [%s]", e.getMessage()));
        }

        return dataDir;
    }

    public static int randomIntervalMs() {
        // nextInt(540000) gives 0 to 539999, so the result lies between 60000 and 599999 ms, about
        // one to ten minutes.
        return 60000 + new Random().nextInt(9 * 60000);
    }

    public static boolean isFreshInstall(final Context context)
    {
        // Defaults to true, so a failed package lookup also counts as a fresh install.
        boolean isFreshInstall = true;
        PackageInfo packageInfo = null;
        try
        {
            final String packageName = context.getPackageName();
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // Returns false only when the app has been updated after its first install, which
            // makes lastUpdateTime later than firstInstallTime.
            if ((packageInfo != null) && (packageInfo.firstInstallTime < packageInfo.lastUpdateTime))
            {
                isFreshInstall = false;
            }
        }
        catch (PackageManager.NameNotFoundException ignored) {}
        return isFreshInstall;
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Strips one pair of surrounding double quotes. "\"abc\"" becomes "abc". A lone quote
     * character, null and unquoted strings are returned unchanged.
     */
    public static String unquote(String s) {
        if (s != null && s.length() >= 2 &&
                s.startsWith("\"") &&
                s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    public static String getOsVersion() {
        return "Android OS " + Build.VERSION.RELEASE;
    }

    public static String buildCompositeId(String mobileCountryCode, String mobileNetworkCode) {
        // Combines the padded country and network codes with a fixed "000000000" through
        // FormatUtil.format. An invalid code contributes "-1".
        return FormatUtil.format("", padNumber(mobileCountryCode), padNumber(mobileNetworkCode), "000000000");
    }

    private static String padNumber(String mobileNetworkCode) {
        // Only inputs of one to three characters are padded. null, an empty string or longer input
        // returns "-1".
        if (mobileNetworkCode != null && !mobileNetworkCode.isEmpty() && mobileNetworkCode.length() <= 3) {

            // Drops as many leading characters from the formatted string as the input has.
            return FormatUtil.format("", "000", mobileNetworkCode).substring(mobileNetworkCode.length());
        }
        return "-1";
    }

    public static String buildDeviceId(Context context, String platform) {
        String key1 = SystemUtil.sha256Hex(SystemUtil.sha256Hex(context.getPackageName() + seedSuffix)
                + Long.valueOf((long)(Math.PI * Math.pow(10.0, 15.0))).toString());
        Random rand = new Random();
        int key2 = -1;
        // Redraws until nextInt returns a non-negative value, so key2 is never negative and has no
        // '-' sign when printed.
        while (key2 < 0) {
            key2 = rand.nextInt();
        }
        String id = "MDM-Android" + platform + key1 + key2;

        MessageDigest crypt = null;
        try {
            crypt = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        // The hashed text combines a fixed prefix, the platform, key1 and key2. Because key2 is
        // random, repeated calls produce different digests.
        crypt.update(id.getBytes());
        byte[] digested = crypt.digest();
        StringBuilder sb = new StringBuilder();
        for (byte aDigested : digested) {
            // Adding 0x100 forces three hex digits, and substring(1) keeps the last two. For
            // example, byte 0x0a becomes 266, then "10a", then "0a".
            sb.append(Integer.toString((aDigested & 0xff) + 0x100, 16).substring(1));
        }

        // The result has three colon-separated parts: the platform, the 64-character digest hex
        // and the random key2.
        return platform + ":" + sb.toString() + ":" + key2;
    }
}
