/*
 * Exposes the multishop activity, item and view layout ids as constants, copied from R.
 */
package app.core.common;

import com.garnotra.ec.R;

/**
 * Layout resource ids.
 */
public final class Layouts {
    public static final int multishop_activity = R.layout.multishop_activity;
    public static final int multishop_item = R.layout.multishop_item;
    public static final int multishop_view = R.layout.multishop_view;
}
