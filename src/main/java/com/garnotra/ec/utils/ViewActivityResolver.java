package com.garnotra.ec.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * Finds the Activity a view was inflated in.
 */
public class ViewActivityResolver {

    /**
     * Unwraps the view's context down to its Activity; null when there is none.
     */
    public static Activity getActivity(View view) {
        Context context = view.getContext();
        // Theme and other wrappers can hide the Activity; each pass removes one layer.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Reached when the innermost context is not an Activity, such as the application.
        return null;
    }
}
