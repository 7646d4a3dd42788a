package com.mideno.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The backend's answer {ret, data, msg}; ret 200 is success. Throws on a body that is not such an
 * object.
 */
public class HttpResponse {
    public final int ret;
    public final String msg;
    public final JSONObject data;

    public HttpResponse(String body) {
        JSONObject object = JSON.parseObject(body);
        // getIntValue gives 0 for a missing ret, so such an answer is never a success.
        ret = object.getIntValue("ret");
        msg = object.getString("msg");
        // This is null when the answer holds no object under data.
        data = object.getJSONObject("data");
    }

    public boolean isSuccess() {
        return ret == 200;
    }
}
