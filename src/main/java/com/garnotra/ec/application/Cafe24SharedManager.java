/*
 * Application subclass that prepares process-wide state at start-up. It turns on cookie syncing,
 * loads the SQLCipher native libraries, publishes itself through a static field and configures the
 * session from `ServiceProvider`. The session must exist and have its context before
 * `initManagers` reads the saved locale from it and registers its locale receiver.
 * `updatePushToken` stores a SHA-1 digest of the Firebase token in the session, or of a random
 * UUID when the token is empty.
 */
package com.garnotra.ec.application;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.webkit.CookieSyncManager;

import androidx.multidex.MultiDexApplication;

import app.resources.ResourceIds;
import app.push.listener.AppSession;
import app.provider.ServiceProvider;
import app.analytics.AdjustTracker;
import app.analytics.EventTracker;
import app.analytics.TrackingEvent;

import com.garnotra.ec.utils.AppUtils;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

public class Cafe24SharedManager extends MultiDexApplication {
    private AppSession session;
    /**
     * Assigned in `onCreate`, so `getInstance` returns null before the application has been
     * created.
     */
    private static Cafe24SharedManager instance;

    public static Cafe24SharedManager getInstance() {
        return instance;
    }

    private void initManagers() {
        String country = session.getCountry();
        String language = session.getLanguage();
        // The saved locale is applied only when both parts are stored; otherwise the system locale
        // stays in effect.
        if (country != null && language != null) {
            AppUtils.getInstance().setLocale(this, language, country);
        }
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        // Lets the session's receiver hear system locale changes for as long as the application
        // runs.
        registerReceiver(session.getLocaleReceiver(), intentFilter);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        CookieSyncManager.createInstance(this);
        SQLiteDatabase.loadLibs(this); //DB 암호화
        // Published only after the native libraries are loaded, and before the session is built
        // with `this`.
        instance = this;
        session = ServiceProvider.provideSession(this);
        session.setContext(this);
        session.setConnectivityManager((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        initManagers();
        String appName = getString(getApplicationInfo().labelRes);
        // The label from the manifest is only a default; a name already stored in the session
        // wins.
        if (session.getAppName() == null) {
            session.setAppName(appName);
        }
        session.applySetting(session.getSavedSetting());
        session.setMallId(session.getMallId());
        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            info = new PackageInfo();
            info.versionCode = 1;
            info.versionName = "1.0.0";
        }
        session.setAppVersion(info.versionName);
        AppUtils.getInstance().initFirebase(this);
        EventTracker.getInstance().addTracker(TrackingEvent.getInstance(), this);
        // extra tracker for a single mall only
        if (getString(ResourceIds.mall_id).equals("samplemall01")) {
            EventTracker.getInstance().addTracker(AdjustTracker.getInstance(), this);
        }
    }

    public void updatePushToken() {
        String pushToken = FirebaseInstanceId.getInstance().getToken();
        // An empty token is replaced with a new random UUID, so until Firebase issues a token,
        // each call stores a different value.
        if (AppUtils.getInstance().isEmptyText(pushToken)) {
            pushToken = UUID.randomUUID().toString();
        }
        if (pushToken != null) {
            // Only the SHA-1 digest from `AppUtils` is kept in the session, not the raw token.
            session.setPushToken(AppUtils.getInstance().sha1(pushToken));
        }
    }
}
