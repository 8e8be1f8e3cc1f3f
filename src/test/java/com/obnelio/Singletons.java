package com.obnelio;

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

    public static void reset() throws ReflectiveOperationException {
        clear(ZoomyWifiManager.class, "instance");
        clear(ZoomyDataHelper.class, "session");
        clear(DBService.class, "instance");
        GlobalContext.setAppContext(RuntimeEnvironment.getApplication());
    }

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
