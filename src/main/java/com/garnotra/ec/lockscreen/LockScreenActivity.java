/*
 * Shows an incoming push message full screen over the device lock screen and turns the screen on.
 * onCreate sets the window flags before super.onCreate, registers a screen on/off receiver and a
 * finish-broadcast receiver, and uses a LockScreenLayout as content. It then builds the presenter
 * around that layout and the app session and hands it the launching intent. finish unregisters
 * both receivers and removes the task, and leaving with the home key also finishes.
 */
package com.garnotra.ec.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources.AnimRes;
import app.core.common.base.BaseActivity;
import app.push.listener.AppSession;

public class LockScreenActivity extends BaseActivity {



    LockScreenPresenter presenter = null ;
    LockScreenLayout layout = null ;
    ScreenReceiver screenReceiver ;

/*
*   LockScreen 노출 시, 잠금화면 위에 표시하고 화면을 켜도록 설정
* */
    private void setupWindowFlags() {
        lockOrientation();

        // From API 27 the Activity methods are used; older versions get the same effect from
        // window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

//    Presenter 생성
    protected void createPresenter() {
        presenter = new LockScreenPresenterImpl(this, layout, AppSession.getInstance());
    }

    public void lockOrientation() {
        // Locks the screen to its current orientation, so it does not rotate while shown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public void registerReceivers() {
        /*
         *  스크린 켜짐/꺼짐을 받기 위한
         *  해당 인텐트 필터 및 리시버 등록
         * */
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, intentFilter);


        /*
        *   Receivers
        *   해당 Activity를 종료하기 위한 리시버
        * */

        IntentFilter baseActivityFilter = new IntentFilter();
        baseActivityFilter.addAction("lockscreenActivity_finish");
        // Any broadcast with this action finishes the activity from elsewhere in the app.
        registerReceiver(finishReceiver, baseActivityFilter);
    }

    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void finish() {

        // Each receiver is set to null after it is unregistered, so a second finish call skips it;
        // errors from unregistering the screen receiver are ignored.
        if (screenReceiver != null) {

            try {
                unregisterReceiver(screenReceiver);
                screenReceiver = null;
            } catch (Exception e) {}
        }

        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }

        // finishAndRemoveTask also removes the task from the recent-apps list.
        finishAndRemoveTask();
        super.finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The flags are applied before super.onCreate, so they are in place when the window first
        // appears.
        setupWindowFlags();
        super.onCreate(savedInstanceState);
        registerReceivers();

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        ViewGroup root = new ConstraintLayout(this);
        layout = new LockScreenLayout(this);
        root.addView(layout);
        setContentView(root, params);

        // The layout must exist first, because the presenter keeps it and sets the click listener
        // on it in its constructor.
        createPresenter();
        presenter.handleIntent(getIntent());
        overridePendingTransition(AnimRes.bottom_in, AnimRes.bottom_out);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Called when the user leaves with the home key, so the screen closes instead of staying
        // in the background.
        finish();
    }
}
