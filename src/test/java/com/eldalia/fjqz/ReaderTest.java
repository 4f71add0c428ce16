/*
 * Opens the Reader from Home's Read-for-me or I-speak button and checks page turning, music, page
 * bounds, the end dialog and the page chooser. Each helper wraps one input: turn taps and waits
 * the second that the turning buttons stay disabled, fling sends a three-event swipe, and key
 * sends a key down. Each helper then idles the main looper so posted work runs. The page shown is
 * read from the ViewFlipper, and its music from the newest player whose sound isn't the page-turn
 * effect.
 */
package com.eldalia.fjqz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** The Reader's pages, buttons and dialogs, each reached from Home by tapping its button. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	// NewLayout's view ids
	static final int HAND = 1, AUTO = 2, READFORME = 4, ISPEAK = 5;

	/**
	 * Kept so a test can reopen the Reader from the same Home after closing it.
	 */
	private Home home;

	/**
	 * Starting a fresh Home clears TestApp's player list, so each test's players start with this
	 * Home's title music.
	 */
	private ActivityController<Reader> open(int button) throws Exception {
		home = TestApp.start().get();
		TestApp.tap(home, button);
		return TestApp.next(home);
	}

	/** Checks the Reader shows the given page (0 is page 1) and plays its music. */
	private static void assertPage(Reader reader, int page) {
		// The displayed child is zero-based, the same index that Reader.music uses.
		assertEquals(page, ((ViewFlipper) reader.findViewById(R.id.ViewFlipper01)).getDisplayedChild());
		MediaPlayer music = pagePlayer();
		assertEquals(Reader.music[page], TestApp.sound(music));
		assertTrue(music.isPlaying());
	}

	/** The player made last for a page's music. */
	private static MediaPlayer pagePlayer() {
		// Scans from the newest player back to the oldest; if no player other than the page-turn
		// sound exists, the index drops below zero and get throws.
		for (int i = TestApp.players.size() - 1; ; i--) {
			if (TestApp.sound(TestApp.players.get(i)) != R.raw.turn_page) {
				return TestApp.players.get(i);
			}
		}
	}

	/** Taps a page-turning button, then waits out the second for which both are disabled. */
	private static void turn(Reader reader, int id) {
		TestApp.tap(reader, id);
		TestApp.idle(1000);
	}

	/**
	 * A swipe from x 250 to 50 turns forward, and one from 50 to 250 turns back. The three events
	 * share down time t, are 20 ms apart and stay at y 200, so together they read as a quick
	 * horizontal fling.
	 */
	private static void fling(Reader reader, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
		TestApp.idle(1000);
	}

	private static void key(Reader reader, int code) {
		// Only a key down is dispatched, which the tests rely on being enough for the volume and
		// Back handling.
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		TestApp.idle(0);
	}

	private static AlertDialog endDialog() {
		// The latest dialog in the whole test; null here means the end dialog never showed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void iSpeakMutesTheMusicAndReadForMeDoesNot() throws Exception {
		ActivityController<Reader> reader = open(ISPEAK);
		// The AudioManager is shared, so after the I-speak Reader closes, opening a Read-for-me
		// Reader from the same Home shows that the mute does not stick.
		AudioManager audio = (AudioManager) reader.get().getSystemService(AudioManager.class);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		assertPage(reader.get(), 0);
		TestApp.tap(reader.get(), R.id.home);
		reader.pause().stop().destroy();
		TestApp.tap(home, READFORME);
		assertFalse(TestApp.<Reader>next(home).get().isFinishing());
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void buttonsAndFlingsTurnPagesWithTheirMusic() throws Exception {
		Reader reader = open(READFORME).get();
		assertPage(reader, 0);
		// The first page's player must be released once the page turns, which leaves its shadow in
		// END.
		MediaPlayer first = pagePlayer();
		turn(reader, R.id.next);
		assertPage(reader, 1);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		fling(reader, 250, 50);
		assertPage(reader, 2);
		turn(reader, R.id.last);
		assertPage(reader, 1);
		fling(reader, 50, 250);
		assertPage(reader, 0);
	}

	@Test
	public void pageBoundsToastBeforeFirstAndEndDialogPastLast() throws Exception {
		Reader reader = open(READFORME).get();
		// From page one, both the last button and a back fling are refused with a toast, one toast
		// each, and the Reader stays on page one.
		turn(reader, R.id.last);
		assertEquals(1, ShadowToast.shownToastCount());
		fling(reader, 50, 250);
		assertEquals(2, ShadowToast.shownToastCount());
		assertPage(reader, 0);
		// No end dialog may appear while the Reader is still within the pages.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		for (int page = 1; page < Reader.count; page++) {
			turn(reader, R.id.next);
			assertPage(reader, page);
		}
		// On the last page neither a forward fling nor the next button leaves it, and by then the
		// end dialog is showing.
		fling(reader, 250, 50);
		assertPage(reader, Reader.count - 1);
		turn(reader, R.id.next);
		assertPage(reader, Reader.count - 1);
		endDialog();
	}

	@Test
	public void soundButtonPausesAndResumesAndVolumeKeysChangeTheVolume() throws Exception {
		Reader reader = open(READFORME).get();
		TestApp.tap(reader, R.id.sound);
		assertFalse(pagePlayer().isPlaying());
		TestApp.tap(reader, R.id.sound);
		assertTrue(pagePlayer().isPlaying());
		AudioManager audio = (AudioManager) reader.getSystemService(AudioManager.class);
		// Starting from volume 5 makes each key's single step visible: down gives 4, and up gives
		// 5 again.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		key(reader, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void homeClosesTheReader() throws Exception {
		ActivityController<Reader> reader = open(READFORME);
		TestApp.tap(reader.get(), R.id.home);
		assertTrue(reader.get().isFinishing());
		reader.pause().stop().destroy();
	}

	@Test
	public void autoTurnsThePageWhenItsMusicEndsAndHandDoesNot() throws Exception {
		home = TestApp.start().get();
		TestApp.tap(home, HAND);
		TestApp.tap(home, READFORME);
		ActivityController<Reader> reader = TestApp.next(home);
		// One MEDIA_MILLIS of idling plays the first page's music to its end. With Hand selected
		// the page stays at 0, and with Auto it turns to page 1, whose music then plays.
		TestApp.idle(TestApp.MEDIA_MILLIS);
		assertEquals(0, ((ViewFlipper) reader.get().findViewById(R.id.ViewFlipper01)).getDisplayedChild());
		TestApp.tap(reader.get(), R.id.home);
		reader.pause().stop().destroy();
		TestApp.tap(home, AUTO);
		TestApp.tap(home, READFORME);
		reader = TestApp.next(home);
		TestApp.idle(TestApp.MEDIA_MILLIS);
		assertPage(reader.get(), 1);
	}

	@Test
	public void endDialogReplaysClosesOrOpensTheUrl() throws Exception {
		ActivityController<Reader> reader = open(READFORME);
		turn(reader.get(), R.id.next);
		// Back brings up the end dialog from any page. Positive replays from page one, neutral
		// closes the Reader, and negative opens the url and also closes.
		key(reader.get(), KeyEvent.KEYCODE_BACK);
		TestApp.press(endDialog(), DialogInterface.BUTTON_POSITIVE);
		assertPage(reader.get(), 0);
		assertFalse(reader.get().isFinishing());

		key(reader.get(), KeyEvent.KEYCODE_BACK);
		TestApp.press(endDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(reader.get().isFinishing());
		reader.pause().stop().destroy();

		TestApp.tap(home, READFORME);
		Reader again = TestApp.<Reader>next(home).get();
		key(again, KeyEvent.KEYCODE_BACK);
		TestApp.press(endDialog(), DialogInterface.BUTTON_NEGATIVE);
		Intent intent = shadowOf(again).getNextStartedActivity();
		assertEquals(Uri.parse(again.getString(R.string.url)), intent.getData());
		assertTrue(again.isFinishing());
	}

	@Test
	public void longPressOpensThePageChooserAndThePickedPageShows() throws Exception {
		ActivityController<Reader> reader = open(READFORME);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point one second apart, with the looper idled in between,
		// make a long press that pauses the music and starts the chooser.
		reader.get().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 200, 0));
		TestApp.idle(1000);
		reader.get().dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 150, 200, 0));
		assertFalse(pagePlayer().isPlaying());
		ActivityController<CFImage> chooser = TestApp.next(reader.get());
		// Stopping the Reader while the chooser is up must let go of its wake lock, and resuming
		// takes it again.
		reader.pause().stop();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The content's child is the chooser's ScrollView, and its child is the column holding one
		// view per page.
		ViewGroup pages = (ViewGroup) ((ViewGroup) chooser.get().findViewById(android.R.id.content)).getChildAt(0);
		pages = (ViewGroup) pages.getChildAt(0);
		assertEquals(Reader.count, pages.getChildCount());
		// Picking the view at index 5 finishes the chooser; when the Reader resumes, it shows page
		// 5 and plays that page's music.
		pages.getChildAt(5).performClick();
		assertTrue(chooser.get().isFinishing());
		reader.restart().start().resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertPage(reader.get(), 5);
		TestApp.tap(reader.get(), R.id.home);
		// The choice must be back at -1 once the Reader is left, so the pick isn't applied again.
		assertEquals(-1, CFImage.intentto);
	}
}
