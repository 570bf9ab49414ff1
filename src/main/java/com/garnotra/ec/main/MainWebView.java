package com.garnotra.ec.main;

import app.core.common.base.BasePresenter;
import com.garnotra.ec.webview.ActivityWebViewClient;

/**
 * Methods the presenter of the main web screen offers its view and activity.
 */
interface MainWebView extends BasePresenter<BasePresenter>{
	void loadUrl(final String url);
	boolean canGoBack();
	boolean isMenuShown();
	String getCurrentUrl();
	ActivityWebViewClient getWebViewHost();
	void reload();
	void showLoading();
	boolean isInForeground();
}
