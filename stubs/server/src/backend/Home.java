package backend;

import com.alibaba.fastjson.JSONObject;

/** The backend stand-in's Home.* services. */
public class Home extends Service {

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
