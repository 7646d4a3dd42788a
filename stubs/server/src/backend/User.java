package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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

    /** Stores the addresses of the exam photos a user uploaded. */
    public Object upExam(Request r) {
        JSONObject user = r.user();
        JSONArray images = JSON.parseArray(r.need("image"));
        if (images.isEmpty()) {
            throw new Fail("请选择图片");
        }
        JSONObject row = new JSONObject();
        row.put("uid", user.getString("id"));
        row.put("image", images);
        db.insert("exam_photos", row);
        return null;
    }

    /** Stores a user's feedback. */
    public Object putFeedback(Request r) {
        JSONObject row = new JSONObject();
        row.put("uid", r.user().getString("id"));
        String content = r.get("content");
        if (content == null || content.trim().isEmpty()) {
            throw new Fail("请输入反馈内容");
        }
        row.put("content", content);
        db.insert("feedback", row);
        return null;
    }

    /**
     * The paid orders of a user, each with what it bought: an exam order its mock paper (etype 1
     * self-study, 3 certificate), a certificate order its certificate or teacher-licence set.
     */
    public Object getMybuy(Request r) {
        JSONArray mybuy = new JSONArray();
        for (JSONObject order : db.where("orders", "uid", r.user().getString("id"), "status", 1)) {
            JSONObject row = (JSONObject) order.clone();
            row.put("payStatus", "1");
            Object id = order.get("otid");
            if (order.getIntValue("orderType") == 1 && db.find("papers", "id", id) != null) {
                JSONObject paper = db.find("papers", "id", id);
                row.put("exam", new JSONObject().fluentPut("examid", paper.get("id")).fluentPut("name", paper.get("subject"))
                        .fluentPut("etype", "cert".equals(paper.getString("kind")) ? 3 : 1));
            } else if (order.getIntValue("orderType") == 2) {
                JSONObject set = db.find("cert_sets", "id", id);
                row.put("cert", set != null ? set : db.find("licences", "id", id));
            }
            mybuy.add(row);
        }
        JSONObject data = new JSONObject();
        data.put("mybuy", mybuy);
        return data;
    }
}
