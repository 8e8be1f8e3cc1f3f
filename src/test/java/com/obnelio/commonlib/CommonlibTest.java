/*
 * Exercises commonlib's HTTP helper and its database-backed session records under Robolectric,
 * calling Singletons.reset before each test so the singletons are bound to the current
 * Application. The HTTP test runs a JDK HttpServer on a loopback port that echoes back the method
 * and the body; asynchronous callbacks are awaited by sleeping and draining the main looper in
 * turns. The second test opens a session in DBService, then drives Record first with 0 and then
 * with 1 to close it.
 */
package com.obnelio.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obnelio.Singletons;
import com.obnelio.commonlib.database.DBService;
import com.obnelio.commonlib.database.WifiBean;
import com.obnelio.commonlib.network.OkHttpHelper;
import com.obnelio.commonlib.tools.PreferenceHelper;
import com.obnelio.wifilib.ZoomyWifiConstant;
import com.obnelio.wifilib.utils.Record;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonlibTest {

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
    }

    @Test
    public void httpCallsReachALoopbackServer() throws Exception {
        // Port 0 lets the system pick a free port; base below is built from the port actually
        // bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads the request body one byte at a time until -1; a GET sends no body, so its echo
            // is "GET " with a trailing space.
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            byte[] answer = (exchange.getRequestMethod() + " " + body).getBytes(StandardCharsets.UTF_8);
            // The length announced in the headers equals the number of bytes written after it.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            OkHttpHelper http = OkHttpHelper.getInstance();
            assertEquals("GET ", http.get(base + "/echo"));
            assertEquals("POST {\"a\":1}", http.post(base + "/echo", "{\"a\":1}"));
            // A missing page is no body.
            assertNull(http.get(base + "/missing"));

            AtomicReference<String> answer = new AtomicReference<>();
            http.getAsync(base + "/echo", (code, response) -> answer.set(code + " " + response));
            // Polls up to 100 times at 20 ms, about two seconds, draining the main looper on each
            // pass so that a callback posted there can run.
            for (int i = 0; i < 100 && answer.get() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("200 GET ", answer.get());
        } finally {
            // stop(0) sits in finally so the server closes even when an assertion fails;
            // afterwards the same base URL refuses connections, which the check below relies on.
            server.stop(0);
        }
        // A refused connection reaches the callback as code 0.
        AtomicReference<Integer> failure = new AtomicReference<>();
        OkHttpHelper.getInstance().getAsync(base + "/echo", (code, response) -> failure.set(code));
        for (int i = 0; i < 100 && failure.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Integer.valueOf(0), failure.get());
    }

    @Test
    public void recordWritesASessionsTrafficThroughDbService() {
        DBService db = DBService.getInstance(RuntimeEnvironment.getApplication());
        db.insertSession(3, "Cafe", "aa:bb:cc:dd:ee:ff", "2026-01-01 10:00:00");
        Record record = new Record(RuntimeEnvironment.getApplication());
        // With 0 as its first argument the session stays unfinished; the call with 1 below
        // finishes it.
        record.getValue(0, 3);
        assertTrue(db.getFinishedSessions().isEmpty());
        record.getValue(1, 3);

        List<WifiBean> sessions = db.getFinishedSessions();
        assertEquals(1, sessions.size());
        WifiBean session = sessions.get(0);
        assertEquals("Cafe", session.getSsid());
        assertEquals("2026-01-01 10:00:00", session.getLogin_time());
        assertFalse(session.getLogout_time().isEmpty());
        // The traffic counted at exit has to be at least the traffic counted at login.
        assertTrue(session.getExitData() >= session.getLoginData());
        // Logout moves on to the next session id.
        assertEquals(4, PreferenceHelper.getInt(ZoomyWifiConstant.PrefKey.WIFI_UID, 0));
    }
}
