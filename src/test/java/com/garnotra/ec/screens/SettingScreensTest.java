/*
 * Drives the settings hub, coupon list, shop switch, push settings and login screens under
 * Robolectric, against the local MallApiServer on PORT. Each test builds a fully resumed activity
 * and clicks its views. It then checks the intents started, the results returned, session state
 * and stored device values. Screens that load from the server are awaited with waitFor, and
 * several tests stop the server to force a network error and check the dialog that follows. The
 * small helpers here look up the session and strings, start activities and force a RecyclerView to
 * lay out its rows.
 */
package com.garnotra.ec.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnotra.ec.AppTestBase;
import com.garnotra.ec.coupon.CouponActivity;
import com.garnotra.ec.intro.IntroActivity;
import com.garnotra.ec.license.LicenseActivity;
import com.garnotra.ec.login.LoginActivity;
import com.garnotra.ec.multishop.MultiShopActivity;
import com.garnotra.ec.pushbox.PushNotiBoxActivity;
import com.garnotra.ec.pushsetting.PushSettingActivity;
import com.garnotra.ec.pushsetting.PushType;
import com.garnotra.ec.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.provider.ServiceProvider;
import app.push.listener.AppSession;
import app.resources.AppDrawables;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import mallapi.MallApiServer;

/** Coupons, shop switch, push settings, settings hub and login, against the mall stand-in. */
public class SettingScreensTest extends AppTestBase {

    /**
     * Looks up the app session through ServiceProvider with the test Application, so assertions
     * read the same state the screens changed.
     */
    private static AppSession session() {
        return ServiceProvider.provideSession(RuntimeEnvironment.getApplication());
    }

    /**
     * setup() runs the activity through create, start, post-create, resume and visible, so views
     * exist and resume-time loading has begun before any assertion.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Assertions compare against the app's own string resources rather than literals, so they
     * follow whatever text the resources hold.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * RecyclerView creates child views only during layout, which Robolectric does not run by
     * itself. Measuring and laying out at 1080x1920 forces rows to bind, so getChildAt(i) returns
     * the i-th on-screen row, or null if fewer rows exist. The index matches the adapter position
     * only while the list is unscrolled.
     */
    private static View row(Activity a, int i) {
        RecyclerView list = a.findViewById(ViewIds.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(i);
    }

    @Test
    public void settingsRowsOpenTheirScreensAndSchemeRelaysCoupon() {
        // Before settings() the multi-shop row is hidden, while the state settings() sets up makes
        // it visible.
        SettingActivity single = start(SettingActivity.class, new Intent());
        assertEquals(View.GONE, single.findViewById(ViewIds.rlMultiShopArea).getVisibility());

        settings();
        SettingActivity a = start(SettingActivity.class, new Intent());
        ShadowActivity shadow = shadowOf(a);
        assertEquals(View.VISIBLE, a.findViewById(ViewIds.rlMultiShopArea).getVisibility());
        // rows and screens are parallel arrays: clicking the i-th row must start the i-th
        // activity, e.g. i=0 clicks rlPushSettingArea and expects PushSettingActivity.
        // getNextStartedActivity removes the intent it returns, so each pass sees only the
        // activity its own click started.
        int[] rows = {ViewIds.rlPushSettingArea, ViewIds.rlPushNotiBox, ViewIds.rlMultiShopArea, ViewIds.rlCouponArea,
                ViewIds.rlOpenSourceLicenseArea};
        Class<?>[] screens = {PushSettingActivity.class, PushNotiBoxActivity.class, MultiShopActivity.class,
                CouponActivity.class, LicenseActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(a.findViewById(rows[i]));
            Intent next = shadow.getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only the notification box is expected to carry the caller tag "SettingActivity" in
            // CALL_TO_FROM.
            if (screens[i] == PushNotiBoxActivity.class) {
                assertEquals("SettingActivity", next.getStringExtra("CALL_TO_FROM"));
            }
        }

        // Started with CALL_TO_FROM "SCHEME" and a coupon address, the hub opens the coupon list
        // for a result at once, then finishes with RESULT_OK and passes RETURN_URL on unchanged.
        Intent scheme = new Intent().putExtra("CALL_TO_FROM", "SCHEME").putExtra("ADDRESS", "app://coupon?x=1");
        SettingActivity relay = start(SettingActivity.class, scheme);
        ShadowActivity.IntentForResult opened = shadowOf(relay).getNextStartedActivityForResult();
        assertEquals(CouponActivity.class.getName(), opened.intent.getComponent().getClassName());
        // receiveResult delivers the result to the hub's onActivityResult as if the coupon screen
        // had returned it.
        shadowOf(relay).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("RETURN_URL", "http://c/1"));
        assertTrue(relay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(relay).getResultCode());
        assertEquals("http://c/1", shadowOf(relay).getResultIntent().getStringExtra("RETURN_URL"));
    }

    @Test
    public void couponListPicksUnexpiredCouponAndRetriesAfterFailure() throws Exception {
        CouponActivity a = start(CouponActivity.class, new Intent());
        RecyclerView list = a.findViewById(ViewIds.recyclerView);
        // The coupon list loads asynchronously and the adapter stays null until the server
        // answers, hence the wait.
        assertTrue(waitFor(() -> list.getAdapter() != null));
        // The server returns two coupons. Clicking the first one's area finishes the screen with a
        // URL built from the server address, shop 1 and coupon_no 1001.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(a, 0);
        assertEquals("Welcome coupon", ((TextView) first.findViewById(ViewIds.txtCouponTitle)).getText().toString());
        first.findViewById(ViewIds.rlCouponArea1).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("http://127.0.0.1:" + PORT + "/shop/1/coupon.html?coupon_no=1001",
                shadowOf(a).getResultIntent().getStringExtra("RETURN_URL"));

        // With the server down the load fails and shows the network-connection error dialog. The
        // server is restarted before the dialog's right button retries, so the second load finds
        // both coupons and the screen stays open.
        MallApiServer.stop();
        CouponActivity failed = start(CouponActivity.class, new Intent());
        assertTrue(waitFor(() -> dialogText().equals(text(ResourceIds.error_net_connection_info))));
        // The dialog is captured first because a later dialog would replace what getLatestDialog
        // returns.
        Dialog error = ShadowDialog.getLatestDialog();
        MallApiServer.start(PORT);
        error.findViewById(ViewIds.btnRight).performClick();
        RecyclerView again = failed.findViewById(ViewIds.recyclerView);
        assertTrue(waitFor(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 2));
        assertFalse(failed.isFinishing());
    }

    @Test
    public void shopListChecksCurrentShopAndMovingRestartsOnTheOther() throws Exception {
        AppSession s = settings();
        // Selecting the first shop makes row 0 show the check mark and row 1 hide it.
        s.setSelectedShop(s.getShopList().get(0));
        MultiShopActivity a = start(MultiShopActivity.class, new Intent());
        View korean = row(a, 0);
        View english = row(a, 1);
        assertEquals(text(ResourceIds.language_korea), ((TextView) korean.findViewById(ViewIds.txtMultiShopName)).getText().toString());
        assertEquals(text(ResourceIds.language_english), ((TextView) english.findViewById(ViewIds.txtMultiShopName)).getText().toString());
        // getCreatedFromResId tells which drawable resource each flag image was loaded from.
        assertEquals(AppDrawables.nflag_kr, shadowOf(((ImageView) korean.findViewById(ViewIds.ivFlag)).getDrawable()).getCreatedFromResId());
        assertEquals(AppDrawables.nflag_us, shadowOf(((ImageView) english.findViewById(ViewIds.ivFlag)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, korean.findViewById(ViewIds.ivMultiShopSelect).getVisibility());
        assertEquals(View.GONE, english.findViewById(ViewIds.ivMultiShopSelect).getVisibility());

        // Clicking the current shop must open no dialog, checked by the latest dialog still being
        // the same object as before the click.
        Dialog before = ShadowDialog.getLatestDialog();
        korean.findViewById(ViewIds.rlMultiShopItem).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog()); // the current shop asks nothing
        // no answer: the reconnect dialog, no move; then the move goes through
        MallApiServer.stop();
        english.findViewById(ViewIds.rlMultiShopItem).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btnRight).performClick();
        assertTrue(waitFor(() -> dialogText().equals(text(ResourceIds.please_reconnent))));
        assertFalse(a.isFinishing());
        MallApiServer.start(PORT);
        // With the server back, clicking the other shop asks move_selected_mall_Q. Confirming
        // finishes the screen and starts IntroActivity, with shop number "2" in both the session
        // and the device store.
        english.findViewById(ViewIds.rlMultiShopItem).performClick();
        assertEquals(text(ResourceIds.move_selected_mall_Q), dialogText());
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btnRight).performClick();

        assertTrue(waitFor(a::isFinishing));
        assertEquals(IntroActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", s.getShopNo());
        assertEquals("2", device().getString("shop_no"));
    }

    @Test
    public void pushSwitchesSyncWithServerSaveTimesAndAskLogin() throws Exception {
        AppSession s = settings();
        // A push token is set before the screen opens.
        s.setPushToken("push-token-1");
        PushSettingActivity a = start(PushSettingActivity.class, new Intent());
        View normal = a.findViewById(ViewIds.cbNormalPushBox);

        // logged out: normal push is off limits and asks for login
        assertFalse(normal.isEnabled());
        // An ACTION_UP touch on the area, not a click on the disabled switch, is what asks for
        // login, with request code 1.
        a.findViewById(ViewIds.rlNormalPushArea).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1, login.requestCode);

        // The mall-news switch turns on PushType.manual only after the server answers. The dialog
        // names "Sample Mall" and the device store gets push_flag "T".
        a.findViewById(ViewIds.cbMallNewsPushBox).performClick();
        assertTrue(waitFor(() -> s.isPushEnabled(PushType.manual)));
        assertTrue(dialogText().contains("Sample Mall"));
        assertEquals("T", device().getString("push_flag"));

        // Popup and etiquette change the session at once, as no waitFor is used, and etiquette
        // reveals the time-setting row.
        a.findViewById(ViewIds.cbPopUpPushBox).performClick();
        assertTrue(s.isPushEnabled(PushType.popup));
        a.findViewById(ViewIds.cbEtiquetteBox).performClick();
        assertTrue(s.isPushEnabled(PushType.etiquette));
        assertEquals(View.VISIBLE, a.findViewById(ViewIds.llTimerSetting).getVisibility());
        // Each time field opens a TimePickerDialog. Start is set to 23:05 and end to 07:05, and
        // both are saved zero-padded as "HH:mm", e.g. 7 and 5 give "07:05".
        for (int id : new int[] {ViewIds.etStartTime, ViewIds.etEndTime}) {
            a.findViewById(id).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(id == ViewIds.etStartTime ? 23 : 7, 5);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertEquals("23:05", s.getEtiquetteStartTime());
        assertEquals("07:05", s.getEtiquetteEndTime());
        assertEquals(text(ResourceIds.etiquette_time_saved), ShadowToast.getTextOfLatestToast());

        // logged in with auto-login, the login result enables normal push; its sub switches follow it (KR)
        s.requestLogin("tester", "test1234", true, null);
        assertTrue(waitFor(s::isLoggedIn));
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("login_update", true));
        assertTrue(normal.isEnabled());
        normal.performClick();
        assertTrue(waitFor(() -> s.isPushEnabled(PushType.purchase) && s.isPushEnabled(PushType.promotion)));
        assertEquals("T", device().getString("push_auto_flag"));
        assertEquals("tester", device().getString("member_id"));

        // a failed save keeps the flag and refills the switch from the session
        MallApiServer.stop();
        Switch news = a.findViewById(ViewIds.cbMallNewsPushBox);
        news.performClick();
        assertTrue(waitFor(() -> dialogText().equals(text(ResourceIds.please_reconnent))));
        assertTrue(s.isPushEnabled(PushType.manual));
        assertTrue(news.isChecked());
    }

    @Test
    public void loginChecksFieldsThenServerAnswer() {
        LoginActivity a = start(LoginActivity.class, new Intent());
        TextView id = a.findViewById(ViewIds.etID);
        TextView password = a.findViewById(ViewIds.etPassword);
        View button = a.findViewById(ViewIds.btnLogin);

        // An empty ID gives the no-ID message. With an ID but no password, the no-password message
        // shows and no request is sent.
        click(button);
        assertEquals(text(ResourceIds.login_fail_because_no_id), dialogText());
        id.setText("tester");
        click(button);
        // no request: a request would show the loading dialog over the message
        assertEquals(text(ResourceIds.login_fail_because_no_pw), dialogText());

        // A wrong password returns the server's message verbatim and leaves the session logged
        // out.
        password.setText("wrong");
        click(button);
        assertTrue(waitFor(() -> dialogText().equals("The ID or password is incorrect.")));
        assertFalse(session().isLoggedIn());

        // The right password with auto-login finishes with RESULT_OK and login_update true, and
        // the session records the member ID and auto-login.
        password.setText("test1234");
        ((android.widget.CheckBox) a.findViewById(ViewIds.cbAutoLogin)).setChecked(true);
        click(button);
        assertTrue(waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("login_update", false));
        assertEquals("tester", session().getMemberId());
        assertTrue(session().isAutoLogin());
    }
}
