package backend;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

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

    /** The caller's messages (seed messages.json, by uid), newest first. */
    public Object getAllMessage(Request r) {
        List<JSONObject> messages = new ArrayList<>(db.where("messages", "uid", r.user().getString("id")));
        messages.sort((a, b) -> b.getString("created").compareTo(a.getString("created")));
        JSONObject data = new JSONObject();
        data.put("messages", messages);
        return data;
    }

    /** One of the caller's messages; reading it marks it read. */
    public Object getMessage(Request r) {
        JSONObject message = db.find("messages", "uid", r.user().getString("id"), "id", r.need("id"));
        if (message == null) {
            throw new Fail("消息不存在");
        }
        message.put("isread", "1");
        JSONObject data = new JSONObject();
        data.put("message", message);
        return data;
    }

    /** The hottest majors (seed hotmarjors.json). */
    public Object hotmarjors(Request r) {
        JSONObject data = new JSONObject();
        data.put("hotmarjors", db.table("hotmarjors"));
        return data;
    }

    /** A page of ten headlines (cur from 1), newest first, without their text. */
    public Object getAllNews(Request r) {
        List<JSONObject> all = new ArrayList<>(db.where("news"));
        all.sort((a, b) -> b.getString("created").compareTo(a.getString("created")));
        int from = Math.min(all.size(), (Math.max(r.getInt("cur", 1), 1) - 1) * 10);
        List<JSONObject> news = new ArrayList<>();
        for (JSONObject row : all.subList(from, Math.min(all.size(), from + 10))) {
            JSONObject item = (JSONObject) row.clone();
            item.remove("content");
            news.add(item);
        }
        JSONObject data = new JSONObject();
        data.put("news", news);
        return data;
    }

    /** One headline, its HTML text encrypted as the app's AESUtils decrypts it. */
    public Object getNews(Request r) {
        JSONObject news = db.find("news", "id", r.need("id"));
        if (news == null) {
            throw new Fail("头条不存在");
        }
        JSONObject item = (JSONObject) news.clone();
        item.put("content", Backend.encrypt(news.getString("content")));
        JSONObject data = new JSONObject();
        data.put("news", item);
        return data;
    }

    /** The teacher-licence question sets (seed licences.json) with their prices; canBuy 0 once bought. */
    public Object getTecherLicence(Request r) {
        JSONObject user = r.user();
        List<JSONObject> sets = new ArrayList<>();
        for (JSONObject row : db.where("licences")) {
            JSONObject set = (JSONObject) row.clone();
            set.put("canBuy", Video.paid(db, user, 2, row.getString("id")) ? 0 : 1);
            sets.add(set);
        }
        JSONObject data = new JSONObject();
        data.put("score", user.getIntValue("score"));
        data.put("data", sets);
        return data;
    }

    /** The AI prediction: nothing until the profile names education, province, school and major. */
    public Object getAi(Request r) {
        JSONObject user = r.user();
        for (String key : new String[]{"eid", "pid", "schoolid", "mid"}) {
            if (user.getString(key) == null || user.getString(key).isEmpty()) {
                return null;
            }
        }
        JSONObject ai = new JSONObject();
        ai.put("study", new ArrayList<String>());
        JSONObject data = new JSONObject();
        data.put("status", user.getIntValue("ai"));
        data.put("ai", ai);
        return data;
    }

    /** Subscribes the caller to the AI prediction's release. */
    public Object putAi(Request r) {
        r.user().put("ai", 1);
        return null;
    }

    /** The self-study subjects of the user's major, with the profile. */
    public Object getMystudy(Request r) {
        JSONObject user = r.user();
        return Bank.profile(user).fluentPut("mysubject", Bank.studySubjects(db, user));
    }

    /** The user's certificates with their subjects, with the profile and coins. */
    public Object getMyCert(Request r) {
        JSONObject user = r.user();
        return Bank.profile(user).fluentPut("cert", Bank.certs(db, user));
    }

    /** A page of a self-study subject's questions. */
    public Object getMystudySubject(Request r) {
        r.user();
        return Bank.bankPage(db, "study", r);
    }

    /** A page of a certificate subject's questions. */
    public Object getMyCertSubject(Request r) {
        r.user();
        return Bank.bankPage(db, "cert", r);
    }

    public Object getMystudyYearS(Request r) {
        return getMystudy(r);
    }

    public Object getMycertYearS(Request r) {
        return getMyCert(r);
    }

    /** The past papers of a self-study subject. */
    public Object getMystudyYearSY(Request r) {
        r.user();
        return Bank.yearExams(db, "study", r.need("sid"));
    }

    /** The past papers of a certificate subject. */
    public Object getMycertYearSY(Request r) {
        r.user();
        return Bank.yearExams(db, "cert", r.need("sid"));
    }

    public Object getMystudyYearSYS(Request r) {
        r.user();
        return Bank.yearPaper(db, "study", r);
    }

    public Object getMycertYearSYS(Request r) {
        r.user();
        return Bank.yearPaper(db, "cert", r);
    }

    public Object getMystudyHotContent(Request r) {
        return Bank.hot(db, r.user(), 1);
    }

    public Object getCertHotContent(Request r) {
        return Bank.hot(db, r.user(), 3);
    }
}
