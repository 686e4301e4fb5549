package com.elnelor.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.elnelor.common.anAudio;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.struct.HOT_INFO;
import com.elnelor.uictrl.PageTextView;
import com.elnelor.uictrl.PageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

/** Point-reading (ReadActivity) entered from a lesson row, a picture book and a paid picture book. */
@Config(shadows = ReadingJobsTest.SpeedMediaPlayer.class)
public class ReadingJobsTest extends AppTestBase {

    /** The stock shadow keeps no playback params, which the app sets before each start (its speed). */
    @Implements(MediaPlayer.class)
    public static class SpeedMediaPlayer extends ShadowMediaPlayer {
        /**
         * Starts with default params, so a get before any set never returns null.
         */
        PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams p) {
            // Kept per player, so the speed the app sets is read back by the same player.
            params = p;
        }
    }

    @Before
    public void playableSounds() {
        // Every source lasts 4000 ms and prepares without delay, so segments inside the first 4 s
        // play at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    /** Home > 课本 > enbook3a > lesson row 0: the free lesson's pages and sounds download, then it reads. */
    static BookActivity book;

    static ReadActivity openFirstLesson() throws Exception {
        BookListActivity list = BookJobsTest.openCategory(0);
        BookJobsTest.clickItem(list, 0);
        BookJobsTest.waitStarted(list);
        book = next(list, BookActivity.class);
        ListView lessons = book.findViewById(R.id.lessonList);
        lessons.performItemClick(lessons.getAdapter().getView(0, null, lessons), 0, 0);
        BookJobsTest.waitStarted(book);
        return next(book, ReadActivity.class);
    }

    static void tap(ReadActivity read, int hot) {
        HOT_INFO h = read.hotInfos[hot];
        // Touches the centre of the hot area, using integer division. For example, x 100 and width
        // 51 give 125.
        touch(read.binding.imgLesson, MotionEvent.ACTION_DOWN, h.x + h.width / 2, h.y + h.height / 2);
        touch(read.binding.imgLesson, MotionEvent.ACTION_UP, h.x + h.width / 2, h.y + h.height / 2);
    }

    /** Lets time pass on the screen (clock, drawn frames) until cond holds. */
    static void runUntil(ReadActivity read, String what, java.util.function.BooleanSupplier cond) {
        // An off-screen 400x700 frame to draw into, so each step runs the page's drawing work.
        Bitmap frame = Bitmap.createBitmap(400, 700, Bitmap.Config.ARGB_8888);
        waitFor(what, 15000, () -> {
            // Advances the clock 100 ms per poll, for up to 15 s of waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            read.pageTextView.draw(new Canvas(frame));
            return cond.getAsBoolean();
        });
    }

    /** The player of a screen's anAudio (ReadActivity's or WordActivity's audioPlayer). */
    static MediaPlayer player(Activity screen) {
        try {
            // The field names audioPlayer and mediaPlayer must match the classes, or this throws.
            Field audio = screen.getClass().getDeclaredField("audioPlayer");
            audio.setAccessible(true);
            Field mp = anAudio.class.getDeclaredField("mediaPlayer");
            mp.setAccessible(true);
            return (MediaPlayer) mp.get(audio.get(screen));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** What the screen's player is playing now (its file), or "". */
    static String playing(ReadActivity read) {
        MediaPlayer mp = player(read);
        // Gives "" both when no player exists yet and when it is not playing.
        return mp == null || !shadowOf(mp).isReallyPlaying() ? "" : shadowOf(mp).getDataSource().toString();
    }

    /** The polling threads that ReadActivity screens run now. */
    static long pollingThreads() {
        // Counts threads across the JVM that have a PollingTask frame on their stack.
        return Thread.getAllStackTraces().values().stream().filter(stack -> java.util.Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().endsWith("ReadActivity$PollingTask"))).count();
    }

    @Test
    public void lessonReadsTapPlaysSegmentPlaysOnAndPaywallHolds() throws Exception {
        ReadActivity read = openFirstLesson();
        assertEquals(1, read.database.currentPage);
        String listed = readData("unit_down.ini"); // the free lesson's download: its pages, none of locked page 3
        assertTrue(listed, listed.contains(read.database.getPageImageName(2)));
        // Neither locked page 3's image nor lesson 2's sound is in the download list.
        assertFalse(listed, listed.contains(read.database.getPageImageName(3)) || listed.contains(read.database.getSoundFileName("enbook3a_u2.mp3")));
        assertEquals(2, read.hotCount);

        tap(read, 1); // one sentence: its segment of the page sound, bundled as enbook3a_u1.mp3's encoded name
        MediaPlayer mp = player(read);
        assertEquals(R.raw.sound55dd6cfaa7a2f78c532f8b9da2c2cfa0, shadowOf(mp).getSourceResId());
        assertTrue(shadowOf(mp).isReallyPlaying());
        // The tapped sentence starts at about 1 s, within 500 ms.
        assertEquals(1000, shadowOf(mp).getCurrentPositionRaw(), 500);
        runUntil(read, "segment end", () -> !shadowOf(mp).isReallyPlaying());
        assertEquals(1, read.curHotIndex); // a tap plays one sentence only

        read.btnPlay.performClick(); // continuous play: on to the next sentence, then over the page
        runUntil(read, "page 2 playing", () -> read.database.currentPage == 2 && read.isPlaying
                && read.curHotIndex == 0 && shadowOf(mp).isReallyPlaying());
        // pointX counts seconds, so 2.0 s on page 2 reads as 2000.
        assertEquals(2000, read.database.getWaveTrack("u1.mp3", 2).pointX * 1000, 0);
        read.btnPlay.performClick();
        assertTrue(!read.isPlaying);

        // a long press starts continuous play from the pressed sentence, which goes on once the finger lifts
        HOT_INFO h = read.hotInfos[0];
        touch(read.binding.imgLesson, MotionEvent.ACTION_DOWN, h.x + h.width / 2, h.y + h.height / 2);
        waitFor("long press", 5000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return read.isPlaying;
        });
        touch(read.binding.imgLesson, MotionEvent.ACTION_UP, h.x + h.width / 2, h.y + h.height / 2);
        assertTrue(read.isPlaying);
        read.btnPlay.performClick();

        read.btnNext.performClick(); // page 3 opens the locked lesson 2
        AlertDialog paywall = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("后面的课程需要付费，您确定现在去购买吗？", shadowOf(paywall).getMessage().toString());
        // The paywall keeps the reader on page 2.
        assertEquals(2, read.database.currentPage);
        paywall.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(read.isFinishing());
        // The count is taken just before, so threads of other screens do not matter; exactly one
        // must end.
        long polling = pollingThreads(); // its destroy, as the system then does it, ends its polling thread
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(read);
        waitFor("polling thread ended", 2000, () -> pollingThreads() == polling - 1);
    }

    static View row(RecyclerView list, int pos) {
        // A RecyclerView makes view holders only after measure and layout. 600x1000 lays out the
        // first rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    @Test
    public void directoryRepeatMarkReplayAndSettings() throws Exception {
        ReadActivity read = openFirstLesson();
        click(read, R.id.btnCategory); // the lesson directory: Unit 1, its parts A and B, Unit 2, ...
        row(read.binding.categoryList, 2).performClick();
        assertEquals(2, read.database.currentPage);

        click(read, R.id.btnRepeat); // A-B repeat: pick the first and the last sentence, keep it as a mark
        tap(read, 0);
        tap(read, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String marks = readData("enbook3a_repeatmark.ini");
        // The mark stores both picked sentences, 0 and 1, of page 2 under Unit 1.
        assertTrue(marks, marks.contains("mark0 = Unit 1|2|0|2|1"));
        MediaPlayer mp = player(read);
        assertTrue(shadowOf(mp).isReallyPlaying());
        int at = shadowOf(mp).getCurrentPositionRaw(); // within the range's first sentence, 2.0-3.0 s
        assertTrue("at " + at, at >= 2000 && at < 3000);
        // After the range's last sentence passes 3.0 s, play must loop back to sentence 0.
        runUntil(read, "range replayed from its start", () -> read.curHotIndex == 1 && shadowOf(mp).getCurrentPositionRaw() >= 3000);
        runUntil(read, "back to its first sentence", () -> read.curHotIndex == 0 && !playing(read).isEmpty());
        assertEquals(2, read.database.currentPage);

        click(read, R.id.btnRepeat); // off
        assertEquals("", playing(read));
        click(read, R.id.btnMark); // the mark list is built; then a second mark, on page 1, is stored before the first
        click(read, R.id.btnCategory);
        row(read.binding.categoryList, 0).performClick();
        click(read, R.id.btnRepeat);
        tap(read, 0);
        tap(read, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(read, R.id.btnRepeat);
        click(read, R.id.btnCategory); // back on page 2, its mark is the list's second row, as stored
        row(read.binding.categoryList, 2).performClick();
        click(read, R.id.btnMark);
        View second = row(read.binding.markList, 1);
        assertEquals("Unit 1:第2页", ((TextView) second.findViewById(R.id.textTitle)).getText().toString());
        second.performClick(); // it replays from its first sentence, 2.0-3.0 s of the page sound
        shadowOf(Looper.getMainLooper()).idle(); // its seek completes
        assertEquals(2, read.database.currentPage);
        assertTrue(shadowOf(player(read)).isReallyPlaying());
        at = shadowOf(player(read)).getCurrentPositionRaw();
        assertTrue("at " + at, at >= 2000 && at < 3000);
        click(read, R.id.btnRepeat); // off; from page 1 the same mark opens its page 2 and replays there
        click(read, R.id.btnCategory);
        row(read.binding.categoryList, 0).performClick();
        assertEquals(1, read.database.currentPage);
        click(read, R.id.btnMark);
        row(read.binding.markList, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, read.database.currentPage);
        assertTrue(shadowOf(player(read)).isReallyPlaying());
        at = shadowOf(player(read)).getCurrentPositionRaw();
        assertTrue("at " + at, at >= 2000 && at < 3000);

        click(read, R.id.btnSet); // settings: 点读框 显示 is saved to user.ini and shows the frames
        assertEquals(View.VISIBLE, read.binding.setLayout.getVisibility());
        View showHot = read.switchList.get(2);
        // dp are converted to pixels, so the touch lands on the same spot of the switch at any
        // screen density.
        touch(showHot, MotionEvent.ACTION_DOWN, anUtils.dpToPx(110), anUtils.dpToPx(25));
        String user = readData("user.ini");
        assertTrue(user, user.contains("showHot = 1"));
        assertEquals(View.VISIBLE, read.hotViews[1].getVisibility());

        // Finishing the reading screen leaves the book screen on top.
        read.finish(); // the last page read reopens from the lesson list
        click(book, R.id.btnEnterPage);
        assertEquals(2, next(book, ReadActivity.class).database.currentPage);
    }

    @Test
    public void pictureBookAndPaidPictureBookFromItsSeries() throws Exception {
        BookListActivity list = BookJobsTest.openCategory(1);
        BookJobsTest.clickItem(list, 0); // 小猫绘本: its files come with the app, so it reads at once
        BookJobsTest.waitStarted(list);
        ReadActivity read = next(list, ReadActivity.class);
        tap(read, 1);
        assertEquals(R.raw.soundee6fbf449c99a288f6eeddd7398756, shadowOf(player(read)).getSourceResId()); // pbook1a_s1.mp3
        assertEquals(1000, shadowOf(player(read)).getCurrentPositionRaw(), 500);

        BookJobsTest.clickItem(list, 1); // 付费绘本 (paypic): its series opens in TrackActivity
        BookJobsTest.waitStarted(list);
        TrackActivity series = next(list, TrackActivity.class);
        GridView grid = series.findViewById(R.id.trackGrid);
        assertEquals(View.VISIBLE, grid.getVisibility()); // its books in a grid, no player
        assertEquals(View.GONE, series.binding.playLayout.getVisibility());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("小猫绘本", ((android.widget.TextView) cell.findViewById(R.id.textView)).getText().toString());
        // The cell shows no lock icon.
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.imgLock).getVisibility());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        BookJobsTest.waitStarted(series);
        ReadActivity paid = next(series, ReadActivity.class);
        assertEquals("pbook1a", paid.database.getBookId());
        assertEquals(2, paid.hotCount);
        click(series, R.id.btnShowList);
        assertEquals(View.VISIBLE, series.binding.trackList.getVisibility());
        assertEquals(View.INVISIBLE, grid.getVisibility());
    }

    /** Pixels of this colour in rows top..bottom of the bitmap. */
    static int count(Bitmap b, int color, int top, int bottom) {
        int n = 0;
        // Rows are clamped to the bitmap, so a negative top or an overlong bottom still counts
        // safely inside it.
        for (int y = Math.max(top, 0); y < Math.min(bottom, b.getHeight()); y++)
            for (int x = 0; x < b.getWidth(); x++) if (b.getPixel(x, y) == color) n++;
        return n;
    }

    @Test
    public void pageScriptRowsAndTheSlideTimerEndsWithTheScreen() throws Exception {
        // Page 1's script (sizes for the three screen classes), encrypted as its Enc default asks: a switch to a
        // section that sets only the row height, a pinyin row with its text row, and a memo of two lines.
        writeData("enbook3a_script.txt", "[AndroidUI]\r\nMemoSize=10,10,10\r\n[Small]\r\nRowHeight=20,20,20\r\n[Page1]\r\nSetUI|Small\r\n"
                + "PyText|" + StrCls.encryptText("ni 你 hao 好", "") + "|0\r\nMemo|1|" + StrCls.encryptText("AAAA<br>BBBB", "") + "\r\n");
        ReadActivity read = openFirstLesson();
        PageTextView page = read.pageTextView;
        // The memo size is 10 scaled by screenWidth / 640 and doubled. A 480-pixel-wide screen
        // gives 0.75 * 10 * 2 = 15.
        assertEquals((int) (anUtils.screenWidth / 640.0f * 10 * 2), page.memoSize); // the switch keeps the size it does not set
        Field current = PageView.class.getDeclaredField("currentBitmap");
        current.setAccessible(true);
        Bitmap drawn = (Bitmap) current.get(page);
        // Any pixel of the text row's colour shows the pyText row was drawn.
        assertTrue("text row", count(drawn, 0xFFA52A2A, 0, drawn.getHeight()) > 0);
        // Adds a 30-pixel top, two rows for pinyin and text, half a memo line and one full line,
        // plus 5. With rowHeight 20 and memoSize 20 that is 30 + 40 + 10 + 20 + 5 = 105.
        int line2 = 30 + 2 * page.rowHeight + page.memoSize / 2 + page.memoSize + 5; // the middle of the memo's second line
        // Looks for black within a third of the memo size around that middle.
        assertTrue("memo's second line", count(drawn, 0xFF000000, line2 - page.memoSize / 3, line2 + page.memoSize / 3) > 0);

        // Removing the window detaches the page without onDestroy. The sleeps and idle let the
        // detach and any pending timer message run.
        read.getWindowManager().removeViewImmediate(read.getWindow().getDecorView()); // the screen's window closes
        sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        sleep(100);
        assertFalse("slide timer still ticks", page.messageHandler.hasMessages(1));
    }
}
