/*
 * Builds one scrolling column of every page picture and hands the picked index back through a
 * static field, not an activity result, so the caller has to read intentto after this activity
 * finishes.
 */
package com.eldalia.fjqz;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Page chooser, opened by a long press in the Reader. It lists the book's pages; picking one
 * stores its index in intentto and closes, and Reader.onStart then turns to that page.
 */
public class CFImage extends Activity {
	/**
	 * The chosen page index; -1 means no page is chosen.
	 */
	public static int intentto = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout pages = new LinearLayout(this);
		pages.setOrientation(LinearLayout.VERTICAL);
		// Reader.count, not the length of Reader.images, bounds the loop, so count must not exceed
		// that length.
		for (int index = 0; index < Reader.count; index++) {
			ImageView page = new ImageView(this);
			page.setImageResource(Reader.images[index]);
			page.setAdjustViewBounds(true);
			page.setPadding(8, 8, 8, 8);
			// The anonymous listener can't capture the changing loop variable, so each page gets
			// its own final copy; tapping the sixth picture sets intentto to 5.
			final int chosen = index;
			page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intentto = chosen;
					finish();
				}
			});
			pages.addView(page);
		}
		// The column sits in a ScrollView so that pages below the screen's height can still be
		// reached.
		ScrollView scroll = new ScrollView(this);
		scroll.addView(pages);
		setContentView(scroll);
	}
}
