/*
 * Presenter for the push settings screen that sits between the view, the session and the hosting
 * activity. The view reports switch changes, and savePushSettings builds the flag request and
 * hands it to the activity's requestPushSetting. On success the presenter calls back into the
 * view's updatePushFlag, which writes each flag through updatePushStatus and returns the message
 * shown in a dialog. On failure it marks the settings as unsynced and shows a reconnect dialog.
 * The context field is always the hosting PushSettingActivity, and several methods cast it back to
 * that type.
 */
package com.garnotra.ec.pushsetting;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import app.shared.core.R;
import app.network.ApiService;
import app.sns.response.BaseResponseMap;
import app.push.listener.AppSession;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.ThrottledClickListener;

import java.util.ArrayList;

public class PushSettingPresenterImpl implements PushSettingPresenter {

    private AppSession session;
    private Context context;
    private PushSettingUi view;

    /**
     * The listener has to be registered before view.init, because init inflates the layout and
     * hands that listener to the header. view.init also runs before the session field is assigned,
     * so nothing it triggers on this presenter may read that field yet.
     */
    public PushSettingPresenterImpl(PushSettingActivity activity, PushSettingUi view, AppSession session) {
        context = activity;

        this.view = view;

        // initialize ui
        this.view.setOnSingleClickListener(
                new ThrottledClickListener() {
                    // Forwards throttled header clicks to onBackClicked, which acts only on the
                    // left header button.
                    @Override
                    public void onThrottledClick(View v) {
                        onBackClicked(v);
                    }
                }
        );

        this.view.init(this, session.getLanguage());
        this.session = session;
    }

    /**
     * Loads the session only when it is not already loaded, so repeated calls from init or the
     * token-missing dialog do no extra work.
     */
    @Override
    public void start() {
        if (!session.isSessionLoaded()) {
            session.loadSession();
        }
    }

    @Override
    public void init(Bundle savedInstanceState) {
        view.overridePushTransition();
        start();
    }

    /**
     * Opens the app's notification page in the system settings and returns false only when no
     * activity can handle the intent. From Android 8.0 it uses the standard package extra, from
     * 5.0 it uses the older "app_package" and "app_uid" extras, and below that it falls back to
     * the app details screen for this package.
     */
    @Override
    public boolean openAppNotificationSettings() {
        Intent intent = new Intent();
        boolean isIntentResolved = true;

        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0 ~
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
            }
            context.startActivity(intent);
        } catch ( ActivityNotFoundException e ) {
            isIntentResolved = false;
            Log.d("PushSettingPresenter","ActivityNotFoundException=[" + e.getMessage() + "]");
        }

        return isIntentResolved;
    }

    // set flag into session
    @Override
    public String updatePushStatus(PushType pushType, boolean isOn){
        // set member session
        session.setPushEnabled(pushType, isOn);

        // The member session is synced only when a flag is turned on and a member is logged in;
        // turning a flag off never triggers it.
        if (isOn && session.isLoggedIn()) {
            session.syncMemberSession();
        }

        // set flag into session to verify an update of pushstatus
        session.setPushSettingSynced(true);

        // build update message
        return session.isPushEnabled(pushType) ? context.getString(R.string.push_on_description, AppUtils.getInstance().getCurrentDateString(), session.getMallName()) :
                context.getString(R.string.push_off_description, AppUtils.getInstance().getCurrentDateString(), session.getMallName());
    }

    /**
     * Only the left header button, ivLeftBtn, closes the screen; clicks from any other view are
     * ignored.
     */
    public void onBackClicked(View v) {
        if (v.getId() == R.id.ivLeftBtn) {
            ((PushSettingActivity) context).onBackPressed();
        }
    }

    /**
     * Writes one raw key/value pair to the session; the view uses it to store the etiquette start
     * and end times.
     */
    @Override
    public void saveSetting(String key, String value) {
        session.saveValue(key, value);
    }

    /**
     * Sends the three switch states to the server through requestPushSettings. pushType is not
     * part of the request; it only tells the view's updatePushFlag which local flags to write once
     * the server succeeds.
     */
    @Override
    public void savePushSettings(
            final PushType pushType,
            final boolean isAllPushChecked,
            final boolean isAutoPurcharseChecked,
            final boolean isAutoPromotionChecked) {

        requestPushSettings(new ApiService.ApiCallback() {

            @Override
            public void onSuccess(Object data) { // update push notification status per action
                AppUtils.getInstance().dismissLoadingDialog();
                ((PushSettingActivity) context).setResult(Activity.RESULT_OK);

                // This check must run before view.updatePushFlag, which writes the new manual flag
                // to the session. For example, with the stored manual flag true and
                // isAllPushChecked false, the stored mileage request flags are replaced by an
                // empty list; turning the flag on never clears them.
                if (session.isPushEnabled(PushType.manual) != isAllPushChecked && !isAllPushChecked) {
                    // reset mileage request flags
                    session.saveValue("key_push_mileage_request_flag", new ArrayList<String>());
                }

                // update UI and save setting
                String resultMessage = view.updatePushFlag(
                        pushType,
                        isAllPushChecked,
                        isAutoPurcharseChecked,
                        isAutoPromotionChecked,
                        session.getCountry());

                view.showMessageDialog(resultMessage);
            }

            // Both callbacks dismiss the loading dialog that the view's switch listener opened
            // before calling savePushSettings.
            @Override
            public void onFailure(CommonErrorCode errorCodeResponse) {
                AppUtils.getInstance().dismissLoadingDialog();
                session.setPushSettingSynced(false);
                ((PushSettingActivity) context).onPostResume();
                view.showReconnectDialog();
            }
        }, isAllPushChecked, isAutoPurcharseChecked, isAutoPromotionChecked);
    }

    /**
     * Builds the request parameters and passes them with the callback to the hosting activity,
     * which makes the actual request. member_id is added only when the session has one.
     */
    public void requestPushSettings(ApiService.ApiCallback callback,
                                    boolean isAllPushChecked,
                                    boolean isAutoPurcharseChecked,
                                    boolean isAutoPromotionChecked) {
        BaseResponseMap.ResponseMapAlt param = new BaseResponseMap.ResponseMapAlt();
        String userID = session.getMemberId();

        if (userID != null) {
            param.put("member_id", userID);
        }

        // Each flag is sent as "T" or "F". For example, all on, purchase off and promotion on
        // gives push_flag "T", push_auto_flag "F" and push_auto_promotion_flag "T".
        param.put("push_flag", isAllPushChecked ? "T" : "F");
        param.put("push_auto_flag", isAutoPurcharseChecked ? "T" : "F");
        param.put("push_auto_promotion_flag", isAutoPromotionChecked ? "T" : "F");
        // The auto-login state and the shop number come from the session, not from the screen.
        param.put("auto_login_flag", session.isAutoLogin() ? "T" : "F");
        param.put("shop_no", session.getShopNo());

        ((PushSettingActivity) context).requestPushSetting(param, callback);
    }

    /**
     * Tells whether pushes of the view's type can be shown. v's tag must be a PushType, or the
     * cast fails. From Android 8.0 the manual type checks the "mall_news" channel and every other
     * type checks "normal".
     */
    @Override
    public boolean isNotificationEnabled(View v) {
        boolean enabled = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0 ~
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = notificationManager.getNotificationChannel((PushType)v.getTag() == PushType.manual? "mall_news" : "normal");

            // The result is false when notifications are blocked for the whole app, or when the
            // chosen channel exists with importance NONE. A missing channel leaves only the
            // app-wide check.
            if (!NotificationManagerCompat.from(context).areNotificationsEnabled() ||
                    (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE)) {
                enabled = false;
            } else {
                enabled = true;
            }
        } else {
            // Below Android 8.0 there are no channels, so only the app-wide setting counts.
            if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                enabled = false;
            } else {
                enabled = true;
            }
        }

        return enabled;
    }
}
