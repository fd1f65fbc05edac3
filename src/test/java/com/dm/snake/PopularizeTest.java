/*
 * Runs the menu's recommended-app fetch against a local HTTP server that serves files from a
 * temporary folder. The JVM's http proxy properties send every request to that server, which
 * answers the popularize URLs with info<N>.xml and icon<N>.png by the last segment of the path.
 * The tests check the app id the menu takes, a pixel of the gift dialog's icon, the defaults when
 * nothing answers, and the parsing done by PopularizeTask on its own. tearDown stops the server
 * and clears both proxy properties, so they don't reach other tests.
 */
package com.dm.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.dm.snake.activity.MenuActivity;
import com.dm.snake.actvity.R;
import com.dm.snake.gamepopularize.PopularizeTask;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import popularize.PopularizeServer;

@RunWith(RobolectricTestRunner.class)
public class PopularizeTest {
	private static final String INFO = "http://www.popularize.example/gamepopularize/typelist/info";
	private static final String ICON = "http://www.popularize.example/gamepopularize/typelist/icon";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private PopularizeServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Port 0 starts a fresh server on a free port. Any other port is only set as the proxy, which
	 * lets a test point at a port with nothing listening.
	 */
	private void serve(int port) throws IOException {
		if (port == 0) {
			server = new PopularizeServer(folder.getRoot(), 0);
			port = server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * File names follow the type number, so type 3 is served as info3.xml and icon3.png.
	 */
	private void writeApp(int type, String xml, String icon) throws IOException {
		Files.writeString(new File(folder.getRoot(), "info" + type + ".xml").toPath(), xml);
		Files.copy(new File("stubs/popularize/sample/" + icon).toPath(),
				new File(folder.getRoot(), "icon" + type + ".png").toPath());
	}

	private static String app(String id) {
		return "<list><item><apptitle>T</apptitle><appid>" + id
				+ "</appid><appmore>M</appmore></item></list>";
	}

	/**
	 * Opens the gift dialog, switches it to its earn side, and returns the pixel at (5, 5) of the
	 * recommended app's icon.
	 */
	private static int earnIconColour(MenuActivity menu) {
		menu.findViewById(R.id.gift).performClick();
		android.app.Dialog gift = ShadowDialog.getLatestDialog();
		gift.findViewById(R.id.earn_snake).performClick();
		ImageView icon = gift.findViewById(R.id.recommendApp);
		Bitmap bm = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		return bm.getPixel(5, 5);
	}

	@Test
	public void servedAppBecomesTheMenusApp() throws Exception {
		writeApp(0, app("com.example.starminer"), "icon0.png");
		serve(0);
		MenuActivity menu = Host.launchMenu();
		assertTrue(Host.waitForFetch((GameData) menu.getApplication()));

		assertEquals("com.example.starminer", menu.getAppId());
		assertEquals(0xFF1565C0, earnIconColour(menu));
	}

	@Test
	public void storedAppLeadsToARequestOfARandomType() throws Exception {
		writeApp(0, app("com.example.starminer"), "icon0.png");
		for (int type = 1; type <= 10; type++) {
			writeApp(type, app("com.example.pocketgarden"), "icon1.png");
		}
		Host.settings().edit().putInt("com.example.starminer", 1).commit();
		serve(0);
		MenuActivity menu = Host.launchMenu();
		assertTrue(Host.waitForFetch((GameData) menu.getApplication()));

		assertEquals("com.example.pocketgarden", menu.getAppId());
		assertEquals(0xFF2E7D32, earnIconColour(menu));
	}

	@Test
	public void withoutTheServerTheDefaultsStayAndThePollStops() throws Exception {
		// Starting and then stopping a server yields a port with no listener. The fetch fails, the
		// default app id stays, and no further task is left on the main looper.
		PopularizeServer closed = new PopularizeServer(folder.getRoot(), 0);
		int port = closed.start();
		closed.stop();
		serve(port);
		MenuActivity menu = Host.launchMenu();
		assertTrue(Host.waitForFetch((GameData) menu.getApplication()));

		assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
		assertEquals("com.dm.DragonTreasure", menu.getAppId());
		assertEquals(0xFFF57F17, earnIconColour(menu));
	}

	@Test
	public void taskParsesTheFirstItemAndFailsOnAnEmptyList() throws Exception {
		// Stray text and whitespace are tolerated, the title " A b " is trimmed to "A b", and only
		// the first item is used. Type 1 is an empty list and type 2 has no files (404), and both
		// give -1.
		writeApp(0, "<list> stray <item>\n <apptitle> A b </apptitle>\n <appid>com.a</appid>"
				+ "<appmore>m</appmore></item><item><appid>com.b</appid></item></list>", "icon0.png");
		writeApp(1, "<list></list>", "icon0.png");
		serve(0);

		PopularizeTask first = run(0);
		assertEquals(1, first.getResult());
		assertEquals("A b", first.getTaskTitle());
		assertEquals("com.a", first.getTaskId());
		assertEquals(-1, run(1).getResult());
		assertEquals(-1, run(2).getResult());
	}

	/**
	 * Waits for the background result, then idles the main looper so the task's main-thread
	 * completion has run before its fields are read.
	 */
	private static PopularizeTask run(int type) throws Exception {
		PopularizeTask task = new PopularizeTask();
		task.execute(new ArrayList<String>(Arrays.asList(INFO + type + ".xml", ICON + type + ".png")));
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
		return task;
	}
}
