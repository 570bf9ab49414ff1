/*
 * Starts LockScreenActivity from a PushMessage parcelled under the "FCM" extra together with a
 * notificationID, and checks the shown title, text and image, that confirming opens IntroActivity
 * with the push's link details as extras, and that the close button or a screen-off broadcast
 * finishes it without starting anything.
 */
package com.garnotra.ec.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnotra.ec.AppTestBase;
import com.garnotra.ec.fcm.PushMessage;
import com.garnotra.ec.intro.IntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.resources.ViewIds;

/** The lock-screen push popup. */
public class LockScreenTest extends AppTestBase {
    /**
     * The push's internal URL; the same value must come back as the ADDRESS extra of the intro
     * intent.
     */
    private static final String LINK = "http://127.0.0.1:18089/shop/1/notice.html";

    @Test
    public void showsPushAndConfirmOpensIntroWithItsLink() {
        // The image URL is on the local server and loads asynchronously, hence the poll for a
        // drawable.
        LockScreenActivity activity = start(push("http://127.0.0.1:18089/images/news.png"));
        assertEquals("Summer sale", ((TextView) activity.findViewById(ViewIds.txtTitle)).getText().toString());
        assertEquals("Up to 50% off summer items.", ((TextView) activity.findViewById(ViewIds.txtContents)).getText().toString());
        ImageView image = activity.findViewById(ViewIds.ivPushImage);
        assertTrue(waitFor(() -> image.getDrawable() != null));

        // The right button confirms: the activity finishes and hands the push over to the intro.
        click(activity.findViewById(ViewIds.btnRight));
        assertTrue(activity.isFinishing());
        // The push fields map to the intro's launch extras: CALL_TO_FROM "FCM", the internal URL
        // as ADDRESS, the link type, the notificationID 5 set in push, and the shop number.
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("FCM", intro.getStringExtra("CALL_TO_FROM"));
        assertEquals(LINK, intro.getStringExtra("ADDRESS"));
        assertEquals("internal", intro.getStringExtra("pushlinktype"));
        assertEquals(5, intro.getIntExtra("notificationID", 0));
        assertEquals("1", intro.getStringExtra("shop_no"));
    }

    @Test
    public void closeAndScreenOffFinishWithoutOpeningIntro() {
        // Without an image the text box shows at once.
        LockScreenActivity closed = start(push(null));
        assertEquals(View.VISIBLE, closed.findViewById(ViewIds.rlLockLayout).getVisibility());
        click(closed.findViewById(ViewIds.btnLeft));
        assertTrue(closed.isFinishing());
        // Null here means the close started no activity at all.
        assertNull(shadowOf(closed).getNextStartedActivity());

        LockScreenActivity screenOff = start(push(null));
        // Checked before the broadcast so the finish below can only come from screen-off.
        assertFalse(screenOff.isFinishing());
        // The activity listens for the system screen-off broadcast and finishes on it; the poll
        // allows for asynchronous delivery.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(waitFor(screenOff::isFinishing));
    }

    private static Intent push(String imageUrl) {
        PushMessage push = new PushMessage();
        push.setTitle("Summer sale");
        push.setContents("Up to 50% off summer items.");
        push.setImageUrl(imageUrl);
        push.setLinkType("internal");
        push.setInternalUrl(LINK);
        push.setShopNo("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockScreenActivity.class);
        // The whole message goes across as a Parcelable under the "FCM" key; the id rides
        // alongside.
        intent.putExtra("FCM", push);
        intent.putExtra("notificationID", 5);
        return intent;
    }

    private static LockScreenActivity start(Intent intent) {
        return Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
    }
}
