/*
 * Runs the main web screen. onCreate looks up the page view and wraps it, together with the
 * repository, in a WebViewController, then installs session, settings and push-info callbacks
 * whose results feed that controller and view. Activity results, new intents, back presses and
 * clicks are routed to the controller or the page view. onResume registers the push and download
 * receivers and onPause unregisters them, and both also pause or resume the topmost WebView by
 * reflection. Most handlers use webView and webHelper without a null check, so they rely on
 * initialize having run in onCreate.
 */
package com.garnotra.ec.main;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.resources.ViewIds;
import app.core.common.base.BaseActivity;
import app.network.ApiService;
import app.sns.response.ResponseTypes;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.fcm.FcmConfig;
import com.garnotra.ec.setting.SettingActivity;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.webview.MyWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class MainWebActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Built in initialize around webView; clicks, results, intents and loaded data all end up
	 * here.
	 */
	private WebViewController       webHelper;
	private Cafe24WebViewView       webView;

	// WebView 의 인자 없는 메소드를 이름으로 호출 (새 창이 열려 있으면 마지막 새 창의 웹뷰에 적용)
	private void invokeWebViewMethod(String methodName) {
		if (getWebView() == null) return;
		try {
			// getMethod finds only a public method that takes no arguments, so the name must match
			// a WebView method exactly; a wrong name ends in the catch below and nothing is
			// called.
			Method m = WebView.class.getMethod(methodName);
			// While a stacked page exists, only the newest one receives the call and the main
			// content WebView is left alone.
			if (getWebView().getWebViewContainer() != null && getWebView().getWebViewContainer().getChildCount() > 0) {
				RelativeLayout v = getWebView().getNewWebViewList().get(getWebView().getNewWebViewList().size()-1).findViewById(ViewIds.rlNewPageWebViewArea);

				// The stacked page's WebView is taken as the first child of its area layout; a
				// null child skips the call.
				MyWebView webview = (MyWebView) v.getChildAt(0);
				if (webview != null) m.invoke(webview);

			} else {
				m.invoke(getWebView().getContentWebView());
			}
		} catch(NoSuchMethodException e) {
			e.printStackTrace();
		} catch(IllegalAccessException e) {
			e.printStackTrace();
		} catch(InvocationTargetException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public Cafe24WebViewView getWebView() {
		return webView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(app.resources.LayoutRes.main_activity);
		// initialize must run first, because the callbacks installed by the next two calls use
		// webHelper and webView.
		initialize();
		requestInitialData();
		refreshBottomMenu();
	}

	public void initialize() {
		webView = (Cafe24WebViewView) findViewById(ViewIds.web_view);
		webHelper = new WebViewController(this, getRepository(), webView);
		// Only the launching intent's extras reach init; intents that arrive later come through
		// onNewIntent.
		webHelper.init(getIntent().getExtras());
		applyStatusBarStyle(getRepository().isMainHost(),getRepository().getStatusBarColor(),getRepository().getStatusBarIconStyle());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 3 and 1000 share one branch. Case 4 itself starts the settings screen
		// under 1000, so that screen's result comes back through this branch.
		switch (requestCode) {
			case 1: {
				webHelper.handleActivityResult(resultCode, data);
				break;
			}
			case 3:
			case 1000: {
				// The push icon is refreshed from the repository on every result in this branch,
				// whether or not data came back.
				webView.setBottomMenuPushIcon(getRepository().getBottomMenuPushIcon());
				// Recent-product info goes to the page through the controller's scheme handler;
				// any exception is swallowed so the URL handling below still runs.
				try {
					if(getRepository().isRecentProductEnabled()) {
						webHelper.handleScheme("recentproduct://setinfo?simg_src="+getRepository().getRecentProductImage());
					}
				} catch(Exception e){}

				if(data != null && data.getExtras() != null) {
					String url = data.getExtras().getString("RETURN_URL");
					if(url != null) {
						int snsLoginType = data.getExtras().getInt("SNS_LOGIN_TYPE");
						// For SNS login type 5 the main page's current URL is added as
						// current_url, so a RETURN_URL r becomes r?current_url=<encoded current
						// URL>. Type 7 loads r straight into the content WebView and returns, and
						// any other type opens r unchanged.
						if(snsLoginType == 5) {
							Uri.Builder builder = Uri.parse(url).buildUpon();
							builder.appendQueryParameter("current_url", webHelper.getMainView().getContentWebView().getUrl());
							url = builder.build().toString();
						} else if(snsLoginType == 7) {
							webView.getContentWebView().loadUrl(url);
							return;
						}
						webView.openUrl(url);
					} else {
						// With no RETURN_URL, the login_update flag makes the page clear
						// sessionStorage and force a reload.
						boolean isUpdateLogin = data.getExtras().getBoolean("login_update");
						if(isUpdateLogin) {
							webView.getContentWebView().loadUrl("javascript: sessionStorage.clear();window.location.reload( true );");
						}
					}
				}
				break;
			}
			case 4: {
				webView.setBottomMenuPushIcon(getRepository().getBottomMenuPushIcon());
				if(data != null && data.getExtras() != null) {
					String url = data.getExtras().getString("RETURN_URL");
					if(url != null) {
						// Coupon URLs are not opened here. They go to SettingActivity as ADDRESS
						// with CALL_TO_FROM "SCHEME" under request code 1000, and REORDER_TO_FRONT
						// brings an existing instance forward.
						if(url.contains("://coupon")) {
							Intent it = new Intent(MainWebActivity.this, SettingActivity.class);
							it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							Bundle bundle = new Bundle();
							bundle.putString("CALL_TO_FROM", "SCHEME");
							bundle.putString("ADDRESS", url);
							it.putExtras(bundle);
							startActivityForResult(it, 1000);
							return;
						}

						webView.openUrl(url);
					}
				}
				break;
			}
			case 10000: {
				// WebView debugging needs API 23+ and overlay permission; without them the
				// repository flag is switched back off.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
					webView.enableWebViewDebug();
				} else {
					Toast.makeText(this, "webview debug를 하려면 옵션을 켜주세요", Toast.LENGTH_SHORT).show();
					getRepository().setWebViewDebugEnabled(false);
				}
				break;
			}
			default: super.onActivityResult(requestCode, resultCode, data); break;
		}
	}

	@Override
	public void onBackPressed() {
		int taskCount = BaseActivity.getActivityStack().size();
		// Only the last activity on the stack handles back itself: it closes an open overlay first
		// and otherwise passes back to the page view.
		if(taskCount != 1) {
			super.onBackPressed();
			return;
		}
		if(webHelper.isOverlayShown()) {
			webHelper.hideOverlay();
			return;
		}
		webView.handleBackPressed();
	}

	@Override
	public void onClick(View view) {
		webHelper.onClick(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to the page view only when both the content WebView and the container
		// exist; a true result consumes the key.
		if(getWebView().getContentWebView() != null && getWebView().getWebViewContainer() != null) {
			switch(keyCode) {
				case KeyEvent.KEYCODE_BACK: {
					if(getWebView().handleBackKey()) return true;
					return super.onKeyDown(keyCode, event);
				}
				default: {
					return super.onKeyDown(keyCode, event);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent. If the intent carries a link
		// list, that list is opened; otherwise the whole intent goes to the controller.
		setIntent(intent);
		ArrayList<ResponseTypes.LinkList.NameValue> nvlist = webHelper.parseLinkParams(intent);
		if(nvlist != null) {
			openLinkList(nvlist);
		} else {
			webHelper.handleIntent(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webHelper != null && webHelper.getPushReceiver() != null) {
			// This mirrors the registration in onResume. unregisterReceiver throws
			// IllegalArgumentException for a receiver that isn't registered, and that exception is
			// ignored.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(webHelper.getPushReceiver());
		}
		if (webHelper != null && webHelper.getDownloadReceiver() != null) {
			try {
				unregisterReceiver(webHelper.getDownloadReceiver());
			} catch (IllegalArgumentException e) {}
		}

		invokeWebViewMethod("onPause");
		// WebView.pauseTimers acts on every WebView in the process, and resumeTimers in onResume
		// undoes it.
		invokeWebViewMethod("pauseTimers");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webHelper != null && webHelper.getPushReceiver() != null) {
			LocalBroadcastManager.getInstance(this).registerReceiver(webHelper.getPushReceiver(),
				new IntentFilter(FcmConfig.getInstance().getBroadcastAction()));
		}

		webView.resumeWebView();

		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		if (webHelper != null && webHelper.getDownloadReceiver() != null) {
			registerReceiver(webHelper.getDownloadReceiver(), intentFilter);
		}

		invokeWebViewMethod("onResume");
		invokeWebViewMethod("resumeTimers");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Only installs the callbacks here; when they fire is decided by the base activity.
	 */
	protected void requestInitialData() {
		setSessionCallback(new ApiService.ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				// For the "logincheckweb" launch type a successful session result is ignored
				// completely, and the loading dialog is not dismissed.
				if(getLaunchType() != null && getLaunchType().equals("logincheckweb")) return;
				AppUtils.getInstance().dismissLoadingDialog();
				webHelper.onSessionLoaded(response);
			}
			@Override
			public void onFailure(CommonErrorCode error) {
				AppUtils.getInstance().dismissLoadingDialog();
				webView.showError(error);
			}
		});

		setSettingsCallback(new ApiService.ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				AppUtils.getInstance().dismissLoadingDialog();
				webHelper.onSettingsLoaded();
			}
			@Override
			public void onFailure(CommonErrorCode error) {
				AppUtils.getInstance().dismissLoadingDialog();
				// Failure also calls onSettingsLoaded, so the page continues whether or not
				// settings arrived.
				webHelper.onSettingsLoaded();
			}
		});

	}

	protected void refreshBottomMenu() {
		setPushInfoCallback(new ApiService.ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				webView.setBottomMenuPushIcon(getRepository().getBottomMenuPushIcon());
			}
			@Override
			public void onFailure(CommonErrorCode error) {}
		});
	}

	/**
	 * The main host draws edge to edge under a transparent status bar. Other hosts get colorString
	 * as the bar colour, and a null or unparseable value falls back to the fixed grey.
	 */
	public void applyStatusBarStyle(boolean isMainHost, String colorString, String iconStyle) {
		// These flags are read before the branch below changes the decor view, so the icon step
		// later starts from them and applies the result to the main_view layout, not to the decor
		// view.
		int uiOptions = getWindow().getDecorView().getSystemUiVisibility();

		if (isMainHost) {
			webView.updateProgressBar(webView.getProgressBar(), 8);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
		} else {
			webView.updateProgressBar(webView.getProgressBar(), 6);
			try {
				setStatusBarBackground(Color.parseColor(colorString));
			} catch(Exception e) {
				setStatusBarBackground(Color.parseColor("#5d5d5d"));
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// A null style counts as white. Only "dark", in any letter case, sets the
			// light-status-bar flag, which gives dark icons; every other value clears it.
			if(iconStyle == null) iconStyle = "white";
			View decor = findViewById(ViewIds.main_view);
			if (iconStyle.equalsIgnoreCase("dark")) {
				decor.setSystemUiVisibility(uiOptions | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			} else {
				decor.setSystemUiVisibility(uiOptions & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		}
	}

	@Override
	protected void openUrl(String url) {
		// A null URL loads the main page instead.
		if(url != null) {
			webView.openUrl(url);
		} else {
			webHelper.loadMainPage();
		}
	}

}
