/*
 * Contract the push settings screen uses to store per-type push flags, send the combined flags to
 * the server, check system notification permission and open the system notification settings.
 */
package com.garnotra.ec.pushsetting;

import android.view.View;

import app.core.common.base.BasePresenter;

public interface PushSettingPresenter extends BasePresenter<BasePresenter> {
    String updatePushStatus(PushType pushType, boolean isOn);
    void savePushSettings(
            PushType pushType,
            boolean isAllPushChecked,
            boolean isAutoPurcharseChecked,
            boolean isAutoPromotionChecked);

    boolean isNotificationEnabled(View view);
    void saveSetting(String key, String value);
    boolean openAppNotificationSettings();
}
