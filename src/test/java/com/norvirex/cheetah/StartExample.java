/*
 * Walks the app from its launcher activity onward, screen by screen. Each pass builds the activity
 * named by the last started intent. It then gives the activity up to QUIET_SECONDS rounds, each
 * with a second of looper time and a short real pause for background threads. The first newly
 * started intent ends the wait, and the screen's visible text is printed before the next pass.
 * When a screen starts nothing within those rounds, intent stays null and the walk ends.
 */
package com.norvirex.cheetah;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import testsupport.Host;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in starting the app: it grants the manifest's permissions, sets the device's
 * position, launches the launcher activity, and creates each activity the app starts, printing
 * every screen it shows. It stops once the app has started nothing new for a while.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * Each round moves the looper on by one second, so five rounds give each screen about five
     * seconds of looper time to start the next one.
     */
    private static final int QUIET_SECONDS = 5;

    @Test
    public void start() throws Exception {
        // startServer throws IllegalStateException when it cannot start a server; the run then
        // goes on, printing the message.
        try {
            Host.startServer();
        } catch (IllegalStateException e) {
            System.out.println("Using the stand-in server already running: " + e.getMessage());
        }
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packageManager = app.getPackageManager();
        // requestedPermissions lists every permission the manifest asks for, and granting them all
        // means no runtime permission check stops the walk.
        Host.grantPermissions(packageManager.getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Host.setDeviceLocation(12.9716, 77.5946);

        // getLaunchIntentForPackage returns null when the package has no launcher activity, in
        // which case the loop never runs.
        Intent intent = packageManager.getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            intent = null;
            for (int second = 0; second < QUIET_SECONDS && intent == null; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // The real sleep gives network threads time to answer, and the following idle
                // delivers what they posted to the main looper.
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // Printing after the wait includes text that arrived from answers while the screen
            // waited.
            printScreen(activity);
        }
    }

    private static void printScreen(Activity activity) {
        StringBuilder text = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), text);
        System.out.println("== " + activity.getClass().getSimpleName() + text);
    }

    private static void collectText(View view, StringBuilder text) {
        // A view that is not visible hides its whole subtree, so the recursion stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are skipped, so only text that shows is printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
