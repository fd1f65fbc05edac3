/*
 * Builds and shows the level-selection screen as a four-by-four page of level cells inside the
 * host MenuActivity's shared layout. The constructor inflates the layout, sizes the grid and back
 * button from GameData's screen factors, and loads the click sounds. showUp re-reads the saved
 * page and the unlocked level from the "SNAKE" preferences, rebuilds the adapter and swaps the
 * layout into the parent. LevelAdapter draws each cell with its number, lock and star rating. A
 * click on an unlocked cell stores the chosen level in GameData and moves to the skin view.
 */
package com.dm.snake.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.snake.GameData;
import com.dm.snake.actvity.R;
import com.dm.snake.util.AudioPlayer;

public class LevelSelectActivity extends View implements View.OnClickListener{
	private GridView grLevel;
	private LayoutInflater inflater;
	private AudioPlayer mPlayer;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private int level;
	private GameData data;
	private int currPage;
	private float density;
	private LayoutInflater mInflater=null;
	private LinearLayout mParentLayout=null;	
	
	private AbsoluteLayout mLayout;
	private int levelTextSize;
	private int gridImageWidth;
	private int gridImageHeight;
	private int gridImagePaddingY;

	private int gridImagePaddingX;
	
	private static final int PAGE_NUM = 16;
	private Bitmap appIcon;
	private String appId;

	private Context mContext;
	private MenuActivity mActivity;
	/**
	 * The context must be a MenuActivity, because the cast here fails otherwise. The host supplies
	 * the parent layout, the inflater, the window manager and view switching.
	 */
	public LevelSelectActivity(Context context) {
		super(context);
		mContext = context;
		mActivity = (MenuActivity) mContext;
		initContentView();
	}

	/**
	 * Order matters: preferences and GameData are loaded first because initWidget sizes views from
	 * GameData. reset needs both the preferences and the grid created by initWidget.
	 */
	private void initContentView(){
		initSystemService();
		initAudio();
		initWidget();
		reset();
	}
	
	private void initAudio(){
		mPlayer = new AudioPlayer(mContext);
		mPlayer.addAudioRes("back", R.raw.back);
		mPlayer.addAudioRes("go",R.raw.go);
		mPlayer.prepare();
	}

	/**
	 * "level" is compared against zero-based level indices, and a cell whose index is above it is
	 * locked. With the default 0, only the first level is playable.
	 */
	private void reset(){
		
		currPage = settings.getInt("currPageLevel", 0);
		setCurrPage(currPage);
		level = settings.getInt("level", 0);
		
	}

	/**
	 * MenuActivity.showView calls this after clearing the parent. Re-reading the preferences picks
	 * up levels unlocked since the screen was last built.
	 */
	public void showUp(){		
		reset();
		mParentLayout.removeAllViews();
		mParentLayout.addView(mLayout);
	}

	/**
	 * A new adapter is set rather than refreshing the old one, so every cell is redrawn with the
	 * page index captured in the adapter.
	 */
	private void setCurrPage(int currPage){
		grLevel.setAdapter(new LevelAdapter(currPage));
	}

	
	private void initSystemService(){
		settings = mContext.getSharedPreferences("SNAKE", Context.MODE_PRIVATE);
		editor = settings.edit();
		data = (GameData) mContext.getApplicationContext();
		inflater = LayoutInflater.from(mContext.getApplicationContext());
		
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		
		int screenHeight = data.getScreenHeight();
		// Text size scales with screen height and is divided by density. For example, density 2 on
		// a screen exactly BASE_SCREEN_HEIGHT tall gives 28/2 = 14.
		levelTextSize = (int) (28 / density * screenHeight / StartActivity.BASE_SCREEN_HEIGHT);
	}
	
	private void initWidget(){	
		mParentLayout = mActivity.getLayout();
		mInflater = mActivity.getLayoutInflater();		
		mLayout = (AbsoluteLayout) mInflater.inflate(R.layout.levelselectlayout, null);
		mLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		
		int screenWidth = data.getScreenWidth();
		float screenFactorX = data.getScreenFactorX();
		float screenFactorY = data.getScreenFactorY();
		
		int gridViewY = (int)(130*screenFactorY);
		
		
		gridImagePaddingX = (int) (2*screenFactorX);
		gridImagePaddingY = gridImagePaddingX;
		 gridImageWidth = (int) (60*screenFactorX);
		gridImageHeight = gridImageWidth;
		
		// 4x4 grid of level cells, centered horizontally
		int gridViewWidth = 4*gridImageWidth+8*gridImagePaddingX;
		// Each cell is padded on both sides, so a row holds four cells and eight paddings. With
		// screenFactorX 1.5, a cell is 90 wide and the padding is 3, so the grid is 384 wide; on a
		// 480-wide screen gridViewX is 48.
		int gridViewHeight = 4*gridImageHeight+8*gridImagePaddingY;
		int gridViewX = (screenWidth-gridViewWidth)/2;
		grLevel = (GridView) mLayout.findViewById(R.id.gridview_level);
		AbsoluteLayout.LayoutParams gridParams = 
				new AbsoluteLayout.LayoutParams(gridViewWidth, gridViewHeight, gridViewX, gridViewY);
		
	
		grLevel.setLayoutParams(gridParams);
		grLevel.setSelector(new ColorDrawable(Color.TRANSPARENT));		
		grLevel.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(data.getSoundSwithcer()==1){
					mPlayer.play("go");
				}	
				// Maps the cell to a global level index; for example, page 1, position 3 gives
				// 1*16+3 = 19.
				int currLevel = currPage*PAGE_NUM + position;
				if(currLevel>level){
					Toast.makeText(mContext, "please unlock first !", Toast.LENGTH_SHORT).show();
				}else{
					data.setLevel(currPage*PAGE_NUM + position);
					data.setPage_level(currPage);
					// Only the page is persisted here; the chosen level is kept in GameData for
					// the next screen.
					editor.putInt("currPageLevel", currPage).commit();
					mActivity.showView(MenuActivity.SKIN_VIEW);
				}
			}
		});
		
		// back button sits centered below the grid
		int res_width = (int)(167*screenFactorX);
		// The button's top edge sits 20 scaled pixels below the grid's bottom edge.
		int res_height = (int)(50*screenFactorY);
		int paddingX = (screenWidth - res_width)/2;
		int spaceY = (int)(20*screenFactorY);
		int paddingY = gridViewY+gridViewHeight+spaceY;
		AbsoluteLayout.LayoutParams imageParams = new AbsoluteLayout.LayoutParams(res_width, res_height, paddingX, paddingY);
		
		ImageButton back = (ImageButton)mLayout.findViewById(R.id.level_back);
		back.setLayoutParams(imageParams);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.level_back:
			if(data.getSoundSwithcer()==1){
				mPlayer.play("back");
			}
			mActivity.showView(MenuActivity.CHANNEL_VIEW);
			break;
		
		default:
			break;
		}
	}
	
	public void recycle() {
		mPlayer.release();
	}
	private class LevelAdapter extends BaseAdapter {
		private int pageIndex;
		public LevelAdapter(int currPage) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Cells are inflated once and then reused. The holder kept in the tag saves the view
			// lookups, and size, text size and padding are set only at creation because they are
			// the same for every cell.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.levellayout, null);
				holder = new ViewHolder();
				holder.level = (TextView) convertView.findViewById(R.id.level);
				holder.level.setTextSize(levelTextSize);
				holder.lock = (ImageView)convertView.findViewById(R.id.lock);
				holder.bg = (ImageView)convertView.findViewById(R.id.level_bg);
				holder.lock.setLayoutParams(new RelativeLayout.LayoutParams(gridImageWidth, gridImageHeight));
				holder.bg.setLayoutParams(new RelativeLayout.LayoutParams(gridImageWidth, gridImageHeight));
				holder.rating = (RatingBar)convertView.findViewById(R.id.rate);
				convertView.setPadding(gridImagePaddingX, gridImagePaddingY, gridImagePaddingX, gridImagePaddingY);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Lock visibility, label and rating differ per cell, so they are set again each time a
			// reused view is bound.
			int currLevel = pageIndex*PAGE_NUM + position;
			if(currLevel>level){
				holder.lock.setVisibility(View.VISIBLE);
			}else{
				holder.lock.setVisibility(View.INVISIBLE);
			}
			// The label is one-based, so index 19 shows "20".
			holder.level.setText(currLevel+1+"");
			// Stars are read from the key "level" followed by the index, such as "level19", and
			// default to 0.
			holder.rating.setRating(settings.getInt("level"+currLevel, 0));
			return convertView;
		}
	}
	
	private class ViewHolder{
		private TextView level;
		private ImageView lock;
		private ImageView bg;
		private RatingBar rating;
	}
}
