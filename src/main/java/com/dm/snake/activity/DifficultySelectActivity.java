/*
 * Builds the pre-game screen where the player picks a difficulty and a snake skin, then launches
 * GameActivity. The constructor runs setup in a fixed order: first preferences, GameData and
 * screen metrics, then audio, saved selections, the absolutely positioned widgets, and finally
 * reset, which shows the current selection. Skins sit in three swipeable GridView pages of 30
 * cells. Each cell maps to a global skin number used both for Skins.snakeRes and for the
 * SharedPreferences key "skin"+index, which holds how many of that skin the player owns. Start
 * works only when that count is positive; it then saves difficulty, skin and page to GameData and
 * preferences.
 */
package com.dm.snake.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.dm.snake.GameData;
import com.dm.snake.Skins;
import com.dm.snake.actvity.R;
import com.dm.snake.util.AudioPlayer;
import com.dm.snake.util.MyGestureListener;

import java.text.DecimalFormat;

/**
 * Although named as an activity, this is a View that builds and owns a separately inflated layout,
 * mLayout, which showUp places into the menu's parent layout. The context passed in must be a
 * MenuActivity, or the cast in the constructor throws ClassCastException.
 */
public class DifficultySelectActivity extends View implements View.OnClickListener {
	/**
	 * Shared buffer for the description text; each use first empties it with delete(0, length) so
	 * earlier text does not carry over.
	 */
	final StringBuilder sb = new StringBuilder();
	/**
	 * The pattern "#" prints the bonus percent with no decimal digits, so 0.6f * 100 shows as 60.
	 */
	final DecimalFormat df = new DecimalFormat("#");
	/**
	 * Cells per grid page. With six columns this gives five rows, and it is also the stride in the
	 * global skin index page * PAGE_NUM + position.
	 */
	private static final int PAGE_NUM = 30;
	/**
	 * Number of grid pages. Together with PAGE_NUM this covers skin indexes 0 to 89, and paging
	 * wraps around at both ends.
	 */
	private static final int MAX_PAGE_NUM = 3;
	private static final String TOAST_TEXT = "You don't have this snake !";
	private static final String SNAKE_KING_DES = "Immortal snake,get it in level 64 very hard mode";
	private static final String SNAKE_KING = "Snake King ";
	private static final String TEXT_PART1 = " extra bonus in ";
	private static final String TEXT_PART2 = ",get it in level ";
	private static final String LEVEL = "level ";
	private static final String DEFAULT = ", default skin ";
	private static final String LEVELS = "levels ";
	private static final String ALL = "all ";
	private static final String SNAKE = " Snake ";
	private static final String NO = "NO. ";
	private static final String BETTWEEN = "-";
	private static final String PERCENT = "%";

	private LayoutInflater mInflater = null;
	private LinearLayout mParentLayout = null;
	private Context mContext;
	private GameData data;
	private MenuActivity mActivity;
	private ViewFlipper mViewFlipper;
	private MyGestureListener mGestureListener;
	private AudioPlayer mPlayer;

	private LayoutInflater inflater;
	private AbsoluteLayout mLayout, ab;
	private RadioGroup rg;
	private RadioButton radio1, radio2, radio3;
	private TextView currDiff, skinDesTitle, skinDes;
	private String[] diffArray;
	private int diffArrayLength, screenHeight, firstSkinTextSize, skinsTextSize,
			gridImageWidth, gridImageHeight, skinPaddingX, skinPaddingY,
			currDiffIndex;
	private int currSkinAmount, currSkinIndex;
	private float currSkinBonus;
	private ImageView currSkin, skinBg;
	private ImageButton start;
	private ImageButton pre, next;
	private String appId;
	private Bitmap appIcon;
	/**
	 * Index of the visible grid page, 0 to MAX_PAGE_NUM - 1; restored from the "currPageSkin"
	 * preference and saved again on start.
	 */
	private int currPage;// 当前页码

	private float density;// 屏幕密度
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private int skinWidth;
	private int skinHeight;

	public DifficultySelectActivity(Context context) {
		super(context);
		mContext = context;
		mActivity = (MenuActivity) mContext;
		initContentView();
	}

	/**
	 * Order matters: initSystemService sets settings, data, density and screenHeight, which
	 * initData and initWidget read, and reset needs the widgets that initWidget finds.
	 */
	private void initContentView() {
		// 执行初始化操作
		initSystemService();
		initAudio();
		initData();
		initWidget();
		reset();
	}

	/**
	 * Registers three sounds under the keys later passed to play: "click" for grid taps, "go" for
	 * start, and "choose" for difficulty and page changes.
	 */
	private void initAudio() {
		mPlayer = new AudioPlayer(mContext);
		mPlayer.addAudioRes("click", R.raw.click);
		mPlayer.addAudioRes("go", R.raw.go);
		mPlayer.addAudioRes("choose", R.raw.pre_next);
		mPlayer.prepare();
	}

	private void initData() {
		diffArray = this.getResources().getStringArray(R.array.difficulty);
		// Difficulty index saved at the last start; reset uses it directly as an index into
		// diffArray.
		currDiffIndex = settings.getInt("currDiffIndex", 0);
		// -1 until reset selects the preselected skin.
		currSkinIndex = -1;
		currPage = settings.getInt("currPageSkin", 0);
		diffArrayLength = diffArray.length;
	}

	/**
	 * Redisplays the saved difficulty and page, then selects a skin. If at least one skin numbered
	 * the same as the player's current level is owned, that skin is shown; otherwise skin 0 is.
	 * For example, at level 12 with "skin12" stored as 3, skin 12 is shown.
	 */
	private void reset() {
		currDiff.setText(diffArray[currDiffIndex]);
		setCurrPage(currPage);
		int currLevel =data.getLevel();
		int currSnake=settings.getInt("skin"+currLevel, 0);
		if(currSnake>0){
			doSkinSelectAction(currLevel);
		}else{
			doSkinSelectAction(0);
		}
	}

	/**
	 * Checks the matching radio button and flips the grid to the same page. A page outside 0 to 2
	 * leaves the radios unchanged but is still passed to the flipper.
	 */
	private void setCurrPage(int currPage) {
		switch (currPage) {
		case 0:
			radio1.setChecked(true);
			break;
		case 1:
			radio2.setChecked(true);
			break;
		case 2:
			radio3.setChecked(true);
			break;
		default:
			break;
		}
		mViewFlipper.setDisplayedChild(currPage);
	}

	/**
	 * Lays everything out with absolute coordinates, scaling a base design by GameData's X and Y
	 * factors. Views stack upward from the bottom: start button, difficulty row, skin description
	 * box, page radios, then the grid, each Y derived from the view below it.
	 */
	private void initWidget() {
		mParentLayout = mActivity.getLayout();
		mInflater = mActivity.getLayoutInflater();
		mLayout = (AbsoluteLayout) mInflater.inflate(
				R.layout.difficultyselectlayout, null);
		mLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		int screenWidth = data.getScreenWidth();
		// 屏幕宽度改变因子
		float factorWidth = data.getScreenFactorX();
		// 屏幕高度改变因子
		float factorHeight = data.getScreenFactorY();

		skinPaddingX = (int) (7 * factorWidth);
		skinPaddingY = (int) (7 * factorHeight);
		// skin网格宽度
		int gridViewWidth = (int) (243 * factorWidth);
		int gridViewHeight = (int) (200 * factorHeight);

		gridImageWidth = (int) (40 * factorWidth);
		gridImageHeight = (int) (40 * factorHeight);
		// 皮肤GridView X坐标
		int gridViewX = (screenWidth - gridViewWidth) / 2;

		// start按钮高度
		int startHeight = (int) (50 * factorHeight);
		// start按钮宽度
		int startWidth = (int) (180 * factorWidth);
		// start按钮X坐标
		int startX = (screenWidth - startWidth) / 2;
		// start按钮Y坐标
		int startY = screenHeight - startHeight - (int) (5 * factorHeight);

		// 调节hard区按钮高度
		int hardBtnHeight = (int) (40 * factorHeight);
		// 调节hard区按钮宽度
		int hardBtnWidth = (int) (40 * factorWidth);
		// 调节hard区Y坐标
		int hardChooseY = startY - hardBtnHeight + (int) (4 * factorHeight);
		// pre按钮X坐标
		int hardReduceX = (int) (35 * factorWidth);
		// next按钮X坐标
		int hardAddX = screenWidth - hardReduceX - hardBtnWidth;
		// 调节hard区显示textView宽度
		int hardTextWidth = screenWidth - hardBtnWidth * 2;
		// 调节hard区显示textViewX坐标
		int hardTextX = (screenWidth - hardTextWidth) / 2;

		// skin介绍区
		// 皮肤介绍文字大小
		int textDesSize = (int) (12 / density * screenHeight / StartActivity.BASE_SCREEN_HEIGHT);
		// 皮肤介绍区域宽度
		int skinBgWidth = (int) (300 * factorWidth);
		// 皮肤介绍区域高度
		int skinBgHeight = (int) (60 * factorHeight);
		// 皮肤介绍区域X坐标
		int skinBgX = (screenWidth - skinBgWidth) / 2;
		// 皮肤介绍区域Y坐标
		int gapY = (int) (2 * factorHeight);
		// The description box sits a small gap above the difficulty row; the radios and the grid
		// are then positioned upward from skinBgY.
		int skinBgY = hardChooseY - gapY - skinBgHeight;
		// 皮肤区域介绍相关控件--------------------------------------------------
		// 皮肤图标间隔距离
		int gapX = (int) (10 * factorWidth);
		// 皮肤介绍区域Title
		String desTitle = "No.50 Snake";
		// Measures the sample title at the description text size so the skin icon and title can be
		// centered together. The width is multiplied by density because setTextSize treats the
		// size as sp, which renders wider than the raw pixel size Paint measured.
		Paint mPaint = new Paint();
		mPaint.setTextSize(textDesSize);
		int textTitleLength = (int) (mPaint.measureText(desTitle) * density);
		// 皮肤图片宽度
		skinWidth = (int) (20 * factorWidth);
		// 皮肤图片高度
		skinHeight = (int) (20 * factorHeight);
		// 皮肤图片Y坐标
		int currSkinY = skinBgY + (int) (10 * factorHeight);
		// 皮肤图片X坐标
		int currSkinX = (screenWidth - gapX - textTitleLength - skinWidth) / 2;

		// 皮肤标题Y坐标
		int textTitleY = currSkinY + (int) (2 * factorHeight);
		// 皮肤标题X坐标
		int textTitleX = currSkinX + gapX + skinWidth;
		// 皮肤介绍Y坐标
		int textDesY = currSkinY + skinHeight + (int) (2 * factorHeight);
		// 皮肤介绍宽度
		int textDesWidth = (int) (300 * factorWidth);
		// 皮肤介绍X坐标
		int textDesX = (screenWidth - textDesWidth) / 2;
		// 页面切换radio宽度和高度
		int radioWidth = (int) (60 * density);
		// The radio group is sized in density-independent units rather than by the screen factors.
		int radioHeight = (int) (20 * density);
		// 页码切换radioX坐标
		int radioX = (screenWidth - radioWidth) / 2;
		// 页码切换radioY坐标
		int radioY = skinBgY - radioHeight - gapY;
		// 皮肤区域的Y坐标
		int gridViewY = radioY - gridViewHeight - gapY;

		ab = (AbsoluteLayout) mLayout.findViewById(R.id.layout);
		// One ViewFlipper spans the full width, with side padding equal to gridViewX so each grid
		// is horizontally centered.
		mViewFlipper = new ViewFlipper(mContext);
		mViewFlipper.setAnimateFirstView(true);
		mViewFlipper.setPadding(gridViewX, 0, gridViewX, 0);
		mViewFlipper
				.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth,
						gridViewHeight, 0, gridViewY));
		ab.addView(mViewFlipper);
		// Creates one grid per page, each with its own DiffAdapter bound to its page index. The
		// touch listener passes swipes on a grid to the gesture listener for paging.
		for (int i = 0; i < MAX_PAGE_NUM; i++) {
			GridView grDiff = new GridView(mContext);
			grDiff.setLayoutParams(new RelativeLayout.LayoutParams(
					gridViewWidth, gridViewHeight));
			// A transparent selector hides the default highlight on tapped cells.
			grDiff.setSelector(new ColorDrawable(Color.TRANSPARENT));
			grDiff.setBackgroundResource(R.drawable.skins_bg);
			grDiff.setGravity(Gravity.CENTER);
			grDiff.setNumColumns(6);
			grDiff.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A sound switcher value of 1 means sounds are on; the same check guards every
					// sound effect.
					if (data.getSoundSwithcer() == 1) {
						mPlayer.play("click");
					}
					// The skin index is global across pages: page * PAGE_NUM + position. For
					// example, page 2, cell 5 gives skin 65.
					currSkinIndex = currPage * PAGE_NUM + position;
					doSkinSelectAction(currSkinIndex);
				}
			});
			grDiff.setOnTouchListener(mGestureListener);
			grDiff.setAdapter(new DiffAdapter(i));
			mViewFlipper.addView(grDiff);
		}
		mViewFlipper.setDisplayedChild(currPage);

		pre = (ImageButton) mLayout.findViewById(R.id.hard_pre);
		pre.setLayoutParams(new AbsoluteLayout.LayoutParams(hardBtnWidth,
				hardBtnHeight, hardReduceX, hardChooseY));
		pre.setOnClickListener(this);
		next = (ImageButton) mLayout.findViewById(R.id.hard_next);
		next.setLayoutParams(new AbsoluteLayout.LayoutParams(hardBtnWidth,
				hardBtnHeight, hardAddX, hardChooseY));
		next.setOnClickListener(this);
		start = (ImageButton) mLayout.findViewById(R.id.start);
		start.setLayoutParams(new AbsoluteLayout.LayoutParams(startWidth,
				startHeight, startX, startY));
		start.setOnClickListener(this);
		radio1 = (RadioButton) mLayout.findViewById(R.id.rb1);
		radio2 = (RadioButton) mLayout.findViewById(R.id.rb2);
		radio3 = (RadioButton) mLayout.findViewById(R.id.rb3);
		rg = (RadioGroup) mLayout.findViewById(R.id.rbgroup);
		rg.setLayoutParams(new AbsoluteLayout.LayoutParams(radioWidth,
				radioHeight, radioX, radioY));

		currSkin = (ImageView) mLayout.findViewById(R.id.currSkin);
		currSkin.setLayoutParams(new AbsoluteLayout.LayoutParams(skinWidth,
				skinHeight, currSkinX, currSkinY));
		skinDesTitle = (TextView) mLayout.findViewById(R.id.skinDesTitle);
		skinDesTitle.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				textTitleX, textTitleY));
		skinDesTitle.setText(desTitle);
		skinDesTitle.setTextSize(textDesSize);
		skinDes = (TextView) mLayout.findViewById(R.id.skinDes);
		skinDes.setLayoutParams(new AbsoluteLayout.LayoutParams(textDesWidth,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, textDesX, textDesY));
		skinDes.setTextSize(textDesSize);
		skinBg = (ImageView) mLayout.findViewById(R.id.skinBg);
		skinBg.setLayoutParams(new AbsoluteLayout.LayoutParams(skinBgWidth,
				skinBgHeight, skinBgX, skinBgY));

		// The difficulty text uses the middle three fifths of the button height, shifted down by
		// one fifth so it is vertically centered on the buttons.
		int currDiffHeight = hardBtnHeight * 3 / 5;
		int hardTextY = hardChooseY + hardBtnHeight / 5;
		currDiff = (TextView) mLayout.findViewById(R.id.currDiff);
		currDiff.setLayoutParams(new AbsoluteLayout.LayoutParams(hardTextWidth,
				currDiffHeight, hardTextX, hardTextY));
		int currDiffSize = (int) (16 / density * screenHeight / StartActivity.BASE_SCREEN_HEIGHT);
		currDiff.setTextSize(currDiffSize);
	}

	// 选择皮肤
	protected void doSkinSelectAction(int currSkinIndex) {
		// Stores the chosen index so start uses it, then greys the start image when the player
		// owns none of this skin.
		this.currSkinIndex = currSkinIndex;
		currSkinAmount = settings.getInt("skin" + currSkinIndex, 0);
		if (currSkinAmount <= 0) {
			start.setImageResource(R.drawable.start_down);
		} else {
			start.setImageResource(R.drawable.start_up);
		}
		// The index must be within Skins.snakeRes. The branches below treat 0 as the default skin,
		// 1 to 63 as level rewards, 64 to 88 as extra bonus skins, and higher indexes as the Snake
		// King.
		currSkin.setImageResource(Skins.snakeRes[currSkinIndex]);
		// Skin 0 reads, for example, "NO. 1 Snake" and "50% extra bonus in level 1, default skin
		// ".
		if (currSkinIndex < 1) {
			currSkinBonus = 0.5f;
			sb.delete(0, sb.length());
			skinDesTitle
					.setText(sb.append(NO).append(currSkinIndex + 1).append(SNAKE));
			sb.delete(0, sb.length());
			skinDes.setText(sb
					.append(df.format(currSkinBonus * 100)).append(PERCENT)
					.append(TEXT_PART1)
					.append(LEVEL).append(currSkinIndex+1)
					.append(DEFAULT));
		} else if (currSkinIndex < 64) {
			// Level skins also give 50%; skin 10 reads "50% extra bonus in level 11,get it in
			// level 10".
			currSkinBonus = 0.5f;
			sb.delete(0, sb.length());
			skinDesTitle
					.setText(sb.append(NO).append(currSkinIndex + 1).append(SNAKE));
			sb.delete(0, sb.length());
			skinDes.setText(sb
					.append(df.format(currSkinBonus * 100)).append(PERCENT)
					.append(TEXT_PART1)
					.append(LEVEL).append(currSkinIndex+1)
					.append(TEXT_PART2).append(currSkinIndex));
		} else if (currSkinIndex < 89) {
			int level;
			int end ;
			// Picks the first level of the range shown in the text; in every branch the range ends
			// at 64.
			if (currSkinIndex < 68) {
				level = 1;
				end=64;
			} else if (currSkinIndex < 72) {
				level = 11;
				end=64;
			} else if (currSkinIndex < 75) {
				level = 21;
				end=64;
			} else if (currSkinIndex < 78) {
				level = 31;
				end=64;
			} else if (currSkinIndex < 82) {
				level = 41;
				end=64;
			} else if (currSkinIndex < 86) {
				level = 51;
				end=64;
			} else {
				level = 61;
				end=64;
			}
			// The bonus grows by 10 points per index above 63: skin 64 gives 0.6 (60%), skin 70
			// gives 1.2 (120%), and skin 88 gives 3.0 (300%).
			currSkinBonus = (currSkinIndex - 63) * 0.1F + 0.5F;
			sb.delete(0, sb.length());
			skinDesTitle
					.setText(sb.append(NO).append(currSkinIndex + 1).append(SNAKE));
			sb.delete(0, sb.length());
			skinDes.setText(sb
					.append(df.format(currSkinBonus * 100)).append(PERCENT)
					.append(TEXT_PART1)
					.append(ALL).append(LEVELS)
					.append(TEXT_PART2).append(level).append(BETTWEEN).append(end));
		} else {
			// Index 89, the last cell of the third page, gets bonus 4 with the fixed Snake King
			// text.
			currSkinBonus = 4f;
			skinDesTitle.setText(SNAKE_KING);
			skinDes.setText(SNAKE_KING_DES);
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.hard_pre:
			if (data.getSoundSwithcer() == 1) {
				mPlayer.play("choose");
			}
			// Difficulty cycles: stepping back from 0 wraps to the last entry, so with three
			// entries index 0 goes to 2.
			if (currDiffIndex > 0) {
				currDiffIndex--;
			} else {
				currDiffIndex = diffArrayLength - 1;
			}
			setCurrDiff(currDiffIndex);
			break;
		case R.id.hard_next:
			if (data.getSoundSwithcer() == 1) {
				mPlayer.play("choose");
			}
			// Stepping forward past the last entry wraps back to 0.
			if (currDiffIndex < diffArrayLength - 1) {
				currDiffIndex++;
			} else {
				currDiffIndex = 0;
			}
			setCurrDiff(currDiffIndex);
			break;
		case R.id.start:
			if (data.getSoundSwithcer() == 1) {
				mPlayer.play("go");
			}
			// A skin with an owned count of zero or less cannot be started; the toast is shown and
			// nothing is saved.
			if (currSkinAmount <= 0) {
				Toast.makeText(mContext, TOAST_TEXT, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// Saves the choice to GameData for the game, and to preferences so initData restores
			// the difficulty and page next time. commit writes synchronously before the game
			// activity opens.
			data.setCurrSkin(currSkinIndex);
			data.setDifficulty(currDiffIndex);
			data.setPage_skin(currPage);
			editor.putInt("currDiffIndex", currDiffIndex)
					.putInt("currSkinIndex", currSkinIndex)
					.putInt("currPageSkin", currPage).commit();
			startMyIntent(GameActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the menu's app icon and id to the next activity, then records CHANNEL_VIEW as the
	 * menu's current view index in GameData.
	 */
	private void startMyIntent(Class<?> nextActivity) {
		Intent intent = new Intent(mActivity, nextActivity);
		appIcon = mActivity.getAppIcon();
		appId = mActivity.getAppId();
		intent.putExtra("appIcon", appIcon);
		intent.putExtra("appId", appId);
		mContext.startActivity(intent);
		data.setCurrViewIndex(MenuActivity.CHANNEL_VIEW);
	}

	/**
	 * Adapter for one grid page; pageIndex fixes which 30 skins it shows, starting at pageIndex *
	 * PAGE_NUM.
	 */
	private class DiffAdapter extends BaseAdapter {
		private int pageIndex;

		public DiffAdapter(int currPage) {
			pageIndex = currPage;
		}

		@Override
		public int getCount() {
			return PAGE_NUM;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Global skin number for this cell; for example, page 1, position 4 gives 34.
			final int currSkin = pageIndex * PAGE_NUM + position;
			ViewHolder holder = null;
			// Inflates a new cell only when there is no recycled view; otherwise it reuses the
			// holder stored in the tag, avoiding repeated findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.skinlayout, null);
				holder = new ViewHolder();
				holder.amount = (TextView) convertView.findViewById(R.id.amount);
				holder.amount.setTextSize(skinsTextSize);
				holder.skin = (ImageView) convertView.findViewById(R.id.skin);
				holder.skin
						.setLayoutParams(new RelativeLayout.LayoutParams(
								gridImageWidth, gridImageHeight));
				holder.skin.setPadding(skinPaddingX, skinPaddingY, skinPaddingX,
						skinPaddingY);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Skin 0 is the default and is shown as unlimited with a larger symbol. Other cells
			// show the owned count, read from preferences each time the cell is drawn.
			if (currSkin == 0) {
				holder.amount.setTextSize(firstSkinTextSize);
				holder.amount.setText("∞");
			} else {
				holder.amount.setText(""
						+ settings.getInt("skin" + currSkin, 0));
			}
			holder.skin.setImageResource(Skins.snakeRes[currSkin]);
			return convertView;
		}
	}

	private class ViewHolder {
		private TextView amount;
		private ImageView skin;
	}

	/**
	 * Refreshes the selection, then swaps in mLayout, replacing whatever the parent layout held.
	 */
	public void showUp() {
		this.reset();
		mParentLayout.removeAllViews();
		mParentLayout.addView(mLayout);
	}

	/**
	 * Text sizes for the grid counts scale 12 and 20 by screen height relative to
	 * StartActivity.BASE_SCREEN_HEIGHT and divide by density, since TextView.setTextSize takes sp.
	 * The GameData cast requires the application class to be GameData.
	 */
	private void initSystemService() {
		mGestureListener = new MyGestureListener(mContext, this);
		settings = mContext.getSharedPreferences("SNAKE", Context.MODE_PRIVATE);
		editor = settings.edit();
		data = (GameData) mContext.getApplicationContext();
		inflater = LayoutInflater.from(mContext.getApplicationContext());
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		screenHeight = data.getScreenHeight();
		skinsTextSize = (int) (12 / density * screenHeight / StartActivity.BASE_SCREEN_HEIGHT);
		firstSkinTextSize = (int) (20 / density * screenHeight / StartActivity.BASE_SCREEN_HEIGHT);
	}

	/**
	 * Turns a horizontal drag of more than 50 pixels into a page change. Right-to-left shows the
	 * next page with the matching slide animations, and left-to-right shows the previous one.
	 * Smaller or vertical moves do nothing, and the velocities are not used.
	 */
	public void doFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1.getX() - e2.getX() > 50) {
			mViewFlipper.setInAnimation(mContext, R.anim.in_rightleft);
			mViewFlipper.setOutAnimation(mContext, R.anim.out_rightleft);
			showNextPage();
		} else if (e2.getX() - e1.getX() > 50) {
			mViewFlipper.setInAnimation(mContext, R.anim.in_leftright);
			mViewFlipper.setOutAnimation(mContext, R.anim.out_leftright);
			showPreviousPage();
		}
	}

	/**
	 * Advances the page, wrapping from the last page, 2, back to 0.
	 */
	private void showNextPage() {
		if (data.getSoundSwithcer() == 1) {
			mPlayer.play("choose");
		}
		if (currPage < MAX_PAGE_NUM - 1) {
			currPage++;
		} else {
			currPage = 0;
		}
		setCurrPage(currPage);
	}

	/**
	 * Goes back one page, wrapping from 0 to the last page.
	 */
	private void showPreviousPage() {
		if (data.getSoundSwithcer() == 1) {
			mPlayer.play("choose");
		}
		if (currPage > 0) {
			currPage--;
		} else {
			currPage = MAX_PAGE_NUM - 1;
		}
		setCurrPage(currPage);
	}

	/**
	 * Shows the current difficulty name and pushes it to GameData at once; preferences are updated
	 * only on start.
	 */
	private void setCurrDiff(int diffIndex) {
		currDiff.setText(diffArray[currDiffIndex]);
		data.setDifficulty(currDiffIndex);
	}

	/**
	 * Releases the sounds loaded in initAudio.
	 */
	public void recycle() {
		mPlayer.release();
	}
}
