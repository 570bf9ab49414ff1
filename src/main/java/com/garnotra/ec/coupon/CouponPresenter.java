/*
 * Presenter contract for the coupon screen: handle a chosen coupon and reload the list.
 */
package com.garnotra.ec.coupon;

import android.view.View;

import app.core.common.base.BasePresenter;

interface CouponPresenter extends BasePresenter<BasePresenter> {
    void onCouponSelected(int pos, String downloadUrl, View v);

    void fetchCouponList();
}
