/*
 * Drives the snake's head each frame. updateDirection only records a direction vector and an
 * angle. The next refresh rebuilds the rotated head, eye and skin bitmaps, recomputes per-axis
 * move factors and restarts the motion from the sprite's center. refresh then moves the head,
 * wraps it around the edges, checks wall and self collisions, and pushes the new position onto the
 * trail queue that body segments consume. A skin value of 89 loads six frames and cycles them;
 * draw overlays a shine while touch is disabled and always draws the eye on top.
 */
package com.dm.snake.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.dm.snake.GameControler;
import com.dm.snake.activity.GameActivity;
import com.dm.snake.util.AnimPlayer;
import com.dm.snake.util.BitmapManager;
import com.dm.snake.util.SpriteX;

import java.util.ArrayList;
import java.util.LinkedList;

public class SnakeHead extends SnakeBody {
	/*******************************************
	 * 动画位图资源个数 *
	 ******************************************/
	private static final int ANIM_FRAMES = 6;

	// 当前总偏移量
	private int currOffset;
	// 测试坐标位置
	private int tempX, tempY;
	private int counter;
	private boolean isTurn;
	// 当前移动因子
	private float currFactorX = 1, currFactorY = 1;
	/**** 默认眼睛 *******/
	private Bitmap eyeClose; // 闭眼
	private Bitmap eyeOpen; // 张眼
	private Bitmap eyeDead; // 死眼
	private Bitmap currEye; // 当前眼
	
	private int currSkin;
	private int bmCounter;

	private int halfWidth;
	private int halfHeight;
	private int qWidth;
	private int qHeight;
	private int animDelayCounter;
	private Point center;
	private Bitmap[] animBm = new Bitmap[ANIM_FRAMES];
	private int delayCounter;
	private ArrayList<SnakeBody> snake;
	private int currMode;
	private boolean isDead;
	private boolean isStop;
	private SpriteX map;
	private int collisionCount;
	private Bitmap[] shine = new Bitmap[2];
	private int shineCounter;
	private Bitmap baseBm;
	private MyPoint tempPoint;

	/**
	 * center is created before reset because reset positions it, and map, snake and currMode are
	 * read once and kept for the collision checks.
	 */
	public SnakeHead(GameControler mControler) {
		this.mControler = mControler;
		// 初始化蛇的相关参数
		SH = mControler.getSH();
		SW = mControler.getSW();
		bottom = mControler.getBottom();
		switcher = true;
		Point p = mControler.getStartLocation();
		tempX = p.x;
		tempY = p.y;
		isTurn = false;
		// 初始化播放器
		mAnimPlayer = new AnimPlayer();
		// 初始化精灵对象
		mPoint = new MyPoint();
		mPoint.mRegion = new Rect();

		// 指定帧数目
		bmNum = 1;
		// 同步死亡标志
		isDead = false;
		// 阻止绘制
		setValid(false);
		// 指定X、Y方向移动偏移量为0
		currOffsetX = 0;
		currOffsetY = 0;
		// 初始化身体长度
		pointNum = mControler.getPointNum();
		// 初始化坐标点列表
		mPointList = new LinkedList<MyPoint>();
		pointArray = mControler.getmPointArray();
		// 初始化旋转角度
		nextAngel = 0;

		center = new Point();
		currMode = mControler.getCurrMode();
		// 复制地图墙壁引用
		map = mControler.getmMap();
		collisionCount = map.getCollidesCount();
		snake = mControler.getSnake();

		shineCounter = 0;

		// 初始化动画资源
		reset();
	}

	/**
	 * Restores the start position and angle 0, then reloads the sprites. The half and quarter
	 * sizes define the hit box: for skinWidth 40, halfWidth is 20 and qWidth is 10, giving the
	 * central 20-pixel span. currEye is assigned after setSrc, which is what loads eyeClose.
	 */
	private void reset() {
		BitmapManager myBm = mControler.getBm();
		currSkin = mControler.getCurrSkin();
		// 动画皮肤
		if (currSkin == 89) {
			animBm[0] = myBm.getBitmap("skin");
			animBm[1] = myBm.getBitmap("skin1");
			animBm[2] = myBm.getBitmap("skin2");
			animBm[3] = myBm.getBitmap("skin3");
			animBm[4] = myBm.getBitmap("skin4");
			animBm[5] = myBm.getBitmap("skin5");
			bmCounter = 0;
			animDelayCounter = 0;
		}
		delayCounter = 0;
		mPoint.x = tempX;
		mPoint.y = tempY;
		mPoint.angle = 0;
		mPoint.valid = false;
		isStop = false;
		setSrc(myBm, bmNum);
		mAnimPlayer.setLocation(tempX, tempY);
		halfWidth = skinWidth / 2;
		halfHeight = skinHeight / 2;
		qWidth = halfWidth / 2;
		qHeight = halfHeight / 2;
		currEye = eyeClose;
		center.set(mPoint.x + skinWidth / 2, mPoint.y + skinHeight / 2);
	}

	@Override
	public void setSrc(BitmapManager myBm, int num) {
		super.setSrc(myBm, num);
		baseBm = myBm.getBitmap("skin");
		shine[0] = myBm.getBitmap("shine0");
		shine[1] = myBm.getBitmap("shine1");
		eyeClose = myBm.getBitmap("eyeClose");
		eyeOpen = myBm.getBitmap("eyeOpen");
		eyeDead = myBm.getBitmap("eyeDead");
	}

	@Override
	public void refresh() {
		// 处理动画皮肤
		if (currSkin == 89) {
			// The animated skin advances one frame every second refresh: one call raises
			// animDelayCounter to 1, the next advances bmCounter, which cycles from 0 to 5.
			if (animDelayCounter < 1) {
				animDelayCounter++;
			} else {
				if (bmCounter < 5) {
					bmCounter++;
				} else {
					bmCounter = 0;
				}
				// The last rotated frame is owned here unless a segment follows.
				if (this.son == null && mPoint.angle != 0 && mPoint.bmSrc != null) {
					mPoint.bmSrc.recycle();
				}
				mPoint.bmSrc = getRotateBitmap(animBm[bmCounter], mPoint.angle);
				mAnimPlayer.setBmSrc(mPoint.bmSrc, 1);
				animDelayCounter = 0;
			}
		}
		// 判断当前角度是否要改变
		if (isTurn) {
			// 回收内存
			if (this.son == null) {
				if (mPoint.angle != 0 && mPoint.bmSrc != null) {
					mPoint.bmSrc.recycle();
					mPoint.bmSrc = null;
				}
				
			}
			// At angle 0, getRotateBitmap returns the shared eyeOpen itself, so only a rotated eye
			// copy is recycled.
			if (mPoint.angle != 0 && currEye != null) {
				currEye.recycle();
				currEye = null;
			}
			mPoint.angle = nextAngel;
			// 旋转当前眼睛
			currEye = getRotateBitmap(eyeOpen, nextAngel);
			if (currSkin < 89) {
				mPoint.bmSrc = getRotateBitmap(baseBm, nextAngel);
			} else {
				mPoint.bmSrc = getRotateBitmap(animBm[bmCounter], nextAngel);
			}
			// Half the growth of the rotated bitmap: a 56-pixel-wide rotation of a 40-pixel base
			// gives 8, which re-centres the hit box and the center point.
			currOffset = (mPoint.bmSrc.getWidth() - baseBm.getWidth()) / 2;
			// 计算当前移动因子
			float angel = (float) (((nextAngel % 90) * Math.PI) / 180);
			if ((nextAngel >= 0 && nextAngel < 90)
					|| (nextAngel >= 180 && nextAngel < 270)) {
				currFactorX = (float) Math.sin(angel);
				currFactorY = (float) Math.cos(angel);
			} else {
				currFactorX = (float) Math.cos(angel);
				currFactorY = (float) Math.sin(angel);
			}
			mAnimPlayer.setBmSrc(mPoint.bmSrc, 1);
			// The new origin keeps the larger rotated sprite centered on the old center, and
			// counter restarts from it.
			tempX = center.x - mPoint.bmSrc.getWidth() / 2;
			tempY = center.y - mPoint.bmSrc.getHeight() / 2;
			counter = 0;
			isTurn = false;
		}
		// The position is recomputed as origin plus counter times step rather than being
		// accumulated, so per-frame rounding does not add up.
		counter++;

		float x = (counter * currDirectionX) * currFactorX + tempX;
		float y = (counter * currDirectionY) * currFactorY + tempY;

		// Rounds half up: 12.5 floors to 12 with fraction 0.5 and becomes 13; -3.4 floors to -4
		// with fraction 0.6 and becomes -3.
		int nowX = (int) Math.floor(x);
		int nowY = (int) Math.floor(y);
		// 四舍五入
		if (x - nowX >= 0.5f)
			nowX++;
		if (y - nowY >= 0.5f)
			nowY++;

		// 判断坐标是否在边界突破
		if (nowX > SW) {
			nowX = -skinWidth;
			counter = 0;
			// 保存当前位置
			tempX = nowX;
			tempY = nowY;
		}
		if (nowX < -skinWidth) {
			nowX = SW;
			counter = 0;
			tempX = nowX;
			tempY = nowY;
		}
		if (nowY > bottom) {
			nowY = -skinHeight;
			counter = 0;
			tempX = nowX;
			tempY = nowY;
		}
		if (nowY < -skinHeight) {
			nowY = bottom;
			counter = 0;
			tempX = nowX;
			tempY = nowY;
		}
		// Both flags are reset each frame and set again below only if a wall blocks the head.
		isStop = false;
		mControler.setTouchNum(1);
		// 碰撞检测
		for (int tID = 0; tID < collisionCount; tID++) {
			// Tests the central half-size box, shifted by currOffset, against each wall index.
			if (map.collidesWith(nowX + currOffset + qWidth, nowY + currOffset
					+ qHeight, halfWidth, halfHeight, tID, 1)) {
				// 普通模式和无敌模式以及单节时
				if (currMode == GameActivity.MODE_IMMORTAL
						|| mControler.getLength() == 0
						|| currSkin == 89) {
					// Holds the head at its last position and undoes the step once so the same move
					// is retried; touch stays disabled and draw shows the shine.
					nowX = mPoint.x;
					nowY = mPoint.y;
					counter--;
					// 禁用触屏事件
					mControler.setTouchNum(0);
					isStop = true;
					break;
				}
				// 死亡模式
				else if (currMode == GameActivity.MODE_CLASSIC) {
					gameOver();
					return;
				}
			}
		}
		// 判断头部和其他身体节是否交叉
		if (currMode == GameActivity.MODE_CLASSIC && currSkin != 89) {
			SnakeBody body;
			Rect tempRect, region = mPoint.mRegion;
			int i, length = snake.size();
			for (i = 2; i < length; i++) {
				body = snake.get(i);
				tempRect = body.mPoint.mRegion;
				int pointLength = body.mPointList.size();
				if (pointLength >= pointNum
						&& region.intersects(tempRect.left, tempRect.top,
								tempRect.right, tempRect.bottom)) {
					gameOver();
					return;
				}
			}
		}
		// Queues a pooled copy of the new position. The head frees its own oldest point only while
		// no segment is attached; otherwise the first segment takes it.
		update(nowX, nowY);
		MyPoint p = getPoint();
		p.x=mPoint.x;
		p.y=mPoint.y;
		p.angle = mPoint.angle;
		p.bmSrc=mPoint.bmSrc;
		p.mRegion.set(mPoint.mRegion);
		p.valid=false;
		mPointList.offer(p);
		if (son == null && mPointList.size() > pointNum) {
			tempPoint = mPointList.poll();
			tempPoint.valid = true;
		}
	}

	/**
	 * Called before update, so the head keeps its last position while showing the dead eye.
	 */
	private void gameOver() {
		isDead = true;
		currEye = getRotateBitmap(eyeDead, nextAngel);
		mControler.startAnim();
	}

	/**
	 * 得到指定角度旋转图片
	 * 
	 * @param bm
	 *            图片
	 * @param angle
	 *            指定角度
	 * @return 旋转后的图片
	 */
	private Bitmap getRotateBitmap(Bitmap bm, int angle) {
		// 有旋转角度
		if (angle != 0) {
			// Angle 0 returns the same bitmap object, while any other angle returns a new one;
			// this is why callers recycle only when the angle is nonzero.
			Matrix mMatrix = new Matrix();
			mMatrix.postRotate(angle, center.x, center.y);
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm
					.getHeight(), mMatrix, true);
		}
		return bm;
	}

	/**
	 * @param x
	 *            x方向坐标
	 * @param y
	 *            y方向坐标
	 */
	private void update(int x, int y) {
		// The region is the central half-size box offset by currOffset, and center tracks the
		// sprite center used as the rotation pivot.
		mAnimPlayer.setLocation(x, y);
		mPoint.x = x;
		mPoint.y = y;
		mPoint.mRegion.set(x + currOffset + qWidth, y + currOffset + qHeight, x
				+ currOffset + qWidth + halfWidth, y + currOffset + qHeight
				+ halfHeight);
		center.set(currOffset + x + skinWidth / 2, currOffset + y + skinHeight
				/ 2);
	}

	/**
	 * 改变蛇头移动方向
	 * 
	 * @param x
	 *            x方向移动量
	 * @param y
	 *            y方向移动量
	 * @param angle
	 *            旋转角度
	 */
	public void updateDirection(float x, float y, int angle) {
		// Only stores the new values; the next refresh applies the turn and clears isTurn.
		this.currDirectionX = x;
		this.currDirectionY = y;
		nextAngel = angle;
		isTurn = true;

	}

	public boolean isDead() {
		return isDead;
	}

	public void setDead(boolean isDead) {
		this.isDead = isDead;
	}

	public boolean isStop() {
		return isStop;
	}

	@Override
	public void draw(Canvas mCanvas) {
		super.draw(mCanvas);
		// 绘制发光效果
		if (mControler.getTouchNum() == 0) {
			// While touch is disabled, the shine frame flips every sixth draw (delayCounter counts
			// 0 to 5). A rotated shine is created and recycled within the same draw.
			if (delayCounter < 5) {
				delayCounter++;
			} else {
				delayCounter = 0;
				if (shineCounter < 1) {
					shineCounter++;
				} else {
					shineCounter = 0;
				}

			}
			Bitmap bm1 = getRotateBitmap(shine[shineCounter], mPoint.angle);
			mCanvas.drawBitmap(bm1, mPoint.x, mPoint.y, null);
			if (mPoint.angle != 0) {
				bm1.recycle();

			}
		}
		// 绘制眼睛
		mCanvas.drawBitmap(currEye, mPoint.x, mPoint.y, null);
	}

	public Point getCenter() {
		return center;
	}
}
