package unnamed

import com.hikvision.ys.pub.sadp.Sadp

/**
 * Runs the SADP search for cameras on the local network and hands each answer to the listener
 * that is set, if any.
 */
object SmartAddCameraHelper {
    @Volatile
    private var sadpListener: SadpDeviceListener? = null

    fun getInstance() = this

    fun setSadpListener(listener: SadpDeviceListener?) {
        sadpListener = listener
    }

    fun startSearch() {
        Sadp.start { sadpListener?.onDeviceFound(it) }
    }

    /**
     * Asks every camera on the network to answer the search.
     */
    fun inquiry() {
        Sadp.inquiry()
    }
}
