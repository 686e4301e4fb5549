/*
 * Lists a book's tracks, marks the ones the user may not open as locked, and plays them in one of
 * four ways chosen from the book's group and type. Wave books play audio inline with a draggable
 * progress indicator; video books download and open VideoActivity; pay-picture books download a
 * book and open ReadActivity; any other book opens the track's URL. Work moves through the single
 * handler: ProgressTicker posts play progress every 100 ms, downloadTimer posts download progress,
 * and the audio and download helpers post completion and check results there. A track is fetched
 * by writing a download-list ini, checking it in downloadTrack, then playing or opening it from
 * onDownloadCheck or onDownloadComplete. currentIndex, playPosition, loadedUrl and downloadKind
 * carry state between these steps.
 */
package com.elnelor.learnenglish;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.common.CGPoint;
import com.elnelor.common.DebugCls;
import com.elnelor.common.FileCls;
import com.elnelor.common.HttpUpdate;
import com.elnelor.common.StrCls;
import com.elnelor.common.anAudio;
import com.elnelor.common.anUtils;
import com.elnelor.common.fsTimer;
import com.elnelor.data.BaseDB;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.KeyData;
import com.elnelor.data.LocalDatabase;
import com.elnelor.data.SyncClient;
import com.elnelor.learnenglish.databinding.ActivityTrackBinding;
import com.elnelor.struct.TRACK_INFO;

import java.util.ArrayList;
import java.util.List;

public class TrackActivity extends fsActivity
{
	/**
	 * Play modes set in onCreate. onTrackItemClick and trackClickListener branch on them to play
	 * inline, open a video, fetch a book, or open a URL.
	 */
	static int MODE_WAVE = 0;
	static int MODE_VIDEO = 1;
	static int MODE_REMOTE_PLAY = 2;
	static int MODE_ONLINE = 3;

	int playMode;
	int trackCount;

	anAudio audio;
	LocalDatabase database;
	SyncClient syncClient;
	KeyData keyData;

	HttpUpdate downloader;
	DebugCls debug;

	/**
	 * Handler codes. MSG_PLAY_PROGRESS comes from ProgressTicker, MSG_DOWNLOAD_PROGRESS from
	 * downloadTimer, and MSG_NEXT_TRACK from the 500 ms timer started in onTrackEnded.
	 */
	static int MSG_PLAY_PROGRESS = 2;
	static int MSG_DOWNLOAD_PROGRESS = 3;
	static int UPDATE_DELAY_MS = 300;
	static int MSG_NEXT_TRACK = 1;
	ActivityTrackBinding binding;

	ImageView playIndicator;
	/**
	 * Offset to resume from. A non-zero value with the same file already loaded makes playCurrent
	 * resume in place; zero sends it down the download-and-play path.
	 */
	float playPosition;
	boolean ready;
	/**
	 * Touch coordinate where a drag began. Zero means no drag, which onTouchMove and onTouchUp
	 * test, and which updateTimeDisplay needs before it moves the indicator.
	 */
	float dragStartX;
	float dragStartPosition;
	/**
	 * Indicator offset at the start of a drag; onTouchMove adds the finger's travel to it.
	 */
	float dragOrigin;
	float touchDownX;
	BookCellAdapter gridAdapter;
	TrackListAdapter trackAdapter;
	/**
	 * 0 to 3, mapped to a playback rate by applySpeed and stored through the database.
	 */
	int speedIndex;
	/**
	 * 0 replays the same track, 1 advances and wraps to the first track, 2 advances and stops at
	 * the last.
	 */
	int repeatMode;
	boolean playing;
	boolean downloading;
	boolean destroyed;
	boolean showList;
	int currentIndex;
	/**
	 * Path last passed to playFile; playCurrent compares it to decide whether it can resume
	 * without fetching.
	 */
	String loadedUrl;
	String action;
	String lastPath;
	/**
	 * Download-list name without its extension. onDownloadCheck plays directly only when it is
	 * "track_down".
	 */
	String downloadKind;
	boolean loading;
	int bookType;
	/**
	 * Filled by the database in onCreate. Loops run to trackCount, the count the loader returned.
	 */
	List<TRACK_INFO> trackList = new ArrayList<TRACK_INFO>();
	ProgressTicker progressTicker;
	fsTimer downloadTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		binding=DataBindingUtil.setContentView(this, R.layout.activity_track);
		binding.btnBack.setOnClickListener(backClickListener);
		binding.btnShowList.setOnClickListener(showListClickListener);
		binding.btnPlay.setOnClickListener(playClickListener);
		binding.btnSpeed.setOnClickListener(speedClickListener);
		binding.btnMode.setOnClickListener(modeClickListener);

		// The shared objects must already be in GlobalCache; each is used below without a null
		// check.
		syncClient = GlobalCache.syncClient;
		database = GlobalCache.localDb;
		keyData = GlobalCache.keyData;
		debug = GlobalCache.debugLog;

		playPosition = 0f;
		loadedUrl = "";
		loading = false;
		downloading = false;

		String bookId = database.getBookId();
		String groupId = database.findGroupCode(bookId);
		String parentName = database.getBookCategoryName(groupId);
		binding.textGroup.setText(parentName);
		binding.textBook.setText(database.getBookName());

		// Books in the "url" group open links whatever their type. Otherwise the type picks the
		// mode, and unknown types also fall back to online.
		boolean isUrlGroup = database.isBookInGroup(bookId, "url");
		bookType = database.getBookType(bookId);

		if (isUrlGroup)
			playMode = MODE_ONLINE;
		else if (bookType == LocalDatabase.UI_WAVEBOOK)
			playMode = MODE_WAVE;
		else if (bookType == LocalDatabase.UI_VIDEOBOOK)
			playMode = MODE_VIDEO;
		else if (bookType == LocalDatabase.UI_PAYPICBOOK)
			playMode = MODE_REMOTE_PLAY;
		else
			playMode = MODE_ONLINE;

		// The returned count becomes trackCount, which sizes the grid adapter's arrays and bounds
		// every track loop.
		if (bookType == LocalDatabase.UI_PAYPICBOOK)
			trackCount = database.loadBookTracks(trackList);
		else
			trackCount = database.loadTracks(trackList, bookType);

		// Must follow loading and come before the grid and list are built, because BookCellAdapter
		// reads each track's locked flag when it creates its cells.
		initTrackLocks();

		// The grid is offered only for pay-picture books, and for video books whose id contains
		// "videobook".
		if ((bookType == LocalDatabase.UI_VIDEOBOOK && StrCls.contains(bookId, "videobook")) || (bookType == LocalDatabase.UI_PAYPICBOOK))
			showList = true;
		else
			showList = false;

		if (showList)
		{
			setListVisible(true);
			binding.btnShowList.setBackgroundResource(R.drawable.btn_category);
			setupGrid(binding.trackGrid);
		}
		else
		{
			setListVisible(false);
			binding.btnShowList.setVisibility(View.INVISIBLE);
		}

		// Runs for every book type, so trackAdapter exists before playCurrent or onTrackEnded use
		// it.
		setupTrackList();

		// setupTrackList has just forced the list visible, so the grid/list choice is applied
		// again here.
		setViewVisible(binding.btnShowList, showList);
		setListVisible(showList);

		// setup wave book;
		if (bookType == LocalDatabase.UI_WAVEBOOK)
		{
			// Audio and ProgressTicker exist only for wave books, which is why onDestroy
			// null-checks them.
			setupWaveBook();

			setupAudio();
		}
		else
		{
			binding.playLayout.setVisibility(View.GONE);
		}

		// Polls download progress through MSG_DOWNLOAD_PROGRESS; updateDownloadPercent does
		// nothing unless downloading. onDestroy stops it.
		downloadTimer = startTimer(100, true, handler, MSG_DOWNLOAD_PROGRESS);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Makes onDownloadCheck ignore check results that arrive after the activity is gone.
		destroyed = true;
		if (audio != null)
			audio.stop();
		if (progressTicker != null)
			progressTicker.stop();
		downloadTimer.stop();
	}

	void setupWaveBook()
	{
		binding.playLayout.setVisibility(View.VISIBLE);
		binding.imageBottomLine.setVisibility(View.VISIBLE);
		// 10×10 indicator inside playLayout; updateTimeDisplay and the drag handlers later move it
		// horizontally.
		playIndicator = addImage("btn_round_p.png", 5, 5, 10, 10, binding.playLayout);
		repeatMode = database.getRepeatMode();
		// Picks the button image for the stored repeat mode, from repeatmode0 to repeatmode2.
		setBackgroundByName(R.id.btnMode, String.format("repeatmode%d", repeatMode));

	}

	void setupAudio()
	{
		// anAudio posts its completion message to handler, which leads to onTrackEnded.
		audio = new anAudio(this, handler);

		speedIndex = database.getTrackPlaySpeed();
		// Needs audio already built, since applySpeed writes audio.playbackSpeed.
		applySpeed();
		progressTicker = new ProgressTicker();
		// The ticker sleeps on its own thread and only posts messages, so updateTimeDisplay runs
		// on the handler's thread.
		new Thread(progressTicker).start();
		binding.playLayout.setOnTouchListener(touchListener);
	}

	/**
	 * Grid and list are shown exclusively: true shows the grid and hides the list.
	 */
	void setListVisible(boolean visible)
	{
		setViewVisible(binding.trackList, !visible);
		setViewVisible(binding.trackGrid, visible);
	}

	void initTrackLocks()
	{
		String bookId = database.getBookId();
		String groupId = database.findGroupCode(bookId);
		// The group's value under CONFIG_KEY_SPEED is used as the number of leading tracks left
		// open; a value that is not a number gives 1.
		String splitCount = database.getBookConfigField(groupId, LocalDatabase.CONFIG_KEY_SPEED);
		int splitCountInt = StrCls.parseIntOrDefault(splitCount, 1);
		applyLocks(splitCountInt);
	}

	void applyLocks(int splitCountInt)
	{
		// Without access to the book, and not as an agent, every track starts locked. If free play
		// is not allowed for the book, they all stay locked.
		if (!database.canAccessBook(database.getBookId()) && !database.isAgent()) {
			for (int i = 0; i < trackCount; i++) {
				trackList.get(i).locked = true;
			}
			if (!database.canPlayFree(database.getBookId()))
				return;

			// Unlocks the first splitCountInt tracks, e.g. 2 of 5 leaves 0 and 1 open and 2 to 4
			// locked. The else branch can reach i == 0 only when splitCountInt is 0 or less.
			for (int i = 0; i < trackCount; i++) {
				if (i < splitCountInt)
					trackList.get(i).locked = false;
				else {
					if (i == 0 && StrCls.contains(trackList.get(i).filePath, "dora1_01.mp4") )
						trackList.get(i).locked = false;
				}
			}

            // Limited mode sets both database limits to 1. The full-access path below sets them to
            // -1 and adds the book to the user's books.
            database.wordLimit = 1;
	        database.selectedTrack = 1;
			return;
		}
		for (int i = 0; i < trackCount; i++) {
			trackList.get(i).locked = false;
		}
        database.selectedTrack = -1;
        database.wordLimit = -1;
        database.addMyBook(database.getBookId(), true, true);
    }

	void applySpeed()
	{
		// 0→1.0, 1→0.9, 2→0.8; any other index gives 0.7. The label follows the same mapping.
		if (speedIndex == 0)
			audio.playbackSpeed = 1.0f;
		else if (speedIndex == 1)
			audio.playbackSpeed = 0.9f;
		else if (speedIndex == 2)
			audio.playbackSpeed = 0.8f;
		else
			audio.playbackSpeed = 0.7f;

		String info = speedIndex == 0 ? " X1" : speedIndex == 1 ? "X0.9" : speedIndex == 2 ? "X0.8" : "X0.7";
		binding.btnSpeed.setText(info);
	}

	void setPlaying(boolean flag)
	{
		// Only the flag and the button image change; callers start or stop audio themselves.
		playing = flag;
		if (playing)
			binding.btnPlay.setBackgroundResource(R.drawable.btn_trackpause);
		else
			binding.btnPlay.setBackgroundResource(R.drawable.btn_trackplay);
	}

	boolean isLocked(int index)
	{
		// List.get throws for an index outside trackList.
		if (!trackList.get(index).locked)
			return false;
		return true;
	}

	/**
	 * Maps the touch y to a time: y minus the 10 px indicator offset, scaled by duration over
	 * screen width.
	 */
	void seekTo(int y)
	{
		// (y - 10) * 总时长 / 高度
		playPosition = (y - 10) * audio.getDuration() / getScreenWidthDp();
		// Example: width 800, duration 200000, y 410 gives (400)·200000/800 = 100000. playCurrent
		// then resumes there if this track's file is already loaded.
		playCurrent();
		setPlaying(true);
	}

	void playCurrent()
	{
		// Highlights the row before the empty-path check, so the selection moves even when nothing
		// plays.
		trackAdapter.setSelectedPosition(currentIndex);
		TRACK_INFO track = trackList.get(currentIndex);
		if (StrCls.isEmpty(track.filePath))
			return;
		audio.stop();
		// Same file already loaded and a non-zero position: restart in place from playPosition,
		// with no fetch.
		if (loadedUrl.equals(track.filePath) && playPosition != 0)
		{
			audio.playRange((int)playPosition, -1);
			return;
		}
		// Otherwise start from zero: write track_down.ini for this track and check it. Playback
		// itself starts later, in onDownloadCheck when nothing is missing or in
		// onDownloadComplete.
		audio.seekPosition = 0;
		action = "play";
		database.copyPayFile("track_down.ini", track.filePath, true);
		downloadTrack("track_down.ini", FileCls.fileLength(LocalDatabase.dataDir + "track_down.ini"));
	}


	void playFile(String filePath)
	{
		// Recording loadedUrl lets a later playCurrent with a non-zero position resume instead of
		// fetching again.
		playPosition = 0;
		audio.seekPosition = 0;
		audio.playFileOrResource(anUtils.resourcePath, filePath);
		loadedUrl = filePath;
	}

	void openVideo()
	{
		TRACK_INFO track = trackList.get(currentIndex);
		String fileName = FileCls.getFileName(track.filePath);
		// A downloaded video is looked for under resourcePath by the file-name part of the track
		// path only.
		String path = anUtils.resourcePath + fileName;
		database.getPayFileUrl(track.filePath);
		// 如果文件已经存在，直接打开;
		if (FileCls.fileExists(path)) {
			openActivityWithParams(VideoActivity.class, 0, trackList.get(currentIndex).name, path);
		}
		else
			downloadVideo();

		// The book is recorded in the user's books whether the video opened or a download began.
		database.addMyBook(database.getBookId(), database.canAccessBook(database.getBookId()));
	}

	void onTrackEnded()
	{
		// Mode 0 resets the position, so the timer below replays the same track from the start.
		if (repeatMode == 0)
			playPosition = 0;
		else if (repeatMode == 1)
		{
			// Mode 1 wraps: with 5 tracks at index 4 the next is 0. Playback stops if that track
			// is locked.
			if (isLocked((currentIndex + 1) % trackCount))
			{
				audio.stop();
				setPlaying(false);
				return;
			}
			currentIndex = (currentIndex + 1) % trackCount;
			trackAdapter.setSelectedPosition(currentIndex);
		}
		else if (repeatMode == 2)
		{
			// Mode 2 stops before a locked next track; past the end it is handled below.
			if (currentIndex + 1 < trackCount && isLocked(currentIndex + 1))
			{
				audio.stop();
				setPlaying(false);
				return;
			}

			currentIndex++;
			if (currentIndex >= trackCount)
			{
				// Stays on the last track, so a later play has a track to start.
				currentIndex = trackCount - 1;
				setPlaying(false);
				return;
			}

			trackAdapter.setSelectedPosition(currentIndex);

		}

		// The timer fires MSG_NEXT_TRACK after 500 ms; the handler then resets playPosition and
		// calls playCurrent for the new currentIndex.
		database.retryCount = 1;
		startTimer(500, false, handler, MSG_NEXT_TRACK);
	}

	void downloadVideo()
	{
		TRACK_INFO track = trackList.get(currentIndex);
		// The list names the video file. The track's bookId file is added only when it is set and
		// not already in dataDir.
		database.copyPayFile("video_down.ini", track.filePath, true);

		if (!StrCls.isEmpty(track.bookId) && !FileCls.fileExists(LocalDatabase.dataDir + track.bookId)) {
			database.copyPayFile("video_down.ini", track.bookId, false);
		}
		// The size passed is the length of the ini just written.
		downloadTrack("video_down.ini", FileCls.fileLength(LocalDatabase.dataDir + "video_down.ini"));
	}

	boolean downloadTrack(String downloadListConfig, int size)
	{
		// Takes the part before the first "."; "video_down.ini" gives "video_down". For
		// remote-play books the config name is the track's bookFolder.
		downloadKind = StrCls.splitPadded(downloadListConfig, ".", 2)[0];
		String url;
		if (bookType == LocalDatabase.UI_VIDEOBOOK)
			url = database.videoRoot;
		else
			url = database.soundRoot;
		// The downloader is created once and reused, so its handler and updateResource come from
		// the first call. Each later call passes its own root and list to checkUpdate.
		if (downloader == null)
			downloader = new HttpUpdate(url, BaseDB.dataDir, downloadListConfig, database.updateResource, handler);
		int fileCount = downloader.checkUpdate(url, BaseDB.dataDir, downloadListConfig, size);
		// Nothing left to fetch: the book is recorded and true is returned. Otherwise false.
		if (fileCount <= 0)
		{
			database.addMyBook(database.getBookId(), database.canAccessBook(database.getBookId()));
			return true;
		}
		return false;
	}

	void openReadBook()
	{
		TRACK_INFO track = trackList.get(currentIndex);
		// Copies the chosen track's book identity into the database, which openBook and
		// openBookAudio then use.
		database.setBookId(track.bookId);
		database.setBookName(track.name);
		database.bookIndex = track.tag;
		database.bookFolder = track.bookFolder;
		database.bookVersion = track.bookVersion;
		if (!database.openBook(database.getBookId()))
		{
			showAlert("openBookConfig failed");
			return;
		}

		if (!database.openBookAudio(database.getBookId()))
		{
			showAlert("openReadConfig failed");
			return;
		}

		database.retryCount = 0;
		// Layout key by screen shape: short is tested first, then very tall, then tall, and the
		// last value is the default.
		String key = anUtils.isShortScreen() ? "ipad" :
				(anUtils.isVeryTallScreen() ? "iphonex" :
						(anUtils.isTallScreen() ? "iphone5" : "iphone4s"));
		database.loadUiInfo(key);
		// Reading resumes at the first continue page, with both limits cleared before ReadActivity
		// opens.
		int continuePage = database.getFirstContinuePage();
		database.gotoPage(continuePage);
		database.selectedTrack = -1;
		database.wordLimit = -1;
        openActivity(ReadActivity.class, 0);
	}

	// 播放列表相关方法
	private void setupTrackList()
	{
		// 创建适配器
		trackAdapter = new TrackListAdapter(this, trackClickListener);
		binding.trackList.setAdapter(trackAdapter);
		binding.trackList.setLayoutManager(new LinearLayoutManager(this));
		// 添加分隔线
		binding.trackList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

		// 添加全部曲目
		addAllTracks();
		// The list is forced visible here; onCreate afterwards reapplies the grid/list choice.
		binding.trackList.setVisibility(View.VISIBLE);
		binding.trackList.bringToFront();
	}

	/**
	 * 添加音乐到播放列表
	 */
	public void addAllTracks()
	{
		// The adapter holds the same TRACK_INFO objects as trackList, so later changes to lock or
		// downloaded flags show on the next bind.
		for (int i = 0; i < trackCount; i++) {
			trackAdapter.addTrack(trackList.get(i));
		}
	}

	void onTrackItemClick(int index)
	{
		// A locked track shows the purchase alert and leaves currentIndex unchanged.
		if (isLocked(index))
		{
			showAlert("当前内容需要付费，购买后才能播放。");
			return;
		}

		currentIndex = index;

		// Wave mode starts from the beginning: both offsets are cleared so playCurrent goes down
		// the fetch path.
		if (playMode == MODE_WAVE) {
			playPosition = 0;
			audio.seekPosition = 0;
			playCurrent();
			setPlaying(true);
		}
		else if (playMode == MODE_VIDEO)
			openVideo();
		else if (playMode == MODE_REMOTE_PLAY)
			downloadTrack(trackList.get(index).bookFolder, trackList.get(currentIndex).bookVersion);
		else
		{
			String url = trackList.get(index).filePath;
			openUrl(url);
		}
	}

	void setupGrid(GridView gridView)
	{
		// 4 columns on short screens, otherwise 3.
		if (anUtils.isShortScreen())
			gridView.setNumColumns(4);
		else
			gridView.setNumColumns(3);
		gridAdapter = new BookCellAdapter();
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> gridView, View view, int pos, long id) {
				// Exceptions from a grid click are swallowed, so a failing click does nothing.
				try {
					onTrackItemClick(pos);
				}
				catch (Exception e) {
				}
			}
		});
		gridView.setOnItemSelectedListener(new GridView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView <?> parent, View v, int position, long id) {
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			// Returning false leaves the long press unconsumed.
			public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
				return false;
			}
		});
	}

	/**
	 * Builds every cell up front and hands back the same View from getView, ignoring convertView.
	 * The arrays are sized from trackCount when the adapter is created, so it must be built after
	 * the tracks load.
	 */
	public class BookCellAdapter extends BaseAdapter
	{
		// 保存Item项的View数组
		View[] cellViews = new View[trackCount];
		// 定义一个长度与数据列表相同的Boolean列表
		boolean[] cellChecked = new boolean[trackCount];

		public BookCellAdapter()
		{
			// 初始化 cellViews 数组
			for (int i = 0; i < cellViews.length; i++)
			{
				TRACK_INFO item = trackList.get(i);
				// The cell image name is the first "."-split part of filePath plus ".jpg".
				String bookId = StrCls.getSplitPartCapped(item.filePath, ".", 0);
				cellViews[i] = createCell(item.name, bookId + ".jpg", item.locked, i);
				cellChecked[i] = false;
			}
		}

		public int getCount()
		{
			return cellViews.length;
		}

		public View getItem(int position)
		{
			return cellViews[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;    // 返回索引
		}

		private View createCell(String name, String bgName, boolean locked, int tag)
		{
			// 获取book_cell.xml布局文件对应的View
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View result = inflater.inflate(R.layout.book_cell, null);
			// 获取result中的ImageView组件
			ImageView imgLock = result.findViewById(R.id.imgLock);
			setViewVisible(imgLock, locked);
			// 获取result中的ImageView组件
			ImageView imgBook = result.findViewById(R.id.imgBook);
			imgBook.setImageBitmap(anUtils.loadBitmap(bgName));
			TextView textTitle = result.findViewById(R.id.textView);
			textTitle.setText(name);
			TextView textDuration = result.findViewById(R.id.textView2);
			textDuration.setVisibility(View.INVISIBLE);
			ImageView imgCheck = result.findViewById(R.id.imgCheck);
			imgCheck.setVisibility(View.INVISIBLE);
			return result;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			return cellViews[position];
		}

		public void setLockVisible(int position, boolean visible)
		{
			View view = getItem(position);
			ImageView imgLock = view.findViewById(R.id.imgLock);
			if (visible)
				imgLock.setVisibility(View.VISIBLE);
			else
				imgLock.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 更新当前播放时间显示
	 */
	void updateTimeDisplay()
	{
		// Skipped during a drag so the indicator follows the finger, not the playhead.
		if (dragStartX > 0)
			return;
		audio.checkStopPosition();
		float seconds = audio.getCurrentPosition() / 1000;
		int m = ((int) seconds) / 60;
		int s = ((int) seconds) % 60;
		// Total in seconds, e.g. 125000 ms gives 125, shown as 02:05.
		float total = audio.getDuration() / 1000.0f;
		int m1 = ((int) total) / 60;
		int s1 = ((int) total) % 60;

		binding.textTime.setText(String.format("%02d:%02d/%02d:%02d", m, s, m1, s1));
		// While playing with a zero duration, the text becomes a counter that rises once per tick.
		if (playing && total == 0.0f) {
			timeTickCount++;
			binding.textTime.setText(StrCls.intToString(timeTickCount));
		}
		// Example: 60 s of 120 at width 800 puts the indicator at 400.
		int xPos = (int) (seconds * getScreenWidthDp() / total);
		setViewFrame(playIndicator, xPos, 5, 10, 10, binding.playLayout, true);
	}

	int timeTickCount = 0;

	// 更新时间显示
	class ProgressTicker implements Runnable
	{
		/**
		 * Volatile, so a stop() from the main thread is seen by the loop on the ticker thread.
		 */
		private volatile boolean stopped;
		public ProgressTicker() {
			stopped = false;
		}
		@Override
		public void run()
		{
			while (!this.stopped) {
				this.sleepMs(100);
				// Re-checked after sleeping, so a stop made during the sleep ends the loop before
				// another message is sent.
				if (stopped)
					break;
				try {
					sendHandlerMessage(handler, MSG_PLAY_PROGRESS, "");
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// 停止线程
		public void stop() {
			this.stopped = true;
		}

		// 等待时间
		private void sleepMs(int millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	void onDownloadCheck()
	{
		try {
			if (destroyed)
				return;
			// Starts a download only when files are needed and the total size is positive. The
			// progress call gets totalSize/1024/30, e.g. 3145728 bytes → 3072 → 102.
			if (downloader.needDownCount > 0 && downloader.totalSize > 0) {
				showProgress("正在下载...", downloader.totalSize / 1024 / 30);
				downloading = true;
				downloader.start();
			}
			else {
				// Nothing to fetch: pay-picture books open straight away and audio tracks play at
				// once. A video list does nothing here.
				if (bookType == LocalDatabase.UI_PAYPICBOOK)
					openReadBook();
				else if (downloadKind.equals("track_down"))
				{
					hideProgress();
					playFile(trackList.get(currentIndex).filePath);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void updateDownloadPercent()
	{
		// Runs from downloadTimer and on MSG_FILE_OK; downloading is set in onDownloadCheck and
		// cleared in onDownloadComplete.
		if (!downloading)
			return;
		if (downloader != null)
			updateProgressMessage(String.format("正在下载[%d%%]...", downloader.updatePercent()));
	}

	void onDownloadComplete()
	{
		try {
			// Cleared first so the timer stops updating the progress text.
			downloading = false;
			hideProgress();
			if (bookType == LocalDatabase.UI_PAYPICBOOK)
				openReadBook();
			else {
				if (bookType == LocalDatabase.UI_VIDEOBOOK) {
					// Marks the video downloaded and opens it. Free play is reported to the server
					// when the user lacks access.
					trackList.get(currentIndex).downloaded = true;
					binding.trackList.invalidate();
					openActivityWithParams(VideoActivity.class, 0, trackList.get(currentIndex).name, anUtils.resourcePath + trackList.get(currentIndex).filePath);
					if (!database.canAccessBook(database.getBookId())) {
						syncClient.freePlay(database.getBookId(), null);
					}
				} else {
					// Audio: play the fetched file, record the book, and show the downloaded mark
					// in the list.
					playFile(trackList.get(currentIndex).filePath);
					database.addMyBook(database.getBookId(), database.canAccessBook(database.getBookId()));
					trackAdapter.markDownloaded(currentIndex);
					if (!database.canAccessBook(database.getBookId())) {
						syncClient.freePlay(database.getBookId(), null);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			hideProgress();
		}
	}

	// ---------------- event ------------------
	public boolean onTouchDown(int x, int y)
	{
		// touchListener passes the event's coordinates swapped, so the width checks below use
		// touchPos.y.
		CGPoint touchPos = toPoint(x, y);
		touchDownX = x;
		// Touches within 60 of either end are ignored.
		if (touchPos.y <= 60 || touchPos.y >= getScreenWidthDp() - 60)
			return false;

		// Below 30 jumps straight to that point. Above 30, with 120 kept clear at the far end, a
		// drag starts; exactly 30 does nothing.
		if (touchPos.x < 30)
			seekTo(touchPos.y);
		else if (touchPos.x > 30 && touchPos.y > 60 && touchPos.y < getScreenWidthDp() - 120)
		{
			dragStartX = touchPos.y;
			dragStartPosition = audio.getCurrentPosition();
			float total = audio.getDuration();

			// dragOrigin is the indicator offset for the current position, e.g. half of an 800 px
			// width plus 10 gives 410.
			dragOrigin = 10 + getScreenWidthDp() * dragStartPosition / total;
		}
		return false;
	}

	public boolean onTouchMove(int x, int y)
	{
		CGPoint touchPos = toPoint(x, y);
		// Moves under 5 px are treated as jitter. The indicator is clamped between 10 and the
		// screen width.
		if (dragStartX > 0 && Math.abs(touchPos.y - dragStartX) > 5)
		{
			// 原点左边加上移动距离
			int xPos = (int)(dragOrigin + (touchPos.y  - dragStartX));
			if (xPos < 10)
				xPos = 10;
			if (xPos > getScreenWidthDp())
				xPos = getScreenWidthDp();
			setViewFrame(playIndicator, xPos, 5, 10, 10, binding.playLayout, true);
		}
		return true;
	}

	public boolean onTouchUp(int x, int y) {
		CGPoint touchPos = toPoint(x, y);
		if (dragStartX > 0 && Math.abs(touchPos.y - dragStartX) > 5)
		{
			// Example: width 800, duration 200000 and an 80 move add 20000 to the start position.
			playPosition = (touchPos.y - dragStartX) * audio.getDuration() / getScreenWidthDp() + dragStartPosition;
			playCurrent();
			setPlaying(true);
		}
		// Ends the drag so updateTimeDisplay moves the indicator again.
		dragStartX = 0;

		return false;
	}

	View.OnClickListener backClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			try
			{
				// Stops audio before leaving; audio is null for non-wave books.
				if (audio != null)
					audio.stop();
				finish();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	View.OnClickListener showListClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			try
			{
				// Toggles between the grid and the list.
				setListVisible(!isViewVisible(binding.trackGrid));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	View.OnClickListener playClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			if (playing)
			{
				// Pausing saves the position, so the next play resumes through playCurrent's
				// same-file branch.
				playPosition = audio.getCurrentPosition();
				audio.stop();
				setPlaying(false);
			}
			else
			{
				trackAdapter.setSelectedPosition(currentIndex);
				playCurrent();
				setPlaying(true);
			}
		}
	};

	View.OnClickListener speedClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			try
			{
				// 下载中
				if (downloading)
					return;

				// Cycles 0→1→2→3→0 and stores the choice.
				speedIndex = (speedIndex + 1) % 4;
				applySpeed();
				database.setTrackPlaySpeed(speedIndex);
				if (playing)
				{
					// Restarts the loaded file at the same position at the new rate, directly and
					// without a fetch.
					playPosition = audio.getCurrentPosition();
					audio.stop();
					audio.seekPosition = (int)playPosition;
					audio.playFileOrResource(anUtils.resourcePath, trackList.get(currentIndex).filePath);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	View.OnClickListener modeClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			// Cycles 0→1→2→0, stores the choice and swaps the button image.
			repeatMode = (repeatMode + 1) % 3;
			database.setRepeatMode(repeatMode);
			String name = String.format("repeatmode%d", repeatMode);
			setBackgroundByName(R.id.btnMode, name);
		}
	};

	View.OnClickListener trackClickListener =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The index comes from the tag set in onBindViewHolder; a non-numeric tag gives 0.
			int index = StrCls.parseIntOrZero(v.getTag().toString());
			if (isLocked(index))
			{
				showAlert("当前内容需要付费，购买后才能播放。");
				return;
			}
			currentIndex = index;
			// Same branches as onTrackItemClick, but the row is highlighted first.
			trackAdapter.setSelectedPosition(currentIndex);
			if (playMode == MODE_WAVE) {
				playPosition = 0;
				audio.seekPosition = 0;
				playCurrent();
				setPlaying(true);
			}
			else if (playMode == MODE_VIDEO)
				openVideo();
			else if (playMode == MODE_REMOTE_PLAY)
				downloadTrack(trackList.get(currentIndex).bookFolder, trackList.get(currentIndex).bookVersion);
			else {
				String url = trackList.get(currentIndex).filePath;
				openUrl(url);
			}
		}
	};

	// 事件监听器 - 播放窗口
	View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			int x = (int)event.getX();
			int y = (int)event.getY();
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// Coordinates go in swapped, y first, for each of the three touch handlers.
				onTouchDown(y , x);
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				onTouchUp(y, x);
			}
			else if(event.getAction() == MotionEvent.ACTION_MOVE)
			{
				onTouchMove(y, x);
			}
			// Returning true keeps the layout receiving the move and up events after a down.
			return true;
		}
	};
	/**
	 * 跨线程消息处理：下载状态、播放进度和播放结束的消息都在这里处理。
	 */
	public Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				// Download results, the next-track timer, track completion and both progress ticks
				// all land here. Any exception is logged so the handler keeps working.
				if (msg.what == HttpUpdate.MSG_UP_TO_DATE)
				{
					onDownloadCheck();
				}
				else if (msg.what == HttpUpdate.MSG_FINISHED_ALL)
				{
					onDownloadComplete();
				}
				else if (msg.what == HttpUpdate.MSG_FILE_OK)
				{
					updateDownloadPercent();
				}
				else if (msg.what == MSG_NEXT_TRACK)    // 播放下一个
				{
					playPosition = 0;
					playCurrent();
				}
				else if (msg.what == anAudio.completeMessage)
				{
					onTrackEnded();
				}
				else if (msg.what == MSG_PLAY_PROGRESS)
				{
					updateTimeDisplay();
				}
				else if (msg.what == MSG_DOWNLOAD_PROGRESS)
				{
					updateDownloadPercent();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	// 曲目列表适配器
	class TrackListAdapter extends RecyclerView.Adapter<TrackViewHolder>
	{
		private List<TRACK_INFO> tracks = new ArrayList<TRACK_INFO>();
		/**
		 * -1 means no row is highlighted.
		 */
		private int selectedPosition = -1;
		private LayoutInflater inflater;
		private View.OnClickListener itemClickListener;

		public TrackListAdapter(Context context, View.OnClickListener itemClickListener)
		{
			inflater = LayoutInflater.from(context);
			this.itemClickListener = itemClickListener;
		}

		@Override
		public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = inflater.inflate(R.layout.track_item, parent, false);
			return new TrackViewHolder(view);
		}

		@Override
		public void onBindViewHolder(TrackViewHolder holder, int position)
		{
			TRACK_INFO track = tracks.get(position);
			holder.textTitle.setText(track.name);
			holder.textTime.setText(track.duration);
			setViewVisible(holder.imgLock, track.locked);
			setViewVisible(holder.imgDown, track.downloaded);
			// 点击时从tag取回位置
			holder.itemView.setTag(Integer.valueOf(position));
			// The selected row gets the highlight colour; any other (or recycled) row loses it.
			if (position == selectedPosition)
			{
				holder.itemView.setBackgroundColor(1610612991);    // 0x600000FF
				holder.itemView.setSelected(true);
			}
			else
			{
				holder.itemView.setBackgroundColor(0);
				holder.itemView.setSelected(false);
			}
			if (itemClickListener != null)
			{
				// Each bind installs a listener that forwards to itemClickListener, which reads
				// the position back from the row's tag.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (TrackListAdapter.this.itemClickListener != null)
							TrackListAdapter.this.itemClickListener.onClick(view);
					}
				});
			}
		}

		@Override
		public int getItemCount()
		{
			return tracks.size();
		}

		public void addTrack(TRACK_INFO track)
		{
			tracks.add(track);
		}

		public void setSelectedPosition(int position)
		{
			try {
				selectedPosition = position;
				// Rebinds every row so the highlight moves to the new position.
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			selectedPosition = position;
		}

		void markDownloaded(int position)
		{
			// Changes the shared TRACK_INFO object, so trackList sees the flag too.
			tracks.get(position).downloaded = true;
			notifyDataSetChanged();
		}
	}

	class TrackViewHolder extends RecyclerView.ViewHolder
	{
		TextView textTitle;
		TextView textTime;
		ImageView imgLock;
		ImageView imgDown;

		public TrackViewHolder(View view)
		{
			super(view);
			// Looks up the row's views once, so binding only sets their values.
			textTitle = view.findViewById(R.id.textTitle);
			textTime = view.findViewById(R.id.textTime);
			imgLock = view.findViewById(R.id.imgLock);
			imgDown = view.findViewById(R.id.imgDown);
		}
	}
}
