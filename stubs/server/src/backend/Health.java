package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** The backend stand-in's REST path /app/health/exam: the health-manager certificates. */
public class Health extends Service {

    /** The health-manager certificates with their subjects, and the user's coins. */
    public Object exam(Request r) {
        JSONObject user = r.user();
        JSONArray certs = new JSONArray();
        for (JSONObject set : db.where("cert_sets", "health", 1)) {
            certs.add(Bank.cert(db, user, set));
        }
        return new JSONObject().fluentPut("score", user.getIntValue("score")).fluentPut("cert", certs);
    }
}
