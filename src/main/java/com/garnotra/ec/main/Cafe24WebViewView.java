/*
 * Hosts the main content web view, a stack of new windows layered over it in the same container, a
 * progress bar, a replaceable bottom toolbar and an error view. newWebViewList keeps the windows
 * in opening order. openNewWindow pushes onto it, closeNewWindow removes from it, and
 * handleBackKey pops the newest window before falling back to web history. Clicks on the toolbar
 * slots and the retry button go to the listener given by setOnSingleClickListener. That listener
 * must be set before setBottomToolbar, because the slots receive whatever listener is stored at
 * that moment.
 */
package com.garnotra.ec.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bottombar.BottomToolbar;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.garnotra.ec.R;
import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.ThrottledClickListener;
import com.garnotra.ec.utils.ViewActivityResolver;
import com.garnotra.ec.webview.MyWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Main web screen: the content web view (pull to refresh), new windows stacked over it, a
 * progress bar, the bottom toolbar and an error view with a retry button.
 */
public class Cafe24WebViewView extends RelativeLayout implements MainPresenter {

	/**
	 * Marks the badge view so later calls find and reuse it instead of adding a second dot.
	 */
	private static final String BADGE_TAG = "PUSH_BADGE";

	private ThrottledClickListener clickListener;
	private MyWebView contentWebView;
	private RelativeLayout webViewContainer;
	private ProgressBar progressBar;
	private RelativeLayout toolbarContainer;
	private View errorView;
	private BottomToolbar toolbar;
	/**
	 * Open windows, oldest first; the last entry is the topmost one and the one the back key
	 * closes.
	 */
	private final List<View> newWebViewList = new ArrayList<>();

	public Cafe24WebViewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.webview_view, this);
		SwipeRefreshLayout swipeRefresh = findViewById(ViewIds.swiperefresh);
		contentWebView = findViewById(ViewIds.wvContentWebView);
		webViewContainer = findViewById(ViewIds.webview_container);
		progressBar = findViewById(ViewIds.progressBar);
		toolbarContainer = findViewById(ViewIds.rlBottomToolbarContainer);
		errorView = findViewById(ViewIds.flErrorViewContainer);
		// Reloads and stops the spinner at once, without waiting for the page to finish loading.
		swipeRefresh.setOnRefreshListener(() -> {
			contentWebView.reload();
			swipeRefresh.setRefreshing(false);
		});
	}

	public MyWebView getContentWebView() {
		return contentWebView;
	}

	public ViewGroup getWebViewContainer() {
		return webViewContainer;
	}

	public List<View> getNewWebViewList() {
		return newWebViewList;
	}

	/** Opens a new window (a new_page_view over the content) and returns its web view. */
	public MyWebView openNewWindow() {
		// Inflated without attaching and then added, so the window becomes the container's last
		// child and sits on top of the content.
		final View window = LayoutInflater.from(getContext()).inflate(LayoutRes.new_page_view, webViewContainer, false);
		// The window's own left button closes only this window.
		window.findViewById(ViewIds.ivLeftBtn).setOnClickListener(v -> closeNewWindow(window));
		webViewContainer.addView(window);
		newWebViewList.add(window);
		// Depends on the layout putting the window's web view as the first child of
		// rlNewPageWebViewArea; the cast fails otherwise.
		return (MyWebView) ((ViewGroup) window.findViewById(ViewIds.rlNewPageWebViewArea)).getChildAt(0);
	}

	/** Closes the new window that holds this web view. */
	public void closeNewWindow(WebView webView) {
		// Matches by identity against each window's wvContentWebView; a web view found in no
		// window is ignored.
		for (View window : newWebViewList) {
			if (window.findViewById(ViewIds.wvContentWebView) == webView) {
				closeNewWindow(window);
				return;
			}
		}
	}

	private void closeNewWindow(View window) {
		// The list and the container are changed together, because handleBackKey uses the list to
		// know what is on screen.
		newWebViewList.remove(window);
		webViewContainer.removeView(window);
	}

	public void openUrl(String url) {
		// A new load clears any error view shown by an earlier failure.
		errorView.setVisibility(GONE);
		contentWebView.loadUrl(url);
	}

	/** Closes the last new window, else goes back; false when neither was possible. */
	public boolean handleBackKey() {
		// With two windows open, the first two back presses close them newest first. Only a third
		// press goes back in the content history, and once that history is empty the method
		// returns false.
		if (!newWebViewList.isEmpty()) {
			closeNewWindow(newWebViewList.get(newWebViewList.size() - 1));
			return true;
		}
		if (contentWebView.canGoBack()) {
			contentWebView.goBack();
			return true;
		}
		return false;
	}

	public void handleBackPressed() {
		// When neither a window nor history could take the back press, the hosting activity is
		// finished.
		if (!handleBackKey()) ViewActivityResolver.getActivity(this).finish();
	}

	public void resumeWebView() {
		contentWebView.onResume();
	}

	public void showError(CommonErrorCode error) {
		((TextView) findViewById(ViewIds.txtErrorMessage1)).setText(error.getDetail());
		// Stays visible until hideError or openUrl hides it.
		errorView.setVisibility(VISIBLE);
	}

	public void hideError() {
		errorView.setVisibility(GONE);
	}

	/** Shows or hides a plain badge on the toolbar's NOTIFICATION slot. */
	public void setBottomMenuPushIcon(boolean show) {
		// Needs setBottomToolbar to have run, since toolbar starts out null. A toolbar without a
		// NOTIFICATION slot makes this a no-op.
		LinearLayout slot = toolbar.findLayoutByTag("NOTIFICATION");
		if (slot == null) return;
		View badge = slot.findViewWithTag(BADGE_TAG);
		if (badge == null) {
			// The dot is created lazily on first show; hiding before any dot exists adds nothing.
			if (!show) return;
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(Color.RED);
			badge = new View(getContext());
			badge.setBackground(dot);
			badge.setTag(BADGE_TAG);
			// An 8 dp red circle, aligned to the top of the slot.
			int size = (int) AppUtils.getInstance().dpToPx(8, getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.gravity = Gravity.TOP;
			slot.addView(badge, params);
		}
		badge.setVisibility(show ? VISIBLE : GONE);
	}

	public void enableWebViewDebug() {
		WebView.setWebContentsDebuggingEnabled(true);
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void updateProgressBar(ProgressBar bar, int heightDp) {
		ViewGroup.LayoutParams params = bar.getLayoutParams();
		// The height arrives in dp and is converted to pixels through AppUtils before it is
		// applied.
		params.height = (int) AppUtils.getInstance().dpToPx(heightDp, getContext());
		bar.setLayoutParams(params);
	}

	public BottomToolbar getBottomToolbar() {
		return toolbar;
	}

	/** Replaces the toolbar; its slots get the click listener. */
	public void setBottomToolbar(BottomToolbar bottomToolbar) {
		// Drops the previous toolbar first, so repeated calls leave exactly one toolbar in the
		// container.
		toolbarContainer.removeAllViews();
		toolbar = bottomToolbar;
		toolbarContainer.addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		int[] slots = { ViewIds.llIndex1Area, ViewIds.llIndex2Area, ViewIds.llIndex3Area, ViewIds.llIndex4Area,
				ViewIds.llIndex5Area, ViewIds.llIndex6Area, ViewIds.llIndex7Area, ViewIds.llIndex8Area };
		// Each of the eight slot ids is looked up in the new toolbar and bound to the listener
		// stored at this moment.
		for (int id : slots) toolbar.findViewById(id).setOnClickListener(clickListener);
	}

	// The view never calls its presenter back.
	@Override
	public void setPresenter(MainWebView presenter) {
	}

	@Override
	public void setOnSingleClickListener(ThrottledClickListener listener) {
		clickListener = listener;
		// Only the retry button is bound here; the toolbar slots get the listener later, in
		// setBottomToolbar.
		findViewById(ViewIds.txtRetryBtn).setOnClickListener(listener);
	}
}
