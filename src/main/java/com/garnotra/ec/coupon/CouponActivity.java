/*
 * Screen that hosts the coupon list. `onCreate` inflates the layout, then `initViews` finds the
 * view and builds the presenter, and `presenter.init` starts the first load. The presenter calls
 * back into `requestCoupons` and `requestCouponHistory`, whose callbacks ignore their results.
 * `onNewIntent` shows the loading dialog and refetches the list. `onResume` re-checks the login
 * when auto-login is on, and clears the login info and rebuilds the views on one specific failure.
 */
package com.garnotra.ec.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.resources.AnimRes;
import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.core.common.base.BaseActivity;
import app.network.ApiService;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.utils.AppUtils;

public class CouponActivity extends BaseActivity {

    /**
     * The layout must hold, at `coupon_view`, a view that implements `CouponViewContract`, or this
     * cast fails.
     */
    private CouponViewContract couponView;
    private CouponPresenter presenter;

    private void initViews() {
        couponView = (CouponViewContract) findViewById(ViewIds.coupon_view);
        // Building the presenter calls `setPresenter` on the view, which inflates the view's
        // contents. So this must run after `setContentView`, and calling it again re-runs that
        // setup.
        presenter = new CouponPresenterImpl(this, couponView, getRepository());
    }

    @Override
    protected void onClick(View view) {
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Called from the presenter's `start`; success and failure are both ignored.
     */
    protected void requestCoupons() {
        checkLogin(new ApiService.ApiCallback() {
            @Override
            public void onSuccess(Object response) {

            }

            @Override
            public void onFailure(CommonErrorCode error) {
            }
        });
    }

    protected void requestCouponHistory() {
        requestMemberInfo(new ApiService.ApiCallback() {
            @Override
            public void onSuccess(Object response) {

            }

            @Override
            public void onFailure(CommonErrorCode error) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the slide-right exit animation after `super.onBackPressed` has begun finishing the
        // activity.
        CouponActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                overridePendingTransition(AnimRes.push_right_in, AnimRes.push_right_out);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarBackground(getResources().getColor(ColorRes.colorPrimary));
        setContentView(LayoutRes.coupon_activity);
        // `findViewById` in `initViews` needs the layout from the previous line; `presenter.init`
        // then runs `start`, which shows the loading dialog and fetches coupons.
        initViews();
        presenter.init(getIntent().getExtras());
        overridePendingTransition(AnimRes.push_left_in, AnimRes.push_left_out);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later `getIntent` calls see the new extras.
        setIntent(intent);
        // Closed by either callback of `fetchCouponList`.
        AppUtils.getInstance().showLoadingDialog(this);
        presenter.fetchCouponList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with `onActivityResumed` in `onResume`, so the repository can track whether this
        // screen is in the foreground.
        getRepository().onActivityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getRepository().isAutoLogin() && getRepository().isLoggedIn()) {
            // The tag is checked in onFailure so only this login-check request triggers the logout
            // path.
            setRequestTag("logincheck");
            checkLogin(new ApiService.ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    AppUtils.getInstance().dismissLoadingDialog();
                }

                @Override
                public void onFailure(CommonErrorCode error) {
                    AppUtils.getInstance().dismissLoadingDialog();
                    // Login info is cleared only when the tag is still "logincheck" and the
                    // error's status code is 200. The views are then rebuilt with a fresh
                    // presenter.
                    if (getRequestTag().equals("logincheck") && error.getStatusCode() == 200) {
                        getRepository().clearLoginInfo();
                        initViews();
                    }
                }
            });
            // Runs right after the login check is sent, without waiting for its reply, and only
            // when auto-login and a logged-in state both hold.
            updateSessionState(getSessionState());
        }
        getRepository().onActivityResumed();
    }

}
