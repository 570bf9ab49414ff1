/*
 * Shows the app's open-source license page, a bundled HTML file, in a web view under a header bar.
 * onCreate sets the layout, status bar colour, slide-in animation and header, then loads the asset
 * page through setupWebView and calls the data and refresh hooks, which only pass through to the
 * base class. The web view client syncs cookies when a page finishes and plays one click sound.
 * Touching the page dismisses any open dialog, and a script closing the window finishes the
 * activity. Both back and the header's left button leave with a slide-right animation.
 */
package com.garnotra.ec.license;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.resources.AnimRes;
import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import com.garnotra.ec.webview.ActivityWebViewClient;
import com.garnotra.ec.webview.BaseWebViewActivity;
import com.garnotra.ec.webview.MyWebView;

/**
 *
 *   <b>LicenseActivity</b>
 *
 *  : 앱에서 사용되는 오픈소스 라이센스 웹뷰목록 페이지
 *
 * */


public class LicenseActivity extends BaseWebViewActivity {

	/**
	 * Assigned in setupWebView from the layout view, which is cast to MyWebView.
	 */
	private WebView webView ;
	protected ActivityWebViewClient webViewClient;
	protected AudioManager audioManager ;
	/**
	 * Read and set by the web view client's onPageStarted; once true it stays true for the life of
	 * this activity instance.
	 */
	private boolean soundPlayed = false ;

	@SuppressLint("JavascriptInterface")
	private void setupWebView(String url) {
	    /*
	    * WebView에 리소스를 로딩하기 위한 로직
	    * */

		webView = (MyWebView) findViewById(ViewIds.wvContentWebView);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		String userAgent = getRepository().getUserAgent();
		// The user agent is set before loadUrl, so the first request already uses it.
		webView.getSettings().setUserAgentString(userAgent);

		webViewClient = new ActivityWebViewClient(LicenseActivity.this) {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Cookies are synced before the base client handles the finished page.
				CookieSyncManager.getInstance().sync();
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The click sound plays on the first page start only.
				if (!soundPlayed) {
					audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
					soundPlayed = true ;
				}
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
				// Any touch on the page closes a visible dialog first; returning false leaves the
				// touch to the web view, so scrolling and links still work.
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
				// When page script closes the window, the whole activity closes with it.
				finish();
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				return super.onConsoleMessage(consoleMessage);
			}
		});
		webView.loadUrl(url);
	}

	@Override
	protected void requestPageData() {
	    super.requestPageData();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is set after super.onBackPressed has finished the activity, so it
		// replaces the exit animation.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				overridePendingTransition(AnimRes.push_right_in, AnimRes.push_right_out);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.license_view);

		setStatusBarBackground(getResources().getColor(ColorRes.colorPrimary));

		runOnUiThread(new Runnable() {
			@Override
			public void run() { overridePendingTransition(AnimRes.push_left_in, AnimRes.push_left_out); }
		});
		initHeader(findViewById(android.R.id.content), getString(ResourceIds.opensource_liencse), true, false, titleBarListener);
		// Loads license.html from the app's assets folder, not from the network.
		setupWebView("file:///android_asset/license.html");
		requestPageData();
		requestRefreshData();
	}

	@Override
	protected void requestRefreshData() {
		super.requestRefreshData();
	}

	@Override
	protected void onClick(View view) {
	    int vId = view.getId();

	    // The header's left button takes the same path as the system back key, including its
	    // slide-right animation.
	    if (vId == ViewIds.ivLeftBtn) onBackPressed();
	}
}
