/*
 * Robolectric tests that play the game as a player would. Each test launches the menu, picks a
 * level or a mode, and starts the game activity that the menu launched. The Round helper then
 * steps frames, touches the screen or feeds eggs. The tests check the result dialogs and the
 * scores, levels and skin counts saved in the SNAKE preferences. A level index picked on the menu
 * becomes current level index + 1. Two tests check SpriteX collision boxes and BitmapManager
 * re-decoding on their own, without a round.
 */
package com.dm.snake;

import static com.dm.snake.Host.counts;
import static com.dm.snake.Host.findFlipper;
import static com.dm.snake.Host.imageOf;
import static com.dm.snake.Host.openLevels;
import static com.dm.snake.Host.parent;
import static com.dm.snake.Host.settings;
import static com.dm.snake.Host.shownSkins;
import static com.dm.snake.Host.tap;
import static com.dm.snake.Round.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;

import com.dm.snake.activity.GameActivity;
import com.dm.snake.activity.MenuActivity;
import com.dm.snake.actvity.R;
import com.dm.snake.entity.SnakeFood;
import com.dm.snake.util.BitmapManager;
import com.dm.snake.util.SpriteX;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Kept in a field so that tearDown can stop whichever round a test started.
	 */
	private Round round;

	@After
	public void tearDown() {
		if (round != null) {
			round.stop();
		}
	}

	/** Picks a level on the menu's screens and presses Start with the preselected skin. */
	private Round classic(int levelIndex) {
		// Host.launchMenu installs a media info provider before the activity is built, so the
		// menu's music can prepare.
		MenuActivity menu = Host.launchMenu();
		// There are 16 levels to a world: index 63 opens world 3 and taps cell 15.
		tap(openLevels(menu, levelIndex / 16), levelIndex % 16);
		parent(menu).findViewById(R.id.start).performClick();
		// The game is started from the exact intent the menu sent, so it receives the level and
		// skin extras that the menu chose.
		round = new Round(shadowOf(menu).getNextStartedActivity());
		return round;
	}

	private static int progressPixel(Round round) {
		// This is a point the tests expect to change colour once an egg is eaten.
		return round.screen.getPixel(60, 425);
	}

	@Test
	public void classicSnakeSteersEatsAndDiesOnAnObstacle() {
		Round round = classic(0);
		round.startInTheOpen();
		int x = round.head().mPoint.x, y = round.head().mPoint.y;
		// Without any steering the head keeps its row for three frames.
		round.frames(3);
		assertEquals(y, round.head().mPoint.y);

		round.goUp();
		round.frames(3);
		assertEquals(x, round.head().mPoint.x);
		assertTrue(round.head().mPoint.y < y);
		// The touch goes 80 pixels to whichever side of x 160 the head is not on, so the head has
		// room to turn towards it.
		int side = x < 160 ? 1 : -1;
		round.touch(round.head().getCenter().x + side * 80, round.head().getCenter().y);
		x = round.head().mPoint.x;
		round.frames(6);
		// The sign check holds for both sides: moving right with side 1 or left with side -1 each
		// give a positive product.
		assertTrue((round.head().mPoint.x - x) * side > 0);

		int empty = progressPixel(round);
		round.eat(1);
		assertEquals(2, round.controller().getSnake().size());
		assertNotEquals(empty, progressPixel(round));

		round.steerIntoObstacle();
		round.playToResult();
		assertTrue(round.head().isDead());
		Dialog result = round.game.getDialog();
		assertTrue(result.isShowing());
		assertEquals("Game Over", text(result, R.id.title));
		int eggs = round.controller().getLength();
		assertEquals("" + eggs, text(result, R.id.score));
		// On this round's difficulty the score is halved with integer division, so 5 eggs would
		// add 2 points.
		assertEquals("x 0.5", text(result, R.id.hard));
		assertEquals("" + eggs / 2, text(result, R.id.score_add));
		assertEquals("Total Score : " + eggs / 2, text(result, R.id.total_score));
		assertEquals(eggs / 2, settings().getInt("totalScore", -1));
		// A lost round unlocks nothing, so the highest unlocked level index stays 0.
		assertEquals(0, settings().getInt("level", 0));
		assertEquals(View.GONE, result.findViewById(R.id.next).getVisibility());
	}

	@Test
	public void classicRoundThatReachesTheLengthPassesAndNextGoesOn() {
		Round round = classic(0);
		// Eating 25 eggs reaches the length this level needs.
		round.play(25);

		Dialog result = round.game.getDialog();
		assertTrue(result.isShowing());
		int eggs = round.controller().getLength();
		// The int cast drops the fraction: 25 eggs give 37 points.
		int added = (int) (1.5f * eggs);
		assertEquals("Level Complete", text(result, R.id.title));
		assertEquals(1f, ((RatingBar) result.findViewById(R.id.scoreRating)).getRating(), 0);
		// Passing level 1 grants skin 1, which the dialog shows and whose saved count becomes 1.
		assertEquals(Skins.snakeRes[1], imageOf(result.findViewById(R.id.skin)));
		assertEquals(1, settings().getInt("skin1", 0));
		assertEquals("" + eggs, text(result, R.id.score));
		assertEquals("x 1.5", text(result, R.id.hard));
		assertEquals("" + added, text(result, R.id.score_add));
		assertEquals("Total Score : " + added, text(result, R.id.total_score));
		// "level" now unlocks index 1. "level0" holds the rating earned on the first level.
		assertEquals(1, settings().getInt("level", 0));
		assertEquals(1, settings().getInt("level0", 0));
		assertEquals(added, settings().getInt("totalScore", 0));

		result.findViewById(R.id.next).performClick();
		round.frames(1);
		assertFalse(result.isShowing());
		// Next moves from current level 1 to 2 and starts again with no eggs eaten.
		assertEquals(2, round.controller().getCurrLevel());
		assertEquals(0, round.controller().getLength());
	}

	@Test
	public void resultButtonsRetryAndLeave() {
		Round round = classic(0);
		round.play(1);
		Dialog result = round.game.getDialog();

		result.findViewById(R.id.retry).performClick();
		round.frames(1);
		assertFalse(result.isShowing());
		assertFalse(round.data().isGameover());
		// Retry keeps the same level and a one-segment snake.
		assertEquals(1, round.controller().getCurrLevel());
		assertEquals(1, round.controller().getSnake().size());

		round.play(1);
		result.findViewById(R.id.menu).performClick();
		assertTrue(round.game.isFinishing());

		// A second game is built from the same intent, which shows that the back key on its dialog
		// also closes the activity.
		Round back = new Round(round.game.getIntent());
		back.game.getDialog().show();
		back.game.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(back.game.isFinishing());
		back.stop();
	}

	@Test
	public void nextAfterTheLastLevelGoesBackToTheFirst() {
		// Level index 63 must already be unlocked before the menu will let the test pick it.
		settings().edit().putInt("level", 63).commit();
		Round round = classic(63);
		assertEquals(64, round.controller().getCurrLevel());
		// The dialog already exists before any play, so Next can be pressed straight away to test
		// the wrap.
		round.game.getDialog().findViewById(R.id.next).performClick();
		assertEquals(1, round.controller().getCurrLevel());
	}

	@Test
	public void immortalRoundStopsAtObstaclesAndEndsAtTheLength() {
		MenuActivity menu = Host.launchMenu();
		menu.findViewById(R.id.immortal_mode).performClick();
		round = new Round(shadowOf(menu).getNextStartedActivity());
		assertEquals(GameActivity.MODE_IMMORTAL, round.game.getCurrMode());
		// Immortal mode plays the level after the saved "level" index, which is one more in
		// 1-based numbering.
		assertEquals(round.data().getLevel() + 1, round.controller().getCurrLevel());

		round.steerIntoObstacle();
		// The 400-frame cap keeps the test from looping for ever if the head never stops.
		for (int i = 0; i < 400 && !round.head().isStop(); i++) {
			round.frames(1);
		}
		assertTrue(round.head().isStop());
		round.frames(5);
		// Hitting an obstacle only stops the head in this mode; the round goes on.
		assertFalse(round.head().isDead());
		assertFalse(round.data().isGameover());

		while (!round.head().isDead()) {
			// Each pass puts the first egg on the head so it is eaten in the next frame. In this
			// mode the head only dies once the length target is reached.
			SnakeFood egg = round.controller().getFood()[0];
			egg.mPoint.x = round.head().mPoint.x;
			egg.mPoint.y = round.head().mPoint.y;
			egg.updateRegion();
			round.steerIntoObstacle();
			round.frames(1);
		}
		// These are the target lengths by difficulty index, from 0 to 4.
		int[] lengths = { 25, 35, 45, 50, 55 };
		assertEquals(lengths[round.data().getDifficulty()], round.controller().getLength());
		round.playToResult();
		Dialog result = round.game.getDialog();
		assertTrue(result.isShowing());
		assertEquals("Level Complete", text(result, R.id.title));
		// The immortal score is length times level, so length 25 on level 3 shows 75.
		assertEquals("" + round.controller().getLength() * round.controller().getCurrLevel(),
				text(result, R.id.score));
		assertEquals(View.GONE, result.findViewById(R.id.next).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.total_score).getVisibility());
		assertEquals(View.VISIBLE, result.findViewById(R.id.recommond_app).getVisibility());
	}

	/**
	 * Each shown skin's count went up: by one, or by more where the same grant also holds skin 0
	 * (the fill of Skins.getSkins) or a level pass adds the same skin.
	 */
	private static void assertRaised(List<Integer> skins, int[] before) {
		int[] after = counts(skins);
		for (int i = 0; i < after.length; i++) {
			// The check is strictly-greater rather than +1 because of the overlaps that
			// assertRaised's description lists.
			assertTrue(after[i] > before[i]);
		}
	}

	private static int ownedSkins() {
		int sum = 0;
		for (int i = 0; i < Skins.snakeRes.length; i++) {
			// Counts are stored per skin index as "skin" + i; the sum is the total the player
			// owns.
			sum += settings().getInt("skin" + i, 0);
		}
		return sum;
	}

	@Test
	public void pauseStopsTheSnakeAndItsScreenPlaysLeavesAndRecommends() {
		Round round = classic(0);
		round.startInTheOpen();
		round.goUp();
		round.frames(2);
		// The test expects a touch at 20,417 to pause the game.
		round.touch(20, 417);
		assertTrue(round.controller().getPauseTag());
		int y = round.head().mPoint.y;
		round.frames(5);
		assertEquals(y, round.head().mPoint.y);

		// The test expects a touch at 250,305 to resume the game.
		round.touch(250, 305);
		assertFalse(round.controller().getPauseTag());
		round.goUp();
		round.frames(2);
		assertTrue(round.head().mPoint.y < y);

		round.touch(20, 417);
		// The pause screen's offered skins are read from the controller's private field, because
		// they are not exposed through any view.
		int[] shown = ReflectionHelpers.getField(round.controller(), "randomSkins");
		List<Integer> skins = Arrays.asList(shown[0], shown[1], shown[2], shown[3]);
		int[] before = counts(skins);
		round.touch(160, 175);
		assertRaised(skins, before);
		// The total is taken after the first grant, so the second tap can be shown to add nothing.
		int owned = ownedSkins();
		assertEquals("market://details?id=com.dm.DragonTreasure",
				shadowOf(round.game).getNextStartedActivity().getDataString());
		// A second tap on the same spot grants nothing more but still opens the store page.
		round.touch(160, 175);
		assertEquals(owned, ownedSkins());
		assertEquals("market://details?id=com.dm.DragonTreasure",
				shadowOf(round.game).getNextStartedActivity().getDataString());

		// The test expects a touch at 70,305 to leave the game.
		round.touch(70, 305);
		assertTrue(round.game.isFinishing());
	}

	@Test
	public void ratePromptLaterShowsTheResultAndComesOnceALaunch() {
		// Unlocking index 3 lets classic(3) start level 4, a pass that makes the rate prompt
		// appear instead of the result dialog.
		settings().edit().putInt("level", 3).commit();
		Round round = classic(3);
		round.play(25);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		// hasRated is already true while the prompt is showing, before any button on it is
		// pressed.
		assertTrue(settings().getBoolean("hasRated", false));
		assertFalse(round.game.getDialog().isShowing());

		prompt.findViewById(R.id.later).performClick();
		assertEquals("Level Complete", text(round.game.getDialog(), R.id.title));
		assertTrue(round.game.getDialog().isShowing());

		round.game.getDialog().findViewById(R.id.retry).performClick();
		round.play(25);
		assertTrue(round.game.getDialog().isShowing());
		// A second pass in the same launch shows the result dialog directly, so no new prompt
		// opens.
		assertEquals(round.game.getDialog(), ShadowDialog.getLatestDialog());
	}

	@Test
	public void rateGrantsItsSkinsOpensTheStorePageAndShowsTheResult() {
		settings().edit().putInt("level", 3).commit();
		Round round = classic(3);
		round.play(25);
		Dialog prompt = ShadowDialog.getLatestDialog();
		List<Integer> skins = shownSkins(prompt, R.id.rateSkin1, R.id.rateSkin2, R.id.rateSkin3,
				R.id.rateSkin4);
		int[] before = counts(skins);

		prompt.findViewById(R.id.isRate).performClick();
		assertRaised(skins, before);
		assertTrue(settings().getBoolean("isRate", false));
		// Rating opens this game's own store page, not the recommended app's page.
		assertEquals("market://details?id=com.dm.snake.actvity",
				shadowOf(round.game).getNextStartedActivity().getDataString());
		assertTrue(round.game.getDialog().isShowing());
		assertEquals("Level Complete", text(round.game.getDialog(), R.id.title));
	}

	@Test
	public void gameOverAppIconGrantsItsSkinsOnceAndOpensTheStorePage() {
		Round round = classic(0);
		// A single egg ends this round as game over, whose dialog shows four skins next to the app
		// icon.
		round.play(1);
		Dialog result = round.game.getDialog();
		List<Integer> skins = shownSkins(result, R.id.dialogSkin1, R.id.dialogSkin2,
				R.id.dialogSkin3, R.id.dialogSkin4);
		int[] before = counts(skins);

		result.findViewById(R.id.recommond_app).performClick();
		assertRaised(skins, before);
		int owned = ownedSkins();
		assertEquals("market://details?id=com.dm.DragonTreasure",
				shadowOf(round.game).getNextStartedActivity().getDataString());
		result.findViewById(R.id.recommond_app).performClick();
		// The second click adds no skins but opens the store page again.
		assertEquals(owned, ownedSkins());
		assertEquals("market://details?id=com.dm.DragonTreasure",
				shadowOf(round.game).getNextStartedActivity().getDataString());
	}

	@Test
	public void classicRoundTakesTheChosenThenTheLevelThenTheDefaultSkin() {
		// Skins 5 and 70 are each owned once. The saved skin page and difficulty are set so that
		// the skin screen opens on the page the tap below expects.
		settings().edit().putInt("level", 5).putInt("skin5", 1).putInt("skin70", 1)
				.putInt("currPageSkin", 2).putInt("currDiffIndex", 2).commit();
		MenuActivity menu = Host.launchMenu();
		tap(openLevels(menu, 0), 5);
		// The test expects cell 10 of that page to be skin 70.
		tap((GridView) findFlipper(parent(menu).findViewById(R.id.layout)).getCurrentView(), 10);
		parent(menu).findViewById(R.id.start).performClick();
		round = new Round(shadowOf(menu).getNextStartedActivity());

		assertEquals(70, round.controller().getCurrSkin());
		// Starting a round with a chosen skin uses up one of that skin, so its count drops from 1
		// to 0.
		assertEquals(0, settings().getInt("skin70", -1));
		assertEquals(4.4f, round.data().getBonus(), 0.001f);

		View retry = round.game.getDialog().findViewById(R.id.retry);
		retry.performClick();
		// With skin 70 used up, retry falls back to the skin of the level index, which is skin 5,
		// and uses it up too.
		assertEquals(5, round.controller().getCurrSkin());
		assertEquals(0, settings().getInt("skin5", -1));
		assertEquals(3f, round.data().getBonus(), 0.001f);

		retry.performClick();
		// With both used up, the default skin 0 is taken and the bonus drops to 2.
		assertEquals(0, round.controller().getCurrSkin());
		assertEquals(2f, round.data().getBonus(), 0.001f);
	}

	@Test
	public void spriteXScalesItsBoxesAndKeepsThemAfterRecycle() {
		round = null;
		SpriteX map = new SpriteX(RuntimeEnvironment.getApplication(), "level1.sprite",
				"obstacle.png", 1.5f, 2f);
		assertEquals(1, map.getCollidesCount());
		map.recycle();
		// The boxes are kept apart from the freed picture, so collision checks still work after
		// recycle.
		assertTrue(map.collidesWith(361, 41, 1, 1, 0, 1));
		assertTrue(map.collidesWith(380, 100, 20, 30, 0, 1));
		// Rect.intersects needs an overlap of positive area. The probe from 359 to 360 lies on the
		// outer side of the scaled left edge and misses, while the probe at 361 hits.
		assertFalse(map.collidesWith(359, 41, 1, 1, 0, 1));
		assertFalse(map.collidesWith(390, 40, 10, 10, 0, 1));
		assertFalse(map.collidesWith(361, 120, 5, 5, 0, 1));
	}

	@Test
	public void aRecycledButtonIsDecodedAgainAtItsSquareScale() {
		round = null;
		Matrix scale = new Matrix();
		scale.postScale(1f, 2f);
		// Only the first matrix scales, doubling the height; the second matrix is the identity.
		BitmapManager bm = new BitmapManager(RuntimeEnvironment.getApplication(), scale, new Matrix());
		bm.initBitmap("pause", R.drawable.pause);
		Bitmap pause = bm.getBitmap("pause");
		int width = pause.getWidth(), height = pause.getHeight();
		pause.recycle();
		// getBitmap is expected to notice the recycled bitmap and decode a fresh one with the same
		// size.
		Bitmap again = bm.getBitmap("pause");
		assertFalse(again.isRecycled());
		assertEquals(width, again.getWidth());
		assertEquals(height, again.getHeight());
	}
}
