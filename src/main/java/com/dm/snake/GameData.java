/*
 * Keeps the game's shared state in memory as fields of the Application object, so every screen in
 * the process reads and writes the same values. Other classes get it by casting
 * getApplicationContext() to GameData, then use the plain getters and setters. Nothing here loads
 * or saves values, so each field starts at 0, 0f or false when the process starts. Screen size and
 * scale factors, sound switches, scores, level, skin and difficulty choices all pass between
 * screens this way.
 */
package com.dm.snake;

import android.app.Application;

/**
 * Each accessor only reads or writes its field, with no checks or side effects, so any range rules
 * belong to the callers.
 */
public class GameData extends Application{
	
	//分数
	private int totalScore;
	
	//当前皮肤编号
	private int currSkinNum;
	
	//音效开关
	private int soundSwithcer;
	
	//背景音乐开关
	private int bgMusicSwitcher;
	
	/**
	 * Set and read only through the accessors below; the code shown never reads either flag.
	 */
	private boolean hasUpdate;
	private boolean hasDownload;
	
	public int getCurrViewIndex() {
		return currViewIndex;
	}
	public void setCurrViewIndex(int currViewIndex) {
		this.currViewIndex = currViewIndex;
	}
	/**
	 * Reports the gameover flag declared further down; Java allows fields to be declared after the
	 * methods that use them.
	 */
	public boolean isGameover() {
		return gameover;
	}
	public void setGameover(boolean gameover) {
		this.gameover = gameover;
	}
	//返回到activity(thread)中的一些标识
	private int currViewIndex;
	private boolean gameover;
	
	public boolean isHasUpdate() {
		return hasUpdate;
	}
	public void setHasUpdate(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}
	public boolean isHasDownload() {
		return hasDownload;
	}
	public void setHasDownload(boolean hasDownload) {
		this.hasDownload = hasDownload;
	}
	/**
	 * Both bonus values are floats, unlike the int scores they sit beside.
	 */
	private float skinBonus;
	private float bonus;
	private int levelSnakeLenght;
	
	public float getSkinBonus() {
		return skinBonus;
	}
	public void setSkinBonus(float skinBonus) {
		this.skinBonus = skinBonus;
	}
	public float getBonus() {
		return bonus;
	}
	public void setBonus(float bonus) {
		this.bonus = bonus;
	}
	public int getLevelSnakeLenght() {
		return levelSnakeLenght;
	}
	public int getSoundSwithcer() {
		return soundSwithcer;
	}
	public void setSoundSwithcer(int soundSwithcer) {
		this.soundSwithcer = soundSwithcer;
	}
	public int getBgMusicSwitcher() {
		return bgMusicSwitcher;
	}
	public void setBgMusicSwitcher(int bgMusicSwitcher) {
		this.bgMusicSwitcher = bgMusicSwitcher;
	}
	public int getCurrSkinNum() {
		return currSkinNum;
	}
	public void setCurrSkinNum(int currSkinNum) {
		this.currSkinNum = currSkinNum;
	}
	public void setLevelSnakeLenght(int levelSnakeLenght) {
		this.levelSnakeLenght = levelSnakeLenght;
	}
	/**
	 * Returns the per-level target score that the comment further down describes.
	 */
	public int getLevelTargetScore() {
		return levelTargetScore;
	}
	public void setLevelTargetScore(int levelTargetScore) {
		this.levelTargetScore = levelTargetScore;
	}
	//对应关数的目标分数
	private int levelTargetScore;
	
	//当前游戏的分数
	private int levelScore;
	public int getLevelScore() {
		return levelScore;
	}
	public void setLevelScore(int levelScore) {
		this.levelScore = levelScore;
	}
	
	public int getTotalScore() {
		return totalScore;
	}
	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}
	
	//游戏类型
	private int mode;
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	/**
	 * 启动场景相关data
	 * */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Multipliers from design pixels to real pixels; for example, ChannelSelectActivity places the
	 * gallery at 180 * screenFactorY, which is 270 when the factor is 1.5f.
	 */
	private float screenFactorX;
	private float screenFactorY;
	private boolean switcher;
	public int getScreenWidth() {
		return screenWidth;
	}
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
	public int getScreenHeight() {
		return screenHeight;
	}
	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}
	public float getScreenFactorX() {
		return screenFactorX;
	}
	public void setScreenFactorX(float screenFactorX) {
		this.screenFactorX = screenFactorX;
	}
	public float getScreenFactorY() {
		return screenFactorY;
	}
	public void setScreenFactorY(float screenFactorY) {
		this.screenFactorY = screenFactorY;
	}
	public boolean isSwitcher() {
		return switcher;
	}
	public void setSwitcher(boolean switcher) {
		this.switcher = switcher;
	}
	/**
	 * 皮肤选择相关data
	 * */    
	private int page_skin;
	/**
	 * ChannelSelectActivity keeps its own selected item in SharedPreferences under
	 * "currPageLevel", not in this field.
	 */
	private int page_level;
	private int currSkin;
	private int level;
	private int difficulty;
	public int getPage_skin() {
		return page_skin;
	}
	public void setPage_skin(int page_skin) {
		this.page_skin = page_skin;
	}
	public int getPage_level() {
		return page_level;
	}
	public void setPage_level(int page_level) {
		this.page_level = page_level;
	}
	public int getCurrSkin() {
		return currSkin;
	}
	public void setCurrSkin(int currSkin) {
		this.currSkin = currSkin;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getDifficulty() {
		return difficulty;
	}
	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}	
}
