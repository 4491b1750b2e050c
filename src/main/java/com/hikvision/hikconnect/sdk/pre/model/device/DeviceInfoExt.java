/*
 * A plain holder filled from the cloud's answer. deviceInfoEx starts as an empty object, so a
 * caller can set its password without first checking for null.
 */
package com.hikvision.hikconnect.sdk.pre.model.device;

/**
 * A device on the user's account, as the cloud describes it.
 */
public class DeviceInfoExt {

    private String deviceSerial;
    private boolean online;
    private DeviceInfoEx deviceInfoEx = new DeviceInfoEx();

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public boolean isOnline() {
        return online;
    }

    public DeviceInfoEx getDeviceInfoEx() {
        return deviceInfoEx;
    }

    public static class DeviceInfoEx {
        private String password;

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
