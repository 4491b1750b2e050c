/*
 * Builds cloud requests for device search and add. Nothing is sent until the returned CloudRequest
 * runs.
 */
package unnamed

import com.hikvision.hikconnect.sdk.pre.model.device.DeviceInfoExt
import com.hikvision.hikconnect.sdk.pre.model.device.add.SearchDeviceInfo

object DeviceRepository {
    fun searchDevice(serial: String) = CloudRequest {
        CloudClient.call("/device/search", SearchDeviceInfo::class.java, "serial" to serial)
    }

    /**
     * A null serial or code is sent as an empty query value.
     */
    fun addDevice(serial: String?, verifyCode: String?) = CloudRequest {
        CloudClient.call("/device/add", DeviceInfoExt::class.java, "serial" to serial, "code" to verifyCode)
    }
}
