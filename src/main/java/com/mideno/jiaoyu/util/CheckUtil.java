package com.mideno.jiaoyu.util;

import android.text.TextUtils;

import sing.util.ToastUtil;

/** Checks of what the user typed; each says what is wrong and answers false. */
public class CheckUtil {

    public static boolean checkPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort("请输入手机号");
            return false;
        }
        // matches() needs the whole string: 11 digits, starting with 1, then 3 to 9, then nine
        // more. Spaces or a country prefix fail.
        if (!phone.matches("1[3-9]\\d{9}")) {
            ToastUtil.showShort("手机号格式不正确");
            return false;
        }
        return true;
    }

    public static boolean checkPassword(String password, String passwordAgain) {
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showShort("请输入密码");
            return false;
        }
        // Only the first entry is checked for emptiness; a null passwordAgain never equals it, so
        // it fails here.
        if (!password.equals(passwordAgain)) {
            ToastUtil.showShort("两次输入的密码不一致");
            return false;
        }
        return true;
    }

    public static boolean checkName(String name) {
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showShort("请输入昵称");
            return false;
        }
        return true;
    }

    /** The code itself is checked by the server, with the request that sends it. */
    public static boolean checkCode(String code) {
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShort("请输入验证码");
            return false;
        }
        return true;
    }
}
