package unnamed

import android.content.Context

/**
 * The installed app's version and root directory.
 */
class AppInfo2 private constructor(@JvmField val context: Context) {
    private val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)

    @JvmField
    val versionName: String = packageInfo.versionName ?: ""

    @JvmField
    val rootDir: String = context.filesDir.path

    /**
     * True once an update check has offered a version newer than the installed one.
     */
    fun hasNewVersion(): Boolean = AnalyticsLogger.newVersionCode.get() > packageInfo.versionCode

    companion object {
        private var instance: AppInfo2? = null

        fun init(context: Context) {
            instance = AppInfo2(context)
        }

        @JvmStatic
        fun getInstance(): AppInfo2? = instance
    }
}
