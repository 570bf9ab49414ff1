/*
 * Handles each incoming FCM data message in one pass. It builds a PushNoti from the data map,
 * stores it, trims the store for that shop and box, and raises the session badge count. If the
 * intro flow has started, a local broadcast with FcmConfig's action is the only signal. Otherwise
 * a system notification is posted, and with the popup setting on, LockScreenActivity opens with
 * the same PushMessage and notification id.
 */
package com.garnotra.ec.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.provider.ServiceProvider;
import app.push.listener.AppSession;
import app.push.model.PushNoti;
import app.push.storage.PushStorage;
import app.resources.ResourceIds;

import com.garnotra.ec.application.Cafe24SharedManager;
import com.garnotra.ec.intro.IntroActivity;
import com.garnotra.ec.lockscreen.LockScreenActivity;
import com.garnotra.ec.pushsetting.PushType;
import com.garnotra.ec.utils.AppUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

/**
 * Receives FCM pushes: stores each one, raises the badge, and then tells the running app or
 * shows a notification (and the lock-screen popup when that is switched on).
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        AppSession session = ServiceProvider.provideSession(this);
        // "pushsendtype" normal goes to the normal box, anything else is mall news.
        String type = "normal".equals(data.get("pushsendtype")) ? "normal" : "mall_news";
        // The payload's shop_no wins; without it the session's current shop is used.
        String shopNo = data.containsKey("shop_no") ? data.get("shop_no") : session.getShopNo();
        // shopNo must parse as a decimal int, or Integer.parseInt throws before anything is
        // stored. The member id is attached only for a logged-in session, and the whole data map
        // is kept as JSON text.
        PushNoti pushNoti = new PushNoti(Integer.parseInt(shopNo), session.isLoggedIn() ? session.getMemberId() : null,
            type, new JSONObject(data).toString(), false, System.currentTimeMillis(),
            data.get("push_no"), data.get("member_group"));
        PushStorage storage = new PushStorage(this);
        storage.insertPush(pushNoti);
        storage.trimPushNotis(new String[]{shopNo, type});
        // The badge grows by one for every stored push, also when only the broadcast follows.
        session.setBadgeCount(session.getBadgeCount() + 1);

        // Once intro has started, no notification or popup is shown, and the broadcast carries no
        // extras.
        if (AppSession.isIntroStarted()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(FcmConfig.getInstance().getBroadcastAction()));
            return;
        }

        PushMessage message = pushNoti.getPushData();
        message.setShopNo(shopNo);
        // Milliseconds modulo Integer.MAX_VALUE always fit a non-negative int; the same value
        // serves as notification id and PendingIntent request code.
        int notificationId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        showNotification(session, message, type, notificationId);
        // The popup comes in addition to the notification; FLAG_ACTIVITY_NEW_TASK is needed
        // because a service has no task to start it in.
        if (session.isPushEnabled(PushType.popup)) {
            Intent popup = new Intent(this, LockScreenActivity.class);
            popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            popup.putExtra("FCM", message);
            popup.putExtra("notificationID", notificationId);
            startActivity(popup);
        }
    }

    /**
     * One channel per box type; silent inside the etiquette (quiet) time. A tap opens intro with
     * the push's link, as the lock-screen popup does.
     */
    private void showNotification(AppSession session, PushMessage message, String type, int notificationId) {
        // Channels exist only from Android O. The channel id is the box type, matching the id
        // passed to the builder, and recreating an existing channel does not reset it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(type,
                getString(type.equals("normal") ? ResourceIds.shopping_noti : ResourceIds.push_noti_shopingmall_news),
                NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(this, IntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("CALL_TO_FROM", "FCM");
        intent.putExtra("shop_no", message.getShopNo());
        intent.putExtra("pushlinktype", message.getLinkType());
        intent.putExtra("notificationID", notificationId);
        // Only linkType "external" sends the external url; any other link type, null included,
        // sends the internal url.
        intent.putExtra("ADDRESS", "external".equals(message.getLinkType()) ? message.getExternalUrl() : message.getInternalUrl());
        // A distinct request code per notification keeps FLAG_UPDATE_CURRENT from overwriting the
        // extras of earlier notifications' intents; FLAG_IMMUTABLE is required for apps targeting
        // Android 12.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Quiet only when the etiquette setting is on and the current time falls within its start
        // and end.
        boolean quiet = session.isPushEnabled(PushType.etiquette)
            && AppUtils.getInstance().isInTimeRange(session.getEtiquetteStartTime(), session.getEtiquetteEndTime());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, type)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(message.getTitle())
            .setContentText(message.getContents())
            .setAutoCancel(true)
            .setContentIntent(contentIntent)
            .setSilent(quiet);
        NotificationManagerCompat.from(this).notify(notificationId, builder.build());
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // The new token argument is ignored; the refresh is left to
        // Cafe24SharedManager.updatePushToken.
        Cafe24SharedManager.getInstance().updatePushToken();
    }
}
