/*
 * Shows a grid of the books (or sub-categories) that LocalDatabase loads for the current book id,
 * and lets the user open a book, step into a sub-category, or check and delete books. onCreate
 * binds the views, takes the shared objects from GlobalCache and calls checkBookUpdate. That
 * method either builds the grid at once or asks HttpUpdate to check for updates. HttpUpdate
 * reports back through messageHandler, whose handlers start downloads, rebuild the grid or open
 * the book waiting in pendingPosition. bookList, itemCount and the adapter's arrays must stay the
 * same length, and reloadBooks rebuilds all three together.
 */
package com.elnelor.learnenglish;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.elnelor.struct.BOOK_ITEM;
import com.elnelor.struct.LESSON_INFO;

import java.util.ArrayList;
import java.util.List;

public class BookListActivity extends fsActivity {

	TextView textTitle;
	Button btnScanPay;
	Button btnDel;
	Button btnDelAll;
	Button btnBalance;
	Button btnTaobao;
	Button btnBack;

	GridView bookGrid;
	LinearLayout bottomBar;
			
	private BookGridAdapter	adapter;
	/**
	 * While true, the grid shows checkboxes and a tap toggles that book's check instead of opening
	 * it.
	 */
	boolean			isEditMode;
	LinearLayout		deleteBar;
	int				bookCount;
	int				itemCount;
    boolean isInitialized;
    String bookFileName;

	LocalDatabase localDb;
	DebugCls debugLog;
	
	List<BOOK_ITEM> bookList = new ArrayList<BOOK_ITEM>();
	/**
	 * Receives HttpUpdate's results, so its handlers run in order with the click listeners.
	 * MSG_UP_TO_DATE goes to handleUpdateDone, MSG_FINISHED_ALL to handleUpdateComplete, and
	 * MSG_FILE_OK refreshes the percentage. Any exception is printed and dropped so a bad message
	 * does not end the screen.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			try {
				if (msg.what == HttpUpdate.MSG_UP_TO_DATE) {
					handleUpdateDone();
				} else if (msg.what == HttpUpdate.MSG_FINISHED_ALL) {
					handleUpdateComplete();
				} else if (msg.what == HttpUpdate.MSG_FILE_OK) {
					showDownloadProgress();
				} else {
					// Any other what value is treated as progress text, and msg.obj is cast to
					// String. This includes the 11111 posted by refreshClickListener with an empty
					// string.
					updateProgressMessage((String) msg.obj);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	SyncClient syncClient;
	String currentBookId;
	KeyData keyData;
	HttpUpdate httpUpdate;
    /**
     * -1 means no book is waiting. onBookClicked sets it to the tapped index before a per-book
     * update check, so the update handlers open that book instead of only rebuilding the grid.
     */
    int pendingPosition;

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_list);

        textTitle = findViewById(R.id.textTitle);
        btnBack = findViewById(R.id.btnBack);
        btnScanPay = findViewById(R.id.btnScanPay);
        btnBalance = findViewById(R.id.btnBalance);
        btnTaobao = findViewById(R.id.btnTaobao);
        btnDel = findViewById(R.id.btnDel);
        btnDelAll = findViewById(R.id.btnDelAll);
        bookGrid = findViewById(R.id.bookList);
        bottomBar = findViewById(R.id.bottomBar);
        deleteBar = findViewById(R.id.deleteBar);
        btnBack.setOnClickListener(backClickListener);
        btnDel.setOnClickListener(deleteToggleListener);
        btnDelAll.setOnClickListener(deleteAllClickListener);
        btnScanPay.setOnClickListener(scanPayClickListener);
        btnBalance.setOnClickListener(balanceClickListener);
        btnTaobao.setOnClickListener(taobaoClickListener);
			
		syncClient = GlobalCache.syncClient;
		localDb = GlobalCache.localDb;
		keyData = GlobalCache.keyData;
		debugLog = GlobalCache.debugLog;
		
		isEditMode = false;
		deleteBar.setVisibility(View.INVISIBLE);
		itemCount = 0;
        bookFileName = localDb.bookFolder;
        currentBookId = localDb.getBookId();
		isInitialized = false;
		
		// The title shows only the first comma-separated field of bookName. For "Book,Sub" it
		// shows "Book".
		String title [] = StrCls.splitPadded(localDb.bookName, ",", 2);
		textTitle.setText(title[0]);
		
		// Deleting books is offered only in the "mybook" list.
		setViewVisible(btnDel, currentBookId.equals("mybook"));

		// The purchase bar is hidden when any one of these holds: there is no category name, the
		// trial restriction applies, or the book name contains "免费" or "Free".
		String catName = localDb.getBookCategoryName(currentBookId);
		boolean     isVisible = true;
		if ( StrCls.isEmpty(catName) )
			isVisible = false;
		else if ( localDb.isTrialRestricted() )
			isVisible = false;
		else if ( StrCls.contains(localDb.bookName, "免费") )
			isVisible = false;
		else if ( StrCls.contains(localDb.bookName, "Free") ) 
			isVisible = false;
		if ( isVisible ) 
			bottomBar.setVisibility(View.VISIBLE);
		else
			bottomBar.setVisibility(View.GONE);
		
		// The handler passed here is how every update and download result comes back to this
		// screen.
		httpUpdate = new HttpUpdate(localDb.soundRoot, BaseDB.dataDir, localDb.bookFolder, localDb.updateResource, messageHandler);
        pendingPosition = -1;
		// The grid is built in one of two ways: directly inside this call, or later from a handler
		// once the update check answers.
		checkBookUpdate(false);
        btnBalance.setVisibility(View.GONE);
	}
	
	/**
	 * Rebuilds the grid from bookList with a fresh adapter, so every cell view and check state
	 * starts over. It uses 2 columns under the trial restriction, 5 on a short screen, and 3
	 * otherwise.
	 */
	void setupGrid(GridView grid)
	{
		if (localDb.isTrialRestricted()) {
			grid.setNumColumns(2);
		} else {
			if (anUtils.isShortScreen())
				grid.setNumColumns(5);
			else
				grid.setNumColumns(3);
		}
		adapter = new BookGridAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					onBookClicked(position);
				} catch (Exception ex) {}
			}
		});
		grid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Returning false leaves long presses unconsumed, so they are not swallowed here.
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return false;
			}
		});
		
	}
    
    View.OnClickListener scanPayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            try {
            	String bookName = textTitle.getText().toString();
            	// The title text holds only the first comma field, so this stores the shortened
            	// name back into localDb.bookName.
            	localDb.bookName = bookName;
    			// Sets one bit per loaded book through StrCls.setBit, keyed by each book's tag,
    			// and passes the mask to ScanPayActivity as a string.
    			int mask = 0;
    			for ( int i = 0; i < itemCount; i++ ) {
    				mask = StrCls.setBit(mask, bookList.get(i).tag, 1);
    			}
                openActivityWithParams(ScanPayActivity.class, 0, StrCls.intToString(mask), "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
	
	View.OnClickListener deleteToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			try {
				// With an empty list, the press removes mybook.ini and never enters edit mode.
				if ( itemCount == 0 ) {
                    FileCls.deleteFile(BaseDB.dataDir+"mybook.ini");
					return;
				}
				isEditMode = !isEditMode;
				if ( !isEditMode ) 
					btnDel.setText("删除");
				else {
					btnDel.setText("取消");
					// The counter restarts at 0 because setCheckBoxesVisible(true) below clears
					// every check.
					btnDelAll.setText("删除(0)");
				}
				setViewVisible(deleteBar, isEditMode);
		        adapter.setCheckBoxesVisible(isEditMode);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	View.OnClickListener deleteAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			try {
	        	// Nothing happens unless at least one book is checked, so the confirm dialog
	        	// always has something to delete.
	        	int count = 0;
				for ( int i = 0; i < itemCount; i++ ) {
					if ( adapter.isChecked(i) )
						count++;
				}
				if ( count == 0 )
					return;
				showConfirmDialog("提示", "确认要删除选中的课本吗？", confirmDeleteListener, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	View.OnClickListener confirmDeleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	        try {
	        	// The loop reads bookList by the old indices. reloadBooks must therefore run only
	        	// after it, because reloadBooks clears and refills the list.
	        	for ( int i = 0; i < itemCount; i++ ) {
	        		if ( adapter.isChecked(i) ) {
						localDb.deleteBookFiles(bookList.get(i).bookId);
						localDb.removeFavorite(bookList.get(i).bookId);
	        		}
				}
				isEditMode = false;
				btnDel.setText("删除");
				setViewVisible(deleteBar, isEditMode);
		        adapter.setCheckBoxesVisible(isEditMode);
				reloadBooks();
                // Once the reload leaves no books, mybook.ini is removed as well.
                if ( itemCount == 0 ) 
                    FileCls.deleteFile(BaseDB.dataDir+"mybook.ini");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
    };

	View.OnClickListener balanceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	        try {
	        	if ( localDb.isLoggedIn() ) {
		        	showAlert("余额购买必须登录会员帐号才能进入购买。");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
    };
    
	View.OnClickListener taobaoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	        try {
	            openActivity(AboutActivity.class, 0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
    };
    
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	        try {
	        	finish();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
    };
    
	View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			try {
				// 11111 matches none of the HttpUpdate codes, so the handler takes the
				// progress-text branch with an empty message.
				sendHandlerMessage(messageHandler, 11111, "");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	void checkBookUpdate(boolean force)
	{
		// With no sound root, under the trial restriction, or for the "mybook" list, the network
		// check is skipped and the grid is loaded from local data at once.
		if ( StrCls.isEmpty(localDb.soundRoot) || localDb.isTrialRestricted() || StrCls.isEqualNonEmpty(currentBookId, "mybook") ) {
			reloadBooks();
			return;
		}
		if ( localDb.bookVersion > -100 ) { // Need Check Update
			int verCheck = localDb.bookVersion;
			// A forced check passes version 1 instead of the stored bookVersion.
			if ( force ) 
				verCheck = 1;
			// A negative result shows a wait dialog at 30, and the rest is left to messageHandler.
			if ( httpUpdate.checkUpdate(verCheck) < 0 ) 				
				showProgress("请等待...", 30);
		}
	}
	
	void reloadBooks()
	{
		bookList.clear();
		// itemCount holds the number of loaded book items; every loop over bookList and the adapter
		// relies on it matching the list length.
		itemCount = localDb.loadBookItems(localDb.getBookId(), bookList);
		
		setupGrid(bookGrid);
	}
	
    void handleUpdateDone()
    {
        try {
            // If files still need downloading, the download starts, and its completion arrives
            // later as MSG_FINISHED_ALL. Otherwise the waiting book opens if its index is within
            // the list; if not, the grid is rebuilt.
            if ( httpUpdate.needDownCount > 0 ) {
                showProgress("请等待...", 60);
                httpUpdate.start();
            } else {
                if ( pendingPosition >= 0 && pendingPosition < itemCount ) 
                    openBook(pendingPosition);
                else 
                    reloadBooks();
                hideProgress();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	void handleUpdateComplete()
	{
		try {
            // Runs after all downloads finish. A waiting book is opened; with none, the grid is
            // rebuilt. The wait dialog closes either way.
            if ( pendingPosition < 0 )
				reloadBooks();
			else 
				openBook(pendingPosition);
            hideProgress();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}
	
	void showDownloadProgress()
	{
	    // %% prints a literal percent sign, so a value of 42 shows as "请等待[42%]...".
	    updateProgressMessage(String.format("请等待[%d%%]...", httpUpdate.updatePercent()));
	}
    
    void onBookClicked(int position)
    {
        try {
        	// In edit mode a tap flips that book's check and shows the new total on the delete
        	// button, for example "删除(2)".
        	if ( isEditMode ) {
        		adapter.setChecked(position, !adapter.isChecked(position));
        		int checkCount = adapter.getCheckedCount();
				btnDelAll.setText(String.format("删除(%d)", checkCount));
        		return;
        	}
            BOOK_ITEM item = bookList.get(position);
            int bookType = localDb.getBookType(item.bookId);
            if ( bookType == LocalDatabase.UI_TEXTBOOK 
                || bookType == LocalDatabase.UI_PDFBOOK ) {
		        showAlert("当前版本不支持此功能");
                return;
            }
            // A locked picture book is not opened. The message depends on getFreeLevel: above
            // QUEST_TYPE_CHOICE_WORD it needs payment, 0 means free for members, and any other
            // level is named through getMemberLevelName.
            if ( bookType == LocalDatabase.UI_PICBOOK && item.locked && !localDb.isTrialRestricted() ) {
                int     level = localDb.getFreeLevel(currentBookId);
                if ( level > LocalDatabase.QUEST_TYPE_CHOICE_WORD ) 
                    showAlert("该绘本需要付费购买才能使用。");
                else if ( level == 0 ) 
                    showAlert("该绘本会员免费");
                else
                    showAlert(String.format("该绘本“%s”免费", localDb.getMemberLevelName(level)));
                return;
            }

            // A tag of 12 or more is handled as a sub-category. The chosen entry is written into
            // localDb, and a new BookListActivity is opened, which reads those fields in its
            // onCreate.
            if ( item.tag >= 12 ) {
                // Goto Sub-Category
                localDb.categoryCode = item.bookId;
				localDb.setBookId(item.bookId);
                localDb.bookName = item.bookName;
				localDb.bookFolder = item.bookFile;
				localDb.bookVersion = item.version;
                localDb.soundRoot = localDb.getBookRoot(bookType);
				openActivity(BookListActivity.class, 0);
				return;
            }
            
		    // Check Update
			String bookId = item.bookId;
			// With a sound root set, the book's own files are checked first. pendingPosition is
			// recorded so that handleUpdateDone or handleUpdateComplete opens this book once the
			// check ends.
			if ( !StrCls.isEmpty(localDb.soundRoot) ) {
				localDb.soundRoot = localDb.getBookRoot(bookType);
				String fileName = item.bookFile;
				if ( bookType == LocalDatabase.UI_PDFBOOK && localDb.canAccessBook(bookId) ) {
			        String parts [] = StrCls.splitPadded(item.bookFile, ".", 2);
					fileName = String.format("%s_pay.ini", parts[0]);
				}
				pendingPosition = position;
				httpUpdate.checkUpdate(localDb.soundRoot, LocalDatabase.dataDir, fileName, item.version);
            } else 
                openBook(position);
        } catch (Exception ex){ 
            ex.printStackTrace(); 
        }
    }
        
	/**
	 * Copies the chosen item into localDb, which the next screen reads, then routes by book type.
	 * Audio, video and paid picture books go to TrackActivity, and picture books go to the reader.
	 */
	void openBook(int listIndex)
	{
		BOOK_ITEM item = bookList.get(listIndex);
        localDb.setBookId(item.bookId);
        localDb.setBookName(item.bookName);
        localDb.bookIndex = item.tag;
		localDb.bookFolder = item.bookFile;
		localDb.bookVersion = item.version;
	
		int bookType = localDb.getBookType(item.bookId);
        if ( bookType == LocalDatabase.UI_WAVEBOOK
            || bookType == LocalDatabase.UI_VIDEOBOOK 
            || bookType == LocalDatabase.UI_PAYPICBOOK ) {
		    openActivity(TrackActivity.class, 0);
            return;
	    }
		
        if ( bookType == LocalDatabase.UI_PICBOOK ) {
		    openReader(-1);
            return;
        }

        if ( bookType == LocalDatabase.UI_PDFBOOK ) {
		    showAlert("当前版本不支持此功能");
            return;
        }
		
		// Books in the "enter" group open the reader at the lesson named in their config. When
		// that field does not parse, parseIntOrDefault yields lesson 1.
		if ( localDb.isBookInGroup(item.bookId, "enter") ) {
			if ( !localDb.openBook(item.bookId) ) {
		        showAlert("openBookConfig failed");
				return;
			}
			String groupCode = localDb.findGroupCode(item.bookId);
			String enterLesson = localDb.getBookConfigField(groupCode, LocalDatabase.KEY_ENTER_LESSON);
			int unitLevel = StrCls.parseIntOrDefault(enterLesson, 1);
			openReader(unitLevel);
		} else if ( localDb.isTrialRestricted() ) 
			openActivity(ExamBookActivity.class, 0);
		else 
			openActivity(BookActivity.class, 0);
	}
	
    /**
     * A negative level means no lesson limit. Both config files must open before anything else,
     * and on failure an alert is shown and ReadActivity is not started.
     */
    void openReader(int level)
    {
		if ( !localDb.openBook(localDb.getBookId()) ) {
	        showAlert("openBookConfig failed");
    		return;
    	}
    	if ( !localDb.openBookAudio(localDb.getBookId()) ) {
	        showAlert("openReadConfig failed");
    		return;
    	}
		localDb.retryCount = 0;
		
    	// The layout set is picked by screen shape: short screens use "ipad", tall ones "iphone5",
    	// and all others "iphone4s".
    	String appType = "iphone4s";
        if ( anUtils.isShortScreen() ) 
            appType = "ipad";
        else if ( anUtils.isTallScreen() )
            appType = "iphone5";
        
    	localDb.loadUiInfo(appType);
        int continuePage = localDb.getFirstContinuePage();
        localDb.gotoPage(continuePage);
    	
		// With access to the book or its level, or with level below 0, both the track and the word
		// limit are cleared. Otherwise wordLimit is set to level and the reader starts at that
		// lesson's page; level 1 starts at the second lesson's page. This needs at least level+1
		// lessons.
		boolean gotPrivilege = (localDb.canAccessBook(localDb.getBookId())||localDb.canAccessLevel(localDb.getBookId()));
		if ( level < 0 || gotPrivilege ) {
			localDb.selectedTrack = -1;
			localDb.wordLimit = -1;
		} else {
            localDb.wordLimit = level;
		    List<LESSON_INFO> lessonList = new ArrayList<LESSON_INFO>();
		    localDb.loadLessons(lessonList);
            localDb.selectedTrack = lessonList.get(level).page;
		}
		openActivity(ReadActivity.class, 0);
    }

    // Book Grid Adapter
	public class BookGridAdapter extends BaseAdapter
	{
		/**
		 * Both arrays are sized from itemCount when the adapter is built, so reloadBooks must
		 * set itemCount before calling setupGrid; a later change to the count does not resize
		 * an existing adapter.
		 */
		View cellViews[] = new View[itemCount];
		boolean checkedStates[] = new boolean[itemCount];
		
		/**
		 * Builds every cell up front, one per book. The second comma field of bookName becomes the
		 * subtitle.
		 */
		public BookGridAdapter()
		{
			for ( int i = 0; i < cellViews.length; i++ ) {
				BOOK_ITEM item = bookList.get(i);
				String bookNames [] = StrCls.splitPadded(item.bookName, ",", 2);
				cellViews[i] = createCell(bookNames[0], bookNames[1],
						item.fileName, item.locked, i);
				checkedStates[i] = false;
			}
		}
		
		public int getCount() {
			return cellViews.length;
		}

		public View getItem(int pos) {
			return cellViews[pos];
		}

		public long getItemId(int pos) {
			return pos;
		}
		
		/**
		 * Inflates one cell with its lock icon, cover image, title and subtitle. The check image
		 * starts hidden.
		 */
		private View createCell(String title, String subTitle, String fileName,
					boolean locked, int position)
		{
			LayoutInflater inflater = (LayoutInflater )BookListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.book_cell, null);
			
			ImageView imgLock = v.findViewById(R.id.imgLock);
			setViewVisible(imgLock, locked);

			// Under the trial restriction the review image is loaded instead, so "b1_icon.png"
			// becomes "b1_review.png". "_icon" has no regex metacharacters, so replaceAll matches
			// it literally.
			if ( localDb.isTrialRestricted() ) 
				fileName = fileName.replaceAll("_icon", "_review");

			ImageView imgBook = v.findViewById(R.id.imgBook);
			Bitmap bitmap = anUtils.loadBitmap(fileName);
			imgBook.setImageBitmap(bitmap);
			
			TextView titleView = v.findViewById(R.id.textView);
			titleView.setText(title);

			TextView subTitleView = v.findViewById(R.id.textView2);
			if ( !StrCls.isEmpty(subTitle) ) 
				subTitleView.setText(subTitle);
			else 
				subTitleView.setVisibility(View.INVISIBLE);
				
			ImageView imgCheck = v.findViewById(R.id.imgCheck);
			setViewVisible(imgCheck, false);
			
			return v;
		}

		/**
		 * convertView is ignored and each position always returns its own prebuilt view, so the
		 * check images set on those views persist while scrolling.
		 */
		public View getView(int pos, View convertView, ViewGroup parent) {
			return cellViews[pos];
		}
		
		public void setLockVisible(int index, boolean isVisible)
		{
			ImageView imgLock = getItem(index).findViewById(R.id.imgLock);
			if ( isVisible )
				imgLock.setVisibility(View.VISIBLE);
			else
				imgLock.setVisibility(View.INVISIBLE);
		}
		
		void setCheckBoxesVisible(boolean isVisible)
		{
			for ( int i = 0; i < getCount(); i++ ) {
				ImageView imgCheck = (ImageView )cellViews[i].findViewById(R.id.imgCheck);
				setViewVisible(imgCheck, isVisible);
				// Showing the checkboxes always resets them to unchecked, image and checkedStates
				// both, so no book stays checked unseen from an earlier edit.
				if ( isVisible ) 
					setChecked(i, false);
			}
		}

		/**
		 * Keeps checkedStates and the check image in step. Callers should change checks only
		 * through this method so that isChecked matches what is shown.
		 */
		void setChecked(int index, boolean isChecked)
		{
			ImageView imgCheck = (ImageView )cellViews[index].findViewById(R.id.imgCheck);
			checkedStates[index] = isChecked;
			if ( isChecked ) 
				setImageRes(imgCheck, R.drawable.check_p);
			else 
				setImageRes(imgCheck, R.drawable.check_n);
		}
		
		boolean isChecked(int pos)
		{
			return checkedStates[pos];
		}
		
		int getCheckedCount()
		{
			int count = 0;
			// The loop is bounded by itemCount, which equals the array length only while
			// reloadBooks keeps them in step.
			for ( int index = 0; index < itemCount; index++ ) {
				if ( checkedStates[index] ) count++;
			}
			return count;
		}
	};
}
