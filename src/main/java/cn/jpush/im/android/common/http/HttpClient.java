package cn.jpush.im.android.common.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches a URL and hands the answer to its handler: a 2xx answer to read, any other status as an error. */
public final class HttpClient {
    public static void get(String url, HttpResponseHandler handler) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int status = connection.getResponseCode();
            // Any status from 200 to 299 counts as success; for example, 204 / 100 == 2.
            if (status / 100 == 2) {
                handler.handleResponse(connection);
            } else {
                handler.onError(status, connection.getHeaderFields(), null);
            }
        } catch (IOException e) {
            // Status 0 with no headers means no answer was read: a bad URL, a failed connection,
            // or an IOException from handleResponse.
            handler.onError(0, null, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
