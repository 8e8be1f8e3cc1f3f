package com.lorsatia.tbird.collector;

import android.content.Context;

import com.lorsatia.tbird.util.Logger;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects the device's data usage for a context.
 */
public class DataUsageCollector {

    private final Context context;

    public DataUsageCollector(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** The names of the device's network interfaces; none when they cannot be listed. */
    public static List<String> getInterfaceNames(Context context) {
        List<String> names = new ArrayList<>();
        try {
            // The context argument is not used. java.net lists every interface, loopback and
            // interfaces that are down included.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                names.add(networkInterface.getName());
            }
        } catch (SocketException e) {
            Logger.warn("DataUsageCollector", "Could not list interfaces. ex: " + e.getMessage());
        }
        return names;
    }
}
