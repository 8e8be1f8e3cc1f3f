/*
 * Backs a ListView of app entries from a list of AppModel, with each row showing the app's label,
 * its icon and a status image that reflects whether the entry is selected. setData swaps in the
 * caller's list and triggers a redraw; until it is called, the count is 0. getView reuses row
 * views through a ViewHolder kept in the view tag, and loads each icon with Picasso from an
 * android.resource URI.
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
import com.obnelio.wifi.bean.AppModel;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import pro.freewifi.password.R;

public class AppListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<AppModel> mAppList;


    private List<AppModel> readyToAddList;
    private List<AppModel> readyToRemoveList;

    public static class ViewHolder {
        public TextView textView;
        public ImageView iconImageView;
        public ImageView statusImageView;
    }

    private ArrayList<String> mData = new ArrayList<>();
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

    public AppListAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        readyToAddList = new ArrayList<>();
        readyToRemoveList = new ArrayList<>();
    }

    /**
     * Stores the reference, not a copy, then redraws; later changes to the list appear on the next
     * redraw.
     */
    public void setData(List<AppModel> list) {
        mAppList = list;
        notifyDataSetChanged();
    }

    public int getItemViewType(int position) {
        // Returns 1 only for positions held in sectionHeader and 0 otherwise, matching the two
        // types declared by getViewTypeCount.
        return sectionHeader.contains(position) ? 1 : 0;
    }

    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return mAppList != null ? mAppList.size() : 0;
    }

    @Override
    public String getItem(int position) {
        // Returns the app name, while getView displays getLabel; the two may differ.
        return mAppList.get(position).getAppName();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        int type = getItemViewType(position);
        // A null convertView means there is nothing to recycle, so the row is inflated and its
        // child views are cached in the tag; a recycled view reuses them.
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
        vh.textView.setText(mAppList.get(position).getLabel());

        Picasso.with(GlobalContext.getAppContext()).load(Uri.parse("android.resource://" + mAppList.get(position).getPackageName() + "/" + mAppList.get(position).getIconId())).into(vh.iconImageView);

        // Both branches set the image, so a recycled row never keeps the previous entry's state.
        if (mAppList.get(position).isSelected()) {
            vh.statusImageView.setImageDrawable(GlobalContext.getAppContext().getResources().getDrawable(R.drawable.jf));
        } else {
            vh.statusImageView.setImageDrawable(GlobalContext.getAppContext().getResources().getDrawable(R.drawable.oc));
        }

        return convertView;
    }
}
