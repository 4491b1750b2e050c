/*
 * The screen builds its own log, a TextView inside a ScrollView, reads the extras and starts both
 * the Wi-Fi configuration and the local SADP search through SmartAddCameraPresenter in onCreate.
 * The presenter answers through the View callbacks. Whichever search reports the camera first,
 * local or cloud, triggers addDevice, and the adding flag keeps a later report from adding again
 * until a failure clears it. A successful add shows the wait dialog and hands the device to the
 * presenter's online wait. onDestroy lets the presenter tear down before the activity's own
 * teardown.
 */
package com.hikvision.hikconnect.add.netconnect

import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import com.hikvision.hikconnect.sdk.main.RootActivity
import com.hikvision.hikconnect.sdk.pre.model.device.DeviceInfoExt
import com.hikvision.hikconnect.sdk.pre.model.device.add.SearchDeviceInfo
import com.hikvision.hikconnect.sdk.util.Utils
import com.hikvision.ys.pub.sadp.SadpDeviceInfo
import unnamed.BaseContract
import unnamed.R
import unnamed.SmartAddCameraContract

/**
 * Adds a camera in one step: sends it the Wi-Fi given by the extras ssid and password, searches
 * for the camera with the serial given by the extra serial on the network and in the cloud, adds
 * it with the extra verifyCode and waits for it to come online, writing each step as a line.
 */
class SmartAddCameraActivity : RootActivity(), SmartAddCameraContract.View, BaseContract.View {
    private lateinit var presenter: SmartAddCameraPresenter
    private lateinit var statusView: TextView
    private var serial = ""
    /**
     * True from the first add request until a failure arrives, so a camera reported by both
     * searches is added only once.
     */
    private var adding = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        statusView = TextView(this)
        setContentView(ScrollView(this).apply { addView(statusView) })
        // A missing extra becomes the empty string, which is still set as the filter and later
        // sent as the add serial.
        serial = intent.getStringExtra("serial") ?: ""
        presenter = SmartAddCameraPresenter(this)
        presenter.serialFilter = serial
        presenter.startSmartConfig(intent.getStringExtra("ssid"), intent.getStringExtra("password"))
        presenter.startSadpSearch()
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    private fun report(resId: Int, vararg args: Any) {
        // The args fill the string resource's placeholders, and the newline keeps the log at one
        // step per line.
        statusView.append(getString(resId, *args) + "\n")
    }

    private fun addDevice() {
        // A second search hit while an add is running or has succeeded returns here without
        // logging.
        if (adding) return
        adding = true
        report(R.string.smart_add_adding, serial)
        presenter.addDevice(serial, intent.getStringExtra("verifyCode"))
    }

    override fun showToast(resId: Int) = Utils.showToast(this, resId)

    override fun updateCountdown(seconds: Int) = report(R.string.smart_add_countdown, seconds)

    override fun onSadpDeviceFound(device: SadpDeviceInfo) {
        report(R.string.smart_add_sadp_found, device.fullSerialNo)
        addDevice()
    }

    override fun onRemoteDeviceFound(device: SearchDeviceInfo) {
        report(R.string.smart_add_remote_found, device.displayName)
        addDevice()
    }

    override fun onRemoteDeviceAlreadyAdded(device: SearchDeviceInfo) =
        report(R.string.smart_add_already_added, device.displayName)

    override fun onRemoteSearchTimeout() = report(R.string.smart_add_search_timeout)

    override fun onAddDeviceSuccess(device: DeviceInfoExt) {
        report(R.string.smart_add_added, device.deviceSerial)
        // The dialog is not cancelable and stays up until the presenter calls
        // dismissWaitingDialog.
        showWaitDialog()
        presenter.waitDeviceOnline(device)
    }

    override fun onAddDeviceFail(errorCode: Int, description: String) {
        // Clearing the flag lets the next search report try the add again.
        adding = false
        report(R.string.smart_add_failed, errorCode, description)
    }

    override fun onRecoverableAddError() = report(R.string.smart_add_recoverable)

    override fun dismissWaitingDialog() = dismissWaitDialog()

    override fun onWaitTimeout() = report(R.string.smart_add_wait_timeout)

    override fun onDeviceOnline() = report(R.string.smart_add_online)
}
