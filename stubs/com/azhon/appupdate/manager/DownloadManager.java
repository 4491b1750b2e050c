/*
 * Stand-in for the app-update library's entry point: collects the apk's name, url and options,
 * and download() hands the download to the configured http manager, telling every listener how it goes
 * and opening the installer when done if the options ask for it.
 */
package com.azhon.appupdate.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.utils.ApkUtil;

import java.io.File;

import unnamed.DownloadListener;

public class DownloadManager {
    private final Context context;
    private String apkName;
    private int smallIcon;
    private String url;
    private UpdateConfiguration configuration = new UpdateConfiguration();
    private String authorities;

    private DownloadManager(Context context) {
        this.context = context;
    }

    /**
     * Returns a new manager on every call, unlike the library, whose getInstance keeps one shared
     * manager.
     */
    public static DownloadManager getInstance(Context context) {
        return new DownloadManager(context);
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public DownloadManager setApkUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadManager setConfiguration(UpdateConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public DownloadManager setAuthorities(String authorities) {
        this.authorities = authorities;
        return this;
    }

    /**
     * Passes the url straight to the http manager, with no service and no notification, so the
     * small icon is never used. The library instead runs the download in a service that shows a
     * notification.
     */
    public void download() {
        final Handler main = new Handler(Looper.getMainLooper());
        configuration.httpManager.download(url, apkName, new DownloadListener() {
            @Override
            public void onStart() {
                for (DownloadListener listener : configuration.listeners) listener.onStart();
            }

            @Override
            public void onDownloading(int max, int progress) {
                for (DownloadListener listener : configuration.listeners) listener.onDownloading(max, progress);
            }

            @Override
            public void onDone(File file) {
                for (DownloadListener listener : configuration.listeners) listener.onDone(file);
                if (configuration.jumpInstallPage) main.post(() -> ApkUtil.installApk(context, authorities, file));
            }

            @Override
            public void onError(Exception ex) {
                for (DownloadListener listener : configuration.listeners) listener.onError(ex);
            }
        });
    }
}
