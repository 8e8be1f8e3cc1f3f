// Stand-in for the ad SDK com.solid.ad (not served): no ad network is reached, so every request
// reports on the main thread that no ad loaded.
package com.solid.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.solid.ad.view.AdNativeViewIdBuilder;

public class AdSdk {

    public static final int ERROR_NO_FILL = 3;
    private static AdSdk instance;

    public static synchronized AdSdk shared(Context context) {
        if (instance == null) {
            instance = new AdSdk();
        }
        return instance;
    }

    public void loadAd(Context context, final AdRequest request, final AdListenerBase<Ad> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(null, ERROR_NO_FILL, "no ad for " + request.placement, null);
            }
        });
    }

    /** The content of a loaded ad; the stand-in never has one. */
    public static Object fetchAd(Ad ad) {
        return null;
    }

    public static class AdRequest {
        final String placement;

        AdRequest(String placement) {
            this.placement = placement;
        }

        public static class Builder {
            private final String placement;

            public Builder(Context context, String placement) {
                this.placement = placement;
            }

            public Builder setContainer(ViewGroup container) {
                return this;
            }

            public Builder setSize(int widthDp, int heightDp) {
                return this;
            }

            public Builder setDestroyOnDetach(boolean destroy) {
                return this;
            }

            public Builder setAdNativeViewBuilder(AdNativeViewIdBuilder builder) {
                return this;
            }

            public AdRequest build() {
                return new AdRequest(placement);
            }
        }
    }
}
