package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.widget.Button;

import com.hikvision.hikconnect.localmgt.about.AboutActivity;
import com.ys.yslog.YsLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.CloudServer;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A singleton that outlives each test, which is why setUp must put it back to 0 directly.
     */
    private final AppUpdateChecker.UpdateState state = AppUpdateChecker.UpdateState.INSTANCE;
    private AboutActivity about;

    @Before
    public void setUp() {
        System.clearProperty("standin.data");
        StandIn.INSTANCE.load();
        System.setProperty("cloud.url", CloudServer.INSTANCE.start());
        state.setStateDirect(0);
        // Install permission starts off, so each test that needs it grants it explicitly.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        network(ConnectivityManager.TYPE_WIFI);
        about = Robolectric.setupActivity(AboutActivity.class);
    }

    private void network(int type) {
        // A negative type means no active network, as network(-1) uses.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Allows 10 real seconds, and fails the test at once if the condition never holds.
        assertTrue(RealTime.runUntil(condition, 10));
    }

    /** Offers the data file's version changed by the given replacement. */
    private static void offer(String from, String to) throws Exception {
        File data = File.createTempFile("standin", ".json");
        // Always copies from the original stub file, so each call undoes the replacement from the
        // call before. replace changes nothing, silently, if the text is not found.
        Files.writeString(data.toPath(), Files.readString(new File("stubs/standin.json").toPath()).replace(from, to));
        System.setProperty("standin.data", data.getPath());
        StandIn.INSTANCE.load();
    }

    private Dialog check() throws InterruptedException {
        about.findViewById(R.id.version_update_layout).performClick();
        until(() -> state.getState() != 1);
        // The state changes before the result reaches the screen, so the test waits a little in
        // real time and then runs what has been posted to the main looper.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private void clickDownload(Dialog dialog) throws InterruptedException {
        dialog.findViewById(R.id.btn_active).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void checkOffersTheVersionThenDownloadsAndInstalls() throws Exception {
        // With permission granted, the download click goes straight on without a detour to
        // settings.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Dialog dialog = check();
        assertTrue(dialog.isShowing());
        assertEquals("5.0.0", ((android.widget.TextView) dialog.findViewById(R.id.tv_version_name)).getText().toString());
        assertEquals("Download", ((Button) dialog.findViewById(R.id.btn_active)).getText().toString());
        assertTrue(AppInfo2.getInstance().hasNewVersion());

        clickDownload(dialog);
        // Waits for both the state back to 0 and an install intent started, carrying the
        // package-archive MIME type.
        until(() -> state.getState() == 0 && shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        // After the download, the same check labels the button Install now. Clicking it starts a
        // view intent at once and leaves the state at 0.
        Dialog again = check();
        assertEquals("Install now", ((Button) again.findViewById(R.id.btn_active)).getText().toString());
        clickDownload(again);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(0, state.getState());
    }

    @Test
    public void noNewerOrSkippedVersionToastsLatest() throws Exception {
        // Version code 400 is not newer, so the check only toasts. The next offer restores 500 but
        // sets force to 1, and that too must end in the latest-version toast.
        offer("\"versionCode\": 500", "\"versionCode\": 400");
        check();
        assertEquals("This is the latest version", ShadowToast.getTextOfLatestToast());
        offer("\"force\": \"2\"", "\"force\": \"1\"");
        // Clearing the toasts makes sure the second assertion is about the second check, not the
        // first.
        ShadowToast.reset();
        check();
        assertEquals("This is the latest version", ShadowToast.getTextOfLatestToast());
        assertEquals(0, state.getState());
    }

    @Test
    public void failingRequestCancelsTheCheck() throws Exception {
        // Appending a path the server does not serve makes the check request fail, which must
        // toast and return to idle.
        System.setProperty("cloud.url", CloudServer.INSTANCE.start() + "/missing");
        check();
        assertEquals("Unknown error", ShadowToast.getTextOfLatestToast());
        assertEquals(0, state.getState());
    }

    @Test
    public void clickWhileCheckingOrDownloadingOnlyToasts() {
        // Sets the state directly, with no check running, to show that a click in state 1 or 3
        // only toasts and leaves the state as it was.
        state.setStateDirect(1);
        about.findViewById(R.id.version_update_layout).performClick();
        assertEquals("Checking for updates, please wait", ShadowToast.getTextOfLatestToast());
        state.setStateDirect(3);
        about.findViewById(R.id.version_update_layout).performClick();
        assertEquals("The new version is downloading", ShadowToast.getTextOfLatestToast());
        assertEquals(3, state.getState());
    }

    @Test
    public void installPermissionAndNetworkAreAskedFor() throws Exception {
        // Install permission is off from setUp, so the download click opens the unknown-sources
        // settings page for request code 1.
        clickDownload(check());
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                shadowOf(about).getNextStartedActivityForResult().intent.getAction());
        about.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals("No permission", ShadowToast.getTextOfLatestToast());
        assertEquals(0, state.getState());

        check();
        network(-1);
        // Request code 100 with a result of 0 (PackageManager.PERMISSION_GRANTED) reaches the
        // network check, which fails because network(-1) removed the network. A result of -1
        // (PERMISSION_DENIED) sends the user to settings with request code 1 again.
        about.onRequestPermissionsResult(100, new String[0], new int[]{0});
        assertEquals("The network is not reachable", ShadowToast.getTextOfLatestToast());
        about.onRequestPermissionsResult(100, new String[0], new int[]{-1});
        assertEquals(1, shadowOf(about).getNextStartedActivityForResult().requestCode);
        int toasts = ShadowToast.shownToastCount();
        int checking = state.getState();
        // A result for request code 2 must change nothing: no toast and no state change.
        about.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(checking, state.getState());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // With permission now granted, even a cancelled code-1 result continues to the network
        // check, which toasts exactly once.
        about.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("The network is not reachable", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offWifiAsksBeforeDownloading() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // On a mobile network the download click shows a confirmation dialog; its positive button
        // starts the download.
        network(ConnectivityManager.TYPE_MOBILE);
        clickDownload(check());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }

    @Test
    public void forcedUpdateCancelExitsAndIsLogged() throws Exception {
        offer("\"force\": \"2\"", "\"force\": \"3\"");
        check().findViewById(R.id.btn_cancel).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The last logged event must be 170064, with a label built from the offered version code
        // 500.
        assertEquals(new LogEvent(170064, "version-500"), YsLog.INSTANCE.getEvents().get(YsLog.INSTANCE.getEvents().size() - 1));
    }
}
