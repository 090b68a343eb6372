/*
 * Runs under Robolectric at xhdpi, where the density is 2. 24 dp must become 48 px, and 48 px must
 * convert back to 24 dp.
 */
package com.quaratec.base.utils;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * Pixels and dp convert both ways by the screen's density.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "xhdpi")
public class DensityUtilTest {

    @Test
    public void px2dpDividesByDensity() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(48, DensityUtil.dp2px(app, 24));
        assertEquals(24, DensityUtil.px2dp(app, 48));
    }
}
