/*
 * Loads a URL in a WebView built from the given Context and tells an IspConnctListener when a load
 * finishes on one fixed check-login page. connect calls initAdClickWebView, which first destroys
 * every WebView still reachable through the shared static set and then creates, registers and
 * configures a new one, so across all helpers only the latest WebView is kept. A single
 * WebViewClient loads every navigation in that same view. After each page finishes, it reduces the
 * page URL to host and path and compares the result with the fixed address.
 */
package com.obnelio.wifilib.wificore;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obnelio.commonlib.tools.L;
import com.obnelio.wifilib.listener.IspConnctListener;

import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class WifiConncetWebviewHelper {

    private WebView mWebView;
    private Context mContext;
    /**
     * Static, so it holds a soft reference to the WebView of the latest load by any helper; a new
     * load destroys the earlier ones and drops them from the set.
     */
    private static Set<SoftReference<WebView>> sWebViewRefSet = new HashSet<SoftReference<WebView>>();
    private WindowManager mWM;
    private IspConnctListener mListener;

    public static WifiConncetWebviewHelper newWebviewHelper(Context context) {
        return new WifiConncetWebviewHelper(context);
    }

    public WifiConncetWebviewHelper(Context context) {
        this.mContext = context;
        init();
    }

    /**
     * The constructor calls this, so mWM is already set before connect can run.
     */
    public void init() {
        mWM = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    public void connect(String url, IspConnctListener listener) {
        L.d("WifiCheckWebviewHelper test");
        L.d(url);
        // Each call builds a fresh WebView in place of the earlier ones. The listener is set before
        // loadUrl so callbacks from this load can see it.
        initAdClickWebView();
        mListener = listener;
        mWebView.loadUrl(url);
    }

    /**
     * A soft reference the collector has already cleared returns null and is skipped. Destroying
     * the old views before creating the new one keeps loads started by other helpers from running
     * alongside this one.
     */
    private void initAdClickWebView() {
        for (SoftReference<WebView> ref : sWebViewRefSet) {
            WebView webView = ref.get();
            if (webView != null) {
                webView.destroy();
            }
        }
        sWebViewRefSet.clear();
        mWebView = new WebView(mContext);
        sWebViewRefSet.add(new SoftReference<WebView>(mWebView));
        // JavaScript is enabled so login pages can run their scripts, and network images are
        // blocked so pages load without them.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(true);
        mWebView.setWebViewClient(mAdClickWebViewClient);
    }

    /**
     * One client instance per helper is reused by every WebView this helper creates, so
     * webViewPreviousState carries over from one load to the next.
     */
    private WebViewClient mAdClickWebViewClient = new WebViewClient() {

        // Holds the last event seen: PAGE_STARTED after onPageStarted and PAGE_REDIRECTED after
        // shouldOverrideUrlLoading. It is only logged.
        private int webViewPreviousState;
        private final int PAGE_STARTED = 0x1;
        private final int PAGE_REDIRECTED = 0x2;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            webViewPreviousState = PAGE_STARTED;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            L.d("shouldOverrideUrlLoading:" + url);
            webViewPreviousState = PAGE_REDIRECTED;
            // Loading the URL here and returning true keeps every redirect inside this same
            // WebView instead of handing it to the system.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            L.d("onPageFinished:" + url);
            L.d("webViewPreviousState" + webViewPreviousState);

            try {
                URL adURL = new URL(url);
                url = "http://" + adURL.getHost() + adURL.getPath();
                L.d(url);
                // Only this exact host and path calls onWebviewLoadFinish; any other page is just
                // logged. If mListener is null, nothing is called.
                if (url.equals("http://welcome2.wifi.id/authnew/login/check_login.php")) {
                    L.d("AIRPORT_WIFI");
                    if (mListener != null)mListener.onWebviewLoadFinish();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Errors are only logged. The listener is not told, so a failed load never reaches
            // onWebviewLoadFinish.
            super.onReceivedError(view, errorCode, description, failingUrl);
            L.d("onReceivedError:" + failingUrl + " " + errorCode + " " + description);

        }

    };


}
