package com.obnelio;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.obnelio.commonlib.database.DBService;
import com.obnelio.commonlib.tools.GlobalContext;
import com.obnelio.wifilib.database.ZoomyDataHelper;
import com.obnelio.wifilib.wificore.ZoomyWifiManager;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric keeps static fields from test to test, while each test gets a new Application: the
 * process-wide singletons are dropped so that each test builds them on its own Application.
 */
public final class Singletons {

    private Singletons() {
    }

    /**
     * Call this before a test uses these singletons; a renamed field fails with
     * NoSuchFieldException.
     */
    public static void reset() throws ReflectiveOperationException {
        Object manager = get(ZoomyWifiManager.class, "instance");
        if (manager != null) {
            // It listens on the Application that made it; when that is this test's, it stops.
            try {
                ((Context) get(manager, "context")).unregisterReceiver(
                        (BroadcastReceiver) get(manager, "receiver"));
            } catch (IllegalArgumentException notThisApplications) {
                // Made for an earlier test's Application.
            }
        }
        // Cleared only after the unregister, which reads the old instance's fields.
        clear(ZoomyWifiManager.class, "instance");
        clear(ZoomyDataHelper.class, "session");
        clear(DBService.class, "instance");
        // GlobalContext gets this test's Application before the manager is made again.
        GlobalContext.setAppContext(RuntimeEnvironment.getApplication());
        // As the Application does at start.
        ZoomyWifiManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * A Class owner reads a static field and any other object its own field. Only fields declared
     * on that exact class are found, not inherited ones.
     */
    private static Object get(Object owner, String name) throws ReflectiveOperationException {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // For static fields only: Field.set ignores the null owner for statics.
        field.set(null, null);
    }
}
