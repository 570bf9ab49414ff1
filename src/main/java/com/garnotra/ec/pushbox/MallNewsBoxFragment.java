/*
 * Shows the mall-news tab of the push box as a list of PushNoti items that the presenter hands in
 * through setItems, bound to a PushBoxAdapter once the host activity exists. Item clicks go one of
 * three ways: addresses containing "push-message" go through a login check and a manual-push check
 * before reaching presenter.requestBenefit, the share button goes to AppUtils.shareText, and any
 * other click stores the link in a result intent and backs out of the activity. setPresenter and
 * setItems must be called before the fragment is attached, because onActivityCreated calls
 * bindAdapter, which reads both. onBackPressed returns the result intent and the loginUpdated flag
 * to the caller with RESULT_OK.
 */
package com.garnotra.ec.pushbox;

import android.app.Activity;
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

import com.garnotra.ec.login.LoginActivity;
import com.garnotra.ec.pushsetting.PushType;
import com.garnotra.ec.utils.AppUtils;

import java.util.ArrayList;

public class MallNewsBoxFragment extends BaseFragment implements BaseFragment.BackPressHandler {
    private RecyclerView recyclerView;
    private ArrayList<PushNoti> boxItems;
    /**
     * Filled by a link click or taken over from the login result; it stays null until one of those
     * happens, and onBackPressed then creates an empty one.
     */
    private Intent resultIntent;
    /**
     * Copied from the "login_update" extra of the login result and sent back to the caller on
     * every back press.
     */
    private Boolean loginUpdated = false;
    private PushBoxController presenter;

    public static MallNewsBoxFragment newInstance() {
        return new MallNewsBoxFragment();
    }

    /**
     * Called from onCreateView, so rootView must already be inflated.
     */
    public void setupRecyclerView() {
        recyclerView = rootView.findViewById(ViewIds.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Binds the list only when there is at least one item; a null or empty list just shows the
     * empty area.
     */
    protected void bindAdapter() {
        if (boxItems != null && boxItems.size() > 0) {
            // Items are marked read as soon as the tab binds; the count check skips the write when
            // nothing is unread.
            if (presenter.getRepository().countUnread(boxItems) > 0) {
                presenter.getRepository().markAsRead(boxItems);
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Passes the same string list that requestBenefit appends push ids to after each
            // successful request.
            PushBoxListDatas listItemDatas =
                new PushBoxListDatas(boxItems, ((PushNotiBoxActivity) getActivity()).getRepository().getLocale(), ((PushNotiBoxActivity) getActivity()).getRepository()
                    .getStringList("key_push_mileage_request_flag"));
            PushBoxAdapter pushBoxAdapter =
                new PushBoxAdapter(getActivity(), listItemDatas, 0);
            recyclerView.setAdapter(pushBoxAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // "FIRST_FRAGMENT" is also the tag under which the presenter adds this fragment.
            pushBoxAdapter.setOnItemClickListener("FIRST_FRAGMENT", new PushBoxAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, String address, View view) {
                    // Benefit requests need a logged-in user and manual push turned on; otherwise
                    // a message is shown or login is opened.
                    if (address.contains("push-message")) {
                        if (((PushNotiBoxActivity) getActivity()).getRepository().isLoggedIn()){
                            if (((PushNotiBoxActivity) getActivity()).getRepository().isPushEnabled(PushType.manual)){
                                // requestBenefit dismisses this dialog in both its success and
                                // failure paths.
                                AppUtils.getInstance().showLoadingDialog(getContext());
                                // Sends the item's benefit type and the PushNoti's own push
                                // number; the row is refreshed only when the callback reports
                                // true.
                                presenter.requestBenefit(boxItems.get(
                                    position).getPushData().getBenefitType(),
                                        boxItems.get(position).getPushNo(), new PushBoxAdapter.ResultCallback() {
                                            @Override
                                            public void onResult(boolean result) {
                                                if (result){
                                                    // Posting defers the update to the view's message
                                                    // queue; the "BUTTON_UPDATE" payload lets
                                                    // RecyclerView rebind that one row partially.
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
                                    ResourceIds.pushbox_benefit_request_push_on_des_mallnews));
                            }
                        }else {
                            // Request code 1 is the only code onActivityResult acts on.
                            Intent loginIntent = new Intent(getContext(),
                                    LoginActivity.class);
                            loginIntent.addFlags(
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(loginIntent, 1);
                        }
                    } else {
                        // A tap on the share button shares the address together with the item's
                        // push number; a tap anywhere else returns the link to the caller.
                        if (view.getId() == ViewIds.txtShareBtn) {
                            AppUtils.getInstance().shareText(getContext(), "push_box", address, boxItems.get(
                                position).getPushNo());
                        } else {
                            // resultIntent is what this fragment's onBackPressed passes to
                            // setResult, so it has to be filled before the back press.
                            resultIntent = new Intent();
                            resultIntent.putExtra("RETURN_URL", address);
                            resultIntent.putExtra("RETURN_TYPE", boxItems.get(position).getPushData().getLinkType());
                            presenter.setSelectedTab(0);
                            getActivity().onBackPressed();
                        }
                    }
                }
            });
            rootView.findViewById(ViewIds.rlPushNotiEmptyArea).setVisibility(
                View.GONE);
            // Switches to the mall-news tab when this fragment is not yet visible and has items.
            if (!isVisible()){
                presenter.showMallNewsTab();
            }
        } else {
            rootView.findViewById(ViewIds.rlPushNotiEmptyArea).setVisibility(View.VISIBLE);
        }
    }

    /**
     * bindAdapter runs here because it casts getActivity() to PushNotiBoxActivity, so the activity
     * must be attached.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindAdapter();
    }

    /**
     * Only a RESULT_OK login result with request code 1 is handled. If login_update is false and
     * RETURN_URL is non-empty, the login result intent itself becomes the result, tagged
     * "external", and the activity backs out. If login_update is true, only the flag is kept for
     * the next back press.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                loginUpdated = data.getExtras().getBoolean("login_update");
                if (!loginUpdated) {
                    if (!AppUtils.getInstance().isEmptyText((CharSequence) data.getExtras().get("RETURN_URL"))) {
                        resultIntent = data;
                        resultIntent.putExtra("RETURN_TYPE", "external");
                        getActivity().onBackPressed();
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.pushnoti_fragment, container, false);
        setupRecyclerView();
        return rootView;
    }

    /**
     * Always sets RESULT_OK with a non-null intent, so the caller receives login_update even when
     * no link was chosen; returns false in every case.
     */
    @Override
    public boolean onBackPressed() {
        if (getActivity() != null){
            if (resultIntent == null){
                resultIntent = new Intent();
            }
            resultIntent.putExtra("login_update", loginUpdated);
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
        }
        return false;
    }

    /**
     * The presenter and the normal tab use this count to decide tab visibility and which tab to
     * select.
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
     * Stores the reference as given and returns false for both null and empty lists.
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
