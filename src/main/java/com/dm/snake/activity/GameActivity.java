/*
 * Hosts the snake game screen and the result dialog shown when a level ends. The game view is
 * inflated from the layout, and a controller registers itself through callBack. Results arrive as
 * handler messages whose what value is GAME_PASSED, GAME_OVER or GAME_IMMORTAL; the handler
 * re-enables the dialog buttons and showMyDialog picks the matching layout method before showing
 * the one shared dialog. All the layout methods position widgets absolutely, scaled by GameData's
 * screen factors. Skin counts, level progress, total score and rate-prompt flags live in the
 * private "SNAKE" preferences, which every method here reads and writes through the single
 * settings/edit pair.
 */
package com.dm.snake.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dm.snake.GameControler;
import com.dm.snake.GameData;
import com.dm.snake.Skins;
import com.dm.snake.SurfaceViewEngine;
import com.dm.snake.actvity.R;
import com.dm.snake.util.AudioPlayer;
import com.dm.snake.util.Helper;
import com.dm.snake.util.MusicService;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.text.DecimalFormat;
import java.util.Random;

/**
 * Only the controller passed to callBack is kept, so the retry and next buttons, the GAME_PASSED
 * branch and backMenu's recycling all depend on callBack having been called first.
 */
public class GameActivity extends Activity {

	/**
	 * Mode codes; currMode is copied from GameData in onCreate and can later be changed only
	 * through setCurrMode.
	 */
	public static final int MODE_IMMORTAL = 1;
	public static final int MODE_CLASSIC = 2;
	private int currMode;

	/**
	 * Message what values that the dialog handler passes to showMyDialog; any other value is
	 * ignored there.
	 */
	public static final int GAME_PASSED = 4;
	public static final int GAME_OVER = 5;
	public static final int GAME_IMMORTAL = 6;

	public static final int SPF = 1;

	/**
	 * Base chance of winning a bonus skin, picked by difficulty 0 to 4 in getRandomSkin and then
	 * scaled by snake length and target score.
	 */
	public static final float SKIN_FACTOR_VERY_EASY = 0.01f;// Skin drop factor of the very easy difficulty
	public static final float SKIN_FACTOR_EASY = 0.1f;// Skin drop factor of the easy difficulty
	public static final float SKIN_FACTOR_NORMAL = 0.2f;
	public static final float SKIN_FACTOR_HARD = 0.4f;
	public static final float SKIN_FACTOR_VERY_HARD = 0.8f;

	public static final float SCORE_FACTOR_VERY_EASY = 1f;// Scoring factor of
															// the very easy
															// game
	public static final float SCORE_FACTOR_EASY = 1.5f;// Scoring factor of the
														// easy game
	public static final float SCORE_FACTOR_NORMAL = 2f;
	public static final float SCORE_FACTOR_HARD = 2.5f;
	public static final float SCORE_FACTOR_VERY_HARD = 3f;// Scoring factor of
															// the very hard game

	private static final int AD_W = 250;
	/**
	 * Base size of the recommended-app image in the result dialog, scaled by the X and Y screen
	 * factors, so a factor of 1 gives a 250 by 60 box.
	 */
	private static final int AD_H = 60;

	/**
	 * Opened in onCreate as the "SNAKE" preferences; the same Editor is reused for every write, so
	 * one commit also saves any earlier put that was not committed.
	 */
	private SharedPreferences settings = null;// Local storage of the value of
												// Setting
	private Editor edit = null;// Local storage Edit object of the value of
								// Setting
	private SurfaceViewEngine engine;
	private GameData data;
	private GameControler gameControler;
	private AudioPlayer mPlayer;
	/**
	 * Read once in initAudio, so a change made in GameData while this activity runs is not picked
	 * up; every click sound checks for the value 1.
	 */
	private int soundSwitcher;// Sound switch: 1 on, 0 off
	private String[] diffArray;// Names of the difficulty levels

	/**
	 * Both are filled in initDialogWidget and used to scale dialog text sizes and the rating bar
	 * width.
	 */
	private float density;
	private int screenHeight;

	private TextView title, titleSkinGet;
	private TextView hard, score, appRecommend, scoreAdd, hard_title,
			score_title, scoreAdd_title, totalScore;
	private ImageView bg, recommondApp;
	private ImageView skin, randomSkin;
	private ImageView recommendSkin1, recommendSkin2, recommendSkin3,
			recommendSkin4;// Recommended skins shown in the dialog
	private ImageView scoreCover;// Cover behind the score lines

	private RatingBar rating;
	private ImageButton btnRetry, btnNext, btnMenu;
	/**
	 * One dialog serves all three outcomes, so each layout method must set the visibility of every
	 * widget the others toggle, or widgets from the last result would stay visible.
	 */
	private View dialogLayout;// Layout of the result dialog
	private Dialog dl;// Result dialog
	private Handler dialogHandler;

	/**
	 * Set by backMenu so that the onPause caused by finishing does not try to pause a game that is
	 * being torn down.
	 */
	private boolean backTag = false;
	// Formats the difficulty bonus
	private DecimalFormat df = new DecimalFormat("#.#");

	/**
	 * Refreshed by the game over and immortal layouts; the recommended-app click credits exactly
	 * these skins.
	 */
	private int[] recommendSkins;
	/**
	 * Taken from the launching intent and recycled in onDestroy, so it must not be used through
	 * getIcon after the activity is destroyed.
	 */
	private Bitmap appIcon;// The game icon bit picture
	/**
	 * Comes from the "appId" intent extra; it is also used as a preference key that doWriteAction
	 * sets to 1.
	 */
	private String onlineId;

	private LinearLayout layout;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The icon must be read before initDialogWidget runs, because that method puts it into the
		// recommended-app image.
		appIcon = intent.getParcelableExtra("appIcon");
		onlineId = intent.getStringExtra("appId");
		// The application object must be a GameData, or this cast throws; it is the shared game
		// state for every method here.
		data = (GameData) getApplicationContext();
		currMode = data.getMode();
		diffArray = this.getResources().getStringArray(R.array.difficulty);
		initDialogWidget();
		settings = getSharedPreferences("SNAKE", Context.MODE_PRIVATE);

		edit = settings.edit();
		// Seeds GameData with the stored total score, so the totals that commitRecord and
		// commitRecordFail write back are cumulative across sessions.
		data.setTotalScore(settings.getInt("totalScore", 0));

		// Created on the UI thread, so this handler is bound to the main looper and messages sent
		// from any thread run their dialog code on the UI thread.
		dialogHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				// The buttons are made unclickable when tapped to stop double taps; they must be
				// re-enabled before the dialog is shown again.
				resetBtnState();
				showMyDialog(what);
				super.handleMessage(msg);
			}
		};

		initAudio();
		// The content must be set before findViewById, or the engine lookup would find nothing.
		setContentView(R.layout.game_layout);
		engine = (SurfaceViewEngine) findViewById(R.id.surfaceview);

		// A full-screen overlay whose gravity pins the ad banner to the bottom-right corner above
		// the game view.
		layout = new LinearLayout(this);
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		layout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		layout.addView(adView);
		addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

	}

	/**
	 * Undoes the setClickable(false) calls made by the retry, menu and next listeners.
	 */
	protected void resetBtnState() {
		btnRetry.setClickable(true);
		btnMenu.setClickable(true);
		btnNext.setClickable(true);
	}

	/**
	 * Initialization of sound effects
	 */
	private void initAudio() {
		// The "click" sound is registered and prepared once here; every button in both dialogs
		// plays it by that key.
		soundSwitcher = data.getSoundSwithcer();
		mPlayer = new AudioPlayer(this);
		mPlayer.addAudioRes("click", R.raw.click);
		mPlayer.prepare();
	}

	/**
	 * Initializes the result dialog and its widgets
	 */
	private void initDialogWidget() {
		// Display metrics are read first because the text scaling below needs both density and
		// height in pixels.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;// Screen density
		screenHeight = dm.heightPixels;// Screen height in pixels

		dl = new Dialog(this, R.style.myDialogTheme);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		dialogLayout = inflater.inflate(R.layout.dialoglayout, null);
		dl.setContentView(dialogLayout);
		// Returning true consumes every key, so keys other than back do nothing while the dialog
		// is open, and back leaves for the menu.
		dl.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					backMenu();
				}
				return true;
			}
		});

		// A screen twice as tall as density times the base height gives a factor of 0.5, so the 30
		// title becomes 60; a screen of exactly that size keeps the written sizes.
		float textFactor = (density * StartActivity.BASE_SCREEN_HEIGHT) / screenHeight;

		title = (TextView) dialogLayout.findViewById(R.id.title);
		title.setTextSize(30 / textFactor);

		titleSkinGet = (TextView) dialogLayout.findViewById(R.id.title_skin_get);
		titleSkinGet.setTextSize(22 / textFactor);

		hard = (TextView) dialogLayout.findViewById(R.id.hard);
		hard.setTextSize(18 / textFactor);

		score = (TextView) dialogLayout.findViewById(R.id.score);
		score.setTextSize(18 / textFactor);

		appRecommend = (TextView) dialogLayout.findViewById(R.id.appRecommend);
		appRecommend.setTextSize(12 / textFactor);

		scoreAdd = (TextView) dialogLayout.findViewById(R.id.score_add);
		scoreAdd.setTextSize(18 / textFactor);

		hard_title = (TextView) dialogLayout.findViewById(R.id.hard_title);
		hard_title.setTextSize(18 / textFactor);

		score_title = (TextView) dialogLayout.findViewById(R.id.score_title);
		score_title.setTextSize(18 / textFactor);

		scoreAdd_title = (TextView) dialogLayout
				.findViewById(R.id.score_add_title);
		scoreAdd_title.setTextSize(18 / textFactor);

		totalScore = (TextView) dialogLayout.findViewById(R.id.total_score);
		totalScore.setTextSize(22 / textFactor);
		rating = (RatingBar) dialogLayout.findViewById(R.id.scoreRating);
		skin = (ImageView) dialogLayout.findViewById(R.id.skin);
		recommendSkin1 = (ImageView) dialogLayout.findViewById(R.id.dialogSkin1);
		recommendSkin2 = (ImageView) dialogLayout.findViewById(R.id.dialogSkin2);
		recommendSkin3 = (ImageView) dialogLayout.findViewById(R.id.dialogSkin3);
		recommendSkin4 = (ImageView) dialogLayout.findViewById(R.id.dialogSkin4);

		recommondApp = (ImageView) dialogLayout.findViewById(R.id.recommond_app);
		recommondApp.setImageBitmap(appIcon);
		recommondApp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Credits the recommended skins only while GameData says nothing has been
				// downloaded; doWriteAction then sets that flag, so later clicks only open the
				// rating page.
				if (!data.isHasDownload()) {
					doWriteAction(recommendSkins);
				}
				Helper.rate(GameActivity.this, onlineId);
				if (soundSwitcher == 1)
					mPlayer.play("click");
			}
		});

		randomSkin = (ImageView) dialogLayout.findViewById(R.id.ramdonSkin);
		scoreCover = (ImageView) dialogLayout.findViewById(R.id.score_cover);
		bg = (ImageView) dialogLayout.findViewById(R.id.backgroud);
		btnMenu = (ImageButton) dialogLayout.findViewById(R.id.menu);
		btnNext = (ImageButton) dialogLayout.findViewById(R.id.next);
		btnRetry = (ImageButton) dialogLayout.findViewById(R.id.retry);

		btnRetry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (soundSwitcher == 1)
					mPlayer.play("click");
				// The button stays disabled until the next result message reaches resetBtnState,
				// so a second tap cannot reset the game twice.
				data.setCurrSkin(-1);
				btnRetry.setClickable(false);
				gameControler.reset();// Restart the game
				dl.dismiss();// Close the dialog
			}
		});

		btnMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (soundSwitcher == 1)
					mPlayer.play("click");
				// Disabled first so that repeated taps cannot run backMenu again while the
				// activity finishes.
				btnMenu.setClickable(false);
				backMenu();
			}
		});

		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (soundSwitcher == 1)
					mPlayer.play("click");
				data.setCurrSkin(-1);
				// Same guard as retry, here around moving the controller to the next level.
				btnNext.setClickable(false);
				gameControler.levelNext();
				dl.dismiss();
			}
		});
	}

	/**
	 * Builds a one-off rate prompt on a 300 by 254 base scaled by the screen factors; at factor 1
	 * the later button sits at x 20 and the rate button at 300 minus 20 minus 120, which is 160,
	 * both at y 190.
	 */
	private void showRateDialog() {

		float screenFactorX = data.getScreenFactorX();
		float screenFactorY = data.getScreenFactorY();

		final Dialog rateDialog = new Dialog(this, R.style.myDialogTheme);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.ratedialog, null);

		int rateBgWidth = (int) (300 * screenFactorX);
		int rateBgHeight = (int) (254 * screenFactorY);

		int btnWidth = (int) (120 * screenFactorX);
		int btnHeight = (int) (45 * screenFactorY);

		int btnY = (int) (190 * screenFactorY);
		int btnLaterX = (int) (20 * screenFactorX);
		int btnRateX = rateBgWidth - btnLaterX - btnWidth;

		rateDialog.setContentView(layout);

		// Back closes this prompt and then leaves for the menu, the same as back on the result
		// dialog.
		rateDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					backMenu();
				}
				return true;
			}
		});

		ImageView rateBg = (ImageView) layout.findViewById(R.id.rate_bg);
		rateBg.setLayoutParams(new AbsoluteLayout.LayoutParams(rateBgWidth,
				rateBgHeight, 0, 1));

		ImageView skin1 = (ImageView) layout.findViewById(R.id.rateSkin1);
		ImageView skin2 = (ImageView) layout.findViewById(R.id.rateSkin2);
		ImageView skin3 = (ImageView) layout.findViewById(R.id.rateSkin3);
		ImageView skin4 = (ImageView) layout.findViewById(R.id.rateSkin4);

		// Final so that the rate listener can credit these same four skins; each index is used
		// directly into Skins.snakeRes.
		final int[] randomSkins = Skins.getSkins(4);

		skin1.setImageResource(Skins.snakeRes[randomSkins[0]]);
		skin2.setImageResource(Skins.snakeRes[randomSkins[1]]);
		skin3.setImageResource(Skins.snakeRes[randomSkins[2]]);
		skin4.setImageResource(Skins.snakeRes[randomSkins[3]]);

		int skinWidth = (int) (30 * screenFactorX);
		int skinHeight = (int) (30 * screenFactorY);

		int gapY = (int) (10 * screenFactorY);
		int gapX = (int) (20 * screenFactorX);

		// At factor 1 the skins sit at 190 minus 30 minus 10, which is y 150, just above the
		// buttons.
		int skinY = (btnY - skinHeight - gapY);

		// Centres four skins with three gaps: (300 minus 120 minus 60) / 2 gives 60, then 110, 160
		// and 210.
		int skin1X = (rateBgWidth - skinWidth * 4 - gapX * 3) / 2;
		int skin2X = skin1X + skinWidth + gapX;
		int skin3X = skin2X + skinWidth + gapX;
		int skin4X = skin3X + skinWidth + gapX;

		skin1.setLayoutParams(new AbsoluteLayout.LayoutParams(skinWidth,
				skinHeight, skin1X, skinY));
		skin2.setLayoutParams(new AbsoluteLayout.LayoutParams(skinWidth,
				skinHeight, skin2X, skinY));
		skin3.setLayoutParams(new AbsoluteLayout.LayoutParams(skinWidth,
				skinHeight, skin3X, skinY));
		skin4.setLayoutParams(new AbsoluteLayout.LayoutParams(skinWidth,
				skinHeight, skin4X, skinY));

		ImageButton rate = (ImageButton) layout.findViewById(R.id.isRate);
		rate.setLayoutParams(new AbsoluteLayout.LayoutParams(btnWidth,
				btnHeight, btnRateX, btnY));
		rate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (soundSwitcher == 1)
					mPlayer.play("click");

				// Storing isRate keeps showMyDialog from offering this prompt again; the four
				// shown skins are credited before the passed dialog replaces the prompt.
				edit.putBoolean("isRate", true).commit();
				doWriteAction(randomSkins);

				rateDialog.dismiss();
				setGamePassedLayout();
				dl.show();

				Helper.rate(GameActivity.this, getPackageName());

			}
		});

		ImageButton later = (ImageButton) layout.findViewById(R.id.later);
		later.setLayoutParams(new AbsoluteLayout.LayoutParams(btnWidth,
				btnHeight, btnLaterX, btnY));
		// Sets no flag of its own, but showMyDialog already stored hasRated before opening this
		// prompt, so it is offered only once either way.
		later.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (soundSwitcher == 1)
					mPlayer.play("click");

				rateDialog.dismiss();
				setGamePassedLayout();
				dl.show();

			}
		});

		rateDialog.show();

	}

	/**
	 * Adds one to each stored "skin" count named in the array, committing after every step, so an
	 * index listed twice is credited twice and an empty array only sets the download flags.
	 */
	public void doWriteAction(int[] num) {
		for (int i = 0, len = num.length; i < len; i++) {
			int skinNum = settings.getInt("skin" + num[i], 0);
			edit.putInt("skin" + num[i], skinNum + 1).commit();
		}
		data.setHasDownload(true);
		edit.putInt(onlineId, 1).commit();
	}

	/**
	 * Set the game complete dialog box layout
	 */

	private void setGameImmortalLayout() {

		// Lays out the immortal result top to bottom from a 300 by 360 base: title, difficulty
		// stars, app image with caption, four recommended skins, then score, bonus and level score
		// over a cover, and finally menu and retry.
		float screenFactorX = data.getScreenFactorX();
		float screenFactorY = data.getScreenFactorY();

		int baseWidth = 300;
		int baseHeight = 360;

		int bgWidth = (int) (baseWidth * screenFactorX);
		int bgHeight = (int) (baseHeight * screenFactorY);

		bg.setLayoutParams(new AbsoluteLayout.LayoutParams(bgWidth, bgHeight, 0,
				0));

		// Scaled from the base height, so a factor of 2 gives a 720 high background and a title at
		// y 10.
		int titleY = (bgHeight * 5) / baseHeight;

		title.setText("Level Complete");
		title.setTextColor(Color.YELLOW);
		title.setLayoutParams(new AbsoluteLayout.LayoutParams(bgWidth,
				LayoutParams.WRAP_CONTENT, 0, titleY));

		// Sized by display density rather than screen factor, so the star bar keeps a fixed size
		// in dp and is centred within the scaled background.
		int ratingWidth = (int) (167 * density);
		int ratingY = titleY + (bgHeight * 40) / baseHeight;
		int ratingX = (bgWidth - ratingWidth) / 2;

		// Shows one star more than the difficulty index, so difficulty 2 shows 3 stars.
		rating.setRating(data.getDifficulty() + 1);
		rating.setLayoutParams(new AbsoluteLayout.LayoutParams(ratingWidth,
				LayoutParams.WRAP_CONTENT, ratingX, ratingY));

		int ADWidth = (int) (AD_W * screenFactorX);
		int ADHeight = (int) (AD_H * screenFactorY);
		// At factor 1 the box is 250 wide and centred at x 25.
		int ADX = (bgWidth - ADWidth) / 2;
		int ADY = ratingY + (int) (35 * screenFactorY);

		recommondApp.setLayoutParams(new AbsoluteLayout.LayoutParams(ADWidth,
				ADHeight, ADX, ADY));

		int appTextY = ADY + ADHeight + (int) (4 * screenFactorY);

		appRecommend.setLayoutParams(new AbsoluteLayout.LayoutParams(bgWidth,
				LayoutParams.WRAP_CONTENT, 0, appTextY));

		int skinY = appTextY + (int) (25 * screenFactorY);

		int skinWidth = (int) (26 * screenFactorX);
		int skinHeight = (int) (26 * screenFactorY);

		int skinGapX = (int) (15 * screenFactorX);

		int skinX1 = (bgWidth - skinGapX * 3 - skinWidth * 4) / 2;
		int skinX2 = skinX1 + skinWidth + skinGapX;
		int skinX3 = skinX2 + skinWidth + skinGapX;
		int skinX4 = skinX3 + skinWidth + skinGapX;

		// New skins are picked each time this layout runs, and the recommended-app click credits
		// these.
		recommendSkins = Skins.getSkins(4);
		recommendSkin1.setImageResource(Skins.snakeRes[recommendSkins[0]]);
		recommendSkin2.setImageResource(Skins.snakeRes[recommendSkins[1]]);
		recommendSkin3.setImageResource(Skins.snakeRes[recommendSkins[2]]);
		recommendSkin4.setImageResource(Skins.snakeRes[recommendSkins[3]]);

		recommendSkin1.setLayoutParams(new AbsoluteLayout.LayoutParams(
				skinWidth, skinHeight, skinX1, skinY));
		recommendSkin2.setLayoutParams(new AbsoluteLayout.LayoutParams(
				skinWidth, skinHeight, skinX2, skinY));
		recommendSkin3.setLayoutParams(new AbsoluteLayout.LayoutParams(
				skinWidth, skinHeight, skinX3, skinY));
		recommendSkin4.setLayoutParams(new AbsoluteLayout.LayoutParams(
				skinWidth, skinHeight, skinX4, skinY));

		int scoreCoverY = ADY + ADHeight + (int) (60 * screenFactorY);
		int scoreCoverWidth = (int) (250 * screenFactorX);
		int scoreCoverHeight = (int) (95 * screenFactorY);
		int scoreCoverX = (bgWidth - scoreCoverWidth) / 2;

		scoreCover.setLayoutParams(new AbsoluteLayout.LayoutParams(
				scoreCoverWidth, scoreCoverHeight, scoreCoverX, scoreCoverY));

		// Titles start at startX and values are right-aligned to endX by subtracting their
		// measured width; at factor 1 a value 40 pixels wide starts at x 210.
		int startX = (int) (50 * screenFactorX);
		int endX = bgWidth - startX;

		Paint mPaint = new Paint();
		// The score view's size is used to measure all three value strings, which assumes they
		// share the same text size.
		mPaint.setTextSize(score.getTextSize());

		// Snake length times one more than the level, so a length of 12 on level 2 shows 36.
		String scoreText = "" + data.getLevelSnakeLenght()
				* (data.getLevel() + 1);
		int scoreY = scoreCoverY + (int) (5 * screenFactorY);
		int scoreX = (int) (endX - mPaint.measureText(scoreText));

		// The passed-only widgets are hidden because this dialog may have last shown a passed
		// result.
		titleSkinGet.setVisibility(View.GONE);

		score.setText(scoreText);
		score.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, scoreX,
				scoreY));
		score_title.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, startX,
				scoreY));

		// "#.#" keeps at most one decimal and drops a trailing zero, so a bonus of 2.0 shows as "x
		// 2".
		String hardText = "x " + df.format(data.getBonus());
		int modeGapY = (bgHeight * 30) / baseHeight;
		int modeY = scoreY + modeGapY;
		int modeX = (int) (endX - mPaint.measureText(hardText));

		hard.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, modeX,
				modeY));
		hard_title.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, startX,
				modeY));
		hard.setText(hardText);

		String scoreAddText = "" + data.getLevelScore();
		int scoreAddY = modeY + (bgHeight * 30) / baseHeight;
		int scoreAddX = (int) (endX - mPaint.measureText(scoreAddText));

		scoreAdd.setText(scoreAddText);
		scoreAdd.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				scoreAddX, scoreAddY));
		scoreAdd_title.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, startX,
				scoreAddY));

		totalScore.setVisibility(View.GONE);
		skin.setVisibility(View.GONE);
		randomSkin.setVisibility(View.GONE);
		btnNext.setVisibility(View.GONE);

		appRecommend.setVisibility(View.VISIBLE);
		recommondApp.setVisibility(View.VISIBLE);
		recommendSkin1.setVisibility(View.VISIBLE);
		recommendSkin2.setVisibility(View.VISIBLE);
		recommendSkin3.setVisibility(View.VISIBLE);
		recommendSkin4.setVisibility(View.VISIBLE);

		int btnWidth = (int) (90 * screenFactorX);
		int btnHeight = (int) (35 * screenFactorY);

		// The buttons sit one scaled 40 step below the level score line.
		int btnGapY = (bgHeight * 40) / baseHeight;
		int btnY = scoreAddY + btnGapY;

		int menuX = (int) (30 * screenFactorX);
		int retryX = bgWidth - menuX - btnWidth;

		btnMenu.setLayoutParams(new AbsoluteLayout.LayoutParams(btnWidth,
				btnHeight, menuX, btnY));
		btnRetry.setLayoutParams(new AbsoluteLayout.LayoutParams(btnWidth,
				btnHeight, retryX, btnY));

	}

	/**
	 * Set the game over dialog box layout
	 */

	private void setGameOverLayout() {
		// Same stack as the immortal layout on a 380 high base, with the title at the top edge, no
		// stars, and a total score line added above the buttons.
		float screenFactorX = data.getScreenFactorX();
		float screenFactorY = data.getScreenFactorY();

		int baseWidth = 300;
		int baseHeight = 380;

		int bgWidth = (int) (baseWidth * screenFactorX);
		int bgHeight = (int) (baseHeight * screenFactorY);

		bg.setLayoutParams(new AbsoluteLayout.LayoutParams(bgWidth, bgHeight, 0,
				0));

		int titleY = (bgHeight * 0) / baseHeight;

		title.setText("Game Over");
		title.setTextColor(Color.YELLOW);
		title.setLayoutParams(new AbsoluteLayout.LayoutParams(bgWidth,
				LayoutParams.WRAP_CONTENT, 0, titleY));

		titleSkinGet.setVisibility(View.GONE);

		int ratingWidth = (int) (167 * density);
		int ratingY = titleY + (bgHeight * 40) / baseHeight;
		int ratingX = (bgWidth - ratingWidth) / 2;

		// Zero stars, whatever the difficulty was.
		rating.setRating(0.0f);
		rating.setLayoutParams(new AbsoluteLayout.LayoutParams(ratingWidth,
				LayoutParams.WRAP_CONTENT, ratingX, ratingY));

		int ADWidth = (int) (AD_W * screenFactorX);
		int ADHeight = (int) (AD_H * screenFactorY);
		int ADX = (bgWidth - ADWidth) / 2;
		int ADY = ratingY + (int) (35 * screenFactorY);

		recommondApp.setLayoutParams(new AbsoluteLayout.LayoutParams(ADWidth,
				ADHeight, ADX, ADY));

		int appTextY = ADY + ADHeight + (int) (4 * screenFactorY);

		appRecommend.setLayoutParams(new AbsoluteLayout.LayoutParams(bgWidth,
				LayoutParams.WRAP_CONTENT, 0, appTextY));

		int skinY = appTextY + (int) (25 * screenFactorY);

		int skinWidth = (int) (26 * screenFactorX);
		int skinHeight = (int) (26 * screenFactorY);

		int skinGapX = (int) (15 * screenFactorX);

		int skinX1 = (bgWidth - skinGapX * 3 - skinWidth * 4) / 2;
		int skinX2 = skinX1 + skinWidth + skinGapX;
		int skinX3 = skinX2 + skinWidth + skinGapX;
		int skinX4 = skinX3 + skinWidth + skinGapX;

		recommendSkins = Skins.getSkins(4);
		recommendSkin1.setImageResource(Skins.snakeRes[recommendSkins[0]]);
		recommendSkin2.setImageResource(Skins.snakeRes[recommendSkins[1]]);
		recommendSkin3.setImageResource(Skins.snakeRes[recommendSkins[2]]);
		recommendSkin4.setImageResource(Skins.snakeRes[recommendSkins[3]]);

		recommendSkin1.setLayoutParams(new AbsoluteLayout.LayoutParams(
				skinWidth, skinHeight, skinX1, skinY));
		recommendSkin2.setLayoutParams(new AbsoluteLayout.LayoutParams(
				skinWidth, skinHeight, skinX2, skinY));
		recommendSkin3.setLayoutParams(new AbsoluteLayout.LayoutParams(
				skinWidth, skinHeight, skinX3, skinY));
		recommendSkin4.setLayoutParams(new AbsoluteLayout.LayoutParams(
				skinWidth, skinHeight, skinX4, skinY));

		int scoreCoverY = ADY + ADHeight + (int) (60 * screenFactorY);
		int scoreCoverWidth = (int) (250 * screenFactorX);
		int scoreCoverHeight = (int) (95 * screenFactorY);
		int scoreCoverX = (bgWidth - scoreCoverWidth) / 2;

		scoreCover.setLayoutParams(new AbsoluteLayout.LayoutParams(
				scoreCoverWidth, scoreCoverHeight, scoreCoverX, scoreCoverY));

		int startX = (int) (50 * screenFactorX);
		int endX = bgWidth - startX;

		Paint mPaint = new Paint();
		mPaint.setTextSize(score.getTextSize());

		String scoreText = "" + data.getLevelSnakeLenght()
				* (data.getLevel() + 1);
		int scoreY = scoreCoverY + (int) (5 * screenFactorY);
		int scoreX = (int) (endX - mPaint.measureText(scoreText));

		score.setText(scoreText);
		score.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, scoreX,
				scoreY));
		score_title.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, startX,
				scoreY));

		// This text is fixed and does not read GameData's bonus, unlike the other two layouts.
		String hardText = "x 0.5";
		int modeGapY = (bgHeight * 30) / baseHeight;
		int modeY = scoreY + modeGapY;
		int modeX = (int) (endX - mPaint.measureText(hardText));

		hard.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, modeX,
				modeY));
		hard_title.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, startX,
				modeY));
		hard.setText(hardText);

		String scoreAddText = "" + data.getLevelScore();
		int scoreAddY = modeY + (bgHeight * 30) / baseHeight;
		int scoreAddX = (int) (endX - mPaint.measureText(scoreAddText));

		scoreAdd.setText(scoreAddText);
		scoreAdd.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				scoreAddX, scoreAddY));
		scoreAdd_title.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, startX,
				scoreAddY));

		// The total score is centred across the whole width, 32 scaled units below the level
		// score.
		int totalScoreY = scoreAddY + (bgHeight * 32) / baseHeight;

		totalScore.setText("Total Score : " + data.getTotalScore());
		totalScore.setLayoutParams(new AbsoluteLayout.LayoutParams(bgWidth,
				LayoutParams.WRAP_CONTENT, 0, totalScoreY));

		appRecommend.setVisibility(View.VISIBLE);
		totalScore.setVisibility(View.VISIBLE);

		skin.setVisibility(View.GONE);
		recommondApp.setVisibility(View.VISIBLE);
		recommendSkin1.setVisibility(View.VISIBLE);
		recommendSkin2.setVisibility(View.VISIBLE);
		recommendSkin3.setVisibility(View.VISIBLE);
		recommendSkin4.setVisibility(View.VISIBLE);

		randomSkin.setVisibility(View.GONE);
		btnNext.setVisibility(View.GONE);

		int btnWidth = (int) (90 * screenFactorX);
		int btnHeight = (int) (35 * screenFactorY);

		int btnGapY = (bgHeight * 35) / baseHeight;
		int btnY = totalScoreY + btnGapY;

		int menuX = (int) (40 * screenFactorX);
		int retryX = bgWidth - menuX - btnWidth;

		btnMenu.setLayoutParams(new AbsoluteLayout.LayoutParams(btnWidth,
				btnHeight, menuX, btnY));
		btnRetry.setLayoutParams(new AbsoluteLayout.LayoutParams(btnWidth,
				btnHeight, retryX, btnY));

	}

	/**
	 * Set the layout of the dialog shown when a level is passed
	 */
	private void setGamePassedLayout() {
		// Layout for a passed level: stars, the level's own skin and possibly a bonus skin, then
		// the score lines, total score and buttons; it also stores the new skin counts, so each
		// call credits skins again.
		float screenFactorX = data.getScreenFactorX();
		float screenFactorY = data.getScreenFactorY();

		int baseWidth = 300;
		int baseHeight = 380;

		int bgWidth = (int) (baseWidth * screenFactorX);
		int bgHeight = (int) (baseHeight * screenFactorY);

		bg.setLayoutParams(new AbsoluteLayout.LayoutParams(bgWidth, bgHeight, 0,
				0));

		int titleY = (bgHeight * 20) / baseHeight;

		title.setText("Level Complete");
		title.setTextColor(Color.YELLOW);
		title.setLayoutParams(new AbsoluteLayout.LayoutParams(bgWidth,
				LayoutParams.WRAP_CONTENT, 0, titleY));

		int ratingWidth = (int) (167 * density);
		int ratingY = titleY + (bgHeight * 50) / baseHeight;
		int ratingX = (bgWidth - ratingWidth) / 2;

		rating.setRating(data.getDifficulty() + 1);
		rating.setLayoutParams(new AbsoluteLayout.LayoutParams(ratingWidth,
				LayoutParams.WRAP_CONTENT, ratingX, ratingY));

		titleSkinGet.setVisibility(View.VISIBLE);

		int skinGetX = (int) (30 * screenFactorX);
		int skinGetY = (int) (ratingY + 30 * screenFactorY);
		titleSkinGet.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, skinGetX,
				skinGetY));

		int skinWidth = (int) (35 * screenFactorX);
		int skinHeight = (int) (35 * screenFactorY);

		// The level's own skin is index level plus 1, the same key that is incremented further
		// down.
		skin.setImageResource(Skins.snakeRes[data.getLevel() + 1]);
		skin.setVisibility(View.VISIBLE);

		int randomSkinIndex = getRandomSkin();

		int skinStartX = 0;
		int skinStartY = 0;

		// No bonus skin: the level skin alone is centred, at factor 1 (300 minus 35) / 2 gives x
		// 132.
		if (randomSkinIndex == -1) {

			skinStartX = (bgWidth - skinWidth) / 2;
			skinStartY = (int) (skinGetY + 40 * screenFactorY);
			skin.setLayoutParams(new AbsoluteLayout.LayoutParams(skinWidth,
					skinHeight, skinStartX, skinStartY));
			randomSkin.setVisibility(View.GONE);

		} else {

			// The bonus skin is credited as soon as it is laid out.
			int currSkinAmountRandom = settings.getInt("skin" + randomSkinIndex,
					0) + 1;
			edit.putInt("skin" + randomSkinIndex, currSkinAmountRandom)
					.commit();
			randomSkin.setVisibility(View.VISIBLE);
			randomSkin.setImageResource(Skins.snakeRes[randomSkinIndex]);

			int skinGapX = (int) (30 * screenFactorX);

			// Two skins and one gap centred: (300 minus 70 minus 30) / 2 gives 100, and the bonus
			// skin starts at 100 plus 30 plus 35, which is 165.
			skinStartX = (bgWidth - skinWidth * 2 - skinGapX) / 2;
			skinStartY = (int) (skinGetY + 40 * screenFactorY);

			skin.setLayoutParams(new AbsoluteLayout.LayoutParams(skinWidth,
					skinHeight, skinStartX, skinStartY));

			randomSkin
					.setLayoutParams(new AbsoluteLayout.LayoutParams(skinWidth,
							skinHeight, skinStartX + skinGapX + skinWidth,
							skinStartY));
		}

		int scoreCoverY = skinStartY + skinHeight
				+ (int) (2 * screenFactorY);
		int scoreCoverWidth = (int) (250 * screenFactorX);
		int scoreCoverHeight = (int) (103 * screenFactorY);
		int scoreCoverX = (bgWidth - scoreCoverWidth) / 2;

		scoreCover.setLayoutParams(new AbsoluteLayout.LayoutParams(
				scoreCoverWidth, scoreCoverHeight, scoreCoverX, scoreCoverY));

		int startX = (int) (50 * screenFactorX);
		int endX = bgWidth - startX;

		Paint mPaint = new Paint();
		mPaint.setTextSize(score.getTextSize());

		// Credits the level's own skin and passes the new count to GameData, so a first pass
		// stores and reports 1.
		int currSkinAmount = settings.getInt("skin" + (data.getLevel() + 1), 0)
				+ 1;

		edit.putInt("skin" + (data.getLevel() + 1), currSkinAmount).commit();

		data.setCurrSkinNum(currSkinAmount);

		String scoreText = "" + data.getLevelSnakeLenght()
				* (data.getLevel() + 1);
		int scoreGapY = (bgHeight * 10) / baseHeight;
		int scoreY = skinStartY + skinHeight + scoreGapY;
		int scoreX = (int) (endX - mPaint.measureText(scoreText));

		score.setText(scoreText);
		score.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, scoreX,
				scoreY));
		score_title.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, startX,
				scoreY));

		String hardText = "x " + df.format(data.getBonus());
		int modeGapY = (bgHeight * 30) / baseHeight;
		int modeY = scoreY + modeGapY;
		int modeX = (int) (endX - mPaint.measureText(hardText));

		hard.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, modeX,
				modeY));
		hard_title.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, startX,
				modeY));
		hard.setText(hardText);

		String scoreAddText = "" + data.getLevelScore();
		int scoreAddY = modeY + (bgHeight * 30) / baseHeight;
		int scoreAddX = (int) (endX - mPaint.measureText(scoreAddText));

		scoreAdd.setText(scoreAddText);
		scoreAdd.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				scoreAddX, scoreAddY));
		scoreAdd_title.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, startX,
				scoreAddY));

		int totalScoreY = scoreAddY + (bgHeight * 30) / baseHeight;

		totalScore.setText("Total Score : " + data.getTotalScore());
		totalScore.setLayoutParams(new AbsoluteLayout.LayoutParams(bgWidth,
				LayoutParams.WRAP_CONTENT, 0, totalScoreY));
		totalScore.setVisibility(View.VISIBLE);

		btnNext.setVisibility(View.VISIBLE);
		appRecommend.setVisibility(View.GONE);

		recommendSkin1.setVisibility(View.GONE);
		recommendSkin2.setVisibility(View.GONE);
		recommendSkin3.setVisibility(View.GONE);
		recommendSkin4.setVisibility(View.GONE);

		recommondApp.setVisibility(View.GONE);

		int btnWidth = (int) (80 * screenFactorX);
		int btnHeight = (int) (40 * screenFactorY);

		int btnGapY = (bgHeight * 35) / baseHeight;
		int btnY = totalScoreY + btnGapY;

		// At level 63 the next button is hidden and only menu and retry are placed, 40 scaled
		// units from each edge.
		if (data.getLevel() == 63) {

			int menuX = (int) (40 * screenFactorX);
			int retryX = bgWidth - menuX - btnWidth;

			btnMenu.setLayoutParams(new AbsoluteLayout.LayoutParams(btnWidth,
					btnHeight, menuX, btnY));
			btnRetry.setLayoutParams(new AbsoluteLayout.LayoutParams(btnWidth,
					btnHeight, retryX, btnY));
			btnNext.setVisibility(View.GONE);

		} else {

			// Three buttons: menu at 15, retry centred at 110 and next at 205 when the factor is
			// 1.
			int menuX = (int) (15 * screenFactorX);
			int nextX = bgWidth - menuX - btnWidth;
			int retryX = (bgWidth - btnWidth) / 2;

			btnMenu.setLayoutParams(new AbsoluteLayout.LayoutParams(btnWidth,
					btnHeight, menuX, btnY));
			btnRetry.setLayoutParams(new AbsoluteLayout.LayoutParams(btnWidth,
					btnHeight, retryX, btnY));
			btnNext.setLayoutParams(new AbsoluteLayout.LayoutParams(btnWidth,
					btnHeight, nextX, btnY));

		}

	}

	/**
	 * Picks a random bonus skin
	 * 
	 * @return the skin index, or -1 if none was won
	 */
	private int getRandomSkin() {
		// Returns -1 when no skin is won; the only fixed result is level 63 at difficulty 4, which
		// always gives 89 without a roll.
		int num = -1;
		int level = data.getLevel();
		int diff = data.getDifficulty();
		if (level == 63 && diff == 4) {
			num = 89;
		} else {
			// A difficulty outside 0 to 4 keeps this very easy default.
			float factor = SKIN_FACTOR_VERY_EASY;
			switch (diff) {
			case 0:
				factor = SKIN_FACTOR_VERY_EASY;
				break;
			case 1:
				factor = SKIN_FACTOR_EASY;
				break;
			case 2:
				factor = SKIN_FACTOR_NORMAL;
				break;
			case 3:
				factor = SKIN_FACTOR_HARD;
				break;
			case 4:
				factor = SKIN_FACTOR_VERY_HARD;
				break;
			}

			// Scales the chance by skin bonus and by snake length over target score; factor 0.2,
			// bonus 0.5, length 10 and target 20 give 0.15. The numerator is a float, so a target
			// of 0 gives infinity and always wins.
			float realFactor = (factor * (1 + data.getSkinBonus())
					* data.getLevelSnakeLenght())
					/ data.getLevelTargetScore();

			Random mRandom = new Random();
			// The roll is 1 to 100 and wins when below chance times 100, so 0.15 wins on 1 to 14,
			// which is 14 of 100 values.
			int randomNum = mRandom.nextInt(100) + 1;
			if (randomNum < realFactor * 100) {
				// Higher levels widen the pool: below 10 gives 64 to 67, below 60 gives 64 to 85,
				// and below 64 gives 64 to 88; a winning roll at level 64 or above still returns
				// -1.
				if (level < 10) {
					num = mRandom.nextInt(4) + 64;
				} else if (level < 20) {
					num = mRandom.nextInt(8) + 64;
				} else if (level < 30) {
					num = mRandom.nextInt(11) + 64;
				} else if (level < 40) {
					num = mRandom.nextInt(14) + 64;
				} else if (level < 50) {
					num = mRandom.nextInt(18) + 64;
				} else if (level < 60) {
					num = mRandom.nextInt(22) + 64;
				} else if (level < 64) {
					num = mRandom.nextInt(25) + 64;
				}
			}
		}
		return num;
	}

	/**
	 * Shows the dialog for the given result; GAME_PASSED may first go through the rate prompt,
	 * whose buttons then show the passed dialog themselves.
	 */
	private void showMyDialog(int type) {

		switch (type) {
		case GAME_PASSED:

			// The prompt is offered only past the controller's level 3 and only while neither flag
			// is set; hasRated is stored before the prompt opens, so it appears at most once.
			if (settings.getBoolean("isRate", false)
					|| settings.getBoolean("hasRated", false)
					|| gameControler.getCurrLevel() <= 3) {

				setGamePassedLayout();
				dl.show();

			} else {

				settings.edit().putBoolean("hasRated", true).commit();
				showRateDialog();
			}

			break;
		case GAME_OVER:
			setGameOverLayout();
			dl.show();
			break;
		case GAME_IMMORTAL:
			setGameImmortalLayout();
			dl.show();
			break;

		default:
			break;
		}
	}

	/**
	 * Other classes send result messages through this handler to reach showMyDialog on the UI
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler getDialogHandler() {
		return dialogHandler;
	}

	/**
	 * Frees the ad view and audio player, then recycles the icon only when it is present and not
	 * already recycled.
	 */
	@Override
	protected void onDestroy() {
		adView.destroy();
		mPlayer.release();
		if (appIcon != null && !appIcon.isRecycled()) {
			appIcon.recycle();
			appIcon = null;
		}
		super.onDestroy();
	}

	public int getCurrMode() {
		return currMode;
	}

	public void setCurrMode(int currMode) {
		this.currMode = currMode;
	}

	/**
	 * The game is paused only when a controller exists, its game is not over and the activity is
	 * not leaving through backMenu.
	 */
	@Override
	protected void onPause() {
		if (data.getBgMusicSwitcher() == 1) {
			MusicService.pause(this);
		}
		if (gameControler != null && !gameControler.gameOver() && !backTag) {
			gameControler.pause();
		}
		super.onPause();
	}

	/**
	 * Music resumes when no controller is registered yet, or when the controller's pause tag is
	 * false; a new ad request is made on every resume.
	 */
	@Override
	protected void onResume() {
		if (data.getBgMusicSwitcher() == 1) {
			if (gameControler == null) {
				MusicService.play(this);
			} else {
				if (!gameControler.getPauseTag()) {
					MusicService.play(this);
				}
			}
		}

		adView.loadAd(new AdRequest());
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Back always leaves for the menu and is reported as handled; other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// The back key
															// returns to the menu
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backMenu();
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Stores the highest level reached as level plus 1 and the best difficulty per level as
	 * difficulty plus 1, and only raises them; passing level 4 on difficulty 2 sets "level" to at
	 * least 5 and "level4" to at least 3.
	 */
	public void commitRecord() {

		int maxLevel = settings.getInt("level", 0);

		if (data.getLevel() + 1 > maxLevel) {

			edit.putInt("level", (data.getLevel() + 1)).commit();

		}

		int diff = settings.getInt("level" + data.getLevel(), 0);

		if (data.getDifficulty() + 1 > diff) {

			// Not committed here; the commit of the total score below saves it, since both use the
			// same editor.
			edit.putInt("level" + data.getLevel(), data.getDifficulty() + 1);

		}

		edit.putInt("totalScore", data.getTotalScore()).commit();

	}

	/**
	 * A failed level only saves the total score and never changes level progress.
	 */
	public void commitRecordFail() {

		edit.putInt("totalScore", data.getTotalScore()).commit();

	}

	/**
	 * backTag is set first so the onPause that finish triggers skips pausing; then the engine
	 * stops, the controller is recycled and cleared, and an open dialog is dismissed before the
	 * activity finishes.
	 */
	public void backMenu() {
		backTag = true;
		if (engine != null) {
			engine.stop();
		}
		if (gameControler != null) {
			gameControler.recycle();
			gameControler = null;
		}
		if (dl != null && dl.isShowing()) {
			dl.dismiss();
		}
		finish();
		System.gc();
	}

	/**
	 * Returns the same intent value as getOnlineId.
	 */
	public String getAppId() {
		return onlineId;
	}

	public Bitmap getIcon() {
		return appIcon;
	}

	public int getSoundSwitcher() {
		return soundSwitcher;
	}

	public String[] getDiffArray() {
		return diffArray;
	}

	/**
	 * The only place the controller is stored; without it the result buttons and the rate check
	 * have no controller to call.
	 */
	public void callBack(GameControler mControler) {
		this.gameControler = mControler;
	}

	public SharedPreferences getSettings() {
		return settings;
	}

	public Dialog getDialog() {
		return dl;
	}

	public String getOnlineId() {
		return onlineId;
	}
}
