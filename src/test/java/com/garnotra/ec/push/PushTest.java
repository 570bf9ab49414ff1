/*
 * Tests PushMessagingService's handling of received messages (storing, notifying, opening the lock
 * screen, or broadcasting in-app while the app runs), PushNotiBoxActivity's mall news tab
 * (FIRST_FRAGMENT) and normal tab (SECOND_FRAGMENT), benefit requests and the push switch against
 * MallApiServer, and PushStorage with DatabaseHelper directly. setUp clears DatabaseHelper's
 * static instance and the static intro-started flag, so each test opens its own database and
 * begins with the app seen as not running; tearDown clears the flag again. Session state set early
 * in a test, such as popup mode or login, stays in effect for its later steps.
 */
package com.garnotra.ec.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnotra.ec.AppTestBase;
import com.garnotra.ec.fcm.FcmConfig;
import com.garnotra.ec.fcm.PushMessage;
import com.garnotra.ec.fcm.PushMessagingService;
import com.garnotra.ec.intro.IntroActivity;
import com.garnotra.ec.lockscreen.LockScreenActivity;
import com.garnotra.ec.login.LoginActivity;
import com.garnotra.ec.pushbox.PushNotiBoxActivity;
import com.garnotra.ec.pushsetting.PushType;
import com.garnotra.ec.utils.AppUtils;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.push.listener.AppSession;
import app.push.model.PushNoti;
import app.push.storage.DatabaseHelper;
import app.push.storage.PushStorage;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.sns.response.StringResult;
import mallapi.MallApiServer;

/** Push receipt, the push box and the push store. A tall screen shows every row. */
@Config(qualifiers = "h1600dp")
public class PushTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppSession session;

    @Before
    public void setUp() throws Exception {
        // One helper per process; each test has a new application and data dir.
        Field helper = DatabaseHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        // The static intro-started flag decides whether a push goes out as a notification or as an
        // in-app broadcast.
        AppSession.setIntroStarted(false);
        // settings() returns the session it loaded, used for the rest of the test.
        session = settings();
    }

    @After
    public void tearDown() {
        AppSession.setIntroStarted(false);
    }

    @Test
    public void receivedPushIsStoredNotifiedOrBroadcastAndShownInNormalTab() {
        // Built through Robolectric so the service has a context for storage and notifications.
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // Push 301 is stored for shop 1, type normal, with no member, raising the badge to 1.
        service.onMessageReceived(push("301"));
        assertEquals(1, new PushStorage(app).getPushNotis(new String[]{"1", "normal", ""}).size());
        assertEquals(1, session.getBadgeCount());
        Notification shown = notifications.getAllNotifications().get(0);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("FCM", tap.getStringExtra("CALL_TO_FROM"));
        // The relative internal path arrives as a full URL ending in it.
        assertTrue(tap.getStringExtra("ADDRESS").endsWith("/shop/1/notice.html"));
        assertNotEquals(NotificationCompat.GROUP_KEY_SILENT, shown.getGroup());
        // With popup off no screen opens, and the notification stays in a normal group.
        assertNull(shadowOf(app).getNextStartedActivity());

        // popup on, inside the etiquette time: the lock screen opens and the notification is silent
        session.setPushEnabled(PushType.popup, true);
        session.setPushEnabled(PushType.etiquette, true);
        session.saveValue("key_is_push_etiquette_start_time", "00:00");
        session.saveValue("key_is_push_etiquette_end_time", "23:59");
        service.onMessageReceived(push("302"));
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("Spring notice", popup.<PushMessage>getParcelableExtra("FCM").getTitle());
        // The lock screen's notificationID names the notification just posted, which was put in
        // the silent group.
        Notification quiet = notifications.getNotification(popup.getIntExtra("notificationID", -1));
        assertEquals(NotificationCompat.GROUP_KEY_SILENT, quiet.getGroup());

        // app running: the in-app broadcast instead
        AppSession.setIntroStarted(true);
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(FcmConfig.getInstance().getBroadcastAction()));
        service.onMessageReceived(push("303"));
        // LocalBroadcastManager delivers on the main looper, so it is idled first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        // Still two notifications: the third push posted none, yet it was stored, so the badge
        // counts all three.
        assertEquals(2, notifications.size());
        assertEquals(3, session.getBadgeCount());
        AppSession.setIntroStarted(false);

        // Opening from a push with pushsendtype normal selects the normal tab; opening the box
        // resets the badge.
        PushNotiBoxActivity box = openBox(new Intent().putExtra("CALL_TO_FROM", "FCM").putExtra("pushsendtype", "normal"));
        // The three stored normal pushes.
        assertEquals(3, list(box, "SECOND_FRAGMENT").getAdapter().getItemCount());
        assertTrue(box.getSupportFragmentManager().findFragmentByTag("SECOND_FRAGMENT").isVisible());
        assertEquals(0, session.getBadgeCount());

        // an external link that is no valid URI once decoded (a space) is kept as it is
        service.onMessageReceived(push("304", "pushlinktype", "external", "external", "http%3A%2F%2Fx.y%2Fa%20b.html"));
        assertEquals("http://x.y/a b.html", shadowOf(app).getNextStartedActivity().<PushMessage>getParcelableExtra("FCM").getExternalUrl());
    }

    @Test
    public void mallNewsTabListsNewsAsksLoginSharesAndReturnsLink() {
        // An empty intent opens the mall news tab, filled with three news items from the server.
        PushNotiBoxActivity box = openBox(new Intent());
        RecyclerView news = list(box, "FIRST_FRAGMENT");
        assertEquals(3, news.getAdapter().getItemCount());
        View row = row(news, "Mileage gift");
        // The event link for the news row, built from the domain resource.
        String link = app.getString(ResourceIds.domain) + "/shop/1/event.html?event=mileage";

        // Not logged in, the benefit button sends the user to login.
        row.findViewById(ViewIds.txtMileageBtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());

        row.findViewById(ViewIds.txtShareBtn).performClick();
        Intent chooser = shadowOf(box).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Tapping the row returns its link to the caller as an external RETURN_URL and finishes
        // the box.
        row.performClick();
        assertTrue(box.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());
        assertEquals(link, shadowOf(box).getResultIntent().getStringExtra("RETURN_URL"));
        assertEquals("external", shadowOf(box).getResultIntent().getStringExtra("RETURN_TYPE"));
    }

    @Test
    public void benefitIsGrantedOnceThenRefused() {
        // Login goes through the server, so the test polls until the session reports it.
        session.requestLogin("tester", "test1234", false, null);
        assertTrue(waitFor(session::isLoggedIn));

        // push off: no request, a hint instead
        PushNotiBoxActivity box = openBox(new Intent());
        // With manual push off no request is sent; a hint dialog asks to turn push on first.
        row(list(box, "FIRST_FRAGMENT"), "Mileage gift").findViewById(ViewIds.txtMileageBtn).performClick();
        assertEquals(app.getString(ResourceIds.pushbox_benefit_request_push_on_des_mallnews), dialogText());

        session.setPushEnabled(PushType.manual, true);
        row(list(box, "FIRST_FRAGMENT"), "Mileage gift").findViewById(ViewIds.txtMileageBtn).performClick();
        assertTrue(waitFor(() -> app.getString(ResourceIds.pushbox_benefit_request_success).equals(dialogText())));
        // The granted push number 102 is recorded locally.
        assertEquals(List.of("102"), session.getStringList("key_push_mileage_request_flag"));
        // The row is looked up again, since the list rebinds after the grant.
        TextView button = row(list(box, "FIRST_FRAGMENT"), "Mileage gift").findViewById(ViewIds.txtMileageBtn);
        assertEquals(app.getString(ResourceIds.benefit_request_complete), button.getText().toString());
        assertFalse(button.isEnabled());

        // the server refuses it again (the local list lost, as after a reinstall)
        session.saveValue("key_push_mileage_request_flag", new ArrayList<String>());
        box = openBox(new Intent());
        row(list(box, "FIRST_FRAGMENT"), "Mileage gift").findViewById(ViewIds.txtMileageBtn).performClick();
        // The server refuses the second request, and nothing is added locally.
        assertTrue(waitFor(() -> app.getString(ResourceIds.pushbox_benefit_request_fail).equals(dialogText())));
        assertTrue(session.getStringList("key_push_mileage_request_flag").isEmpty());
    }

    @Test
    public void pushSwitchSendsFlagsAndShowsMessage() throws Exception {
        PushNotiBoxActivity box = openBox(new Intent());
        assertEquals(View.VISIBLE, box.findViewById(ViewIds.rlPushAlarmOnOffArea).getVisibility());
        View toggle = box.findViewById(ViewIds.cbPushBox);
        // The switch sends its flags only when a push token is set.
        session.setPushToken("token-12345");
        toggle.performClick();
        // The expected message is built from today's date and the mall name, the same way the box
        // builds it.
        String on = app.getString(ResourceIds.push_on_description, AppUtils.getInstance().getCurrentDateString(), session.getMallName());
        assertTrue(waitFor(() -> on.equals(dialogText())));
        assertTrue(session.isPushEnabled(PushType.manual) && session.isPushEnabled(PushType.promotion));
        // The server now holds the flags for this device.
        assertEquals("T", device().getString("push_flag"));

        toggle.performClick();
        // Turning off clears all types locally and sends F flags.
        String off = app.getString(ResourceIds.push_off_description, AppUtils.getInstance().getCurrentDateString(), session.getMallName());
        assertTrue(waitFor(() -> off.equals(dialogText())));
        assertFalse(session.isPushEnabled(PushType.purchase));
        assertEquals("F", device().getString("push_auto_promotion_flag"));

        // without a push token nothing is sent
        session.setPushToken("");
        toggle.performClick();
        assertEquals(app.getString(ResourceIds.push_alarm_token_missing), dialogText());
        assertEquals("F", device().getString("push_flag"));
    }

    @Test
    public void mallNewsComeFromCacheWhenServerIsDown() throws Exception {
        MallApiServer.stop();
        // Server down and nothing cached yet: the mall news tab shows its empty area.
        Fragment empty = openBox(new Intent()).getSupportFragmentManager().findFragmentByTag("FIRST_FRAGMENT");
        assertEquals(View.VISIBLE, empty.getView().findViewById(ViewIds.rlPushNotiEmptyArea).getVisibility());

        MallApiServer.start(PORT);
        // One successful load caches the news response.
        assertEquals(3, list(openBox(new Intent()), "FIRST_FRAGMENT").getAdapter().getItemCount());
        MallApiServer.stop();
        // With the server stopped again, the same three items come from the cache.
        assertEquals(3, list(openBox(new Intent()), "FIRST_FRAGMENT").getAdapter().getItemCount());
    }

    @Test
    public void storeReadsBackByShopTypeAndMemberTrimsAndCaches() {
        PushStorage storage = new PushStorage(app);
        // Arguments as used below: shop number, member id, type, contents, read flag, reg date,
        // push number, member group.
        storage.insertPush(new PushNoti(1, null, "normal", "{}", false, 1, "a", null));
        storage.insertPush(new PushNoti(1, "tester", "normal", "{}", false, 2, "b", null));
        storage.insertPush(new PushNoti(2, null, "normal", "{}", false, 3, "c", null));
        storage.insertPush(new PushNoti(1, null, "mall_news", "{}", false, 4, "d", null));
        storage.insertPush(new PushNoti(2, "", "normal", "{}", false, 5, "e", null));
        // Row b has a member id, c and e are shop 2, and d is mall news, so only a matches shop 1,
        // normal and no member.
        assertEquals(List.of("a"), pushNos(storage.getPushNotis(new String[]{"1", "normal", ""}))); // not b, c, d, e

        // past 30 mall news the oldest go
        for (int i = 5; i < 35; i++) {
            storage.insertPush(new PushNoti(1, null, "mall_news", "{}", false, i, "n" + i, null));
        }
        // Trimming keeps 30, and d, with the lowest reg date, is the one removed.
        assertEquals(30, storage.trimPushNotis(new String[]{"1", "mall_news"}));
        List<String> kept = pushNos(storage.getPushNotis(new String[]{"1", "mall_news", ""}));
        assertEquals(30, kept.size());
        assertFalse(kept.contains("d"));
        // Trimming mall news leaves the normal rows untouched.
        assertEquals(List.of("a"), pushNos(storage.getPushNotis(new String[]{"1", "normal", ""})));

        // one cache row per URL and version
        storage.saveApiCache(new StringResult("/news", "1", "old"));
        // Saving the same URL and version again replaces the row rather than adding one.
        storage.saveApiCache(new StringResult("/news", "1", "new"));
        assertEquals("new", storage.getApiCache(new String[]{"/news", "1"}).getResultData());
        // A different version has no row, giving null.
        assertNull(storage.getApiCache(new String[]{"/news", "2"}));
    }

    @Test
    public void helperUpgradesVersionOneDatabase() {
        // Builds a version 1 database by hand: push_noti without push number or member group
        // columns and no cache table.
        File file = app.getDatabasePath(DatabaseHelper.DATABASE_NAME);
        file.getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase v1 = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        v1.execSQL("create table push_noti(shop_no INTEGER NOT NULL, user_id VARCHAR(50), type VARCHAR(50) NOT NULL,"
            + " contents TEXT NOT NULL, is_read BOOL NOT NULL DEFAULT 0, reg_date DATETIME NOT NULL DEFAULT current_timestamp)");
        ContentValues old = new ContentValues();
        old.put("shop_no", 1);
        old.put("type", "normal");
        old.put("contents", "{}");
        // An explicit reg date so the old row can be recognised after the upgrade.
        old.put("reg_date", 7);
        v1.insert("push_noti", null, old);
        v1.setVersion(1);
        v1.close();

        // Opening through PushStorage upgrades the version 1 file; the old row survives and the
        // new columns accept values.
        PushStorage storage = new PushStorage(app);
        storage.insertPush(new PushNoti(1, null, "normal", "{}", false, 8, "p8", "vip"));
        List<PushNoti> pushes = storage.getPushNotis(new String[]{"1", "normal", ""});
        assertEquals(2, pushes.size());
        // The rows come back in reg-date order here, the old row (7) first.
        assertEquals(7, pushes.get(0).getRegDate());
        assertEquals("vip", pushes.get(1).getMemberGroup());
        // The cache table also exists once upgraded.
        storage.saveApiCache(new StringResult("/news", "1", "cached"));
        assertEquals("cached", storage.getApiCache(new String[]{"/news", "1"}).getResultData());
    }

    /** A push as the stand-in's mall news carry it, for the normal box of shop 1; then other keys and values. */
    private RemoteMessage push(String pushNo, String... more) {
        Bundle data = new Bundle();
        data.putString("push_no", pushNo);
        data.putString("shop_no", "1");
        data.putString("pushsendtype", "normal");
        data.putString("title", "Spring notice");
        data.putString("contents", "Our delivery schedule for the holidays.");
        data.putString("pushlinktype", "internal");
        data.putString("pushlinkuse", "T");
        data.putString("internal", "/shop/1/notice.html");
        for (int i = 0; i < more.length; i += 2) data.putString(more[i], more[i + 1]);
        return new RemoteMessage(data);
    }

    private PushNotiBoxActivity openBox(Intent intent) {
        // setClass lets a caller pass bare extras while still targeting the box.
        intent.setClass(app, PushNotiBoxActivity.class);
        PushNotiBoxActivity box = Robolectric.buildActivity(PushNotiBoxActivity.class, intent).setup().get();
        // the presenter starts the normal list 100 ms after the mall news
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The box is ready only once the normal tab's fragment has its view.
        assertTrue(waitFor(() -> {
            Fragment normal = box.getSupportFragmentManager().findFragmentByTag("SECOND_FRAGMENT");
            return normal != null && normal.getView() != null;
        }));
        return box;
    }

    private static RecyclerView list(PushNotiBoxActivity box, String tag) {
        return box.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(ViewIds.recyclerView);
    }

    private static View row(RecyclerView list, String title) {
        // Gives the list time to lay out its rows; only laid-out children are searched, which is
        // why the screen is tall.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(ViewIds.txtPushNotititle)).getText())) {
                return row;
            }
        }
        // A title not found among the visible rows fails the test.
        throw new AssertionError("no row " + title);
    }

    private static List<String> pushNos(List<PushNoti> pushes) {
        // Reduces pushes to their push numbers so lists can be compared in order.
        return pushes.stream().map(PushNoti::getPushNo).collect(Collectors.toList());
    }
}
