/*
 * Runs the shop-switch screen. onCreate sets the status bar colour and layout, then builds the
 * presenter around the list view and calls presenter.init, which calls back into bindLoadCallbacks
 * and bindRefreshCallbacks. Only the settings callback acts: success restarts the app into the
 * chosen shop, and failure shows a dialog whose retry button requests settings again. The screen
 * slides in from the left and slides out to the right on back.
 */
package com.garnotra.ec.multishop;

import android.os.Bundle;
import android.view.View;

import app.core.common.Anims;
import app.core.common.Colors;
import app.core.common.Layouts;
import app.core.common.Strings;
import app.resources.ViewIds;
import app.core.common.base.BaseActivity;
import app.network.ApiService;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.utils.AppUtils;

public class MultiShopActivity extends BaseActivity {

	private MultiShopPresenter presenter;
	private MultiShopView shopView;

	private void initView() {
		shopView = findViewById(ViewIds.multishop_view);
		presenter = new MultiShopPresenterImpl(this, getRepository(), shopView);
	}

	/**
	 * Called by the presenter from start. The session callback installed here does nothing, so
	 * session results are ignored on this screen.
	 */
	protected void bindLoadCallbacks() {

		setSessionCallback(new ApiService.ApiCallback() {

			@Override
			public void onFailure(CommonErrorCode error) {

			}
			@Override
			public void onSuccess(Object response) {
			}
		});
		setSettingsCallback(new ApiService.ApiCallback() {

			@Override
			public void onSuccess(Object response) {
				presenter.restartApp();
			}
			@Override
			public void onFailure(CommonErrorCode error) {
				// A status of 200 and any other status differ only in the first button's label.
				// Both buttons dismiss the dialog, and retry re-requests settings through the same
				// listener, so this callback runs again on the next result.
				if(error.getStatusCode() == 200) {
					setDialog(AppUtils.getInstance().createTwoButtonDialog(
						MultiShopActivity.this, error.getDetail(), null,
						getString(Strings.finish), getString(Strings.retry),
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								getDialog().dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								getDialog().dismiss();
								getRepository().requestSettings(getApiListener());
							}
						}));
				} else {
					setDialog(AppUtils.getInstance().createTwoButtonDialog(
						MultiShopActivity.this, error.getDetail(), null,
						getString(Strings.cancel), getString(Strings.retry),
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								getDialog().dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								getDialog().dismiss();
								getRepository().requestSettings(getApiListener());
							}
						}));
				}

				// setDialog has already swapped in the new dialog, so this check looks at the
				// dialog just created.
				if(!getDialog().isShowing()) {
					getDialog().show();
				}
			}
		});
	}

	protected void bindRefreshCallbacks() {
		setPushInfoCallback(new ApiService.ApiCallback() {
			@Override
			public void onFailure(CommonErrorCode error) {

			}
			@Override
			public void onSuccess(Object response) {

			}
		});

	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The right-slide pair is set after super.onBackPressed has started the finish, so that
		// finish uses it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				overridePendingTransition(Anims.push_right_in, Anims.push_right_out);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarBackground(getResources().getColor(Colors.colorPrimary));
		setContentView(Layouts.multishop_activity);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				overridePendingTransition(Anims.push_left_in, Anims.push_left_out);
			}
		});
		// initView must come before init, because init is called on the presenter that initView
		// creates.
		initView();
		presenter.init(getIntent().getExtras());
	}

	@Override
	protected void onClick(View v) {

	}
}
