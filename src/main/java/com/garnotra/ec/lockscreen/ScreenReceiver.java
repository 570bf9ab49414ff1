package com.garnotra.ec.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the lock-screen popup when the screen goes off.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only screen-off is acted on; any other action this receiver gets does nothing.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            // A plain broadcast: LockScreenActivity listens with registerReceiver.
            context.sendBroadcast(new Intent("lockscreenActivity_finish"));
        }
    }
}
