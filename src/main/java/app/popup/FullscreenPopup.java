/*
 * Shows a full-window dialog with a popup image whose content and close options come from the
 * session's PopupOptions. The constructor sets up a translucent, centered window.
 * presentWithListeners then inflates the layout, wires the three click listeners, picks the
 * close-option label from the options' period, starts an asynchronous image load and sets the
 * content view. When the bitmap arrives, the image view is resized to the screen width with the
 * bitmap's aspect ratio.
 */
package app.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.provider.ServiceProvider;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.transition.Transition;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.MyGlideModule;

/**
 * 팝업
 */
public class FullscreenPopup extends Dialog
{
    /**
     * Affects only the back key; see onBackPressed.
     */
    private boolean cancelable = true;

    private Context context;

    private ImageView contentImage;

    private LinearLayout closeOption;

    private RelativeLayout closeArea;

    public FullscreenPopup(Context context, boolean cancelable)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        this.context = context;

        this.cancelable = cancelable;

        this.getWindow().getAttributes().gravity = Gravity.CENTER;

        // The translucent theme lets what is behind the dialog show through this partly
        // transparent backdrop color.
        View view = this.findViewById(android.R.id.content);
        view.setBackgroundColor(Color.parseColor("#88000000"));
    }

    @Override
    public void onBackPressed()
    {
        // When the dialog is not cancelable, the back key is ignored and the dialog stays open.
        if (cancelable)
        {
            super.onBackPressed();
        }
    }

    /**
     * The image path is taken from the options' message, not from imageUrl. The dialog is not
     * shown here; the method ends after setContentView.
     */
    public void presentWithListeners(View.OnClickListener closeOptionListener, View.OnClickListener closeAreaListener, View.OnClickListener onContentClickListener)
    {
        PopupOptions option = ServiceProvider.provideSession(context).getPopupOptions();
        String imagePath = option.getMessage();
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(LayoutRes.fullscreen_popup, null);

        contentImage = view.findViewById(ViewIds.rlContentImage);
        closeOption = view.findViewById(ViewIds.llPopUpCloseOption);
        closeArea = view.findViewById(ViewIds.rlCloseArea);

        contentImage.setOnClickListener(onContentClickListener);
        closeOption.setOnClickListener(closeOptionListener);
        closeArea.setOnClickListener(closeAreaListener);

        // Exact, case-sensitive match: only "DAY" picks the daily label, and any other value picks
        // the never-show-again label. A null period throws here.
        if(option.getPeriod().equals("DAY")){
            ((TextView) view.findViewById(ViewIds.txtLeftButtonText)).setText(context.getString(ResourceIds.popupLeftbtntype_day));
        }else{
            ((TextView) view.findViewById(ViewIds.txtLeftButtonText)).setText(context.getString(ResourceIds.never_show_again));
        }

        DrawableCrossFadeFactory.Builder optBuilder = new DrawableCrossFadeFactory.Builder();
        optBuilder.setCrossFadeEnabled(true);
        DrawableCrossFadeFactory options = optBuilder.build();

        MyGlideModule.loadBitmap(context, imagePath, null, options, new CustomTarget<Bitmap>() {

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onResourceReady(@NonNull Bitmap rsc, @Nullable Transition<? super Bitmap>
                                                                         transition) {
                // Looked up on the inflated view: a cached image arrives before setContentView below.
                view.findViewById(ViewIds.rlEmptyImage).setVisibility(View.GONE);
                ViewGroup.LayoutParams bitmapParams = contentImage.getLayoutParams();
                int dpWidth = (int) AppUtils.getInstance().pxToDp(rsc.getWidth(), context);
                int dpHeight = (int) AppUtils.getInstance().pxToDp(rsc.getHeight(), context);
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();

                Rect size = new Rect();
                // getRectSize fills the rect from (0, 0), so size.right is the display width in
                // pixels.
                display.getRectSize(size);

                // scale the image to the screen width, keeping its aspect ratio
                int newWidth = size.right;
                int newHeight = 0;
                // Height keeps the bitmap's ratio at the screen width: with dpWidth 360, dpHeight
                // 540 and a screen 1080 pixels wide, 1080 * 540 / 360 = 1620. If either dp size is
                // 0, the height stays 0 and no division happens.
                if (dpWidth != 0 && dpHeight != 0) newHeight = (newWidth * dpHeight) / dpWidth;

                bitmapParams.width = newWidth;
                bitmapParams.height = newHeight;

                // context must be an Activity for this cast; the new size and bitmap are skipped
                // while that activity is finishing.
                if (!((Activity) context).isFinishing()) {
                    contentImage.setLayoutParams(bitmapParams);
                    contentImage.setImageBitmap(rsc);
                }
            }
        });


        // Centered wrap-content params, so the dialog's content size follows the inflated layout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        setContentView(view, params);
    }

}
