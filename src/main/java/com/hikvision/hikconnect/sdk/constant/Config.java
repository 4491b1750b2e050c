package com.hikvision.hikconnect.sdk.constant;

public class Config {
    /**
     * Set for builds that must not show the legal rows (security certificate, copyright, terms).
     */
    public static boolean HIDE_LEGAL_INFO = false;
}
