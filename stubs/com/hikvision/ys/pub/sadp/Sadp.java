/*
 * Stand-in for the SADP search of cameras on the local network: an inquiry is answered by each
 * camera of the camera stand-in (standin.StandIn) that has joined the Wi-Fi.
 */
package com.hikvision.ys.pub.sadp;

import standin.StandIn;

public final class Sadp {
    public interface Listener {
        void onDeviceFound(SadpDeviceInfo device);
    }

    private static volatile Listener listener;

    public static void start(Listener searchListener) {
        listener = searchListener;
    }

    public static void inquiry() {
        Listener current = listener;
        if (current == null) return;
        for (String fullSerial : StandIn.INSTANCE.camerasOnWifi()) {
            current.onDeviceFound(new SadpDeviceInfo(fullSerial));
        }
    }
}
