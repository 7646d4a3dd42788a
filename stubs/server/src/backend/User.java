package backend;

import com.alibaba.fastjson.JSONObject;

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

    /** The user's self-study mock papers. */
    public Object getMyStudyExam(Request r) {
        return Bank.myPapers(db, r.user(), "study");
    }

    /** A self-study mock paper with the answers handed in; locked once handed in until paid. */
    public Object getMyStudyExamS(Request r) {
        return Bank.myPaper(db, r.user(), "study", r);
    }

    public Object getMyCertExam(Request r) {
        return Bank.myPapers(db, r.user(), "cert");
    }

    public Object getMyCertExamS(Request r) {
        return Bank.myPaper(db, r.user(), "cert", r);
    }
}
