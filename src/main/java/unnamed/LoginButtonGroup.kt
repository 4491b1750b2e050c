/*
 * Bundles the login, guest-login and guest-tip views into one Group so their visibility can be
 * switched together.
 */
package unnamed

import android.view.View
import com.hikvision.hikconnect.localmgt.main.groups.Group

class LoginButtonGroup(loginBtn: View?, guestLoginBtn: View?, guestLoginTips: View?) : Group() {

    var loginButton: View? = null
    var guestLoginButton: View? = null
    var guestLoginTips: View? = null

    init {
        loginButton = loginBtn
        guestLoginButton = guestLoginBtn
        this.guestLoginTips = guestLoginTips
    }

    /**
     * Applies one visibility value to all three views; any view that was passed in as null makes
     * this throw.
     */
    fun setAllVisibility(visibility: Int) {
        loginButton!!.visibility = visibility
        guestLoginButton!!.visibility = visibility
        guestLoginTips!!.visibility = visibility
    }
}
