/*
 * Stand-in for the app-update library's download manager base: the app's own downloader
 * extends it and the library's DownloadManager hands it each download.
 */
package com.azhon.appupdate.base;

import unnamed.DownloadListener;

public abstract class BaseHttpDownloadManager {
    public abstract void download(String url, String apkName, DownloadListener listener);
}
