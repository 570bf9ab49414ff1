/*
 * Hosts the intro screen: onCreate sets up a fullscreen window with a transparent status bar,
 * inflates the layout holding an IntroView and builds an IntroPresenter from this activity, the
 * repository and that view. It then runs the root check and loading, and hands the launch extras
 * to the presenter. When the settings screen opened by IntroView returns, onActivityResult either
 * finishes or starts the presenter once.
 */
package com.garnotra.ec.intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.core.common.base.BaseActivity;
import app.push.listener.AppSession;
import com.garnotra.ec.utils.AppUtils;

public class IntroActivity extends BaseActivity {
	private IntroView introView;
	private IntroPresenter presenter;

	private void initViews() {
		introView = findViewById(ViewIds.intro_view);
		presenter = new IntroPresenter(this, getRepository(), introView);
		checkRootedDevice();
		startLoading();
	}

	protected void checkRootedDevice() {
		presenter.checkRootedDevice();
	}

	protected void startLoading() {
		presenter.startLoading();
	}

	@Override
	protected void onClick(View v) {
		//no-op
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (isActivityClosed())
			return;

		// Only results carrying the view's security request code are handled. If
		// isUnknownSourcesEnabled still reports true the activity closes; otherwise the presenter
		// starts, unless isStarted says it already has.
		if (requestCode == introView.getSecurityRequestCode()) {
			if (AppUtils.getInstance().isUnknownSourcesEnabled(IntroActivity.this) == true)
				finish();
			else {
				if (!presenter.isStarted())
					presenter.start();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getRepository();

		AppSession.setIntroStarted(true);

		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));

		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.intro_activity);
		initViews();
		presenter.handleExtras(IntroActivity.this.getIntent().getExtras());
	}
}
