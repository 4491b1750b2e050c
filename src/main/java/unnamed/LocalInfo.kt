/*
 * A single instance is set at application start.
 */
package unnamed

import android.content.Context

/**
 * The app's own context and package name.
 */
class LocalInfo private constructor(val context: Context) {
    val packageName: String = context.packageName

    companion object {
        private lateinit var instance: LocalInfo

        fun init(context: Context) {
            instance = LocalInfo(context)
        }

        /**
         * Calling this before init throws, because the lateinit field is still unset.
         */
        fun getInstance(): LocalInfo = instance
    }
}
