package com.dm.snake;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.dm.snake.activity.GameActivity;
import com.dm.snake.actvity.R;
import com.dm.snake.entity.SnakeFood;
import com.dm.snake.entity.SnakeHead;
import com.dm.snake.util.SpriteX;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * GameActivity as the menu starts it, with the test in the host's part: it creates the surface,
 * touches the SurfaceViewEngine and draws frames with the game's own draw.
 */
final class Round {
	final GameActivity game;
	final Bitmap screen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
	private final SurfaceViewEngine engine;
	private final Canvas canvas = new Canvas(screen);

	Round(Intent intent) {
		game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		engine = game.findViewById(R.id.surfaceview);
		SurfaceHolder holder = shadowOf(engine).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : shadowOf(engine).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	GameControler controller() {
		return ReflectionHelpers.getField(game, "gameControler");
	}

	GameData data() {
		return (GameData) game.getApplication();
	}

	SnakeHead head() {
		return (SnakeHead) controller().getSnake().get(0);
	}

	void touch(int x, int y) {
		long t = SystemClock.uptimeMillis();
		engine.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		engine.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			controller().draw(canvas);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether no obstacle box meets the rectangle. */
	boolean clear(int x, int y, int w, int h) {
		SpriteX map = controller().getmMap();
		for (int k = 0; k < map.getCollidesCount(); k++) {
			if (map.collidesWith(x, y, w, h, k, 1)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Retries the round until the head starts where the whole column that its collision box (the
	 * middle half of its cell) runs along, and the three rows around it, are free of obstacles.
	 */
	void startInTheOpen() {
		for (int i = 0; i < 100; i++) {
			int x = head().mPoint.x, y = head().mPoint.y;
			if (clear(x + 5, 0, 10, 400) && clear(0, y - 20, 320, 60)) {
				return;
			}
			controller().reset();
		}
		throw new AssertionError("no start in the open");
	}

	/** Sends the head up its free column. */
	void goUp() {
		touch(head().getCenter().x, head().getCenter().y - 40);
	}

	/** Lays an egg under the head for each frame until it has eaten that many. */
	void eat(int eggs) {
		while (controller().getLength() < eggs) {
			SnakeFood egg = controller().getFood()[0];
			egg.mPoint.x = head().mPoint.x;
			egg.mPoint.y = head().mPoint.y;
			egg.updateRegion();
			frames(1);
		}
	}

	/** Steers the head into the middle of the first obstacle box. */
	void steerIntoObstacle() {
		SpriteX map = controller().getmMap();
		for (int x = 0; x < 320; x += 20) {
			for (int y = 0; y < 400; y += 20) {
				if (map.collidesWith(x + 9, y + 9, 2, 2, 0, 1)) {
					touch(x + 10, y + 10);
					return;
				}
			}
		}
	}

	/** Draws frames until the round has asked for its result, and lets the activity show it. */
	void playToResult() {
		for (int i = 0; i < 1000 && !data().isGameover(); i++) {
			frames(1);
		}
		assertTrue(data().isGameover());
	}

	/** Plays a round from the open: up its free column eating that many eggs, then into an obstacle. */
	void play(int eggs) {
		startInTheOpen();
		goUp();
		eat(eggs);
		steerIntoObstacle();
		playToResult();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Ends the render thread that the surface started. */
	void stop() {
		engine.stop();
	}
}
