/*
 * Drives the home screen through TestApp: each test starts the app from its launcher intent, taps
 * one NewLayout view by its numeric id, and checks the sounds, selection, dialog, intent or wake
 * lock that follow. Players are found through TestApp's list and Robolectric shadows. Time moves
 * only when a test idles the main looper, so a test must idle MEDIA_MILLIS for a sound to reach
 * its end.
 */
package com.eldalia.fjqz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

/** What the home screen's buttons do, each reached by tapping NewLayout's views. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	// NewLayout's view ids
	static final int NIGHT = 0, HAND = 1, AUTO = 2, CONTACT = 3, MORE = 7, TITLE = 8;

	@Test
	public void titleTapPlaysAgainAndLeavingPauses() throws Exception {
		ActivityController<Home> home = TestApp.start();
		// The first title player is kept so the test can show that the tap makes a new one and
		// releases the old one, whose shadow is then in END.
		MediaPlayer first = Home.title_mp;
		TestApp.tap(home.get(), TITLE);
		assertNotSame(first, Home.title_mp);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(R.raw.c_2, TestApp.sound(Home.title_mp));
		assertTrue(Home.title_mp.isPlaying());
		// Pausing Home has to stop the replacement player, not just the first one.
		home.pause();
		assertFalse(Home.title_mp.isPlaying());
	}

	@Test
	public void handAndAutoKeepOneSelected() throws Exception {
		Home home = TestApp.start().get();
		// Auto starts selected, and the two act as a pair: each tap selects one and clears the
		// other, while NewLayout.autoPlay follows Auto.
		assertTrue(home.findViewById(AUTO).isSelected());
		assertFalse(home.findViewById(HAND).isSelected());
		TestApp.tap(home, HAND);
		assertTrue(home.findViewById(HAND).isSelected());
		assertFalse(home.findViewById(AUTO).isSelected());
		assertFalse(NewLayout.autoPlay);
		TestApp.tap(home, AUTO);
		assertTrue(home.findViewById(AUTO).isSelected());
		assertFalse(home.findViewById(HAND).isSelected());
		assertTrue(NewLayout.autoPlay);
	}

	@Test
	public void contactShowsTheAddress() throws Exception {
		Home home = TestApp.start().get();
		TestApp.tap(home, CONTACT);
		// The message is read through the dialog's shadow, and only the address text within it is
		// checked.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(dialog.getMessage().toString().contains("contact@studio.example"));
	}

	@Test
	public void moreOpensTheUrl() throws Exception {
		Home home = TestApp.start().get();
		TestApp.tap(home, MORE);
		// More starts a view intent for the url rather than one of the app's activities, so the
		// intent is only read from Home and never launched.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(home.getString(R.string.url)), intent.getData());
	}

	@Test
	public void nightPlaysPagesOneToElevenThenCloses() throws Exception {
		Home home = TestApp.start().get();
		TestApp.tap(home, NIGHT);
		// Robolectric records Home's intent without starting Night, so the test launches it here.
		ActivityController<Night> night = TestApp.next(home);
		// Night's wake lock must be held while it plays and let go once Night is destroyed.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		List<Integer> played = new ArrayList<>();
		List<Integer> expected = new ArrayList<>();
		// Each round checks that the newest player plays Reader.music[i] and that Night is still
		// open, then idles one whole sound so its completion moves on; after the eleventh sound
		// Night finishes.
		for (int i = 1; i <= 11; i++) {
			expected.add(Reader.music[i]);
			MediaPlayer player = TestApp.lastPlayer();
			assertTrue(player.isPlaying());
			played.add(TestApp.sound(player));
			assertFalse(night.get().isFinishing());
			TestApp.idle(TestApp.MEDIA_MILLIS);
		}
		assertEquals(expected, played);
		assertTrue(night.get().isFinishing());
		night.pause().stop().destroy();
		assertFalse(lock.isHeld());
	}

	@Test
	public void nightPausesWhenLeftResumesOnReturnAndGoHomeCloses() throws Exception {
		Home home = TestApp.start().get();
		TestApp.tap(home, NIGHT);
		ActivityController<Night> night = TestApp.next(home);
		MediaPlayer player = TestApp.lastPlayer();
		// Stopping Night must pause this same player, and bringing Night back must play it again.
		night.pause().stop();
		assertFalse(player.isPlaying());
		night.restart().start().resume();
		assertTrue(player.isPlaying());
		ViewGroup content = night.get().findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
		assertTrue(night.get().isFinishing());
		night.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
