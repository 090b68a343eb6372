/*
 * Builds a MainBottomMenuView directly from an attribute set holding a label and a 12sp text size,
 * under the xhdpi qualifier where density is 2. The child at index 1 is the label TextView. Its
 * text must equal the label and its size must be 24 px, which is exactly one sp-to-px conversion.
 */
package com.quaratec.mifan.view;

import android.app.Application;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quaratec.mifan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * A bottom tab item takes its label and text size from XML attributes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "xhdpi")
public class MainBottomMenuViewTest {

    @Test
    public void textSizeAttributeIsScaledOnce() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.menuText, "课堂")
                .addAttribute(R.attr.textSize, "12sp")
                .build();
        MainBottomMenuView menu = new MainBottomMenuView(RuntimeEnvironment.getApplication(), attrs);

        TextView label = (TextView) menu.getChildAt(1);
        assertEquals("课堂", label.getText().toString());
        // 12sp at density 2 is 24 px
        assertEquals(24f, label.getTextSize(), 0.01f);
    }
}
