package com.mideno.jiaoyu;

import android.app.Application;

import com.mideno.jiaoyu.bean.UserBean;

import cn.jpush.im.android.api.JMessageClient;

import sing.util.PermissionUtil;
import sing.util.SharedPreferencesUtil;
import sing.util.ToastUtil;

/**
 * The application: sets up the helpers that need a context, and keeps the login state and the
 * cached profile. Token and user id live in the preferences that login writes.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    /**
     * This is held in memory only and stays null until setUserBean is called.
     */
    private UserBean userBean;
    /**
     * This is held in memory only, so it is false after every start until isLogin is given a
     * value.
     */
    private boolean login;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so getInstance is non-null for code reached from the inits
        // below.
        instance = this;
        SharedPreferencesUtil.init(this);
        ToastUtil.init(this);
        PermissionUtil.init(this);
        JMessageClient.init(this);
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    /** Sets the login state when given one; always answers the current state. */
    public boolean isLogin(Boolean login) {
        if (login != null) {
            this.login = login;
        }
        return this.login;
    }

    public String getToken() {
        // This is an empty string when no login has stored a token.
        return (String) SharedPreferencesUtil.get("token", "");
    }

    public String getUserId_2() {
        return (String) SharedPreferencesUtil.get("user_id", "");
    }
}
