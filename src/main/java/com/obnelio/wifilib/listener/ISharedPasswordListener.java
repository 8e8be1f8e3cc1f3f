package com.obnelio.wifilib.listener;

/**
 * Told, on the main thread, how a lookup of shared passwords ended.
 */
public interface ISharedPasswordListener {
    void onGetPasswordSuccess();

    void onGetPasswordFail(String error);
}
