/*
 * Copies thirteen generated R.layout ids into same-named int constants; each holds the id of the R
 * field it names, and deleting or renaming one of those layout files breaks compilation of this
 * class.
 */
package app.resources;

import com.garnotra.ec.R;

/**
 * Layout resource ids.
 */
public final class LayoutRes {
    /**
     * The three coupon layouts sit together: activity, item and view.
     */
    public static final int coupon_activity = R.layout.coupon_activity;
    public static final int coupon_item = R.layout.coupon_item;
    public static final int coupon_view = R.layout.coupon_view;
    public static final int fullscreen_popup = R.layout.fullscreen_popup;
    public static final int intro_activity = R.layout.intro_activity;
    public static final int intro_view = R.layout.intro_view;
    public static final int license_view = R.layout.license_view;
    public static final int lockscreen_view = R.layout.lockscreen_view;
    public static final int main_activity = R.layout.main_activity;
    public static final int new_page_view = R.layout.new_page_view;
    public static final int permission = R.layout.permission;
    public static final int pushnoti_fragment = R.layout.pushnoti_fragment;
    public static final int shop_bottom_toolbar = R.layout.shop_bottom_toolbar;
}
