/*
 * Gives every screen a shared base. Each created activity joins a static stack and leaves it on
 * destroy, and when the stack runs empty the intro flag in AppSession is reset. On resume it
 * requests a server session when a session callback is set, then settings when a settings callback
 * is set and the answer shows them stale, and push info when a push-info callback is set. The
 * callbacks, dialog, request tag and confirm/cancel actions are plain holders that subclasses fill
 * before these hooks run. Session work goes through the AppSession that ServiceProvider hands out
 * for the application context.
 */
package app.core.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.core.common.network.model.RequestTypes;
import app.dialog.CustomDialog;
import app.network.ApiService;
import app.provider.ServiceProvider;
import app.push.listener.AppSession;
import app.resources.ViewIds;
import app.sns.response.ResponseTypes;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.utils.ThrottledClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: activity stack, session access, title bar, dialog and the session,
 * settings and push-info requests made on resume.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Static, so it spans all screens in the process; onCreate adds and onDestroy removes, so it
     * holds the activities created and not yet destroyed.
     */
    private static final List<Activity> activityStack = new ArrayList<>();

    private CustomDialog dialog;
    private ApiService.ApiCallback sessionCallback;
    private ApiService.ApiCallback settingsCallback;
    private ApiService.ApiCallback pushInfoCallback;
    private String requestTag;
    private Runnable confirmAction;
    private Runnable cancelAction;

    // Title-bar buttons go to this activity's onClick hook (a bare onClick here would be the listener's own).
    protected ThrottledClickListener titleBarListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            BaseActivity.this.onClick(view);
        }
    };

    /**
     * Returns the live shared list, not a copy, so changes by the caller affect the stack itself.
     */
    public static List<Activity> getActivityStack() {
        return activityStack;
    }

    public void finishAllActivities() {
        // Loops over a copy so the stack can change during the loop without breaking iteration;
        // finish only requests the close, and removal happens later in onDestroy.
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
    }

    public AppSession getRepository() {
        // Each call asks ServiceProvider, which returns the cached session unless the application
        // context differs, so every screen shares one session.
        return ServiceProvider.provideSession(this);
    }

    /**
     * Fills the included top_bar under root: title, button visibility and the listener on both buttons.
     */
    public void initHeader(View root, String title, boolean showLeft, boolean showRight, ThrottledClickListener listener) {
        ((TextView) root.findViewById(ViewIds.txtTopbarTitle)).setText(title);
        // Both buttons get the same listener, which tells them apart by the view it receives.
        View left = root.findViewById(ViewIds.ivLeftBtn);
        View right = root.findViewById(ViewIds.ivRightBtn);
        left.setVisibility(showLeft ? View.VISIBLE : View.GONE);
        right.setVisibility(showRight ? View.VISIBLE : View.GONE);
        left.setOnClickListener(listener);
        right.setOnClickListener(listener);
    }

    /**
     * The one click hook of a screen; empty here.
     */
    protected void onClick(View v) {
    }

    public void setStatusBarBackground(int color) {
        getWindow().setStatusBarColor(color);
    }

    public CustomDialog getDialog() {
        return dialog;
    }

    public void setDialog(CustomDialog dialog) {
        this.dialog = dialog;
    }

    public void setSessionCallback(ApiService.ApiCallback callback) {
        sessionCallback = callback;
    }

    public void setSettingsCallback(ApiService.ApiCallback callback) {
        settingsCallback = callback;
    }

    public void setPushInfoCallback(ApiService.ApiCallback callback) {
        pushInfoCallback = callback;
    }

    /**
     * Returns the settings callback, the same one onResume passes to requestSettings.
     */
    public ApiService.ApiCallback getApiListener() {
        return settingsCallback;
    }

    public void checkLogin(ApiService.ApiCallback callback) {
        getRepository().requestSession(callback);
    }

    public void requestMemberInfo(ApiService.ApiCallback callback) {
        getRepository().requestMemberInfo(callback);
    }

    public void requestDeviceInfoUpdate(RequestTypes.ParamMap params, ApiService.ApiCallback callback) {
        getRepository().requestDeviceInfoUpdate(params, callback);
    }

    public void setRequestTag(String tag) {
        requestTag = tag;
    }

    public String getRequestTag() {
        return requestTag;
    }

    /**
     * True only after a session request has succeeded in this process; AppSession sets it on
     * success and has no path back to false.
     */
    public boolean getSessionState() {
        return getRepository().isSessionLoaded();
    }

    public void updateSessionState(boolean loaded) {
        // Only a false argument does anything: it starts a fresh session request with no callback,
        // while true leaves the state as is.
        if (!loaded) {
            getRepository().loadSession();
        }
    }

    /**
     * Empty here, so openLinkList shows nothing unless a subclass overrides this.
     */
    protected void openUrl(String url) {
    }

    /**
     * Opens the value of the link named "url".
     */
    public void openLinkList(ArrayList<ResponseTypes.LinkList.NameValue> links) {
        // Only the first link named url is opened; later ones and other names are ignored, and an
        // empty list opens nothing.
        for (ResponseTypes.LinkList.NameValue link : links) {
            if ("url".equals(link.getName())) {
                openUrl(link.getValue());
                return;
            }
        }
    }

    public String getLaunchType() {
        // Null when the starting intent carries no CALL_TO_FROM extra.
        return getIntent().getStringExtra("CALL_TO_FROM");
    }

    public boolean isActivityClosed() {
        // True once finish has been called or the activity is destroyed, so late callbacks can
        // skip UI work on a closing screen.
        return isFinishing() || isDestroyed();
    }

    public Runnable getConfirmAction() {
        return confirmAction;
    }

    public Runnable getCancelAction() {
        return cancelAction;
    }

    public void setConfirmAction(Runnable action) {
        confirmAction = action;
    }

    public void setCancelAction(Runnable action) {
        cancelAction = action;
    }

    /**
     * Runs the action it is given, not the stored confirmAction; null is ignored.
     */
    public void runConfirmAction(Runnable action) {
        if (action != null) action.run();
    }

    /**
     * Same for cancel: the argument runs, the stored cancelAction is untouched, and null does
     * nothing.
     */
    public void runCancelAction(Runnable action) {
        if (action != null) action.run();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Joins the shared stack on creation; onDestroy undoes this.
        activityStack.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing is requested unless a subclass set a session callback before resume; the request
        // repeats on every resume.
        if (sessionCallback != null) {
            getRepository().requestSession(new ApiService.ApiCallback() {
                @Override
                public void onSuccess(Object response) {
                    sessionCallback.onSuccess(response);
                    // This check runs after AppSession's relay has stored the new
                    // settings_version, so it compares against the version just received; e.g.
                    // parsed settings at version 3 and a session reporting 4 trigger
                    // requestSettings.
                    if (settingsCallback != null && getRepository().isSettingsUpdateRequired()) {
                        getRepository().requestSettings(settingsCallback);
                    }
                }

                @Override
                public void onFailure(CommonErrorCode error) {
                    // Failures go straight to the subclass callback, and no settings request
                    // follows.
                    sessionCallback.onFailure(error);
                }
            });
        }
        // Independent of the session request: it starts at once on each resume, so the two may
        // finish in either order.
        if (pushInfoCallback != null) {
            getRepository().requestPushInfo(pushInfoCallback);
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before the emptiness check, so the last screen's own destroy sees an empty
        // stack.
        activityStack.remove(this);
        // The last screen gone: the next start goes through intro again.
        if (activityStack.isEmpty()) {
            AppSession.setIntroStarted(false);
        }
        super.onDestroy();
    }
}
