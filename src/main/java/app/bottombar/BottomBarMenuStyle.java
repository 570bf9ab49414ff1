/*
 * Maps a style index from 0 to 5 to a tab colour, a tab background colour and twelve drawable
 * constants from AppDrawables, all read through the getters Lombok generates from @Getter.
 * BottomBarMenuConfigs builds one instance per index when it initialises. Several fields copy
 * another field's value instead of naming a separate drawable, and some styles share a whole icon
 * set while differing only in colour.
 */
package app.bottombar;

import app.resources.AppDrawables;
import lombok.Getter;

@Getter
public class BottomBarMenuStyle {

    /**
     * Colours are six-digit hex strings with a leading '#'.
     */
    private String tabColor;
    private String tabBackgroundColor;

    /**
     * Each icon field holds an int constant from AppDrawables, and an index with no case leaves
     * every one at 0.
     */
    private int iconOne;
    private int iconOneAlt;
    private int iconTwo;
    private int iconTwoAlt;
    private int iconThree;
    private int iconThreeAlt;
    private int iconFour;
    private int iconFive;
    private int iconSix;
    private int iconSeven;
    private int iconEight;
    private int iconNine;

    // Any other index leaves no colours and no icons
    public BottomBarMenuStyle(int index) {
        // Each case assigns all fourteen fields, so a new or edited case must do the same or the
        // fields it misses stay null or 0.
        switch (index) {
            case 0:
                this.tabColor = "#5d5d5d";
                // Styles 0, 2, 4 and 5 use one colour for both tab and background; only styles 1
                // and 3 set a separate background, both "#cccccc".
                this.tabBackgroundColor = this.tabColor;
                this.iconOne = AppDrawables.bottom_icon_w01;
                this.iconOneAlt = AppDrawables.bottom_icon_w01_1;
                this.iconTwo = AppDrawables.bottom_icon_w02;
                this.iconTwoAlt = AppDrawables.bottom_icon_w02_1;
                this.iconThree = AppDrawables.bottom_icon_w03;
                // In every case iconThreeAlt, iconSeven and iconNine copy iconThree, iconSix and
                // iconEight, so the getter for the copy returns the same drawable as its source.
                this.iconThreeAlt = this.iconThree;
                this.iconFour = AppDrawables.bottom_icon_w04;
                // iconFive takes the 07 drawable while iconSix and iconEight take 05 and 06, so
                // the field order and the drawable numbering differ after iconFour.
                this.iconFive = AppDrawables.bottom_icon_w07;
                this.iconSix = AppDrawables.bottom_icon_w05;
                this.iconSeven = this.iconSix;
                this.iconEight = AppDrawables.bottom_icon_w06;
                this.iconNine = this.iconEight;
                break;
            case 1:
                this.tabColor = "#ededed";
                this.tabBackgroundColor = "#cccccc";
                // Style 1 uses the b icon set and style 3 the icon2_b set; styles 0 and 2 use the
                // w set and styles 4 and 5 the icon2_w set.
                this.iconOne = AppDrawables.bottom_icon_b01;
                this.iconOneAlt = AppDrawables.bottom_icon_b01_1;
                this.iconTwo = AppDrawables.bottom_icon_b02;
                this.iconTwoAlt = AppDrawables.bottom_icon_b02_2;
                this.iconThree = AppDrawables.bottom_icon_b03;
                this.iconThreeAlt = this.iconThree;
                this.iconFour = AppDrawables.bottom_icon_b04;
                this.iconFive = AppDrawables.bottom_icon_b07;
                this.iconSix = AppDrawables.bottom_icon_b05;
                this.iconSeven = this.iconSix;
                this.iconEight = AppDrawables.bottom_icon_b06;
                this.iconNine = this.iconEight;
                break;
            // Style 2 repeats style 0's icons exactly and differs only in colour, but each case
            // keeps its own assignments, so changing an icon in one does not change the other.
            case 2:
                this.tabColor = "#2d2e2f";
                this.tabBackgroundColor = this.tabColor;
                this.iconOne = AppDrawables.bottom_icon_w01;
                this.iconOneAlt = AppDrawables.bottom_icon_w01_1;
                this.iconTwo = AppDrawables.bottom_icon_w02;
                this.iconTwoAlt = AppDrawables.bottom_icon_w02_1;
                this.iconThree = AppDrawables.bottom_icon_w03;
                this.iconThreeAlt = this.iconThree;
                this.iconFour = AppDrawables.bottom_icon_w04;
                this.iconFive = AppDrawables.bottom_icon_w07;
                this.iconSix = AppDrawables.bottom_icon_w05;
                this.iconSeven = this.iconSix;
                this.iconEight = AppDrawables.bottom_icon_w06;
                this.iconNine = this.iconEight;
                break;
            case 3:
                this.tabColor = "#ffffff";
                this.tabBackgroundColor = "#cccccc";
                this.iconOne = AppDrawables.bottom_icon2_b01;
                this.iconOneAlt = AppDrawables.bottom_icon2_b01_1;
                this.iconTwo = AppDrawables.bottom_icon2_b02;
                this.iconTwoAlt = AppDrawables.bottom_icon2_b02_1;
                this.iconThree = AppDrawables.bottom_icon2_b03;
                this.iconThreeAlt = this.iconThree;
                this.iconFour = AppDrawables.bottom_icon2_b04;
                this.iconFive = AppDrawables.bottom_icon2_b07;
                this.iconSix = AppDrawables.bottom_icon2_b05;
                this.iconSeven = this.iconSix;
                this.iconEight = AppDrawables.bottom_icon2_b06;
                this.iconNine = this.iconEight;
                break;
            case 4:
                this.tabColor = "#eb8ca6";
                this.tabBackgroundColor = this.tabColor;
                this.iconOne = AppDrawables.bottom_icon2_w01;
                this.iconOneAlt = AppDrawables.bottom_icon2_w01_1;
                this.iconTwo = AppDrawables.bottom_icon2_w02;
                this.iconTwoAlt = AppDrawables.bottom_icon2_w02_1;
                this.iconThree = AppDrawables.bottom_icon2_w03;
                this.iconThreeAlt = this.iconThree;
                this.iconFour = AppDrawables.bottom_icon2_w04;
                this.iconFive = AppDrawables.bottom_icon2_w07;
                this.iconSix = AppDrawables.bottom_icon2_w05;
                this.iconSeven = this.iconSix;
                this.iconEight = AppDrawables.bottom_icon2_w06;
                this.iconNine = this.iconEight;
                break;
            // Style 5 has the same icons as style 4, so for example getIconOne() returns
            // bottom_icon2_w01 for both; only the colours differ.
            case 5:
                this.tabColor = "#99cbee";
                this.tabBackgroundColor = this.tabColor;
                this.iconOne = AppDrawables.bottom_icon2_w01;
                this.iconOneAlt = AppDrawables.bottom_icon2_w01_1;
                this.iconTwo = AppDrawables.bottom_icon2_w02;
                this.iconTwoAlt = AppDrawables.bottom_icon2_w02_1;
                this.iconThree = AppDrawables.bottom_icon2_w03;
                this.iconThreeAlt = this.iconThree;
                this.iconFour = AppDrawables.bottom_icon2_w04;
                this.iconFive = AppDrawables.bottom_icon2_w07;
                this.iconSix = AppDrawables.bottom_icon2_w05;
                this.iconSeven = this.iconSix;
                this.iconEight = AppDrawables.bottom_icon2_w06;
                this.iconNine = this.iconEight;
                break;
        }
    }

}
