// Stand-in for the ad SDK com.solid.ad (not served): names the views a native ad fills; the
// stand-in loads no ad, so it only keeps the chain of calls working.
package com.solid.ad.view;

import android.content.Context;

public class AdNativeViewIdBuilder {

    public AdNativeViewIdBuilder(Context context) {
    }

    public AdNativeViewIdBuilder setLayoutId(int id) {
        return this;
    }

    public AdNativeViewIdBuilder setIconViewId(int id) {
        return this;
    }

    public AdNativeViewIdBuilder setTitleViewId(int id) {
        return this;
    }

    public AdNativeViewIdBuilder setBodyViewId(int id) {
        return this;
    }

    public AdNativeViewIdBuilder setCallToActionViewId(int id) {
        return this;
    }

    public AdNativeViewIdBuilder setImageViewId(int id) {
        return this;
    }

    public AdNativeViewIdBuilder setAdmobMediaViewId(int id) {
        return this;
    }

    public AdNativeViewIdBuilder setFacebookMediaViewId(int id) {
        return this;
    }

    public AdNativeViewIdBuilder setAdChoicesPanelId(int id) {
        return this;
    }

    public AdNativeViewIdBuilder setPrivacyViewId(int id) {
        return this;
    }

    public AdNativeViewIdBuilder setMopubPrivacyViewId(int id) {
        return this;
    }
}
