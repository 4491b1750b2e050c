package unnamed

import android.app.Application

/**
 * The application, for code that has no context of its own.
 */
object AppHolder {
    private lateinit var application: Application

    fun init(application: Application) {
        this.application = application
    }

    @JvmStatic
    fun getApplication(): Application = application
}
