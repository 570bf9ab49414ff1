/*
 * Lets the lock screen activity pass its launching intent to the presenter.
 */
package com.garnotra.ec.lockscreen;

import android.content.Intent;

interface LockScreenPresenter {
    void handleIntent(Intent intent) ;
}
