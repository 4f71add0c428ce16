/*
 * Only inflates the help layout and keeps no state, so leaving it returns to whatever activity
 * started it.
 */
package com.eldalia.ptg;

import android.app.Activity;
import android.os.Bundle;

import com.eldalia.fjqz.R;

/**
 * Shows how the puzzle is played; opened from MainActivity's help button.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
