/*
 * Plays audio through a single Android MediaPlayer, from either a raw resource id or a file path,
 * and tries each start up to retryCount times. setResourceSource or setDataSource first builds or
 * reuses the player and records which source is current. startPlayback then prepares it, applies
 * seekPosition and playbackSpeed, and starts it. When a track ends, the completion callback
 * releases the player, posts completeMessage to the handler and calls onCompleteListener.
 * playRange sets a stop point that is acted on only inside checkStopPosition, so that method has
 * to be called repeatedly while playing for a range to end on time.
 */
package com.elnelor.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.IOException;

// mediaPlayer 类封装，
public class anAudio {
    /**
     * Set back to null by the completion and error callbacks and by a failed startPlayback, so the
     * next play call has to build a new player.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Only one source is tracked at a time: setResourceSource clears dataPath and setDataSource
     * sets resourceId to 0. playRange reads both to rebuild a player that has been released.
     */
    private int resourceId;
    private String dataPath;
    /**
     * 1 after startPlayback succeeds or playRange runs, 0 after stop(); checkStopPosition does
     * nothing unless it is 1.
     */
    private int playing = 0;
    /**
     * The Message.what value posted to the handler when playback reaches its end or the stop
     * position.
     */
    static public int completeMessage = 2000;
    /**
     * Each play method calls startPlayback up to this many times and sets the source again before
     * each try, because a failed start releases the player.
     */
    private int retryCount = 3;  // 出错重试次数

    /**
     * In milliseconds. startPlayback seeks to any nonzero value, and the value persists, so a
     * start set by playRange also applies to later plays until it is changed.
     */
    public int seekPosition =0;
    /**
     * In milliseconds; zero or a negative value means no stop point.
     */
    public int stopPosition =0;
    /**
     * Applied only on API 23 and above, where PlaybackParams exists.
     */
    public float playbackSpeed =1.0f;

    Handler handler = null;
    Context context;
    /**
     * Called with a null View, both at natural completion and when checkStopPosition reaches
     * stopPosition.
     */
    public View.OnClickListener onCompleteListener;

    public anAudio(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        onCompleteListener = null;
    }

    /**
     * Does nothing without a handler; otherwise posts a message whose obj is an empty string.
     */
    void sendMessage(int what) {
        if (handler == null) return;
        Message m = new Message();
        m.what = what;
        m.obj = "";
        handler.sendMessage(m);
    }

    /**
     * An id of 0 means the raw resource was not found, so nothing changes. The old player is
     * stopped first, and a new one is built (the old one released) only when there is none or the
     * id differs.
     */
    void setResourceSource(int id) {
        if (id == 0) return;
        if (mediaPlayer != null) mediaPlayer.stop();
        if (mediaPlayer == null || resourceId != id) {
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(context, id);
            // Releasing and nulling the field before notifying means a listener that starts new
            // audio gets a freshly built player.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        mediaPlayer.release();
                        mediaPlayer = null;
                        sendMessage(completeMessage);
                        if (onCompleteListener != null) {
                            onCompleteListener.onClick(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Returning false reports the error as unhandled, which under the MediaPlayer contract
            // also leads to the completion listener being invoked.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    try {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
        }
        resourceId = id;
        this.dataPath = null;
    }

    /**
     * An empty path returns early. A new player is built only when there is none or the path
     * differs. Errors from setDataSource are only printed, which leaves the player unset, so the
     * prepare in startPlayback throws and that attempt counts as failed.
     */
    void setDataSource(String dataPath) {
        if (dataPath.length() == 0) return;
        if (mediaPlayer != null) mediaPlayer.stop();
        if (mediaPlayer == null || !dataPath.equals(this.dataPath)) {
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(dataPath);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        mediaPlayer.release();
                        mediaPlayer = null;
                        sendMessage(completeMessage);
                        if (onCompleteListener != null) {
                            onCompleteListener.onClick(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    try {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
        }
        this.dataPath = dataPath;
        resourceId = 0;
    }

    /**
     * Returns true only after start() succeeds. On any exception the player is reset, released and
     * nulled, so the next retry starts from a freshly set source.
     */
    private boolean startPlayback() {
        try {
            if (resourceId != 0 && mediaPlayer != null)
                mediaPlayer.stop(); // 使用 MediaPlayer.create(context, id); 创建的必须先 stop
            // A null player, for example when setResourceSource was given id 0 and none existed,
            // throws here and is reported as a failed attempt.
            mediaPlayer.prepare();
            if (this.seekPosition != 0) mediaPlayer.seekTo(this.seekPosition);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PlaybackParams param=mediaPlayer.getPlaybackParams();
                mediaPlayer.setPlaybackParams(param.setSpeed(playbackSpeed));
            }
            mediaPlayer.start();
            playing = 1;
            return true;
        } catch (Exception e) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            e.printStackTrace();
            return false;
        }
    }

    // 设置数据并播放
    public void playResource(int resId) {
        // With resId 0, setResourceSource changes nothing, so the attempts reuse whatever player
        // is already there.
        for (int i = 0; i < retryCount; i++) {
            setResourceSource(resId);
            if (startPlayback()) return;
        }
    }

    public void playRawResource(String filename) {
        int id = anUtils.getRawId(filename);
        if (id == 0) return;
        for (int i = 0; i < retryCount; i++) {
            setResourceSource(id);
            if (startPlayback()) return;
        }
    }

    /**
     * 根据路径播放音频
     *
     * @param path 音频文件路径
     */
    public void playPath(String path) {
        for (int i = 0; i < retryCount; i++) {
            setDataSource(path);
            if (startPlayback()) return;
        }
    }

    // 优先播放 raw 资源，否则播放目录中的文件
    public void playFileOrResource(String path, String filename) {
        // The raw resource wins when filename resolves to one. Otherwise the file at path +
        // filename is used, for example "/sdcard/a/" + "x.mp3". When neither exists, the loop
        // stops without trying to play.
        int id = anUtils.getRawId(filename);
        for (int i = 0; i < retryCount; i++) {
            if (id != 0) setResourceSource(id);
            else if (FileCls.fileExists(path + filename))
                setDataSource(path + filename);
            else break;
            if (startPlayback()) return;
        }
    }

    /**
     * Positions are in milliseconds. Equal start and stop means nothing is played. The current
     * player is reused; one released at the end of its file is made again from the same file, or
     * else from the same raw resource.
     */
    public void playRange(int startPosition, int stopPosition) {
        if (startPosition == stopPosition)  return;
        this.seekPosition   =startPosition;
        this.stopPosition = stopPosition;
        // dataPath is non-null only when the last source was a file, so a file is rebuilt in
        // preference to the raw resource.
        if (mediaPlayer == null && dataPath != null) setDataSource(dataPath);
        if (mediaPlayer == null) setResourceSource(resourceId);

        for (int i = 0; i < retryCount; i++) {
            if (startPlayback()) return;
        }
        playing = 1;
    }

    /**
     * The player is stopped but not released, so a later startPlayback can prepare it again
     * without rebuilding the source.
     */
    public void stop() {
        if (mediaPlayer != null) mediaPlayer.stop();
        playing = 0;
    }

    public int getCurrentPosition() {
       if( mediaPlayer  == null )
            return 0;
        else
            return mediaPlayer .getCurrentPosition();
    }

    /**
     * Duration in milliseconds, returned as a float; 0 when there is no player.
     */
    public float getDuration() {
        if( mediaPlayer  == null )
            return 0;
        else
            return mediaPlayer.getDuration();
    }

    /**
     * Returns true only when it ends playback. Example: with stopPosition 5000 and a current
     * position of 5020, it stops, posts completeMessage, calls the listener and returns true; at
     * 4990 it returns false.
     */
    public boolean checkStopPosition() {
        if( playing == 0 ) return  false;
        // 检查是否已到达停止位置
        if( stopPosition <= 0) return false;
        int current = getCurrentPosition();
        if( current >= stopPosition ) {
            stop();
            sendMessage(completeMessage);

            if( onCompleteListener != null ){
                onCompleteListener.onClick( null );
            }
            return true;
        }

        return false;
    }
}
