package com.quaratec.mifan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.activity.login.LoginGuideActivity;
import com.quaratec.mifan.fragment.classroom.ClassRoomFragment;
import com.quaratec.mifan.manager.AdManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.quaratec.mifan.TestBackend.answerPermissions;
import static com.quaratec.mifan.TestBackend.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start as the manifest joins it: the splash waits for the permission answer and its 2 s
 * timer, shows the ad once the config and its image are cached, then the login guide on a first
 * launch and the main screen once the guide was skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @Test
    public void firstLaunchShowsGuideThenSkippingItLeadsStraightToMain() throws Exception {
        Intent next = startAndSkipAd();
        assertEquals(LoginGuideActivity.class.getName(), next.getComponent().getClassName());

        Activity guide = Robolectric.buildActivity(LoginGuideActivity.class, next).setup().get();
        guide.findViewById(R.id.btnSkip).performClick();
        Intent main = nextScreen(guide);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // the choice is remembered (M4), and the ad just shown waits its interval: the next start
        // goes straight to the main screen
        assertEquals(MainActivity.class.getName(), nextScreen(startSplash()).getComponent().getClassName());

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertTrue(mainActivity.getSupportFragmentManager()
                .findFragmentById(R.id.main_content_container) instanceof ClassRoomFragment);
    }

    /** Starts the splash, answers its permission request and skips the ad that follows. */
    private static Intent startAndSkipAd() throws Exception {
        final StartUpActivity splash = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        answerPermissions(splash);
        TestBackend.waitFor(() -> AdManager.checkCanShowAd(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent ad = nextScreen(splash);
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        Activity adActivity = Robolectric.buildActivity(AdActivity.class, ad).setup().get();
        adActivity.findViewById(R.id.btnSkip).performClick();
        return nextScreen(adActivity);
    }

    /** Starts the splash, answers its permission request and lets its 2 s timer run. */
    private static StartUpActivity startSplash() {
        StartUpActivity splash = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        answerPermissions(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

}
