/*
 * Mutable holder for the three trimmed strings SaxDoc reads from one XML item; each field starts
 * as an empty string until its setter runs.
 */
package com.dm.snake.gamepopularize;

//Popularize.java
public class Popularize {
	private String _apptitle	 	= "";
	private String _appid			= "";
	private String _appmore			= "";
	
	public String getAppTitle()	{ return _apptitle; }
	public String getAppID() { return _appid; }
	public String getAppMore() { return _appmore; }
	
	public void setAppTitle(String s) {	_apptitle = s; }
	public void setAppID(String s) { _appid = s; }
	public void setAppMore(String s) { _appmore = s; }
}
