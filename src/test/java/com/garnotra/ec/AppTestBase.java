package com.garnotra.ec;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.UiAutomation;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import mallapi.MallApiServer;

/** Runs each test against a fresh mall server stand-in on the port of R.string.domain, as a device would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final int PORT = 18089;

    /** What a device grants at install; before Application.onCreate where the test's application is lazy. */
    @Rule
    public final TestRule installed = (base, description) -> new Statement() {
        @Override
        public void evaluate() throws Throwable {
            UiAutomation ui = InstrumentationRegistry.getInstrumentation().getUiAutomation();
            for (String permission : new String[] {Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.POST_NOTIFICATIONS}) {
                ui.grantRuntimePermission("com.garnotra.ec", permission);
            }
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
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
