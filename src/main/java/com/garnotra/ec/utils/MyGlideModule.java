/*
 * Static helpers that start a Glide load of a URL, apply the options when they are given, and
 * deliver the result to a view or a custom target. The ImageView overload loads a Drawable. The
 * two CustomTarget methods call asBitmap before load so the target receives a Bitmap. The second
 * loadImage attaches a listener, while loadBitmap attaches a cross-fade instead.
 */
package com.garnotra.ec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

/**
 * Glide image loading used by the screens. Null options, listeners or cross-fade are simply not
 * applied.
 */
public class MyGlideModule {

    public static void loadImage(Context context, String url, RequestOptions options, RequestListener<Drawable> listener, ImageView target) {
        RequestBuilder<Drawable> request = Glide.with(context).load(url);
        // Each call returns a builder and the result is kept, so later steps add to the configured
        // request rather than to the first one.
        if (options != null) request = request.apply(options);
        if (listener != null) request = request.listener(listener);
        request.into(target);
    }

    public static void loadImage(Context context, String url, RequestOptions options, RequestListener<Bitmap> listener, CustomTarget<Bitmap> target) {
        RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(url);
        if (options != null) request = request.apply(options);
        if (listener != null) request = request.listener(listener);
        request.into(target);
    }

    public static void loadBitmap(Context context, String url, RequestOptions options, DrawableCrossFadeFactory crossFade, CustomTarget<Bitmap> target) {
        RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(url);
        if (options != null) request = request.apply(options);
        // BitmapTransitionOptions adapts the drawable cross-fade factory to bitmap loads; this
        // path never attaches a listener.
        if (crossFade != null) request = request.transition(BitmapTransitionOptions.withCrossFade(crossFade));
        request.into(target);
    }
}
