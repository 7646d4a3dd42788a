package backend;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in for Qiniu's form upload (a multipart POST to the upload host): checks the token that
 * User.UpToken issued, stores the file under its key (its content hash when none is given), and
 * answers the key and the file's address.
 */
public class Qiniu extends Service {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    public Object upload(Request r) {
        String text = new String(r.body, StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        for (String part : text.split(Pattern.quote(text.substring(0, Math.max(0, text.indexOf("\r\n")))))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (head > 0 && name.find() && name.start() < head) {
                parts.put(name.group(1), part.substring(head + 4, part.length() - 2));
            }
        }
        // Only checks that the token was issued, not its deadline; Qiniu refuses expired tokens.
        if (!db.table("uptokens").contains(parts.get("token")) || parts.get("file") == null) {
            throw new Fail(401, "invalid upload token");
        }
        byte[] file = parts.get("file").getBytes(StandardCharsets.ISO_8859_1);
        String key = parts.getOrDefault("key", UUID.nameUUIDFromBytes(file) + ".jpg");
        return new JSONObject().fluentPut("key", key).fluentPut("url", backend.store(key, file));
    }
}
