/*
 * The activity lays out a title bar above a web view, then reads its extras and loads the page.
 * onBackPressed chooses between page history and closing, and the title bar's back button goes
 * through it too.
 */
package com.hikvision.hikconnect.sdk.main;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.hikvision.hikconnect.sdk.widget.TitleBar;
import com.hikvision.hikconnect.sdk.widget.WebViewEx;

/**
 * The web page behind the route "/main/common/web": loads the url (posting postData when there is
 * any) under the title forceTitleRes, and with cangoBack the back button first goes back in the
 * page's history.
 */
public class CommonWebActivity extends RootActivity {

    private WebViewEx webView;

    private boolean canGoBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TitleBar titleBar = new TitleBar(this, null);
        webView = new WebViewEx(this, null);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(titleBar);
        // Height 0 with weight 1 makes the web view fill whatever height the title bar leaves.
        page.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(page);

        // Without extras, an empty bundle yields the defaults: no title, no history back and an
        // empty url.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        int titleRes = extras.getInt("forceTitleRes");
        // 0 means no title resource was given, so the title text stays empty.
        if (titleRes != 0) {
            titleBar.setTitle(titleRes);
        }
        canGoBack = extras.getBoolean("cangoBack");
        titleBar.setBackListener(this::onBackPressed);
        String url = extras.getString("url", "");
        String postData = extras.getString("postData", "");
        // An empty postData loads the url plainly; otherwise the string's bytes in the platform
        // default charset are posted.
        if (postData.isEmpty()) {
            webView.loadUrl(url);
        } else {
            webView.postUrl(url, postData.getBytes());
        }
    }

    @Override
    public void onBackPressed() {
        // Both the extra and actual page history are needed; otherwise back closes the screen.
        if (canGoBack && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
