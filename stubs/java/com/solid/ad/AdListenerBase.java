// Stand-in for the ad SDK com.solid.ad (not served): the callbacks of an ad request, each a no-op.
package com.solid.ad;

public class AdListenerBase<T> {
    public void onFailed(T ad, int errorCode, String errorMessage, Object platformError) {
    }

    public void onLoaded(T ad) {
    }

    public void onClicked(T ad) {
    }
}
