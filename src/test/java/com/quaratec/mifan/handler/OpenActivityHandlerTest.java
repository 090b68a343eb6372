/*
 * Calls OpenActivityHandler.openActivityByName with a name relative to the activity package and
 * reads the result from the application shadow's record of started activities. A declared name
 * starts AlbumActivity, while an unknown name records nothing, so getNextStartedActivity returns
 * null.
 */
package com.quaratec.mifan.handler;

import android.app.Application;
import android.content.Intent;

import com.quaratec.mifan.activity.course.AlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A screen opened by its class name starts when the app declares it, and nothing starts otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenActivityHandlerTest {

    @Test
    public void openActivityByNameStartsADeclaredScreen() {
        Application app = RuntimeEnvironment.getApplication();
        OpenActivityHandler.openActivityByName(app, "course.AlbumActivity");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), started.getComponent().getClassName());

        // The first start was consumed above, so a null here means the unknown name started
        // nothing.
        OpenActivityHandler.openActivityByName(app, "NoSuchActivity");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
