/*
 * Holds the quit-visitor button, the become-official button and its tip text in one Group; the
 * constructor only copies the three possibly null references into mutable fields.
 */
package unnamed

import android.widget.Button
import android.widget.TextView
import com.hikvision.hikconnect.localmgt.main.groups.Group

class VisitorButtonGroup(quitVisitorBtn: Button?, becomeOfficialBtn: Button?, becomeOfficialTips: TextView?) : Group() {

    var quitVisitorButton: Button? = null
    var becomeOfficialButton: Button? = null
    var becomeOfficialTips: TextView? = null

    init {
        quitVisitorButton = quitVisitorBtn
        becomeOfficialButton = becomeOfficialBtn
        this.becomeOfficialTips = becomeOfficialTips
    }
}
