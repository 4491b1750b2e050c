package unnamed

import android.content.pm.PackageManager

/**
 * How this build and phone get app updates.
 */
object DeviceCapability {
    /**
     * A build that updates itself rather than through the store.
     */
    @JvmStatic
    fun isSelfUpdateChannel(): Boolean = AppSettings.SELF_UPDATE_CHANNEL.get()

    /**
     * True when the store app is not installed.
     */
    @JvmStatic
    fun isGooglePlayUnavailable(): Boolean = try {
        AppHolder.getApplication().packageManager.getPackageInfo("com.android.vending", 0)
        false
    } catch (e: PackageManager.NameNotFoundException) {
        true
    }

    /**
     * The in-app update may run where the about page shows its row: on the self-update channel,
     * or where the store is missing.
     */
    fun hasCapability(): Boolean = isSelfUpdateChannel()

    fun hasExtendedCapability(): Boolean = isGooglePlayUnavailable()
}
