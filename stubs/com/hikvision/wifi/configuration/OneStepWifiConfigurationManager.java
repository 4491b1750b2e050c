/*
 * Stand-in for the one-step Wi-Fi configuration sender. Instead of broadcasting the Wi-Fi
 * settings, it hands them to the camera stand-in (standin.StandIn), whose cameras join the
 * network when the SSID and password are right.
 */
package com.hikvision.wifi.configuration;

import android.content.Context;
import android.text.TextUtils;

import standin.StandIn;

public class OneStepWifiConfigurationManager {
    private final String gatewayAddress;
    private boolean sending;

    public OneStepWifiConfigurationManager(Context context, String gatewayAddress) {
        this.gatewayAddress = gatewayAddress;
    }

    /**
     * Returns 1 while already sending, 3 for a missing SSID, and 2 once the settings are sent
     * towards the gateway address.
     */
    public int startConfig(String ssid, String password) {
        if (sending) return 1;
        if (TextUtils.isEmpty(ssid)) return 3;
        sending = true;
        StandIn.INSTANCE.sendWifi(ssid, password == null ? "" : password);
        return 2;
    }

    public void stopConfig() {
        sending = false;
    }
}
