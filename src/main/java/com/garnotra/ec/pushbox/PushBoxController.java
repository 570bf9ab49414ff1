/*
 * Contract between the push-box view and its presenter, covering setup, the repository, the two
 * tab fragments, tab selection, messages, push settings and benefit requests. requestBenefit
 * reports its outcome through a PushBoxAdapter.ResultCallback.
 */
package com.garnotra.ec.pushbox;

import android.os.Bundle;

import app.ec.core.ui.BaseFragment;

import com.garnotra.ec.pushbox.data.PushBoxRepository;

/**
 * What the push-box view and its fragments ask of the presenter.
 */
public interface PushBoxController {
    void initialize();

    void startWithArguments(Bundle arguments);

    PushBoxRepository getRepository();

    MallNewsBoxFragment getMallNewsFragment();

    NormalNewsBoxFragment getNormalFragment();

    void showMallNewsTab();

    void showNormalTab();

    void setSelectedTab(int tab);

    void setFragmentListener(BaseFragment.BackPressHandler listener);

    void showMessage(String message);

    void openPushSettings();

    void setPushEnabled(boolean isChecked);

    void requestBenefit(String method, String pushId, PushBoxAdapter.ResultCallback callback);
}
