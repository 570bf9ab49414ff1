package com.garnotra.ec.pushsetting;

import android.content.Intent;
import android.os.Bundle;

import app.core.common.base.BaseActivity;
import app.network.ApiService;
import app.push.listener.AppSession;
import app.resources.AnimRes;
import app.resources.ColorRes;
import app.resources.ViewIds;
import app.sns.response.BaseResponseMap;

import com.garnotra.ec.R;

/**
 * Push settings screen: hosts PushSettingView and fills it from the session.
 */
public class PushSettingActivity extends BaseActivity {

    private PushSettingView pushSettingView;

    // Writes the session's login state, push flags and etiquette times into the view.
    private void refreshSettings() {
        AppSession session = getRepository();
        pushSettingView.setAutoLogin(session.isAutoLogin());
        pushSettingView.setLoginDone(session.isLoggedIn());
        pushSettingView.updateSettings(
                session.isPushEnabled(PushType.manual),
                session.isPushEnabled(PushType.popup),
                session.isPushEnabled(PushType.etiquette),
                session.getEtiquetteStartTime(),
                session.getEtiquetteEndTime());
        // The normal-push switches get the country along with the purchase and promotion flags.
        pushSettingView.updateNormalPushState(
                session.isPushEnabled(PushType.purchase),
                session.isPushEnabled(PushType.promotion),
                session.getCountry());
    }

    /**
     * Sends the push flags to the server (called by the presenter).
     */
    public void requestPushSetting(BaseResponseMap.ResponseMapAlt params, ApiService.ApiCallback callback) {
        getRepository().requestPushSettingUpdate(params, callback);
    }

    /**
     * Public so the presenter can refill the view after a failed save.
     */
    @Override
    public void onPostResume() {
        super.onPostResume();
        // Runs on every return to this screen, so changes made elsewhere show up. The presenter
        // also calls it to undo the switches after a failed save.
        refreshSettings();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the login screen opened from the normal-push area.
        if (requestCode == 1) {
            refreshSettings();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must come after super.onBackPressed, so it replaces the closing transition with the
        // right-slide.
        overridePendingTransition(AnimRes.push_right_in, AnimRes.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarBackground(getResources().getColor(ColorRes.colorPrimary));
        setContentView(R.layout.pushsetting_activity);
        pushSettingView = findViewById(ViewIds.pushsetting_view);
        // The presenter constructor inflates the view's layout through view.init.
        new PushSettingPresenterImpl(this, pushSettingView, getRepository()).init(getIntent().getExtras());
    }
}
