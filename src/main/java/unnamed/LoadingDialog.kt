package unnamed

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/**
 * A wait dialog that shows a spinner.
 */
class LoadingDialog(context: Context) : Dialog(context) {
    init {
        setContentView(ProgressBar(context))
    }
}
