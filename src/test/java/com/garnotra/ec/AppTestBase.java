package com.garnotra.ec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.UiAutomation;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.provider.ServiceProvider;
import app.push.listener.AppSession;
import app.resources.ViewIds;
import mallapi.MallApiServer;

/** Runs each test against a fresh mall server stand-in on the port of R.string.domain, as a device would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Must equal the port in R.string.domain, since the app calls that domain.
     */
    protected static final int PORT = 18089;

    /** What a device grants at install; before Application.onCreate where the test's application is lazy. */
    @Rule
    public final TestRule installed = (base, description) -> new Statement() {
        @Override
        public void evaluate() throws Throwable {
            UiAutomation ui = InstrumentationRegistry.getInstrumentation().getUiAutomation();
            for (String permission : new String[] {Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.POST_NOTIFICATIONS}) {
                // Granted by package name, so this string has to follow the application id.
                ui.grantRuntimePermission("com.garnotra.ec", permission);
            }
            // Runs only after the grants, so the lazy application's onCreate already sees them.
            base.evaluate();
        }
    };

    @Before
    public void startServer() throws Exception {
        MallApiServer.start(PORT);
    }

    @After
    public void stopServer() {
        MallApiServer.stop();
    }

    /** Lets the main looper and the network run until the condition holds (or a timeout). */
    public static boolean waitFor(BooleanSupplier condition) {
        // A 10 s limit in real time. idle() runs only what is due and does not move the paused
        // clock.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                // A real sleep, so the server thread and the network can answer.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        return false;
    }

    /** The session with the mall's settings loaded, as intro leaves it. */
    public static AppSession settings() {
        AppSession s = ServiceProvider.provideSession(RuntimeEnvironment.getApplication());
        // No callback is passed; completion is found by polling getSavedSetting.
        s.requestSettings(null);
        assertTrue(waitFor(() -> s.getSavedSetting() != null));
        return s;
    }

    /** A click past the 300 ms click throttle (the paused clock moves first), as a user makes it. */
    public static void click(View v) {
        // Moves the paused clock 400 ms, past the 300 ms throttle, so clicks made one after
        // another are not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        v.performClick();
    }

    /** The summary text of the dialog on screen, "" when none shows. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog still showing counts; a dismissed latest dialog gives "".
        return d == null || !d.isShowing() ? "" : ((TextView) d.findViewById(ViewIds.tvSummary)).getText().toString();
    }

    /** This device's record as the stand-in holds it (a POST with only the ids changes nothing). */
    public static JSONObject device() throws Exception {
        AppSession s = ServiceProvider.provideSession(RuntimeEnvironment.getApplication());
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/api/device").openConnection();
        c.setDoOutput(true);
        // Only mall_id and device_id are posted, which reads the record without changing it.
        c.getOutputStream().write(new JSONObject().put("mall_id", s.getMallId()).put("device_id", s.getDeviceId())
                .toString().getBytes(StandardCharsets.UTF_8));
        // The record sits under the response's "data" key.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
    }
}
