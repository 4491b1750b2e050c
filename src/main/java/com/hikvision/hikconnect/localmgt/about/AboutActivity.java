package com.hikvision.hikconnect.localmgt.about;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hikvision.hikconnect.sdk.constant.Config;
import com.hikvision.hikconnect.sdk.main.RootActivity;
import com.hikvision.hikconnect.sdk.util.Utils;
import com.hikvision.hikconnect.sdk.widget.GroupLayout;
import com.hikvision.hikconnect.sdk.widget.TitleBar;

import java.io.File;

import io.reactivex.disposables.Disposable;

import unnamed.AppInfo2;
import unnamed.R.id;
import unnamed.R.layout;
import unnamed.R.string;
import unnamed.AppSettings;
import unnamed.AppUpdateChecker;
import unnamed.DeviceCapability;
import unnamed.LoadingDialog;
import unnamed.ServerUrls;

/**
 * 关于页面
 */
public class AboutActivity extends RootActivity implements View.OnClickListener {

    private TitleBar titleBar;
    /**
     * Set true at the end of onCreate and false at the start of onDestroy.
     */
    private boolean active;
    // 新版本提示
    private View versionNoticeView;
    // 版本更新
    private TextView versionUpdateTv;

    private TextView copyrightTv;
    private LinearLayout privacyStatementLayout;
    private LinearLayout serviceTermsLayout;
    private ViewGroup openSourceLicenseLayout;
    private TextView securityCertificateTv;
    private GroupLayout servicePrivacyLayout;

    // 保持访问版本更新但还未回应的任务，用于cancel它
    private Disposable updateTask;

    private LoadingDialog loadingDialog = null;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Locks the page to portrait before the superclass sets up the window.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(layout.about_page);
        titleBar = findViewById(id.title_bar);
        TextView versionText = findViewById(id.version_text);
        serviceTermsLayout = findViewById(id.service_terms_layout);
        privacyStatementLayout = findViewById(id.privacy_statement_layout);
        openSourceLicenseLayout = findViewById(id.open_source_license_layout);
        copyrightTv = findViewById(id.copy_right_tv);
        versionNoticeView = findViewById(id.version_notice);
        versionUpdateTv = findViewById(id.tv_version_update);

        String BUILD_DATE = "2020-07-11";
        String[] splitBuild = BUILD_DATE.split("-");
        String buildYear = splitBuild[0];
        String copyrightText = this.getString(string.copyright_txt);
        copyrightTv.setText(copyrightText.replace("******", buildYear));

        securityCertificateTv = findViewById(id.security_certificate_tv);
        if (Config.HIDE_LEGAL_INFO) {
            securityCertificateTv.setVisibility(View.GONE);
        }

        servicePrivacyLayout = findViewById(id.service_privacy_layout);
        if (Config.HIDE_LEGAL_INFO) {
            copyrightTv.setVisibility(View.GONE);
            serviceTermsLayout.setVisibility(View.GONE);
        }

        AppInfo2 appInfo = AppInfo2.getInstance();
        // Without an AppInfo2 instance the label falls back to "New"; otherwise it reads "V" plus
        // versionName, e.g. versionName 4.2.0 shows as V4.2.0.
        if (appInfo != null) {
            versionText.setText("V" + appInfo.versionName);
        } else {
            versionText.setText("New");
        }

        ImageView aboutLogoImage = findViewById(id.about_logo);
        TextView aboutLogoTv = findViewById(id.about_logo_text);
        // The default logo is replaced only when the custom-logo setting is on and logo/logo.png
        // exists under the app root directory; the logo caption is then made visible as well.
        if (AppSettings.CUSTOM_LOGO.get()) {
            File logoFile = new File(AppInfo2.getInstance().rootDir, "/logo/logo.png");
            if (logoFile.exists()) {
                aboutLogoTv.setVisibility(View.VISIBLE);
                aboutLogoImage.setImageDrawable(Drawable.createFromPath(logoFile.getAbsolutePath()));
            }
        }

        loadingDialog = new LoadingDialog(this);
        // Marked non-cancelable once here and reused for every update check.
        loadingDialog.setCancelable(false);

        titleBar.setTitle(string.about_vstone_txt);
        titleBar.setBackListener(new TitleBar.SimpleTitlelBarListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        active = true;

        // Store builds (not the self-update channel, with Google Play available) show the store
        // row; otherwise the in-app update row is shown, so exactly one of the two rows is
        // visible.
        if (!DeviceCapability.isSelfUpdateChannel() && !DeviceCapability.isGooglePlayUnavailable()) {
            findViewById(id.version_update_layout).setVisibility(View.GONE);
            findViewById(id.google_play_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(id.version_update_layout).setVisibility(View.VISIBLE);
            findViewById(id.google_play_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the badge and label pick up any change to hasNewVersion made
        // while the page was not in front.
        refreshVersionUpdate();
    }

    /**
     * 刷新版本更新UI
     */
    void refreshVersionUpdate() {
        // A newer version shows the badge and the update-content text; otherwise the badge is
        // hidden and the plain update label is shown.
        if (AppInfo2.getInstance().hasNewVersion()) {
            versionNoticeView.setVisibility(View.VISIBLE);
            versionUpdateTv.setText(string.update_content_version);
        } else {
            versionNoticeView.setVisibility(View.GONE);
            versionUpdateTv.setText(string.kVersionUpdate);
        }
    }

    @Override
    public void onClick(View v) {
        // The three legal rows open the same web route with back navigation allowed and empty
        // postData; terms and privacy also pass forceTitleRes to fix the title, while the
        // open-source page loads a bundled asset and sets no title.
        if (v.getId() == id.service_terms_layout) {
            ARouter.getInstance().build("/main/common/web")
                    .withString("url", ServerUrls.INSTANCE.getTermsUrl())
                    .withBoolean("cangoBack", true)
                    .withString("postData", "")
                    .withInt("forceTitleRes", string.about_page_service_item)
                    .navigation();
        } else if (v.getId() == id.privacy_statement_layout) {
            ARouter.getInstance().build("/main/common/web")
                    .withString("url", ServerUrls.INSTANCE.getPrivacyUrl())
                    .withBoolean("cangoBack", true)
                    .withString("postData", "")
                    .withInt("forceTitleRes", string.about_page_privacy_statement)
                    .navigation();
        } else if (v.getId() == id.open_source_license_layout) {
            ARouter.getInstance().build("/main/common/web")
                    .withString("url", "file:///android_asset/open_source_licenses/index.htm")
                    .withBoolean("cangoBack", true)
                    .withString("postData", "")
                    .navigation();
        } else if (v.getId() == id.version_update_layout) {
            // 版本更新

            if (AppUpdateChecker.Companion.getInstance().isDownloading()) {
                // 下载中
                Utils.showToast(AppInfo2.getInstance().context, string.upgrade_status_downloading);
                // While a download or a check is already running, a click only shows a toast and
                // starts nothing.
                return;
            } else if (AppUpdateChecker.Companion.getInstance().getState().getState() == 1) {
                // 当前有任务在检查更新
                Utils.showToast(AppInfo2.getInstance().context, string.upgrade_status_waiting);
                return;
            }

            // 存在异步任务则取消任务
            if (updateTask != null && !updateTask.isDisposed()) {
                // Disposing first means at most one update callback stays live for this page.
                updateTask.dispose();
            }
            //检查版本更新
            updateTask = AppUpdateChecker.Companion.getInstance().checkForUpdate(this, false, null, new AppUpdateChecker.UpdateCallback() {
                @Override
                public void onUpdateCancelled() {
                    // A cancelled check shows a generic message and closes the wait dialog without
                    // refreshing the badge.
                    Utils.showToast(AboutActivity.this, string.unknow);
                    dismissWaitDialog();
                }

                @Override
                public void onUpdateChecked(boolean needUpdate) {
                    // Only a check that finds no update reports that the app is current; in both
                    // cases the badge is refreshed from AppInfo2 and the wait dialog closed.
                    if (!needUpdate) {
                        Utils.showToast(AboutActivity.this, string.kAlreadyLatestVersion);
                    }

                    refreshVersionUpdate();
                    dismissWaitDialog();
                }
            });

            // The dialog appears only if checkForUpdate returned a task that is still undisposed;
            // a null or already-disposed task leaves no dialog up.
            if (updateTask != null && !updateTask.isDisposed()) {
                showWaitDialog();
            }
        } else if (v.getId() == id.google_play_layout) {// 跳转Google Play
            // Builds a market intent for this app's own package name, and FLAG_ACTIVITY_NEW_TASK
            // starts the store in its own task.
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(marketIntent);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        active = false;

        // 销毁的时候如果有版本更新任务在启动，则需要取消请求
        if (updateTask != null && !updateTask.isDisposed()) {
            updateTask.dispose();
        }
        super.onDestroy();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to the update checker together with this activity,
        // without filtering by requestCode here.
        AppUpdateChecker.Companion.getInstance().onActivityResult(this, requestCode, resultCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the checker unfiltered, but only the request code and grant
        // results; the permissions array is not passed on.
        AppUpdateChecker.Companion.getInstance().onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
