/*
 * Operations the intro presenter exposes to IntroView, whose dialog buttons report choices through
 * them (push consent, retry, update, shop closing, a chosen locale) and fetch the intro image URL.
 */
package com.garnotra.ec.intro;

import android.content.Intent;

import app.core.common.base.BasePresenter;
import com.garnotra.ec.multishop.model.MultiShopItem;

interface IntroPresenterContract extends BasePresenter<BasePresenter> {
	MultiShopItem selectShop(String lang, String country);

	void handleIntent(Intent intent);

	void setPushAgreed(boolean pushAgreed);

	void onDialogClosed();

	void setForceUpdate(boolean flag);

	void onRetry();

	String getIntroImageUrl();

	void onShopClosed();

	void onUpdateConfirmed();
}
