package com.dm.snake;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.dm.snake.activity.MenuActivity;
import com.dm.snake.util.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The parts that Android plays for the app: launching it, playing media, running its service. */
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
}
