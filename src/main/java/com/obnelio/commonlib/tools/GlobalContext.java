package com.obnelio.commonlib.tools;

import android.content.Context;

import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * The application context, set by the Application class at start, and the UDP socket that the LAN
 * device scan sends its probes from.
 */
public final class GlobalContext {

    private static Context appContext;
    private static DatagramSocket socket;

    private GlobalContext() {
    }

    public static void setAppContext(Context context) {
        // Keeps the application context, not the caller's, so this static field never holds an
        // activity alive.
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        // Null until setAppContext has run.
        return appContext;
    }

    /** One shared socket, made on first use; null when no socket can be opened. */
    public static synchronized DatagramSocket getSocket() {
        // A closed socket is replaced, so a caller that closes it gets a fresh one on the next
        // call.
        if (socket == null || socket.isClosed()) {
            try {
                socket = new DatagramSocket();
            } catch (SocketException e) {
                L.e(e);
            }
        }
        return socket;
    }
}
