/*
 * Robolectric tests for the about page, the shared web page and the service terms page, checked
 * through view visibility, texts and the intents each click starts. Settings are written to the
 * same preference file AppSettings reads, the store is faked by registering its package, and
 * newVersionCode is reset before each test. Config.HIDE_LEGAL_INFO is restored in a finally block.
 * openRow clicks a row, takes the started intent and builds CommonWebActivity from it, so the web
 * page tests see the extras the about page actually sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.hikvision.hikconnect.localmgt.about.AboutActivity;
import com.hikvision.hikconnect.localmgt.about.ServiceTermActivity;
import com.hikvision.hikconnect.sdk.constant.Config;
import com.hikvision.hikconnect.sdk.main.CommonWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * The test's application, whose preferences and package manager hold the settings and the
     * faked store.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // newVersionCode is shared static state, and 0 means no update was offered, so each test
        // starts with the badge off.
        AnalyticsLogger.INSTANCE.getNewVersionCode().set(0);
    }

    private static boolean visible(Activity activity, int id) {
        // An absent id returns null and throws, which fails the test.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A depth-first search for a TextView whose text matches exactly. It is needed where, as with
     * the title bar's title, the view has no id.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        // The loop condition stops at once for a view that is not a group, so a leaf is judged
        // only by the first check.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private void setting(AppSettings setting) {
        // commit writes synchronously, so the setting is in place before the next activity reads
        // it.
        app.getSharedPreferences("settings", 0).edit().putBoolean(setting.name(), true).commit();
    }

    private void installStore() {
        // Once com.android.vending is registered, DeviceCapability.isGooglePlayUnavailable returns
        // false.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
    }

    @Test
    public void aboutShowsVersionCopyrightAndLegalRows() {
        // With default settings, the legal rows show and the logo caption stays hidden.
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("V4.2.0", text(about, R.id.version_text));
        assertEquals("Copyright © 2020 All rights reserved.", text(about, R.id.copy_right_tv));
        assertTrue(visible(about, R.id.security_certificate_tv) && visible(about, R.id.service_terms_layout));
        assertEquals(View.GONE, about.findViewById(R.id.about_logo_text).getVisibility());
    }

    @Test
    public void hiddenLegalInfoHidesCertificateCopyrightAndTerms() {
        // The flag is public and static, so it is reset in finally to keep other tests on the
        // default.
        Config.HIDE_LEGAL_INFO = true;
        try {
            AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
            assertEquals(View.GONE, about.findViewById(R.id.security_certificate_tv).getVisibility());
            assertEquals(View.GONE, about.findViewById(R.id.copy_right_tv).getVisibility());
            assertEquals(View.GONE, about.findViewById(R.id.service_terms_layout).getVisibility());
            // The privacy row is not among the rows the flag hides.
            assertTrue(visible(about, R.id.privacy_statement_layout));
        } finally {
            Config.HIDE_LEGAL_INFO = false;
        }
    }

    @Test
    public void customLogoShowsWithItsCaption() throws Exception {
        setting(AppSettings.CUSTOM_LOGO);
        File logo = new File(app.getFilesDir(), "logo/logo.png");
        logo.getParentFile().mkdirs();
        // Both the setting and a decodable 4x4 PNG under files/logo are in place before the
        // activity starts.
        try (FileOutputStream out = new FileOutputStream(logo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertTrue(visible(about, R.id.about_logo_text));
    }

    @Test
    public void badgeFollowsNewVersionOnResume() {
        // Built through a controller so that the same activity can be paused and resumed later.
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity about = controller.get();
        assertEquals(View.GONE, about.findViewById(R.id.version_notice).getVisibility());
        assertEquals("Version update", text(about, R.id.tv_version_update));
        // The badge and text are checked again only after pause and resume, where the screen is
        // expected to reread the offered version.
        AnalyticsLogger.INSTANCE.getNewVersionCode().set(500);
        controller.pause().resume();
        assertTrue(visible(about, R.id.version_notice));
        assertEquals("New version available", text(about, R.id.tv_version_update));
    }

    @Test
    public void exactlyOneOfStoreAndUpdateRowsShows() {
        // With no store and no setting, the in-app update row shows instead of the store row.
        AboutActivity withoutStore = Robolectric.setupActivity(AboutActivity.class);
        assertTrue(visible(withoutStore, R.id.version_update_layout));
        assertEquals(View.GONE, withoutStore.findViewById(R.id.google_play_layout).getVisibility());

        installStore();
        // Each setupActivity builds a fresh screen, so it picks up the store installed just
        // before.
        AboutActivity storeBuild = Robolectric.setupActivity(AboutActivity.class);
        assertTrue(visible(storeBuild, R.id.google_play_layout));
        assertEquals(View.GONE, storeBuild.findViewById(R.id.version_update_layout).getVisibility());

        // With the self-update setting, the update row returns even though the store is installed.
        setting(AppSettings.SELF_UPDATE_CHANNEL);
        AboutActivity selfUpdating = Robolectric.setupActivity(AboutActivity.class);
        assertTrue(visible(selfUpdating, R.id.version_update_layout));
        assertEquals(View.GONE, selfUpdating.findViewById(R.id.google_play_layout).getVisibility());
    }

    @Test
    public void storeRowOpensTheMarketInANewTask() {
        installStore();
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        about.findViewById(R.id.google_play_layout).performClick();
        // Takes the newest intent the shadow application recorded.
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.hikvision.hikconnect", market.getDataString());
        // Tested as a bitmask, because other flags may be set as well.
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private CommonWebActivity openRow(int row) {
        Robolectric.setupActivity(AboutActivity.class).findViewById(row).performClick();
        Intent route = shadowOf(app).getNextStartedActivity();
        // The row's route must resolve to CommonWebActivity; the same intent then starts it with
        // the about page's extras.
        assertEquals(CommonWebActivity.class.getName(), route.getComponent().getClassName());
        return Robolectric.buildActivity(CommonWebActivity.class, route).setup().get();
    }

    private static WebView webView(Activity activity) {
        // Follows CommonWebActivity's layout: the content frame holds the LinearLayout, whose
        // child at index 1 is the web view after the title bar.
        return (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
    }

    @Test
    public void legalRowsOpenTheWebPageWithTitleAndUrl() {
        CommonWebActivity terms = openRow(R.id.service_terms_layout);
        assertTrue(shows(terms.getWindow().getDecorView(), "Service terms"));
        // The shadowed web view reports the last url it loaded, so getUrl shows what the extras
        // asked for.
        assertEquals(ServerUrls.INSTANCE.getTermsUrl(), webView(terms).getUrl());

        CommonWebActivity privacy = openRow(R.id.privacy_statement_layout);
        assertTrue(shows(privacy.getWindow().getDecorView(), "Privacy statement"));
        assertEquals(ServerUrls.INSTANCE.getPrivacyUrl(), webView(privacy).getUrl());

        CommonWebActivity licences = openRow(R.id.open_source_license_layout);
        // The licences page loads from the app's bundled assets.
        assertEquals("file:///android_asset/open_source_licenses/index.htm", webView(licences).getUrl());
    }

    @Test
    public void webPageBackGoesBackInHistoryFirst() {
        CommonWebActivity page = openRow(R.id.service_terms_layout);
        // Faked history makes canGoBack true; with the terms row's cangoBack extra, back then goes
        // back in the page instead of closing.
        shadowOf(webView(page)).setCanGoBack(true);
        // The click reaches onBackPressed through the title bar's listener.
        page.findViewById(R.id.title_back).performClick();
        assertEquals(1, shadowOf(webView(page)).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(webView(page)).setCanGoBack(false);
        // With no history left, back falls through to the default and finishes the activity.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void serviceTermsShowTermsOrPrivacyAndClose() {
        ServiceTermActivity terms = Robolectric.setupActivity(ServiceTermActivity.class);
        // Without the extra, the terms page shows the terms of service.
        assertEquals("Terms of service", text(terms, R.id.register_tv));
        assertEquals(ServerUrls.INSTANCE.getTermsUrl(), ((WebView) terms.findViewById(R.id.provisiont_wv)).getUrl());
        terms.findViewById(R.id.close_btn).performClick();
        assertTrue(terms.isFinishing());

        Intent privacyIntent = new Intent(app, ServiceTermActivity.class)
                .putExtra("com.hikvision.hikconnect.EXTRA_FLAG", false);
        ServiceTermActivity privacy = Robolectric.buildActivity(ServiceTermActivity.class, privacyIntent).setup().get();
        assertEquals("Privacy statement", text(privacy, R.id.register_tv));
        assertEquals(ServerUrls.INSTANCE.getPrivacyUrl(), ((WebView) privacy.findViewById(R.id.provisiont_wv)).getUrl());
    }
}
