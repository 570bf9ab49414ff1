/*
 * Drives the intro screen through a chain of checks in which each passing step calls the next:
 * settings request, service notice, shop still offered, app version, push consent, then an
 * optional login-action dialog. After that, handleIntent starts the main screen with the launch
 * intent's extras and closes intro. A step that needs the user stops at a view dialog, and
 * contract methods such as onRetry, onUpdateConfirmed, onDialogClosed or onShopClosed resume the
 * chain. The push-consent step waits for two events, in either order.
 */
package com.garnotra.ec.intro;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import app.core.common.network.model.RequestTypes;
import app.network.ApiService;
import app.push.listener.AppSession;

import com.garnotra.ec.application.Cafe24SharedManager;
import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.main.MainWebActivity;
import com.garnotra.ec.multishop.model.MultiShopItem;
import com.garnotra.ec.pushsetting.PushType;
import com.garnotra.ec.utils.AppUtils;

import java.util.Locale;

/**
 * Runs the intro checks in order (settings, notice, shop, update, push consent, launch action) and
 * then hands over to the main screen.
 */
public class IntroPresenter implements IntroPresenterContract {
	private IntroActivity activity;
	private AppSession session;
	private IntroViewContract view;

	private boolean started;
	/**
	 * Set only by checkRootedDevice; once true, startLoading does nothing, so the rooted check
	 * must run first.
	 */
	private boolean rooted;
	private boolean forceUpdate;
	private LaunchSource launchSource = LaunchSource.NOBUNDLE;
	private String actionMessage;
	private MultiShopItem chosenShop;
	// Push consent: the dialog closes before the device update answers; both are awaited.
	private boolean pushDialogClosed;
	private Boolean pushUpdated;

	public IntroPresenter(IntroActivity activity, AppSession session, IntroView view) {
		this.activity = activity;
		this.session = session;
		this.view = view;
		view.setPresenter(this);
	}

	public void checkRootedDevice() {
		if (AppUtils.getInstance().isRooted()) {
			rooted = true;
			view.showRootedDialog();
		}
	}

	public void startLoading() {
		if (rooted) return;
		view.showLoading();
		view.loadIntroIcon();
		// start runs only in the else branch; with unknown sources enabled, the chain stays at
		// that dialog.
		if (AppUtils.getInstance().isUnknownSourcesEnabled(activity)) {
			view.showUnknownSourceDialog();
		} else {
			start();
		}
	}

	public boolean isStarted() {
		return started;
	}

	@Override
	public void start() {
		started = true;
		if (AppUtils.getInstance().isEmptyText(session.getPushToken())) {
			Cafe24SharedManager.getInstance().updatePushToken();
		}
		session.requestSettings(new ApiService.ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				checkNotice();
			}

			@Override
			public void onFailure(CommonErrorCode error) {
				// 0: no answer, 200: the server refused, other: an HTTP error worth retrying.
				if (error.getStatusCode() == 0) {
					view.showExitDialog();
				} else if (error.getStatusCode() == 200) {
					view.showFatalDialog(error.getDetail());
				} else {
					view.showRetryDialog(error.getDetail());
				}
			}
		});
	}

	@Override
	public void init(Bundle arguments) {
		handleExtras(arguments);
	}

	public void handleExtras(Bundle extras) {
		if (extras == null || extras.getString("CALL_TO_FROM") == null) {
			launchSource = LaunchSource.NOBUNDLE;
			return;
		}
		// valueOf needs the exact name of a LaunchSource constant; any other string throws
		// IllegalArgumentException.
		launchSource = LaunchSource.valueOf(extras.getString("CALL_TO_FROM"));
		actionMessage = extras.getString("message");
	}

	private void checkNotice() {
		if (session.isServiceClosed()) {
			view.showQuitDialog(session.getNoticeMessage());
			return;
		}
		checkShop();
	}

	private void checkShop() {
		// With no shop selected, getShopNo is the settings' first shop, so it is never "gone".
		String shopNo = session.getShopNo();
		// A stored shop is no longer in the list. If some shop matches the system locale's
		// language and country, the view offers to switch; otherwise it reports no shop. Either
		// way the chain stops here.
		if (shopNo != null && findShopByNo(shopNo) == null) {
			Locale locale = Resources.getSystem().getConfiguration().locale;
			if (findShop(locale.getLanguage(), locale.getCountry()) != null) {
				view.confirmLocale(locale);
			} else {
				view.showNoMoreShopDialog();
			}
			return;
		}
		checkUpdate();
	}

	private void checkUpdate() {
		String latest = session.getLatestVersion();
		// An empty latest version skips the check; otherwise isOlder decides, e.g. app 1.9 against
		// latest 1.10 shows the update dialog.
		if (!AppUtils.getInstance().isEmptyText(latest) && isOlder(session.getAppVersion(), latest)) {
			view.showUpdateDialog(session.getUpdateMessage(), session.getUpdateType());
			return;
		}
		checkPushConsent();
	}

	private void checkPushConsent() {
		if (!session.isPushConsentAsked()) {
			// Both flags are reset before each popup so an answer from an earlier round cannot let
			// afterPushConsent continue.
			pushDialogClosed = false;
			pushUpdated = null;
			view.showPushPopup();
			return;
		}
		checkLaunchAction();
	}

	private void checkLaunchAction() {
		// Only a LOGIN_ACTION_EVENT launch with a non-empty message shows the action dialog; every
		// other launch goes straight to handleIntent.
		if (launchSource == LaunchSource.LOGIN_ACTION_EVENT && !AppUtils.getInstance().isEmptyText(actionMessage)) {
			// Confirm keeps the action's ADDRESS (IntroView then calls handleIntent); cancel drops it.
			activity.setCancelAction(new Runnable() {
				@Override
				public void run() {
					// Removing ADDRESS from the activity's own intent makes handleIntent forward a
					// null ADDRESS to the main screen.
					activity.getIntent().removeExtra("ADDRESS");
					handleIntent(activity.getIntent());
				}
			});
			view.showActionDialog(actionMessage);
			return;
		}
		handleIntent(activity.getIntent());
	}

	private MultiShopItem findShopByNo(String shopNo) {
		for (MultiShopItem item : session.getShopList()) {
			if (shopNo.equals(item.getShopNo())) return item;
		}
		return null;
	}

	private MultiShopItem findShop(String lang, String country) {
		for (MultiShopItem item : session.getShopList()) {
			if (lang.equals(item.getLanguage()) && country.equals(item.getCountry())) return item;
		}
		return null;
	}

	/**
	 * Compares dotted version numbers part by part; missing parts count as 0.
	 */
	private static boolean isOlder(String current, String latest) {
		String[] a = current.split("\\.");
		String[] b = latest.split("\\.");
		// Trace: "1.2" against "1.2.0" pads the missing part with 0 and returns false, while "1.9"
		// against "1.10" stops at 9 < 10 and returns true. A non-numeric part such as "2b" makes
		// parseInt throw.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) return x < y;
		}
		return false;
	}

	@Override
	public MultiShopItem selectShop(String lang, String country) {
		// chosenShop is overwritten even with null, which later makes onShopClosed close the view
		// instead of restarting.
		chosenShop = findShop(lang, country);
		if (chosenShop != null) {
			session.setSelectedShop(chosenShop);
		}
		return chosenShop;
	}

	@Override
	public void handleIntent(Intent intent) {
		Intent it = new Intent(activity, MainWebActivity.class);
		it.putExtra("CALL_TO_FROM", intent.getStringExtra("CALL_TO_FROM"));
		it.putExtra("ADDRESS", intent.getStringExtra("ADDRESS"));
		it.putExtra("pushlinktype", intent.getStringExtra("pushlinktype"));
		it.putExtra("notificationID", intent.getIntExtra("notificationID", 0));
		it.putExtra("shop_no", intent.getStringExtra("shop_no"));
		activity.startActivity(it);
		view.hideLoading();
		view.closeView();
	}

	@Override
	public void setPushAgreed(boolean pushAgreed) {
		session.setPushEnabled(PushType.manual, pushAgreed);
		session.setPushEnabled(PushType.purchase, pushAgreed);
		session.setPushEnabled(PushType.promotion, pushAgreed);
		RequestTypes.ParamMap param = new RequestTypes.ParamMap();
		param.put("push_flag", pushAgreed ? "T" : "F");
		param.put("push_auto_flag", pushAgreed ? "T" : "F");
		param.put("push_auto_promotion_flag", pushAgreed ? "T" : "F");
		session.requestDeviceInfoUpdate(param, new ApiService.ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				// Consent counts as asked only after the server accepts it, so after a failed
				// update, a later pass through checkPushConsent shows the popup again.
				session.setPushConsentAsked(true);
				pushUpdated = true;
				afterPushConsent();
			}

			@Override
			public void onFailure(CommonErrorCode error) {
				pushUpdated = false;
				afterPushConsent();
			}
		});
	}

	@Override
	public void onDialogClosed() {
		pushDialogClosed = true;
		afterPushConsent();
	}

	private void afterPushConsent() {
		// Runs twice per round, once for each event. For example, if the dialog closes first,
		// pushUpdated is still null and this returns; then the server answer finds both set and
		// continues.
		if (!pushDialogClosed || pushUpdated == null) return;
		if (pushUpdated) {
			checkLaunchAction();
		} else {
			view.showReconnectDialog();
		}
	}

	@Override
	public void setForceUpdate(boolean flag) {
		forceUpdate = flag;
	}

	@Override
	public void onRetry() {
		start();
	}

	@Override
	public String getIntroImageUrl() {
		return session.getIntroImageUrl();
	}

	@Override
	public void onShopClosed() {
		// With a shop chosen through selectShop, the whole chain restarts from the settings
		// request; with none, the intro screen closes.
		if (chosenShop == null) {
			view.closeView();
		} else {
			start();
		}
	}

	@Override
	public void onUpdateConfirmed() {
		// An accepted update dialog resumes the chain at push consent without checking the version
		// again.
		checkPushConsent();
	}
}
