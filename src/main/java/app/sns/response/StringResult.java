package app.sns.response;

import lombok.Data;

/**
 * One API cache row: request url, server version and the response text.
 */
@Data
public class StringResult {
    private final String url;
    private final String version;
    private final String resultData;
}
