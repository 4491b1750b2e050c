package unnamed

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Sets up the app-wide holders at start.
 */
class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppHolder.init(this)
        LocalInfo.init(this)
        AppInfo2.init(this)
        ARouter.init(this)
    }
}
