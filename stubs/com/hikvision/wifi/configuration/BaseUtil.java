/*
 * Stand-in for the Wi-Fi configuration library's address helper.
 */
package com.hikvision.wifi.configuration;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

public final class BaseUtil {
    /**
     * The phone's Wi-Fi address masked by its netmask, dotted; empty when there is no DHCP info.
     */
    public static String getMaskIpAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
        if (dhcp == null) return "";
        int masked = dhcp.ipAddress & dhcp.netmask;
        return (masked & 0xff) + "." + (masked >> 8 & 0xff) + "." + (masked >> 16 & 0xff) + "." + (masked >>> 24);
    }
}
