/*
 * Sends each endpoint's request through one Volley queue and turns answers into callback calls.
 * Endpoints build either a GET URL with query, which adds non-null pairs and the device id, or a
 * POST body with post, which copies the params and adds the device id; both end in send. send
 * checks the root for an error object first, then runs the endpoint's Result to shape the success
 * value. Any parse or network failure becomes a CommonErrorCode through error and toError. The
 * context supplies the base URL and error texts; the session supplies the device id at each call.
 */
package app.network;

import android.content.Context;
import android.net.Uri;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import app.push.listener.AppSession;
import app.push.model.CouponData;
import app.resources.ResourceIds;
import app.sns.response.ResponseTypes;

import com.garnotra.ec.common.CommonErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mall server's API (base URL R.string.domain). Requests carry JSON (POST) or query
 * parameters (GET) plus the device id; answers are {"data": ...} or {"error": {"code", "message"}}.
 * Callbacks run on the main thread.
 */
public class ApiService {

    /**
     * Exactly one of the two methods is called per request, with either the value the endpoint's
     * Result builds or a CommonErrorCode.
     */
    public interface ApiCallback {
        void onSuccess(Object response);

        void onFailure(CommonErrorCode error);
    }

    /** Turns the answer's root object into what onSuccess gets. */
    private interface Result {
        Object from(JSONObject root) throws JSONException;
    }

    /**
     * The common Result: the value under data, of any JSON type; a missing data key throws
     * JSONException, which send reports as a 900 error.
     */
    private static final Result DATA = root -> root.get("data");

    private final Context context;
    private final AppSession session;
    private final RequestQueue queue;

    public ApiService(Context context, AppSession session) {
        this.context = context;
        this.session = session;
        // One queue per ApiService; ServiceProvider keeps a single instance per application, so
        // requests share it.
        queue = Volley.newRequestQueue(context);
    }

    public void requestSession(Map<String, String> params, ApiCallback callback) {
        // The answer's data object is where AppSession's relay reads settings_version and
        // device_id.
        post("/api/session", params, callback, DATA);
    }

    public void requestSettings(String mallId, String shopNo, ApiCallback callback) {
        get(query("/api/settings", "mall_id", mallId, "shop_no", shopNo), callback, DATA);
    }

    public void requestPushInfo(String mallId, String shopNo, ApiCallback callback) {
        get(query("/api/push-info", "mall_id", mallId, "shop_no", shopNo), callback, DATA);
    }

    public void requestDeviceInfoUpdate(Map<String, String> params, ApiCallback callback) {
        post("/api/device", params, callback, DATA);
    }

    public void requestLogin(String mallId, String memberId, String password, boolean autoLogin, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("mall_id", mallId);
        params.put("member_id", memberId);
        params.put("password", password);
        // The flag is sent as T or F text, since all body values are strings.
        params.put("auto_login", autoLogin ? "T" : "F");
        post("/api/login", params, callback, DATA);
    }

    public void requestMemberInfo(String mallId, ApiCallback callback) {
        get(query("/api/member", "mall_id", mallId), callback, DATA);
    }

    /** Answers a ResponseTypes.ElementList of CouponData. */
    public void requestCouponList(String mallId, ApiCallback callback) {
        get(query("/api/coupons", "mall_id", mallId), callback, root -> {
            // Each element needs all five string fields; one missing field throws, and the whole
            // list fails as a 900 error rather than skipping the item.
            JSONArray list = root.getJSONArray("data");
            ArrayList<CouponData> items = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject c = list.getJSONObject(i);
                items.add(new CouponData(c.getString("coupon_no"), c.getString("coupon_name"),
                        c.getString("benefit_value"), c.getString("period"), c.getString("coupon_url")));
            }
            // Wrapped in ElementList so callers receive one object, with the items set through
            // setItems.
            ResponseTypes.ElementList result = new ResponseTypes.ElementList();
            result.setItems(items);
            return result;
        });
    }

    /** Answers an ArrayList of JSONObject, one per mall-news push. */
    public void requestMallNews(String mallId, String shopNo, ApiCallback callback) {
        get(query("/api/mall-news", "mall_id", mallId, "shop_no", shopNo), callback, root -> {
            // Elements are passed on as raw JSONObjects in server order; a non-object element
            // throws and fails the call as a 900 error.
            JSONArray list = root.getJSONArray("data");
            ArrayList<JSONObject> items = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                items.add(list.getJSONObject(i));
            }
            return items;
        });
    }

    /** Answers the root object: with "data" when granted, without it when already requested. */
    public void requestMileage(String mallId, String method, String pushId, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("mall_id", mallId);
        params.put("method", method);
        params.put("push_id", pushId);
        // Returns the whole root, so callers can tell granted from already-requested by whether
        // data is present; error answers are still caught first in send.
        post("/api/mileage", params, callback, root -> root);
    }

    /**
     * pairs alternates key and value, so it needs an even length, and a null value drops its pair.
     * E.g. ("/api/settings", "mall_id", "m1", "shop_no", null) with device id d gives the domain
     * plus /api/settings?mall_id=m1&device_id=d.
     */
    private String query(String path, String... pairs) {
        Uri.Builder builder = Uri.parse(context.getString(ResourceIds.domain) + path).buildUpon();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                builder.appendQueryParameter(pairs[i], pairs[i + 1]);
            }
        }
        // The device id is read at call time, so once a relay has stored one, later requests carry
        // it.
        if (session.getDeviceId() != null) {
            builder.appendQueryParameter("device_id", session.getDeviceId());
        }
        return builder.build().toString();
    }

    private void get(String url, ApiCallback callback, Result result) {
        send(Request.Method.GET, url, null, callback, result);
    }

    private void post(String path, Map<String, String> params, ApiCallback callback, Result result) {
        // Copying keeps the device id out of the caller's map.
        Map<String, String> body = new HashMap<>(params);
        if (session.getDeviceId() != null) {
            body.put("device_id", session.getDeviceId());
        }
        // The base URL is read from resources on each call, so query and post always share one
        // domain.
        send(Request.Method.POST, context.getString(ResourceIds.domain) + path, new JSONObject(body), callback, result);
    }

    private void send(int method, String url, JSONObject body, ApiCallback callback, Result result) {
        JsonObjectRequest request = new JsonObjectRequest(method, url, body, root -> {
            // This path runs only for an HTTP answer Volley accepted, so server errors get status
            // 200 to set them apart from network failures, and the server code goes into the error
            // message field.
            JSONObject error = root.optJSONObject("error");
            if (error != null) {
                callback.onFailure(error(200, error.optString("code"), error.optString("message")));
                return;
            }
            Object response;
            try {
                // The endpoint's Result runs here; a JSONException from any shaping becomes the
                // 900 parse error.
                response = result.from(root);
            } catch (JSONException e) {
                callback.onFailure(error(900, null, context.getString(ResourceIds.error_response_message_900)));
                return;
            }
            callback.onSuccess(response);
        }, e -> callback.onFailure(toError(e)));
        // Volley's cache is off, so each call reaches the server and no stored answer is
        // delivered.
        request.setShouldCache(false);
        queue.add(request);
    }

    private CommonErrorCode toError(VolleyError e) {
        // ParseError means the body was not valid JSON, so it is reported the same as a bad data
        // shape: status 900.
        if (e instanceof ParseError) {
            return error(900, null, context.getString(ResourceIds.error_response_message_900));
        }
        // No response at all means no HTTP answer came back: status 0, with the timeout text for a
        // TimeoutError and the connection text otherwise.
        if (e.networkResponse == null) {
            return error(0, null, context.getString(e instanceof TimeoutError
                    ? ResourceIds.error_net_timeout_info : ResourceIds.error_net_connection_info));
        }
        int status = e.networkResponse.statusCode;
        int message;
        // The status picks the text: 401 and 403 share one, 404 has its own, 500 and above share
        // one, and anything else gets the 999 text. E.g. 502 gets the 500 text and 400 the 999
        // text, while the status itself is kept.
        if (status == 401 || status == 403) {
            message = ResourceIds.error_response_message_401_403;
        } else if (status == 404) {
            message = ResourceIds.error_response_message_404;
        } else if (status >= 500) {
            message = ResourceIds.error_response_message_500;
        } else {
            message = ResourceIds.error_response_message_999;
        }
        return error(status, null, context.getString(message));
    }

    private CommonErrorCode error(int status, String code, String detail) {
        // Builds the one error shape used everywhere: status code, server code (null for local
        // errors) and a readable detail.
        CommonErrorCode error = new CommonErrorCode();
        error.setStatusCode(status);
        error.setErrorMessage(code);
        error.setDetail(detail);
        return error;
    }
}
