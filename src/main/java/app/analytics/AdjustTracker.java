/*
 * Sends app analytics events to the Adjust SDK and maps the app's event names to Adjust event
 * tokens held in string resources. init must run first: it builds the AdjustConfig, sets the app
 * secret and logging listeners, and starts Adjust. The tracking methods then turn an event name,
 * or a JSON payload, into an AdjustEvent with callback parameters and hand it to
 * Adjust.trackEvent. toMap and toList first convert JSON payloads into plain maps and lists, and
 * onEventJson also flattens nested raw_data one level so each value becomes a single string
 * parameter. LifecycleCallbacks forwards activity resume and pause to Adjust.
 */
package app.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import app.resources.ResourceIds;
import app.provider.ServiceProvider;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.garnotra.ec.application.Cafe24SharedManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdjustTracker implements Tracker
{

    private static final String TAG = "AdjustTracker";

    /**
     * Built by init and read by configureSecret; null until init reaches the AdjustConfig
     * constructor.
     */
    private AdjustConfig config;

    /**
     * volatile so a thread that sees a non-null instance in the unlocked check also sees it fully
     * constructed.
     */
    private static volatile AdjustTracker instance;

    /**
     * Lazy singleton: the null check is repeated inside the lock, so only one instance is built.
     */
    public static AdjustTracker getInstance()
    {
        if (instance == null)
        {
            synchronized (AdjustTracker.class)
            {
                if (instance == null) instance = new AdjustTracker();
            }
        }

        return instance;
    }

    /**
     * Compares eventName case-insensitively against a fixed set of names, so "Purchase" and
     * "purchase" give the same token, and reads that event's token from a string resource through
     * the shared manager. An unknown name returns an empty string rather than null, so callers
     * always have a value to pass to AdjustEvent. eventName must not be null, since
     * equalsIgnoreCase is called on it.
     */
    public String getEventToken(String eventName) {
        if(eventName.equalsIgnoreCase("basket")) {
            return Cafe24SharedManager.getInstance().getString(ResourceIds.adjust_event_basket);
        } else if(eventName.equalsIgnoreCase("coupon")) {
            return Cafe24SharedManager.getInstance().getString(ResourceIds.adjust_event_coupon);
        } else if(eventName.equalsIgnoreCase("purchase")) {
            return Cafe24SharedManager.getInstance().getString(ResourceIds.adjust_event_purchase);
        } else if(eventName.equalsIgnoreCase("wish")) {
            return Cafe24SharedManager.getInstance().getString(ResourceIds.adjust_event_wish);
        } else if(eventName.equalsIgnoreCase("n_purchase")) {
            return Cafe24SharedManager.getInstance().getString(ResourceIds.adjust_event_n_purchase);
        } else if(eventName.equalsIgnoreCase("c_review")) {
            return Cafe24SharedManager.getInstance().getString(ResourceIds.adjust_event_review);
        } else if(eventName.equalsIgnoreCase("search")) {
            return Cafe24SharedManager.getInstance().getString(ResourceIds.adjust_event_search);
        } else if(eventName.equalsIgnoreCase("naver_talk")) {
            return Cafe24SharedManager.getInstance().getString(ResourceIds.adjust_event_naver_tok);
        } else if(eventName.equalsIgnoreCase("kakao_plus_talk")) {
            return Cafe24SharedManager.getInstance().getString(ResourceIds.adjust_event_kakaoplus_tok);
        } else if(eventName.equalsIgnoreCase("login")) {
            return Cafe24SharedManager.getInstance().getString(ResourceIds.adjust_event_login);
        } else if(eventName.equalsIgnoreCase("join")) {
            return Cafe24SharedManager.getInstance().getString(ResourceIds.adjust_event_join);
        } else if(eventName.equalsIgnoreCase("share")) {
            return Cafe24SharedManager.getInstance().getString(ResourceIds.adjust_event_share);
        } else{
            return "";
        }

    }

    /**
     * Returns true only when the config was built and Adjust.onCreate ran without throwing. Any
     * exception inside the try, such as a secret resource that is not a number, is logged and
     * gives false. The token lookup sits before the try, so a failure there is thrown to the
     * caller instead.
     */
    @Override
    public boolean init(Context context)
    {
        String token = context.getString(ResourceIds.adjust_app_token);

        try
        {
            this.config = new AdjustConfig(context,
                    token,
                    AdjustConfig.ENVIRONMENT_PRODUCTION);

            // Must follow the assignment above, because configureSecret does nothing while config
            // is null.
            configureSecret(context);

            // The four tracking listeners only log a fixed verbose message; the response data they
            // receive is not read.
            this.config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener()
            {
                @Override
                public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData)
                {
                    Log.v(TAG, "onFinishedEventTrackingSucceeded");
                }
            });

            this.config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
                @Override
                public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                    Log.v(TAG, "onFinishedEventTrackingFailed");
                }
            });

            this.config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
                @Override
                public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                    Log.v(TAG, "onFinishedSessionTrackingSucceeded");
                }
            });

            this.config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
                @Override
                public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                    Log.v(TAG, "onFinishedSessionTrackingFailed");
                }
            });

            this.config.setLogLevel(LogLevel.VERBOSE);

            this.config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
                @Override
                public boolean launchReceivedDeeplink(Uri deeplink) {
                    // 1. log the received deep link URL
                    Log.d(TAG, "Deferred deep link callback called!");
                    Log.d(TAG, "Deep link URL: " + deeplink);

                    // 2. let the Adjust SDK open the deferred deep link
                    return true;
                }
            });

            // Lets the SDK keep sending tracked data while the app is in the background.
            config.setSendInBackground(true);

            // Adjust is started last, once the listeners, log level, deep link handler and
            // background sending are set on the config.
            Adjust.onCreate(this.config);

            return true;
        }
        catch(Exception ex)
        {
            Log.d(TAG, ex.getMessage());
        }

        return false;
    }

    private void configureSecret(Context context)
    {
        if(this.config != null)
        {
            // Each string resource must parse as a long, or NumberFormatException propagates to
            // init's catch.
            config.setAppSecret(Long.valueOf(context.getString(ResourceIds.adjust_secretId)),
                    Long.valueOf(context.getString(ResourceIds.adjust_info1)),
                    Long.valueOf(context.getString(ResourceIds.adjust_info2)),
                    Long.valueOf(context.getString(ResourceIds.adjust_info3)),
                    Long.valueOf(context.getString(ResourceIds.adjust_info4)));
        }
    }

    /**
     * Expects an object with a string "type" and an optional object "raw_data". A missing type
     * reaches getEventToken as null and throws, while a missing raw_data makes flattenMap return
     * an empty map. Example:
     * {"type":"purchase","raw_data":{"total_price":12900,"items":[{"id":"a"}]}} gives the purchase
     * token, revenue 12900.0 in the session currency, and the parameters total_price=12900 and
     * items|0|id=a.
     */
    @Override
    public void onEventJson(String json) throws JSONException {
        Map<String, Object> data           = toMap(new JSONObject(json));
        String                type           = (String)data.get("type");
        Map<String, Object>   argumentsMap   = flattenMap((Map<String,Object>)data.get("raw_data"));
        String                eventToken     = getEventToken(type);
        AdjustEvent           adjustEvent    = new AdjustEvent(eventToken);


        if(!argumentsMap.isEmpty())
        {
            // Revenue is attached only when the token equals the purchase or n_purchase resource
            // token; other events carry just callback parameters.
            if (eventToken.equals(Cafe24SharedManager.getInstance().getString(ResourceIds.adjust_event_purchase)) || eventToken.equals(Cafe24SharedManager.getInstance().getString(ResourceIds.adjust_event_n_purchase))) {
                String currency = ServiceProvider.provideSession(Cafe24SharedManager.getInstance()).getCurrency();

                // A number or a numeric string, e.g. 12900 or "12900.5"; without one no revenue is
                // set. Non-numeric text throws NumberFormatException.
                Object value = argumentsMap.get("total_price");
                if (value != null) adjustEvent.setRevenue(Double.valueOf(String.valueOf(value)), currency);
            }

            for (String key : argumentsMap.keySet())
            {
                Object arg = argumentsMap.get(key);

                // Values that are not strings become text through String.valueOf, so 3 becomes
                // "3", and a map nested deeper than flattenMap reaches becomes its map text.
                if(arg instanceof String)
                {
                    adjustEvent.addCallbackParameter(key, (String)arg);
                }
                else
                {
                    adjustEvent.addCallbackParameter(key, String.valueOf(arg));
                }
            }
        }

        // Runs even when no parameters were added, so each call tracks exactly one event.
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Only forwards the given push token and context to Adjust; nothing else is tracked.
     */
    @Override
    public void onScreen(String pushToken, Context context) {

        Adjust.setPushToken(pushToken, context);
    }

    /**
     * Tracks the event under its mapped token with no parameters or revenue.
     */
    @Override
    public void onEvent(String eventName) {
        eventName = getEventToken(eventName);
        AdjustEvent adjustEvent = new AdjustEvent(eventName);

        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Unlike onEventJson, only the top-level keys of json become parameters. Nested objects and
     * arrays are not flattened, so {"a":{"b":1}} gives a="{b=1}", and no revenue is set even for
     * purchase events.
     */
    @Override
    public void onEventWithData(String eventName, String json) throws JSONException {
        Map<String, Object> data           = toMap(new JSONObject(json));
        eventName = getEventToken(eventName);
        AdjustEvent adjustEvent =    new AdjustEvent(eventName);

        if(!data.isEmpty())
        {
            for (String key : data.keySet())
            {
                Object arg = data.get(key);

                if(arg instanceof String)
                {
                    adjustEvent.addCallbackParameter(key, (String)arg);
                }
                else
                {
                    adjustEvent.addCallbackParameter(key, String.valueOf(arg));
                }
            }
        }

        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Recursively converts a JSONObject into HashMaps and ArrayLists so callers can test with
     * instanceof Map and List. Scalar values, JSONObject.NULL included, are kept as the parser
     * returned them, and key order is lost in the HashMap.
     */
    private Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();

        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Converts arrays the same way, keeping element order, which gives flattenMap its index-based
     * key names.
     */
    private List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Flattens one level of nesting with "|" as separator: {"a":{"b":1}} gives a|b=1,
     * {"l":[{"x":2},5]} gives l|0|x=2 and l|1=5, and an empty list gives l="". Maps nested deeper
     * are stored whole as values. A null input returns an empty map.
     */
    private Map<String, Object> flattenMap(Map<String, Object> nestedMap)
    {
        Map<String, Object> resultMap = new HashMap<>();
        if(nestedMap == null) return resultMap;

        // Any exception in the loop is swallowed and the entries collected so far are returned, so
        // the event is still tracked with part of its parameters.
        try{
            for (String key : nestedMap.keySet())
            {
                Object value = nestedMap.get(key);

                if(value instanceof Map)
                {
                    for (String _key : (Set<String>) ((Map)value).keySet())
                    {
                        Object _value = ((Map)value).get(_key);
                        // A top-level key that already contains "|" can share a name with a
                        // flattened one; the put that comes later in HashMap order wins.
                        resultMap.put(key + "|" + _key, _value);
                    }
                }
                else if(value instanceof java.util.List)
                {
                    if(((java.util.List)value).size() > 0)
                    {
                        for(int i = 0 ; i < ((java.util.List)value).size(); i++)
                        {
                            Object item = ((java.util.List)value).get(i);
                            // An element that is not an object is kept under its index.
                            if (!(item instanceof Map))
                            {
                                resultMap.put(key + "|" + i, item);
                                continue;
                            }
                            Map<String,Object> map = (Map<String,Object>) item;

                            for (String _key : map.keySet())
                            {
                                Object _value = map.get(_key);
                                resultMap.put(key + "|" + i + "|" + _key, _value);
                            }
                        }
                    }
                    else
                    {
                        resultMap.put(key, "");
                    }
                }
                else{
                    resultMap.put(key, value);
                }
            }
        }
        catch(Exception e){

        }

        return resultMap;
    }

    /**
     * Forwards activity resume and pause to Adjust.onResume and Adjust.onPause; the other
     * callbacks do nothing. It holds no state, so one instance can serve every activity.
     */
    public static final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks
    {
        @Override
        public void onActivityResumed(Activity activity)
        {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState){

        }
        @Override
        public void onActivityStarted(Activity activity){

        }
        @Override
        public void onActivityStopped(Activity activity){

        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState){

        }
        @Override
        public void onActivityDestroyed(Activity activity){

        }
    }
}
