package com.lorsatia.tbird.core.config;

/**
 * Settings of the SDK's network requests.
 */
public final class Constants {

    /** HTTP method of the Wi-Fi access check. */
    public static String requestMethod = "GET";

    /** The check server's body for an access point that is not open to the public. */
    public static String expectedResponse = "closed";

    /**
     * When set ("host:port"), every request goes to this server instead of the host its caller
     * names; runs and tests point it at a server on this machine.
     */
    public static String serverAddress = null;

    /**
     * Static, mutable fields only. A change applies to every request made after it.
     */
    private Constants() {
    }
}
