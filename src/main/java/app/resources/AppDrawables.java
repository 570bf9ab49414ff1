/*
 * Copies generated R.drawable ids into same-named int constants, so each constant holds exactly
 * the id of the R field it names and is only meaningful for this app's resources. The names are
 * kept verbatim from the resource files, spelling included. Renaming or deleting one of these
 * drawables breaks compilation of this class, so the list doubles as a check that every listed
 * image still exists.
 */
package app.resources;

import com.garnotra.ec.R;

/**
 * Drawable resource ids.
 */
public final class AppDrawables {
    /**
     * access_authority stands alone; it belongs to neither bottom icon series nor the nflag set.
     */
    public static final int access_authority = R.drawable.access_authority;
    /**
     * The bottom_icon2_* ids come as b and w series numbered 01 to 07; in each series only 01 and
     * 02 also have an _1 variant.
     */
    public static final int bottom_icon2_b01 = R.drawable.bottom_icon2_b01;
    public static final int bottom_icon2_b01_1 = R.drawable.bottom_icon2_b01_1;
    public static final int bottom_icon2_b02 = R.drawable.bottom_icon2_b02;
    public static final int bottom_icon2_b02_1 = R.drawable.bottom_icon2_b02_1;
    public static final int bottom_icon2_b03 = R.drawable.bottom_icon2_b03;
    public static final int bottom_icon2_b04 = R.drawable.bottom_icon2_b04;
    public static final int bottom_icon2_b05 = R.drawable.bottom_icon2_b05;
    public static final int bottom_icon2_b06 = R.drawable.bottom_icon2_b06;
    public static final int bottom_icon2_b07 = R.drawable.bottom_icon2_b07;
    public static final int bottom_icon2_w01 = R.drawable.bottom_icon2_w01;
    public static final int bottom_icon2_w01_1 = R.drawable.bottom_icon2_w01_1;
    public static final int bottom_icon2_w02 = R.drawable.bottom_icon2_w02;
    public static final int bottom_icon2_w02_1 = R.drawable.bottom_icon2_w02_1;
    public static final int bottom_icon2_w03 = R.drawable.bottom_icon2_w03;
    public static final int bottom_icon2_w04 = R.drawable.bottom_icon2_w04;
    public static final int bottom_icon2_w05 = R.drawable.bottom_icon2_w05;
    public static final int bottom_icon2_w06 = R.drawable.bottom_icon2_w06;
    public static final int bottom_icon2_w07 = R.drawable.bottom_icon2_w07;
    /**
     * The bottom_icon_* ids repeat the b and w scheme, numbered 01 to 08; the extra variants are
     * bottom_icon_b01_1, bottom_icon_b02_2, bottom_icon_w01_1 and bottom_icon_w02_1.
     */
    public static final int bottom_icon_b01 = R.drawable.bottom_icon_b01;
    public static final int bottom_icon_b01_1 = R.drawable.bottom_icon_b01_1;
    public static final int bottom_icon_b02 = R.drawable.bottom_icon_b02;
    public static final int bottom_icon_b02_2 = R.drawable.bottom_icon_b02_2;
    public static final int bottom_icon_b03 = R.drawable.bottom_icon_b03;
    public static final int bottom_icon_b04 = R.drawable.bottom_icon_b04;
    public static final int bottom_icon_b05 = R.drawable.bottom_icon_b05;
    public static final int bottom_icon_b06 = R.drawable.bottom_icon_b06;
    public static final int bottom_icon_b07 = R.drawable.bottom_icon_b07;
    public static final int bottom_icon_b08 = R.drawable.bottom_icon_b08;
    public static final int bottom_icon_w01 = R.drawable.bottom_icon_w01;
    public static final int bottom_icon_w01_1 = R.drawable.bottom_icon_w01_1;
    public static final int bottom_icon_w02 = R.drawable.bottom_icon_w02;
    public static final int bottom_icon_w02_1 = R.drawable.bottom_icon_w02_1;
    public static final int bottom_icon_w03 = R.drawable.bottom_icon_w03;
    public static final int bottom_icon_w04 = R.drawable.bottom_icon_w04;
    public static final int bottom_icon_w05 = R.drawable.bottom_icon_w05;
    public static final int bottom_icon_w06 = R.drawable.bottom_icon_w06;
    public static final int bottom_icon_w07 = R.drawable.bottom_icon_w07;
    public static final int bottom_icon_w08 = R.drawable.bottom_icon_w08;
    /**
     * Nine nflag_* ids, each ending in a two-letter lowercase code, listed in alphabetical order
     * of that code.
     */
    public static final int nflag_cn = R.drawable.nflag_cn;
    public static final int nflag_es = R.drawable.nflag_es;
    public static final int nflag_jp = R.drawable.nflag_jp;
    public static final int nflag_kr = R.drawable.nflag_kr;
    public static final int nflag_ph = R.drawable.nflag_ph;
    public static final int nflag_pt = R.drawable.nflag_pt;
    public static final int nflag_tw = R.drawable.nflag_tw;
    public static final int nflag_us = R.drawable.nflag_us;
    public static final int nflag_vn = R.drawable.nflag_vn;
    /**
     * Two recentproduct_ractangle ids, gray and white, spelled as in the resource names.
     */
    public static final int recentproduct_ractangle_gray = R.drawable.recentproduct_ractangle_gray;
    public static final int recentproduct_ractangle_white = R.drawable.recentproduct_ractangle_white;
    public static final int splash = R.drawable.splash;
}
