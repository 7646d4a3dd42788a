package com.umeng.message;

/** Stand-in for the Umeng push service: the answer to enable/disable. */
public interface IUmengCallback {
    void onSuccess();

    void onFailure(String s, String s1);
}
