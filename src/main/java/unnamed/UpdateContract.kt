/*
 * Presenter and view contracts for the update UI; the view reports download progress and shows
 * dialogs.
 */
package unnamed

interface UpdateContract {

    interface UpdatePresenter : BaseContract.Presenter

    interface UpdateView : BaseContract.View {
        fun showProgress(progress: Int)
        fun showDownloadDialog()
        fun dismissDialog()
    }
}
