package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The backend stand-in's Video.* services. A course row (seed videos.json): type 1 recorded or 2
 * live, ptype 0 sold alone or 1/2 in the certificate set certId (packing its price), list of
 * episodes, and for a live course its stream (live: play_address, room_id, ...). Whether the caller
 * has paid comes from its paid orders (orderType 3 a course, 2 a certificate set).
 */
public class Video extends Service {

    /** The courses of a list: listType 0 the live ones, 1 the recorded ones, otherwise all. */
    public Object getListNew(Request r) {
        int listType = r.getInt("listType", 2);
        JSONObject user = userOrNull(r);
        JSONArray videos = new JSONArray();
        for (int i = 0; i < db.table("videos").size(); i++) {
            JSONObject video = db.table("videos").getJSONObject(i);
            int type = video.getIntValue("type");
            if (listType == 0 && type != 2 || listType == 1 && type != 1) {
                continue;
            }
            JSONObject row = withPayStatus(video, user);
            row.remove("list");
            row.remove("live");
            videos.add(row);
        }
        JSONObject data = new JSONObject();
        data.put("videos", videos);
        return data;
    }

    public Object getList(Request r) {
        return getListNew(r);
    }

    /** One course with its episodes, the other courses (rand), and the caller (for its coins). */
    public Object getVideo(Request r) {
        JSONObject user = r.user();
        JSONObject video = course(r);
        JSONObject data = new JSONObject();
        data.put("video", withPayStatus(video, user));
        data.put("rand", ((JSONObject) getListNew(r)).getJSONArray("videos"));
        JSONObject info = new JSONObject();
        info.put("score", user.getIntValue("score"));
        data.put("user", info);
        return data;
    }

    /** A live course with its stream, and the time now. */
    public Object getShow(Request r) {
        JSONObject video = withPayStatus(course(r), r.user());
        if (video.getIntValue("type") != 2) {
            throw new Fail("该课程不是直播");
        }
        video.put("cur", System.currentTimeMillis());
        JSONObject data = new JSONObject();
        data.put("video", video);
        return data;
    }

    private JSONObject course(Request r) {
        JSONObject video = db.find("videos", "id", r.need("vid"));
        if (video == null) {
            throw new Fail("课程不存在");
        }
        return video;
    }

    private JSONObject withPayStatus(JSONObject video, JSONObject user) {
        JSONObject row = (JSONObject) video.clone();
        row.put("payStatus", paid(db, user, 3, video.getString("id")) ? 1 : 0);
        row.put("packingPayStatus", paid(db, user, 2, video.getString("certId")) ? 1 : 0);
        return row;
    }

    /** Whether the user has a paid order of this type for this item. */
    static boolean paid(Db db, JSONObject user, int orderType, String id) {
        return user != null && db.find("orders", "uid", user.getString("id"), "orderType", orderType, "otid", id, "status", 1) != null;
    }

    /** The caller when its token is known; a guest may still look at the lists. */
    static JSONObject userOrNull(Request r) {
        try {
            return r.user();
        } catch (Fail guest) {
            return null;
        }
    }
}
