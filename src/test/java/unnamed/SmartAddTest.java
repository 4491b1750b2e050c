package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hikvision.hikconnect.add.netconnect.SmartAddCameraActivity;
import com.hikvision.hikconnect.add.netconnect.SmartAddCameraPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.CloudServer;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SmartAddTest {

    @Before
    public void setUp() {
        // Clearing the data-file property before loading stops a file chosen by an earlier test
        // (UpdateTest.offer sets one) from carrying over into this one.
        System.clearProperty("standin.data");
        StandIn.INSTANCE.load();
        // The URL returned by the started server is published as the cloud.url system property,
        // where the screen's cloud calls read it.
        System.setProperty("cloud.url", CloudServer.INSTANCE.start());
    }

    /**
     * setup() carries the activity through create, start and resume. The controller is returned
     * rather than the activity so that destroyStopsTheCountdown can drive the later lifecycle
     * steps itself.
     */
    private static ActivityController<SmartAddCameraActivity> start(String serial, String code, String ssid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartAddCameraActivity.class)
                .putExtra("serial", serial).putExtra("verifyCode", code)
                .putExtra("ssid", ssid).putExtra("password", "secret123");
        return Robolectric.buildActivity(SmartAddCameraActivity.class, intent).setup();
    }

    private static String status(SmartAddCameraActivity activity) {
        // Depends on the layout: the content view's first child must be a ViewGroup whose first
        // child is the status TextView, or the casts fail.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) scroll.getChildAt(0)).getText().toString();
    }

    /** Runs the app for up to the given real seconds, until the status shows the text. */
    private static boolean waitFor(SmartAddCameraActivity activity, String text, int seconds) throws InterruptedException {
        // RealTime checks the condition, sleeps 100 ms, and idles the main looper 100 ms. A budget
        // of 3 seconds therefore gives 30 polls.
        return RealTime.runUntil(() -> status(activity).contains(text), seconds);
    }

    @Test
    public void cameraGetsWifiIsFoundAddedAndComesOnline() throws Exception {
        SmartAddCameraActivity activity = start("D12345678", "ABCDEF", "HomeWifi").get();
        assertTrue(waitFor(activity, "Found on the network: DS-2CD1023G0-I20200101AAWRD12345678", 3));
        assertTrue(waitFor(activity, "Added D12345678", 3));
        assertTrue(waitFor(activity, "The camera is online", 9));
        // A successful add must leave the verify code stored under the serial in the
        // device_password preferences.
        assertEquals("ABCDEF", activity.getSharedPreferences("device_password", 0).getString("D12345678", null));
    }

    @Test
    public void withoutSsidNothingJoinsAndTheCloudSearchTimesOut() throws Exception {
        SmartAddCameraActivity activity = start("D12345678", "ABCDEF", "").get();
        // Only looper time passes here, with no real wait. At 31 s the status must read "60 s
        // left", and after 60 s more (91 in all) it must report the timeout.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(StandIn.INSTANCE.camerasOnWifi().isEmpty());
        assertTrue(status(activity).contains("60 s left"));
        assertFalse(status(activity).contains("Found"));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(status(activity).contains("The camera was not found in time"));
    }

    @Test
    public void cloudSearchReportsFoundAlreadyAddedAndUnsupported() throws Exception {
        StandIn.INSTANCE.sendWifi("HomeWifi", "secret123");
        SmartAddCameraActivity activity = start("", "", "").get();
        // Two presenters on one activity, each filtered to one serial, report into the same
        // status. The test then expects a find for one serial and an already-added report for the
        // other.
        for (String serial : new String[]{"D12345678", "E87654321"}) {
            SmartAddCameraPresenter presenter = new SmartAddCameraPresenter(activity);
            presenter.setSerialFilter(serial);
            presenter.startRemoteSearch();
        }
        assertTrue(waitFor(activity, "Found by the cloud: DS-2CD1023G0-I", 3));
        assertTrue(waitFor(activity, "CS-C6N is already on an account", 3));

        SmartAddCameraPresenter presenter = new SmartAddCameraPresenter(activity);
        presenter.setSerialFilter("F11223344");
        presenter.startRemoteSearch();
        // An unsupported device must close the screen; the finishing flag is polled in real time
        // for up to 3 seconds.
        assertTrue(RealTime.runUntil(activity::isFinishing, 3));
        assertEquals("This device is not supported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongVerifyCodeFailsAfterThreeTriesAsRecoverable() throws Exception {
        SmartAddCameraActivity activity = start("D12345678", "WRONG1", "HomeWifi").get();
        // Nine real seconds leave room for all three tries with the wrong code before the failure
        // shows.
        assertTrue(waitFor(activity, "Adding failed: 102030 wrong verify code", 9));
        assertTrue(waitFor(activity, "Check the camera and try again", 1));
        assertFalse(SmartAddCameraPresenter.isRecoverableError(102032));
    }

    @Test
    public void onlineWaitTimesOut() throws Exception {
        SmartAddCameraActivity activity = start("D12345678", "ABCDEF", "HomeWifi").get();
        assertTrue(waitFor(activity, "Added D12345678", 3));
        // Jumps 121 s of looper time past the online wait. The following 7 s real wait then proves
        // the online message never replaces the timeout.
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        assertTrue(status(activity).contains("The camera did not come online in time"));
        assertFalse(waitFor(activity, "The camera is online", 7));
    }

    @Test
    public void destroyStopsTheCountdown() throws Exception {
        // An empty SSID keeps the countdown running with no camera ever found, so only the
        // countdown can change the status.
        ActivityController<SmartAddCameraActivity> controller = start("D12345678", "ABCDEF", "");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String before = status(controller.get());
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(91, TimeUnit.SECONDS);
        // An unchanged status after 91 s of looper time means no timer callback touched the view
        // once the activity was destroyed.
        assertEquals(before, status(controller.get()));
    }
}
