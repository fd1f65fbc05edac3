/*
 * Drives the menu's world gallery, level grid and skin screen with clicks, taps, swipes and the
 * Back key, and checks stored preferences, toasts, game data and the intent that starts the game.
 * Each test writes settings before launching the menu, so each screen opens in a known state. The
 * screen under the parent layout changes with every step, so views are looked up again through
 * parent(menu) each time rather than kept.
 */
package com.dm.snake;

import static com.dm.snake.Host.findFlipper;
import static com.dm.snake.Host.openLevels;
import static com.dm.snake.Host.parent;
import static com.dm.snake.Host.settings;
import static com.dm.snake.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dm.snake.activity.GameActivity;
import com.dm.snake.activity.MenuActivity;
import com.dm.snake.actvity.R;
import com.dm.snake.util.GalleryFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

	@Test
	public void worldPickerOpensTheStoredWorldAndStoresTheTappedOne() {
		// A stored currPageLevel of 2 makes the gallery open on world 2 of its 4 worlds, and
		// picking world 3 later overwrites it.
		settings().edit().putInt("currPageLevel", 2).commit();
		MenuActivity menu = Host.launchMenu();
		menu.findViewById(R.id.classic_mode).performClick();
		GalleryFlow gallery = parent(menu).findViewById(R.id.channel_gallery);
		assertEquals(4, gallery.getAdapter().getCount());
		assertEquals(2, gallery.getSelectedItemPosition());
		View world = gallery.getSelectedView();
		assertTrue(world.getHeight() > world.getWidth());

		// Back from the gallery returns to the base menu, and openLevels then goes through the
		// gallery again, which stores the world it picks.
		parent(menu).findViewById(R.id.channel_back).performClick();
		assertNotNull(parent(menu).findViewById(R.id.base_layout));
		openLevels(menu, 3);
		assertEquals(3, settings().getInt("currPageLevel", 0));
		assertNotNull(parent(menu).findViewById(R.id.gridview_level));
	}

	@Test
	public void levelGridLocksLevelsAboveTheStoredOne() {
		// World 1 holds level indexes 16 to 31, shown as "17" to "32", and stars are read from
		// "level" plus the index. With a stored level of 17, cell 0 (index 16) and cell 1 (index
		// 17) are open and cell 2 (index 18) is locked.
		settings().edit().putInt("level", 17).putInt("level16", 3).commit();
		MenuActivity menu = Host.launchMenu();
		GridView grid = openLevels(menu, 1);
		assertEquals(16, grid.getChildCount());
		assertEquals("17", ((TextView) grid.getChildAt(0).findViewById(R.id.level)).getText());
		assertEquals(3f, ((RatingBar) grid.getChildAt(0).findViewById(R.id.rate)).getRating(), 0);
		assertEquals(View.INVISIBLE, grid.getChildAt(1).findViewById(R.id.lock).getVisibility());
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.lock).getVisibility());

		// A locked cell only raises a toast and leaves the grid in place.
		tap(grid, 2);
		assertEquals("please unlock first !", ShadowToast.getTextOfLatestToast());
		assertNotNull(parent(menu).findViewById(R.id.gridview_level));

		// Tapping cell 1 stores its zero-based index, 17, in the game data and opens the skin
		// screen.
		tap(grid, 1);
		assertEquals(17, ((GameData) menu.getApplication()).getLevel());
		assertNotNull(parent(menu).findViewById(R.id.start));

		// Back leaves the skin screen for the level grid, and that grid's back button then returns
		// to the gallery.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		parent(menu).findViewById(R.id.level_back).performClick();
		assertNotNull(parent(menu).findViewById(R.id.channel_gallery));
	}

	/**
	 * Fakes a horizontal fling at y = 100: down at fromX, a move through the midpoint, and up 20
	 * ms later at toX.
	 */
	private static void swipe(View grid, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE,
				(fromX + toX) / 2, 100, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void skinScreenTurnsPagesShowsSkinsAndStartsOnlyWithAnOwnedSkin() {
		// Owning two of skin 5 makes cell 5 show "2", while cell 0 shows "∞".
		settings().edit().putInt("skin5", 2).commit();
		MenuActivity menu = Host.launchMenu();
		tap(openLevels(menu, 0), 0);
		ViewGroup screen = parent(menu);
		ViewFlipper pages = findFlipper(screen.findViewById(R.id.layout));
		assertEquals(3, pages.getChildCount());
		GridView page = (GridView) pages.getCurrentView();
		assertEquals(30, page.getAdapter().getCount());
		assertEquals("∞", ((TextView) page.getChildAt(0).findViewById(R.id.amount)).getText());
		assertEquals("2", ((TextView) page.getChildAt(5).findViewById(R.id.amount)).getText());

		// A leftward swipe moves to the next page, and rightward swipes go back with wrap-around:
		// page 1 goes to 0, then to 2. A leftward swipe from page 2 wraps to 0, and the radio
		// buttons follow the page.
		swipe(page, 200, 40);
		assertEquals(1, pages.getDisplayedChild());
		assertTrue(((RadioButton) screen.findViewById(R.id.rb2)).isChecked());
		swipe(pages.getCurrentView(), 40, 200);
		swipe(pages.getCurrentView(), 40, 200);
		assertEquals(2, pages.getDisplayedChild());
		assertTrue(((RadioButton) screen.findViewById(R.id.rb3)).isChecked());
		swipe(pages.getCurrentView(), 200, 40);
		assertEquals(0, pages.getDisplayedChild());

		TextView diff = screen.findViewById(R.id.currDiff);
		// Difficulty wraps in both directions: one step back from the starting value shows "Very
		// Hard", and two steps forward from there show "Easy", which is later stored as index 1.
		screen.findViewById(R.id.hard_pre).performClick();
		assertEquals("Very Hard", diff.getText());
		screen.findViewById(R.id.hard_next).performClick();
		screen.findViewById(R.id.hard_next).performClick();
		assertEquals("Easy", diff.getText());

		// An unowned skin still shows its title and description, but Start refuses it with a toast
		// and starts no activity.
		tap(page, 7);
		assertEquals("NO. 8 Snake ", ((TextView) screen.findViewById(R.id.skinDesTitle)).getText()
				.toString());
		assertEquals("50% extra bonus in level 8,get it in level 7",
				((TextView) screen.findViewById(R.id.skinDes)).getText().toString());
		screen.findViewById(R.id.start).performClick();
		assertEquals("You don't have this snake !", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());

		// Start with owned skin 5 stores the skin and difficulty indexes and launches GameActivity
		// with the default app id and its icon as extras.
		tap(page, 5);
		screen.findViewById(R.id.start).performClick();
		assertEquals(5, settings().getInt("currSkinIndex", -1));
		assertEquals(1, settings().getInt("currDiffIndex", -1));
		Intent game = shadowOf(menu).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("com.dm.DragonTreasure", game.getStringExtra("appId"));
		assertTrue(game.getParcelableExtra("appIcon") instanceof Bitmap);
	}

	@Test
	public void skinScreenStartsWithTheSkinItShowsAfterAnEarlierVisit() {
		// Stored level 2 opens cells 0 to 2. Skin 5 is picked on a first visit, which Back leaves
		// without starting, and a later start at level 2 must store and apply skin 2.
		settings().edit().putInt("level", 2).putInt("skin2", 1).putInt("skin5", 1).commit();
		MenuActivity menu = Host.launchMenu();
		GridView levels = openLevels(menu, 0);
		tap(levels, 0);
		tap((GridView) findFlipper(parent(menu).findViewById(R.id.layout)).getCurrentView(), 5);
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		tap(levels, 2);
		parent(menu).findViewById(R.id.start).performClick();
		assertEquals(2, settings().getInt("currSkinIndex", -1));
		assertEquals(2, ((GameData) menu.getApplication()).getCurrSkin());
	}
}
