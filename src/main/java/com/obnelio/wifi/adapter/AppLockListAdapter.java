/*
 * Backs a sectioned ListView of apps that are split into a locked list and an unlocked list, with
 * title rows separating them. When the locked list is empty, one title at position 0 is followed
 * by the unlocked apps. Otherwise a title comes first, then the locked apps, then a second title,
 * then the unlocked apps. getCount, getItemViewType, getItem and getView each derive positions
 * from that one layout, so they must change together. setAppLockList must be called before the
 * list first asks for its count, since each of these methods reads both lists.
 */
package com.obnelio.wifi.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obnelio.commonlib.tools.GlobalContext;
import com.obnelio.commonlib.tools.L;
import com.obnelio.wifi.bean.AppModel;

import java.util.List;

import pro.freewifi.password.R;

public class AppLockListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Set only by setAppLockList. IsAppLockList holds the apps shown first with the locked status
     * image; NoAppLockList holds the rest.
     */
    private List<AppModel> NoAppLockList;
    private List<AppModel> IsAppLockList;
    private Context context;

    public AppLockListAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    /**
     * Keeps both references and does not call notifyDataSetChanged, so a visible list shows the
     * new data only after its next refresh.
     */
    public void setAppLockList(List<AppModel> NoAppLockList, List<AppModel> IsAppLockList) {
        this.NoAppLockList = NoAppLockList;
        this.IsAppLockList = IsAppLockList;
    }

    public static class ViewHolder {
        public TextView textView;
        public ImageView iconImageView;
        public ImageView statusImageView;
    }

    public static class TitleHolder {
        public TextView tvTitle;
    }

    @Override
    public int getCount() {

        // For example, 2 locked and 3 unlocked apps give 2+3+2 = 7 rows with two titles, while 0
        // locked and 3 unlocked give 3+1 = 4 rows with one title.
        return IsAppLockList.size() == 0 ? NoAppLockList.size() + 1 : IsAppLockList.size() + NoAppLockList.size() + 2;
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int position) {

        // With 2 locked apps the titles sit at positions 0 and 3; with none, only position 0 is a
        // title.
        boolean isHeader = position == 0 || (IsAppLockList.size() != 0 && position == (IsAppLockList.size() + 1));
        return (isHeader) ? 0 : 1;
    }

    /**
     * Returns a String for title rows and an AppModel for app rows, so callers must check the type
     * before casting.
     */
    @Override
    public Object getItem(int position) {

        // The same layout as getView: the second header sits at L+1 and unlocked rows follow it.
        return position == 0 && IsAppLockList.size() == 0 ? context.getResources().getString(R.string.d6) ://未上锁
                position == 0 && IsAppLockList.size() != 0 ? context.getResources().getString(R.string.g1) ://已经上锁
                        IsAppLockList.size() == 0 ? NoAppLockList.get(position - 1) ://条目不分类
                        position == IsAppLockList.size() + 1 ? context.getResources().getString(R.string.h6) ://暂未锁定
                                position > 0 && position <= IsAppLockList.size() ? IsAppLockList.get(position - 1) ://已经上锁条目
                                        NoAppLockList.get(position - IsAppLockList.size() - 2);//未上锁条目 暂未锁定
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // ListView only hands back a convertView of the same view type, so the tag cast in each
        // case matches the holder created for that type.
        switch (type) {
            case 0:
                TitleHolder titleHolder;
                if (convertView == null) {
                    titleHolder = new TitleHolder();
                    convertView = mInflater.inflate(R.layout.bq, null);
                    titleHolder.tvTitle = (TextView) convertView.findViewById(R.id.kt);
                    convertView.setTag(titleHolder);
                } else {
                    titleHolder = (TitleHolder) convertView.getTag();
                }

                // Position 0 takes one of two titles depending on whether any app is locked; the
                // only other title row is the one after the locked apps.
                if (position == 0 && IsAppLockList.size() == 0) {
                    titleHolder.tvTitle.setText(context.getResources().getString(R.string.d6));//未上锁
                } else if (position == 0 && IsAppLockList.size() != 0) {
                    titleHolder.tvTitle.setText(context.getResources().getString(R.string.g1));//已上锁
                } else {
                    titleHolder.tvTitle.setText(context.getResources().getString(R.string.h6));//暂未锁定
                }


                break;

            case 1:
                ViewHolder vh;
                if (convertView == null) {
                    vh = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.ak, null);
                    vh.textView = (TextView) convertView.findViewById(R.id.hk);
                    vh.iconImageView = (ImageView) convertView.findViewById(R.id.hj);
                    vh.statusImageView = (ImageView) convertView.findViewById(R.id.hl);
                    convertView.setTag(vh);
                } else {
                    vh = (ViewHolder) convertView.getTag();
                }

                // With no locked apps, every row after the single title is unlocked, hence
                // position - 1.
                if (IsAppLockList.size() == 0) {//条目不分类
                    AppModel appModel = NoAppLockList.get(position - 1);
                    vh.textView.setText(appModel.getLabel());
                    Picasso.with(GlobalContext.getAppContext()).load(Uri.parse("android.resource://" + appModel.getPackageName() + "/" + appModel.getIconId())).into(vh.iconImageView);
                    L.d("getIconId:" + appModel.getIconId());
                    vh.statusImageView.setImageDrawable(GlobalContext.getAppContext().getResources().getDrawable(R.drawable.oc));//未上锁
                } else if (position > 0 && position < IsAppLockList.size() + 1) {//已上锁
                    AppModel appModel = IsAppLockList.get(position - 1);
                    vh.textView.setText(appModel.getLabel());
                    L.d("getIconId:" + appModel.getIconId());
                    Picasso.with(GlobalContext.getAppContext()).load(Uri.parse("android.resource://" + appModel.getPackageName() + "/" + appModel.getIconId())).into(vh.iconImageView);
                    vh.statusImageView.setImageDrawable(GlobalContext.getAppContext().getResources().getDrawable(R.drawable.jf));//已经上锁 打钩

                } else {
                    // Skips both titles and the L locked rows: with 2 locked apps, position 4 maps
                    // to unlocked index 0.
                    AppModel appModel = NoAppLockList.get(position - IsAppLockList.size() - 2);//未上锁
                    L.d("getIconId:" + appModel.getIconId());
                    vh.textView.setText(appModel.getLabel());
                    Picasso.with(GlobalContext.getAppContext()).load(Uri.parse("android.resource://" + appModel.getPackageName() + "/" + appModel.getIconId())).into(vh.iconImageView);
                    vh.statusImageView.setImageDrawable(GlobalContext.getAppContext().getResources().getDrawable(R.drawable.oc));//未上锁
                }
                break;
        }
        return convertView;
    }
}
