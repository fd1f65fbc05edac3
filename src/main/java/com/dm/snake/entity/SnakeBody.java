/*
 * A body segment follows its parent by consuming the parent's trail. On each refresh it moves the
 * parent's oldest queued point into its own queue and copies it into mPoint, so the segment lands
 * where the parent was pointNum steps earlier. setParent links segments into a parent/son chain
 * and must run before refresh, which reads parent. Points come from a pool held by the controller,
 * where valid=true means free and valid=false means in use. getPoint hands out the first free
 * point, and the last segment (son null) trims its queue and returns points to the pool.
 */
package com.dm.snake.entity;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.dm.snake.GameControler;
import com.dm.snake.util.AnimPlayer;
import com.dm.snake.util.BitmapManager;

import java.util.LinkedList;

public class SnakeBody extends Snake {
	protected SnakeBody son=null;// 子身体节
	private SnakeBody parent=null;// 父身体节
	protected int currRate;// 记录初始运动次数
	private MyPoint mTempPoint;
	public MyPoint mPoint; // 自身坐标点信息
	protected MyPoint[] pointArray; // 坐标点池

	public SnakeBody() {
		super();
	}
	public SnakeBody(GameControler mControler) {
		this.mControler = mControler;
		// 准备动画资源
		bmNum = 1;
		// 初始化播放器
		mAnimPlayer = new AnimPlayer();
		// 初始化精灵对象
		mPoint=new MyPoint();
		// 阻止绘制
		setValid(true);
		// 初始化偏移量
		currOffsetX = 0;
		currOffsetY = 0;
		SH = mControler.getSH();
		SW = mControler.getSW();
		bottom = mControler.getBottom();
		// 初始化身体节长度
		pointNum = mControler.getPointNum();
		// 初始化坐标列表
		mPointList = new LinkedList<MyPoint>();
		pointArray=mControler.getmPointArray();
		mPoint.mRegion = new Rect();
		skin = mControler.getBm().getBitmap("skin");
		skinHeight = skin.getHeight();
		skinWidth = skin.getWidth() / bmNum;
	}
	/**
	 * Acts only once the parent holds more than pointNum points. For example, with pointNum 3 and
	 * a parent queue of 4, one point moves across. Only the tail frees points, because a non-tail
	 * segment's points are later taken by its son.
	 */
	public void refresh() {
		// 监听父节,复制移动数据
		if (parent.mPointList.size() > pointNum) {
			mTempPoint = parent.mPointList.poll();
			mPointList.offer(mTempPoint);
			set(mTempPoint);
			if (son == null && mPointList.size() > pointNum) {
				mTempPoint = mPointList.poll();
				mTempPoint.valid = true;
			}
		}
	}
	/*
	 * 清除点
	 */
	public void clearPoint() {
		// Frees every queued point, then reseeds the queue with one in-use copy of the current
		// position. A newly attached son therefore waits until this segment has queued more than
		// pointNum points again.
		for (MyPoint p : mPointList) {
			p.valid = true;
		}
		mPointList.clear();
		MyPoint p = getPoint();
		p.x=mPoint.x;
		p.y=mPoint.y;
		p.angle=mPoint.angle;
		p.bmSrc=mPoint.bmSrc;
		p.mRegion.set(mPoint.mRegion);
		p.valid=false;
		mPointList.offer(p);
	}
	/**
	 * Links both ways, empties this queue, resets the parent's queue and starts at the parent's
	 * position. setValid(false) comes last so it overrides the valid flag that set copied from the
	 * parent.
	 */
	public void setParent(SnakeBody parent) {
		this.parent = parent;
		parent.setSon(this);
		this.mPointList.clear();
		parent.clearPoint();
		set(parent.mPoint);
		setValid(false);
	}
	public void draw(Canvas mCanvas) {
		if (visible == VISIBLE) {
			mAnimPlayer.play(mCanvas);
		}
	}
	public void setSon(SnakeBody son) {
		this.son = son;
	}

	public int getCurrAngle() {
		return mPoint.angle;
	}

	public void setCurrAngle(int currDirection) {
		this.mPoint.angle = currDirection;
	}
	
	/**
	 * Linear scan of the pool for a free point. When none is free it returns a fresh MyPoint that
	 * is not in pointArray, so later scans never find it.
	 */
	public MyPoint getPoint(){
		MyPoint p = null;
		for(MyPoint point:pointArray){
			if(point.valid){
				p = point;
				break;
			}
		}
		if (p == null) {
			p = new MyPoint();
		}
		return p;
	}
	public MyPoint getmPoint() {
		return mPoint;
	}
	public void setmPoint(MyPoint mPoint) {
		this.mPoint = mPoint;
	}
	/**
	 * true hides the segment and marks its point free; false shows it and marks the point in use.
	 */
	public void setValid(boolean flag) {
		if (flag) {
			visible = INVISIBLE;
		} else {
			visible = VISIBLE;
		}
		mPoint.valid=flag;
	}
	public boolean isValid() {
		return mPoint.valid;
	}
	/************************************ 初始化动画资源******************************************/
	protected void setSrc(BitmapManager myBm, int num) {
		// skinWidth is the frame width, e.g. a 120-pixel-wide sheet with num 1 gives 120, and it
		// sizes the region below.
		bmNum = num;// 每个资源的帧数目
		this.skin = myBm.getBitmap("skin");
		skinHeight = skin.getHeight();
		skinWidth = skin.getWidth() / bmNum;
		
		mPoint.bmSrc=skin;
		mAnimPlayer.setBmSrc(mPoint.bmSrc, 1);
		
		// 更新区域
		updateRegion();
	}
	/**
	 * 更新区域
	 */
	public void updateRegion(){
		mPoint.mRegion.set(mPoint.x, mPoint.y, mPoint.x + skinWidth, mPoint.y
				+ skinHeight);
	}
	/**
	 * 复制坐标对象
	 */
	public void set(MyPoint point){
		//回收内存
		if (this.son == null) {
			// When this segment is the tail and holds a rotated bitmap (nonzero angle) that is
			// about to be replaced by a different one, it recycles the old bitmap, since no later
			// segment will copy it.
			if (mPoint.angle != 0) {
				if (point.bmSrc != mPoint.bmSrc) {
					mPoint.bmSrc.recycle();
					mPoint.bmSrc = null;
				}
			}
		}
		mPoint.x=point.x;
		mPoint.y=point.y;
		mPoint.angle = point.angle;
		mPoint.bmSrc=point.bmSrc;
		mPoint.valid=point.valid;
		// Copies the rectangle's values, so the two points never share one Rect.
		mPoint.mRegion.set(point.mRegion);
		mAnimPlayer.setLocation(mPoint.x, mPoint.y);
		mAnimPlayer.setBmSrc(mPoint.bmSrc,bmNum);
	}
	public Rect getmRegion() {
		return mPoint.mRegion;
	}
	public void setmRegion(Rect mRegion) {
		this.mPoint.mRegion = mRegion;
	}
}
