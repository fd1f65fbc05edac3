/*
 * Runs a render thread on a SurfaceView that asks GameControler to draw about every 40 ms, and
 * passes touch down and up events to that controller. surfaceCreated reads the size, builds the
 * controller once, gives it to GameActivity.callBack, adds the touch listener and starts the
 * thread. The draw flag turns painting on or off while the loop keeps running. thread_tag ends the
 * loop, and surfaceDestroyed or stop joins the thread.
 */
package com.dm.snake;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dm.snake.activity.GameActivity;

public class SurfaceViewEngine extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {
	/** should display? **/
	private boolean draw = false;

	private Context mContext;
	private SurfaceHolder mSurfaceHolder;
	private Canvas mCanvas;
	private Thread mThread;
	private GameControler mControler;
	/**
	 * Written by the UI thread and read by the render loop; volatile makes the loop see a cleared
	 * flag on its next check.
	 */
	private volatile boolean thread_tag;

	/**
	 * Frame period in milliseconds: 40 ms gives about 25 frames per second.
	 */
	private static final int REFRESH_FREQUENCY = 40;

	/**
	 * Set in surfaceCreated; getW and getH return 0 before that.
	 */
	private int SW;
	private int SH;

	public int getH() {
		return SH;
	}

	public Context getmContext() {
		return mContext;
	}

	public int getW() {
		return SW;
	}

	/**
	 * Blocks the caller until the loop sees the cleared flag, which can take up to one frame plus
	 * one 40 ms sleep.
	 */
	public void stop() {

		if (mThread != null) {
			thread_tag = false;
			try {
				mThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void pause() {
		draw = false;
	}

	public void start() {
		draw = true;
	}

	/**
	 * Each call starts a new thread, so a render thread already running should be stopped first.
	 */
	public void restart() {
		draw = true;
		thread_tag = true;
		mThread = new Thread(this);
		mThread.start();
	}

	public SurfaceViewEngine(Context context, AttributeSet attr) {
		super(context, attr);
		mSurfaceHolder = this.getHolder();
		mSurfaceHolder.addCallback(this);
		// The context must be a GameActivity, or this cast throws ClassCastException.
		mContext = (GameActivity) context;
		this.setLongClickable(true);
		this.setFocusable(true);
		this.setKeepScreenOn(true);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		SW = getWidth();
		SH = getHeight();
		// A surface created again reuses the existing controller and only restarts the thread.
		if (mControler == null) {
			mControler = new GameControler(this,
					((GameActivity) mContext).getCurrMode());
			((GameActivity) mContext).callBack(mControler);
		}
		// Returns true for every event, so the view takes them all; controller exceptions are
		// printed instead of passed on.
		setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				try {
					if (event.getAction() == MotionEvent.ACTION_DOWN)// 按下屏幕的事件
					{
						mControler.doTouchDownAction(event);
					} else if (event.getAction() == MotionEvent.ACTION_UP)// 屏幕抬起的事件
					{
						mControler.doTouchUpAction(event);
					} else if (event.getAction() == MotionEvent.ACTION_MOVE)// 屏幕滑动的事件
					{

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		restart();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Joins so no lockCanvas call reaches a destroyed surface after this callback returns.
		thread_tag = false;
		try {
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		long start_draw;
		long end_draw;
		while (thread_tag) {
			start_draw = SystemClock.uptimeMillis();
			if (draw) {
				draw();
			}
			// uptimeMillis counts wall time, so time spent blocked in lockCanvas or posting is
			// subtracted too.
			end_draw = SystemClock.uptimeMillis();

			long draw_time = end_draw - start_draw;
			// Stops the sleep time from going negative, because Thread.sleep throws on negative
			// values. A 15 ms draw sleeps 25 ms, and a 60 ms draw sleeps 0.
			if (draw_time > REFRESH_FREQUENCY) {
				draw_time = REFRESH_FREQUENCY;
			}
			try {
				Thread.sleep(REFRESH_FREQUENCY - draw_time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	private void draw() {
		try {
			// lockCanvas can return null while the surface is not ready, and then the frame is
			// skipped.
			mCanvas = mSurfaceHolder.lockCanvas();
			if (mCanvas != null) {
				mControler.draw(mCanvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Unlocks in finally so an exception from mControler.draw doesn't leave the surface
			// locked.
			if (mCanvas != null) {
				mSurfaceHolder.unlockCanvasAndPost(mCanvas);
				mCanvas = null;
			}
		}
	}
}
