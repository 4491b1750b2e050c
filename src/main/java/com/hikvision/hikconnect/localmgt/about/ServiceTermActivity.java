/*
 * Shows either the service terms or the privacy statement in a portrait web view with a matching
 * title, and closes when the close button is pressed. The choice comes from a boolean intent extra
 * read once in onCreate.
 */
package com.hikvision.hikconnect.localmgt.about;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hikvision.hikconnect.sdk.main.RootActivity;
import com.hikvision.hikconnect.sdk.widget.WebViewEx;

import unnamed.R.id;
import unnamed.R.layout;
import unnamed.R.string;
import unnamed.ServerUrls;

public class ServiceTermActivity extends RootActivity implements View.OnClickListener {

    private TextView registerTv;

    private WebViewEx provisionWebView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(layout.service_term_page);

        Button closeBtn = findViewById(id.close_btn);
        closeBtn.setOnClickListener(this);

        registerTv = findViewById(id.register_tv);

        provisionWebView = findViewById(id.provisiont_wv);

        Intent intent = getIntent();
        // The extra defaults to true, so a caller that sets nothing gets the service terms;
        // passing false switches both the title and the loaded URL to the privacy statement.
        boolean serviceFlag = intent.getBooleanExtra("com.hikvision.hikconnect.EXTRA_FLAG", true);
        // 启用JavaScript脚本
        provisionWebView.getSettings().setJavaScriptEnabled(true);

        registerTv
                .setText(serviceFlag ? string.hc_public_servic_item_text : string.about_page_privacy_statement);
        // 设置WebView加载的网页资源
        provisionWebView.loadUrl(serviceFlag ? ServerUrls.INSTANCE.getTermsUrl() : ServerUrls.INSTANCE.getPrivacyUrl());
    }


    @Override
    public void onClick(View v) {
        // Only the close button is handled; clicks from any other view are ignored.
        if (v.getId() != id.close_btn) {
            return;
        }
        finish();
    }

}
