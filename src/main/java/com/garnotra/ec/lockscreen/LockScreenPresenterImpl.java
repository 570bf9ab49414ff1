/*
 * Reads the notification id and PushMessage from the lock screen's intent and shows them through
 * the view in the session locale. It also handles the two buttons. The left button only finishes
 * the activity. The right button finishes it and starts IntroActivity with the message's shop
 * number, link type, notification id and link address. The constructor gives the view its click
 * listener before any binding, which the layout needs, because it attaches the listener when it
 * inflates.
 */
package com.garnotra.ec.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.resources.ViewIds;
import app.push.listener.AppSession;

import com.garnotra.ec.fcm.PushMessage;
import com.garnotra.ec.intro.IntroActivity;
import com.garnotra.ec.utils.ThrottledClickListener;

public class LockScreenPresenterImpl implements LockScreenPresenter {

    private AppSession appSettings;
    private int notificationId = 0;
    private PushMessage pushMessage;
    private LockScreenView view ;
    private Context context;

    public LockScreenPresenterImpl(Context context, LockScreenView view, AppSession appSettings) {
        this.context = context;
        this.view = view;
        // Must be set here, before handleIntent reaches setPresenter, which inflates the views and
        // attaches this listener.
        this.view.setOnSingleClickListener(new ThrottledClickListener(){
            @Override
            public void onThrottledClick(View view) {
                LockScreenPresenterImpl.this.onClick(view);
            }
        });
        this.appSettings = appSettings;
    }

    @Override
    public void handleIntent(Intent intent) {
        try {
            // Missing extras, a missing key or a value that is not an Integer throws here. The
            // catch then skips bindView, so nothing is inflated or shown.
            notificationId = (int) intent.getExtras().get("notificationID");
            pushMessage = intent.getParcelableExtra("FCM");
            bindView();
        } catch (Exception e) {
        };
    }

    public void bindView(){
        // setPresenter inflates the views, so it has to run before showContent fills them.
        view.setPresenter(this);
        view.showContent(pushMessage, appSettings.getLocale());
    }

    public void onClick(View v) {
        int vId = v.getId();
        if (vId == ViewIds.btnLeft) { ((Activity)context).finish();
        } else if (vId == ViewIds.btnRight) { ((Activity)context).finish();
            startIntroActivity();
        }
    }


    /**
     * FCM의 Alert 푸시를 실행할 경우 IntroActivity를 실행시켜준다
     */
    public void startIntroActivity() {
                Intent mainIntent = new Intent(context, IntroActivity.class);
                // These flags are combined below with SINGLE_TOP and CLEAR_TOP.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
                // Marks the launch as coming from a push rather than a link.
                mainIntent.putExtra("CALL_TO_FROM", "FCM");                               // FCM/LINK 구분 필드
                mainIntent.putExtra("shop_no", pushMessage.getShopNo());
                mainIntent.putExtra("pushlinktype", pushMessage.getLinkType());                   // 메세지 링크형태
                mainIntent.putExtra("notificationID", notificationId);                   // 알람ID

        // A null link type passes no ADDRESS extra; "external" sends the external URL, any other
        // type sends the internal URL.
        if (pushMessage.getLinkType() != null)                                             // 상세링크 넘김
                {

                    if (pushMessage.getLinkType().equals("external")) {
                        mainIntent.putExtra("ADDRESS", pushMessage.getExternalUrl());
                    } else {
                        mainIntent.putExtra("ADDRESS", pushMessage.getInternalUrl());
                    }
                }
                // addFlags keeps the earlier flags. With CLEAR_TOP and SINGLE_TOP, an
                // IntroActivity already in the task has the activities above it removed and
                // receives this intent instead of a new instance being made.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(mainIntent);
            }

    }
