package backend;

import com.alibaba.fastjson.JSONObject;

/** The backend stand-in's Order.* services. */
public class Order extends Service {

    /** Minutes studied, the coin balance, and this week's exchanged coins and minutes. */
    public Object getTimeScore(Request r) {
        JSONObject user = r.user();
        JSONObject data = new JSONObject();
        data.put("totaltime", user.getLongValue("totaltime"));
        data.put("totalscore", user.getLongValue("score"));
        data.put("weekscore", user.getLongValue("weekscore"));
        data.put("weektime", user.getLongValue("weektime"));
        return data;
    }
}
