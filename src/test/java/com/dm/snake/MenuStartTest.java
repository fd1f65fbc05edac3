package com.dm.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dm.snake.activity.MenuActivity;
import com.dm.snake.actvity.R;
import com.dm.snake.util.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MenuStartTest {

	@Test
	public void launcherShowsMenuAndStartsMusic() {
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), MenuActivity.class.getName());
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, launch).setup().get();

		LinearLayout parent = menu.findViewById(R.id.parentLayout);
		ViewGroup screen = (ViewGroup) parent.getChildAt(0);
		assertEquals(R.id.base_layout, screen.getId());
		int[] buttons = { R.id.classic_mode, R.id.immortal_mode, R.id.instructions, R.id.music,
				R.id.sound, R.id.score, R.id.gift };
		for (int id : buttons) {
			assertTrue(screen.findViewById(id) instanceof ImageButton);
		}

		Intent command = shadowOf(menu).getNextStartedService();
		Robolectric.buildService(MusicService.class, command).create().startCommand(0, 1);
		MediaPlayer player = ReflectionHelpers.getStaticField(MusicService.class, "mPlayer");
		assertTrue(player.isPlaying());
	}
}
