/*
 * Launches the menu under Robolectric and checks that the first screen under the parent layout is
 * the base layout with its seven image buttons. It then delivers the queued service commands and
 * checks that the music player is playing, so music is checked only after the service has received
 * its commands.
 */
package com.dm.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dm.snake.activity.MenuActivity;
import com.dm.snake.actvity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuStartTest {

	@Test
	public void launcherShowsMenuAndStartsMusic() {
		MenuActivity menu = Host.launchMenu();

		LinearLayout parent = menu.findViewById(R.id.parentLayout);
		ViewGroup screen = (ViewGroup) parent.getChildAt(0);
		assertEquals(R.id.base_layout, screen.getId());
		int[] buttons = { R.id.classic_mode, R.id.immortal_mode, R.id.instructions, R.id.music,
				R.id.sound, R.id.score, R.id.gift };
		for (int id : buttons) {
			assertTrue(screen.findViewById(id) instanceof ImageButton);
		}
		Host.deliverServiceCommands();
		assertTrue(Host.musicPlayer().isPlaying());
	}
}
