/*
 * Holds screen helpers and a blocking LAN sweep. The sweep reads the Wi-Fi IPv4 address, probes
 * host numbers 1 to 254 of its /24 on 32 threads, waits for all of them, then reads /proc/net/arp
 * to pair each answering address with a hardware address. The list goes to DeviceSqlManager.save,
 * which replaces the stored devices and may post DeviceUpdate. Since the calling thread waits for
 * the whole sweep, it belongs off the main thread.
 */
package com.obnelio.wifi.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.obnelio.commonlib.tools.CommonUtils;
import com.obnelio.commonlib.tools.GlobalContext;
import com.obnelio.commonlib.tools.L;
import com.obnelio.wifi.bean.DeviceBean;
import com.obnelio.wifi.device.DeviceSqlManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DevicesUtils {

    private static final int PROBE_TIMEOUT_MS = 400;
    /** A NetBIOS status query: it makes the hosts that run NetBIOS answer, and fills the ARP table. */
    private static final byte[] NBSTAT_QUERY = {0x12, 0x34, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x20, 0x43, 0x4b, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41,
            0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x41, 0x00,
            0x00, 0x21, 0x00, 0x01};

    public static int dip2px(int dp) {
        return CommonUtils.dip2px(GlobalContext.getAppContext(), dp);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * The hosts of the Wi-Fi's /24 network that answer, this device among them; none without a
     * Wi-Fi address. Blocks while it sweeps, and keeps what it found in DeviceSqlManager.
     */
    public static ArrayList<DeviceBean> getDevcesList(final DatagramSocket socket) throws Exception {
        WifiManager wifiManager = (WifiManager) GlobalContext.getAppContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        // getIpAddress() gives 0 with no address; the DHCP info is the fallback.
        if (ip == 0 && wifiManager.getDhcpInfo() != null) {
            ip = wifiManager.getDhcpInfo().ipAddress;
        }
        ArrayList<DeviceBean> devices = new ArrayList<>();
        if (ip == 0) {
            return devices;
        }
        // The address is stored little-endian: its lowest byte is the first number.
        String prefix = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + ".";
        final String ownAddress = prefix + (ip >> 24 & 0xff);
        // 254 probes on 32 threads run in about eight rounds; if every host stays silent, each
        // round waits PROBE_TIMEOUT_MS, roughly 8 × 400 ms ≈ 3.2 s in all.
        ExecutorService pool = Executors.newFixedThreadPool(32);
        List<Future<InetAddress>> probes = new ArrayList<>();
        for (int host = 1; host < 255; host++) {
            final String address = prefix + host;
            probes.add(pool.submit(new Callable<InetAddress>() {
                @Override
                public InetAddress call() throws Exception {
                    // The name is a numeric address, so getByName parses it without a lookup.
                    InetAddress inet = InetAddress.getByName(address);
                    // With a null socket, only isReachable probes the host.
                    if (socket != null) {
                        socket.send(new DatagramPacket(NBSTAT_QUERY, NBSTAT_QUERY.length, inet, 137));
                    }
                    return inet.isReachable(PROBE_TIMEOUT_MS) ? inet : null;
                }
            }));
        }
        List<InetAddress> found = new ArrayList<>();
        try {
            // Futures are read in submission order, so found is sorted by host number; a probe
            // that threw makes get() throw and the whole method fail.
            for (Future<InetAddress> probe : probes) {
                if (probe.get() != null) {
                    found.add(probe.get());
                }
            }
        } finally {
            // shutdownNow interrupts any probes still running when the wait ended early.
            pool.shutdownNow();
        }
        // The probes fill the ARP table, so it is read once they have all answered.
        Map<String, String> arp = readArpTable();
        for (InetAddress inet : found) {
            String address = inet.getHostAddress();
            // A host without an ARP entry gets an empty hardware address.
            String mac = arp.containsKey(address) ? arp.get(address) : "";
            // This device is named by Build.MODEL, every other host by its address.
            devices.add(new DeviceBean(address, mac, address.equals(ownAddress) ? Build.MODEL : address));
        }
        DeviceSqlManager.getmInstance().save(devices);
        return devices;
    }

    /** Address to hardware address, from the kernel's ARP table. */
    private static Map<String, String> readArpTable() {
        Map<String, String> table = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            reader.readLine();
            for (String line; (line = reader.readLine()) != null; ) {
                // The columns are IP address, HW type, flags, HW address, mask and device, so
                // fields[0] and fields[3] are the two addresses kept.
                String[] fields = line.trim().split("\\s+");
                // All-zero hardware addresses mark entries not yet resolved, which are left out.
                if (fields.length >= 4 && !"00:00:00:00:00:00".equals(fields[3])) {
                    table.put(fields[0], fields[3]);
                }
            }
        } catch (IOException e) {
            // An unreadable table yields an empty map, so every device gets an empty hardware
            // address.
            L.d(e);
        }
        return Collections.unmodifiableMap(table);
    }
}
