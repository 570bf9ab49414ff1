package com.garnotra.ec.pushbox;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import app.core.common.base.BaseActivity;
import app.ec.core.ui.BaseFragment;
import app.network.ApiService;
import app.resources.ColorRes;
import app.resources.ViewIds;
import app.sns.response.BaseResponseMap;

import com.garnotra.ec.R;
import com.garnotra.ec.pushsetting.PushType;

/**
 * Push box screen: hosts PushBoxLayout and the two tab fragments that PushBoxPresenter adds.
 */
public class PushNotiBoxActivity extends BaseActivity {

    private PushBoxLayout pushBoxView;
    /**
     * Set in onCreate; onBackPressed and onResume use it without a null check.
     */
    private PushBoxPresenter presenter;

    /**
     * Clears the app's notifications that are still shown (the box is being read).
     */
    public void cancelNotifications() {
        // cancelAll removes every notification this app has posted, not only the ones for the push
        // box.
        NotificationManagerCompat.from(this).cancelAll();
    }

    /**
     * Closes a lock-screen push popup that may still be open.
     */
    public void closeLockScreenPopup() {
        // This action string has to match the one the lock-screen popup listens for, or the popup
        // stays open.
        sendBroadcast(new Intent("lockscreenActivity_finish"));
    }

    /**
     * Sends the push flags to the server (called by the presenter).
     */
    public void requestPushSettingUpdate(BaseResponseMap.ResponseMapAlt params, ApiService.ApiCallback callback) {
        getRepository().requestPushSettingUpdate(params, callback);
    }

    @Override
    public void onBackPressed() {
        // The shown tab sets the result first; true would mean it handled the back press itself.
        BaseFragment.BackPressHandler handler = presenter.getFragmentListener();
        if (handler != null && handler.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Push settings may have changed on another screen.
        pushBoxView.getCbPushBox().setChecked(getRepository().isPushEnabled(PushType.manual));
        // Recomputed on every resume too, since the push flags may have changed while this screen
        // was away.
        presenter.updateAlarmSettingVisibility();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarBackground(getResources().getColor(ColorRes.colorPrimary));
        setContentView(R.layout.pushbox_activity);
        // Has to be assigned before the presenter is built, because the presenter takes this view.
        pushBoxView = findViewById(ViewIds.pushbox_view);
        // The presenter constructor inflates the view's layout through view.setPresenter.
        presenter = new PushBoxPresenter(this, getRepository(), pushBoxView);
        // The extras can be null when the intent has none; they are passed on as they are.
        presenter.startWithArguments(getIntent().getExtras());
    }
}
