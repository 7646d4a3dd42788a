package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push service, which is not rebuilt here: it has no device registration
 * (the id is empty) and answers enable/disable at once, as the service does when it succeeds.
 */
public class PushAgent {
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public String getRegistrationId() {
        return "";
    }

    public void enable(IUmengCallback callback) {
        callback.onSuccess();
    }

    public void disable(IUmengCallback callback) {
        callback.onSuccess();
    }
}
