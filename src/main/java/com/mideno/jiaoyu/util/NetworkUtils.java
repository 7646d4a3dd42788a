/*
 * Static connectivity checks. Three use the application instance's ConnectivityManager, and one
 * uses a WifiManager from a Context passed in by the caller. The ConnectivityManager checks count
 * a network only when its NetworkInfo is non-null, available and connected.
 */
package com.mideno.jiaoyu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.mideno.jiaoyu.MyApplication;

public class NetworkUtils {
    private static final String TAG = NetworkUtils.class.getSimpleName();

    public static boolean isWifiConnect() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Queries the Wi-Fi network directly, whatever network is currently active.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isConnected;
        if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected()) {
            isConnected = false;
        } else {
            isConnected = true;
        }
        return isConnected;
    }

    /**
     * 获得网络类型：移动网络0、wifi1、无网络-1等
     */
    public static int getNetworkType() {
        // Otherwise the active network's ConnectivityManager type constant is returned, so types
        // other than mobile and Wi-Fi return their own values, not only 0 or 1.
        int netType = -1;
        ConnectivityManager connMgr = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if (info != null && info.isAvailable() && info.isConnected()) {
            return info.getType();

        } else {
            return netType;
        }
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = null;
        // Only this method allows a null ConnectivityManager, and it treats that case as
        // unavailable.
        if (cm != null)
            netInfo = cm.getActiveNetworkInfo();
        boolean isAvailable;
        if (netInfo == null || !netInfo.isAvailable() || !netInfo.isConnected()) {
            isAvailable = false;
        } else {
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * 判断WiFi是否打开
     */
    public static boolean isWifiEnable(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean isWiFiOpen;
        // ENABLING counts as open, so true can come back before Wi-Fi is fully on; every other
        // state gives false.
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED
                || wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            isWiFiOpen = true;
        } else {
            isWiFiOpen = false;
        }
        return isWiFiOpen;
    }

}
