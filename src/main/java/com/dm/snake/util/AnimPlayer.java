/*
 * Plays a sprite strip: one bitmap holding anim_num frames of equal width side by side. Each play
 * call draws the current frame, clipped to its region at x, y. The frame advances after bmDelay
 * extra calls and wraps to frame 0 when looping; otherwise the last frame is held. setLocation
 * needs a bitmap set first, because the region width is the per-frame width.
 */
package com.dm.snake.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

public class AnimPlayer {
	private Bitmap animRes;
	private int anim_num;
	private Random mRandom;
	private int bmCounter,bmDelay,counter;
	private boolean isLoop;
	private int bmWidth;
	private int bmPerWidth;
	private int bmHeight;
	protected int x, y;
	protected Paint mPaint;
	protected Rect mRegion;
	
	public AnimPlayer(){
		mRandom = new Random();
		bmCounter = 0;
		bmDelay = 0;
		counter = 0;
		isLoop = true;
		mPaint = new Paint(); 
		mRegion = new Rect();
		init();
	}
	public AnimPlayer(Bitmap bmRes, int animNum) {
		animRes = bmRes;
		anim_num = animNum;
		mRandom = new Random();
		bmCounter = 0;
		bmDelay = 0;
		counter = 0;
		isLoop = true;
		mPaint = new Paint(); 
		mRegion = new Rect();
		init();
	}
	
	public void reset() {
		counter = 0;
		bmCounter = 0;
	}
	
	private void init() {
		if(animRes != null){
			bmWidth = animRes.getWidth();
			// Integer division: a 300-pixel strip with 4 frames gives 75-pixel frames.
			bmPerWidth = bmWidth / anim_num;
			bmHeight = animRes.getHeight();
		}
	}
	
	public void setDelay(int _delay) {
		bmDelay = _delay;
	}
	
	public void setBmSrc(Bitmap bm, int animNum) {
		animRes = bm;
		anim_num = animNum;
		// Starts at a random frame; anim_num must be positive or nextInt throws.
		bmCounter = mRandom.nextInt(anim_num);
		init();
	}
	
	public void setLoop(boolean _b) {
		isLoop = _b;
	}
	
	public void release() {
		animRes.recycle();
	}
	
	public void setAlpha(int a) {
		mPaint.setAlpha(a);
	}
	
	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
		mRegion.set(x, y, x + bmPerWidth, y + bmHeight);
	}
	
	public Rect getRegion() {
		return mRegion;
	}
	
	public void play(Canvas mCanvas) {
		if(animRes != null){
			mCanvas.save();
			mCanvas.clipRect(x, y, x + bmPerWidth, y + bmHeight);
			// Shifts the strip left by whole frames so the chosen frame lies under the clip; frame
			// 2 of that 300-wide, 4-frame strip is drawn at x - 150.
			mCanvas.drawBitmap(animRes, x - bmCounter * bmWidth / anim_num, y, mPaint);
			mCanvas.restore();
			
			// With a delay of 2, each frame is shown for 3 calls: two that increment counter and
			// one that advances the frame.
			if (counter < bmDelay) {
				counter++;
			}
			
			else {
				if (bmCounter < anim_num - 1) {
					bmCounter++;
				}
				else if (isLoop) {
					bmCounter = 0;
				}
				counter = 0;
			}
		}
	}
}
