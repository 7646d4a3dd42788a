package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import cn.jiguang.api.JCoreInterface;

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
        JSONArray certs = new JSONArray();
        for (JSONObject chosen : rows(user.getJSONArray("cert"))) {
            JSONObject level = db.find("certs", "id", chosen.get("cid"));
            JSONObject cert = db.find("certs", "id", level.get("father_id"));
            JSONObject entry = new JSONObject();
            entry.put("pid", chosen.get("pid"));
            entry.put("pname", name("provinces", chosen.get("pid")));
            entry.put("certName", cert.get("name"));
            entry.put("certId", cert.get("id"));
            entry.put("family", new JSONArray(List.of(cert, level)));
            certs.add(entry);
        }
        info.put("cert", certs);
        JSONObject data = new JSONObject();
        data.put("userinfo", info);
        return data;
    }

    /**
     * Makes a code for the phone and type (regis: a new phone; find: a known one), kept here for Regis and Find
     * to check; only the education lookup's code (check), which that screen compares itself, is answered.
     */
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
        if ("check".equals(type)) {
            data.put("code", sent.getString("code"));
        }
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

    /** A partial update: a field that is not sent stays, and a missing cert keeps the certificates. */
    public Object editUser(Request r) {
        JSONObject user = r.user();
        for (String key : new String[]{"avatar", "nickname", "gender", "age", "eid", "pid", "schoolid", "mid"}) {
            if (r.get(key) != null) {
                user.put(key, r.get(key));
            }
        }
        JSONObject major = db.find("majors", "id", user.get("mid"));
        if (major != null) {
            user.put("eid", major.get("eid"));
        }
        user.put("ename", name("education", user.get("eid")));
        user.put("pname", name("provinces", user.get("pid")));
        user.put("schoolname", name("schools", user.get("schoolid")));
        user.put("mname", name("majors", user.get("mid")));
        if (r.get("cert") != null) {
            user.put("cert", JSON.parseArray(r.get("cert")));
        }
        return null;
    }

    public Object getAllCert(Request r) {
        return list("certs", db.table("certs"));
    }

    public Object getEducation(Request r) {
        return list("education", db.table("education"));
    }

    public Object getProvince(Request r) {
        return list("province", db.table("provinces"));
    }

    public Object getSchool(Request r) {
        return list("school", db.where("schools", "pid", r.need("pid")));
    }

    public Object getMajor(Request r) {
        return list("major", db.where("majors", "schoolid", r.need("schoolid"), "eid", r.need("eid")));
    }

    /** An upload token for the Qiniu stand-in (Qiniu.upload): access key, signature, policy. */
    public Object upToken(Request r) {
        r.user();
        String policy = "{\"scope\":\"uploads\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        String token = "stand-in:" + UUID.randomUUID() + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        db.table("uptokens").add(token);
        return new JSONObject().fluentPut("token", token);
    }

    private String name(String table, Object id) {
        JSONObject row = db.find(table, "id", id);
        return row == null ? "" : row.getString("name");
    }

    private static JSONObject list(String key, List<?> rows) {
        return new JSONObject().fluentPut(key, rows);
    }

    private static List<JSONObject> rows(JSONArray array) {
        return array == null ? new ArrayList<>() : array.toJavaList(JSONObject.class);
    }
    /** Registers (or renews) the caller's messaging account "keju" + id with a new password of its own, and answers it. */
    public Object jiguang_update(Request r) {
        String password = UUID.randomUUID().toString();
        JCoreInterface.register("keju" + r.user().getString("id"), password);
        return new JSONObject().fluentPut("password", password);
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
