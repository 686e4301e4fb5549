/*
 * Drives track books the way a user reaches them and checks playback, locking, repeat modes,
 * seeking, video and URL tracks. openBook lifts the restriction, writes sysconfig.ini, starts the
 * main screen and waits for the content list file. When rights are given, it stores them after the
 * login reply. It then taps the category button and a grid item, and returns the TrackActivity
 * that opens. locks, background and player read the activity's state through its fields and
 * Robolectric shadows, and player reaches the private mediaPlayer by reflection. The one-minute
 * duration set before each test is what the seek and drag positions are computed from.
 */
package com.elnelor.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elnelor.common.anUtils;
import com.elnelor.data.GlobalCache;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;

/** Track books (category 音视频): audio player, video lessons, URL tracks; the picture-book group grid (绘本). */
@Config(shadows = ReadingJobsTest.SpeedMediaPlayer.class)
public class TrackJobsTest extends AppTestBase {

    /** Every track file plays as one minute of audio. */
    @Before
    public void mediaOfOneMinute() {
        // MediaInfo takes the duration (60000 ms) and the preparation delay (0), so every source
        // prepares at once; the 30000 and 45000 positions below are half and three quarters of
        // this minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Main > category button > BookListActivity > book item, as a user opens it behind the restriction. */
    static TrackActivity openBook(int category, int item, String list, String sysconfig) throws Exception {
        // With null rights, nothing is stored after the login reply.
        return openBook(category, item, list, sysconfig, null);
    }

    /** rights: as the app stores them after a purchase (KeyData.saveRightStr), before the book opens. */
    static TrackActivity openBook(int category, int item, String list, String sysconfig, String rights) throws Exception {
        // Runs before startMain, so the main screen starts with the restriction already lifted.
        liftRestrictionAsTheAppDoes();
        // The extra sysconfig lines are appended inside the [System] section after configRoot,
        // each ended by \r\n, as in the FreePlayCount test below.
        writeData("sysconfig.ini", "[System]\r\nconfigRoot=" + CONTENT + "/book\r\n" + sysconfig);
        MainActivity main = startMain();
        // The grid is only filled once the list file (track.ini here) exists after the content
        // update.
        waitFor("content update", 20000, () -> new File(dataDir(), list).exists());
        if (rights != null) {
            // after the Login reply, which stores the rights it carries (ForceUpdateInfo is stored after them)
            waitFor("login reply", 10000, () -> { try { return readData("sysconfig.ini").contains("ForceUpdateInfo"); } catch (Exception e) { throw new RuntimeException(e); } });
            // The save runs only after the wait, so these rights are written after the ones the
            // reply stores.
            GlobalCache.keyData.saveRightStr(rights);
        }
        // The button is looked up by name, so category 2 resolves to the id btnCategory2.
        click(main, main.getResources().getIdentifier("btnCategory" + category, "id", main.getPackageName()));
        BookListActivity books = next(main, BookListActivity.class);
        GridView grid = books.bookGrid;
        // The adapter must hold more rows than the index: item 2 needs a count of at least 3.
        waitFor("book list", 10000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() > item);
        // A fresh row view for the position is passed, with the position doubling as the row id.
        grid.performItemClick(grid.getAdapter().getView(item, null, grid), item, item);
        // A pending started activity shows that the book's files are ready and the track screen
        // was requested.
        waitFor("book files", 10000, () -> shadowOf(books).peekNextStartedActivity() != null);
        return next(books, TrackActivity.class);
    }

    /**
     * Collects the locked flag of each track in list order, for comparison with the expected
     * arrays.
     */
    static boolean[] locks(TrackActivity track) {
        boolean[] locked = new boolean[track.trackCount];
        for (int i = 0; i < locked.length; i++) locked[i] = track.trackList.get(i).locked;
        return locked;
    }

    /**
     * Gives the drawable resource the background was inflated from, so it can be compared with
     * R.drawable ids.
     */
    static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** The player that anAudio holds (null once released). */
    static ShadowMediaPlayer player(TrackActivity track) {
        try {
            // The field is looked up on the runtime class of audio, and its private access is
            // opened before reading.
            Field f = track.audio.getClass().getDeclaredField("mediaPlayer");
            f.setAccessible(true);
            MediaPlayer mp = (MediaPlayer) f.get(track.audio);
            // A released player reads as null here, which is why later waits check player(track)
            // != null.
            return mp == null ? null : shadowOf(mp);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void waveBookPlaysAFreeTrackAndReportsTheFreePlay() throws Exception {
        // Category 2, book 0: the wave book, with three tracks.
        TrackActivity track = openBook(2, 0, "track.ini", "");
        assertEquals(3, track.binding.trackList.getAdapter().getItemCount());
        // group "wave" sets no free count: the first track plays free, the rest are locked
        assertTrue(java.util.Arrays.equals(new boolean[]{false, true, true}, locks(track)));
        // Row 1 is locked, so it raises the paid-content alert instead of playing.
        clickRow(track, R.id.trackList, 1);
        assertEquals("当前内容需要付费，购买后才能播放。", alert());

        clickRow(track, R.id.trackList, 0);
        waitFor("track played", 10000, () -> track.loadedUrl.equals("wave1a_01.mp3"));
        // The downloaded first track must be the full 2160 bytes that were served.
        assertEquals(2160, new File(dataDir(), "wave1a_01.mp3").length());
        assertEquals(ShadowMediaPlayer.State.STARTED, player(track).getState());
        assertEquals(R.drawable.btn_trackpause, background(track.binding.btnPlay));
        // FreePlayList is a comma-separated list of book names, so it is split before checking for
        // wave1a.
        waitFor("FreePlay reply", 10000, () -> java.util.Arrays.asList(track.database.getSystemString("FreePlayList", "").split(",")).contains("wave1a"));

        // pause keeps the position, play goes on from there
        player(track).setCurrentPosition(6000);
        click(track, R.id.btnPlay);
        assertEquals(R.drawable.btn_trackplay, background(track.binding.btnPlay));
        // Pausing leaves the player STOPPED, and the position is kept in playPosition to within
        // 500 ms.
        assertEquals(ShadowMediaPlayer.State.STOPPED, player(track).getState());
        assertEquals(6000, track.playPosition, 500);
        click(track, R.id.btnPlay);
        assertEquals(ShadowMediaPlayer.State.STARTED, player(track).getState());
        // Resuming seeks to the saved position.
        assertEquals((int) track.playPosition, track.audio.seekPosition);

        // a new speed restarts the track where it was
        click(track, R.id.btnSpeed);
        // One tap steps the speed to 0.9; the database keeps the choice as index 1.
        assertEquals("X0.9", track.binding.btnSpeed.getText().toString());
        assertEquals(0.9f, ((ReadingJobsTest.SpeedMediaPlayer) player(track)).params.getSpeed(), 0.001);
        assertEquals(1, track.database.getTrackPlaySpeed());
        // The restart at the new speed seeks back to within 500 ms of 6000.
        assertEquals(6000, track.audio.seekPosition, 500);

        // From the default mode 1, one tap gives mode 2 and its icon.
        click(track, R.id.btnMode);
        assertEquals(2, track.database.getRepeatMode());
        assertEquals(anUtils.getDrawableId("repeatmode2"), background(track.binding.btnMode));

        // a tap on the strip, where it lies on screen, seeks to (x - 10 dp) * duration / screen width
        View strip = track.binding.playLayout;
        int[] at = new int[2];
        strip.getLocationInWindow(at);
        // x lies 10 dp plus half the screen width right of the strip's left edge, so (x - 10 dp) /
        // width = 1/2, which gives 60000 / 2 = 30000 ms; y is 10 dp into the strip.
        float x = at[0] + anUtils.dpToPx(10 + anUtils.widthDp / 2), y = at[1] + anUtils.dpToPx(10);
        // Events go to the decor view, so getLocationInWindow coordinates hit the strip where it
        // lies.
        View window = track.getWindow().getDecorView();
        tap(window, x, y);
        waitFor("seek", 2000, () -> Math.abs(track.audio.getCurrentPosition() - 30000) < 500);
        // A seek does not stop playback.
        assertTrue(track.playing);
        // a drag along the strip's lower part moves the position by the dragged fraction of the screen width
        float x2 = x + anUtils.dpToPx(anUtils.widthDp / 4), y2 = at[1] + anUtils.dpToPx(35);
        touch(window, MotionEvent.ACTION_DOWN, x, y2);
        touch(window, MotionEvent.ACTION_MOVE, x2, y2);
        touch(window, MotionEvent.ACTION_UP, x2, y2);
        waitFor("drag", 2000, () -> Math.abs(track.audio.getCurrentPosition() - 45000) < 1000);

        // the Back key finishes the screen; its destroy, as the system then does it, stops the track
        track.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        track.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(track.isFinishing());
        // Finishing alone does not run onDestroy here, so the test runs it through the
        // instrumentation as the system would.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(track);
        assertEquals(ShadowMediaPlayer.State.STOPPED, player(track).getState());
        sleep(300); // and its progress and download-progress ticks end
        // Runs any queued messages, and the second sleep lets a re-posted tick fall due before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        sleep(300);
        // Neither the play-progress message nor the download-progress message may still be queued.
        assertFalse(track.handler.hasMessages(TrackActivity.MSG_PLAY_PROGRESS) || track.handler.hasMessages(TrackActivity.MSG_DOWNLOAD_PROGRESS));
    }

    @Test
    public void trackEndFollowsTheRepeatModeAndStopsBeforeALockedTrack() throws Exception {
        TrackActivity track = openBook(2, 0, "track.ini", "");
        clickRow(track, R.id.trackList, 0);
        waitFor("track played", 10000, () -> track.loadedUrl.equals("wave1a_01.mp3"));
        // mode 1 (the default) goes on to the next track, which is locked: playback stops
        player(track).invokeCompletionListener();
        // The next track is locked, so playback stops and the index stays on track 0.
        waitFor("stopped", 5000, () -> !track.playing);
        assertEquals(0, track.currentIndex);
        // mode 0 plays the same track again from the start
        click(track, R.id.btnMode);
        click(track, R.id.btnMode);
        assertEquals(0, track.repeatMode);
        // Playback stopped above, so play starts track 0 again before its completion is fired.
        click(track, R.id.btnPlay);
        player(track).invokeCompletionListener();
        // Replaying makes a player STARTED again; the null check covers the moment between release
        // and reload.
        waitFor("replayed", 5000, () -> player(track) != null && player(track).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(0, track.currentIndex);
        assertTrue(track.playing);
    }

    @Test
    public void usedUpFreePlaysLockEveryTrack() throws Exception {
        // the FreePlay reply as SyncClient stores it: five other books already played free
        TrackActivity track = openBook(2, 0, "track.ini", "FreePlayCount=5\r\nFreePlayList=a1a,b1a,c1a,d1a,e1a\r\n");
        assertTrue(java.util.Arrays.equals(new boolean[]{true, true, true}, locks(track)));
        clickRow(track, R.id.trackList, 0);
        assertEquals("当前内容需要付费，购买后才能播放。", alert());
        // A locked track is never downloaded.
        assertFalse(new File(dataDir(), "wave1a_01.mp3").exists());
    }

    @Test
    public void bookWithRightsUnlocksEveryTrackAndRepeatWrapsAround() throws Exception {
        // "wave,1" is a rights string in the form saveRightStr stores, and it unlocks every track
        // of the wave group.
        TrackActivity track = openBook(2, 0, "track.ini", "", "wave,1");
        assertTrue(java.util.Arrays.equals(new boolean[]{false, false, false}, locks(track)));
        clickRow(track, R.id.trackList, 2);
        waitFor("last track", 10000, () -> track.loadedUrl.equals("wave1a_03.mp3"));
        assertTrue(ReadingJobsTest.row(track.binding.trackList, 2).isSelected());
        // In mode 1, the end of the last track wraps to track 0.
        player(track).invokeCompletionListener();
        waitFor("wrapped to the first", 10000, () -> track.loadedUrl.equals("wave1a_01.mp3"));
        assertEquals(0, track.currentIndex);
        // With rights, nothing is recorded as a free play.
        assertEquals("", track.database.getSystemString("FreePlayList", ""));
        // the highlight moves to the playing row and leaves the last one
        assertTrue(ReadingJobsTest.row(track.binding.trackList, 0).isSelected());
        assertFalse(ReadingJobsTest.row(track.binding.trackList, 2).isSelected());

        // mode 2 stops after the last track; play then starts that track again
        click(track, R.id.btnMode);
        // One tap from the default 1 gives mode 2.
        assertEquals(2, track.repeatMode);
        clickRow(track, R.id.trackList, 2);
        waitFor("last track again", 10000, () -> track.loadedUrl.equals("wave1a_03.mp3") && player(track) != null && player(track).getState() == ShadowMediaPlayer.State.STARTED);
        // In mode 2 the last track ends playback, and play restarts that same track at index 2.
        player(track).invokeCompletionListener();
        waitFor("stopped at the end", 5000, () -> !track.playing);
        click(track, R.id.btnPlay);
        waitFor("played again", 10000, () -> player(track) != null && player(track).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(2, track.currentIndex);
        assertTrue(track.playing);
    }

    @Test
    public void videoBookDownloadsFromVideoRootAndPlaysFullScreen() throws Exception {
        // Book 1 is the video book: two tracks, and the audio strip is hidden.
        TrackActivity track = openBook(2, 1, "track.ini", "");
        assertEquals(2, track.binding.trackList.getAdapter().getItemCount());
        assertEquals(View.GONE, track.binding.playLayout.getVisibility());
        clickRow(track, R.id.trackList, 0);
        // A started activity means the video finished downloading.
        waitFor("video downloaded", 10000, () -> shadowOf(track).peekNextStartedActivity() != null);
        File video = new File(dataDir(), "video1a_01.mp4");
        // The downloaded size must equal the content file under stubs/content/video/video1a.
        assertEquals(new File("stubs/content/video/video1a/video1a_01.mp4").length(), video.length());
        VideoActivity player = next(track, VideoActivity.class);
        ShadowVideoView view = shadowOf(player.binding.videoView);
        // Both paths are passed through File, so separators and form match before comparing.
        assertEquals(video.getPath(), new File(view.getVideoPath()).getPath());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        // The player runs with the full-screen flag in the window attributes and in landscape.
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void urlTrackOpensItsLinkInTheBrowser() throws Exception {
        TrackActivity track = openBook(2, 2, "track.ini", "");
        clickRow(track, R.id.trackList, 0);
        // getNextStartedActivity consumes the intent, so the later null check sees only starts
        // caused by row 1.
        Intent intent = shadowOf(track).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(track.trackList.get(0).filePath, intent.getDataString());
        // The link lies under the content root's /book/wurl1a folder.
        assertTrue(intent.getDataString().endsWith("/book/wurl1a/lesson1.html"));
        clickRow(track, R.id.trackList, 1);
        // Row 1 starts nothing.
        assertNull(shadowOf(track).getNextStartedActivity());
    }

    /** A video wider in ratio than the screen keeps its ratio inside the screen's width. */
    @Test
    public void wideVideoFitsTheScreenWidth() throws Exception {
        TrackActivity track = openBook(2, 1, "track.ini", "");
        clickRow(track, R.id.trackList, 0);
        waitFor("video downloaded", 10000, () -> shadowOf(track).peekNextStartedActivity() != null);
        VideoActivity player = next(track, VideoActivity.class);
        BookJobsTest.prepared(player, 2560, 1080); // 21:9, wider than the screen in either orientation
        androidx.constraintlayout.widget.ConstraintLayout.LayoutParams frame =
                (androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) player.binding.videoView.getLayoutParams();
        // The frame takes the full screen width and a height in the video's ratio: a 1280 px width
        // gives 1280 × 1080 / 2560 = 540.
        assertEquals(player.screenWidth, frame.width);
        assertEquals(player.screenWidth * 1080.0 / 2560, frame.height, 1);
        // The top margin centres the frame: a 720 px screen height gives (720 - 540) / 2 = 90.
        assertEquals((player.screenHeight - frame.height) / 2, frame.topMargin);
    }
}
