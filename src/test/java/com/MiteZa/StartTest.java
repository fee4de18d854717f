/*
 * Starts the app through AppStart.launch on a fixed 480×800 mdpi screen and checks that the
 * drawing screen comes up laid out and ready: the tab row, the tool row, the drawing view inside
 * the body, both rulers and the status line.
 */
package com.MiteZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.CymeLin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartTest {

	/** The launcher's start shows the drawing screen with the display tab chosen. */
	@Test
	public void launcherStartShowsTheMainScreen() throws Exception {
		MyDrawActivity main = AppStart.launch(null);

		// The tab row holds ten tabs, and the second one (index 1) is the one selected.
		assertEquals(10, main.mTrack2.getChildCount());
		assertTrue(main.mTrack2.getChildAt(1).isSelected());
		// The display tab's four tools, the pan tool chosen.
		assertTrue(main.mTrack.getChildCount() >= 4);
		assertTrue(main.mTrack.getChildAt(0).isSelected());
		ViewGroup body = (ViewGroup) main.findViewById(R.id.body);
		// The view the activity keeps in its static myview must be the one placed first in the
		// body layout, not a separate copy.
		assertSame(MyDrawActivity.myview, body.getChildAt(0));
		// A positive width shows that layout has already run by the time launch returns.
		assertTrue(MyDrawActivity.myview.getWidth() > 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.topRuller).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.leftRuller).getVisibility());
		// The status-line field must point to the g_msg view that is on screen.
		assertSame(main.m_btmsg, main.findViewById(R.id.g_msg));
	}
}
