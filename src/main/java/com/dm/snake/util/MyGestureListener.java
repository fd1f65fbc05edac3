package com.dm.snake.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dm.snake.activity.DifficultySelectActivity;

/**
 * Touch listener of the skin grids: a fling turns the skin page, while every touch still goes on
 * to the grid, so taps keep selecting skins.
 */
public class MyGestureListener extends GestureDetector.SimpleOnGestureListener implements
		View.OnTouchListener {
	private GestureDetector mDetector;
	private DifficultySelectActivity mSkinView;

	public MyGestureListener(Context context, DifficultySelectActivity skinView) {
		mSkinView = skinView;
		mDetector = new GestureDetector(context, this);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		mSkinView.doFling(e1, e2, velocityX, velocityY);
		return true;
	}

	public boolean onTouch(View v, MotionEvent event) {
		mDetector.onTouchEvent(event);
		return false;
	}
}
