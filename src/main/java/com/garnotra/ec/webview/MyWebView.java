/*
 * WebView subclass that decides how URLs leave the page, links its touches and scrolling to a
 * parent SwipeRefreshLayout, and holds the JavaScript interface classes. shouldHandleUrl returns
 * true when it has dealt with a URL itself, by starting another app, opening a store page or
 * loading a fallback URL, and false when some launches fail. A touch-down turns the parent refresh
 * layout off, and an over-scroll clamped at an edge turns it back on, so pull-to-refresh only
 * starts once the page is at its limit.
 */
package com.garnotra.ec.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import shop.app.core.StringRes;
import app.analytics.EventTracker;
import payment.util.app.check.AppInstallChecker;

import java.net.URISyntaxException;

public class MyWebView extends WebView {

    // tag for logging
    private static final String TAG = MyWebView.class.getSimpleName();
    private OnScrollChangedCallback scrollCallback;
    private Context context;

    /**
     * 스크롤 이벤트 콜백 인터페이스
     */
    public interface OnScrollChangedCallback {
        void onScrolled(int l, int t, int oldl, int oldt);
    }


    public MyWebView(Context context) {
        super(context);
        new Handler();
        new Handler();
        this.context = context;
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Handler();
        new Handler();
        this.context = context;
    }

    /**
     * 페이지 교체 발생 여부를 결정하는 메소드
     * @param view	    : 웹뷰
     * @param url		: 주소
     */

    public boolean shouldHandleUrl(WebView view, String url) {

        Log.d(TAG, "[PayDemoActivity] called__test - url=[" + url + "]");

        // intent: URLs are parsed into an Intent and launched directly instead of being loaded in
        // the page.
        if (url.startsWith("intent")) {	//앱설치 체크를 먼저 합니다.

            Intent intent = null;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Adding BROWSABLE and clearing the component and selector limit the launch to
                // activities that accept browsable links, instead of a component named by the
                // page.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } catch (URISyntaxException e) {
                Log.d(TAG, "[PayDemoActivity] URISyntaxException=[" + e.getMessage() + "]");
                return false;
            }

            // When nothing can handle the intent, the store page for its package opens. Without a
            // package, the browser_fallback_url extra is loaded in this view. With neither, the
            // launch below is still tried.
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                String packagename = intent.getPackage();
                if (packagename != null) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + packagename)));
                    return true;
                }

                if (intent.getStringExtra("browser_fallback_url") != null) {
                    this.loadUrl(intent.getStringExtra("browser_fallback_url"));
                    return true;
                }
            }

            Intent excuteIntent;
            try {
                // With a data URI, only a plain VIEW of that URI is started, so the parsed
                // intent's extras and package are not passed on.
                if(intent.getDataString() != null) {
                    excuteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getDataString()));
                } else {
                    excuteIntent = intent;
                }

                context.startActivity(excuteIntent);
            } catch (ActivityNotFoundException e) {

                Log.d(TAG, "[PayDemoActivity] ActivityNotFoundException=[" + e.getMessage() + "]");
                return false;

            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
                return false;
            }

        } else {

            // Before handing this URL to another app, checks that its card app is installed. If it
            // is not, asks the user to install it and opens its store page.
            if (url.startsWith("mpocket.online.ansimclick")) {  // 삼성앱 카드 체크

                AppInstallChecker checker = new AppInstallChecker((Activity) context);
                if (!checker.isInstalled("kr.co.samsungcard.mpocket")) {
                    Toast.makeText(context, StringRes.please_retry_after_app_install, Toast.LENGTH_LONG).show();
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.samsungcard.mpocket")));
                    return true;
                }
            }

            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                if (url.contains("tstore://") || url.contains("vguardend://")) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Empty classes that are registered as JavaScript interfaces on popup windows; they declare no
     * methods.
     */
    public class PayAppInterface {}

    public class PayPinInfoInterface {}

    public class PayPinRetInterface {}

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return scrollCallback;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Destroys the WebView as soon as it leaves the window, so a detached instance cannot be
        // attached and used again.
        destroy();
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY,
                                  boolean clampedX, boolean clampedY) {

        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // A clamped scroll means the page hit an edge, which is when the parent's pull-to-refresh
        // may take over.
        if (clampedX || clampedY) {
            final ViewParent parent = getParent();
            if (parent instanceof SwipeRefreshLayout) {
                SwipeRefreshLayout srl = (SwipeRefreshLayout) parent;
                srl.setEnabled(true);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        super.onScrollChanged(l, t, oldl, oldt);
        OnScrollChangedCallback cb = getOnScrollChangedCallback();
        if (cb != null) {
            cb.onScrolled(l, t, oldl, oldt);
        }
    }

    /**
     * 웹 뷰와 SwipeRefreshLayout 간의 터치 충돌을 츨리하기 위해
     * 웹 뷰 영역에서 터치가 일어났을 경우 리프레시 레이아웃의 사용을 잠시 보류한다.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        super.onTouchEvent(event);

        // ACTION_DOWN turns the parent's refresh off until onOverScrolled turns it back on.
        // Returning true consumes every event, whatever super returned.
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:

                ViewParent parent = getParent();
                if (parent instanceof SwipeRefreshLayout) {
                    SwipeRefreshLayout srl = (SwipeRefreshLayout) parent;
                    srl.setEnabled(false);
                }
        }

        return true;
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback cb) {
        scrollCallback = cb;
    }

    /**
     * 자바스크립트 브릿지
     */
    public class JsBridge {


        /* 웹에서 전달한 데이터를 앱으로 보내주는 메소드 */
        @JavascriptInterface
        public void sendDatasToApp(String eventJson) {
            try {
                // The tracker is fetched only when peekInstance finds one. An exception while
                // dispatching is printed and swallowed, so it never reaches the page's JavaScript
                // call.
                if (EventTracker.peekInstance() != null) {
                    EventTracker.getInstance().dispatchEventJson(eventJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
