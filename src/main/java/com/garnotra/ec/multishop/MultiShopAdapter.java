/*
 * Binds shop rows for the list. Each row shows a flag and a localized label chosen from the item's
 * language and country, and a check mark appears on the row that matches the app's default locale.
 * The divider shows only on the last row. A tap on a row reaches the listener only when that row
 * is not the checked one. Each holder keeps the listener it was given at creation, so
 * setItemClickListener must be called before the RecyclerView creates its holders.
 */
package com.garnotra.ec.multishop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.AppDrawables;
import app.core.common.Layouts;
import app.core.common.Strings;
import app.resources.ViewIds;

import com.garnotra.ec.multishop.model.MultiShopItem;
import com.garnotra.ec.utils.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

public class MultiShopAdapter extends RecyclerView.Adapter<MultiShopAdapter.ItemHolder> {
	public static final class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private RelativeLayout itemLayout;
		private TextView nameText;
		private ImageView flagImage;
		private ImageView checkIcon;
		private ImageView divider;
		private OnItemClickListener clickListener;
		@Override
		public void onClick(View v) {
			// Only the current-locale row shows the check icon, so tapping that row does nothing;
			// other rows report getAdapterPosition.
			if(v.findViewById(ViewIds.ivMultiShopSelect).getVisibility() != View.VISIBLE){
				clickListener.onItemClick(getAdapterPosition(), v);
			}
		}

		private ItemHolder(View itemView, OnItemClickListener listener) {
			super(itemView);
			itemLayout = itemView.findViewById(ViewIds.rlMultiShopItem);
			nameText = itemView.findViewById(ViewIds.txtMultiShopName);
			flagImage = itemView.findViewById(ViewIds.ivFlag);
			checkIcon = itemView.findViewById(ViewIds.ivMultiShopSelect);
			divider = itemView.findViewById(ViewIds.ivItemEndLine);

			itemLayout.setOnClickListener(this);

			clickListener = listener;

		}
	}

	private ArrayList<MultiShopItem> items;
	private OnItemClickListener itemClickListener;

	public MultiShopAdapter(ArrayList<MultiShopItem> pItems) {
		items = pItems;
	}
	@Override
	public void onBindViewHolder(ItemHolder holder, int position) {

		// These locales are built only to compare codes. Matching is by language alone, so a "pt"
		// item of any country gets the Portugal flag.
		Locale spain = new Locale("es","ES");
		Locale portugal = new Locale("pt","BR");
		Locale vietnam = new Locale("vi","VN");
		Locale philippines = new Locale("en","PH");

		// Matches on language first. English splits into Philippines versus US, and Chinese splits
		// into China versus Taiwan, with any other country treated as Taiwan. An unlisted language
		// shows the shop's own name and no flag.
		if(items.get(position).getLanguage().equals(Locale.KOREA.getLanguage())) {
			holder.flagImage.setImageResource(AppDrawables.nflag_kr);
			holder.nameText.setText(Strings.language_korea);
		} else if(items.get(position).getLanguage().equals(Locale.ENGLISH.getLanguage())) {

			// Items must return non-null language and country codes, since equals is called on
			// them.
			if(items.get(position).getCountry().equals(philippines.getCountry())){
				holder.flagImage.setImageResource(AppDrawables.nflag_ph);
				holder.nameText.setText(Strings.language_philippines);
			} else {
				holder.flagImage.setImageResource(AppDrawables.nflag_us);
				holder.nameText.setText(Strings.language_english);
			}

		} else if(items.get(position).getLanguage().equals(Locale.CHINA.getLanguage())) {
			if(items.get(position).getCountry().equals(Locale.CHINA.getCountry())){
				holder.flagImage.setImageResource(AppDrawables.nflag_cn);
				holder.nameText.setText(Strings.language_china);
			} else{
				holder.flagImage.setImageResource(AppDrawables.nflag_tw);
				holder.nameText.setText(Strings.language_taiwan);
			}
		} else if(items.get(position).getLanguage().equals(Locale.JAPAN.getLanguage())) {
			holder.flagImage.setImageResource(AppDrawables.nflag_jp);
			holder.nameText.setText(Strings.language_japan);
		} else if(items.get(position).getLanguage().equals(spain.getLanguage())) {
			holder.flagImage.setImageResource(AppDrawables.nflag_es);
			holder.nameText.setText(Strings.language_spain);
		}else if(items.get(position).getLanguage().equals(portugal.getLanguage())) {
			holder.flagImage.setImageResource(AppDrawables.nflag_pt);
			holder.nameText.setText(Strings.language_portugal);
		}else if(items.get(position).getLanguage().equals(vietnam.getLanguage())) {
			holder.flagImage.setImageResource(AppDrawables.nflag_vn);
			holder.nameText.setText(Strings.language_vietnam);
		} else {
			// Holders are recycled, so the flag must be cleared here; otherwise a reused row would
			// keep the previous row's flag.
			holder.flagImage.setImageDrawable(null);
			holder.nameText.setText(items.get(position).getName());
		}

		// Both codes must match. With a default locale of en_US, the en/US row is checked and the
		// en/PH row is not.
		if(AppUtils.getInstance().getDefaultLocale().getLanguage().equals(items.get(position).getLanguage()) && AppUtils.getInstance().getDefaultLocale().getCountry().equals(items.get(position).getCountry())){
			holder.checkIcon.setVisibility(View.VISIBLE);
		} else{
			holder.checkIcon.setVisibility(View.GONE);
		}

		// Visibility is set in both branches because a recycled holder may come from the last row.
		if(position == items.size() - 1){
			holder.divider.setVisibility(View.VISIBLE);
		} else {
			holder.divider.setVisibility(View.GONE);
		}

	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(Layouts.multishop_item, null);
		// The listener is read now, so a later setItemClickListener call does not reach holders
		// that already exist.
		ItemHolder itemHolder = new ItemHolder(view, itemClickListener);
		view.setTag(itemHolder);
		return itemHolder;
	}

	public void setItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(int position, View view);
	}

}
