package com.elnoro.phoenix.ema;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.elnoro.phoenix.ema.view.launch.LaunchActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.koin.core.context.ContextFunctionsKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;

/**
 * The start: runs the app in Robolectric as Android would start it (PhoenixApplication, then the
 * launcher LaunchActivity) against the stub server on this machine, lets it settle, and prints the
 * screen it shows. Not a test: Surefire's default includes do not match it.
 * Argument server=off starts the app with its servers down.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowApp {

    public static void main(String[] args) throws Exception {
        for (String arg : args) {
            if (arg.startsWith("server=")) {
                // A property, not a field: the test runs in Robolectric's own class loader.
                System.setProperty("show.server", arg.substring("server=".length()));
            }
        }
        // Runs only show(), through RobolectricTestRunner, so it gets Robolectric's Android
        // environment and class loader.
        Result result = new JUnitCore().run(Request.method(ShowApp.class, "show"));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Exit code 0 only when show() passed. System.exit also ends threads the app left running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @After
    public void stop() {
        ContextFunctionsKt.stopKoin();
    }

    @Test
    public void show() throws Exception {
        // The connectivity probe asks the stub server too (it answers generate_204).
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(StubServer.DEFAULT_PORT));
        // A device has an ANDROID_ID; Robolectric's settings start without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        // Any value other than "off", or no argument, runs the app with the server.
        boolean serverOn = !"off".equals(System.getProperty("show.server"));
        // Null when off, so the finally block stops only a server that was started.
        StubServer server = serverOn ? StubServer.start(StubServer.DEFAULT_PORT) : null;
        try {
            Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            Activity shown = settle(launch);
            print(shown);
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    /**
     * Runs the main looper while the app works in the background, until it has moved on from the
     * first screen (or shows a dialog) and then stays put for three seconds; thirty seconds at most.
     */
    static Activity settle(Activity start) throws InterruptedException {
        Activity current = start;
        int quiet = 0;
        // 300 rounds of 100 ms is about thirty seconds. quiet counts unchanged rounds, and 30 of
        // them is about three seconds.
        for (int i = 0; i < 300 && quiet < 30; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Activity next = startedActivity(current);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A quiet first screen does not count as settled. The count starts only once another
            // activity or a dialog is showing.
            boolean moved = current != start || dialog != null && dialog.isShowing();
            // Any newly started activity resets the count to 0.
            quiet = next != current || !moved ? 0 : quiet + 1;
            current = next;
            Thread.sleep(100);
        }
        return current;
    }

    /** The activity the given one started, created and resumed as Android would, or the given one. */
    private static Activity startedActivity(Activity activity) {
        // getNextStartedActivity consumes the intent, so each start is followed only once.
        android.content.Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        // An intent without a component, such as a view intent for a link, is not followed, and
        // the current activity stays.
        if (started == null || started.getComponent() == null) {
            return activity;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
            // setup() runs create, start, postCreate, resume and visible, as a launch on a device
            // does.
            return Robolectric.buildActivity(type, started).setup().get();
        } catch (ClassNotFoundException e) {
            // Unchecked, since a started class missing from the classpath leaves nothing sensible
            // to print.
            throw new IllegalStateException(e);
        }
    }

    static void print(Activity activity) {
        // "(finishing)" marks a screen the app is leaving even though no other activity was
        // started.
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void printTexts(View view, String indent) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees print
        // nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank or whitespace-only texts are left out.
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The same indent is passed down, so the output is a flat list, not a tree.
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
