/*
 * Lock screen view contract: the BaseView hooks plus showing a push message in a given locale.
 */
package com.garnotra.ec.lockscreen;

import java.util.Locale;

import app.core.common.base.BaseView;

import com.garnotra.ec.fcm.PushMessage;

interface LockScreenView extends BaseView<LockScreenPresenter> {
    void showContent(PushMessage pushMessage, Locale locale);
}
