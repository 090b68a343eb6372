/*
 * Builds a TitleView from an attribute set, as inflating XML would supply it. It then finds each
 * child by id and checks that every attribute reached its view: the title and right texts, and the
 * visibility names visible, invisible and gone, mapped to the View constants.
 */
package com.quaratec.base.view;

import android.app.Application;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quaratec.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * TitleView inflates view_title into itself and applies its XML attributes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TitleViewTest {

    @Test
    public void inflatesViewTitleAndAppliesAttributes() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.TitleText, "设置")
                .addAttribute(R.attr.IvLeftVisibility, "visible")
                .addAttribute(R.attr.TvRightText, "保存")
                .addAttribute(R.attr.TvRightVisibility, "visible")
                .addAttribute(R.attr.LineVisibility, "gone")
                .addAttribute(R.attr.IvRightVisibility, "invisible")
                .build();
        // The layout inflater uses this two-argument constructor, so the test follows the same
        // path as a TitleView declared in XML.
        TitleView titleView = new TitleView(RuntimeEnvironment.getApplication(), attrs);

        assertEquals("设置", ((TextView) titleView.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, titleView.findViewById(R.id.ivLeft).getVisibility());
        TextView tvRight = titleView.findViewById(R.id.tvRight);
        assertEquals("保存", tvRight.getText().toString());
        assertEquals(View.VISIBLE, tvRight.getVisibility());
        // Side controls not named stay hidden; the others and the bottom line follow their
        // attributes.
        assertEquals(View.GONE, titleView.findViewById(R.id.tvLeft).getVisibility());
        assertEquals(View.INVISIBLE, titleView.findViewById(R.id.ivRight).getVisibility());
        assertEquals(View.GONE, titleView.findViewById(R.id.bottom_line).getVisibility());
    }
}
