package com.dm.snake;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dm.snake.activity.MenuActivity;
import com.dm.snake.actvity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app here, as the README says: MenuActivity from its launcher intent under
 * Robolectric, then prints what the menu shows and the recommended app that reaches the gift
 * dialog. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		MenuActivity menu = Host.launchMenu();
		ViewGroup screen = (ViewGroup) ((ViewGroup) menu.findViewById(R.id.parentLayout)).getChildAt(0);
		System.out.println("Menu screen " + menu.getResources().getResourceEntryName(screen.getId()));
		for (int i = 0; i < screen.getChildCount(); i++) {
			View button = screen.getChildAt(i);
			System.out.printf("  button %-13s at %3d,%3d size %dx%d%n",
					menu.getResources().getResourceEntryName(button.getId()), button.getLeft(),
					button.getTop(), button.getWidth(), button.getHeight());
		}
		boolean answered = Host.waitForFetch((GameData) menu.getApplication());
		System.out.println("Popularize server " + (answered ? "answered" : "gave no answer"));

		menu.findViewById(R.id.gift).performClick();
		Dialog gift = ShadowDialog.getLatestDialog();
		gift.findViewById(R.id.earn_snake).performClick();
		System.out.println("Gift dialog, earn side: " + ((TextView) gift.findViewById(R.id.tips)).getText()
				+ " App: " + menu.getAppId());
	}
}
