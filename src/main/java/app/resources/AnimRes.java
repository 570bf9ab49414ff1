/*
 * Copies six generated R.anim ids into same-named int constants; removing or renaming one of those
 * animation resources breaks compilation here.
 */
package app.resources;

import com.garnotra.ec.R;

/**
 * Animation resource ids.
 */
public final class AnimRes {
    public static final int bottom_in = R.anim.bottom_in;
    public static final int bottom_out = R.anim.bottom_out;
    public static final int push_left_in = R.anim.push_left_in;
    public static final int push_left_out = R.anim.push_left_out;
    public static final int push_right_in = R.anim.push_right_in;
    public static final int push_right_out = R.anim.push_right_out;
}
