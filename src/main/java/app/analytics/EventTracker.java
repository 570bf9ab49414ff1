/*
 * Fans app events out to every registered Tracker through one shared instance. Callers add
 * trackers with addTracker, which initialises each one before it joins the list. Each dispatch
 * method then hands the event to every tracker in the order they were added. onUriOpened turns
 * certain opened links into events: resolveEventName picks a name from the path or host, and
 * isRecentDuplicate drops a repeat of the same link within six seconds, using mLastUri and
 * lastTime, which onUriOpened updates after its checks.
 */
package app.analytics;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.garnotra.ec.application.Cafe24SharedManager;
import com.garnotra.ec.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EventTracker {

    private static final String TAG = "EventTracker";

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully built
     * object.
     */
    private static volatile EventTracker INSTANCE;

    /**
     * Dispatch order is the order of addTracker calls, and a tracker added twice gets each event
     * twice.
     */
    private List<Tracker> trackers = new ArrayList<>();

    /**
     * Set even when the link maps to no event, so any opened link restarts the duplicate window
     * for its own authority and path.
     */
    private Uri mLastUri;
    private long lastTime;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static EventTracker getInstance() {
        if (null == INSTANCE) {
            synchronized (EventTracker.class) {
                if (null == INSTANCE) INSTANCE = new EventTracker();
            }
        }
        return INSTANCE;
    }

    /**
     * Returns the instance without creating it, so this is null until getInstance has run.
     */
    public static EventTracker peekInstance() {
        return INSTANCE;
    }

    /**
     * The boolean from init is not checked, so the tracker is added either way. Each AdjustTracker
     * added registers a new set of lifecycle callbacks on the shared manager.
     */
    public void addTracker(Tracker t, Context context) {
        t.init(context);
        trackers.add(t);

        if (t instanceof AdjustTracker) {
            Cafe24SharedManager.getInstance().registerActivityLifecycleCallbacks(new AdjustTracker.LifecycleCallbacks());
        }
    }

    public void dispatchEvent(String event) {
        // Each tracker is tried on its own, so one that throws does not keep the event from the
        // trackers after it. The same applies to every dispatch method.
        for (Tracker tracker : trackers) {
            try {
                tracker.onEvent(event);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    public void dispatchEventWithData(final String event, final String json) {
        for (Tracker tracker : trackers) {
            try {
                tracker.onEventWithData(event, json);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    public void dispatchEventJson(final String event) {
        for (Tracker tracker : trackers) {
            try {
                tracker.onEventJson(event);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    public void dispatchWithContext(String content, Context context) {
        for (Tracker tracker : trackers) {
            try {
                tracker.onScreen(content, context);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }


    public void onUriOpened(Context context, Uri uri) {
        try {

            String eventName = resolveEventName(context, uri);
            if (!AppUtils.getInstance().isEmptyText(eventName)) {
                if (!isRecentDuplicate(uri)) {
                    if (eventName.equals("search")) {
                        JSONObject jsonObj = new JSONObject();
                        // A link without a keyword parameter gives null here, and org.json's put
                        // with a null value leaves the key out, so the data sent is {}.
                        String keyword = uri.getQueryParameter("keyword");

                        jsonObj.put("keyword", keyword);


                        dispatchEventWithData(eventName, jsonObj.toString());
                    } else {
                        dispatchEvent(eventName);
                    }
                }
            }

            // Updated only after the checks, so isRecentDuplicate compares against the previous
            // link and not this one.
            lastTime = SystemClock.uptimeMillis();
            mLastUri = uri;
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Search is matched by path on any host, while the other two names need a specific host, one
     * of them also a specific path. A URI with no path or authority makes equalsIgnoreCase throw,
     * which is caught and gives the empty name.
     */
    private String resolveEventName(Context context, Uri uri) {

        try {

            if (uri.getPath().equalsIgnoreCase("/product/search.html")) {
                return "search";
            } else if (uri.getAuthority().equalsIgnoreCase("talk.naver.com")) {
                return "naver_talk";
            } else if ((uri.getAuthority().equalsIgnoreCase("pf.kakao.com") && uri.getPath().equalsIgnoreCase("/_vzMvxd"))
                    || uri.getAuthority().equalsIgnoreCase("lc-api.lunasoft.co.kr")) {
                return "kakao_plus_talk";
            }

        } catch (Exception e) {
        }


        return "";
    }

    // True when the same authority and path was opened less than six seconds ago.
    private boolean isRecentDuplicate(Uri uri) {
        if (null == mLastUri)
            return false;

        long dup_threshold = 6000;
        // Only authority and path are compared, so two searches for different keywords count as
        // the same link. Example: last link at uptime 10000 and now 15000 gives cutoff 9000, below
        // 10000, so it is a duplicate; at 16500 the cutoff is 10500, so it is not.
        long cutoff = SystemClock.uptimeMillis() - dup_threshold;
        String lastUriString = mLastUri.getAuthority() + mLastUri.getPath();
        String currentUriString = uri.getAuthority() + uri.getPath();

        if (lastUriString.equals(currentUriString) && cutoff < lastTime)
            return true;

        return false;
    }
}
