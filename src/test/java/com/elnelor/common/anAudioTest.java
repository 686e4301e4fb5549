/*
 * Drives anAudio under Robolectric with a MediaPlayer shadow that fails like a device on stop()
 * before prepare and on prepare() before a data source is set. Each test reads anAudio's private
 * mediaPlayer field through reflection to see which player is current and what state it is in. A
 * new sound must release the previous player, a file must play after a raw resource, and an
 * unreadable file must leave no player.
 */
package com.elnelor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.elnelor.learnenglish.R;
import com.elnelor.learnenglish.ReadingJobsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

/** anAudio's player as a device runs it: sounds from raw resources and from files, one after another. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = anAudioTest.DevicePlayer.class)
public class anAudioTest {

    /** As on a device, stop() on a player that was never prepared throws, and so does prepare() on an idle one. */
    @Implements(MediaPlayer.class)
    public static class DevicePlayer extends ReadingJobsTest.SpeedMediaPlayer {
        @Implementation
        protected void _stop() {
            // Throwing here makes any stop() before prepare fail the test, as it would on a
            // device.
            if (getState() == State.IDLE || getState() == State.INITIALIZED)
                throw new IllegalStateException("stop() in " + getState());
            super._stop();
        }

        @Implementation
        protected void prepare() {
            if (getState() == State.IDLE)
                throw new IllegalStateException("prepare() in " + getState());
            super.prepare();
        }
    }

    anAudio audio;

    @Before
    public void setUp() {
        // Every data source reports a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        audio = new anAudio(RuntimeEnvironment.getApplication(), null);
    }

    MediaPlayer player() throws ReflectiveOperationException {
        // Reads the private field by name, so renaming it in anAudio breaks these tests.
        Field f = anAudio.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(audio);
    }

    static String file(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Creates an empty file, or leaves an existing one. Its content doesn't matter because the
        // shadow supplies the media info.
        f.createNewFile();
        return f.getAbsolutePath();
    }

    @Test
    public void aNewSoundReleasesTheOldPlayer() throws Exception {
        audio.playResource(R.raw.hit_mallet);
        MediaPlayer old = player();
        audio.playResource(R.raw.m_money);
        // END is the state of a released player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());

        audio.playPath(file("a.mp3"));
        old = player();
        audio.playPath(file("b.mp3"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
    }

    @Test
    public void aFilePlaysAfterARawSound() throws Exception {
        audio.playResource(R.raw.hit_mallet);
        String path = file("a.mp3");
        audio.playPath(path);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
        assertEquals(DataSource.toDataSource(path), shadowOf(player()).getDataSource());
    }

    @Test
    public void anUnreadableFileFailsQuietly() throws Exception {
        String path = file("bad.mp3");
        // Makes setting this path as a data source throw, and anAudio must then drop the player
        // without throwing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));
        audio.playPath(path);
        assertNull(player());
    }
}
