package com.garnotra.ec.multishop;

import java.util.ArrayList;

import app.core.common.base.BaseView;
import com.garnotra.ec.multishop.model.MultiShopItem;

// MultiShopPresenter 가 MultiShopListView 객체를 조작하기 위하여 사용
// MultiShopView 는 MultiShopListView 를 구현한다.

interface MultiShopListView extends BaseView<MultiShopPresenter> {
	/**
	 * Called when the device-info update for a shop move fails.
	 */
	void showReconnectDialog();
	/**
	 * Replaces the list content with the given shops.
	 */
	void setMultiShopListView(ArrayList<MultiShopItem> shops);
}
