package unnamed

import android.content.Context

/**
 * On/off settings kept in the app's preferences under their names.
 */
enum class AppSettings {
    CUSTOM_LOGO,
    SELF_UPDATE_CHANNEL;

    fun get(): Boolean = AppHolder.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
        .getBoolean(name, false)
}
