/*
 * Checks for an app update, shows a dialog for it, and then either installs a cached APK or
 * downloads a new one. checkForUpdate reads a list of operation entries on a background scheduler;
 * the entries are either prefetched or fetched remotely. It picks the update entry, compares its
 * version code with the installed one and passes the result to the main thread, which opens
 * UpdateDialog. Confirming goes through startUpdate and handleUpdateRequest, which may detour
 * through the unknown-sources settings screen or a permission request; the host activity must
 * forward those results to onActivityResult and onRequestPermissionsResult. All steps share the
 * process-wide UpdateState, whose numeric state blocks a second download while one runs and is
 * reset to 0 when a flow ends or fails.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.widget.Button
import android.widget.TextView
import com.azhon.appupdate.config.UpdateConfiguration
import com.azhon.appupdate.manager.DownloadManager
import com.azhon.appupdate.utils.ApkUtil
import com.azhon.appupdate.utils.LogUtil
import com.google.common.base.Optional
import com.hikvision.hikconnect.localmgt.about.update.entity.AppInfo
import com.hikvision.hikconnect.localmgt.about.update.entity.CheckUpdateEntity
import com.hikvision.hikconnect.sdk.pre.model.hikconvergence.SaasOperationResp
import com.hikvision.hikconnect.sdk.pre.model.hikconvergence.SaasOperationResp.Data
import com.hikvision.hikconnect.sdk.util.FileUtil
import com.hikvision.hikconnect.sdk.util.Utils
import com.mcu.iVMS.base.NetStatusUtil
import com.ys.yslog.YsLog
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.io.File

/**
 * Used as a singleton through getInstance. It is also the download listener given to the download
 * configuration, so the listener callbacks below return the state to 0.
 */
class AppUpdateChecker private constructor() : DownloadListener {

    /**
     * Created lazily in downloadApk and replaced only when the save directory differs; kept so
     * that a running transfer can be detected.
     */
    private var downloader: ApkDownloader? = null
    /**
     * Refers to the single UpdateState object, so every checker and every call sees the same state
     * and info.
     */
    var state = UpdateState

    fun checkForUpdate(
        activity: Activity,
        isForce: Boolean,
        prefetchedData: Data?,
        callback: UpdateCallback?
    ): Disposable? {
        // Without either capability no check starts and null is returned, so the callback is never
        // invoked.
        if (!checkPrerequisites()) return null

        // Marks the check as running. Because the state only moves forward, this does nothing when
        // an update was already found (2) or a download is running (3).
        state.setStateDirect(1)

        // A prefetched entry is wrapped in a one-item list, so both sources emit the same
        // ArrayList<Data> shape that the map step expects.
        val source: Observable<Any> = if (prefetchedData != null) {
            Observable.just<Any>(ArrayList<Data>().apply { add(prefetchedData) })
        } else {
            HikConvergenceRepository.getSaasOperations().rxRemote().flatMap(object : Function<Any, Observable<Any>> {
                override fun apply(t: Any): Observable<Any> {
                    // An absent Optional makes get() throw; that error reaches the error consumer,
                    // which resets the state.
                    return Observable.just<Any>(((t as Optional<*>).get() as SaasOperationResp).data)
                }
            }, false)
        }

        return source
            .subscribeOn(BackgroundSchedulers.background())
            .map(object : Function<Any, Boolean> {
                override fun apply(t: Any): Boolean {
                    // Any other emitted type fails this cast and also ends in the error consumer.
                    val dataList = t as ArrayList<Data>
                    var hasUpdate = false

                    // An empty list leaves hasUpdate false and the state untouched here; the
                    // subscriber resets it.
                    if (dataList.isNotEmpty()) {
                        val updateEntity = CheckUpdateEntity()
                        var updateType = "1"

                        // Only entries of type "1" count, and the last qualifying one wins. For
                        // example, entries with force "2" then "3" leave updateType "3" and the
                        // second entry's app info.
                        for (data in dataList) {
                            if ("1" == data.type) {
                                // Entries whose force value is "1" are skipped, so updateType can
                                // stay "1" only when no type-"1" entry qualified.
                                if ("1" == data.extra.version.force) {
                                    continue
                                }

                                updateType = data.extra.version.force

                                val appInfo = AppInfo()
                                // A non-numeric versionCode throws here and routes to the error
                                // consumer.
                                appInfo.versionCode = data.extra.version.versionCode.toInt()
                                appInfo.versionName = data.entry.title
                                appInfo.downloadUrl = data.entry.url
                                appInfo.updateContent = data.entry.content
                                // The versionSize field is stored as md5. It is later compared
                                // with the digest of the file on disk to decide whether a cached
                                // APK can be installed.
                                appInfo.md5 = data.extra.version.versionSize
                                appInfo.saasId = data.id
                                updateEntity.appInfo = appInfo
                            }
                        }

                        if ("1" != updateType && updateEntity.appInfo != null) {
                            val entity = updateEntity.appInfo
                            val versionCode = entity.versionCode
                            val md5 = updateEntity.appInfo.md5
                            val saasId = updateEntity.appInfo.saasId

                            // Compares the offered code with the installed version code. For
                            // example, 120 offered against 118 installed reports an update, while
                            // an equal or lower value resets to idle.
                            if (versionCode > LocalInfo.getInstance().context.packageManager.getPackageInfo(
                                    LocalInfo.getInstance().packageName,
                                    0
                                ).versionCode
                            ) {
                                AnalyticsLogger.newVersionCode.set(versionCode)

                                // Moves from checking to update-found and stores where the APK
                                // will live: the public Downloads directory, a file name built
                                // from the version name, and an authority built from the
                                // activity's package name, used for install and download.
                                state.setState(2, AppUpdateInfo(
                                    updateEntity,
                                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path,
                                    "SampleApp_${updateEntity.appInfo.versionName}.apk",
                                    "${activity.packageName}.provider",
                                    md5,
                                    updateType,
                                    saasId
                                ))
                                hasUpdate = true
                            } else {
                                state.setState(0, null)
                            }
                        } else {
                            state.setState(0, null)
                        }
                    }

                    return hasUpdate
                }
            })
            .observeOn(UiSchedulers.mainThread())
            .subscribe(
                object : Consumer<Boolean> {
                    override fun accept(hasUpdate: Boolean) {
                        // A destroyed activity gets no dialog and no callback; the state is still
                        // reset.
                        if (!activity.isDestroyed) {
                            if (hasUpdate) {
                                // The dialog reads its data back from the shared state rather than
                                // from this result.
                                showUpdateDialog(this@AppUpdateChecker, activity)
                            } else {
                                state.setState(0, null)
                            }
                            callback?.onUpdateChecked(hasUpdate)
                        } else {
                            state.setState(0, null)
                        }
                    }
                },
                object : Consumer<Throwable> {
                    override fun accept(error: Throwable) {
                        // On failure the callback is notified only when the check was not forced
                        // and the activity is alive; the state is reset in every case.
                        if (!isForce && !activity.isDestroyed) {
                            callback?.onUpdateCancelled()
                        }
                        state.setState(0, null)
                    }
                }
            )
    }

    private fun checkPrerequisites(): Boolean {
        return DeviceCapability.hasCapability() || DeviceCapability.hasExtendedCapability()
    }

    /**
     * Builds UpdateDialog from the stored info. If the state was reset in the meantime and the
     * info is gone, it shows a failure toast instead.
     */
    private fun showUpdateDialog(checker: AppUpdateChecker, activity: Activity) {
        val appInfo = checker.state.getInfo()
        if (appInfo == null) {
            Utils.showToast(activity, R.string.kUpdateCheckFail)
            checker.state.setStateDirect(0)
            return
        }

        val entity = appInfo.updateInfo.appInfo
        val content = entity?.updateContent ?: ""
        val title = entity?.versionName ?: ""
        val downloadPath = appInfo.savedPath + File.separator + appInfo.appName
        val apkFile = File(downloadPath)
        val md5 = FileUtil.getFileMd5(apkFile)

        var buttonText = R.string.common_download

        // An existing file whose MD5 matches the expected value switches the button label from
        // download to install now; handleUpdateRequest repeats the same check.
        if (apkFile.exists() && md5 != null && md5 == checker.state.getInfo()?.md5) {
            buttonText = R.string.update_intstall_now
        }

        val dialog = UpdateDialog(activity, R.style.UpdateDialog, title, content, buttonText)
        dialog.onConfirm = { selectedDialog ->
            if (appInfo.updateType == "3") {
                YsLog.log(LogEvent(170063, appInfo.saasId))
                checker.startUpdate(activity, selectedDialog)
            } else {
                YsLog.log(LogEvent(170061, appInfo.saasId))
                selectedDialog.dismiss()
                checker.startUpdate(activity, null)
            }
        }

        // Cancelling always resets the state. Type "3" calls SessionHelper.exit() without
        // dismissing; other types just close the dialog.
        dialog.onCancel = { selectedDialog ->
            checker.state.setState(0, null)
            if (appInfo.updateType == "3") {
                YsLog.log(LogEvent(170064, appInfo.saasId))
                SessionHelper.exit()
            } else {
                YsLog.log(LogEvent(170062, appInfo.saasId))
                selectedDialog.dismiss()
            }
        }

        // Back presses and outside touches are blocked, so the dialog ends only through its two
        // buttons, which are what reset or advance the state.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * On API 26 and later the app must be allowed to install packages. If it is not, the settings
     * screen opens and the flow resumes in onActivityResult, without the dialog reference.
     */
    private fun startUpdate(activity: Activity, dialog: UpdateDialog?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!activity.packageManager.canRequestPackageInstalls()) {
                openUnknownSourcesSettings(activity)
            } else {
                handleUpdateRequest(activity, dialog)
            }
        } else {
            handleUpdateRequest(activity, dialog)
        }
    }

    /**
     * The host activity must forward request code 100 here. An empty grantResults array counts as
     * denial: on API 26 and later this opens the unknown-sources settings, and on older versions
     * it resets the state.
     */
    fun onRequestPermissionsResult(activity: Activity, permissionRequestCode: Int, grantResults: IntArray) {
        if (permissionRequestCode == 100) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handleUpdateRequest(activity, null)
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    openUnknownSourcesSettings(activity)
                } else {
                    state.setStateDirect(0)
                }
            }
        }
    }

    /**
     * Request code 1 matches openUnknownSourcesSettings. If the permission is still missing after
     * returning, the user gets a toast and the state resets.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int) {
        if (requestCode == 1 && activity.packageManager.canRequestPackageInstalls()) {
            handleUpdateRequest(activity, null)
        } else if (requestCode == 1) {
            Utils.showToast(activity, R.string.no_permission)
            state.setStateDirect(0)
        }
    }

    private fun openUnknownSourcesSettings(activity: Activity) {
        activity.startActivityForResult(
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:${activity.packageName}")),
            1
        )
    }

    /**
     * Steps run in a fixed order: network, running download, stored info, then cached file or
     * download. Each early exit except the running-download one resets the state.
     */
    private fun handleUpdateRequest(activity: Activity, dialog: UpdateDialog?) {
        if (!Utils.isNetworkAvailable(activity)) {
            Utils.showToast(activity, R.string.kErrorNetworkNotReachable)
            state.setStateDirect(0)
            return
        }

        // A running download keeps its state 3, so this exit only shows a toast.
        if (isDownloading()) {
            Utils.showToast(LocalInfo.getInstance().context, R.string.upgrade_status_downloading)
            return
        }

        if (state.getState() >= 3) {
            state.setStateDirect(0)
            dialog?.dismiss()
            return
        }

        val appInfo = state.getInfo()
        if (appInfo == null) {
            Utils.showToast(activity, R.string.kUpdateCheckFail)
            state.setStateDirect(0)
            dialog?.dismiss()
            return
        }

        val apkPath = appInfo.savedPath + File.separator + appInfo.appName
        val apkFile = File(apkPath)
        val md5 = FileUtil.getFileMd5(apkFile)

        // A cached APK whose MD5 matches is installed directly, with no download.
        if (apkFile.exists() && md5 != null && md5 == state.getInfo()?.md5) {
            ApkUtil.installApk(activity, appInfo.authorities, apkFile)
            state.setStateDirect(0)
        } else {
            val entityInfo = appInfo.updateInfo.appInfo
            val downloadUrl = entityInfo.downloadUrl

            // An entry without a download URL cannot be fetched and is reported as a server error.
            if (TextUtils.isEmpty(downloadUrl)) {
                Utils.showToast(LocalInfo.getInstance().context, R.string.kServerError)
                state.setStateDirect(0)
                dialog?.dismiss()
                return
            }

            // On Wi-Fi the download starts directly. Otherwise a prompt asks before using mobile
            // data, and declining resets the state.
            if (NetStatusUtil.isWifiConnected()) {
                downloadApk(activity, downloadUrl, appInfo.appName, appInfo.savedPath, appInfo.authorities)
            } else {
                val promptBuilder = PromptDialog.Builder(activity)
                promptBuilder.setTitle(R.string.kPrompt)
                promptBuilder.setMessage(activity.resources.getString(R.string.net_4g_tip))
                promptBuilder.setPositiveButton(R.string.common_download) { d, _ ->
                    downloadApk(
                        activity,
                        appInfo.updateInfo.appInfo.downloadUrl,
                        appInfo.appName,
                        appInfo.savedPath,
                        appInfo.authorities
                    )
                }
                promptBuilder.setNegativeButton(R.string.kCancel) { d, _ ->
                    d.dismiss()
                    state.setStateDirect(0)
                }
                promptBuilder.configureButtons()
                promptBuilder.configureLayout()
                promptBuilder.create().show()
            }
        }
    }

    /**
     * True only while the state is exactly 3, which downloadApk sets and the listener callbacks
     * clear.
     */
    fun isDownloading(): Boolean = state.getState() == 3

    override fun onDownloading(max: Int, progress: Int) {
        // Float math avoids integer truncation before scaling; for example, progress 512 of max
        // 2048 gives 25.
        val percent = ((progress * 100.0f) / max).toInt()
        LogUtil.d("VersionCheckerV3", "下载中 $percent%")
    }

    override fun onDone(file: File?) {
        // Finishing or failing returns to idle, so later checks and downloads are allowed.
        state.setStateDirect(0)
        LogUtil.d("VersionCheckerV3", "结束 apk->${file?.absolutePath}")
    }

    override fun onError(ex: Exception) {
        state.setStateDirect(0)
        LogUtil.d("VersionCheckerV3", "下载失败")
    }

    override fun onStart() {
        // Empty implementation
    }

    private fun downloadApk(context: Context, url: String, appName: String, savedPath: String, authorities: String) {
        // Reuses the downloader unless the target directory changed, so its isDownloading flag
        // reflects an earlier transfer to the same place.
        if (downloader == null || savedPath != downloader!!.savedPath) {
            downloader = ApkDownloader(LocalInfo.getInstance().context, savedPath)
        }

        // When that downloader is still busy, no second download is started and the state resets.
        if (downloader != null && downloader!!.isDownloading) {
            Utils.showToast(LocalInfo.getInstance().context, R.string.upgrade_status_downloading)
            state.setStateDirect(0)
            return
        }

        // Routes HTTP through the downloader and registers this checker as the listener, so onDone
        // and onError clear state 3.
        val configuration = UpdateConfiguration()
            .setEnableLog(true)
            .setJumpInstallPage(true)
            .setShowNotification(true)
            .setEnableLog(true)
            .setHttpManager(downloader)
            .setShowBgdToast(true)
            .setForcedUpgrade(true)
            .setOnDownloadListener(this)

        // Set before download() so that repeated requests see the download as running.
        state.setStateDirect(3)

        DownloadManager.getInstance(context)
            .setApkName(appName)
            .setSmallIcon(R.drawable.ic_launcher)
            .setApkUrl(url)
            .setConfiguration(configuration)
            .setAuthorities(authorities)
            .download()
    }

    /**
     * onUpdateChecked receives the check result when the activity is alive; onUpdateCancelled
     * comes only from a failed, non-forced check.
     */
    interface UpdateCallback {
        fun onUpdateChecked(hasUpdate: Boolean)
        fun onUpdateCancelled()
    }

    // States: 0 idle, 1 checking, 2 update found, 3 downloading; only moves forward unless reset to 0
    object UpdateState {
        private var currentState = 0
        private var currentInfo: AppUpdateInfo? = null

        /**
         * Passes null info, so the stored info survives any non-zero state change. For example,
         * state 2 with info followed by setStateDirect(3) keeps the info.
         */
        fun setStateDirect(state: Int) {
            setState(state, null)
        }

        /**
         * Synchronized because both the background map step and the main thread write here.
         * Example: from state 2, setState(1, x) is ignored, setState(3, null) keeps the info, and
         * setState(0, null) clears both.
         */
        fun setState(state: Int, info: AppUpdateInfo?) {
            synchronized(this) {
                if (state == 0 || currentState <= state) {
                    currentState = state
                    if (state == 0 || info != null) {
                        currentInfo = info
                    }
                }
            }
        }

        fun getState(): Int {
            synchronized(this) {
                return currentState
            }
        }

        fun getInfo(): AppUpdateInfo? {
            synchronized(this) {
                return currentInfo
            }
        }
    }

    /**
     * savedPath, plus the file separator, plus appName is the APK path used for both the MD5 check
     * and installation; md5 is the expected digest, and updateType selects the dialog's behavior.
     */
    data class AppUpdateInfo(
        val updateInfo: CheckUpdateEntity,
        val savedPath: String,
        val appName: String,
        val authorities: String,
        val md5: String,
        val updateType: String,
        val saasId: String
    )

    /**
     * Neither button closes the dialog by itself; each passes the dialog to its callback, which
     * decides whether to dismiss. The layout must contain the four ids used, or the non-null
     * assertions throw.
     */
    class UpdateDialog(
        context: Context,
        themeResId: Int,
        private val versionName: String,
        private val updateContent: String,
        private val confirmText: Int
    ) : Dialog(context, themeResId) {

        var onConfirm: ((UpdateDialog) -> Unit)? = null
        var onCancel: ((UpdateDialog) -> Unit)? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.app_new_version_dialog)

            findViewById<Button>(R.id.btn_cancel)!!.setOnClickListener {
                onCancel?.invoke(this@UpdateDialog)
            }

            findViewById<Button>(R.id.btn_active)!!.setText(confirmText)
            findViewById<Button>(R.id.btn_active)!!.setOnClickListener {
                onConfirm?.invoke(this@UpdateDialog)
            }

            findViewById<TextView>(R.id.tv_version_name)!!.text = versionName
            findViewById<TextView>(R.id.tv_update_info)!!.text = updateContent
            findViewById<TextView>(R.id.tv_update_info)!!.movementMethod = ScrollingMovementMethod.getInstance()
        }
    }

    companion object {
        @Volatile
        private var instance: AppUpdateChecker? = null

        /**
         * Double-checked locking on the volatile field creates at most one instance, even when
         * several threads make the first call at the same time.
         */
        fun getInstance(): AppUpdateChecker? {
            if (instance == null) {
                synchronized(AppUpdateChecker::class.java) {
                    if (instance == null) {
                        instance = AppUpdateChecker()
                    }
                }
            }
            return instance
        }
    }
}
