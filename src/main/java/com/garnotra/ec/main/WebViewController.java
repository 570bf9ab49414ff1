/*
 * Configures every web view the screen shows, routes toolbar and retry clicks, and turns non-HTTP
 * links into app actions. The constructor builds the web view client, gives the view its click
 * listener and sets up the content web view. init builds the toolbar, adds the permission overlay
 * when the session asks for it, and shows the popup. The first session load opens the launch
 * address or the main page. Windows that pages open are set up the same way and share the same web
 * view client and chrome client. State kept between callbacks is the waiting file-chooser
 * callback, the launch address and whether the first page was opened.
 */
package com.garnotra.ec.main;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.bottombar.BottomToolbar;
import app.permission.view.PermissionView;
import app.popup.FullscreenPopup;
import app.popup.PopupOptions;
import app.push.listener.AppSession;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.sns.response.ResponseTypes;

import com.garnotra.ec.coupon.CouponActivity;
import com.garnotra.ec.pushbox.PushNotiBoxActivity;
import com.garnotra.ec.setting.SettingActivity;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.ThrottledClickListener;
import com.garnotra.ec.webview.ActivityWebViewClient;
import com.garnotra.ec.webview.MyWebView;

import java.util.ArrayList;

/**
 * Drives the main web screen: web view setup, bottom toolbar, app schemes, popup, permission
 * overlay, downloads and the push receiver.
 */
public class WebViewController implements MainWebView {

	/**
	 * Prefix of the link a page uses to report the recent product; everything after it is taken as
	 * the image address.
	 */
	private static final String RECENT_PRODUCT = "recentproduct://setinfo?simg_src=";

	private final Activity activity;
	private final AppSession session;
	private final Cafe24WebViewView view;
	private final ActivityWebViewClient webViewClient;
	private ValueCallback<Uri[]> fileCallback;
	private PermissionView permissionView;
	/**
	 * Address from the launch extras; the first session load opens it in place of the main page.
	 */
	private String pendingAddress;
	/**
	 * Set by the first session load, so later loads only refresh the push badge.
	 */
	private boolean pageOpened;

	private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(context, ResourceIds.download_complete, Toast.LENGTH_SHORT).show();
		}
	};

	private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the badge flag from the session again on each push broadcast.
			view.setBottomMenuPushIcon(session.getBottomMenuPushIcon());
		}
	};

	private final WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView webView, int newProgress) {
			ProgressBar bar = view.getProgressBar();
			bar.setProgress(newProgress);
			// The bar hides only once progress reaches 100; at 99 it is still visible.
			bar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		}

		@Override
		public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			// The new window gets the same settings, bridge and clients as the content view. The
			// WebViewTransport hands it back to the requesting page, and returning true accepts
			// the request.
			MyWebView window = view.openNewWindow();
			setupWebView(window);
			((WebView.WebViewTransport) resultMsg.obj).setWebView(window);
			resultMsg.sendToTarget();
			return true;
		}

		@Override
		public void onCloseWindow(WebView window) {
			// Closes the window whose page asked to be closed; one not in the window stack is
			// ignored.
			view.closeNewWindow(window);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
			// A chooser still waiting is answered with null before being replaced, so no callback
			// is left unanswered.
			if (fileCallback != null) fileCallback.onReceiveValue(null);
			fileCallback = callback;
			// Request code 1; handleActivityResult is what answers the stored callback.
			activity.startActivityForResult(params.createIntent(), 1);
			return true;
		}
	};

	public WebViewController(Activity activity, AppSession session, Cafe24WebViewView view) {
		this.activity = activity;
		this.session = session;
		this.view = view;
		webViewClient = new ActivityWebViewClient(activity) {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// http and https load through the parent client; every other scheme goes to
				// handleScheme and is kept from loading.
				if (url.startsWith("http://") || url.startsWith("https://")) return super.shouldOverrideUrlLoading(webView, url);
				handleScheme(url);
				return true;
			}
		};
		// setPresenter does nothing in the view. The click listener must be set here, before init
		// builds the toolbar, so the toolbar slots receive it.
		view.setPresenter(this);
		view.setOnSingleClickListener(new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View v) {
				WebViewController.this.onClick(v);
			}
		});
		setupWebView(view.getContentWebView());
	}

	private void setupWebView(MyWebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportMultipleWindows(true);
		settings.setUserAgentString(session.getUserAgent());
		// Each set-up web view exposes its own JsBridge to pages under the name PlusAppBridge.
		webView.addJavascriptInterface(webView.new JsBridge(), "PlusAppBridge");
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
		webView.setDownloadListener(this::download);
	}

	private void download(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setMimeType(mimeType);
		// Sends the page's cookies and user agent, so the download runs with the same session as
		// the page.
		request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
		request.addRequestHeader("User-Agent", userAgent);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// Saved under the public Downloads folder, with a name guessed from the URL, the content
		// disposition and the MIME type.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));
		((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}

	@Override
	public void init(Bundle extras) {
		// The toolbar comes first, and the overlay is added after it as a full-size last child, so
		// the overlay covers both the toolbar and the web content.
		buildToolbar();
		if (extras != null) pendingAddress = extras.getString("ADDRESS");
		if (session.isShowPermissionView()) {
			permissionView = new PermissionView(activity);
			view.addView(permissionView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		showPopup();
	}

	@Override
	public void start() {
		loadMainPage();
	}

	private void buildToolbar() {
		view.setBottomToolbar(new BottomToolbar(activity, session.getBottomBarStyle()));
		view.setBottomMenuPushIcon(session.getBottomMenuPushIcon());
	}

	private void showPopup() {
		final PopupOptions options = session.getPopupOptions();
		// No popup without options, or when the session marks it hidden.
		if (options == null || session.isPopupHidden()) return;
		final FullscreenPopup popup = new FullscreenPopup(activity, true);
		// The first listener hides the popup for the configured period, the second only closes it,
		// and the third closes it and then opens its link if there is one.
		popup.presentWithListeners(v -> {
			// "Not again": for today with period DAY, else for good.
			session.setPopupHidden(options.getPeriod());
			popup.dismiss();
		}, v -> popup.dismiss(), v -> {
			popup.dismiss();
			if (!AppUtils.getInstance().isEmptyText(options.getLinkUrl())) view.openUrl(options.getLinkUrl());
		});
		popup.show();
	}

	public void onSessionLoaded(Object response) {
		// Only the first call opens a page. With ADDRESS present it opens that address; with
		// ADDRESS empty it loads the default URL.
		if (!pageOpened) {
			pageOpened = true;
			if (!AppUtils.getInstance().isEmptyText(pendingAddress)) view.openUrl(pendingAddress);
			else loadMainPage();
		}
		// The badge is refreshed on every session load, not only the first.
		view.setBottomMenuPushIcon(session.getBottomMenuPushIcon());
	}

	public void onSettingsLoaded() {
		// Rebuilds the toolbar so that new settings, such as its style, take effect.
		buildToolbar();
	}

	public void loadMainPage() {
		view.openUrl(session.getDefaultUrl());
	}

	public void onClick(View v) {
		// Retry hides the error view before reloading.
		if (v.getId() == ViewIds.txtRetryBtn) {
			view.hideError();
			reload();
			return;
		}
		// Toolbar slots are told apart by the prefix of their String tag; views without a String
		// tag are ignored.
		if (!(v.getTag() instanceof String)) return;
		String tag = (String) v.getTag();
		MyWebView web = view.getContentWebView();
		if (tag.startsWith("PREVIOUS")) {
			// Goes through handleBackKey, so the newest new window closes before the content goes
			// back in history.
			view.handleBackKey();
		} else if (tag.startsWith("NEXT")) {
			if (web.canGoForward()) web.goForward();
		} else if (tag.startsWith("HOME")) {
			loadMainPage();
		} else if (tag.startsWith("REFRESH")) {
			reload();
		} else if (tag.startsWith("SHARE")) {
			AppUtils.getInstance().shareText(activity, "app", web.getUrl(), null);
		} else if (tag.startsWith("SETTINGS")) {
			// Settings uses request code 3 and the push box uses 4, the same codes handleScheme
			// uses.
			activity.startActivityForResult(new Intent(activity, SettingActivity.class), 3);
		} else if (tag.startsWith("NOTIFICATION")) {
			activity.startActivityForResult(new Intent(activity, PushNotiBoxActivity.class), 4);
		} else {
			// Custom entries are tagged link code + slot index.
			String link = session.getCustomMenuItems().get(tag.charAt(tag.length() - 1) - '0').getLink();
			if (AppUtils.getInstance().isEmptyText(link)) return;
			view.openUrl(link);
		}
	}

	/**
	 * recentproduct:// stores the recent product; the app's scheme (the mall id) opens the coupon
	 * list, push box or settings; anything else goes to MyWebView.shouldHandleUrl.
	 */
	public void handleScheme(String url) {
		if (url.startsWith(RECENT_PRODUCT)) {
			String image = url.substring(RECENT_PRODUCT.length());
			session.setRecentProductImage(image);
			session.setRecentProductId(Uri.parse(image).getLastPathSegment());
			buildToolbar();
			return;
		}
		Uri uri = Uri.parse(url);
		// The scheme is matched against the mall id ignoring case. An unknown host under that
		// scheme falls through to shouldHandleUrl like any other scheme.
		if (session.getMallId().equalsIgnoreCase(uri.getScheme())) {
			if ("coupon".equals(uri.getHost())) {
				activity.startActivityForResult(new Intent(activity, CouponActivity.class), 3);
				return;
			} else if ("pushbox".equals(uri.getHost())) {
				activity.startActivityForResult(new Intent(activity, PushNotiBoxActivity.class), 4);
				return;
			} else if ("setting".equals(uri.getHost())) {
				activity.startActivityForResult(new Intent(activity, SettingActivity.class), 3);
				return;
			}
		}
		view.getContentWebView().shouldHandleUrl(view.getContentWebView(), url);
	}

	/** The file chooser's answer (request 1). */
	public void handleActivityResult(int resultCode, Intent data) {
		// Ignores the result when no chooser is waiting. Otherwise it answers exactly once,
		// passing null on cancel or when no data URI came back, and clears the callback.
		if (fileCallback == null) return;
		fileCallback.onReceiveValue(resultCode == Activity.RESULT_OK && data != null && data.getData() != null
				? new Uri[]{data.getData()} : null);
		fileCallback = null;
	}

	/** The query parameters of the intent's data URI; null when there are none. */
	public ArrayList<ResponseTypes.LinkList.NameValue> parseLinkParams(Intent intent) {
		Uri uri = intent.getData();
		if (uri == null || uri.isOpaque() || uri.getQueryParameterNames().isEmpty()) return null;
		ResponseTypes.LinkList links = new ResponseTypes.LinkList();
		ArrayList<ResponseTypes.LinkList.NameValue> list = new ArrayList<>();
		for (String name : uri.getQueryParameterNames()) {
			list.add(links.new NameValue(name, uri.getQueryParameter(name)));
		}
		return list;
	}

	public void handleIntent(Intent intent) {
		String address = intent.getStringExtra("ADDRESS");
		if (!AppUtils.getInstance().isEmptyText(address)) view.openUrl(address);
	}

	public boolean isOverlayShown() {
		// The overlay counts as shown only while it still has a parent, which hideOverlay removes.
		return permissionView != null && permissionView.getParent() != null;
	}

	public void hideOverlay() {
		// Call only while isOverlayShown is true; the overlay exists only when init created it.
		permissionView.hideForever();
		view.removeView(permissionView);
	}

	public Cafe24WebViewView getMainView() {
		return view;
	}

	public BroadcastReceiver getDownloadReceiver() {
		return downloadReceiver;
	}

	public BroadcastReceiver getPushReceiver() {
		return pushReceiver;
	}

	@Override
	public void loadUrl(final String url) {
		view.openUrl(url);
	}

	@Override
	public boolean canGoBack() {
		return view.getContentWebView().canGoBack();
	}

	@Override
	public boolean isMenuShown() {
		return view.getBottomToolbar().isShown();
	}

	@Override
	public String getCurrentUrl() {
		return view.getContentWebView().getUrl();
	}

	@Override
	public ActivityWebViewClient getWebViewHost() {
		return webViewClient;
	}

	/** Reloads the page, or opens the main page when none was loaded yet. */
	@Override
	public void reload() {
		// Before any page has loaded, getUrl is null, so a refresh opens the main page instead of
		// reloading nothing.
		if (getCurrentUrl() == null) loadMainPage();
		else view.getContentWebView().reload();
	}

	@Override
	public void showLoading() {
		AppUtils.getInstance().showLoadingDialog(activity);
	}

	@Override
	public boolean isInForeground() {
		return AppUtils.getInstance().isAppInForeground(activity);
	}
}
