/*
 * Stand-in for the app-update library's options, with the setters the app calls.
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
    public boolean jumpInstallPage;
    /** Shows the download's progress as a notification. */
    public boolean showNotification;
    /** Shows a toast when the download goes on in the background. */
    public boolean showBgdToast;
    /** Lets the user not leave the update once it has started. */
    public boolean forcedUpgrade;

    public UpdateConfiguration setEnableLog(boolean enableLog) {
        LogUtil.enabled = enableLog;
        return this;
    }

    public UpdateConfiguration setHttpManager(BaseHttpDownloadManager manager) {
        httpManager = manager;
        return this;
    }

    public UpdateConfiguration setOnDownloadListener(DownloadListener listener) {
        listeners.add(listener);
        return this;
    }

    public UpdateConfiguration setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public UpdateConfiguration setJumpInstallPage(boolean jumpInstallPage) {
        this.jumpInstallPage = jumpInstallPage;
        return this;
    }

    public UpdateConfiguration setShowBgdToast(boolean showBgdToast) {
        this.showBgdToast = showBgdToast;
        return this;
    }

    public UpdateConfiguration setForcedUpgrade(boolean forcedUpgrade) {
        this.forcedUpgrade = forcedUpgrade;
        return this;
    }
}
