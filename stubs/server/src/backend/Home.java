package backend;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

/** The backend stand-in's Home.* services. */
public class Home extends Service {

    /** The latest version for the system (sys=1: Android), with its forced flag and APK address. */
    public Object getVersion(Request r) {
        JSONObject version = db.find("versions", "sys", r.need("sys"));
        if (version == null) {
            throw new Fail("暂无版本信息");
        }
        JSONObject data = new JSONObject();
        data.put("ver", version.getString("ver"));
        data.put("fouce", version.getIntValue("fouce"));
        // The stand-in has no real APK: it serves a placeholder file under the version's name.
        String name = "exam_" + version.getString("ver") + ".apk";
        data.put("url", backend.store(name, name.getBytes(StandardCharsets.UTF_8)));
        return data;
    }
}
