/*
 * Checks that StatsFactory turns traffic counter files into TrafficTable records, with each
 * StatsType read from its own file under a temporary folder that the factory uses as its root.
 * Each test writes files shaped like the kernel's counter files, builds a factory with the
 * Robolectric application context, and reads tables through fetchStats and findRecord.
 */
package com.lorsatia.tbird.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatsFactoryTest {

    /**
     * Gives each test a fresh, empty directory that becomes the factory's root and is deleted
     * afterwards.
     */
    @Rule
    public TemporaryFolder proc = new TemporaryFolder();

    /**
     * Paths nest several directories deep, so parent directories are created before the ASCII text
     * is written.
     */
    private void write(String path, String text) throws Exception {
        File file = new File(proc.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
    }

    private StatsFactory factory() {
        return new StatsFactory(RuntimeEnvironment.getApplication(), proc.getRoot());
    }

    @Test
    public void parsesEachKindOfStatsFile() throws Exception {
        // Header row, then one row per interface; the test expects the wlan0 row's columns to give
        // rx bytes 5000, tx bytes 7000 and, from the last column, txCompressed 12.
        write("net/xt_qtaguid/iface_stat_fmt", "ifname total_skb_rx_bytes total_skb_rx_packets total_skb_tx_bytes"
                + " total_skb_tx_packets\n"
                + "wlan0 5000 40 7000 50 1 2 3 4 5 6 7 8 9 10 11 12\n"
                + "lo 10 1 10 1 0 0 0 0 0 0 0 0 0 0 0 0\n");
        // In the wlan0 row, 100 and 200 are the byte totals and 300 and 400 the active counters,
        // so the expected sums are 100+300=400 and 200+400=600.
        write("net/xt_qtaguid/iface_stat_all", "wlan0 1 100 1 200 2 300 3 400 4\n");
        // The directory name 10061 gives the uid, and each file holds a single number.
        write("uid_stat/10061/tcp_rcv", "1234\n");
        write("uid_stat/10061/tcp_snd", "567\n");
        // The idx 3 row has a nonzero tag in acct_tag_hex, so only the idx 2 row is expected back.
        write("net/xt_qtaguid/stats", "idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes rx_packets tx_bytes"
                + " tx_packets\n"
                + "2 wlan0 0x0 10061 0 800 8 900 9 1 1 1 1 1 1 1 1 1 1 1 1\n"
                + "3 wlan0 0x2000000000000000 10061 0 99999 9 99999 9 1 1 1 1 1 1 1 1 1 1 1 1\n");
        StatsFactory factory = factory();

        TrafficStats2 ipLayer = factory.fetchStats(StatsType.InterfaceStatsIpLayerOnly).findRecord("wlan0");
        assertEquals(5000, ipLayer.rxBytes);
        assertEquals(7000, ipLayer.txBytes);
        assertEquals(12, ipLayer.txCompressed);
        // The expected value comes from the factory itself, so the test does not depend on which
        // type wlan0 maps to.
        assertEquals(factory.getNetworkType("wlan0"), ipLayer.networkType);

        // The active counters are added to the totals.
        TrafficStats2 allLayers = factory.fetchStats(StatsType.InterfaceStatsAllLayers).findRecord("wlan0");
        assertEquals(400, allLayers.rxBytes);
        assertEquals(600, allLayers.txBytes);

        TrafficTable apps = factory.fetchStats(StatsType.ApplicationStats);
        assertEquals(StatsType.ApplicationStats, apps.collector);
        // Per-uid rows carry no interface name, so the record is looked up under
        // TrafficStats2.NONE.
        TrafficStats2 app = apps.findRecord(TrafficStats2.NONE);
        assertEquals(10061, app.uid);
        assertEquals(1234, app.rxBytes);
        assertEquals(567, app.txBytes);

        // Tagged rows are left out.
        TrafficTable detailed = factory.fetchStats(StatsType.DetailedApplicationStats);
        assertEquals(1, detailed.records.size());
        TrafficStats2 untagged = detailed.findRecord("wlan0");
        assertEquals(800, untagged.rxBytes);
        assertEquals(0, untagged.tag);
        assertEquals(10061, untagged.uid);
    }

    @Test
    public void brokenOrMissingFilesGiveEmptyTables() throws Exception {
        // Rows must be numbered from 2 without gaps.
        write("net/xt_qtaguid/stats", "idx iface\n5 wlan0 0x0 10061 0 800 8 900 9 1 1 1 1 1 1 1 1 1 1 1 1\n");
        // "abc" stands where a number is expected, and the row has fewer columns than the one in
        // the first test.
        write("net/xt_qtaguid/iface_stat_all", "wlan0 1 abc\n");
        StatsFactory factory = factory();
        // One bad row leaves the whole table empty instead of throwing.
        assertTrue(factory.fetchStats(StatsType.DetailedApplicationStats).records.isEmpty());
        assertTrue(factory.fetchStats(StatsType.InterfaceStatsAllLayers).records.isEmpty());
        // iface_stat_fmt is never written here, so this checks the missing-file case.
        assertTrue(factory.fetchStats(StatsType.InterfaceStatsIpLayerOnly).records.isEmpty());
    }
}
