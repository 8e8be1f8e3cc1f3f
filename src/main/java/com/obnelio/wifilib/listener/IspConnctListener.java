package com.obnelio.wifilib.listener;

/**
 * Told when the portal login page has finished loading.
 */
public interface IspConnctListener {
    void onWebviewLoadFinish();
}
