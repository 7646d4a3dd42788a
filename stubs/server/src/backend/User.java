package backend;

import com.alibaba.fastjson.JSONObject;

import cn.jiguang.api.JCoreInterface;

import java.util.UUID;

/** The backend stand-in's User.* services. */
public class User extends Service {

    /** Checks mobile and password, and issues a new session token. */
    public Object login(Request r) {
        JSONObject user = db.find("users", "mobile", r.need("mobile"));
        if (user == null || !user.getString("passwd").equals(r.need("passwd"))) {
            throw new Fail("手机号或密码错误");
        }
        user.put("token", UUID.randomUUID().toString());
        JSONObject data = new JSONObject();
        data.put("userid", user.getString("id"));
        data.put("token", user.getString("token"));
        return data;
    }

    /** The profile; a field never chosen reads "未选择". */
    public Object getUser(Request r) {
        JSONObject user = r.user();
        JSONObject info = new JSONObject();
        for (String key : new String[]{"nickname", "avatar", "gender", "age", "pid", "schoolid", "mid", "eid"}) {
            info.put(key, user.getString(key) == null ? "" : user.getString(key));
        }
        for (String key : new String[]{"pname", "schoolname", "mname", "ename"}) {
            String value = user.getString(key);
            info.put(key, value == null || value.isEmpty() ? "未选择" : value);
        }
        for (String key : new String[]{"score", "weektime", "totaltime"}) {
            info.put(key, user.getIntValue(key));
        }
        info.put("cert", user.get("cert"));
        JSONObject data = new JSONObject();
        data.put("userinfo", info);
        return data;
    }

    /** The messaging password of the app's accounts: the one FragHome, ActVideo and FragVideoListNew log in with. */
    static final String JMESSAGE_PASSWORD = "password";

    /** Registers (or renews) the caller's messaging account "keju" + id on the messaging server. */
    public Object jiguang_update(Request r) {
        JCoreInterface.register("keju" + r.user().getString("id"), JMESSAGE_PASSWORD);
        return null;
    }
}
