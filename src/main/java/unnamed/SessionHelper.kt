/*
 * Ends the app by killing its own process, with no lifecycle callbacks.
 */
package unnamed

import android.os.Process

object SessionHelper {
    /**
     * Ends the app.
     */
    fun exit() {
        Process.killProcess(Process.myPid())
    }
}
