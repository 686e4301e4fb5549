/*
 * Keeps the local data for one open book and the signed-in user. That covers text tables for
 * pages, audio tracks, lessons, words and word-test results, plus ini files under dataDir for the
 * account, favorites, the my-book list and payment lists. openUserSession runs first: it sets up
 * the base session, loads user.ini and restores the account and settings. openBook, openBookAudio
 * and openWordBook (or BookDataLoader) then open the per-book tables whose shared cursors the
 * page, hotspot, track, word and quiz methods move. Quiz building flows from lesson or test
 * records through loadWordInfo into QUEST_INFO items, and randomInt needs the random field that
 * only the two quest loaders assign.
 */
package com.elnelor.data;

import com.elnelor.common.CTextDB;
import com.elnelor.common.ConfigFile;
import com.elnelor.common.DebugCls;
import com.elnelor.common.FileCls;
import com.elnelor.common.FileDB;
import com.elnelor.common.FileTable;
import com.elnelor.common.INT_POINT;
import com.elnelor.common.KEY_VAL;
import com.elnelor.common.KEY_VALUE;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.struct.ACCOUNT_TRANS_INFO;
import com.elnelor.struct.ACCOUNT_USER;
import com.elnelor.struct.BOOK_INFO;
import com.elnelor.struct.BOOK_ITEM;
import com.elnelor.struct.FLOAT_POINT;
import com.elnelor.struct.HOT_INFO;
import com.elnelor.struct.LESSON_INFO;
import com.elnelor.struct.PART_INFO;
import com.elnelor.struct.QUEST_INFO;
import com.elnelor.struct.REPEAT_MARK;
import com.elnelor.struct.SCAN_PAY_INFO;
import com.elnelor.struct.SETUI_INFO;
import com.elnelor.struct.TRACK_INFO;
import com.elnelor.struct.UI_INFO;
import com.elnelor.struct.USERSET_INFO;
import com.elnelor.struct.WORD_INFO;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

// ===================================================================
//  LocalDatabase — 本地数据层
//
//  持有书籍、页面、音频、单词、测验、复听标记等数据模块
//  （FileDB、CTextDB、ConfigFile），并提供账号、收藏、
//  我的书库与支付文件的读写。
// ===================================================================
public class LocalDatabase extends BaseDB {

    // ---- 核心数据模块 ----
    FileDB bookDb    = new FileDB();   // _book.txt FileDB
    /**
     * Opened by openBook and BookDataLoader; gotoPage, loadHotSpots and saveHotSpot all move its
     * cursor within table Page.
     */
    CTextDB pageDb   = new CTextDB();   // _page.txt CTextDB
    /**
     * Holds one row per audio file with a comma-separated TrackList, read by getWaveTrack and
     * rewritten by saveWaveTrack.
     */
    CTextDB waveDb   = new CTextDB();   // _wave.txt CTextDB
    /**
     * Hotspot captions, found under section Page<number> and keyed by the hotspot's position in
     * that page's HotList.
     */
    ConfigFile textConfig = new ConfigFile();  // _txt.txt ConfigFile
    /**
     * Section WordExt maps a word's English text to a value that loadWordInfo decrypts and wraps
     * in slashes.
     */
    ConfigFile wordExtConfig = new ConfigFile();
    /**
     * Loaded by openBookAudio; getScriptLines and getScriptValue read from it.
     */
    ConfigFile scriptConfig = new ConfigFile();
    /**
     * Table Lesson has one record per lesson with Name, Split and a semicolon-separated WordList;
     * lessonId is a record index into it.
     */
    CTextDB lessonDb = new CTextDB();   // _wordlessoninfo.txt CTextDB
    /**
     * Records are reached by index through seek; each lesson WordList entry carries such an index.
     */
    CTextDB wordDb   = new CTextDB();   // _word.txt CTextDB
    CTextDB wordWaveDb  = new CTextDB(); // _word_wave.txt CTextDB
    /**
     * Per-book results table WordTest with columns word,index,mark,error; it is created empty when
     * missing so later finds and inserts have a table.
     */
    CTextDB wordTestDb  = new CTextDB(); // _wordtest.ini CTextDB
    ConfigFile repeatMarkConfig = new ConfigFile();
    /**
     * Kept ordered by start page, then start position; saveRepeatMarks writes it back as mark0,
     * mark1 and so on in repeatMarkConfig.
     */
    List<REPEAT_MARK> repeatMarks = new ArrayList<REPEAT_MARK>();

    /**
     * Loaded from root + user.ini in openUserSession; holds the UserSet, Track, Read and Favorite
     * sections.
     */
    public ConfigFile userConfig = new ConfigFile(); // user.ini ConfigFile

    /**
     * Filled by loadAccountInfo from the pipe-separated accountInfo string and written back by
     * saveAccountInfo.
     */
    public ACCOUNT_USER account = new ACCOUNT_USER();
    public int retryCount = 0;
    public USERSET_INFO userSet = new USERSET_INFO(); // 运行时用户设置
    public UI_INFO uiInfo = new UI_INFO();   // 布局配置
    DebugCls debugLog = new DebugCls("");

    /**
     * Reloaded by loadUiInfo from the current book file; getUiConfig reads only its UIInfo
     * section.
     */
    ConfigFile bookConfig = new ConfigFile();   // _book.txt ConfigFile（用于 UIInfo）
    /**
     * Taken from System/updateRes in mainconfig.txt; any nonzero value means true.
     */
    public boolean updateResource;   // 是否更新资源

    // ---- 常量 ----
    public static int QUEST_TYPE_CHOICE_WORD = 3;
    public static int QUEST_TYPE_FILL_WORD = 4;
    /**
     * Left without an initializer, so it is 0; a questMode of 0 therefore makes the quiz loaders
     * use the current lesson's words.
     */
    public static int MODE_LESSON_WORDS;
    public static int MODE_LISTEN;
    public static int MODE_LISTEN_WRITE = 2;
    /**
     * Shares the value 2 with MODE_LISTEN_WRITE, so a questMode of 2 takes the review-error path
     * in the quiz loaders.
     */
    public static int MODE_REVIEW_ERROR = 2;

    /**
     * Column indexes into the pipe-separated book list lines: 2 holds the name (optionally
     * name,groups), 6 the tag, 7 the price key, 10 the category list, 11 a file flag and 13 the
     * status; column 3, used as a literal, holds the book id.
     */
    public static int GROUP_COLUMN = 2;
    public static int CATEGORY_COLUMN = 10;
    public static int CONFIG_KEY_SPEED = 9;
    public static int KEY_ENTER_LESSON = 8;
    public static int WORD_TAG_COLUMN = 6;
    public static int TRACK_COLUMN = 7;
    public static int FILE_COLUMN = 11;
    public static int DEFAULT_PAGE_KEY = 12;
    public static int STATUS_COLUMN = 13;
    public static String BOOK_CONFIG_FILE = "bookconfig.txt";
    public static int QUEST_TYPE_CHOOSE_WORD = 3;
    /**
     * QUEST_TYPE_LISTEN_CHOICE is 0, so quest types run 0 to 4 (listen choice, write, meaning
     * choice, word choice, fill), the same bit positions pickErrorQuestType scans.
     */
    public static int QUEST_TYPE_LISTEN_CHOICE;
    public static int QUEST_TYPE_CHINESE_CHOICE = 2;
    public static int QUEST_TYPE_WRITE_WORD = 1;
    public static int QUEST_PINYIN = 1;
    public static int MODE_CONTINUOUS_PLAY = 1;
    public static int DEFAULT_ORDER = 1;
    /**
     * Book kinds returned by getBookType; getBookRoot and getAudioExt branch on them, and
     * UI_PRMBOOK, left at 0, is the fallback kind.
     */
    public static int UI_TEXTBOOK = 1;
    public static int UI_WAVEBOOK = 2;
    public static int UI_VIDEOBOOK = 3;
    public static int UI_EXAMBOOK = 4;
    public static int UI_PICBOOK = 5;
    public static int UI_PDFBOOK = 7;
    public static int UI_PAYPICBOOK = 6;
    public static int UI_PRMBOOK;

    /** 测验模式 */
    public int questMode;
    public int bookIndex;
    public int totalPages;
    int userMode;
    public static int MODE_SINGLE_PLAY;
    public String pageImagePath;
    public int selectedTrack;
    public int bookVersion;
    public String bookVersionText;
    /**
     * Rotates through 0, 1, 2 via nextDdnsHost; getDdnsHost turns it into keys DDNS1 to DDNS3.
     */
    int ddnsIndex;
    /**
     * Record index into lessonDb; findLessonByName moves it, BookDataLoader resets it to 0, and
     * getLessonName, getLessonSplit and lesson-mode quizzes read it.
     */
    public int lessonId;
    public String soundRoot;

    /**
     * Null until loadEnglishQuests or loadChineseQuests assigns it, and randomInt draws from it.
     */
    Random random;
    /**
     * In loadRandomWords, for non-Chinese books, only lessons whose record index is below this
     * value are scanned; a negative value means every lesson.
     */
    public int wordLimit;
    /**
     * Question type used for every word outside review mode.
     */
    public int defaultQuestType;
    /**
     * App name minus its last character; used for the setui fallback, the price key and term
     * titles in payment records.
     */
    public String categoryCode;
    String userIniPath;
    /**
     * Set by touchActivity; needsTouch measures idle time from it.
     */
    long lastActivityTime;
    public String videoRoot;
    public String bookCover;
    public int bookState;

    // ================================================================
    //  登录 / 账号 / 限制 / DDNS / 主配置
    // ================================================================

    public void openUserSession(String root, String appName, String userName,
            String hostName, String loginName, String serverAddress, String clientVersion,
            BaseClient baseClient) {
        // Runs before the reads below, which build their paths from dataDir; the literal 1 is
        // passed through unchanged.
        initSession(root, appName, userName, hostName, loginName, serverAddress,
                clientVersion, 1, baseClient);
        ddnsIndex = 0;
        // Drops the app name's last character to form the category code. An empty app name would
        // throw here.
        categoryCode = appName.substring(0, appName.length() - 1);
        // A missing updateRes reads as 0 and so as false.
        updateResource = StrCls.isNonZero(FileCls.readIniInt(dataDir + "mainconfig.txt",
                "System", "updateRes", 0));
        // user.ini sits under root rather than dataDir and is loaded before loadUserSet, which
        // reads its UserSet section.
        userIniPath = root + "user.ini";
        userConfig.load(userIniPath);
        loadUserSet();
        loadAccountInfo();
        // Starts the idle clock that needsTouch compares against.
        touchActivity();
    }

    // ---- 账号 ----

    void loadAccountInfo() {
        // The stored account is one pipe-separated string; the positions read here must stay in
        // step with saveAccountInfo, which writes the same indexes and leaves slot 12 empty, and
        // slot 12 is never read back.
        String data = getUserString("accountInfo", "");
        String[] fields = StrCls.splitPadded(data, "|", 30);
        account.userId = fields[0];
        account.nickName = fields[1];
        account.phone = fields[2];
        account.accountName = fields[3];
        account.token = fields[4];
        account.email = fields[5];
        account.avatar = fields[6];
        account.level = StrCls.parseIntOrZero(fields[7]);
        account.points = StrCls.parseIntOrZero(fields[8]);
        account.referralCode = fields[9];
        account.deviceList = fields[10];
        account.createTime = fields[11];
        account.state = fields[13];
        account.expireTime = fields[14];
        account.extraInfo = fields[15];
        account.balance = fields[16];
        account.frozenBalance = StrCls.parseIntOrZero(fields[17]);
        account.totalIncome = StrCls.parseIntOrZero(fields[18]);
        account.referrer = fields[19];
        account.password = fields[20];
        account.extra2 = fields[21];
        account.role = fields[22];
        // The copy above runs before this check, so the account is overwritten even when nothing
        // is stored; only accountConfigFile keeps its previous value in that case.
        if (StrCls.isEmpty(data)) return;
        // The per-account ini name comes from accountName, e.g. accountName abc gives
        // account_abc.ini.
        accountConfigFile = "account_" + account.accountName + ".ini";
    }

    public void saveAccountInfo() {
        // Nothing is written without a userId, so a blank account never replaces the stored record
        // through this path.
        if (StrCls.isEmpty(account.userId)) return;
        // A blank template is split only to get a slot array; every used slot is then overwritten.
        String[] fields = StrCls.splitPadded("  ", "|", 30);
        fields[0] = account.userId;
        fields[1] = account.nickName;
        fields[2] = account.phone;
        fields[3] = account.accountName;
        fields[4] = account.token;
        fields[5] = account.email;
        fields[6] = account.avatar;
        fields[7] = StrCls.intToString(account.level);
        fields[8] = StrCls.intToString(account.points);
        fields[9] = account.referralCode;
        fields[10] = account.deviceList;
        fields[11] = account.createTime;
        fields[12] = "";
        fields[13] = account.state;
        fields[14] = account.expireTime;
        fields[15] = account.extraInfo;
        fields[16] = account.balance;
        fields[17] = StrCls.intToString(account.frozenBalance);
        fields[18] = StrCls.intToString(account.totalIncome);
        fields[19] = account.referrer;
        fields[20] = account.password;
        fields[21] = account.extra2;
        fields[22] = account.role;
        // Only slots 0 to 22 are joined, matching the highest index loadAccountInfo reads.
        setUserString("accountInfo", StrCls.join(fields, "|", 23));
        accountConfigFile = "account_" + account.accountName + ".ini";
    }

    public void saveAccountInfo(ACCOUNT_USER a) {
        // The passed object replaces the held one without copying, so later changes made through
        // either reference reach what the next save writes.
        account = a;
        saveAccountInfo();
    }

    public void clearAccount() {
        // Fields are reset in place, so any other holder of this ACCOUNT_USER sees the cleared
        // values; state becomes "0" rather than empty, the stored record is emptied and the config
        // file falls back to account_config.ini.
        account.userId = "";
        account.nickName = "";
        account.phone = "";
        account.accountName = "";
        account.token = "";
        account.email = "";
        account.avatar = "";
        account.level = 0;
        account.points = 0;
        account.referralCode = "";
        account.deviceList = "";
        account.createTime = "";
        account.state = "0";
        account.expireTime = "";
        account.extraInfo = "";
        account.balance = "";
        account.frozenBalance = 0;
        account.totalIncome = 0;
        account.referrer = "";
        account.password = "";
        account.extra2 = "";
        account.role = "";
        setUserString("accountInfo", "");
        accountConfigFile = "account_config.ini";
    }

    public boolean isLoggedIn() {
        // Login is judged only by a non-empty userId; the token is not checked.
        return !StrCls.isEmpty(account.userId);
    }

    public void markMannualOpened() {
        // Writes the marker value that isTrialRestricted looks for, which lifts the restriction on
        // every later check.
        FileCls.writeIniValue(dataDir + "MannualOpen.ini", "MannualOpen", "MannualOpen", "ulove");
    }

    // ---- 限制检测 ----

    public boolean isTrialRestricted() {
        // The checks run in order and the first match lifts the restriction: test mode, one
        // specific bundle id, the opened marker, then the build-number allow list; only when all
        // fail is the app restricted.
        if (isTestMode()) return false;
        String bundle = getRealBundleId();
        if (bundle.equals("com.elnelor.ulovebb")) return false;
        String str = FileCls.readIniString(dataDir + "MannualOpen.ini",
                "MannualOpen", "MannualOpen", "");
        if (StrCls.compareIgnoreCase(str, "ulove") == 0) return false;
        // The allow list is consulted only when the marker is absent; a marker holding any other
        // value skips it and the app stays restricted.
        if (StrCls.isEmpty(str)) {
            String versions = getSystemString("UnlimitVerion", "");
            // UnlimitVerion is a comma list, and a build number equal to any non-empty entry lifts
            // the restriction, e.g. list 101,102 with build 102 returns false.
            String[] tokens = StrCls.splitKeepingTrailing(versions, ",");
            for (int i = 0; i < tokens.length; i++) {
                if (StrCls.isEqualNonEmpty(tokens[i], GlobalCache.buildNumber))
                    return false;
            }
        }
        return true;
    }

    public String getDdnsHost() {
        // ddnsIndex 0 to 2 maps to keys DDNS1 to DDNS3 in the system settings, with a placeholder
        // host when the key is missing.
        return getSystemString(String.format("DDNS%d", ddnsIndex + 1),
                "ddns.example");
    }

    public void nextDdnsHost() {
        // Cycles 0, 1, 2, 0, so repeated calls rotate through the three hosts.
        ddnsIndex = (ddnsIndex + 1) % 3;
    }

    public String getTextConfig(String key, String defaultVal) {
        // Reads the whole section named key from textconfig.txt; an empty result, whether missing
        // or blank, gives defaultVal.
        String val = FileCls.readSection(dataDir + "textconfig.txt", key);
        if (StrCls.isEmpty(val)) return defaultVal;
        return val;
    }

    // ---- AppInfo helpers ----

    public String getAppInfo(String key) {
        // All app info lives in section AppInfo of main_book.txt; missing keys read as empty, and
        // the flags below treat a missing number as 0.
        return FileCls.readIniString(dataDir + "main_book.txt",
                "AppInfo", key, "");
    }

    public String getRealBundleId() {
        return getAppInfo("RealBundId");
    }

    public boolean isTestMode() {
        return StrCls.isNonZero(FileCls.readIniInt(dataDir + "main_book.txt",
                "AppInfo", "Test", 0));
    }

    public boolean isMainBook() {
        return StrCls.isNonZero(FileCls.readIniInt(dataDir + "main_book.txt",
                "AppInfo", "MainBook", 0));
    }

    // ================================================================
    //  书籍会话公共 API
    // ================================================================

    String bookId;
    public String bookName;
    public int currentPage;
    public String bookLink;
    public boolean dataLoaded;
    public String bookImageUrl;
    public String bookSubtitle;
    public String bookCoverUrl;
    public String bookFolder;

    // ---- 书籍会话生命周期 ----

    public String getBookId() {
        // bookId drives every per-book file name, e.g. id en3a with suffix _page.txt gives
        // en3a_page.txt under dataDir.
        return bookId;
    }

    public void setBookId(String id) {
        bookId = id;
    }

    public void setBookName(String name) {
        bookName = name;
    }

    public String getBookName() {
        return bookName;
    }

    // ================================================================
    //  组 / 目录 / 支付辅助
    // ================================================================

    /** 定位 bookId 在组列表中的位置；组列表中没有时按书号末两位推算。 */
    int getGroupIndex(String bookId) {
        // First tries the explicit comma list under GroupId for the book's group in the main
        // config; the book's position in that list is its index.
        String bookGroup = findGroupCode(bookId);
        String key = getMainConfig("GroupId", bookGroup, "");
        String[] parts = StrCls.splitPadded(key, ",", 12);
        for (int i = 0; i < parts.length; i++) {
            if (bookId.equals(parts[i])) return i;
        }
        // The fallback reads the id's last two characters, a digit then a letter: index = (digit -
        // base) * 2 + (letter - 'a'), with base 0 for ids starting enjnc or encby (ignoring case)
        // and 1 otherwise, e.g. xx3b gives (3-1)*2+1 = 5 and enjnc3b gives 3*2+1 = 7; ids under
        // two characters throw.
        int len = bookId.length();
        String num = bookId.substring(len - 2, len);
        boolean firstAlt = false;
        if (StrCls.comparePrefixIgnoreCase(bookId, "enjnc", 5) == 0
                || StrCls.comparePrefixIgnoreCase(bookId, "encby", 5) == 0) {
            firstAlt = true;
        }
        int secondary;
        if (firstAlt)
            secondary = num.charAt(0) - 48;
        else
            secondary = num.charAt(0) - 49;
        char sub = num.charAt(1);
        return secondary * 2 + (sub - 97);
    }

    /** 判断用户是否有权访问该书籍。 */
    public boolean canAccessBook(String bookId, String refCode) {
        // Restricted installs are let through for every book, so the privilege check below only
        // runs on unrestricted installs.
        if (isTrialRestricted()) return true;
        String bookGroup = findGroupCode(bookId);
        // An explicit refCode wins; otherwise the stored referral code is used.
        String code = StrCls.isEmpty(refCode) ? getReferralCode() : refCode;
        // The code is a semicolon list of group,bits pairs; the first pair whose group matches
        // decides by the bit at the book's group index, e.g. en,5 opens en1a (index 0) and en2a
        // (index 2) but not en1b (index 1).
        String[] privs = StrCls.splitPadded(code, ";", 100);
        for (int i = 0; i < privs.length; i++) {
            String[] parts = StrCls.splitPadded(privs[i], ",", 2);
            if (parts[0].equals(bookGroup)) {
                int idx = getGroupIndex(bookId);
                String val = parts[1];
                int num = StrCls.parseIntOrZero(val);
                return StrCls.isNonZero(StrCls.getBit(num, idx));
            }
        }
        // No pair for the book's group means no access.
        return false;
    }

    public boolean canAccessBook(String bookId) {
        return canAccessBook(bookId, "");
    }

    public boolean canAccessLevel(String bookId) {
        // getFreeLevel gives -1 for books free to all, otherwise the lowest VIP level 0 to 5 that
        // lists the book, or 6 when none does; a logged-in user whose level reaches it gets
        // access, e.g. level 3 opens a book first listed under VipFree2.
        int freeLevel = getFreeLevel(bookId);
        if (freeLevel < 0) return true;
        if (StrCls.isEmpty(account.userId)) return false;
        return account.level >= freeLevel;
    }

    public String findGroupCode(String bookId) {
        // Three sources in order: the GroupId lines of mainconfig.txt in the form group=id,id,...;
        // then column 3 of bookconfig.txt lines before the first [ line, skipping // comments and
        // short lines; and finally the id minus its last two characters.
        List<String> groups = new ArrayList<String>();
        int count = FileCls.readIniList(dataDir + "mainconfig.txt", "GroupId", groups);
        for (int i = 0; i < count; i++) {
            String line = groups.get(i);
            if (StrCls.isEmpty(line)) continue;
            String[] kv = StrCls.splitPadded(line, "=", 2);
            String gc = kv[0];
            String[] parts = StrCls.splitPadded(kv[1], ",", 20);
            for (int j = 0; j < parts.length; j++) {
                if (parts[j].equals(bookId)) return gc;
            }
        }
        // A match here means the id itself is listed in column 3, so the id comes back unchanged
        // as its own group.
        int n = FileCls.readLines(dataDir + BOOK_CONFIG_FILE, groups);
        for (int i = 0; i < n; i++) {
            String line = groups.get(i);
            if (StrCls.isEmpty(line)) continue;
            if (line.length() < 2) continue;
            char c0 = line.charAt(0);
            if (c0 == '[') break;
            if (line.length() >= 2) {
                char c1 = line.charAt(1);
                if (c0 == '/' && c1 == '/') continue;
            }
            String[] parts = StrCls.splitPadded(line, "|", 20);
            String gc = parts[3];
            if (bookId.equals(gc)) return gc;
        }
        // Fallback, e.g. en3a gives en; ids shorter than two characters throw.
        int len = bookId.length();
        return bookId.substring(0, len - 2);
    }

    public int countBits(int val) {
        // Counts set bits over all 32 positions, e.g. 0b1011 gives 3.
        int count = 0;
        for (int i = 0; i < 32; i++) {
            if (StrCls.isBitSet(val, i)) count++;
        }
        return count;
    }

    public int loadBookItems(String bookFileName, List<BOOK_ITEM> outItems) {
        // Reads bookFileName.ini from dataDir as pipe-separated lines, stopping at the first [
        // line and skipping // comments and lines under two characters.
        List<String> lines = new ArrayList<String>();
        String bookFile = dataDir + bookFileName + ".ini";
        // Restricted installs copy bookFileName over the list through anUtils.copyRawToFile before
        // it is read.
        if (isTrialRestricted()) {
            anUtils.copyRawToFile(bookFileName, bookFile);
        }
        int count = FileCls.readLines(bookFile, lines);
        for (int i = 0; i < count; i++) {
            String line = lines.get(i).trim();
            // A line containing 404 Not Found after its first character rejects the whole list
            // with 0, though items already added stay in outItems.
            if (line.indexOf("404 Not Found") > 0) return 0;
            if (line.length() < 2) continue;
            char c0 = line.charAt(0);
            if (c0 == '[') break;
            if (line.length() >= 2) {
                char c1 = line.charAt(1);
                if (c0 == '/' && c1 == '/') continue;
            }
            BOOK_ITEM item = new BOOK_ITEM();
            String[] parts = StrCls.splitPadded(line, "|", 20);
            item.fileName = FileCls.getFileName(parts[0]);
            // Size of the local copy of the listed file, looked up by its bare name in dataDir.
            item.fileSize = FileCls.fileLength(dataDir + item.fileName);
            item.bookName = parts[GROUP_COLUMN];
            item.bookId = parts[3];
            item.bookFile = parts[4];
            item.version = StrCls.parseIntOrZero(parts[5]);
            item.tag = StrCls.parseIntOrDefault(parts[WORD_TAG_COLUMN], -1);
            item.fileFlag = StrCls.parseIntOrZero(parts[FILE_COLUMN]);
            item.kind = StrCls.parseIntOrZero(parts[STATUS_COLUMN]);
            // Status 2 is the hidden state that removeMyBook writes, so those books are left out.
            if (item.kind == 2) continue;
            // Locks are computed only while the current book id is mybook; entries of any other
            // list are never locked.
            if (StrCls.isEqualNonEmpty(bookId, "mybook")) {
                item.locked = !canAccessBook(item.bookId);
            } else {
                item.locked = false;
            }
            outItems.add(item);
        }
        // The size returned includes anything outItems held before the call.
        return outItems.size();
    }

    public String getPayFilePath(String bookFileName) {
        // Built from bookFolder's parent path: parent + bookId + _ + name + .ini.
        return FileCls.getParentPath(bookFolder) + bookId + "_" + bookFileName + ".ini";
    }

    public int getPayStatus(String bookFileName) {
        List<String> lines = new ArrayList<String>();
        // Scans dataDir/bookId.ini for a line whose first pipe field equals the pay file path and
        // returns the number after it; -1 means the file is not listed.
        String bookFile = dataDir + bookId + ".ini";
        String payFilePath = getPayFilePath(bookFileName);
        int count = FileCls.readLines(bookFile, lines);
        for (int i = 0; i < count; i++) {
            String[] parts = StrCls.splitPadded(lines.get(i), "|", 2);
            if (parts[0].equals(payFilePath)) return StrCls.parseIntOrZero(parts[1]);
        }
        return -1;
    }

    public String getBookConfigField(String bookId, int idx) {
        List<String> lines = new ArrayList<String>();
        // Returns column idx of the first bookconfig.txt line whose column 3 equals bookId, or
        // empty when no line matches.
        int count = FileCls.readLines(dataDir + BOOK_CONFIG_FILE, lines);
        for (int i = 0; i < count; i++) {
            String[] parts = StrCls.splitPadded(lines.get(i), "|", 20);
            if (!parts[3].equals(bookId)) continue;
            if (idx > parts.length || parts.length < 0) break;
            return parts[idx];
        }
        return "";
    }

    public String getBookCategoryName(String bookId) {
        String val = getBookConfigField(bookId, GROUP_COLUMN);
        // The name column may hold name,groups (addMyBook writes that form); only the part before
        // the first comma is returned.
        return StrCls.splitPadded(val, ",", 2)[0];
    }

    public int getLessonTitles(String category, int gradeBits, List<String> outTitles) {
        // Categories starting with en, ch, ma, me, mc or mm get term names generated from the
        // grade bits, e.g. bits 0b101 give 1年级上册,2年级上册.
        if (category.indexOf("en") == 0 || category.indexOf("ch") == 0
                || category.indexOf("ma") == 0 || category.indexOf("me") == 0
                || category.indexOf("mc") == 0 || category.indexOf("mm") == 0) {
            String str = getGradeTermsCn(gradeBits);
            return StrCls.splitInto(str, ",", outTitles);
        }
        List<String> lines = new ArrayList<String>();
        // Other categories read category.ini, copied in first when missing; each line whose column
        // 6 names a bit set in gradeBits contributes its column 2, and the count of such lines is
        // returned.
        if (!FileCls.fileExists(dataDir + category + ".ini")) {
            anUtils.copyRawToFile(category + ".ini", dataDir + category + ".ini");
        }
        int count = FileCls.readLines(dataDir + category + ".ini", lines);
        int matched = 0;
        for (int i = 0; i < count; i++) {
            String line = lines.get(i).trim();
            if (line.length() < 2) continue;
            if (line.length() >= 2) {
                char c0 = line.charAt(0);
                char c1 = line.charAt(1);
                if (c0 == '/' && c1 == '/') continue;
            }
            String[] parts = StrCls.splitPadded(line, "|", 10);
            int bt = StrCls.parseIntOrZero(parts[6]);
            if (StrCls.isBitSet(gradeBits, bt)) {
                outTitles.add(parts[2]);
                matched++;
            }
        }
        return matched;
    }

    public int getBookPrice(String group, String priceList) {
        // priceList holds group,price pairs separated by semicolons; the first matching group wins
        // and an absent group costs 0.
        String[] tokens = StrCls.splitPadded(priceList, ";", 100);
        for (int i = 0; i < tokens.length; i++) {
            String[] parts = StrCls.splitPadded(tokens[i], ",", 2);
            if (parts[0].equals(group)) return StrCls.parseIntOrZero(parts[1]);
        }
        return 0;
    }

    // ================================================================
    //  Book session
    // ================================================================

    public boolean openBook(String bookId) {
        // bookId is set first because every path below and later per-book lookups build on it;
        // each file is copied in if needed before it is opened, and the method always returns
        // true.
        this.bookId = bookId;
        anUtils.copyRawIfNeeded(bookId + "_book.txt");
        anUtils.copyRawIfNeeded(bookId + "_page.txt");
        anUtils.copyRawIfNeeded(bookId + "_wordlessoninfo.txt");
        // bookDb holds the structured tables (Lesson, Part, Continue, Dir) that navigation reads;
        // lessonDb and pageDb hold lesson word lists and page rows.
        bookDb.load(dataDir + bookId + "_book.txt");
        lessonDb.open(dataDir + bookId + "_wordlessoninfo.txt");
        lessonDb.selectTable("Lesson");
        pageDb.open(dataDir + bookId + "_page.txt");
        return true;
    }

    public boolean openBookAudio(String bookId) {
        // Every path here uses the bookId argument, not the field, so the audio can belong to a
        // different id than the book opened by openBook.
        anUtils.copyRawIfNeeded(bookId + "_wave.txt");
        anUtils.copyRawIfNeeded(bookId + "_txt.txt");
        anUtils.copyRawIfNeeded(bookId + "_script.txt");
        waveDb.open(dataDir + bookId + "_wave.txt");
        waveDb.selectTable("waveinfo");
        textConfig.load(dataDir + bookId + "_txt.txt");
        scriptConfig.load(dataDir + bookId + "_script.txt");
        loadRepeatMarks(dataDir + bookId + "_repeatmark.ini");
        return true;
    }

    public boolean openWordBook(String bookId) {
        // Word files are shared by a series: the id minus its last two characters, e.g. en3a reads
        // en_word.txt; for me, mc and mm series the digit from the current book field is appended
        // again, e.g. me2a gives me2.
        String wordBookId = bookId.substring(0, bookId.length() - 2);
        if (isMeBook(wordBookId)) {
            int digit = getBookNumberDigit();
            wordBookId = wordBookId + StrCls.intToString(digit);
        }
        anUtils.copyRawIfNeeded(wordBookId + "_word.txt");
        anUtils.copyRawIfNeeded(wordBookId + "_word_wave.txt");
        anUtils.copyRawIfNeeded(wordBookId + "_wordextenc.txt");

        wordDb.open(dataDir + wordBookId + "_word.txt");
        wordDb.selectTable("Word");
        wordWaveDb.open(dataDir + wordBookId + "_word_wave.txt");
        wordWaveDb.selectTable("waveinfo");
        wordExtConfig.load(dataDir + wordBookId + "_wordextenc.txt");
        // Test results, unlike the word files, are kept per full book id.
        wordTestDb.open(dataDir + bookId + "_wordtest.ini");
        boolean found = wordTestDb.selectTable("WordTest");
        if (!found) {
            wordTestDb.createTable("WordTest", "word,index,mark,error", "");
            wordTestDb.selectTable("WordTest");
        }
        return true;
    }

    // ---- UI Config helpers ----

    /** parse "x,y" 字符串为 INT_POINT */
    INT_POINT parseIntPoint(String str) {
        // Text x,y becomes a point; parts that do not parse become 0.
        INT_POINT pt = new INT_POINT();
        String[] parts = StrCls.splitPadded(str, ",", 2);
        pt.pointX = StrCls.parseIntOrZero(parts[0]);
        pt.pointY = StrCls.parseIntOrZero(parts[1]);
        return pt;
    }

    String getUiConfig(String device, String key, String defaultVal) {
        // A value may carry per-device variants separated by semicolons: ipad takes the first,
        // iphone5 the second and any other device the third, while a single value applies to all,
        // e.g. 640;750;1080 gives 750 for iphone5.
        String str = bookConfig.getValue("UIInfo", key, defaultVal);
        String[] parts = StrCls.splitKeepingTrailing(str, ";");
        if (parts.length == 1) return str;
        if (device.equals("ipad")) return parts[0];
        if (device.equals("iphone5")) return parts[1];
        return parts[2];
    }

    int getUiInt(String device, String key, int defaultVal) {
        // The default travels as text through getUiConfig and back, so a configured value that
        // does not parse becomes 0 rather than the default.
        return StrCls.parseIntOrZero(getUiConfig(device, key, Integer.toString(defaultVal)));
    }

    INT_POINT getUiPoint(String device, String key) {
        return parseIntPoint(getUiConfig(device, key, "0,0"));
    }

    public void loadUiInfo(String device) {
        // The book file is reloaded on each call, so bookId must be set before this runs.
        bookConfig.load(dataDir + bookId + "_book.txt");

        uiInfo.designWidth = getUiInt(device, "ImgWidth", 640);
        uiInfo.designHeight = getUiInt(device, "ImgHeight", 930);
        uiInfo.tableBackImg = getUiConfig(device, "TableBackImg", "");
        uiInfo.layoutType = getUiInt(device, "TableStyle", 0);
        uiInfo.tablePos = getUiPoint(device, "TablePos");
        uiInfo.tableWidth = getUiInt(device, "TableWidth", 550);
        uiInfo.tableHeight = getUiInt(device, "TableHeight", 550);
        uiInfo.bookImage = getUiConfig(device, "BookImage", "");
        uiInfo.youLePos = getUiPoint(device, "YouLePos");
        uiInfo.bookVerPos = getUiPoint(device, "BookVerPos");
        uiInfo.bookVerStyle = getUiConfig(device, "BookVerStyle", "center");
        uiInfo.bookVersionText = getUiConfig(device, "BookVerText", "");
        uiInfo.freeLesson = getUiConfig(device, "FreeLesson", "");
        uiInfo.testBtnPos1 = getUiPoint(device, "TestBtnPos1");
        uiInfo.testBtnPos2 = getUiPoint(device, "TestBtnPos2");
        uiInfo.testBtnWidth = getUiInt(device, "TestBtnWidth", 240);
        uiInfo.testBtnHeight = getUiInt(device, "TestBtnHeight", 90);
        uiInfo.wordBtnPos = getUiPoint(device, "WordBtnPos");
        {
            // WordVer 0 turns the word feature off; any other number, including the default 1,
            // turns it on.
            int wordVer = getUiInt(device, "WordVer", 1);
            if (wordVer == 0)
                uiInfo.wordVer = false;
            else
                uiInfo.wordVer = true;
        }

        uiInfo.activityBtnPos = getUiPoint(device, "ActivityBtnPos");
        uiInfo.testCategoryText = getUiConfig(device, "testCategoryText", "单元练习|综合随机练习|重点难点练习");
        // The five labels follow quest types 0 to 4 for each language, matching the titles the two
        // quiz loaders build.
        if (isChineseBook()) {
            uiInfo.trainOptions = "听发音，选汉字|看汉字，写拼音|看拼音，选汉字|看汉字，选拼音|选汉字填空";
        } else {
            uiInfo.trainOptions = "听发音，选单词|听发音，写单词|听或看单词，选中文|听或看中文，选单词|听或看中文，写单词";
        }
        uiInfo.pageNumConfig = getUiConfig(device, "PageNumConfig", "");
        uiInfo.hotDy = getUiInt(device, "hotdy", 1);
        uiInfo.showHotImage = getUiInt(device, "showHotImage", 0);
    }

    public List<SETUI_INFO> loadSetUiInfos(String setColumn) {
        List<SETUI_INFO> outItems = new ArrayList<SETUI_INFO>();
        FileDB db = new FileDB();
        // The settings file is chosen by fallback: the book's own _setui.txt, then the category
        // code's, then main_setui.txt; with none present the empty FileDB is used.
        if (FileCls.fileExists(dataDir + bookId + "_setui.txt"))
            db.load(dataDir + bookId + "_setui.txt");
        else if (FileCls.fileExists(dataDir + categoryCode + "_setui.txt"))
            db.load(dataDir + categoryCode + "_setui.txt");
        else if (FileCls.fileExists(dataDir + "main_setui.txt"))
            db.load(dataDir + "main_setui.txt");

        FileTable tbl = db.getTable(setColumn);
        // A missing table gives an empty list, never null.
        if (tbl == null) {
            return outItems;
        }
        tbl.first();
        while (!tbl.isEof()) {
            SETUI_INFO item = new SETUI_INFO();
            item.key = tbl.getValue("Name");
            item.title = tbl.getValue("Text");
            item.options = tbl.getValue("selItem");
            item.defaultValue = tbl.getInt("defIndex");
            outItems.add(item);
            tbl.next();
        }
        return outItems;
    }

    boolean isReadChineseEnabled() {
        // With no book open the option is allowed; otherwise it is enabled only if the ReadSet
        // table has a row named readChinese, and the middle fallback file uses the book's group
        // code rather than categoryCode.
        if (StrCls.isEmpty(bookId)) return true;
        FileDB db = new FileDB();
        String bg = findGroupCode(bookId);
        if (FileCls.fileExists(dataDir + bookId + "_setui.txt"))
            db.load(dataDir + bookId + "_setui.txt");
        else if (FileCls.fileExists(dataDir + bg + "_setui.txt"))
            db.load(dataDir + bg + "_setui.txt");
        else if (FileCls.fileExists(dataDir + "main_setui.txt"))
            db.load(dataDir + "main_setui.txt");

        FileTable tbl = db.getTable("ReadSet");
        if (tbl == null) {
            return false;
        }
        tbl.first();
        return tbl.find("Name", "readChinese");
    }

    public void loadUserSet() {
        // Each setting comes from section UserSet of user.ini, with the default shown when the key
        // is missing.
        userSet.defaultMode = userConfig.getInt("UserSet", "clickMode", 0);
        userSet.playDelayUnit = userConfig.getInt("UserSet", "playInterval", 0);
        userSet.speedMode = userConfig.getInt("UserSet", "playSpeed", 2);
        // readChinese is forced to 0 when the current settings file offers no such option,
        // whatever user.ini holds.
        if (isReadChineseEnabled()) {
            userSet.readChinese = userConfig.getInt("UserSet", "readChinese", 1);
        } else {
            userSet.readChinese = 0;
        }
        userSet.showHotViews = userConfig.getInt("UserSet", "showHot", 0);
        userSet.showChinese = userConfig.getInt("UserSet", "showChinese", 1);
        userSet.autoHideBar = userConfig.getInt("UserSet", "autoHideBtn", 0);
        userSet.restReminder = userConfig.getInt("UserSet", "restReminder", 0);
        // Stored as a step count: examCount = stored * 10 + 20, so 0 gives 20 questions and 3
        // gives 50.
        userSet.examCount = userConfig.getInt("UserSet", "examCount", 0) * 10 + 20;
        userSet.autoNext = userConfig.getInt("UserSet", "autoNext", 1);
        userSet.showAnswer = userConfig.getInt("UserSet", "showAnswer", 1);
        // userMode starts from the saved click mode; setUserMode changes it for the session
        // without touching user.ini.
        userMode = userSet.defaultMode;
    }

    // ---- BookInfo loading ----

    public int loadBookInfos(String tableName, List<BOOK_INFO> outItems) {
        outItems.clear();
        // Walks every row of the named table in bookDb, which must exist.
        FileTable tbl = bookDb.getTable(tableName);
        tbl.first();
        while (!tbl.isEof()) {
            BOOK_INFO item = new BOOK_INFO();
            item.id = tbl.getValue("bookId");
            item.tag = tbl.getInt("tag");
            item.appId = tbl.getValue("appId");
            item.name = tbl.getValue("Title");
            item.image = tbl.getValue("image");
            // An empty image column falls back to <id>_book.jpg.
            if(StrCls.isEmpty(item.image)) item.image = item.id + "_book.jpg";
            outItems.add(item);
            tbl.next();
        }
        return outItems.size();
    }

    // ---- LessonInfo loading ----

    public int loadLessons(List<LESSON_INFO> outItems) {
        outItems.clear();
        FileTable tbl = bookDb.getTable("Lesson");
        tbl.first();
        while (!tbl.isEof()) {
            LESSON_INFO item = new LESSON_INFO();
            item.unit = tbl.getInt("unit");
            item.name = tbl.getValue("Title");
            item.subName = tbl.getValue("Subject");
            // Image names get the book id prefixed, e.g. u1.png becomes en3a_u1.png; an empty
            // column stays empty.
            if (tbl.getValue("image").equals("")) {
                item.image = "";
            } else {
                item.image = bookId + "_" + tbl.getValue("image");
            }
            item.page = tbl.getInt("startPage");
            // True when lessonDb has a lesson whose Name equals this lesson's Title.
            item.hasWord = findLessonByName(item.name);
            // In trial mode, lessons missing from the lesson table are hidden. The lookup also
            // moves lessonId as a side effect.
            if(item.hasWord || !isTrialRestricted())
                outItems.add(item);      //试用时，如果课程不存在，不加入可选项
            tbl.next();
        }
        // Parts are attached after the filter, so only kept lessons get them.
        for (int i = 0; i < outItems.size(); i++) {
            loadParts(outItems.get(i).unit, outItems.get(i).parts);
        }
        return outItems.size();
    }

    int loadParts(int unit, List<PART_INFO> outItems) {
        // A unit of 0 collects every part, otherwise only that unit's rows; without a Part table
        // the result is -1 and outItems stays empty.
        outItems.clear();
        FileTable tbl = bookDb.getTable("Part");
        if (tbl == null) {
            return -1;
        }
        tbl.first();
        int count = 0;
        while (!tbl.isEof()) {
            int u = tbl.getInt("unit");
            if (unit == 0 || u == unit) {
                PART_INFO item = new PART_INFO();
                item.name = tbl.getValue("Part");
                item.title = tbl.getValue("Title");
                item.image = tbl.getValue("image");
                item.startPage = tbl.getInt("startPage");
                outItems.add(item);
                count++;
            }
            tbl.next();
        }
        return count;
    }

    public String getLessonName() {
        // Table Lesson is reselected because other calls can leave lessonDb on another table, then
        // record lessonId is read.
        lessonDb.selectTable("Lesson");
        lessonDb.seek(lessonId);
        return lessonDb.getField("Name");
    }

    public int getLessonSplit() {
        lessonDb.selectTable("Lesson");
        lessonDb.seek(lessonId);
        // Split falls back to 250 when the field is empty or not a number.
        return StrCls.parseIntOrDefault(lessonDb.getField("Split"), 250);
    }

    public int getUserMode() {
        return userMode;
    }

    public void setUserMode(int mode) {
        userMode = mode;
    }

    public boolean gotoPage(int pageNumber) {
        // On a matching Page row the current page, the image name (bookId_Image) and this book's
        // LastPage account value are updated; with no match nothing changes.
        pageDb.selectTable("Page");
        boolean found = pageDb.find("Page", StrCls.intToString(pageNumber));
        if (found) {
            currentPage = pageNumber;
            pageImagePath = bookId + "_" + pageDb.getField("Image");
            setAccountInt("LastPage", bookId, pageNumber);
            return true;
        }
        return false;
    }

    public String getPageImageName(int pageNumber) {
        pageDb.selectTable("Page");
        if (!pageDb.find("Page", StrCls.intToString(pageNumber))) return "";
        String str = bookId + "_" + pageDb.getField("Image");
        // With autoSync the name becomes an encrypted form keyed by itself and its byte sum,
        // wrapped as img...jpg; the pay-list lookups rely on this same rule to match listed names.
        if (GlobalCache.autoSync) {
            int bytes = StrCls.byteSum(str);
            String encoded = StrCls.encryptText(str, str, bytes);
            return "img" + encoded + ".jpg";
        }
        return str;
    }

    public String getSoundFileName(String waveFile) {
        // Same naming rule as page images, with prefix sound and extension .mp3.
        if (GlobalCache.autoSync) {
            int bytes = StrCls.byteSum(waveFile);
            String encoded = StrCls.encryptText(waveFile, waveFile, bytes);
            return "sound" + encoded + ".mp3";
        }
        return waveFile;
    }

    public boolean gotoPrevPage() {
        // getPrevPage gives -100 on the first directory page, which no Page row matches, so
        // gotoPage fails there and currentPage stays.
        int prev = getPrevPage(currentPage);
        return gotoPage(prev);
    }

    public boolean gotoNextPage() {
        int next = getNextPageAfterEnd(currentPage);
        return gotoPage(next);
    }

    public int getNextPageAfterEnd(int page) {
        // A Continue row maps an EndPage to the ContinuePage that follows it, e.g. EndPage 12 with
        // ContinuePage 20 sends page 12 on to 20; without a row the next page is page + 1, and a
        // Continue table is required.
        FileTable tbl = bookDb.getTable("Continue");
        tbl.first();
        if (!tbl.find("EndPage", StrCls.intToString(page))) {
            if (!isTrialRestricted() && isDirPage(page)) {
                return page + 1;
            }
            return page + 1;
        }
        return tbl.getInt("ContinuePage");
    }

    public int getPrevPage(int page) {
        // The reverse lookup: a row whose ContinuePage is this page sends it back to that row's
        // EndPage, e.g. 20 back to 12; otherwise page - 1, except that the first Dir row's DirPage
        // gives -100.
        FileTable tbl = bookDb.getTable("Continue");
        tbl.first();
        if (!tbl.find("ContinuePage", StrCls.intToString(page))) {
            if (isDirPage(page)) {
                if (isDirPageNumber(page)) {
                    return -100;
                }
                if (!isTrialRestricted()) {
                    return page - 1;
                }
            }
            return page - 1;
        }
        return tbl.getInt("EndPage");
    }

    public boolean isDirPage(int page) {
        // True when any Dir row lists the page as DirPage; false without a Dir table.
        FileTable tbl = bookDb.getTable("Dir");
        if (tbl == null) {
            return false;
        }
        tbl.first();
        return tbl.find("DirPage", StrCls.intToString(page));
    }

    boolean isDirPageNumber(int page) {
        // Compares only against the first Dir row.
        FileTable tbl = bookDb.getTable("Dir");
        if (tbl == null) {
            return false;
        }
        tbl.first();
        return page == tbl.getInt("DirPage");
    }

    public int getDirPage() {
        // DirPage of the first Dir row, or 0 without a Dir table.
        FileTable tbl = bookDb.getTable("Dir");
        if (tbl == null) {
            return 0;
        }
        tbl.first();
        return tbl.getInt("DirPage");
    }

    public int getDirPageOf(int page) {
        // First Dir row whose StartPage to EndPage range holds the page, both ends included; -100
        // means no such row or no table.
        FileTable tbl = bookDb.getTable("Dir");
        if (tbl == null) {
            return -100;
        }
        tbl.first();
        while (!tbl.isEof()) {
            int start = tbl.getInt("StartPage");
            int end = tbl.getInt("EndPage");
            if (page >= start && page <= end) {
                return tbl.getInt("DirPage");
            }
            tbl.next();
        }
        return -100;
    }

    public String getDirLock(int page) {
        // Lock text of the Dir row whose DirPage is the page; empty when absent.
        FileTable tbl = bookDb.getTable("Dir");
        if (tbl == null) {
            return "";
        }
        tbl.first();
        if (tbl.find("DirPage", StrCls.intToString(page))) {
            return tbl.getValue("Lock");
        }
        return "";
    }

    boolean isLastPage(int page) {
        // The next page counts as past the end when it is at or below the threshold, 0 for most
        // books and -100 for Chinese books, so a Continue row mapping an EndPage to 0 or below
        // ends the book.
        int result = 0;
        if (isChineseBook()) result = -100;
        int nextPage = getNextPageAfterEnd(page);
        return nextPage <= result;
    }

    boolean isLastContinuePage(int page) {
        // The first directory page counts as last; otherwise a row whose ContinuePage is this page
        // and whose EndPage is 0 or below marks it.
        if (isDirPageNumber(page)) return true;
        FileTable tbl = bookDb.getTable("Continue");
        tbl.first();
        if (!tbl.find("ContinuePage", StrCls.intToString(page))) {
            return false;
        }
        if (tbl.getInt("EndPage") <= 0) return true;
        return false;
    }

    public int getFirstContinuePage() {
        // ContinuePage of the first row whose EndPage is 0 or below, the same rows
        // isLastContinuePage treats as having nothing before them; 0 when none.
        FileTable tbl = bookDb.getTable("Continue");
        tbl.first();
        while (!tbl.isEof()) {
            int endPage = tbl.getInt("EndPage");
            if (endPage <= 0) {
                return tbl.getInt("ContinuePage");
            }
            tbl.next();
        }
        return 0;
    }

    public int getLastEndPage() {
        // EndPage of the first row whose ContinuePage is 0 or below; 0 when none.
        FileTable tbl = bookDb.getTable("Continue");
        tbl.first();
        while (!tbl.isEof()) {
            int cont = tbl.getInt("ContinuePage");
            if (cont <= 0) {
                return tbl.getInt("EndPage");
            }
            tbl.next();
        }
        return 0;
    }

    public int loadHotSpots(int page, List<HOT_INFO> outItems) {
        // The page is looked up without reselecting pageDb's table, so this relies on table Page
        // already being selected, as gotoPage and saveHotSpot leave it.
        outItems.clear();
        CTextDB db = pageDb;
        boolean found = db.find("Page", StrCls.intToString(page));
        if (!found) {
            return 0;
        }
        String hotlist = db.getField("HotList");
        if (StrCls.isEmpty(hotlist)) {
            return 0;
        }
        // HotList is a semicolon list of hotspots, each x,y,w,h,sound,enTrack,chTrack,extra; track
        // numbers that fail to parse become -1, e.g. 10,20,100,40,a.mp3,3 gives tracks 3 and -1.
        String[] items = StrCls.splitKeepingTrailing(hotlist, ";");
        int count = items.length;
        for (int i = 0; i < count; i++) {
            String[] parts = StrCls.splitPadded(items[i], ",", 10);
            HOT_INFO info = new HOT_INFO();
            info.x = StrCls.parseIntOrZero(parts[0]);
            info.y = StrCls.parseIntOrZero(parts[1]);
            info.width = StrCls.parseIntOrZero(parts[2]);
            info.height = StrCls.parseIntOrZero(parts[3]);
            info.soundFile = parts[4];
            info.enTrack = StrCls.parseIntOrDefault(parts[5], -1);
            info.chTrack = StrCls.parseIntOrDefault(parts[6], -1);
            info.extra = parts[7];
            // Caption sections are keyed by currentPage rather than the page argument, with the
            // hotspot's position as the key.
            info.text = textConfig.getValue("Page" + currentPage, StrCls.intToString(i), "");
            String enc = textConfig.getValue(String.format("Page%d", currentPage), StrCls.intToString(i), "");
            // A caption containing | after its first character is used as plain text and anything
            // else is decrypted; a bare | then becomes empty and <br> becomes a line break.
            if(enc.indexOf("|") > 0) {
                info.text = enc;
            }else {
                info.text = StrCls.decryptText(enc, "");
            }
            if (info.text.equals("|")) info.text = "";
            info.text = info.text.replaceAll("<br>", "\r\n");
            outItems.add(info);
        }
        return count;
    }

    public int loadHotSpots(List<HOT_INFO> outItems) {
        return loadHotSpots(currentPage, outItems);
    }

    public void saveHotSpot(int index, HOT_INFO info) {
        // Rewrites entry index of the current page's HotList and saves the row; the extra field is
        // written only when non-empty, and coordinates are cast to int, dropping fractions.
        CTextDB db = pageDb;
        db.selectTable("Page");
        boolean found = db.find("Page", StrCls.intToString(currentPage));
        if (!found) {
            return;
        }
        String hotList = db.getField("HotList");
        String newHot = "";
        if (info.extra.equals("")) {
            newHot = String.format("%d,%d,%d,%d,%s,%d,%d", (int) info.x,
                    (int) info.y, (int) info.width, (int) info.height,
                    info.soundFile, info.enTrack, info.chTrack);
        } else {
            newHot = String.format("%d,%d,%d,%d,%s,%d,%d,%s", (int) info.x,
                    (int) info.y, (int) info.width, (int) info.height,
                    info.soundFile, info.enTrack, info.chTrack, info.extra);
        }
        hotList = StrCls.replaceSplitPartCapped(hotList, ";", index, newHot);
        db.setField("HotList", hotList);
        db.update();
    }

    public FLOAT_POINT getWaveTrack(String waveFile, int index) {
        // TrackList is a comma list of a-b pairs; entry index such as 1.5-3.2 becomes the point
        // (1.5, 3.2), numbers that fail to parse become 0, and a missing file or entry gives null.
        CTextDB db = waveDb;
        boolean found = db.find("waveFile", waveFile);
        if (!found) {
            return null;
        }
        String tracks = db.getField("TrackList");
        String value = StrCls.getSplitPartCapped(tracks, ",", index);
        if (value.equals("")) {
            return null;
        }
        String[] parts = StrCls.splitPadded(value, "-", 2);
        FLOAT_POINT pt = new FLOAT_POINT();
        pt.pointX = StrCls.parseFloatOrDefault(parts[0], 0.0f);
        pt.pointY = StrCls.parseFloatOrDefault(parts[1], 0.0f);
        return pt;
    }

    public boolean saveWaveTrack(String waveFile, int index, float x, float y) {
        CTextDB db = waveDb;
        boolean found = db.find("waveFile", waveFile);
        if (!found) return false;
        String tracks = db.getField("TrackList");
        // Written with one decimal place, so any finer precision is lost on the next read.
        String newTrack = String.format("%.1f-%.1f", x, y);
        tracks = StrCls.replaceSplitPartCapped(tracks, ",", index, newTrack);
        db.setField("TrackList", tracks);
        db.update();
        return true;
    }

    public void setSelectedTrack(int track) {
        selectedTrack = track;
    }

    // ================================================================
    //  单词 / 测验
    // ================================================================

    public void saveTransFile(String file, String waveFile, String content) {
        // The name combines both parts, e.g. file a and wave b give trans_a_b.dat in dataDir;
        // deleteTransFile removes the same name.
        FileCls.writeText(dataDir + String.format("trans_%s_%s.dat", file, waveFile), content);
    }

    public void deleteTransFile(String file, String waveFile) {
        FileCls.deleteFile(dataDir + String.format("trans_%s_%s.dat", file, waveFile));
    }

    String stripPosTags(String text) {
        // replaceAll treats each pattern as a regular expression: a dot matches any character, [复]
        // removes every 复, and (常复) removes that two-character run without touching parentheses;
        // order matters, since removing pron. before n. keeps n. from cutting it to pro.
        text = text.replaceAll("<英>", "");
        text = text.replaceAll("<美>", "");
        text = text.replaceAll("<口>", "");
        text = text.replaceAll("[复]", "");
        text = text.replaceAll("(常复)", "");
        text = text.replaceAll("interj.", "");
        text = text.replaceAll("aux v.", "");
        text = text.replaceAll("linking v.", "");
        text = text.replaceAll("modal v.", "");
        text = text.replaceAll("det.", "");
        text = text.replaceAll("abbr.", "");
        text = text.replaceAll("excl.", "");
        text = text.replaceAll("vt.", "");
        text = text.replaceAll("vi.", "");
        text = text.replaceAll("adj.", "");
        text = text.replaceAll("adv.", "");
        text = text.replaceAll("conj.", "");
        text = text.replaceAll("prep.", "");
        text = text.replaceAll("int.", "");
        text = text.replaceAll("pron.", "");
        text = text.replaceAll("art.", "");
        text = text.replaceAll("aux.", "");
        text = text.replaceAll("num.", "");
        text = text.replaceAll("n.", "");
        text = text.replaceAll("v.", "");
        // Ampersand cleanup runs last and longest first, so ,,& and ,& go whole before a lone & is
        // dropped.
        text = text.replaceAll(",,&", "");
        text = text.replaceAll(",&", "");
        text = text.replaceAll("&", "");
        return text;
    }

    public boolean loadWordInfo(int index, boolean withExt, WORD_INFO outInfo) {
        try {
            // A missing record blanks the two texts and returns false, leaving the other fields as
            // they were.
            if (!wordDb.seek(index)) {
                outInfo.english = "";
                outInfo.chinese = "";
                return false;
            }
            outInfo.index = index;
            outInfo.english = wordDb.getField("english");
            outInfo.chinese = wordDb.getField("chinese");
            outInfo.audioName = wordDb.getField("waveFile");
            outInfo.enWaveIndex = wordDb.getInt("enPos");
            outInfo.chWaveIndex = wordDb.getInt("chPos");
            outInfo.enList = wordDb.getField("enList");
            outInfo.chList = wordDb.getField("chList");
            outInfo.chFill = wordDb.getField("chFill");
            // The extension lookup uses the English text before the bracket trim below, so its
            // keys include any [..] suffix.
            String ext = wordExtConfig.getValue("WordExt", outInfo.english, "");
            if (!StrCls.isEmpty(ext)) {
                String decrypted = StrCls.decryptText(ext, "");
                outInfo.wordExt = String.format("/%s/", decrypted);
            }
            // marked and error are reset on each call; only withExt fills them from wordTestDb.
            outInfo.marked = 0;
            outInfo.error = 0;
            // English text is cut at the first [, e.g. apple[x] becomes apple.
            String[] parts = StrCls.splitKeepingTrailing(outInfo.english, "\\[");
            if (parts.length > 1) {
                outInfo.english = parts[0];
            }
            if (withExt) {
                String key = "";
                // Results are keyed by the Chinese text in Chinese books and by the trimmed
                // English text otherwise, the key saveWordTest must be given for a later find to
                // match.
                if (isChineseBook()) key = outInfo.chinese;
                else key = outInfo.english;
                boolean found = wordTestDb.find("word", key);
                if (found) {
                    outInfo.marked = wordTestDb.getInt("mark");
                    outInfo.error = wordTestDb.getInt("error");
                }
            }
            return true;
        } catch (Exception ex) {
            // Any exception is printed and reported as false.
            ex.printStackTrace();
            return false;
        }
    }

    public List<String> getWordNames(String[] lessonIndexes, int count) {
        // Names of the lessons at the given record indexes; indexes with no record are skipped, so
        // the list can be shorter than count.
        List<String> list = new ArrayList<String>();
        for(int i = 0; i < count; i++)
        {
            int lessonIndex = StrCls.parseIntOrZero(lessonIndexes[i]);
            if(lessonDb.seek(lessonIndex)) {
                list.add(lessonDb.getField("Name"));
            }
        }
        return list;
    }
    public int loadLessonWords(int lessonIndex, List<WORD_INFO> outItems) {
        try {
            outItems.clear();
            if (!lessonDb.seek(lessonIndex)) {
                return 0;
            }
            String wordList = lessonDb.getField("WordList");
            // WordList entries are separated by semicolons and split on #, and the second part is
            // the word's record index in wordDb, e.g. cat#12 loads record 12.
            String[] wordIds = StrCls.splitKeepingTrailing(wordList, ";");
            for (int i = 0; i < wordIds.length; i++) {
                String[] parts = StrCls.splitPadded(wordIds[i], "#", 10);
                WORD_INFO item = new WORD_INFO();
                int wordIndex = StrCls.parseIntOrZero(parts[1]);
                // The load result is not checked, so a missing word still adds an item with blank
                // texts.
                loadWordInfo(wordIndex, true, item);
                outItems.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return outItems.size();
    }

    public FLOAT_POINT getWordWaveTrack(String waveFile, int index) {
        // Same lookup as getWaveTrack, against the word audio table.
        CTextDB db = wordWaveDb;
        boolean found = db.find("waveFile", waveFile);
        if (!found) {
            return null;
        }
        String tracks = db.getField("TrackList");
        String value = StrCls.getSplitPartCapped(tracks, ",", index);
        if (value.equals("")) {
            return null;
        }
        String[] parts = StrCls.splitPadded(value, "-", 2);
        FLOAT_POINT pt = new FLOAT_POINT();
        pt.pointX = StrCls.parseFloatOrDefault(parts[0], 0.0f);
        pt.pointY = StrCls.parseFloatOrDefault(parts[1], 0.0f);
        return pt;
    }

    public void saveWordTest(String word, int wordIndex, String field, int value) {
        // Updates one column of the word's existing row, or inserts a row with mark and error at 0
        // before applying the value, so a first save of error 1 stores mark 0 and error 1.
        CTextDB db = wordTestDb;
        boolean found = db.find("word", word);
        if (found) {
            db.setField(field, value);
            db.update();
        } else {
            db.setField("word", word);
            db.setField("index", wordIndex);
            db.setField("mark", 0);
            db.setField("error", 0);
            db.setField(field, value);
            db.insertRecord();
        }
    }

    public int loadWrongWords(boolean markedOnly, boolean includeNoMark, List<WORD_INFO> outItems) {
        outItems.clear();
        CTextDB db = wordTestDb;
        // Walks every WordTest row: a marked row is taken when markedOnly is set, otherwise a row
        // with a nonzero error is taken when includeNoMark is set, so each row is listed at most
        // once.
        db.first();
        int count = 0;
        while (!db.hasNoRecord()) {
            int mark = db.getInt("mark");
            int error = db.getInt("error");
            if (markedOnly && mark != 0) {
                WORD_INFO item = new WORD_INFO();
                loadWordInfo(db.getInt("index"), false, item);
                // Marked rows report marked as 1 whatever mark value is stored.
                item.marked = 1;
                item.error = db.getInt("error");
                outItems.add(item);
                count++;
            } else if (includeNoMark && error != 0) {
                WORD_INFO item = new WORD_INFO();
                loadWordInfo(db.getInt("index"), false, item);
                item.error = error;
                item.marked = db.getInt("mark");
                outItems.add(item);
                count++;
            }
            db.next();
        }
        return count;
    }

    public void clearWordErrors() {
        CTextDB db = wordTestDb;
        // autoSave is off while every row is rewritten, then one save runs at the end and autoSave
        // is restored.
        db.autoSave = false;
        db.first();
        while (!db.hasNoRecord()) {
            if (db.getInt("error") != 0) {
                db.setField("error", 0);
            }
            db.update();
            db.next();
        }
        db.save();
        db.autoSave = true;
    }

    public int loadRandomWords(List<WORD_INFO> outItems, int count) {
        outItems.clear();
        // Room for 1000 word entries across all lessons scanned; it doubles when more are listed.
        String[] keys = new String[1000];
        String[] picked = new String[1000];
        // Chinese books scan every lesson; others stop at record index wordLimit unless it is
        // negative.
        boolean all = isChineseBook();
        lessonDb.first();
        int n = 0;
        int total = 0;
        while (!lessonDb.hasNoRecord() && (all || (wordLimit < 0 || lessonDb.currentRecord < wordLimit))) {
            String wordList = lessonDb.getField("WordList");
            String[] wordIds = StrCls.splitKeepingTrailing(wordList, ";");
            for (int i = 0; i < wordIds.length; i++) {
                if (total == keys.length) keys = java.util.Arrays.copyOf(keys, total * 2);
                keys[total] = wordIds[i];
                total++;
            }
            lessonDb.next();
        }
        // At most 1000 draws are made, and each drawn slot is blanked so it is never picked twice;
        // a draw that lands on a blank slot is skipped, so the result can fall short of count when
        // few entries remain.
        for (int i = 0; i < 1000 && total > 0; i++) {
            // With total 0 no draw is made.
            int randIdx = randomInt(0, total - 1);
            if (keys[randIdx].equals("")) continue;
            picked[n] = keys[randIdx];
            keys[randIdx] = "";
            n++;
            if (n >= count) break;
        }
        for (int i = 0; i < n; i++) {
            // Picked entries have the same # form as lesson word lists, with the record index in
            // the second part.
            String[] parts = StrCls.splitPadded(picked[i], "#", 10);
            WORD_INFO item = new WORD_INFO();
            int wordIndex = StrCls.parseIntOrZero(parts[1]);
            loadWordInfo(wordIndex, true, item);
            outItems.add(item);
        }
        return n;
    }

    int pickErrorQuestType(int mask) {
        // Picks the lowest set bit among quest types 0 to 4, so the choice is not random. Only an
        // error mask with none of those bits set falls back to a random type.
        for (int i = 0; i < QUEST_TYPE_FILL_WORD + 1; i++) {
            int bit = StrCls.getBit(mask, i);
            if (bit == 1) {
                return i;
            }
        }
        return randomInt(0, LocalDatabase.QUEST_TYPE_FILL_WORD);
    }

    boolean hasPunctuation(String text) {
        // The writing and fill types skip any word whose answer contains ) or =.
        if (text.indexOf(")") >= 0) return true;
        if (text.indexOf("=") >= 0) return true;
        return false;
    }

    public boolean isChineseBook() {
        String bookId = getBookId();
        // Decided by the first two letters of the id: ch and mc are Chinese; ids under two
        // characters throw.
        if (bookId.charAt(0) == 'c' && bookId.charAt(1) == 'h') {
            return true;
        }
        if (bookId.charAt(0) == 'm' && bookId.charAt(1) == 'c') {
            return true;
        }
        return false;
    }

    public boolean isMathBook() {
        String bookId = getBookId();
        // ma and mm prefixes count as math.
        if (bookId.charAt(0) == 'm' && bookId.charAt(1) == 'a') {
            return true;
        }
        if (bookId.charAt(0) == 'm' && bookId.charAt(1) == 'm') {
            return true;
        }
        return false;
    }

    public String getBookStage() {
        // First two characters of the id, the prefix the book-kind checks use.
        return bookId.substring(0, 2);
    }

    public int loadQuests(List<QUEST_INFO> outItems, int count) {
        int result = 0;
        // Picks the builder by book language; both clear outItems and reseed random.
        if (isChineseBook()) {
            result = loadChineseQuests(outItems, count);
        } else {
            result = loadEnglishQuests(outItems, count);
        }
        return result;
    }

    public int loadEnglishQuests(List<QUEST_INFO> outItems, int count) {
        // Reseeded from the clock on each call, which also gives randomInt a non-null generator
        // for the draws below.
        random = new Random(System.currentTimeMillis());
        outItems.clear();
        List<WORD_INFO> words = new ArrayList<WORD_INFO>();
        int wordCnt = 0;
        if (questMode == MODE_LESSON_WORDS) {
            // Lesson mode ignores the requested count and allows up to 200 questions from
            // lessonId's words.
            count = 200;
            wordCnt = loadLessonWords(lessonId, words);
        } else if (questMode == MODE_REVIEW_ERROR) {
            // Review mode starts with marked or wrong words and tops up with random ones, asking
            // 20 beyond the shortfall, e.g. 5 wrong words with count 20 request 35 more.
            wordCnt = loadWrongWords(true, true, words);
            if (wordCnt < count) {
                List<WORD_INFO> extra = new ArrayList<WORD_INFO>();
                wordCnt += loadRandomWords(extra, count - wordCnt + 20);
                for (int i = 0; i < extra.size(); i++) {
                    words.add(extra.get(i));
                }
            }
        } else {
            // 20 extra words are drawn because some are skipped below when no question can be
            // built for them.
            wordCnt = loadRandomWords(words, count + 20);
        }

        int ok = 0;
        for (int i = 0; i < wordCnt; i++) {
            QUEST_INFO q = new QUEST_INFO();
            WORD_INFO w = words.get(i);
            q.index = w.index;
            q.question = w.english;
            q.audioName = w.audioName;
            q.marked = StrCls.isNonZero(w.marked);
            q.errorFlags = w.error;
            int qt;
            if (questMode == MODE_REVIEW_ERROR) {
                // In review mode each word's error bits choose its type; otherwise every question
                // uses defaultQuestType.
                qt = pickErrorQuestType(w.error);
            } else {
                qt = defaultQuestType;
            }
            q.questType = qt;
            if (qt == QUEST_TYPE_LISTEN_CHOICE) {
                q.title = "听发音，选择正确的单词";
                q.audioIndex = w.enWaveIndex;
                q.answer = w.english;
                q.optionCount = buildOptions(q.answer, w.enList, q.options);
                // Choice types need four options; a word whose option pool is too small is skipped
                // and the next one tried.
                if (q.optionCount < 4) continue;
            } else if (qt == QUEST_TYPE_WRITE_WORD) {
                q.title = "听发音，写出正确的单词";
                q.audioIndex = w.enWaveIndex;
                q.answer = w.english;
                q.optionCount = 0;
                if (hasPunctuation(q.answer)) continue;
            } else if (qt == QUEST_TYPE_CHINESE_CHOICE) {
                q.title = String.format("选择“%s”对应的中文", w.english);
                q.audioIndex = w.enWaveIndex;
                q.answer = stripPosTags(w.chinese);
                q.optionCount = buildOptions(q.answer, w.chList, q.options);
                if (q.optionCount < 4) continue;
            } else if (qt == QUEST_TYPE_CHOOSE_WORD) {
                q.title = String.format("选择“%s”对应的英文单词", w.chinese);
                q.audioIndex = w.chWaveIndex;
                q.answer = w.english;
                q.optionCount = buildOptions(q.answer, w.enList, q.options);
                if (q.optionCount < 4) continue;
            } else if (qt == QUEST_TYPE_FILL_WORD) {
                q.title = String.format("请写出“%s”对应的英文单词", w.chinese);
                q.audioIndex = w.chWaveIndex;
                q.answer = w.english;
                q.optionCount = 0;
                if (hasPunctuation(q.answer)) continue;
            }
            outItems.add(q);
            ok++;
            // Stops once count questions are built; fewer come back when the words run out.
            if (ok >= count) break;
        }
        return ok;
    }

    public int loadChineseQuests(List<QUEST_INFO> outItems, int count) {
        random = new Random(System.currentTimeMillis());
        outItems.clear();
        List<WORD_INFO> words = new ArrayList<WORD_INFO>();
        int wordCnt = 0;
        if (questMode == MODE_LESSON_WORDS) {
            count = 200;
            wordCnt = loadLessonWords(lessonId, words);
        } else if (questMode == MODE_REVIEW_ERROR) {
            wordCnt = loadWrongWords(true, true, words);
            if (wordCnt < count) {
                List<WORD_INFO> extra = new ArrayList<WORD_INFO>();
                wordCnt += loadRandomWords(extra, count - wordCnt + 20);
                for (int i = 0; i < extra.size(); i++) {
                    words.add(extra.get(i));
                }
            }
        } else {
            wordCnt = loadRandomWords(words, count + 20);
        }

        int ok = 0;
        for (int i = 0; i < wordCnt; i++) {
            QUEST_INFO q = new QUEST_INFO();
            WORD_INFO w = words.get(i);
            q.index = w.index;
            // Chinese books reuse the word fields, with english holding pinyin and chinese the
            // characters, as the titles below show; only the listen type plays audio.
            q.question = w.chinese;
            q.audioName = w.audioName;
            q.marked = StrCls.isNonZero(w.marked);
            q.errorFlags = w.error;
            int qt;
            if (questMode == MODE_REVIEW_ERROR) {
                qt = pickErrorQuestType(w.error);
            } else {
                qt = defaultQuestType;
            }
            q.questType = qt;
            if (qt == QUEST_TYPE_LISTEN_CHOICE) {
                q.title = "听发音，选择正确的汉字";
                q.audioIndex = w.enWaveIndex;
                q.answer = w.chinese;
                q.optionCount = buildOptions(q.answer, w.chList, q.options);
                if (q.optionCount < 4) continue;
            } else if (qt == QUEST_TYPE_WRITE_WORD) {
                q.title = String.format("写出“%s”的拼音", w.chinese);
                q.audioIndex = -1;
                q.answer = w.english;
                q.optionCount = 0;
                if (hasPunctuation(q.answer)) continue;
            } else if (qt == QUEST_TYPE_CHINESE_CHOICE) {
                q.title = String.format("选择“%s”对应的汉字", w.english);
                q.audioIndex = -1;
                q.answer = w.chinese;
                q.optionCount = buildOptions(q.answer, w.chList, q.options);
                if (q.optionCount < 4) continue;
            } else if (qt == QUEST_TYPE_CHOOSE_WORD) {
                q.title = String.format("选择“%s”对应的的拼音", w.chinese);
                q.audioIndex = -1;
                q.answer = w.english;
                q.optionCount = buildOptions(q.answer, w.enList, q.options);
                if (q.optionCount < 4) continue;
            } else if (qt == QUEST_TYPE_FILL_WORD) {
                // The fill type needs a chFill sentence, skipping empty or __, and then offers
                // character choices from chList.
                if (w.chFill.equals("")) continue;
                if (w.chFill.equals("__")) continue;
                q.title = String.format("    %s", w.chFill);
                q.audioIndex = -1;
                q.answer = w.chinese;
                q.optionCount = 0;
                if (hasPunctuation(q.answer)) continue;
                q.optionCount = buildOptions(q.answer, w.chList, q.options);
                if (q.optionCount < 4) continue;
            }
            outItems.add(q);
            ok++;
            if (ok >= count) break;
        }
        return ok;
    }

    int buildOptions(String answer, String pool, List<String> outOptions) {
        int len = pool.length();
        // Gives 0 when the pool is empty or has fewer than three entries; otherwise the result is
        // always 4.
        if (len == 0) return 0;
        String[] items = StrCls.splitKeepingTrailing(pool, ";");
        if (items.length < 3) return 0;
        // The answer takes a random slot 0 to 3; each other slot draws one pool entry and blanks
        // it, a draw that hits a blanked entry adds nothing, and the loop below tops the list up
        // to four from the remaining entries in pool order.
        int correctPos = randomInt(0, 3);
        for (int i = 0; i < 4; i++) {
            if (i == correctPos) {
                outOptions.add(answer);
            } else {
                int idx = randomInt(0, items.length - 1);
                if (!items[idx].equals("")) {
                    outOptions.add(items[idx]);
                    items[idx] = "";
                }
            }
        }
        for (int i = 0; i < items.length; i++) {
            if (outOptions.size() >= 4) break;
            if (items[i].equals("")) continue;
            outOptions.add(items[i]);
        }
        return 4;
    }

    public boolean findLessonByName(String lessonName) {
        // On a match lessonId moves to that record for later lesson lookups; on a miss it keeps
        // its value.
        boolean found = lessonDb.find("Name", lessonName);
        if (!found) {
            return false;
        }
        lessonId = lessonDb.currentRecord;
        return true;
    }

    public int randomInt(int min, int max) {
        if (min == max) return min;
        // The random value is taken modulo the count of values in [min, max] and then min is
        // added, so the result lies in [min, max]. Math.abs of Integer.MIN_VALUE stays negative,
        // so on rare draws the result can be negative. A max of min-1 divides by zero.
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }

    public int getTrackPlaySpeed() {
        // Track/PlaySpeed and Read/repeatMode live in user.ini; the setters change userConfig only
        // and do not save it.
        return userConfig.getInt("Track", "PlaySpeed", 0);
    }

    public void setTrackPlaySpeed(int speed) {
        userConfig.setInt("Track", "PlaySpeed", speed);
    }

    public int getRepeatMode() {
        return userConfig.getInt("Read", "repeatMode", 1);
    }

    public void setRepeatMode(int mode) {
        userConfig.setInt("Read", "repeatMode", mode);
    }

    int loadRepeatMarks(String fileName) {
        // Reads mark0, mark1 and so on from section RepeatMark until the first empty value or 1000
        // entries; each is title|startPage|startPos|endPage|endPos, with numbers that fail to
        // parse as 0.
        repeatMarks.clear();
        repeatMarkConfig.load(fileName);
        for (int i = 0; i < 1000; i++) {
            String data = repeatMarkConfig.getValue("RepeatMark", String.format("mark%d", i), "");
            if (data.equals("")) {
                break;
            }
            String[] parts = StrCls.splitPadded(data, "|", 10);
            REPEAT_MARK mark = new REPEAT_MARK();
            mark.title = parts[0];
            mark.startPage = StrCls.parseIntOrZero(parts[1]);
            mark.startPos = StrCls.parseIntOrZero(parts[2]);
            mark.endPage = StrCls.parseIntOrZero(parts[3]);
            mark.endPos = StrCls.parseIntOrZero(parts[4]);
            repeatMarks.add(mark);
        }
        return repeatMarks.size();
    }

    void saveRepeatMarks() {
        // Overwrites mark0 to mark(n-1) and blanks mark n, so the loader stops there, e.g.
        // shrinking from 5 marks to 3 blanks mark3 and mark4 stays on disk unread.
        for (int i = 0; i < repeatMarks.size(); i++) {
            REPEAT_MARK mark = repeatMarks.get(i);
            String data = String.format("%s|%d|%d|%d|%d", mark.title, mark.startPage, mark.startPos, mark.endPage, mark.endPos);
            repeatMarkConfig.setValue("RepeatMark", String.format("mark%d", i), data);
        }
        repeatMarkConfig.setValue("RepeatMark", String.format("mark%d", repeatMarks.size()), "");
        repeatMarkConfig.save();
    }

    public void removeRepeatMarks(boolean[] flags) {
        // flags is indexed like repeatMarks and must be at least as long; true entries are
        // dropped, the rest keep their order, and the list is saved.
        List<REPEAT_MARK> newList = new ArrayList<REPEAT_MARK>();
        for (int i = 0; i < repeatMarks.size(); i++) {
            if (flags[i]) continue;
            newList.add(repeatMarks.get(i));
        }
        repeatMarks.clear();
        repeatMarks = newList;
        saveRepeatMarks();
    }

    public int getRepeatMarkLabels(List<String> outItems) {
        outItems.clear();
        for (int i = 0; i < repeatMarks.size(); i++) {
            REPEAT_MARK mark = repeatMarks.get(i);
            String label;
            // A single page shows as title:第N页, a range as title:第A页-第B页.
            if (mark.startPage == mark.endPage) {
                label = String.format("%s:第%d页", mark.title, mark.startPage);
            } else {
                label = String.format("%s:第%d页-第%d页", mark.title, mark.startPage, mark.endPage);
            }
            outItems.add(label);
        }
        return repeatMarks.size();
    }

    public REPEAT_MARK getRepeatMark(int index) {
        // An index outside the list gives null.
        if (index < 0 || index >= repeatMarks.size()) {
            return null;
        }
        return repeatMarks.get(index);
    }

    String getLessonTitleAt(int pageNumber) {
        // Lesson rows are read in startPage order: the title of the last row starting at or before
        // the page is returned, empty when the page precedes every lesson, e.g. starts 1, 9, 17
        // put page 12 in the second lesson.
        FileTable tbl = bookDb.getTable("Lesson");
        tbl.first();
        String title = "";
        while (!tbl.isEof()) {
            int startPage = tbl.getInt("startPage");
            if (pageNumber < startPage) {
                return title;
            }
            title = tbl.getValue("Title");
            tbl.next();
        }
        return title;
    }

    public REPEAT_MARK addRepeatMark(int startPage, int startPos, int endPage, int endPos) {
        REPEAT_MARK mark = new REPEAT_MARK();
        mark.title = getLessonTitleAt(startPage);
        mark.startPage = startPage;
        mark.startPos = startPos;
        mark.endPage = endPage;
        mark.endPos = endPos;
        // Inserted before the first mark that starts later so the list stays sorted; a tie on both
        // page and position goes after existing marks, and -1 means append.
        int insertIndex = findRepeatMarkInsertIndex(mark.startPage, mark.startPos);
        if (insertIndex >= 0) {
            repeatMarks.add(insertIndex, mark);
        } else {
            repeatMarks.add(mark);
        }
        saveRepeatMarks();
        return mark;
    }

    int findRepeatMarkInsertIndex(int startPage, int startPos) {
        for (int i = 0; i < repeatMarks.size(); i++) {
            REPEAT_MARK mark = repeatMarks.get(i);
            if (mark.startPage > startPage) {
                return i;
            }
            if (mark.startPage == startPage && mark.startPos > startPos) {
                return i;
            }
        }
        return -1;
    }

    String getPageImagePathPng() {
        // dataDir + bookId + page number + .png, e.g. en3a on page 7 gives en3a7.png.
        return String.format("%s%s%d.png", dataDir, bookId, currentPage);
    }

    public String getPageLabel(int pageNumber) {
        // pageNumConfig holds colon-separated rules start,end,sign,offset,prefix; the first rule
        // whose range holds the page shifts it and adds the prefix, e.g. 1,4,-,2,P turns page 3
        // into P1, a rule with any other sign is passed over and an unmatched page prints as
        // itself.
        if (uiInfo.pageNumConfig.equals("")) {
            return StrCls.intToString(pageNumber);
        }
        String[] rules = StrCls.splitPadded(uiInfo.pageNumConfig, ":", 10);
        for (int i = 0; i < rules.length; i++) {
            String[] parts = StrCls.splitPadded(rules[i], ",", 10);
            int start = StrCls.parseIntOrZero(parts[0]);
            int end = StrCls.parseIntOrZero(parts[1]);
            String prefix = parts[4];
            String sign = parts[2];
            String offsetStr = parts[3];
            if (pageNumber >= start && pageNumber <= end) {
                if (sign.equals("+")) {
                    int offset = StrCls.parseIntOrZero(offsetStr);
                    return String.format("%s%d", prefix, pageNumber + offset);
                } else if (sign.equals("-")) {
                    int offset = StrCls.parseIntOrZero(offsetStr);
                    return String.format("%s%d", prefix, pageNumber - offset);
                }
            }
        }
        return StrCls.intToString(pageNumber);
    }

    public String keepAlnum(String s) {
        // Keeps only ASCII letters and digits, e.g. a-b_1 gives ab1.
        String result = "";
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) >= '0' && s.charAt(i) <= '9'
                    || s.charAt(i) >= 'A' && s.charAt(i) <= 'Z'
                    || s.charAt(i) >= 'a' && s.charAt(i) <= 'z') {
                result += s.charAt(i);
            }
        }
        return result;
    }

    boolean isMeBook(String s) {
        // Prefixes me, mc and mm; openWordBook uses this to keep the series digit.
        String prefix = s.substring(0, 2);
        if (prefix.equals("me")) return true;
        if (prefix.equals("mc")) return true;
        if (prefix.equals("mm")) return true;
        return false;
    }

    public int getBookNumberDigit() {
        int len = bookId.length();
        // The character before the last as a number, e.g. me2a gives 2; a non-digit gives a value
        // outside 0 to 9.
        return bookId.charAt(len - 2) - 48;
    }

    public int getBookVariant() {
        // 3 when the id's third character is 3, else 1, e.g. en3a gives 3.
        if (bookId.charAt(2) == '3') return 3;
        return 1;
    }

    public boolean isHwpTermCtrl() {
        // Compared without regard to case.
        String termCtrl = getSystemString("termctrl", "");
        return termCtrl.equalsIgnoreCase("hwp8");
    }

    public boolean containsValue(String value, String vals) {
        // vals is a comma list of key:value pairs; true when any value part equals value, e.g.
        // a:1,b:2 contains 2.
        String[] tokens = StrCls.splitKeepingTrailing(vals, ",");
        for (int i = 0; i < tokens.length; i++) {
            String[] kv = StrCls.splitPadded(tokens[i], ":", 2);
            if (kv[1].equals(value)) return true;
        }
        return false;
    }

    String buildUserSetString() {
        // Two comma groups joined by a semicolon: eight display and playback settings, then exam
        // count, auto next and show answer.
        String[] fields = new String[10];
        fields[0] = String.format("%d,%d,%d,%d,%d,%d,%d,%d",
                userSet.defaultMode, userSet.playDelayUnit, userSet.speedMode,
                userSet.readChinese, userSet.showHotViews, userSet.showChinese,
                userSet.autoHideBar, userSet.restReminder);
        fields[1] = String.format("%d,%d,%d",
                userSet.examCount, userSet.autoNext, userSet.showAnswer);
        return StrCls.join(fields, ";", 2);
    }

    // ---- 会员 / 扫码支付 ----

    public String getMemberLevelName(int grade) {
        String[] names = {"普通会员", "黄金会员", "铂金会员", "钻石会员",
            "皇冠会员", "金冠会员"};
        // Grades are clamped to 0 to 5, so -1 reads as the first name and 9 as the last.
        if (grade < 0) return names[0];
        if (grade > 5) return names[5];
        return names[grade];
    }

    public String getDiscountText(int grade, String category) {
        // Grade 0 gets 95折 only when a category is given and nothing otherwise; grades 1 to 5 run
        // from 9折 down to 5折.
        if (grade < 0) grade = 0;
        if (grade > 5) grade = 5;
        if (grade == 0) {
            if (category.equals("")) {
                return "";
            }
            return "95折";
        }
        int[] vals = {10, 9, 8, 7, 6, 5};
        return String.format("%d折", vals[grade]);
    }

    public float getDiscountRate(int grade, String category) {
        // Same rule as getDiscountText as a fraction, e.g. grade 2 gives 0.8.
        if (grade < 0) grade = 0;
        if (grade > 5) grade = 5;
        if (grade == 0) {
            if (category.equals("")) {
                return 1.0f;
            }
            return 0.95f;
        }
        float[] vals = {1.0f, 0.9f, 0.8f, 0.7f, 0.6f, 0.5f};
        return vals[grade];
    }

    public int getDiscountAmount(int grade) {
        // The clamped grade times 10.
        if (grade < 0) grade = 0;
        if (grade > 5) grade = 5;
        int[] vals = {0, 10, 20, 30, 40, 50};
        return vals[grade];
    }

    public String getGradeTermsEn(int gradeFlags) {
        // Bits 0 to 11 stand for grade terms: bit i is grade i/2+1, term a when i is even and b
        // when odd, e.g. 0b1010 gives 1b,2b.
        String result = "";
        for (int i = 0; i < 12; i++) {
            if (!StrCls.isBitSet(gradeFlags, i)) continue;
            int k = i / 2 + 1;
            String a;
            if (i % 2 == 0)
                a = String.format("%da", k);
            else
                a = String.format("%db", k);
            if (result.equals("")) {
                result = a;
            } else {
                result += "," + a;
            }
        }
        return result;
    }

    public String getGradeTermsCn(int gradeFlags) {
        // Same bit mapping with Chinese term names.
        String result = "";
        for (int i = 0; i < 12; i++) {
            if (!StrCls.isBitSet(gradeFlags, i)) continue;
            int k = i / 2 + 1;
            String a;
            if (i % 2 == 0)
                a = String.format("%d年级上册", k);
            else
                a = String.format("%d年级下册", k);
            if (result.equals("")) {
                result = a;
            } else {
                result += "," + a;
            }
        }
        return result;
    }

    public String getMainConfig(String section, String key, String defaultVal) {
        // Test mode switches every getMainConfig caller to debugconfig.txt together, while
        // findGroupCode and the updateRes read use mainconfig.txt directly.
        String configFile = isTestMode() ? dataDir + "debugconfig.txt" :
                dataDir + "mainconfig.txt";
        return FileCls.readIniString(configFile, section, key, defaultVal);
    }

    public int loadScanPayInfos(String fileName, String mode, String minOrderTime,
            List<SCAN_PAY_INFO> outItems) {
        // Commission mode fills the commission column and masks orders; any other mode fills the
        // paid amount and builds product names from the book config.
        boolean readMode = mode.equals("commission");
        outItems.clear();
        List<String> lines = new ArrayList<String>();
        KEY_VALUE[] tempItems = new KEY_VALUE[1000];
        int count = FileCls.readLines(fileName, lines);
        if (count <= 0) {
            return 0;
        }
        int n = 0;
        for (int i = count - 1; i > 0; i--) {
            String[] parts = StrCls.splitPadded(lines.get(i), "=", 2);
            if (parts.length < 2) {
                continue;
            }
            KEY_VALUE kv = new KEY_VALUE();
            kv.value = parts[0].trim();
            kv.key = parts[1].trim();
            tempItems[n] = kv;
            n++;
        }
        // The order of outItems follows this sort of the record texts.
        StrCls.sortByKey(tempItems, n, true);
        int total = 0;
        for (int i = 0; i < n; i++) {
            SCAN_PAY_INFO info = new SCAN_PAY_INFO();
            String str = tempItems[i].key;
            // Record fields, comma-separated: order id, category, grade bits, status, payer, kind,
            // order time, member, price, pay time, then commission or paid amount.
            String[] parts = StrCls.splitKeepingTrailing(str, ",");
            info.orderId = parts[0];
            info.categoryCode = parts[1];
            info.gradeBits = StrCls.parseIntOrZero(parts[2]);
            info.status = StrCls.parseIntOrZero(parts[3]);
            info.payerName = parts[4];
            info.kind = StrCls.parseIntOrZero(parts[5]);
            info.orderTime = parts[6];
            info.memberName = parts[7];
            info.price = StrCls.parseIntOrZero(parts[8]);
            info.payTime = parts[9];
            if (readMode) info.commission = parts[10];
            else info.actualPayment = parts[10];
            // No minOrderTime means no filtering. Otherwise only order times that compare at or
            // above it, ignoring case, are kept.
            if (StrCls.isEmpty(minOrderTime)) ;
            else if (StrCls.compareIgnoreCase(info.orderTime, minOrderTime) >= 0) ;
            else continue;
            if (readMode) {
                // The commission view keeps the first 10 characters of the order id plus six
                // asterisks, clears the payer and names the product by subject and stage from the
                // category prefix, e.g. a category starting en reads 小学英语课本N册 with N from
                // countBitsMatching.
                info.orderId = StrCls.substringWithLength(info.orderId, 0, 10) + "******";
                info.payerName = "";
                int bookCount = StrCls.countBitsMatching(info.gradeBits, 1);
                String categoryName = "";
                if (StrCls.indexOf(info.categoryCode, "en") == 0) categoryName = "小学英语";
                else if (StrCls.indexOf(info.categoryCode, "ch") == 0) categoryName = "小学语文";
                else if (StrCls.indexOf(info.categoryCode, "ma") == 0) categoryName = "小学数学";
                else if (StrCls.indexOf(info.categoryCode, "me") == 0) categoryName = "初中英语";
                else if (StrCls.indexOf(info.categoryCode, "mc") == 0) categoryName = "初中语文";
                else if (StrCls.indexOf(info.categoryCode, "mm") == 0) categoryName = "初中数学";
                else categoryName = "其它";
                info.productName = String.format("%s课本%d册", categoryName, bookCount);
            } else {
                // The product name is the group name, a dash and the term titles: one title as is,
                // two joined by a comma, otherwise the short a/b form; titles are looked up with
                // this session's categoryCode, not the record's category.
                String groupName = getBookCategoryName(info.categoryCode);
                List<String> gradeTitles = new ArrayList<String>();
                int termCount = getLessonTitles(categoryCode, info.gradeBits, gradeTitles);
                String termsText;
                if (termCount == 1) {
                    termsText = gradeTitles.get(0);
                } else if (termCount == 2) {
                    termsText = StrCls.joinList(gradeTitles, ",", 2);
                } else {
                    termsText = getGradeTermsEn(info.gradeBits);
                }
                info.productName = String.format("%s-%s", groupName, termsText);
            }
            outItems.add(info);
            total++;
        }
        return total;
    }

    public SCAN_PAY_INFO loadScanPayInfo(String fileName, String section,
            String key) {
        // One record read from an ini key in the same comma layout, always filling the paid
        // amount; null when the key is empty.
        String str = FileCls.readIniString(fileName, section, key, "");
        if (StrCls.isEmpty(str)) {
            return null;
        }
        SCAN_PAY_INFO item = new SCAN_PAY_INFO();
        String[] parts = StrCls.splitKeepingTrailing(str, ",");
        item.orderId = parts[0];
        item.categoryCode = parts[1];
        item.gradeBits = StrCls.parseIntOrZero(parts[2]);
        item.status = StrCls.parseIntOrZero(parts[3]);
        item.payerName = parts[4];
        item.kind = StrCls.parseIntOrZero(parts[5]);
        item.orderTime = parts[6];
        item.memberName = parts[7];
        item.price = StrCls.parseIntOrZero(parts[8]);
        item.payTime = parts[9];
        item.actualPayment = parts[10];
        String groupName = getBookCategoryName(item.categoryCode);
        List<String> gradeTitles = new ArrayList<String>();
        int termCount = getLessonTitles(categoryCode, item.gradeBits, gradeTitles);
        String termsText;
        if (termCount == 1) {
            termsText = gradeTitles.get(0);
        } else if (termCount == 2) {
            termsText = StrCls.joinList(gradeTitles, ",", 2);
        } else {
            termsText = getGradeTermsEn(item.gradeBits);
        }
        item.productName = String.format("%s-%s", groupName, termsText);
        return item;
    }

    public int loadAccountTrans(String fileName, List<ACCOUNT_TRANS_INFO> outItems) {
        outItems.clear();
        List<String> lines = new ArrayList<String>();
        KEY_VAL[] items = new KEY_VAL[1000];
        int cnt = FileCls.readLines(fileName, lines);
        if (cnt <= 0) {
            return 0;
        }
        int n = 0;
        for (int i = cnt - 1; i > 0; i--) {
            String[] kv = StrCls.splitPadded(lines.get(i), "=", 2);
            if (kv.length < 2) {
                continue;
            }
            items[n] = new KEY_VAL();
            items[n].numValue = StrCls.parseIntOrZero(kv[0]);
            items[n].key = kv[1].trim();
            n++;
        }
        StrCls.sortByKey(items, n, true);
        int total = 0;
        for (int i = 0; i < n; i++) {
            ACCOUNT_TRANS_INFO item = new ACCOUNT_TRANS_INFO();
            // Fields: id, time, title, status, remark, grade text, balance.
            String[] fields = StrCls.splitPadded(items[i].key, ",", 12);
            item.transId = fields[0];
            item.time = fields[1];
            item.title = fields[2];
            item.status = StrCls.parseIntOrZero(fields[3]);
            item.remark = fields[4];
            item.transGrade = fields[5];
            item.balance = fields[6];
            // Part 1 of the grade text's dash split is checked; with at most two comma entries,
            // every a and b in the grade text become term words, e.g. en-3a becomes en-3年级上册.
            String g = StrCls.getSplitPartCapped(item.transGrade, "-", 1);
            String[] gradeParts = StrCls.splitKeepingTrailing(g, ",");
            if (gradeParts.length <= 2) {
                item.transGrade = item.transGrade.replaceAll("a", "年级上册");
                item.transGrade = item.transGrade.replaceAll("b", "年级下册");
            }
            outItems.add(item);
            total++;
        }
        return total;
    }

    public int getOwnedCount() {
        // deviceList is a comma list; the count is its number of entries, 0 when empty.
        if (StrCls.isEmpty(account.deviceList)) {
            return 0;
        }
        String[] entries = StrCls.splitKeepingTrailing(account.deviceList, ",");
        return entries.length;
    }

    public boolean isCurrentAccountBound() {
        // Each entry is split on colons and its second part compared with this session's userName;
        // any match means bound.
        String name = userName;
        if (StrCls.isEmpty(account.deviceList)) {
            return false;
        }
        String[] entries = StrCls.splitKeepingTrailing(account.deviceList, ",");
        for (int i = 0; i < entries.length; i++) {
            String[] parts = StrCls.splitKeepingTrailing(entries[i], ":");
            if (name.equals(parts[1])) {
                return true;
            }
        }
        return false;
    }

    public void checkRecommend() {
        // Once firstLaunch is true it stays so; otherwise a role containing recommend sets it.
        if (GlobalCache.firstLaunch) return;
        if (isRecommended()) {
            GlobalCache.firstLaunch = true;
        }
    }

    public boolean isAgent() {
        // A substring test, so any role text containing agent matches.
        boolean found = StrCls.contains(account.role, "agent");
        if (found) {
            return true;
        }
        return false;
    }

    public boolean isRecommended() {
        boolean found = StrCls.contains(account.role, "recommend");
        if (found) {
            return true;
        }
        return false;
    }

    public void touchActivity() {
        lastActivityTime = System.currentTimeMillis();
    }

    public boolean needsTouch() {
        // Debug mode keeps resetting the clock and never asks; otherwise, with the rest reminder
        // on, it asks once more than 180 s have passed since touchActivity, so 181 s asks and 180
        // s does not.
        if (GlobalCache.debugMode) {
            touchActivity();
            return false;
        }
        if (userSet.restReminder <= 0) {
            return false;
        }
        long elapsed = System.currentTimeMillis() - lastActivityTime;
        long seconds = elapsed / 1000;
        if (seconds > 180) {
            return true;
        }
        return false;
    }

    public String getPriceDefaults(String key) {
        // Column 7 of the category's bookconfig line is either the list itself or, when it
        // contains Price, a key into section Price of the main config; with nothing set a built-in
        // list of twelve numbers is used.
        String priceKey = getBookConfigField(categoryCode, TRACK_COLUMN);
        if (StrCls.isEmpty(priceKey)) {
            priceKey = "15,25,35,45,54,63,71,78,83,88,93,98";
        } else if (priceKey.indexOf("Price") >= 0) {
            priceKey = getMainConfig("Price", priceKey, "15,25,35,45,54,63,71,78,83,88,93,98");
        }
        return priceKey;
    }

    String getAudioExt(int uiType) {
        // Video books use .mp4, all others .mp3.
        if (uiType == UI_VIDEOBOOK) return ".mp4";
        return ".mp3";
    }

    public int loadTracks(List<TRACK_INFO> outItems, int bookTag) {
        // Reads table Word of the book file and lets each row's WaveFile decide the path: empty
        // gives bookId_NN plus the bookTag extension, numbered from 01 by row, text containing
        // http is kept as is, anything else becomes bookId_name, e.g. row 3 of en3a with no file
        // gives en3a_03.mp3.
        String defaultPos = FileCls.readIniString(dataDir + bookId + "_book.txt", "DefaultParam", "EnPos", "");
        CTextDB db = new CTextDB();
        db.open(dataDir + bookId + "_book.txt");
        db.selectTable("Word");
        int count = 0;
        while (!db.hasNoRecord()) {
            TRACK_INFO track = new TRACK_INFO();
            track.name = db.getField("Chinese");
            String waveName = db.getField("WaveFile");
            if (StrCls.isEmpty(waveName)) {
                String ext = getAudioExt(bookTag);
                track.filePath = String.format("%s_%02d", bookId, count + 1) + ext;
            } else if (StrCls.contains(waveName, "http")) {
                track.filePath = waveName;
            } else {
                track.filePath = String.format("%s_%s", bookId, waveName);
            }
            track.downloaded = FileCls.fileExists(dataDir + track.filePath);
            track.enPos = db.getField("EnPos");
            // Rows without EnPos inherit DefaultParam/EnPos from the same file.
            if (StrCls.isEmpty(track.enPos)) {
                track.enPos = defaultPos;
            }
            outItems.add(track);
            count++;
            db.next();
        }
        return count;
    }

    public String getBookRoot(String bookId) {
        // A per-book key in section BookRoot wins; otherwise the default entry, then a built-in
        // URL.
        String root = getMainConfig("BookRoot", bookId, "");
        if (StrCls.isEmpty(root)) {
            return getMainConfig("BookRoot", "default",
                    "https://books.example/book");
        }
        return root;
    }

    public String getBookRoot(int bookTag) {
        String key = "default";
        // Picture and paid-picture books share key picbook, pdf and video books have their own
        // keys, and every other kind uses default.
        if (bookTag == UI_PICBOOK || bookTag == UI_PAYPICBOOK) key = "picbook";
        else if (bookTag == UI_PDFBOOK) key = "pdfbook";
        else if (bookTag == UI_VIDEOBOOK) key = "video";
        String root = getMainConfig("BookRoot", key, "");
        if (StrCls.isEmpty(root)) {
            return getMainConfig("BookRoot", "default",
                    "https://books.example/book");
        }
        return root;
    }

    public int getFileIntValue(String fileName, String targetKey) {
        List<String> lines = new ArrayList<String>();
        // The first line whose first pipe field equals targetKey gives the number after it; -1
        // when none.
        int count = FileCls.readLines(dataDir + fileName, lines);
        for (int i = 0; i < count; i++) {
            String[] parts = StrCls.splitPadded(lines.get(i), "|", 2);
            if (parts[0].equals(targetKey)) {
                return StrCls.parseIntOrZero(parts[1]);
            }
        }
        return -1;
    }

    public boolean isBookInGroup(String bookId, String categoryName) {
        // True when categoryName is one of the comma entries in column 10 for the book's group.
        String bookGroup = findGroupCode(bookId);
        String categories = getBookConfigField(bookGroup, CATEGORY_COLUMN);
        return StrCls.containsDelimited(categoryName, categories, ",");
    }

    public int getBookType(String bookId) {
        String bookGroup = findGroupCode(bookId);
        // The first match in this order wins, so a list naming both video and wave is a video
        // book; nothing matching gives UI_PRMBOOK.
        String category = getBookConfigField(bookGroup, CATEGORY_COLUMN);
        if (StrCls.containsDelimited("video", category, ",")) {
            return UI_VIDEOBOOK;
        }
        if (StrCls.containsDelimited("wave", category, ",")) {
            return UI_WAVEBOOK;
        }
        if (StrCls.containsDelimited("text", category, ",")) {
            return UI_TEXTBOOK;
        }
        if (StrCls.containsDelimited("exam", category, ",")) {
            return UI_EXAMBOOK;
        }
        if (StrCls.containsDelimited("pic", category, ",")) {
            return UI_PICBOOK;
        }
        if (StrCls.containsDelimited("paypic", category, ",")) {
            return UI_PAYPICBOOK;
        }
        if (StrCls.containsDelimited("pdf", category, ",")) {
            return UI_PDFBOOK;
        }
        return UI_PRMBOOK;
    }

    boolean isVipFreeLevel(String bookId, int level) {
        // Reads System/VipFreeN, e.g. level 2 reads VipFree2.
        String configKey = "VipFree" + StrCls.intToString(level);
        String freeList = getMainConfig("System", configKey, "");
        return StrCls.containsDelimited(bookId, freeList, ",");
    }

    public int getFreeLevel(String bookId) {
        // AllFree lists books free for everyone (-1); otherwise levels 0 to 5 are tried upward and
        // the first list naming the book wins, with 6 meaning none.
        String allFree = getMainConfig("System", "AllFree", "");
        if (StrCls.containsDelimited(bookId, allFree, ",")) return -1;
        for (int i = 0; i < 6; i++) {
            if (isVipFreeLevel(bookId, i)) return i;
        }
        return 6;
    }

    int findLinesContaining(String fileName, String keyword, List<String> outLines) {
        // Matching lines are appended to outLines, and its whole size is returned, including
        // anything already in it.
        List<String> lines = new ArrayList<String>();
        int count = FileCls.readLines(fileName, lines);
        for (int i = 0; i < count; i++) {
            String line = lines.get(i);
            if (line.indexOf(keyword) >= 0) {
                outLines.add(line);
            }
        }
        return outLines.size();
    }

    void appendLineIfMissing(String target, String content) {
        ArrayList<String> lines = new ArrayList<String>();
        // content is appended only when containsItem finds it absent from the target's lines, so
        // repeated copies add nothing.
        FileCls.readLines(target, lines);
        if (!StrCls.containsItem(content, lines)) {
            FileCls.appendLine(target, content);
        }
    }

    public void copyPayFiles(String targetFile) {
        // Copies every line of the book's _pay.ini that mentions .txt into the target list.
        String target = dataDir + targetFile;
        String srcFile = dataDir + bookId + "_pay.ini";
        List<String> entries = new ArrayList<String>();
        int count = findLinesContaining(srcFile, ".txt", entries);
        for (int i = 0; i < count; i++) {
            appendLineIfMissing(target, entries.get(i));
        }
    }

    String findPayLine(String fileName, String keyword) {
        // Compares the bare file name of each line's first pipe field; returns the whole line, or
        // empty.
        List<String> lines = new ArrayList<String>();
        int count = FileCls.readLines(fileName, lines);
        for (int i = 0; i < count; i++) {
            String[] parts = StrCls.splitPadded(lines.get(i), "|", 10);
            String name = FileCls.getFileName(parts[0]);
            if (name.equals(keyword)) {
                return lines.get(i);
            }
        }
        return "";
    }

    void copyPageFile(String targetFile, int pageNum) {
        String target = dataDir + targetFile;
        String srcFile = dataDir + bookId + "_pay.ini";
        // The page image's listed name, encrypted when autoSync is on, is looked up in the pay
        // list and its line copied over.
        String keyword = getPageImageName(pageNum);
        String line = findPayLine(srcFile, keyword);
        if (!StrCls.isEmpty(line)) {
            appendLineIfMissing(target, line);
        }
    }

    void copyPageWaveFiles(String targetFile, int pageNum) {
        String target = dataDir + targetFile;
        String srcFile = dataDir + bookId + "_pay.ini";
        List<HOT_INFO> hots = new ArrayList<HOT_INFO>();
        List<String> waveFiles = new ArrayList<String>();
        // Each distinct sound file among the page's hotspots becomes its listed name
        // (bookId_sound, then getSoundFileName), and the matching pay lines are copied.
        int hotCount = loadHotSpots(pageNum, hots);
        int waveCount = 0;
        for (int i = 0; i < hotCount; i++) {
            if (StrCls.containsItem(hots.get(i).soundFile, waveFiles)) continue;
            waveFiles.add(hots.get(i).soundFile);
            waveCount++;
        }
        for (int i = 0; i < waveCount; i++) {
            String bookIdValue = getBookId();
            String waveName = String.format("%s_%s", bookIdValue, waveFiles.get(i));
            String keyword = getSoundFileName(waveName);
            String line = findPayLine(srcFile, keyword);
            if (!StrCls.isEmpty(line)) {
                appendLineIfMissing(target, line);
            }
        }
    }

    public void copyPageRange(String targetFile, int pageStart, int pageEnd) {
        // A single page copies its image and sounds; a range copies every page from start to end
        // inclusive.
        if (pageStart == pageEnd) {
            copyPageFile(targetFile, pageStart);
            copyPageWaveFiles(targetFile, pageStart);
            return;
        }
        for (int i = pageStart; i <= pageEnd; i++) {
            copyPageFile(targetFile, i);
            copyPageWaveFiles(targetFile, i);
        }
        copyPageFile(targetFile, pageEnd);
    }

    void copyWordWaveFiles(String targetFile, String unitName) {
        String target = dataDir + targetFile;
        String srcFile = dataDir + bookId + "_pay.ini";
        List<WORD_INFO> words = new ArrayList<WORD_INFO>();
        List<String> waveFiles = new ArrayList<String>();
        // The unit is found by lesson name, which moves lessonDb's cursor; its words' sounds are
        // then copied like page sounds, and an unknown unit copies nothing.
        if (!lessonDb.find("Name", unitName)) return;
        int unitIndex = lessonDb.currentRecord;
        int wordCount = loadLessonWords(unitIndex, words);
        int waveCount = 0;
        for (int i = 0; i < wordCount; i++) {
            if (StrCls.containsItem(words.get(i).audioName, waveFiles)) continue;
            waveFiles.add(words.get(i).audioName);
            waveCount++;
        }
        for (int i = 0; i < waveCount; i++) {
            String bookIdValue = getBookId();
            String waveName = String.format("%s_%s", bookIdValue, waveFiles.get(i));
            String keyword = getSoundFileName(waveName);
            String line = findPayLine(srcFile, keyword);
            if (!StrCls.isEmpty(line)) {
                appendLineIfMissing(target, line);
            }
        }
    }

    public void copyWordFiles(String targetFile, String unitName) {
        String target = dataDir + targetFile;
        String srcFile = dataDir + bookId + "_pay.ini";
        // With a unit name only that unit's word sounds are copied; without one, every pay line
        // mentioning _word.
        if (!StrCls.isEmpty(unitName)) {
            copyWordWaveFiles(targetFile, unitName);
        } else {
            List<String> entries = new ArrayList<String>();
            int count = findLinesContaining(srcFile, "_word", entries);
            for (int i = 0; i < count; i++) {
                appendLineIfMissing(target, entries.get(i));
            }
        }
    }

    // ================================================================
    //  书目管理 (myBook)
    // ================================================================

    /**
     * 更新 mybook.ini 中特定书的状态。
     * @param recheck true = 只检查是否存在
     *                false = 运行更新流程
     * @return true = 书存在
     */
    boolean updateMyBook(String bookId, boolean status, boolean recheck) {
        List<String> lines = new ArrayList<String>();
        // mybook.ini uses the book-list pipe layout with the id in column 3 and status in column
        // 13; with status true a line not already at 1 is set to 1 and the file rewritten, while
        // status false changes nothing.
        int count = FileCls.readLines(dataDir + "mybook.ini", lines);
        for (int i = 0; i < count; i++) {
            String[] parts = StrCls.splitPadded(lines.get(i), "|", 20);
            if (parts[3].equals(bookId)) {
                if (recheck) return true;
                if (status) {
                    if (!parts[STATUS_COLUMN].equals("1")) {
                        parts[STATUS_COLUMN] = StrCls.intToString(StrCls.booleanToInt(status));
                        lines.set(i, StrCls.join(parts, "|", 20));
                        FileCls.writeLines(dataDir + "mybook.ini", lines);
                    }
                }
                return true;
            }
        }
        return false;
    }

    public boolean addMyBook(String bookId, boolean status, boolean recheck) {
        // An existing entry is handled above and gives true; otherwise the book's line from
        // <group>.ini gets the group's name column appended to its own and its status set, is
        // appended to mybook.ini, and false is returned in that case too.
        if (updateMyBook(bookId, status, recheck)) return true;
        String groupCode = findGroupCode(bookId);
        String groups = getBookConfigField(groupCode, GROUP_COLUMN);
        List<String> lines = new ArrayList<String>();
        int count = FileCls.readLines(dataDir + groupCode + ".ini", lines);
        for (int i = 0; i < count; i++) {
            String[] parts = StrCls.splitPadded(lines.get(i), "|", 20);
            if (parts[3].equals(bookId)) {
                parts[GROUP_COLUMN] = parts[GROUP_COLUMN] + "," + groups;
                parts[STATUS_COLUMN] = StrCls.intToString(StrCls.booleanToInt(status));
                String str = StrCls.join(parts, "|", 20);
                FileCls.appendText(dataDir + "mybook.ini", str);
                return false;
            }
        }
        return false;
    }

    public boolean addMyBook(String bookId, boolean status) {
        return addMyBook(bookId, status, false);
    }

    void removeMyBook(String bookId) {
        List<String> lines = new ArrayList<String>();
        int count = FileCls.readLines(dataDir + "mybook.ini", lines);
        int index = -1;
        for (int i = 0; i < count; i++) {
            String[] parts = StrCls.splitPadded(lines.get(i), "|", 20);
            if (parts[3].equals(bookId)) {
                index = i;
                break;
            }
        }
        if (index < 0) return;
        String str = lines.get(index);
        if (!canAccessBook(bookId)) {
            // Shifting later lines up and dropping the last removes the found line while keeping
            // the order of the rest.
            for (int i = index; i < count - 1; i++) {
                lines.set(i, lines.get(i + 1));
            }
            lines.remove(count - 1);
        } else {
            // A book the user still has rights to is kept but given status 2, meaning hidden.
            // Otherwise its line is removed. If the id is absent, nothing is changed.
            lines.set(index, StrCls.replaceSplitPartCapped(str, "|", STATUS_COLUMN, "2"));
        }
        FileCls.writeLines(dataDir + "mybook.ini", lines);
    }

    boolean isMyBookActive(String bookId) {
        List<String> lines = new ArrayList<String>();
        int count = FileCls.readLines(dataDir + "mybook.ini", lines);
        for (int i = 0; i < count; i++) {
            String[] parts = StrCls.splitPadded(lines.get(i), "|", 20);
            // Listed and with a status other than 2, the hidden state.
            if (parts[3].equals(bookId) && !parts[STATUS_COLUMN].equals("2")) {
                return true;
            }
        }
        return false;
    }

    // ================================================================
    //  卸载
    // ================================================================

    /**
     * 删除书籍的所有本地文件及支付信息。
     */
    public void deleteBookFiles(String bookId) {
        List<String> lines = new ArrayList<String>();
        int cnt = FileCls.readLines(dataDir + bookId + "_pay.ini", lines);
        // Lines from index 2 of the pay list name the book's downloaded files, each deleted by
        // bare name; the pay, free and book lists follow, and the my-book entry is removed or
        // hidden.
        for (int i = 2; i < cnt; i++) {
            String[] parts = StrCls.splitPadded(lines.get(i), "|", 20);
            String name = FileCls.getFileName(parts[0]);
            FileCls.deleteFile(dataDir + name);
        }
        FileCls.deleteFile(dataDir + bookId + "_pay.ini");
        FileCls.deleteFile(dataDir + bookId + "_free.ini");
        FileCls.deleteFile(dataDir + bookId + ".ini");
        removeMyBook(bookId);
    }

    // ================================================================
    //  扫码支付流程
    // ================================================================

    /**
     * 按年级位把一组书添加到我的书库。
     */
    void addBookGroupLevel(String gid, int grade) {
        int base = 0;
        // Bit i of grade maps to book gid + (base + i/2) + a or b, with base 0 for enjnc and 1
        // otherwise, e.g. bit 3 of group en gives en2b.
        if (!gid.equals("enjnc")) base = 1;
        for (int i = 0; i < 12; i++) {
            if (!StrCls.isBitSet(grade, i)) continue;
            String bookId;
            if (i % 2 == 0)
                bookId = String.format("%s%da", gid, base + i / 2);
            else
                bookId = String.format("%s%db", gid, base + i / 2);
            // recheck true only tests presence, so an existing entry keeps its status and a new
            // one is appended with status 1.
            addMyBook(bookId, true, true);
        }
    }

    public void addBookGroups(String gradeText) {
        // gradeText holds group,bits pairs separated by semicolons, e.g. en,3 adds en1a and en1b.
        String[] gradeParts = StrCls.splitPadded(gradeText, ";", 20);
        for (int i = 0; i < gradeParts.length; i++) {
            String[] pair = StrCls.splitPadded(gradeParts[i], ",", 10);
            addBookGroupLevel(pair[0], StrCls.parseIntOrZero(pair[1]));
        }
    }

    public String getWordAudioName(String name) {
        // group_word_name, e.g. group en with name a.mp3 gives en_word_a.mp3.
        return String.format("%s_word_%s", findGroupCode(bookId), name);
    }

    public String buildUrl(String key) {
        // The shop name from the system settings selects a section of shop.txt; a missing key
        // falls back to the stop entry of the default section, and a value without http is taken
        // as an item id and placed into the item page URL.
        String shop = getSystemString("shop", "SCTaobao");
        String url = FileCls.readIniString(dataDir + "shop.txt", shop, key, "");
        if (StrCls.isEmpty(url)) {
            url = FileCls.readIniString(dataDir + "shop.txt", "SCTaobao", "stop", "https://shop.example/");
        } else if (!StrCls.contains(url, "http")) {
            url = String.format("https://item.taobao.com/item.htm?id=%s", url);
        }
        return url;
    }

    // ---- 脚本 ----

    public int getScriptLines(String section, List<String> outLines) {
        // Reads the script file that openBookAudio loaded.
        return scriptConfig.getSectionValues(section, outLines);
    }

    public String getScriptValue(String section, String key, String defaultVal) {
        return scriptConfig.getValue(section, key, defaultVal);
    }

    public boolean isReviewFunc(String name) {
        // True when name is listed in AppInfo/ReviewFunc.
        String reviewList = getAppInfo("ReviewFunc");
        return StrCls.containsDelimited(name, reviewList, ",");
    }

    public int getLocalFreeLevel() {
        // -1 when LocalFree is missing or not a number.
        String val = getAppInfo("LocalFree");
        return StrCls.parseIntOrDefault(val, -1);
    }

    // ---- 收藏 ----

    public int loadFavoriteBooks(List<BOOK_INFO> outItems) {
        outItems.clear();
        // Favorites are a comma list of ids under Favorite/Book in user.ini; books come from the
        // mybook list in its order and are kept only if favored, so a favorite missing from mybook
        // is not returned.
        String favList = userConfig.getValue("Favorite", "Book", "");
        if (StrCls.isEmpty(favList)) {
            return 0;
        }
        List<BOOK_ITEM> mybooks = new ArrayList<BOOK_ITEM>();
        int cnt = loadBookItems("mybook", mybooks);
        for (int i = 0; i < cnt; i++) {
            BOOK_INFO info = new BOOK_INFO();
            info.id = mybooks.get(i).bookId;
            if (!StrCls.containsDelimited(info.id, favList, ","))
                continue;
            info.tag = mybooks.get(i).tag;
            String groups = mybooks.get(i).bookName;
            // Only the name before the first comma is shown.
            String[] gparts = StrCls.splitPadded(groups, ",", 3);
            info.name = gparts[0];
            info.image = info.id + "_book.jpg";
            info.iconImage = info.id + "_icon.png";
            outItems.add(info);
        }
        return outItems.size();
    }

    public int getFavoriteCount() {
        String favStr = userConfig.getValue("Favorite", "Book", "");
        if (StrCls.isEmpty(favStr))
            return 0;
        String[] parts = StrCls.splitKeepingTrailing(favStr, ",");
        return parts.length;
    }

    public boolean isFavorite(String bookId) {
        String favStr = userConfig.getValue("Favorite", "Book", "");
        if (StrCls.isEmpty(favStr))
            return false;
        String[] parts = StrCls.splitKeepingTrailing(favStr, ",");
        for (int i = 0; i < parts.length; i++) {
            if (StrCls.isEqualNonEmpty(parts[i], bookId))
                return true;
        }
        return false;
    }

    public boolean addFavorite(String bookId) {
        String favStr = userConfig.getValue("Favorite", "Book", "");
        // An empty list starts with this id; a list already holding two or more entries refuses,
        // so at most two favorites are kept, and a repeated id is not checked for.
        if (StrCls.isEmpty(favStr)) {
            userConfig.setValue("Favorite", "Book", bookId);
            userConfig.save();
            return true;
        }
        String[] parts = StrCls.splitKeepingTrailing(favStr, ",");
        if (parts.length >= 2) {
            return false;
        }
        String newStr = favStr + "," + bookId;
        userConfig.setValue("Favorite", "Book", newStr);
        userConfig.save();
        return true;
    }

    public void removeFavorite(String bookId) {
        String favStr = userConfig.getValue("Favorite", "Book", "");
        if (StrCls.isEmpty(favStr))
            return;
        List<String> items = new ArrayList<String>();
        StrCls.splitInto(favStr, ",", items);
        // Every copy of the id is removed, walking backwards so removals do not shift unvisited
        // items, and the rest is written back.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).equals(bookId))
                items.remove(i);
        }
        String newStr = StrCls.joinList(items, ",", 2);
        userConfig.setValue("Favorite", "Book", newStr);
        userConfig.save();
    }

    public String getBundleRegionCode() {
        // An id whose first dot part is com gives empty; otherwise the lowercased first letter of
        // that part, e.g. Cn.x.y gives c.
        String bundle = getRealBundleId();
        String[] parts = StrCls.splitPadded(bundle, ".", 3);
        if (parts[0].equals("com")) return "";
        return String.valueOf(parts[0].charAt(0)).toLowerCase();
    }

    // ---- 推荐码 ----

    public void setReferralCode(String code) {
        // Logged-in users bound to this session keep the code in the account record, everyone else
        // in the global key store; getReferralCode reads from the same place by the same test.
        if (isLoggedIn() && isCurrentAccountBound()) {
            account.referralCode = code;
            saveAccountInfo();
        } else {
            GlobalCache.keyData.saveRightStr(code);
        }
    }

    public String getReferralCode() {
        if (isLoggedIn() && isCurrentAccountBound()) {
            return account.referralCode;
        }
        return GlobalCache.keyData.getRightStr();
    }

    public int loadBookTracks(List<TRACK_INFO> outItems) {
        List<String> bookList = new ArrayList<String>();
        // Raw lines of the book file, skipping any containing //, are read as pipe lists: file at
        // 0, name at 2, id at 3, folder at 4, version at 5, tag at 6.
        int count = FileCls.readLines(dataDir + bookId + "_book.txt", bookList);
        for (int i = 0; i < count; i++) {
            if (StrCls.contains(bookList.get(i), "//"))
                continue;
            String[] parts = StrCls.splitPadded(bookList.get(i), "|", 10);
            TRACK_INFO track = new TRACK_INFO();
            track.filePath = FileCls.getFileName(parts[0]);
            track.name = parts[2];
            track.bookId = parts[3];
            track.bookFolder = parts[4];
            track.bookVersion = StrCls.parseIntOrZero(parts[5]);
            track.enPos = "";
            track.tag = StrCls.parseIntOrZero(parts[6]);
            track.downloaded = false;
            outItems.add(track);
        }
        return outItems.size();
    }

    public void copyPayFile(String targetFileName, String bookFileName,
            boolean clearTarget) {
        // Only the first pay line whose bare file name equals bookFileName is copied; clearTarget
        // deletes the target first so it ends up holding just that line.
        String targetPath = dataDir + targetFileName;
        String payFilePath = dataDir + bookId + "_pay.ini";

        if (clearTarget) {
            FileCls.deleteFile(dataDir + targetFileName);
        }

        List<String> lines = new ArrayList<String>();
        int cnt = FileCls.readLines(payFilePath, lines);
        for (int i = 0; i < cnt; i++) {
            String file = FileCls.getFileName(StrCls.splitPadded(lines.get(i), "|", 3)[0]);
            if (file.equals(bookFileName)) {
                FileCls.appendLine(targetPath, lines.get(i));
                return;
            }
        }
    }

    public String getPayFileUrl(String fileName) {
        // temp.ini is deleted on every call; the first non-comment line naming the file has its
        // first field appended to the video root for mp4 files or the sound root otherwise, and
        // empty means not listed.
        String tempFile = dataDir + "temp.ini";
        String payFilePath = dataDir + bookId + "_pay.ini";
        String ext = FileCls.getExtension(fileName);
        FileCls.deleteFile(tempFile);

        List<String> lines = new ArrayList<String>();
        int cnt = FileCls.readLines(payFilePath, lines);
        for (int i = 0; i < cnt; i++) {
            if (StrCls.indexOf(lines.get(i), "//") == 0)
                continue;
            String file = FileCls.getFileName(StrCls.splitPadded(lines.get(i), "|", 3)[0]);
            if (!file.equals(fileName))
                continue;

            String[] parts = StrCls.splitPadded(lines.get(i), "|", 2);
            if (ext.equals("mp4"))
                return videoRoot + parts[0];
            return soundRoot + parts[0];
        }
        return "";
    }

    public boolean canPlayFree(String bookId) {
        // Play is allowed when the book is on FreePlayList, or when the list has fewer entries
        // than FreePlayCount (default 5), e.g. three listed books leave any book playable.
        int freeLimit = getSystemInt("FreePlayCount", 5);
        String freeList = getSystemString("FreePlayList", "");
        if (StrCls.containsDelimited(bookId, freeList, ","))
            return true;
        String[] parts = StrCls.splitKeepingTrailing(freeList, ",");
        return parts.length < freeLimit;
    }

    public void resetState() {
    }

    public void onStatusChanged(String status) {
    }

    public String getDefaultKey() {
        return "";
    }

    // ---- Inner class ----

    /** 加载当前书籍的页面、音频、单词与复听标记数据。 */
    class BookDataLoader implements Runnable {
        @Override
        public void run() {
            try {
                // Opens the same tables as openBook, openBookAudio and openWordBook, but the word
                // files come from fixed names in dataDir rather than per-series names, and
                // lessonId goes back to 0.
                pageDb.open(dataDir + bookId + "_page.txt");
                waveDb.open(dataDir + bookId + "_wave.txt");
                textConfig.load(dataDir + bookId + "_txt.txt");
                wordDb.open(dataDir + "word.txt");
                wordWaveDb.open(dataDir + "word_wave.txt");
                wordExtConfig.load(dataDir + "wordextenc.txt");
                waveDb.selectTable("waveinfo");
                lessonId = 0;
                wordDb.selectTable("Word");
                wordWaveDb.selectTable("waveinfo");
                wordTestDb.open(dataDir + bookId + "_wordtest.ini");
                boolean found = wordTestDb.selectTable("WordTest");
                if (!found) {
                    wordTestDb.createTable("WordTest", "word,index,mark,error", "");
                    wordTestDb.selectTable("WordTest");
                }
                String repeatFile = dataDir + bookId + "_repeatmark.ini";
                loadRepeatMarks(repeatFile);
                // Set only after every step succeeds; an exception is printed and leaves
                // dataLoaded unchanged.
                dataLoaded = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
