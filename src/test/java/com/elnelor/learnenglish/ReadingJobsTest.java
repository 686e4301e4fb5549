package com.elnelor.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elnelor.common.anAudio;
import com.elnelor.data.GlobalCache;
import com.elnelor.struct.HOT_INFO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/** Point-reading (ReadActivity) entered from a lesson row, a picture book and a paid picture book. */
@Config(shadows = ReadingJobsTest.SpeedMediaPlayer.class)
public class ReadingJobsTest extends AppTestBase {

    /** The stock shadow keeps no playback params, which the app sets before each start (its speed). */
    @Implements(MediaPlayer.class)
    public static class SpeedMediaPlayer extends ShadowMediaPlayer {
        PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams p) {
            params = p;
        }
    }

    @Before
    public void playableSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    /** Home > 课本 > enbook3a > lesson row 0: the free lesson's pages and sounds download, then it reads. */
    static ReadActivity openFirstLesson() throws Exception {
        BookListActivity list = BookJobsTest.openCategory(0);
        BookJobsTest.clickItem(list, 0);
        BookJobsTest.waitStarted(list);
        BookActivity book = next(list, BookActivity.class);
        ListView lessons = book.findViewById(R.id.lessonList);
        lessons.performItemClick(lessons.getAdapter().getView(0, null, lessons), 0, 0);
        BookJobsTest.waitStarted(book);
        return next(book, ReadActivity.class);
    }

    static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(ReadActivity read, int hot) {
        HOT_INFO h = read.hotInfos[hot];
        touch(read.binding.imgLesson, MotionEvent.ACTION_DOWN, h.x + h.width / 2, h.y + h.height / 2);
        touch(read.binding.imgLesson, MotionEvent.ACTION_UP, h.x + h.width / 2, h.y + h.height / 2);
    }

    /** Lets time pass on the screen (clock, drawn frames) until cond holds. */
    static void runUntil(ReadActivity read, String what, java.util.function.BooleanSupplier cond) {
        Bitmap frame = Bitmap.createBitmap(400, 700, Bitmap.Config.ARGB_8888);
        waitFor(what, 15000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            read.pageTextView.draw(new Canvas(frame));
            return cond.getAsBoolean();
        });
    }

    static MediaPlayer player(ReadActivity read) throws Exception {
        Field audio = ReadActivity.class.getDeclaredField("audioPlayer");
        audio.setAccessible(true);
        Field mp = anAudio.class.getDeclaredField("mediaPlayer");
        mp.setAccessible(true);
        return (MediaPlayer) mp.get(audio.get(read));
    }

    static String playing(ReadActivity read) throws Exception {
        MediaPlayer mp = player(read);
        return mp == null || !shadowOf(mp).isReallyPlaying() ? "" : shadowOf(mp).getDataSource().toString();
    }

    static DataSource sound(String name) {
        return DataSource.toDataSource(dataDir() + "/" + GlobalCache.localDb.getSoundFileName(name));
    }

    @Test
    public void lessonReadsTapPlaysSegmentPlaysOnAndPaywallHolds() throws Exception {
        ReadActivity read = openFirstLesson();
        assertEquals(1, read.database.currentPage);
        assertTrue(new File(dataDir(), read.database.getPageImageName(1)).length() > 0);
        assertEquals(2, read.hotCount);

        tap(read, 1); // one sentence: its segment of the page sound
        MediaPlayer mp = player(read);
        assertEquals(sound("enbook3a_u1.mp3"), shadowOf(mp).getDataSource());
        assertTrue(shadowOf(mp).isReallyPlaying());
        assertEquals(1000, shadowOf(mp).getCurrentPositionRaw());
        runUntil(read, "segment end", () -> !shadowOf(mp).isReallyPlaying());
        assertEquals(1, read.curHotIndex); // a tap plays one sentence only

        read.btnPlay.performClick(); // continuous play: on to the next sentence, then over the page
        runUntil(read, "page 2 playing", () -> read.database.currentPage == 2 && read.isPlaying
                && read.curHotIndex == 0 && shadowOf(mp).isReallyPlaying());
        assertEquals(2000, read.database.getWaveTrack("u1.mp3", 2).pointX * 1000, 0);
        read.btnPlay.performClick();
        assertTrue(!read.isPlaying);

        read.btnNext.performClick(); // page 3 opens the locked lesson 2
        AlertDialog paywall = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("后面的课程需要付费，您确定现在去购买吗？", shadowOf(paywall).getMessage().toString());
        assertEquals(2, read.database.currentPage);
        paywall.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(read.isFinishing());
    }
}
