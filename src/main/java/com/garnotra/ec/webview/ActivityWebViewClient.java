package com.garnotra.ec.webview;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.analytics.EventTracker;

/**
 * Web view client of the app's screens: http(s) pages load in the view and are reported to the
 * event tracker; other schemes are handed to MyWebView.shouldHandleUrl.
 */
public class ActivityWebViewClient extends WebViewClient {

    protected final Activity activity;

    public ActivityWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            EventTracker.getInstance().onUriOpened(activity, Uri.parse(url));
            // false lets the WebView load the page itself.
            return false;
        }
        // The cast requires this client to be set only on a MyWebView; its answer decides whether
        // the WebView skips the URL.
        return ((MyWebView) view).shouldHandleUrl(view, url);
    }
}
