package com.eldalia.fjqz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Starts the app as the launcher does: the activity its launch intent names. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Gives every sound a second of media, as a device's decoder would. */
	static void media() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
	}

	/** Builds, starts and shows the activity an intent names, as Android does. */
	static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Home startApp() throws ClassNotFoundException {
		media();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull(intent);
		return (Home) launch(intent);
	}

	@Test
	public void launcherOpensHomeWithTitleButtonsAndMusic() throws Exception {
		Home home = startApp();
		for (int id = 0; id <= 9; id++) {
			View view = home.findViewById(id);
			assertNotNull("view " + id, view);
			assertEquals(View.VISIBLE, view.getVisibility());
		}
		assertTrue(Home.title_mp.isPlaying());
	}
}
