/*
 * Abstract callback with empty success and error hooks; subclasses override whichever they need.
 */
package com.mideno.http;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;

public abstract class RequestCallBack {


	public void onSuccess(JSONObject object){};
	
	public void onError(VolleyError e){};
	
	
}
