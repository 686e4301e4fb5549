/*
 * Shows one page of a lesson book with tappable sound regions ("hot spots"), plays their audio
 * segments and handles page turns, continuous reading, repeat ranges with saved marks, a settings
 * panel and the category and mark lists. onCreate builds the views, and loadPage scales the page's
 * hot spots from the design size into page pixels. Touches arrive through pageTouch at
 * onTouchDown, onTouchMove and onTouchUp. Playback runs as a loop: playHotAudio starts a segment,
 * anAudio posts completeMessage to playHandler, advancePlayback picks the next segment and
 * schedules MSG_START_PLAY, and onStartPlay calls playHotAudio again. The steps share curHotIndex,
 * playFromStart, repeatSet, isLoading and database.retryCount, while a background PollingTask
 * calls pollAudioState every 20 ms.
 */
package com.elnelor.learnenglish;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.common.CGPoint;
import com.elnelor.common.CGRect;
import com.elnelor.common.DebugCls;
import com.elnelor.common.FileCls;
import com.elnelor.common.StrCls;
import com.elnelor.common.anAudio;
import com.elnelor.common.anUtils;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;
import com.elnelor.learnenglish.databinding.ActivityReadBinding;
import com.elnelor.struct.FLOAT_POINT;
import com.elnelor.struct.HOT_INFO;
import com.elnelor.struct.LESSON_INFO;
import com.elnelor.struct.REPEAT_MARK;
import com.elnelor.struct.REPEAT_SET;
import com.elnelor.struct.SETUI_INFO;
import com.elnelor.uictrl.FSSwitch;
import com.elnelor.uictrl.HotView;
import com.elnelor.uictrl.PageTextView;

import java.util.ArrayList;
import java.util.List;

public class ReadActivity extends fsActivity {
    ActivityReadBinding binding;
    LocalDatabase database;
    /**
     * Plays a whole file or a millisecond range set through seekPosition and stopPosition; its
     * completion comes back as anAudio.completeMessage on playHandler.
     */
    private anAudio audioPlayer;
    /**
     * Started on its own thread in onCreate and stopped in onDestroy.
     */
    PollingTask pollingTask;
    /**
     * 60 dp in pixels; it is taken off the page height and added to every hot-spot y in
     * layoutHotView, because hot-spot coordinates are relative to the page area below the top bar.
     */
    int topBarHeight;
    /**
     * MSG_LONG_PRESS_CHECK is posted 1000 ms after a press on a sound spot; MSG_START_PLAY is
     * posted after the delay between segments.
     */
    static int MSG_LONG_PRESS_CHECK = 1;
    static int MSG_START_PLAY = 2;
    PageTextView pageTextView; // 页面文字绘图控件
    TextView pageLabelLeft; // 页码标签,居左
    TextView pageLabelRight; // 页码标签,居右
    /**
     * Pixel size of the page drawing area, divided by the uiInfo design size to get the scale
     * factors for hot-spot coordinates.
     */
    int pageWidth;
    int pageHeight;

    // 点读区域
    HotView hotView;
    /**
     * Box that shows a hot spot's text, positioned from the coordinates embedded in HOT_INFO.text
     * by showHotTip.
     */
    HotView textHotView;
    /**
     * Caps the hotViews and hotInfos arrays; loadPage fills hotInfos only up to hotCount, so slots
     * past it can hold entries from earlier pages.
     */
    static int MAX_HOT_COUNT = 200;
    HotView[] hotViews = new HotView[MAX_HOT_COUNT];  // 所有点读区的矩形框
    int hotCount; // 点读区的数量
    /**
     * Refilled by database.loadHotSpots on every loadPage; its entries are scaled in place and
     * then copied into hotInfos.
     */
    List<HOT_INFO> hotInfoList = new ArrayList<>(); // 可变长点读区列表
    HOT_INFO[] hotInfos = new HOT_INFO[MAX_HOT_COUNT]; // 点读区信息数组
    /**
     * The spot that playHotAudio plays; loadPage resets it to 0, so callers that need another
     * start index set it after loading a page.
     */
    int curHotIndex; // 当前点读区的下标

    // Views
    Button btnPrev;
    Button btnNext;
    Button btnPlay;

    /**
     * Set by goPrevPage and goNextPage so a second turn is ignored while one is in progress;
     * loadPage clears it.
     */
    boolean isLoading;
    /**
     * Written by page turns: the passed value for a previous page, pageWidth - 20 for an animated
     * next page.
     */
    int targetScrollX;      //目标滚屏位置

    /**
     * Press position; onTouchMove measures right swipes from it and onTouchUp treats a release
     * within 20 px of it as a tap.
     */
    int touchDownX; // 按下时的 x 坐标
    int touchDownY;
    /**
     * Left swipes are measured from this value, and it moves to the finger after each turn, so
     * every further turn needs another 50 px.
     */
    int lastTouchX; // 拖动检测用的上一个 x 坐标
    /**
     * Milliseconds at press; 0 means no press is pending, which makes onLongPressCheck do nothing
     * after the finger is lifted.
     */
    long touchDownTime;
    /**
     * Only written here: true while the next-page slide is pending, false after a previous-page
     * turn.
     */
    boolean pendingNextPage; // 翻到下一页时为 true
    /**
     * Counts taps in the blank middle of the page; at three, showAllHotViews draws every box. A
     * tap on a hot spot and loadPage reset it.
     */
    int moveCount;

    // 设置相关
    int fullScreenMargin;
    /**
     * Both adapters stay null until their list is first opened, which is how the button handlers
     * know whether to build or just toggle.
     */
    SimpleAdapter categoryAdapter; // 目录列表适配器
    SimpleAdapter markAdapter; // 重点句列表适配器

    // 播放相关
    boolean isPlaying; // 是否正在播放点读
    /**
     * Chooses the track for the next segment: true plays enTrack, false plays chTrack. In readMode
     * 1 advancePlayback flips it after each segment of a spot that has a Chinese track.
     */
    boolean playFromStart; // 是否需要从头开始播放
    /**
     * Copied from userSet.readChinese; 1 means a spot's Chinese track follows its English track.
     */
    int readMode;
    int markIndex; // 正在复读的重点句下标
    /**
     * Decides what happens when a repeat range ends: 0 replays the same range, any other value
     * moves to the next saved mark, and 2 stops after the last mark instead of wrapping to mark 0.
     */
    int markPlayMode;
    /**
     * Has no initializer, so it holds 0, the default for a static int; the repeat states then run
     * 0, 1, 2, 3 as the user presses the button, picks a start and picks an end.
     */
    static int REPEAT_OFF; // 未复读模式
    static int REPEAT_PICK_START = 1; // 拾取起始句状态
    static int REPEAT_PICK_END = 2; // 拾取结束句状态
    static int REPEAT_ACTIVE = 3; // 正在复读模式
    /**
     * soundFile of the file currently loaded in the player; when the next spot uses the same file,
     * playHotAudio only plays a new range instead of reloading.
     */
    String lastAudioName;
    /**
     * Set in onPause and cleared in onResume; while true goNextPage skips the slide and loads the
     * new page at once.
     */
    boolean isPaused;

    static int pageLimit = 10;

    // 滑动渐变动画
    ObjectAnimator translationXAnimator;
    ObjectAnimator translationYAnimator;
    // 本地记录调试用
    DebugCls debugLog;

    // 点读区复读设定
    REPEAT_SET repeatSet = new REPEAT_SET();

    // 隐藏与显示UI相关
    boolean edgeSwipeLocked;

    /**
     * One switch per settings row, in row order, so the row index stored as each switch's tag
     * finds it again in onSwitchClick.
     */
    List<FSSwitch> switchList = new ArrayList<>();
    List<SETUI_INFO> settingItems;
    /**
     * Saves the chosen option under the switch's key, reloads the user settings and applies them
     * at once: speedMode 0 gives 0.5x, 1 gives 0.75x, 2 gives 1x and any other value 1.5x, then
     * readMode and the hot-box visibility follow.
     */
    View.OnClickListener onSwitchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int k = StrCls.parseIntOrZero(v.getTag().toString());
                FSSwitch btn = switchList.get(k);
                database.userConfig.setInt("UserSet", btn.label, btn.getSelectedIndex());
                database.userConfig.save();

                // Reloaded after saving so userSet already holds the value just chosen when it is
                // read below.
                database.loadUserSet();
                if (database.userSet.speedMode == 0) {
                    audioPlayer.playbackSpeed = 0.5f;
                } else if (database.userSet.speedMode == 1) {
                    audioPlayer.playbackSpeed = 0.75f;
                } else if (database.userSet.speedMode == 2) {
                    audioPlayer.playbackSpeed = 1f;
                } else {
                    audioPlayer.playbackSpeed = 1.5f;
                }
                readMode = database.userSet.readChinese;
                if (database.userSet.showHotViews == 1) {
                    // 显示点读区框
                    showAllHotViews();
                } else {
                    hideAllHotViews();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Closes the mark list first so only one list is open. The first press builds and shows the
     * category list; later presses only toggle it.
     */
    View.OnClickListener categoryButtonClick = (View v) -> {
        try {
            if(markAdapter != null && isViewVisible(binding.markList)){
                setViewHidden(binding.markList, true);
            }
            if(categoryAdapter == null) {
                showCategoryList();
            }
            else{
                toggleVisibility(binding.categoryList);
            }
        }
        catch (Exception e)
        {

        }
    };

    /**
     * The tag is the page number that addLessonItem put in the row's third field; the list closes
     * even when that page is already showing.
     */
    View.OnClickListener categoryItemClick = (View v) -> {
        try {
            int nextPage = StrCls.parseIntOrZero(v.getTag().toString());
            setViewHidden(binding.categoryList, true);
            if (database.currentPage == nextPage) return;
            loadLesson(nextPage);
        } catch (Exception e) {
        }
    };

    /**
     * Mirrors categoryButtonClick for the mark list, closing the category list first.
     */
    View.OnClickListener markButtonClick = (View v) -> {
        try {
            if(categoryAdapter != null && isViewVisible(binding.categoryList)){
                setViewHidden(binding.categoryList, true);
            }
            if(markAdapter == null) {
                showMarkList();
            }
            else{
                toggleVisibility(binding.markList);
            }
        }
        catch (Exception e)
        {

        }
    };

    /**
     * The tag is the mark's index in the saved marks, as written by addMarkItem.
     */
    View.OnClickListener markItemClick = (View v) -> {
        try {
            int index = StrCls.parseIntOrZero(v.getTag().toString());
            onMarkItemSelected(index);
        } catch (Exception e) {
        }
    };

    /**
     * Flips autoHideBar between 0 and 1 (1 - 0 = 1, 1 - 1 = 0) and saves it.
     */
    View.OnClickListener fullScreenClick = (View v) -> {
        try {
            database.userSet.autoHideBar = 1 - database.userSet.autoHideBar; // 0-->1 1-->0
            database.userConfig.setInt("UserSet", "autoHideBtn", database.userSet.autoHideBar);
            database.userConfig.save();
            refreshFullScreen();
        } catch (Exception e) {
        }
    };

    View.OnClickListener noopClick = (View v) -> {
    };
    /**
     * Run by the 3000 ms timer from showTopBar; it checks autoHideBar again, so a bar switched to
     * stay shown in the meantime stays.
     */
    View.OnClickListener hideTopBarTask = (View v) -> {
        try {
            if (database.userSet.autoHideBar == 0) return;
            setTopBarHidden(true);
        } catch (Exception e) {
        }
    };
    View.OnClickListener hideBottomBarTask = (View v) -> {
        try {
            if (database.userSet.autoHideBar == 0) return;
            setBottomBarHidden(true);
        } catch (Exception e) {
        }
    };

    /**
     * Also the confirm action of the paywall dialog in checkPaywall, so accepting that dialog
     * closes this screen.
     */
    View.OnClickListener backClick = (View v) -> {
        isPlaying = false;
        stopPlayback();
        finish();
    };

    /**
     * From any picking or active state a press returns to off, and updateRepeatButton then stops
     * audio and hides the boxes.
     */
    View.OnClickListener repeatClick = (View v) -> {
        try {
            // 未复读时进入拾取起始句状态，否则取消复读
            if (repeatSet.repeatMode == REPEAT_OFF) {
                repeatSet.repeatMode = REPEAT_PICK_START;
                showHint("请选择起始句");
            }
            else { // 点击取消重点句复读按钮
                repeatSet.repeatMode = REPEAT_OFF;
                showHint("");
            }
            updateRepeatButton(repeatSet.repeatMode);
        } catch (Exception e) {
        }
    };

    /**
     * Stops audio before toggling the settings panel, and brings it to the front so it sits above
     * the page and hot boxes.
     */
    View.OnClickListener setClick = (View v) -> {
        try {
            // 关闭播音
            stopPlayback();

            boolean visible = isViewVisible(binding.setLayout);
            setViewVisible(binding.setLayout, !visible);
            binding.setLayout.bringToFront();

        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    View.OnClickListener playClick = (View v) -> {
        try {
            if (!isPlaying)
                startPlayback();
            else {
                stopPlayback();
            }
        } catch (Exception e) {
        }
    };

    /**
     * Installed as pageTextView.slideEndListener, so loadPage runs when a page slide ends; that
     * clears isLoading and lays out the new page's hot spots.
     */
    View.OnClickListener pageTextClick = (View v) -> {
        try {
            loadPage();
        } catch (Exception e) {
        }
    };

    /**
     * A page turn ends an active repeat range, because the range's indices belong to the pages it
     * was picked on.
     */
    View.OnClickListener prevClick = (View v) -> {
        try {
            database.retryCount = 0;
            stopPlayback();
            goPrevPage(40);

            if (repeatSet.repeatMode == REPEAT_ACTIVE) {
                repeatSet.repeatMode = REPEAT_OFF;
                updateRepeatButton(repeatSet.repeatMode);
            }

        } catch (Exception e) {
        }
    };

    /**
     * The next button is hidden on the last page, so this check also blocks a click arriving after
     * it was hidden.
     */
    View.OnClickListener nextClick = (View v) -> {
        try {
            if (btnNext.getVisibility() != View.VISIBLE) return;
            database.retryCount = 0;
            stopPlayback();
            goNextPage(280);

            if (repeatSet.repeatMode == REPEAT_ACTIVE) {
                repeatSet.repeatMode = REPEAT_OFF;
                updateRepeatButton(repeatSet.repeatMode);
            }
        } catch (Exception e) {
        }
    };

    /**
     * Returns true for every event so the view keeps receiving MOVE and UP after a DOWN.
     */
    View.OnTouchListener pageTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onTouchDown(x, y);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                onTouchUp(x, y);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                onTouchMove(x, y);
            }
            return true;
        }
    };

    /**
     * Confirming the dialog saves the picked range as a mark and then plays it; the range stays
     * active either way.
     */
    View.OnClickListener confirmRepeatClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                database.addRepeatMark(repeatSet.startPage, repeatSet.startIndex,
                        repeatSet.endPage, repeatSet.endIndex);

                // The mark list is built when first shown; once built, it is filled again from the
                // saved marks, which keep their sorted order, so each row's index stays its mark's.
                if (markAdapter != null) {
                    markAdapter.items.clear();
                    fillMarkList();
                    markAdapter.notifyDataSetChanged();
                }

                // 设置播放的起始位置
                jumpToRepeatStart();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Declining the dialog still plays the picked range, but nothing is saved.
     */
    View.OnClickListener cancelRepeatClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // 设置播放的起始位置
                jumpToRepeatStart();
            } catch (Exception e) {
            }
        }
    };

    // 语音播放相关事件回调
    public Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == MSG_LONG_PRESS_CHECK) {// 探测长按
                    onLongPressCheck();
                } else if (msg.what == MSG_START_PLAY) {// 开始另一个点读段的播放
                    onStartPlay();
                } else if (msg.what == anAudio.completeMessage) { // 播放一段结束，继续播下一个
                    advancePlayback();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_read);

        // 按钮绑定
        binding.btnBack.setOnClickListener(backClick);
        binding.btnCategory.setOnClickListener(categoryButtonClick);
        binding.btnRepeat.setOnClickListener(repeatClick);
        binding.btnMark.setOnClickListener(markButtonClick);
        binding.btnFullScreen.setOnClickListener(fullScreenClick);
        binding.btnSet.setOnClickListener(setClick);

        binding.categoryList.setVisibility(View.INVISIBLE);

        this.database = GlobalCache.localDb;
        debugLog = GlobalCache.debugLog;
        // 各个成员初始化
        targetScrollX = 0;

        isPlaying = false;
        isLoading = false;
        playFromStart = true;
        lastAudioName = "";
        edgeSwipeLocked = false;

        // 60 dp in pixels: with density 2.0 this gives 120 px.
        topBarHeight = (int) (60 * anUtils.density); // pt-->px
        pageWidth = anUtils.inputWidth;
        pageHeight = anUtils.inputHeight - topBarHeight;

        // 页面绘制相关的初始化
        pageTextView = new PageTextView(this, pageWidth, pageHeight, database.getBookId());
        pageTextView.slideEndListener = pageTextClick;
        binding.backLayout.addView(pageTextView);
        setViewFrame(pageTextView, 0, topBarHeight, pageWidth, pageHeight, binding.backLayout);

        String label;
        if (anUtils.chineseText) {
            label = String.format("第%s页", database.getPageLabel(database.currentPage) );
        } else {
            label = String.format("Page%s", database.getPageLabel(database.currentPage));
        }
        // The two page labels sit at a quarter and three quarters of the screen width, each pulled
        // 10 dp toward the centre.
        pageLabelLeft = addLabel(label, getHalfScreenWidthDp() / 2 + 10, 30, 50, 30, binding.bottomLayout, true);
        pageLabelRight = addLabel(label, getHalfScreenWidthDp() * 3 / 2 - 10, 30, 50, 30, binding.bottomLayout, true);

        showPage(database.currentPage);
        // 当前点读区框
        hotView = new HotView(this, binding.backLayout, R.id.backLayout, R.drawable.shape_rec_red, null);
        textHotView = new HotView(this, binding.backLayout, R.id.backLayout, R.drawable.shape_rec_txt, null);
        textHotView.setPadding((int) anUtils.dpToPx(5), (int) anUtils.dpToPx(5), 0, 0);

        // Previous at 35 dp from the left, next at 35 dp from the right, play in the middle.
        btnPrev = addButton("", 35, 25, 50, 50, R.drawable.prev_arrow, binding.bottomLayout);
        btnPrev.setOnClickListener(prevClick);
        btnNext = addButton("", getScreenWidthDp() - 35, 25, 50, 50, R.drawable.next_arrow, binding.bottomLayout);
        btnNext.setOnClickListener(nextClick);
        btnPlay = addButton("", getHalfScreenWidthDp(), 25, 50, 50, R.drawable.btn_playread, binding.bottomLayout);
        btnPlay.setOnClickListener(playClick);

        // Page touches are read from imgLesson; the drawing view only reports the end of a slide.
        binding.imgLesson.setOnTouchListener(pageTouch); // 触控

        audioPlayer = new anAudio(this, playHandler);

        pollingTask = new PollingTask();
        // Polling thread starts once per activity and is stopped in onDestroy.
        new Thread(pollingTask).start();

        // The 200 boxes must exist before loadPage, which may call showAllHotViews or
        // highlightRepeatRange.
        createHotViews(); // 预先创建点读区框

        loadPage();
        binding.bottomLayout.bringToFront();

        buildSettingPanel(); // 设置面板
    }

    /**
     * Builds one row per "ReadSet" item: a label at y 40 + 50i and a switch at y 20 + 50i, set to
     * the stored value or the item's default. The panel height is rows * 50 + 50 dp, so three rows
     * give 200 dp, and it starts hidden.
     */
    void buildSettingPanel() {
        settingItems = database.loadSetUiInfos("ReadSet");
        for (int i = 0; i < settingItems.size(); i++) {
            SETUI_INFO si = settingItems.get(i);
            int value = database.userConfig.getInt("UserSet", si.key, si.defaultValue);

            addLabel(si.title, 20, 20 + i * 50 + 20, 100, 50, binding.setLayout);

            // The option count picks the switch images; only 2 or 4 options have images, other
            // counts get an empty list.
            String[] items = StrCls.splitKeepingTrailing(si.options, ",");

            FSSwitch fss = new FSSwitch(this, getSwitchImages(items.length), si.options, 130, 20 + i * 50, 150, 50, binding.setLayout);
            fss.label = si.key;
            fss.setTag(i);
            fss.setSelectedIndex(value);
            fss.setClickListener(onSwitchClick);
            switchList.add(fss);
        }
        layoutSettingPanel(binding.setLayout, 300, settingItems.size() * 50 + 20 + 30);
        setViewVisible(binding.setLayout, false); // 隐藏
    }

    /**
     * Converts the dp size to pixels and pins the panel under the top bar at the right edge of the
     * page.
     */
    public void layoutSettingPanel(View view, int width, int height) {
        width = (int) anUtils.dpToPx(width);
        height = (int) anUtils.dpToPx(height);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, height);
        layoutParams.topToBottom = R.id.topLayout; // 位于顶部栏下方
        layoutParams.endToEnd = R.id.backLayout;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        view.setLayoutParams(layoutParams);
        view.requestLayout();

    }

    /**
     * Applies the current settings again each time the screen returns: playback speed, readMode,
     * the bars (shown with a 3-second auto-hide when autoHideBar is 1) and the hot boxes.
     */
    @Override
    protected void onResume() {
        isPaused = false;
        if (database.userSet.speedMode == 0) {
            audioPlayer.playbackSpeed = 0.5f;
        } else if (database.userSet.speedMode == 1) {
            audioPlayer.playbackSpeed = 0.75f;
        } else if (database.userSet.speedMode == 2) {
            audioPlayer.playbackSpeed = 1f;
        } else {
            audioPlayer.playbackSpeed = 1.5f;
        }

        readMode = database.userSet.readChinese;
        if (database.userSet.autoHideBar == 1) {
            showTopBar(true);
            showBottomBar(true);
        } else {
            showTopBar(false);
            showBottomBar(false);
        }

        refreshFullScreen();

        if (database.userSet.showHotViews == 1) {
            showAllHotViews();
        } else {
            hideAllHotViews();
        }

        super.onResume();
    }

    /**
     * Only records the pause; goNextPage reads it.
     */
    @Override
    protected void onPause() {
        isPaused = true;
        super.onPause();
    }

    /**
     * Ends the polling loop; the thread leaves after its current 20 ms sleep.
     */
    @Override
    protected void onDestroy() {
        pollingTask.stop();
        super.onDestroy();
    }

    // 按键消息处理, 处理Back键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopPlayback();

        }
        return super.onKeyDown(keyCode, event);
    }

    // 重点句列表行选中的(点击事件)回调函数
    void onMarkItemSelected(int index) {
        markIndex = index;
        REPEAT_MARK mark = database.getRepeatMark(index);
        if (mark == null) return;
        stopPlayback();
        // Read here so advancePlayback knows what to do when the mark's range ends.
        this.markPlayMode = database.getRepeatMode();

        repeatSet.startPage = mark.startPage;
        repeatSet.startIndex = mark.startPos;
        repeatSet.endPage = mark.endPage;
        repeatSet.endIndex = mark.endPos;
        repeatSet.repeatMode = REPEAT_ACTIVE;

        // 不在起始页时,先转换到起始页
        if (database.currentPage != repeatSet.startPage) loadLesson(repeatSet.startPage);
        // 设置播放的起始位置
        if (database.currentPage == repeatSet.startPage) {
            highlightRepeatRange(); // 页码相等才能显示复读范围
            curHotIndex = repeatSet.startIndex;
            startPlayback();
            binding.btnRepeat.setBackgroundResource(R.drawable.btn_repeat_p);
            setViewHidden(binding.markList, true);
        }
    }

    /**
     * Picks the button image and margin from autoHideBar.
     */
    void updateFullScreenButton() {
        String name;
        if (database.userSet.autoHideBar == 1) {
            fullScreenMargin = 0;
            name = "btn_normalscreen.png";
        } else {
            fullScreenMargin = anUtils.isShortScreen() ? 30 : 50;
            name = "btn_fullscreen.png";
        }
        setBackgroundByName(R.id.btnFullScreen, name);
    }

    void setTopBarHidden(boolean hidden) {
        setViewHidden(binding.topLayout, hidden);
    }

    /**
     * Returns early when the bar is already visible, so repeated taps do not start more hide
     * timers.
     */
    void showTopBar(boolean autoHide) {
        if (binding.topLayout.getVisibility() == View.VISIBLE) return;
        setTopBarHidden(false);
        if (autoHide) {
            startTimer(3000, false, hideTopBarTask);
        }
    }

    void setBottomBarHidden(boolean hidden) {
        setViewHidden(binding.bottomLayout, hidden);
    }

    void showBottomBar(boolean autoHide) {
        if (binding.bottomLayout.getVisibility() == View.VISIBLE) return;
        setBottomBarHidden(false);
        if (autoHide) {
            startTimer(3000, false, hideBottomBarTask);
        }
    }

    // 查找下一个含有语音文件的点读区下标
    int findNextHotIndex() {
        if (playFromStart) {
            while (curHotIndex < hotCount) {
                curHotIndex++;
                if (hotInfos[curHotIndex] == null) {
                    break;
                }
                if (!hotInfos[curHotIndex].soundFile.equals("")) {
                    break;
                }
            }
        } else {
            // 当前点读区还有中文段未播放，留在当前点读区
            if (hotInfos[curHotIndex].chTrack >= 0)
            {
                return curHotIndex;
            }
            while (curHotIndex < hotCount) {
                curHotIndex++;
                if (hotInfos[curHotIndex] == null) {
                    break;
                }
                if (!hotInfos[curHotIndex].soundFile.equals("")) {
                    break;
                }
            }
        }
        return curHotIndex;
    }

    // 查找指定坐标所在的点读区下标
    int findHotAt(int x, int y) {
        for (int i = 0; i < hotCount; i++) {
            HOT_INFO hi = hotInfos[i];
            if (StrCls.isEmpty(hotInfos[i].soundFile)) continue; // 语音文件为空的不算点读区
            if (x >= hi.x && x <= hi.x + hi.width
                    && y >= hi.y && y <= hi.y + hi.height) {
                return i;
            }
        }
        return -1;
    }

    // 一次性创建,之后复用隐藏和显示
    void createHotViews() {
        for (int i = 0; i < MAX_HOT_COUNT; i++) {
            hotViews[i] = new HotView(this, binding.backLayout, R.id.backLayout, R.drawable.shape_rec_gray, null);
        }
    }

    // 隐藏所有点读区框
    void hideAllHotViews() {
        for (int i = 0; i < MAX_HOT_COUNT; i++) {
            hotViews[i].setVisibility(View.INVISIBLE);
        }
    }

    // 显示点读区框
    void showAllHotViews() {
        for (int i = 0; i < MAX_HOT_COUNT; i++) {
            if (i >= hotCount) {
                hotViews[i].setVisibility(View.INVISIBLE);
                continue;
            }
            HOT_INFO curHot = hotInfos[i];
            float x = curHot.x;
            float y = curHot.y;
            float width = curHot.width;
            float height = curHot.height;

            float pw = getWidthScale(width);
            float ph = getHeightScale(height);
            width = width * pw;
            height = height * ph;
            layoutHotView(hotViews[i], x, y, width, height);
            hotViews[i].setBackgroundResource(R.drawable.shape_rec_gray);
            hotViews[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only acts in active repeat mode on a page inside the range. On the start page boxes before
     * startIndex are hidden, on the end page boxes after endIndex; pages between show all.
     * Example: range page 3 index 2 to page 4 index 1 shows boxes 2 and up on page 3 and boxes 0–1
     * on page 4.
     */
    void highlightRepeatRange() // 高亮显示复读范围内的点读区,隐藏范围外的框
    {
        if (repeatSet.repeatMode != REPEAT_ACTIVE) return;
        if (database.currentPage < repeatSet.startPage) return;
        if (database.currentPage > repeatSet.endPage) return;

        for (int i = 0; i < MAX_HOT_COUNT; i++) {
            if (i >= hotCount) {
                hotViews[i].setHidden(true);
            } else {
                if (database.currentPage == repeatSet.startPage && i < repeatSet.startIndex) {
                    hotViews[i].setHidden(true);
                } else if (database.currentPage == repeatSet.endPage && i > repeatSet.endIndex) {
                    hotViews[i].setHidden(true);
                } else {
                    HOT_INFO curHot = hotInfos[i];
                    float x = curHot.x;
                    float y = curHot.y;
                    float width = curHot.width;
                    float height = curHot.height;

                    float pw = getWidthScale(width);
                    float ph = getHeightScale(height);
                    width = width * pw;
                    height = height * ph;
                    layoutHotView(hotViews[i], x, y, width, height);
                    hotViews[i].setBackgroundResource(R.drawable.shape_rec_blue);
                    hotViews[i].setHidden(false);
                }
            }
        }
        // 放最前
        hotView.bringToFront();
        textHotView.bringToFront();
    }

    // 首先按照界面比例缩放点读区坐标, 然后设置到点读区数组中
    void loadPage() {
        // Clearing isLoading here ends the page turn started by goPrevPage or goNextPage.
        isLoading = false;
        curHotIndex = 0;// 进入页面，将当前点读索引清零
        moveCount = 0;
        touchDownTime = 0;

        // Design-to-screen factors: a 1080 px page over a 720 design width gives 1.5, so a spot at
        // x 100 moves to 150.
        float sw = (float) pageWidth / database.uiInfo.designWidth;
        float sh = (float) pageHeight / database.uiInfo.designHeight;

        // 加载点读区数组
        hotCount = database.loadHotSpots(hotInfoList);
        // 将点读区坐标按页面大小缩放
        for (int i = 0; i < hotCount; i++) {
            HOT_INFO hot = hotInfoList.get(i);
            float x = hot.x * sw;
            float y = hot.y * sh;
            float w = hot.width * sw;
            float h = hot.height * sh;
            hot.x = x;
            hot.y = y;
            hot.width = w;
            hot.height = h;
            hotInfos[i] = hot; // 按照新的位置替换
            if (!hot.extra.equals("")) {
                int zj = database.uiInfo.soundDelay;
            }
        }

        if (hotCount <= 0) {
            showHint("本页无点读");
        } else {
            binding.hintLabel.setVisibility(View.INVISIBLE);
        }

        if (database.userSet.showHotViews == 1) {
            showAllHotViews();
        }

        // Continuous reading across pages: after a page turn with retryCount 1 a page without hot
        // spots is skipped at once, otherwise playback restarts after 1000 + playDelayUnit * 500
        // ms (unit 2 gives 2000 ms).
        if (database.getUserMode() == LocalDatabase.MODE_LISTEN_WRITE) {
            if (database.retryCount == 1) {
                if (hotCount <= 0) {
                    goNextPage(300);
                    return;
                }
                setPlayingState(true);
                startTimer(1000 + (database.userSet.playDelayUnit * 500), false, playHandler, MSG_START_PLAY);
            }
        }

        updatePageLabels(database.currentPage);

        // The next button is hidden when getNextPageAfterEnd is at or below the limit: 0, or -100
        // for Chinese books.
        int limit = 0;
        if (database.isChineseBook()) limit = -100;
        if (database.getNextPageAfterEnd(database.currentPage) <= limit) { // 已翻到最后一页
            setViewHidden(btnNext, true);
        } else {
            setViewHidden(btnNext, false);
        }

        // Directory pages have nothing to read, so the play button is hidden there.
        setViewHidden(btnPlay, database.isDirPage(database.currentPage));
        // 复读范围高亮
        highlightRepeatRange();
    }

    /**
     * Directory pages get an empty label; other pages show their page label in Chinese or English
     * wording.
     */
    void updatePageLabels(int page) {
        String name;
        if (database.isDirPage(page)) {
            name = ""; // 不显示页码
        } else { // 正常页码
            String pageLabel = database.getPageLabel(page);
            if (anUtils.chineseText) {
                name = String.format("第%s页", pageLabel);
            } else {
                name = String.format("Page%s", pageLabel);
            }
        }

        pageLabelLeft.setText(name);
        pageLabelRight.setText(name);
    }

    /**
     * An empty string hides the hint label; any other text shows it above other views.
     */
    void showHint(String text) {
        // 显示提示或者是关闭
        if (text.equals("")) {
            setViewHidden(binding.hintLabel, true);
        } else {
            setViewHidden(binding.hintLabel, false);
        }
        binding.hintLabel.setText(text);
        binding.hintLabel.bringToFront();
    }

    /**
     * Any mode other than off shows the pressed image; turning off also stops audio and hides
     * every range box.
     */
    void updateRepeatButton(int repeatMode) {
        String name = "btn_repeat_p.png";
        if (repeatMode != REPEAT_OFF) {

        } else // 取消复读,停止播音,清除选框
        {
            stopPlayback();
            hideAllHotViews();
            name = "btn_repeat_n.png";
        }
        setBackgroundByName(R.id.btnRepeat, name);
    }

    // 从当前点读区开始播音
    void startPlayback() {
        if (repeatSet.repeatMode == REPEAT_ACTIVE) {
            // 处于复读模式
            if (database.currentPage == repeatSet.startPage) {
                if (curHotIndex < repeatSet.startIndex) curHotIndex = repeatSet.startIndex;
            }
            if (database.currentPage == repeatSet.endPage) {
                if (curHotIndex > repeatSet.endIndex) curHotIndex = repeatSet.startIndex;
            }
        }

        // An index outside the page falls back to the first spot, and a silent spot is skipped to
        // the next one with sound.
        if (curHotIndex >= hotCount || curHotIndex < 0) curHotIndex = 0;

        if (StrCls.isEmpty(hotInfos[curHotIndex].soundFile)) curHotIndex = findNextHotIndex();
        playFromStart = true; // 启播默认从头播
        playHotAudio(curHotIndex, true);
        // retryCount 1 lets the delayed MSG_START_PLAY messages play; stopPlayback sets it back to
        // 0.
        database.retryCount = 1;
        database.setUserMode(LocalDatabase.MODE_LISTEN_WRITE);
        setPlayingState(true);
    }

    void setPlayingState(boolean bPlaying) {
        isPlaying = bPlaying;
        if (bPlaying) {
            btnPlay.setBackgroundResource(R.drawable.btn_pauseread);
        } else {
            btnPlay.setBackgroundResource(R.drawable.btn_playread);
        }
    }

    /**
     * Zeroing retryCount makes an already scheduled MSG_START_PLAY do nothing in onStartPlay, so
     * stopping also cancels the pending next segment.
     */
    void stopPlayback() {
        database.retryCount = 0;
        database.setUserMode(database.userSet.defaultMode); // 恢复成用户设定模式
        audioPlayer.stop(); // 停止媒体播放
        setPlayingState(false);
    }

    /**
     * Boxes taller than 200 px grow by 1%; shorter ones grow by 5%, or not at all on short
     * screens. Example: a 100 px box becomes 105 px.
     */
    float getHeightScale(float height) {
        if (height > 200) {
            return 1.01f;
        }
        if (anUtils.isShortScreen()) {
            return 1.0f;
        }
        return 1.05f;
    }

    float getWidthScale(float width) {
        return 1.0f;// 宽度一律保持不变
    }

    // 显示指定点读区的框
    void showHotPreview(int hotIndex) {
        HOT_INFO hot = hotInfos[hotIndex];
        float x = hot.x;
        float y = hot.y;
        float w = getWidthScale(hot.width);
        float h = getHeightScale(hot.height);
        layoutHotView(hotView, x, y, hot.width * w, hot.height * h);
        hotView.setVisibility(View.VISIBLE);
    }

    // 显示文字tip
    void showHotTip(int hotIndex) {
        HOT_INFO hot = hotInfos[hotIndex];
        float sw = (float) pageWidth / database.uiInfo.designWidth;
        float sh = (float) pageHeight / database.uiInfo.designHeight;
        // 1.解析文字信息字符串: "x,y,w,h|文字"
        String[] parts1 = StrCls.splitKeepingTrailing(hotInfos[curHotIndex].text, "|");
        String[] parts2 = StrCls.splitKeepingTrailing(parts1[0], ",");

        int x = StrCls.parseIntOrZero(parts2[0]);
        int y = StrCls.parseIntOrZero(parts2[1]);
        int width = StrCls.parseIntOrZero(parts2[2]);
        int height = StrCls.parseIntOrZero(parts2[3]);
        String text = parts1[1];

        // 2.乘以缩放因子设置成 HotView 的属性
        float nx = x * sw;
        float ny = y * sh;
        float nw = width * sw;
        float nh = height * sh;
        layoutHotView(textHotView, nx, ny, nw, nh);
        textHotView.setText(text);
        textHotView.setVisibility(View.VISIBLE);
        textHotView.bringToFront();
    }

    // 播放当前点读区, forward 为 true 时播放 enTrack 段, 否则播放 chTrack 段
    void playHotAudio(int hotIndex, boolean forward) {
        // While a forced update is flagged, nothing plays.
        if (GlobalCache.forceUpdate) return;
        // Uses curHotIndex, not hotIndex. Every caller sets curHotIndex first. Reaching hotCount
        // means the page is finished, so it turns the page instead of indexing past the data.
        if (curHotIndex >= hotCount) {
            goNextPage(300); // 当前页播放完了播放下一页
            return;
        }

        HOT_INFO hot = hotInfos[curHotIndex];
        float x = hot.x;
        float y = hot.y;

        float w = getWidthScale(hot.width);
        float h = getHeightScale(hot.height);
        int seekPosition, stopPosition;
        // 显示当前句的选择框
        if (!hotView.isVisible()) {
            layoutHotView(hotView, x, y, hot.width * w, hot.height * h);
            hotView.setVisibility(View.VISIBLE);
            hotView.bringToFront();
        } else if (forward) {// 选择框动画移动到当前句
            hotView.animateTo(200, new CGRect(x, (topBarHeight + y), hot.width * w, hot.height * h));
        }

        // The text box shows only when the spot has text and showChinese is above 0.
        if (!hot.text.equals("") && database.userSet.showChinese > 0) {
            showHotTip(curHotIndex);
        } else {
            textHotView.setHidden(true);
        }

        int trackIndex = 0;
        if (forward) {
            if (hot.enTrack >= 0)
            {
                FLOAT_POINT track = database.getWaveTrack(hot.soundFile, hot.enTrack);
                if(track == null){
                    advancePlayback();
                    return;
                }
                seekPosition = (int) (track.pointX * 1000); // seek 毫秒
                stopPosition = (int) (track.pointY * 1000); // stop 毫秒
            } else {
                seekPosition = stopPosition = 0;
            }
            trackIndex = hot.enTrack;
        } else {
            if (hot.chTrack >= 0) {
                FLOAT_POINT track = database.getWaveTrack(hot.soundFile, hot.chTrack);
                if(track == null){
                    advancePlayback();
                    return;
                }
                seekPosition = (int) (track.pointX * 1000); // seek 毫秒
                stopPosition = (int) (track.pointY * 1000); // stop 毫秒
            } else {
                seekPosition = stopPosition = 0;
            }
            trackIndex = hot.chTrack;
        }

        // 显示播放的起始位置和结束位置
        if (GlobalCache.trialMode) {
            showHint(String.format("%s[%d]%.2f-%.2f", hot.soundFile, trackIndex, (float) seekPosition / 1000, (float) stopPosition / 1000));
        }
        audioPlayer.stop();
        // The same file is only re-ranged unless isHwpTermCtrl is true; otherwise the name
        // "bookId_soundFile" is resolved through getSoundFileName and loaded with the range
        // preset.
        if (lastAudioName.equals(hot.soundFile) && !database.isHwpTermCtrl()) {
            audioPlayer.playRange(seekPosition, stopPosition);
        } else {
            audioPlayer.seekPosition = seekPosition;
            audioPlayer.stopPosition = stopPosition;
            String soundName = String.format("%s_%s", database.getBookId(), hot.soundFile);
            soundName = database.getSoundFileName(soundName);
            audioPlayer.playFileOrResource(anUtils.resourcePath, soundName);
            lastAudioName = hot.soundFile;
        }
    }

    // 处理定时器回调
    void onStartPlay() {
        logDebug("onStartPlay");
        if (database.retryCount == 0) return;
        if (hotInfos[curHotIndex].soundFile.equals("")) curHotIndex = findNextHotIndex();
        playHotAudio(curHotIndex, playFromStart);
    }

    void advancePlayback() {//  播放下一段音频的逻辑
        // The user mode decides what follows a finished segment: the single-sentence mode,
        // continuous play on the page, or listen-write across pages.
        int userMode = database.getUserMode();
        // 复读范围的最后一句播完后,回到复读起始句或下一个重点句
        if (userMode == LocalDatabase.MODE_LISTEN_WRITE && repeatSet.repeatMode == REPEAT_ACTIVE) {
            if (database.currentPage == repeatSet.endPage && curHotIndex == repeatSet.endIndex) {
                // The range has ended only when the last sentence's final segment has played. In
                // readMode 1 that is the second half (playFromStart already false). In readMode 0,
                // or when there is no Chinese track, it is the first and only segment.
                if ( (readMode == 1 && !playFromStart)
                        || ((readMode == 0 || hotInfos[curHotIndex].chTrack < 0) && playFromStart) ) {
                    // markPlayMode 0 replays the same range; its start page is loaded first when
                    // needed.
                    if (markPlayMode == 0) {
                        // 不在起始页时,需要先转换到起始页
                        if (database.currentPage != repeatSet.startPage) {
                            // curHotIndex is set after loadLesson because loadPage resets it to 0;
                            // loadPage then schedules MSG_START_PLAY, and onStartPlay plays from
                            // this start sentence.
                            loadLesson(repeatSet.startPage);
                            // 设置播放的起始位置
                            playFromStart = true;
                            curHotIndex = repeatSet.startIndex; // 设置起始句下标
                        } else {
                            jumpToRepeatStart();
                        }
                    } else {
                        // Moves to the next saved mark; past the last one, mode 2 stops, other
                        // modes wrap to mark 0, and with no marks at all nothing more plays.
                        markIndex++;
                        REPEAT_MARK mark = database.getRepeatMark(markIndex);
                        if (mark == null) {
                            if (markPlayMode == 2) return;
                            markIndex = 0;
                            mark = database.getRepeatMark(markIndex);
                        }
                        if (mark == null) return;
                        repeatSet.startPage = mark.startPage;
                        repeatSet.startIndex = mark.startPos;
                        repeatSet.endPage = mark.endPage;
                        repeatSet.endIndex = mark.endPos;

                        // 不在起始页时,需要先转换到起始页
                        if (database.currentPage != repeatSet.startPage) {
                            loadLesson(repeatSet.startPage);
                            playFromStart = true;
                            curHotIndex = repeatSet.startIndex;
                        } else {
                            jumpToRepeatStart();
                        }
                    }
                    return;
                }
            }
        }
        // Runs in both play modes. When readMode is 1 and the hot spot has a Chinese track,
        // playFromStart flips on each completed segment, so the two tracks alternate. The index
        // only advances after the second half has played.
        if (readMode == 1 && hotInfos[curHotIndex].chTrack >= 0) {
            playFromStart = !playFromStart;
        }
        // Single-sentence mode only goes on to the Chinese half of the same spot after the delay;
        // once playFromStart is true again the sentence is done and playback ends.
        if (userMode == LocalDatabase.MODE_LISTEN) {
            if (!playFromStart) {
                // 延时后再次播放
                database.retryCount = 1;
                // Delay between segments is 300 + playDelayUnit * 500 ms: unit 1 gives 800 ms.
                startTimer(300 + (database.userSet.playDelayUnit * 500), false, playHandler, MSG_START_PLAY);
                logDebug("timerStartPlay create 2");
            }
            return;
        } else if (userMode == LocalDatabase.MODE_CONTINUOUS_PLAY) { // 播放下一个点读区的音频文件
            curHotIndex = findNextHotIndex();
            if (curHotIndex >= hotCount)
            {
                setPlayingState(false);
                return;
            } // 当前页已经播放完
            // 延时后再次播放
            database.retryCount = 1;
            startTimer(300 + (database.userSet.playDelayUnit * 500), false, playHandler, MSG_START_PLAY);
            logDebug("timerStartPlay create 3");
        } else if (userMode == LocalDatabase.MODE_LISTEN_WRITE) { // 播放下一个点读区的音频文件
            // A stopped playback is not restarted by a completion that arrives afterwards.
            if (!isPlaying) return;
            curHotIndex = findNextHotIndex();
            if (curHotIndex >= hotCount) // 当前页已经播放完
            {
                // At the end of the page listen-write turns to the next page, whose loadPage
                // restarts playback, or stops on the last page, where the next button is hidden.
                if (btnNext.getVisibility() != View.VISIBLE) // 最后一页,关闭
                {
                    stopPlayback();
                } else // 下一页继续
                {
                    goNextPage(300);
                }
            } else {
                // 延时后再次播放
                database.retryCount = 1;
                startTimer(300 + (database.userSet.playDelayUnit * 500), false, playHandler, MSG_START_PLAY);
                logDebug("timerStartPlay create 4");
            }
        }
    }

    /**
     * Runs on the polling thread, not the UI thread, every 20 ms; exceptions are printed so the
     * loop keeps going.
     */
    void pollAudioState()// 轮询播音状态
    {
        try {
            audioPlayer.checkStopPosition(); // 检测是否该停止
            if (database.needsTouch())
            {
                database.touchActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isLoading stays true until loadPage runs at the end of the slide. On the first page, where
     * gotoPrevPage fails, the screen closes.
     */
    void goPrevPage(int newTargetScrollX) // 返回上一页
    {
        if (isLoading) return;// 页面正在加载时不处理

        isLoading = true;
        if (!database.gotoPrevPage()) {
            isPlaying = false;
            stopPlayback();
            finish();
            return;
        }
        pageTextView.showPrevPage(database.currentPage);
        pendingNextPage = false;
        targetScrollX = newTargetScrollX;

        database.retryCount = 0;

        hotView.setHidden(true);// 隐藏点读区选择框
        textHotView.setHidden(true);
        hideAllHotViews();
    }

    void goNextPage(int newTargetScrollX) // 到下一页
    {
        // An animated next page sets targetScrollX to the page width less 20 px.
        int pageSplitMaxSlideLoad = pageWidth - 20;

        if (isLoading) return;

        isLoading = true;
        // isLoading is cleared on the paywall path and when gotoNextPage fails; otherwise loadPage
        // clears it.
        if (checkPaywall(database.currentPage + 1)) // 需收费,但未收费
        {
            isLoading = false;
            return;
        }

        if (!database.gotoNextPage()) {
            isLoading = false;
            return;
        }

        hotView.setHidden(true);// 隐藏点读区选择框
        textHotView.setHidden(true);
        hideAllHotViews();

        // A paused screen cannot show the slide, so the page is drawn and loaded at once, and
        // loadPage clears isLoading.
        if (!isPaused) {
            pageTextView.showNextPage(database.currentPage);
            pendingNextPage = true;
            targetScrollX = pageSplitMaxSlideLoad;
        } else {
            showPage(database.currentPage);
            loadPage();
        }
    }

    // 打开指定页
    void loadLesson(int page)
    {
        // 检查是否收费
        if (checkPaywall(page)) {
            isLoading = false;
            return;
        }

        String imageName = database.getPageImageName(page);
        // A page image bundled as a drawable (the books that come with the app) opens too.
        if (!FileCls.fileExists(anUtils.resourcePath + imageName) && anUtils.getDrawableId(imageName) == 0) {
            showAlert("打开文件失败");
            return;
        }

        if (!database.gotoPage(page)) {
            return;
        }

        showPage(database.currentPage);// 显示页面
        hotView.setHidden(true);// 隐藏点读区选择框
        hideAllHotViews();
        loadPage(); // 重新设置控件位置
    }

    // 页码检测: 可以进入该页返回false, 需要付费时提示并返回true
    boolean checkPaywall(int page) {
        if (database.selectedTrack < 0) return false;

        if (page < database.selectedTrack) return false;

        if (database.isTrialRestricted()) {
            return false;
        }
        stopPlayback(); // 提示之前先停止播音

        showConfirmDialog("提示", "后面的课程需要付费，您确定现在去购买吗？", backClick, null);
        return true;
    }

    /**
     * Redraws the page view for the page and refreshes both page labels.
     */
    void showPage(int page) {
        pageTextView.setPage(page);
        pageTextView.invalidate();// 重新绘制
        updatePageLabels(page);
    }

    // 长按点读区时从该点读区开始播音
    void onLongPressCheck() {
        if (this.touchDownTime == 0) return;

        // 从触控的坐标查找区域
        CGPoint pt = makePoint(touchDownX, touchDownY);
        int hotIndex = findHotAt(pt.x, pt.y);
        if (hotIndex >= 0) {
            HOT_INFO hi = hotInfos[hotIndex];
            // 不是mp3文件的点读区不播音
            if (hi.soundFile.indexOf(".mp3") < 0)
                return;
            else {
                curHotIndex = hotIndex;
                startPlayback();
            }
        }
    }

    public CGPoint makePoint(float x, float y) {
        return new CGPoint(x, y);
    }

    // 触摸按下时设定一次长按计数器
    public boolean onTouchDown(int x, int y) {
        lastTouchX = x;

        touchDownX = x;
        touchDownY = y;
        touchDownTime = System.currentTimeMillis();
        CGPoint pt = makePoint(x, y);

        if (Math.abs(x - touchDownX) > 20) return false;

        // 查找坐标所在的点读区
        int hotIndex = findHotAt(pt.x, pt.y);
        if (hotIndex < 0) return false; // 未点击语音区域
        HOT_INFO hi = hotInfos[hotIndex];
        // 非语音文件只需要显示点击的区域即可
        if (hi.soundFile.indexOf(".mp3") < 0) {
            showHotPreview(hotIndex);
            return true;
        }

        if (this.repeatSet.repeatMode == REPEAT_OFF) {// 按下时设定一次长按计数器
            startTimer(1000, false, playHandler, MSG_LONG_PRESS_CHECK);
        }
        return true;
    }

    // 点读区拖动事件处理(Move)
    public boolean onTouchMove(int x, int y) {
        if ((x - touchDownX) > 50) {// 向右移动
            lastTouchX = x;
            database.retryCount = 0;
            stopPlayback();
            goPrevPage(40);
            if (repeatSet.repeatMode == REPEAT_ACTIVE) {
                repeatSet.repeatMode = REPEAT_OFF;
                updateRepeatButton(repeatSet.repeatMode);
            }
        } else if ((x - lastTouchX) < -50) {// 向左移动
            lastTouchX = x;
            // 最后一页不能再向后翻
            if (btnNext.getVisibility() != View.VISIBLE && btnPrev.getVisibility() == View.VISIBLE)
                return true;
            database.retryCount = 0;
            stopPlayback();
            goNextPage(280);
            if (repeatSet.repeatMode == REPEAT_ACTIVE) {
                repeatSet.repeatMode = REPEAT_OFF;
                updateRepeatButton(repeatSet.repeatMode);
            }
        }
        return true;
    }

    // 点读区触控释放事件处理(Up)
    public boolean onTouchUp(int x, int y) {
        if (Math.abs(x - touchDownX) > 20) return false; // 移动超过一定范围
        CGPoint pt = makePoint(x, y);

        if (isViewVisible(binding.setLayout)) {
            // 隐藏设置面板,之后仍然检测背后的点读区域
            setViewVisible(binding.setLayout, false);
        }

        int hotIndex = findHotAt(pt.x, pt.y); // 查找坐标在哪个区域
        if (hotIndex >= 0) {
            HOT_INFO hi = hotInfos[hotIndex];
            if (hi.soundFile.indexOf(".mp3") < 0) {// 非语音点读区,内容是页码
                showHotPreview(hotIndex);
                // A spot without an mp3 holds a page number in soundFile, and the tap opens that
                // page.
                int pn = StrCls.parseIntOrZero(hotInfos[hotIndex].soundFile);// 跳转到该页
                loadLesson(pn);
                return true;
            }
            curHotIndex = hotIndex;
            // 拾取复读起始句
            if (this.repeatSet.repeatMode == REPEAT_PICK_START) {
                repeatSet.repeatMode = REPEAT_PICK_END;
                repeatSet.startPage = database.currentPage;
                repeatSet.startIndex = hotIndex;
                showHotPreview(hotIndex);
                showHint("请选择结束句");
                return true;
            }
            if (this.repeatSet.repeatMode == REPEAT_PICK_END) {// 拾取复读结束句
                markPlayMode = 0;
                repeatSet.repeatMode = REPEAT_ACTIVE; // 进入复读状态
                repeatSet.endPage = database.currentPage;
                repeatSet.endIndex = hotIndex;
                highlightRepeatRange();

                showHint("");
                showConfirmDialog("提示", "是否确定要把这段复读语句标记为重点句？", confirmRepeatClick, cancelRepeatClick);
                return true;
            }
            long now = System.currentTimeMillis();

            // touchDownTime is read in milliseconds, so a press of up to a second is a tap; a
            // longer one has started continuous play (onLongPressCheck). A tap plays one sentence
            // without continuous mode; only MODE_CONTINUOUS_PLAY keeps the play button in its
            // playing state.
            if (touchDownTime == 0 || now - touchDownTime <= 1000) {
                if (database.getUserMode() == LocalDatabase.MODE_CONTINUOUS_PLAY) {
                    setPlayingState(true);
                } else
                {
                    setPlayingState(false);
                }
                database.setUserMode(database.userSet.defaultMode);
                playFromStart = true;
                playHotAudio(hotIndex, true);
                database.retryCount = 1; // 播音一次
            }
            moveCount = 0; // 点击的是点读区,点击空白次数归零
            touchDownTime = 0;
            return true;
        }

        if (isViewVisible(binding.markList) || isViewVisible(binding.categoryList)) {
            // 隐藏目录和重点句列表,本次点击不生效
            setViewHidden(binding.markList, true);
            setViewHidden(binding.categoryList, true);
            touchDownTime = 0;
            return false;
        }

        // 显示顶部和底部栏
        if (pt.y < 200 && !edgeSwipeLocked) {
            showTopBar(true);
        } else if (pt.y > anUtils.inputHeight - 200 && !edgeSwipeLocked) {
            showBottomBar(true);
        } else if (pt.y > 100 && pt.y < anUtils.inputHeight - 100) {
            moveCount++;
            if (moveCount >= 3)// 在空白位置点击达到3次
            {
                // 强制显示点读区框
                showAllHotViews();
            }
        }
        touchDownTime = 0;
        return false;
    }

    // 跳到复读起始句开始播放
    void jumpToRepeatStart() {
        if (database.currentPage != repeatSet.startPage) {
            loadLesson(repeatSet.startPage);
        }
        // 设置播放的起始位置
        curHotIndex = repeatSet.startIndex;
        startPlayback();
    }

    /**
     * Builds the category adapter once and shows the list; later presses only toggle it.
     */
    private void showCategoryList() {
        categoryAdapter = new SimpleAdapter(this, categoryItemClick);
        binding.categoryList.setAdapter(categoryAdapter);
        binding.categoryList.setLayoutManager(new LinearLayoutManager(this));
        binding.categoryList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        fillCategoryList();
        binding.categoryList.setVisibility(View.VISIBLE);
        binding.categoryList.bringToFront();
    }

    // 填充目录列表
    public void fillCategoryList() {
        List<LESSON_INFO> lessonList = new ArrayList<>();
        int count = database.loadLessons(lessonList);
        String info;
        for (int i = 0; i < count; i++) {
            LESSON_INFO lesson = lessonList.get(i);
            info = lesson.name + " " + lesson.subName;
            String pageLabel = database.getPageLabel(lesson.page);
            categoryAdapter.addLessonItem(info.trim(), String.format("[%s]", pageLabel), lesson.page);
            for (int k = 0; k < lesson.parts.size(); k++) {
                String partName = lesson.parts.get(k).title + " " + lesson.parts.get(k).name;
                int pn = lesson.parts.get(k).startPage;
                pageLabel = database.getPageLabel(pn);
                categoryAdapter.addLessonItem(partName.trim(), String.format("[%s]", pageLabel), pn);
            }
        }
    }

    // 重点句列表初始化
    private void showMarkList() {
        markAdapter = new SimpleAdapter(this, markItemClick);
        binding.markList.setAdapter(markAdapter);
        binding.markList.setLayoutManager(new LinearLayoutManager(this));
        binding.markList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        fillMarkList();
        binding.markList.setVisibility(View.VISIBLE);
        binding.markList.bringToFront();
    }

    // 填充重点句列表
    public void fillMarkList() {
        List<String> labels = new ArrayList<>();
        labels.clear();
        int count = database.getRepeatMarkLabels(labels);
        for (int i = 0; i < count; i++) {
            markAdapter.addMarkItem(labels.get(i), i);
        }
    }

    /**
     * Moves the view's translation from the start to the end point, with both axes animated over
     * the same duration.
     */
    private void animateFromTo(View imageView, float startX, float startY, float endX, float endY, int milliseconds) {
        float[] valuesX = {startX, endX};
        translationXAnimator = ObjectAnimator.ofFloat(imageView, "translationX", valuesX);
        translationXAnimator.setDuration(milliseconds);

        float[] valuesY = {startY, endY};
        translationYAnimator = ObjectAnimator.ofFloat(imageView, "translationY", valuesY);
        translationYAnimator.setDuration(milliseconds);

        translationXAnimator.start();
        translationYAnimator.start();
    }

    /**
     * Same as animateFromTo but always starts from translation 0, the view's laid-out position.
     */
    private void animateTo(View imageView, float x, float y, int duration) {
        float startX = 0;
        float endX = x;

        float[] valuesX = {startX, endX};
        translationXAnimator = ObjectAnimator.ofFloat(imageView, "translationX", valuesX);
        translationXAnimator.setDuration(duration);

        float startY = 0;
        float endY = y;

        float[] valuesY = {startY, endY};
        translationYAnimator = ObjectAnimator.ofFloat(imageView, "translationY", valuesY);
        translationYAnimator.setDuration(duration);

        translationXAnimator.start();
        translationYAnimator.start();
    }

    void layoutHotView(HotView hv, float x, float y, float width, float height) {
        hv.setBounds(x, topBarHeight + y, width, height); // y 坐标加上顶部栏高度
    }

    /**
     * Polls the player for the life of the screen: sleeps 20 ms, checks stopped again so a stop
     * during the sleep skips the last poll, then calls pollAudioState.
     */
    class PollingTask implements Runnable {
        /**
         * Written by stop() from the UI thread (onDestroy) and read by the polling thread.
         */
        private volatile boolean stopped = false;

        public PollingTask() {
        }

        @Override
        public void run() {
            try {
                while (!stopped) {
                    sleepQuietly(20);
                    if (stopped) return;
                    pollAudioState();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void stop() {
            stopped = true;
        }

        private void sleepQuietly(int millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException ie) {
                // An interrupt is only printed; the stopped flag is what ends the loop.
                ie.printStackTrace();
            }
        }
    }

    void refreshFullScreen() {
    }

    /**
     * Switch images exist for 2 and 4 options; other counts get an empty string.
     */
    String getSwitchImages(int count) {
        if (count == 2) return "switch2_0.png,switch2_1.png";
        if (count == 4) return "switch4_0.png,switch4_1.png,switch4_2.png,switch4_3.png";
        return "";
    }

    void logDebug(String line) {
    }

    /**
     * Each row is kept as a "title|page|tag" string, such as "Lesson 1|[5]|12"; binding splits it
     * into three padded parts, shows the first two and puts the third on the row as its tag, which
     * the click listener parses.
     */
    class SimpleAdapter extends RecyclerView.Adapter<SimpleViewHolder> {

        private List<String> items;
        private LayoutInflater inflater;

        private View.OnClickListener itemClickListener;

        public SimpleAdapter(Context context, View.OnClickListener itemClickListener) {
            items = new ArrayList<>();
            this.inflater = LayoutInflater.from(context);
            this.itemClickListener = itemClickListener;
        }

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.simple_item, parent, false);
            return new SimpleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SimpleViewHolder holder, int position) {
            String item = items.get(position); // {title}|{page}|{nextpage}
            String[] parts = StrCls.splitPadded(item, "|", 3);
            holder.textTitle.setText(parts[0]);
            // The tag goes on the title as well as on the row; clicks are read from the row.
            holder.textTitle.setTag(parts[2]);

            holder.textPage.setText(parts[1]);
            holder.itemView.setTag(parts[2]);

            // The click listener is set again on each bind because views are reused for other
            // rows.
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onClick(v);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void addLessonItem(String title, String pageNo, int nextPage) {
            items.add(String.format("%s|%s|%d", title, pageNo, nextPage));
        }

        /**
         * Example: markName "Unit 2" and index 3 give "Unit 2||3".
         */
        public void addMarkItem(String markName, int markIndex) {
            // Mark rows leave the page column empty and tag their index in the saved marks, which
            // markItemClick passes to onMarkItemSelected.
            items.add(String.format("%s||%d", markName, markIndex));
        }
    }

    /**
     * Holds the title and page text views of one simple_item row.
     */
    class SimpleViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle;
        TextView textPage;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.textTitle);
            textPage = itemView.findViewById(R.id.textPage);
        }
    }
}
