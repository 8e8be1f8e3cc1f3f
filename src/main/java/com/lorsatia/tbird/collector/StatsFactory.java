/*
 * Reads network traffic counters from kernel files under a base directory (normally /proc) and
 * turns them into TrafficTable snapshots of the four kinds handled by fetchStats: per-interface
 * IP-layer counts, per-interface all-layer counts, per-uid TCP byte counts, and per-uid counts
 * split by interface. The constructor resolves the file paths and then probes kinds through
 * fetchStats to pick one for statsType. Every reader labels its records through getNetworkType,
 * which builds and caches a map from interface name to NetworkType. That map draws on
 * ConnectivityManager, the wireless file, the wifi.interface system property and the device's
 * NetworkInterface list. Parse and I/O failures surface as IllegalStateException, which fetchStats
 * turns into an empty table.
 */
package com.lorsatia.tbird.collector;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lorsatia.tbird.util.FormatUtil;
import com.lorsatia.tbird.util.Logger;
import com.lorsatia.tbird.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public final class StatsFactory {

    private final String ifaceStatFmtName = "net/xt_qtaguid/iface_stat_fmt";
    /**
     * Read by readIpLayerStats: one header line, then one line per interface.
     */
    private final File ifaceStatFmtFile;
    /**
     * Read by readAllLayerStats, which expects no header line.
     */
    private final File ifaceStatAllFile;
    private final String uidStatDirName = "uid_stat";
    /**
     * Holds one subdirectory per uid, each with tcp_rcv and tcp_snd counter files read by
     * readAppStats.
     */
    private final File uidStatDir;
    /**
     * Wireless interface list under the base directory; its first two lines are headers.
     */
    private final File wirelessFile;
    private final String tcpRcvName = "tcp_rcv";
    private final String tcpSndName = "tcp_snd";
    /**
     * Counter table with one row per interface, tag, uid and set, read by readDetailedAppStats.
     */
    private final File qtaguidStatsFile;
    private final String tunFlagsPathFormat = "/sys/class/net/%s/tun_flags";

    /**
     * Both managers are fetched once in the constructor and used only while the interface map is
     * built.
     */
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;
    /**
     * Cache from interface name to NetworkType; null until the first getNetworkType call,
     * afterwards only added to or overwritten, never cleared.
     */
    private Map<String, NetworkType> interfaceTypes;

    /**
     * Kind chosen by selectStatsType at construction; fetchStats does not read this field and
     * takes its kind as a parameter.
     */
    StatsType statsType;
    /**
     * Wall-clock time of the last selection, unlike the table timestamps, which use
     * elapsedRealtime.
     */
    long lastRefreshMillis;

    public StatsFactory(final Context context) {
        // Resolves every counter file under /proc.
        this(context, new File("/proc/"));
    }

    public StatsFactory(final Context context, final File baseDir) {
        // These must be set before selectStatsType runs, since probing classifies interfaces
        // through them.
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wirelessFile = new File(baseDir, "net/wireless");

        qtaguidStatsFile = new File(baseDir, "net/xt_qtaguid/stats");
        ifaceStatFmtFile = new File(baseDir, ifaceStatFmtName);
        ifaceStatAllFile = new File(baseDir, "net/xt_qtaguid/iface_stat_all");
        uidStatDir = new File(baseDir, uidStatDirName);

        // Must stay last: selection calls fetchStats, which reads the files and managers assigned
        // above, so any field set after this line would still be null during probing.
        statsType = selectStatsType();
    }

    /**
     * Reads one snapshot of the requested kind, chosen per call rather than taken from the
     * statsType field.
     */
    public TrafficTable fetchStats(final StatsType statsType) {
        TrafficTable table = null;

        try {
            switch (statsType) {
                case InterfaceStatsIpLayerOnly:
                    table = readIpLayerStats();
                    break;
                case InterfaceStatsAllLayers:
                    table = readAllLayerStats();
                    break;
                case ApplicationStats:
                    table = readAppStats();
                    break;
                case DetailedApplicationStats:
                    table = readDetailedAppStats();
                    break;
            }
        } catch (final IllegalStateException e) {
            Logger.errorMessage("StatsFactory", Logger.format("Problem fetching stats [%s], error [%s]",
                    statsType.name(), e.getMessage()));
        }

        // Callers never get null: a failed read yields an empty table of the requested kind,
        // stamped with the current elapsedRealtime.
        if (table == null) {
            table = new TrafficTable(statsType, SystemClock.elapsedRealtime());
        }

        return table;
    }

    StatsType selectStatsType() {
        final List<StatsType> statsTypes = new ArrayList<>(Arrays.asList(StatsType.values()));
        StatsType bestStatsType = null;
        // Starting the iterator at size() lets previous() walk the values backwards.
        final ListIterator<StatsType> statsTypeIt = statsTypes.listIterator(statsTypes.size());
        // Tries the types from last to first; the last one tried is kept even if none shows foreign uids
        for (boolean done = false; statsTypeIt.hasPrevious() && !done;
             done = hasForeignUidStats(fetchStats(bestStatsType))) {
            // The update clause runs after this body, so each probe fetches the type just taken,
            // and the loop stops right after the first probe that shows a foreign uid.
            bestStatsType = statsTypeIt.previous();
        }

        // Recorded on every selection, whichever type ends up kept.
        lastRefreshMillis = System.currentTimeMillis();
        return bestStatsType;
    }

    /**
     * Interface-level records carry uid -1, which never equals a real app uid, so any non-empty
     * interface table passes. An empty table fails, and an app-level table passes only if it holds
     * some uid other than this process's.
     */
    private static boolean hasForeignUidStats(final TrafficTable trafficTable) {
        final int nativeUid = android.os.Process.myUid();
        boolean found = false;
        for (final TrafficStats2 rec : trafficTable.records.values()) {
            // Once found is true it stays true; the loop still visits the remaining records.
            if (!found) {
                found = rec.uid != nativeUid;
            }
        }
        return found;
    }

    private Map<String, NetworkType> buildInterfaceTypeMap() {
        final Map<String, NetworkType> interfaceTypes = new HashMap<String, NetworkType>();
        try {
            // getAllNetworks exists from API 21; older releases go through the reflective per-type
            // lookup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                addNetworksFromConnectivity(interfaceTypes);
            } else {
                addLegacyInterfaces(interfaceTypes);
            }
            // Runs after the connectivity pass and only adds names not already present, so
            // connectivity-derived types take precedence.
            addKnownInterfaces(interfaceTypes);
        } catch (final Exception e) {
            Logger.errorMessage("StatsFactory", Logger.format("Problem populating network interface map [%s]",
                    e.getMessage()));
        }
        return interfaceTypes;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void addNetworksFromConnectivity(final Map<String, NetworkType> interfaceTypes) {
        final Network[] networks = connectivityManager.getAllNetworks();
        for (final Network network : networks) {
            final LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
            final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            // A network that went away after getAllNetworks has neither, and is left out.
            if (linkProperties == null || networkInfo == null) {
                continue;
            }
            final int type = networkInfo.getType();
            final NetworkType networkType = NetworkType.fromCode(type);
            // Types that map to Unknown are not stored, which leaves the interface for
            // addKnownInterfaces to classify.
            if (networkType != NetworkType.Unknown) {
                interfaceTypes.put(linkProperties.getInterfaceName(), networkType);
            }
        }

    }

    private void addLegacyInterfaces(final Map<String, NetworkType> interfaceTypes) {
        // Only mobile and Wi-Fi are asked for; names starting with p2p are left out here, so
        // addKnownInterfaces can still classify them.
        final int[] networkKeys = new int[]{ConnectivityManager.TYPE_MOBILE,
                ConnectivityManager.TYPE_WIFI};
        for (final int i : networkKeys) {
            final LinkProperties linkProperties = getLinkPropertiesByType(i);
            final String interfaceName = getInterfaceNameCompat(linkProperties);
            if (!TextUtils.isEmpty(interfaceName) && !interfaceName.startsWith("p2p")) {
                interfaceTypes.put(interfaceName, NetworkType.fromCode(i));
            }
        }
    }

    /**
     * Looks up the int overload of getLinkProperties by reflection, as it is not part of the
     * public API; returns null when the method is absent or the call fails.
     */
    private LinkProperties getLinkPropertiesByType(final int type) {
        LinkProperties toRet = null;
        try {
            final Method getLinkPropertiesMethod = connectivityManager.getClass().getMethod("getLinkProperties",
                    int.class);
            if (getLinkPropertiesMethod != null) {
                toRet = (LinkProperties) getLinkPropertiesMethod.invoke(connectivityManager, type);
            }
        } catch (final NoSuchMethodException e) {
            Logger.warn("StatsFactory", "Method getLinkProperties is not defined");
        } catch (final Exception e) {
            Logger.warn("StatsFactory", Logger.format("Error [%s]", e.getMessage()));
        }
        return toRet;
    }

    /**
     * Calls getInterfaceName by reflection; returns null for null input, a missing method or a
     * failed call.
     */
    private static String getInterfaceNameCompat(final LinkProperties linkProperties) {
        String toRet = null;
        if (linkProperties != null) {
            try {
                final Method getInterfaceNameMethod = linkProperties.getClass().getMethod("getInterfaceName");
                if (getInterfaceNameMethod != null) {
                    toRet = (String) getInterfaceNameMethod.invoke(linkProperties);
                }
            } catch (final NoSuchMethodException e) {
                Logger.warn("StatsFactory", "Method getInterfaceName is not defined");
            } catch (final Exception e) {
                Logger.warn("StatsFactory", Logger.format("Error [%s]", e.getMessage()));
            }
        }
        return toRet;
    }

    /**
     * Combines names parsed from the wireless file with the wifi.interface property. A failed file
     * read only drops the first source, and a name may appear twice, which is harmless because
     * callers only use contains.
     */
    private List<String> listWifiInterfaceNames() {
        final List<String> list = new ArrayList<String>();
        try {
            list.addAll(readWirelessInterfaces());
        } catch (final IllegalStateException e) {
            Logger.warn("StatsFactory", "Could not read file /proc/net/wireless");
        }
        final String wifiInterfaceProperty = readWifiInterfaceProperty();
        if (StringUtils.isNotEmpty(wifiInterfaceProperty)) {
            list.add(wifiInterfaceProperty);
        }
        return list;
    }

    /**
     * Formats each byte with %02X and joins the results with colons, so bytes 0x02 and 0x1A give
     * "02:1A"; returns null when the interface has no hardware address or the lookup throws.
     */
    private static String getMacAddressString(final NetworkInterface ni) {
        String toRet = null;
        try {
            final byte[] macBytes = ni.getHardwareAddress();
            if (macBytes != null && macBytes.length > 0) {
                final StringBuilder out = new StringBuilder();
                for (final byte mac : macBytes) {
                    if (out.length() > 0) {
                        out.append(":");
                    }
                    out.append(FormatUtil.format("%02X", mac));
                }
                toRet = out.toString();
            }
        } catch (final Exception e) {
            Logger.errorMessage("StatsFactory", Logger.format("getHardwareAddress(Error [%s])", e.getMessage()));
        }
        return toRet;
    }

    // Classifies interfaces not yet in the map as loopback, VPN (tun_flags present) or Wi-Fi
    // (known Wi-Fi name or the current Wi-Fi MAC address)
    private void addKnownInterfaces(final Map<String, NetworkType> interfaceTypes) {
        // Both Wi-Fi hints are gathered once, before the enumeration and outside the try, so a
        // failure here escapes to the handler in buildInterfaceTypeMap.
        final List<String> wifiNames = listWifiInterfaceNames();
        String currentWifiMac = wifiManager.getConnectionInfo().getMacAddress();
        try {
            final Enumeration<NetworkInterface> list = NetworkInterface.getNetworkInterfaces();
            while (list.hasMoreElements()) {
                final NetworkInterface iface = list.nextElement();
                final String name = iface.getDisplayName();
                // The guess from the name is the default, kept when none of the checks below
                // matches.
                NetworkType networkType = NetworkType.fromInterfaceName(name);
                // Entries already present, from the connectivity pass or a Mobile type, are not
                // overwritten.
                if (!interfaceTypes.containsKey(name)) {
                    if (iface.isLoopback()) {
                        networkType = NetworkType.LoopBack;
                    } else if (isTunnelInterface(name)) {
                        networkType = NetworkType.Vpn;
                    } else {
                        final String macAddr = getMacAddressString(iface);
                        // A MAC match needs both addresses non-empty and compares them ignoring
                        // case; the formatted address is upper-case.
                        if (wifiNames.contains(name) || (!TextUtils.isEmpty(macAddr) && !TextUtils.isEmpty
                                (currentWifiMac) && (macAddr == null ? currentWifiMac == null : macAddr
                                .equalsIgnoreCase(currentWifiMac)))) {
                            // A WifiLink guess from the name is kept rather than replaced by Wifi.
                            if (networkType != NetworkType.WifiLink) {
                                networkType = NetworkType.Wifi;
                            }
                        }
                    }
                    interfaceTypes.put(name, networkType);
                }
            }
        } catch (final Exception e) {
            Logger.errorMessage("StatsFactory",
                    Logger.format("Problem populating known network interfaces map [%s]",
                            e.getMessage()));
        }
    }

    /**
     * An interface counts as a tunnel when its sysfs directory has a tun_flags file; this absolute
     * path does not follow the base directory. Any exception is logged and reported as false.
     */
    private static boolean isTunnelInterface(final String name) {
        boolean toRet = false;
        final String tunFlags = String.format("/sys/class/net/%s/tun_flags", name);
        try {
            final File f = new File(tunFlags);
            toRet = f.exists();
        } catch (final Exception e) {
            Logger.warn("StatsFactory", Logger.format("Unable to determine status of interface [%s] could not be " +
                    "read", tunFlags));
        }
        return toRet;
    }


    /**
     * Returns the interface names in the wireless file, one per data line; I/O errors are rethrown
     * as IllegalStateException carrying the last name read.
     */
    private List<String> readWirelessInterfaces() {
        ProcFileReader reader = null;
        String interfaceName = null;
        final List<String> toRet = new ArrayList<String>();
        try {
            reader = new ProcFileReader(new FileInputStream(wirelessFile));

            //Skip Header
            reader.finishLine();
            reader.finishLine();

            while (reader.hasMoreData()) {
                interfaceName = reader.nextString();

                if (interfaceName.length() > 0) {
                    // The first token has the form "wlan0:"; only the part before the colon is
                    // kept.
                    final String name = interfaceName.substring(0, interfaceName.indexOf(":"));
                    reader.finishLine();
                    toRet.add(name);
                }
            }
        } catch (final IOException e) {
            throw new IllegalStateException(FormatUtil.format("Problem parsing interface [%s] [%s]",
                    interfaceName, e.getMessage()));
        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        return toRet;
    }

    /**
     * Runs the getprop command and takes its first output line; returns null when the command
     * cannot start or prints nothing. The process is destroyed either way.
     */
    private static String readWifiInterfaceProperty() {
        String toRet = null;
        java.lang.Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop wifi.interface");
            final BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            toRet = in.readLine();
        } catch (final IOException ex) {
            Logger.errorMessage("StatsFactory", Logger.format("Error [%s]", ex));
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return toRet;
    }

    /**
     * Builds one interface-level record per line of iface_stat_fmt.
     */
    private TrafficTable readIpLayerStats() {
        final TrafficTable table = new TrafficTable(StatsType.InterfaceStatsIpLayerOnly, SystemClock.elapsedRealtime());
        ProcFileReader reader = null;
        String interfaceName = null;
        try {
            reader = new ProcFileReader(new FileInputStream(ifaceStatFmtFile));
            reader.finishLine();//skip header
            while (reader.hasMoreData()) {
                final TrafficStats2 record = new TrafficStats2();

                interfaceName = reader.nextString();
                record.interfaceName = interfaceName;
                record.networkType = this.getNetworkType(record.interfaceName);
                // populate with invalid values
                record.tag = -1;
                record.uid = -1;
                record.set = -1;

                // The sixteen counters follow the name in this fixed order; a missing or
                // non-numeric field throws and aborts the whole table.
                record.rxBytes = reader.nextLong();
                record.rxBytesPrev = reader.nextLong();
                record.txBytes = reader.nextLong();
                record.txBytesPrev = reader.nextLong();
                record.rxPackets = reader.nextLong();
                record.txPackets = reader.nextLong();
                record.rxErrors = reader.nextLong();
                record.txErrors = reader.nextLong();
                record.rxDropped = reader.nextLong();
                record.txDropped = reader.nextLong();
                record.rxFrames = reader.nextLong();
                record.txFrames = reader.nextLong();
                record.rxOverruns = reader.nextLong();
                record.txOverruns = reader.nextLong();
                record.rxCompressed = reader.nextLong();
                record.txCompressed = reader.nextLong();

                reader.finishLine();//skip tail

                table.addRecord(record);
            }
        } catch (final NumberFormatException e) {
            throw new IllegalStateException(FormatUtil.format("Problem parsing interface [%s] [%s]", interfaceName, e
                    .getMessage()), e);
        } catch (final IOException e) {
            throw new IllegalStateException(FormatUtil.format("Problem parsing interface [%s] [%s]", interfaceName, e
                    .getMessage()), e);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return table;
    }

    /**
     * Builds one interface-level record per line of iface_stat_all, which has no header to skip.
     */
    private TrafficTable readAllLayerStats() {
        final TrafficTable table = new TrafficTable(StatsType.InterfaceStatsAllLayers, SystemClock.elapsedRealtime());
        ProcFileReader reader = null;
        String interfaceName = null;
        try {
            reader = new ProcFileReader(new FileInputStream(ifaceStatAllFile));
            while (reader.hasMoreData()) {
                final TrafficStats2 record = new TrafficStats2();

                interfaceName = reader.nextString();
                record.interfaceName = interfaceName;
                record.networkType = this.getNetworkType(record.interfaceName);
                // populate with invalid values
                record.tag = -1;
                record.uid = -1;
                record.set = -1;
                // A non-zero flag means a second group of four counters follows and is added to
                // the first. For "wlan0 1 100 2 300 4 10 1 30 1" this gives rxBytes 110,
                // rxBytesPrev 3, txBytes 330 and txBytesPrev 5; with flag 0 only the first four
                // are read.
                final boolean includesActive = reader.nextInt() != 0;
                record.rxBytes = reader.nextLong();
                record.rxBytesPrev = reader.nextLong();
                record.txBytes = reader.nextLong();
                record.txBytesPrev = reader.nextLong();

                if (includesActive) {
                    record.rxBytes += reader.nextLong();
                    record.rxBytesPrev += reader.nextLong();
                    record.txBytes += reader.nextLong();
                    record.txBytesPrev += reader.nextLong();
                }
                reader.finishLine();//skip tail
                table.addRecord(record);
            }
        } catch (final NumberFormatException e) {
            throw new IllegalStateException(FormatUtil.format("Problem parsing interface [%s] [%s]", interfaceName, e
                    .getMessage()), e);
        } catch (final IOException e) {
            throw new IllegalStateException(FormatUtil.format("Problem parsing interface [%s] [%s]", interfaceName, e
                    .getMessage()), e);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return table;
    }

    /**
     * Builds one record per uid directory, taking each directory name as the uid and the first
     * number in its two files as the byte counts.
     */
    private TrafficTable readAppStats() {
        String uidName = null;
        final TrafficTable table = new TrafficTable(StatsType.ApplicationStats, SystemClock.elapsedRealtime());
        ProcFileReader tcpRcvReader = null;
        ProcFileReader tcpSndReader = null;
        try {
            final String[] out = uidStatDir.list();
            // A missing or unlistable directory yields null here and leads to an empty table.
            if (out != null) {
                final int len = out.length;
                for (int i = 0; i < len; i++) {
                    uidName = out[i];
                    final File uidDir = new File(uidStatDir, uidName);
                    final File tcpRcvFile = new File(uidDir, tcpRcvName);
                    final File tcpSndFile = new File(uidDir, tcpSndName);
                    tcpRcvReader = new ProcFileReader(new FileInputStream(tcpRcvFile));
                    tcpSndReader = new ProcFileReader(new FileInputStream(tcpSndFile));
                    final long rcvRx = tcpRcvReader.nextLong();
                    final long sndTx = tcpSndReader.nextLong();
                    // Readers are closed and nulled for each uid, so the finally block only closes
                    // a pair that an exception left open.
                    tcpRcvReader.close();
                    tcpSndReader.close();
                    tcpRcvReader = null;
                    tcpSndReader = null;

                    if (rcvRx < 0 || sndTx < 0) {
                        Logger.errorMessage("StatsFactory",
                                Logger.format("Unexpected negative values in app stats: rx [%d], tx [%d]", rcvRx
                                        , sndTx));
                    }

                    // Uids with neither count above zero are skipped. Negative counts are logged
                    // and clamped to 0, so rx -5 with tx 20 gives a record with rxBytes 0 and
                    // txBytes 20.
                    if (rcvRx > 0 || sndTx > 0) {
                        final TrafficStats2 record = new TrafficStats2();
                        record.interfaceName = TrafficStats2.NONE;
                        record.tag = -1;
                        // A directory name that is not a number throws NumberFormatException,
                        // reported with that name.
                        record.uid = Integer.parseInt(uidName);
                        record.set = -1;
                        record.txBytes = Math.max(0, sndTx);
                        record.rxBytes = Math.max(0, rcvRx);
                        table.addRecord(record);
                    }
                }
            }
        } catch (final NumberFormatException e) {
            throw new IllegalStateException(FormatUtil.format("Problem parsing [/proc/uid_stat/%s], error [%s]",
                    uidName, e.getMessage()), e);
        } catch (final IOException e) {
            throw new IllegalStateException(FormatUtil.format("Problem reading [/proc/uid_stat/%s], error [%s]",
                    uidName, e.getMessage()), e);
        } finally {
            if (tcpRcvReader != null) {
                tcpRcvReader.close();
            }
            if (tcpSndReader != null) {
                tcpSndReader.close();
            }
        }

        return table;
    }

    /**
     * Builds per-uid records from the qtaguid table, keeping only Wi-Fi and mobile rows whose tag
     * part is 0.
     */
    private TrafficTable readDetailedAppStats() {
        final TrafficTable table = new TrafficTable(StatsType.DetailedApplicationStats, SystemClock.elapsedRealtime());
        ProcFileReader reader = null;
        // Data rows must be numbered consecutively from 2; any gap or repeat throws and aborts the
        // table.
        int idx = 1;
        int lastIdx = 1;
        try {
            reader = new ProcFileReader(new FileInputStream(qtaguidStatsFile));
            reader.finishLine();//skip header
            while (reader.hasMoreData()) {
                idx = reader.nextInt();
                if (idx != lastIdx + 1) {
                    // ++lastIdx makes the message show the expected index rather than the previous
                    // one.
                    throw new IllegalStateException(FormatUtil.format("Bad index expected [%d], actual [%d]",
                            ++lastIdx, idx));
                }
                lastIdx = idx;
                final TrafficStats2 record = new TrafficStats2();
                record.interfaceName = reader.nextString();
                final NetworkType networkType = getNetworkType(record.interfaceName);

                // Rows on any other interface type are skipped whole by the finishLine below.
                if (networkType == NetworkType.Wifi || networkType == NetworkType.Mobile) {
                    final String tagHex = reader.nextString();
                    // Everything but the last eight characters of the tag field is the tag. For
                    // "0x0000000100000000" (18 characters) the prefix "0x00000001" decodes to 1
                    // and the row is dropped. For "0x0" the prefix length is negative, so the tag
                    // is 0.
                    final int fenceLength = tagHex.length() - 8;
                    record.tag = fenceLength > 2 ? Long.decode(tagHex.substring(0,
                            fenceLength)).intValue() : 0;
                    // Only rows whose tag part is 0 are recorded, each with its uid and set.
                    if (record.tag == 0) {
                        record.uid = reader.nextInt();
                        record.set = reader.nextInt();
                        record.rxBytes = reader.nextLong();
                        record.rxBytesPrev = reader.nextLong();
                        record.txBytes = reader.nextLong();
                        record.txBytesPrev = reader.nextLong();
                        record.rxPackets = reader.nextLong();
                        record.txPackets = reader.nextLong();
                        record.rxErrors = reader.nextLong();
                        record.txErrors = reader.nextLong();
                        record.rxDropped = reader.nextLong();
                        record.txDropped = reader.nextLong();
                        record.rxFrames = reader.nextLong();
                        record.txFrames = reader.nextLong();
                        record.rxOverruns = reader.nextLong();
                        record.txOverruns = reader.nextLong();
                        record.rxCompressed = reader.nextLong();
                        record.txCompressed = reader.nextLong();
                        record.networkType = networkType;
                        table.addRecord(record);
                    }
                }
                reader.finishLine();//skip tail
            }
        } catch (final NumberFormatException e) {
            // Messages give the row index being parsed, not the interface name.
            throw new IllegalStateException(FormatUtil.format("Problem parsing index [%d] [%s]", idx, e
                    .getMessage()), e);
        } catch (final IOException e) {
            throw new IllegalStateException(FormatUtil.format("Problem parsing index [%d] [%s]", idx, e.getMessage()
            ), e);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return table;
    }

    /**
     * Builds the interface map on first use and rebuilds it whenever a name is missing, merging
     * the fresh entries over the old ones. A name that is still missing gets a type from its name
     * alone, or Unknown, and is cached, so the next lookup of it skips the rebuild. Each rebuild
     * queries the platform, reads files and runs getprop.
     */
    public NetworkType getNetworkType(final String interfaceName) {
        if (interfaceTypes == null) {
            interfaceTypes = buildInterfaceTypeMap();
        } else if (!interfaceTypes.containsKey(interfaceName)) {
            interfaceTypes.putAll(buildInterfaceTypeMap());
        }
        NetworkType networkType = interfaceTypes.get(interfaceName);
        if (networkType == null) {
            networkType = NetworkType.fromInterfaceNameOr(interfaceName, NetworkType.Unknown);
            interfaceTypes.put(interfaceName, networkType);
        }
        return networkType;
    }
}
