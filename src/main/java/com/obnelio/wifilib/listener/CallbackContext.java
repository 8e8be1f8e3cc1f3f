package com.obnelio.wifilib.listener;

/**
 * The outcome of a WifiWizard call.
 */
public interface CallbackContext {
    void success(String message);

    void error(String message);
}
