/*
 * Mirrors string resource ids from R as constants, so callers can use these names instead of R.
 * They cover the cancel, confirm, finish and retry labels, the language names, the shop-move texts
 * and please_reconnent. Each field holds its R value unchanged.
 */
package app.core.common;

import com.garnotra.ec.R;

/**
 * String resource ids (the same values as app.resources.ResourceIds: public.xml pins them).
 */
public final class Strings {
    public static final int cancel = R.string.cancel;
    public static final int confirm = R.string.confirm;
    public static final int finish = R.string.finish;
    /**
     * The language names sit together, one constant per language string.
     */
    public static final int language_china = R.string.language_china;
    public static final int language_english = R.string.language_english;
    public static final int language_japan = R.string.language_japan;
    public static final int language_korea = R.string.language_korea;
    public static final int language_philippines = R.string.language_philippines;
    public static final int language_portugal = R.string.language_portugal;
    public static final int language_spain = R.string.language_spain;
    public static final int language_taiwan = R.string.language_taiwan;
    public static final int language_vietnam = R.string.language_vietnam;
    public static final int move_selected_mall_Q = R.string.move_selected_mall_Q;
    public static final int please_reconnent = R.string.please_reconnent;
    public static final int retry = R.string.retry;
    public static final int shop_move = R.string.shop_move;
}
