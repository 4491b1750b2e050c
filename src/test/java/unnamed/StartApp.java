/*
 * Runs the app as one scripted JUnit test and prints the visible views after every step. screens
 * is a stack of the opened activities: open pushes one, and print pushes each in-app activity the
 * app has started. print also pops any that are finishing, so the top is always the screen the
 * next step acts on. run interprets a step and then settles for one real second. The script ends
 * early once no screen is left or the process has been killed.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import standin.CloudServer;

/**
 * Starts the app under Robolectric, as the phone would: the cloud stand-in on this machine, the
 * activity -Dstart.activity with the intent extras -Dstart.extras (key=value,...), then each step
 * of -Dstart.clicks in turn: a view id to click (in the dialog on top, else in the screen), "back",
 * "wait:SECONDS", or "result:ok" / "result:cancel" to answer the screen's last request for a
 * result. -Dstart.network (wifi, mobile or none), -Dstart.settings (AppSettings names to turn on)
 * and -Dstart.installed (package names) set up the phone. After each step it prints what shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Top of the stack is the current screen; clicks, back and result steps all go to
     * screens.peek().
     */
    private final Deque<Activity> screens = new ArrayDeque<>();
    /**
     * Count of toasts already printed, so each step prints only a toast that is new since the last
     * step. If several appear in one step, only the latest text is printed.
     */
    private int toastsSeen;

    private static List<String> list(String property) {
        String value = System.getProperty(property, "");
        // The empty check matters because "".split(",") gives one empty string, which would run as
        // a step with an empty view id.
        return value.isEmpty() ? List.of() : Arrays.asList(value.split(","));
    }

    @Test
    public void start() throws Exception {
        System.setProperty("cloud.url", CloudServer.INSTANCE.start());
        Application app = RuntimeEnvironment.getApplication();
        String network = System.getProperty("start.network", "wifi");
        // "none" leaves no active network at all. Any value other than "wifi" or "none" gives a
        // connected mobile network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                network.equals("none") ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        network.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
                        0, true, NetworkInfo.State.CONNECTED));
        // Each listed setting name is stored as true. commit() writes synchronously, so the values
        // are in place before the activity is created.
        SharedPreferences.Editor settings = app.getSharedPreferences("settings", 0).edit();
        for (String setting : list("start.settings")) {
            settings.putBoolean(setting, true);
        }
        settings.commit();
        // Each package is registered with only its name set, which is enough for lookups by
        // package name.
        for (String name : list("start.installed")) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }

        Intent intent = new Intent(app, Class.forName(System.getProperty("start.activity",
                "com.hikvision.hikconnect.localmgt.about.AboutActivity")));
        for (String extra : list("start.extras")) {
            // The split is at the first '='. For example, "url=a=b" yields key "url" and value
            // "a=b". An entry with no '=' makes substring throw.
            String key = extra.substring(0, extra.indexOf('='));
            String value = extra.substring(extra.indexOf('=') + 1);
            // Only the exact strings true and false become boolean extras; anything else, digits
            // included, stays a string.
            if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        open(intent);
        settle(1);
        print("start");
        for (String step : list("start.clicks")) {
            // Checked before each step because an earlier step may have closed the last screen or
            // killed the process.
            if (screens.isEmpty() || ShadowProcess.wasKilled(Process.myPid())) {
                return;
            }
            run(step);
            print(step);
        }
    }

    private void open(Intent intent) {
        screens.push(Robolectric.buildActivity(loadActivity(intent), intent).setup().get());
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> loadActivity(Intent intent) {
        try {
            // The activity class comes from the intent's component, so only explicit intents can
            // be opened.
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void run(String step) throws InterruptedException {
        Activity screen = screens.peek();
        if (step.equals("back")) {
            // The screen is not popped here; print pops it once it reports itself finishing.
            screen.onBackPressed();
        } else if (step.startsWith("wait:")) {
            settle(Integer.parseInt(step.substring(5)));
            // Returns before the final settle so that a wait lasts exactly the given seconds.
            return;
        } else if (step.startsWith("result:")) {
            // Takes the oldest pending request off Robolectric's queue, so each result step
            // answers a different request.
            ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
            if (request == null) {
                System.out.println("no request for a result");
                return;
            }
            boolean ok = step.equals("result:ok");
            // An ok answer also grants install permission, so a screen that sent the user to that
            // settings page sees the permission when it checks again.
            if (ok) {
                shadowOf(screen.getPackageManager()).setCanRequestPackageInstalls(true);
            }
            shadowOf(screen).receiveResult(request.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        } else {
            // Looks up the name among the app's ids first, then among the platform's android ids.
            int id = screen.getResources().getIdentifier(step, "id", screen.getPackageName());
            if (id == 0) {
                id = screen.getResources().getIdentifier(step, "id", "android");
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog wins only when it is showing and actually holds the view; otherwise the
            // id is looked up in the screen.
            View view = dialog != null && dialog.isShowing() && dialog.findViewById(id) != null
                    ? dialog.findViewById(id) : screen.findViewById(id);
            if (view == null) {
                System.out.println("no view " + step);
                return;
            }
            view.performClick();
        }
        settle(1);
    }

    private static void settle(int seconds) throws InterruptedException {
        // The condition never holds, so this always runs the full number of seconds, moving the
        // looper in 100 ms slices.
        RealTime.runUntil(() -> false, seconds);
    }

    private void print(String step) {
        System.out.println("== after " + step);
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        // Drains every intent started since the last step. Only explicit intents into the app's
        // own package are opened as new screens; others, such as implicit ones, are only printed.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("started: " + started);
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                open(started);
            }
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (ShadowProcess.wasKilled(Process.myPid())) {
            System.out.println("app exited");
            return;
        }
        // Pops every finishing screen from the top, so a step that closes several screens in a row
        // is handled at once.
        while (!screens.isEmpty() && screens.peek().isFinishing()) {
            System.out.println("closed: " + screens.pop().getClass().getSimpleName());
        }
        if (screens.isEmpty()) {
            return;
        }
        System.out.println("screen: " + screens.peek().getClass().getSimpleName());
        printViews(screens.peek().getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + dialog.getClass().getSimpleName());
            printViews(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void printViews(View view, String indent) {
        // Returning here also skips the whole subtree, so children of a hidden group are never
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only positive ids with resources get a name prefix; idName turns a lookup failure into
        // no prefix.
        String id = view.getId() > 0 && view.getResources() != null ? idName(view) : "";
        // Button is tested before TextView because a Button is also a TextView and would otherwise
        // print without brackets.
        if (view instanceof WebView) {
            System.out.println(indent + id + "web page: " + ((WebView) view).getUrl());
        } else if (view instanceof Button && ((Button) view).getText().length() > 0) {
            System.out.println(indent + id + "[" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + id + ((TextView) view).getText());
        } else if (!id.isEmpty() && view.hasOnClickListeners()) {
            System.out.println(indent + id + "(clickable)");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static String idName(View view) {
        try {
            // getResourceEntryName throws for ids that match no resource, such as ids made at
            // runtime; that is why the RuntimeException is caught.
            return view.getResources().getResourceEntryName(view.getId()) + ": ";
        } catch (RuntimeException e) {
            return "";
        }
    }
}
