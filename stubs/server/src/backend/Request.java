package backend;

import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** One call to the backend stand-in: its parameters from the query and the form body. */
public class Request {
    private final Backend backend;
    private final Map<String, String> params = new HashMap<>();
    /** The raw body, for uploads. */
    public final byte[] body;

    Request(Backend backend, String query, String contentType, byte[] body) {
        this.backend = backend;
        this.body = body;
        parse(query);
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void parse(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** A parameter, or null. */
    public String get(String key) {
        return params.get(key);
    }

    /** A parameter that must be there and not empty. */
    public String need(String key) {
        String value = params.get(key);
        if (value == null || value.isEmpty()) {
            throw new Fail("缺少参数" + key);
        }
        return value;
    }

    public int getInt(String key, int defaultValue) {
        String value = params.get(key);
        return value == null || value.isEmpty() ? defaultValue : (int) Double.parseDouble(value);
    }

    /** The user whose token (or user_id, on the REST paths) the call carries. */
    public JSONObject user() {
        String token = get("token");
        JSONObject user = token == null || token.isEmpty() ? null : backend.db.find("users", "token", token);
        if (user == null && get("user_id") != null) {
            user = backend.db.find("users", "id", get("user_id"));
        }
        if (user == null) {
            throw new Fail(401, "请先登录");
        }
        return user;
    }
}
