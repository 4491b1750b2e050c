package com.hikvision.hikconnect.localmgt.about.update.entity;

/**
 * An app version offered for update.
 */
public class AppInfo {
    public int versionCode;
    public String versionName;
    public String downloadUrl;
    public String updateContent;
    public String md5;
    public String saasId;
}
