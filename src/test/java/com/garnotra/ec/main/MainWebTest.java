/*
 * Tests MainWebActivity after settings() has loaded what the intro leaves behind: the main page
 * and user agent, the bottom toolbar styles, activity results, app URL schemes, the error view,
 * the push receiver and the popup, plus NewPageActivity and LicenseActivity. Most flows follow one
 * pattern: a toolbar tap or URL scheme starts an activity for result with a request code, the test
 * answers it with receiveResult, and the URL in RETURN_URL is then loaded into the content web
 * view. setUp clears BaseActivity's static activity stack and reads the domain and session again
 * before each test, so screens from earlier tests do not linger.
 */
package com.garnotra.ec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garnotra.ec.AppTestBase;
import com.garnotra.ec.R;
import com.garnotra.ec.coupon.CouponActivity;
import com.garnotra.ec.fcm.FcmConfig;
import com.garnotra.ec.license.LicenseActivity;
import com.garnotra.ec.multishop.model.MultiShopItem;
import com.garnotra.ec.pushbox.PushNotiBoxActivity;
import com.garnotra.ec.setting.SettingActivity;
import com.garnotra.ec.webview.MyWebView;
import com.garnotra.ec.webview.newpage.NewPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

import app.bottombar.BottomToolbar;
import app.core.common.base.BaseActivity;
import app.popup.FullscreenPopup;
import app.provider.ServiceProvider;
import app.push.listener.AppSession;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import mallapi.MallApiServer;

/** The main web shop, the new page and web popups, the licences. */
public class MainWebTest extends AppTestBase {
    private String domain;
    private AppSession session;

    @Before
    public void setUp() {
        // The stack is static, so without clearing it screens from earlier tests in the process
        // would still be on it.
        BaseActivity.getActivityStack().clear();
        domain = RuntimeEnvironment.getApplication().getString(R.string.domain);
        session = ServiceProvider.provideSession(RuntimeEnvironment.getApplication());
    }

    /** The settings loaded as intro leaves them, then MainWebActivity on the main page. */
    private MainWebActivity start() {
        settings();
        MainWebActivity a = launch();
        // The main page is loaded only after the session setup finishes, so start polls until the
        // web view has a URL.
        assertTrue(waitFor(() -> web(a).getUrl() != null));
        return a;
    }

    private static MainWebActivity launch() {
        return Robolectric.buildActivity(MainWebActivity.class).setup().get();
    }

    private static MyWebView web(MainWebActivity a) {
        return a.getWebView().getContentWebView();
    }

    /**
     * Pops the next start-for-result and checks its class and request code; each call consumes
     * one, so calls must follow the order the starts happened.
     */
    private static ShadowActivity.IntentForResult next(Activity a, Class<?> type, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /**
     * The toolbar has eight fixed slot layouts; each must carry the expected tag, with null for an
     * empty slot, and tags must have all eight entries.
     */
    private static void assertSlots(BottomToolbar bar, String... tags) {
        int[] slots = {ViewIds.llIndex1Area, ViewIds.llIndex2Area, ViewIds.llIndex3Area, ViewIds.llIndex4Area,
                ViewIds.llIndex5Area, ViewIds.llIndex6Area, ViewIds.llIndex7Area, ViewIds.llIndex8Area};
        for (int i = 0; i < slots.length; i++) assertEquals(tags[i], bar.findViewById(slots[i]).getTag());
    }

    /**
     * The result extra the activity reads to know which URL to load.
     */
    private static Intent returnUrl(String url) {
        return new Intent().putExtra("RETURN_URL", url);
    }

    @Test
    public void presetShopLoadsMainPageToolbarAndResults() {
        MainWebActivity a = start();
        MyWebView web = web(a);
        ShadowWebView shadow = shadowOf(web);
        String main = domain + "/shop/1/index.html", event = domain + "/shop/1/event.html";
        assertEquals(main, web.getUrl());
        assertEquals(session.getUserAgent(), web.getSettings().getUserAgentString());

        // preset style 2: its colour and slots
        BottomToolbar bar = a.getWebView().getBottomToolbar();
        // Opaque ARGB background colour of preset style 2.
        assertEquals(0xff2d2e2f, ((ColorDrawable) bar.findViewById(ViewIds.rlBottomBar).getBackground()).getColor());
        assertSlots(bar, "PREVIOUS", "NEXT", "HOME", "REFRESH", "SHARE", null, null, "SETTINGS");

        // Two history entries, main then event, so PREVIOUS has a page to go back to.
        shadow.pushEntryToHistory(main);
        shadow.pushEntryToHistory(event);
        click(bar.findLayoutByTag("PREVIOUS"));
        assertEquals(main, web.getUrl());
        // Loads the event page again so that HOME visibly returns to main.
        web.loadUrl(event);
        click(bar.findLayoutByTag("HOME"));
        assertEquals(main, web.getUrl());
        click(bar.findLayoutByTag("REFRESH"));
        // REFRESH reloads the current page rather than loading a URL.
        assertEquals(1, shadow.getReloadInvocations());
        click(bar.findLayoutByTag("SHARE"));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing offers the current URL, still main, through a chooser.
        assertEquals(main, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // the file chooser's answer (request 1) reaches the page's callback
        Uri[][] picked = new Uri[1][];
        // The page asks for a file; the activity starts the intent from createIntent for result,
        // and its answer goes back to this callback.
        shadow.getWebChromeClient().onShowFileChooser(web, value -> picked[0] = value, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        });
        Uri file = Uri.parse("content://files/photo.png");
        // A picked content Uri in the result data arrives in the callback as a one-element array.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked[0][0]);

        // results on request 3: plain, login type 5 (current_url appended), 7 (loaded as is)
        click(bar.findLayoutByTag("SETTINGS"));
        // Each SETTINGS tap starts SettingActivity with request 3; a plain result loads its
        // RETURN_URL.
        shadowOf(a).receiveResult(next(a, SettingActivity.class, 3).intent, Activity.RESULT_OK, returnUrl(event));
        assertEquals(event, web.getUrl());
        click(bar.findLayoutByTag("SETTINGS"));
        // With login type 5 the returned URL gets a current_url query parameter holding the page
        // shown before, here the event page.
        shadowOf(a).receiveResult(next(a, SettingActivity.class, 3).intent, Activity.RESULT_OK,
                returnUrl(main).putExtra("SNS_LOGIN_TYPE", 5));
        assertTrue(web.getUrl().startsWith(main + "?"));
        assertEquals(event, Uri.parse(web.getUrl()).getQueryParameter("current_url"));
        click(bar.findLayoutByTag("SETTINGS"));
        // Login type 7 loads the returned URL without adding anything.
        shadowOf(a).receiveResult(next(a, SettingActivity.class, 3).intent, Activity.RESULT_OK,
                returnUrl(main).putExtra("SNS_LOGIN_TYPE", 7));
        assertEquals(main, web.getUrl());

        // back: the permission overlay, a web popup's new window, the page history, then the screen
        assertTrue(session.isShowPermissionView());
        // A message on the main looper carrying a WebViewTransport, as WebView passes to
        // onCreateWindow; the activity creates a popup web view, sets it on the transport and adds
        // it to the container.
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = web.new WebViewTransport();
        msg.obj = transport;
        assertTrue(shadow.getWebChromeClient().onCreateWindow(web, false, true, msg));
        assertEquals(1, a.getWebView().getWebViewContainer().getChildCount());
        assertNotNull(transport.getWebView());
        // History again, so the third back has a page to return to.
        shadow.pushEntryToHistory(main);
        shadow.pushEntryToHistory(event);
        // Back follows a fixed order: first it hides the permission overlay while the popup stays.
        a.onBackPressed();
        assertFalse(session.isShowPermissionView());
        assertEquals(1, a.getWebView().getWebViewContainer().getChildCount());
        // The second back removes the popup window from the container.
        a.onBackPressed();
        assertEquals(0, a.getWebView().getWebViewContainer().getChildCount());
        // The third back steps back in the page history.
        a.onBackPressed();
        assertEquals(main, web.getUrl());
        assertFalse(a.isFinishing());
        while (web.canGoBack()) a.onBackPressed();
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void customMenuShopEntriesSchemesAndCouponRelay() {
        // Selecting shop 2 switches the pages to /shop/2 and the toolbar to that shop's custom
        // menu.
        session.setSelectedShop(new MultiShopItem("2", "en", "US", "English shop"));
        MainWebActivity a = start();
        MyWebView web = web(a);
        assertEquals(domain + "/shop/2/index.html", web.getUrl());

        // displayed entries by sort order, each tagged link code + slot
        BottomToolbar bar = a.getWebView().getBottomToolbar();
        // Custom entries are placed by sort order and tagged with link code plus slot index,
        // leaving the unused slots empty.
        assertSlots(bar, "PREVIOUS0", "HOME1", "NOTIFICATION2", "EVENT3", "SETTINGS4", null, null, null);
        click(bar.findLayoutByTag("EVENT3"));
        assertEquals(domain + "/shop/2/event.html", web.getUrl());

        // a coupon link returned from the push box goes through SettingActivity (1000), whose result opens
        click(bar.findLayoutByTag("NOTIFICATION"));
        // The push box runs under request 4; a returned app-scheme URL is not loaded but relayed
        // to SettingActivity under request 1000.
        shadowOf(a).receiveResult(next(a, PushNotiBoxActivity.class, 4).intent, Activity.RESULT_OK,
                returnUrl("samplemall01://coupon"));
        ShadowActivity.IntentForResult relay = next(a, SettingActivity.class, 1000);
        assertEquals("SCHEME", relay.intent.getStringExtra("CALL_TO_FROM"));
        assertEquals("samplemall01://coupon", relay.intent.getStringExtra("ADDRESS"));
        String coupon = domain + "/shop/2/coupon.html?coupon_no=1001";
        // The relay's result is what finally gets loaded.
        shadowOf(a).receiveResult(relay.intent, Activity.RESULT_OK, returnUrl(coupon));
        assertEquals(coupon, web.getUrl());

        // app schemes from the page
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        String image = domain + "/images/product/123";
        // The recentproduct scheme stores the simg_src image URL and a product id, here equal to
        // the image URL's final path segment.
        assertTrue(client.shouldOverrideUrlLoading(web, "recentproduct://setinfo?simg_src=" + image));
        assertEquals(image, session.getRecentProductImage());
        assertEquals("123", session.getRecentProductId());
        // Each app scheme is handled in-app by opening its screen, and the method returns true so
        // the web view does not load it.
        assertTrue(client.shouldOverrideUrlLoading(web, "samplemall01://coupon"));
        next(a, CouponActivity.class, 3);
        assertTrue(client.shouldOverrideUrlLoading(web, "samplemall01://pushbox"));
        next(a, PushNotiBoxActivity.class, 4);
        assertTrue(client.shouldOverrideUrlLoading(web, "samplemall01://setting"));
        next(a, SettingActivity.class, 3);
        // An ordinary page URL returns false, leaving the web view to load it.
        assertFalse(client.shouldOverrideUrlLoading(web, domain + "/shop/2/event.html"));
    }

    @Test
    public void sessionFailureShowsErrorWhoseRetryLoadsMainPage() {
        // Settings are loaded before the server stops, so only the main screen's own session
        // request fails.
        settings();
        MallApiServer.stop();
        MainWebActivity a = launch();
        View error = a.findViewById(ViewIds.flErrorViewContainer);
        assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE));
        // No page is loaded while the error view shows.
        assertNull(web(a).getUrl());
        // Retry hides the error and loads the main page directly, with the server still down.
        click(a.findViewById(ViewIds.txtRetryBtn));
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(domain + "/shop/1/index.html", web(a).getUrl());
    }

    @Test
    public void pushReceiverIsHeldOnlyWhileTheScreenShows() throws Exception {
        // one manager per process: drop the receivers of this class's earlier screens
        Field shared = LocalBroadcastManager.class.getDeclaredField("mInstance");
        shared.setAccessible(true);
        shared.set(null, null);
        settings();
        ActivityController<MainWebActivity> screen = Robolectric.buildActivity(MainWebActivity.class).setup();
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        Intent pushed = new Intent(FcmConfig.getInstance().getBroadcastAction());
        // sendBroadcast returns true only when some receiver matches, so true proves the resumed
        // screen has registered.
        assertTrue(local.sendBroadcast(pushed));
        // Pause, resume, pause checks that the receiver is dropped on pause and taken back on
        // resume; after the final pause nothing receives the broadcast.
        screen.pause().resume().pause();
        assertFalse(local.sendBroadcast(pushed));
    }

    @Test
    public void popupShowsAgainFromCacheUntilNotToday() {
        settings();
        // The first launch shows the full-screen popup at once; its image loads later and then
        // hides the empty placeholder.
        launch();
        FullscreenPopup popup = (FullscreenPopup) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertTrue(waitFor(() -> popup.findViewById(ViewIds.rlEmptyImage).getVisibility() == View.GONE));
        launch(); // the main screen again in the same process: Glide answers from its cache at once
        FullscreenPopup again = (FullscreenPopup) ShadowDialog.getLatestDialog();
        // A second launch creates a new popup dialog.
        assertNotSame(popup, again);
        // The close option marks the popup hidden for today in the session.
        click(again.findViewById(ViewIds.llPopUpCloseOption));
        assertFalse(again.isShowing());
        assertTrue(session.isPopupHidden());
        launch();
        // Once hidden, a third launch shows no popup, so the latest dialog is still the closed
        // one.
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void newPageOpensGivenUriAndNeedsOne() {
        String page = domain + "/shop/1/event.html";
        // The page is passed as the ACTION_VIEW data Uri; it is loaded and shown in the URL bar.
        NewPageActivity a = Robolectric.buildActivity(NewPageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(page))).setup().get();
        assertEquals(page, ((WebView) a.findViewById(ViewIds.wvContentWebView)).getUrl());
        assertEquals(page, ((TextView) a.findViewById(ViewIds.txtCurrentPageUrl)).getText().toString());
        // Without a data Uri the screen finishes straight away.
        assertTrue(Robolectric.buildActivity(NewPageActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void licenceShowsBundledPage() throws Exception {
        LicenseActivity a = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        assertEquals("file:///android_asset/license.html", ((WebView) a.findViewById(ViewIds.wvContentWebView)).getUrl());
        assertEquals(a.getString(ResourceIds.opensource_liencse), ((TextView) a.findViewById(ViewIds.txtTopbarTitle)).getText().toString());
        // A first byte above zero shows that the asset exists and is not empty.
        assertTrue(a.getAssets().open("license.html").read() > 0);
    }
}
