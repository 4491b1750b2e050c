/*
 * The callbacks a smart-add presenter drives on its screen: results from the local and cloud
 * searches, the outcome of the add, the countdown, and the wait for the device to come online. The
 * generic Presenter adds nothing beyond onDestroy.
 */
package unnamed

import com.hikvision.hikconnect.sdk.pre.model.device.DeviceInfoExt
import com.hikvision.hikconnect.sdk.pre.model.device.add.SearchDeviceInfo
import com.hikvision.ys.pub.sadp.SadpDeviceInfo

interface SmartAddCameraContract {
    interface Presenter : BaseContract.Presenter

    interface View {
        fun showToast(resId: Int)
        fun updateCountdown(seconds: Int)
        fun onSadpDeviceFound(device: SadpDeviceInfo)
        fun onRemoteDeviceFound(device: SearchDeviceInfo)
        fun onRemoteDeviceAlreadyAdded(device: SearchDeviceInfo)
        fun onRemoteSearchTimeout()
        fun onAddDeviceSuccess(device: DeviceInfoExt)
        /**
         * The code and description come from the failed add, so the screen can show both and allow
         * a retry.
         */
        fun onAddDeviceFail(errorCode: Int, description: String)
        fun onRecoverableAddError()
        fun dismissWaitingDialog()
        fun onWaitTimeout()
        fun onDeviceOnline()
    }
}
