/*
 * Drives the push box screen. initialize clears the badge and notifications, creates the
 * repository, starts the mall-news network fetch and, 100 ms later, loads the stored normal list
 * on an AsyncTask. Each load builds its fragment, wires it to this presenter and reports to
 * onLoadComplete. Once both have reported, onLoadComplete decides whether the tab bar is visible,
 * adds both fragments in one transaction, dismisses the loading dialog and picks the starting tab
 * from pushSendType. It also serves the fragments as their controller for benefit requests, tab
 * selection and messages, and handles push-setting saves; context must be a PushNotiBoxActivity
 * because several methods cast it.
 */
package com.garnotra.ec.pushbox;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.push.listener.AppSession;
import app.network.ApiService;
import app.sns.response.BaseResponseMap;
import app.provider.ServiceProvider;
import app.ec.core.ui.BaseFragment;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.pushbox.data.PushBoxRepository;
import com.garnotra.ec.pushsetting.PushSettingActivity;
import com.garnotra.ec.pushsetting.PushType;
import com.garnotra.ec.setting.SettingActivity;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.ThrottledClickListener;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PushBoxPresenter implements PushBoxController {
    private Context context;
    private AppSession session;
    private PushBoxView view;
    private PushBoxRepository repository;
    /**
     * 0 means the mall-news tab and 1 the normal tab; it is set by link clicks in the fragments
     * and by handleCallArguments.
     */
    private int selectedTab = 0;
    private BaseFragment.BackPressHandler fragmentListener = null;

    /**
     * These two flags are set once per load and never reset, so onLoadComplete acts only after
     * both loads have reported.
     */
    private boolean mallNewsLoaded = false;
    private boolean normalLoaded = false;
    private MallNewsBoxFragment mallNewsFragment;
    private NormalNewsBoxFragment normalFragment;
    /**
     * Only the value "normal" opens the normal tab first; any other value, including a null
     * "pushsendtype" argument, opens mall news.
     */
    private String pushSendType = "mall_news";

    /**
     * The repository is not created here; initialize must run before loadMallNews, loadNormalNews
     * or getRepository.
     */
    public PushBoxPresenter(
            Context context, AppSession appSession, @NonNull PushBoxView view) {
        this.context = context;
        this.session = appSession;
        this.view = view;
        this.view.setOnSingleClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                onTabClick(v);
            }
        });
        view.setPresenter(this);
    }

    public void cancelNotifications() {
        ((PushNotiBoxActivity) context).cancelNotifications();
    }

    /**
     * The failure path still builds a fragment, with null items, and reports completion, so the
     * screen is assembled and the normal list still shows when the fetch fails.
     */
    public void loadMallNews() {
        repository
            .fetchMallNews(new ApiService.ApiCallback() {

                @Override
                public void onSuccess(Object response) {
                    mallNewsFragment = MallNewsBoxFragment.newInstance();
                    mallNewsFragment.setPresenter(PushBoxPresenter.this);
                    // The response is cast to a raw ArrayList and converted by the repository into
                    // PushNoti items.
                    mallNewsFragment.setItems(
                        repository.toPushNotiList((ArrayList) response));
                    onLoadComplete("mall_news");
                }

                @Override
                public void onFailure(CommonErrorCode result) {
                    AppUtils.getInstance().dismissLoadingDialog();
                    mallNewsFragment = MallNewsBoxFragment.newInstance();
                    mallNewsFragment.setPresenter(PushBoxPresenter.this);
                    mallNewsFragment.setItems(null);
                    onLoadComplete("mall_news");
                }
            }, session.getShopNo());

    }

    public void loadNormalNews() {
        new LoadNormalBoxTask().execute();
    }

    @Override
    public void openPushSettings() {
        Intent settingsIntent = new Intent(context, PushSettingActivity.class);
        settingsIntent.addFlags(
            Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context
            .startActivity(settingsIntent);
    }

    /**
     * For a non-null language other than Korean, the alarm-setting area is shown only when manual
     * push is off. For Korean or a null language, it is hidden if any of the three types is on.
     * Example: with "en", manual off and promotion on, it is VISIBLE; with "ko" and the same
     * flags, it is GONE.
     */
    public void updateAlarmSettingVisibility() {
        int visibility;
        if (session.getLanguage() != null
                && !session.getLanguage().equals(Locale.KOREA.getLanguage())) {
            visibility =
                session.isPushEnabled(
                    PushType.manual) ? View.GONE : View.VISIBLE;
        } else {
            visibility =
                session.isPushEnabled(
                    PushType.manual) || session.isPushEnabled(
                    PushType.purchase) || session.isPushEnabled(PushType.promotion)
                    ? View.GONE : View.VISIBLE;
        }
        view.setPushBoxAlarmSetting(visibility);
    }

    @Override
    public PushBoxRepository getRepository() {
        return repository;
    }

    @Override
    public void showNormalTab() {
        view.selectNormalTab();
    }

    @Override
    public void showMallNewsTab() {
        view.selectMallNewsTab();
    }

    public BaseFragment.BackPressHandler getFragmentListener() {
        return fragmentListener;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void closeLockScreenPopup() {
        ((PushNotiBoxActivity) context).closeLockScreenPopup();
    }

    @Override
    public MallNewsBoxFragment getMallNewsFragment() {
        return mallNewsFragment;
    }

    @Override
    public NormalNewsBoxFragment getNormalFragment() {
        return normalFragment;
    }

    /**
     * When called from SettingActivity or FCM, the first header button is shown, the second is
     * hidden, and pushSendType comes from the arguments. Otherwise, including null arguments, the
     * buttons are reversed and tab 1 is selected, but the starting tab still follows pushSendType.
     */
    public void handleCallArguments(Bundle args) {
        if (args != null) {
            String callFrom = args.getString("CALL_TO_FROM");
            if (callFrom != null && (callFrom.equals(
                SettingActivity.class.getSimpleName()) || callFrom.equals(
                "FCM"))) {
                view.setHeaderButtonVisibility(View.VISIBLE, View.GONE, callFrom);
                args.getString("ADDRESS");
                pushSendType = args.getString("pushsendtype");
            } else {
                view.setHeaderButtonVisibility(View.GONE, View.VISIBLE, callFrom);
                setSelectedTab(1);
            }
        } else {
            view.setHeaderButtonVisibility(View.GONE, View.VISIBLE, null);
            setSelectedTab(1);
        }
    }

    @Override
    public void setFragmentListener(BaseFragment.BackPressHandler listener) {
        fragmentListener = listener;
    }

    /**
     * Both header buttons back out of the activity; the two tab areas switch tabs.
     */
    public void onTabClick(View v) {
        int id = v.getId();
        if (id == ViewIds.ivLeftBtn || id == ViewIds.ivRightBtn) {
            ((PushNotiBoxActivity) context).onBackPressed();
        } else if (id == ViewIds.llPushNotiFirstTab) {
            showMallNewsTab();
        } else if (id == ViewIds.llPushNotiSecondTab) {
            showNormalTab();
        }
    }

    /**
     * The repository must exist before loadMallNews runs. The normal load is posted 100 ms later
     * to the calling thread's looper. When this runs on the main thread, both loads can only
     * finish after startWithArguments has also run handleCallArguments, so pushSendType is set in
     * time.
     */
    @Override
    public void initialize() {
        closeLockScreenPopup();
        cancelNotifications();
        session.setBadgeCount(0);
        if (!session.isPushBoxOpened()) {
            session.setPushBoxOpened();
        }

        repository = new PushBoxRepository(context);
        AppUtils.getInstance().showLoadingDialog(context);
        loadMallNews();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadNormalNews();
            }
        }, 100);
    }

    @Override
    public void setSelectedTab(int tab) {
        this.selectedTab = tab;
    }

    @Override
    public void showMessage(String message) {
        view.showAlertMessage(message);
    }

    @Override
    public void startWithArguments(Bundle arguments) {
        initialize();
        handleCallArguments(arguments);
    }

    /**
     * Returns early if the activity is finishing. The tab bar is made visible when both lists have
     * items, or when the normal list is empty but the session records normal pushes. Example:
     * normal 0, mall 5 and hasNormalPush false leave the tab bar unchanged. The isAdded checks
     * stop a fragment being added twice, and commitAllowingStateLoss avoids an exception if state
     * was already saved.
     */
    public void onLoadComplete(String type) {

        if (((PushNotiBoxActivity) context).isFinishing()) {
            return;
        }

        if (type.equals("mall_news")) {
            mallNewsLoaded = true;
        } else {
            normalLoaded = true;
        }
        // the fragments are added only once both lists have been loaded
        if (mallNewsLoaded && normalLoaded) {
            if (normalFragment.getItemCount() > 0) {
                if (mallNewsFragment.getItemCount() > 0) {
                    view.setPushBoxTabVisible(View.VISIBLE);
                }
            } else {
                if (session.hasNormalPush()) {
                    view.setPushBoxTabVisible(View.VISIBLE);
                }
            }

            FragmentTransaction tran =
                ((PushNotiBoxActivity) context).getSupportFragmentManager()
                    .beginTransaction();

            if (!mallNewsFragment.isAdded()) {
                tran.add(ViewIds.rlPushNotiInfoArea, mallNewsFragment,
                    "FIRST_FRAGMENT");
            }
            if (!normalFragment.isAdded()) {
                tran.add(ViewIds.rlPushNotiInfoArea, normalFragment,
                    "SECOND_FRAGMENT");
            }
            tran.commitAllowingStateLoss();
            AppUtils.getInstance().dismissLoadingDialog();

            if (pushSendType != null && pushSendType.equals("normal")) {
                showNormalTab();
            } else {
                showMallNewsTab();
            }
        }
    }

    /**
     * All three push flags in the request follow isChecked, and a null member id is left out. On
     * success, the session flags follow the view's checkbox instead, and the message is built from
     * the current date and the mall name. On failure, the settings are marked unsynced.
     */
    public void savePushSettings(boolean isChecked, boolean isAutoLoginChecked, String subscribeType) {
        BaseResponseMap.ResponseMapAlt requestItem = new BaseResponseMap.ResponseMapAlt();
        String memberId = session.getMemberId();
        if (memberId != null) {
            requestItem.put("member_id", memberId);
        }
        requestItem.put("push_flag", isChecked ? "T" : "F");
        requestItem.put("push_auto_flag", isChecked ? "T" : "F");
        requestItem.put("push_auto_promotion_flag", isChecked ? "T" : "F");
        requestItem.put("auto_login_flag", (!isAutoLoginChecked) ? "F" : "T");
        requestItem.put("shop_no", session.getShopNo());
        AppUtils.getInstance().showLoadingDialog(context);
        ((PushNotiBoxActivity) context).requestPushSettingUpdate(requestItem,
            new ApiService.ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    AppUtils.getInstance().dismissLoadingDialog();
                    String message;
                    if (view.getCbPushBox().isChecked()){
                        session.setPushEnabled(PushType.manual, true);
                        session.setPushEnabled(PushType.purchase, true);
                        session.setPushEnabled(PushType.promotion, true);
                        if (session.isLoggedIn()){
                            session.syncMemberSession();
                        }
                    }else {
                        session.setPushEnabled(PushType.manual, false);
                        session.setPushEnabled(PushType.purchase, false);
                        session.setPushEnabled(PushType.promotion, false);
                    }
                    if (session.isPushEnabled(PushType.manual)){
                        message = context.getString(
                            ResourceIds.push_on_description, AppUtils.getInstance().getCurrentDateString(),
                            session.getMallName());
                    }else {
                        message = context.getString(
                            ResourceIds.push_off_description, AppUtils.getInstance().getCurrentDateString(),
                            session.getMallName());
                    }
                    session.setPushSettingSynced(true);
                    view.showResultMessage(message);
                }

                @Override
                public void onFailure(CommonErrorCode result) {
                    AppUtils.getInstance().dismissLoadingDialog();
                    session.setPushSettingSynced(false);
                    view.showErrorMessage(context.getString(
                        ResourceIds.please_reconnent));
                }
            });
    }

    /**
     * A push token shorter than 5 characters, for example "abcd", or a null token shows the
     * token-missing error, and nothing is sent.
     */
    @Override
    public void setPushEnabled(boolean isChecked) {
        String fcmToken = session.getPushToken();
        if (fcmToken != null && fcmToken.length() >= 5) {
            savePushSettings(isChecked, session.isAutoLogin(), null);
        } else {
            view.showErrorMessage(context.getString(
                ResourceIds.push_alarm_token_missing));
        }
    }

    /**
     * The caller shows the loading dialog, and both callbacks dismiss it. A response without a
     * "data" object counts as failure and reports false.
     */
    @Override
    public void requestBenefit(String method, String pushId, PushBoxAdapter.ResultCallback callback) {
        ServiceProvider.provideApi(session).requestMileage(session.getMallId(),
            method, pushId, new ApiService.ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    AppUtils.getInstance().dismissLoadingDialog();
                    JSONObject jRoot = (JSONObject) response;
                    try {
                        jRoot.getJSONObject("data");
                        view.showResultMessage(context.getString(ResourceIds.pushbox_benefit_request_success));
                    } catch (JSONException e) {
                        view.showResultMessage(context.getString(ResourceIds.pushbox_benefit_request_fail));
                        callback.onResult(false);
                        return;
                    }

                    // The push id is recorded, under the key the fragments read when they build
                    // their list data, before the callback reports true. If this block throws, the
                    // callback is not invoked.
                    try {
                        // at most 30 requested ids are kept
                        ArrayList<String> requestedIds = session.getStringList("key_push_mileage_request_flag");
                        // When 30 ids are already stored, the oldest (first) entry is removed and
                        // then pushId is appended, so the list stays at 30.
                        if (requestedIds.size() >= 30) {
                            requestedIds.remove(0);
                        }
                        requestedIds.add(pushId);
                        session.saveValue("key_push_mileage_request_flag", requestedIds);
                        callback.onResult(true);
                    } catch (Exception e) {

                    }

                }

                @Override
                public void onFailure(CommonErrorCode result) {
                    AppUtils.getInstance().dismissLoadingDialog();
                    view.showResultMessage(context.getString(ResourceIds.pushbox_benefit_request_fail));
                    callback.onResult(false);
                }
            });
    }

    /**
     * Trims the stored "normal" pushes for the shop, reads the list and builds the fragment on a
     * background thread. onPostExecute then reports completion on the main thread, where
     * onLoadComplete touches the views.
     */
    private class LoadNormalBoxTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            String shopNo = session.getShopNo();
            repository.trimPushes("normal",
                shopNo);
            normalFragment = NormalNewsBoxFragment.newInstance();
            normalFragment.setPresenter(PushBoxPresenter.this);
            normalFragment
                .setItems(repository.getPushList("normal",
                    shopNo));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onLoadComplete("normal");

        }
    }
}
