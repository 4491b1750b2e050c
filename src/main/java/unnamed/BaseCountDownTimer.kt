package unnamed

import android.os.CountDownTimer

/**
 * A countdown on the main thread that ticks once a second.
 */
abstract class BaseCountDownTimer(millisInFuture: Long) : CountDownTimer(millisInFuture, 1000L)
