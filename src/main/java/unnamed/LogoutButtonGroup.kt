/*
 * Wraps the single logout button in a Group, with no behavior of its own.
 */
package unnamed

import android.widget.Button
import com.hikvision.hikconnect.localmgt.main.groups.Group

class LogoutButtonGroup(logoutButton: Button?) : Group() {

    var logoutButton: Button? = null

    init {
        this.logoutButton = logoutButton
    }
}
