/*
 * Shared test harness. start resets the record of players, makes every sound last MEDIA_MILLIS and
 * launches the launcher's activity. next and launch then follow the intents each activity fires,
 * building the named class by reflection. tap, press and idle advance the paused main looper,
 * which is the only way posted work and media completions run. Because players and the shadow
 * hooks are static, start has to be called first in each test.
 */
package com.eldalia.fjqz;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Runs the app as Android does: from its launcher intent, then through the intents it fires. */
public class TestApp {
	/** Every MediaPlayer the app made, oldest first. */
	public static final List<MediaPlayer> players = new ArrayList<>();

	/** How long every sound plays. */
	public static final int MEDIA_MILLIS = 5000;

	/** Starts the activity the launcher intent names, with MEDIA_MILLIS of media for every sound. */
	public static ActivityController<Home> start() throws ClassNotFoundException {
		// The list is static and outlives a test, so it is cleared here, and the create listener
		// below fills it again.
		players.clear();
		// Every source reports a length of MEDIA_MILLIS with no prepare delay, so idling that long
		// brings any sound to its completion.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(MEDIA_MILLIS, 0));
		// Every player built after this, by any activity, is appended, so lastPlayer is always the
		// newest one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Context context = RuntimeEnvironment.getApplication();
		// Null here means the manifest declares no launcher activity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull(intent);
		return launch(intent);
	}

	/** Builds, starts and shows the activity an intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> launch(Intent intent) throws ClassNotFoundException {
		// The class comes from the intent's explicit component; an intent without one throws a
		// NullPointerException here.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start, postCreate, resume and visible, so the activity is on screen
		// when it is returned.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Launches the activity that the given one started last. */
	public static <T extends Activity> ActivityController<T> next(Activity from) throws ClassNotFoundException {
		// getNextStartedActivity removes the intent it returns, so each started intent can be
		// followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		return launch(intent);
	}

	/** Taps the view with the given id and lets the main looper run what it posted. */
	public static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Work that a click posts to the looper runs only once the looper is idled.
		idle(0);
	}

	/** Presses a dialog's button and lets the main looper run its listener. */
	public static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle(0);
	}

	public static void idle(long millis) {
		// Moves the looper's clock forward by millis and runs every task that falls due; with 0 it
		// runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The player made last and the raw sound it plays. */
	public static MediaPlayer lastPlayer() {
		// Throws if no player has been made since start.
		return players.get(players.size() - 1);
	}

	public static int sound(MediaPlayer player) {
		return shadowOf(player).getSourceResId();
	}
}
