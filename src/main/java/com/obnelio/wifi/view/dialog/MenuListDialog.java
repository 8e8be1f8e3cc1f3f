/*
 * Shows a titled list of actions for one access point and carries out the one the user taps. The
 * constructor stores the title, the caller's item list and the access point, then builds the view.
 * The adapter draws each item's icon and name from that list, and the click listener reads the
 * same list by position, so both rely on the same order. A tap connects, opens a password or share
 * dialog, or forgets the network, and the menu is then cancelled and a Wi-Fi scan is started.
 */
package com.obnelio.wifi.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obnelio.wifi.data.AccessPointItem;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.ZoomyWifiSdk;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import java.util.ArrayList;

import pro.freewifi.password.R;

public class MenuListDialog extends Dialog implements View.OnClickListener {

    private String mListTitle;
    private Context mContext;
    /**
     * Held by reference, not copied; the adapter's count and the click handler both index into
     * this list.
     */
    private ArrayList<MenuFactory.ListMenuItem> mListItems;
    private ListView mLvMenulist;
    private TextView mTvMenuTitle;

    private MenulistAdapter mMenulistAdapter;
    private ItemClickListener mItemClickListener;
    private AccessPointItem accessPointItem;

    /**
     * The fields must be assigned before setCustomDialog runs, because it reads the title and
     * builds the adapter over mListItems.
     */
    public MenuListDialog(Context context, String listTitle, ArrayList<MenuFactory.ListMenuItem> listItems, AccessPointItem accessPointItem)
    {
        super(context, R.style.ew);
        mContext = context;
        mListItems = listItems;
        this.mListTitle =listTitle;
        this.accessPointItem = accessPointItem;
        setCustomDialog();
    }
    private void setCustomDialog()
    {
        final View view = getLayoutInflater().inflate(R.layout.bc, null);
        mTvMenuTitle = (TextView)view.findViewById(R.id.jh);
        mLvMenulist = ((ListView)view.findViewById(R.id.jj));
        mTvMenuTitle.setText(mListTitle);
        mMenulistAdapter = new MenulistAdapter();
        mLvMenulist.setAdapter(mMenulistAdapter);
        mItemClickListener = new ItemClickListener(mContext);
        mLvMenulist.setOnItemClickListener(mItemClickListener);
        // The close control dismisses the menu without running any action.
        view.findViewById(R.id.ji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuListDialog.this.dismiss();
            }
        });
        // super.setContentView installs the inflated view as the dialog's content.
        super.setContentView(view);
    }


    public void onClick(View view) {

    }

    public class ItemClickListener implements AdapterView.OnItemClickListener {
        private Context context;

        public ItemClickListener(Context context) {
            this.context = context;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position comes straight from the ListView, and getItemId returns that same position,
            // so it indexes mListItems directly.
            MenuFactory.ListMenuItem itemMenu = mListItems.get(position);
            boolean state = false;
            ZoomyWifiManager wifiManager = ZoomyWifiSdk.getWifiManager();
            // 0: try connect, 1: connect with password, 2: forget, 3: share
            switch (itemMenu.key) {
                case 0:
                    // For key 0 the connect route depends on the access point's type. Most types
                    // call connectNetwork with an empty password and differ only in the analytics
                    // event they log; FREE_NET_WIFI logs none.
                    switch (accessPointItem.wifiType)
                    {
                        case ZOOMY_WIFI:
                            MobclickAgent.onEvent(getContext(), "TRY_CONNECT_ZOOMY_WIFI");
                            state = wifiManager.connectNetwork(accessPointItem.ssid, accessPointItem.bssid, accessPointItem.security, "");
                            break;
                        case FREE_NET_WIFI:
                            state = wifiManager.connectNetwork(accessPointItem.ssid, accessPointItem.bssid, accessPointItem.security, "");
                            break;
                        case AIRPORT_WIFI:
                            MobclickAgent.onEvent(getContext(), "TRY_CONNECT_AIRPORT_WIFI");
                            state = wifiManager.connectNetwork(accessPointItem.ssid, accessPointItem.bssid, accessPointItem.security, "");
                            break;
                        case WIFI_ID_WIFI:
                            MobclickAgent.onEvent(getContext(), "TRY_CONNECT_WIFIID_WIFI");
                            state = wifiManager.connectNetwork(accessPointItem.ssid, accessPointItem.bssid, accessPointItem.security, "");
                            break;
                        case OPEN_WIFI:
                            MobclickAgent.onEvent(getContext(), "TRY_CONNECT_OPEN_WIFI");
                            state = wifiManager.connectNetwork(accessPointItem.ssid, accessPointItem.bssid, accessPointItem.security, "");
                            break;
                        case PASSWORD_WIFI:
                            MobclickAgent.onEvent(getContext(), "TRY_CONNECT_PASSWORD_WIFI");
                            // A network already configured on the device is joined by its saved
                            // networkId. Otherwise the password dialog is shown and state stays
                            // false.
                            if (accessPointItem.isLocalConfig())
                            {
                                state = wifiManager.connectByNetworkId(accessPointItem.ssid, accessPointItem.bssid, accessPointItem.security,
                                        accessPointItem.networkId);
                            }
                            else
                            {
                                ConnectPasswordWifiDialog connectPasswordWifiDialog = new ConnectPasswordWifiDialog(getContext(), accessPointItem.createAccessPoint(), null);
                                connectPasswordWifiDialog.show();
                            }
                            break;
                        case DOWNLOAD_PASSWORD_WIFI:
                            MobclickAgent.onEvent(getContext(), "TRY_CONNECT_DOWNLOAD_PASSWORD_WIFI");
                            // connectByCancryPassword is given the networkId rather than a
                            // password string.
                            state = wifiManager.connectByCancryPassword(accessPointItem.ssid, accessPointItem.bssid,
                                    accessPointItem.security, accessPointItem.networkId);
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    // Key 1 always asks for a password, even for a network that has a saved
                    // configuration.
                    ConnectPasswordWifiDialog connectPasswordWifiDialog = new ConnectPasswordWifiDialog(getContext(),accessPointItem.createAccessPoint(), null);
                    connectPasswordWifiDialog.show();
                    break;
                case 2:
                    // Rescans at once only when the forget call reports success; the scan after
                    // the switch runs in either case.
                    boolean remove = wifiManager.forgetNetwork(accessPointItem.ssid,accessPointItem.bssid);
                    if (remove) {
                        wifiManager.startScan();
                    }
                    break;
                case 3:
                    ShareDialog shareDialog = new ShareDialog(getContext(),accessPointItem.createAccessPoint());
                    // The share dialog's window is sized from two dimension resources before it is
                    // shown.
                    shareDialog.getWindow().setLayout((int) getContext().getResources().getDimension(R.dimen.hk), (int) getContext().getResources().getDimension(R.dimen.ge));
                    shareDialog.show();
                    break;

            }
            // Runs for every key, including ones the switch does not match, so the menu closes
            // after any tap, even when a follow-up dialog has just been opened.
            MenuListDialog.this.cancel();
            wifiManager.startScan();
        }
    }

    /**
     * Renders mListItems by position; getItemId is the position itself.
     */
    public class MenulistAdapter extends BaseAdapter {

        public int getCount() {
            return mListItems.size();
        }

        public Object getItem(int position) {
            return mListItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then recycled; the holder kept in the view's tag saves
            // repeating findViewById on reused rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.cz, parent, false);
                holder.ivMenuIcon = ((ImageView) convertView.findViewById(R.id.pz));
                holder.tvMenuName = ((TextView) convertView.findViewById(R.id.q0));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MenuFactory.ListMenuItem itemMenu = mListItems.get(position);
            // Icon and name are set on every call, so a recycled row never keeps the previous
            // item's content.
            holder.ivMenuIcon.setImageResource(itemMenu.iconImageID);
            holder.tvMenuName.setText(itemMenu.itemName);
            return convertView;
        }

        public final class ViewHolder {
            ImageView ivMenuIcon;
            TextView tvMenuName;

            public ViewHolder() {
            }
        }
    }
}
