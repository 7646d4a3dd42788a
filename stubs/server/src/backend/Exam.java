package backend;

import com.alibaba.fastjson.JSONObject;

/** The backend stand-in's Exam.* services: choosing a subject, mock papers and handing in. */
public class Exam extends Service {

    public Object getMystudyExam(Request r) {
        JSONObject user = r.user();
        return Bank.profile(user).fluentPut("mysubject", Bank.studySubjects(db, user));
    }

    public Object getCertExam(Request r) {
        JSONObject user = r.user();
        return Bank.profile(user).fluentPut("cert", Bank.certs(db, user));
    }

    /** A self-study mock paper; no data while the profile lacks major, school, education or province. */
    public Object getMystudyExamS(Request r) {
        JSONObject user = r.user();
        JSONObject profile = Bank.profile(user);
        for (String key : new String[]{"major", "school", "edu", "province"}) {
            if ("未选择".equals(profile.getString(key))) {
                return null;
            }
        }
        return Bank.startPaper(db, user, "study", subject("study_subjects", r));
    }

    public Object getCertExamS(Request r) {
        return Bank.startPaper(db, r.user(), "cert", subject("cert_subjects", r));
    }

    public Object putMystudyExamS(Request r) {
        return Bank.handIn(db, r.user(), "study", r);
    }

    public Object putCertExamS(Request r) {
        return Bank.handIn(db, r.user(), "cert", r);
    }

    private JSONObject subject(String table, Request r) {
        JSONObject subject = db.find(table, "id", r.need("sid"));
        if (subject == null) {
            throw new Fail("没有该科目");
        }
        return subject;
    }
}
