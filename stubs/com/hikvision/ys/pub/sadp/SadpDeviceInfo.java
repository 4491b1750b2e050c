/*
 * Stand-in for the SADP library's answer from one camera.
 */
package com.hikvision.ys.pub.sadp;

public class SadpDeviceInfo {
    public String deviceSerialNo;
    public String fullSerialNo;

    public SadpDeviceInfo(String fullSerialNo) {
        this.fullSerialNo = fullSerialNo;
    }
}
