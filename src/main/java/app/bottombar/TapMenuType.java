/*
 * Names six tab menus, each holding a fixed index from 0 to 5 that getIndex returns.
 */
package app.bottombar;

public enum TapMenuType {
    tap_menu01(0),
    tap_menu02(1),
    tap_menu03(2),
    tap_menu04(3),
    tap_menu05(4),
    tap_menu06(5);

    private int index;

    TapMenuType(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

}
