/*
 * Drives a camera-adding flow that hands the Wi-Fi SSID and password to
 * OneStepWifiConfigurationManager, then looks for the device in two ways at once: a local SADP
 * search and a cloud search that polls by serial number. The two searches share status fields,
 * sadpSearchStatus (1/2/4) and remoteSearchStatus (8/16/32), so whichever finds the device first
 * stops or mutes the other. startSadpSearch starts a 90-second countdown. Its ticks send a SADP
 * inquiry every sixth second and start the cloud search once 60 or fewer seconds remain, and its
 * expiry stops both searches. addDevice then registers the device with retries, while
 * DeviceOnlineChecker and DismissDialogObserver poll the device's online state only as long as
 * searchTimer is set.
 */
package com.hikvision.hikconnect.add.netconnect

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.wifi.WifiManager
import android.text.TextUtils

import com.google.common.base.Optional
import com.hikvision.hikconnect.sdk.app.BasePresenter
import com.hikvision.hikconnect.sdk.exception.ExtraException
import com.hikvision.hikconnect.sdk.pre.model.device.DeviceInfoExt
import com.hikvision.hikconnect.sdk.pre.model.device.add.SearchDeviceInfo
import com.hikvision.hikconnect.sdk.restful.exception.YSNetSDKException
import com.hikvision.hikconnect.sdk.util.Constants
import com.hikvision.hikconnect.sdk.util.DevPwdUtil
import com.hikvision.hikconnect.sdk.util.JsonUtils
import com.hikvision.wifi.configuration.BaseUtil
import com.hikvision.wifi.configuration.OneStepWifiConfigurationManager
import com.hikvision.ys.pub.sadp.SadpDeviceInfo
import com.ys.devicemgr.DeviceManager

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.observers.DefaultObserver

import java.util.concurrent.Callable

import unnamed.AppHolder
import unnamed.AppLog
import unnamed.BaseContract
import unnamed.BaseCountDownTimer
import unnamed.DeviceRepository
import unnamed.R
import unnamed.SadpDeviceListener
import unnamed.SmartAddCameraContract
import unnamed.SmartAddCameraHelper
import unnamed.UiSchedulers
import unnamed.WorkSchedulers

/**
 * 智能增加摄像机的控制类
 */
class SmartAddCameraPresenter: BasePresenter, SadpDeviceListener, SmartAddCameraContract.Presenter {
    /**
     * Last SADP result, assigned on every onDeviceFound call, including calls whose serial does
     * not match the filter.
     */
    private var sadpDevice: SadpDeviceInfo? = null

    private val view: SmartAddCameraContract.View
    /**
     * Created lazily by startSmartConfig and set to null by stopConfigOnThread, so the next
     * configuration run builds a new manager with the gateway address current at that time.
     */
    private var wifiConfigManager: OneStepWifiConfigurationManager? = null
    /**
     * Acquired only while this field is null and set back to null on release, so this presenter
     * holds at most one acquire count at a time.
     */
    private var mMulticastLock: WifiManager.MulticastLock? = null
    /**
     * Read by hasSearchTimer: DeviceOnlineChecker keeps polling, and DismissDialogObserver reports
     * the device online, only while this is non-null. cancelSearchTimerLocked clears it.
     */
    private var searchTimer: BaseCountDownTimer? = null
    /**
     * The countdown created by startCountdown. stopSadpSearch cancels it and sets it to null, so
     * no further tick can send an inquiry or start the cloud search.
     */
    private var countDownTimer: BaseCountDownTimer? = null

    //sadp搜索的状态和remote的搜索相独立,当搜到设备时,sadp停止搜索
    //1:空闲 2:搜索中 4:已停止
    private var sadpSearchStatus = 1

    //8:空闲 16:搜索中 32:已搜到设备
    private var remoteSearchStatus = 8

    /**
     * Masked address from BaseUtil. It is passed into the config manager only when that manager is
     * first created.
     */
    private var gatewayAddress: String = ""
    /**
     * Used as the cloud search query and as the substring a SADP full serial must contain. While
     * it is empty, every SADP result is ignored.
     */
    var serialFilter = ""
    /**
     * Seconds left, rounded from the timer's milliseconds; for example, a tick at 59600 ms gives
     * 60.
     */
    private var countdown: Int = 120

    //云设备是否支持设备
    private var remoteSupported = true

    companion object {
        private val TAG = SmartAddCameraPresenter::class.java.simpleName

        /**
         * Returns true for every code except the two named ones. This includes 0, which addDevice
         * uses for exceptions outside the two SDK types.
         */
        @JvmStatic
        fun isRecoverableError(errorcode: Int): Boolean {
            val INVALID_USER_ERROR = 102032
            val USER_TIMEOUT_ERROR = 105002
            return errorcode != INVALID_USER_ERROR && errorcode != USER_TIMEOUT_ERROR
        }
    }

    /**
     * Passing the view to BasePresenter casts it to BaseContract.View, so the constructor throws
     * if the view does not also implement that type.
     */
    constructor(view: SmartAddCameraContract.View) : super(view as BaseContract.View) {
        this.view = view
    }

    /**
     * Synchronized so that the cloud search Callable's status checks and the timer callbacks go
     * through the same monitor.
     */
    @Synchronized
    fun getSadpSearchStatus(): Int = sadpSearchStatus

    @Synchronized
    fun setRemoteSearchStatus(status: Int) {
        this.remoteSearchStatus = status
    }

    @Synchronized
    fun getRemoteSearchStatus(): Int = remoteSearchStatus

    @Synchronized
    private fun hasSearchTimer(): Boolean = searchTimer != null

    /**
     * An empty SSID returns before any lock is taken or manager is built. Otherwise the multicast
     * lock is held before startConfig runs, and only return codes 1 to 3 are logged.
     */
    fun startSmartConfig( ssid: String?, password: String?) {
        AppLog.info(TAG, "smartConfig开始...")
        if (TextUtils.isEmpty(ssid)) {
            return
        }
        var context: Context? = AppHolder.getApplication()
        gatewayAddress = BaseUtil.getMaskIpAddress(context)
        if (wifiConfigManager == null) {
            wifiConfigManager = OneStepWifiConfigurationManager(context, gatewayAddress)
        }

        //开启多播
        startMulticastLock()
        val ret = wifiConfigManager!!.startConfig(ssid,password)
        when (ret) {
            1 -> {
                AppLog.info(TAG, "正在发送，请稍候...")
            }
            2 -> {
                AppLog.info(TAG, "开始向网关地址: $gatewayAddress 发送数据.")
            }
            3 -> {
                AppLog.info(TAG, "调用发送接口: 参数异常")
            }
        }
    }

    /**
     * Marks SADP as searching (2) after registering the listener and starting the helper's search.
     * It then starts the 90000 ms countdown that drives the inquiries and the delayed cloud
     * search.
     */
    fun startSadpSearch() {
        AppLog.info(TAG, "sadp设备搜索开始...")
        SmartAddCameraHelper.getInstance().setSadpListener(this)
        SmartAddCameraHelper.getInstance().startSearch()
        sadpSearchStatus = 2
        startCountdown(90000L)
    }

    fun startRemoteSearch() {
        AppLog.info(TAG, "云设备搜索开始...")
        // Ticks at or below 60 seconds call this method again and again. This guard keeps a second
        // polling loop from starting while the status is 16.
        if (remoteSearchStatus == 16) {
            AppLog.info(TAG, "已经在云设备搜索中，不需要重复启动云设备搜索")
            return
        }
        remoteSearchStatus = 16
        // Polls every 3 seconds while the status stays 16. If another path resets it to 8, the
        // loop ends and the Callable yields an absent Optional.
        var searchTask = Callable<Optional<RemoteSearchResult>> {
            val result = RemoteSearchResult()
            while (getRemoteSearchStatus() == 16) {
                AppLog.info(TAG, "云设备循环搜索中")
                // Reset on every pass, so -1 remains only when searchDevice returns without
                // throwing.
                result.errorCode = -1
                try {
                    result.device = DeviceRepository.searchDevice(serialFilter).remote()
                } catch (e: ExtraException) {
                    result.errorCode = e.errorCode
                    val obj = e.getObject()
                    // Either exception type may carry the device. Keeping it lets a 102031 result
                    // still report which device was found.
                    if (obj is SearchDeviceInfo) {
                        result.device = obj
                    }
                } catch (e: YSNetSDKException) {
                    result.errorCode = e.errorCode
                    val obj = e.getObject()
                    if (obj is SearchDeviceInfo) {
                        result.device = obj
                    }
                }

                // A hit needs a device plus code -1 or 102031. Setting the status to 32 stops
                // later ticks from restarting the search.
                if (result.device != null && (result.errorCode == -1 || result.errorCode == 102031)) {
                    AppLog.info(TAG, "搜索设备结果：" + JsonUtils.toJson(result))
                    setRemoteSearchStatus(32)
                    //根据显示名称的前缀判断是否支持此设备
                    val serialNo = result.device!!.fullSerial
                    // The support check runs only when both the serial and the model are present.
                    // Otherwise remoteSupported keeps its previous value. The display name is
                    // upper-cased, so a prefix matches regardless of case.
                    if (serialNo != null && result.device!!.model != null) {
                        remoteSupported = false
                        var modelName = result.device!!.displayName
                        if (!TextUtils.isEmpty(modelName)) {
                            for (supportModel in Constants.SUPPORTED_SN_PREFIXES) {
                                if (modelName.toUpperCase().startsWith(supportModel)) {
                                    remoteSupported = true
                                    break
                                }
                            }
                        }
                    }
                    //结束搜索
                    return@Callable Optional.fromNullable(result)
                }
                try {
                    // An interrupted sleep is only printed, and polling continues while the status
                    // is 16.
                    Thread.sleep(3000)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Reached only when the status leaves 16 without a hit.
            Optional.fromNullable(null)
        }
        // The Callable's Optional result is handed to RemoteSearchCallback through the chain built
        // with WorkSchedulers.io and UiSchedulers.mainThread.
        Observable.fromCallable(searchTask)
                .subscribeOn(WorkSchedulers.io())
                .observeOn(UiSchedulers.mainThread())
                .subscribe(RemoteSearchCallback(this))
    }

    /**
     * One holder is reused across loop passes. errorCode -1 means the latest search call did not
     * throw.
     */
    private class RemoteSearchResult {
        var device: SearchDeviceInfo? = null
        var errorCode: Int = -1
    }

    private class RemoteSearchCallback(val presenter: SmartAddCameraPresenter):DefaultObserver<Optional<RemoteSearchResult>>(){
        /**
         * SADP is stopped only if it is still searching (2) and a result exists. For an
         * unsupported device, this shows a toast and finishes the view, which must be an Activity
         * for the cast. Otherwise code -1 goes to onRemoteDeviceFound and 102031 goes to
         * onRemoteDeviceAlreadyAdded.
         */
        override fun onNext(value: Optional<RemoteSearchResult>) {
            //如果remote搜索已经有结果返回,sadp还在搜索的话，就取消sadp搜索
            if (presenter.getSadpSearchStatus() == 2 && value.isPresent) {
                presenter.stopSadpSearch()
            }

            val result = value.orNull()
            result?.let {
                if (it.device != null) {
                    //是否支持此设备
                    if (!presenter.remoteSupported) {
                        presenter.view.showToast(R.string.kNetDvrErrorNoSupport)
                        (presenter.view as Activity).finish()
                        return
                    }
                    when {
                        value.get().errorCode == -1 -> presenter.view.onRemoteDeviceFound(value.get().device!!)
                        value.get().errorCode == 102031 -> presenter.view.onRemoteDeviceAlreadyAdded(value.get().device!!)
                    }
                }
            }
        }

        override fun onError(e: Throwable) {
        }

        override fun onComplete() {
        }
    }

    /**
     * The device's serial is overwritten with serialFilter, but the match test uses fullSerialNo.
     * For example, a full serial of "XY123456789" matches a filter of "123456789".
     */
    override fun onDeviceFound(deviceInfo: SadpDeviceInfo) {
        deviceInfo.deviceSerialNo = this.serialFilter
        this.sadpDevice = deviceInfo
        val fullDeviceSN = deviceInfo.fullSerialNo

        if (TextUtils.isEmpty(fullDeviceSN) || TextUtils.isEmpty(this.serialFilter)) {
            return
        }
        if (fullDeviceSN.contains(this.serialFilter)) {
            AppLog.info(TAG, "sadp搜索到设备..." + JsonUtils.toJson(deviceInfo))
            stopSadpSearch()
            // If the cloud search already has a hit (32), nothing is reported. If it is still
            // polling (16), setting 8 ends its loop after the current pass.
            if ( this.remoteSearchStatus == 32) {
                //代表在即将返回此设备之前，remote在线搜索已经搜索到设备了，不需要再返回
                return
            }
            if (this.remoteSearchStatus == 16) {
                //设备已经找到了，停止云设备搜索
                this.remoteSearchStatus = 8
            }
            // A one-item Observable carries the view callback, built with UiSchedulers.mainThread
            // and WorkSchedulers.computation. The emitted Unit is ignored and only the captured
            // deviceInfo is used.
            Observable.fromCallable(Callable<Any> { Unit }).observeOn(UiSchedulers.mainThread()).subscribeOn(WorkSchedulers.computation()).subscribe(object : Consumer<Any>{
                override fun accept(t: Any) {
                    view.onSadpDeviceFound(deviceInfo)
                }
            })
        }
    }

    /**
     * The lock is reference-counted, so each acquire needs a matching release. Because acquiring
     * happens only while the field is null, repeated startSmartConfig calls add no extra counts.
     */
    private fun startMulticastLock() {
        var application: Application = AppHolder.getApplication()
        if (mMulticastLock == null) {
            var wifiManager = application.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            wifiManager?.let {
                mMulticastLock = it.createMulticastLock("hc_multicate_lock")
                mMulticastLock!!.setReferenceCounted(true)
                mMulticastLock!!.acquire()
            }
        }
    }

    private fun releaseMulticastLock() {
        mMulticastLock?.let {
            it.release()
            mMulticastLock = null
        }
    }

    /**
     * Stops and drops the manager and logs how long the stop took. A later call finds null and
     * only writes the log lines.
     */
    private fun stopConfigOnThread() {
        AppLog.info(TAG, "stopConfigOnThread .cost time start = " + Thread.currentThread())
        val start = System.currentTimeMillis()
        wifiConfigManager?.let {
            it.stopConfig()
            this.wifiConfigManager = null
        }
        val end = System.currentTimeMillis()
        AppLog.info(TAG, "stopConfigOnThread .cost end = " + Thread.currentThread() + ","
                + (end - start) + "ms")
    }

    /**
     * Reached from a SADP match, a cloud hit while SADP is searching, timer expiry and onDestroy.
     * The lock, config and timer steps each do nothing once their field is already null.
     */
    private fun stopSadpSearch() {
        AppLog.info(TAG, "sadp设备搜索停止...")
        sadpSearchStatus = 4
        SmartAddCameraHelper.getInstance().setSadpListener(null)
        releaseMulticastLock()
        stopConfigOnThread()
        countDownTimer?.let{
            it.cancel()
            countDownTimer = null
        }
    }

    /**
     * ConnectDeviceTask runs through subscribeAsync, and a successful result is cast to
     * DeviceInfoExt.
     */
    fun addDevice(serialNo: String?, verifyCode: String?) {
        var observable = Observable.fromCallable(ConnectDeviceTask(serialNo,verifyCode))
        subscribeAsync(observable, object : DefaultObserver<Any>(){
            override fun onComplete() {
            }

            override fun onNext(t: Any) {
                val deviceInfoExt = t as DeviceInfoExt
                view.onAddDeviceSuccess(deviceInfoExt)
            }

            // The code and description come only from the two SDK exception types. Any other
            // exception gives 0 and an empty string, which isRecoverableError accepts, so
            // onRecoverableAddError also fires.
            override fun onError(e: Throwable) {
                var errorCode = 0
                var resultDes = ""
                if (e is YSNetSDKException) {
                    errorCode = e.errorCode
                    resultDes = e.resultDes
                } else if (e is ExtraException) {
                    errorCode = e.errorCode
                    resultDes = e.resultDes
                }

                view.onAddDeviceFail(errorCode, resultDes)
                if (SmartAddCameraPresenter.isRecoverableError(errorCode)) {
                    view.onRecoverableAddError()
                }
            }
        })
    }

    fun startCountdown(millisInFuture: Long) {
        countDownTimer = object : BaseCountDownTimer(millisInFuture) {
            override fun onTick(millisInFuture: Long) {
                countdown = Math.round(millisInFuture / 1000f)
                view.updateCountdown(countdown)
                if (getSadpSearchStatus() == 2) {
                    // For example, inquiries go out at 90, 84, 78 … 6 seconds left; 65 sends none.
                    if (countdown % 6L == 0L) {//countDown统计的是剩余的秒数，所以6指的是剩余的第6秒为6的整数倍的时候
                        SmartAddCameraHelper.inquiry()
                        AppLog.info(TAG, "sadp设备搜索inquiry()问询" + countdown)
                    }
                }
                // The first tick at 60 seconds or fewer starts the cloud search. The status then
                // becomes 16, or 32 after a hit, so later ticks skip this branch.
                if (getRemoteSearchStatus() == 8) {
                    if (countdown <= 60) {
                        AppLog.info(TAG, "remote搜索开始" + countdown)
                        startRemoteSearch()
                    }
                }
            }

            // On expiry, SADP is stopped. A cloud search still polling is ended by setting 8 and
            // reported as a timeout, while an existing hit (32) is left untouched.
            override fun onFinish() {
                AppLog.debug(TAG, "Sadp ConfigDownTime onFinish(),remoteSearchStatus" + "=" + getRemoteSearchStatus())
                stopSadpSearch()
                if (getRemoteSearchStatus() == 16) {
                    setRemoteSearchStatus(8)
                    view.onRemoteSearchTimeout()
                }
            }
        }
        countDownTimer!!.start()
    }

    /**
     * Uses the same monitor as hasSearchTimer, so the checker loop and DismissDialogObserver see
     * the timer cleared.
     */
    @Synchronized
    private fun cancelSearchTimerLocked() {
        searchTimer?.let {
            it.cancel()
            searchTimer = null
        }
    }

    /**
     * Made by the view after onAddDeviceSuccess: sets and starts the two-minute wait, during which
     * DeviceOnlineChecker polls the device until DismissDialogObserver reports it online.
     */
    fun waitDeviceOnline(device: DeviceInfoExt) {
        synchronized(this) {
            searchTimer = WaitCountDownTimer()
            searchTimer!!.start()
        }
        subscribeAsync(Observable.fromCallable(DeviceOnlineChecker(this, device)), DismissDialogObserver(this))
    }

    /**
     * Resetting the cloud status to 8 makes a running poll loop exit after its current sleep.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseMulticastLock()
        stopConfigOnThread()
        stopSadpSearch()
        remoteSearchStatus = 8
    }

    /**
     * A two-minute timer that acts only on expiry. It clears searchTimer, which ends any
     * DeviceOnlineChecker loop, then dismisses the dialog and tells the view the wait timed out.
     */
    inner class WaitCountDownTimer : BaseCountDownTimer {
        override fun onTick(present: Long) {
        }

        constructor( ) : super(120000L){

        }

        override fun onFinish() {
            // wait timeout
            cancelSearchTimerLocked()
            view.dismissWaitingDialog()
            view.onWaitTimeout()
        }
    }

    /**
     * Tries DeviceRepository.addDevice up to 3 times, 2 seconds apart. Thrown exceptions are
     * remembered, and only the last one is rethrown if no attempt yields a device.
     */
    class ConnectDeviceTask :Callable<Any>{
        private val retryNum = 3
        private var serialNo: String?
        private var verifyCode: String?

        constructor(serialNo: String?, verifyCode: String?){
            this.serialNo = serialNo
            this.verifyCode = verifyCode
        }

        override fun call(): Any = connectDevice()


        private fun connectDevice(): DeviceInfoExt {
            var retryTime = retryNum
            var waitDevice: DeviceInfoExt? = null
            var exception: Exception? = null
            // For example, if the first attempt throws and the second returns a device, the loop
            // breaks with a single 2-second wait. Three failures sleep after each attempt,
            // including the last.
            while (retryTime > 0) {
                try {
                    waitDevice = DeviceRepository.addDevice(serialNo, verifyCode).get()
                    if (waitDevice != null) {
                        break
                    }
                } catch (e: Exception) {
                    exception = e
                }
                --retryTime
                Thread.sleep(2000)
            }
            if (waitDevice != null) {
                // A non-blank code is set on the device info and saved through DevPwdUtil under
                // the device serial. A blank or null code saves nothing.
                if (!verifyCode.isNullOrBlank()) {
                    waitDevice.getDeviceInfoEx().setPassword(verifyCode)
                    DevPwdUtil.savePassword(waitDevice.getDeviceSerial(), verifyCode)
                }
                return waitDevice
            } else {
                if (exception != null) {
                    throw exception
                }
                AppLog.error("SmartAddCameraPresenter", "add device unknow error!")
                // Reached when every attempt returned null without throwing.
                throw Exception("unkown error!!!")
            }
        }

    }

    /**
     * Returns true once the device reports online, or false when searchTimer is gone.
     */
    class DeviceOnlineChecker:Callable<Any> {

        private var presenter: SmartAddCameraPresenter
        private var device: DeviceInfoExt
        constructor(presenter: SmartAddCameraPresenter, device: DeviceInfoExt) {
            this.presenter = presenter
            this.device = device
        }

        override fun call(): Any = isDeviceOnline()

        //判断设备是否在线
        private fun isDeviceOnline(): Boolean {
            //等待计时器存在期间一直轮询
            while (presenter.hasSearchTimer()) {
                try {
                    Thread.sleep(5000)
                    // The sleep runs before each query, so the first check happens 5 seconds in.
                    // Interruptions and SDK errors are only printed, and the loop keeps going.
                    val remoteDevice = DeviceManager.getDevice(device.deviceSerial).remote()
                    if (remoteDevice != null && remoteDevice.isOnline()) {
                        return true
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                } catch (e: YSNetSDKException) {
                    e.printStackTrace()
                }

            }
            return false
        }
    }

    /**
     * Always dismisses the waiting dialog. onDeviceOnline fires only while the timer still exists,
     * so a result arriving after WaitCountDownTimer expires is ignored. Afterwards the timer is
     * cleared, which also stops any checker still polling.
     */
    class DismissDialogObserver(private var presenter: SmartAddCameraPresenter) : DefaultObserver<Any>() {
        override fun onComplete() {
        }

        override fun onNext(t: Any) {
            var isDeviceOnline = t as Boolean
            presenter.view.dismissWaitingDialog()
            // 如果已超时, 则不需要后面的操作
            if (isDeviceOnline && presenter.hasSearchTimer()) {
                presenter.view.onDeviceOnline()
            }
            presenter.cancelSearchTimerLocked()
        }

        override fun onError(e: Throwable) {
            presenter.view.dismissWaitingDialog()
        }
    }

}
