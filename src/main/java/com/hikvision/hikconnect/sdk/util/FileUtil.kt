package com.hikvision.hikconnect.sdk.util

import java.io.File
import java.security.MessageDigest

object FileUtil {
    /**
     * The file's MD5 as 32 lower-case hex digits, or null when the file does not exist.
     */
    fun getFileMd5(file: File): String? {
        if (!file.isFile) return null
        val digest = MessageDigest.getInstance("MD5").digest(file.readBytes())
        return digest.joinToString("") { "%02x".format(it) }
    }
}
