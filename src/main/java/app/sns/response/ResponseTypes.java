/*
 * Response containers that are also string-to-string HashMaps; each subclass keeps its typed
 * payload in fields alongside any map entries. ElementList holds coupons, KeyValueList key/value
 * pairs, LinkList name/value links, ResponseOptions popup options with products, order entries and
 * a key set, and SnsLoginInfo seven login strings with value equality. The base constructor is
 * package-private, so code outside this package builds only the public subclasses.
 */
package app.sns.response;

import app.bottombar.BottomBarMenuCustomEntry;
import app.popup.PopupOptions;
import app.push.model.CouponData;

import com.garnotra.ec.multishop.model.MultiShopItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ResponseTypes extends HashMap<String, String>
{
    ResponseTypes() {}

    public static class ElementList extends ResponseTypes
    {
        /**
         * Null until setItems; the setter stores the list it is given, not a copy.
         */
        private ArrayList<CouponData> items;

        public ArrayList<CouponData> getItems() {
            return items;
        }

        public void setItems(ArrayList<CouponData> items) {
            this.items = items;
        }
    }
    /**
     * Immutable pair: both fields are set once in the constructor and exposed through key() and
     * value(); either may be null.
     */
    public static class KeyValue
    {
        private String key;

        private String value;

        public KeyValue(String key, String value)
        {
            this.key = key;
            this.value = value;
        }

        public String key()
        {
            return key;
        }

        public String value()
        {
            return value;
        }
    }
    public static class KeyValueList extends ResponseTypes
    {
        private ArrayList<KeyValue> entries;

        public ArrayList<KeyValue> getEntries()
        {
            return entries;
        }

        public void setEntries(ArrayList<KeyValue> entries)
        {
            this.entries = entries;
        }
    }
    public static class LinkList extends ResponseTypes
    {
        /**
         * Inner, not static, class: each NameValue keeps a reference to the LinkList it was
         * created through, so it is built as list.new NameValue(name, value). Its fields are
         * package-private and have no setters.
         */
        public class NameValue implements Serializable
        {
            String name;

            String value;

            public NameValue(String name, String value)
            {
                this.name = name;
                this.value = value;
            }

            public String getName()
            {
                return name;
            }

            public String getValue()
            {
                return value;
            }
        }
        private ArrayList<NameValue> links;

        public ArrayList<NameValue> getLinks()
        {
            return links;
        }

        public void setLinks(ArrayList<NameValue> links)
        {
            this.links = links;
        }

    }

    /**
     * Every field is null until its setter runs, and the getters return the stored objects
     * themselves.
     */
    public static class ResponseOptions extends ResponseTypes
    {
        private PopupOptions option;

        private ArrayList<MultiShopItem> products;

        private ArrayList<BottomBarMenuCustomEntry> orderItems;

        private Set<String> keys;

        public void setOption(PopupOptions option)
        {
            this.option = option;
        }

        public void setProducts(final ArrayList<MultiShopItem> products)
        {
            this.products = products;
        }

        public ArrayList<MultiShopItem> getProducts()
        {
            return products;
        }

        public PopupOptions getOption()
        {
            return option;
        }

        public Set<String> getKeys() {
            return keys;
        }

        public ArrayList<BottomBarMenuCustomEntry> getOrderItems() {
            return orderItems;
        }

        public void setKeys(Set<String> keys)
        {
            this.keys = keys;
        }

        public void setOrderItems(ArrayList<BottomBarMenuCustomEntry> orderItems)
        {
            this.orderItems = orderItems;
        }
    }

    /**
     * Fields are set only by the constructor and have no setters. equals and hashCode here use
     * only these seven fields, not the inherited map entries, so two instances with different map
     * contents can still be equal.
     */
    public static class SnsLoginInfo extends ResponseTypes {
        private String sns, url, text, textColorHex, backgroundImageUrl, type, clientSecret;

        /**
         * The seven arguments are stored in this order with no checks; any of them may be null.
         */
        public SnsLoginInfo(String sns, String url, String text, String textColorHex, String backgroundImageUrl, String type, String clientSecret) {
            this.sns = sns;
            this.url = url; /*sns에 따른 로그인 주소 */
            this.text = text;
            this.textColorHex = textColorHex; //#ff00b7 과 같은 Hex Color Code
            this.backgroundImageUrl = backgroundImageUrl; //배경 이미지
            this.type = type;
            this.clientSecret = clientSecret;
        }

        /**
         * equals calls this on the other object, so a subclass that overrides canEqual to refuse
         * SnsLoginInfo keeps equality symmetric.
         */
        protected boolean canEqual(Object other) {
            return other instanceof SnsLoginInfo;
        }

        public String getClientSecret() {
            return clientSecret;
        }

        public String getSns() {
            return sns;
        }

        public String getText() {
            return text;
        }

        public String getTextColorHex() {
            return textColorHex;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getBackgroundImageUrl() {
            return backgroundImageUrl;
        }

        /**
         * Compares the fields one by one in the order sns, url, text, textColorHex,
         * backgroundImageUrl, type, clientSecret. Two nulls count as equal, and a null against a
         * non-null gives false.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof SnsLoginInfo)) {
                return false;
            }
            SnsLoginInfo other = (SnsLoginInfo) o;
            if (!other.canEqual(this)) {
                return false;
            }
            if (getSns() == null ? other.getSns() != null : !getSns().equals(other.getSns())) {
                return false;
            }
            if (getUrl() == null ? other.getUrl() != null : !getUrl().equals(other.getUrl())) {
                return false;
            }
            if (getText() == null ? other.getText() != null : !getText().equals(other.getText())) {
                return false;
            }
            if (getTextColorHex() == null ? other.getTextColorHex() != null : !getTextColorHex().equals(other.getTextColorHex())) {
                return false;
            }
            if (getBackgroundImageUrl() == null ? other.getBackgroundImageUrl() != null : !getBackgroundImageUrl().equals(other.getBackgroundImageUrl())) {
                return false;
            }
            if (getType() == null ? other.getType() != null : !getType().equals(other.getType())) {
                return false;
            }
            if (getClientSecret() == null ? other.getClientSecret() != null : !getClientSecret().equals(other.getClientSecret())) {
                return false;
            }
            return true;
        }

        /**
         * Folds each field in the same order as equals: result = result * 59 + the field's hash,
         * with 43 used for a null field. With every field null, result goes 1, 102, 6061 and so
         * on, and overflow wraps as int arithmetic does.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = result * 59 + (getSns() == null ? 43 : getSns().hashCode());
            result = result * 59 + (getUrl() == null ? 43 : getUrl().hashCode());
            result = result * 59 + (getText() == null ? 43 : getText().hashCode());
            result = result * 59 + (getTextColorHex() == null ? 43 : getTextColorHex().hashCode());
            result = result * 59 + (getBackgroundImageUrl() == null ? 43 : getBackgroundImageUrl().hashCode());
            result = result * 59 + (getType() == null ? 43 : getType().hashCode());
            result = result * 59 + (getClientSecret() == null ? 43 : getClientSecret().hashCode());
            return result;
        }

        /**
         * Lists all seven fields with their values; a null field prints as null.
         */
        @Override
        public String toString() {
            return "ResponseTypesSpec.SNSLoginInfo(sns=" + getSns() + ", url=" + getUrl() + ", text=" + getText() + ", text_color_hex="
                    + getTextColorHex() + ", background_image_url=" + getBackgroundImageUrl() + ", type=" + getType() + ", client_secret=" + getClientSecret() + ")";
        }
    }

}
