/*
 * Drives shop switching. The constructor gives the view a throttled click listener and then itself
 * as presenter. init calls start, which has the activity install its callbacks, loads the shop
 * list from the repository and hands it to the view. moveToShop sends push flags and the chosen
 * shop number, then either requests settings, whose success in the activity calls restartApp, or
 * restarts directly. context must be the MultiShopActivity, because several methods cast it.
 */
package com.garnotra.ec.multishop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.resources.ViewIds;
import app.push.listener.AppSession;
import app.network.ApiService;
import app.core.common.network.model.RequestTypes;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.intro.IntroActivity;
import com.garnotra.ec.multishop.model.MultiShopItem;
import com.garnotra.ec.pushsetting.PushType;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.ThrottledClickListener;

import java.util.ArrayList;

public class MultiShopPresenterImpl implements MultiShopPresenter {

	private MultiShopListView view;
	private Context context;
	private AppSession repository;
	/**
	 * Index into shops, the list cached by start. moveToShop reads the repository list again, so
	 * both lists must keep the same order.
	 */
	private int selectedIndex = 0;
	private ArrayList<MultiShopItem> shops;

	public MultiShopPresenterImpl(final Context context, AppSession repository, MultiShopView view){
		this.context = context;
		this.view = view;
		this.repository = repository;
		this.view.setOnSingleClickListener(new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View v) {
				MultiShopPresenterImpl.this.onClick(v);
			}
		});
		this.view.setPresenter(this);
	}

	@Override
	public void restartApp() {
		// Before any moveToShop, selectedIndex is 0, so a settings success at that point stores
		// the first listed shop.
		repository.setSelectedShop(shops.get(selectedIndex));
		Intent it = new Intent(context, IntroActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// IntroActivity starts in a fresh task, and every other activity is finished right after.
		context.startActivity(it);

		((MultiShopActivity)context).finishAllActivities();
	}

	public void onClick(View v) {
		int id = v.getId();
		if(id == ViewIds.ivLeftBtn) {
			((MultiShopActivity)context).onBackPressed();
		}
	}

	public void bindPrimaryCallbacks() {
		((MultiShopActivity)context).bindLoadCallbacks();
	}

	public void bindSecondaryCallbacks() {
		((MultiShopActivity)context).bindRefreshCallbacks();
	}

	@Override
	public void start() {
		bindPrimaryCallbacks();
		bindSecondaryCallbacks();

		shops = repository.getShopList();

		view.setMultiShopListView(shops);
	}

	@Override
	public void init(Bundle arguments) {
		start();
	}


	@Override
	public void  moveToShop(int position){
		RequestTypes.ParamMap param = new RequestTypes.ParamMap();
		// Each push setting is sent as "T" or "F"; auto login is always sent as "F".
		param.put("push_flag",         repository.isPushEnabled(PushType.manual) ?"T" : "F");
		param.put("push_auto_flag",     repository.isPushEnabled(PushType.purchase) ?"T" : "F");
		param.put("push_auto_promotion_flag",    repository.isPushEnabled(PushType.promotion) ?"T" : "F");
		param.put("auto_login_flag",    "F");
		param.put("shop_no", repository.getShopList().get(position).getShopNo());
		// Stored before the request, so restartApp uses this position whether it is reached
		// directly or through the settings callback.
		selectedIndex = position;
		AppUtils.getInstance().showLoadingDialog(context);
		((MultiShopActivity)context).requestDeviceInfoUpdate(param, new ApiService.ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				AppUtils.getInstance().dismissLoadingDialog();
				if(repository.isSettingsUpdateRequired()) {
					repository.requestSettings(((MultiShopActivity) context).getApiListener());
				} else {
					restartApp();
				}

			}
			@Override
			public void onFailure(CommonErrorCode error) {
				AppUtils.getInstance().dismissLoadingDialog();
				// On failure the repository is marked disconnected, while selectedIndex keeps the
				// new position.
				repository.setConnected(false);
				view.showReconnectDialog();
			}
		});

	}

}
