/*
 * Receives a fetch's outcome: handleResponse reads a 2xx connection; onError gets another status
 * with headers, or 0 with the I/O error.
 */
package cn.jpush.im.android.common.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public interface HttpResponseHandler {
    void handleResponse(HttpURLConnection connection) throws IOException;

    void onError(int statusCode, Map<String, List<String>> headers, Throwable error);
}
