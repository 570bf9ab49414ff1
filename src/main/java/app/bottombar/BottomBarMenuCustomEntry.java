/*
 * Serializable value holding a link code, sort order, display flag and normal and selected title,
 * image and link. Lombok's @Data on these final fields generates a nine-argument constructor in
 * field order, getters, equals, hashCode and toString.
 */
package app.bottombar;

import java.io.Serializable;

import lombok.Data;

@Data
public class BottomBarMenuCustomEntry implements Serializable {

    private final String linkCode;
    private final int sortOrder;
    private final boolean isDisplay;
    private final String title;
    private final String image;
    private final String link;
    private final String selectedTitle;
    private final String selectedImage;
    private final String selectedLink;

}
