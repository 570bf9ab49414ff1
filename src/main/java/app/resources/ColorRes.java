/*
 * Copies four generated R.color ids into same-named int constants, so removing one of those colour
 * resources fails compilation here.
 */
package app.resources;

import com.garnotra.ec.R;

/**
 * Colour resource ids.
 */
public final class ColorRes {
    public static final int black = R.color.black;
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int imvely_indicator_color = R.color.imvely_indicator_color;
    public static final int pink_900 = R.color.pink_900;
}
