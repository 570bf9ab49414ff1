/*
 * View side of the coupon screen contract: show the coupon list, or show a failed request.
 */
package com.garnotra.ec.coupon;

import app.core.common.base.BaseView;
import app.push.model.CouponData;

import com.garnotra.ec.common.CommonErrorCode;

import java.util.ArrayList;

interface CouponViewContract extends BaseView<CouponPresenter> {
    /**
     * In `CouponView`, a null or empty list shows the empty state.
     */
    void setCouponListView(ArrayList<CouponData> items);
    void showError(CommonErrorCode error);
}
