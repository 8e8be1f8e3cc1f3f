package com.obnelio.wifi.data;

import android.net.NetworkInfo;

import com.obnelio.wifi.utils.AppConstants;
import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.bean.ConnectAccessPoint;
import com.obnelio.wifilib.utils.WifiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The rows of the Wi-Fi list. The list instance stays the same; the adapter keeps it.
 */
public class AccessPointDataProvider {

    /**
     * Final, and only ever cleared and refilled, because the adapter holds this same list.
     */
    private final List<AccessPointItem> items = new ArrayList<>();

    /** The current connection first, then the open and saved networks, then the others, strongest first. */
    private static final Comparator<AccessPointItem> ORDER = new Comparator<AccessPointItem>() {
        @Override
        public int compare(AccessPointItem a, AccessPointItem b) {
            // When exactly one of the two is connected, that one sorts first.
            if (a.isCurrentConnection() != b.isCurrentConnection()) {
                return a.isCurrentConnection() ? -1 : 1;
            }
            if (group(a) != group(b)) {
                // Group 0 (open or saved) comes before group 1 (a password not saved here).
                return group(a) - group(b);
            }
            // Stronger first: -40 against -70 gives -70 - (-40) = -30, so -40 leads. Small rssi
            // values keep the subtraction from overflowing.
            return b.rssi - a.rssi;
        }

        private int group(AccessPointItem item) {
            // A row needs a password only if it has one and no saved config here.
            return item.isPasswordWifi() && !item.isLocalConfig() ? 1 : 0;
        }
    };

    public List<AccessPointItem> getItems() {
        return items;
    }

    public void buildItems(List<AccessPoint> accessPoints, ConnectAccessPoint current) {
        // The old rows are not reused: an open dialog may still hold one.
        items.clear();
        for (AccessPoint ap : accessPoints) {
            AccessPointItem item = AccessPointItem.obtain();
            item.init();
            item.loadAccessPoint(ap);
            items.add(item);
        }
        // An empty scan still yields one EMPTY row, so the list shows a placeholder.
        if (items.isEmpty()) {
            AccessPointItem empty = AccessPointItem.obtain();
            empty.init();
            empty.listType = AppConstants.WifiListViewType.EMPTY;
            items.add(empty);
        }
        // Applied last, because the sort order depends on the connection state.
        updateItem(current);
    }

    /** Moves the connection state onto the row of the current access point. */
    public void updateItem(ConnectAccessPoint current) {
        // Connected means a known bssid in any state but DISCONNECTED.
        boolean connected = current != null && current.getBssid() != null
                && WifiUtils.getState(current.getDetailedState()) != NetworkInfo.State.DISCONNECTED;
        for (AccessPointItem item : items) {
            if (connected && current.getBssid().equals(item.bssid)) {
                item.loadConnectAccessPoint(current);
            } else {
                // Every other row loses its state, so only rows with this bssid show as connected.
                item.detailedState = null;
            }
        }
        // Sorted again on every update, since the connection decides the first row. The sort is
        // stable, so equal rows keep the scan order.
        Collections.sort(items, ORDER);
    }
}
