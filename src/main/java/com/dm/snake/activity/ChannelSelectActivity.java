/*
 * Builds the channel select screen as an inflated layout owned by a View: a GalleryFlow of four
 * channel images above a back button. Sizes and positions are design pixels scaled by GameData's
 * screen factors. Tapping a channel saves its position under "currPageLevel" in the "SNAKE"
 * preferences and asks MenuActivity for LEVEL_VIEW. Back asks for START_VIEW. Each plays a sound
 * only when the sound switch is 1. showUp puts the layout into the activity's container, and
 * recycle releases the audio player.
 */
package com.dm.snake.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dm.snake.GameData;
import com.dm.snake.actvity.R;
import com.dm.snake.util.AudioPlayer;
import com.dm.snake.util.GalleryFlow;
import com.dm.snake.util.ImageAdapter;

public class ChannelSelectActivity extends View {
	private LayoutInflater mInflater = null;
	private AbsoluteLayout mLayout = null;
	private LinearLayout mParentLayout = null;

	private MenuActivity mActivity;
	private Context mContext;
	private AudioPlayer mPlayer;
	private GameData data;

	public ChannelSelectActivity(Context context) {
		super(context);
		mContext = context;
		// The context must be a MenuActivity, or this cast throws ClassCastException.
		mActivity = (MenuActivity) mContext;
		initView();
	}

	private void initView() {
		// Sets up the application data and the loaded sounds before building the views whose
		// listeners use them.
		initSystemService();
		initAudio();
		initContentView();
	}

	private void initAudio() {
		mPlayer = new AudioPlayer(mContext);
		mPlayer.addAudioRes("back", R.raw.back);
		mPlayer.addAudioRes("go", R.raw.go);
		mPlayer.prepare();
	}

	private void initSystemService() {
		data = (GameData) mContext.getApplicationContext();

	}

	private void initContentView() {

		mParentLayout = mActivity.getLayout();
		mInflater = mActivity.getLayoutInflater();

		mLayout = (AbsoluteLayout) mInflater.inflate(
				R.layout.channelselectlayout, null);
		mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		final SharedPreferences settings = mContext.getSharedPreferences(
				"SNAKE", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		// This local shadows the field but refers to the same application object, and the
		// anonymous listeners below capture it.
		final GameData data = (GameData) mContext.getApplicationContext();
		int screenWidth = data.getScreenWidth();
		final float screenFactorX = data.getScreenFactorX();
		final float screenFactorY = data.getScreenFactorY();
		Integer[] mImageIds = { R.drawable.channel_1, R.drawable.channel_2,
				R.drawable.channel_3, R.drawable.channel_4 };

		ImageAdapter imageAdapter = new ImageAdapter(mContext, mImageIds,
				screenFactorX, screenFactorY);

		imageAdapter.createReflectedImages();
		// With screenFactorY = 1.0 the gallery sits at y = 180 and is 200 px tall; with 1.5 these
		// become 270 and 300.
		int galleryY = (int) (180 * screenFactorY);
		int galleryHeight = (int) (200 * screenFactorY);
		// Opens the gallery on the last channel picked, or on item 0 when nothing has been saved
		// yet.
		int currSelectedItem = settings.getInt("currPageLevel", 0);
		GalleryFlow g = (GalleryFlow) mLayout
				.findViewById(R.id.channel_gallery);
		g.setAdapter(imageAdapter);
		g.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth,
				galleryHeight, 0, galleryY));
		g.setSelection(currSelectedItem);
		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				if (data.getSoundSwithcer() == 1) {
					mPlayer.play("go");
				}
				// commit() writes synchronously, so the next time this screen is built the gallery
				// opens on this position.
				editor.putInt("currPageLevel", position).commit();
				mActivity.showView(MenuActivity.LEVEL_VIEW);
			}
		});

		int btnWidth = (int) (167 * screenFactorX);
		int btnHeight = (int) (50 * screenFactorY);
		// Centres the button horizontally with integer division. For example, width 480 and factor
		// 1.0 give btnWidth 167 and x = (480-167)/2 = 156.
		int x = (screenWidth - btnWidth) / 2;
		int gap = (int) (20 * screenFactorY);
		// Places the button gap pixels below the gallery's bottom edge; at factor 1.0 this is
		// 180+200+20 = 400.
		int y = galleryY + galleryHeight + gap;
		ImageButton back = (ImageButton) mLayout.findViewById(R.id.channel_back);
		back.setLayoutParams(new AbsoluteLayout.LayoutParams(btnWidth, btnHeight, x, y));
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (data.getSoundSwithcer() == 1) {
					mPlayer.play("back");
				}
				mActivity.showView(MenuActivity.START_VIEW);
			}
		});
	}

	/**
	 * Frees the sounds loaded in initAudio.
	 */
	public void recycle() {
		mPlayer.release();
	}

	public void showUp() {
		// Removes every child first, so this layout becomes the container's only content.
		mParentLayout.removeAllViews();
		mParentLayout.addView(mLayout);
	}
}
