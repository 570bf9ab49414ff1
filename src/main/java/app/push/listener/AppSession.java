/*
 * Holds the app's session and local state. Most values sit in the SharedPreferences file
 * app_session, while the parsed settings, session flags and a few UI flags live in memory. Server
 * calls go through ApiService from ServiceProvider, wrapped in a Relay that stores any assigned
 * device id, runs the caller-specific store step, then forwards to the caller's callback. Settings
 * are fetched as JSON text, saved, and parsed by applySetting; every settings getter reads the
 * parsed object through opt calls, so missing keys give empty defaults. Shop, language and country
 * use the stored choice first and fall back to the settings' first shop.
 */
package app.push.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.webkit.WebSettings;

import app.bottombar.BottomBarMenuCustomEntry;
import app.network.ApiService;
import app.popup.PopupOptions;
import app.provider.ServiceProvider;
import app.resources.ResourceIds;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.multishop.model.MultiShopItem;
import com.garnotra.ec.pushsetting.PushType;
import com.garnotra.ec.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's session, settings and local state. Persistent values live in SharedPreferences; the
 * settings are the server's JSON text, parsed by applySetting into the getters.
 */
public class AppSession {
    /**
     * Preference key of the read mall-news numbers, stored as JSON array text by saveValue.
     */
    private static final String KEY_READ_NEWS = "read_news_numbers";
    /**
     * The most recently constructed session, set in the constructor; null until the first one.
     */
    private static AppSession instance;
    /**
     * Static so it outlives screens; BaseActivity clears it when its last activity is destroyed.
     */
    private static boolean introStarted;

    private Context context;
    private SharedPreferences prefs;
    /**
     * In memory only: false in a new process until a session request succeeds.
     */
    private boolean sessionLoaded;
    /**
     * The settings version from the last session answer; 0 until then.
     */
    private int sessionSettingsVersion;
    /**
     * From the last push-info answer; an empty string when the answer lacked the field.
     */
    private String latestNewsNo;
    private String appVersion;
    /**
     * Starts as an empty object, so settings getters return defaults until applySetting runs.
     */
    private JSONObject settings = new JSONObject();
    /**
     * Recomputed from the bottom bar on each applySetting; the setter can override it until the
     * next one.
     */
    private String customBackgroundColor;
    private boolean recentViewed;
    private int resumedCount;

    /** With no shop selected, the app follows the system locale. */
    private final BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A stored shop means a locale was chosen, so system changes are ignored.
            if (!prefs.contains("shop_no")) {
                Locale system = Resources.getSystem().getConfiguration().locale;
                // Applies the system's language and country through AppUtils, using the receiver's
                // context, not the session's.
                AppUtils.getInstance().setLocale(context, system.getLanguage(), system.getCountry());
            }
        }
    };

    public AppSession(Context context) {
        setContext(context);
        // Each construction replaces the static instance, so getInstance follows the session
        // ServiceProvider created last.
        instance = this;
    }

    public static AppSession getInstance() {
        return instance;
    }

    public static void setIntroStarted(boolean started) {
        introStarted = started;
    }

    public static boolean isIntroStarted() {
        return introStarted;
    }

    public void setContext(Context context) {
        this.context = context;
        // Rebinds the preference file to the given context; every stored value below comes from
        // this file.
        prefs = context.getSharedPreferences("app_session", Context.MODE_PRIVATE);
    }

    // Nothing in the app reads the network state: these two keep nothing.
    public void setConnectivityManager(ConnectivityManager connectivityManager) {
    }

    public void setConnected(boolean connected) {
    }

    // ---- app, device, mall

    public String getAppName() {
        return prefs.getString("app_name", null);
    }

    public void setAppName(String appName) {
        put("app_name", appName);
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getUserAgent() {
        // Joins the WebView default agent with name/version; an unset name or version shows as the
        // text null.
        return WebSettings.getDefaultUserAgent(context) + " " + getAppName() + "/" + appVersion;
    }

    public String getMallId() {
        // A stored mall id wins over the one in resources.
        return prefs.getString("mall_id", context.getString(ResourceIds.mall_id));
    }

    public void setMallId(String mallId) {
        put("mall_id", mallId);
    }

    public String getDeviceId() {
        // Written only by Relay, when an answer includes device_id.
        return prefs.getString("device_id", null);
    }

    public String getPushToken() {
        return prefs.getString("push_token", null);
    }

    public void setPushToken(String pushToken) {
        put("push_token", pushToken);
    }

    /** Random per install. */
    public String getDatabasePassword() {
        // Generated once and stored; apply updates the in-memory preferences at once, so the
        // getString below sees the new value.
        if (!prefs.contains("db_password")) {
            put("db_password", UUID.randomUUID().toString());
        }
        return prefs.getString("db_password", null);
    }

    public void markCipherMigrated() {
        prefs.edit().putBoolean("cipher_migrated", true).apply();
    }

    // ---- shop and locale: the selected shop, else the settings' first shop

    public String getLanguage() {
        // Stored language first, then the first shop's, then null; the same chain serves country
        // and shop number.
        return prefs.getString("language", firstShop().optString("language", null));
    }

    public String getCountry() {
        return prefs.getString("country", firstShop().optString("country", null));
    }

    public Locale getLocale() {
        String language = getLanguage();
        // A null language falls back to the device default locale.
        return language == null ? Locale.getDefault() : new Locale(language, getCountry());
    }

    public String getShopNo() {
        return prefs.getString("shop_no", firstShop().optString("shop_no", null));
    }

    public ArrayList<MultiShopItem> getShopList() {
        ArrayList<MultiShopItem> shops = new ArrayList<>();
        JSONArray list = settings.optJSONArray("shops");
        // Missing shops give an empty list; each entry becomes one MultiShopItem, in server order.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject shop = list.optJSONObject(i);
            shops.add(new MultiShopItem(shop.optString("shop_no"), shop.optString("language"),
                    shop.optString("country"), shop.optString("name")));
        }
        return shops;
    }

    public void setSelectedShop(MultiShopItem shop) {
        // Stores the three values together, which also stops the locale receiver from following
        // the system, then applies the shop's locale at once.
        prefs.edit().putString("shop_no", shop.getShopNo()).putString("language", shop.getLanguage())
                .putString("country", shop.getCountry()).apply();
        AppUtils.getInstance().setLocale(context, shop.getLanguage(), shop.getCountry());
    }

    private JSONObject firstShop() {
        JSONArray list = settings.optJSONArray("shops");
        // An empty object when there are no shops, so the optString fallbacks above yield null.
        return list != null && list.length() > 0 ? list.optJSONObject(0) : new JSONObject();
    }

    // ---- settings

    /** The stored settings JSON text, null before the first load. */
    public String getSavedSetting() {
        return prefs.getString("settings", null);
    }

    public void applySetting(String json) {
        try {
            // Null or unparsable text leaves empty settings rather than failing; the saved text is
            // not touched here.
            settings = json == null ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            settings = new JSONObject();
        }
        // Only this value is cached; the other getters read settings on each call.
        customBackgroundColor = bottomBar().optString("background_color", null);
    }

    public void requestSettings(ApiService.ApiCallback callback) {
        api().requestSettings(getMallId(), getShopNo(), new Relay(callback) {
            @Override
            void store(JSONObject data) {
                // The text is saved first, then parsed, so the saved copy and the parsed settings
                // match after each successful fetch.
                put("settings", data.toString());
                applySetting(data.toString());
            }
        });
    }

    /** No settings yet, or the session reports a newer settings version. */
    public boolean isSettingsUpdateRequired() {
        // Compares against the parsed settings in memory, where a missing settings_version reads
        // as 0. E.g. parsed settings at version 3 and a session reporting 4 give true; before any
        // session answer the version is 0, so only missing saved settings trigger.
        return getSavedSetting() == null || sessionSettingsVersion > settings.optInt("settings_version");
    }

    public String getMallName() {
        return settings.optString("mall_name");
    }

    public String getCurrency() {
        return settings.optString("currency");
    }

    /** The main page. */
    public String getDefaultUrl() {
        return settings.optString("main_url");
    }

    public String getBaseUrl() {
        return settings.optString("base_url");
    }

    public String getIntroImageUrl() {
        return settings.optString("intro_image");
    }

    public boolean isMainHost() {
        return settings.optBoolean("main_host");
    }

    public String getStatusBarColor() {
        return section("status_bar").optString("color", null);
    }

    public String getStatusBarIconStyle() {
        return section("status_bar").optString("icon_style", null);
    }

    /** "style" (a preset, getBottomBarStyle) or "custom" (getCustomMenuItems). */
    public String getBottomBarType() {
        return bottomBar().optString("type");
    }

    public int getBottomBarStyle() {
        return bottomBar().optInt("style");
    }

    /** The displayed custom entries by sort order; null when the settings have none. */
    public ArrayList<BottomBarMenuCustomEntry> getCustomMenuItems() {
        JSONArray menus = bottomBar().optJSONArray("menus");
        if (menus == null) {
            return null;
        }
        ArrayList<BottomBarMenuCustomEntry> items = new ArrayList<>();
        for (int i = 0; i < menus.length(); i++) {
            JSONObject m = menus.optJSONObject(i);
            // Entries without display count as shown; only an explicit false drops one.
            if (m.optBoolean("display", true)) {
                items.add(new BottomBarMenuCustomEntry(m.optString("link_code"), m.optInt("sort_order"), true,
                        m.optString("title"), m.optString("image"), m.optString("link"), m.optString("selected_title"),
                        m.optString("selected_image"), m.optString("selected_link")));
            }
        }
        // Ascending by sort order; e.g. entries with 3, 1, 2 come out as 1, 2, 3.
        Collections.sort(items, (a, b) -> a.getSortOrder() - b.getSortOrder());
        return items;
    }

    public String getCustomBackgroundColor() {
        return customBackgroundColor;
    }

    public void setCustomBackgroundColor(String color) {
        customBackgroundColor = color;
    }

    /** Message = the popup image URL; null when the settings have no popup. */
    public PopupOptions getPopupOptions() {
        JSONObject popup = settings.optJSONObject("popup");
        if (popup == null) {
            return null;
        }
        PopupOptions options = new PopupOptions();
        // Key, image URL and message all take the image value, so a new image is a new key.
        options.setKey(popup.optString("image"));
        options.setImageUrl(popup.optString("image"));
        options.setMessage(popup.optString("image"));
        options.setPeriod(popup.optString("period"));
        options.setLinkUrl(popup.optString("link"));
        return options;
    }

    /** Hidden by "not again": for a day (period DAY) or for good. */
    public boolean isPopupHidden() {
        PopupOptions options = getPopupOptions();
        // Hidden only while the stored key equals the current popup's and the time is before the
        // stored limit; a changed image shows the popup again.
        return options != null && options.getKey().equals(prefs.getString("popup_hidden_key", null))
                && System.currentTimeMillis() < prefs.getLong("popup_hidden_until", 0);
    }

    public void setPopupHidden(String period) {
        // DAY hides it for 86,400,000 ms from now; any other period hides it until Long.MAX_VALUE,
        // in effect for good. A popup must exist in the current settings, since this reads
        // getPopupOptions().getKey().
        long until = "DAY".equals(period) ? System.currentTimeMillis() + 24 * 60 * 60 * 1000L : Long.MAX_VALUE;
        prefs.edit().putString("popup_hidden_key", getPopupOptions().getKey()).putLong("popup_hidden_until", until).apply();
    }

    public String getLatestVersion() {
        return section("version").optString("latest");
    }

    /** 1 normal update, 2 forced update. */
    public int getUpdateType() {
        return section("version").optInt("type");
    }

    public String getUpdateMessage() {
        return section("version").optString("message");
    }

    /** The service notice: the mall is closed. */
    public boolean isServiceClosed() {
        return section("notice").optBoolean("closed");
    }

    public String getNoticeMessage() {
        return section("notice").optString("message");
    }

    private JSONObject bottomBar() {
        return section("bottom_bar");
    }

    private JSONObject section(String name) {
        JSONObject section = settings.optJSONObject(name);
        // A missing section becomes an empty object, so section getters return empty text, 0 or
        // false instead of failing.
        return section == null ? new JSONObject() : section;
    }

    // ---- server session, member, device

    public void requestSession(ApiService.ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("mall_id", getMallId());
        // Shop, push token and app version are sent as they are, null included; member_id goes
        // only when logged in.
        params.put("shop_no", getShopNo());
        params.put("push_token", getPushToken());
        params.put("app_version", appVersion);
        if (isLoggedIn()) {
            params.put("member_id", getMemberId());
        }
        api().requestSession(params, new Relay(callback) {
            @Override
            void store(JSONObject data) {
                // Saved before the caller's callback runs, so that callback can already use
                // isSettingsUpdateRequired with the new version.
                sessionSettingsVersion = data.optInt("settings_version");
                sessionLoaded = true;
            }
        });
    }

    public void loadSession() {
        // A null callback is fine: Relay still stores the result and skips forwarding.
        requestSession(null);
    }

    public boolean isSessionLoaded() {
        return sessionLoaded;
    }

    /** Renews the server session with the member's login. */
    public void syncMemberSession() {
        // Same request as loadSession; the member id goes with it when logged in.
        requestSession(null);
    }

    /** Fetches the shop's latest mall-news number (for getBottomMenuPushIcon). */
    public void requestPushInfo(ApiService.ApiCallback callback) {
        api().requestPushInfo(getMallId(), getShopNo(), new Relay(callback) {
            @Override
            void store(JSONObject data) {
                // Replaced on every successful answer, so the bottom-bar mark follows the latest
                // number.
                latestNewsNo = data.optString("latest_news_no");
            }
        });
    }

    /** An unread mall news or a badge count above 0. */
    public boolean getBottomMenuPushIcon() {
        // E.g. a latest number of 12 not yet in the read list gives true; once
        // setMallNewsRead("12") runs, only a badge count above 0 keeps it true.
        return (latestNewsNo != null && !latestNewsNo.isEmpty() && !isMallNewsRead(latestNewsNo)) || getBadgeCount() > 0;
    }

    /** Posts the device's push flags, shop and member; the given params win. */
    public void requestDeviceInfoUpdate(Map<String, String> params, ApiService.ApiCallback callback) {
        // Writes into the caller's map: mall_id and push_token are always set from the session,
        // while shop_no and member_id are filled only when missing.
        params.put("mall_id", getMallId());
        params.put("push_token", getPushToken());
        if (!params.containsKey("shop_no")) {
            params.put("shop_no", getShopNo());
        }
        if (!params.containsKey("member_id") && isLoggedIn()) {
            params.put("member_id", getMemberId());
        }
        // Nothing is stored beyond a device id, which Relay handles.
        api().requestDeviceInfoUpdate(params, new Relay(callback) {
            @Override
            void store(JSONObject data) {
            }
        });
    }

    public void requestPushSettingUpdate(Map<String, String> params, ApiService.ApiCallback callback) {
        // Same endpoint and rules as requestDeviceInfoUpdate.
        requestDeviceInfoUpdate(params, callback);
    }

    /** On success the member is logged in, with the given auto-login choice. */
    public void requestLogin(String memberId, String password, boolean autoLogin, ApiService.ApiCallback callback) {
        api().requestLogin(getMallId(), memberId, password, autoLogin, new Relay(callback) {
            @Override
            void store(JSONObject data) {
                // member_id comes from the answer, not the typed id; the autoLogin argument is
                // captured by this inner class.
                prefs.edit().putString("member_id", data.optString("member_id")).putBoolean("logged_in", true)
                        .putBoolean("auto_login", autoLogin).apply();
            }
        });
    }

    public void requestMemberInfo(ApiService.ApiCallback callback) {
        // Goes to ApiService without a Relay, so a device id in this answer is not stored.
        api().requestMemberInfo(getMallId(), callback);
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("logged_in", false);
    }

    public boolean isAutoLogin() {
        return prefs.getBoolean("auto_login", false);
    }

    /** Null when not logged in. */
    public String getMemberId() {
        return prefs.getString("member_id", null);
    }

    public void clearLoginInfo() {
        // Removing the three keys makes isLoggedIn and isAutoLogin false and getMemberId null.
        prefs.edit().remove("member_id").remove("logged_in").remove("auto_login").apply();
    }

    private ApiService api() {
        // ServiceProvider builds the ApiService on first use and reuses it.
        return ServiceProvider.provideApi(this);
    }

    /** Keeps a device id the server assigned, stores the answer, then calls the caller's callback. */
    private abstract class Relay implements ApiService.ApiCallback {
        /**
         * May be null; both paths check before forwarding.
         */
        private final ApiService.ApiCallback callback;

        Relay(ApiService.ApiCallback callback) {
            this.callback = callback;
        }

        abstract void store(JSONObject data);

        @Override
        public void onSuccess(Object response) {
            // Every endpoint wrapped by a Relay answers through DATA, so the response is the data
            // object.
            JSONObject data = (JSONObject) response;
            if (data.has("device_id")) {
                // Stored before store and the caller run, so any request they start already
                // carries the new id.
                put("device_id", data.optString("device_id"));
            }
            store(data);
            if (callback != null) {
                callback.onSuccess(response);
            }
        }

        @Override
        public void onFailure(CommonErrorCode error) {
            if (callback != null) {
                callback.onFailure(error);
            }
        }
    }

    // ---- push

    public boolean isPushEnabled(PushType type) {
        // One preference per enum constant, keyed by push_ plus its name; off until set.
        return prefs.getBoolean("push_" + type.name(), false);
    }

    public void setPushEnabled(PushType type, boolean enabled) {
        prefs.edit().putBoolean("push_" + type.name(), enabled).apply();
    }

    public boolean isPushConsentAsked() {
        return prefs.getBoolean("push_consent_asked", false);
    }

    public void setPushConsentAsked(boolean asked) {
        prefs.edit().putBoolean("push_consent_asked", asked).apply();
    }

    public String getEtiquetteStartTime() {
        // The quiet hours default to 22:00 to 08:00 until values are stored under these keys.
        return prefs.getString("key_is_push_etiquette_start_time", "22:00");
    }

    public String getEtiquetteEndTime() {
        return prefs.getString("key_is_push_etiquette_end_time", "08:00");
    }

    /** Whether the server holds the latest push settings. */
    public void setPushSettingSynced(boolean synced) {
        prefs.edit().putBoolean("push_setting_synced", synced).apply();
    }

    public int getBadgeCount() {
        return prefs.getInt("badge_count", 0);
    }

    public void setBadgeCount(int count) {
        prefs.edit().putInt("badge_count", count).apply();
        // Stored first, then passed to AppUtils so the displayed badge follows.
        AppUtils.getInstance().updateBadgeCount(count);
    }

    public boolean isPushBoxOpened() {
        return prefs.getBoolean("push_box_opened", false);
    }

    public void setPushBoxOpened() {
        prefs.edit().putBoolean("push_box_opened", true).apply();
    }

    public boolean hasNormalPush() {
        return prefs.getBoolean("has_normal_push", false);
    }

    public void setHasNormalPush(boolean hasNormalPush) {
        prefs.edit().putBoolean("has_normal_push", hasNormalPush).apply();
    }

    public boolean isMallNewsRead(String pushNo) {
        // Reads the whole list on each call; a number counts as read once setMallNewsRead has
        // stored it.
        return getStringList(KEY_READ_NEWS).contains(pushNo);
    }

    public void setMallNewsRead(String pushNo) {
        ArrayList<String> read = getStringList(KEY_READ_NEWS);
        // Duplicates are skipped, so each number appears once.
        if (!read.contains(pushNo)) {
            read.add(pushNo);
            saveValue(KEY_READ_NEWS, read);
        }
    }

    /** A list saved by saveValue; an empty list when there is none. */
    public ArrayList<String> getStringList(String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // A missing key parses as an empty array; text that is not an array throws, leaving
            // the list empty.
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // not a list: nothing saved as one
        }
        return list;
    }

    /** A String is stored as is, a list as a JSON array. */
    public void saveValue(String key, Object value) {
        // value must be a String or a List; a List is saved as JSON array text, and anything else
        // fails the String cast.
        put(key, value instanceof List ? new JSONArray((List<?>) value).toString() : (String) value);
    }

    // ---- web view and screens

    public String getRecentProductId() {
        return prefs.getString("recent_product_id", null);
    }

    public String getRecentProductImage() {
        return prefs.getString("recent_product_image", null);
    }

    public void setRecentProductId(String productId) {
        put("recent_product_id", productId);
    }

    public void setRecentProductImage(String image) {
        put("recent_product_image", image);
    }

    /** Set while the bottom bar has a recently-viewed entry. */
    public boolean isRecentProductEnabled() {
        // In memory only, so it is false in each new process until set.
        return recentViewed;
    }

    public void setRecentViewedFlag(boolean recentViewed) {
        this.recentViewed = recentViewed;
    }

    public void setWebViewDebugEnabled(boolean enabled) {
        prefs.edit().putBoolean("webview_debug", enabled).apply();
    }

    public boolean isShowPermissionView() {
        // Defaults to true, so the permission view shows until it is turned off.
        return prefs.getBoolean("show_permission_view", true);
    }

    public void setShowPermissionView(boolean show) {
        prefs.edit().putBoolean("show_permission_view", show).apply();
    }

    public void onActivityResumed() {
        resumedCount++;
    }

    public void onActivityPaused() {
        resumedCount--;
    }

    public BroadcastReceiver getLocaleReceiver() {
        return localeReceiver;
    }

    private void put(String key, String value) {
        // apply saves in the background but updates the in-memory values at once, so later reads
        // see the new value.
        prefs.edit().putString(key, value).apply();
    }
}
