package com.obnelio.wifi.instance;

/**
 * The host of the speed-test result page, which offers the other tools.
 */
public interface OpenToolsListener {
}
