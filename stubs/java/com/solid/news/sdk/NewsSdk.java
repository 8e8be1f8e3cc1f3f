// Stand-in for the news SDK com.solid.news (not served; its feed server can't be reached): hands
// back a plain view and tells the listener, on the main thread, that the news loaded.
package com.solid.news.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

public class NewsSdk {

    private static final NewsSdk INSTANCE = new NewsSdk();
    private boolean adsCache;

    public interface JumpDetailListener {
        void jumpDetail();
    }

    public interface LoadNewsListener {
        void loadNewsSucc();

        void loadNewsError();
    }

    public static NewsSdk getInstance() {
        return INSTANCE;
    }

    public void loadAdsCache(boolean load) {
        adsCache = load;
    }

    public void removeAdsCache() {
        adsCache = false;
    }

    public void notifyData() {
    }

    /** host is the Activity or support Fragment that shows the feed. */
    public View getNewsView(JumpDetailListener host, final LoadNewsListener listener, Bundle args) {
        Context context = host instanceof Fragment ? ((Fragment) host).getContext() : (Context) host;
        View view = new FrameLayout(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.loadNewsSucc();
            }
        });
        return view;
    }
}
