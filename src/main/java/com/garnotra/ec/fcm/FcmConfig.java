package com.garnotra.ec.fcm;

import com.garnotra.ec.application.Cafe24SharedManager;

/**
 * Push constants shared by the FCM service and the screens that listen for received pushes.
 */
public class FcmConfig {
    private static FcmConfig instance;

    public static FcmConfig getInstance() {
        if (instance == null) {
            instance = new FcmConfig();
        }
        return instance;
    }

    /**
     * Action of the in-app broadcast sent when a push arrives while the app runs.
     */
    public String getBroadcastAction() {
        // The action includes the package name, so both senders and receivers must build it
        // through this method, not from a literal.
        return Cafe24SharedManager.getInstance().getPackageName() + ".PUSH_RECEIVED";
    }
}
