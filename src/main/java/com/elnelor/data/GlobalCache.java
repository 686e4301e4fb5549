/*
 * Holds application-wide state in static fields: the shared data objects, version text, mode
 * flags, limits and store links. examDb and msgCenter are created when the class loads, while
 * keyData, syncClient and localDb start null and must be assigned before use.
 * ExamDatabase.initialize reads localDb at call time.
 */
package com.elnelor.data;

import com.elnelor.common.DebugCls;

public class GlobalCache 
{
	public static KeyData        keyData;
	public static SyncClient     syncClient;
	public static LocalDatabase  localDb;
	public static ExamDatabase   examDb   = new ExamDatabase();
	public static MsgCenter      msgCenter = new MsgCenter();

	////////////////////////////////////////
	//################ 通用 ################//
	////////////////////////////////////////
	public static String versionName = "1.0";
	public static String buildNumber = "153";
	
	public static String getVersion()
	{
		// Joins versionName and buildNumber with a dot, so '1.0' and '153' give '1.0.153'.
		return String.format( "%s.%s", versionName, buildNumber );
	}

	////////////////////////////////////////
	//################ 标识 ################//
	////////////////////////////////////////
	public static boolean debugMode  = false;
	public static boolean trialMode  = false;
	public static boolean showAds    = true;
	public static boolean autoSync   = true;
	public static boolean networkError = false;
	public static boolean loggedIn = false;
	public static boolean firstLaunch = true;
	public static boolean forceUpdate = false;
	
	public static String serverUrl;
	public static String lastError = "";

	////////////////////////////////////////
	//###############  控制变量 #############//
	////////////////////////////////////////
	public static DebugCls debugLog;
	/**
	 * Numeric limits given as defaults; they are plain public fields, so any code can change them
	 * at run time.
	 */
	public static int     maxRetries = 4;
	public static int     maxPapers = 200;

	/**
	 * Web addresses of download and shop pages, held as plain strings.
	 */
	public static String shopUrl      = "http://shop.example/";
	public static String weidianUrl   = "http://weidian.com/?userid=YOUR_USER_ID";
	public static String anzhiUrl   = "http://www.anzhi.com/soft_";
	public static String baiduUrl   = "http://shouji.baidu.com/software/";
}
