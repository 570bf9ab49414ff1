/*
 * Opens the URI from its launching intent in a MyWebView, slides in from the bottom, and shows the
 * address and then the page title above the page. openUrl configures the view, with caching on for
 * a fresh load and off otherwise. It installs a page client that plays a click sound and a chrome
 * client that handles progress, window close and new windows. Dialog-type new windows become an
 * overlay popup in this activity. Other new windows load into an off-screen view that sends the
 * URL to an external app, this page or a new NewPageActivity.
 */
package com.garnotra.ec.webview.newpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resources.AnimRes;
import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.core.common.base.BaseActivity;

import com.garnotra.ec.webview.MyWebView;
import com.garnotra.ec.webview.BaseWebViewActivity;
import com.garnotra.ec.webview.ActivityWebViewClient;

import java.io.File;

public class NewPageActivity extends BaseWebViewActivity implements View.OnClickListener{

    private ProgressBar progressBar;
    private AudioManager audioManager;
    private MyWebView webView;

    /**
     * Chooses in openUrl between enabling cache and DOM storage, or clearing history and cache
     * with caching off.
     */
    protected boolean freshLoad = true;
    /**
     * Set by back actions and cleared at the next page start, so that page start skips its click
     * sound.
     */
    private boolean backNavigated = false;

    protected ActivityWebViewClient webViewClient;

    private TextView urlTextView;

    @Override
    public void finish(){
        super.finish();
        // Plays the bottom animations on closing as well as on opening.
        overridePendingTransition(AnimRes.bottom_in, AnimRes.bottom_out);
    }

    public void mallFinish(View v) {
        // Destroys the page view first; the view's own detach handler also calls destroy.
        webView.destroy();
        finish();
    }

    @Override
    public void onBackPressed() {
        backNavigated = true;
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch( view.getId())
        {
            default:

                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already set the main layout and run setupViews. The layout set here
        // replaces it, and the views below are looked up in the new one.
        setStatusBarBackground(getResources().getColor(ColorRes.colorPrimary));
        setContentView(LayoutRes.new_page_view);
        progressBar = (ProgressBar) findViewById(ViewIds.new_page_progressBar);
        // onCreate runs on the UI thread, so the runnable runs at once.
        runOnUiThread(new Runnable() {
            public void run() {
                overridePendingTransition(AnimRes.bottom_in, AnimRes.bottom_out);
            }
        });

        if(getIntent() != null) {

            Uri uri = getIntent().getData();

            // A launch without a data URI closes the activity right away.
            if(uri != null) {
                openUrl(uri.toString());
            } else {
                finish();
            }
        }
    }

    // 이전 페이지로 이동
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // webView is assigned only in openUrl, so this relies on a URI having been opened. When
        // the page has history, back goes one page back and marks the load as a back navigation.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            backNavigated = true;
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("JavascriptInterface")
    protected void openUrl(String uri){

        webView = (MyWebView) findViewById(ViewIds.wvContentWebView);
        urlTextView = (TextView) findViewById(ViewIds.txtCurrentPageUrl);
        // Shows the raw URI until the first finished page replaces it with the page title.
        urlTextView.setText(uri);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // 최초진입이 아닐경우에만 로딩전 히스토리와 캐쉬 클리어
        if (!freshLoad) {
            // Clears only when freshLoad is false, before the new settings and URL are applied.
            webView.clearHistory();
            webView.clearCache(true);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Together with automatic window opening, this sends page requests for new windows to
        // onCreateWindow below.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        String userAgent = getRepository().getUserAgent();
        webSettings.setUserAgentString(userAgent);

        // A fresh load serves cached content before the network and keeps an app cache in the
        // activity's cache directory, creating it if missing. Otherwise caching and DOM storage
        // are off and every resource comes from the network.
        if (freshLoad) {

            webSettings.setAppCacheEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

            File dir = getCacheDir();

            if (!dir.exists()) {
                dir.mkdirs();
            }

            webSettings.setAppCachePath(dir.getPath());

        } else {

            webSettings.setAppCacheEnabled(false);
            webSettings.setDomStorageEnabled(false);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        webViewClient = new ActivityWebViewClient(this) {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Flushes cookies after each page, then shows the main view's title, even when the
                // finished page is in a popup that shares this client.
                CookieSyncManager.getInstance().sync();

                urlTextView.setText(webView.getTitle());

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 뒤로 가기로 인한 로딩이 아닐 때만 효과음 재생
                if (!backNavigated) {
                    // Any page start not caused by a back action clicks once; the flag is then
                    // reset, so only one load is silenced.
                    audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
                }
                backNavigated = false;

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        };

        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the page dismisses a showing dialog. Returning false leaves the touch
                // to the view itself.
                if (getDialog() != null && getDialog().isShowing()) {
                    getDialog().dismiss();
                }
                return false;
            }
        });

        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // Closing the window from script finishes the activity.
                finish();
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {

                // Dialog windows appear as an overlay on this activity's content, inflated from
                // the same layout. Other windows load into a view that is never attached.
                if (isDialog) {

                    final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

                    View topview = inflater.inflate(LayoutRes.new_page_view, null);

                    MyWebView popupView = (MyWebView) topview.findViewById(ViewIds.wvContentWebView);
                    ImageView button = (ImageView) topview.findViewById(ViewIds.ivLeftBtn);

                    // The popup lies over the page until its close button is pressed.
                    ((ViewGroup) findViewById(android.R.id.content)).addView(topview);
                    // The close button removes the overlay from its parent and destroys its web
                    // view.
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((ViewGroup) topview.getParent()).removeView(topview);
                            popupView.destroy();
                        }
                    });

                    // The popup gets the main view's display settings but never uses the cache.
                    popupView.getSettings().setJavaScriptEnabled(true);
                    popupView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    popupView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
                    popupView.getSettings().setSupportMultipleWindows(true);
                    popupView.getSettings().setSupportZoom(true);
                    popupView.getSettings().setBuiltInZoomControls(true);
                    popupView.getSettings().setDisplayZoomControls(false);

                    popupView.getSettings().setLoadsImagesAutomatically(true);
                    popupView.getSettings().setUseWideViewPort(true);
                    popupView.getSettings().setLoadWithOverviewMode(true);
                    popupView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                    popupView.getSettings().setAppCacheEnabled(false);

                    String userAgent = getRepository().getUserAgent();
                    popupView.getSettings().setUserAgentString(userAgent);
                    popupView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                    // Exposes these objects to the popup's script under these names; the bridge
                    // forwards event JSON to the event tracker.
                    popupView.addJavascriptInterface(popupView.new PayAppInterface(), "KCPPayApp");
                    popupView.addJavascriptInterface(popupView.new PayPinInfoInterface(), "KCPPayPinInfo");
                    popupView.addJavascriptInterface(popupView.new PayPinRetInterface(), "KCPPayPinRet");

                    popupView.addJavascriptInterface(popupView.new JsBridge(), "PlusAppBridge");

                    ((WebView.WebViewTransport) resultMsg.obj).setWebView(popupView);

                    // The new view must be set on the transport before the message is sent;
                    // sending hands it to the page as the window it asked for.
                    resultMsg.sendToTarget();

                    // Shares the main client, so popup loads also play the click sound and refresh
                    // the title text.
                    popupView.setWebViewClient(webViewClient);

                } else {

                    // Built on the application context and never added to the layout; it exists
                    // only so its client sees the URL the new window starts with.
                    WebView newWeb = new MyWebView(getApplicationContext());

                    newWeb.getSettings().setSupportMultipleWindows(false);//멀티 윈도우 해제
                    newWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//자바스크립트 창
                    newWeb.getSettings().setJavaScriptEnabled(true);

                    ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWeb);
                    resultMsg.sendToTarget();

                    newWeb.setWebViewClient(new WebViewClient(){

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Returning false lets this view start loading, which triggers
                            // onPageStarted below.
                            return false;
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            Uri uri = Uri.parse(url);
                            String query = uri.getQuery();
                            // A query containing type=facebook or type=twitter goes to an external
                            // VIEW activity, and this view stops loading.
                            if (query != null && (query.contains("type=facebook") || query.contains("type=twitter"))) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                                view.stopLoading();
                            } else {
                                // The stack must hold more than five activities, with a
                                // NewPageActivity fifth from the top (index 1 of a 6-entry stack).
                                // Then the URL loads in this activity's page instead of stacking
                                // another activity.
                                if (BaseActivity.getActivityStack().size() > 5 && BaseActivity.getActivityStack().get(BaseActivity.getActivityStack().size() - 5).getLocalClassName().contains("newpage.NewPageActivity")) {
                                    webView.loadUrl(url);

                                } else {
                                    // Otherwise a new NewPageActivity opens the URL and the hidden
                                    // view stops.
                                    Intent intent = new Intent(NewPageActivity.this, NewPageActivity.class);
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                                    view.stopLoading();

                                }
                                super.onPageStarted(view, url, favicon);
                            }
                        }
                    });

                }
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Below 100 the bar shows the progress; at 100 it is hidden.
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);

                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.loadUrl(uri);
    }
}
