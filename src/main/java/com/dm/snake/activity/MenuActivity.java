/*
 * Hosts the game's menu screens and switches among them in one shared LinearLayout, while also
 * playing background music, showing an ad and fetching a promoted app entry. Each screen object is
 * built in onCreate. showView clears the layout, asks the chosen screen to add itself and records
 * the index in GameData so onResume can restore it. The fetch runs a PopularizeTask that a
 * CountTime runnable polls on the handler; initAppInfo then sets the app id and icon that screens
 * read through getAppId and getAppIcon.
 */
package com.dm.snake.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.dm.snake.GameData;
import com.dm.snake.actvity.R;
import com.dm.snake.gamepopularize.PopularizeTask;
import com.dm.snake.util.MusicService;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Random;

public class MenuActivity extends Activity {
	private SharedPreferences settings;
	private int[] musicResBg = {R.raw.bg1,R.raw.bg2,R.raw.bg3,R.raw.bg4};
	private GameData data;
	private StartActivity startView;
	private LevelSelectActivity levelView;
	private ChannelSelectActivity channelView;
	private DifficultySelectActivity skinView;
	/**
	 * Screen indices are ordered so that the back key can reach the previous screen by subtracting
	 * one.
	 */
	public static final int START_VIEW = 1;
	public static final int CHANNEL_VIEW = 2;
	public static final int LEVEL_VIEW = 3;
	public static final int SKIN_VIEW = 4;
	private int currView;	
	private int bgMusicSwitcher;
	private LinearLayout parentLayout;
	private PopularizeTask myTask;

	private final String INFO_URL_HEAD = "http://www.popularize.example/gamepopularize/typelist/info";
	private final String ICON_URL_HEAD = "http://www.popularize.example/gamepopularize/typelist/icon";
	private final String INFO_URL_TAIL = ".xml";
	private final String ICON_URL_TAIL = ".png";
	
	private ArrayList<String> urls = new ArrayList<String>();
	
	private AdView adView;
	private static final int AD_W = 250;
	private static final int AD_H = 60;
	private int iconWidth;

	private int iconHeight;
	private Bitmap icon_default,icon_current,icon_linked;
	private int urlType;
	private StringBuilder sb;
	private String currId;
	private String default_id = "com.dm.DragonTreasure";
	private Handler handler = new Handler();
	private CountTime countTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menulayout);
		adView = (AdView) findViewById(R.id.adView);
		parentLayout = (LinearLayout)findViewById(R.id.parentLayout);
		startView = new StartActivity(this);
		levelView = new LevelSelectActivity(this);
		channelView = new ChannelSelectActivity(this);
	    skinView = new DifficultySelectActivity(this);

	    data = (GameData)getApplicationContext();
	    data.setCurrViewIndex(START_VIEW);
	    settings = getSharedPreferences("SNAKE", MODE_PRIVATE);
	    
	    currId = default_id;
	    
	    initTask();
	    
	    // The rated flag is cleared on every launch.
	    settings.edit().putBoolean("hasRated", false).commit();

	    
	    try{
	    	
	    	// Picks one of the four background tracks at random. If setup throws, background music
	    	// is switched off in GameData.
	    	int randomBgMusciIndex = new Random().nextInt(4);
	    	MusicService.initialize(this, musicResBg[randomBgMusciIndex]);
	    }catch(Exception e){
	    	data.setBgMusicSwitcher(0);
	    	e.printStackTrace();
	    }
	    
	    // Missing preferences default to 1, so sound and music are on until the player turns them
	    // off.
	    if(settings.getInt("sound", 1) ==1){
	    	data.setSoundSwithcer(1);
	    }else{
	    	data.setSoundSwithcer(0);
	    }
	    
	    if(settings.getInt("music", 1) ==1){
	    	data.setBgMusicSwitcher(1);
	    	bgMusicSwitcher = 1;
	    }else{
	    	data.setBgMusicSwitcher(0);
	    	bgMusicSwitcher = 0;
	    }
	    
		if (bgMusicSwitcher == 1) {
			MusicService.play(this);
		}

	}
	
	private void initTask(){
		data.setHasUpdate(false);
		
	    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.recommend_icon);
	    
	    iconWidth = (int)(AD_W*data.getScreenFactorX());
	    iconHeight = (int)(AD_H*data.getScreenFactorY());
	    // The bundled recommendation image is scaled to 250x60 times the screen factors. It serves
	    // as the icon until a fetched one replaces it, and all three icon fields start out as this
	    // same bitmap.
	    icon_default= createBitmapBySize(bm,iconWidth, iconHeight);
	    icon_current = icon_default;
	    icon_linked = icon_default;

		urlType = 0;

		
		sb = new StringBuilder();

		
		 countTime = new CountTime();

		executeRequest(urlType);

	}
	
	private void executeRequest(int urlType){

		// The shared builder is emptied before each address is built. This gives one info address
		// and one icon address, which end in the type number followed by .xml and .png
		// respectively.
		urls.clear();

		sb.delete(0, sb.length());
		urls.add(sb.append(INFO_URL_HEAD).append(urlType).append(INFO_URL_TAIL).toString());
		sb.delete(0, sb.length());
		urls.add(sb.append(ICON_URL_HEAD).append(urlType).append(ICON_URL_TAIL).toString());
		myTask = new PopularizeTask();
		
			myTask.execute(urls);
			

			// The first poll comes two seconds after the task starts; CountTime then reposts
			// itself every second.
			handler.postDelayed(countTime, 2*1000);

	}
	
	/**
	 * Scales to the given size and recycles the source whenever a new bitmap was made, so callers
	 * must not use the source afterwards.
	 */
	public Bitmap createBitmapBySize(Bitmap bitmap, int width, int height) {
		Bitmap bm = Bitmap.createScaledBitmap(bitmap, width, height, true);
		
		if(bm!=bitmap){
			bitmap.recycle();

		}
		return bm;
	}
	
	private void initAppInfo(){

		// Stops polling first, since CountTime reposts itself before calling here.
		handler.removeCallbacks(countTime);

		// a known app id triggers one more request for a random type
		if(settings.contains(myTask.getTaskId())){
			// Only the first request (type 0) can chain. It adopts the returned id and icon, marks
			// them downloaded, and asks again with a random type from 1 to 10. A known id returned
			// by that second request only flags an update.
			if(urlType==0){
				urlType = new Random().nextInt(10)+1;
				
				currId = myTask.getTaskId();

				Bitmap tempBm = myTask.getTaskBitmap();
				icon_current = createBitmapBySize(tempBm, iconWidth, iconHeight);
				if(icon_current!=tempBm){
					tempBm.recycle();
				}
				data.setHasDownload(true);
				executeRequest(urlType);
				
			}else{
				data.setHasUpdate(true);
			}
			
		}else{

			// An id not found in the preferences is adopted as the current app, along with its
			// icon, and marked as not downloaded.
			data.setHasUpdate(true);
			data.setHasDownload(false);
		    currId = myTask.getTaskId();
			Bitmap tempBm = myTask.getTaskBitmap();
			icon_current = createBitmapBySize(tempBm, iconWidth, iconHeight);
			if(icon_current!=tempBm){
				tempBm.recycle();
			}
		}

	
	}
	
	/**
	 * Records the icon handed out as the linked one and returns the latest fetched icon, or the
	 * default one.
	 */
	public Bitmap getAppIcon(){
		icon_linked = icon_current;
		return icon_linked;
	}
	
	public String getAppId(){
		return currId;
	}

	
	public LinearLayout getLayout(){
		return parentLayout;
	}
	

	/**
	 * Releases every screen and the music service before finishing.
	 */
	private void exitGame(){
		recycle();
		MusicService.release(this);
		finish();
	}
	
	public void recycle() {	
		skinView.recycle();
		channelView.recycle();
		levelView.recycle();
		startView.recycle();
	}
	
	/**
	 * The parent is cleared here, and each screen's showUp adds its own layout back.
	 */
	public void showView(int index) {
		currView = index;
		parentLayout.removeAllViews();
		switch (index) {
		case START_VIEW:
			startView.showUp();			
			break;
		case CHANNEL_VIEW:
			channelView.showUp();
			break;
		case LEVEL_VIEW:
			levelView.showUp();
			break;
		case SKIN_VIEW:
			skinView.showUp();
			break;
		default:
			break;
		}
		data.setCurrViewIndex(currView);
	}
	// polls the popularize task every second until it has a result
	class CountTime implements Runnable{

		@Override
		public void run() {
			// Reposts before checking, so polling continues while the result is neither positive
			// nor -1. A positive result hands over to initAppInfo, which stops polling; -1 stops
			// polling and only flags an update.
			handler.postDelayed(countTime, 1*1000);
			if(myTask.getResult()>0){
				initAppInfo();
			}else if(myTask.getResult()==-1){
				data.setHasUpdate(true);
				handler.removeCallbacks(countTime);
			}
		}
		
	}
	@Override
	protected void onDestroy() {
		adView.destroy();
		// Stops pending polls before teardown. The current icon is recycled and the process is
		// then killed.
		handler.removeCallbacks(countTime);
		
		countTime = null;
		
		
		parentLayout.removeAllViews();
		if(icon_current!=null&&!icon_current.isRecycled()){
			icon_current.recycle();
			icon_current = null;
		}
		
		super.onDestroy();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	protected void onResume() {
		if(data.getBgMusicSwitcher()==1)
			MusicService.play(this);
		// Restores whichever screen GameData last recorded, which is START_VIEW after onCreate.
		showView(data.getCurrViewIndex());
		adView.loadAd(new AdRequest());
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if(data.getBgMusicSwitcher()==1)
		MusicService.pause(this);
		super.onPause();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back steps down one screen; for example, SKIN_VIEW 4 goes to LEVEL_VIEW 3. At
				// START_VIEW it exits the game instead.
				if (currView > START_VIEW) {
					showView(--currView);
				} else
					exitGame();
					return true;
			default:
				break;
			}
		}
		return false;
	}

	
	
}
