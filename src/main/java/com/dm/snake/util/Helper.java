/*
 * Static helpers that end the process, open an app's store page for rating, and show a share
 * chooser with fixed text that carries the package's store link. The rate and share methods both
 * swallow every exception, so on a device with no app to handle the intent they fail silently.
 */
package com.dm.snake.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class Helper {
	private static final String TITLE = "Share Via";
	
	public static void exit() {
		// Force quit.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public static void rate(Context mContext, String PackageName) {
		try {
			// Enter into google.play to rate.
			Uri uri = Uri.parse("market://details?id=" + PackageName);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(it);
		} catch (Exception e) {
		}
	}
	
	public static void share(Context mContext, String PackageName) {
		try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);  
            sendIntent.setType("text/plain");  
            
            // Title
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "A Cool Classic game: Dm Snake");  
            
            // Content
            sendIntent.putExtra(Intent.EXTRA_TEXT, new StringBuilder ()
            .append("I just found a Cool Classic game \"Dm Snake\" on market. ")
            .append("I highly recommend you to have a try.\n\n")
            .append("https://play.google.com/store/apps/details?id=" + PackageName)
            .append("\n\nWith in-game achievements, Nice UI and animation, Easy operation, ")
            .append("2 game modes( Classic Mode and Immortal Mode ), 4 worlds with 64 levels, ")
            .append("5 difficulty settings With 90 Snakes, Dm Snake is the best classic ")
            .append("snake game, addictive fun !").toString()
            );  
            
            // TITLE: 程式選項名字
            Intent chooserIntent = Intent.createChooser(sendIntent, TITLE);  
            
            // 建立分享選單
            mContext.startActivity(chooserIntent);
            
		} catch (Exception e) {
		}
	}
}
