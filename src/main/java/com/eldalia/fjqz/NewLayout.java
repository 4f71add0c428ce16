/*
 * Builds the home screen's view tree in code: a full-screen menu image with image buttons sized
 * and placed as fractions of the display, all routed through one shared click listener. The
 * constructor reads the display size into w and h before initializeLayout runs, because every
 * width and margin is computed from them. The listener switches on the view id, so each button's
 * setId value must equal the constant in its case. A click starts another activity, opens a link,
 * shows a dialog, restarts the title music through Home.current, or changes the static autoPlay
 * and sound flags.
 */
package com.eldalia.fjqz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldalia.ptg.MainActivity;

@SuppressLint("ViewConstructor") public class NewLayout extends RelativeLayout {
	/**
	 * These values are given to setId and also used as case labels. They must stay distinct,
	 * because RelativeLayout rules such as ALIGN_RIGHT find their anchor view by id.
	 */
	private final int NIGHT = 0;
	private final int HAND = 1;
	private final int AUTO = 2;
	private final int CONTACT = 3;
	private final int READFORME = 4;
	private final int ISPEAK = 5;
	private final int GAME = 6;
	private final int MORE = 7;
	private final int TITLE = 8;
	private final int MENU = 9;
	private final Activity context;
	private final float w;
	private final float h;
	ImageView night;
	ImageView hand;
	ImageView auto;
	ImageView contact;
	ImageView readforme;
	ImageView ispeak;
	ImageView game;
	ImageView more;
	ImageView title;
	ImageView menu;
	/**
	 * Static, so the chosen mode outlives this layout. HAND and AUTO set autoPlay. READFORME and
	 * ISPEAK set sound right after startActivity, which still comes before Reader is created,
	 * since the new activity is built later on the main thread.
	 */
	static Boolean autoPlay = true;
	static Boolean sound = true;
	RelativeLayout controlLayout;
	ImageView broadcast;
	ImageView record;

	public NewLayout(Activity context) {
		super(context);
		this.context = context;
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		w = dm.widthPixels;
		h = dm.heightPixels;
		System.out.println(w + "*" + h);
		initializeLayout();
	}

	private void initializeLayout() {
		setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		title = new ImageView(context);
		title.setId(TITLE);
		Bitmap title_bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.c_2);
		title.setBackgroundResource(R.drawable.c_2);
		title.setOnClickListener(mClickListener);
		// Width is 73% of the screen width, and the height keeps the bitmap's aspect ratio. On a
		// 1080 px wide screen, a 400x200 image gives (int) 788.4 = 788 px wide and (int)
		// (200*788.4/400) = 394 px tall. The decoded bitmap is used only for this ratio; the view
		// shows the drawable as its background.
		RelativeLayout.LayoutParams p_title = new RelativeLayout.LayoutParams(
				(int) (w * 0.73), (int) (title_bm.getHeight() * (w * 0.73)
						/ title_bm.getWidth()));
		p_title.setMargins((int) (w * 0.25), (int) (h * 0.23), 0, 0);
		addView(title, p_title);
		
		// Added after title, so this full-screen image is drawn over it, and the buttons added
		// later are drawn over both.
		menu = new ImageView(context);
		menu.setId(MENU);
		menu.setBackgroundResource(R.drawable.menu);
		RelativeLayout.LayoutParams p_menu = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(menu, p_menu);
		
		
		night = new ImageView(context);
		night.setId(NIGHT);
		Bitmap night_bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.night);
		// The view shows the selector drawable; night_bm is decoded only to size the view.
		night.setImageResource(R.drawable.night_selector);
		night.setOnClickListener(mClickListener);
		RelativeLayout.LayoutParams p_night = new RelativeLayout.LayoutParams(
				(int) (w * 0.2), (int) (night_bm.getHeight() * (w * 0.2)
						/ night_bm.getWidth()));
		// Has no margins and no horizontal rule, so it sits in the top-left corner.
		p_night.addRule(ALIGN_PARENT_TOP);
		addView(night, p_night);

		contact = new ImageView(context);
		contact.setId(CONTACT);
		Bitmap contact_bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.contact);
		// Unlike the other buttons, this view shows the decoded bitmap itself rather than a
		// selector.
		contact.setImageBitmap(contact_bm);
		contact.setOnClickListener(mClickListener);
		RelativeLayout.LayoutParams p_contact = new RelativeLayout.LayoutParams(
				(int) (w * 0.13), (int) (contact_bm.getHeight() * (w * 0.13)
						/ contact_bm.getWidth()));
		// Has no margins, so it sits in the bottom-left corner.
		p_contact.addRule(ALIGN_PARENT_BOTTOM);
		addView(contact, p_contact);

		hand = new ImageView(context);
		hand.setId(HAND);
		hand.setImageResource(R.drawable.hand_selector);
		hand.setOnClickListener(mClickListener);
		Bitmap hand_bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.hand);
		RelativeLayout.LayoutParams p_hand = new RelativeLayout.LayoutParams(
				(int) (w * 0.18), (int) (hand_bm.getHeight() * (w * 0.18)
						/ hand_bm.getWidth()));
		p_hand.setMargins((int) (w * 0.32), (int) (h * 0.22), 0, 0);
		addView(hand, p_hand);

		auto = new ImageView(context);
		auto.setId(AUTO);
		auto.setImageResource(R.drawable.auto_selector);
		auto.setOnClickListener(mClickListener);
		// Starts in the auto state. The HAND and AUTO clicks then keep exactly one of the two
		// selected.
		auto.setSelected(true);
		Bitmap auto_bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.auto);
		RelativeLayout.LayoutParams p_auto = new RelativeLayout.LayoutParams(
				(int) (w * 0.18), (int) (auto_bm.getHeight() * (w * 0.18)
						/ auto_bm.getWidth()));
		p_auto.setMargins((int) (w * 0.56), (int) (h * 0.21), 0, 0);
		addView(auto, p_auto);

		readforme = new ImageView(context);
		readforme.setId(READFORME);
		readforme.setImageResource(R.drawable.readforme_selector);
		readforme.setOnClickListener(mClickListener);
		Bitmap readforme_bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.readforme);
		RelativeLayout.LayoutParams p_readforme = new RelativeLayout.LayoutParams(
				(int) (w * 0.17), (int) (readforme_bm.getHeight() * (w * 0.17)
						/ readforme_bm.getWidth()));
		// A left margin of 0.79w plus a width of 0.17w puts the right edge at 0.96w. The next
		// three buttons line up to this edge in a chain.
		p_readforme.setMargins((int) (w * 0.79), (int) (h * 0.38), 0, 0);
		addView(readforme, p_readforme);

		ispeak = new ImageView(context);
		ispeak.setId(ISPEAK);
		ispeak.setImageResource(R.drawable.ispeak_selector);
		ispeak.setOnClickListener(mClickListener);
		Bitmap ispeak_bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.ispeak);
		RelativeLayout.LayoutParams p_ispeak = new RelativeLayout.LayoutParams(
				(int) (w * 0.175), (int) (ispeak_bm.getHeight() * (w * 0.175)
						/ ispeak_bm.getWidth()));
		// ALIGN_RIGHT matches right edges, so this 0.175w-wide view starts at 0.785w. Only the top
		// margin is set, because the rule fixes the horizontal position.
		p_ispeak.addRule(ALIGN_RIGHT, READFORME);
		p_ispeak.setMargins(0, (int) (h * 0.5), 0, 0);
		addView(ispeak, p_ispeak);

		game = new ImageView(context);
		game.setId(GAME);
		game.setImageResource(R.drawable.game_selector);
		game.setOnClickListener(mClickListener);
		Bitmap game_bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.game);
		RelativeLayout.LayoutParams p_game = new RelativeLayout.LayoutParams(
				(int) (w * 0.173), (int) (game_bm.getHeight() * (w * 0.173)
						/ game_bm.getWidth()));
		// Anchored to ISPEAK, which is anchored to READFORME, so it shares the same right edge.
		p_game.addRule(ALIGN_RIGHT, ISPEAK);
		p_game.setMargins(0, (int) (h * 0.65), 0, 0);
		addView(game, p_game);

		more = new ImageView(context);
		more.setId(MORE);
		more.setImageResource(R.drawable.more_selector);
		more.setOnClickListener(mClickListener);
		Bitmap more_bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.more);
		RelativeLayout.LayoutParams p_more = new RelativeLayout.LayoutParams(
				(int) (w * 0.171), (int) (more_bm.getHeight() * (w * 0.171)
						/ more_bm.getWidth()));
		p_more.addRule(ALIGN_RIGHT, GAME);
		p_more.setMargins(0, (int) (h * 0.81), 0, 0);
		addView(more, p_more);
	}

	/**
	 * Dispatch depends only on v.getId(), so a view whose id matches no case falls to default and
	 * does nothing.
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case NIGHT: {
				Intent night_i = new Intent();
				// 为Intent设置属性
				night_i.setClass(context, Night.class);
				context.startActivity(night_i);
				break;
			}
			case HAND: {
				// The selected state drives the selector images, and autoPlay records which mode
				// was chosen.
				hand.setSelected(true);
				auto.setSelected(false);
				autoPlay = false;
				break;
			}
			case AUTO: {
				hand.setSelected(false);
				auto.setSelected(true);
				autoPlay = true;
				break;
			}
			case CONTACT: {
				// The dialog only shows information; its positive button does nothing beyond the
				// dialog's own dismiss.
				new AlertDialog.Builder(context)
						.setTitle("联系我们")
						.setMessage("发送邮件至 contact@studio.example")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
				break;
			}
			// READFORME and ISPEAK open the same Reader activity and differ only in the value
			// written to sound.
			case (READFORME): {
				Intent readforme_i = new Intent();
				readforme_i.setClass(context, Reader.class);
				context.startActivity(readforme_i);
				sound = true;
				break;
			}
			case (ISPEAK): {
				Intent ispeak_i = new Intent();
				ispeak_i.setClass(context, Reader.class);
				context.startActivity(ispeak_i);
				sound = false;
				break;
			}
			case (GAME): {
				Intent game_i = new Intent();
				// Starts the activity from the com.eldalia.ptg package.
				game_i.setClass(context, MainActivity.class);
				context.startActivity(game_i);
				break;
			}
			case (MORE): {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// The address comes from the url string resource and is opened by whichever app
				// handles ACTION_VIEW for it; startActivity throws ActivityNotFoundException if no
				// app does.
				Uri content_url = Uri.parse(getResources().getString(
						R.string.url));
				intent.setData(content_url);
				context.startActivity(intent);
				break;
			}
			case (TITLE): {
				// Home.current is set right after this layout is built, so it is non-null by the time a
				// click arrives.
				Home.current.play();
				break;
			}
			default:
				break;
			}
		}
	};

}
