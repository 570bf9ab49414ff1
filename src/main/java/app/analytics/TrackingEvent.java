/*
 * Sends app events to Firebase Analytics as a Tracker. Each entry point turns the shop's event
 * name into a Firebase name with mapEventName and drops the event when that gives an empty string.
 * onEvent logs the event with no parameters, while onEventWithData and onEventJson parse JSON into
 * a map and let buildBundle pick a per-event builder for the parameters. init must run before any
 * of them, since it sets the mFirebaseAnalytics field they all use. onScreen does nothing.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.provider.ServiceProvider;
import com.garnotra.ec.application.Cafe24SharedManager;
import com.garnotra.ec.utils.AppUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrackingEvent implements Tracker {

    private static final String TAG = "TrackingEvent";

    private static volatile TrackingEvent INSTANCE;

    /**
     * Set only by init, and left null if FirebaseAnalytics.getInstance throws, which init reports
     * by returning false.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    public static TrackingEvent getInstance() {
        if (null == INSTANCE) {
            synchronized (TrackingEvent.class) {
                if (null == INSTANCE) INSTANCE = new TrackingEvent();
            }
        }
        return INSTANCE;
    }

    @Override
    public void onEvent(String event) {
        String eventName = mapEventName(event);

        if (AppUtils.getInstance().isEmptyText(eventName)) {
            return;
        }

        mFirebaseAnalytics.logEvent(eventName, null);
    }

    @Override
    public void onScreen(String content, Context context) {

    }

    @Override
    public void onEventWithData(String event, String json) throws JSONException {
        // Example: event "basket" with json {"product_no":12,"quantity":"2"} maps to add_to_cart
        // and yields item_id "12", quantity 2, the session currency and an empty item_category.
        String eventName = mapEventName(event);

        if (AppUtils.getInstance().isEmptyText(eventName)) {
            return;
        }

        JSONObject jsonObject = new JSONObject(json);

        Map<String, Object> params = AppUtils.getInstance().toMap(jsonObject);

        Bundle bundle = buildBundle(eventName, params);

        // Null only when shareBundle rejects the item, and then nothing is logged.
        if (bundle != null) {
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    @Override
    public void onEventJson(String event) throws JSONException {

        if (AppUtils.getInstance().isEmptyText(event)) {
            return;
        }

        // The whole event is one JSON object: "type" holds the shop event name and "raw_data" the
        // parameters, which toMap must return as a Map or the cast below throws.
        JSONObject jsonObject = new JSONObject(event);

        Map<String, Object> params = AppUtils.getInstance().toMap(jsonObject);

        String type = (String) params.get("type");

        Map<String, Object> data = (Map<String, Object>) params.get("raw_data");

        // A missing "type" leaves this null and mapEventName throws, which EventTracker's dispatch
        // loop catches.
        String eventName = mapEventName(type);

        if (AppUtils.getInstance().isEmptyText(eventName)) {
            return;
        }

        Bundle bundle = buildBundle(eventName, data);

        // Unlike onEventWithData, a null bundle from shareBundle is passed on, so the share is
        // still logged, without parameters.
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    @Override
    public boolean init(Context context) {
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            return false;
        }
        return true;
    }

    // Any failure while reading the parameters yields an empty bundle.
    private Bundle buildBundle(String eventName, Map<String, Object> params) {

        Bundle bundle = new Bundle();

        try {
            // Names are compared case-insensitively with mapEventName's outputs, and a name with
            // no branch here keeps the empty bundle.
            if (eventName.equalsIgnoreCase("purchase") || eventName.equalsIgnoreCase("refund")) {
                bundle = purchaseBundle(params);
            } else if (eventName.equalsIgnoreCase(FirebaseAnalytics.Event.ADD_TO_CART)) {
                bundle = addToCartBundle(params);
            } else if (eventName.equalsIgnoreCase(FirebaseAnalytics.Event.ADD_TO_WISHLIST)) {
                bundle = productBundle(params);
            } else if (eventName.equalsIgnoreCase(FirebaseAnalytics.Event.VIEW_ITEM)) {
                bundle = viewItemBundle(params);
            } else if (eventName.equalsIgnoreCase(FirebaseAnalytics.Event.SIGN_UP)) {
                bundle = signUpBundle(params);
            } else if (eventName.equalsIgnoreCase("login")) {
                bundle = loginBundle(params);
            } else if (eventName.equalsIgnoreCase(FirebaseAnalytics.Event.SEARCH)) {
                bundle = searchBundle(params);
            } else if (eventName.equalsIgnoreCase(FirebaseAnalytics.Event.SHARE)) {
                bundle = shareBundle(params);
            } else if (eventName.equalsIgnoreCase(FirebaseAnalytics.Event.VIEW_ITEM_LIST)) {
                bundle = viewItemListBundle(params);
            } else if (eventName.equalsIgnoreCase(FirebaseAnalytics.Event.BEGIN_CHECKOUT)) {
                bundle = checkoutBundle(params);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

        return bundle;
    }

    /**
     * Currency always comes from the current session, not from params. total_price goes through
     * its string form, so 15000 or "15000" both give 15000.0, while text Double cannot parse
     * throws into buildBundle's catch.
     */
    private Bundle purchaseBundle(Map<String, Object> params) {
        Bundle bundle = new Bundle();

        bundle.putString("currency", ServiceProvider.provideSession(Cafe24SharedManager.getInstance()).getCurrency());

        if (params.get("order_id") != null) {
            bundle.putString("transaction_id", String.valueOf(params.get("order_id")));
        }

        if (params.get("total_price") != null) {
            bundle.putDouble("value", Double.valueOf(String.valueOf(params.get("total_price"))));
        }
        return bundle;
    }

    private Bundle addToCartBundle(Map<String, Object> params) {
        Bundle bundle = new Bundle();

        bundle.putString("currency", ServiceProvider.provideSession(Cafe24SharedManager.getInstance()).getCurrency());

        if (params.get("product_price") != null) {
            bundle.putDouble("value", Double.valueOf(String.valueOf(params.get("product_price"))));
        }

        // Every add-to-cart bundle carries an empty item_category.
        bundle.putString("item_category", "");

        if (params.get("product_name") != null) {
            try {
                // Decoded as UTF-8, so "red+shirt" becomes "red shirt". A malformed escape such as
                // "%zz" throws IllegalArgumentException, which this catch does not take, so it
                // reaches buildBundle's catch instead.
                bundle.putString("item_name", URLDecoder.decode(String.valueOf(params.get("product_name")), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                bundle.putString("item_name", String.valueOf(params.get("product_name")));
            }
        }

        if (params.get("quantity") != null) {
            // Quantity arrives as a number or a string such as "2".
            bundle.putLong("quantity", Long.valueOf(String.valueOf(params.get("quantity"))));
        }

        if (params.get("product_no") != null) {
            bundle.putString("item_id", String.valueOf(params.get("product_no")));
        }

        return bundle;
    }

    /**
     * Used for add_to_wishlist: the same fields as addToCartBundle without quantity, but
     * product_name is cast to String, so a non-string name throws into buildBundle's catch.
     */
    private Bundle productBundle(Map<String, Object> params) {
        Bundle bundle = new Bundle();

        bundle.putString("currency", ServiceProvider.provideSession(Cafe24SharedManager.getInstance()).getCurrency());

        bundle.putString("item_category", "");

        if (params.get("product_price") != null) {
            bundle.putDouble("value", Double.valueOf(String.valueOf(params.get("product_price"))));
        }

        if (params.get("product_name") != null) {
            try {
                bundle.putString("item_name", URLDecoder.decode((String) params.get("product_name"), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                bundle.putString("item_name", (String) params.get("product_name"));
            }
        }

        if (params.get("product_no") != null) {
            bundle.putString("item_id", String.valueOf(params.get("product_no")));
        }

        return bundle;
    }

    private Bundle signUpBundle(Map<String, Object> params) {
        Bundle bundle = new Bundle();

        // A missing "plusapp" key gives the text "null", since String.valueOf of a null object
        // returns "null"; loginBundle and searchBundle behave the same way.
        bundle.putString("method", String.valueOf(params.get("plusapp")));


        return bundle;
    }

    private Bundle loginBundle(Map<String, Object> params) {
        Bundle bundle = new Bundle();

        bundle.putString("method", String.valueOf(params.get("provider")));

        return bundle;
    }

    private Bundle searchBundle(Map<String, Object> params) {
        Bundle bundle = new Bundle();

        // For search links from EventTracker, keyword is absent when the link had no keyword
        // parameter, so the term sent is "null".
        bundle.putString("search_term", String.valueOf(params.get("keyword")));

        return bundle;
    }

    private Bundle shareBundle(Map<String, Object> params) {
        // An item whose product_no is the text "null" gets no bundle at all.
        if(params.get("product_no").equals("null")) return null;

        Bundle bundle = new Bundle();

        bundle.putString("method", String.valueOf(params.get("method")));
        bundle.putString("item_id", String.valueOf(params.get("product_no")));

        return bundle;
    }

    private Bundle viewItemBundle(Map<String, Object> params) {
        Bundle bundle = new Bundle();

        // item_name and item_category come from a nested "items" map, while currency and value
        // come from the top level, and a missing items map just leaves the two item fields out.
        Map<String, Object> items = (Map) params.get("items");

        if (items != null) {
            if (items.get("item_name") != null) {
                try {
                    bundle.putString("item_name", URLDecoder.decode((String) items.get("item_name"), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    bundle.putString("item_name", (String) items.get("item_name"));
                }
            }

            if (items.get("item_category") != null) {
                try {
                    bundle.putString("item_category", URLDecoder.decode((String) items.get("item_category"), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    bundle.putString("item_category", (String) items.get("item_category"));
                }
            }
        }

        if (params.get("currency") != null) {
            bundle.putString("currency", String.valueOf(params.get("currency")));
        }

        if (params.get("value") != null) {
            bundle.putDouble("value", Double.valueOf(String.valueOf(params.get("value"))));
        }
        return bundle;
    }

    private Bundle viewItemListBundle(Map<String, Object> params) {
        Bundle bundle = new Bundle();

        if (params.get("item_list_name") != null) {
            try {
                // The list name is sent under item_category, decoded the same way as item names.
                bundle.putString("item_category", URLDecoder.decode((String) params.get("item_list_name"), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                bundle.putString("item_category", (String) params.get("item_list_name"));
            }
        }

        return bundle;
    }

    private Bundle checkoutBundle(Map<String, Object> params) {
        Bundle bundle = new Bundle();

        // Read on every call but used only when params has no currency.
        String currency = ServiceProvider.provideSession(Cafe24SharedManager.getInstance()).getCurrency();

        if (params.get("value") != null) {
            bundle.putDouble("value", Double.valueOf(String.valueOf(params.get("value"))));
        }

        if (params.get("currency") != null) {
            bundle.putString("currency", String.valueOf(params.get("currency")));
        } else {
            bundle.putString("currency", currency);
        }

        return bundle;
    }

    // Maps the shop's event names to Firebase event names; unknown names give "".
    public String mapEventName(String event) {
        // Matching ignores case, but every result is lower case, so "BASKET" gives add_to_cart.
        if (event.equalsIgnoreCase("purchase")) {
            return "purchase";
        } else if (event.equalsIgnoreCase("basket")) {
            return FirebaseAnalytics.Event.ADD_TO_CART;
        } else if (event.equalsIgnoreCase("join")) {
            return FirebaseAnalytics.Event.SIGN_UP;
        } else if (event.equalsIgnoreCase("search")) {
            return FirebaseAnalytics.Event.SEARCH;
        } else if (event.equalsIgnoreCase("wish")) {
            return FirebaseAnalytics.Event.ADD_TO_WISHLIST;
        } else if (event.equalsIgnoreCase("login")) {
            return "login";
        } else if (event.equalsIgnoreCase("share")) {
            return FirebaseAnalytics.Event.SHARE;
        } else if (event.equalsIgnoreCase("view_item")) {
            return "view_item";
        } else if (event.equalsIgnoreCase("view_item_list")) {
            return "view_item_list";
        } else if (event.equalsIgnoreCase("begin_checkout")) {
            return "begin_checkout";
        }

        return "";
    }
}
