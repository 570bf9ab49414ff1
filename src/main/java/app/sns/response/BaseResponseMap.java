/*
 * String-to-string HashMap base, constructible only inside this package; both subclasses add
 * nothing.
 */
package app.sns.response;

import java.util.HashMap;

public class BaseResponseMap extends HashMap<String, String> {

    BaseResponseMap() {}

    public static class ResponseMapAlt extends BaseResponseMap
    {

    }
    public static class ResponseMapDefault extends BaseResponseMap
    {

    }
}
