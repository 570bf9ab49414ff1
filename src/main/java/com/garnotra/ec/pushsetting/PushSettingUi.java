/*
 * Screen contract the push settings presenter drives. It sets up the screen with the presenter and
 * a language, draws switches from stored flags, writes a saved change back and returns the result
 * message, and shows the result, reconnect and transition effects.
 */
package com.garnotra.ec.pushsetting;

import app.core.common.base.BaseView;

public interface PushSettingUi extends BaseView<PushSettingPresenter> {
    /**
     * Called after a successful save; writes the flags for pushType and returns the message to
     * display.
     */
    String updatePushFlag(
            PushType pushType,
            boolean isAllPushChecked,
            boolean isAutoPurcharseChecked,
            boolean isAutoPromotionChecked,
            String cc);
    void showReconnectDialog();
    void init(PushSettingPresenter presenter, String languageCode);

    void updateNormalPushState(boolean isPushPur, boolean isPushPro, String cc);
    void updateSettings(boolean isPush,
                        boolean isPopUpFlag,
                        boolean isPushEtiquetteFlag,
                        String etiquetteFlagStartTime,
                        String etiquetteFlagEndTime);

    void overridePushTransition();
    void showMessageDialog(String message);

    void setAutoLogin(boolean autoLogin);
    void setLoginDone(boolean loginDone);
}
