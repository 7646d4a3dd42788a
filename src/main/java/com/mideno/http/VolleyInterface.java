/*
 * Turns the network library's string and error listeners into two abstract hooks. responseListener
 * wraps each body in HttpResponse, with a null body becoming an empty string, and errorListener
 * passes each error on to onMyError. Each call rebuilds and stores its listener, replacing any
 * listener given to the constructor.
 */
package com.mideno.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class VolleyInterface {


	private Response.Listener<String> mListener;
	private Response.ErrorListener mErrorListener;


	public VolleyInterface() {
	}

	public VolleyInterface(Response.Listener<String> mListener, Response.ErrorListener mErrorListener) {

		this.mListener = mListener;
		this.mErrorListener = mErrorListener;

	}

	public Response.Listener<String> responseListener() {
		mListener = (s) -> {
			String s1;
			try {
				if (s == null) {
					s1 = "";
				} else {
					s1 = s;
				}
				onMySuccess(new HttpResponse(s1));
			} catch (Exception e) {
				e.printStackTrace();
				// A throw from constructing HttpResponse or from onMySuccess itself ends up here,
				// so onMySuccess must handle a null argument.
				onMySuccess(null );
			}

		};
		return mListener;
	}

	public Response.ErrorListener errorListener() {
		mErrorListener = (e) -> onMyError(e);
		return mErrorListener;
	}


	public abstract void onMySuccess(HttpResponse result);

	public abstract void onMyError(VolleyError e);


}
