/*
 * Stand-in for the device manager library: asks the cloud for one device of the account.
 */
package com.ys.devicemgr

import com.hikvision.hikconnect.sdk.pre.model.device.DeviceInfoExt
import unnamed.CloudClient
import unnamed.CloudRequest

object DeviceManager {
    fun getDevice(serial: String?) = CloudRequest {
        CloudClient.call("/device/get", DeviceInfoExt::class.java, "serial" to serial)
    }
}
