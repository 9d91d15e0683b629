/*
 * Runs the opera radio screen: a scrolling gallery of categories picks a playlist, while playback
 * lives in MusicServiceData.fmMusicService, whose current list, index, like list and category
 * cache this screen reads and writes. A gallery selection is delayed through a Handler before
 * onTopSelect plays a cached list or asks the service to fetch one. Broadcasts registered in
 * onResume then refresh song info, lyrics, play/pause state and data after fetches, and a
 * background thread posts a 450 ms tick that moves the seek bar, scrolls lyrics and turns the
 * cover. Likes go to a JSON list in preferences when UserService.isNeedLogin is true, otherwise to
 * a server request.
 */
package com.obnetia.juer.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.adapter.CommonGalleryAdapter;
import com.obnetia.juer.adapter.abslistview.ViewHolder;
import com.obnetia.juer.model.Category;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.model.PlayableItem;
import com.obnetia.juer.services.MusicServiceData;
import com.obnetia.juer.services.UserService;
import com.obnetia.juer.tool.BitmapTool;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LocalCacheUtil;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.MusicUtils;
import com.obnetia.juer.utils.PreferencesUtils;
import com.obnetia.juer.utils.RandomUtil;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.CheckableImageButton;
import com.obnetia.juer.view.LyricView;
import com.obnetia.juer.view.PopMyLikeMusic;
import com.obnetia.juer.view.ReCycleGallery;
import com.obnetia.juer.view.RoundAngleImageView;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Screen that is also the click listener for its own views and for the like popup, and the
 * callback whose onSuccess receives SendActtionTool replies.
 */
public class FmActivity extends BaseActivity {
    /**
     * Request code sent with the storage permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int READ_EXTERNAL_STORAGE_PERMISSION_REQUEST = 1;

    private SharedPreferences preferences;

    private boolean pollingThreadRunning;
    /**
     * Used both as the polling thread's sleep and as each rotation animation's duration, so one
     * animation segment spans one tick.
     */
    private static final int POLLING_INTERVAL = 450;

    /**
     * Gate checked by startRoutine; it is only initialised to true in this class, so polling
     * starts on every resume that finds a service.
     */
    private boolean startPollingThread = true;

    private TextView titleText;
    private ImageView img_sing_fm, shareImg;
    /**
     * Share texts; the img_share click picks one of the three through RandomUtil.
     */
    private String[] shareContent = new String[]{"那些所谓的悲欢离合，不过就是戏台上的一颦一笑、一嗔一喜。”，“你只知道TA演戏超群出众，可知TA唱戏亦然如此？",
            "生旦来又去，净丑映涟漪，便将草台收入纸伞中，带回梦里续一曲……", "点我点我，快点我，精湛绝伦的演出，史诗般的唱腔就在我肚子里啦~"};
    private ImageView typeImg;
    private ImageView img_song;
    private SeekBar seekBar1;
    private TextView tv_song_name, tv_artist, tv_time_now, tv_time_all;
    private CheckableImageButton imageButtonPlayPause_like, imageButtonPlayPause_comm;
    private ImageView imageButtonPrevious_comm, imageButtonNext_like, imageButtonNext_comm,leftTtitlImg ;
    private LinearLayout likeButtomLayout, commButtomLayout;

    private LyricView lyricView;
    private ReCycleGallery gallery;
    private CommonGalleryAdapter<Category> mCommonGalleryAdapter;

    private RelativeLayout seekLayout;
    /**
     * 是否用户收藏
     */
    private boolean isLikeStete;

    private ImageView commLikeImg, myLikeLikeImg;//一个是普通界面、一个是我的收藏界面的收藏按钮
    /**
     * Starts as the empty list from initdatas and is handed to the popup built in initUI; later
     * popup contents come from the like list through setDatas.
     */
    private List<Opera.OperaVideoInfo> popDatas;//仅仅用于弹窗
    PopMyLikeMusic myLikeMusicPop;
    /**
     * 是否喜欢歌曲
     */
    private boolean isLikeMusic, isPopLike;
    /**
     * Written only by likeOrDisLikeMusic and read back in onSuccess; the img_shoucang_item click
     * declares a local of the same name, which leaves this field untouched.
     */
    private int popIndex;//喜欢歌曲时的索引值

    /*
      控制动画的旋转角度
     */
    private float rotationAngle = 0;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        // Routes the hardware volume keys to the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        MusicServiceData.isFmPlay = true;
        // On API 23 and above the storage permission is asked for at runtime; the layout is still
        // inflated whatever the answer, and a denial is handled in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                        READ_EXTERNAL_STORAGE_PERMISSION_REQUEST);
            }
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With the disableLockScreen preference on, the window dismisses the keyguard when shown;
        // it defaults to off.
        if (preferences.getBoolean("disableLockScreen", false))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_fm);

    }

    @Override
    public void findViewById() {
        // Keeps the display awake while the screen is visible, so lyrics and progress stay on
        // screen during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        img_sing_fm = (ImageView) findViewById(R.id.img_sing_fm);
        img_sing_fm.setOnClickListener(this);
        // initdatas must run before initUI, which passes popDatas to the popup, and initCycle must
        // run before the gallery.setSelection call below; every lookup here reads views from the
        // layout inflated in setContentView(Bundle).
        initdatas();
        initTttle();
        initUI();
        initCycle();
        // With isNeedLogin true, likes live only in preferences, so the shared like list is loaded
        // from there before any song's like state is shown.
        if (UserService.getInstance().isNeedLogin(this)) {//加载本地的喜爱歌曲
            MusicServiceData.setLikeMusicList(getLocalLike());
        }
        // Fresh start: no category chosen, no cached list for "0" and no categories yet. Only then
        // is "0" fetched; the receiver's onGetInfoSuccess branch for "0" later fills the gallery.
        if (MusicServiceData.getCurrentTopIndex() == -1 && !MusicServiceData.getMusicMap().containsKey("0") && MusicServiceData.getTopList().size() == 0) {
            MusicServiceData.fmMusicService.getHotDataList("0");//第一次加载数据的时候以及类型的第一个为例


        } else {
            LogUtils.d("MusicServiceData.fmMusicService.isPlaying()==" + MusicServiceData.fmMusicService.isPlaying());
            if (!MusicServiceData.fmMusicService.isPlaying())
                MusicServiceData.fmMusicService.playCurrentFm();//如果在另外的界面点击了播放-----并且播放第一首的时候采取这种方式进行播放
            updatePlayingItem();
            initNewSongInfo();
            // The selection is a large multiple of the list size plus the current index, so
            // position % size in onTopSelect gives the index back; with 4 categories and index 2
            // it is 2002, and 2002 % 4 = 2. If this fires the selection listener, onTopSelect sees
            // the same index and reloads nothing.
            gallery.setSelection(MusicServiceData.getTopList().size() * 500 + MusicServiceData.getCurrentTopIndex());

        }

    }

    /**
     * The reply carries none of these values, so onSuccess reads them from the fields set here; a
     * second call before the first reply overwrites them. isLike is the state being requested,
     * sent as "1" or "0".
     */
    public void likeOrDisLikeMusic(String audioId, boolean isLike, boolean isPop, int index) {
        popIndex = index;
        isLikeMusic = isLike;
        isPopLike = isPop;
        LogUtils.d("likeOrDisLikeMusic" + (isLikeMusic ? "喜欢歌曲" : "不喜欢歌曲"));
        Map<String, String> params = UrlTool.getMapParams("audioId", audioId,
                "isLike", isLike ? "1" : "0");
        SendActtionTool.get(Constants.UserParams.URL_music_like, this, ServiceAction.Action_likeMusic, this, params);
    }

    @Override
    public void onSuccess(Object action, Object value) {
        super.onSuccess(action, value);
        // Only the like request is handled here; every action also reaches BaseActivity through
        // the super call above.
        if (action instanceof ServiceAction) {
            switch ((ServiceAction) action) {
                case Action_likeMusic://喜爱或者取消喜爱(可能来自底部按钮，也可能来自弹窗的按钮)
                    // A like made from the popup updates the popup row and the favorites list at
                    // popIndex, and the same song in the playlist, found by its audioId since its
                    // position there can differ. The top buttons are changed only when that song
                    // is the one now playing.
                    if (isPopLike) {//来自弹窗
                        if (myLikeMusicPop != null) {
                            LogUtils.d("isLikeMusic==" + isLikeMusic + "popIndex==" + isLikeMusic);
                            myLikeMusicPop.getPopDatas().get(popIndex).setIsLike(isLikeMusic ? 1 : 0);//弹窗里面的
                            // The popup rows and the like list are both addressed by popIndex, so
                            // the popup is expected to show the like list in the same order, as
                            // every setDatas(getLikeMusicList()) call in this class arranges.
                            MusicServiceData.getLikeMusicList().get(popIndex).setIsLike(isLikeMusic ? 1 : 0);//喜爱列表里面的
                            myLikeMusicPop.getmAdapter().notifyItemChanged(popIndex);
                            // indexOf depends on OperaVideoInfo's equals; -1 means the song is not
                            // in the playlist, and then only the popup row and the like list
                            // change.
                            int fmIndex = MusicServiceData.getCurrentFmList().indexOf(myLikeMusicPop.getPopDatas().get(popIndex));
                            if (fmIndex > -1)
                                MusicServiceData.getCurrentFmList().get(fmIndex).setIsLike(isLikeMusic ? 1 : 0);//播放歌单里面的
                            //判断是否刷新顶部
                            if (fmIndex > -1 && MusicServiceData.getCurrentIndex() == fmIndex) {//是当前歌曲
                                commLikeImg.setImageResource(isLikeMusic ? R.drawable.but_shoucanghl : R.drawable.but_shoucang);
                                myLikeLikeImg.setImageResource(isLikeMusic ? R.drawable.but_shoucanghl : R.drawable.but_shoucang);

                            }

                        }

                    } else {//来自底部的按钮
                        // The size check only guards the playlist write; the two like icons are
                        // set in either case.
                        if (MusicServiceData.getCurrentFmList().size() > MusicServiceData.getCurrentIndex())
                            MusicServiceData.getCurrentFmList().get(MusicServiceData.getCurrentIndex()).setIsLike(isLikeMusic ? 1 : 0);
                        commLikeImg.setImageResource(isLikeMusic ? R.drawable.but_shoucanghl : R.drawable.but_shoucang);
                        myLikeLikeImg.setImageResource(isLikeMusic ? R.drawable.but_shoucanghl : R.drawable.but_shoucang);

                    }
                    break;

            }
        }
    }

    /**
     * 选择了top的时候设置数据源，然后播放第一个歌曲
     *
     * @param datas_new 顶部Top选中后对应的歌单集合
     */
    private void initFirstMusicOnCategory(List<Opera.OperaVideoInfo> datas_new) {
        LogUtils.d("initFirstMusicOnCategory" + datas_new.size());
        // A non-empty list is handed to the service to play; a null or empty one leaves playback
        // alone and toasts the name of the category at getCurrentTopIndex, so callers must set
        // that index first, as onTopSelect does.
        if (datas_new != null && datas_new.size() > 0) {
            //先设置数据源再进行播放
            if (MusicServiceData.fmMusicService != null)
                MusicServiceData.fmMusicService.playFmList(datas_new);
        } else {
            LogUtils.d("index==" + MusicServiceData.getCurrentTopIndex());
            LogUtils.d(MusicServiceData.getTopList().get(MusicServiceData.getCurrentTopIndex()).getName() + "没有数据");
            Utils.toast(MusicServiceData.getTopList().get(MusicServiceData.getCurrentTopIndex()).getName() + "没有数据");
        }
    }

    /**
     * 获取本地喜爱歌曲列表
     */
    private List<Opera.OperaVideoInfo> getLocalLike() {
        Gson gson = new Gson();
        // The stored JSON is parsed into a list of songs; with no stored value Gson returns null,
        // which becomes an empty list so callers never get null.
        List<Opera.OperaVideoInfo> lists = gson.fromJson(PreferencesUtils.getPreferences(PreferencesUtils.TYPE_DATA_Local_Like), new TypeToken<List<Opera.OperaVideoInfo>>() {
        }.getType());//读取json并转换成对象
        if (lists == null) {
            lists = new ArrayList<>();
        }
        LogUtils.d("getLocalLike===" + lists.size());
        return lists;

    }

    /**
     * 写入喜爱歌曲列表到本地
     */

    private boolean writeLikeToLocal(Opera.OperaVideoInfo song) {
        Gson gson = new Gson();
        // Read-modify-write of the whole stored list: it is parsed afresh each call, so it
        // reflects earlier writes made through either helper.
        List<Opera.OperaVideoInfo> lists = gson.fromJson(PreferencesUtils.getPreferences(PreferencesUtils.TYPE_DATA_Local_Like), new TypeToken<List<Opera.OperaVideoInfo>>() {
        }.getType());//读取json并转换成对象
        if (lists == null) {
            lists = new ArrayList<>();
        }
        LogUtils.d("writeLikeToLocal=====listsize==" + lists.size());
        // The flag is set on the caller's object too, so the playlist item and the stored copy
        // agree; the song is appended even if an equal entry is already stored.
        song.setIsLike(1);
        lists.add(song);
        // Returns whether the save succeeded; the like-button click changes icons and toasts only
        // on true.
        return PreferencesUtils.savePreferences(PreferencesUtils.TYPE_DATA_Local_Like, gson.toJson(lists));
    }

    /**
     * 取消喜爱歌曲
     */

    private boolean cancleLocalLike(Opera.OperaVideoInfo song) {
        Gson gson = new Gson();
        List<Opera.OperaVideoInfo> lists = gson.fromJson(PreferencesUtils.getPreferences(PreferencesUtils.TYPE_DATA_Local_Like), new TypeToken<List<Opera.OperaVideoInfo>>() {
        }.getType());//读取json并转换成对象
        if (lists == null) {
            lists = new ArrayList<>();
        }
        LogUtils.d("writeLikeToLocal=====listsize==" + lists.size());
        // Matching uses OperaVideoInfo's equals and List.remove(Object) drops only the first
        // match; a song that is absent leaves the list as it was, which is still written back.
        if (lists.contains(song))
            lists.remove(song);
        return PreferencesUtils.savePreferences(PreferencesUtils.TYPE_DATA_Local_Like, gson.toJson(lists));
    }


    @Override
    protected void onNewIntent(Intent newIntent) {
        // Only replaces the stored intent so getIntent returns the newest one; nothing on screen
        // is refreshed from it.
        setIntent(newIntent);
    }

    private void startRoutine() {
        if (startPollingThread)
            startPollingThread();
    }


    /**
     * 更新正在播放的项目
     */
    private void updatePlayingItem() {
        LogUtils.d("updatePlayingItem");
        // When the service has nothing current, the screen falls back to the no-song text and an
        // unclickable seek bar.
        PlayableItem item = MusicServiceData.fmMusicService.getCurrentPlayingItem();
        if (item != null) {
            tv_song_name.setText(item.getTitle());
            tv_artist.setText(item.getArtist());
            // Max and progress both come from the service in the same units, so seekTo in the seek
            // bar listener receives a value in those units.
            seekBar1.setMax(MusicServiceData.fmMusicService.getDuration());
            seekBar1.setProgress(MusicServiceData.fmMusicService.getCurrentPosition());
            seekBar1.setClickable(true);


        } else {
            tv_song_name.setText(R.string.noSong);
            tv_artist.setText("");
            // Without an item, a max of 10 with progress 0 shows an empty bar.
            seekBar1.setMax(10);
            seekBar1.setProgress(0);
            seekBar1.setClickable(false);

        }
        // The buttons and time labels are refreshed from the service after the texts, whichever
        // branch ran.
        updatePlayPauseButton();
        updatePosition();
    }

    private void updatePosition() {
        // Called on every polling tick and after a user seek, so the labels and bar follow the
        // service's position.
        int current = MusicServiceData.fmMusicService.getCurrentPosition();
        int max = MusicServiceData.fmMusicService.getDuration();
        seekBar1.setProgress(current);

        tv_time_now.setText(MusicUtils.formatTime(current));
        tv_time_all.setText(MusicUtils.formatTime(max));
        // The lyric view scrolls by SpeedLrc each tick and highlights the line for the current
        // position only while playing, so a paused song freezes the lyrics.
        if (MusicServiceData.fmMusicService.isPlaying()) {
            lyricView.setOffsetY(lyricView.getOffsetY() - (lyricView.SpeedLrc()));
            lyricView.SelectIndex(MusicServiceData.fmMusicService.getCurrentPosition());
            lyricView.invalidate();
        }
    }

    private ObjectAnimator anim1;

    private void updateImageRotation() {
        // Each poll tick animates 5 degrees over POLLING_INTERVAL (450 ms), so successive
        // animations join into a steady spin. One turn takes 360 / 5 = 72 ticks, which
        // is 72 * 0.45 s = 32.4 s. rotationAngle keeps the end angle so the next tick starts where
        // this one stopped.
        anim1 = ObjectAnimator.ofFloat(img_song, "rotation", rotationAngle, rotationAngle + 5);

        // A new 5 degree segment starts only while playing; when paused the angle stays where it
        // is.
        if (MusicServiceData.fmMusicService != null && MusicServiceData.fmMusicService.isPlaying()) {
            anim1.setDuration(POLLING_INTERVAL);
            anim1.setInterpolator(new LinearInterpolator());
            anim1.start();
            rotationAngle += 5.0f;
        } else {
            if (anim1 != null) {
                if (anim1.isRunning())
                    anim1.cancel();
            }
        }
    }

    private void updatePlayPauseButton() {
        // Both layouts' play buttons get the same state, so whichever bottom layout is visible
        // shows it correctly.
        imageButtonPlayPause_comm.setChecked(MusicServiceData.fmMusicService != null
                && MusicServiceData.fmMusicService.isPlaying());
        imageButtonPlayPause_like.setChecked(MusicServiceData.fmMusicService != null
                && MusicServiceData.fmMusicService.isPlaying());
    }

    /**
     * 初始化新歌的信息，包括歌曲名|演唱者|封面图片|收藏|歌词
     */
    private void initNewSongInfo() {
        //初始化弹窗里面的信息
        if (myLikeMusicPop.isShowing()) {
            // The popup is created in initUI, so this method must not run before the views are set
            // up; a showing popup is redrawn to reflect the new current song.
            myLikeMusicPop.getmAdapter().notifyDataSetChanged();
        }
        // The bounds check covers an index of -1 and an index past the list end, leaving the
        // screen unchanged in both cases.
        if (MusicServiceData.getCurrentFmList() != null && MusicServiceData.getCurrentIndex() > -1 && MusicServiceData.getCurrentFmList().size() > MusicServiceData.getCurrentIndex()) {
            Opera.OperaVideoInfo bean = MusicServiceData.getCurrentFmList().get(MusicServiceData.getCurrentIndex());
            LogUtils.d("bean==" + bean.toString());
            // With isNeedLogin true, like state comes from the local like list matched by equals,
            // not from the song's own flag.
            if (UserService.getInstance().isNeedLogin(this)) {
                if (MusicServiceData.getLikeMusicList().contains(bean)) {//在喜爱数据集合里面包含该数据说明喜爱了该歌曲
                    // Marking the bean liked lets the like-button click see it as liked and offer
                    // to cancel; a bean not in the list keeps whatever flag it had.
                    bean.setIsLike(1);
                    commLikeImg.setImageResource(R.drawable.but_shoucanghl);
                    myLikeLikeImg.setImageResource(R.drawable.but_shoucanghl);


                } else {//不喜欢的时候
                    commLikeImg.setImageResource(R.drawable.but_shoucang);
                    myLikeLikeImg.setImageResource(R.drawable.but_shoucang);

                }
            } else {
                // Otherwise the flag delivered with the song decides the icon.
                if (bean.getIsLike() == 1) {//喜欢
                    commLikeImg.setImageResource(R.drawable.but_shoucanghl);
                    myLikeLikeImg.setImageResource(R.drawable.but_shoucanghl);

                } else {//不喜欢的时候
                    commLikeImg.setImageResource(R.drawable.but_shoucang);
                    myLikeLikeImg.setImageResource(R.drawable.but_shoucang);

                }
            }

            tv_song_name.setText(bean.getName());
            tv_artist.setText(bean.getStarringName());
            LogUtils.d("bean===url" + bean.getPlayUrl());

            BitmapTool.getInstance().display(img_song, bean.getBigImgUrl());
            // Lyrics are cached as text files named by audio id and song name; audioId 12 with
            // name "A" gives "12_A.txt" under LocalCacheUtil.musicTextPath.
            String name = bean.getAudioId() + "_" + bean.getName() + ".txt";

            File file = new File(LocalCacheUtil.musicTextPath, name);
            boolean exist = file.exists();
            LogUtils.d("getPlayableUri====file.exists()=" + exist + "name===" + name);
            // A cached file is read directly, so each song's lyrics are downloaded at most once
            // while the file remains.
            if (file.exists()) {
                setLrc(file.getAbsolutePath());
            } else {
                // A download starts only when the song has a lyric URL. With none, the lyric view
                // is cleared.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(bean.getLyricUrl()))
                    loadTextToLocal(bean.getLyricUrl(), name);
                else
                    setLrc(null);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling starts only when the service exists; without it this resume shows no progress or
        // rotation.
        if (MusicServiceData.fmMusicService != null) {
            startRoutine();
        }
        // A new receiver is registered on every resume and unregistered in onPause, so the two
        // calls stay paired.
        initBroadCast();
        MusicServiceData.isFmPlay = true;
        updatePlayPauseButton();
    }

    private BroadcastReceiver broadcastReceiver;

    private void initBroadCast() {
        LogUtils.d("onResume");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obnetia.musicplayer.newsong");
        intentFilter.addAction("com.obnetia.musicplayer.playpausechanged");
        intentFilter.addAction("com.obnetia.musicplayer.podcastdownloadcompleted");
        intentFilter.addAction("com.obnetia.musicplayer.quitactivity");
        intentFilter.addAction("com.obnetia.musicplayer.onCompletion");
        intentFilter.addAction("com.obnetia.musicplayer.onGetInfoSuccess");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A new song refreshes the service-side fields first, then the cover, like icons
                // and lyrics.
                if (intent.getAction().equals("com.obnetia.musicplayer.newsong")) {
                    updatePlayingItem();
                    initNewSongInfo();
                } else if (intent.getAction().equals(
                        "com.obnetia.musicplayer.playpausechanged")) {
                    updatePlayPauseButton();
                } else if (intent.getAction().equals(
                        "com.obnetia.musicplayer.podcastdownloadcompleted")) {
                    // ignored
                } else if (intent.getAction().equals(
                        "com.obnetia.musicplayer.quitactivity")) {
                    finish();
                } else if (intent.getAction().equals("com.obnetia.musicplayer.onCompletion")) {
                    // When a song ends, this screen asks the service for the next one.
                    playNext();
                } else if (intent.getAction().equals("com.obnetia.musicplayer.onGetInfoSuccess")) {
                    String catagoryId = intent.getStringExtra("data");
                    LogUtils.d("com.obnetia.musicplayer.onGetInfoSuccess--catagoryId==" + catagoryId);
                    // Category data arrived: selecting size * 500 maps to index 0 in onTopSelect,
                    // and on first load the current index is -1, so the first category is then
                    // played or fetched.
                    if ("0".equals(catagoryId)) {
                        mCommonGalleryAdapter.notifyDataSetChanged();
                        gallery.setSelection(MusicServiceData.getTopList().size() * 500);
                    } else if ("1".equals(catagoryId)) {
                        if (myLikeMusicPop != null) {
                            myLikeMusicPop.setDatas(MusicServiceData.getLikeMusicList());
                        } else {
                            myLikeMusicPop = new PopMyLikeMusic(FmActivity.this, MusicServiceData.getLikeMusicList(), FmActivity.this);
                        }

                    }
                }
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
    }

    public void playNext() {
        if (MusicServiceData.fmMusicService != null) {
            // Does nothing when the service has not been set.
            MusicServiceData.fmMusicService.nextFm();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending delayed selection so onTopSelect does not run after the screen is
        // gone.
        handler.removeMessages(0);
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver registered in the matching onResume and lets the polling loop
        // end.
        unregisterReceiver(broadcastReceiver);
        stopPollingThread();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case READ_EXTERNAL_STORAGE_PERMISSION_REQUEST: {
                // Only a denial shows a message; a grant needs no action, and an empty result
                // array, as when the request is cancelled, shows nothing.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    MusicUtils.showMessageDialog(this,
                            R.string.errorReadPermissionDenied);
                }
            }
        }
    }


    private void stopPollingThread() {
        // The loop sees the flag on its next check, so one more tick can still be posted after
        // this.
        pollingThreadRunning = false;
    }

    private void startPollingThread() {
        LogUtils.d("startPollingThread");
        pollingThreadRunning = true;
        // Each call starts a new thread that runs until pollingThreadRunning is cleared.
        new Thread() {
            @Override
            public void run() {

                LogUtils.d("pollingThreadRunning===" + pollingThreadRunning);
                while (pollingThreadRunning) {
                    // Views can only be changed on the main thread, so each tick posts its updates
                    // there while the loop itself only sleeps.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (MusicServiceData.fmMusicService != null) {
                                updatePosition();
                                updateImageRotation();
                            }
                        }
                    });

                    try {
                        // An interrupted sleep is ignored and the loop simply continues.
                        Thread.sleep(POLLING_INTERVAL);
                    } catch (Exception e) {
                    }
                }
            }
        }.start();
    }

    /**
     * @param isLike 是否为喜爱的顶部类型
     */
    private void initButtomIfisLike(boolean isLike) {
        // Records in MusicServiceData whether the favorites category is active, and swaps the
        // bottom layouts only when the wanted one is not already visible.
        MusicServiceData.isLikeState = isLike;
        LogUtils.d("initButtomIfisLike-----" + isLike);
        if (isLike) {
            if (likeButtomLayout.getVisibility() != View.VISIBLE) {
                likeButtomLayout.setVisibility(View.VISIBLE);
                commButtomLayout.setVisibility(View.GONE);
            }
        } else {
            if (likeButtomLayout.getVisibility() == View.VISIBLE) {
                likeButtomLayout.setVisibility(View.GONE);
                commButtomLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initCycle() {
        gallery = (ReCycleGallery) findViewById(R.id.mygallery);
        // The adapter wraps the shared top list, so filling that list later needs the
        // notifyDataSetChanged in the receiver's "0" branch.
        mCommonGalleryAdapter = new CommonGalleryAdapter<Category>(this, R.layout.item_tab_fm, MusicServiceData.getTopList()) {
            @Override
            public void convert(ViewHolder helper, Category item) {
                helper.setText(R.id.tv_name_tab_fm, item.getName());
            }
        };
        gallery.setAdapter(mCommonGalleryAdapter);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Message message = Message.obtain();
                message.what = 0;
                message.arg1 = position;
                // Each selection cancels the pending one and waits 500 ms, so only the last item
                // reached is acted on; flinging across three items in 300 ms loads only the third.
                handler.removeMessages(0);
                handler.sendMessageDelayed(message, 500);//延迟切换，避免频繁切换出线bug
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // arg1 carries the gallery position sent from onItemSelected.
                    int position = msg.arg1;
                    LogUtils.d("pozition===" + position);
                    onTopSelect(position);
                    break;

            }
        }
    };

    private void onTopSelect(int position) {
        // The gallery position is reduced to a category index; with 5 categories, position 2503
        // gives 3.
        int i = position % MusicServiceData.getTopList().size();
        LogUtils.d("onItemSelected" + i);
        // Selecting the category already playing does nothing, so it is neither restarted nor
        // fetched again.
        if (MusicServiceData.getCurrentTopIndex() != i) {//不是相同的类型
            // Category id "1" is the favorites list, which gets its own bottom layout and the seek
            // bar.
            if ("1".equals("" + MusicServiceData.getTopList().get(i).getCategoryId())) {//收藏

                initButtomIfisLike(true);
                seekLayout.setVisibility(View.VISIBLE);
                MusicServiceData.setCurrentTopIndex(i);
                // With isNeedLogin true, favorites are read from preferences and played at once,
                // after the popup is refreshed with them.
                if (UserService.getInstance().isNeedLogin(this)) {
                    MusicServiceData.setLikeMusicList(getLocalLike());
                    if (myLikeMusicPop != null) {
                        myLikeMusicPop.setDatas(MusicServiceData.getLikeMusicList());
                    } else {
                        myLikeMusicPop = new PopMyLikeMusic(FmActivity.this, MusicServiceData.getLikeMusicList(), FmActivity.this);

                    }
                    initFirstMusicOnCategory(MusicServiceData.getLikeMusicList());
                } else
                    MusicServiceData.fmMusicService.getHotDataList("1");//收藏


            } else {
                initButtomIfisLike(false);
                if (seekLayout.getVisibility() == View.VISIBLE) {
                    // INVISIBLE rather than GONE keeps the bar's space, so the layout does not
                    // jump between categories.
                    seekLayout.setVisibility(View.INVISIBLE);
                }
                MusicServiceData.setCurrentTopIndex(i);

                // Lists already fetched are cached in the music map under the category id as a
                // string and played without another request.
                if (MusicServiceData.getMusicMap().containsKey("" + MusicServiceData.getTopList().get(i).getCategoryId())) {//如果已经在音乐集合中了
                    LogUtils.d("datas.get(index).size()==" + MusicServiceData.getMusicMap().get("" + MusicServiceData.getTopList().get(i).getCategoryId()).size());
                    initFirstMusicOnCategory(MusicServiceData.getMusicMap().get("" + MusicServiceData.getTopList().get(i).getCategoryId()));
                } else {
                    MusicServiceData.fmMusicService.getHotDataList("" + MusicServiceData.getTopList().get(i).getCategoryId());
                }
            }
        }
    }

    private void initUI() {
        typeImg = (ImageView) findViewById(R.id.img_style_music);
        typeImg.setOnClickListener(this);
        findViewById(R.id.img_last).setOnClickListener(this);
        findViewById(R.id.img_next_mylike).setOnClickListener(this);
        findViewById(R.id.img_next_comm).setOnClickListener(this);
        commLikeImg = (ImageView) findViewById(R.id.img_like_comm);
        myLikeLikeImg = (ImageView) findViewById(R.id.img_like_mylike);
        commLikeImg.setOnClickListener(this);
        myLikeLikeImg.setOnClickListener(this);
        //seekbar相关初始化
        seekLayout = (RelativeLayout) findViewById(R.id.seekLayout);
        // The seek bar starts hidden and is shown only for the favorites category.
        seekLayout.setVisibility(View.INVISIBLE);
        likeButtomLayout = (LinearLayout) findViewById(R.id.likeBottomLayout_myLike);
        commButtomLayout = (LinearLayout) findViewById(R.id.likeBottomLayout_comment);
        findViewById(R.id.img_more).setOnClickListener(this);
        imageButtonPlayPause_comm = (CheckableImageButton) findViewById(R.id.img_play_pause_comm);
        imageButtonPlayPause_like = (CheckableImageButton) findViewById(R.id.img_play_pause_mylike);

        imageButtonPrevious_comm = (ImageView) findViewById(R.id.img_last);
        imageButtonNext_like = (ImageView) findViewById(R.id.img_next_mylike);
        imageButtonNext_comm = (ImageView) findViewById(R.id.img_next_comm);
        img_song = (RoundAngleImageView) findViewById(R.id.img_song);
        seekBar1 = (SeekBar) findViewById(R.id.seek_music);
        tv_time_now = (TextView) findViewById(R.id.tv_time_now);
        tv_time_all = (TextView) findViewById(R.id.tv_time_all);
        tv_artist = (TextView) findViewById(R.id.tv_artist);
        tv_song_name = (TextView) findViewById(R.id.tv_song_name);
        lyricView = (LyricView) findViewById(R.id.lyric);
        lyricView.setColorComment(R.color.hei_7f);
        lyricView.setColorHl(R.color.red);
        lyricView.invalidate();

        imageButtonPrevious_comm.setOnClickListener(this);
        imageButtonPlayPause_like.setOnClickListener(this);
        imageButtonPlayPause_comm.setOnClickListener(this);
        imageButtonNext_comm.setOnClickListener(this);
        imageButtonNext_like.setOnClickListener(this);
        /**
         * 初始化喜爱歌曲弹窗
         */
        myLikeMusicPop = new PopMyLikeMusic(this, popDatas, this);
        // The popup is built once here with the empty popDatas, so later code can call isShowing
        // and setDatas on it.
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress, boolean fromUser) {
                // Only drags by the user seek; setProgress from the polling tick reports fromUser
                // false, so it never feeds back into seekTo.
                if (fromUser) {
                    MusicServiceData.fmMusicService.seekTo(progress);
                    updatePosition();
                }

            }
        });


    }

    public void setLrc(String url) {
        // After a new file is read, the text size is reapplied and the scroll offset reset to 220,
        // so each song's lyrics start from the same place.
        lyricView.read(url);
        lyricView.SetTextSize();
        lyricView.setOffsetY(220);
    }

    private void initdatas() {
        popDatas = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_sing_fm:
                // Before the first song is loaded there is nothing to sing along to.
                if (MusicServiceData.getCurrentIndex() < 0 || MusicServiceData.getCurrentFmList().size() <= MusicServiceData.getCurrentIndex())
                    break;
                Opera.OperaVideoInfo bean = MusicServiceData.getCurrentFmList().get(MusicServiceData.getCurrentIndex());
                Utils.intentToFollowMusicActivity(this, bean);
                break;
            case R.id.img_style_music:
                // Each tap moves the play mode 0 to 1 to 2 and back to 0; the icons and toasts
                // mark them as normal, single loop and shuffle. Any other value is left as it is.
                switch (MusicServiceData.fmType) {
                    case 0:
                        MusicServiceData.fmType = 1;
                        typeImg.setImageResource(R.drawable.icon_musicbar_playloop);
                        Utils.toast("切换到单曲循环");
                        break;
                    case 1:
                        MusicServiceData.fmType = 2;
                        typeImg.setImageResource(R.drawable.icon_musicbar_suiji);
                        Utils.toast("切换到随机播放");
                        break;
                    case 2:
                        MusicServiceData.fmType = 0;
                        typeImg.setImageResource(R.drawable.icon_musicbar_playnormal);
                        Utils.toast("切换到普通播放");
                        break;
                    default:
                        break;

                }
                break;
            case R.id.img_last:
                MusicServiceData.fmMusicService.playPause();
                updatePlayPauseButton();
                if (MusicServiceData.fmMusicService != null) {
                    MusicServiceData.fmMusicService.previousFm();
                }
                break;
            case R.id.img_like_comm:
            case R.id.img_like_mylike://收藏
                // Nothing happens before a current song exists.
                if (MusicServiceData.getCurrentIndex() > -1 && MusicServiceData.getCurrentFmList().size() > MusicServiceData.getCurrentIndex()) {
                    LogUtils.d("currentMusicList.get(currentIndex)===getIsLike" + MusicServiceData.getCurrentFmList().get(MusicServiceData.getCurrentIndex()).getIsLike());
                    // With isNeedLogin true the toggle is local: the flag flips, the stored list
                    // is updated and the icons change only when the save succeeds.
                    if (UserService.getInstance().isNeedLogin(this)) {//需要用户登录
                        if (MusicServiceData.getCurrentFmList().get(MusicServiceData.getCurrentIndex()).getIsLike() == 1) {//喜爱了歌曲
                            MusicServiceData.getCurrentFmList().get(MusicServiceData.getCurrentIndex()).setIsLike(0);
                            if (cancleLocalLike(MusicServiceData.getCurrentFmList().get(MusicServiceData.getCurrentIndex()))) {
                                commLikeImg.setImageResource(R.drawable.but_shoucang);
                                myLikeLikeImg.setImageResource(R.drawable.but_shoucang);
                                Utils.toast("取消喜欢成功");
                            }
                        } else {
                            MusicServiceData.getCurrentFmList().get(MusicServiceData.getCurrentIndex()).setIsLike(1);
                            if (writeLikeToLocal(MusicServiceData.getCurrentFmList().get(MusicServiceData.getCurrentIndex()))) {
                                commLikeImg.setImageResource(R.drawable.but_shoucanghl);
                                myLikeLikeImg.setImageResource(R.drawable.but_shoucanghl);
                                Utils.toast("喜欢成功");
                            }

                        }
                        // Reloading from preferences keeps the shared like list equal to what was
                        // just stored.
                        MusicServiceData.setLikeMusicList(getLocalLike());

                    } else
                        likeOrDisLikeMusic(MusicServiceData.getCurrentFmList().get(MusicServiceData.getCurrentIndex()).getAudioId(), MusicServiceData.getCurrentFmList().get(MusicServiceData.getCurrentIndex()).getIsLike() == 1 ? false : true, false, MusicServiceData.getCurrentIndex());

                }
                break;
            case R.id.img_play_pause_comm:
                MusicServiceData.fmMusicService.playPause();
                updatePlayPauseButton();

                break;
            case R.id.img_next_comm:
                // The current song is paused before the service moves to the next one.
                MusicServiceData.fmMusicService.pause();
                playNext();
                break;
            case R.id.img_play_pause_mylike:
                MusicServiceData.fmMusicService.playPause();
                updatePlayPauseButton();

                break;
            case R.id.img_next_mylike:
                MusicServiceData.fmMusicService.pause();
                playNext();
                break;
            case R.id.img_more:
                LogUtils.d("likeMusicList.size==" + MusicServiceData.getLikeMusicList().size());
                if (myLikeMusicPop != null) {
                    // The popup is refreshed with the current like list before it is shown.
                    myLikeMusicPop.setDatas(MusicServiceData.getLikeMusicList());
                } else {
                    myLikeMusicPop = new PopMyLikeMusic(FmActivity.this, MusicServiceData.getLikeMusicList(), FmActivity.this);
                }
                myLikeMusicPop.showBototomPop();
                break;
            case R.id.img_shoucang_item:
                // Popup rows carry their position and song as view tags; this local hides the
                // popIndex field.
                int popIndex = (int) v.getTag(R.id.tag_index);
                LogUtils.d("img_shoucang_item" + popIndex + "popIndex==" + popIndex);
                Opera.OperaVideoInfo data = (Opera.OperaVideoInfo) v.getTag(R.id.tag_data);
                if (UserService.getInstance().isNeedLogin(this)) {

                    // The row is matched to the song now playing by its audioId, since its popup
                    // position can differ from the playlist's.
                    if (MusicServiceData.getCurrentIndex() > -1 && MusicServiceData.getCurrentFmList().indexOf(data) == MusicServiceData.getCurrentIndex()) {//如果收藏或者取消收藏正好是当前播放的音乐时校对当前状态
                        // The icons are chosen from the state before the toggle below, so a song
                        // not yet liked (0) shows the liked icon.
                        commLikeImg.setImageResource(data.getIsLike() == 0 ? R.drawable.but_shoucanghl : R.drawable.but_shoucang);
                        myLikeLikeImg.setImageResource(data.getIsLike() == 0 ? R.drawable.but_shoucanghl : R.drawable.but_shoucang);

                    }
                    LogUtils.d("data.getIsLike()=====" + data.getIsLike());
                    // The stored list, the like list entry at popIndex and the popup row are
                    // updated together for the new state.
                    if (data.getIsLike() == 0) {//如果处于不喜欢状态
                        writeLikeToLocal(data);
                        MusicServiceData.getLikeMusicList().get(popIndex).setIsLike(1);
                        myLikeMusicPop.updateAdapterWhenLike(true, popIndex);
                        Utils.toast("喜欢成功");
                    } else {
                        cancleLocalLike(data);
                        MusicServiceData.getLikeMusicList().get(popIndex).setIsLike(0);
                        myLikeMusicPop.updateAdapterWhenLike(false, popIndex);
                        Utils.toast("取消喜欢成功");
                    }
                } else {
                    // Otherwise the server is asked for the opposite state, marked as coming from
                    // the popup so onSuccess updates the row at popIndex.
                    likeOrDisLikeMusic(data.getAudioId(), data.getIsLike() == 1 ? false : true, true, popIndex);
                }

                break;
            case R.id.img_message:
                finish();
                break;
            case R.id.img_share:
                // The share link carries the current song's audioId as a query parameter, so
                // nothing is shared before the first song is loaded.
                if (MusicServiceData.getCurrentIndex() < 0 || MusicServiceData.getCurrentFmList().size() <= MusicServiceData.getCurrentIndex())
                    break;
                String shareUrl = Constants.URL_FM_Shareare + "?audioId=" + MusicServiceData.getCurrentFmList().get(MusicServiceData.getCurrentIndex()).getAudioId();
                LogUtils.d("sxf", "fmShare===" + shareUrl);
                // The bound passed is length - 1, which is 2 for the three texts.
                int index = RandomUtil.getRandomInt(shareContent.length - 1);
                Utils.shareTo(this, "名角儿", shareContent[index], shareUrl, "");
                break;

        }
    }

    private void initTttle() {
        leftTtitlImg = (ImageView) findViewById(R.id.img_message);
        shareImg = (ImageView) findViewById(R.id.img_share);
        titleText = (TextView)findViewById(R.id.tv_title) ;
        // This screen hides the shared title bar's message count and settings button, and shows a
        // back icon that closes the screen through onClick.
        findViewById(R.id.tv_num_newmessage).setVisibility(View.GONE);
        findViewById(R.id.img_setting).setVisibility(View.GONE);
        leftTtitlImg.setOnClickListener(this);
        shareImg.setOnClickListener(this);
         leftTtitlImg.setImageResource(R.drawable.icon_back_trans);
        titleText.setText("戏曲FM");
    }

    /**
     * 将歌词加载至本地
     */

    private void loadTextToLocal(String url, String name) {
        LogUtils.d("loadTextToLocal=====url==" + url + "name==");

        // The file is saved under the cache folder with the given name, which is what
        // initNewSongInfo checks for next time.
        SendActtionTool.downLoader(url, new FileCallBack(LocalCacheUtil.musicTextPath.getAbsolutePath(), name) {

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed download is only logged; the lyric view keeps what it showed before.
                LogUtils.d("loadTextToLocal-----Exception e===id " + e.toString());
            }

            @Override
            public void onResponse(File response, int id) {
                LogUtils.d("loadTextToLocal----response.path---" + response.getAbsolutePath() + "response.name==" + response.getName() + "id==" + id);

                String path = response.getAbsolutePath();
                String name = response.getName();
                // The download may finish after the song has changed, so the saved file is
                // compared with the name built for the song now playing.
                if (MusicServiceData.getCurrentFmList().size() > MusicServiceData.getCurrentIndex()) {
                    String initName = MusicServiceData.getCurrentFmList().get(MusicServiceData.getCurrentIndex()).getAudioId() + "_" + MusicServiceData.getCurrentFmList().get(MusicServiceData.getCurrentIndex()).getName() + ".txt";
                    LogUtils.d("path===" + path);
                    LogUtils.d("name===" + name);
                    LogUtils.d("initName===" + initName);
                    // If "12_A.txt" finishes while song 15 "B" plays, the names differ: the file
                    // stays cached for later and "15_B.txt" is downloaded instead.
                    if (name.equals(initName)) {
                        setLrc(path);
                    } else {
                        // Each mismatch starts a new download for the current song, so the chain
                        // ends once the downloaded file matches the song then playing.
                        loadTextToLocal(MusicServiceData.getCurrentFmList().get(MusicServiceData.getCurrentIndex()).getLyricUrl(), initName);

                    }

                }
            }

        });


    }
}
