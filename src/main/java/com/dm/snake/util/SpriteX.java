package com.dm.snake.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * A level map read from assets: each line of the sprite file is one obstacle box "x y w h" in
 * the pixels of the 320x480 design, scaled here to the screen. The obstacles are painted with the
 * given picture, and each box is also a collision box.
 */
public class SpriteX {
	private ArrayList<Rect> boxes = new ArrayList<Rect>();
	private Bitmap obstacle;

	public SpriteX(Context context, String spriteFile, String imageFile, float scaleX,
			float scaleY) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context
					.getAssets().open(spriteFile)));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] v = line.trim().split("\\s+");
				int x = Integer.parseInt(v[0]);
				int y = Integer.parseInt(v[1]);
				int w = Integer.parseInt(v[2]);
				int h = Integer.parseInt(v[3]);
				boxes.add(new Rect((int) (x * scaleX), (int) (y * scaleY),
						(int) ((x + w) * scaleX), (int) ((y + h) * scaleY)));
			}
			reader.close();
			InputStream in = context.getAssets().open(imageFile);
			obstacle = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException("can't read " + spriteFile, e);
		}
	}

	/** Draws every obstacle, shifted by x and y. */
	public void paint(Canvas canvas, int x, int y) {
		for (Rect box : boxes) {
			Rect dst = new Rect(box);
			dst.offset(x, y);
			canvas.drawBitmap(obstacle, null, dst, null);
		}
	}

	public int getCollidesCount() {
		return boxes.size();
	}

	/**
	 * Whether the rectangle x, y, w, h meets collision box index. type is the kind of box asked
	 * for: a level holds obstacle boxes only, which are kind 1.
	 */
	public boolean collidesWith(int x, int y, int w, int h, int index, int type) {
		return Rect.intersects(boxes.get(index), new Rect(x, y, x + w, y + h));
	}

	/** Frees the picture; the collision boxes stay usable. */
	public void recycle() {
		if (obstacle != null && !obstacle.isRecycled()) {
			obstacle.recycle();
		}
	}
}
