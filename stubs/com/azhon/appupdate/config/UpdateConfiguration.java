/*
 * Stand-in for the app-update library's options, with the letter-named setters the app calls.
 */
package com.azhon.appupdate.config;

import com.azhon.appupdate.base.BaseHttpDownloadManager;
import com.azhon.appupdate.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.DownloadListener;

public class UpdateConfiguration {
    public BaseHttpDownloadManager httpManager;
    public final List<DownloadListener> listeners = new ArrayList<>();
    /** Opens the installer once the download is done. */
    public boolean installWhenDone;
    /** Shows the download's progress as a notification. */
    public boolean showNotification;
    /** Shows a toast when the download goes on in the background. */
    public boolean showBackgroundToast;
    /** Lets the user not leave the update once it has started. */
    public boolean forcedUpgrade;

    /** Turns the library's log on. */
    public UpdateConfiguration a() {
        LogUtil.enabled = true;
        return this;
    }

    public UpdateConfiguration a(BaseHttpDownloadManager manager) {
        httpManager = manager;
        return this;
    }

    public UpdateConfiguration a(DownloadListener listener) {
        listeners.add(listener);
        return this;
    }

    public UpdateConfiguration b() {
        showNotification = true;
        return this;
    }

    public UpdateConfiguration c() {
        installWhenDone = true;
        return this;
    }

    public UpdateConfiguration d() {
        showBackgroundToast = true;
        return this;
    }

    public UpdateConfiguration e() {
        forcedUpgrade = true;
        return this;
    }
}
