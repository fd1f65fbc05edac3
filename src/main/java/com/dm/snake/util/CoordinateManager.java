/*
 * Scales coordinates from a 320 by 480 reference layout to the screen size given at construction.
 */
package com.dm.snake.util;

import android.graphics.Point;

public class CoordinateManager {
	private final int SCREEN_WIDTH, SCREEN_HEIGHT;
	public final static int TYPE_X = 0x01;
	public final static int TYPE_Y = 0x02;

	public CoordinateManager(int width, int height)	{	
		SCREEN_WIDTH = width;
		SCREEN_HEIGHT = height; 
	}
	
	public Point getPoint(int x, int y) {
		// Multiplies before dividing to keep precision; on a 720-pixel-wide screen, x 160 becomes
		// 720 * 160 / 320 = 360.
		return new Point(SCREEN_WIDTH * x / 320, SCREEN_HEIGHT * y / 480);
	}
	
	public int getRate(int num, int type) {
		if (type == TYPE_X) return SCREEN_WIDTH * num / 320;
		else if (type == TYPE_Y) return SCREEN_HEIGHT * num / 480;
		else return 0;
	}
}
