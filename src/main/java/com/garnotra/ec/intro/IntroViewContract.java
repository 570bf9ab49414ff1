/*
 * Commands the intro presenter issues to its view: showing or hiding the loading bar, loading the
 * intro icon, closing the screen, and opening dialogs whose buttons report back through
 * IntroPresenterContract.
 */
package com.garnotra.ec.intro;

import app.core.common.base.BaseView;

import java.util.Locale;

interface IntroViewContract extends BaseView<IntroPresenterContract> {
	void hideLoading();

	void showUnknownSourceDialog();

	void showPushPopup();

	void showReconnectDialog();

	void loadIntroIcon();

	void closeView();

	void showRootedDialog();

	void showExitDialog();

	void showNoMoreShopDialog();

	void showLoading();

	void showUpdateDialog(String message, int updateType);

	void showQuitDialog(String message);

	void confirmLocale(Locale locale);

	void showActionDialog(String message);

	void showFatalDialog(String message);

	void showRetryDialog(String message);
}
