/*
 * Robolectric tests of the main menu's buttons and screens. The tests cover music and sound
 * switches and whether they are kept across launches. They also cover the share chooser, the
 * instructions dialog, the daily and earned skin gifts, and the back key's walk through the menu's
 * screens. Settings are read back from the SNAKE preferences. Skin grants are checked as exactly
 * one more of each skin the gift dialog shows.
 */
package com.dm.snake;

import static com.dm.snake.Host.assertGranted;
import static com.dm.snake.Host.counts;
import static com.dm.snake.Host.imageOf;
import static com.dm.snake.Host.settings;
import static com.dm.snake.Host.shownSkins;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dm.snake.activity.MenuActivity;
import com.dm.snake.actvity.R;
import com.dm.snake.util.AudioPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
	/**
	 * These are the four skin views of the gift dialog, which shownSkins maps back to skin
	 * indices.
	 */
	private static final int[] GIFT_SKINS = { R.id.ramdonSkin1, R.id.ramdonSkin2, R.id.ramdonSkin3,
			R.id.ramdonSkin4 };

	@Test
	public void musicButtonSwitchesMusicAndLaunchesHonourIt() {
		MenuActivity menu = Host.launchMenu();
		// The launch's own start commands are delivered first, so the service exists and plays
		// before the first click.
		Host.deliverServiceCommands();
		View music = menu.findViewById(R.id.music);

		music.performClick();
		// A click only sends a command to MusicService, so the command must be delivered before
		// the player's state can be checked.
		Host.deliverServiceCommands();
		assertEquals(0, settings().getInt("music", 1));
		assertEquals(R.drawable.bg_close, imageOf(music));
		assertFalse(Host.musicPlayer().isPlaying());

		music.performClick();
		Host.deliverServiceCommands();
		assertEquals(1, settings().getInt("music", 0));
		assertEquals(R.drawable.bg_open, imageOf(music));
		assertTrue(Host.musicPlayer().isPlaying());

		music.performClick();
		// The third click turns music off again; the new launch must read that saved value into
		// its icon and into GameData.
		MenuActivity again = Host.launchMenu();
		assertEquals(R.drawable.bg_close, imageOf(again.findViewById(R.id.music)));
		assertEquals(0, ((GameData) again.getApplication()).getBgMusicSwitcher());
	}

	@Test
	public void soundButtonSilencesTheMenusClicks() {
		MenuActivity menu = Host.launchMenu();
		// The click sounds play through the SoundPool of the menu's startView player, which is
		// reached by reflection.
		Object startView = ReflectionHelpers.getField(menu, "startView");
		SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(startView, "mPlayer"),
				"mSoundPool");
		menu.findViewById(R.id.instructions).performClick();
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.click));
		// The open instructions dialog is closed before the sound switch is tested.
		ShadowDialog.getLatestDialog().dismiss();

		View sound = menu.findViewById(R.id.sound);
		sound.performClick();
		// Played sounds are cleared after the switch, so only the later clicks are checked.
		shadowOf(pool).clearPlayed();
		assertEquals(0, settings().getInt("sound", 1));
		assertEquals(0, ((GameData) menu.getApplication()).getSoundSwithcer());
		assertEquals(R.drawable.music_close, imageOf(sound));
		menu.findViewById(R.id.instructions).performClick();
		// Neither button plays a click while sound is off.
		menu.findViewById(R.id.score).performClick();
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.click));

		sound.performClick();
		assertEquals(1, settings().getInt("sound", 0));
		assertEquals(R.drawable.music_open, imageOf(sound));
	}

	@Test
	public void soundsStillPlayAfterASecondPrepare() {
		AudioPlayer player = new AudioPlayer(RuntimeEnvironment.getApplication());
		player.addAudioRes("click", R.raw.click);
		player.prepare();
		// prepare is called again after the stream limit changes. The sound added before that must
		// still play afterwards.
		player.setMaxStream(5);
		player.prepare();
		player.play("click");
		SoundPool pool = ReflectionHelpers.getField(player, "mSoundPool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.click));
	}

	@Test
	public void scoreButtonSharesTheGame() {
		MenuActivity menu = Host.launchMenu();
		menu.findViewById(R.id.score).performClick();

		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("A Cool Classic game: Dm Snake", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(
				"https://play.google.com/store/apps/details?id=com.dm.snake.actvity"));
	}

	@Test
	public void instructionsDialogShowsOnceAndClosesOnTap() {
		MenuActivity menu = Host.launchMenu();
		menu.findViewById(R.id.instructions).performClick();
		// A second click while the dialog is open shows no second dialog.
		menu.findViewById(R.id.instructions).performClick();

		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		ViewGroup content = help.findViewById(android.R.id.content);
		// The picture is the first child of the dialog's first content view.
		View picture = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(R.drawable.help_instruction, imageOf(picture));
		picture.performClick();
		// The looper is idled so that the dismissal caused by the tap takes effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(help.isShowing());

		menu.findViewById(R.id.instructions).performClick();
		// Once the dialog has closed, a new click opens a new one, so two have been shown in all.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void dailyGiftIsGrantedOnceADay() {
		MenuActivity menu = Host.launchMenu();
		menu.findViewById(R.id.gift).performClick();
		Dialog gift = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, gift.findViewById(R.id.get).getVisibility());
		// The daily panel starts with Get shown and the earn button hidden.
		assertEquals(View.INVISIBLE, gift.findViewById(R.id.earn).getVisibility());
		List<Integer> skins = shownSkins(gift, GIFT_SKINS);
		int[] before = counts(skins);

		gift.findViewById(R.id.get).performClick();
		assertGranted(skins, before);
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR), settings().getInt("year", 0));
		// The grant day is stored as a year and a day of the month.
		assertEquals(today.get(Calendar.DAY_OF_MONTH), settings().getInt("day", 0));

		gift.findViewById(R.id.get).performClick();
		assertEquals("You have got these snakes today !", ShadowToast.getTextOfLatestToast());
		// A second Get on the same day only shows a toast; each count stays one above its value
		// before the first grant.
		assertGranted(skins, before);

		gift.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// Moving the stored year back by one makes the stored date differ from today, so the next
		// gift can be granted.
		settings().edit().putInt("year", today.get(Calendar.YEAR) - 1).commit();
		menu.findViewById(R.id.gift).performClick();
		gift = ShadowDialog.getLatestDialog();
		skins = shownSkins(gift, GIFT_SKINS);
		before = counts(skins);
		gift.findViewById(R.id.get).performClick();
		assertGranted(skins, before);
	}

	@Test
	public void earnedGiftIsGrantedOnceAndOpensTheStorePage() {
		MenuActivity menu = Host.launchMenu();
		menu.findViewById(R.id.gift).performClick();
		Dialog gift = ShadowDialog.getLatestDialog();
		gift.findViewById(R.id.earn_snake).performClick();
		// The earn tab shows the recommended app and its earn button.
		assertEquals(View.VISIBLE, gift.findViewById(R.id.recommendApp).getVisibility());
		assertEquals(View.VISIBLE, gift.findViewById(R.id.earn).getVisibility());
		List<Integer> skins = shownSkins(gift, GIFT_SKINS);
		int[] before = counts(skins);

		gift.findViewById(R.id.earn).performClick();
		assertGranted(skins, before);
		// A counter stored under the recommended app's package name records that this gift was
		// taken.
		assertEquals(1, settings().getInt("com.dm.DragonTreasure", 0));
		assertEquals("market://details?id=com.dm.DragonTreasure",
				shadowOf(menu).getNextStartedActivity().getDataString());

		gift.findViewById(R.id.earn).performClick();
		assertEquals("You have downloaded this game !", ShadowToast.getTextOfLatestToast());
		// The second earn press only shows a toast and adds nothing, yet it still opens the store
		// page.
		assertGranted(skins, before);
		assertEquals("market://details?id=com.dm.DragonTreasure",
				shadowOf(menu).getNextStartedActivity().getDataString());
	}

	@Test
	public void backKeyWalksBackFromTheSkinScreenAndThenExits() {
		MenuActivity menu = Host.launchMenu();
		ViewGroup parent = menu.findViewById(R.id.parentLayout);
		// The menu jumps straight to the skin screen, so every back step can be checked from the
		// deepest screen.
		menu.showView(MenuActivity.SKIN_VIEW);
		assertNotNull(parent.findViewById(R.id.start));

		// Each back press steps one screen outwards: from skins to the level grid, then to the
		// world gallery, then to the base menu.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(parent.findViewById(R.id.gridview_level));
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(parent.findViewById(R.id.channel_gallery));
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(parent.findViewById(R.id.base_layout));
		assertFalse(menu.isFinishing());
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on the base menu finishes the activity.
		assertTrue(menu.isFinishing());
	}
}
