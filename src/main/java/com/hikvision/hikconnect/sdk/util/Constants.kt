package com.hikvision.hikconnect.sdk.util

object Constants {
    /**
     * Upper-case prefixes of the model names that the smart-add flow supports.
     */
    val SUPPORTED_SN_PREFIXES = arrayOf("DS-", "CS-")
}
