package com.garnotra.ec.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebViewClient;


import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.garnotra.ec.AppTestBase;
import com.garnotra.ec.R;
import com.garnotra.ec.main.MainWebActivity;
import com.garnotra.ec.webview.MyWebView;
import com.google.android.gms.measurement.AppMeasurementService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.resources.ViewIds;

/**
 * Web bridge events, opened URIs and shares reach Firebase Analytics (its "FA" log) and Adjust (its
 * package queue). The app starts as in a fresh process: its own sandbox (the graphics mode sets it apart, so
 * the SDKs' singletons start with this Application) and AppTestBase's install-time grants before Application.onCreate.
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackingTest extends AppTestBase {
    private Application app;

    @Test
    public void bridgeSearchAndShareReachFirebaseAndAdjust() {
        app = RuntimeEnvironment.getApplication();
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        Adjust.setOfflineMode(true); // packages stay queued, as on a device without network
        // the system's part: binding Firebase's local measurement service
        Intent bind = new Intent("com.google.android.gms.measurement.START").setClass(app, AppMeasurementService.class);
        // Robolectric does not bind services by itself; this gives bindService the binder of a
        // real AppMeasurementService.
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(AppMeasurementService.class, bind).create().get().onBind(bind));
        // The mall settings are loaded before the main screen starts.
        settings();
        MainWebActivity a = Robolectric.buildActivity(MainWebActivity.class, new Intent(app, MainWebActivity.class)).setup().get();
        MyWebView web = a.getWebView().getContentWebView();

        // This name has to match the one under which MyWebView registers its bridge.
        MyWebView.JsBridge bridge = (MyWebView.JsBridge) shadowOf(web).getJavascriptInterface("PlusAppBridge");
        bridge.sendDatasToApp("{\"type\":\"basket\","
                + "\"raw_data\":{\"product_no\":\"12\",\"product_name\":\"red%20cup\",\"quantity\":\"2\",\"product_price\":\"1000\"}}");
        WebViewClient client = shadowOf(web).getWebViewClient();
        String search = app.getString(R.string.domain) + "/product/search.html?keyword=cup";
        // false means an http(s) page loads in the view, and the URI is reported as well.
        assertFalse(client.shouldOverrideUrlLoading(web, search));
        client.shouldOverrideUrlLoading(web, search); // the same URI within six seconds
        click(a.findViewById(ViewIds.llIndex5Area)); // SHARE -> AppUtils.shareText

        // Three Adjust events are expected: the basket, one search (the repeat within six seconds
        // is not sent) and the share.
        assertTrue(waitFor(() -> firebase("share").size() == 1 && adjust().size() == 3));
        // The product name is sent URL-encoded and logged decoded.
        assertTrue(firebase("add_to_cart").get(0).contains("item_name=red cup"));
        assertEquals(1, firebase("search").size());
        List<String> adjust = adjust();
        assertTrue(adjust.get(0), adjust.get(0).startsWith("evt002 ") && adjust.get(0).contains("\"product_no\":\"12\""));
        assertEquals("evt011 {\"keyword\":\"cup\"}", adjust.get(1));
        assertTrue(adjust.get(2), adjust.get(2).startsWith("evt012 ") && adjust.get(2).contains("\"method\":\"app\""));

        // Moves the paused clock past the six-second window, so the same search is counted again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        client.shouldOverrideUrlLoading(web, search); // six seconds on: sent again
        assertTrue(waitFor(() -> firebase("search").size() == 2 && adjust().size() == 4));

        // a purchase's total (a number here) is Adjust's revenue; without a total the event goes without one
        bridge.sendDatasToApp("{\"type\":\"purchase\",\"raw_data\":{\"order_id\":\"7\",\"total_price\":12900}}");
        bridge.sendDatasToApp("{\"type\":\"n_purchase\",\"raw_data\":{\"order_id\":\"8\"}}");
        assertTrue(waitFor(() -> adjust().size() == 6));
        adjust = adjust();
        // Adjust stores revenue with five decimals: a total of 12900 gives "12900.00000".
        assertTrue(adjust.get(4), adjust.get(4).startsWith("evt009 ") && adjust.get(4).endsWith(" revenue=12900.00000"));
        assertTrue(adjust.get(5), adjust.get(5).startsWith("evt007 ") && !adjust.get(5).contains("revenue"));
    }

    /** What Firebase Analytics logged for an app event of that name. */
    private static List<String> firebase(String name) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            // The trailing comma keeps a name from also matching longer names that start with it.
            if (item.msg.startsWith("Logging event: origin=app,name=" + name + ",")) found.add(item.msg);
        }
        return found;
    }

    /** Adjust's queued event packages: token, callback parameters and any revenue. */
    private List<String> adjust() {
        List<String> events = new ArrayList<>();
        // Adjust keeps its queue as a serialized List in this file.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(app.getFilesDir(), "AdjustIoPackageQueue")))) {
            for (Object o : (List<?>) in.readObject()) {
                ActivityPackage p = (ActivityPackage) o;
                // Only event packages carry an event token; other packages in the queue are
                // skipped.
                if (p.getParameters().containsKey("event_token")) {
                    String revenue = p.getParameters().get("revenue");
                    events.add(p.getParameters().get("event_token") + " " + p.getParameters().get("callback_params")
                            + (revenue == null ? "" : " revenue=" + revenue));
                }
            }
        } catch (Exception e) {
            return new ArrayList<>(); // not written yet
        }
        return events;
    }
}
