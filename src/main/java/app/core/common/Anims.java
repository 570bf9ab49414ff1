/*
 * Gives the four push-left and push-right animation resource ids as constants, read straight from
 * R.
 */
package app.core.common;

import com.garnotra.ec.R;

/**
 * Animation resource ids.
 */
public final class Anims {
    public static final int push_left_in = R.anim.push_left_in;
    public static final int push_left_out = R.anim.push_left_out;
    public static final int push_right_in = R.anim.push_right_in;
    public static final int push_right_out = R.anim.push_right_out;
}
