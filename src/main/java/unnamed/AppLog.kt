/*
 * Thin wrappers over the platform log at info, debug and error levels.
 */
package unnamed

import android.util.Log

object AppLog {
    fun info(tag: String, message: String) = Log.i(tag, message)

    fun debug(tag: String, message: String) = Log.d(tag, message)

    fun error(tag: String, message: String) = Log.e(tag, message)
}
