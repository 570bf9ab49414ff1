package shop.app.core;

import com.garnotra.ec.R;

/**
 * String resource ids (the same values as app.resources.ResourceIds: public.xml pins them).
 */
public final class StringRes {
    /**
     * Has to keep the same value as ResourceIds, which public.xml pins.
     */
    public static final int please_retry_after_app_install = R.string.please_retry_after_app_install;
}
