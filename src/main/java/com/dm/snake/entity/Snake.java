/*
 * Holds the state shared by the head, the body segments and the food: the controller reference,
 * the frame count, the skin, the animation player, the visibility flag, the screen bounds, the
 * movement direction and the queue of trail points. Subclasses fill these fields in their own
 * constructors. This class itself only exposes accessors for direction, visibility and frame
 * count.
 */
package com.dm.snake.entity;

import android.graphics.Bitmap;

import com.dm.snake.GameControler;
import com.dm.snake.util.AnimPlayer;

import java.util.LinkedList;

public class Snake {
	protected GameControler mControler; // 控制对象
	protected int bmNum; // 精灵中帧的数量
	protected Bitmap skin; // 皮肤资源
	protected AnimPlayer mAnimPlayer; // 动画播放器
	/**
	 * Holds VISIBLE or INVISIBLE; SnakeBody.draw plays the animation only when it equals VISIBLE.
	 */
	protected int visible; // 绘制标志
	public static final int VISIBLE = 1; // 身体可绘制标志
	public static final int INVISIBLE = 2; // 身体不可绘制标志
	protected int currOffsetX;// 当前X方向偏移量
	protected int currOffsetY;// 当前Y方向偏移量
	protected boolean switcher;// 分身交换器
	protected float currDirectionX;// 当前X方向移动量
	protected float currDirectionY;// 当前Y方向移动量
	protected int skinHeight; // 蛇头皮肤高度
	protected int skinWidth;// 蛇身精灵的帧宽度
	protected int bottom;// 游戏区域底部
	protected int SH;// 屏幕高度
	protected int SW;// 屏幕宽度
	/**
	 * How many trail points a segment keeps queued before it passes the oldest one on, which sets
	 * the spacing between a segment and its parent.
	 */
	protected int pointNum;	// 身体长度
	protected int offset;	// 分身偏移量
	/**
	 * FIFO of trail points: new positions are offered at the tail and the oldest are polled from
	 * the head.
	 */
	public LinkedList<MyPoint> mPointList; // 坐标点列表
	protected int nextAngel; // 下一个旋转角度
	public int getNextDirection() {
		return nextAngel;
	}
	public void setNextDirection(int nextDirection) {
		this.nextAngel = nextDirection;
	}
	public int getBmNum() {
		return bmNum;
	}

	public void setBmNum(int bmNum) {
		this.bmNum = bmNum;
	}

	public float getCurrDirectionX() {
		return currDirectionX;
	}

	/**
	 * Takes an int while the field is a float, so this setter cannot store a fractional direction.
	 */
	public void setCurrDirectionX(int currDirectionX) {
		this.currDirectionX = currDirectionX;
	}

	public float getCurrDirectionY() {
		return currDirectionY;
	}

	public void setCurrDirectionY(int currDirectionY) {
		this.currDirectionY = currDirectionY;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}
	
}
