package com.garnotra.ec.pushbox;

import android.widget.CompoundButton;

import com.garnotra.ec.utils.ThrottledClickListener;

/**
 * The push-box screen as PushBoxPresenter drives it.
 */
public interface PushBoxView {
    void setPresenter(PushBoxController presenter);

    void setOnSingleClickListener(ThrottledClickListener listener);

    /**
     * The push on/off switch; PushNotiBoxActivity sets its checked state from the manual push flag
     * on every resume.
     */
    CompoundButton getCbPushBox();

    void selectMallNewsTab();

    void selectNormalTab();

    /** left/right are View visibilities (VISIBLE 0, GONE 8); callFrom may be null. */
    void setHeaderButtonVisibility(int left, int right, String callFrom);

    /**
     * The visibility is a View visibility constant, as for the header buttons.
     */
    void setPushBoxAlarmSetting(int visibility);

    void setPushBoxTabVisible(int visibility);

    void showAlertMessage(String message);

    void showErrorMessage(String message);

    void showResultMessage(String message);
}
