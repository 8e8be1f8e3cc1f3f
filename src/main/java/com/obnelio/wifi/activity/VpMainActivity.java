/*
 * Home screen: a three-page ViewPager tied to a tab strip, opening on the Wi-Fi list. Page changes
 * go to the one registered CurrentItemListener. A broadcast with action "goto.discovery.page"
 * switches to the news page. The receiver is registered in onCreate and unregistered in onDestroy,
 * so it lives exactly as long as the activity.
 */
package com.obnelio.wifi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.obnelio.wifi.base.BaseActivity;
import com.obnelio.wifi.fragment.NewsFragment;
import com.obnelio.wifi.fragment.UtilityFragment;
import com.obnelio.wifi.fragment.WifiListFragment;

import pro.freewifi.password.R;

/**
 * The home screen: the news feed, the nearby Wi-Fi list and the tools, as pages.
 */
public class VpMainActivity extends BaseActivity {

    /**
     * Also the adapter positions, so they must match the order of the titles in
     * R.array.main_pages.
     */
    public static final int PAGE_NEWS = 0;
    public static final int PAGE_WIFI = 1;
    public static final int PAGE_TOOLS = 2;

    /** A request to the Tools page: 1 scrolls to the device list, 2 to the top. */
    public static int sign;

    public ViewPager viewpager;
    /**
     * Only one listener is held; a later setCurrentListener replaces the earlier one, and null
     * removes it.
     */
    private CurrentItemListener currentListener;

    public interface CurrentItemListener {
        void currentItemer(int index);
    }

    /** The Wi-Fi list asks for the discovery page, the news feed. */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            viewpager.setCurrentItem(PAGE_NEWS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vp_main);
        viewpager = (ViewPager) findViewById(R.id.vp_main_pager);
        final String[] titles = getResources().getStringArray(R.array.main_pages);
        // With three pages, a limit of 2 keeps every created page alive, since no page is more
        // than two away from another.
        viewpager.setOffscreenPageLimit(2);
        viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case PAGE_NEWS:
                        return new NewsFragment();
                    case PAGE_WIFI:
                        return new WifiListFragment();
                    default:
                        return new UtilityFragment();
                }
            }

            @Override
            public int getCount() {
                // The page count comes from the resource array, not from the constants.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page changes that happen before a listener is set are not replayed.
                if (currentListener != null) {
                    currentListener.currentItemer(position);
                }
            }
        });
        ((TabLayout) findViewById(R.id.vp_main_tabs)).setupWithViewPager(viewpager);
        // Starts on the Wi-Fi list instead of the first page; the tabs were linked just before, so
        // they follow.
        viewpager.setCurrentItem(PAGE_WIFI);
        registerReceiver(discoveryReceiver, new IntentFilter("goto.discovery.page"));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(discoveryReceiver);
        super.onDestroy();
    }

    public void setCurrentListener(CurrentItemListener listener) {
        currentListener = listener;
    }
}
