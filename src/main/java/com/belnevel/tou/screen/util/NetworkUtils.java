package com.belnevel.tou.screen.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * The name of the current network for Home's label: the Wi-Fi name, 移动网络, or 无网络.
 */
public class NetworkUtils {

    public static String getNetworkName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "无网络";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String ssid = wifi.getConnectionInfo().getSSID();
            // Without location access Android hides the name and answers <unknown ssid>.
            if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
                return "WiFi";
            }
            // A UTF-8 name comes in double quotes.
            if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            return ssid;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "移动网络";
        }
        return info.getTypeName();
    }
}
