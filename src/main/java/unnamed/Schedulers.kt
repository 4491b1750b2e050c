/*
 * Named schedulers. The main-thread one posts each task to the main looper, and the others are
 * RxJava's shared pools.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor

object UiSchedulers {
    /**
     * Each task gets a new Handler, but all of them post to the main looper, so tasks run there in
     * posting order.
     */
    private val main = Schedulers.from(Executor { Handler(Looper.getMainLooper()).post(it) })

    fun mainThread(): Scheduler = main
}

object WorkSchedulers {
    fun io(): Scheduler = Schedulers.io()

    fun computation(): Scheduler = Schedulers.computation()
}

object BackgroundSchedulers {
    fun background(): Scheduler = Schedulers.io()
}
