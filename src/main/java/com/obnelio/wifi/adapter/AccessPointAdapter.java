/*
 * Feeds a RecyclerView list of Wi-Fi access points, where each AccessPointItem becomes either an
 * AP row or an EMPTY row, and groups the rows under sticky headers. An item's view type is the
 * ordinal of its listType. The constructor keeps the caller's list, turns on stable ids and caches
 * strings and status drawables from the context. getItemViewType drives both onCreateViewHolder
 * and onBindViewHolder, so the cast in the bind step matches the holder created for that type.
 * getHeaderId and onBindHeaderViewHolder apply the same grouping rules: the first decides which
 * rows share a header, the second picks that header's title. AP rows show the SSID, a type icon
 * and the signal strength, and the current connection also gets a status icon from
 * getStatusDrawable.
 */
package com.obnelio.wifi.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.obnelio.wifi.data.AccessPointItem;
import com.obnelio.wifi.utils.AppConstants;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.utils.WifiUtils;

import java.util.List;

import pro.freewifi.password.R;

/**
 * 热点
 */
public class AccessPointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements
        StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Source of every cached string and drawable, and of the type icons fetched on each bind.
     */
    private Context mContext;
    /**
     * The caller's list itself, not a copy; positions index straight into it, so changes the
     * caller makes show up on the next refresh.
     */
    private List<AccessPointItem> items;

    public AccessPointAdapter(Context context, List<AccessPointItem> data) {
        mContext = context;
        items = data;

        // RecyclerView throws if this is called once observers are registered, so it must stay
        // here, before the adapter is attached; ids come from getItemId.
        setHasStableIds(true);
        // Reads mContext, so it must run after the assignment above.
        initResource();
    }

    private String hv_wifi_connecting_establishing_data_link;//建立连接
    private String hv_wifi_connecting_authenticating;//认证
    private String hv_wifi_connecting_getting_ip_address;//获取IP地址

    private String wifi_connected;//connected

    private String hv_wifi_checking;//checking...
    private String hv_wifi_checked_fail;//验证失败
    private String hv_wifi_checked_login;//需要登录
    private String hv_wifi_checked_timeout;//验证超时

    private String network_available;

    /**
     * Status icons are loaded once in initResource and handed out by getStatusDrawable, so every
     * row showing a given status uses the same Drawable instance.
     */
    private Drawable browser_login_drawable;
    private Drawable reconnect_drawable;
    private Drawable success_drawable;
    private Drawable share_drawable;
    private Drawable connecting_drawable;

    /**
     * Looks up each label string and status drawable once, so that binding a row does not go back
     * to Resources for them.
     */
    private void initResource() {
        hv_wifi_connecting_establishing_data_link = mContext.getResources().getString(R.string.fp);
        hv_wifi_connecting_authenticating = mContext.getResources().getString(R.string.fo);
        hv_wifi_connecting_getting_ip_address = mContext.getResources().getString(R.string.fq);

        wifi_connected = mContext.getString(R.string.jg);

        hv_wifi_checking = mContext.getString(R.string.fn);
        network_available = mContext.getString(R.string.gg);
        hv_wifi_checked_fail = mContext.getString(R.string.fk);
        hv_wifi_checked_login = mContext.getString(R.string.fl);
        hv_wifi_checked_timeout = mContext.getString(R.string.fm);

        browser_login_drawable = mContext.getResources().getDrawable(R.drawable.op);
        reconnect_drawable = mContext.getResources().getDrawable(R.drawable.kr);
        success_drawable = mContext.getResources().getDrawable(R.drawable.nx);
        share_drawable = mContext.getResources().getDrawable(R.drawable.im);
        connecting_drawable = mContext.getResources().getDrawable(R.drawable.id);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;

        // Stays null for any view type other than AP or EMPTY.
        RecyclerView.ViewHolder viewHolder = null;

        // The type arrives as the listType ordinal returned by getItemViewType, so it is compared
        // against ordinals rather than enum values.
        if (i == AppConstants.WifiListViewType.AP.ordinal()) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cw, viewGroup, false);
            viewHolder = new ViewHolderAp(v, this);
        } else if (i == AppConstants.WifiListViewType.EMPTY.ordinal()) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ce, viewGroup, false);
            viewHolder = new ViewHolderEmpty(v, this);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Recomputed from the position so that the cast below matches the holder type that
        // onCreateViewHolder built for this row.
        int viewType = getItemViewType(i);

        if (viewType == AppConstants.WifiListViewType.AP.ordinal()) {
            onBindViewHolderAp((ViewHolderAp) viewHolder, i);
        } else if (viewType == AppConstants.WifiListViewType.EMPTY.ordinal()) {
            getEmptyView((ViewHolderEmpty) viewHolder, i);
        }
    }

    @Override
    public long getItemId(int position) {

        // Zero is returned for NO_POSITION and for any listType other than AP or EMPTY.
        long id = 0;
        if (position == RecyclerView.NO_POSITION) {
            return id;
        }

        AccessPointItem item = getItem(position);
        if (item.listType == AppConstants.WifiListViewType.AP) {
            // The int string hash is widened to long. For example, ssid "Cafe" and bssid "aa:bb"
            // hash the text "Cafeaa:bb", so a network keeps its id across rescans as long as both
            // fields stay the same.
            id = (item.ssid + item.bssid).hashCode();
        } else if (item.listType == AppConstants.WifiListViewType.EMPTY) {
            // Every EMPTY row gets the same id, the hash of the text "EMPTY".
            id = AppConstants.WifiListViewType.EMPTY.name().hashCode();
        }

        return id;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal returned here is what onCreateViewHolder and onBindViewHolder compare
        // against WifiListViewType ordinals.
        return getItem(position).listType.ordinal();
    }

    public AccessPointItem getItem(int i) {
        // No bounds check; an index outside 0 to size-1 makes List.get throw
        // IndexOutOfBoundsException.
        return items.get(i);
    }

    @Override
    public long getHeaderId(int position) {
        // Stays -1 for positions past the end and for AP items whose itemType is none of OPEN,
        // ZOOMY or PASSWORD; rows that share an id sit under one header.
        long headerId = -1;

        if (position >= items.size()) {
            return headerId;
        }

        AccessPointItem item = getItem(position);
        // For example, an OPEN item yields 1, an EMPTY item 1 and a PASSWORD item without local
        // config 3, so open, ZOOMY, locally saved and empty rows form one group and the other
        // password rows a second group.
        switch (item.listType) {
            case AP:
                switch (item.itemType) {
                    case OPEN:
                    case ZOOMY:
                        headerId = 1;
                        break;
                    case PASSWORD:
                        //保存到本地的那部分放到OPEN里
                        headerId = item.isLocalConfig() ? 1 : 3;
                        break;
                }
                break;
            case EMPTY:
                headerId = 1; //同空wifi的放同一起
                break;
        }

        return headerId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        // Every header uses the same layout; only its title text differs.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cq, viewGroup, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) viewHolder;

        String headerText = "";
        // An out-of-range position returns before setText, so a recycled header keeps its previous
        // title.
        if (position >= items.size()) {
            return;
        }

        AccessPointItem item = getItem(position);
        switch (item.listType) {
            case AP:
                switch (item.itemType) {
                    case OPEN:
                    case ZOOMY:
                        headerText = mContext.getResources().getString(R.string.jz);
                        break;
                    case PASSWORD:
                        // A locally saved one heads the open group (header id 1), as in getHeaderId.
                        headerText = mContext.getResources().getString(item.isLocalConfig() ? R.string.jz : R.string.h9);
                        break;
                    default:
                        headerText = "";
                        break;
                }
                break;
            case EMPTY:
                headerText = mContext.getResources().getString(R.string.jz);
                break;
        }
        headerHolder.title.setText(headerText);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Reads the item's SSID, detailed state, check result and rssi once, then fills the row's
     * views from them.
     */
    public void onBindViewHolderAp(final ViewHolderAp viewHolder, int position) {
        final AccessPointItem wifiItem = getItem(position);

        String ssid = wifiItem.ssid;
        NetworkInfo.DetailedState detailedState = wifiItem.detailedState;
        ZoomyWifiConstant.APCheckResult apCheckResult = wifiItem.apCheckResult;
        int rssi = wifiItem.rssi;

        viewHolder.wifiSsid.setText(ssid);

        // First match wins: ZOOMY, then open, then a locally saved password network. Any other
        // network hides the icon, so a recycled row does not keep a stale one.
        if (wifiItem.isZoomyWifi()) {
            viewHolder.zoomyWifiImage.setVisibility(View.VISIBLE);
            viewHolder.zoomyWifiImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.p7));
        } else if (wifiItem.isOpenWifi()) {
            viewHolder.zoomyWifiImage.setVisibility(View.VISIBLE);
            viewHolder.zoomyWifiImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.od));
        } else if (wifiItem.isLocalConfig() && wifiItem.isPasswordWifi()) {
            viewHolder.zoomyWifiImage.setVisibility(View.VISIBLE);
            viewHolder.zoomyWifiImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.jf));
        } else {
            viewHolder.zoomyWifiImage.setVisibility(View.GONE);
        }

        // Only the current connection gets a status icon. getStatusDrawable may return null, which
        // clears the image while the view stays visible.
        if (wifiItem.isCurrentConnection()) {
            viewHolder.wifiStateImage.setVisibility(View.VISIBLE);

            Drawable stateDrawable = getStatusDrawable(detailedState, apCheckResult, wifiItem.isShareAvaliable());

            viewHolder.wifiStateImage.setImageDrawable(stateDrawable);

            int level = WifiUtils.getWifiSignalLevel(rssi);
            int percentage = WifiUtils.getWifiSignalPercentage(rssi);
            // Capped here so that, for example, a computed 115 shows as 100%; the branch for other
            // networks shows the value uncapped.
            if (percentage > 100) {
                percentage = 100;
            }
            viewHolder.wifiSignalText.setText(percentage + "%");

            // Levels 0 and 1 share one bar image. A level outside 0 to 4 sets nothing, leaving
            // whatever image the recycled view already had.
            int imageLevel = WifiUtils.getWifiSignalImageLevel(level);
            switch (imageLevel) {
                case 0:
                    viewHolder.wifiSignalImage.setImageResource(R.drawable.ov);
                    break;
                case 1:
                    viewHolder.wifiSignalImage.setImageResource(R.drawable.ov);
                    break;
                case 2:
                    viewHolder.wifiSignalImage.setImageResource(R.drawable.ow);
                    break;
                case 3:
                    viewHolder.wifiSignalImage.setImageResource(R.drawable.oy);
                    break;
                case 4:
                    viewHolder.wifiSignalImage.setImageResource(R.drawable.ou);
                    break;
            }
        } else {
            // Hidden here, while the current-connection branch leaves its visibility untouched.
            viewHolder.connectStateText.setVisibility(View.GONE);

            int level = WifiUtils.getWifiSignalLevel(rssi);
            int percentage = WifiUtils.getWifiSignalPercentage(rssi);
            viewHolder.wifiSignalText.setText(percentage + "%");
            viewHolder.wifiStateImage.setVisibility(View.GONE);

            int imageLevel = WifiUtils.getWifiSignalImageLevel(level);
            switch (imageLevel) {
                case 0:
                    viewHolder.wifiSignalImage.setImageResource(R.drawable.ov);
                    break;
                case 1:
                    viewHolder.wifiSignalImage.setImageResource(R.drawable.ov);
                    break;
                case 2:
                    viewHolder.wifiSignalImage.setImageResource(R.drawable.ow);
                    break;
                case 3:
                    viewHolder.wifiSignalImage.setImageResource(R.drawable.oy);
                    break;
                case 4:
                    viewHolder.wifiSignalImage.setImageResource(R.drawable.ou);
                    break;
            }
        }
    }

    /**
     * EMPTY rows bind nothing; their inflated layout is shown as is.
     */
    public void getEmptyView(ViewHolderEmpty viewHolder, int position) {
    }

    /**
     * Finds each child view once, when the holder is created, so that binding only sets values.
     */
    public static class ViewHolderAp extends RecyclerView.ViewHolder {
        public RelativeLayout rlOkWifi;
        public ImageView wifiSignalImage;
        public TextView wifiSignalText;
        public ImageView zoomyWifiImage;
        public ImageView wifiStateImage;
        public TextView wifiSsid;
        public TextView connectStateText;

        public ViewHolderAp(View itemView, AccessPointAdapter parent) {
            super(itemView);

            rlOkWifi = (RelativeLayout) itemView.findViewById(R.id.p2);
            wifiSignalImage = (ImageView) itemView.findViewById(R.id.p3);
            wifiSignalText = (TextView) itemView.findViewById(R.id.p7);
            zoomyWifiImage = (ImageView) itemView.findViewById(R.id.p6);
            wifiStateImage = (ImageView) itemView.findViewById(R.id.p8);
            wifiSsid = (TextView) itemView.findViewById(R.id.p4);
            connectStateText = (TextView) itemView.findViewById(R.id.p5);
        }
    }

    //空wifi布局
    public static class ViewHolderEmpty extends RecyclerView.ViewHolder {
        public ViewHolderEmpty(View itemView, AccessPointAdapter parent) {
            super(itemView);

        }
    }

    /**
     * Holds the title view that onBindHeaderViewHolder fills.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(com.solid.ad.R.id.title);
        }

    }

    /**
     * Maps the coarse state from WifiUtils.getState to an icon. Connecting shows the connecting
     * drawable. Connected picks by check result: UNKNOWN gives no icon, SUCCESS gives the share or
     * success drawable depending on isShareAvaliable, FAIL and TIMEOUT give the reconnect
     * drawable, and LOGIN gives the browser login drawable. Any other state returns null.
     */
    private Drawable getStatusDrawable(NetworkInfo.DetailedState detailedState, ZoomyWifiConstant.APCheckResult apCheckResult, boolean isShareAvaliable) {
        NetworkInfo.State state = WifiUtils.getState(detailedState);
        Drawable stateDrawable = null;
        if (state == NetworkInfo.State.CONNECTING) {
            stateDrawable = connecting_drawable;
        }
        if (state == NetworkInfo.State.CONNECTED) {
            // apCheckResult must be non-null here, because switching on a null enum throws
            // NullPointerException.
            switch (apCheckResult) {
                case UNKNOWN:
                    stateDrawable = null;
                    break;
                case SUCCESS:
                    stateDrawable = isShareAvaliable ? share_drawable : success_drawable;
                    break;
                case FAIL:
                    stateDrawable = reconnect_drawable;
                    break;
                case LOGIN:
                    stateDrawable = browser_login_drawable;
                    break;
                case TIMEOUT:
                    stateDrawable = reconnect_drawable;
                    break;
            }
        }
        return stateDrawable;
    }
}
