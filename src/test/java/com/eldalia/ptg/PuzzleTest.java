/*
 * Walks the puzzle from Home's game button through its menu, level dialog, tile grid and options
 * menu. The side length is kept in the LEVAL preferences under MYLEVAL, which openMenu can seed
 * before the menu opens. The grid is read back from the content view as rows of tile views whose
 * ids number the picture column by column. assertDealt checks a fresh deal, and solve swaps
 * neighbours until the grid is solved, checking that the congratulation appears once, on the
 * solving swap.
 */
package com.eldalia.ptg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.eldalia.fjqz.Home;
import com.eldalia.fjqz.R;
import com.eldalia.fjqz.Reader;
import com.eldalia.fjqz.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The puzzle's screens and dialogs, started from Home's game button. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {
	static final int GAME = 6; // NewLayout's id of the game button

	/**
	 * Set by openMenu; startPuzzle taps this menu's start button, so openMenu has to run first.
	 */
	private MainActivity menu;

	/** Opens the game menu from Home, with the given side stored (0 stores none). */
	private MainActivity openMenu(int storedSide) throws Exception {
		Home home = TestApp.start().get();
		if (storedSide != 0) {
			// commit writes synchronously, so the side is stored before the game button is tapped.
			home.getSharedPreferences("LEVAL", Context.MODE_PRIVATE).edit().putInt("MYLEVAL", storedSide).commit();
		}
		TestApp.tap(home, GAME);
		menu = TestApp.<MainActivity>next(home).get();
		return menu;
	}

	private PinTuGameActivity startPuzzle() throws Exception {
		TestApp.tap(menu, R.id.start_game);
		return TestApp.<PinTuGameActivity>next(menu).get();
	}

	private static int storedSide(Activity activity) {
		return activity.getSharedPreferences("LEVAL", Context.MODE_PRIVATE).getInt("MYLEVAL", 0);
	}

	/** The tiles as shown: rows of the grid, top to bottom. */
	private static ViewGroup rows(Activity game) {
		// The content holds the picture layout, and the first child of its first child is the
		// column of rows.
		ViewGroup picture = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		return (ViewGroup) ((ViewGroup) picture.getChildAt(0)).getChildAt(0);
	}

	private static View tile(Activity game, int row, int column) {
		return ((ViewGroup) rows(game).getChildAt(row)).getChildAt(column);
	}

	/** The tile ids as shown, row by row. */
	private static int[] ids(Activity game) {
		ViewGroup rows = rows(game);
		int side = rows.getChildCount();
		// Cells are numbered row by row: with side 3, cell 5 is row 1, column 2.
		int[] ids = new int[side * side];
		for (int cell = 0; cell < ids.length; cell++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(cell / side);
			assertEquals(side, row.getChildCount());
			ids[cell] = row.getChildAt(cell % side).getId();
		}
		return ids;
	}

	/** Tile ids 1..side*side number the picture's columns first, so the solved row r reads r+1, r+1+side, ... */
	private static boolean solved(int[] ids, int side) {
		for (int cell = 0; cell < ids.length; cell++) {
			// With side 3, cell 1 (row 0, column 1) must hold 1*3+0+1 = 4, and cell 3 (row 1,
			// column 0) must hold 2.
			if (ids[cell] != (cell % side) * side + cell / side + 1) {
				return false;
			}
		}
		return true;
	}

	private static void tapTiles(Activity game, int cellA, int cellB) {
		int side = rows(game).getChildCount();
		// A swap takes two taps, the first on one tile and the second on the other; idling then
		// lets any refusal or congratulation dialog show.
		tile(game, cellA / side, cellA % side).performClick();
		tile(game, cellB / side, cellB % side).performClick();
		TestApp.idle(0);
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Checks the puzzle shows side x side tiles, each of the picture once, shuffled from one of the
	 * book's pictures, and that the grid is as large as the screen.
	 */
	private static void assertDealt(PinTuGameActivity game, int side) {
		int[] ids = ids(game);
		assertEquals(side * side, ids.length);
		Bitmap tile = ((BitmapDrawable) tile(game, 0, 0).getBackground()).getBitmap();
		DisplayMetrics screen = game.getResources().getDisplayMetrics();
		// One tile's bitmap times side must span the screen to within 1%. On a 720-pixel-wide
		// screen with side 3, the product must lie between 713 and 727, so the tile is 238 to 242
		// pixels wide.
		assertEquals(screen.widthPixels, tile.getWidth() * side, screen.widthPixels / 100);
		assertEquals(screen.heightPixels, tile.getHeight() * side, screen.heightPixels / 100);
		int[] sorted = ids.clone();
		Arrays.sort(sorted);
		// After sorting, the ids must run exactly from 1 to side*side, so none is missing or
		// repeated.
		for (int i = 0; i < sorted.length; i++) {
			assertEquals(i + 1, sorted[i]);
		}
		Bitmap picture = ((BitmapDrawable) PictureLayout.originalImg.getBackground()).getBitmap();
		boolean fromBook = false;
		// The whole picture must equal one of the book's page images decoded the same way; sameAs
		// compares size, config and pixels.
		for (int image : Reader.images) {
			fromBook |= PinTuGameActivity.readBitmap(game.getResources(), image).sameAs(picture);
		}
		assertTrue(fromBook);
	}

	/**
	 * Runs at xhdpi to check that the grid still fills the screen at that density.
	 */
	@Test
	@Config(qualifiers = "xhdpi")
	public void gameMenuOpensHelpLevelAndPuzzleAndQuits() throws Exception {
		openMenu(0);
		TestApp.tap(menu, R.id.help_game);
		HelpActivity help = TestApp.<HelpActivity>next(menu).get();
		// The help layout's second child is its text.
		TextView text = (TextView) ((ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		assertEquals(help.getString(R.string.game_help), text.getText().toString());
		TestApp.tap(menu, R.id.set_leval);
		// Only the dialog's showing is checked; with no side stored, the deal uses
		// MainActivity.LEVAL1.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertDealt(startPuzzle(), MainActivity.LEVAL1);
		TestApp.tap(menu, R.id.quit_game);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void levelDialogStoresTheChoiceOnOkOnly() throws Exception {
		// From this target on, opening preferences that other apps may read or write throws
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		openMenu(0);
		TestApp.tap(menu, R.id.set_leval);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With nothing stored, the first radio button starts checked.
		assertTrue(((RadioButton) dialog.findViewById(R.id.leval1)).isChecked());
		dialog.findViewById(R.id.leval2).performClick();
		// Neutral is the button that stores the pick, so leval2 stores side 4. Negative later
		// drops the leval3 pick, leaving 4 stored, and the reopened dialog shows leval2 checked.
		TestApp.press(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(4, storedSide(menu));
		assertDealt(startPuzzle(), 4);

		TestApp.tap(menu, R.id.set_leval);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((RadioButton) dialog.findViewById(R.id.leval2)).isChecked());
		dialog.findViewById(R.id.leval3).performClick();
		TestApp.press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(4, storedSide(menu));
		TestApp.tap(menu, R.id.set_leval);
		assertTrue(((RadioButton) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.leval2)).isChecked());
	}

	@Test
	public void storedSideOutsideTwoToFiveFallsBackToThree() throws Exception {
		// Stored sides 6 and 1 both lie outside 2 to 5, and each gives the 3 by 3 grid.
		openMenu(6);
		assertDealt(startPuzzle(), 3);
		openMenu(1);
		assertDealt(startPuzzle(), 3);
	}

	@Test
	public void onlyAdjacentTilesSwap() throws Exception {
		openMenu(3);
		PinTuGameActivity game = startPuzzle();
		int[] before = ids(game);
		// With side 3, cells 0 and 1 share a row and cells 1 and 4 share a column, so both swaps
		// are allowed.
		tapTiles(game, 0, 1);
		int[] after = ids(game);
		assertEquals(before[0], after[1]);
		assertEquals(before[1], after[0]);
		tapTiles(game, 1, 4);
		assertEquals(after[1], ids(game)[4]);
		assertEquals(after[4], ids(game)[1]);

		before = ids(game);
		// None of these pairs are neighbours: 0 and 4 are diagonal, 0 and 2 two columns apart, 0
		// and 6 two rows apart, 2 and 3 across a row's end, and 5 and 5 the same cell. Each must
		// bring a new refusal and leave the grid as it was.
		for (int[] pair : new int[][] { { 0, 4 }, { 0, 2 }, { 0, 6 }, { 2, 3 }, { 5, 5 } }) {
			AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
			tapTiles(game, pair[0], pair[1]);
			AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
			assertNotSame(last, refusal);
			assertEquals(game.getString(R.string.cannot_change), message(refusal));
			assertTrue(Arrays.equals(before, ids(game)));
		}
	}

	/**
	 * Solves the puzzle by a bubble sort along a snake through the grid, each step of which is to
	 * a neighbour, and checks the congratulation shows on the swap that solves it and on no other.
	 */
	private static void solve(PinTuGameActivity game, int side) {
		int n = side * side;
		int[] snake = new int[n]; // the cell at each step
		int[] place = new int[n + 1]; // the step each tile id belongs at
		for (int i = 0; i < n; i++) {
			// The snake runs even rows left to right and odd rows right to left, so consecutive
			// steps are always neighbours. With side 3, step 3 is row 1, column 2, which is cell
			// 5, and tile id 2*3+1+1 = 8 belongs there.
			int row = i / side, column = row % 2 == 0 ? i % side : side - 1 - i % side;
			snake[i] = row * side + column;
			place[column * side + row + 1] = i;
		}
		// A deal that is already solved is first unsolved by swapping two neighbours, so the
		// congratulation can be seen to come from a swap.
		if (solved(ids(game), side)) {
			tapTiles(game, 0, 1);
		}
		// n passes of bubble sort are enough to order n tiles along the snake; if none of them
		// solves the grid, the test fails.
		for (int pass = 0; pass < n; pass++) {
			for (int i = 0; i + 1 < n; i++) {
				int[] ids = ids(game);
				// Only neighbours that are out of order swap, so every swap is one the game
				// accepts.
				if (place[ids[snake[i]]] > place[ids[snake[i + 1]]]) {
					AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
					tapTiles(game, snake[i], snake[i + 1]);
					AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
					if (solved(ids(game), side)) {
						assertNotSame(last, shown);
						assertEquals(game.getString(R.string.congratulation), message(shown));
						return;
					}
					// A swap that doesn't solve the grid must show no dialog.
					assertSame(last, shown);
				}
			}
		}
		throw new AssertionError("not solved");
	}

	@Test
	public void solvingAtEachSideShowsTheCongratulation() throws Exception {
		// Each side from 2 to 5 opens a fresh Home and menu with that side stored.
		for (int side = 2; side <= 5; side++) {
			openMenu(side);
			PinTuGameActivity game = startPuzzle();
			assertDealt(game, side);
			solve(game, side);
		}
	}

	@Test
	public void congratulationRestartsOrQuits() throws Exception {
		openMenu(2);
		PinTuGameActivity game = startPuzzle();
		solve(game, 2);
		// Positive finishes the game and starts a new PinTuGameActivity, launched here by hand;
		// negative finishes without starting anything.
		TestApp.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		Intent restart = shadowOf(game).getNextStartedActivity();
		assertEquals(PinTuGameActivity.class.getName(), restart.getComponent().getClassName());
		game = TestApp.<PinTuGameActivity>launch(restart).get();
		assertDealt(game, 2);
		solve(game, 2);
		TestApp.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(game.isFinishing());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void puzzleMenuShowsOriginalRechoosesChangesLevelAndQuits() throws Exception {
		openMenu(3);
		PinTuGameActivity game = startPuzzle();
		// The options menu is built directly into a MenuBuilder to check that its four items
		// exist.
		MenuBuilder options = new MenuBuilder(game);
		game.onCreateOptionsMenu(options);
		for (int id : new int[] { R.id.original, R.id.rechoose, R.id.change_leval, R.id.quit }) {
			assertNotNull(options.findItem(id));
		}

		shadowOf(game).clickMenuItem(R.id.original);
		// The original is visible right after the click and hidden once the tasks already due on
		// the looper have run.
		assertEquals(View.VISIBLE, PictureLayout.originalImg.getVisibility());
		TestApp.idle(0);
		assertEquals(View.GONE, PictureLayout.originalImg.getVisibility());

		shadowOf(game).clickMenuItem(R.id.change_leval);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.leval2).performClick();
		// Negative closes the level dialog without a change, so the side stays 3, and rechoose
		// then deals anew with new tile views at the same side.
		TestApp.press(dialog, DialogInterface.BUTTON_NEGATIVE);
		View firstTile = tile(game, 0, 0);
		shadowOf(game).clickMenuItem(R.id.rechoose);
		assertFalse(firstTile == tile(game, 0, 0));
		assertDealt(game, 3);

		shadowOf(game).clickMenuItem(R.id.change_leval);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// leval1 checked means the dialog reflects side 3. Picking leval3 and pressing neutral
		// deals a 5 by 5 grid at once and stores 5.
		assertTrue(((RadioButton) dialog.findViewById(R.id.leval1)).isChecked());
		dialog.findViewById(R.id.leval3).performClick();
		TestApp.press(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertDealt(game, 5);
		assertEquals(5, storedSide(game));

		shadowOf(game).clickMenuItem(R.id.quit);
		assertTrue(game.isFinishing());
	}
}
