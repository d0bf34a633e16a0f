/*
 * Launches the app from its launcher intent with a fixed device id, lets the main looper settle,
 * and prints the first screen's class name followed by every shown text view, walking the view
 * tree depth first.
 */
package com.symelor.symelor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/** Starts the app as the launcher does, with Robolectric as its host, and prints what its first screen shows. */
public class AppStart extends AppTestCase {

    @Test
    public void start() {
        device("start-device");
        Activity screen = launch();
        // A condition that already holds skips the wait loop but still idles the main looper once,
        // so queued startup work runs before printing.
        settle(() -> true);
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // A view with empty text prints its hint in parentheses instead.
            System.out.println("[" + view.getClass().getSimpleName() + "] "
                    + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
