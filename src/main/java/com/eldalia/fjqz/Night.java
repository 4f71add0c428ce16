/*
 * Plays tracks from Reader.music in order over a sleep background, then closes itself. A partial
 * wake lock keeps the CPU running meanwhile. onCreate takes the screen width and the wake lock,
 * builds the layout and starts track 1. Each completion calls next, which advances until track 11
 * ends. Playback pauses on stop and resumes on the next start. onDestroy stops and releases the
 * player and releases the wake lock.
 */
package com.eldalia.fjqz;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Night extends Activity {
	private PowerManager.WakeLock mWakeLock;
	private Boolean isPause = false;
	/**
	 * Index into Reader.music. It starts at 1, so element 0 is never played.
	 */
	private int track = 1;
	private MediaPlayer mp = new MediaPlayer();
	private float w;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		w = dm.widthPixels;
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// PARTIAL_WAKE_LOCK keeps the CPU awake while the screen is off, so playback continues.
		// The matching release is in onDestroy.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WhatEver");
		mWakeLock.acquire();
		init();
		player();
	}

	private void init() {
		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		rl.setBackgroundResource(R.drawable.sleep);
		ImageView gohome = new ImageView(this);
		Bitmap gohome_bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.gohome);
		gohome.setImageBitmap(gohome_bm);
		gohome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RelativeLayout.LayoutParams p_gohome = new RelativeLayout.LayoutParams(
				(int) (w * 0.15), (int) (gohome_bm.getHeight() * (w * 0.15)
						/ gohome_bm.getWidth()));
		p_gohome.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl.addView(gohome, p_gohome);
		setContentView(rl);
	}

	private void player() {
		// Frees the previous player before the next track's player is created. The first call
		// releases the empty player created with the field.
		mp.release();
		mp = MediaPlayer.create(Night.this, Reader.music[track]);
		mp.start();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				next();
			}
		});
	}

	private void next() {
		// Tracks 1 through 10 each advance to the next track. When track 11 completes, the
		// activity finishes.
		if(track < 11){
			track ++;
			player();
		}
		else {
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Skipped on the first start, because player() has already begun playback. After an
		// onStop, this resumes the paused player.
		if (isPause == true) {
			mp.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mp.pause();
		isPause = true;
		System.out.println("暂停");
	}

	@Override
	protected void onDestroy() {
		mp.stop();
		mp.release();
		mWakeLock.release();
		super.onDestroy();
	}
}
