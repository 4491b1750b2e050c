/*
 * Wraps the app version that an update check answered with.
 */
package com.hikvision.hikconnect.localmgt.about.update.entity;

public class CheckUpdateEntity {
    public AppInfo appInfo;
}
