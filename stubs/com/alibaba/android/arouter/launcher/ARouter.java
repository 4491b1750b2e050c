/*
 * Stand-in for the ARouter page router. The served library finds its routes in the app's dex
 * files, which Robolectric does not have; this one finds the activity whose manifest meta-data
 * "route" names the path and starts it with the extras that were given.
 */
package com.alibaba.android.arouter.launcher;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class ARouter {
    private static final ARouter INSTANCE = new ARouter();
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static ARouter getInstance() {
        return INSTANCE;
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    public static final class Postcard {
        private final String path;
        private final Bundle extras = new Bundle();

        Postcard(String path) {
            this.path = path;
        }

        public Postcard withString(String key, String value) {
            extras.putString(key, value);
            return this;
        }

        public Postcard withBoolean(String key, boolean value) {
            extras.putBoolean(key, value);
            return this;
        }

        public Postcard withInt(String key, int value) {
            extras.putInt(key, value);
            return this;
        }

        /**
         * Starts the activity declared for the path; does nothing when no activity declares it.
         */
        public void navigation() {
            ActivityInfo[] activities;
            try {
                activities = application.getPackageManager().getPackageInfo(application.getPackageName(),
                        PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA).activities;
            } catch (PackageManager.NameNotFoundException e) {
                return;
            }
            for (ActivityInfo info : activities) {
                if (info.metaData != null && path.equals(info.metaData.getString("route"))) {
                    application.startActivity(new Intent().setClassName(application, info.name)
                            .putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return;
                }
            }
        }
    }
}
