/*
 * Runs Main under Robolectric as one JUnit test and reports on stdout, for a caller that reads
 * printed lines rather than assertions; each click is followed by draining WORKER and the main
 * looper, so the toast it caused is already visible when it is read.
 */
package com.gmail.take4555.mobileconnector;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Starts Main as its host does, prints its buttons, then presses those named in -Dpress. */
@RunWith(RobolectricTestRunner.class)
public class MainLauncher {
    @Test
    public void start() throws Exception {
        // Sends android.util.Log output to stdout, so the app's log lines appear among the printed
        // results.
        ShadowLog.stream = System.out;
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The content frame's first child is the activity's root layout; every child is cast to
        // Button, so any other view there throws ClassCastException.
        ViewGroup layout = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            System.out.println("Button: " + ((Button) layout.getChildAt(i)).getText());
        }
        String press = System.getProperty("press", "");
        // An unset or empty property presses nothing, because "".split(",") would yield one empty
        // label.
        for (String label : press.isEmpty() ? new String[0] : press.split(",")) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                Button button = (Button) layout.getChildAt(i);
                // Labels are trimmed, so "HIPRI, MMS" matches both; a label listed twice is
                // pressed twice.
                if (button.getText().toString().equals(label.trim())) {
                    // Cleared so a toast from an earlier press is not reported as this one's.
                    ShadowToast.reset();
                    button.performClick();
                    // If WORKER runs tasks in submission order, this returns only after the
                    // click's queued work.
                    Main.WORKER.submit(() -> { }).get();
                    shadowOf(Looper.getMainLooper()).idle();
                    Toast toast = ShadowToast.getLatestToast();
                    System.out.println("Pressed " + label.trim() + ": "
                            + (toast == null ? "no toast" : ShadowToast.getTextOfLatestToast()));
                }
            }
        }
    }
}
