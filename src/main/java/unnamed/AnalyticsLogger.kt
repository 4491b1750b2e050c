package unnamed

import java.util.concurrent.atomic.AtomicInteger

object AnalyticsLogger {
    /**
     * The newest version code that an update check offered; 0 until one does.
     */
    val newVersionCode = AtomicInteger()
}
