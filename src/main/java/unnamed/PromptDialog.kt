package unnamed

import android.app.AlertDialog
import android.content.Context

object PromptDialog {
    class Builder(context: Context) : AlertDialog.Builder(context) {
        /**
         * Only the buttons close the dialog, so one of their handlers always runs.
         */
        fun configureButtons() {
            setCancelable(false)
        }

        fun configureLayout() {
            setIconAttribute(android.R.attr.alertDialogIcon)
        }
    }
}
