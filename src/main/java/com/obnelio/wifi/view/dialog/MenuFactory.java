/*
 * Builds a MenuListDialog of actions for one access point. Up to four shared menu items (keys 0 to
 * 3) are chosen and ordered by whether the point is the current connection and by its wifiType.
 * The items are created once on the first call and cached in a static map, with text taken from
 * that first context's resources. Failures while picking items are printed, and the dialog is
 * still built.
 */
package com.obnelio.wifi.view.dialog;

import android.content.Context;
import android.net.NetworkInfo;

import com.obnelio.wifi.data.AccessPointItem;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.ZoomyWifiSdk;
import com.obnelio.wifilib.utils.WifiUtils;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import java.util.ArrayList;
import java.util.HashMap;

import pro.freewifi.password.R;

public class MenuFactory {
    /**
     * Shared by every call, so all menus reuse the same ListMenuItem objects; a change to one item
     * shows up in every later menu.
     */
    private static HashMap<Integer, ListMenuItem> listItemMap;

    public static MenuListDialog createMenu(Context context, AccessPointItem apInfo) {
        MenuListDialog menu = null;
        // A null access point yields null rather than a dialog, so callers must check the result.
        if (apInfo == null) {
            return menu;
        }
        ArrayList<ListMenuItem> MenuList = new ArrayList<ListMenuItem>();
        ZoomyWifiManager wifiManager = ZoomyWifiSdk.getWifiManager();
        // Any exception here is printed below, and the dialog is still built with the items added
        // up to that point.
        try {
            getListItemMap(context);


                // The current connection gets key 3 first, then key 1 only under the conditions
                // below, then key 2.
                if (apInfo.isCurrentConnection()) {
                    // 当前连接WiFi
                    MenuList.add(listItemMap.get(3));

                    NetworkInfo.State state = WifiUtils.getState(apInfo.detailedState);
                    // Key 1 needs a secured network that isConfigSourceNet rejects for ssid+bssid
                    // and that is not yet CONNECTED. For example, a WPA network still connecting
                    // gives keys 3, 1, 2, and once it is connected, keys 3, 2.
                    if (apInfo.security != 0 && !wifiManager.isConfigSourceNet(apInfo.ssid+apInfo.bssid) && state != NetworkInfo.State.CONNECTED) {
                        MenuList.add(listItemMap.get(1));
                    }
                    MenuList.add(listItemMap.get(2));
                } else {
                    // 其他选项
                    switch (apInfo.wifiType) {
                        // This case and the next four (FREE_NET, AIRPORT, WIFI_ID, OPEN) are the
                        // same: key 0, plus key 2 when the configuration is stored locally. A type
                        // with no case leaves the list empty, and a null wifiType throws in the
                        // enum switch, which is caught, leaving it empty as well.
                        case ZOOMY_WIFI:
                            MenuList.add(listItemMap.get(0));
                            if (apInfo.isLocalConfig()) {
                                MenuList.add(listItemMap.get(2));
                            }
                            break;
                        case FREE_NET_WIFI:
                            MenuList.add(listItemMap.get(0));
                            if (apInfo.isLocalConfig()) {
                                MenuList.add(listItemMap.get(2));
                            }
                            break;
                        case AIRPORT_WIFI:
                            MenuList.add(listItemMap.get(0));
                            if (apInfo.isLocalConfig()) {
                                MenuList.add(listItemMap.get(2));
                            }
                            break;
                        case WIFI_ID_WIFI:
                            MenuList.add(listItemMap.get(0));
                            if (apInfo.isLocalConfig()) {
                                MenuList.add(listItemMap.get(2));
                            }
                            break;
                        case OPEN_WIFI:
                            MenuList.add(listItemMap.get(0));
                            if (apInfo.isLocalConfig()) {
                                MenuList.add(listItemMap.get(2));
                            }
                            break;
                        case PASSWORD_WIFI:
                            // Password networks put key 2 first when configured locally, then keys
                            // 3, 0 and 1.
                            if (apInfo.isLocalConfig()) {
                                MenuList.add(listItemMap.get(2));
                            }
                            MenuList.add(listItemMap.get(3));
                            MenuList.add(listItemMap.get(0));
                            MenuList.add(listItemMap.get(1));
                            break;
                        case DOWNLOAD_PASSWORD_WIFI:
                            // Downloaded-password networks give optional key 2, then keys 0 and 1,
                            // without key 3.
                            if (apInfo.isLocalConfig()) {
                                MenuList.add(listItemMap.get(2));
                            }
                            MenuList.add(listItemMap.get(0));
                            MenuList.add(listItemMap.get(1));
                            break;
                    }
                }

        }catch (Exception e){
            e.printStackTrace();
        }
        // The title is the SSID with its surrounding double quotes removed.
        String title = WifiUtils.removeDoubleQuotes(apInfo.ssid);

        menu = new MenuListDialog(context, title, MenuList, apInfo);


        return menu;
    }

    private static void getListItemMap(Context context) {
        // The map is filled only once, so strings are looked up on the first call and later locale
        // changes are not picked up.
        if (listItemMap == null) {
            listItemMap = new HashMap<Integer, ListMenuItem>();
            ListMenuItem item0 = new ListMenuItem();
            item0.key = 0;
            item0.iconImageID = R.drawable.ha;
            item0.itemName = context.getResources().getString(R.string.je);
            listItemMap.put(item0.key, item0);

            ListMenuItem item1 = new ListMenuItem();
            item1.key = 1;
            item1.iconImageID = R.drawable.jo;
            item1.itemName = context.getResources().getString(R.string.g_);
            listItemMap.put(item1.key, item1);

            ListMenuItem item2 = new ListMenuItem();
            item2.key = 2;
            item2.iconImageID = R.drawable.i1;
            item2.itemName = context.getResources().getString(R.string.fb);
            listItemMap.put(item2.key, item2);

            ListMenuItem item3 = new ListMenuItem();
            item3.key = 3;
            item3.iconImageID = R.drawable.lj;
            item3.itemName = context.getResources().getString(R.string.i2);
            listItemMap.put(item3.key, item3);
        }
    }

    public static final class ListMenuItem {
        public int iconImageID;
        public String itemName;
        /**
         * Equal to this item's key in listItemMap (0 to 3).
         */
        public int key;
    }
}
