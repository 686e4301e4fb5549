/*
 * Builds the app's home screen and starts the services the rest of the app reads through
 * GlobalCache. onCreate finds the views, fills anUtils' static device and path fields, and copies
 * bundled config files. It then opens the LocalDatabase session, starts SyncClient on its own
 * thread and logs in. Next it either shows the restricted privacy layout or the full home screen,
 * which loads the root config through HttpUpdate. Clicks and messageHandler callbacks on the UI
 * thread then read localDb to pick which activity opens next. Each startup step is added to
 * logLines, so a failure can be shown on screen with the steps that came before it.
 */
package com.elnelor.learnenglish;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.elnelor.common.DebugCls;
import com.elnelor.common.FileCls;
import com.elnelor.common.HttpUpdate;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.data.BaseDB;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.KeyData;
import com.elnelor.data.LocalDatabase;
import com.elnelor.data.SyncClient;
import com.elnelor.struct.BOOK_INFO;
import com.elnelor.struct.LESSON_INFO;

import java.util.ArrayList;
import java.util.List;

/**
 * Most click handlers and show methods catch and print their own exceptions, so a failure in one
 * of them leaves the rest of the screen working.
 */
public class MainActivity extends fsActivity {
	ConstraintLayout backLayout;
    Guideline guidelineBook;
    Guideline guidelineCategory;
	LinearLayout bookLayout;
	LinearLayout bookLayout1;
	LinearLayout bookLayout2;
	ImageView imgTitle;
	ImageView imgSubtitle;
	ImageView imgFrame;
	TextView textVer;
    TextView textHint;
    Button btnVip;
	Button btnShop;
	Button btnSuggest;
	Button btnMall;
    Button btnHand;
	Button btnSet;
    Button btnAnnounce;
    ConstraintLayout noticeLayout;
    Button btnNotice, btnCloseNotice;
    ImageView imgNotice;
    TextView textNotice;

    /**
     * Set only by onCreate's catch block; the settings listener reads it to show that stack trace
     * again.
     */
    Throwable lastError;

    /**
     * Sixth comma field of NoticeInfo, kept from showNotice for noticeListener. It is only
     * overwritten when a sixth field is present.
     */
    String noticeAction;

    SyncClient syncClient;
	ImageButton btnBook1;
	ImageButton btnBook2;
	TextView textBook1; 
	TextView textBook2; 
    LinearLayout categoryLayout; 
    Button btnCategory0;   
    Button btnCategory1;   
    Button btnCategory2;   
    Button btnCategory3;   
    Button btnCategory4;   
    Button btnCategory5;   
	/**
	 * The login, account and VIP screens all use this request code, so returning from any of them
	 * refreshes the VIP button label in onActivityResult.
	 */
	static int requestCodeLogin = 1001;
	/**
	 * Milliseconds of the last back press that showed the exit hint; zero means the first press
	 * always shows the hint.
	 */
	private long lastBackPressTime = 0;
	int retryCount = 0;
	protected int categoryCount;
	// 更新URL
    String downloadUrl;
    protected LocalDatabase localDb = new LocalDatabase();
    /**
     * Filled by refreshBooks and refilled on each book click. Slot index 0 or 1 of the two book
     * buttons indexes into it.
     */
    List <BOOK_INFO> bookList = new ArrayList<BOOK_INFO>();
    protected List <BOOK_INFO> categoryList = new ArrayList<BOOK_INFO>();
    
    int bookCount;

    KeyData keyData;

    HttpUpdate httpUpdate;
    /**
     * True when the app started restricted. messageHandler uses it to spot that the restriction
     * was lifted after an update.
     */
    boolean showingPrivacy = false;
    DebugCls debugLog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		try {
			logStep("onCreate");
	       
			// Screen size goes into anUtils statics so that other screens can read it without a
			// Display.
			Display display = getWindowManager().getDefaultDisplay();
			anUtils.screenWidth = display.getWidth();
	        // 获取手机屏幕的高度
			anUtils.screenHeight = display.getHeight();
			 
			backLayout = findViewById(R.id.backLayout);
			guidelineBook = findViewById(R.id.guidelineBook);
			guidelineCategory = findViewById(R.id.guidelineCategory);

			bookLayout = findViewById(R.id.bookLayout);
			bookLayout1 = findViewById(R.id.bookLayout1);
			bookLayout2 = findViewById(R.id.bookLayout2);
		 
			categoryLayout = findViewById(R.id.categoryLayout);
			imgTitle = findViewById(R.id.imgTitle);
			imgSubtitle = findViewById(R.id.imgSubtitle);
			textVer = findViewById(R.id.textVer);
			textHint = findViewById(R.id.textHint);
			btnMall = findViewById(R.id.btnMall);
			btnVip = findViewById(R.id.btnVip);
			btnSuggest = findViewById(R.id.btnSuggest);
    		btnHand= findViewById(R.id.btnHand);
			btnShop = findViewById(R.id.btnShop);
			btnSet = findViewById(R.id.btnSet);
			imgFrame = findViewById(R.id.imgFrame);
			
			btnBook1= findViewById(R.id.btnBook1);
			btnBook2= findViewById(R.id.btnBook2);
			textBook1= findViewById(R.id.textBook1);
			textBook2= findViewById(R.id.textBook2);

			btnCategory0 = findViewById(R.id.btnCategory0);
			btnCategory1 = findViewById(R.id.btnCategory1);
			btnCategory2 = findViewById(R.id.btnCategory2);
			btnCategory3 = findViewById(R.id.btnCategory3);
			btnCategory4 = findViewById(R.id.btnCategory4);
			btnCategory5 = findViewById(R.id.btnCategory5);
			
			btnAnnounce = findViewById(R.id.btnAnnounce);

			noticeLayout = findViewById(R.id.noticeLayout);
			btnNotice = findViewById(R.id.btnNotice);
			btnCloseNotice = findViewById(R.id.btnCloseNotice);
			imgNotice = findViewById(R.id.imgNotice);
			textNotice = findViewById(R.id.textNotice);
			// The home widgets stay hidden until onCreate knows whether the start is restricted;
			// the restricted branch never shows them.
			setHomeVisibility(View.INVISIBLE);
			btnMall.setVisibility(View.INVISIBLE);
			logStep("setOnClickListener");
			btnMall.setOnClickListener(mallListener);
			btnVip.setOnClickListener(vipListener);
			btnSuggest.setOnClickListener(suggestListener);
    		btnHand.setOnClickListener(appListener);
			btnSet.setOnClickListener(settingsListener);
			btnAnnounce.setOnClickListener(announceListener);
			btnNotice.setOnClickListener(noticeListener);
			btnCloseNotice.setOnClickListener(closeNoticeListener);
		    
			textHint.setText("");

			// Tags hold slot indexes as strings. The shared listeners parse them back with
			// parseIntOrZero, so one listener serves every button.
			btnBook1.setTag("0");
			btnBook1.setOnClickListener(bookClickListener);
			btnBook2.setTag("1");
			btnBook2.setOnClickListener(bookClickListener);
			
			btnCategory0.setTag("0");
			btnCategory0.setOnClickListener(categoryClickListener);

			btnCategory1.setTag("1");
			btnCategory1.setOnClickListener(categoryClickListener);

			btnCategory2.setTag("2");
			btnCategory2.setOnClickListener(categoryClickListener);

			btnCategory3.setTag("3");
			btnCategory3.setOnClickListener(categoryClickListener);

			btnCategory4.setTag("4");
			btnCategory4.setOnClickListener(categoryClickListener);

			btnCategory5.setTag("5");
			btnCategory5.setOnClickListener(categoryClickListener);

			
			logStep("AppPath");
			// The path ends with "/", so file names are appended directly, as in resourcePath + id
			// + ".ini" further down.
			anUtils.resourcePath = getAppDirPath();
	        anUtils.deviceModel = anUtils.getDeviceModel();

            anUtils.osVersion = anUtils.getReleaseVersion();
            anUtils.sdkVersion = anUtils.getSdkVersion();
            // assetDir must be set before KeyData is built below, because KeyData is constructed
            // from it and resourcePath.
            anUtils.assetDir = getDeviceId_2();
            logStep(anUtils.assetDir);
            
            anUtils.setResources(getResources(), getPackageName(), anUtils.resourcePath);
			anUtils.appName = getString(R.string.app_name);
            // 初始化静态变量
            GlobalCache.debugLog = debugLog = new DebugCls(null);

            // 释放资源文件
			logStep("rawToFile");
			anUtils.copyRawIfNeeded("main_book.txt", true);
			anUtils.copyRawIfNeeded("main_setui.txt", true);
			anUtils.copyRawIfNeeded("mainconfig.txt");
			anUtils.copyRawIfNeeded("debugconfig.txt");
			anUtils.copyRawIfNeeded("bookconfig.txt");
			anUtils.copyRawIfNeeded("textconfig.txt");

            logStep("KeyData");
            keyData = new KeyData(anUtils.resourcePath, anUtils.assetDir);
            GlobalCache.keyData = keyData;
            GlobalCache.localDb = localDb;
	        // The Pad- or Phone- prefix is added before openUserSession and SyncClient receive
	        // deviceModel, so both get the prefixed value.
	        if (anUtils.isTablet(this) )
				anUtils.deviceModel = "Pad-" + anUtils.deviceModel;
	        else
				anUtils.deviceModel = "Phone-" + anUtils.deviceModel;
			logStep("LocalDB");
			// keyData.deviceId is passed for two parameters; the platform string is joined as
			// "sdk,os", e.g. "31,12".
			localDb.openUserSession(anUtils.resourcePath, keyData.bundleId, keyData.deviceId, keyData.deviceId, anUtils.sdkVersion + "," + anUtils.osVersion, anUtils.deviceModel, GlobalCache.versionName, null);
			logStep("SyncClient");
			syncClient = new SyncClient(anUtils.resourcePath, keyData.deviceId, keyData.bundleId, GlobalCache.versionName, anUtils.sdkVersion + "," + anUtils.osVersion, anUtils.deviceModel, localDb, false);
			
			// The handler and client info are set before the thread starts, so the first messages
			// from the client reach messageHandler.
			syncClient.uiHandler = messageHandler;
			syncClient.clientInfo = localDb.getRealBundleId(); 
			
			new Thread(syncClient).start();
			GlobalCache.syncClient = syncClient;
			localDb.syncClient = syncClient;
			
    		// Zero means no first-run time has been stored, so the current time in seconds is
    		// recorded once and kept on later launches.
    		if (keyData.getFirstRunTime()==0) {
    			// 第一次运行
    			int t = StrCls.nowSecondsInt();
    			keyData.setFirstRunTime(t);
            }
    	    // The stored account token is handed to the client before login, so login can use it.
    	    syncClient.setToken (localDb.account.token);
	    	syncClient.login(messageHandler);

			String appUrl = localDb.getAppInfo("AppUrl");
            // The suggest and app buttons show unless the start is restricted with no AppUrl;
            // appListener reads that same AppUrl in the restricted case.
            if (!localDb.isTrialRestricted() || ( !StrCls.isEmpty(appUrl)) ) {
            	btnSuggest.setVisibility(View.VISIBLE);


	            btnHand.setVisibility(View.VISIBLE);
            }
            else {
                btnSuggest.setVisibility(View.INVISIBLE);
    		    btnHand.setVisibility(View.INVISIBLE);
            }

			logStep("showMainBook");
			refreshBooks ();
			showingPrivacy = localDb.isTrialRestricted();
			// Restricted start: books move up, the frame shows, and the method returns early.
			// Version, mall, VIP, announce, notice and update checks are skipped, and home widgets
			// stay hidden.
			if ( showingPrivacy ) {
				guidelineBook.setGuidelinePercent(0.3f);
				imgFrame.setVisibility(View.VISIBLE);
				logStep("showPrivacy");
				showPrivacyIfNeeded();
				logStep("finish");
				btnSet.setVisibility(View.INVISIBLE);
				return;
			}
			else {
				logStep("set title");
			    setImageByName(imgTitle, "title.png");
			    imgSubtitle.setVisibility(View.INVISIBLE);
				setHomeVisibility(View.VISIBLE);
				// Test mode loads root config from fixed test servers and marks the hint text;
				// otherwise the servers come from stored config.
				if (localDb.isTestMode()) {
					logStep("loadTestRootConfig");
					textHint.setText("测试");
					loadTestRootConfig();
				}
				else {
					logStep("loadRootConfig");
					loadRootConfig();
				}
			}
			imgFrame.setVisibility(View.INVISIBLE);
			logStep("showVerInfo");
			showVersionInfo();
			logStep("showMallButton");
			showMallButton();
			logStep("showVipButton");
			showVipButton();
			logStep("showAnnounce");
			showAnnounce();
			logStep("showNotice");
			showNotice();
			logStep("showUpgradeInfo");
			checkForceUpdate();
			logStep("finish");
			btnSet.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
        	e.printStackTrace();
            lastError = e;                                 // 记录异常
            textVer.setText(String.format("版本 V%s(android%s)", GlobalCache.getVersion(), anUtils.osVersion));
            textVer.setVisibility(View.VISIBLE);
            if (localDb.isLoggedIn()){
            	logStep("deviceId:" + localDb.userName );
            	logStep("deviceList:" + localDb.account.deviceList);
            }
            String errorMessage = formatStackTrace(e, 10);
            showDebugInfo(errorMessage);
        }
	}
	
	// 获取应用内部文件夹路径
    String getAppDirPath() {
        // The trailing slash lets callers append plain file names.
        return getFilesDir().getPath() + "/";
    }
	@Override
	protected void onResume() {
		super.onResume();
    	if ( !localDb.isTrialRestricted() ) {
			refreshBooks ();
		}
    }
	
	@Override
	/**
	 * 处理返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			handleBackPress();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens the privacy screen only while the System/Privacy flag is 0 and a PrivacyUrl exists.
	 * This method never sets the flag.
	 */
	void showPrivacyIfNeeded() {
		try {
			int isPrivacy = GlobalCache.localDb.userConfig.getInt("System", "Privacy", 0);
			if (isPrivacy == 0) {
				// 还没显示过隐私就显示一次
				String url = GlobalCache.localDb.getAppInfo("PrivacyUrl");
				if (!StrCls.isEmpty(url)) {
					openActivity(PrivacyActivity.class, 0);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Favorites win when any exist; otherwise the main book's "Book" list is used when the current
	 * book is the main one. Restricted starts always use the main list.
	 */
	void refreshBooks () {
		
		try {
		    if (localDb.isTrialRestricted()) {
				localDb.setBookId("main");
			    localDb.openBook ( "main" );
				bookCount = localDb.loadBookInfos("Book", bookList );
			}
			else {
				bookCount = localDb.getFavoriteCount();
		    	if (bookCount > 0) {
				    // The count is replaced by what loadFavoriteBooks returns, which sets how many
				    // slots show.
				    bookCount = localDb.loadFavoriteBooks(bookList);
		    	}
				else if (localDb.isMainBook()) {
					localDb.setBookId("main");
				    localDb.openBook ( "main" );
					bookCount = localDb.loadBookInfos("Book", bookList );
				}
			}

			// Only the first two entries are shown: one book hides slot two, and more than two
			// still show only two.
			if (bookCount == 1) {
				// 只有一本
				setImageButtonBitmap(btnBook1, bookList.get(0).image);
				textBook1.setText( bookList.get(0).name );
			    bookLayout1.setVisibility(View.VISIBLE);
			    bookLayout2.setVisibility(View.GONE);
			}
			else if (bookCount > 1) {
				setImageButtonBitmap(btnBook1, bookList.get(0).image);
				textBook1.setText( bookList.get(0).name );
				setImageButtonBitmap(btnBook2, bookList.get(1).image);
				textBook2.setText( bookList.get(1).name );
			    bookLayout1.setVisibility(View.VISIBLE);
			    bookLayout2.setVisibility(View.VISIBLE);
			}
			// With no books the category area moves up to 25% of the height; with books it starts
			// at 40% below them.
			if (bookCount == 0) {
                guidelineCategory.setGuidelinePercent(0.25f);
				bookLayout.setVisibility(View.INVISIBLE);
            } else {
                guidelineCategory.setGuidelinePercent(0.4f);
                bookLayout.setVisibility(View.VISIBLE);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows or hides categories, version, VIP, announce and notice as one group.
	 */
	void setHomeVisibility (int visibility) {
		try {
			categoryLayout.setVisibility(visibility);
			textVer.setVisibility(visibility);
			btnVip.setVisibility(visibility);
			btnAnnounce.setVisibility(visibility);
			noticeLayout .setVisibility(visibility);
			// The shop button stays hidden whatever visibility is.
			btnShop.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();	
		}
	}
	void showVersionInfo () {
		try {
			// Restricted starts never show version details.
			if (localDb.isTrialRestricted()) return;
			
			String ip = localDb.getSystemString("DirectIP", "");
			String packageVersion = localDb.getBundleRegionCode();

            // Example: version 1.2, empty region code, OS 12 and empty DirectIP give "版本
            // V1.2(android12)".
            textVer.setText(String.format("版本 V%s%s(android%s)%s", GlobalCache.getVersion(), packageVersion, anUtils.osVersion, ip));
		} catch (Exception e) {
			e.printStackTrace();	
		}
	}
	
	/**
	 * The mall button shows only when a MallName is configured; mallListener then opens MallUrl.
	 */
	void showMallButton ( ) {
		try {
			String mallName = localDb.getMainConfig("System", "MallName", "");
			if (StrCls.isEmpty(mallName) ) {
				btnMall.setVisibility(View.INVISIBLE);
			}
			else {
				btnMall.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();	
		}
	}
	
	void showVipButton ( ) {
		try {
			// An empty token gets the first label and any token the second; it is recalled after
			// login-related screens return.
			if (StrCls.isEmpty(localDb.account.token)  ) {
				btnVip.setText("会员登录");
			}
			else {
				btnVip.setText("会员中心");
			}
				
		} catch (Exception e) {
			e.printStackTrace();	
		}
	}
	
    /**
     * ForceUpdateInfo is "force,url,message". Force 1 shows an alert whose button opens the url;
     * any other value shows a confirm dialog using the same listener.
     */
    void checkForceUpdate () {
    	try {
    		String upgradeInfo = localDb.getSystemString("ForceUpdateInfo", "");
    		
    		if ( StrCls.isEmpty(upgradeInfo) == false) {
	    		// Split with a count of 10 before fields 0 to 2 are read by index; a field that
	    		// does not parse as a number gives force 0.
	    		String[] values = StrCls.splitPadded(upgradeInfo, ",", 10);
	    		
	    		int force = StrCls.parseIntOrZero(values[0]);
				this.downloadUrl = values[1];
				String downMsg = values[2];
				
				if (force == 1) {
					showAlert (downMsg, forceUpdateListener );
				}
				else {  
					// 提示更新
					showConfirmDialog("提示", downMsg, forceUpdateListener, null);
				}
	    		
    		}
    	}
    	catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	OnClickListener forceUpdateListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				openUrl(MainActivity.this.downloadUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
    /**
     * Used after an update finishes during a restricted start, so the process ends and the next
     * launch runs unrestricted.
     */
    OnClickListener exitListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				System.exit(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	OnClickListener bookClickListener  = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// Layout size is passed on before opening a book screen, because the next screens
				// read it.
				anUtils.initScreenSize(backLayout.getWidth(), backLayout.getHeight() );
				// 0 or 1 from the tags set in onCreate.
				int index = StrCls.parseIntOrZero(v.getTag().toString());
				// 重新加载书目列表，与显示的书同步
				localDb.openBook("main");
				// The list is reloaded in the same order refreshBooks used, so the tapped slot
				// maps to the same book. It falls back to the main list when there are no
				// favorites, and a restricted start uses the main list only.
				bookCount = localDb.isTrialRestricted() ? 0 : localDb.loadFavoriteBooks(bookList);
				if (bookCount == 0)
				    bookCount = localDb.loadBookInfos("Book", bookList );
					
				// Order of checks: a book that is its own group opens the book list, then picture
				// books open the reader, then ids that StrCls.indexOf finds "ma" at position 0
				// open the exam screen, and all others open BookActivity.
				BOOK_INFO book = bookList.get(index);
				localDb.setBookId(book.id);
				localDb.setBookName(book.name);
				localDb.bookIndex = book.tag;
				int bookType = localDb.getBookType(book.id);
				String groupCode = localDb.findGroupCode(book.id);
				if (groupCode.equals(book.id)) {
					openBookList();
				}
				else if (bookType == LocalDatabase.UI_PICBOOK) {
					openReadBook();
				}
				else if (StrCls.indexOf(book.id, "ma") == 0) {
					openExamBook(index);
				}
				else {
					openBook();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Category buttons are tagged 0 to 5 and index the "Category" list of the main book, which is
	 * reloaded on each click.
	 */
	OnClickListener categoryClickListener  = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				anUtils.initScreenSize(backLayout.getWidth(), backLayout.getHeight() );
			    
				int index = StrCls.parseIntOrZero(v.getTag().toString());
			    localDb.openBook ( "main" );
			    categoryCount = localDb.loadBookInfos("Category", categoryList );
			    
			    BOOK_INFO book = categoryList.get(index)	;
			    localDb.soundRoot = localDb.getBookRoot (book.id);
			    String idFileName = book.id + ".ini";
				localDb.setBookId(book.id);
				localDb.bookName = book.name;
			    // Tag 1 means the category has sub books, so its ini sits in its own folder.
			    // Example: id "abc" gives "/abc/abc.ini" with tag 1 and "/abc.ini" otherwise.
			    if (book.tag == 1) {
			    	//有子书籍
			    	localDb.bookFolder =  String.format("/%s/%s", book.id, idFileName);
			    	
			    }
			    else {
			    	//无子书籍
			    	localDb.bookFolder = "/" + idFileName;
			    }
			    
			    // "mybook" takes its version from the local ini file's length. Other categories
			    // read an int value from root.ini under "/<id>.ini".
			    if (book.id.equals("mybook")) {
			    	localDb.bookVersion = FileCls.fileLength(anUtils.resourcePath + idFileName );
			    }
			    else
			        localDb.bookVersion = localDb.getFileIntValue("root.ini", "/" + book.id + ".ini");
				
				openActivity(BookListActivity.class, 0 );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	OnClickListener mallListener  = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				
				String mallUrl = localDb.getMainConfig("System", "MallUrl", "");
				openUrl(mallUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	OnClickListener vipListener  = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				
				// Not logged in opens login. Agents, or accounts whose balance
				// StrCls.isEqualNonEmpty does not match to "0.00", open the account screen; the
				// rest open VIP top-up.
				if (!localDb.isLoggedIn()) {
					openActivity(LoginActivity.class, requestCodeLogin );    	
				}
				else {
					if (localDb.isAgent()
							|| !StrCls.isEqualNonEmpty(localDb.account.balance, "0.00")) {
						openActivity(AccountActivity.class, requestCodeLogin );    	
					}
					else {
						// VIP充值
						openActivity(VipActivity.class, requestCodeLogin);    	
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	OnClickListener suggestListener  = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				openActivity(SuggestActivity.class, 0);    	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	OnClickListener appListener  = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				String appUrl;
				// The restricted case reads the same AppInfo AppUrl that onCreate checked to show
				// this button.
				if (localDb.isTrialRestricted())
				    appUrl = localDb.getAppInfo("AppUrl"); // 获取应用地址
			    else
				    appUrl = localDb.getMainConfig("System", "AppUrl", ""); // 获取应用地址

				openUrl(appUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Shows the startup trail plus the stored startup exception, if any, on a white background in
	 * textHint.
	 */
	OnClickListener settingsListener  = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				textHint.setBackgroundColor(Color.WHITE);
				String stackInfo = "";
				if (lastError != null) {
					// 只显示最后一个异常的堆栈
					stackInfo = formatStackTrace(lastError, 10);
				}
				showDebugInfo(stackInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	OnClickListener announceListener  = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				
				// AnnounceInfo is "#"-separated; the fourth field is the URL, and a click does
				// nothing when it is absent.
				String data = localDb.getSystemString("AnnounceInfo", "");
				String[] values = StrCls.splitKeepingTrailing(data, "#");
				if (values.length > 3) {
					openUrl( values[3] );
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	OnClickListener closeNoticeListener  = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				noticeLayout.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	OnClickListener noticeListener  = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (StrCls.isEmpty(noticeAction))
					return;
				// Actions look like "copy#text#message", which copies text and then shows message,
				// or "open#url"; other first fields are ignored.
				String[] values = StrCls.splitPadded(noticeAction, "#", 10);
				String op = values [0];
				if (op.equals("copy")) {
	 				copyToClipboard ( values[1] );
	 				showAlert (values[2]);
				}
				else if (op.equals("open")) {
					openUrl( values[1] );
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Example: a press with more than 2000 ms since the last hint shows the hint; a second press
	 * 1500 ms later finishes and ends the process, while one 2500 ms later only shows the hint
	 * again.
	 */
	void handleBackPress () {
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			Toast toast = Toast.makeText(getApplicationContext(),
					"再按一次退出程序", Toast.LENGTH_SHORT);
			toast.show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * Sets the cover, sound and video roots from config with defaults, then checks root.ini under
	 * the cover root into BaseDB.dataDir. Results come back through messageHandler.
	 */
	void loadRootConfig () {
		
    	localDb.bookCover = localDb.getSystemString("configRoot", "https://books.example/book" );
        localDb.soundRoot = localDb.getBookRoot ("");

        localDb.videoRoot = localDb.getMainConfig("System", "VideoRoot", "https://video.example/video" );
        
		httpUpdate = new HttpUpdate(localDb.bookCover, BaseDB.dataDir, "/root.ini",
				 true, messageHandler );
		// updateClickListener starts the download only when HttpUpdate counts files still to
		// fetch.
		httpUpdate.onUpToDate = updateClickListener;

		// messageHandler在UI线程中创建，回调也在UI线程中执行，可以操作UI
		httpUpdate.checkUpdate(0);
	}

	void loadTestRootConfig () {
    	localDb.bookCover = "http://192.168.2.13:3001/library/book" ;
        localDb.soundRoot = "http://192.168.2.13:3001/library/book" ;
        localDb.videoRoot = "http://192.168.2.13:3001/videores" ;

		httpUpdate = new HttpUpdate(localDb.bookCover, BaseDB.dataDir, "/root.ini",
				 true, messageHandler );
		httpUpdate.onUpToDate = updateClickListener;
		// messageHandler在UI线程中创建，回调也在UI线程中执行，可以操作UI
		httpUpdate.checkUpdate(0);

	}
	// messageHandler在UI线程中创建，回调也在UI线程中执行，可以操作UI
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// 消息对应多种处理，通过什么标识是哪种的消息，调用不同的方法
				if (msg.what == anUtils.RESULT_CODE_0) {
					// 无需处理
				}
				else if (msg.what   == anUtils.RESULT_CODE_1) {
				    openUrl ( (String) msg.obj );
				}
				else if (msg.what == 211) {
					// Started restricted but no longer restricted after the update: record that
					// and ask for a restart via exitListener. Otherwise, when unrestricted,
					// announce and notice are redrawn from freshly loaded data.
					if (showingPrivacy && !localDb.isTrialRestricted() ) {
						localDb.markMannualOpened();
						showAlert("应用更新完成" , exitListener );
					}
					else if ( !localDb.isTrialRestricted() ){
						showAnnounce();
						showNotice();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
    OnClickListener updateClickListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				if  (httpUpdate.needDownCount > 0 )
				{
					httpUpdate.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestCodeLogin) {
        	showVipButton();
        }
	}
	
	/**
	 * An empty soundRoot is set before BookListActivity opens for a group book.
	 */
	void openBookList () {
		localDb.soundRoot = "";
		openActivity(BookListActivity.class, 0);
	}
	/**
	 * Places the book under its group folder, e.g. group "g" and id "b1" give "/g/b1.ini". It
	 * copies the bundled ini, pay ini and the six text files, such as "b1_book.txt" and
	 * "b1_script.txt", before opening BookActivity.
	 */
	void openBook () {
		String pathName;
	    pathName = localDb.findGroupCode( localDb.getBookId() );

	    localDb.bookFolder = "/" + pathName + "/" + localDb.getBookId() + ".ini" ;
	    anUtils.copyRawIfNeeded(localDb.getBookId() + ".ini");
    	// Version is the local ini file's length, read after the copy above so the file exists if
    	// it was bundled.
    	localDb.bookVersion = FileCls.fileLength(anUtils.resourcePath + localDb.getBookId() + ".ini");

	    anUtils.copyRawIfNeeded(localDb.getBookId() + "_pay.ini");

	    String[] txtName = {"book", "page", "wave", "wordlessoninfo", "txt", "script"};
	    for (int i = 0; i<6; i++)
	        anUtils.copyRawIfNeeded(localDb.getBookId() + "_" + txtName[i] + ".txt");

	    openActivity(BookActivity.class, 0);
	}
	
	/**
	 * Opens the book config and its audio, alerting and stopping if either fails, then picks a UI
	 * layout by screen shape and goes to the first continue page.
	 */
	void openReadBook () {
    	if ( !localDb.openBook ( localDb.getBookId() ) ) {
		    showAlert("openBookConfig failed");
		    return;
		}
    	if ( !localDb.openBookAudio(localDb.getBookId() ) ) {
		    showAlert("openReadConfig failed");
		    return;
		}
		localDb.retryCount = 0;

		String ui;
		if (anUtils.isShortScreen())
		    ui = "ipad";
		else if (anUtils.isTallScreen())
		    ui = "iphone5";
        else 
        	ui = "iphone4s";
		localDb.loadUiInfo(ui);

		int p = localDb.getFirstContinuePage();
		localDb.gotoPage(p);

		// A free level of 0 or more on an unpaid book limits reading. Example: 2 selects the page
		// of the third loaded lesson. Fewer lessons make get throw, the click listener's catch
		// takes it, and the reader does not open.
		int wordLimit = localDb.getLocalFreeLevel();
		boolean isPaid = localDb.canAccessBook(localDb.getBookId()) || localDb.canAccessLevel(localDb.getBookId() );
		if ( wordLimit >=0 && !isPaid ) {
			localDb.wordLimit = wordLimit;
			// 更新选中项	
			List <LESSON_INFO> objs = new ArrayList <LESSON_INFO>();

		    localDb.loadLessons(objs );
			localDb.selectedTrack = objs.get(wordLimit).page;
		}
		else {
			localDb.selectedTrack = -1;
			localDb.wordLimit = -1;
		}
		
		openActivity(ReadActivity.class, 0 );
	}
	
	/**
	 * Sets the id and name again from bookList at the same slot index, then opens
	 * ExamBookActivity.
	 */
	void openExamBook ( int index) {
		
		BOOK_INFO book = bookList.get(index)	;
		localDb.setBookId(book.id);
		localDb.setBookName(book.name);
		openActivity(ExamBookActivity.class, 0);
		
	}
	/**
	 * AnnounceInfo fields are background colour, text colour and text, as hex. Subtracting
	 * 0x1000000 from a 24-bit value makes it opaque: 0xFF0000 becomes int 0xFFFF0000, opaque red.
	 * With fewer than three fields, or when restricted, the button is left as it is.
	 */
	void showAnnounce() {
		String data = localDb.getSystemString("AnnounceInfo", "");
		String[] values = StrCls.splitKeepingTrailing(data, "#");
		if (values.length >= 3 && !localDb.isTrialRestricted()) {
			if ( ! data.equals("") ) {
				btnAnnounce.setBackgroundColor( StrCls.parseHexInt(values[0]) -0x1000000);
				btnAnnounce.setTextColor( StrCls.parseHexInt(values[1]) -0x1000000);
				btnAnnounce.setText(values[2]);
				
				btnAnnounce.setVisibility(View.VISIBLE);
			}
			else
			    btnAnnounce.setVisibility(View.INVISIBLE);
		}
	}
	
    /**
     * NoticeInfo is comma-separated: image flag, top, left, width, message and an optional action.
     * Fewer than five fields or an empty message hide the notice.
     */
    void showNotice () {
		try {
			String data = localDb.getSystemString("NoticeInfo", "");
			if (StrCls.isEmpty(data)) {
				noticeLayout.setVisibility(View.GONE);
				return;
			}
			String[] values = StrCls.splitKeepingTrailing(data, ",");
			if (values.length < 5) {
				noticeLayout.setVisibility(View.GONE);
				return;
			}
			int isImage = StrCls.parseIntOrZero(values[0]);
			int top = StrCls.parseIntOrZero(values[1]);
			int left = StrCls.parseIntOrZero(values[2]);
			int width = StrCls.parseIntOrZero(values[3]);
			String message = values[4];
			if (StrCls.isEmpty(message)) {
				noticeLayout.setVisibility(View.GONE);
				return;
			}
			if (values.length > 5) {          // 有第6段
				noticeAction = values[5];     // 保存 copy# 或 open# 字符串
			}
			noticeLayout.setVisibility(View.VISIBLE);

			// Flag 0 shows the message as text on the button background; flag 1 shows the
			// downloaded notice image; other values show the layout unchanged.
			if (isImage == 0) {
				// 文字通告
				setBackgroundRes(R.id.noticeLayout, R.drawable.btn_answer);
				textNotice.setText(message);
			} else if (isImage == 1) {
				// 图片通告
				Bitmap bitmap = anUtils.loadBitmap("down_notice.png");
				imgNotice.setImageBitmap(bitmap);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Joins every logged step with CRLF, then a dashed separator, then the error text, in small
     * print so long traces fit.
     */
    void showDebugInfo(String errorMsg) {
        // 构造简化的启动流程（全部拼起来）
        String startupFlow = StrCls.joinList(logLines, "\r\n", 0);

        // 显示启动流程 + 错误信息
        String debugText = startupFlow + "\r\n---------------------------------\r\n" + errorMsg;

        textHint.setText(debugText);
        textHint.setTextSize(12);
    }

    // 记录启动过程的每一步
    List <String> logLines = new ArrayList<>();

    /**
     * Empty or null steps are recorded as the text "null", so every call still adds one line to
     * the trail.
     */
    void logStep(String step) {
        if (StrCls.isEmpty(step))
            logLines.add("null");
        else
            logLines.add(step);
    }
    /**
     * Lowercases the device id and keeps at most its last 30 characters; a 36-character id loses
     * its first 6.
     */
    String getDeviceId_2() {
        String id = anUtils.getDeviceId(this).toLowerCase();
		if (id.length() <= 30)
			return id;
		else
			return id.substring(id.length() - 30, id.length());
    }
}
