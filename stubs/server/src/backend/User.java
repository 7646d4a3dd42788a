package backend;

import com.alibaba.fastjson.JSONObject;

import cn.jiguang.api.JCoreInterface;

import java.util.Random;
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

    /** Makes a code for the phone and type (regis: a new phone; find: a known one), and answers it. */
    public Object smscode(Request r) {
        String mobile = r.need("mobile");
        String type = r.need("type");
        boolean known = db.find("users", "mobile", mobile) != null;
        if ("regis".equals(type) && known) {
            throw new Fail("该手机号已注册");
        }
        if ("find".equals(type) && !known) {
            throw new Fail("该手机号未注册");
        }
        JSONObject sent = db.find("smscodes", "mobile", mobile, "type", type);
        if (sent == null) {
            sent = new JSONObject();
            sent.put("mobile", mobile);
            sent.put("type", type);
            db.insert("smscodes", sent);
        }
        sent.put("code", String.format("%06d", new Random().nextInt(1000000)));
        JSONObject data = new JSONObject();
        data.put("code", sent.getString("code"));
        return data;
    }

    /** Creates the user when the code matches, and logs it in. */
    public Object regis(Request r) {
        String mobile = r.need("mobile");
        if (db.find("users", "mobile", mobile) != null) {
            throw new Fail("该手机号已注册");
        }
        checkCode(mobile, "regis", r.need("code"));
        JSONObject user = new JSONObject();
        user.put("mobile", mobile);
        user.put("passwd", r.need("passwd"));
        user.put("nickname", r.need("nickname"));
        db.insert("users", user);
        return login(r);
    }

    /** Sets a new password when the code matches. */
    public Object find(Request r) {
        JSONObject user = db.find("users", "mobile", r.need("mobile"));
        if (user == null) {
            throw new Fail("该手机号未注册");
        }
        checkCode(user.getString("mobile"), "find", r.need("code"));
        user.put("passwd", r.need("passwd"));
        return null;
    }

    /** Changes the password of the token's user when the old one is right. */
    public Object resetPassword(Request r) {
        JSONObject user = r.user();
        if (!user.getString("passwd").equals(r.need("oldpassword"))) {
            throw new Fail("原密码错误");
        }
        user.put("passwd", r.need("newpassword"));
        return null;
    }

    private void checkCode(String mobile, String type, String code) {
        JSONObject sent = db.find("smscodes", "mobile", mobile, "type", type);
        if (sent == null || !sent.getString("code").equals(code)) {
            throw new Fail("验证码错误");
        }
    }

    /** The messaging password of the app's accounts: the one FragHome, ActVideo and FragVideoListNew log in with. */
    static final String JMESSAGE_PASSWORD = "password";

    /** Registers (or renews) the caller's messaging account "keju" + id on the messaging server. */
    public Object jiguang_update(Request r) {
        JCoreInterface.register("keju" + r.user().getString("id"), JMESSAGE_PASSWORD);
        return null;
    }
}
