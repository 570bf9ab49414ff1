/*
 * Drives IntroActivity through Robolectric against the local MallApiServer on PORT and checks
 * where each startup outcome leads: on to MainWebActivity with the launch extras carried over, or
 * to one of the dialogs that halts it. Assertions read consent and push flags through the
 * AppSession from ServiceProvider, so what one step writes there (consent asked, mall id) shapes
 * the next start. The second test depends on its order of steps: it stops the server, occupies the
 * freed port with a plain HttpServer, then restarts MallApiServer and swaps its data through
 * serve, restoring the mall id in between so the later steps reach the server again.
 */
package com.garnotra.ec.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.garnotra.ec.AppTestBase;
import com.garnotra.ec.main.MainWebActivity;
import com.garnotra.ec.pushsetting.PushType;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import app.provider.ServiceProvider;
import app.push.listener.AppSession;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import mallapi.MallApiServer;

/** The launcher IntroActivity against the mall stand-in, into MainWebActivity, and its stop paths. */
public class IntroFlowTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The session the intro writes to; consent, per-type push flags and the mall id are read and
     * set through it.
     */
    private final AppSession session = ServiceProvider.provideSession(context);

    @Test
    public void firstRunAsksPushConsentAndSendsIt_secondRunGoesStraightToMain() throws Exception {
        // These extras describe a tapped push; each one is checked again on the MainWebActivity
        // intent, so the intro must pass every one of them along.
        Intent launch = launcher();
        launch.putExtra("CALL_TO_FROM", "FCM");
        launch.putExtra("ADDRESS", "http://127.0.0.1:18089/shop/1/notice.html");
        launch.putExtra("pushlinktype", "internal");
        launch.putExtra("notificationID", 7);
        launch.putExtra("shop_no", "1");
        IntroActivity intro = start(launch);
        // With consent not yet asked, the first run shows the push consent dialog; waitFor polls
        // because it appears only after the startup request returns.
        assertTrue(waitFor(() -> context.getString(ResourceIds.push_popup_description).equals(dialogText())));
        // The right button accepts, which sends the consent to the server before moving on.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btnRight).performClick();

        // The hand-over happens only after the consent request completes, so it is polled; peek
        // leaves the intent in place for the get that follows.
        assertTrue(waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null));
        Intent main = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainWebActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("FCM", main.getStringExtra("CALL_TO_FROM"));
        assertEquals("http://127.0.0.1:18089/shop/1/notice.html", main.getStringExtra("ADDRESS"));
        assertEquals("internal", main.getStringExtra("pushlinktype"));
        assertEquals(7, main.getIntExtra("notificationID", 0));
        assertEquals("1", main.getStringExtra("shop_no"));
        // The intro finishes itself once MainWebActivity is started, so back does not return to
        // it.
        assertTrue(intro.isFinishing());
        assertTrue(session.isPushConsentAsked());
        // Accepting turns on all three of these push types, matching the three flags the server
        // recorded.
        for (PushType type : new PushType[] {PushType.manual, PushType.purchase, PushType.promotion}) {
            assertTrue(session.isPushEnabled(type));
        }
        JSONObject device = device(); // the stand-in stored the flags for the device it assigned
        assertEquals("T", device.getString("push_flag"));
        assertEquals("T", device.getString("push_auto_flag"));
        assertEquals("T", device.getString("push_auto_promotion_flag"));

        // Counting shown dialogs before the second run lets the final check prove that no dialog
        // appeared, since consent is already asked.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // A bare launcher intent with no push extras.
        IntroActivity second = start(launcher());
        assertTrue(waitFor(() -> shadowOf(second).peekNextStartedActivity() != null));
        assertEquals(MainWebActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void stopPaths_reconnectExitRetryFatalUpdateAndQuit() throws Exception {
        // The consent cannot be sent: reconnect dialog, and consent stays unasked.
        start(launcher());
        // The consent dialog shows while the server is still up, so stopping it now makes only the
        // consent send fail.
        assertTrue(waitFor(() -> context.getString(ResourceIds.push_popup_description).equals(dialogText())));
        MallApiServer.stop();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btnRight).performClick();
        // The failed send shows the reconnect dialog instead of moving on.
        assertTrue(waitFor(() -> context.getString(ResourceIds.please_reconnent).equals(dialogText())));
        // Nothing is recorded on failure, so the next run would ask again.
        assertFalse(session.isPushConsentAsked());

        // No server: the exit (network) dialog.
        start(launcher());
        // With no server at all, the startup request itself fails and the exit dialog shows.
        assertTrue(waitFor(() -> context.getString(ResourceIds.error_app_start_net_connection_info).equals(dialogText())));

        // An HTTP error, then a body that is no JSON: the retry dialog with its text; retry asks again.
        int[] status = {500};
        // Binds the same PORT MallApiServer used; it is free because the server was stopped above.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", x -> {
            // The length 8 is the byte count of "not json", the body written below.
            x.sendResponseHeaders(status[0], 8);
            x.getResponseBody().write("not json".getBytes());
            x.close();
        });
        http.start();
        try {
            start(launcher());
            // First answer: status 500, shown with the 500 message.
            assertTrue(waitFor(() -> context.getString(ResourceIds.error_response_message_500).equals(dialogText())));
            // Switched to 200 before the retry, so the retried request gets a successful status
            // with a body that fails to parse.
            status[0] = 200;
            // The left button is retry; its request now yields the 900 message for an unreadable
            // body.
            ShadowDialog.getLatestDialog().findViewById(ViewIds.btnLeft).performClick();
            assertTrue(waitFor(() -> context.getString(ResourceIds.error_response_message_900).equals(dialogText())));
        } finally {
            // stop(0) releases the port at once so MallApiServer can bind it again below.
            http.stop(0);
        }

        // The server refuses (HTTP 200 with an error): the fatal dialog with its message.
        MallApiServer.start(PORT);
        // An unknown mall id makes the server answer 200 with an error, whose message text the
        // fatal dialog shows unchanged.
        session.setMallId("nomall");
        start(launcher());
        assertTrue(waitFor(() -> "Unknown mall: nomall".equals(dialogText())));
        // Restores the real mall id so the remaining steps pass startup.
        session.setMallId(context.getString(ResourceIds.mall_id));

        // A latest version above the app's: the update dialog; a normal update's cancel leaves.
        serve("\"latest\": \"1.0.0\"", "\"latest\": \"1.0.10\"");
        IntroActivity update = start(launcher());
        assertTrue(waitFor(() -> "A new version of the app is available.".equals(dialogText())));
        // For a normal, non-forced update the left button cancels, and the intro finishes rather
        // than continuing.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btnLeft).performClick();
        assertTrue(update.isFinishing());

        // The notice closes the mall: the quit dialog with the notice.
        serve("\"closed\": false", "\"closed\": true");
        start(launcher());
        assertTrue(waitFor(() -> "The shop is closed for maintenance.".equals(dialogText())));
    }

    private Intent launcher() {
        // The launcher intent resolved by the package manager, the same one a home-screen tap
        // would send.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    private static IntroActivity start(Intent intent) {
        // setup() runs the full create, start, resume sequence, so the startup request is already
        // under way on return.
        return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    }

    /** Restarts the stand-in on its data with one text replaced (its -Dmall.data). */
    private static void serve(String from, String to) throws Exception {
        // A temporary copy of the data, so the checked-in file is never changed.
        Path data = Files.createTempFile("mall-data", ".json");
        // The path is relative to the working directory in which the tests run.
        Files.writeString(data, Files.readString(Paths.get("stubs/mall-api/mall-data.json")).replace(from, to));
        MallApiServer.stop();
        // The property is read at start, so it is set just before and cleared in finally, even
        // when start throws, keeping later starts on the default data.
        System.setProperty("mall.data", data.toString());
        try {
            MallApiServer.start(PORT);
        } finally {
            System.clearProperty("mall.data");
            Files.delete(data);
        }
    }
}
