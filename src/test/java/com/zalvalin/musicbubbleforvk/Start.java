/*
 * Runs the app on a desktop JVM and prints what its screen shows, using JUnitCore to get
 * Robolectric's Android environment. main runs the single start test, prints any failure traces
 * and exits with 0 on success or 1 otherwise. start brings up the loopback server without
 * resetting singletons, builds MainActivity, and lets about one second of both real and looper
 * time pass. It then prints the window's text, followed by any dialog that is showing.
 */
package com.zalvalin.musicbubbleforvk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalvalin.musicbubbleforvk.ui.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app as Android would, with Robolectric as the host and the replacement VK
 * server from stubs/ on loopback, and prints what the screen shows. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code lets a caller tell a failed start from a good one.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        TestHost.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Screens reveal their views after a short delay on a background timer.
        for (int i = 0; i < 20; i++) {
            // Both clocks advance in 50 ms steps, twenty times: the sleep lets real-time timers
            // fire, and idleFor runs the work they post to the main looper.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        System.out.println("== Screen");
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // An invisible view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Button text is bracketed so buttons stand apart from labels; TextViews with empty
            // text print nothing.
            System.out.println((view instanceof Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
