/*
 * Exposes the primary colour resource id as a single constant.
 */
package app.core.common;

import com.garnotra.ec.R;

/**
 * Colour resource ids.
 */
public final class Colors {
    public static final int colorPrimary = R.color.colorPrimary;
}
