/*
 * A bottom toolbar view with eight slots, each a LinearLayout holding an ImageView, inflated from
 * a layout and then themed in one of two ways. The constructor reads the session: a bar type of
 * "style" draws a preset from BottomBarMenuConfigs, while any other type draws the stored custom
 * entries, falling back to preset 0 when there are none. Each themed slot is made visible and
 * tagged with an action name, and indexOfTag and findLayoutByTag later find slots by a substring
 * of that tag. Custom slots load remote images through Glide asynchronously and fall back to
 * bundled icons chosen by how the bar color compares with mid gray.
 */
package app.bottombar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.AppDrawables;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.push.listener.AppSession;
import app.provider.ServiceProvider;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.MyGlideModule;

import java.util.ArrayList;

public class BottomToolbar extends RelativeLayout {
    /**
     * Parallel arrays filled by bindViews: slot i's icon is indexIcons[i] inside indexLayouts[i].
     * Both hold exactly eight entries, which caps how many items can be shown.
     */
    private ImageView[] indexIcons;
    private LinearLayout[] indexLayouts;
    private RelativeLayout bottomBar;
    private View divider;
    private BottomBarMenuStyle theme;
    private Context context;
    private AppSession prefs;
    /**
     * Set only on the non-"style" path; stays null when a preset style is used.
     */
    private ArrayList<BottomBarMenuCustomEntry> customItems;

    /**
     * themeStyle is used only when the session's bar type is "style"; otherwise the custom entries
     * decide the look.
     */
    public BottomToolbar(Context context, int themeStyle) {
        super(context);
        this.context = context;
        prefs = ServiceProvider.provideSession(context);
        // Cleared on every construction; bindItem sets it back to true only when a custom entry is
        // RECENTLY_VIEWED_ITEMS.
        prefs.setRecentViewedFlag(false);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.shop_bottom_toolbar, this, true);

        // Must run before either theming method, because both dereference bottomBar, divider and
        // the slot arrays.
        bindViews();

        if (prefs.getBottomBarType().equals("style"))
            settingTheme(themeStyle);
        else {
            // A null list takes the preset path with style 0, so the bar is never left unthemed.
            customItems = prefs.getCustomMenuItems();
            if (customItems == null)
                settingTheme(0);
            else
                settingCustomTheme(customItems);
        }
    }

    /**
     * Fills slots 0 to 4 and slot 7. Slots 5 and 6 keep whatever visibility the layout gives them.
     * Each StateListDrawable lists pressed, then focused, then an empty state set. The empty set
     * matches every state, so it must stay last or it would hide the alternate icon. Tags here are
     * bare names such as "HOME", unlike the index-suffixed tags from bindItem. themeStyle must be
     * a valid index into getStyles().
     */
    private void settingTheme(int themeStyle) {
        // The returned instance is not kept; getStyles is then called statically.
        BottomBarMenuConfigs.getInstance();
        this.theme = BottomBarMenuConfigs.getStyles()[themeStyle];
        // Color.parseColor throws on a malformed string, and unlike the custom path nothing here
        // catches it.
        bottomBar.setBackgroundColor(Color.parseColor(this.theme.getTabColor()));

        divider.setBackgroundColor(Color.parseColor(this.theme.getTabBackgroundColor()));

        StateListDrawable d1 = new StateListDrawable();
        d1.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(this.theme.getIconOneAlt()));
        d1.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(this.theme.getIconOneAlt()));
        d1.addState(new int[] {  }, getResources().getDrawable(this.theme.getIconOne()));
        indexIcons[0].setImageDrawable(d1);
        indexLayouts[0].setTag("PREVIOUS");
        indexLayouts[0].setVisibility(VISIBLE);

        StateListDrawable d2 = new StateListDrawable();
        d2.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(this.theme.getIconTwoAlt()));
        d2.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(this.theme.getIconTwoAlt()));
        d2.addState(new int[] {  }, getResources().getDrawable(this.theme.getIconTwo()));
        indexIcons[1].setImageDrawable(d2);
        indexLayouts[1].setTag("NEXT");
        indexLayouts[1].setVisibility(VISIBLE);

        StateListDrawable d3 = new StateListDrawable();
        d3.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(this.theme.getIconThreeAlt()));
        d3.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(this.theme.getIconThreeAlt()));
        d3.addState(new int[] {  }, getResources().getDrawable(this.theme.getIconThree()));
        indexIcons[2].setImageDrawable(d3);
        indexLayouts[2].setTag("HOME");
        indexLayouts[2].setVisibility(VISIBLE);

        StateListDrawable d4 = new StateListDrawable();
        // The theme's icon numbers do not map one per slot: slot 3 uses four and five, slot 4 uses
        // six and seven, and slot 7 uses eight and nine.
        d4.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(this.theme.getIconFive()));
        d4.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(this.theme.getIconFive()));
        d4.addState(new int[] {  }, getResources().getDrawable(this.theme.getIconFour()));
        indexIcons[3].setImageDrawable(d4);
        indexLayouts[3].setTag("REFRESH");
        indexLayouts[3].setVisibility(VISIBLE);

        StateListDrawable d5 = new StateListDrawable();
        d5.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(this.theme.getIconSeven()));
        d5.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(this.theme.getIconSeven()));
        d5.addState(new int[] {  }, getResources().getDrawable(this.theme.getIconSix()));
        indexIcons[4].setImageDrawable(d5);
        indexLayouts[4].setVisibility(VISIBLE);
        indexLayouts[4].setTag("SHARE");

        StateListDrawable d8 = new StateListDrawable();
        d8.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(this.theme.getIconNine()));
        d8.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(this.theme.getIconNine()));
        d8.addState(new int[] {  }, getResources().getDrawable(this.theme.getIconEight()));
        indexIcons[7].setImageDrawable(d8);
        indexLayouts[7].setTag("SETTINGS");
        indexLayouts[7].setVisibility(VISIBLE);

    }

    /**
     * Scans the slots in order and returns the first whose tag contains tagName, so "HOME" matches
     * a custom tag "HOME2" and returns 2. When nothing matches, index has already been advanced
     * once per slot, so the result is 7 (the last slot), not -1.
     */
    public int indexOfTag(String tagName) {
        int index = -1;
        for (LinearLayout indexArea : indexLayouts) {
            index++;
            if (indexArea.getTag() != null)
                if (indexArea.getTag().toString().contains(tagName))
                    return index;
        }
        return index;
    }

    public void settingCustomTheme(ArrayList<BottomBarMenuCustomEntry> items) {
        if (prefs.getCustomBackgroundColor() == null || prefs.getCustomBackgroundColor().equals("null"))
            prefs.setCustomBackgroundColor("#575757");
        try {
            bottomBar.setBackgroundColor(Color.parseColor(prefs.getCustomBackgroundColor()));
        } catch (Exception er) {
            prefs.setCustomBackgroundColor("#575757");
        }
        // Re-read after any reset, so a bad stored value yields #575757 here, and that color feeds
        // both the divider and every bindItem icon choice.
        int backgroundColor = Color.parseColor(prefs.getCustomBackgroundColor());
        int dividerColor = darken(backgroundColor);
        divider.setBackgroundColor(dividerColor);

        for (int i = 0; i < items.size() ; i++) {
            // Only the first eight entries are bound, matching the slot count. Extra entries are
            // ignored, and with fewer entries the later slots keep their layout visibility.
            if (i >= 8) return;
            BottomBarMenuCustomEntry customEntry = items.get(i);
            bindItem(customEntry, backgroundColor, i);
        }
    }

    private void bindViews() {
        bottomBar = (RelativeLayout) findViewById(ViewIds.rlBottomBar);
        divider = findViewById(ViewIds.vToolbarDivider);
        indexLayouts = new LinearLayout[] {
                (LinearLayout) findViewById(ViewIds.llIndex1Area), (LinearLayout) findViewById(ViewIds.llIndex2Area), (LinearLayout) findViewById(ViewIds.llIndex3Area),
                (LinearLayout) findViewById(ViewIds.llIndex4Area), (LinearLayout) findViewById(ViewIds.llIndex5Area), (LinearLayout) findViewById(ViewIds.llIndex6Area),
                (LinearLayout) findViewById(ViewIds.llIndex7Area), (LinearLayout) findViewById(ViewIds.llIndex8Area) };

        indexIcons = new ImageView[] { (ImageView) findViewById(ViewIds.ivindex1), (ImageView) findViewById(ViewIds.ivindex2), (ImageView) findViewById(ViewIds.ivindex3),
                (ImageView) findViewById(ViewIds.ivindex4), (ImageView) findViewById(ViewIds.ivindex5), (ImageView) findViewById(ViewIds.ivindex6), (ImageView) findViewById(ViewIds.ivindex7),
                (ImageView) findViewById(ViewIds.ivindex8) };

    }

    /**
     * Divides each channel by 1.2 and truncates. For example, #575757 has 0x57 = 87 per channel,
     * and 87 / 1.2 = 72.5 truncates to 72 (0x48), giving #484848. Color.rgb makes the result fully
     * opaque whatever the input alpha.
     */
    private int darken(final int color) {
        double FACTOR = 1.2;
        int red = (int) (Color.red(color) / FACTOR);
        int green = (int) (Color.green(color) / FACTOR);
        int blue = (int) (Color.blue(color) / FACTOR);
        return Color.rgb(red, green, blue);
    }

    /**
     * Applies one custom entry to slot index. index must be 0 to 7, the range settingCustomTheme
     * keeps.
     */
    public void bindItem(final BottomBarMenuCustomEntry data, int backgroundColor, int index) {
        String linkCode = data.getLinkCode();
        // The index suffix gives tags such as "SHARE4", so repeated link codes still get distinct
        // tags, while substring lookups by the bare name still match.
        indexLayouts[index].setTag(linkCode + index);
        indexLayouts[index].setVisibility(VISIBLE);
        // The icon set is chosen by comparing the background color with mid gray
        int midGray = Color.parseColor("#" + "7F7F7F");
        // Zero means no bundled icon. That is what happens for link codes not listed below, such
        // as RECENTLY_VIEWED_ITEMS, and it leaves defaultDrawable with no states.
        int drawable_off = 0;
        int drawable_on = 0;
        if (linkCode.equalsIgnoreCase("PREVIOUS")) {
            if (midGray > backgroundColor) {
                drawable_off = AppDrawables.bottom_icon_w01;
                drawable_on = AppDrawables.bottom_icon_w01_1;
            } else {
                drawable_off = AppDrawables.bottom_icon_b01;
                drawable_on = AppDrawables.bottom_icon_b01_1;
            }
        } else if (linkCode.equalsIgnoreCase("NEXT")) {
            if (midGray > backgroundColor) {
                drawable_off = AppDrawables.bottom_icon_w02;
                drawable_on = AppDrawables.bottom_icon_w02_1;
            } else {
                drawable_off = AppDrawables.bottom_icon_b02;
                drawable_on = AppDrawables.bottom_icon_b02_2;
            }
        } else if (linkCode.equalsIgnoreCase("HOME")) {
            if (midGray > backgroundColor) {
                drawable_off = AppDrawables.bottom_icon_w03;
                drawable_on = drawable_off;
            } else {
                drawable_off = AppDrawables.bottom_icon_b03;
                drawable_on = drawable_off;
            }
        } else if (linkCode.equalsIgnoreCase("REFRESH")) {
            if (midGray > backgroundColor) {
                drawable_off = AppDrawables.bottom_icon_w04;
                drawable_on = AppDrawables.bottom_icon_w07;
            } else {
                drawable_off = AppDrawables.bottom_icon_b04;
                drawable_on = AppDrawables.bottom_icon_b07;
            }
        } else if (linkCode.equalsIgnoreCase("SHARE")) {
            if (midGray > backgroundColor) {
                drawable_off = AppDrawables.bottom_icon_w05;
                drawable_on = drawable_off;
            } else {
                drawable_off = AppDrawables.bottom_icon_b05;
                drawable_on = drawable_off;
            }
        } else if (linkCode.equalsIgnoreCase("NOTIFICATION")) {
            if (midGray > backgroundColor) {
                drawable_off = AppDrawables.bottom_icon_w08;
                drawable_on = drawable_off;
            } else {
                drawable_off = AppDrawables.bottom_icon_b08;
                drawable_on = drawable_off;
            }
        } else if (linkCode.equalsIgnoreCase("SETTINGS")) {
            if (midGray > backgroundColor) {
                drawable_off = AppDrawables.bottom_icon_w06;
                drawable_on = drawable_off;
            } else {
                drawable_off = AppDrawables.bottom_icon_b06;
                drawable_on = drawable_off;
            }
        }
        // Used only if the primary image load fails, as the fallback icon.
        StateListDrawable defaultDrawable = new StateListDrawable();
        if (drawable_on > 0) {
            defaultDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(drawable_on));
            defaultDrawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(drawable_on));
        }
        if (drawable_off > 0) {
            // Negated attributes require pressed and focused both to be absent, so this entry
            // never matches a pressed state. That makes its position in the list irrelevant.
            defaultDrawable.addState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused},getResources().getDrawable(drawable_off));
        }

        if (indexIcons[index] != null) {
            final ImageView menu = indexIcons[index];
            String url = null;

            // The session flag is set here to pair with the reset in the constructor. With a
            // non-empty recent product id, the image comes from base URL + "/web/product/tiny/" +
            // id. The slot then gets a framed background chosen by the same mid-gray test, plus 3
            // px of padding, in raw pixels. With no id, the entry's own image is used below.
            if (linkCode.equalsIgnoreCase("RECENTLY_VIEWED_ITEMS")){
                prefs.setRecentViewedFlag(true);
                if (!AppUtils.getInstance().isEmptyText(prefs.getRecentProductId()))
                {
                    url = prefs.getBaseUrl() + "/web/product/tiny/" + prefs.getRecentProductId();
                }
                if (url != null) {
                    if (midGray > backgroundColor) {
                        menu.setBackground(getResources().getDrawable(AppDrawables.recentproduct_ractangle_white));
                    } else {
                        menu.setBackground(getResources().getDrawable(AppDrawables.recentproduct_ractangle_gray));
                    }
                    menu.setPadding(3, 3, 3, 3);
                }
            }

            if (url == null)
                url = data.getImage();
            // Read inside the callback with isEmpty, so the entry must supply a non-null value. An
            // empty string means the normal image is reused for the pressed and focused states.
            String urlSelected = data.getSelectedImage();

            // Loads in two stages. The normal image is loaded first. On success, and only when a
            // selected URL exists, that second image is loaded and added as the pressed and
            // focused states. The view is updated only after the last stage finishes.
            MyGlideModule.loadImage(context, url, null, null, new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    final StateListDrawable drawable = new StateListDrawable();
                    drawable.addState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused}, new BitmapDrawable(getResources(), resource));

                    if (!urlSelected.isEmpty()) {
                        MyGlideModule.loadImage(context, urlSelected, null, null, new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                if (resource != null) {
                                    drawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(getResources(), resource));
                                    drawable.addState(new int[]{android.R.attr.state_focused}, new BitmapDrawable(getResources(), resource));
                                    // The context is cast to Activity here, so the toolbar must be
                                    // built with an Activity context. The image is not set once
                                    // that activity is finishing.
                                    if (!((Activity) context).isFinishing())
                                        menu.setImageDrawable(drawable);
                                }
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                // If the selected image fails, the drawable is shown with only its
                                // normal state set.
                                if (!((Activity) context).isFinishing())
                                    menu.setImageDrawable(drawable);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
                    } else {
                        drawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(getResources(), resource));
                        drawable.addState(new int[]{android.R.attr.state_focused}, new BitmapDrawable(getResources(), resource));
                        if (!((Activity) context).isFinishing())
                            menu.setImageDrawable(drawable);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable drawable) {
                    // A failed primary load shows the bundled icons picked earlier, which are
                    // empty for unlisted link codes.
                    super.onLoadFailed(drawable);
                    if (!((Activity) context).isFinishing())
                        menu.setImageDrawable(defaultDrawable);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });

        }
    }

    /**
     * Uses the same substring match as indexOfTag, but returns null when no tag matches instead of
     * a slot index.
     */
    public LinearLayout findLayoutByTag(String tag) {
        for (LinearLayout indexArea : indexLayouts) {
            if (indexArea.getTag() != null) {
                if (indexArea.getTag().toString().contains(tag))
                    return indexArea;
            }
        }
        return null;
    }
}
