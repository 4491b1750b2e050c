/*
 * Stand-in for the app-update library's installer helper.
 */
package com.azhon.appupdate.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public final class ApkUtil {
    /**
     * Asks the system to install the apk, shared through the app's file provider.
     */
    public static void installApk(Context context, String authorities, File apk) {
        Uri uri = Uri.parse("content://" + authorities + "/" + Uri.encode(apk.getName()));
        context.startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
