/*
 * Shows the start menu and routes its four buttons through one click listener: help and start
 * launch their activities, quit finishes, and the level button opens a radio dialog. The chosen
 * grid side is stored in the "LEVAL" preferences under "MYLEVAL", the same entry PinTuGameActivity
 * reads in onCreate, so a saved level sizes the next puzzle. init needs the layout set first,
 * since it finds the buttons in it.
 */
package com.eldalia.ptg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eldalia.fjqz.R;

public class MainActivity extends Activity {

	/**
	 * LEVAL1 is the default grid side, 3 tiles a row, used while no level has been saved.
	 */
	public static final int LEVAL1 = 3;
	public static final int LEVAL2 = 3;
	public static final int LEVAL3 = 3;

	Button btnHelp;
	Button btnSetLeval, btnStartGame, btnQuit;
	SharedPreferences.Editor edit;
	SharedPreferences share;
	int myleval;
	RadioButton r;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		init();

	}

	private void init() {
		share = getSharedPreferences("LEVAL", MODE_PRIVATE);
		edit = share.edit();
		btnHelp = (Button) this.findViewById(R.id.help_game);
		btnSetLeval = (Button) this.findViewById(R.id.set_leval);
		btnStartGame = (Button) this.findViewById(R.id.start_game);
		btnQuit = (Button) this.findViewById(R.id.quit_game);
		btnHelp.setOnClickListener(listen);
		btnSetLeval.setOnClickListener(listen);
		btnStartGame.setOnClickListener(listen);
		btnQuit.setOnClickListener(listen);
	}

	View.OnClickListener listen = new View.OnClickListener() {
		@Override
		public void onClick(View clickedView) {
			Intent intent = new Intent();
			// Branches on the clicked view's id; the Intent is built on every click but only the
			// help and start branches use it.
			switch (clickedView.getId()) {
			case R.id.help_game:
				intent.setClass(MainActivity.this, HelpActivity.class);
				startActivity(intent);
				break;
			case R.id.set_leval:
				changeLeval();
				break;
			case R.id.quit_game:
				finish();
				break;
			case R.id.start_game:
				intent.setClass(MainActivity.this, PinTuGameActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	public void changeLeval() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle(R.string.leval);
		myleval = share.getInt("MYLEVAL", LEVAL1);
		final RadioGroup view = (RadioGroup) LayoutInflater.from(this).inflate(
				R.layout.leval_dialog, null);
		// Registered before the preselection below, so checking the saved button also fires it and
		// rewrites the same value. Radio ids map to sides 3, 4 and 5.
		view.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				r = (RadioButton) view.findViewById(checkedId);
				switch (checkedId) {
				case R.id.leval1:
					r.setChecked(true);
					myleval = 3;
					break;
				case R.id.leval2:
					r.setChecked(true);
					myleval = 4;
					break;
				case R.id.leval3:
					myleval = 5;
					r.setChecked(true);
					break;
				}
			}
		});
		// A stored value other than 3, 4 or 5 checks no radio, and myleval keeps that value until
		// the user picks one.
		switch (myleval) {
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
		// Only this button saves. Cancel leaves the preference as it was, and the next opening
		// preselects it again.
		build.setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				edit.putInt("MYLEVAL", myleval);
				edit.commit();
			}
		});
		build.setNegativeButton(R.string.cancel, null);
		build.setView(view);
		build.show();
	}
}
