package com.umeng.socialize.bean;

/** Stand-in for the Umeng sign-in service: the platforms. */
public enum SHARE_MEDIA {
    SINA, WEIXIN, QQ
}
