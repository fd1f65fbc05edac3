/*
 * Runs one round of the snake game on a surface view. reset loads the level's bitmaps, obstacle
 * grid, audio, buttons, snake and food, then starts the engine. Touch-downs set a target heading
 * that the head turns toward in fixed angle steps. Each draw call moves the snake, eats food,
 * updates a 16x20 cell grid of blocked and occupied cells, and paints the board and status bar.
 * The ending animation finishes in showDialog, which pauses the engine and posts the result type
 * to the activity's handler. reset has to run before draw, because it creates bm, the buttons, the
 * snake and the food.
 */
package com.dm.snake;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;

import com.dm.snake.activity.GameActivity;
import com.dm.snake.actvity.R;
import com.dm.snake.entity.MyPoint;
import com.dm.snake.entity.SnakeBody;
import com.dm.snake.entity.SnakeFood;
import com.dm.snake.entity.SnakeHead;
import com.dm.snake.util.AnimPlayer;
import com.dm.snake.util.AudioPlayer;
import com.dm.snake.util.BitmapManager;
import com.dm.snake.util.CoordinateManager;
import com.dm.snake.util.Helper;
import com.dm.snake.util.MusicService;
import com.dm.snake.util.SpriteX;
import com.dm.snake.util.ViewButton;

import java.util.ArrayList;
import java.util.Random;

/**
 * 游戏控制类
 *
 */
public class GameControler {

	//游戏的两种状态
	private static final int STAGE_PLAY = 1;
	/**
	 * The pause button toggles currStage between these two values, and doPause maps them to
	 * pause() or restart().
	 */
	private static final int STAGE_PAUSE = 2;
	//触摸点相对蛇头的方位状态
	private static final int STATE_1 = 1;
	private static final int STATE_2 = 2;
	private static final int STATE_3 = 3;
	private static final int STATE_4 = 4;
	private static final int STATE_5 = 5;
	private static final int STATE_6 = 6;
	private static final int STATE_7 = 7;
	private static final int STATE_8 = 8;
	private static final int STATE_9 = 9;
	//屏幕的宽度与高度
	private int SW,SH ;
	//屏幕的基准宽度与高度
	private static final int SCREEN_WIDTH = 320;
	/**
	 * Base layout size: a design coordinate is scaled as SW * x / 320 horizontally and SH * y /
	 * 480 vertically.
	 */
	private static final int SCREEN_HEIGHT = 480;
	//每个皮肤方块的宽度
	private static final int SKIN_WIDTH = 20;
	/**
	 * Receives currType as an empty message from showDialog when a round ends.
	 */
	private Handler mHandler = null;
	//选择角度
	private int perAngel;
	//总分数
	private int totalScore;
	//最终分数
	private  int levelScore;
	/**
	 * Turn direction chosen by startTurn: 1 clockwise, -1 counter-clockwise, 0 straight;
	 * getNextAngel multiplies it by perAngel.
	 */
	private int tag = 0;
	private Paint mPaint;
	//关卡
	private int currLevel;
	//当前蛇的长度
	private int currLength;
	//当前能吃的蛋的数目
	private int currFoodLength;
	//当前游戏模式
	private int currMode;
	/**
	 * Skin indexes below MAX_LEVEL match levels. 64 to 88 add a growing bonus. Index 89 (MAX_SKIN
	 * - 1) gets the flat 4.0 bonus, loads six frames, and ends the round by length alone in
	 * refresh.
	 */
	private static final int MAX_SKIN = 90;
	//当前难度
	private int currDiff;
	/**
	 * Score earned this round, computed in getType from bonus, levelScore and currLevel.
	 */
	private int levelTotalScore;
	private  static final int MAX_LEVEL = 64;
	//bitmap的管理器
	private BitmapManager bm;
	//坐标管理器
	private CoordinateManager cm;
	/**
	 * Cell state indexed [column][row]: 1 when blocked by an obstacle margin, covered by the head
	 * or tail, or handed out by getValidLocation; 0 when free.
	 */
	private int [][]  square = new int[MAP_W][MAP_H];
	/**
	 * Obstacle cells and their four neighbours; set only in initMap, and refresh skips these cells
	 * when it updates square.
	 */
	private int [][]  abstacle = new int[MAP_W][MAP_H];
	/**
	 * Pixel rectangle of each grid cell, rebuilt in reset from the scaled skin size.
	 */
	private Rect[][] rectSquare = new Rect[MAP_W][MAP_H];
	/**
	 * Score multiplier from getCurrBonus: (1 + skin bonus) * difficulty bonus.
	 */
	private float bonus;
	//屏幕缩放比例
	private float scaleX, scaleY;
	//当前关卡地图
	private SpriteX mMap;
	//地图宽度与高度
	private static final int MAP_H = 20;
	/**
	 * 16 columns by 20 rows gives the 320 cells that validCount starts from.
	 */
	private static final int MAP_W = 16;
	//有效的方块数
	private int validCount = 320;
	//最高的难度级别数目
	private static final int MAX_DIFF = 5;
	//游戏的最大长度
	private int[] snakeLength = {25, 35, 45, 50, 55};
	//游戏每次能吃的蛋数目
	private int[] snakeFood = {4, 5, 6, 7, 8};
	//游戏中角度变化
	private int[] angle = {30, 35, 40, 45, 50};
	//游戏中蛇的速度
	private float[] speeds = {5, 6, 6.5f, 7, 7.5f};
	//最大得分
	public static final int MAX_POINT = 300;
	//每个图形的长与宽
	private int skinWidth, skinHeight;
	/**
	 * 1 means background music is played, both in initAudio and when resuming.
	 */
	private int bgSwitcher;
	//进度条长度以及高度与坐标
	private int progressWidth, progressHeight;
	/**
	 * The progress animation bitmap holds PROGRESS_ANIMS frames stacked vertically, so each frame
	 * is a third of its height.
	 */
	private int progressAnimWidth, progressAnimHeight, progressAnimPerHeight;
	/*背影图片与底部背景图片*/
	private Bitmap map;
	//map的底部坐标
	private int bottom;
	//数据，音乐，音效开关
	private int soundSwitcher;
	/**
	 * MAX_POINT fresh MyPoint objects are created on every reset and exposed through
	 * getmPointArray.
	 */
	private MyPoint[] mPointArray = new MyPoint [MAX_POINT];
	private Point progressLocation;
	/**
	 * Top-left of the filled progress bar, which is clipped to the current score.
	 */
	private Point progressFullLocation;
	/**
	 * Top-left of the clip window for the level-passed animation frames.
	 */
	private Point progressAnimLocation;
	private Point ADLocation;
	/**
	 * Rating button, drawn and clickable only while paused.
	 */
	private ViewButton ADBtn;
	//蛇
	private SnakeHead head;
	//游戏需不需要重绘
	private boolean startAnim;
	//处理暂停按钮以及重起按钮
	private ViewButton pauseBtn;
	//暂停按钮坐标
	private Point pauseLocation;
	//暂停坐标
	private Point pauseImage;
	//播放按钮以及菜单栈按钮
	private ViewButton playBtn, menuBtn;
	//相对位置
	private Point play, menu;
	/**
	 * STAGE_PLAY or STAGE_PAUSE; the pause button flips it before calling doPause.
	 */
	private int currStage;
	//记录点下的点
	private int currTouchX, currTouchY;
	/**
	 * Number of body segments still to animate or hide at the end of a round; getType sets it from
	 * levelScore and draw counts it down.
	 */
	private int currSnakeLength;
	//难度坐标
	private Point diffLocation, levelLocation;
	//Data对象，游戏数据核心对象
	private GameData data;
	//当前动画
	private int currType;
	//记录触摸事件个数
		private int touchNum;
	//难度名称
		private String[] diffArray;

	//获取mContext
	private Context mContext;
	/**
	 * The context is cast to GameActivity in init, so the engine's context has to be that
	 * activity.
	 */
	private GameActivity mActivity;
	//存放随机皮肤的编号
	private int[] randomSkins;
	//shared setting
		private SharedPreferences settings;
		
		/**
		 * The head's own region object. Code that reads it sees the head's latest position without
		 * fetching it again.
		 */
		private Rect headRegion;
		private Rect tailRegion;
		
		/**
		 * Index 0 is the head, and each later segment is added behind the previous last one.
		 */
		private ArrayList<SnakeBody> snakeList;
		private SnakeFood[] food;
		/**
		 * Pixels moved per frame: the difficulty speed scaled by the skin width over the 20-pixel
		 * base.
		 */
		private float currRate;
		/**
		 * Reused in two ways: getTargetAngel stores touch offsets here, and turnCornel then
		 * overwrites them with unit signs.
		 */
		private int deltaX, deltaY;
		private float directionX, directionY;
		private boolean isTurning;
		private int currAngel;
		/**
		 * Angles in degrees, 0 pointing up and growing clockwise: 90 right, 180 down, 270 left.
		 */
		private int nextAngel, targetAngel;
		/**
		 * Quadrant of the latest touch from getState; getNextAngel keeps stepping only while it
		 * equals lastState.
		 */
		private int currState;
		private int lastState;
		/**
		 * Copy of the tail's region taken before the segments move, so the cells it leaves can be
		 * freed.
		 */
		private Rect lastTailRect = new Rect();
		
		private AnimPlayer textPlayer;
		
		//可以随机播放的音效
		private AudioPlayer mPlayer;
			/**
			 * One of these eat sounds and one of the background tracks are picked at random by
			 * initAudio.
			 */
			private int[] soundResEat = {R.raw.eat2, R.raw.eat3, R.raw.eat4};
			private int[] musicResBg = {R.raw.bg1, R.raw.bg2, R.raw.bg3, R.raw.bg4};
		//随机皮肤坐标
			private int randomSkin1X, randomSkin2X, randomSkin3X, randomSkin4X, randomSkinY;
			/**
			 * Set to 1 by a touch and to 0 by pause and reset, and exposed through getTouchNum and
			 * setTouchNum; movement in draw is gated by touchNum instead.
			 */
			private int touchNum1;
			
		//暂停标记以及菜单出现标记
		private boolean pauseTag, pauseFlag;
		private SurfaceViewEngine viewEngine;
		/**
		 * Counts draw calls between frames of the progress animation.
		 */
		private int progressAnimDelayCounter;
		private int progressAnimCounter;
		private static final int PROGRESS_ANIMS = 3;
		private static final int PROGRESS_DELAY = 3;
		/**
		 * Index of the segment whose shine effect is drawn next in the ending animation.
		 */
		private int bodyCounter;
	
		/**
		 * currMode is stored before init because reset, called at the end of init, branches on it.
		 */
		public GameControler(SurfaceViewEngine viewEngine, int mode){
			this.currMode = mode;
			this.viewEngine = viewEngine;
			init();
		}
		private void init(){
			SH = viewEngine.getH();
			SW = viewEngine.getW();
			//设置画笔
			mPaint = new Paint();
			// Text size is 7/320 of the screen height with integer division; for example SH 800
			// gives 5600 / 320 = 17.
			mPaint.setTextSize(SH * 7 / 320);
			mPaint.setColor(Color.WHITE);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setAntiAlias(true);
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			//取得主Context
			mContext = viewEngine.getmContext();
			mActivity = (GameActivity) mContext;
			mHandler = mActivity.getDialogHandler();
			diffArray = mActivity.getDiffArray();
			//创建声音播放器
			mPlayer = new AudioPlayer(mActivity);
			soundSwitcher = mActivity.getSoundSwitcher();
			//初始化图片资源
			/**不能预先获bm的high与width*/
			Bitmap tmpbm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_channel);
			// The reference background sets the scale, for example 1.5 when a 480-pixel-wide image
			// fills a 720-pixel screen; the bitmap is recycled because only its size is needed.
			scaleX = SW / (float)tmpbm.getWidth();
			scaleY =SH / (float)tmpbm.getHeight();
			tmpbm.recycle();
			Matrix mScaleMatrix = new Matrix();
			mScaleMatrix.postScale(scaleX, scaleY);
			Matrix mSquareMatrix = new Matrix();
			// Square images use scaleX on both axes so skin tiles keep their aspect ratio.
			mSquareMatrix.postScale(scaleX, scaleX);
			bm = new BitmapManager(mContext, mScaleMatrix, mSquareMatrix);
			//初始化坐标管理器
			cm = new CoordinateManager(SW, SH);
			//取得Data对象，数据核心
			data = (GameData) mContext.getApplicationContext();
			//取得暂停游戏的坐标，存放在pauseLocation对象中
			pauseLocation = cm.getPoint(2, 399);
			//取得蛇当前的难度坐标
			diffLocation = cm.getPoint(200, 412);
			levelLocation = cm.getPoint(80, 412);
			progressLocation = cm.getPoint(38, 410);
			progressFullLocation = cm.getPoint(58, 420);
			progressAnimLocation = cm.getPoint(56, 417);
			int iconWidth = mActivity.getIcon().getWidth();
			// The rating icon is centred horizontally and placed at 145/480 of the screen height.
			int ADX = (SW - iconWidth) / 2;
			int ADY = 145 * SH / SCREEN_HEIGHT;
			ADLocation = new Point(ADX, ADY);
			ADBtn = new ViewButton(ADLocation, mActivity.getIcon(), 1);
			//游戏背影背乐开关
			bgSwitcher = data.getBgMusicSwitcher();
			// The soundSwitcher value read from the activity above is replaced by the one stored
			// in data.
			soundSwitcher = data.getSoundSwithcer();
			//初始化shared setting
			settings = mActivity.getSettings();
			//初始化游戏提示
			textPlayer = new AnimPlayer();
			textPlayer.setDelay(4);
			//重置游戏
			reset();
		}
		
		/**
		 * Classifies the touch against the head centre into 1 to 9: 1-3 to the right, 4-6 to the
		 * left, 7-9 in the same column. Within each group the order is larger y, smaller y, equal
		 * y. Screen y grows downward, so larger y means below.
		 */
		private int getState(int x, int y, int headX, int headY){
			int state = 0;
			/**
			 * 右边的区域
			 */
			if(x > headX){
				if(y > headY){
					state = STATE_1;
				} else if(y < headY){
					state = STATE_2;
				} else {
					state = STATE_3;
				}
			} /**
			 * 左边的区域
			 */
			else if(x < headX){
				if(y > headY){
					state = STATE_4;
				} else if(y < headY){
					state = STATE_5;
				} else {
					state = STATE_6;
				}
			}/**
			 * 中间的区域
			 */
			 else {
				if(y > headY){
					state = STATE_7;
				} else if(y < headY){
					state = STATE_8;
				} else {
					state = STATE_9;
				}
			}
			return state;
		}
		/**
		 * 重置游缺省事件 
		 */
		public void reset(){
			// Runs on the first start and again from levelNext, so each step releases the previous
			// round's bitmaps, map and audio first.
			initAudio();
		
			randomSkins = Skins.getSkins(4);
			//清除掉前关卡，清除掉蛇身
			if(bm != null){
				bm.recycle();
			}
			//释放掉地图资源
			if(mMap != null){
				mMap.recycle();
			}
			//清楚掉背影图片
			if(map != null){
				if(!map.isRecycled()){
					map.recycle();
				}
			}
			// Back to all 320 cells before initMap and getValidLocation subtract blocked and taken
			// cells.
			validCount = 320;
			//关卡模式
			if(currMode == GameActivity.MODE_CLASSIC){
				/**
				 * 游戏关卡加1
				 */
				currLevel = data.getLevel() + 1;
				currDiff = data.getDifficulty();
				currSkin = data.getCurrSkin();
				//设置snake的皮肤
				/**
				 * 皮肤为-1，默认皮肤
				 */
				if(currSkin == -1){
					//如果得到了皮肤，并且关卡不为1，那么使用更好的皮肤
					int currSnake = settings.getInt("skin" + (currLevel - 1), 0);
					if(currSnake > 0 && currLevel != 1){
						currSkin = currLevel - 1;
						//同时将皮肤的数目减少
						settings.edit().putInt("skin" + currSkin, currSnake - 1).commit();
					} else {
						//否则使用默认
						currSkin = 0;
					}
				} else if (currSkin == 0){
					//如果当前皮肤为0 即没有更好的皮肤， 不做修改
				} else {
					//当前皮肤不是最好或者默认的皮肤，查找该皮肤剩余的数目
					int currSnake = settings.getInt("skin" + currSkin, 0);
					if(currSnake > 0){
						settings.edit().putInt("skin" + currSkin, currSnake - 1).commit();
					} else {
						//将最好得到的皮肤的数目减一
						int currSnake1 = settings.getInt("skin" + (currLevel - 1), 0);
						if(currSnake1 > 0 && currLevel != 1){
							currSkin = currLevel - 1;
							//同时将皮肤的数目减少
							settings.edit().putInt("skin" + currSkin, currSnake1 - 1).commit();
						} else {
							//否则使用默认
							currSkin = 0;
						}
					}
				}
			} /**
			 * 如果游戏为终极模式
			 */
			else if(currMode == GameActivity.MODE_IMMORTAL){
				// Immortal mode picks a random level from 1 to 64, a difficulty from 0 to 4 and a
				// skin from 0 to 89, then stores them so data matches this round.
				Random mRandom = new Random();
				currLevel = mRandom.nextInt(MAX_LEVEL) + 1;
				currDiff = mRandom.nextInt(MAX_DIFF);
				currSkin = mRandom.nextInt(MAX_SKIN);
				//将难度值设为随机值
				data.setDifficulty(currDiff);
				data.setLevel(currLevel - 1);
			}
			bonus = getCurrBonus(currSkin, currDiff);
			data.setBonus(bonus);
			data.setGameover(false);
			//设置触摸控制
			touchNum = 0;
			touchNum1 = 0;
			bodyCounter = 0;
			pauseFlag = false;
			
			isTurning = false;
			startAnim = false;
			// Maximum turn per frame, for example 40 degrees at difficulty 2.
			perAngel = angle[currDiff];
			progressAnimCounter = 0;
			progressAnimDelayCounter = 0;
			currAngel = 0;
			levelScore = 0;
			totalScore = data.getTotalScore();
			maxSnakeLength = snakeLength[currDiff];
			currFoodLength = snakeFood[currDiff];
			for(int i = 0; i < MAX_POINT; i++){
				mPointArray[i] = new MyPoint();
			}
			snakeList = new ArrayList<SnakeBody>();
			// Has to run before the lines below, because text positions, buttons, skin size and
			// bottom all read bitmaps it loads.
			initBitmap();
			textPlayer.setBmSrc(bm.getBitmap("text_start"), 2);
			// Centres a width of half the bitmap: with SW 480 and a 200-pixel image, x = (480 -
			// 100) / 2 = 190.
			int textX = (SW - bm.getBitmap("text_start").getWidth() / 2) / 2;
			int textY = (bottom - bm.getBitmap("text_start").getHeight()) / 2;
			textPlayer.setLocation(textX, textY);
			//按钮的初始状态
			pauseBtn = new ViewButton(pauseLocation, bm.getBitmap("pause"), 1);
			playBtn = new ViewButton(play, bm.getBitmap("play_down"), 1);
			menuBtn = new ViewButton(menu, bm.getBitmap("menu_down"), 1);
			//游戏暂停标志
			pauseTag = false;
			//游戏开始运行
			currStage = STAGE_PLAY;
			pauseBtn.setOnClickListener(new ViewButton.OnViewClickListener() {
				
				@Override
				public void onClick() {
					//播放按钮点击声音
					if(soundSwitcher == 1){
						mPlayer.play("click");
					}
					if(currStage == STAGE_PLAY){
						currStage = STAGE_PAUSE;
					} else {
						currStage = STAGE_PLAY;
					}
					doPause(currStage);
				}
			});
			playBtn.setOnClickListener(new ViewButton.OnViewClickListener() {
				/**
				 * 点击播放按钮时的处理动作
				 */
				@Override
				public void onClick() {
					if(soundSwitcher == 1){
						mPlayer.play("click");
					}
					currStage = STAGE_PLAY;
					doPause(currStage);
				}
			});
			menuBtn.setOnClickListener(new ViewButton.OnViewClickListener() {
				
				@Override
				public void onClick() {
					/**
					 * 返回主目录按钮时的动作
					 */
					if(soundSwitcher == 1){
						mPlayer.play("click");
					}
					mActivity.backMenu();
				}
			});
			// Opens the rating page, then writes the four random skins only if data reports no
			// earlier download.
			ADBtn.setOnClickListener(new ViewButton.OnViewClickListener() {
				
				@Override
				public void onClick() {
					/**
					 * 点击评点按钮的动作
					 */
					if(soundSwitcher == 1){
						mPlayer.play("click");
					}
					Helper.rate(mContext, mActivity.getAppId());
					/**
					 * 添加随机皮肤
					 */
					if(!data.isHasDownload()){
						mActivity.doWriteAction(randomSkins);
					}
				}
			});
			//初始化游戏速度
			int width = bm.getBitmap("skin").getWidth();
			// For example, difficulty 0 (speed 5) with a 30-pixel skin gives currRate 7.5 pixels
			// and pointNum 20 / 5 = 4.
			currRate = speeds[currDiff] * width / SKIN_WIDTH; 
			pointNum = (int) (SKIN_WIDTH / speeds[currDiff]);
			// Cell rectangles use the scaled skin size from initBitmap, so one grid cell equals
			// one skin tile.
			for(int i = 0; i < MAP_W; i++){
				for(int j = 0; j < MAP_H; j++){
					rectSquare[i][j] = new Rect(skinWidth * i, skinHeight * j, skinWidth * i + skinWidth, skinHeight * j + skinHeight);
				}
			}
			//设置游戏地图
			initMap();

			initSnake();
			//开始游戏
			viewEngine.start();
		}
		
		private void initAudio(){
			mPlayer.release();
			// Background music is one of four tracks; an exception from initialize is printed, and
			// play is still attempted.
			Random mRandom = new Random();
			if(bgSwitcher == 1){
				try{
					int randomBgMusciIndex = mRandom.nextInt(4);
					MusicService.initialize(mActivity, musicResBg[randomBgMusciIndex]);
				} catch (Exception e){
					e.printStackTrace();
				}
				MusicService.play(mContext);
			}
			// Sound effects are registered by name and prepared only when sound is enabled; play
			// calls elsewhere use these names.
			if(soundSwitcher == 1){
				int randomSoundEat = mRandom.nextInt(3);
				mPlayer.addAudioRes("eat", soundResEat[randomSoundEat]);
				mPlayer.addAudioRes("click", R.raw.click);
				mPlayer.addAudioRes("shine", R.raw.shine);
				mPlayer.addAudioRes("fail", R.raw.fail);
				mPlayer.addAudioRes("_success", R.raw.sound_scoreadd_effect);
				mPlayer.addAudioRes("success", R.raw.success);
				mPlayer.prepare();
			}
		}
		
		/**
		 * Example: skin 10 on level 11 at difficulty 2 gives (1 + 0.5) * 2.0 = 3.0. Skin 70 at
		 * difficulty 0 gives 0.5 + (70 - 64 + 1) * 0.1 = 1.2, so (1 + 1.2) * 1.0 = 2.2. A level
		 * skin on any other level adds nothing.
		 */
		private float getCurrBonus(int currSkin, int currDiff){
			float skinBonus = 0;
			if(currSkin < MAX_LEVEL){
				if(currLevel == currSkin + 1){
					skinBonus = 0.5f;
				}
			} else if( currSkin < MAX_SKIN - 1){
				skinBonus = 0.5f + (currSkin - MAX_LEVEL + 1) * 0.1f;
			} else {
				skinBonus = 4.0f;
			}
			float modeBonus = getModeBonus();
			data.setSkinBonus(skinBonus);
			return (1 + skinBonus) * modeBonus;
		}
		/**
		 * 初始化地图
		 */
		private void initMap(){
			//当前关卡地图设置
			mMap = new SpriteX(mContext, "level" + currLevel + ".sprite",
					"obstacle.png", SW / (float) SCREEN_WIDTH, SH / (float) SCREEN_HEIGHT);
			map = bm.getBitmap("game_bg").copy(Bitmap.Config.ARGB_8888, true);
			/**
			 * 设置背影图片
			 */
			Canvas mCanvas = new Canvas(map);
			mMap.paint(mCanvas, 0, 0);
			mMap.recycle();
			int collisionCount = mMap.getCollidesCount();
			for (int i = 0; i < MAP_W; i++) {
				for (int j = 0; j < MAP_H; j++) {
					square[i][j] = 0;
					abstacle[i][j] = 0;
				}
			}
			// Each cell hit by any collision shape is blocked together with its four neighbours.
			// 15 and 19 are the last column and row. validCount drops once per newly blocked cell,
			// and the loop stops at the first matching shape.
			for(int i = 0; i < MAP_W ; i++){
				for(int j = 0; j < MAP_H; j++){
					for(int k = 0; k < collisionCount; k++){
						if(mMap.collidesWith(i * skinWidth, j * skinHeight, skinWidth, skinHeight, k, 1)){
							if(square[i][j] == 0){
								square[i][j] = 1;
								abstacle[i][j] = 1;
								validCount--;
							}
							if(i > 0 && square[i - 1][j] == 0){
								square[i - 1][j] = 1;
								abstacle[i - 1][j] = 1;
								validCount--;
							}
							if(i < 15 && square[i + 1][j] == 0){
								square[i + 1][j] = 1;
								abstacle[i + 1][j] = 1;
								validCount--;
							}
							if(j > 0 && square[i][j - 1] == 0){
								square[i][j - 1] = 1;
								abstacle[i][j - 1] = 1;
								validCount--;
							}
							if(j < 19 && square[i][j + 1] == 0){
								square[i][j + 1] = 1;
								abstacle[i][j + 1] = 1;
								validCount--;
							}
							break;
						}
					}
				}
			}
		}
		
		protected void doPause(int currStage){
			if(currStage == STAGE_PAUSE){
				pause();
			} else {
				restart();
			}
		}
		/**
		 * 恢复
		 */
		public void restart(){
			//处理音乐
			if(data.getBgMusicSwitcher() == 1){
				MusicService.play(mContext);
			}
			pauseBtn.setBackground(bm.getBitmap("pause"));
			pauseTag = false;
			currStage = STAGE_PLAY;
		}
		/**
		 * 暂停活动
		 */
		public void pause() {
			touchNum = 0;
			touchNum1 = 0;
			//处理音乐
			if(data.getBgMusicSwitcher() == 1){
				MusicService.pause(mContext);
			}
			currStage = STAGE_PAUSE;
			pauseBtn.setBackground(bm.getBitmap("restart"));
			pauseTag = true;
		}
		/**
		 * Steps per skin width at this speed, set in reset and exposed through getPointNum.
		 */
		private int pointNum;
		/**
		 * Segments needed to pass, taken from snakeLength for the difficulty.
		 */
		private int maxSnakeLength;
		/**
		 * 初始化恩蛇
		 */
		private void initSnake(){
			startLocation = getValidLocation();
			head = new SnakeHead(GameControler.this);
			headRegion = head.getmRegion();
			snakeList.add(head);
			//设置食物
			food = new SnakeFood[currFoodLength];
			for(int i = 0; i < currFoodLength; i++){
				food[i] = new SnakeFood(GameControler.this);
				food[i].reload();
			}
			currLength = 1;
		}
		//蛇的起始坐标
		private Point startLocation;
		/**
		 * Walks the free cells column by column and takes the start-th one. For example, with
		 * validCount 3 and start 1, the first free cell is skipped and the second is marked taken.
		 * If no cell is found, a random cell is returned without checking it. The point is the
		 * cell's top-left pixel.
		 */
		public Point getValidLocation(){
			Random mRandom = new Random();
			Point mPoint = null;
			int start;
			if(validCount > 0){
				start = mRandom.nextInt(validCount);
			} else {
				start = mRandom.nextInt(320);
			}
			boolean flag = false;
			if(!flag){
				for(int i = 0; i < MAP_W; i++){
					for(int j = 0; j < MAP_H; j++){
						if(square[i][j] == 0){
							if(start <= 0){
								square[i][j] = 1;
								validCount--;
								mPoint = new Point(i * skinWidth, j * skinHeight);
								flag = true;
								break;
							} else {
								--start;
							}
						}
					}
					if(flag){
						break;
					}
				}
			}
			if(mPoint == null){
				int randomX = mRandom.nextInt(MAP_W);
				int randomY = mRandom.nextInt(MAP_H);
				mPoint = new Point(randomX * skinWidth, randomY * skinHeight);
			}
			return mPoint;
		}
		/**
		 * 获取蛇
		 * @return
		 */
		public ArrayList<SnakeBody> getSnake(){
			return snakeList;
		}
		/**
		 * 获取当前出现的食物
		 * @return
		 */
		public SnakeFood[] getFood(){
			return food;
		}
		private int currSkin;
		/**
		 * 初始化图片资源
		 */
		private void initBitmap(){
			bm.addImageRes("game_bg", R.drawable.game_bg);
			bm.addImageRes("game_bg_bottom", R.drawable.game_bg_bottom);
			if(currSkin < MAX_SKIN - 1){	
				bm.addImageRes("skin", Skins.snakeRes[currSkin]);
			} else {
				bm.addImageRes("skin", Skins.snakeRes[currSkin]);
				bm.addImageRes("skin1", Skins.snakeRes[currSkin + 1]);
				bm.addImageRes("skin2", Skins.snakeRes[currSkin + 2]);
				bm.addImageRes("skin3", Skins.snakeRes[currSkin + 3]);
				bm.addImageRes("skin4", Skins.snakeRes[currSkin + 4]);
				bm.addImageRes("skin5", Skins.snakeRes[currSkin + 5]);
			}
			bm.addImageRes("shine1", R.drawable.shine1);
			bm.addImageRes("shine0", R.drawable.shine2);
			//随机皮肤
			bm.addImageRes("randomSkin1", Skins.snakeRes[randomSkins[0]]);
			bm.addImageRes("randomSkin2", Skins.snakeRes[randomSkins[1]]);
			bm.addImageRes("randomSkin3", Skins.snakeRes[randomSkins[2]]);
			bm.addImageRes("randomSkin4", Skins.snakeRes[randomSkins[3]]);
			bm.addImageRes("text_start", R.drawable.text_start);
			//初始化眼睛
			bm.addImageRes("eyeClose", R.drawable.eye_close);
			bm.addImageRes("eyeOpen", R.drawable.eye_open);
			bm.addImageRes("eyeDead", R.drawable.eye_dead);
			//进度条
			bm.addImageRes("progress_empty", R.drawable.progress_empty);
			bm.addImageRes("progress_full", R.drawable.progress_full);
			//暂停图片
			bm.addImageRes("pauseImage", R.drawable.pause_image);
			//按钮
			bm.addImageRes("play_up", R.drawable.play_up);
			bm.addImageRes("menu_up", R.drawable.menu_up);
			bm.addImageRes("play_down", R.drawable.play_down);
			bm.addImageRes("menu_down", R.drawable.menu_down);
			//添加动画
			bm.addImageRes("progressAnim", R.drawable.progress_anim);
			bm.initBitmap();
			//暂停与恢复按钮
			bm.initBitmap("pause", R.drawable.pause);
			bm.initBitmap("restart", R.drawable.restart);
			//设置随机皮肤播放高度与宽度比例
			bm.setScaleBitmap("randomSkin1", 1.2f, 1.2f);
			bm.setScaleBitmap("randomSkin2", 1.2f, 1.2f);
			bm.setScaleBitmap("randomSkin3", 1.2f, 1.2f);
			bm.setScaleBitmap("randomSkin4", 1.2f, 1.2f);
			Bitmap tempBm = bm.getBitmap("skin");
			// The scaled skin tile sets the grid cell size used by rectSquare, initMap and
			// getValidLocation.
			skinWidth = tempBm.getWidth();
			skinHeight = tempBm.getHeight();
			progressWidth = bm.getBitmap("progress_full").getWidth();
			progressHeight = bm.getBitmap("progress_full").getHeight();
			// The board ends at the background's height; the bottom bar is drawn from there down.
			bottom = bm.getBitmap("game_bg").getHeight();
			//计算暂停菜单相对应的点
			int pauseImageY = (bottom - bm.getBitmap("pauseImage").getHeight()) / 2;
			pauseImage = new Point((SW - bm.getBitmap("pauseImage").getWidth()) / 2, pauseImageY);
			// The menu button sits 20/320 of the width from the left, and play mirrors it on the
			// right at 285/480 of the height.
			int menuX = SW * 20 / SCREEN_WIDTH;
			int playX = SW - menuX - bm.getBitmap("menu_up").getWidth();
			int btnY =  285 * SH /SCREEN_HEIGHT;
			play = new Point(playX, btnY);
			menu = new Point(menuX, btnY);
			//获取随机皮肤的坐标
			int skinGapX = SW * 20 / SCREEN_WIDTH;
			// These locals shadow the skinWidth and skinHeight fields and hold the enlarged
			// preview size instead.
			int skinWidth = bm.getBitmap("randomSkin1").getWidth();
			int skinHeight = bm.getBitmap("randomSkin1").getHeight();
			// Four previews and three gaps are centred: with SW 320, gap 20 and width 40, x values
			// are 50, 110, 170 and 230.
			randomSkin1X = (SW - skinGapX * 3 - skinWidth * 4) / 2;
			randomSkin2X = randomSkin1X + skinWidth + skinGapX;
			randomSkin3X = randomSkin2X + skinWidth + skinGapX;
			randomSkin4X = randomSkin3X + skinWidth + skinGapX;
			// The previews sit above the buttons, separated by 15/480 of the screen height.
			randomSkinY = btnY - skinHeight - SH * 15/ SCREEN_HEIGHT;
			Bitmap tmpBm = bm.getBitmap("progressAnim");
			progressAnimWidth = tmpBm.getWidth();
			progressAnimHeight = tmpBm.getHeight();
			progressAnimPerHeight = progressAnimHeight / PROGRESS_ANIMS;
		}
		
		/**
		 * 触摸屏移动事件
		 */
		public void doTouchMoveAction(MotionEvent event) {}
		
		/**
		 * The pause button is checked first. While paused, the play, menu and rating buttons are
		 * hit-tested and other touches are ignored; otherwise the touch becomes the new steering
		 * target.
		 */
		public void doTouchDownAction(MotionEvent event) {
			//记录点下的点的坐标
			currTouchX = (int)event.getX();
			currTouchY = (int)event.getY();
			if(pauseBtn.isClicked(currTouchX, currTouchY)){
				pauseBtn.doClick();
			} else {
				if(pauseTag){
					if(playBtn.isClicked(currTouchX, currTouchY)){
						playBtn.setBackground(bm.getBitmap("play_up"));
						playBtn.doClick();
						return;
					} else if(menuBtn.isClicked(currTouchX, currTouchY)){
						menuBtn.setBackground(bm.getBitmap("menu_up"));
						menuBtn.doClick();
						return;
					} else if(ADBtn.isClicked(currTouchX, currTouchY)){
						ADBtn.doClick();
						return;
					}
				}
				if(!pauseTag){
					touchNum1 = 1;
					//记录触摸点次数，为1时蛇开始运动
					touchNum = 1;
					startTurn();
				}
			}
		}
		
		public SurfaceViewEngine getViewEngine() {
			return viewEngine;
		}
		public void setViewEngine(SurfaceViewEngine viewEngine) {
			this.viewEngine = viewEngine;
		}
		public int getCurrMode() {
			return currMode;
		}
		public void setCurrMode(int currMode) {
			this.currMode = currMode;
		}
		
		/**
		 * Turns the angle's quadrant into diagonal unit signs, so each axis moves by currRate; for
		 * example 100 degrees gives (+currRate, +currRate). Turning stops once the angle stops
		 * changing.
		 */
		private void turnCornel(){
			nextAngel = getNextAngel();
			if(nextAngel > 0 && nextAngel <= 90){
				deltaX = 1;
				deltaY = -1;
			} else if(nextAngel > 90 && nextAngel <= 180){
				deltaX = 1;
				deltaY = 1;
			} else if(nextAngel > 180 && nextAngel <= 270){
				deltaX = -1;
				deltaY = 1;
			} else {
				deltaX = -1;
				deltaY = -1;
			}
			
			directionX = deltaX * currRate;
			directionY = deltaY * currRate;
			/**
			 * 设置蛇的运动方向
			 */
			head.updateDirection(directionX, directionY, nextAngel);
			if(currAngel == nextAngel){
				isTurning = false;
			} else {
				currAngel = nextAngel;
			}
		}
		
		/**
		 * Steps by perAngel * tag while the gap to the target exceeds perAngel and the touch
		 * quadrant is unchanged, wrapping into 0 to 360. Otherwise it snaps to the target. For
		 * example, from 0 toward 120 with perAngel 30 and tag 1, the result is 30.
		 */
		private int getNextAngel(){
			//得到目标点的坐标
			int nextAngel;
			targetAngel = getTargetAngel();
			if (Math.abs(targetAngel - currAngel) > perAngel && lastState == currState){
				nextAngel =  currAngel + perAngel * tag;
				if(nextAngel < 0){
					nextAngel += 360;
				} else if( nextAngel > 360){
					nextAngel -= 360;
				}
				lastState = currState;
			} else {
				//直接向目标运动
				currAngel = targetAngel;
				nextAngel = targetAngel;
			}
			return nextAngel;
		}
		
		/**
		 * atan(dy / dx) in degrees plus 90 when dx > 0 or 270 when dx < 0, truncated to int. For
		 * example, dx 10, dy -10 gives -45 + 90 = 45 (up-right), and dx -10, dy -10 gives 45 + 270
		 * = 315. A touch on the exact centre gives -1.
		 */
		private int getTargetAngel(){
			/**
			 * 获取当前蛇头的中心点
			 */
			Point headCenter = head.getCenter();
			int headX = headCenter.x;
			int headY = headCenter.y;
			deltaX = currTouchX - headX;
			deltaY = currTouchY - headY;
			int targetAngel;
			//得到目标点的坐标,(currTouchX,currTouchY)
			/**
			 * 获取触摸点相对蛇头的方位
			 */
			currState = getState(currTouchX, currTouchY, headX, headY);
			/**
			 * x坐标不相等
			 */
			if(deltaX != 0){
				targetAngel = (int) (Math.atan( deltaY / (float) deltaX) * 180 / Math.PI);
				if (deltaX > 0){
					targetAngel += 90;
				} else if (deltaX < 0) {
					targetAngel += 270;
				}
			} else {
				if(deltaY > 0){
					targetAngel = 180;
				} else if( deltaY < 0) {
					targetAngel = 0;
				} else {
					//说明当前的点为蛇点
					targetAngel = -1;
				}
			}
			/**
			 * 头碰壁且起始状态
			 */
			if(head.isStop() && levelScore > 0){
				/**
				 * 碰壁时反向
				 */
				if((headX + skinWidth > SW || headX < 0) || (headY + skinHeight > SH || headY < 0)){
					targetAngel += 180;
					if(targetAngel > 360){
						targetAngel -= 360;
					}
				} 
			} 
			return targetAngel;
		}

		/**
		 * Picks the shorter way round. For example, from 350 to 10 the difference is -340, so tag
		 * is 1 (clockwise); from 0 to 200 the difference is 200, so tag is -1.
		 */
		private void startTurn(){
			targetAngel = getTargetAngel();
			lastState = currState;
			int tempAngel = targetAngel - currAngel;
			if(tempAngel > 0){
				/**
				 * 顺针
				 */
				if(tempAngel <= 180){
					tag = 1;
				}/**
				 * 逆针
				 */
				else {
					tag = -1;
				}
			} else if(tempAngel < 0) {
				/**
				 * 逆针
				 */
				if(-tempAngel < 180){
					tag = -1;
				}/**
				 * 顺针
				 */
				else {
					tag = 1;
				}
			} else {
				/**
				 * 直接前进
				 */
				tag = 0;
			}
			isTurning = true;
		}
		/**
		 * Restores the idle images that the touch-down handler swapped in.
		 */
		public void doTouchUpAction(MotionEvent event) {
			playBtn.setBackground(bm.getBitmap("play_down"));
			menuBtn.setBackground(bm.getBitmap("menu_down"));
		}
		
		/**
		 * 绘制当前游戏运行状态
		 */
		public void draw(Canvas mCanvas){
		
				// The snake moves only while alive, unpaused and started by a touch; the board is
				// repainted every call either way.
				if(!head.isDead() && !pauseTag && touchNum == 1){
					refresh();
				}
				mCanvas.drawBitmap(map, 0, 0, null);
				drawSnake(mCanvas);
			
			mCanvas.drawBitmap(bm.getBitmap("game_bg_bottom"), 0, bottom, null);
			pauseBtn.draw(mCanvas);
			mCanvas.drawBitmap(bm.getBitmap("progress_empty"), 
						progressLocation.x, progressLocation.y, null);
			mCanvas.save();
			// The filled bar is clipped to levelScore / maxSnakeLength of its width: 10 of 25 on a
			// 200-pixel bar shows 80 pixels.
			mCanvas.clipRect(progressFullLocation.x, progressFullLocation.y, 
					progressFullLocation.x + levelScore * progressWidth / maxSnakeLength, 
					progressFullLocation.y + progressHeight);
			mCanvas.drawBitmap(bm.getBitmap("progress_full"), 
					progressFullLocation.x, progressFullLocation.y, null);
			mCanvas.restore();
			mCanvas.drawText(diffArray[currDiff], diffLocation.x, diffLocation.y, mPaint);
			mCanvas.drawText("Lv " +currLevel, levelLocation.x, levelLocation.y, mPaint);
			//成功过关
			if(levelScore >= maxSnakeLength){
				//绘制动画
				mCanvas.save();
				mCanvas.clipRect(progressAnimLocation.x, progressAnimLocation.y, 
						progressAnimLocation.x + progressAnimWidth, 
						progressAnimLocation.y + progressAnimPerHeight);
				mCanvas.drawBitmap(bm.getBitmap("progressAnim"), 
						progressAnimLocation.x, 
						progressAnimLocation.y - progressAnimCounter * progressAnimPerHeight, null);
				mCanvas.restore();
				// The frame index advances on every fifth draw call, cycling 0, 1, 2; the bitmap
				// is shifted up by frame * frame height under the clip.
				if(progressAnimDelayCounter > PROGRESS_DELAY){
					progressAnimDelayCounter = 0;
					if(progressAnimCounter < PROGRESS_ANIMS - 1){
						progressAnimCounter++;
					} else {
						progressAnimCounter = 0;
					}
				} else {
					progressAnimDelayCounter++;
				}
			}
			if(startAnim && !pauseTag){
				//终极模式(6)或过关成功(4)时播放积分动画
				if (currType == GameActivity.GAME_IMMORTAL || currType == GameActivity.GAME_PASSED){
					if(bodyCounter < currSnakeLength){
						/**
						 * 积分动画
						 */
						mPlayer.play("shine");
						SnakeBody snake = snakeList.get(bodyCounter);	
						MyPoint point = snake.getmPoint();
						Bitmap tmpBm = getRotateBitmap(bm.getBitmap("shine1"), point.angle);
						mCanvas.drawBitmap(tmpBm, point.x, point.y, null);
						if(point.angle != 0){
							tmpBm.recycle();
						}
					}
					if(bodyCounter <= currSnakeLength){
						bodyCounter++;
					} else {
						if(currSnakeLength > 0){
							mPlayer.play("_success");
							snakeList.get(currSnakeLength).setVisible(SnakeBody.INVISIBLE);
							currSnakeLength--;
						} else {
							/**
							 * 当所有身体消失时重置游戏
							 */
							showDialog();
							bodyCounter = 0;
						}
					}
				} /**
				 * 游戏失败
				 */
				else{
					if(currSnakeLength > 0){
						mPlayer.play("_success");
						snakeList.get(currSnakeLength).setVisible(SnakeBody.INVISIBLE);
						currSnakeLength--;
					} else {
						/**
						 * 当所有身体消失时重置游戏
						 */
						showDialog();
					}
				}
			}
			//游戏暂停显示
			if(pauseTag){
				mCanvas.drawBitmap(bm.getBitmap("pauseImage"), pauseImage.x, pauseImage.y, null);
				playBtn.draw(mCanvas);
				menuBtn.draw(mCanvas);
		 		ADBtn.draw(mCanvas);
				mCanvas.drawBitmap(bm.getBitmap("randomSkin1") , randomSkin1X, randomSkinY, null);
				mCanvas.drawBitmap(bm.getBitmap("randomSkin2") , randomSkin2X, randomSkinY, null);
				mCanvas.drawBitmap(bm.getBitmap("randomSkin3") , randomSkin3X, randomSkinY, null);
				mCanvas.drawBitmap(bm.getBitmap("randomSkin4") , randomSkin4X, randomSkinY, null);
			} else if(touchNum == 0){
				//如果未开始，那么给出提示
				textPlayer.play(mCanvas);
			}
		}
		
		/**
		 * Returns the input bitmap itself for angle 0, otherwise a new bitmap rotated about its
		 * centre, which the caller owns.
		 */
		private Bitmap getRotateBitmap(Bitmap bm, int angel){
			Bitmap nextBm;
			if(angel != 0){
				Matrix mMatrix = new Matrix();
				int bmWidth = bm.getWidth();
				int bmHeight = bm.getHeight();
				mMatrix.postRotate(angel, bmWidth / 2, bmHeight / 2);
				nextBm = Bitmap.createBitmap(bm, 0, 0, bmWidth, bmHeight, mMatrix, true);
			} else {
				nextBm = bm;
			}
			return nextBm;
		}
		
		/**
		 * 画蛇
		 * @param mCanvas
		 */
		private void drawSnake(Canvas mCanvas){
			//画蛋
			for(SnakeFood sFood : food){
				sFood.draw(mCanvas);
			}
			/**
			 * 逐一画蛇,先画蛇尾再画蛇头
			 */
			for(int i = currLength - 1; i >= 0; i--){
				snakeList.get(i).draw(mCanvas);
			}
		}
		
		/**
		 * 刷新蛇的运动方向
		 */
		private void refresh(){
			if(isTurning){
				turnCornel();
			}
			//上一次尾部得位置
			lastTailRect.set(snakeList.get(currLength - 1).getmRegion());
			/**
			 * 遍历所有的蛋
			 */
			for(SnakeFood mFood : food){
				// At most one food is eaten per call; the new segment follows the previous last
				// one and raises both levelScore and currLength.
				if(headRegion.intersect(mFood.getmRegion())){
					/**
					 * 播放音乐
					 */
					if(soundSwitcher == 1){
						mPlayer.play("eat");
					}
					mFood.reload();
					snakeList.add(new SnakeBody(GameControler.this));
					snakeList.get(currLength).setParent(snakeList.get(currLength - 1));
					levelScore++;
					currLength += 1;
					break;
				}
			}
			for (int i = 0; i < currLength; i++){
				snakeList.get(i).refresh();
			}
			/**
			 * 刷新方格
			 */
			tailRegion = snakeList.get(currLength - 1).getmRegion();
			// Outside obstacle cells, cells under the head and tail are marked occupied and cells
			// under the old tail are freed again, keeping validCount in step.
			for(int i = 0; i < MAP_W; i++){
				for(int j = 0; j < MAP_H; j++){
					if(abstacle[i][j] == 0){
						Rect tempRect = rectSquare[i][j];
						if(headRegion.intersects(tempRect.left, tempRect.top, tempRect.right, tempRect.bottom)){
							if(square[i][j] != 1){
								square[i][j] = 1;
								validCount--;
							}
						}
						if(lastTailRect.intersects(tempRect.left, tempRect.top, tempRect.right, tempRect.bottom)){
							square[i][j] = 0;
							validCount++;
						}
						if(tailRegion.intersects(tempRect.left, tempRect.top, tempRect.right, tempRect.bottom)){
							if(square[i][j] != 1){
								square[i][j] = 1;
								validCount--;
							}
						}
					}
				}
			}
			// Only in immortal mode or with the last skin does reaching the target length here end
			// the round, by marking the head dead and starting the ending animation.
			if(currMode == GameActivity.MODE_IMMORTAL || currSkin == MAX_SKIN - 1) {
				if(levelScore >= maxSnakeLength){
					//蛇头开始绘制特效动画
					head.setDead(true);
					startAnim();
				}
			}
		}
		
		/**
		 * Plays the success or fail sound by length, then getType records scores and picks the
		 * result. Setting startAnim makes draw run the ending animation.
		 */
		public void startAnim(){
			if(levelScore >= maxSnakeLength){
				mPlayer.play("success");
			} else {
				mPlayer.play("fail");
			}
			currType = getType();
			startAnim = true;
		}
		/**
		 * 显示对话框
		 */
		private void showDialog(){
			// The engine is paused on every call, but the result message is sent once per round,
			// guarded by the gameover flag that reset clears.
			viewEngine.pause();
			if(!data.isGameover()){
				data.setGameover(true);
				pauseFlag = true;
				mHandler.sendEmptyMessage(currType);
			}
		}
		
		public int getValidCount() {
			return validCount;
		}
		public int getSH() {
			return SH;
		}
		public void setSH(int sH) {
			SH = sH;
		}
		public int getSW() {
			return SW;
		}
		public void setSW(int sW) {
			SW = sW;
		}
		public BitmapManager getBm() {
			return bm;
		}
		public void setBm(BitmapManager bm) {
			this.bm = bm;
		}
		public Point getStartLocation() {
			return startLocation;
		}
		public void setStartLocation(Point startLocation) {
			this.startLocation = startLocation;
		}
		public int getPointNum() {
			return pointNum;
		}
		public void setPointNum(int pointNum) {
			this.pointNum = pointNum;
		}

		public int getBottom() {
			return bottom;
		}
		public void setBottom(int bottom) {
			this.bottom = bottom;
		}
		public CoordinateManager getCm() {
			return cm;
		}
		public void setCm(CoordinateManager cm) {
			this.cm = cm;
		}
		public int getCurrDiff() {
			return currDiff;
		}
		public void setCurrDiff(int currDiff) {
			this.currDiff = currDiff;
		}
		
		public SpriteX getmMap() {
			return mMap;
		}
		public void setmMap(SpriteX mMap) {
			this.mMap = mMap;
		}
		/**
		 * Releases bitmaps, segment images, the map sprite and audio; map is set to null
		 * afterwards.
		 */
		public void recycle(){
			bm.exit();
			if(mMap != null){
				mMap.recycle();
			}
			for(SnakeBody body : snakeList){
				Bitmap tempBm = body.getmPoint().bmSrc;
				if(tempBm != null){
					tempBm.recycle();
				}
			}
			mPlayer.release();
			if(map != null){
				if(!map.isRecycled()){
					map.recycle();
				}
			}
			map = null;
		}
		
		public MyPoint[] getmPointArray() {
			return mPointArray;
		}
		public void setmPointArray(MyPoint[] mPointArray) {
			this.mPointArray = mPointArray;
		}
		
		public int[][] getSquare() {
			return square;
		}
	
		public void levelNext(){
			// After level 64 the stored level wraps to 0, so reset plays level 1 again.
			if(currLevel >= MAX_LEVEL){
				currLevel = 0;
			}
			data.setLevel(currLevel);
			reset();
		}
		
		public int getType(){
			int type;
			// Example: bonus 3.0, 25 segments at level 4 gives 3.0 * 25 * 4 = 300. A failed round
			// uses 0.5 instead, so 10 segments at level 4 give 20. Immortal mode stores the round
			// score without adding it to the total.
			currSnakeLength =levelScore;
			if(currMode == GameActivity.MODE_IMMORTAL){
				data.setLevelSnakeLenght(levelScore);
				levelTotalScore = (int) ((bonus * levelScore) * currLevel);
				data.setLevelScore(levelTotalScore);
				//终极模式结束
				type = GameActivity.GAME_IMMORTAL;
			} else if(levelScore >= maxSnakeLength){
				data.setLevelSnakeLenght(levelScore);
				levelTotalScore = (int) ((bonus * levelScore) * currLevel);
				setData();
				mActivity.commitRecord();
				//过关成功
				type = GameActivity.GAME_PASSED;	
			} else {
				data.setLevelSnakeLenght(levelScore);
				levelTotalScore = (int) ((0.5f * levelScore) * currLevel);
				setData();
				mActivity.commitRecordFail();
				//过关失败
				type = GameActivity.GAME_OVER;
			}
			return type;
		}
		
		/**
		 * 1.0 plus 0.5 per difficulty step for 0 to 4, and 1.0 for any other value.
		 */
		private float getModeBonus(){
			float modeBonus = 1.0f;
			switch(currDiff){
			case 0:
				modeBonus = 1.0f;
				break;
			case 1:
				modeBonus = 1.5f;
				break;
			case 2: 
				modeBonus = 2.0f;
				break;
			case 3:
				modeBonus = 2.5f;
				break;
			case 4:
				modeBonus = 3.0f;
			}
			return modeBonus;
		}
		private void setData(){
			// The new total is the total read at reset plus this round's score.
			data.setTotalScore(totalScore + levelTotalScore);
			data.setLevelScore(levelTotalScore);
			data.setLevelTargetScore(maxSnakeLength);
		}
		public int getLength() {
			return levelScore;
		}
		public int getCurrLevel() {
			return currLevel;
		}
		public int getCurrSkin() {
			return currSkin;
		}
		public boolean gameOver(){
			// Reports pauseFlag, which showDialog sets once the result message has been sent.
			return pauseFlag;
		}
		
		/**
		 * Writes pauseFlag, the value gameOver returns, not pauseTag.
		 */
		public void setPauseTag(boolean isPause){
			this.pauseFlag = isPause;
		}
		
		public GameActivity getActivity(){
			return mActivity;
		}
		
		/**
		 * Changes touchNum1 only; touchNum, which gates movement in draw, is left as it is.
		 */
		public void setTouchNum(int i){
			this.touchNum1 = i;
		}
		public int getTouchNum(){
			return touchNum1;
		}
		public AudioPlayer getPlayer() {
			return mPlayer;
		}
		public boolean getPauseTag(){
			return pauseTag;
		}
}
