package com.obnelio.commonlib.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's HTTP client: synchronous get and post for worker threads, and an asynchronous get whose
 * answer comes on the main thread.
 */
public final class OkHttpHelper {

    /**
     * The content type of every post body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpHelper instance;

    /**
     * One client serves every call, so connections and threads are shared. A connect over 10 s, or
     * a wait over 15 s between reads, fails the call.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    /**
     * Runs the async callbacks on the main thread, whichever thread OkHttp answers on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** code is the HTTP status, or 0 when the request failed. */
    public interface IResultCallBack {
        void getResult(int code, String response);
    }

    private OkHttpHelper() {
    }

    /**
     * Synchronized so two threads starting at once still get the same instance.
     */
    public static synchronized OkHttpHelper getInstance() {
        if (instance == null) {
            instance = new OkHttpHelper();
        }
        return instance;
    }

    /** The body of a successful answer, or null, also when the request fails. */
    public String get(String url) {
        try {
            return execute(new Request.Builder().url(url).build());
        } catch (IOException e) {
            return null;
        }
    }

    /** Posts a JSON body; the body of a successful answer, or null. */
    public String post(String url, String json) throws IOException {
        // Unlike get, a network failure is thrown here, not turned into null.
        return execute(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build());
    }

    private String execute(Request request) throws IOException {
        // The response is closed when this block ends, which frees the connection. For a status
        // outside 2xx the body is never read.
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        }
    }

    /**
     * The callback always runs on the main thread: code 0 and a null body on failure, else the
     * status and body, also for a status outside 2xx.
     */
    public void getAsync(String url, final IResultCallBack callBack) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callBack, 0, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read on OkHttp's thread, before the hop to the main thread.
                    deliver(callBack, response.code(), response.body().string());
                } finally {
                    // Closes the response even when reading the body throws.
                    response.close();
                }
            }
        });
    }

    private void deliver(final IResultCallBack callBack, final int code, final String body) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.getResult(code, body);
            }
        });
    }
}
