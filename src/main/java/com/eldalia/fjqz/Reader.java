/*
 * Shows a twelve-page picture book in which each page pairs an image in a ViewFlipper with a music
 * clip and a caption, all chosen by the shared static pageIndex. Buttons, horizontal flings and
 * the end of a page's clip change pageIndex and then call autoPlay, which swaps the music player,
 * plays the page-turn sound and rebuilds the caption through addTextView. After a page move, a
 * Handler re-enables the page buttons one second later. onStart can jump to a page stored in
 * CFImage.intentto, and onResume copies the auto-turn and sound settings from NewLayout.
 */
package com.eldalia.fjqz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.domob.android.ads.DomobAdView;

import com.eldalia.ptg.PinTuGameActivity;

import java.io.IOException;

/**
 * Receives its own gesture callbacks through the GestureDetector built in onCreate, so onFling and
 * onLongPress here drive page turns and the jump screen.
 */
public class Reader extends Activity implements GestureDetector.OnGestureListener {
	/**
	 * Number of pages; pageIndex must stay within 0 to count-1 because it indexes music, texts,
	 * images and the caption layout array.
	 */
	public static final int count = 12;
	/**
	 * Static so the value outlives this instance and is compared with CFImage.intentto in onStart
	 * after that screen returns.
	 */
	static int pageIndex;
	private PowerManager.WakeLock mWakeLock;
	private GestureDetector detector;
	/**
	 * SoundEnabled records whether the sound button last started (true) or paused (false) the
	 * music; autoTurn is copied from NewLayout in onResume and lets nextMusic advance when a clip
	 * ends.
	 */
	static boolean SoundEnabled, autoTurn;
	/**
	 * Starts as an empty player so the first autoPlay call has something to release before it
	 * creates the page's player.
	 */
	private MediaPlayer musicPlayer = new MediaPlayer();
	private MediaPlayer turnPagePlayer;
	private ViewFlipper flipper;
	private TextView addText;
	private ImageView next, sound, home, last;
	Bitmap bitmap;
	/**
	 * Flipper child position used by nextMusic and by the restart choice in endDialog; every
	 * restart sets it back to 0.
	 */
	static int childIndex = 0;
	ViewGroup.LayoutParams[] params;
	private Animation textAnimation;
	private AudioManager audioManager;
	private Button mButton;
	/**
	 * Filled in onCreate; together with p_w and p_h, a 1280x800 reference size, it scales caption
	 * boxes, e.g. on a 640-wide screen 1100*640/1280 gives a width of 550.
	 */
	static int screenHeight;
	static int screenWidth;
	static int p_w = 1280;
	static int p_h = 800;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reader);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Must be set before autoPlay runs, because autoPlay calls addTextView, which scales its
		// layouts by these values.
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;

		LinearLayout adContainer = (LinearLayout) findViewById(R.id.AdLinearLayout);
		DomobAdView adview = new DomobAdView(this, "", "");
		adview.setKeyword("");
		adview.setUserGender("");
		adview.setUserBirthdayStr("");
		adview.setUserPostcode("123456");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		adContainer.addView(adview, params);
		// Dim wake lock, taken in onResume and released in onPause, so the screen stays on while
		// the book is visible.
		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "");
		// Reset before autoPlay so the first page's music and caption are the ones loaded.
		pageIndex = 0;
		childIndex = 0;
		// Has to exist before autoPlay, which starts it immediately.
		turnPagePlayer = MediaPlayer.create(Reader.this, R.raw.turn_page);
		autoPlay();
		// Hidden at start; onFling shows it during a page turn and mRunnable hides it again one
		// second later.
		mButton = (Button) findViewById(R.id.mButton);
		mButton.setEnabled(false);
		mButton.setVisibility(View.GONE);
		mButton.setBackgroundColor(Color.TRANSPARENT);
		home = (ImageView) findViewById(R.id.home);
		home.setOnClickListener(onClickListener);

		sound = (ImageView) findViewById(R.id.sound);
		sound.setOnClickListener(onClickListener);

		last = (ImageView) findViewById(R.id.last);
		last.setOnClickListener(onClickListener);

		next = (ImageView) findViewById(R.id.next);
		next.setOnClickListener(onClickListener);

		// Each control is a square 17% of the screen width, e.g. 0.17*480 gives 81 px; the rules
		// put home top-left, sound top-right, last bottom-left and next bottom-right.
		RelativeLayout.LayoutParams p_home = new RelativeLayout.LayoutParams(
				(int) (screenWidth * (0.17)), (int) (screenWidth * (0.17)));
		RelativeLayout.LayoutParams p_sound = new RelativeLayout.LayoutParams(
				(int) (screenWidth * (0.17)), (int) (screenWidth * (0.17)));
		RelativeLayout.LayoutParams p_last = new RelativeLayout.LayoutParams(
				(int) (screenWidth * (0.17)), (int) (screenWidth * (0.17)));
		RelativeLayout.LayoutParams p_next = new RelativeLayout.LayoutParams(
				(int) (screenWidth * (0.17)), (int) (screenWidth * (0.17)));
		p_home.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p_sound.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p_last.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		p_next.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		p_next.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		home.setLayoutParams(p_home);
		sound.setLayoutParams(p_sound);
		last.setLayoutParams(p_last);
		next.setLayoutParams(p_next);
		flipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);
		flipper.setMeasureAllChildren(false);
		detector = new GestureDetector(this);
		// Adds one child per page in images order, so child i shows page i and
		// showNext/showPrevious stay in step with pageIndex.
		for (int index = 0; index < count; ++index) {
			flipper.addView(addImageView(images[index]));

		}
	}

	/**
	 * Clip for each page, looked up by pageIndex in autoPlay; it needs count entries.
	 */
	public static int[] music = { R.raw.c_1, R.raw.c_2, R.raw.c_3, R.raw.c_4,
			R.raw.c_5, R.raw.c_6, R.raw.c_7, R.raw.c_8, R.raw.c_9, R.raw.c_10,
			R.raw.c_11, R.raw.c_12 };
	/**
	 * Caption for each page, looked up by pageIndex in addTextView.
	 */
	String texts[] = {
			"", "","", "", "",
			"", "", "", "", "",
			"", "" };
	String ftexts[] = { "", "",
			"", "", "", "", "", "", "",
			"", "", "", "", "", "" };

	/**
	 * Rebuilds the caption for the current page by choosing its layout box, restarting the slide
	 * animation and setting the colour and text.
	 */
	public void addTextView() {
		// Pages 1 and 2 use a fixed 500x500 box at (600,300) that is not scaled to the screen.
		AbsoluteLayout.LayoutParams params1 = new AbsoluteLayout.LayoutParams(
				500, 500, 600, 300);
		AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(
				500, 500, 600, 300);
		// Pages 3 to 12 use a 1100x800 box at (20,20) in reference pixels, scaled to the actual
		// screen.
		AbsoluteLayout.LayoutParams params3 = new AbsoluteLayout.LayoutParams(
				screenWidth * 1100 / p_w, screenHeight * 800 / p_h,
				screenWidth * 20 / p_w, screenHeight * 20 / p_h);
		AbsoluteLayout.LayoutParams params4 = new AbsoluteLayout.LayoutParams(
				screenWidth * 1100 / p_w, screenHeight * 800 / p_h,
				screenWidth * 20 / p_w, screenHeight * 20 / p_h);
		AbsoluteLayout.LayoutParams params5 = new AbsoluteLayout.LayoutParams(
				screenWidth * 1100 / p_w, screenHeight * 800 / p_h,
				screenWidth * 20 / p_w, screenHeight * 20 / p_h);
		AbsoluteLayout.LayoutParams params6 = new AbsoluteLayout.LayoutParams(
				screenWidth * 1100 / p_w, screenHeight * 800 / p_h,
				screenWidth * 20 / p_w, screenHeight * 20 / p_h);
		AbsoluteLayout.LayoutParams params7 = new AbsoluteLayout.LayoutParams(
				screenWidth * 1100 / p_w, screenHeight * 800 / p_h,
				screenWidth * 20 / p_w, screenHeight * 20 / p_h);
		AbsoluteLayout.LayoutParams params8 = new AbsoluteLayout.LayoutParams(
				screenWidth * 1100 / p_w, screenHeight * 800 / p_h,
				screenWidth * 20 / p_w, screenHeight * 20 / p_h);
		AbsoluteLayout.LayoutParams params9 = new AbsoluteLayout.LayoutParams(
				screenWidth * 1100 / p_w, screenHeight * 800 / p_h,
				screenWidth * 20 / p_w, screenHeight * 20 / p_h);
		AbsoluteLayout.LayoutParams params10 = new AbsoluteLayout.LayoutParams(
				screenWidth * 1100 / p_w, screenHeight * 800 / p_h,
				screenWidth * 20 / p_w, screenHeight * 20 / p_h);
		AbsoluteLayout.LayoutParams params11 = new AbsoluteLayout.LayoutParams(
				screenWidth * 1100 / p_w, screenHeight * 800 / p_h,
				screenWidth * 20 / p_w, screenHeight * 20 / p_h);
		AbsoluteLayout.LayoutParams params12 = new AbsoluteLayout.LayoutParams(
				screenWidth * 1100 / p_w, screenHeight * 800 / p_h,
				screenWidth * 20 / p_w, screenHeight * 20 / p_h);

		// Entry i is the box for page i, so the array must keep count entries for
		// params[pageIndex] to work.
		ViewGroup.LayoutParams[] params = new ViewGroup.LayoutParams[] { params1, params2, params3,
				params4, params5, params6, params7, params8, params9, params10,
				params11, params12, };
		textAnimation = AnimationUtils.loadAnimation(this,
				R.anim.my_translate_action);

		addText = (TextView) findViewById(R.id.text);
		addText.setTextSize(16 * (screenWidth / 480));
		addText.getPaint().setFakeBoldText(true);
		addText.startAnimation(textAnimation);
		addText.setLayoutParams(params[pageIndex]);
		addText.setTextSize(20);
		// Adds one to get the page number as counted from 1, so pages 10 and 11 (pageIndex 9 and
		// 10) get red text and every other page gets black.
		switch (pageIndex + 1) {
		case 10:
			addText.setTextColor(Color.RED);
			break;
		case 11:
			addText.setTextColor(Color.RED);
			break;
		default:
			addText.setTextColor(Color.BLACK);
			break;
		}
		addText.getPaint().setFakeBoldText(true);
		addText.setText(texts[pageIndex]);

	}

	/**
	 * Handles the four on-screen controls; every click then passes through the shared throttle at
	 * the end.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			// Clears the statics so the next launch starts at page 1 with no pending jump
			// (intentto -1 is the "no jump" value tested in onStart).
			case R.id.home:
				Reader.this.finish();
				pageIndex = 0;
				childIndex = 0;
				CFImage.intentto = -1;
				break;
			case R.id.sound:
				if (SoundEnabled) {
					musicPlayer.pause();
				} else {
					musicPlayer.start();
				}
				SoundEnabled = !SoundEnabled;
				break;
			// Moving past the last page (11 becomes 12) is clamped back to 11 and opens the end
			// dialog instead of flipping past the last child.
			case R.id.next:
				pageIndex++;
				if (pageIndex == count) {
					pageIndex = count - 1;
					Toast.makeText(Reader.this, "", Toast.LENGTH_SHORT)
							.show();
					endDialog();
				} else {
					autoPlay();
					flipper.setInAnimation(AnimationUtils.loadAnimation(
							Reader.this, R.anim.push_left_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(
							Reader.this, R.anim.push_left_out));
					flipper.showNext();
					turnPagePlayer.start();
				}
				break;
			// Moving before the first page (0 becomes -1) is clamped to 0 and only shows a toast.
			case R.id.last:
				pageIndex--;
				if (pageIndex == -1) {
					pageIndex = 0;
					Toast.makeText(Reader.this, "", Toast.LENGTH_SHORT)
							.show();
				} else {
					autoPlay();
					flipper.setInAnimation(AnimationUtils.loadAnimation(
							Reader.this, R.anim.push_right_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(
							Reader.this, R.anim.push_right_out));
					flipper.showPrevious();
					turnPagePlayer.start();
				}
				break;
			}
			// This also runs after home and sound clicks: the page buttons stay disabled for 1000
			// ms until mRunnable re-enables them, which limits how fast pages can be turned.
			next.setEnabled(false);
			last.setEnabled(false);
			mHandler.postDelayed(mRunnable, 1000);
		}
	};
	Handler mHandler = new Handler();
	/**
	 * Ends a page-turn pause by hiding mButton and re-enabling both page buttons.
	 */
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			mButton.setVisibility(View.GONE);
			next.setEnabled(true);
			last.setEnabled(true);
		}
	};

	/**
	 * Decodes the resource through PinTuGameActivity.readBitmap using this context's resources.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		return PinTuGameActivity.readBitmap(context.getResources(), resId);
	}

	/**
	 * Keeps the decoded bitmap in the bitmap field; because of that, the field holds only the last
	 * page's image, which is the one onDestroy recycles.
	 */
	private View addImageView(int resId) {
		ImageView iv = new ImageView(this);
		bitmap = readBitMap(this, resId);
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		iv.setBackgroundDrawable(bd);
		return iv;
	}

	/**
	 * Image for each page; the first page uses the help picture.
	 */
	public static Integer[] images = { R.drawable.help, R.drawable.c_2,
			R.drawable.c_3, R.drawable.c_4, R.drawable.c_5, R.drawable.c_6,
			R.drawable.c_7, R.drawable.c_8, R.drawable.c_9, R.drawable.c_10,
			R.drawable.c_11, R.drawable.c_12 };

	/**
	 * Sends every touch event to the detector so fling and long-press callbacks fire.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.i("", "");

		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Plays the page-turn sound, releases the previous player and creates one for
	 * music[pageIndex], then marks sound as on and rebuilds the caption. The completion listener
	 * calls nextMusic, so each finished clip can lead to the next page.
	 */
	public void autoPlay() {
		turnPagePlayer.start();
		musicPlayer.release();
		musicPlayer = MediaPlayer.create(Reader.this, music[pageIndex]);
		musicPlayer.start();
		SoundEnabled = true;
		addTextView();
		musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				nextMusic();
			}
		});
	};

	/**
	 * On the last page, opens the end dialog; otherwise it advances only when autoTurn is set. For
	 * example, with pageIndex 4 and autoTurn on, pageIndex becomes 5, music[5] starts and the
	 * flipper shows the next child.
	 */
	protected void nextMusic() {
		if (pageIndex == count - 1) {
			endDialog();
		} else {
			if (autoTurn) {
				pageIndex = pageIndex + 1;
				childIndex++;
				autoPlay();
				flipper.setInAnimation(AnimationUtils.loadAnimation(
						Reader.this, R.anim.push_left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(
						Reader.this, R.anim.push_left_out));
				turnPagePlayer.start();
				flipper.showNext();
			}
		}
	}

	/**
	 * Direction comes from the horizontal distance between the start and end touch. With e1.x 400
	 * and e2.x 250 the difference is 150, above 120, so the book moves forward; with 250 to 400 it
	 * is -150, below -120, so it moves back. Shorter or purely vertical flings change nothing, and
	 * every fling is reported as handled.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.i("", "");
		final int FLIP_DISTANCE = 120;
		if (e1.getX() - e2.getX() > FLIP_DISTANCE) {
			pageIndex++;
			// Clamped at the last page with a toast; unlike the next button, a fling does not open
			// the end dialog.
			if (pageIndex == count) {
				pageIndex = count - 1;
				Toast.makeText(Reader.this, "", Toast.LENGTH_SHORT)
						.show();
			} else {
				flipper.setInAnimation(AnimationUtils.loadAnimation(
						Reader.this, R.anim.push_left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(
						Reader.this, R.anim.push_left_out));
				SoundEnabled = true;
				musicPlayer.reset();
				autoPlay();
				addTextView();
				turnPagePlayer.start();
				flipper.showNext();
				// mButton stays visible through the turn and mRunnable hides it after 1000 ms.
				mButton.setVisibility(View.VISIBLE);
				mHandler.postDelayed(mRunnable, 1000);
				try {
					musicPlayer.prepare();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (e1.getX() - e2.getX() < -FLIP_DISTANCE) {
			pageIndex--;
			// Clamped at the first page with a toast.
			if (pageIndex == -1) {
				pageIndex = 0;
				Toast.makeText(Reader.this, "", Toast.LENGTH_SHORT)
						.show();
			} else {
				flipper.setInAnimation(AnimationUtils.loadAnimation(
						Reader.this, R.anim.push_right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(
						Reader.this, R.anim.push_right_out));
				SoundEnabled = true;
				musicPlayer.reset();
				autoPlay();
				addTextView();
				turnPagePlayer.start();
				flipper.showPrevious();
				mButton.setVisibility(View.VISIBLE);
				mHandler.postDelayed(mRunnable, 1000);
				try {
					musicPlayer.prepare();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Opens CFImage and pauses the music; when this screen comes back, onStart reads
	 * CFImage.intentto to decide whether to jump.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		Intent intent = new Intent(Reader.this, CFImage.class);
		startActivity(intent);
		musicPlayer.pause();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Two-choice confirm: the positive button clears the page state, frees the music and closes
	 * the screen, and the negative button resumes the music.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Reader.this);
		builder.setMessage("");
		builder.setTitle("");
		builder.setPositiveButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pageIndex = 0;
				CFImage.intentto = -1;
				dialog.dismiss();
				musicPlayer.release();
				Reader.this.finish();
			}

		});
		builder.setNegativeButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				musicPlayer.start();
			}
		});
		builder.create().show();
	}

	/**
	 * Three choices at the end of the book: the positive button restarts, the neutral button
	 * exits, and the negative button opens the address in R.string.url and exits.
	 */
	protected void endDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Reader.this);
		builder.setMessage("");
		builder.setTitle("");
		builder.setPositiveButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pageIndex = 0;
				CFImage.intentto = -1;
				childIndex = 0;
				dialog.dismiss();
				autoPlay();
				flipper.setInAnimation(AnimationUtils.loadAnimation(
						Reader.this, R.anim.push_right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(
						Reader.this, R.anim.push_right_out));
				// Jumps straight to child 0 rather than stepping back page by page.
				flipper.setDisplayedChild(childIndex);
				turnPagePlayer.start();
				addTextView();
			}

		});
		builder.setNeutralButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pageIndex = 0;
				CFImage.intentto = -1;
				dialog.dismiss();
				musicPlayer.release();
				// Both players are released before finish, and onDestroy releases them again.
				turnPagePlayer.release();
				Reader.this.finish();
			}
		});
		builder.setNegativeButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pageIndex = 0;
				CFImage.intentto = -1;
				dialog.dismiss();
				musicPlayer.release();
				turnPagePlayer.release();
				Intent intent = new Intent();
				intent.setAction("");
				Uri content_url = Uri.parse(getResources()
						.getString(R.string.url));
				intent.setData(content_url);
				Reader.this.startActivity(intent);
				Reader.this.finish();
			}
		});
		builder.create().show();
	}

	/**
	 * Back opens the end dialog, and the volume keys change the music stream. Every key returns
	 * true, so the system does not apply its own handling, including closing the screen on back.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			endDialog();
		}
		if ((keyCode == KeyEvent.KEYCODE_MENU)) {
			if (event.getRepeatCount() == 0) {

			}
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, 0);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, 0);
		}
		return true;
	}

	@Override
	protected void onStart() {
		// intentto -1 or equal to the current page means there is no jump, so the music just
		// resumes.
		if (CFImage.intentto == -1 || pageIndex == CFImage.intentto) {
			musicPlayer.start();
		} else {
			// Picks forward animations when the target is later, e.g. from pageIndex 2 to intentto
			// 7 it shows child 7 with a left push, and backward animations when the target is
			// earlier.
			if (pageIndex < CFImage.intentto) {
				pageIndex = CFImage.intentto;
				flipper.setInAnimation(AnimationUtils.loadAnimation(
						Reader.this, R.anim.push_left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(
						Reader.this, R.anim.push_left_out));
				flipper.setDisplayedChild(pageIndex);
				autoPlay();
			} else if (pageIndex > CFImage.intentto) {
				pageIndex = CFImage.intentto;
				flipper.setInAnimation(AnimationUtils.loadAnimation(
						Reader.this, R.anim.push_right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(
						Reader.this, R.anim.push_right_out));
				flipper.setDisplayedChild(pageIndex);
				autoPlay();
			}
		}
		super.onStart();
	}

	@Override
	protected void onPause() {
		// Unmutes the music stream when leaving, so a mute set in onResume only lasts while this
		// screen is shown.
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		try {
			musicPlayer.pause();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// Pairs with the acquire in onResume.
		mWakeLock.release();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Takes the wake lock each time the screen returns, matching the release in onPause.
		mWakeLock.acquire();
		autoTurn = NewLayout.autoPlay;
		// When NewLayout.sound is off, the music stream is muted while the player keeps running.
		if (NewLayout.sound) {
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		} else {
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
		}
	}

	@Override
	protected void onDestroy() {
		// Frees both players and the last decoded page bitmap when the screen is destroyed.
		musicPlayer.release();
		turnPagePlayer.release();
		bitmap.recycle();
		System.gc();
		super.onDestroy();
	}
}
