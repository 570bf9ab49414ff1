/*
 * Holds the six bottom-bar styles, built once in a static block when the class initialises, plus a
 * lazily created singleton that carries no state of its own. Array position i holds the style
 * built from constructor index i, so getStyles()[3] is the style for index 3.
 */
package app.bottombar;

public final class BottomBarMenuConfigs {

    private static volatile BottomBarMenuConfigs instance;

    private static final BottomBarMenuStyle[] styles;

    static {
        styles = new BottomBarMenuStyle[6];
        styles[0] = new BottomBarMenuStyle(0);
        styles[1] = new BottomBarMenuStyle(1);
        styles[2] = new BottomBarMenuStyle(2);
        styles[3] = new BottomBarMenuStyle(3);
        styles[4] = new BottomBarMenuStyle(4);
        styles[5] = new BottomBarMenuStyle(5);
    }

    private BottomBarMenuConfigs() {}

    public static BottomBarMenuStyle[] getStyles() {
        return styles;
    }

    public static BottomBarMenuConfigs getInstance() {
        if (BottomBarMenuConfigs.instance == null) {
            synchronized (BottomBarMenuConfigs.class) {
                // Checked again under the lock so a thread that waited while another created the
                // instance returns that one rather than making a second.
                if (BottomBarMenuConfigs.instance == null) {
                    instance = new BottomBarMenuConfigs();
                }
            }
        }
        return BottomBarMenuConfigs.instance;
    }

}
