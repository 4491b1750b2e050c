/*
 * Stand-in for the analytics log: keeps each event in memory and writes it to the Android log.
 */
package com.ys.yslog

import android.util.Log
import unnamed.LogEvent
import java.util.concurrent.CopyOnWriteArrayList

object YsLog {
    val events = CopyOnWriteArrayList<LogEvent>()

    fun log(event: LogEvent) {
        events.add(event)
        Log.i("YsLog", event.toString())
    }
}
