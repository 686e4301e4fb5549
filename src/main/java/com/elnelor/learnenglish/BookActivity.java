/*
 * Shows one book's lesson list, works out which lessons are unlocked from the book's access state,
 * and sends each tap to reading, word study or a test, downloading the needed files first.
 * onCreate loads the book, its UI info and its lessons, then refreshLessonLocks marks an unlocked
 * prefix of lessons before ListViewAdapter builds every row view once. A tap goes through
 * isLessonLocked and then prepareLessonAccess, which writes a download list and asks HttpUpdate to
 * check it. A true result lets the caller open the target at once; otherwise the target waits in
 * pendingTarget or pendingFileName. downloadHandler handles the HttpUpdate messages and a
 * repeating timer message, starts the transfer, shows its percentage and, on MSG_FINISHED_ALL,
 * opens whatever was pending.
 */
package com.elnelor.learnenglish;

import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnelor.common.DebugCls;
import com.elnelor.common.FileCls;
import com.elnelor.common.HttpUpdate;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.data.BaseDB;
import com.elnelor.data.ExamDatabase;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.KeyData;
import com.elnelor.data.LocalDatabase;
import com.elnelor.data.SyncClient;
import com.elnelor.struct.LESSON_INFO;
import com.elnelor.struct.PART_INFO;
import com.elnelor.struct.UI_INFO;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on fsActivity helpers such as openActivity, showAlert, showProgress, startTimer and
 * setViewVisible throughout, and binds all shared data objects from GlobalCache in onCreate.
 */
public class BookActivity extends fsActivity {

    // Message IDs
    private static final int MSG_DOWNLOAD_PROGRESS = 2;

    // Activity result request codes
    private static final int REQUEST_REFRESH_LESSONS = 2;

    // Constants
    public static   int bookTypeFlag = 0;
    public static   int dialogStyleFlag = 1;
    public static int defaultLessonMode = 2;
    private static final int DEFAULT_PAGE_STEP = 1;

    // Data collections
    List<LESSON_INFO> lessonList = new ArrayList<LESSON_INFO>();
    /**
     * Built once in setupLessonList; clearLessonSelection reaches the row views through it, so it
     * must exist before onResume unlocks lessons.
     */
    private ListViewAdapter lessonAdapter;

    // State
    int downloadPercent;
    /**
     * downloadPercent, downloadLastPercent and downloadStartTime are reset by beginLessonDownload
     * each time a transfer starts.
     */
    int downloadLastPercent = 0;
    long downloadStartTime = 0;
    /**
     * Set from the return value of loadLessons; every loop over lessonList and the adapter's row
     * array use this count rather than the list size, so the two must agree.
     */
    int lessonCount;
    String currentUnitName;
    /**
     * True when either the book or its level can be accessed; set in onCreate and recomputed in
     * onResume, and it decides between opening the pay file directly and building a trial download
     * list.
     */
    boolean hasFullAccess;
    boolean isFavorite;

    // Network clients
    HttpUpdate httpUpdater;
    SyncClient syncClient;

    // UI Components
    private ListView lessonListView;
    Button btnBack;
    Button btnFavorite;
    ImageView imgHomeHint;
    Button btnRandTest;
    Button btnErrTest;
    Button btnScanPay;
    Button btnBalance;
    Button btnTaobao;
    Button btnEnterPage;
    Button btnWord;
    LinearLayout bottomBar;
    ConstraintLayout helpView;
    TextView helpTitle;
    Button helpPlay;
    /**
     * Set by beginLessonDownload and cleared by onDownloadFinished; while it is set, the word,
     * test and row word buttons ignore taps and the timer message refreshes the percentage.
     */
    boolean isDownloading;
    /**
     * A non-empty value marks the running download as a help video, so onDownloadFinished plays
     * that file instead of dispatching pendingTarget; downloadLessonFile clears it so a later
     * lesson download is not taken for a video.
     */
    String pendingFileName = "";
    /**
     * Written only in prepareLessonAccess and read only in onDownloadFinished.
     */
    int pendingTarget;

    // Debug and database helpers
    DebugCls debugLogger;
    LocalDatabase localDatabase;
    ExamDatabase examDatabase;
    KeyData keyData;

    // Download progress handler
    public Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // On MSG_UP_TO_DATE, onDownloadProgress starts the transfer only if the updater
                // reports files still needed and a positive total size.
                if (msg.what == HttpUpdate.MSG_UP_TO_DATE) {
                    onDownloadProgress();
                } else if (msg.what == HttpUpdate.MSG_FINISHED_ALL) {
                    onDownloadFinished();
                } else if (msg.what == HttpUpdate.MSG_FILE_OK) {
                    showDownloadPercent();
                } else if (msg.what == MSG_DOWNLOAD_PROGRESS) {
                    // The timer fires whatever the state, so this guard leaves the progress text
                    // alone until beginLessonDownload has set isDownloading.
                    if (httpUpdater != null && isDownloading) {
                        int percent = httpUpdater.updatePercent();
                        updateProgressMessage(String.format("正在下载[%d%%]...", percent));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    // Click listeners
    View.OnClickListener openAccountListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Used as the confirm action of the device-binding prompt shown in onResume.
                openActivity(AccountActivity.class, 0);
            } catch (Exception e) {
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

    View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The flag is flipped first and put back if addFavorite refuses; that path returns
                // before updateFavoriteIcon, so a rejected add leaves both flag and icon
                // unchanged.
                isFavorite = !isFavorite;
                if (isFavorite) {
                    if (!localDatabase.addFavorite(localDatabase.getBookId())) {
                        showAlert("首页最多能放置2个课本");
                        isFavorite = false;
                        return;
                    }
                    // A successful add also records the book among the user's books with the
                    // current access state, and the home hint is hidden because the book is now on
                    // the home page.
                    localDatabase.addMyBook(localDatabase.getBookId(), hasFullAccess);
                    imgHomeHint.setVisibility(Button.INVISIBLE);
                } else {
                    localDatabase.removeFavorite(localDatabase.getBookId());
                }
                updateFavoriteIcon(isFavorite);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    View.OnClickListener scanPayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int orderCode = StrCls.setBit(0, GlobalCache.localDb.bookIndex, 1);
                openActivityWithParams(ScanPayActivity.class, 1, StrCls.intToString(orderCode), "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    View.OnClickListener balanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (localDatabase.isLoggedIn())
                    showAlert("余额购买必须登录会员帐号才能进入购买。");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Bound to btnTaobao in onCreate; it opens AboutActivity with request code 1.
     */
    View.OnClickListener aboutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                openActivity(AboutActivity.class, 1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    View.OnClickListener part2ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Row buttons carry their lesson index as an Integer tag set in the adapter; the
                // index is read back through its text form.
                int lessonIndex = StrCls.parseIntOrZero(v.getTag().toString());
                if (isLessonLocked(lessonIndex))
                    return;

                // This listener is only attached when part2Title is non-empty, and the adapter
                // fills part2Title only when the lesson has at least two parts, so parts.get(1)
                // below is in range.
                LESSON_INFO lesson = lessonList.get(lessonIndex);
                // In trial-restricted mode no download is prepared; the lesson's words are
                // selected by name and the word page opens directly.
                if (localDatabase.isTrialRestricted()) {
                    localDatabase.findLessonByName(lesson.name);
                    openWordPage();
                } else if (prepareLessonAccess(lessonIndex))
                    openReadPage(lesson.parts.get(1).startPage);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    View.OnClickListener enterPageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Reopens the page stored under LastPage for this book, with 0 when none is
                // stored; this path goes straight to openReadPage without a lock check or download
                // step.
                int lastPage = localDatabase.getAccountInt("LastPage", localDatabase.getBookId(), 0);
                openReadPage(lastPage);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    View.OnClickListener lessonWordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Clicks are ignored while a download is running, so pendingTarget and the
                // list file are not replaced part-way through.
                if (isDownloading)
                    return;

                int lessonIndex = StrCls.parseIntOrZero(v.getTag().toString());
                if (isLessonLocked(lessonIndex))
                    return;

                LESSON_INFO lesson = lessonList.get(lessonIndex);
                // The word page and its download go ahead only when findLessonByName reports a
                // match. prepareLessonAccess(-1) queues the word files, and if it returns true the
                // page opens now; otherwise onDownloadFinished opens it after the transfer.
                boolean wordCopied = localDatabase.findLessonByName(lesson.name);
                if (wordCopied) {
                    if (prepareLessonAccess(-1))
                        openWordPage();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    View.OnClickListener wordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (isDownloading)
                    return;

                // Math books send this button to ExamBookActivity instead of the word page.
                if (localDatabase.isMathBook()) {
                    openExamBook();
                    return;
                }

                // The book-wide word list is looked up under the lesson name Word, then handled
                // the same way as a per-lesson word tap.
                String wordLessonName = "Word";
                boolean wordCopied = localDatabase.findLessonByName(wordLessonName);
                if (wordCopied) {
                    if (prepareLessonAccess(-1))
                        openWordPage();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    void openExamBook() {

        openActivity(ExamBookActivity.class, 0);

    }

    View.OnClickListener randTestClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (isDownloading)
                    return;

                String bookId = localDatabase.getBookId();

                // Checking only the last lesson is enough: refreshLessonLocks unlocks a prefix of
                // the list, so an unlocked last lesson means every lesson is unlocked and the test
                // can cover the whole book.
                int allLessonTracks = lessonCount - 1;
                if (isLessonLocked(allLessonTracks))
                    return;

                // When this returns false the steps below are skipped; if the transfer later
                // finishes, onDownloadFinished performs the same openWordBook and questMode setup
                // for code -2.
                if (!prepareLessonAccess(-2))
                    return;

                if (!localDatabase.openWordBook(bookId)) {
                    showAlert("openWordConfig failed");
                    return;
                }
                localDatabase.questMode = LocalDatabase.DEFAULT_ORDER;
                openActivity(TestReadyActivity.class, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    View.OnClickListener errTestClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (isDownloading)
                    return;

                String bookId = localDatabase.getBookId();

                // Same whole-book gate and flow as the random test, but with pending code -3 and
                // the error-review question mode.
                int allLessonTracks = lessonCount - 1;
                if (isLessonLocked(allLessonTracks))
                    return;

                if (!prepareLessonAccess(-3))
                    return;

                if (!localDatabase.openWordBook(bookId)) {
                    showAlert("openWordConfig failed");
                    return;
                }
                localDatabase.questMode = LocalDatabase.MODE_REVIEW_ERROR;
                openActivity(TestReadyActivity.class, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    View.OnClickListener helpPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The configured value is either an address handed to openUrl or, when it contains
                // downhttp, a video: replacing downhttp with http gives the download address, and
                // its file name is looked up in resourcePath.
                String helpUrl = localDatabase.getMainConfig("helpunlock", "android", "");
                // 如果变量helpUrl不包含downhttp，则跳转到此help地址
                if (!StrCls.contains(helpUrl, "downhttp")) {
                    openUrl(helpUrl);
                }
                else {
                    helpUrl = helpUrl.replaceAll("downhttp", "http");
                    String downloadFile = FileCls.getFileName(helpUrl);
                    // pendingFileName is set even when the file already exists, so any later
                    // onDownloadFinished takes the video branch until downloadLessonFile clears
                    // it.
                    pendingFileName = FileCls.getFileName(helpUrl);

                    // 如果文件不存在，则下载
                    if (!FileCls.fileExists(anUtils.resourcePath + downloadFile)) {
                        startVideoDownload(helpUrl);
                    }
                    else {
                        openActivityWithParams(VideoActivity.class, 0, "1", anUtils.resourcePath + downloadFile);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_book);
        lessonListView = findViewById(R.id.lessonList);
        btnBack = findViewById(R.id.btnBack);
        btnFavorite = findViewById(R.id.btnFavorite);
        imgHomeHint = findViewById(R.id.imgHomeHint);
        btnRandTest = findViewById(R.id.btnRandTest);
        btnErrTest = findViewById(R.id.btnErrTest);
        btnScanPay = findViewById(R.id.btnScanPay);
        btnBalance = findViewById(R.id.btnBalance);
        btnTaobao = findViewById(R.id.btnTaobao);
        btnEnterPage = findViewById(R.id.btnEnterPage);
        btnWord = findViewById(R.id.btnWord);
        bottomBar = findViewById(R.id.bottomBar);

        helpView = findViewById(R.id.helpView);
        helpTitle = findViewById(R.id.helpTitle);
        helpPlay = findViewById(R.id.helpPlay);

        btnBack.setOnClickListener(backClickListener);
        btnFavorite.setOnClickListener(favoriteClickListener);
        btnRandTest.setOnClickListener(randTestClickListener);
        btnErrTest.setOnClickListener(errTestClickListener);
        btnScanPay.setOnClickListener(scanPayClickListener);
        btnBalance.setOnClickListener(balanceClickListener);
        btnTaobao.setOnClickListener(aboutClickListener);
        btnEnterPage.setOnClickListener(enterPageClickListener);
        btnWord.setOnClickListener(wordClickListener);
        helpPlay.setOnClickListener(helpPlayClickListener);

        // These are process-wide GlobalCache instances, so getBookId below reads whichever book
        // they currently hold.
        syncClient = GlobalCache.syncClient;
        localDatabase = GlobalCache.localDb;
        examDatabase = GlobalCache.examDb;
        keyData = GlobalCache.keyData;
        debugLogger = GlobalCache.debugLog;

        String accountId = localDatabase.getBookId();
        // Access counts if either the book or its level is open to the user; onResume and
        // refreshLessonLocks repeat the same test.
        boolean isPaid = localDatabase.canAccessBook(accountId) || localDatabase.canAccessLevel(accountId);
        hasFullAccess = isPaid;
        localDatabase.openBook(accountId);

        String displayMode = "";

        // The screen shape chooses which UI set loadUiInfo reads: short screens get the ipad set,
        // tall ones iphone5 and all others iphone4s.
        if (anUtils.isShortScreen()) {
            displayMode = "ipad";
        } else if (anUtils.isTallScreen()) {
            displayMode = "iphone5";
        } else {
            displayMode = "iphone4s";
        }

        localDatabase.loadUiInfo(displayMode);

        UI_INFO ui = localDatabase.uiInfo;

        setImageBitmapById(R.id.imgBackground, ui.bookImage);

        String[] versionParts = StrCls.splitPadded(localDatabase.uiInfo.bookVersionText, ",", 3);
        setTextById(R.id.bookVerText, versionParts[0]);

        // Trial-restricted books cannot be favourites, so the button and hint are hidden.
        // Otherwise the hint shows only when this book is not a favourite and fewer than two
        // favourites exist, matching the two-book limit the favourite button enforces.
        if (localDatabase.isTrialRestricted()) {
            btnFavorite.setVisibility(Button.INVISIBLE);
            imgHomeHint.setVisibility(Button.INVISIBLE);
        } else {
            isFavorite = localDatabase.isFavorite(localDatabase.getBookId());
            updateFavoriteIcon(isFavorite);
            int bookCount = localDatabase.getFavoriteCount();

            if (isFavorite || (bookCount >= 2))
                imgHomeHint.setVisibility(Button.INVISIBLE);
            else
                imgHomeHint.setVisibility(Button.VISIBLE);
        }

        // Lessons must be loaded before refreshLessonLocks and setupLessonList, because both size
        // their work by lessonCount.
        lessonCount = localDatabase.loadLessons(lessonList);

        String lastPlayedTrackId = localDatabase.findGroupCode(localDatabase.getBookId());
        // The book config's default-page field, with 1 as the fallback, is used by
        // refreshLessonLocks as the number of lessons unlocked from the start of the list.
        int defaultPage = StrCls.parseIntOrDefault(
                localDatabase.getBookConfigField(lastPlayedTrackId, LocalDatabase.DEFAULT_PAGE_KEY), 1);

        refreshLessonLocks(defaultPage);

        setupLessonList(lessonListView);

        updateEnterPageButton();

        if (ui.wordVer) {
            // 有随机测试的情况
            btnRandTest.setVisibility(Button.VISIBLE);
            btnErrTest.setVisibility(Button.VISIBLE);
            setViewVisible(btnWord, ui.wordVer);
        } else {
            btnRandTest.setVisibility(Button.INVISIBLE);
            btnErrTest.setVisibility(Button.INVISIBLE);

            if (localDatabase.isMathBook() && ui.wordVer) {
                btnWord.setText("练习题");
                examDatabase.initialize(LocalDatabase.dataDir);
            }
            else
                btnWord.setVisibility(Button.INVISIBLE);
        }

        // The unlock-help panel appears only for books without access that are not
        // trial-restricted, only on the first launch, and only when a helpunlock address is
        // configured.
        if ((!hasFullAccess) && (!localDatabase.isTrialRestricted()) && GlobalCache.firstLaunch) {
            String helpUrl = localDatabase.getMainConfig("helpunlock", "android", "");
            boolean visible = helpUrl.length() > 0;
            setViewVisible(helpView, visible);
        } else {
            setViewVisible(helpView, false);
        }

        // The purchase bar shows only while the book lacks full access; onResume hides it once
        // access appears.
        setViewVisible(bottomBar, !hasFullAccess);
        // Starts the repeating MSG_DOWNLOAD_PROGRESS message, with interval argument 100, that
        // refreshes the download percentage while isDownloading is set.
        startTimer(100, true, downloadHandler, MSG_DOWNLOAD_PROGRESS);
        btnBalance.setVisibility(Button.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Access is re-read on every resume, so access gained in another activity unlocks all rows
        // without rebuilding the list; only the true branch changes any state here.
        boolean isPaid = localDatabase.canAccessBook(localDatabase.getBookId()) ||
                localDatabase.canAccessLevel(localDatabase.getBookId());
        hasFullAccess = isPaid;

        if (hasFullAccess) {
            localDatabase.selectedTrack = -1;
            clearLessonSelection();
            helpView.setVisibility(Button.INVISIBLE);
            bottomBar.setVisibility(Button.INVISIBLE);
        }

        // 已登录但帐号未绑定当前设备时提醒绑定
        if (!localDatabase.isTrialRestricted())
        {
            // The bind prompt appears only for a logged-in account, outside trial restriction,
            // that is not bound to this device but can access the book under its device id;
            // confirming opens AccountActivity.
            if (localDatabase.isLoggedIn() && (!localDatabase.isCurrentAccountBound()) &&
                    localDatabase.canAccessBook(localDatabase.getBookId(), localDatabase.account.deviceId)) {
                showConfirmDialog("提示",
                        "你的会员帐号还未绑定设备，现在去绑定当前设备吗?。",
                        openAccountListener, null);
            }
        }
    }

    /**
     * Sets each lesson's locked flag and the database's selectedTrack and wordLimit. With access,
     * every lesson opens and both limits become -1. Otherwise the first defaultPage lessons open;
     * wordLimit becomes the first locked lesson's index, and selectedTrack becomes its page,
     * capped at the first lesson's page plus 10. Example: pages 4, 20, 36 with defaultPage 1 give
     * wordLimit 1 and selectedTrack min(20, 14) = 14. If nothing is locked, both limits become 1.
     * The path without access reads lessonList.get(0), so it needs at least one lesson.
     */
    void refreshLessonLocks(int defaultPage) {
        // 显示可以播放和学习的课程
        boolean isPaid = localDatabase.canAccessBook(localDatabase.getBookId()) ||
                localDatabase.canAccessLevel(localDatabase.getBookId());

        if (isPaid) {
            for (int i = 0; i < lessonCount; i++) {
                LESSON_INFO lesson = lessonList.get(i);
                lesson.locked = false;
            }
            localDatabase.selectedTrack = -1;  // 允许播放全部课文
            localDatabase.wordLimit = -1;
            localDatabase.addMyBook(localDatabase.getBookId(), true, true);
            return;
        }

        for (int i = 0; i < lessonCount; i++) {
            LESSON_INFO lesson = lessonList.get(i);
            lesson.locked = true;
        }

        // 允许播放试用课程
        for (int i = 0; i < lessonCount; i++) {
            if (i < defaultPage)
                lessonList.get(i).locked = false;
        }

        int lastAllowPage = lessonList.get(0).page + 10;

        // 找到第一个锁定的课程，记录其页码和序号
        for (int i = 0; i < lessonCount; i++) {
            LESSON_INFO lesson = lessonList.get(i);

            if (lesson.locked) {
                localDatabase.selectedTrack = lesson.page;

                if (localDatabase.selectedTrack > lastAllowPage)
                    localDatabase.selectedTrack = lastAllowPage;

                localDatabase.wordLimit = i;
                return;
            }
        }

        localDatabase.wordLimit = 1;
        localDatabase.selectedTrack = 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_REFRESH_LESSONS) {
            updateEnterPageButton();
        }
    }

    /**
     * Unlocks every lesson and hides each row's lock icon; the rows are prebuilt views, so
     * changing locked alone would not change what is shown.
     */
    void clearLessonSelection() {
        for (int i = 0; i < lessonCount; i++) {
            lessonAdapter.setLockVisible(i, false);
            LESSON_INFO lesson = lessonList.get(i);
            lesson.locked = false;
        }
    }

    /**
     * The resume button shows only when the saved page lies past the first lesson's start. For
     * example, a first lesson on page 5 and LastPage 12 show the label for page 12, while the
     * default 0 hides the button.
     */
    void updateEnterPageButton() {
        int lastPage = localDatabase.getAccountInt("LastPage", localDatabase.getBookId(), 0);
        if (lastPage > lessonList.get(0).page) {
            String pageLabel = localDatabase.getPageLabel(lastPage);
            btnEnterPage.setText(pageLabel);
            btnEnterPage.setVisibility(Button.VISIBLE);
        } else {
            btnEnterPage.setVisibility(Button.INVISIBLE);
        }
    }

    void updateFavoriteIcon(boolean isHighlight) {
        if (isHighlight)
            setBackgroundRes(R.id.btnFavorite, R.drawable.word_mark_p);
        else
            setBackgroundRes(R.id.btnFavorite, R.drawable.word_mark_n);
    }

    // Adapter for lesson list
    public class ListViewAdapter extends BaseAdapter {
        int lastClickPosition;
        /**
         * Every row view is built in the constructor and kept here, and getView ignores
         * convertView and returns the stored view, so later lock changes must go through
         * setLockVisible. The array is sized by lessonCount when the adapter is created, so
         * loadLessons must run first.
         */
        View[] itemViews = new View[lessonCount];

        /**
         * Chinese books always use the Chinese row. Otherwise listMode 1, taken from
         * uiInfo.layoutType, gives the two-part row filled only from the parts that exist, and any
         * other value gives the plain row with an icon.
         */
        public ListViewAdapter(int listMode) {
            for (int i = 0; i < itemViews.length; i++) {
                LESSON_INFO lesson = lessonList.get(i);
                if (localDatabase.isChineseBook()) {
                    itemViews[i] = createChineseLessonView(lesson.name, localDatabase.getPageLabel(lesson.page),
                            lesson.locked, lesson.hasWord, i);
                } else if (listMode == 1) {
                    String name = lesson.name + " " + lesson.subName;
                    String part1Name = "";
                    String part2Name = "";
                    if (lesson.parts.size() > 0) {
                        PART_INFO part1 = lesson.parts.get(0);
                        part1Name = String.format("%s %s", part1.title, part1.name);
                    }

                    if (lesson.parts.size() > 1) {
                        PART_INFO part2 = lesson.parts.get(1);
                        part2Name = String.format("%s %s", part2.title, part2.name);
                    }
                    itemViews[i] = createPartLessonView(name, part1Name, part2Name,
                            localDatabase.getPageLabel(lesson.page), lesson.locked, lesson.hasWord, i);
                } else {
                    String name = lesson.name + " " + lesson.subName;
                    itemViews[i] = createLessonView(name, localDatabase.getPageLabel(lesson.page),
                            lesson.image, lesson.locked, lesson.hasWord, i);
                }
            }
        }

        @Override
        public int getCount() {
            return itemViews.length;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getItem(int position) {
            return itemViews[position];
        }

        /**
         * The second-part button is wired only when part2Title is non-empty, and the word button
         * only when enableTest, the lesson's hasWord, is true. Both buttons carry the lesson index
         * as their tag.
         */
        private View createPartLessonView(String lessonTitle, String part1Title, String part2Title,
                                          String pageLabel, boolean locked, boolean enableTest, int lessonIndex) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View lessonView = inflater.inflate(R.layout.lesson_item2, null);
            ImageView lockIcon = lessonView.findViewById(R.id.imgLock);
            setViewVisible(lockIcon, locked);

            TextView lessonText = lessonView.findViewById(R.id.textTitle);
            lessonText.setText(lessonTitle);

            TextView partText = lessonView.findViewById(R.id.textPart1);
            partText.setText(part1Title);

            partText = lessonView.findViewById(R.id.textPart2);
            partText.setText(part2Title);

            if (!StrCls.isEmpty(part2Title)) {
                Button part2Button = lessonView.findViewById(R.id.btnPart2);
                part2Button.setTag(Integer.valueOf(lessonIndex));
                part2Button.setOnClickListener(part2ClickListener);
            }

            Button wordButton = lessonView.findViewById(R.id.btnWord);
            if (enableTest) {
                wordButton.setTag(Integer.valueOf(lessonIndex));
                wordButton.setOnClickListener(lessonWordClickListener);
            } else {
                wordButton.setVisibility(Button.INVISIBLE);
            }

            return lessonView;
        }

        /**
         * Rows without an icon path set the icon to GONE, which removes it from the layout. The
         * page label is shown after the word page.
         */
        private View createLessonView(String lessonTitle, String pageLabel, String iconPath,
                                      boolean locked, boolean enableTest, int lessonIndex) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View lessonView = inflater.inflate(R.layout.lesson_item, null);
            ImageView lockIcon = lessonView.findViewById(R.id.imgLock);
            setViewVisible(lockIcon, locked);
            ImageView iconImage = lessonView.findViewById(R.id.imgIcon);
            if (StrCls.isEmpty(iconPath)) {
                iconImage.setVisibility(View.GONE);
            } else {
                setImageBitmap(iconImage, iconPath);
            }

            TextView lessonText = lessonView.findViewById(R.id.textTitle);
            lessonText.setText(lessonTitle);

            TextView pageText = lessonView.findViewById(R.id.textPage);
            pageText.setText("page " + pageLabel);

            Button wordButton = lessonView.findViewById(R.id.btnWord);
            if (enableTest) {
                wordButton.setTag(Integer.valueOf(lessonIndex));
                wordButton.setOnClickListener(lessonWordClickListener);
            } else {
                wordButton.setVisibility(Button.INVISIBLE);
            }

            return lessonView;
        }

        // 中文课文
        private View createChineseLessonView(String lessonTitle, String pageLabel,
                                      boolean locked, boolean enableTest, int lessonIndex) {
            // Chinese rows show the page label in brackets and have no icon; lock and word-button
            // handling match the other row builders.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View lessonView = inflater.inflate(R.layout.lesson_item_ch, null);
            ImageView lockIcon = lessonView.findViewById(R.id.imgLock);
            setViewVisible(lockIcon, locked);

            TextView lessonText = lessonView.findViewById(R.id.textTitle);
            lessonText.setText(lessonTitle);

            TextView pageText = lessonView.findViewById(R.id.textPage);
            pageText.setText("[" + pageLabel + "]");

            Button wordButton = lessonView.findViewById(R.id.btnWord);
            if (enableTest) {
                wordButton.setTag(Integer.valueOf(lessonIndex));
                wordButton.setOnClickListener(lessonWordClickListener);
            } else {
                wordButton.setVisibility(Button.INVISIBLE);
            }

            return lessonView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return itemViews[position];
        }

        /**
         * Toggles the lock icon of a prebuilt row; INVISIBLE keeps the icon's space, so the row
         * layout does not shift.
         */
        public void setLockVisible(int position, boolean visible) {
            View lessonView = getItem(position);
            ImageView lockIcon = lessonView.findViewById(R.id.imgLock);
            if (visible)
                lockIcon.setVisibility(ImageView.VISIBLE);
            else
                lockIcon.setVisibility(ImageView.INVISIBLE);
        }
    }

    /**
     * Row taps go through onLessonItemClick, and any exception there is swallowed. The selection
     * listener does nothing, and the long-press listener returns false, so it does not consume the
     * event.
     */
    void setupLessonList(ListView lessonBox) {
        lessonBox.setAdapter(lessonAdapter = new ListViewAdapter(localDatabase.uiInfo.layoutType));
        lessonBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    onLessonItemClick(position);
                } catch (Exception ex) {
                }
            }
        });
        lessonBox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        lessonBox.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });
    }

    /**
     * Shows the purchase alert when the lesson is locked, and callers return at once on true. The
     * index must be within lessonList.
     */
    boolean isLessonLocked(int lessonIndex) {
        if (lessonList.get(lessonIndex).locked) {
            showAlert("该课程需要付费购买才能使用。");
            return true;
        }
        return false;
    }

    /**
     * Opens the book audio, resets retryCount and moves to the page before starting ReadActivity;
     * the request code lets onActivityResult refresh the resume button on return.
     */
    void openReadPage(int page) {

        try {
            localDatabase.openBookAudio(localDatabase.getBookId());
            localDatabase.retryCount = 0;
            localDatabase.gotoPage(page);
            openActivity(ReadActivity.class, REQUEST_REFRESH_LESSONS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // 打开课文或者单词
    void onLessonItemClick(int lessonIndex) {
        // Same flow as the second-part button but opening the lesson's own start page; a locked
        // row only shows the alert.
        if (isLessonLocked(lessonIndex))
            return;

        LESSON_INFO lesson = lessonList.get(lessonIndex);

        if (localDatabase.isTrialRestricted()) {
            localDatabase.findLessonByName(lesson.name);
            openWordPage();
        } else if (prepareLessonAccess(lessonIndex))
            openReadPage(lesson.page);
    }

    /**
     * Loads the word book for the current book and starts WordActivity. It is called directly from
     * taps and also as the fallback branch of onDownloadFinished.
     */
    void openWordPage() {

        localDatabase.openWordBook(localDatabase.getBookId());
        openActivity(WordActivity.class, 0);
    }

    // 返回第一个锁定课程的开始页码
    int getFirstUnlockedPage() {
        // Returns the start page of the first locked lesson, or getLastEndPage when the book has
        // full access or no lesson is locked; prepareLessonAccess uses it as the end of the
        // download range. Example: lessons on pages 4, 20 and 36 with only the first unlocked
        // return 20.
        if (hasFullAccess)
            return localDatabase.getLastEndPage();

        // 找到第一个没有打开的课程的开始页码
        for (int i = 0; i < lessonCount; i++) {
            LESSON_INFO lesson = lessonList.get(i);
            if (lesson.locked)
                return lesson.page;
        }

        return localDatabase.getLastEndPage();
    }

    /**
     * Returns true when the caller may open its target now, and trial-restricted books skip every
     * download. The pay status must be positive, or the activity alerts and finishes. With full
     * access and a lesson index, the pay file itself is checked. Otherwise unit_down.ini is
     * rebuilt from the pay files plus either a page range or the word files, and its new length is
     * passed on. On false, the target is opened only by onDownloadFinished.
     */
    boolean prepareLessonAccess(int lessonIndex) {
        if (localDatabase.isTrialRestricted())
            return true;

        String downFileName = localDatabase.getPayFilePath("pay");
        int downFileLen = localDatabase.getPayStatus("pay");
        if (downFileLen <= 0) {
            showAlert("课本配置不完整");
            finish();
            return false;
        }

        // 打开全部课文
        if (hasFullAccess && (lessonIndex >= 0)) {
            pendingTarget = lessonList.get(lessonIndex).page;
        } else {
            // 第1步: 删除旧的列表文件
            String listFileName = BaseDB.dataDir + "unit_down.ini";
            FileCls.deleteFile(listFileName);

            // 第2步: 拷贝所有pay的文件到指定的列表文件
            downFileName = "unit_down.ini";
            // downFileName is replaced by the bare list name, which downloadLessonFile passes to
            // HttpUpdate alongside BaseDB.dataDir.
            localDatabase.copyPayFiles(downFileName);

            // 第3步: 添加需要更新的文件到列表文件
            if (lessonIndex >= 0) {
                // The download range runs from the chosen lesson's start page up to the page before
                // the first locked lesson's page (copyPageRange's end is inclusive), so locked pages
                // are never listed. Locked lessons are the last ones, so an unlocked last lesson means
                // none is locked and the range ends on the book's last page.
                int maxPage = getFirstUnlockedPage();
                // Example: choosing a lesson on page 4 when the first locked lesson starts on page
                // 20 lists pages 4 to 19; with nothing locked, the range ends at getLastEndPage.
                pendingTarget = lessonList.get(lessonIndex).page;
                localDatabase.copyPageRange(downFileName, lessonList.get(lessonIndex).page,
                        lessonList.get(lessonCount - 1).locked ? maxPage - 1 : maxPage);
                currentUnitName = lessonList.get(lessonIndex).name;
            } else {
                // pendingTarget holds either a start page (0 or more) or a negative code: -1
                // for the word page, -2 for the random test and -3 for the error review.
                // onDownloadFinished dispatches on these same values, so new codes must be added
                // in both places.
                pendingTarget = lessonIndex;
                currentUnitName = "单词";
                localDatabase.copyWordFiles(downFileName, "");
            }

            // 第4步： 更新文件列表的文件大小
            downFileLen = FileCls.fileLength(BaseDB.dataDir + "unit_down.ini");
        }

        return downloadLessonFile(downFileName, downFileLen);
    }

    /**
     * Clears pendingFileName so a finished transfer is dispatched by pendingTarget rather than
     * played as a video. The updater is created on first use and then reused, and each checkUpdate
     * call passes its own root, directory, list name and length. Returns true only when
     * checkUpdate returns zero.
     */
    boolean downloadLessonFile(String fileName, int fileLength){
        pendingFileName = "";

        if (httpUpdater == null)
            httpUpdater = new HttpUpdate(
                    localDatabase.soundRoot, BaseDB.dataDir, fileName, localDatabase.updateResource, downloadHandler);

        int result = httpUpdater.checkUpdate(
                localDatabase.soundRoot, BaseDB.dataDir, fileName, fileLength);

        return result == 0;
    }

    // 下载视频文件，然后播放视频
    void startVideoDownload(String videoUrl) {
        // Writes a one-entry video_down.ini in dataDir holding the video's file name and a fixed
        // number after a bar. It then shows progress with argument 60 and checks the list against
        // the video's parent folder. The checkUpdate result is not used: the handler messages
        // drive the rest, and pendingFileName makes onDownloadFinished play the file from
        // resourcePath.
        String videoPath = FileCls.getParentPath(videoUrl);
        pendingFileName = FileCls.getFileName(videoUrl);

        String line = pendingFileName + "|14193416";
        FileCls.writeText(LocalDatabase.dataDir + "video_down.ini", line);
        int listLength = FileCls.fileLength(LocalDatabase.dataDir + "video_down.ini");

        showProgress("正在下载...", 60);

        if (httpUpdater == null)
            httpUpdater = new HttpUpdate(
                    videoPath, BaseDB.dataDir, "video_down.ini", localDatabase.updateResource, downloadHandler);

        httpUpdater.checkUpdate(
                videoPath, BaseDB.dataDir, "video_down.ini", listLength);

    }

    // 下载列表后我们可以知道下载的文件大小
    void onDownloadProgress() {
        // The progress estimate is totalSize/1024/30 in integer division: 3,072,000 gives 3000 and
        // then 100, and any total under 30,720 gives 0. Nothing starts when needDownCount or
        // totalSize is zero or less.
        try {
            if (httpUpdater.needDownCount > 0 && httpUpdater.totalSize > 0) {
                int totalSeconds = httpUpdater.totalSize / 1024 / 30;
                beginLessonDownload(totalSeconds);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the progress dialog before starting the updater, then sets isDownloading so taps are
     * ignored and the timer branch starts refreshing the percentage.
     */
    void beginLessonDownload(int maxSeconds) {
        showProgress("正在下载课本[0%]", maxSeconds);
        httpUpdater.start();   // 开始下载

        isDownloading = true;
        downloadPercent = 0;
        downloadLastPercent = 0;
        downloadStartTime = System.currentTimeMillis();
    }

    /**
     * Always closes the progress dialog and clears isDownloading first. A pending video takes
     * priority and returns early, which skips the status update at the end. Otherwise
     * pendingTarget chooses the target: a page of 0 or more opens the reader, -2 and -3 open the
     * test setup with their question modes, and any other negative value opens the word page. If
     * an exception occurs, the dialog is hidden again.
     */
    void onDownloadFinished() {
        try {
            updateProgressMessage("下载完成");
            hideProgress();
            isDownloading = false;
            if (!StrCls.isEmpty(pendingFileName)) {
                openActivityWithParams(VideoActivity.class, 0, "1", anUtils.resourcePath + pendingFileName);
                return;
            } else {
                if (pendingTarget >= 0) {
                    localDatabase.openBookAudio(localDatabase.getBookId());
                    openReadPage(pendingTarget);
                } else if (pendingTarget == -2) {
                    localDatabase.openWordBook(localDatabase.getBookId());
                    localDatabase.questMode = LocalDatabase.DEFAULT_ORDER;
                    openActivity(TestReadyActivity.class, 0);
                } else if (pendingTarget == -3) {
                    localDatabase.openWordBook(localDatabase.getBookId());
                    localDatabase.questMode = LocalDatabase.MODE_REVIEW_ERROR;
                    openActivity(TestReadyActivity.class, 0);
                } else {
                    openWordPage();
                }
            }
            // 修改课本状态
            localDatabase.onStatusChanged(localDatabase.getBookId());
            localDatabase.addMyBook(localDatabase.getBookId(), hasFullAccess);
        } catch (Exception ex) {
            ex.printStackTrace();
            hideProgress();
        }
    }

    /**
     * Called on MSG_FILE_OK; it uses the same text format as the timer branch, so both refresh
     * paths show identical text.
     */
    void showDownloadPercent() {
        int nowPercent = httpUpdater.updatePercent();
        updateProgressMessage(String.format("正在下载[%d%%]...", nowPercent));
    }
}
