/*
 * Represents one stored push notification: the fields of a push_noti row, plus a PushMessage
 * decoded from the JSON kept in contents. getPushData parses contents on first use through
 * parseContents and caches the result, so later calls reuse it until parseContents runs again.
 * parseContents reads each JSON key in its own try block, so a missing or mistyped key only falls
 * back that one field instead of stopping the parse. Link and image fields are URL-decoded as
 * UTF-8, and an external link is rebuilt without its push_code query parameter.
 */
package app.push.model;

import android.net.Uri;
import android.util.Log;

import com.garnotra.ec.application.Cafe24SharedManager;
import com.garnotra.ec.fcm.PushMessage;
import com.garnotra.ec.utils.AppUtils;

import app.provider.ServiceProvider;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model object for FCM PUSH
 */
public class PushNoti {
    private final static String TAG = "PushNoti";
    private int shopNo;
    /**
     * Only set through setEnabled; neither constructor fills it, so it starts false, and
     * PushStorage does not store it.
     */
    private boolean enabled;
    private String type;
    private String contents;
    private String userId;
    private boolean read;
    /**
     * Stored as a long in reg_date; PushStorage deletes and trims rows by matching this exact
     * value.
     */
    private long regDate;
    private String pushNo;
    private String memberGroup;
    /**
     * Cached decode of contents; null until getPushData or parseContents runs.
     */
    private PushMessage pushData;

    /**
     * Leaves every field at its default, so contents must be set before getPushData, whose parse
     * calls length() on it.
     */
    public PushNoti() {

    }

    public void setShopNo(int shopNo) {
        this.shopNo = shopNo;
    }

    public void setMemberGroup(String memberGroup) {
        this.memberGroup = memberGroup;
    }

    public String getMemberGroup() {
        return this.memberGroup;
    }

    public void setPushNo(String pushNo) {
        this.pushNo = pushNo;
    }

    public String getPushNo() {
        return pushNo;
    }

    public int getShopNo() {
        return shopNo;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Used by PushStorage.readPushNotis to rebuild a row; enabled stays false and pushData is left
     * to be parsed on demand.
     */
    public PushNoti(int shopNo, String userId, String type, String contents, boolean read, long regDate, String pushNo, String memberGroup) {
        this.shopNo = shopNo;
        this.userId = userId;
        this.type = type;
        this.contents = contents;
        this.read = read;
        this.regDate = regDate;
        this.pushNo = pushNo;
        this.memberGroup = memberGroup;
    }

    public long getRegDate() {
        return regDate;
    }

    public PushMessage getPushData() {

        // Parses only once: setContents does not clear pushData, so after changing contents call
        // parseContents to refresh the cache.
        if (pushData == null) {
            parseContents(getContents());
        }

        return pushData;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setRegDate(long regDate) {
        this.regDate = regDate;
    }

    public void parseContents(String data) {
        // A fresh PushMessage is assigned before any check, so even short or non-JSON input leaves
        // pushData non-null and getPushData will not parse again.
        pushData = new PushMessage();

        // Text under ten characters is treated as carrying no message, leaving every PushMessage
        // field at its default.
        if (data.length() < 10) return;

        JSONObject jsonObject = null;
        try {
            // The length test above uses data while the JSON parsed here is getContents();
            // getPushData passes getContents(), so the two agree on that path.
            jsonObject = new JSONObject(getContents());

            try {
                pushData.setTitle(jsonObject.getString("title"));
            } catch (JSONException jsonException) {
                pushData.setTitle("");
            }

            try {
                pushData.setContents(jsonObject.getString("contents"));
            } catch (JSONException jsonException) {
                pushData.setContents("");
            }

            try {
                pushData.setBody(jsonObject.getString("body"));
            } catch (JSONException jsonException) {
                pushData.setBody("");
            }

            try {
                pushData.setLinkType(jsonObject.getString("pushlinktype"));
            } catch (JSONException jsonException) {
                // A missing link type counts as external, which sends the link branch below to
                // read the external key.
                pushData.setLinkType("external");
            }

            try {
                // Only the exact string T enables the link; any other value, such as F or t, gives
                // false.
                pushData.setLinkUse(jsonObject.getString("pushlinkuse").equals("T"));
            } catch (JSONException jsonException) {
                pushData.setLinkUse(false);
            }
            try {

                // When the key is absent the image URL is null rather than empty.
                pushData.setImageUrl(URLDecoder.decode(jsonObject.getString("pushimageurl"), "utf-8"));
            } catch (JSONException jsonException) {
                pushData.setImageUrl(null);
            }

            try {
                if(pushData.getLinkType().equals("external")){
                    // The decoded link is parsed twice: android.net.Uri supplies the query
                    // parameter names and values, java.net.URI the scheme, authority, path and
                    // fragment.
                    String external = URLDecoder.decode(jsonObject.getString("external"), "utf-8");
                    Uri uri = Uri.parse(external);

                    Set<String> queryParameterNames = uri.getQueryParameterNames();
                    String[] queryParameterNameArray = queryParameterNames.toArray(new String[queryParameterNames.size()]);

                    URI newUri = null;
                    try {
                        newUri = new URI(external);
                    } catch (URISyntaxException e) {
                        Log.e(TAG, "Uncaught exception", e);
                    }
                    // A link that cannot be parsed as a URI (a space, say) is kept as decoded.
                    if (newUri == null) {
                        pushData.setExternalUrl(external);
                    } else {
                        // Authority is copied raw so host and port pass unchanged; path and
                        // fragment come decoded and are re-encoded by the builder, as is each
                        // appended query value.
                        Uri.Builder b = new Uri.Builder()
                                .scheme(newUri.getScheme())
                                .encodedAuthority(newUri.getRawAuthority())
                                .path(newUri.getPath())
                                .fragment(newUri.getFragment());

                        // copy every query parameter except push_code
                        for (int i = 0; i < queryParameterNameArray.length; i++) {
                            // Names come from a set and getQueryParameter returns the first value,
                            // so for a=1&push_code=9&a=2 the names are a and push_code and the
                            // rebuilt query is a=1.
                            if (!queryParameterNameArray[i].equals("push_code")) {
                                b.appendQueryParameter(queryParameterNameArray[i], uri.getQueryParameter(queryParameterNameArray[i]));
                            }
                        }
                        pushData.setExternalUrl(b.build().toString());
                    }
                }
                else{
                    // Any link type other than external reads the internal key instead, and
                    // externalUrl is left unset.
                    pushData.setInternalUrl(URLDecoder.decode(jsonObject.getString("internal"),"utf-8"));


                    // Internal links containing mall_news or normal anywhere in the text have
                    // linking turned off, overriding pushlinkuse.
                    if(pushData.getInternalUrl().contains("mall_news") || pushData.getInternalUrl().contains("normal")){
                        pushData.setLinkUse(false);
                    }

                }
            } catch (JSONException jsonException) {
                // If the external or internal key is missing, the session's default URL becomes
                // the external URL, even when the link type was internal.
                pushData.setExternalUrl(ServiceProvider.provideSession(Cafe24SharedManager.getInstance()).getDefaultUrl());
            }

            try {
                pushData.setBenefitType(jsonObject.getString("benefit_type"));
            } catch (JSONException jsonException) {
                pushData.setBenefitType(null);
            }

            try {
                pushData.setBenefitEndDate(jsonObject.getString("benefit_end_date"));
            } catch (JSONException jsonException) {
                pushData.setBenefitEndDate(null);
            }

            try{
                pushData.setPushNo(jsonObject.getString("push_no"));
                // push_no always goes to pushData, but replaces this object's own pushNo only when
                // that is empty per AppUtils.isEmptyText, so a value loaded from the push_no
                // column wins.
                if(AppUtils.getInstance().isEmptyText(getPushNo())) {
                    setPushNo(jsonObject.getString("push_no"));
                }
            }
            catch (JSONException jsonException)
            {
                // A missing push_no becomes an empty string on pushData; this object's pushNo is
                // untouched.
                pushData.setPushNo("");
            }

        } catch (JSONException jsonException) {
        } catch (UnsupportedEncodingException e) {
            // Reached for the encoding exception only; invalid JSON in the catch above is dropped
            // silently, leaving pushData as the empty object created at the start.
            Log.e(TAG, "Uncaught exception", e);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
