/*
 * Drives the launch flow under Robolectric. Each pass idles the main looper and clicks the right
 * button of any newly shown dialog. It then follows any activity the current one started. It stops
 * once MainWebActivity's content web view reports a URL, or after 200 passes. shoot draws a view
 * into a numbered PNG file.
 */
package com.garnotra.ec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import com.garnotra.ec.main.MainWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import app.resources.ViewIds;

/**
 * Starts the app as the README says: the launcher activity of the manifest under Robolectric, against the mall
 * server stand-in, into the main screen. Writes a PNG per screen and dialog to target/screens/.
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestBase {
    private final File dir = new File("target/screens");
    /**
     * Counts screenshots to number the files: the first is "01-<name>.png", and the two digits
     * keep names sorted up to 99.
     */
    private int shots;

    @Test
    public void run() throws Exception {
        dir.mkdirs();
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity current = start(intent);
        // getLatestDialog keeps returning the same dialog until a new one shows, so the set makes
        // each dialog shot and confirmed only once.
        Set<Dialog> seen = new HashSet<>();
        for (int step = 0; step < 200; step++) {
            // A condition that is always true makes waitFor idle the looper once and return at
            // once; the sleep gives network threads time to answer.
            waitFor(() -> true);
            Thread.sleep(50);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && seen.add(dialog)) {
                shoot(dialog.getWindow().getDecorView(), "dialog");
                View confirm = dialog.findViewById(ViewIds.btnRight);
                if (confirm != null && confirm.getVisibility() == View.VISIBLE) confirm.performClick();
            }
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // followed once, and the screen being left is shot first.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                shoot(current.getWindow().getDecorView(), current.getClass().getSimpleName());
                current = start(next);
            }
            if (current instanceof MainWebActivity) {
                MainWebActivity main = (MainWebActivity) current;
                // Each pass can wait up to waitFor's ten seconds for the page URL before looping
                // on.
                if (waitFor(() -> main.getWebView().getContentWebView().getUrl() != null)) {
                    System.out.println("main page: " + main.getWebView().getContentWebView().getUrl());
                    break;
                }
            }
        }
        // Runs on both exits, after the main page loads or after all 200 passes, so the last
        // screen reached is always saved.
        shoot(current.getWindow().getDecorView(), current.getClass().getSimpleName());
    }

    private Activity start(Intent intent) throws Exception {
        // Needs an explicit component in the intent; an intent without one makes getComponent
        // return null and throws here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void shoot(View view, String name) throws Exception {
        // createBitmap rejects a zero width or height, so a view that has not been laid out is
        // drawn into a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + name + " -> " + file);
    }
}
