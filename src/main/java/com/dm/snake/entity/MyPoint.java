package com.dm.snake.entity;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class MyPoint {
	public int x,y;//坐标
	public int angle;//旋转角度
	public Bitmap bmSrc;//资源
	public Rect mRegion=new Rect();// 形状区域
	/**
	 * True marks the point free for getPoint to reuse; false means some trail list holds it.
	 */
	public boolean valid=true;//点的有效性
}
