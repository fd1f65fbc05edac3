package com.dm.snake;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.dm.snake.activity.MenuActivity;
import com.dm.snake.actvity.R;
import com.dm.snake.util.GalleryFlow;
import com.dm.snake.util.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The parts that Android and the player play for the app: launching it, playing media, running
 * its service, and the taps and looks that several tests share.
 */
final class Host {
	private static ServiceController<MusicService> music;

	private Host() {
	}

	/** Launches MenuActivity as its launcher intent would, with its music tracks playable. */
	static MenuActivity launchMenu() {
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		music = null;
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), MenuActivity.class.getName());
		return Robolectric.buildActivity(MenuActivity.class, launch).setup().get();
	}

	/** Hands the start commands that the app sent to MusicService, in order. */
	static void deliverServiceCommands() {
		Intent command;
		while ((command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (music == null) {
				music = Robolectric.buildService(MusicService.class, command).create();
			}
			music.withIntent(command).startCommand(0, 1);
		}
	}

	/** Lets the menu's fetch thread and its one-second poll run until the menu has its answer. */
	static boolean waitForFetch(GameData data) throws InterruptedException {
		for (int i = 0; i < 200 && !data.isHasUpdate(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
		return data.isHasUpdate();
	}

	static MediaPlayer musicPlayer() {
		return ReflectionHelpers.getStaticField(MusicService.class, "mPlayer");
	}

	static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SNAKE", 0);
	}

	static int imageOf(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/** The skin indices that the four skin views of a dialog show. */
	static List<Integer> shownSkins(Dialog dialog, int... ids) {
		List<Integer> skins = new ArrayList<Integer>();
		for (int id : ids) {
			int res = imageOf(dialog.findViewById(id));
			for (int i = 0; i < Skins.snakeRes.length; i++) {
				if (Skins.snakeRes[i] == res) {
					skins.add(i);
				}
			}
		}
		assertEquals(ids.length, skins.size());
		return skins;
	}

	static int[] counts(List<Integer> skins) {
		int[] counts = new int[skins.size()];
		for (int i = 0; i < counts.length; i++) {
			counts[i] = settings().getInt("skin" + skins.get(i), 0);
		}
		return counts;
	}

	static void assertGranted(List<Integer> skins, int[] before) {
		int[] after = counts(skins);
		for (int i = 0; i < before.length; i++) {
			assertEquals(before[i] + 1, after[i]);
		}
	}

	static ViewGroup parent(MenuActivity menu) {
		shadowOf(Looper.getMainLooper()).idle();
		return menu.findViewById(R.id.parentLayout);
	}

	static void tap(GridView grid, int position) {
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	/** Presses Classic and taps a world, as the player does. */
	static GridView openLevels(MenuActivity menu, int world) {
		menu.findViewById(R.id.classic_mode).performClick();
		GalleryFlow gallery = parent(menu).findViewById(R.id.channel_gallery);
		gallery.performItemClick(gallery.getSelectedView(), world, world);
		return parent(menu).findViewById(R.id.gridview_level);
	}

	static ViewFlipper findFlipper(ViewGroup skinScreen) {
		for (int i = 0; i < skinScreen.getChildCount(); i++) {
			if (skinScreen.getChildAt(i) instanceof ViewFlipper) {
				return (ViewFlipper) skinScreen.getChildAt(i);
			}
		}
		return null;
	}
}
