/*
 * Checks one launch from the launcher intent: Home must build every NewLayout view with ids 0 to
 * 9, each visible, and start its title music.
 */
package com.eldalia.fjqz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as the launcher does: the activity its launch intent names. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensHomeWithTitleButtonsAndMusic() throws Exception {
		Home home = TestApp.start().get();
		// NewLayout's view ids: 0..7 the eight buttons, 8 the title, 9 the menu art.
		for (int id = 0; id <= 9; id++) {
			View view = home.findViewById(id);
			// The id goes into the failure message, so a missing view names itself.
			assertNotNull("view " + id, view);
			assertEquals(View.VISIBLE, view.getVisibility());
		}
		// Home.title_mp is static, so it is read from the class rather than from the activity.
		assertEquals(R.raw.c_2, TestApp.sound(Home.title_mp));
		assertTrue(Home.title_mp.isPlaying());
	}
}
