/*
 * Marker interfaces shared by screens; presenters promise only an onDestroy teardown.
 */
package unnamed

interface BaseContract {
    interface Presenter {
        fun onDestroy()
    }

    interface View
}
