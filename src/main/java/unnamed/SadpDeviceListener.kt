/*
 * Receives each camera that answers the search on the local network.
 */
package unnamed

import com.hikvision.ys.pub.sadp.SadpDeviceInfo

interface SadpDeviceListener {
    fun onDeviceFound(deviceInfo: SadpDeviceInfo)
}
