/*
 * Copies five generated R.style theme ids into same-named int constants; each value is the R.style
 * field it names, unchanged.
 */
package app.resources;

import com.garnotra.ec.R;

/**
 * Theme resource ids.
 */
public final class StyleResources {
    public static final int FirstTheme = R.style.FirstTheme;
    public static final int SecondTheme = R.style.SecondTheme;
    public static final int ThirdTheme = R.style.ThirdTheme;
    public static final int gogosingTheme = R.style.gogosingTheme;
    public static final int imvelyTheme = R.style.imvelyTheme;
}
