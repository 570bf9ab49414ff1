/*
 * Builds the lock screen view that shows a push message's title, body and optional image, with two
 * buttons. The button texts are shown in the session's locale. It inflates lockscreen_view into
 * itself, but only when setPresenter is called. initViews attaches whatever click listener is held
 * at that moment, so setOnSingleClickListener must come before setPresenter. showContent must come
 * after both, since it fills the views that initViews looks up. With an image URL it loads the
 * bitmap through Glide and sizes the image to the view's width. Without one it shows the text
 * block, limited to two lines.
 */
package com.garnotra.ec.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garnotra.ec.fcm.PushMessage;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.MyGlideModule;
import com.garnotra.ec.utils.ThrottledClickListener;

import java.util.Locale;

public class LockScreenLayout extends RelativeLayout implements LockScreenView {

    /**
     * Made visible only when there is no image URL or when the image fails to load.
     */
    private RelativeLayout contentLayout ;
    private TextView titleView, contentsView ;
    private Button leftButton, rightButton ;
    private ImageView pushImage ;
    private ThrottledClickListener clickListener ;
    /**
     * Must be an Activity, because the image callback casts it to check isFinishing.
     */
    private Context context ;

    public LockScreenLayout(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void setPresenter(LockScreenPresenter presenter) {
        // The presenter argument is not kept; this call only inflates the views and wires the
        // buttons.
        initViews();
    }

    @Override
    public void setOnSingleClickListener(ThrottledClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void showContent(PushMessage pushMessage, Locale lang) {
        titleView.setText(pushMessage.getTitle());
        contentsView.setText(pushMessage.getContents());
        leftButton.setText(getLocalizedString(lang, ResourceIds.close, context));
        rightButton.setText(getLocalizedString(lang, ResourceIds.confirm_do, context));

        if (!AppUtils.getInstance().isEmptyText(pushMessage.getImageUrl())) {
            pushImage.setVisibility(View.VISIBLE);

            MyGlideModule.loadImage(context, pushMessage.getImageUrl(), null, null, new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    ViewGroup.LayoutParams params = pushImage.getLayoutParams();

                    // Only the ratio of the two dp values is used. If they come out as 300 and 150
                    // and the view is 900 px wide, the height becomes 900 * 150 / 300 = 450.
                    int imgWidth = (int) AppUtils.getInstance().pxToDp(resource.getWidth(), context);
                    int imgHeight = (int) AppUtils.getInstance().pxToDp(resource.getHeight(), context);
                    params.width = pushImage.getWidth();

                    // A zero dimension would divide by zero, so in that case the height keeps its
                    // current value.
                    if (imgWidth != 0 && imgHeight != 0) {
                        params.height = (pushImage.getWidth() * imgHeight) / imgWidth;
                    }

                    // Skips touching the views if the activity is already closing when the image
                    // arrives.
                    if (!((Activity) context).isFinishing()) {
                        pushImage.setLayoutParams(params);
                        pushImage.setImageBitmap(resource);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // On a failed load the text block is shown, so the message is still readable.
                    contentLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }


            });
        } else {
            // With no image the body is limited to two lines.
            contentsView.setMaxLines(2);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }
    public void initViews(){
        View view = RelativeLayout.inflate(getContext(), LayoutRes.lockscreen_view, this);

        contentLayout = (RelativeLayout) view.findViewById(ViewIds.rlLockLayout);
        pushImage = (ImageView) view.findViewById(ViewIds.ivPushImage);
        titleView = (TextView) view.findViewById(ViewIds.txtTitle);
        contentsView = (TextView) view.findViewById(ViewIds.txtContents);
        leftButton = (Button) view.findViewById(ViewIds.btnLeft);
        rightButton = (Button) view.findViewById(ViewIds.btnRight);

        // Attaches the listener held now; one set later would not reach these buttons.
        view.findViewById(ViewIds.btnLeft).setOnClickListener(clickListener);
        view.findViewById(ViewIds.btnRight).setOnClickListener(clickListener);

    }

    /**
     * 푸시 메세지 정보셋팅과 별계로 텍스트에 다국어언어를 사용하기 위한 메소드
     *
     * @param locale             언어 설정값
     * @param id                 텍스트 ID
     * @param mContext           Context
     * @return                   선택된 언어설정값에 따른 String 변환값
     */

    public String getLocalizedString(Locale locale, int id, Context mContext) {

        // Briefly switches the shared Resources configuration to the given locale, reads the
        // string, then restores the saved locale. For example, with a Korean locale and
        // ResourceIds.close, the close text comes back in Korean and the app's locale is restored
        // before returning.
        Resources res = mContext.getResources();
        Configuration conf = res.getConfiguration();
        Locale savedLocale = conf.locale;
        conf.locale = locale;

        res.updateConfiguration(conf, null);
        String localizedString = res.getString(id);
        conf.locale = savedLocale;
        res.updateConfiguration(conf, null);
        return localizedString;
    }
}
