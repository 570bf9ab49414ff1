package com.garnotra.ec.main;

import app.core.common.base.BasePresenter;
import com.garnotra.ec.webview.ActivityWebViewClient;

/**
 * Methods the main web screen exposes to its presenter.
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
