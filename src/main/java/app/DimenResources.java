/*
 * Exposes the base text size dimension id as a constant.
 */
package app;

import com.garnotra.ec.R;

/**
 * Dimension resource ids.
 */
public final class DimenResources {
    public static final int base_text_size = R.dimen.base_text_size;
}
