/*
 * Walks through the app's screens. Each round builds the activity named by the current intent
 * through its full lifecycle and grants any permission it requested. It then runs the paused main
 * looper for timers and server replies, prints the visible view tree, and waits for the activity
 * to start another of the app's screens. The walk stops when no screen follows or after six
 * screens. main runs it outside a test runner and turns the outcome into the exit status.
 */
package com.quaratec.mifan;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its host does, under Robolectric, against the replacement server: the
 * manifest's launcher activity, then every activity that the app opens next, each screen's view
 * tree printed (ids and texts). Run by README's start command; not a test of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        // The runner sets up the Robolectric environment for the walk; JUnitCore prints nothing
        // itself, so the failure traces are printed here.
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when the walk finished without failure, and 1 otherwise, so a
        // calling script can test it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void startServer() {
        // Runs once before the test, so the server and its address property exist before the first
        // activity is built.
        System.out.println("replacement server: " + TestBackend.server().baseUrl());
    }

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The limit of six screens ends the walk even if screens keep opening one another; a null
        // intent ends it sooner.
        for (int screen = 0; intent != null && screen < 6; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // the user answers the permission request, if any
            if (shadowOf(activity).getLastRequestedPermission() != null) {
                TestBackend.answerPermissions(activity);
            }
            // the server's answers, then the screen as shown; then its timers (the splash waits 2 s)
            for (int i = 0; i < 8; i++) {
                // The sleep gives the server threads real time, and idleFor advances the paused
                // looper's clock. Eight rounds make 800 ms of looper time.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            System.out.println("== " + activity.getClass().getName());
            print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
            // Waits up to 60 rounds of 250 ms, which is 15 s of looper time and covers the 2 s
            // splash. The first intent with a component ends the wait; if none appears, intent
            // stays null and the outer loop stops.
            for (int i = 0; i < 60 && (intent = TestBackend.nextScreen(activity)) == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            }
        }
    }

    private static void print(View view, String indent) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                // An id assigned in code has no resource entry, so its number is printed instead.
                line.append(" #").append(view.getId());
            }
        }
        // Empty texts are left out to keep the printout short.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
