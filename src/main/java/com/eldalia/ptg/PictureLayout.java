/*
 * Builds the puzzle view: tile views are placed row by row in a vertical LinearLayout, and a
 * full-size ImageView of the whole picture, hidden with GONE, is stacked over that grid in one
 * RelativeLayout.
 */
package com.eldalia.ptg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class PictureLayout extends LinearLayout {

	/**
	 * Static and reassigned by each new layout, so PinTuGameActivity's menu and handler reach the
	 * picture of the latest one.
	 */
	static ImageView originalImg;

	public PictureLayout(Context context, ImageView[][] mImages, Bitmap mBitmap) {
		super(context);
		setLayout(context, mImages, mBitmap);
	}

	private void setLayout(Context context, ImageView[][] mImages, Bitmap mBitmap) {
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		LinearLayout grid = new LinearLayout(context);
		grid.setOrientation(LinearLayout.VERTICAL);
		grid.setPadding(0, 0, 0, 0);
		for (int i = 0; i < mImages.length; i++) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			for (int j = 0; j < mImages[i].length; j++) {
				// Each tile must already be detached from any earlier row; changePosition does
				// this before rebuilding.
				row.addView(mImages[i][j]);
			}
			grid.addView(row);
		}
		originalImg = new ImageView(context);
		originalImg.setLayoutParams(params);
		BitmapDrawable d = new BitmapDrawable(mBitmap);
		originalImg.setBackgroundDrawable(d);
		originalImg.setVisibility(GONE);
		relativeLayout.addView(grid);
		relativeLayout.addView(originalImg);
		addView(relativeLayout);
	}
}
