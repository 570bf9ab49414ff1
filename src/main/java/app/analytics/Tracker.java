/*
 * Contract each analytics back end implements; EventTracker calls init before handing it any
 * event.
 */
package app.analytics;

import android.content.Context;

import org.json.JSONException;

public interface Tracker {

    boolean init(Context context);

    void onEvent(String event);

    void onScreen(String content, Context context);

    void onEventWithData(String event, String json) throws JSONException;

    void onEventJson(String event) throws JSONException;
}
