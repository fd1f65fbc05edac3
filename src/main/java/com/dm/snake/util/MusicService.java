/*
 * Plays one looping background track through a MediaPlayer kept in static fields and driven by
 * static calls from the app. initialize must run first: it creates the player for a song and the
 * intent that play and pause send. play and pause only deliver a command through startService.
 * onStartCommand then starts or pauses the player and records that command in mCurCmd. release
 * stops the service, and onDestroy frees the player and resets all static state, so initialize is
 * needed again before playing.
 */
package com.dm.snake.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

public class MusicService extends Service {
    private static final String CMD_KEY       = "MusicServiceCMDKey";
    private static final int    CMD_UNINIT    = -1;
    private static final int    CMD_PAUSE     = -2;
    private static final int    CMD_RESUME    = -3;

    private static Context mContext = null;
    private static MediaPlayer mPlayer = null;
    private static Intent mIntent = null;

    /**
     * Holds the last command the service handled; pause proceeds only when this is CMD_RESUME.
     */
    private static int mCurCmd = CMD_UNINIT;
    private static int mLastSongID = -1;

    //這是在建立服務時就會被執行的
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("", "MusicService onCreate()!");
    }

    // 播放前需初始化歌曲資訊及context
    // 連續初始化同一首歌時, 只會在第一次初始化有做效果
    public static void initialize(Context context, int songID){
        mContext = context;
        // When the same song is initialized again, neither branch runs and the existing player is
        // kept, so repeated calls do not restart it.
        if(mPlayer != null && mLastSongID != songID){   // 初始化不同首歌
            mPlayer.release();
            mPlayer = MediaPlayer.create(mContext, songID);
            mPlayer.setLooping(true);
        }else if(mPlayer == null){                      // 初始化空播放器
            mPlayer = MediaPlayer.create(mContext, songID);
            mPlayer.setLooping(true);
        }              // 初始化已初始化過的同首歌, 什麼都不做
        Log.e("", "initialize res ......");
        mLastSongID = songID;

        // to start the service when call Resume command.
        mIntent = new Intent(mContext, MusicService.class);
    }

    // 播放context配置設定好的音樂Service
    public static boolean play(Context context){
        boolean result = false;
        mContext = context;
        // mContext was just set to context, so this passes for any non-null context; mIntent must
        // already exist from initialize.
        if(mContext != null && mContext == context){
            mIntent.setClass(mContext, MusicService.class);
            mIntent.putExtra(CMD_KEY, CMD_RESUME);
            context.startService(mIntent);
            Log.e("", "service start ......");
            result = true;
        }else{
            Log.e("", "ERROR! Uninitialized! context check:" + (mContext==context));
        }
        return result;
    }

    // 繼Play後, 呼叫pause執行MediaPlayer.pause()
    // 如果需要Play, 可接後在play()
    // 也可以直接播放其它音樂, 配合initialize()改變配置後play(), 即可放起其它音樂。
    public static boolean pause(Context context){
        mContext = context;
        // mCurCmd changes only when onStartCommand runs later, so a pause called before the
        // service has handled the preceding play command is refused.
        if(mContext != null && mContext.equals(context) && mCurCmd == CMD_RESUME){
            mIntent.setClass(mContext, MusicService.class);
            mIntent.putExtra(CMD_KEY, CMD_PAUSE);
            context.startService(mIntent);
            return true;
        } else {
            Log.e("", "ERROR! Uninitialized!");
            return false;
        }
    }

    public static void release(Context context){
        mContext = context;

        // stop the service.
        context.stopService(new Intent(context, MusicService.class));//停止播放音樂的Service
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("", "MusicService onBind()!");
        return null;
    }

    //在services被摧毀時執行,  多用於釋放資源
    @Override
    public void onDestroy() {
        if(mPlayer != null){
            mPlayer.release();
            mPlayer = null;
        }
        mLastSongID = -1;

        mIntent = null;
        mContext = null;
        mCurCmd = CMD_UNINIT;

        Log.e("", "MusicService onDestroy()!");
        super.onDestroy();
    }

    // CMD_KEY 是命令的鍵, 執行 startService 後由 onStartCommand 取出並執行 Resume 或 Pause。
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int cmd = 0;
        if(intent != null){
            // An intent without the key reads as CMD_UNINIT and is only logged.
            cmd = intent.getIntExtra(CMD_KEY, CMD_UNINIT);
            switch(cmd){
                case CMD_RESUME:
                if(mPlayer != null){
                    mPlayer.start();
                    Log.e("", "Song resume.");
                }
                break;

                case CMD_PAUSE:
                if(mPlayer != null && mPlayer.isPlaying()){
                    mPlayer.pause();
                    Log.e("", "Song pause.");
                }
                break;

                case CMD_UNINIT:
                Log.e("", "received SONG_UNINIT, do nothing.");
                break;

                default:
                Log.e("", "Unkown cmd: " + cmd);
                break;
            }
            mCurCmd = cmd;
        }
        // A restarted service can receive a null intent, which the check above skips.
        return super.onStartCommand(intent, flags, startId);
    }
}
