/*
 * A food sprite that reuses SnakeBody's drawing: the constructor loads the skin and shows it, and
 * reload moves it to a free location from the controller and recomputes its rectangle.
 */
package com.dm.snake.entity;

import android.graphics.Point;
import android.graphics.Rect;

import com.dm.snake.GameControler;
import com.dm.snake.util.AnimPlayer;

public class SnakeFood extends SnakeBody {

	public SnakeFood(GameControler mControler) {
		this.mControler = mControler;
		// 准备动画资源
		bmNum = 1;
		// 初始化播放器
		mAnimPlayer = new AnimPlayer();
		// 初始化精灵对象
		mPoint=new MyPoint();
		mPoint.mRegion = new Rect();

		// Must follow the creation of mPoint and mAnimPlayer, which setSrc writes to.
		setSrc(mControler.getBm(), bmNum);
		setValid(false);
	}

	public void reload() {
		// 生成随机的未被占用的位置
		Point p = mControler.getValidLocation();
		mPoint.x=p.x;
		mPoint.y=p.y;
		mAnimPlayer.setLocation(mPoint.x, mPoint.y);
		// 更新区域
		updateRegion();
	}
}
