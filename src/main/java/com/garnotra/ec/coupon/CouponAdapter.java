/*
 * RecyclerView adapter over a list of `CouponData` that the caller owns. `onCreateViewHolder`
 * inflates one row and gives the holder the click listener set at that moment. `onBindViewHolder`
 * copies the coupon's name, benefit, period and URL into the holder. A tap on the row area, the
 * receive text or the download image reports the holder's position and stored URL to that
 * listener.
 */
package com.garnotra.ec.coupon;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.push.model.CouponData;

import java.util.ArrayList;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {

    /**
     * The caller's list is kept by reference, so `getItemCount` and binding always read its
     * current contents.
     */
    private ArrayList<CouponData> coupons;

    // 리사이클러뷰의 아이템 클릭 리스너
    public interface ItemClickListener {
        /**
         * `target` receives the coupon URL stored in the tapped row's holder.
         */
        void onItemClick(int pos, String target, View view);
    }

    // 클릭 리스너 선언
    private ItemClickListener itemClickListener;

    public CouponAdapter(ArrayList<CouponData> coupons) {
        this.coupons = coupons;
    }

    @Override
    public void onBindViewHolder(CouponViewHolder couponViewHolder, final int pos) {
        // 아이템 레이아웃 내 각 위젯들에 리스트의 번째 객체 대입
        couponViewHolder.titleText.setText(coupons.get(pos).getCouponName());
        // Benefit and period text go into the second and third text views, under the title.
        couponViewHolder.objectText.setText(coupons.get(pos).getBenefitValue());
        couponViewHolder.periodText.setText(coupons.get(pos).getPeriod());
        // Kept in the holder, so a click reports the URL of the coupon most recently bound to that
        // row.
        couponViewHolder.downloadUrl = coupons.get(pos).getCouponUrl();
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // With a null parent, the inflater does not apply the row root's layout parameters.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.coupon_item, null);
        // The listener is captured here, so it must be set before the first layout pass creates
        // holders. Holders made earlier keep a null listener.
        CouponViewHolder couponViewHolder = new CouponViewHolder(view, itemClickListener);
        // The holder is stored as the view's tag, so it can be found from the row view.
        view.setTag(couponViewHolder);
        return couponViewHolder;
    }

    // 아이템 클릭 리스너 추가
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class CouponViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ItemClickListener itemClickListener;
        private LinearLayout itemArea;
        private TextView titleText, objectText, periodText, receiveText;
        private String downloadUrl;
        private ImageView downloadImage;

        public CouponViewHolder(View view, ItemClickListener itemClickListener) {
            super(view);
            itemArea = (LinearLayout) view.findViewById(ViewIds.rlCouponArea1);
            titleText = (TextView) view.findViewById(ViewIds.txtCouponTitle);
            objectText = (TextView) view.findViewById(ViewIds.txtCouponObject);
            periodText = (TextView) view.findViewById(ViewIds.txtCouponPeriod);
            receiveText = (TextView) view.findViewById(ViewIds.txtReceive);
            downloadImage = (ImageView) view.findViewById(ViewIds.ivDownImage);
            itemArea.setOnClickListener(this);
            receiveText.setOnClickListener(this);
            downloadImage.setOnClickListener(this);
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            // `getAdapterPosition` can be `RecyclerView.NO_POSITION` (-1) when the row was removed
            // but layout has not run yet.
            itemClickListener.onItemClick(getAdapterPosition(), downloadUrl, v);
        }
    }
}
