package backend;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The backend stand-in's Order.* services. An order row: uid, orderType (1 exam, 2 certificate
 * set, 3 video course), otid (the item's id), price, amount, score (coins to spend), orderNum,
 * status (0 unpaid; only Backend.markPaid makes it 1), created.
 */
public class Order extends Service {

    /**
     * Study time and coins: totaltime, totalscore (the balance), weekscore (coins exchanged this
     * week) and weektime (the minutes still exchangeable this week, within the weekly 10 coins).
     */
    public Object getTimeScore(Request r) {
        JSONObject user = r.user();
        JSONObject data = new JSONObject();
        data.put("totaltime", user.getLongValue("totaltime"));
        data.put("totalscore", user.getLongValue("score"));
        data.put("weektime", Math.min(user.getLongValue("weektime"), (10 - user.getLongValue("weekscore")) * 30));
        data.put("weekscore", user.getLongValue("weekscore"));
        return data;
    }

    /** Exchanges study minutes for coins: 30 minutes a coin, at most 10 coins a week. */
    public Object timeToScore(Request r) {
        JSONObject user = r.user();
        int score = r.getInt("score", 0);
        int spend = r.getInt("spend", 0);
        if (score < 1 || spend != score * 30) {
            throw new Fail("兑换数量有误");
        }
        if (spend > user.getIntValue("weektime")) {
            throw new Fail("学习时长不足");
        }
        if (user.getIntValue("weekscore") + score > 10) {
            throw new Fail("本周兑换已达上限");
        }
        user.put("weektime", user.getIntValue("weektime") - spend);
        user.put("weekscore", user.getIntValue("weekscore") + score);
        user.put("score", user.getIntValue("score") + score);
        return null;
    }

    /** Creates an unpaid order; the coins it spends must be within the balance. */
    public Object putOrder(Request r) {
        JSONObject user = r.user();
        int score = r.getInt("score", 0);
        if (score < 0 || score > user.getIntValue("score")) {
            throw new Fail("科举币不足");
        }
        JSONObject order = new JSONObject();
        order.put("uid", user.getString("id"));
        order.put("orderType", r.getInt("orderType", 1));
        order.put("otid", r.need("id"));
        order.put("price", r.need("price"));
        order.put("amount", r.need("amount"));
        order.put("score", score);
        order.put("status", 0);
        order.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        order = db.insert("orders", order);
        order.put("orderNum", String.format("%s%06d", new SimpleDateFormat("yyyyMMdd").format(new Date()), order.getIntValue("id")));
        JSONObject data = new JSONObject();
        data.put("oid", order.getIntValue("id"));
        data.put("orderNum", order.getString("orderNum"));
        return data;
    }
}
