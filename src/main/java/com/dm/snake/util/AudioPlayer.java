/*
 * Plays short sounds by string key through a SoundPool on the music stream. Keys are registered
 * with resource ids through addAudioRes, and prepare loads them all into a new pool. play starts a
 * sound at the stored volume, and setLoop changes the looping of the stream last started for a
 * key. release empties every map and drops the pool, so keys must be added and prepare called
 * again.
 */
package com.dm.snake.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AudioPlayer {
	private SoundPool mSoundPool = null;
	/**
	 * Holds the raw resource ids; prepare() keeps the SoundPool sound ids for the same keys in
	 * soundIdSet, and play() the stream ids in streamIdSet.
	 */
	private HashMap<String, Integer> audioResSet = null;
	private HashMap<String, Integer> soundIdSet = new HashMap<String, Integer>();
	private HashMap<String, Integer> streamIdSet = new HashMap<String, Integer>();
	private Context context;
	private int maxStream;
	private float volume;
	
	public AudioPlayer(Context _context) {
		this.context = _context;
		maxStream = 3;
		upDataVolume();
		audioResSet = new HashMap<String, Integer>();
	}
	
	public void upDataVolume() {
		AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Volume is the music stream's current level as a fraction of its maximum; for example, 5
		// of 15 gives about 0.33.
		volume = streamVolumeCurrent / streamVolumeMax;
	}
	
	public void addAudioRes(String ID, int resourceID){
		audioResSet.put(ID, resourceID);
	}

	public void prepare() {
		Iterator<Map.Entry<String, Integer>> it = audioResSet.entrySet().iterator();
		if(mSoundPool != null)	mSoundPool.release();
	    // maxStream is read only here, so setMaxStream takes effect at the next prepare.
	    mSoundPool = new SoundPool(maxStream, AudioManager.STREAM_MUSIC, 100);
	    while(it.hasNext()){
	    	Map.Entry<String, Integer> entry = it.next();
	    	soundIdSet.put(entry.getKey(), mSoundPool.load(context, entry.getValue(), 1));
	    }
	}
	
	public void play(String ID) {
		if(mSoundPool != null && audioResSet != null && soundIdSet.get(ID) != null){
			// Plays at the same volume left and right, priority 1, no repeats and normal rate; the
			// new stream id replaces any earlier one for the key.
			streamIdSet.put(ID, mSoundPool.play(soundIdSet.get(ID), volume, volume, 1, 0, 1.0f));
		}
	}
		
	public void setVolume(float v) {
		volume = v;
	}
	
	public void setMaxStream(int a) {
		maxStream = a;
	}
	
	public void setLoop(String ID, boolean b) {
		if (mSoundPool != null && streamIdSet.get(ID) != null) {
			int loop = 0;
			// -1 makes SoundPool loop forever; it applies to the stream that play() started last.
			if (b) loop = -1;
			mSoundPool.setLoop(streamIdSet.get(ID), loop);
		}
	}
	
	public void release() {
		if(audioResSet != null) audioResSet.clear();
		soundIdSet.clear();
		streamIdSet.clear();
		if(mSoundPool != null) mSoundPool.release();
		mSoundPool = null;
	}
}
