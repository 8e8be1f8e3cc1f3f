/*
 * Runs each request on a new thread named after the class. It builds an http URL from the host, or
 * from Constants.serverAddress when that is set, adds the API key header, reads the whole body and
 * passes it on. Statuses 200–299 go to onSuccess and all others to onFailure, always called on the
 * worker thread, not the caller's. An IOException logs a warning and reports status 0 with a null
 * body.
 */
package com.lorsatia.tbird.core.net;

import com.lorsatia.tbird.core.config.Constants;
import com.lorsatia.tbird.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends HTTP requests on a worker thread and hands the answer to a ResponseHandler.
 */
public final class HttpRequests {

    private static final String TAG = "HttpRequests";

    private HttpRequests() {
    }

    public static void sendRequest(final String method, final String host, final String path, final String apiKey,
                                   final ResponseHandler handler) {
        // The override is read once, before the thread starts, so changing it later does not
        // affect this request.
        final String server = Constants.serverAddress != null ? Constants.serverAddress : host;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL("http://" + server + "/" + path).openConnection();
                    connection.setRequestMethod(method);
                    // With redirects not followed, a 3xx arrives as its own status and goes to
                    // onFailure.
                    connection.setInstanceFollowRedirects(false);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestProperty("X-Api-Key", apiKey);
                    int status = connection.getResponseCode();
                    // Statuses below 400 read the input stream; 4xx and 5xx read the error stream,
                    // which may be null. readAll turns null into an empty array, so a bodiless 404
                    // gives onFailure(404, empty array).
                    byte[] body = readAll(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                    if (status >= 200 && status < 300) {
                        handler.onSuccess(status, body);
                    } else {
                        handler.onFailure(status, body);
                    }
                } catch (IOException e) {
                    Logger.warn(TAG, "Request failed. ex: " + e.getMessage());
                    handler.onFailure(0, null);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, TAG).start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        return out.toByteArray();
    }
}
