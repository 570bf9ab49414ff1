package com.garnotra.ec.pushbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.provider.ServiceProvider;
import app.push.model.PushBoxListDatas;
import app.push.model.PushNoti;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import com.garnotra.ec.R;
import com.garnotra.ec.fcm.PushMessage;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.MyGlideModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one push-box tab (0 mall news, 1 normal). Reports the push link on a row or share
 * click, and "push-message" on a benefit click.
 */
public class PushBoxAdapter extends RecyclerView.Adapter<PushBoxAdapter.PushBoxViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, String address, View view);
    }

    public interface ResultCallback {
        void onResult(boolean result);
    }

    private Context context;
    private PushBoxListDatas listDatas;
    private ArrayList<String> requestedPushNos;
    private int tab;
    private OnItemClickListener itemClickListener;

    public PushBoxAdapter(Context context, PushBoxListDatas listDatas, int tab) {
        this.context = context;
        this.listDatas = listDatas;
        // Taken from the list data at construction; a BUTTON_UPDATE bind replaces it from the
        // session.
        this.requestedPushNos = listDatas.getSuccessMileagePushNoList();
        this.tab = tab;
    }

    /**
     * The tag names the calling fragment ("FIRST_FRAGMENT"/"SECOND_FRAGMENT"); rows need only the
     * listener. Must be set before rows are created.
     */
    public void setOnItemClickListener(String fragmentTag, OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @NonNull
    @Override
    public PushBoxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pushbox_item, parent, false);
        return new PushBoxViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PushBoxViewHolder holder, int position) {
        PushNoti pushNoti = listDatas.getPushNotiData().get(position);
        PushMessage message = pushNoti.getPushData();
        holder.titleText.setText(message.getTitle());
        holder.contentsText.setText(message.getContents());
        // Dates use the list data's locale.
        holder.dateText.setText(AppUtils.getInstance().formatDate(listDatas.getLocale(), pushNoti.getRegDate(), false));
        // Both branches set visibility because holders are reused; otherwise a row would keep the
        // last item's state.
        if (AppUtils.getInstance().isEmptyText(message.getImageUrl())) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            MyGlideModule.loadImage(context, message.getImageUrl(), null, null, holder.image);
        }
        // External pushes link to their external URL, the others to the in-app link.
        holder.link = "external".equals(message.getLinkType()) ? message.getExternalUrl() : message.getInternalUrl();
        bindBenefitButton(holder, pushNoti);
    }

    @Override
    public void onBindViewHolder(@NonNull PushBoxViewHolder holder, int position, @NonNull List<Object> payloads) {
        // "BUTTON_UPDATE" follows a granted benefit: the presenter has saved a new requested list.
        if (payloads.contains("BUTTON_UPDATE")) {
            // Re-read so the button reflects the request the presenter just saved.
            requestedPushNos = ServiceProvider.provideSession(context).getStringList("key_push_mileage_request_flag");
            bindBenefitButton(holder, listDatas.getPushNotiData().get(position));
        } else {
            // Any other payload gets a full bind.
            onBindViewHolder(holder, position);
        }
    }

    /**
     * The button shows only for pushes with a benefit. The requested number is the one the tab's
     * fragment sends: the row's push number on mall news, the payload's on normal.
     */
    private void bindBenefitButton(PushBoxViewHolder holder, PushNoti pushNoti) {
        PushMessage message = pushNoti.getPushData();
        if (AppUtils.getInstance().isEmptyText(message.getBenefitType())) {
            holder.mileageButton.setVisibility(View.GONE);
            return;
        }
        String pushNo = tab == 0 ? pushNoti.getPushNo() : message.getPushNo();
        boolean requested = requestedPushNos.contains(pushNo);
        boolean expired = isExpired(message.getBenefitEndDate());
        holder.mileageButton.setVisibility(View.VISIBLE);
        // Requested takes precedence: a requested and expired benefit shows as complete.
        holder.mileageButton.setText(requested ? ResourceIds.benefit_request_complete
            : expired ? ResourceIds.benefit_expired : ResourceIds.benefit_request);
        // The button is clickable only while the benefit is neither requested nor expired.
        holder.mileageButton.setEnabled(!requested && !expired);
    }

    // The end date ("yyyy-MM-dd", time ignored) is the last day the benefit can be requested.
    private boolean isExpired(String endDate) {
        // A push without an end date never expires.
        if (AppUtils.getInstance().isEmptyText(endDate)) return false;
        long end = AppUtils.getInstance().parseDateToMillis(endDate, "yyyy-MM-dd");
        // A non-positive parse result counts as not expired.
        return end > 0 && end < AppUtils.getInstance().getTimeAfterDays(-1);
    }

    @Override
    public int getItemCount() {
        return listDatas.getPushNotiData().size();
    }

    public class PushBoxViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleText, contentsText, dateText, shareButton, mileageButton;
        private ImageView image;
        /**
         * Set on each bind; the row and share clicks report it.
         */
        private String link;

        public PushBoxViewHolder(View view) {
            super(view);
            titleText = view.findViewById(ViewIds.txtPushNotititle);
            contentsText = view.findViewById(ViewIds.txtPushNotiContents);
            dateText = view.findViewById(ViewIds.txtPushNotiDatetime);
            image = view.findViewById(ViewIds.pushnotiImg);
            shareButton = view.findViewById(ViewIds.txtShareBtn);
            mileageButton = view.findViewById(ViewIds.txtMileageBtn);
            view.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            mileageButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The fragments treat "push-message" as their benefit request.
            String address = v == mileageButton ? "push-message" : link;
            // The position may be RecyclerView.NO_POSITION when a click lands while the row is
            // being removed or rebound.
            itemClickListener.onItemClick(getAdapterPosition(), address, v);
        }
    }
}
