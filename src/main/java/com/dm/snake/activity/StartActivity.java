/*
 * Builds and runs the game's start menu as a view that a MenuActivity host shows by swapping it
 * into its parent layout. The constructor reads screen size and saved preferences, lays out the
 * menu buttons in absolute positions scaled from a 320x480 base, and loads the click sounds.
 * Button clicks then toggle music and sound, start a game mode or open the instructions or gift
 * dialogs. The gift dialog hands out snake skins by raising per-skin counters in the "SNAKE"
 * preferences: once per calendar day on its left panel, and once for the linked app on its right
 * panel. Preferences, the shared GameData application object and the on/off switch fields are the
 * state these methods share.
 */
package com.dm.snake.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.snake.GameData;
import com.dm.snake.Skins;
import com.dm.snake.actvity.R;
import com.dm.snake.util.AudioPlayer;
import com.dm.snake.util.Helper;
import com.dm.snake.util.MusicService;

import java.util.Calendar;

/**
 * Extends View but is never drawn itself; its visible content is the inflated mLayout, which
 * showUp places into the host's layout.
 */
public class StartActivity extends View implements View.OnClickListener {
	/**
	 * Reference screen size that all positions and sizes are written against; each coordinate is
	 * multiplied by screenWidth/320 or screenHeight/480.
	 */
	public static final int BASE_SCREEN_WIDTH = 320;
	public static final int BASE_SCREEN_HEIGHT = 480;

	private AbsoluteLayout mLayout = null;

	private GameData data = null;
	private Context mContext = null;
	private MenuActivity mActivity = null;

	private SharedPreferences settings = null;
	private SharedPreferences.Editor editor = null;

	private AudioPlayer mPlayer = null;

	private ImageButton classicMode = null;
	private ImageButton immortalMode = null;
	private ImageButton instructions = null;
	private ImageButton score = null;
	private ImageButton music = null;
	private ImageButton sound = null;

	private ImageButton gift = null;
	private ImageButton get = null;
	private ImageButton earn = null;
	private ImageButton getSnake = null;
	private ImageButton earnSnake = null;
	private ImageView recommendApp = null;

	/**
	 * 1 means on and 0 means off, kept in step with the "music" and "sound" preferences so click
	 * handlers need not read preferences again.
	 */
	private int bgMusicSwitcher;
	private int soundSwitcher;

	private int screenWidth;
	private int screenHeight;

	private float screenFactorX;
	private float screenFactorY;

	private boolean isDialogShowing = false;
	private boolean isGiftDialogShowing = false;

	private LayoutInflater mInflater = null;

	/**
	 * Day that isNewDay() last read from the calendar; the "get" handler saves these as the last
	 * claim day.
	 */
	private String currId;
	private String linkedId;
	private Bitmap icon_current;

	private int mYear;
	private int mMonth;
	private int mDay;
	private boolean isNewDay;

	/**
	 * Eight indices into Skins.snakeRes: 0-3 are the daily reward shown on the left panel and 4-7
	 * the download reward on the right panel.
	 */
	private int[] randomSkins;

	/**
	 * Which gift panel is showing: 0 for the daily "get" side, 1 for the "earn" side; the tab
	 * handlers act only when switching to the other side.
	 */
	private int currSide;

	private LinearLayout mParentLayout = null;

	private float density;

	private static final int MENU_TOP_WIDTH = 171;
	private static final int MENU_TOP_HEIGHT = 56;
	private static final int MENU_BOTTOM_WIDTH = 45;
	private static final int MENU_BOTTOM_HEIGHT = 45;

	private static final int DIALOG_WIDTH = 300;
	private static final int DIALOG_HEIGHT = 320;

	private final String desGet = "Get more snakes everyday :";
	private final String desEarn = "Download recommend game to get more snakes !";
	private final String TEXT_GET = "You have got these snakes today !";
	private final String TEXT_EARN = "You have downloaded this game !";

	/**
	 * The context must be the MenuActivity itself, since it is cast to one here and used for the
	 * window, inflater, intent and app icon.
	 */
	public StartActivity(Context context) {
		super(context);
		mContext = context;

		mActivity = (MenuActivity) mContext;

		initView();
	}

	private void initView() {
		mParentLayout = mActivity.getLayout();
		data = (GameData) mContext.getApplicationContext();
		initContentView();
	}

	/**
	 * Order matters: initSystemService computes the screen factors that initWidget needs for every
	 * position, so swapping them would lay everything out at zero size.
	 */
	private void initContentView() {
		initSystemService();
		initWidget();
		initAudio();
	}

	private void initAudio() {
		mPlayer = new AudioPlayer(mContext);
		mPlayer.addAudioRes("click", R.raw.click);
		mPlayer.addAudioRes("go", R.raw.go);
		mPlayer.prepare();
	}

	/**
	 * Seeds first-run state: if skin 0 has a count of 0, it is given 1 and a key named after this
	 * package is set to 1, so the default snake is always owned.
	 */
	private void initSystemService() {
		settings = mContext.getSharedPreferences("SNAKE", Context.MODE_PRIVATE);
		editor = settings.edit();

		if (settings.getInt("skin0", 0) == 0) {
			editor.putInt("skin0", 1)
					.putInt(mContext.getPackageName(), 1).commit();
		}

		Display display = mActivity.getWindowManager().getDefaultDisplay();

		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// Example: a 480x800 screen gives screenFactorX 1.5 and screenFactorY about 1.667; both
		// are also stored in GameData for the game screens.
		screenFactorX = (float) screenWidth / BASE_SCREEN_WIDTH;
		screenFactorY = (float) screenHeight / BASE_SCREEN_HEIGHT;

		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;

		data.setScreenHeight(screenHeight);
		data.setScreenWidth(screenWidth);
		data.setScreenFactorX(screenFactorX);
		data.setScreenFactorY(screenFactorY);
	}

	private void initWidget() {
		mInflater = mActivity.getLayoutInflater();
		// The main layout is an AbsoluteLayout, so every child needs explicit x/y layout params,
		// set below.
		mLayout = (AbsoluteLayout) mInflater.inflate(R.layout.main, null);
		mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		int btnTopWidth = (int) (MENU_TOP_WIDTH * screenFactorX);
		int btnTopHeight = (int) (MENU_TOP_HEIGHT * screenFactorY);
		int btnBottomWidth = (int) (MENU_BOTTOM_WIDTH * screenFactorX);
		// The height is derived from the width constant and the X factor, so these buttons stay
		// square.
		int btnBottomHeight = (int) (MENU_BOTTOM_WIDTH * screenFactorX);

		// On a 480x800 screen the three large buttons sit at x 180 and y 300, 416 and 532, and the
		// bottom row sits at y 648.
		int menuTopX = (int) (120 * screenFactorX);
		int menuTopGapY = (int) (70 * screenFactorY);
		int menuClassicY = (int) (180 * screenFactorY);
		int menuImmortalY = menuClassicY + menuTopGapY;
		int menuInstructionY = menuImmortalY + menuTopGapY;
		int menuBottomY = menuInstructionY + menuTopGapY;

		int menuBottomGapX = (int) (60 * screenFactorX);
		// Centres the four small buttons, spaced 60 base units apart, under the centre of the
		// large buttons. Example at factor 1.5: 180 + 256/2 - (90*3 + 67)/2 = 140, giving x 140,
		// 230, 320 and 410.
		int musicLocationX = menuTopX + btnTopWidth / 2
				- (menuBottomGapX * 3 + btnBottomWidth) / 2;
		int soundLocationX = musicLocationX + menuBottomGapX;
		int scoreLocationX = soundLocationX + menuBottomGapX;
		int giftLocationX = scoreLocationX + menuBottomGapX;

		music = (ImageButton) mLayout.findViewById(R.id.music);
		music.setOnClickListener(this);
		music.setLayoutParams(new AbsoluteLayout.LayoutParams(btnBottomWidth,
				btnBottomHeight, musicLocationX, menuBottomY));

		sound = (ImageButton) mLayout.findViewById(R.id.sound);
		sound.setOnClickListener(this);
		sound.setLayoutParams(new AbsoluteLayout.LayoutParams(btnBottomWidth,
				btnBottomHeight, soundLocationX, menuBottomY));

		score = (ImageButton) mLayout.findViewById(R.id.score);
		score.setOnClickListener(this);
		score.setLayoutParams(new AbsoluteLayout.LayoutParams(btnBottomWidth,
				btnBottomHeight, scoreLocationX, menuBottomY));

		classicMode = (ImageButton) mLayout.findViewById(R.id.classic_mode);
		classicMode.setOnClickListener(this);
		classicMode.setLayoutParams(new AbsoluteLayout.LayoutParams(
				btnTopWidth, btnTopHeight, menuTopX, menuClassicY));

		immortalMode = (ImageButton) mLayout.findViewById(R.id.immortal_mode);
		immortalMode.setOnClickListener(this);
		immortalMode.setLayoutParams(new AbsoluteLayout.LayoutParams(
				btnTopWidth, btnTopHeight, menuTopX, menuImmortalY));

		instructions = (ImageButton) mLayout.findViewById(R.id.instructions);
		instructions.setOnClickListener(this);
		instructions.setLayoutParams(new AbsoluteLayout.LayoutParams(
				btnTopWidth, btnTopHeight, menuTopX, menuInstructionY));

		gift = (ImageButton) mLayout.findViewById(R.id.gift);
		gift.setOnClickListener(this);
		gift.setLayoutParams(new AbsoluteLayout.LayoutParams(btnBottomWidth,
				btnBottomHeight, giftLocationX, menuBottomY));

		// Missing preferences count as on (default 1), so a fresh install starts with music and
		// sound enabled.
		if (settings.getInt("music", 1) == 1) {
			music.setImageResource(R.drawable.bg_open);
			bgMusicSwitcher = 1;
		} else {
			music.setImageResource(R.drawable.bg_close);
			bgMusicSwitcher = 0;
		}
		if (settings.getInt("sound", 1) == 1) {
			soundSwitcher = 1;
			sound.setImageResource(R.drawable.music_open);
		} else {
			soundSwitcher = 0;
			sound.setImageResource(R.drawable.music_close);
		}

		// A missing "isBack" extra reads as 0, so a fresh launch resets "hasRated" to false; a
		// return that sets it to nonzero keeps the stored value.
		if (mActivity.getIntent().getIntExtra("isBack", 0) == 0) {
			settings.edit().putBoolean("hasRated", false).commit();
		}
	}

	/**
	 * Click sounds play only when soundSwitcher is 1, except for the sound toggle, which plays its
	 * click before switching and so is heard even when turning sound on.
	 */
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.score:
			if (soundSwitcher == 1) {
				mPlayer.play("click");
			}
			doScoreClick();
			break;
		case R.id.music:
			if (soundSwitcher == 1) {
				mPlayer.play("click");
			}
			doMusicClick();
			break;
		case R.id.sound:
			mPlayer.play("click");
			doSoundClick();
			break;
		case R.id.classic_mode:
			if (soundSwitcher == 1) {
				mPlayer.play("go");
			}
			doClassicClick();
			break;
		case R.id.immortal_mode:
			if (soundSwitcher == 1) {
				mPlayer.play("go");
			}
			doImmortalClick();
			break;
		case R.id.instructions:
			// The dialog flags block a second instructions or gift dialog while one is open; the
			// click sound is skipped too.
			if (!isDialogShowing) {
				if (soundSwitcher == 1) {
					mPlayer.play("click");
				}
				doInstructionClick();
			}
			break;
		case R.id.gift:
			if (!isGiftDialogShowing) {
				if (soundSwitcher == 1) {
					mPlayer.play("click");
				}
				doGiftClick();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Adds one to the owned count of four skins, stored under "skin" plus the skin index, taken
	 * from num[startIndex] to num[startIndex+3]. num must hold at least startIndex+4 entries; a
	 * repeated index is raised once for each time it appears.
	 */
	protected void doWriteAction(int[] num, int startIndex) {
		int length = 4;
		for (int i = startIndex; i < startIndex + length; i++) {
			int skinNum = settings.getInt("skin" + num[i], 0);
			settings.edit().putInt("skin" + num[i], skinNum + 1).commit();
		}
	}

	/**
	 * Builds the gift dialog anew on each open, with a fresh set of eight random skins, starting
	 * on the daily "get" panel. The two tab buttons swap panel contents in place, and the get and
	 * earn buttons share one spot, with only one visible at a time.
	 */
	private void doGiftClick() {
		final Dialog dl = new Dialog(mContext, R.style.myDialogTheme);

		final LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogLayout = inflater.inflate(R.layout.giftlayout, null);
		dl.setContentView(dialogLayout);

		dl.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				isGiftDialogShowing = false;
			}
		});

		// The flag is set when the dialog actually appears and cleared on dismiss, which gates
		// repeat clicks in onClick.
		dl.setOnShowListener(new DialogInterface.OnShowListener() {

			public void onShow(DialogInterface dialog) {
				isGiftDialogShowing = true;
			}
		});

		int baseWidth = 300;
		int baseHeight = 264;

		int gapY = (int) (10 * screenFactorY);
		int bgWidth = (int) (baseWidth * screenFactorX);
		int bgHeight = (int) (baseHeight * screenFactorY);

		int menuBtnY = gapY;
		int menuBtnWidth = (int) (133 * screenFactorX);
		int menuBtnHeight = (int) (40 * screenFactorY);
		int getBtnX = (int) (20 * screenFactorX);
		// Right-aligns the earn tab with the same margin as the left tab; at factor 1.5 this is
		// 450 - 30 - 199 = 221.
		int earnBtnX = bgWidth - getBtnX - menuBtnWidth;

		int recommendWidth = (int) (250 * screenFactorX);
		int recommendHeigth = (int) (60 * screenFactorY);
		int recommendX = (bgWidth - recommendWidth) / 2;
		int recommendY = menuBtnY + menuBtnHeight + (int) (12 * screenFactorY);

		int sureBtnWidth = (int) (129 * screenFactorX);
		int sureBtnHeight = (int) (44 * screenFactorY);
		int sureBtnX = (bgWidth - sureBtnWidth) / 2;
		int sureBtnY = bgHeight - gapY * 2 - sureBtnHeight;

		int skinGapX = (int) (20 * screenFactorX);
		int skinWidth = (int) (26 * screenFactorX);
		int skinHeight = (int) (26 * screenFactorY);
		// Centres four skin icons with three gaps; at factor 1.5: (450 - 90 - 156)/2 = 102, then
		// each next icon is 69 pixels further right.
		int skin1X = (bgWidth - skinGapX * 3 - skinWidth * 4) / 2;
		int skin2X = skin1X + skinWidth + skinGapX;
		int skin3X = skin2X + skinWidth + skinGapX;
		int skin4X = skin3X + skinWidth + skinGapX;
		int skinYLeft = sureBtnY - skinHeight * 2;
		// The left panel puts the icons two icon heights above the confirm button, while the right
		// panel uses a fixed offset, scaled here by the X factor.
		int skinYRight = sureBtnY - (int) (38 * screenFactorX);

		final ImageView giftBg = (ImageView) dialogLayout.findViewById(R.id.giftBg);
		giftBg.setLayoutParams(new AbsoluteLayout.LayoutParams(bgWidth, bgHeight, 0,
				0));

		final TextView desTips = (TextView) dialogLayout
				.findViewById(R.id.tips);
		// setTextSize takes scaled pixels, so dividing by density and scaling by height keeps the
		// text in step with the layout. Example: density 1.5 on an 800-pixel-high screen gives
		// 15/1.5*800/480 ≈ 16.7.
		desTips.setTextSize(15.0f / density * screenHeight / BASE_SCREEN_HEIGHT);

		int desLeftY = skinYLeft - (int) (screenFactorY * 40);
		int desRightY = skinYRight - (int) (screenFactorY * 45);
		int desWidth = (int) (260 * screenFactorX);
		int desX = (bgWidth - desWidth) / 2;

		// The linked app id doubles as a preferences key; its presence means the download reward
		// was already claimed.
		linkedId = mActivity.getAppId();
		icon_current = mActivity.getAppIcon();

		recommendApp = (ImageView) dialogLayout.findViewById(R.id.recommendApp);
		recommendApp.setLayoutParams(new AbsoluteLayout.LayoutParams(
				recommendWidth, recommendHeigth, recommendX, recommendY));
		recommendApp.setImageBitmap(icon_current);

		final ImageView skin1 = (ImageView) dialogLayout
				.findViewById(R.id.ramdonSkin1);
		final ImageView skin2 = (ImageView) dialogLayout
				.findViewById(R.id.ramdonSkin2);
		final ImageView skin3 = (ImageView) dialogLayout
				.findViewById(R.id.ramdonSkin3);
		final ImageView skin4 = (ImageView) dialogLayout
				.findViewById(R.id.ramdonSkin4);
		// Eight are requested because the two panels show four each.
		randomSkins = Skins.getSkins(8);
		skin1.setImageResource(Skins.snakeRes[randomSkins[0]]);
		skin2.setImageResource(Skins.snakeRes[randomSkins[1]]);
		skin3.setImageResource(Skins.snakeRes[randomSkins[2]]);
		skin4.setImageResource(Skins.snakeRes[randomSkins[3]]);
		currSide = 0;

		earn = (ImageButton) dialogLayout.findViewById(R.id.earn);
		earn.setLayoutParams(new AbsoluteLayout.LayoutParams(sureBtnWidth,
				sureBtnHeight, sureBtnX, sureBtnY));
		earn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (soundSwitcher == 1) {
					mPlayer.play("click");
				}
				// Already claimed: only show a notice and reopen the rating link, with no extra
				// skins.
				if (settings.contains(linkedId)) { // click after downloading
					Toast.makeText(mContext, TEXT_EARN, Toast.LENGTH_SHORT)
							.show();
					Helper.rate(mContext, linkedId);
				} else {
					// The in-memory GameData flag is a second guard, so skins 4-7 are granted at
					// most once per run even if the preference key is cleared.
					if (!data.isHasDownload()) {
						doWriteAction(randomSkins, 4);
					}
					data.setHasDownload(true);
					settings.edit().putInt(linkedId, 1).commit();
					earn.setImageResource(R.drawable.earn_down);
					Helper.rate(mContext, linkedId);
				}
			}
		});
		get = (ImageButton) dialogLayout.findViewById(R.id.get);
		get.setLayoutParams(new AbsoluteLayout.LayoutParams(sureBtnWidth,
				sureBtnHeight, sureBtnX, sureBtnY));
		get.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (soundSwitcher == 1) {
					mPlayer.play("click");
				}
				// isNewDay was worked out when the dialog opened or when the tab was last used, so
				// the date saved here is that day, not a newly read one.
				if (isNewDay) {
					editor.putInt("year", mYear).putInt("month", mMonth)
							.putInt("day", mDay).commit();
					doWriteAction(randomSkins, 0);
					// Re-checking right after saving the same date makes isNewDay false, so
					// another press in this dialog shows the notice instead of giving skins again.
					isNewDay();
					get.setImageResource(R.drawable.get_down);
				} else {
					Toast.makeText(mContext, TEXT_GET, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		getSnake = (ImageButton) dialogLayout.findViewById(R.id.get_snake);
		getSnake.setLayoutParams(new AbsoluteLayout.LayoutParams(menuBtnWidth,
				menuBtnHeight, getBtnX, menuBtnY));
		getSnake.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Acts only when the right panel is showing; restores the left panel's skins 0-3,
				// icon positions, text and background, and sets the get image from the current day
				// flag.
				if (currSide == 1) {
					if (soundSwitcher == 1) {
						mPlayer.play("click");
					}
					get.setVisibility(View.VISIBLE);
					earn.setVisibility(View.INVISIBLE);
					recommendApp.setVisibility(View.GONE);
					skin1.setImageResource(Skins.snakeRes[randomSkins[0]]);
					skin2.setImageResource(Skins.snakeRes[randomSkins[1]]);
					skin3.setImageResource(Skins.snakeRes[randomSkins[2]]);
					skin4.setImageResource(Skins.snakeRes[randomSkins[3]]);
					skin1.setLayoutParams(new AbsoluteLayout.LayoutParams(
							skinWidth, skinHeight, skin1X, skinYLeft));
					skin2.setLayoutParams(new AbsoluteLayout.LayoutParams(
							skinWidth, skinHeight, skin2X, skinYLeft));
					skin3.setLayoutParams(new AbsoluteLayout.LayoutParams(
							skinWidth, skinHeight, skin3X, skinYLeft));
					skin4.setLayoutParams(new AbsoluteLayout.LayoutParams(
							skinWidth, skinHeight, skin4X, skinYLeft));
					desTips.setText(desGet);
					desTips.setLayoutParams(new AbsoluteLayout.LayoutParams(
							desWidth, ViewGroup.LayoutParams.WRAP_CONTENT, desX, desLeftY));
					giftBg.setImageResource(R.drawable.gift_bg_left);
					currSide = 0;
					if (!isNewDay) {
						get.setImageResource(R.drawable.get_down);
					} else {
						get.setImageResource(R.drawable.get_up);
					}
				}
			}
		});
		earnSnake = (ImageButton) dialogLayout.findViewById(R.id.earn_snake);
		earnSnake.setLayoutParams(new AbsoluteLayout.LayoutParams(menuBtnWidth,
				menuBtnHeight, earnBtnX, menuBtnY));
		earnSnake.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Mirror of the left tab: shows skins 4-7 at the right-panel height and picks the
				// earn image by whether linkedId is already stored.
				if (currSide == 0) {
					if (soundSwitcher == 1) {
						mPlayer.play("click");
					}
					earn.setVisibility(View.VISIBLE);
					get.setVisibility(View.INVISIBLE);
					recommendApp.setVisibility(View.VISIBLE);
					skin1.setImageResource(Skins.snakeRes[randomSkins[4]]);
					skin2.setImageResource(Skins.snakeRes[randomSkins[5]]);
					skin3.setImageResource(Skins.snakeRes[randomSkins[6]]);
					skin4.setImageResource(Skins.snakeRes[randomSkins[7]]);
					skin1.setLayoutParams(new AbsoluteLayout.LayoutParams(
							skinWidth, skinHeight, skin1X, skinYRight));
					skin2.setLayoutParams(new AbsoluteLayout.LayoutParams(
							skinWidth, skinHeight, skin2X, skinYRight));
					skin3.setLayoutParams(new AbsoluteLayout.LayoutParams(
							skinWidth, skinHeight, skin3X, skinYRight));
					skin4.setLayoutParams(new AbsoluteLayout.LayoutParams(
							skinWidth, skinHeight, skin4X, skinYRight));
					desTips.setText(desEarn);
					desTips.setLayoutParams(new AbsoluteLayout.LayoutParams(
							desWidth, ViewGroup.LayoutParams.WRAP_CONTENT, desX,
							desRightY));
					giftBg.setImageResource(R.drawable.gift_bg_right);
					currSide = 1;
					if (settings.contains(linkedId)) {
						earn.setImageResource(R.drawable.earn_down);
					} else {
						earn.setImageResource(R.drawable.earn_up);
					}
				}
			}
		});

		// Sets up the starting left panel directly, since the left tab handler does nothing while
		// currSide is already 0.
		get.setVisibility(View.VISIBLE);
		earn.setVisibility(View.INVISIBLE);
		recommendApp.setVisibility(View.GONE);
		skin1.setLayoutParams(new AbsoluteLayout.LayoutParams(skinWidth,
				skinHeight, skin1X, skinYLeft));
		skin2.setLayoutParams(new AbsoluteLayout.LayoutParams(skinWidth,
				skinHeight, skin2X, skinYLeft));
		skin3.setLayoutParams(new AbsoluteLayout.LayoutParams(skinWidth,
				skinHeight, skin3X, skinYLeft));
		skin4.setLayoutParams(new AbsoluteLayout.LayoutParams(skinWidth,
				skinHeight, skin4X, skinYLeft));
		desTips.setText(desGet);
		desTips.setLayoutParams(new AbsoluteLayout.LayoutParams(desWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT, desX, desLeftY));
		giftBg.setImageResource(R.drawable.gift_bg_left);

		// Must run before choosing the get image and before any get click, since both read the
		// isNewDay field.
		isNewDay();
		if (!isNewDay) {
			get.setImageResource(R.drawable.get_down);
		} else {
			get.setImageResource(R.drawable.get_up);
		}

		dl.show();
	}

	/**
	 * Reads today's date into mYear/mMonth/mDay and compares it with the saved claim date.
	 * Calendar.MONTH counts from 0, and the same 0-based value is saved, so stored and current
	 * months match. isNewDay is false only when the year, month and day are each no greater than
	 * the stored ones; with nothing saved, the defaults (1900, 1, 1) make it true.
	 */
	private void isNewDay() {
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		int oldYear = settings.getInt("year", 1900);
		int oldMonth = settings.getInt("month", 1);
		int oldDay = settings.getInt("day", 1);
		// Example: after claiming today, all three parts equal the saved ones, so the result is
		// false until the date moves forward.
		if (mYear <= oldYear && mMonth <= oldMonth && mDay <= oldDay) {
			isNewDay = false;
		} else {
			isNewDay = true;
		}
	}

	/**
	 * Passes this app's package name to Helper.share.
	 */
	private void doScoreClick() {
		Helper.share(mContext, mContext.getPackageName());
	}

	/**
	 * Builds the instructions dialog in code: one image scaled to 300x320 base units that closes
	 * the dialog when tapped.
	 */
	private void doInstructionClick() {
		final Dialog dl = new Dialog(mContext, R.style.myDialogTheme);
		int dlWidth = (int) (DIALOG_WIDTH * screenFactorX);
		int dlHeight = (int) (DIALOG_HEIGHT * screenFactorY);
		AbsoluteLayout al = new AbsoluteLayout(mContext);
		ImageView iv = new ImageView(mContext);
		iv.setImageResource(R.drawable.help_instruction);
		iv.setLayoutParams(new AbsoluteLayout.LayoutParams(dlWidth, dlHeight, 0,
				0));
		al.addView(iv);

		iv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (soundSwitcher == 1) {
					mPlayer.play("click");
				}
				dl.dismiss();
			}
		});

		dl.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				isDialogShowing = false;
			}
		});

		// Set before show() so a second click arriving before the dialog appears is still blocked.
		isDialogShowing = true;
		dl.setContentView(al);
		dl.show();
	}

	private void doImmortalClick() {
		data.setMode(GameActivity.MODE_IMMORTAL);
		startMyIntent(GameActivity.class);
	}

	/**
	 * Classic mode goes through the host's channel view first, while immortal mode starts the game
	 * activity right away.
	 */
	private void doClassicClick() {
		data.setMode(GameActivity.MODE_CLASSIC);
		mActivity.showView(MenuActivity.CHANNEL_VIEW);
	}

	/**
	 * Sends the host's current app id and icon to the next activity as extras; a Bitmap extra
	 * travels as a Parcelable. Afterwards the start view is recorded in GameData as the view to
	 * show.
	 */
	private void startMyIntent(Class<?> nextActivity) {
		Intent intent = new Intent(mContext, nextActivity);

		currId = mActivity.getAppId();
		icon_current = mActivity.getAppIcon();

		intent.putExtra("appIcon", icon_current);
		intent.putExtra("appId", currId);

		mContext.startActivity(intent);
		data.setCurrViewIndex(MenuActivity.START_VIEW);
	}

	/**
	 * Toggles from the saved preference rather than the field, writes the new value and mirrors it
	 * into GameData so other screens follow the same setting.
	 */
	private void doSoundClick() {
		if (settings.getInt("sound", 1) == 1) {
			sound.setImageResource(R.drawable.music_close);
			editor.putInt("sound", 0).commit();
			soundSwitcher = 0;
		} else {
			sound.setImageResource(R.drawable.music_open);
			editor.putInt("sound", 1).commit();
			soundSwitcher = 1;
		}
		data.setSoundSwithcer(soundSwitcher);
	}

	/**
	 * Pauses or resumes the background music service along with the saved setting and GameData
	 * flag.
	 */
	private void doMusicClick() {
		if (settings.getInt("music", 1) == 1) {
			music.setImageResource(R.drawable.bg_close);
			editor.putInt("music", 0).commit();
			MusicService.pause(mContext);
			bgMusicSwitcher = 0;
		} else {
			music.setImageResource(R.drawable.bg_open);
			editor.putInt("music", 1).commit();
			MusicService.play(mContext);
			bgMusicSwitcher = 1;
		}
		data.setBgMusicSwitcher(bgMusicSwitcher);
	}

	/**
	 * Frees the sounds loaded in initAudio; call it when this menu is no longer needed.
	 */
	public void recycle() {
		mPlayer.release();
	}

	/**
	 * Replaces whatever the host layout holds with this menu; can be called again each time the
	 * menu is shown.
	 */
	public void showUp() {
		mParentLayout.removeAllViews();
		mParentLayout.addView(mLayout);
	}

}
