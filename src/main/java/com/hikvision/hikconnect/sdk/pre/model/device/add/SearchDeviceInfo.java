package com.hikvision.hikconnect.sdk.pre.model.device.add;

/**
 * A device that the cloud found by serial.
 */
public class SearchDeviceInfo {
    public String fullSerial;
    public String model;
    public String displayName;
}
