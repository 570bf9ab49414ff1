package com.garnotra.ec.pushbox.data;

import android.content.Context;

import app.network.ApiService;
import app.provider.ServiceProvider;
import app.push.listener.AppSession;
import app.push.model.PushNoti;
import app.push.storage.PushStorage;
import app.sns.response.StringResult;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push-box data: mall news from the server (cached in PushStorage) and normal pushes from the
 * local store.
 */
public class PushBoxRepository {
    // version column of the API cache rows written here
    private static final String CACHE_VERSION = "1";

    private AppSession session;
    private PushStorage storage;

    public PushBoxRepository(Context context) {
        session = ServiceProvider.provideSession(context);
        storage = new PushStorage(context);
    }

    /**
     * Answers with the shop's mall news as ArrayList<JSONObject>. A good answer is cached; on
     * failure the cached one is answered, and the failure only when there is none.
     */
    public void fetchMallNews(final ApiService.ApiCallback callback, String shopNo) {
        // This is also the cache key, so each mall and shop pair is cached on its own. For
        // example, mall "m1" and shop "2" give "/api/mall-news?mall_id=m1&shop_no=2".
        final String cacheUrl = "/api/mall-news?mall_id=" + session.getMallId() + "&shop_no=" + shopNo;
        ServiceProvider.provideApi(session).requestMallNews(session.getMallId(), shopNo, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // Stored as one JSON array string; onFailure parses it back into the same
                // ArrayList<JSONObject> shape.
                storage.saveApiCache(new StringResult(cacheUrl, CACHE_VERSION,
                    new JSONArray((ArrayList<JSONObject>) response).toString()));
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(CommonErrorCode error) {
                // Looked up by the same url and version pair it was saved under, so changing
                // CACHE_VERSION misses rows saved before.
                StringResult cached = storage.getApiCache(new String[]{cacheUrl, CACHE_VERSION});
                if (cached == null) {
                    callback.onFailure(error);
                    return;
                }
                try {
                    JSONArray array = new JSONArray(cached.getResultData());
                    ArrayList<JSONObject> items = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        items.add(array.getJSONObject(i));
                    }
                    callback.onSuccess(items);
                } catch (JSONException e) {
                    // An unparsable cache still reports the original network error, not the JSON
                    // error.
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Server items (push data JSON with push_no, shop_no and reg_date "yyyy-MM-dd HH:mm:ss") as
     * mall-news PushNotis; read when the session has their number among the read mall news.
     */
    public ArrayList<PushNoti> toPushNotiList(ArrayList<JSONObject> items) {
        ArrayList<PushNoti> pushNotis = new ArrayList<>();
        for (JSONObject item : items) {
            String pushNo = item.optString("push_no");
            long regDate = AppUtils.getInstance().parseDateToMillis(item.optString("reg_date"), "yyyy-MM-dd HH:mm:ss");
            // The whole item JSON becomes the push body; optInt gives 0 when shop_no is missing or
            // not a number.
            pushNotis.add(new PushNoti(item.optInt("shop_no"), null, "mall_news", item.toString(),
                session.isMallNewsRead(pushNo), regDate, pushNo, null));
        }
        return pushNotis;
    }

    public int countUnread(ArrayList<PushNoti> pushNotis) {
        int count = 0;
        for (PushNoti pushNoti : pushNotis) {
            if (!pushNoti.isRead()) count++;
        }
        return count;
    }

    /**
     * Marks each push by its number in the session; toPushNotiList reads the same flag back.
     */
    public void markAsRead(ArrayList<PushNoti> pushNotis) {
        for (PushNoti pushNoti : pushNotis) {
            session.setMallNewsRead(pushNoti.getPushNo());
        }
    }

    // Drops the oldest stored pushes of this shop and type beyond the store's limit.
    public void trimPushes(String type, String shopNo) {
        storage.trimPushNotis(new String[]{shopNo, type});
    }

    /**
     * Stored pushes of the shop and type for the logged-in member (or for no member), newest
     * first.
     */
    public ArrayList<PushNoti> getPushList(String type, String shopNo) {
        // Guests read only the rows stored with an empty member id.
        String memberId = session.isLoggedIn() ? session.getMemberId() : "";
        ArrayList<PushNoti> pushNotis = storage.getPushNotis(new String[]{shopNo, type, memberId});
        // Reversed in place to give the newest-first order promised above.
        Collections.reverse(pushNotis);
        return pushNotis;
    }
}
