/*
 * Runs one picture puzzle: onCreate reads the saved grid side, picks a random picture, and
 * setImage cuts it into levalNow by levalNow scaled tiles, shuffles them and shows them through
 * PictureLayout. Two taps swap neighbouring tiles, after which the layout is rebuilt and the tile
 * ids are compared with the solved order. The options menu can show the whole picture, pick a new
 * one, change the level or quit; setBitmap must run before setImage, which sizes tiles from
 * mBitmap.
 */
package com.eldalia.ptg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eldalia.fjqz.R;
import com.eldalia.fjqz.Reader;

import java.io.IOException;
import java.io.InputStream;

public class PinTuGameActivity extends Activity {
	private static int windowWidth;
	private static int windowHeight;
	private float densityDpi;
	private float scaledDensity;
	RadioButton r;
	private int levalNow = MainActivity.LEVAL1;
	private int levalChosen;

	private Bitmap mBitmap;

	private int mImageWidth;
	private int mImageHeight;

	private int[] mImageNum;
	/**
	 * clickNum is 0 while no tile is selected and 1 after the first tap; x and y hold the selected
	 * slot meanwhile.
	 */
	private int clickNum = 0;
	private Integer[] image = Reader.images;
	private int x;
	private int y;

	private ImageView[][] mImages;
	private Animation myalpha;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		edit = getSharedPreferences("LEVAL", MODE_PRIVATE).edit();
		levalNow = checkLeval(getSharedPreferences("LEVAL", MODE_PRIVATE).getInt("MYLEVAL", MainActivity.LEVAL1));
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		windowHeight = dm.heightPixels;
		windowWidth = dm.widthPixels;
		densityDpi = dm.densityDpi;
		scaledDensity = dm.scaledDensity;
		System.out.println("dd" + densityDpi);
		System.out.println("sd" + scaledDensity);
		setBitmap();
		setImage();
	}

	SharedPreferences.Editor edit;

	/**
	 * Values below 2 or above 5 fall back to LEVAL1; 2 passes even though the dialogs offer only 3
	 * to 5.
	 */
	private static int checkLeval(int leval) {
		if (leval < 2 || leval > 5) {
			return MainActivity.LEVAL1;
		}
		return leval;
	}

	public void setImage() {
		// Integer division drops the remainder: a 601-pixel-wide bitmap at level 3 gives 200-pixel
		// tiles. mImageNum must exist before shuffle fills it, and readyImage must build mImages
		// before setLayout uses them.
		mImageWidth = mBitmap.getWidth() / levalNow;
		mImageHeight = mBitmap.getHeight() / levalNow;
		mImageNum = new int[levalNow * levalNow];
		shuffle(levalNow * levalNow);
		readyImage();
		setLayout();
	}

	private void setLayout() {
		PictureLayout lay = new PictureLayout(this, mImages, mBitmap);
		setContentView(lay);
	}

	private void setBitmap() {
		// Math.random is below 1, so the index runs from 0 to length-1.
		int position = (int) Math.floor(Math.random() * image.length);
		mBitmap = readBitmap(this.getResources(), image[position]);
	}

	// Fills mImageNum with a random permutation of 0..len-1
	public void shuffle(int len) {
		// Each step takes one of the size remaining values and shifts later ones left over it.
		// With len 4, unpicked [0,1,2,3] and num 1 take 1 and leave [0,2,3,3] with size 3; the
		// stale copy at the end is never picked because num stays below size.
		int[] unpicked = new int[len];
		for (int i = 0; i < len; i++) {
			unpicked[i] = i;
		}
		int size = len;
		for (int i = 0; i < len; i++) {
			int num = (int) Math.floor(Math.random() * size);
			mImageNum[i] = unpicked[num];
			for (int j = num; j < (unpicked.length - 1); j++) {
				unpicked[j] = unpicked[j + 1];
			}
			size--;
		}
	}

	private void readyImage() {
		Matrix matrix = new Matrix();
		mImages = new ImageView[levalNow][levalNow];
		// Every tile is scaled by sx and sy, so the full grid spans about windowWidth by
		// windowHeight pixels.
		float sx = (float) windowWidth / (float) mBitmap.getWidth();
		float sy = (float) windowHeight / (float) mBitmap.getHeight();
		System.out.println(sx + "*" + sy);
		matrix.postScale(sx, sy);
		Bitmap[][] tiles = new Bitmap[levalNow][levalNow];
		int id = 1;
		ImageView[][] temp = new ImageView[levalNow][levalNow];
		for (int i = 0; i < levalNow; i++) {
			for (int j = 0; j < levalNow; j++) {
				// i steps across and j down, so temp[i][j] is the tile at column i, row j, with id
				// i*levalNow+j+1; at level 3 column 1, row 0 gets id 4.
				int x = i * mImageWidth;
				int y = j * mImageHeight;
				System.out.println("X=" + x + "--------Y=" + y);
				tiles[i][j] = Bitmap.createBitmap(mBitmap, x, y, mImageWidth, mImageHeight, matrix, true);
				ImageView img = new ImageView(this);
				BitmapDrawable draw = new BitmapDrawable(tiles[i][j]);
				img.setBackgroundDrawable(draw);
				img.setId(id);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				img.setOnClickListener(onClickTile);
				temp[i][j] = img;
				id++;
			}
		}
		// Slot i, in row-major order, receives the tile numbered mImageNum[i]; at level 3,
		// mImageNum[4] = 7 puts temp[2][1] into mImages[1][1].
		for (int i = 0; i < mImageNum.length; i++) {
			int x = mImageNum[i] / levalNow;
			int y = mImageNum[i] % levalNow;
			int x1 = i / levalNow;
			int y1 = i % levalNow;
			mImages[x1][y1] = temp[x][y];
		}
	}

	/**
	 * The first tap finds the tile's slot by identity, stores it and plays myalpha; the second
	 * passes both slots to changePosition and clears the selection whether or not the swap
	 * succeeds. Tapping the same tile twice gives distance 0, so the refusal dialog appears.
	 */
	private View.OnClickListener onClickTile = new View.OnClickListener() {
		@Override
		public void onClick(View clickedView) {
			if (clickNum == 0) {
				lit: for (int i = 0; i < mImages.length; i++) {
					for (int j = 0; j < mImages[i].length; j++) {
						ImageView imageView = mImages[i][j];
						if (imageView == clickedView) {
							x = i;
							y = j;
							clickNum = clickNum + 1;
							myalpha = AnimationUtils.loadAnimation(PinTuGameActivity.this, R.anim.myalpha);
							imageView.startAnimation(myalpha);
							break lit;
						}
					}
				}
			} else {
				lit: for (int i = 0; i < mImages.length; i++) {
					for (int j = 0; j < mImages[i].length; j++) {
						ImageView imageView = mImages[i][j];
						if (imageView == clickedView) {
							if (clickNum == 1) {
								changePosition(i, j, x, y);
								x = 0;
								y = 0;
								clickNum = 0;
								break lit;
							}
						}
					}
				}
			}
		}
	};

	private void changePosition(int x1, int y1, int x2, int y2) {
		// Only orthogonal neighbours qualify: slots (0,0) and (1,1) have distance 2 and are
		// refused with a dialog.
		if (Math.abs(x1 - x2) + Math.abs(y1 - y2) == 1) {

			String ids = "";
			ImageView tile = mImages[x1][y1];
			mImages[x1][y1] = mImages[x2][y2];
			mImages[x2][y2] = tile;
			// Every tile leaves its row first, because Android rejects adding a view that still
			// has a parent and setLayout puts the same views into new rows.
			for (int i = 0; i < mImages.length; i++) {
				for (int j = 0; j < mImages[i].length; j++) {
					ImageView img = mImages[i][j];
					LinearLayout row = (LinearLayout) img.getParent();
					row.removeView(img);
				}
			}
			setLayout();
			for (int i = 0; i < mImages.length; i++) {
				for (int j = 0; j < mImages[i].length; j++) {
					ids = ids + mImages[i][j].getId();
				}
			}
			// The puzzle is solved when the tile ids read in the original order
			switch (levalNow) {
			case 2:
				if (ids.equals("1324")) {
					success();
				}
				break;
			case 3:
				// mImages[r][c] is shown at row r, column c, and is in place when it holds
				// temp[c][r], id c*levalNow+r+1. Reading row by row at level 3 gives 1,4,7 then
				// 2,5,8 then 3,6,9, concatenated without separators.
				if (ids.equals("147258369")) {
					success();
				}
				break;
			case 4:
				if (ids.equals("15913261014371115481216")) {
					success();
				}
				break;
			case 5:
				if (ids.equals("16111621271217223813182349141924510152025")) {
					success();
				}
				break;
			}
		} else {
			AlertDialog.Builder bul = new AlertDialog.Builder(this);
			bul.setTitle(R.string.dialog);
			bul.setMessage(R.string.cannot_change);
			bul.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
	}

	public void success() {
		AlertDialog.Builder bul = new AlertDialog.Builder(this);
		bul.setTitle(R.string.dialog);
		bul.setMessage(R.string.congratulation);
		bul.setPositiveButton(R.string.restart, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Starts a fresh instance, which rereads the level and picks a new random picture,
				// then finishes this one.
				Intent intent = new Intent(PinTuGameActivity.this, PinTuGameActivity.class);
				startActivity(intent);
				finish();
			}
		});
		bul.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		bul.show();
	}

	/**
	 * Runs on the main thread after onOptionsItemSelected returns; it starts the myalpha01 fade on
	 * the full picture and then sets it GONE for every message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Animation myalpha01 = AnimationUtils.loadAnimation(PinTuGameActivity.this,
						R.anim.myalpha01);
				PictureLayout.originalImg.startAnimation(myalpha01);
				break;
			}
			PictureLayout.originalImg.setVisibility(View.GONE);
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.original:
			PictureLayout.originalImg.setVisibility(View.VISIBLE);
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
			break;
		case R.id.rechoose:
			setBitmap();
			setImage();
			break;
		case R.id.change_leval:
			changeLeval();
			break;
		case R.id.quit:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void changeLeval() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle(R.string.leval);
		// Starts at the current level, so confirming without touching the radios keeps it.
		levalChosen = levalNow;
		final RadioGroup view = (RadioGroup) LayoutInflater.from(this).inflate(R.layout.leval_dialog, null);
		view.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				r = (RadioButton) view.findViewById(checkedId);
				switch (checkedId) {
				case R.id.leval1:
					r.setChecked(true);
					levalChosen = 3;
					break;
				case R.id.leval2:
					r.setChecked(true);
					levalChosen = 4;
					break;
				case R.id.leval3:
					levalChosen = 5;
					r.setChecked(true);
					break;
				}
			}
		});
		switch (levalNow) {
		case 3:
			r = (RadioButton) view.findViewById(R.id.leval1);
			r.setChecked(true);
			break;
		case 4:
			r = (RadioButton) view.findViewById(R.id.leval2);
			r.setChecked(true);
			break;
		case 5:
			r = (RadioButton) view.findViewById(R.id.leval3);
			r.setChecked(true);
			break;
		}
		build.setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// levalChosen holds the choice from the radio listener. Cancel leaves levalNow as it was.
				levalNow = levalChosen;
				// Rebuilds the puzzle at the new size, then saves it so the next onCreate starts
				// there too.
				setImage();
				edit.putInt("MYLEVAL", levalNow);
				edit.commit();
			}
		});
		build.setNegativeButton(R.string.cancel, null);
		build.setView(view);
		build.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.my_menu, menu);
		return true;
	}

	/**
	 * Decodes as RGB_565, two bytes per pixel and no alpha. An IOException on close is only
	 * printed, and the decoded bitmap is still returned.
	 */
	public static Bitmap readBitmap(Resources r, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = r.openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
