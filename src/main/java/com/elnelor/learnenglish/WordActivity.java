/*
 * Lists the words of the current lesson, or the marked or error word list, and plays each word's
 * audio segment: English first, and optionally the Chinese one after it. onCreate reads the
 * settings and words and builds the adapter. A row tap or the play button leads to
 * playCurrentWord, which seeks into the word's audio file. The audio player's completion message
 * reaches handler, which calls onPlaybackDone; that picks the next index through nextWordIndex and
 * schedules MSG_PLAY_NEXT, which returns through onPlayNextTick to playCurrentWord. A background
 * ProgressPoller calls saveProgress every 20 ms until onDestroy stops it.
 */
package com.elnelor.learnenglish;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnelor.common.DebugCls;
import com.elnelor.common.StrCls;
import com.elnelor.common.anAudio;
import com.elnelor.common.anUtils;
import com.elnelor.common.fsTimer;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.KeyData;
import com.elnelor.data.LocalDatabase;
import com.elnelor.data.SyncClient;
import com.elnelor.struct.FLOAT_POINT;
import com.elnelor.struct.WORD_INFO;

import java.util.ArrayList;
import java.util.List;

public class WordActivity extends fsActivity {

	Button btnBack, btnMode, btnMark, btnMarkLib, btnPlay, btnErrLib, btnTest;
	TextView textGroup, textBook;
	private ListView wordListView;
	private ListViewAdapter wordAdapter;
	
	anAudio audioPlayer;
	ProgressPoller progressPoller;
	//
	LocalDatabase localDatabase;
	KeyData keyData;
	SyncClient syncClient;
	DebugCls debugger;
	//
	boolean audioEnabled;
	//
	List<WORD_INFO> words = new ArrayList<WORD_INFO>();
	/**
	 * Count of usable entries in words, as returned by the loaders. The adapter and navigation go
	 * by this value rather than words.size(), and clearing the error list sets it to 0 without
	 * emptying words.
	 */
	int wordCount;
	/**
	 * Set to -1 after switching lists, meaning no word is chosen yet; markListener returns early
	 * on a negative value.
	 */
	int currentIndex;
	//
	static int MODE_NORMAL = 0;
	static int MODE_MARK = 1;
	static int MODE_ERROR = 2;
	//
	int listMode;
	/**
	 * Set in onCreate to 250 on short screens and to the lesson split value otherwise.
	 */
	int listLimit;
	int displayMode; // 0 - show all, 1 - hide Chinese, 2 - show Chinese only
	String groupName, bookName;
	// 播放
	static int MSG_PLAY_NEXT = 1;
	int reserved;
	boolean isPlaying;
	/**
	 * True when the next playback starts a word at its English segment; false while that word's
	 * Chinese segment is still due.
	 */
	boolean advanceWord;
	int playOrder; // 1 - play both parts of each word
	/**
	 * Starts empty, and words with an empty audio name return before the comparison, so the first
	 * playback opens a file.
	 */
	String lastAudioName;

	float playbackSpeed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word);
		//
		btnBack = findViewById(R.id.btnBack); 
		btnMode = findViewById(R.id.btnMode); 
		textGroup = findViewById(R.id.textGroup); 
		textBook = findViewById(R.id.textBook); 
		btnMark = findViewById(R.id.btnMark); 
		btnMarkLib = findViewById(R.id.btnMarkLib); 
		btnPlay = findViewById(R.id.btnPlay); 
		btnErrLib = findViewById(R.id.btnErrLib); 
		btnTest = findViewById(R.id.btnTest); 
		
		btnBack.setOnClickListener(backListener);
		btnMode.setOnClickListener(modeListener);
		btnMark.setOnClickListener(markListener);
		btnMarkLib.setOnClickListener(markLibListener);
		btnPlay.setOnClickListener(playListener);
		btnErrLib.setOnClickListener(errLibListener);
		btnTest.setOnClickListener(testListener);

		syncClient = GlobalCache.syncClient;
		localDatabase = GlobalCache.localDb;
		keyData = GlobalCache.keyData;
		debugger = GlobalCache.debugLog;
		isPlaying = false;
		advanceWord = true;
		lastAudioName = "";

		// For Chinese books this changes the mode button labels, keeps entry text non-bold, and
		// makes marking key on the chinese field.
		audioEnabled = localDatabase.isChineseBook();
		displayMode = 0;
		String categoryId = localDatabase.findGroupCode(localDatabase.getBookId());
		String categoryName = localDatabase.getBookCategoryName(categoryId);
		// The version text is split on commas into three parts, and only the first is kept as the
		// group name.
		String[] names = StrCls.splitPadded(localDatabase.uiInfo.bookVersionText, ",", 3);
		groupName = names[0];
		bookName = localDatabase.getLessonName();
		textGroup.setText(categoryName);
		setTitle(groupName, bookName);
		
		listLimit = (anUtils.isShortScreen() ? 250 : (localDatabase.getLessonSplit()));
		
		if (audioEnabled)
			btnMode.setText("字音");
		
		// The handler is passed so the player's completion message reaches handleMessage below.
		audioPlayer = new anAudio(WordActivity.this, handler);
		progressPoller = new ProgressPoller();
		new Thread(progressPoller).start();
		
		// speedMode 0, 1 and 2 map to 0.5, 0.75 and 1.0; any other value gives 1.5.
		if (localDatabase.userSet.speedMode == 0)
			audioPlayer.playbackSpeed = 0.5f;
		else if (localDatabase.userSet.speedMode == 1)
			audioPlayer.playbackSpeed = 0.75f;
		else if (localDatabase.userSet.speedMode == 2)
			audioPlayer.playbackSpeed = 1f;
		else
			audioPlayer.playbackSpeed = 1.5f;
			
		playOrder = localDatabase.userSet.readChinese;
		
		// Must come before setupListView, because the adapter constructor builds its rows from
		// words and wordCount.
		wordCount = localDatabase.loadLessonWords(localDatabase.lessonId, words);

		wordListView = findViewById(R.id.wordList);
		setupListView(wordListView);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The progress poller would otherwise run on after the screen is left.
		progressPoller.stop();
	}
	
	void setTitle(String groupName, String bookName) {
		textBook.setText(String.format("%s  %s", groupName, bookName));
	}
	
	/**
	 * The adapter is built once; later list or display changes rebuild its rows through
	 * refreshData instead of replacing it.
	 */
	void setupListView(ListView listView) {
		wordAdapter = new ListViewAdapter();

		listView.setAdapter(wordAdapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Set the item click listener
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		 @Override
		 public void onItemClick(AdapterView<?> parent, View view,
		 int position, long id) {
			 // Any exception from highlighting or playing the tapped word is swallowed here.
			 try {
				 wordAdapter.highlightItem(position);
				 selectWord(position);
			 } catch (Exception e) {
			 }
		 }
		 });
		 //
		 listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			 public void onItemSelected(AdapterView<?> parent, View view,
					 int position, long id) {
				 return;
			 }
			 public void onNothingSelected(AdapterView<?> parent) {
			 }
		 });
		 listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return false;
			}
		});
	}
	
	// Create the word list adapter
	public class ListViewAdapter extends BaseAdapter {
 
		/**
		 * Every row view is built up front and kept. getView returns these views and ignores
		 * convertView, so highlight and mark changes made directly on a view stay when it scrolls
		 * back into sight.
		 */
		View[] itemViews;
		private int selectedPosition = -1;
 
		public ListViewAdapter() {
			// In MODE_ERROR one extra slot holds the clear row: with wordCount 5 there are 6 rows,
			// and index 5 is the clear entry.
			itemViews = new View[(WordActivity.this.listMode == MODE_ERROR ? wordCount + 1: wordCount)];
			for(int i = 0; i < wordCount; i++){
				WORD_INFO wordItem = words.get(i);
				itemViews[i] = createItemView(wordItem.english, wordItem.chinese, wordItem.phonetic, wordItem.marked > 0, wordItem.error > 0);
			}
			if (WordActivity.this.listMode == MODE_ERROR) {
				itemViews[wordCount] = createItemView("", "清空错题库", "", false, false);
			}
		}

		/**
		 * Rebuilds every row from words, wordCount and the current displayMode, and forgets the
		 * highlighted row; callers follow it with notifyDataSetChanged.
		 */
		public void refreshData() {
			// simple way, get data as initially
			selectedPosition = -1;
			itemViews = new View[(listMode == MODE_ERROR ? wordCount + 1: wordCount)];
			for(int i = 0; i < wordCount; i++){
				WORD_INFO wordItem = words.get(i);
				itemViews[i] = createItemView(wordItem.english, wordItem.chinese, wordItem.phonetic, wordItem.marked > 0, wordItem.error > 0);
			}
			if (listMode == MODE_ERROR) {
				itemViews[wordCount] = createItemView("", "清空错题库", "", false, false);
			}
		}

		@Override
		public int getCount() {
			return this.itemViews.length;
		}
 
		@Override
		public View getItem(int position) {
			return itemViews[position];
		}
		
		private View createItemView(String enText, String chText, String phoneticText, boolean marked, boolean errored) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.word_item, null);
			TextView textEn = itemView.findViewById(R.id.enText);
			// displayMode 2 blanks the English and phonetic text, and displayMode 1 blanks the
			// Chinese text.
			if (displayMode == 2)
				textEn.setText("");
			else
				textEn.setText(enText);
			if (!audioEnabled)
				textEn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			TextView textCh = itemView.findViewById(R.id.chText);
			if (displayMode == 1)
				textCh.setText("");
			else
				textCh.setText(chText);
			TextView textPhonetic = itemView.findViewById(R.id.ybText);
			if (displayMode == 2)
				textPhonetic.setText("");
			else
				textPhonetic.setText(phoneticText);
			ImageView imgView = itemView.findViewById(R.id.imgMark);
			setViewVisible(imgView, marked);
			imgView = itemView.findViewById(R.id.imgError);
			setViewVisible(imgView, errored);
			return itemView;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return itemViews[position];
		}
 
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Clears the old row's background, tints the new row, then scrolls so the row sits near
		 * the middle. Example: list height 800 and row height 100 give itemsInView 8; position 10
		 * is past 4, so the list scrolls row 6 to the top over 500 ms.
		 */
		public void highlightItem(int position) {
			try {
				// remove from last item
				if (selectedPosition >= 0 ) {
					View lastView = itemViews[selectedPosition];
					lastView.setBackgroundColor(0);
				}
				itemViews[position].setBackgroundColor(0x600000FF);
				int itemHeight = itemViews[position].getHeight();
				// A row that has not been laid out has height 0, so this division throws; the
				// catch skips the scrolling.
				int itemsInView = wordListView.getHeight()/itemHeight;

				if(position > itemsInView/2) {

					wordListView.smoothScrollToPositionFromTop(position - itemsInView/2,0,500);
					notifyDataSetChanged();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Assigned after the try, so the new position is recorded even when scrolling fails.
			selectedPosition = position;
		}
		
		/**
		 * Only toggles the mark icon on the stored row view, so no rebuild is needed.
		 */
		public void setMarkAt(int position, boolean marked) {
			View listItem = getItem(position);
			ImageView imgView = listItem.findViewById(R.id.imgMark);
			setViewVisible(imgView, marked);
		}
	}
	
	/**
	 * The clear row in the error list opens a confirmation dialog. Any other row plays the tapped
	 * word's first segment and keeps the play button in the playing state only if the user mode
	 * was continuous play.
	 */
	void selectWord(int position) {
		try {
			if (listMode == MODE_ERROR && position >= wordCount) {
				AlertDialog.Builder builder = new AlertDialog.Builder(WordActivity.this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setMessage("确定要清空错误库吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int i) {
						localDatabase.clearWordErrors();
						// With wordCount 0, refreshData in MODE_ERROR builds a one-slot array, so
						// only the clear row remains.
						wordCount = 0;
						wordAdapter.refreshData();
						wordAdapter.notifyDataSetChanged();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int i) {
					}
				});
				builder.show();
				return;
			}
			// The mode is read here before the next line resets it to the user's default mode.
			if (localDatabase.getUserMode() == LocalDatabase.MODE_CONTINUOUS_PLAY) {
				setPlayState(true);
			} else {
				setPlayState(false);
			}
			localDatabase.setUserMode(localDatabase.userSet.defaultMode);
			currentIndex = position;
			advanceWord = true;
			playCurrentWord(true);
			// Re-enables scheduled ticks, which onPlayNextTick ignores while retryCount is 0.
			localDatabase.retryCount = 1;
			updateMarkButton(StrCls.isNonZero(words.get(currentIndex).marked));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void updateMarkButton(boolean marked) {
		if (marked)
			btnMark.setBackgroundResource(R.drawable.word_mark_p);
		else
			btnMark.setBackgroundResource(R.drawable.word_mark_n);
	}
	
	/**
	 * Wraps an out-of-range index back to 0 and moves past a word with no audio name. It then
	 * switches to listen-write mode, so each completion walks on through the list.
	 */
	void startPlay() {
		if (currentIndex >= wordCount || currentIndex < 0)
			currentIndex = 0;
		if (words.get(currentIndex).audioName.equals("")) { // no audio file on this word, find next
			currentIndex = nextWordIndex();
		}
		advanceWord = true;
		playCurrentWord(true);
		localDatabase.retryCount = 1;
		localDatabase.setUserMode(LocalDatabase.MODE_LISTEN_WRITE);
		setPlayState(true);
	}
	
	void setPlayState(boolean isPlaying) {
		this.isPlaying = isPlaying;
		if (isPlaying)
			btnPlay.setBackgroundResource(R.drawable.btn_pauseread);
		else
			btnPlay.setBackgroundResource(R.drawable.btn_playread);
	}
	
	/**
	 * Setting retryCount to 0 makes any tick that is still pending do nothing.
	 */
	void stopPlayback() {
		localDatabase.retryCount = 0;
		localDatabase.setUserMode(localDatabase.userSet.defaultMode);
		audioPlayer.stop();
		setPlayState(false);
	}
	
	/**
	 * fromStart picks the English wave segment, otherwise the Chinese one. Segment times are in
	 * seconds and are converted to milliseconds for the player. Example: 1.25 s becomes 1250.
	 */
	void playCurrentWord(boolean fromStart) {
		if (fromStart) {
			wordAdapter.highlightItem(currentIndex);
			localDatabase.getUserMode();
		}
		WORD_INFO wordItem = words.get(currentIndex);
		if (wordItem.audioName.equals(""))
			return;
		// A word with neither segment starts no playback here.
		if (wordItem.enWaveIndex < 0 && wordItem.chWaveIndex < 0) {
			return;
		}
		// If the chosen half has a negative segment index, both positions stay 0.
		int seekPosition = 0, stopPosition = 0, waveIndex;
		if (fromStart) {
			if (wordItem.enWaveIndex >= 0) {
				FLOAT_POINT waveTrack = localDatabase.getWordWaveTrack(wordItem.audioName, wordItem.enWaveIndex);
				// A missing wave track is handled as if the segment had finished, so the sequence
				// goes on to the next step.
				if (waveTrack == null) {
					onPlaybackDone();
					return;
				}
				seekPosition = (int)(waveTrack.pointX * 1000);
				stopPosition = (int)(waveTrack.pointY * 1000);
			}	
			waveIndex = wordItem.enWaveIndex;
		} else {
			if (wordItem.chWaveIndex >= 0) {
				FLOAT_POINT waveTrack = localDatabase.getWordWaveTrack(wordItem.audioName, wordItem.chWaveIndex);
				if (waveTrack == null) {
					onPlaybackDone();
					return;
				}
				seekPosition = (int)(waveTrack.pointX * 1000);
				stopPosition = (int)(waveTrack.pointY * 1000);
			}
			waveIndex = wordItem.chWaveIndex;
		}
		// Stops any current segment before the new one starts.
		audioPlayer.stop();
		// When the same audio file is already loaded, only the segment is replayed instead of
		// reopening the file; lastAudioName records which file is loaded.
		if (lastAudioName.equals(wordItem.audioName) && !localDatabase.isHwpTermCtrl())
			audioPlayer.playRange(seekPosition, stopPosition);
		else {
			// The positions are stored on the player before the file is opened, instead of being
			// passed to playRange.
			audioPlayer.seekPosition = seekPosition;
			audioPlayer.stopPosition = stopPosition;
			String audioFile = localDatabase.getWordAudioName(wordItem.audioName);
			audioPlayer.playFileOrResource(anUtils.resourcePath, audioFile);
			lastAudioName = wordItem.audioName;
		}
		// Keeps the mark button in step with the word being played.
		updateMarkButton(StrCls.isNonZero(wordItem.marked));
	}
	
	// 一个播放定时器触发时调用
	void onPlayNextTick() {
		// Reads retryCount, which stopPlayback sets to 0 and play starts set to 1.
		if (localDatabase.retryCount == 0)
			return;
		if (words.get(currentIndex).audioName.equals("")) // no audio file on this word, find next
			currentIndex = nextWordIndex();
		// advanceWord true replays from the English segment with highlighting; false plays the
		// Chinese segment of the same word.
		playCurrentWord(advanceWord);	
	}
	
	/**
	 * Called when a segment finishes. With playOrder 1, words that have a Chinese segment alternate
	 * between English and Chinese halves, so advanceWord flips on every completion and the list only
	 * moves on after both halves.
	 */
	void onPlaybackDone() {
		// Example with playOrder 1 and a word that has both segments: the English segment ends and
		// advanceWord becomes false, so the next step plays the Chinese segment; when that ends,
		// advanceWord is true again and the list moves on.
		if (playOrder == 1 && words.get(currentIndex).chWaveIndex >= 0) {
			advanceWord = !advanceWord;
		}
		int userMode = localDatabase.getUserMode();
		// Single play schedules a tick only for the pending Chinese half, so it stops after one
		// word.
		if (userMode == LocalDatabase.MODE_SINGLE_PLAY) {
			if (!advanceWord) {
				localDatabase.retryCount = 1;
				// The interval setting is in seconds; 100 ms is added so even a zero interval
				// leaves a short gap before the next tick. Example: playDelayUnit 2 gives 2100 ms.
				int delay = localDatabase.userSet.playDelayUnit * 1000 + 100;
				new fsTimer(delay, false, handler, MSG_PLAY_NEXT);
			}
		} else if (userMode == LocalDatabase.MODE_CONTINUOUS_PLAY) {
			currentIndex = nextWordIndex();
			// nextWordIndex returns wordCount at the end of the list, which ends continuous play.
			if (currentIndex >= wordCount) {
				setPlayState(false);
				return;
			}
			// keep interval pause
			localDatabase.retryCount = 1;
			int delay = localDatabase.userSet.playDelayUnit*1000 + 100;
			new fsTimer(delay, false, handler, MSG_PLAY_NEXT);
		} else if (userMode == LocalDatabase.MODE_LISTEN_WRITE) {
			// A pause clears isPlaying, and that ends the listen-write chain here.
			if (!isPlaying)
				return;
			currentIndex = nextWordIndex();
			if (currentIndex >= wordCount) {
				stopPlayback();
				return;
			} else {
				localDatabase.retryCount = 1;
				int delay = localDatabase.userSet.playDelayUnit * 1000 + 100;
				// The same interval gap as the other modes before the next word.
				new fsTimer(delay, false, handler, MSG_PLAY_NEXT);
			}
		} 
	}

	/**
	 * Runs on the ProgressPoller's background thread every 20 ms, not on the UI thread.
	 */
	void saveProgress() {
		audioPlayer.checkStopPosition();
		if (localDatabase.needsTouch())
			localDatabase.touchActivity();
	}
	
	class ProgressPoller implements Runnable {
		/**
		 * volatile so that stop(), called on the UI thread, is seen by the polling thread.
		 */
		private volatile boolean stopped;
 
		public ProgressPoller() {
			stopped = false;
		}
 
		@Override
		public void run() {
			try {
				while (!stopped) {
					pause(20);
					// Checked again after the sleep, so a stop during the sleep skips one more
					// saveProgress.
					if (stopped)
						break;
					 saveProgress();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void stop() {
			stopped = true;
		}
		
		private void pause(int milliseconds) {
			try {
				// An interruption is only printed; the loop goes on until stop() is called.
				Thread.sleep(milliseconds);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		}
	}
	
	Button.OnClickListener backListener = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// finish() only asks for the activity to close, so the playback teardown below
				// still runs.
				finish();
				isPlaying = false;
				stopPlayback();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
		/**
		 * Created without a Looper argument, so it is tied to the thread that builds the activity.
		 * It sends player completion messages to onPlaybackDone and MSG_PLAY_NEXT ticks to
		 * onPlayNextTick.
		 */
		public Handler handler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		try {
	    			if (msg.what == anAudio.completeMessage) {
		    			onPlaybackDone();
		    		} else if (msg.what == MSG_PLAY_NEXT) {
		    			onPlayNextTick();
		    		}
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
  	    	}
	    };
	    
	    /**
	     * Returns the index to play next. With advanceWord false and a second segment present, the
	     * same word is returned so its Chinese segment plays. Otherwise it steps forward past words
	     * with no audio name and may return wordCount, which callers must treat as the end of the
	     * list.
	     */
	    int nextWordIndex() {
	    	// Needs currentIndex to be a valid index into words. Example: wordCount 4,
	    	// currentIndex 1, and words 2 and 3 have empty audio names; the loop moves to 2, then
	    	// 3, then 4 and returns 4, the end of the list.
	    	WORD_INFO wordItem = words.get(currentIndex);
	    	if (!advanceWord) {
	    		// the second part of the current word is still to be played
	    		if (wordItem.chWaveIndex >= 0)
	    			return currentIndex;
	    	}
	    	// skip words without audio
	    	do {
	    		// Stops at wordCount, so the index is never pushed past the end marker.
	    		if (currentIndex >= wordCount)
	    			return currentIndex;
	    		currentIndex++;
	    	} while (currentIndex < wordCount && StrCls.isEmpty(words.get(currentIndex).audioName));
	    	return currentIndex;
	    }
	    
	    Button.OnClickListener modeListener = new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Cycles 0, 1, 2 and back to 0, then rebuilds the rows so they show the new
					// visibility.
					displayMode++;
					if (displayMode >= 3)
						displayMode = 0;
					if (localDatabase.isChineseBook()) {
						String text = displayMode==1?"音" : displayMode==2?"字" : "字音";
						btnMode.setText(text);
					} else {
						String text = displayMode==1?"英" : displayMode==2?"中" : "中英";
						btnMode.setText(text);
					}
					wordAdapter.refreshData();
					wordAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		Button.OnClickListener markListener = new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// click the current word mark button, mark and show flag
				try {
					if (currentIndex < 0)
						return;
					WORD_INFO wordItem = words.get(currentIndex);
					// Toggles between 0 and 1, for a value that is already 0 or 1.
					wordItem.marked = 1 - wordItem.marked;
					String wordKey;
					// The stored mark is keyed on the Chinese text for Chinese books and on the
					// English word otherwise.
					if (audioEnabled)
						wordKey = wordItem.chinese;
					else
						wordKey = wordItem.english;
					localDatabase.saveWordTest(wordKey, wordItem.index, "mark", wordItem.marked);
					wordAdapter.setMarkAt(currentIndex, StrCls.isNonZero(wordItem.marked));
					updateMarkButton(StrCls.isNonZero(wordItem.marked));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		Button.OnClickListener markLibListener = new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// change to mark view
				try {
					isPlaying = false;
					stopPlayback();
					// Pressing again returns to the lesson list. Either way the error list button
					// is reset, because only one of the two lists can be active.
					if (listMode != MODE_MARK) {
						listMode = MODE_MARK;
						wordCount = localDatabase.loadWrongWords(true, false, words);
						setTitle(groupName, "重点库");
						btnMarkLib.setBackgroundResource(R.drawable.markbook_p);
					} else {
						listMode = MODE_NORMAL;
						wordCount = localDatabase.loadLessonWords(localDatabase.lessonId, words);
						setTitle(groupName, bookName);
						btnMarkLib.setBackgroundResource(R.drawable.markbook_n);
					}
					btnErrLib.setBackgroundResource(R.drawable.errbook_n);
					// No word is chosen in the new list until a row is tapped.
					currentIndex = -1;
					wordAdapter.refreshData();
					wordAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		Button.OnClickListener errLibListener = new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// change to error view
				try {
					isPlaying = false;
					stopPlayback();
					if (listMode != MODE_ERROR) {
						listMode = MODE_ERROR;
						wordCount = localDatabase.loadWrongWords(false, true, words);
						setTitle(groupName, "错题库");
						btnErrLib.setBackgroundResource(R.drawable.errbook_p);
					} else {
						listMode = MODE_NORMAL;
						wordCount = localDatabase.loadLessonWords(localDatabase.lessonId, words);
						setTitle(groupName, bookName);
						btnErrLib.setBackgroundResource(R.drawable.errbook_n);
					}
					btnMarkLib.setBackgroundResource(R.drawable.markbook_n);
					// Same reset as for the mark list: no current word and rows rebuilt, which in
					// MODE_ERROR include the clear row.
					currentIndex = -1;
					wordAdapter.refreshData();
					wordAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		Button.OnClickListener testListener = new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					isPlaying = false;
					stopPlayback();
					// The question mode is set before the test screen opens.
					localDatabase.questMode = LocalDatabase.MODE_LESSON_WORDS;
					openActivity(TestReadyActivity.class, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		Button.OnClickListener playListener = new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing starts when the list is empty. Errors from starting or stopping are
				// swallowed.
				if (wordCount <= 0)
					return;
				try {
					if (!isPlaying) {
						startPlay();
					} else {
						stopPlayback();
					}
				} catch (Exception e) {
				}
			}
		};
	}
