/*
 * Presenter for the coupon screen, built by `CouponActivity`. The constructor registers a
 * throttled click handler and then itself on the view. `init` calls `start`, which asks the
 * activity to check the login and member info, shows the loading dialog and fetches coupons for
 * the session's mall ID. A successful fetch hands the items to the view and a failed one shows the
 * error; both close the dialog. Choosing a coupon returns its URL as the activity result and
 * closes the screen.
 */
package com.garnotra.ec.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.resources.AnimRes;
import app.resources.ViewIds;
import app.push.listener.AppSession;
import app.provider.ServiceProvider;
import app.network.ApiService;
import app.sns.response.ResponseTypes;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.ThrottledClickListener;

public class CouponPresenterImpl implements CouponPresenter {

    private ResponseTypes.ElementList couponResponse;
    private CouponViewContract view;
    private Context context;
    private AppSession session;

    public CouponPresenterImpl(final CouponActivity context, CouponViewContract view, AppSession session) {
        this.context = context;
        this.view = view;
        // The listener must be set before `setPresenter`, because the view's `initView` passes it
        // to the header. In the other order, the header gets null.
        this.view.setOnSingleClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                onViewClicked(v);
            }
        });
        this.view.setPresenter(this);
        this.session = session;
    }

    /**
     * The constructor only accepts a `CouponActivity`, so this cast on `context` holds.
     */
    public void requestCouponHistory() {
        ((CouponActivity) context).requestCouponHistory();
    }

    @Override
    public void fetchCouponList() {
        ServiceProvider.provideApi(session).requestCouponList(session.getMallId(), new ApiService.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                AppUtils.getInstance().dismissLoadingDialog();
                // Assumes the coupon-list request always answers with an `ElementList`.
                couponResponse = (ResponseTypes.ElementList) response;
                view.setCouponListView(couponResponse.getItems());
            }

            @Override
            public void onFailure(CommonErrorCode error) {
                AppUtils.getInstance().dismissLoadingDialog();
                view.showError(error);
            }
        });
    }

    public void requestCoupons() {
        ((CouponActivity) context).requestCoupons();
    }

    public void onViewClicked(View v) {
        // Only the header's left button is handled; it behaves like the back key.
        if (v.getId() == ViewIds.ivLeftBtn) {
            ((CouponActivity) context).onBackPressed();
        }
    }

    @Override
    public void start() {
        requestCoupons();
        requestCouponHistory();
        //리스트에 쿠폰 리스트 붙이기
        AppUtils.getInstance().showLoadingDialog(context);
        fetchCouponList();
    }

    @Override
    public void init(Bundle savedInstanceState) {
        start();
    }

    @Override
    public void onCouponSelected(int pos, String downloadUrl, View v) {
        // let's return the RETURN_URL.
        Intent intent = new Intent();
        // Delivered to the activity that started this one for a result, under the key
        // "RETURN_URL".
        intent.putExtra("RETURN_URL", downloadUrl);
        ((CouponActivity) context).setResult(Activity.RESULT_OK, intent);
        ((CouponActivity) context).overridePendingTransition(AnimRes.bottom_in, AnimRes.bottom_out);
        ((CouponActivity) context).finish();
    }

}
