/*
 * Shop-switch actions: move to a listed shop and restart into it.
 */
package com.garnotra.ec.multishop;

import app.core.common.base.BasePresenter;

interface MultiShopPresenter extends BasePresenter<BasePresenter> {
	void moveToShop(int position);
	void restartApp();
}
