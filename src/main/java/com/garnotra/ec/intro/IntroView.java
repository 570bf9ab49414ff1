/*
 * Renders the intro screen and its dialogs for the presenter. Both constructors inflate the layout
 * and find the loading bar, and setPresenter must run before any dialog button is pressed, because
 * the listeners call back into the presenter. Every dialog method keeps the same order: return if
 * the host activity is finishing, pass the held dialog to dismissSafely, build a new one, store it
 * in the single dialog field and show it. The view must sit inside an IntroActivity, since those
 * methods cast its context to that class.
 */
package com.garnotra.ec.intro;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.resources.AppDrawables;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.dialog.CustomDialog;

import com.bumptech.glide.request.RequestOptions;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.MyGlideModule;
import com.garnotra.ec.utils.ThrottledClickListener;
import com.garnotra.ec.utils.ViewActivityResolver;

import java.util.Locale;

public class IntroView extends RelativeLayout implements IntroViewContract {
	/**
	 * The dialog most recently shown. Each show method replaces it, and both push-popup buttons
	 * reset it to null after a choice.
	 */
	private CustomDialog dialog;

	private IntroPresenterContract presenter;

	private RelativeLayout introLoadingBar;

	/**
	 * The constructor's context. Several dialog methods cast it to IntroActivity, so it must be
	 * that activity or the cast throws a ClassCastException.
	 */
	private Context context;

	public IntroView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLayout();
	}

	public IntroView(Context context) {
		super(context);
		this.context = context;
		initLayout();
	}

	public CustomDialog getDialog() {
		return dialog;
	}

	public RelativeLayout getIntroLoadingBar() {
		return introLoadingBar;
	}

	@Override
	public void hideLoading() {
		// GONE rather than INVISIBLE, so the bar also gives up its layout space; showLoading sets
		// it back to VISIBLE.
		introLoadingBar.setVisibility(View.GONE);
	}

	@Override
	public void showUnknownSourceDialog() {
		// Skipping the dialog on a finishing activity avoids showing a window on a screen that is
		// closing.
		if (((IntroActivity) getContext()).isFinishing()) return;

		AppUtils.getInstance().dismissSafely(dialog);

		dialog = AppUtils.getInstance().createDialogWithTitle(
				getContext(),
				getContext().getString(ResourceIds.can_not_running_app_because_checked_unknown_source_apps),
				getContext().getString(ResourceIds.confirm),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Opens the system security settings for a result, so IntroActivity can
						// recheck the setting when the user comes back.
						Intent intent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						// Request code 1 must match getSecurityRequestCode so IntroActivity recognises
						// the result.
						ViewActivityResolver.getActivity(IntroView.this).startActivityForResult(intent, 1);
					}
				});

		dialog.show();
	}

	@Override
	public void showPushPopup() {
		if (((IntroActivity) getContext()).isFinishing()) return;

		AppUtils.getInstance().dismissSafely(dialog);

		dialog = AppUtils.getInstance().createTitledTwoButtonDialog(
				getContext(),
				getContext().getString(ResourceIds.push_popup_title),
				getContext().getString(ResourceIds.push_popup_description),
				null,
				getContext().getString(ResourceIds.cancel),
				getContext().getString(ResourceIds.confirm),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// First listener: push is declined. The choice is recorded before
						// onDialogClosed, so the presenter already has it when it continues.
						presenter.setPushAgreed(false);
						dialog.dismiss();
						dialog = null;
						presenter.onDialogClosed();
					}

				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Second listener: push is accepted. As in the first, the field is cleared
						// so it no longer holds the closed dialog, and the choice is set before
						// onDialogClosed.
						dialog.dismiss();
						dialog = null;
						presenter.setPushAgreed(true);
						presenter.onDialogClosed();
					}
				}
		);

		dialog.show();
	}

	@Override
	public void showReconnectDialog() {
		if (((IntroActivity) getContext()).isFinishing()) return;

		AppUtils.getInstance().dismissSafely(dialog);

		dialog = AppUtils.getInstance().createDialogWithGravity(getContext(), getContext().getString(ResourceIds.please_reconnent), Gravity.CENTER, getContext().getString(ResourceIds.confirm),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The only button quits: the whole task moves to the background, then this
						// activity finishes.
						dialog.dismiss();
						((IntroActivity) context).moveTaskToBack(true);
						((IntroActivity) context).finish();
					}
				});

		dialog.show();
	}

	@Override
	public void loadIntroIcon() {
		ImageView imageView = findViewById(ViewIds.ivIntroIcon);
		String url = presenter.getIntroImageUrl();
		// Placeholder choice: with a null or empty URL the splash drawable stays as the
		// placeholder. With any non-empty URL, resId becomes 0 instead, so the splash is not shown
		// while the remote image loads. The splash remains the error image in both cases.
		int resId = AppDrawables.splash;

		if (url != null && url.length() > 0) {
			resId = 0;
		}

		RequestOptions options = new RequestOptions();
		options.placeholder(resId); //로딩중 표시될 이미지의 id
		options.error(AppDrawables.splash); //에러시 표시될 이미지의 id
		MyGlideModule.loadImage(context, url, options, null, imageView);

	}

	@Override
	public void closeView() {
		ViewActivityResolver.getActivity(this).finish();
	}

	/**
	 * Constant 1, which IntroActivity.onActivityResult compares against to pick out the result of
	 * the security settings screen.
	 */
	public int getSecurityRequestCode() {
		return 1;
	}

	@Override
	public void showRootedDialog() {
		if (((IntroActivity) getContext()).isFinishing()) return;

		AppUtils.getInstance().dismissSafely(dialog);

		dialog = AppUtils.getInstance().createDialogWithTitle(
				getContext(),
				getContext().getString(ResourceIds.can_not_running_app_because_rooted_phone),
				getContext().getString(ResourceIds.finish),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Same exit as the reconnect dialog, but the activity is resolved from
						// this view through ViewActivityResolver rather than from the stored
						// context.
						ViewActivityResolver.getActivity(IntroView.this).moveTaskToBack(true);
						ViewActivityResolver.getActivity(IntroView.this).finish();
					}
				});

		dialog.show();
	}

	@Override
	public void showExitDialog() {
		if (((IntroActivity) getContext()).isFinishing()) return;

		AppUtils.getInstance().dismissSafely(dialog);

		dialog = AppUtils.getInstance().createNetworkErrorDialog(context,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The network error button only finishes this activity; unlike the quit
						// and rooted dialogs, the task is not moved to the background.
						dialog.dismiss();
						((IntroActivity) getContext()).finish();
					}
				});

		dialog.show();
	}

	@Override
	public void showNoMoreShopDialog() {
		if (((IntroActivity) getContext()).isFinishing()) return;

		AppUtils.getInstance().dismissSafely(dialog);

		dialog = AppUtils.getInstance().createDialogWithGravity(
				context,
				context.getString(ResourceIds.no_more_shop),
				Gravity.CENTER_HORIZONTAL | Gravity.LEFT,
				context.getString(ResourceIds.confirm),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The presenter decides what follows once the shop dialog has been
						// dismissed.
						presenter.onShopClosed();
					}
				});

		dialog.show();
	}

	@Override
	public void showLoading() {
		introLoadingBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void showUpdateDialog(final String updateMessage, final int updateType) {
		if (((IntroActivity) context).isFinishing()) return;

		AppUtils.getInstance().dismissSafely(dialog);

		dialog = AppUtils.getInstance().createTwoButtonDialog(
				context,
				updateMessage,
				null,
				getContext().getString(ResourceIds.cancel),
				getContext().getString(ResourceIds.now_update),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// First listener: with type 2, the presenter is flagged for a forced
						// update and onUpdateConfirmed carries the flow on instead of closing. Any
						// other type just finishes.
						if (updateType == 2) {
							presenter.setForceUpdate(true);
							presenter.onUpdateConfirmed();
						} else {
							((IntroActivity) context).finish();
						}
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Second listener: type 2 also sets the force flag. Every type then calls
						// openPlayStore and finishes; for example, type 1 goes straight to
						// openPlayStore and finish.
						if (updateType == 2) {
							presenter.setForceUpdate(true);
						}
						AppUtils.getInstance().openPlayStore(context);
						((IntroActivity) context).finish();
					}
				});

		dialog.show();
	}

	@Override
	public void showQuitDialog(String noticeMessage) {
		if (((IntroActivity) getContext()).isFinishing()) return;

		AppUtils.getInstance().dismissSafely(dialog);

		dialog = AppUtils.getInstance().createDialogWithTitle(
				context,
				noticeMessage,
				getContext().getString(ResourceIds.finish),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						((IntroActivity) getContext()).moveTaskToBack(true);
						((IntroActivity) getContext()).finish();
					}
				});

		dialog.show();
	}

	@Override
	public void setPresenter(IntroPresenterContract presenter) {
		this.presenter = presenter;
	}



	public void initLayout() {
		// Inflates intro_view into this layout itself, so findViewById here can find the loading
		// bar and later ivIntroIcon.
		inflate(getContext(), LayoutRes.intro_view, this);
		introLoadingBar = (RelativeLayout) findViewById(ViewIds.rlIntroLoading);
	}

	@Override
	public void confirmLocale(final Locale locale) {
		if (((IntroActivity) context).isFinishing()) return;

		AppUtils.getInstance().dismissSafely(dialog);

		// Reuses the no_more_shop text. The button picks a shop from the locale's language and
		// country codes, for example "ko" and "KR" for Locale.KOREA, discarding the returned
		// MultiShopItem, and then reports the shop dialog closed.
		dialog = AppUtils.getInstance().createDialogWithGravity(context,
				getContext().getString(ResourceIds.no_more_shop),
				Gravity.CENTER_HORIZONTAL | Gravity.LEFT,
				getContext().getString(ResourceIds.confirm),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						presenter.selectShop(locale.getLanguage(), locale.getCountry());
						presenter.onShopClosed();
					}
				});

		dialog.show();
	}

	@Override
	public void setOnSingleClickListener(ThrottledClickListener throttledClickListener) {

	}

	@Override
	public void showActionDialog(String message) {
		if (((IntroActivity) context).isFinishing()) return;

		AppUtils.getInstance().dismissSafely(dialog);

		dialog = AppUtils.getInstance().createTwoButtonDialog(
				context,
				message,
				null,
				context.getString(ResourceIds.cancel),
				context.getString(ResourceIds.confirm),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// First listener: runs the activity's confirm action, then passes the
						// activity's current intent through handleIntent; the second listener only
						// runs the cancel action.
						dialog.dismiss();
						((IntroActivity) context).runConfirmAction(((IntroActivity) context).getConfirmAction());
						presenter.handleIntent(((IntroActivity) context).getIntent());
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						((IntroActivity) context).runCancelAction(((IntroActivity) context).getCancelAction());
					}
				});

		dialog.show();
	}

	@Override
	public void showFatalDialog(String message) {
		if (((IntroActivity) getContext()).isFinishing()) return;

		AppUtils.getInstance().dismissSafely(dialog);

		dialog = AppUtils.getInstance().createOneButtonDialog(
				context,
				message,
				context.getString(ResourceIds.confirm),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The single button's only outcome is finishing this activity.
						dialog.dismiss();
						((IntroActivity) getContext()).finish();
					}
				});

		dialog.show();
	}

	@Override
	public void showRetryDialog(String message) {
		if (((IntroActivity) context).isFinishing()) return;

		AppUtils.getInstance().dismissSafely(dialog);

		dialog = AppUtils.getInstance().createOneButtonDialog(
				context,
				message,
				getContext().getString(ResourceIds.confirm),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The button hands control back to the presenter through onRetry, and only
						// then dismisses the dialog.
						presenter.onRetry();
						dialog.dismiss();
					}
				});

		dialog.show();
	}

}
