/*
 * Replaces the shadow's prepare for every MediaPlayer in the tests, so app code that prepares a
 * player twice fails there as it would on a device.
 */
package com.eldalia.fjqz;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * MediaPlayer as a device runs it, where Robolectric's shadow does otherwise. On a device,
 * prepare() outside the Initialized and Stopped states throws an IllegalStateException and leaves
 * the player as it was (the shadow prepares it again, which stops it). Named in
 * robolectric.properties.
 */
@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {

	@Implementation
	@Override
	protected void prepare() {
		if (getState() != State.INITIALIZED && getState() != State.STOPPED) {
			throw new IllegalStateException();
		}
		// Only from Initialized or Stopped does the shadow's own prepare run and move the player
		// on to Prepared.
		super.prepare();
	}
}
