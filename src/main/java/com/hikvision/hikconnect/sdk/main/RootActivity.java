package com.hikvision.hikconnect.sdk.main;

import android.app.Activity;

import unnamed.LoadingDialog;

/**
 * Base of the app's screens: one wait dialog that a screen shows while a request runs.
 */
public class RootActivity extends Activity {

    private LoadingDialog waitDialog;

    public void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new LoadingDialog(this);
            waitDialog.setCancelable(false);
        }
        waitDialog.show();
    }

    public void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }
}
