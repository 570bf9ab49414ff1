/*
 * Builds the shop list screen and its dialogs. setPresenter inflates the layout and header, and
 * setMultiShopListView attaches an adapter whose row taps open a confirm dialog; confirming calls
 * presenter.moveToShop. The reconnect and move dialogs share one dialog field, and each new dialog
 * dismisses the previous one. setOnClickListener and setOnTouchListener do nothing, so listeners
 * passed to them are dropped; the header gets the throttled listener instead.
 */
package com.garnotra.ec.multishop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.Layouts;
import app.core.common.Strings;
import app.resources.ViewIds;
import app.dialog.CustomDialog;

import com.garnotra.ec.multishop.model.MultiShopItem;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.ThrottledClickListener;

import java.util.ArrayList;

public class MultiShopView extends RelativeLayout implements MultiShopListView {

	private RecyclerView listView;
	private MultiShopPresenter presenter;
	private ThrottledClickListener clickListener;
	private CustomDialog dialog;
	private Context context;

	public MultiShopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public void showReconnectDialog() {
		// No dialog is shown once the activity is finishing.
		if(((MultiShopActivity)context).isFinishing())  return;

		// The previous dialog is dismissed before the field is overwritten, so it is not left
		// showing without a reference.
		AppUtils.getInstance().dismissSafely(dialog);
		dialog = AppUtils.getInstance().createDialogWithGravity(
			context,
			context.getString(Strings.please_reconnent),
			Gravity.CENTER,
			context.getString(Strings.confirm),
			new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
		dialog.show();
	}

	@Override
	public void setMultiShopListView(final ArrayList<MultiShopItem> shops) {
		// listView exists only after initLayout, which setPresenter runs, so this must come after
		// setPresenter. Each call replaces the layout manager and the adapter.
		listView.setLayoutManager(new LinearLayoutManager(context));
		final MultiShopAdapter adapter = new MultiShopAdapter(shops);
		listView.setAdapter(adapter);
		listView.setItemAnimator(new DefaultItemAnimator());
		adapter.setItemClickListener(new MultiShopAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, View view) {
				showMoveDialog(position);
			}
		});
		listView.setAdapter(adapter);

	}

	@Override
	public void setOnSingleClickListener(ThrottledClickListener clicks) {
		clickListener = clicks;
	}

	@Override
	public void setOnClickListener(OnClickListener clicks) {

	}

	@Override
	public void setOnTouchListener(OnTouchListener listener) {

	}

	/**
	 * Must run after setOnSingleClickListener, because the toolbar receives clickListener at this
	 * point. The presenter constructor calls them in that order.
	 */
	public void initLayout() {
		View view = inflate(getContext(), Layouts.multishop_view, this);
		// 상단 툴바
		((MultiShopActivity)context).initHeader(view, getContext().getString(Strings.shop_move), true, false, clickListener);
		listView = findViewById(ViewIds.recyclerView);
	}

	@Override
	public void setPresenter(MultiShopPresenter pPresenter) {
		presenter = pPresenter;
		initLayout();
	}

	public  void showMoveDialog(final int position){
		// position is captured for the confirm button; cancel only closes the dialog.
		if(((MultiShopActivity)context).isFinishing())  return;

		AppUtils.getInstance().dismissSafely(dialog);
		dialog = AppUtils.getInstance().createTwoButtonDialog(
			context, context.getString(Strings.move_selected_mall_Q),
			null, context.getString(Strings.cancel),
			context.getString(Strings.confirm),
			new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			},new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					presenter.moveToShop(position);
				}
			});
		dialog.show();
	}
}
