package com.obnetia.juer.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.CommonListener;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.model.Category;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.model.PlayableItem;
import com.obnetia.juer.model.Radio;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 音乐后台服务: plays one item at a time (a URL or a local path) and tells the screens by broadcast.
 * The FM play list and its index live in MusicServiceData; on completion the screens decide what
 * plays next.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, CommonListener {
    public static final String ACTION_NEW_SONG = "com.obnetia.musicplayer.newsong";
    public static final String ACTION_PLAY_PAUSE = "com.obnetia.musicplayer.playpausechanged";
    public static final String ACTION_COMPLETION = "com.obnetia.musicplayer.onCompletion";
    public static final String ACTION_GET_INFO = "com.obnetia.musicplayer.onGetInfoSuccess";
    public static final String ACTION_QUIT = "com.obnetia.musicplayer.quitactivity";

    //当前的项目已经开始过播放
    public boolean hasPlayed;
    private MediaPlayer mediaPlayer;
    private Radio currentItem;
    private boolean prepared;
    //准备好后是否开始播放
    private boolean playWhenPrepared;
    private PowerManager.WakeLock wakeLock;
    private final Random random = new Random();
    //热门列表的请求
    private static final String HOT = "hot";

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    private final IBinder binder = new MusicBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "juer:music");
    }

    @Override
    public void onDestroy() {
        release();
        wakeLockRelease();
        sendBroadcast(new Intent(ACTION_QUIT));
        SendActtionTool.cancelTag(this);
        super.onDestroy();
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    public void playRadio(Radio radio) {
        playItem(radio);
    }

    /**
     * Replaces the current item and starts it once prepared; the FM list is left as it is.
     */
    public void playItem(Radio item) {
        release();
        currentItem = item;
        hasPlayed = false;
        playWhenPrepared = true;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(item.getUrl());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtils.e("MusicService play failed: " + e);
            release();
        }
        sendBroadcast(new Intent(ACTION_PLAY_PAUSE));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (playWhenPrepared) {
            start();
        }
        hasPlayed = true;
        sendBroadcast(new Intent(ACTION_NEW_SONG));
        sendBroadcast(new Intent(ACTION_PLAY_PAUSE));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        wakeLockRelease();
        sendBroadcast(new Intent(ACTION_PLAY_PAUSE));
        sendBroadcast(new Intent(ACTION_COMPLETION));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtils.e("MusicService error " + what + "/" + extra);
        release();
        sendBroadcast(new Intent(ACTION_PLAY_PAUSE));
        return true;
    }

    private void start() {
        mediaPlayer.start();
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public void playPause() {
        if (mediaPlayer == null) {
            if (currentItem != null) {
                playItem(currentItem);
            }
            return;
        }
        if (!prepared) {
            playWhenPrepared = !playWhenPrepared;
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            wakeLockRelease();
        } else {
            start();
        }
        sendBroadcast(new Intent(ACTION_PLAY_PAUSE));
    }

    public void pause() {
        playWhenPrepared = false;
        if (isPlaying()) {
            mediaPlayer.pause();
        }
        wakeLockRelease();
        sendBroadcast(new Intent(ACTION_PLAY_PAUSE));
    }

    public void seekTo(int ms) {
        if (prepared) {
            mediaPlayer.seekTo(ms);
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public PlayableItem getCurrentPlayingItem() {
        return currentItem;
    }

    public void wakeLockRelease() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * 播放fm列表: the list is copied into MusicServiceData and its first song starts.
     */
    public void playFmList(List<Opera.OperaVideoInfo> list) {
        MusicServiceData.setCurrentFmList(list);
        MusicServiceData.setCurrentIndex(0);
        playCurrentFm();
    }

    public void playCurrentFm() {
        List<Opera.OperaVideoInfo> list = MusicServiceData.getCurrentFmList();
        int index = MusicServiceData.getCurrentIndex();
        if (index >= 0 && index < list.size()) {
            Opera.OperaVideoInfo info = list.get(index);
            playItem(new Radio(info.getPlayUrl(), info.getName(), info.getStarringName()));
        }
    }

    /**
     * fmType 0 steps through the list and wraps round, 1 plays the same song again, 2 picks another
     * song at random.
     */
    public void nextFm() {
        stepFm(1);
    }

    public void previousFm() {
        stepFm(-1);
    }

    private void stepFm(int step) {
        int size = MusicServiceData.getCurrentFmList().size();
        if (size == 0) {
            return;
        }
        int index = MusicServiceData.getCurrentIndex();
        if (MusicServiceData.fmType == 0) {
            index = ((index + step) % size + size) % size;
        } else if (MusicServiceData.fmType == 2 && size > 1) {
            int next = random.nextInt(size - 1);
            index = next >= index ? next + 1 : next;
        }
        MusicServiceData.setCurrentIndex(Math.max(index, 0));
        playCurrentFm();
    }

    /**
     * "0" fetches the FM categories and then the hot list (category 0, kept in the music map), "1"
     * the logged-in user's liked songs, any other id that category's songs; the last two then play.
     * Each ends with the onGetInfoSuccess broadcast carrying the id.
     */
    public void getHotDataList(String categoryId) {
        String url = "0".equals(categoryId) ? Constants.URL_FM_CATEGORY
                : "1".equals(categoryId) ? Constants.URL_FM_LIKE_LIST : Constants.URL_FM_LIST;
        SendActtionTool.get(url, this, categoryId, this,
                UrlTool.getMapParams("categoryId", categoryId, "terminal", Constants.MOBILE));
    }

    @Override
    public void onSuccess(Object action, Object value) {
        try {
            String data = ((JSONObject) value).getString("data");
            if ("0".equals(action)) {
                List<Category> categories = new Gson().fromJson(data, new TypeToken<List<Category>>() {
                }.getType());
                MusicServiceData.setTopList(categories);
                SendActtionTool.get(Constants.URL_FM_LIST, this, HOT, this,
                        UrlTool.getMapParams("categoryId", "0", "terminal", Constants.MOBILE));
                return;
            }
            List<Opera.OperaVideoInfo> list = new Gson().fromJson(data, new TypeToken<List<Opera.OperaVideoInfo>>() {
            }.getType());
            if (HOT.equals(action)) {
                MusicServiceData.getMusicMap().put("0", list);
                return;
            }
            if ("1".equals(action)) {
                MusicServiceData.setLikeMusicList(list);
            }
            if (list.size() > 0) {
                playFmList(list);
                if (!"1".equals(action)) {
                    MusicServiceData.putCurrentListToMap();
                }
            }
        } catch (Exception e) {
            LogUtils.e("getHotDataList " + action + ": " + e);
        }
    }

    @Override
    public void onFinish(Object action) {
        if (!"0".equals(action)) {
            Intent intent = new Intent(ACTION_GET_INFO);
            intent.putExtra("data", HOT.equals(action) ? "0" : (String) action);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onFaile(Object action, Object value) {
        LogUtils.e("getHotDataList " + action + ": " + value);
    }

    @Override
    public void onException(Object action, Object value) {
        LogUtils.e("getHotDataList " + action + ": " + value);
    }

    @Override
    public void onStart(Object action) {
    }
}
