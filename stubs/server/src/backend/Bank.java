package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The question banks, past papers and mock papers that the Home, Exam, Health and User services
 * answer from. Seed tables: study_subjects (a major's self-study subjects), cert_sets (the
 * certificates of `certs` by id, with their set price, `packing`; `health` marks the
 * health-manager ones), cert_subjects,
 * questions (a subject's bank, or a past paper's when `paper` is set), past_papers and hot. Mock
 * papers are made in `papers`. An order in `orders` (uid, orderType 1 exam or 2 certificate set,
 * otid the exam or certificate id) counts once its status is 1.
 */
final class Bank {
    /** The price of a mock exam's score and answers. */
    static final double EXAM_PRICE = 9.9;
    /** Questions per page of a question bank. */
    static final int PAGE = 50;
    /** Questions per mock paper. */
    static final int PAPER = 10;

    private Bank() {
    }

    /** The profile texts the lists show; a field never chosen reads "未选择". */
    static JSONObject profile(JSONObject user) {
        JSONObject data = new JSONObject();
        for (String key : new String[]{"nickname", "avatar", "gender", "age"}) {
            data.put(key, user.getString(key) == null ? "" : user.getString(key));
        }
        String[][] chosen = {{"major", "mname"}, {"school", "schoolname"}, {"edu", "ename"}, {"province", "pname"}};
        for (String[] pair : chosen) {
            String value = user.getString(pair[1]);
            data.put(pair[0], value == null || value.isEmpty() ? "未选择" : value);
        }
        data.put("score", user.getIntValue("score"));
        return data;
    }

    static boolean paid(Db db, JSONObject user, int orderType, Object id) {
        return !db.where("orders", "uid", user.getString("id"), "orderType", orderType, "otid", id, "status", 1).isEmpty();
    }

    /** The bank questions of a subject ("study" or "cert"), past papers' left out. */
    static List<JSONObject> bank(Db db, String kind, Object sid) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject q : db.where("questions", "kind", kind, "sid", sid)) {
            if (q.get("paper") == null) {
                rows.add(q);
            }
        }
        return rows;
    }

    /** A question as the app's Example: content, answer and analyses are JSON texts, encrypted. */
    static JSONObject example(JSONObject q) {
        int etype = q.getIntValue("etype");
        JSONObject content = new JSONObject();
        content.put("title", Backend.encrypt(q.getString("title")));
        JSONObject options = new JSONObject(new TreeMap<>());
        if (q.getJSONObject("options") != null) {
            for (Map.Entry<String, Object> option : q.getJSONObject("options").entrySet()) {
                options.put(option.getKey(), Backend.encrypt(String.valueOf(option.getValue())));
            }
        }
        JSONObject answer = new JSONObject();
        if (etype == 1) {
            JSONObject quiz = new JSONObject();
            quiz.put("1", new JSONObject().fluentPut("option", options));
            content.put("quiz", quiz);
            answer.put("1", new JSONObject().fluentPut("res", Backend.encrypt(q.getString("answer"))));
        } else {
            if (etype == 2) {
                content.put("option", options);
            }
            answer.put("1", Backend.encrypt(q.getString("answer")));
        }
        JSONObject example = new JSONObject();
        example.put("id", q.getString("id"));
        example.put("score", q.getString("score"));
        example.put("etype", etype);
        example.put("content", content.toJSONString());
        example.put("answer", answer.toJSONString());
        example.put("analyses", new JSONObject().fluentPut("analyses", Backend.encrypt(q.getString("analyses"))).toJSONString());
        return example;
    }

    static JSONArray examples(List<JSONObject> questions) {
        JSONArray lib = new JSONArray();
        for (JSONObject q : questions) {
            lib.add(example(q));
        }
        return lib;
    }

    /** The user's self-study subjects: those of the chosen major, with their question counts. */
    static JSONArray studySubjects(Db db, JSONObject user) {
        JSONArray subjects = new JSONArray();
        for (JSONObject s : db.where("study_subjects", "mid", user.getString("mid"))) {
            subjects.add(subject(db, "study", s).fluentPut("code", s.getString("code")));
        }
        return subjects;
    }

    private static JSONObject subject(Db db, String kind, JSONObject s) {
        JSONObject subject = new JSONObject();
        subject.put("id", s.getIntValue("id"));
        subject.put("name", s.getString("name"));
        subject.put("c", bank(db, kind, s.getString("id")).size());
        subject.put("d", 0);
        return subject;
    }

    /** A certificate as the app's MyCertBean: its subjects, set price and whether this user paid. */
    static JSONObject cert(Db db, JSONObject user, JSONObject set) {
        JSONObject cert = new JSONObject();
        cert.put("cert", set.getString("name"));
        cert.put("certId", set.getIntValue("id"));
        cert.put("packing", set.getIntValue("packing"));
        cert.put("paystatus", paid(db, user, 2, set.getString("id")) ? 1 : 0);
        cert.put("province", set.getString("province"));
        cert.put("father_id", set.getString("father_id"));
        JSONArray subjects = new JSONArray();
        for (JSONObject s : db.where("cert_subjects", "cert_id", set.getString("id"))) {
            subjects.add(subject(db, "cert", s).fluentPut("cert_id", set.getIntValue("id")));
        }
        cert.put("subjects", subjects);
        return cert;
    }

    /** The certificates the user chose in the profile (each cert entry names a level, cid, of one). */
    static JSONArray certs(Db db, JSONObject user) {
        JSONArray certs = new JSONArray();
        JSONArray chosen = user.getJSONArray("cert");
        for (int i = 0; chosen != null && i < chosen.size(); i++) {
            JSONObject level = db.find("certs", "id", chosen.getJSONObject(i).get("cid"));
            JSONObject set = level == null ? null : db.find("cert_sets", "id", level.get("father_id"));
            if (set != null) {
                certs.add(cert(db, user, set));
            }
        }
        return certs;
    }

    /** A subject's past papers, as the app's ExercisesDateBean. */
    static JSONObject yearExams(Db db, String kind, String sid) {
        JSONArray papers = new JSONArray();
        for (JSONObject p : db.where("past_papers", "kind", kind, "sid", sid)) {
            papers.add(yearExam(p));
        }
        return new JSONObject().fluentPut("yearexam", papers);
    }

    static JSONObject yearExam(JSONObject p) {
        JSONObject paper = new JSONObject();
        paper.put("subject", p.getString("title"));
        paper.put("title", p.getString("title"));
        paper.put("dd", p.getIntValue("tyear") + "年" + p.getIntValue("tmonth") + "月");
        paper.put("s_id", p.getIntValue("sid"));
        paper.put("cs_id", p.getIntValue("sid"));
        paper.put("p_id", p.getIntValue("pid"));
        paper.put("tyear", p.getIntValue("tyear"));
        paper.put("tmonth", p.getIntValue("tmonth"));
        return paper;
    }

    /** The questions of the past paper of this subject, year and month. */
    static JSONObject yearPaper(Db db, String kind, Request r) {
        JSONObject paper = db.find("past_papers", "kind", kind, "sid", r.need("sid"),
                "tyear", r.getInt("tyear", 0), "tmonth", r.getInt("tmonth", 0));
        if (paper == null) {
            throw new Fail("没有该试卷");
        }
        return new JSONObject().fluentPut("lib", examples(db.where("questions", "paper", paper.getString("id"))));
    }

    /** One page (from 1) of a subject's bank, with the count of each question type. */
    static JSONObject bankPage(Db db, String kind, Request r) {
        List<JSONObject> bank = bank(db, kind, r.need("sid"));
        Map<Integer, Integer> counts = new TreeMap<>();
        for (JSONObject q : bank) {
            counts.merge(q.getIntValue("etype"), 1, Integer::sum);
        }
        JSONArray libinfo = new JSONArray();
        counts.forEach((etype, c) -> libinfo.add(new JSONObject().fluentPut("etype", etype).fluentPut("c", c)));
        int from = Math.min(bank.size(), (Math.max(r.getInt("time", 1), 1) - 1) * PAGE);
        JSONObject data = new JSONObject();
        data.put("libinfo", libinfo);
        data.put("lib", examples(bank.subList(from, Math.min(bank.size(), from + PAGE))));
        return data;
    }

    /**
     * The mock paper of this user and subject: the unfinished one, or a new one of the subject's
     * first questions. Answers the questions, the price of the score, the user's coins and the
     * paper's id; no paper is made for a subject without questions.
     */
    static JSONObject startPaper(Db db, JSONObject user, String kind, JSONObject subject) {
        JSONObject paper = db.find("papers", "uid", user.getString("id"), "kind", kind, "sid", subject.getString("id"), "isfinish", 0);
        List<JSONObject> bank = bank(db, kind, subject.getString("id"));
        if (paper == null && !bank.isEmpty()) {
            JSONArray qids = new JSONArray();
            for (JSONObject q : bank.subList(0, Math.min(PAPER, bank.size()))) {
                qids.add(q.getString("id"));
            }
            paper = new JSONObject();
            paper.put("uid", user.getString("id"));
            paper.put("kind", kind);
            paper.put("sid", subject.getString("id"));
            paper.put("subject", subject.getString("name"));
            paper.put("qids", qids);
            paper.put("isfinish", 0);
            paper.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            db.insert("papers", paper);
        }
        JSONObject data = new JSONObject();
        data.put("exam", paper == null ? new JSONArray() : examples(questions(db, paper)));
        data.put("price", EXAM_PRICE);
        data.put("score", user.getIntValue("score"));
        data.put("examid", paper == null ? 0 : paper.getIntValue("id"));
        return data;
    }

    private static List<JSONObject> questions(Db db, JSONObject paper) {
        List<JSONObject> questions = new ArrayList<>();
        for (Object id : paper.getJSONArray("qids")) {
            questions.add(db.find("questions", "id", id));
        }
        return questions;
    }

    private static JSONObject paper(Db db, JSONObject user, String kind, Request r) {
        JSONObject paper = db.find("papers", "id", r.need("examid"), "uid", user.getString("id"), "kind", kind);
        if (paper == null) {
            throw new Fail("没有该试卷");
        }
        return paper;
    }

    /** Keeps the answers handed in (question id to answer) and closes the paper. */
    static JSONObject handIn(Db db, JSONObject user, String kind, Request r) {
        JSONObject paper = paper(db, user, kind, r);
        JSONObject answers = new JSONObject();
        for (Map.Entry<String, Object> answer : JSON.parseObject(r.need("useranswer")).entrySet()) {
            if (paper.getJSONArray("qids").contains(answer.getKey()) && !String.valueOf(answer.getValue()).isEmpty()) {
                answers.put(answer.getKey(), answer.getValue());
            }
        }
        paper.put("useranswer", answers);
        paper.put("isfinish", 1);
        return new JSONObject().fluentPut("examid", paper.getIntValue("id"));
    }

    /** A paper's certificate set price (0 for a self-study paper). */
    private static int packing(Db db, JSONObject paper) {
        JSONObject subject = "cert".equals(paper.getString("kind")) ? db.find("cert_subjects", "id", paper.getString("sid")) : null;
        JSONObject set = subject == null ? null : db.find("cert_sets", "id", subject.getString("cert_id"));
        return set == null ? 0 : set.getIntValue("packing");
    }

    /** Paid for by its own order, or (a certificate paper) by its certificate set. */
    private static boolean unlocked(Db db, JSONObject user, JSONObject paper) {
        JSONObject subject = db.find("cert_subjects", "id", paper.getString("sid"));
        return paid(db, user, 1, paper.getString("id"))
                || "cert".equals(paper.getString("kind")) && subject != null && paid(db, user, 2, subject.getString("cert_id"));
    }

    /** The user's mock papers, newest first, with the price of a score and the user's coins. */
    static JSONObject myPapers(Db db, JSONObject user, String kind) {
        JSONArray exams = new JSONArray();
        for (JSONObject paper : db.where("papers", "uid", user.getString("id"), "kind", kind)) {
            JSONObject exam = new JSONObject();
            exam.put("examid", paper.getIntValue("id"));
            exam.put("subject", paper.getString("subject"));
            exam.put("c", paper.getJSONArray("qids").size());
            exam.put("isfinish", paper.getIntValue("isfinish"));
            exam.put("ispay", unlocked(db, user, paper) ? 1 : 0);
            exam.put("packing", packing(db, paper));
            exam.put("created", paper.getString("created"));
            exams.add(0, exam);
        }
        JSONObject data = new JSONObject();
        data.put("exam", exams);
        data.put("price", EXAM_PRICE);
        data.put("score", user.getIntValue("score"));
        return data;
    }

    /**
     * A paper's questions with the answers handed in (left out when there are none). Once handed
     * in, it stays locked until paid for.
     */
    static JSONObject myPaper(Db db, JSONObject user, String kind, Request r) {
        JSONObject paper = paper(db, user, kind, r);
        if (paper.getIntValue("isfinish") == 1 && !unlocked(db, user, paper)) {
            throw new Fail("请先购买");
        }
        JSONObject exam = new JSONObject();
        exam.put("examid", paper.getIntValue("id"));
        exam.put("subject", paper.getString("subject"));
        exam.put("isfinish", paper.getIntValue("isfinish"));
        JSONObject answers = paper.getJSONObject("useranswer");
        if (answers != null && !answers.isEmpty()) {
            exam.put("useranswer", answers);
        }
        JSONObject data = new JSONObject();
        data.put("lib", examples(questions(db, paper)));
        data.put("exam", exam);
        return data;
    }

    /** The hot rows of one kind (1 self-study, 3 certificate), by showtype, with what each opens. */
    static JSONObject hot(Db db, JSONObject user, int htype) {
        List<JSONObject> rows = new ArrayList<>(db.where("hot", "htype", htype));
        rows.sort((a, b) -> a.getIntValue("showtype") - b.getIntValue("showtype"));
        JSONArray hot = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject item = new JSONObject();
            item.put("id", row.getString("id"));
            item.put("rid", row.getString("rid"));
            item.put("htype", htype);
            item.put("showtype", row.getIntValue("showtype"));
            String rid = row.getString("rid");
            switch (row.getIntValue("showtype")) {
                case 1:
                    JSONObject set = db.find("cert_sets", "id", rid);
                    JSONObject cert = cert(db, user, set);
                    item.put("cert", new JSONObject().fluentPut("id", cert.get("certId")).fluentPut("name", cert.get("cert"))
                            .fluentPut("packing", cert.get("packing")).fluentPut("paystatus", cert.get("paystatus")));
                    break;
                case 2:
                    item.put("shubject", hotSubject(db, user, htype, rid));
                    break;
                case 4:
                    JSONObject paper = db.find("past_papers", "id", rid);
                    JSONObject ymsp = yearExam(paper);
                    JSONObject subject = htype == 3 ? hotSubject(db, user, htype, paper.getString("sid")) : null;
                    ymsp.put("certId", subject == null ? 0 : subject.get("cert_id"));
                    ymsp.put("packing", subject == null ? 0 : subject.get("packing"));
                    ymsp.put("paystatus", subject == null ? 0 : subject.get("paystatus"));
                    item.put("ymsp", ymsp);
                    break;
            }
            hot.add(item);
        }
        JSONObject data = new JSONObject();
        data.put("user", profile(user));
        data.put("hot", hot);
        return data;
    }

    private static JSONObject hotSubject(Db db, JSONObject user, int htype, String sid) {
        JSONObject s = db.find(htype == 1 ? "study_subjects" : "cert_subjects", "id", sid);
        JSONObject subject = new JSONObject();
        subject.put("id", s.getIntValue("id"));
        subject.put("name", s.getString("name"));
        subject.put("code", s.getString("code"));
        JSONObject set = htype == 3 ? db.find("cert_sets", "id", s.getString("cert_id")) : null;
        subject.put("cert_id", set == null ? 0 : set.getIntValue("id"));
        subject.put("packing", set == null ? 0 : set.getIntValue("packing"));
        subject.put("paystatus", set != null && paid(db, user, 2, set.getString("id")) ? 1 : 0);
        return subject;
    }
}
