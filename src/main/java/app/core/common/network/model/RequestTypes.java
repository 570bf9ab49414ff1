package app.core.common.network.model;

import java.util.HashMap;

/**
 * Request parameter types; a ParamMap is posted as string keys and values.
 */
public class RequestTypes {

    /**
     * A plain HashMap. AppSession.requestDeviceInfoUpdate adds keys to it in place.
     */
    public static class ParamMap extends HashMap<String, String> {
    }
}
