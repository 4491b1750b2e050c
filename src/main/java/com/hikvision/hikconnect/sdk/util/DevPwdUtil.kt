package com.hikvision.hikconnect.sdk.util

import android.content.Context
import unnamed.AppHolder

/**
 * Keeps each device's verify code in the app's preferences, under the device serial.
 */
object DevPwdUtil {
    fun savePassword(serial: String, code: String?) {
        AppHolder.getApplication().getSharedPreferences("device_password", Context.MODE_PRIVATE)
            .edit().putString(serial, code).apply()
    }
}
