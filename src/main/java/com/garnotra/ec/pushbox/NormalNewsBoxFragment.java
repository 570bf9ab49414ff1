/*
 * Shows the normal-news tab of the push box. It mirrors the mall-news fragment with tab index 1
 * and the tag "SECOND_FRAGMENT". Benefit requests here need no login but do need both purchase and
 * promotion push turned on, and they send the push data's push number as the id. When it binds a
 * non-empty list, it records in the repository that normal pushes exist, and it selects its own
 * tab if the mall-news list is empty. On back it sets result code 4 with resultIntent, which is
 * null unless a link was clicked.
 */
package com.garnotra.ec.pushbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.push.model.PushBoxListDatas;
import app.push.model.PushNoti;
import app.ec.core.ui.BaseFragment;

import com.garnotra.ec.pushsetting.PushType;
import com.garnotra.ec.utils.AppUtils;

import java.util.ArrayList;

public class NormalNewsBoxFragment extends BaseFragment implements BaseFragment.BackPressHandler {
    private RecyclerView recyclerView;
    private ArrayList<PushNoti> boxItems;
    /**
     * Set only by a link click; otherwise it is null when onBackPressed passes it to setResult.
     */
    private Intent resultIntent;
    private PushBoxController presenter;

    public static NormalNewsBoxFragment newInstance() {
        return new NormalNewsBoxFragment();
    }

    public void setupRecyclerView() {
        recyclerView = rootView.findViewById(ViewIds.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        ((PushNotiBoxActivity) getActivity()).getRepository().getShopNo();
    }

    /**
     * Called from onActivityCreated; a null or empty list only shows the empty area.
     */
    protected void bindAdapter() {
        if (boxItems != null && boxItems.size() > 0) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Passes the requested-id list that requestBenefit appends to after each successful
            // request.
            PushBoxListDatas listItemDatas =
                new PushBoxListDatas(boxItems, ((PushNotiBoxActivity) getActivity()).getRepository().getLocale(), ((PushNotiBoxActivity) getActivity()).getRepository()
                    .getStringList("key_push_mileage_request_flag"));
            PushBoxAdapter pushBoxAdapter =
                new PushBoxAdapter(getActivity(), listItemDatas, 1);
            recyclerView.setAdapter(pushBoxAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // "SECOND_FRAGMENT" is also the tag under which the presenter adds this fragment.
            pushBoxAdapter.setOnItemClickListener("SECOND_FRAGMENT", new PushBoxAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, String address, View view) {
                    if (address.contains("push-message")){
                        // Both purchase and promotion push must be on. If only one of them is on,
                        // the normal-tab message is shown and nothing is requested.
                        if (((PushNotiBoxActivity) getActivity()).getRepository().isPushEnabled(PushType.purchase) && ((PushNotiBoxActivity) getActivity()).getRepository().isPushEnabled(PushType.promotion)){
                            AppUtils.getInstance().showLoadingDialog(getContext());
                            // The push data's push number is sent as the push id and is therefore what gets
                            // recorded in the requested-id list. The mall-news tab uses the
                            // PushNoti's own push number instead.
                            presenter.requestBenefit(boxItems.get(
                                    position).getPushData().getBenefitType(), boxItems.get(position).getPushData().getPushNo(), new PushBoxAdapter.ResultCallback() {
                                        @Override
                                        public void onResult(boolean result) {
                                            if (result){
                                                // Defers the partial "BUTTON_UPDATE" rebind of the
                                                // tapped row to the view's message queue.
                                                recyclerView.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        recyclerView.getAdapter().notifyItemChanged(position, "BUTTON_UPDATE");
                                                    }
                                                });
                                            }
                                        }
                                    });
                        }else {
                            presenter.showMessage(getContext().getString(
                                ResourceIds.pushbox_benefit_request_push_on_des_mallnews_normal));
                        }
                    } else {
                        // A tap on the share button shares the address together with the
                        // PushNoti's push number; a tap anywhere else returns the link.
                        if (view.getId() == ViewIds.txtShareBtn) {
                            AppUtils.getInstance().shareText(getContext(), "push_box", address, boxItems.get(
                                position).getPushNo());
                        } else {
                            // Fills the intent that onBackPressed passes to setResult, and marks
                            // tab 1 as selected before backing out.
                            resultIntent = new Intent();
                            resultIntent.putExtra("RETURN_URL", address);
                            resultIntent.putExtra("RETURN_TYPE", boxItems.get(position).getPushData().getLinkType());
                            presenter.setSelectedTab(1);
                            getActivity().onBackPressed();
                        }
                    }
                }
            });
            rootView.findViewById(ViewIds.rlPushNotiEmptyArea).setVisibility(
                View.GONE);
            // Records that normal pushes exist; onLoadComplete uses this flag to keep the tab bar
            // visible when the normal list is later empty.
            if (!((PushNotiBoxActivity) getActivity()).getRepository().hasNormalPush()) {
                ((PushNotiBoxActivity) getActivity()).getRepository().setHasNormalPush(true);
            }
            // Both fragments are added together only after both loads finish, so the mall-news
            // fragment already exists here. When it has 0 items, this tab is selected instead.
            if (presenter.getMallNewsFragment().getItemCount() == 0){
                presenter.showNormalTab();
            }
        } else {
            rootView.findViewById(ViewIds.rlPushNotiEmptyArea).setVisibility(View.VISIBLE);
        }
    }

    /**
     * bindAdapter casts getActivity(), so it runs only once the activity is attached.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.pushnoti_fragment, container, false);
        setupRecyclerView();
        return rootView;
    }

    /**
     * Uses result code 4, not RESULT_OK; returns false in every case.
     */
    @Override
    public boolean onBackPressed() {
        if (getActivity() != null) {
            getActivity().setResult(4, resultIntent);
        }
        return false;
    }

    /**
     * Returns 0 for a null list.
     */
    @Override
    public int getItemCount() {
        if (boxItems != null) {
            return boxItems.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns false for both null and empty lists; the list is stored either way.
     */
    public boolean setItems(ArrayList<PushNoti> items) {
        this.boxItems = items;
        if (boxItems == null || boxItems.size() <= 0) {
            return false;
        }
        return true;
    }

    public void setPresenter(PushBoxController presenter) {
        this.presenter = presenter;
    }

    @Override
    public BaseFragment.BackPressHandler getBackPressHandler() {
        return this;
    }
}
