/*
 * Runs a sing-along recording screen. Once audio-record and storage permissions are granted, it
 * shows a ready dialog while the accompaniment and lyrics are fetched or taken from cache, then
 * records the voice while the shared MusicServiceData.fmMusicService plays the accompaniment.
 * Playback state reaches the screen through broadcasts registered in onResume and through a thread
 * that polls position every POLLING_INTERVAL ms to move the progress bar and scroll the lyrics.
 * Finishing a take (the save button or the track completing) sets isRecordFinish before stopping
 * the recorder, so the recorder's finish callback decodes the accompaniment, mixes it with the
 * voice on background threads, and hands the result to PreViewRecordVoiceActivity. The back button
 * instead stops everything and offers to resume or leave.
 */
package com.obnetia.juer.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.R;
import com.obnetia.juer.composemusic.AudioTool;
import com.obnetia.juer.composemusic.CommonFunction;
import com.obnetia.juer.composemusic.PCMFormat;
import com.obnetia.juer.composemusic.VoiceFunction;
import com.obnetia.juer.composemusic.VoiceRecorderOperateInterface;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.model.PlayableItem;
import com.obnetia.juer.model.Radio;
import com.obnetia.juer.services.MusicService;
import com.obnetia.juer.services.MusicServiceData;
import com.obnetia.juer.tool.DialogTool;
import com.obnetia.juer.tool.TimeTool;
import com.obnetia.juer.utils.LocalCacheUtil;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.MusicUtils;
import com.obnetia.juer.utils.PreferencesUtils;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.CheckableImageButton;
import com.obnetia.juer.view.FollowMusicReadyDialog;
import com.obnetia.juer.view.LyricView;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Views are bound by ButterKnife in setContentView; the unbound fields hold the take's file paths,
 * recording flags and playback position shared by the callbacks below.
 */
public class FollowMusicSingActivity extends BaseActivity {

    private static final PCMFormat pcmFormat = PCMFormat.PCM_16BIT;
    @BindView(R.id.img_btn_back)
    ImageView img_btn_back;
    @BindView(R.id.previewLayout)
    RelativeLayout previewLayout;
    @BindView(R.id.btn_save)
    Button btn_save;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.img_recording)
    ImageView img_recording;
    @BindView(R.id.tv_recording)
    TextView tv_recording;
    @BindView(R.id.seek_music)
    SeekBar seek_music;
    @BindView(R.id.tv_time_all)
    TextView tv_time_all;
    @BindView(R.id.tv_recoding_time)
    TextView tv_recoding_time;
    @BindView(R.id.tv_recoding_alltime)
    TextView tv_recoding_alltime;
    @BindView(R.id.tv_yuang_chang)
    TextView tv_yuang_chang;
    @BindView(R.id.tv_time_now)
    TextView tv_time_now;
    @BindView(R.id.img_play_pause_music)
    CheckableImageButton checkableImageButton;
    @BindView(R.id.tv_recording_tm)
    TextView tv_recording_tm;
    @BindView(R.id.pgs_record)
    ProgressBar pgs_record;
    @BindView(R.id.progressLayout)
    RelativeLayout progressLayout;
    private String intentFile;
    /**
     * True while the original vocal track plays instead of the accompaniment; flipped by each
     * tv_yuang_chang click.
     */
    private boolean isOriginal;
    private int secondUnits;
    private int secondTens;
    private int minutes;
    /**
     * Last non-zero playback position in ms, saved before switching tracks so the newsong
     * broadcast can seek the new track to it.
     */
    private int currentProgress;
    private int duration;
    private StringBuilder strbuilder;
    private String filePath;
    private StringBuilder readCashFile;
    private String fileLastName;
    @BindView(R.id.lycic)
    LyricView lycic;

    /**
     * Last URL handed to the service; composeSuccess sets it to the mixed file.
     */
    private String playUrl;
    private Thread thread;
    private Thread thread2;
    private ProgressDialog progressDialog;
    private Dialog breakDialog;
    /**
     * These three paths are fixed in findViewById: the accompaniment decoded to PCM, the mixed
     * output, and the recorded voice.
     */
    private String decodeFileUrl;
    private String composeVoiceUrl;
    private String tempVoicePcmUrl;
    /**
     * Set only when the accompaniment download completes in this screen; while false, tofiniSh
     * deletes the accompaniment file.
     */
    private boolean hasFinishedReady;
    private int currentLength;
    private PlayableItem musicPlayItem;
    private String musicFileUrl;
    /**
     * True from the recorder's begin callback until goRecordSuccessState or goRecordFailState; the
     * ready dialog's start button reads it to choose between stopping and starting.
     */
    private boolean recordVoiceBegin;
    /**
     * Whole seconds recorded so far, updated by the recorder's state callback.
     */
    private int recordTime;
    /**
     * Song info from the intent; non-null once setContentView returns without finishing.
     */
    private Opera.OperaVideoInfo opera;
    /**
     * Set when the user starts singing, so that the ready dialog's dismissal does not close the
     * screen.
     */
    private boolean canDismissDialog;
    /**
     * Decides what a stop leads to: true (save button or track completion) mixes the take, false
     * (back button) only pauses.
     */
    private boolean isRecordFinish;
    /**
     * recordTime captured when the recorder finishes; it bounds how much accompaniment is decoded.
     */
    private int actualRecordTime;
    /**
     * Loop flag for the polling thread, volatile because the UI thread writes it while the poller
     * reads it.
     */
    private volatile boolean pollingThreadRunning;
    /**
     * Volatile so a running poller sees when a newer thread has replaced it.
     */
    private volatile Thread pollingThread;

    private Intent serviceIntent;

    private ServiceConnection musicConnection;
    private BroadcastReceiver broadcastReceiver;
    private FollowMusicReadyDialog readyDialog;
    private boolean startPollingThread = true;
    /**
     * Lyric file path set by setLrc and passed to the preview screen.
     */
    private String songPath;
    @BindView(R.id.img_loading)
    ImageView voiceAnimImg;
    private int width;
    private int height;
    private AnimationDrawable anim;
    private final int REQUECT_CODE_RECORD_AUDIO = 1002;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_record);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ButterKnife.bind(this);
        // The loading animation is the ImageView's background, so the layout must give it an
        // AnimationDrawable or this cast throws.
        anim = (AnimationDrawable) voiceAnimImg.getBackground();
        Intent intent = getIntent();
        if (intent != null) {
            // Song info arrives as a Serializable under "data"; a missing extra leaves opera null.
            opera = (Opera.OperaVideoInfo) intent.getSerializableExtra("data");
        }
        serviceIntent = new Intent(this, MusicService.class);
        // Without a song the screen says so and closes before anything reads it.
        if (opera == null) {
            Utils.toast("歌曲信息为空");
            finish();
            return;
        }
        // Long.valueOf throws NumberFormatException if the duration string is not a plain
        // integer. whenlong is in seconds.
        long time = Long.valueOf(opera.getWhenlong()) * 1000;
        // Stamps the song with the time the screen opened; the stamp is part of what
        // writeMusicInfoToPrefrence saves.
        opera.setBuildTime(String.valueOf(System.currentTimeMillis()));
        String  timeString = TimeTool.generateTime(time);
        // The recording timer starts at zero, while the total label shows the song length from
        // whenlong.
        tv_recording_tm.setText(TimeTool.generateTime(0L));
        tv_recoding_alltime.setText(timeString);
        LogUtils.d("name=====" + opera.getName());
        initDate();

        // The preview area stays hidden while recording.
        previewLayout.setVisibility(View.INVISIBLE);
        writeMusicInfoToPrefrence(opera);
        LogUtils.d(opera.toString());
    }

    /**
     * Ready-dialog callbacks; only the start button does work, toggling between starting and
     * stopping based on recordVoiceBegin.
     */
    FollowMusicReadyDialog.onFolllowDialogClickedListenner folllowDialogClickedListenner = new FollowMusicReadyDialog.onFolllowDialogClickedListenner() {

        @Override
        public void onRequestClicked() {
        }

        @Override
        public void onStartClicked() {
            // Already recording: stop the recorder and toggle the service with playPause, which
            // pauses the accompaniment that is playing.
            if (recordVoiceBegin) {

                VoiceFunction.StopRecordVoice();
                Utils.cancaleLoadingAnim(voiceAnimImg, anim);
                MusicServiceData.fmMusicService.playPause();
                updatePlayPauseButton();
                readyDialog.getStartBtn().setText("开始演唱");
            } else {
                // Must be set before the dismiss below, or the dismiss listener would treat it as
                // a cancel and close the screen.
                canDismissDialog = true;
                // The recorder starts first, writing the voice to tempVoicePcmUrl and reporting to
                // voiceListenner; then the accompaniment at musicFileUrl starts.
                VoiceFunction.StartRecordVoice(tempVoicePcmUrl, voiceListenner);
                playUrl = musicFileUrl;
                MusicServiceData.fmMusicService.playRadio(new Radio(playUrl, opera.getName(), opera.getStarringName()));
                updatePlayPauseButton();
                readyDialog.getStartBtn().setText("结束录音");
                readyDialog.dismiss();
                Utils.showLoadingAnim(voiceAnimImg, anim);
            }

        }
    };

    /**
     * Creates the ready dialog once and shows it on each call; any dismissal other than through
     * the start button, such as after a download error, leaves the screen via tofiniSh.
     */
    private Dialog initReadyDialog() {
        if (readyDialog == null) {
            readyDialog = new FollowMusicReadyDialog(this, R.style.buyvideo_dialog, folllowDialogClickedListenner);
            readyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!canDismissDialog) {
                        tofiniSh();
                    }
                }
            });

        }
        readyDialog.show();
        return readyDialog;
    }


    /**
     * Pause dialog for the back button, created on the first call and re-shown on later ones; its
     * cancel choice resumes recording and playback, and the other choice leaves.
     */
    private void initBreakDialogWhenreading() {
        if (breakDialog == null) {
            breakDialog = DialogTool.createBreakUnfinish(this, new DialogTool.DialogLister() {
                @Override
                public void onCancelListener() {
                    breakDialog.dismiss();
                    // Resuming restarts the recorder on the same tempVoicePcmUrl and replays the
                    // accompaniment through playItem.
                    VoiceFunction.StartRecordVoice(tempVoicePcmUrl, voiceListenner);
                    Utils.showLoadingAnim(voiceAnimImg, anim);
                    playUrl = musicFileUrl;
                    MusicServiceData.fmMusicService.playItem(new Radio(playUrl, opera.getName(), opera.getStarringName()));
                    updatePlayPauseButton();
                }

                @Override
                public void onCountinue() {
                    breakDialog.dismiss();
                    finish();
                }
            });
        } else {
            breakDialog.show();
        }
    }

    /**
     * Leaves the screen, first deleting the accompaniment file name_starring.mp3 unless this
     * screen finished downloading it, so an interrupted download leaves no partial file.
     */
    private void tofiniSh() {
        if (!hasFinishedReady) {
            if (opera != null) {
                File file = new File(LocalCacheUtil.surroundMusicPath, opera.getName() + "_" + opera.getStarringName() + ".mp3");
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
        }
        finish();
    }

    /**
     * Resets the labels and seekbar; filePath points at the same file the voice is recorded to.
     */
    private void initDate() {
        seek_music.setProgress(0);
        tv_name.setText(opera.getName());
        img_recording.setImageResource(R.drawable.icon_audio_wave);
        img_recording.setVisibility(View.VISIBLE);
        tv_recording.setText("清唱预览中");
        tv_recording.setVisibility(View.VISIBLE);
        btn_save.setText("完成录制");
        filePath = LocalCacheUtil.recordVoiceFilePath.getAbsolutePath() + "/qingchang2.mp3";
        File file = new File(filePath);
        LogUtils.d(file.getAbsolutePath());
        strbuilder = new StringBuilder();
        strbuilder = getTextTime(duration / 1000);
        tv_time_all.setText(strbuilder);
        seek_music.setMax(duration);
    }

    /**
     * Uses lycic, so it must run after ButterKnife.bind in setContentView; it ends by requesting
     * permissions, and that result drives the rest of the screen.
     */
    @Override
    public void findViewById() {
        lycic.setColorComment(R.color.hei_7f);
        lycic.setColorHl(R.color.red);
        lycic.invalidate();

        pgs_record.setProgress(0);
        tempVoicePcmUrl = LocalCacheUtil.recordVoiceFilePath.getAbsolutePath() + "/qingchang2.mp3";
        recordTime = 0;
        // downLoadSurroundMusic replaces this with the cached or downloaded accompaniment path.
        musicFileUrl = Environment.getExternalStorageDirectory() + "/test.mp3";
        File musicfile = new File(musicFileUrl);
        LogUtils.d("musicFileUrl===" + musicFileUrl + "musicfile==" + musicfile.exists());
        decodeFileUrl = LocalCacheUtil.cacheFilePath.getAbsolutePath() + "/decodeFile.pcm";
        composeVoiceUrl = LocalCacheUtil.cacheFilePath.getAbsolutePath() + "/composeVoice.mp3";

        progressLayout.setVisibility(View.INVISIBLE);

        requestRecordAndWriteSDPermission();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to MPermissions, which calls the @PermissionGrant or @PermissionDenied
        // method for the request code through FollowMusicSingActivity$$PermissionProxy.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void requestRecordAndWriteSDPermission() {
        // Both permissions share one request code; denying either leads to requestRecoerdFailed,
        // which closes the screen.
        MPermissions.requestPermissions(this, REQUECT_CODE_RECORD_AUDIO, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @PermissionGrant(REQUECT_CODE_RECORD_AUDIO)
    public void requestRecordSuccess() {
        // downLoadSurroundMusic writes to readyDialog, so the dialog is created first.
        initReadyDialog();
        downLoadSurroundMusic(opera);
        loadTextToLocal(opera);
    }

    @PermissionDenied(REQUECT_CODE_RECORD_AUDIO)
    public void requestRecoerdFailed() {
        Utils.toast("请打开录音权限和写入权限");
        finish();
    }

    @Override
    public void onBackPressed() {
        // While the pause dialog is showing, Back does nothing; otherwise it acts like the back
        // arrow, pausing and opening that dialog.
        if (breakDialog == null || !breakDialog.isShowing()) {
            img_btn_back.performClick();
        }
    }

    /**
     * Callbacks from AudioTool.DecodeMusicFile; progress goes to the shared progress dialog on its
     * 0 to 100 scale.
     */
    AudioTool.DecodeOperateInterface decodeInterface = new AudioTool.DecodeOperateInterface() {

        @Override
        public void updateDecodeProgress(int decodeProgress) {
            LogUtils.d("updateDecodeProgress----decodeProgress=====" + decodeProgress);
            LogUtils.d("updateDecodeProgress----setProgress=====" + decodeProgress * 50 / 100);
            initProgressDailog().setProgress(decodeProgress);
            LogUtils.d("updateDecodeProgress----decodeProgress==" + decodeProgress);
        }

        @Override
        public void decodeSuccess() {
            LogUtils.d("activity---decodeSuccess---" + TimeTool.getFormaTime(System.currentTimeMillis()));
            // Success reuses the same dialog for the mix stage, with progress back at 0 and a new
            // title.
            initProgressDailog().setProgress(0);
            initProgressDailog().setTitle("合成和音");
            File decodeFile = new File(decodeFileUrl);
            LogUtils.d("activity---decodeSuccess---musicFileurl==" + decodeFile.exists() + "musicFileurllength==" + decodeFile.length());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Mixing runs off the UI thread, combining the voice file and the decoded
                    // accompaniment into composeVoiceUrl, and reports to composeAudioInterface.
                    AudioTool.BeginComposeAudio(tempVoicePcmUrl, decodeFileUrl, composeVoiceUrl, false, 1.8f, 0.2f, -88200, composeAudioInterface);

                }
            }).start();

        }

        @Override
        public void decodeFail() {
            LogUtils.d("activity---decodeFail---解码失败");
            Utils.toast("解码失败,请您检查网络后，再次尝试");
            // Closes the screen only once compose has created the progress dialog.
            if (progressDialog != null) {
                finish();
            }

        }
    };

    /**
     * Callbacks from BeginComposeAudio: success opens the preview and closes this screen, while
     * failure dismisses the dialog and stays here.
     */
    AudioTool.ComposeAudioInterface composeAudioInterface = new AudioTool.ComposeAudioInterface() {

        @Override
        public void updateComposeProgress(int composeProgress) {

            LogUtils.d("updateComposeProgress----decodeProgress=====" + composeProgress + "thread==" + Thread.currentThread());
            LogUtils.d("updateComposeProgress----setProgress=====" + composeProgress * 50 / 100 + "50");

            initProgressDailog().setProgress(composeProgress);
        }

        @Override
        public void composeSuccess() {
            initProgressDailog().setProgress(100);
            playUrl = composeVoiceUrl;
            LogUtils.d("activity---composeSuccess---" + TimeTool.getFormaTime(System.currentTimeMillis()));
            // The preview gets the mixed file, cover, song name, lyric path and audio id; type 1
            // is passed as is.
            Intent intent = new Intent(FollowMusicSingActivity.this, PreViewRecordVoiceActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("picImg", opera.getBigImgUrl());
            intent.putExtra("playUrl", composeVoiceUrl);
            intent.putExtra("name", opera.getName());
            intent.putExtra("SongTextPath", songPath);
            intent.putExtra("operaId", opera.getAudioId());
            LogUtils.d("folloew---songPath===" + songPath);
            startActivity(intent);
            finish();
        }

        @Override
        public void composeFail() {
            initProgressDailog().dismiss();
            Utils.toast("合成失败,请重新录制");
        }
    };

    @Override
    @OnClick({R.id.img_btn_back, R.id.tv_yuang_chang, R.id.img_play_pause_music, R.id.btn_save, R.id.img_recording})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_btn_back:
                // False means the recorder's finish will not lead to mixing; the take waits in the
                // pause dialog.
                isRecordFinish = false;
                VoiceFunction.StopRecordVoice();
                MusicServiceData.fmMusicService.pause();
                updatePlayPauseButton();
                Utils.cancaleLoadingAnim(voiceAnimImg, anim);
                tv_time_now.setText(CommonFunction.FormatRecordTime(actualRecordTime));
                initBreakDialogWhenreading();
                break;
            case R.id.tv_yuang_chang:
                // Saves the position before switching tracks, keeping the old value when the
                // reading is 0; for example at 30000 ms the newsong handler seeks the other track
                // to 30000 ms.
                int progress = MusicServiceData.fmMusicService.getCurrentPosition();
                if (progress != 0) {
                    currentProgress = progress;
                }
                // isOriginal true means the original is playing now, so this switches back to the
                // accompaniment, and the reverse.
                if (isOriginal) {
                    playUrl = musicFileUrl;
                    tv_yuang_chang.setText("原唱");
                    tv_yuang_chang.setTextColor(getResources().getColor(R.color.text_default_color));

                } else {
                    playUrl = opera.getPlayUrl();
                    tv_yuang_chang.setTextColor(getResources().getColor(R.color.red));

                }
                isOriginal = isOriginal ? false : true;
                MusicServiceData.fmMusicService.playRadio(new Radio(playUrl, opera.getName(), opera.getStarringName()));
                break;
            case R.id.img_play_pause_music:
                MusicServiceData.fmMusicService.playPause();
                updatePlayPauseButton();
                break;
            case R.id.btn_save:
                // Set before stopping, so that when the recorder reports the finish,
                // goRecordSuccessState goes on to mix.
                isRecordFinish = true;
                VoiceFunction.StopRecordVoice();
                Utils.cancaleLoadingAnim(voiceAnimImg, anim);
                MusicServiceData.fmMusicService.pause();
                updatePlayPauseButton();
                tv_time_now.setText(CommonFunction.FormatRecordTime(actualRecordTime));
                break;
        }
    }

    /**
     * Shows the shared dialog and decodes the accompaniment on a new thread from 0 to
     * actualRecordTime + 2, so a 95-second take passes 97; decodeInterface then starts the mix.
     */
    private void compose() {
        initProgressDailog().setTitle("解码中");
        initProgressDailog().show();

        //decodeFile
        LogUtils.d("activity---decodeFileUrl  start---" + TimeTool.getFormaTime(System.currentTimeMillis()));
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AudioTool.DecodeMusicFile(musicFileUrl, decodeFileUrl, 0, actualRecordTime + 2, decodeInterface);
            }
        });
        thread.start();
    }

    /**
     * Keeps a JSON list of sung songs under TYPE_looked_music; malformed JSON is logged and, like
     * nothing stored, becomes an empty list, and the song is added and the whole list saved only
     * when contains does not find it.
     */
    private void writeMusicInfoToPrefrence(Opera.OperaVideoInfo opera) {
        List<Opera.OperaVideoInfo> localListData = null;
        String listData = PreferencesUtils.getPreferences(PreferencesUtils.TYPE_looked_music);
        try {
            localListData = new Gson().fromJson(listData, new TypeToken<List<Opera.OperaVideoInfo>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (localListData == null) {
            localListData = new ArrayList<>();
        }

        LogUtils.d("localListDatasize== " + localListData.size());

        if (!localListData.contains(opera)) {
            localListData.add(opera);
            String data = new Gson().toJson(localListData);
            LogUtils.d("data==" + data);
            PreferencesUtils.savePreferences(PreferencesUtils.TYPE_looked_music, data);

        }
    }

    //获取时间
    private StringBuilder getTextTime(int maxLength) {

        StringBuilder str = new StringBuilder();

        // Formats seconds as 0m:ss, e.g. 125 gives minutes=2, secondTens=0, secondUnits=5,
        // giving "02:05".
        minutes = maxLength / 60;
        secondTens = (maxLength % 60) / 10;
        secondUnits = (maxLength % 60) % 10;

        str.append("0").append(minutes).append(":").append(secondTens).append(secondUnits);
        return str;
    }


    @Override
    public void onResume() {
        super.onResume();

        // With no service yet, no poller starts and the progress views are not refreshed.
        if (MusicServiceData.fmMusicService != null) {
            startRoutine();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obnetia.musicplayer.newsong");
        filter.addAction("com.obnetia.musicplayer.playpausechanged");
        filter.addAction("com.obnetia.musicplayer.podcastdownloadcompleted");
        filter.addAction("com.obnetia.musicplayer.quitactivity");
        filter.addAction("com.obnetia.musicplayer.onCompletion");

        // A new receiver is created and registered on each resume; onPause unregisters it, so the
        // two must stay paired.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A newly started track seeks to currentProgress when the service reports
                // hasPlayed, keeping the position across an original and accompaniment switch.
                if (intent.getAction().equals("com.obnetia.musicplayer.newsong")) {
                    LogUtils.d("fmMusicService.-----+=newsong=");
                    if (MusicServiceData.fmMusicService.hasPlayed) {
                        LogUtils.d("fmMusicService.hasPlayed-----+currentProgress==" + currentProgress);
                        MusicServiceData.fmMusicService.seekTo(currentProgress);
                        updatePlayingItem();
                    }
                } else if (intent.getAction().equals("com.obnetia.musicplayer.playpausechanged")) {
                    updatePlayPauseButton();
                } else if (!intent.getAction().equals("com.obnetia.musicplayer.podcastdownloadcompleted")) {
                    if (intent.getAction().equals("com.obnetia.musicplayer.quitactivity")) {
                        finish();
                    } else if (intent.getAction().equals("com.obnetia.musicplayer.onCompletion")) {
                        playNext();
                    }
                }
            }
        };

        registerReceiver(broadcastReceiver, filter);

        updatePlayPauseButton();
    }

    /**
     * Runs the same steps as the save button, so a completed track leads to mixing once the
     * recorder reports the finish.
     */
    private void playNext() {

        isRecordFinish = true;
        MusicServiceData.fmMusicService.pause();
        updatePlayPauseButton();
        tv_time_now.setText(CommonFunction.FormatRecordTime(actualRecordTime));
        Utils.cancaleLoadingAnim(voiceAnimImg, anim);
        VoiceFunction.StopRecordVoice();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops this polling thread; onResume starts a new one.
        pollingThreadRunning = false;
        // Pairs with registerReceiver in onResume.
        unregisterReceiver(broadcastReceiver);
    }


    private void updatePlayingItem() {
        LogUtils.d("updatePlayingItem");
        PlayableItem playingItem = MusicServiceData.fmMusicService.getCurrentPlayingItem();

        if (playingItem != null) {
            LogUtils.d("updatePlayingItem-----getDuration==" + MusicServiceData.fmMusicService.getDuration());
            pgs_record.setMax(MusicServiceData.fmMusicService.getDuration());
            pgs_record.setProgress(MusicServiceData.fmMusicService.getCurrentPosition());
            pgs_record.setClickable(true);
        } else {
            // With no current item, the bar shows 0 of 10 and is not clickable.
            pgs_record.setMax(10);
            pgs_record.setProgress(0);
            pgs_record.setClickable(false);
        }
        updatePlayPauseButton();
        updatePosition();
    }

    /**
     * Called on the UI thread every POLLING_INTERVAL ms; both total labels show the service's
     * duration, replacing the whenlong value, and while playing each call scrolls the lyrics up by
     * SpeedLrc and highlights the line for the position.
     */
    private void updatePosition() {

        int progress = MusicServiceData.fmMusicService.getCurrentPosition();
        int duration = MusicServiceData.fmMusicService.getDuration();
        pgs_record.setProgress(progress);
        tv_time_now.setText(MusicUtils.formatTime(progress));
        tv_time_all.setText(MusicUtils.formatTime(duration));

        tv_recoding_alltime.setText(MusicUtils.formatTime(duration));
        if (MusicServiceData.fmMusicService.isPlaying()) {
            float offsetY = lycic.getOffsetY() - lycic.SpeedLrc();
            lycic.setOffsetY(offsetY);
            lycic.SelectIndex(MusicServiceData.fmMusicService.getCurrentPosition());
            lycic.invalidate();

        }
    }

    private void updatePlayPauseButton() {
        LogUtils.d("updatePlayPauseButton");
        // Checked means playing; with no service the button shows unchecked.
        checkableImageButton.setChecked(MusicServiceData.fmMusicService != null && MusicServiceData.fmMusicService.isPlaying());
    }

    /**
     * When intentFile is set it is cleared instead of refreshing the views; otherwise progress
     * views refresh before polling starts.
     */
    private void startRoutine() {
        if (intentFile != null) {
            intentFile = null;
        } else {
            updatePlayingItem();
        }
        if (startPollingThread) {
            startPollingThread();
        }
    }

    private void startPollingThread() {
        pollingThreadRunning = true;
        // Only the newest thread polls: one still asleep from before a quick pause and resume ends.
        pollingThread = new Thread() {
            @Override
            public void run() {
                while (pollingThreadRunning && pollingThread == this) {
                    // Each tick posts to the UI thread because views may only be touched there; an
                    // interrupt during sleep is swallowed and the loop re-checks its flags.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (MusicServiceData.fmMusicService != null) {
                                updatePosition();
                            }
                        }
                    });
                    try {
                        Thread.sleep(POLLING_INTERVAL);
                    } catch (Exception ex) {
                    }
                }
            }
        };
        pollingThread.start();
    }
    /**
     * Milliseconds between position refreshes.
     */
    private static final int POLLING_INTERVAL = 450;

    /**
     * Recorder callbacks; only begin, state change, fail and finish act.
     */
    private VoiceRecorderOperateInterface voiceListenner = new VoiceRecorderOperateInterface() {

        @Override
        public void recordVoiceBegin() {
            // Guards against repeated begin calls resetting the timer mid-take.
            if (!recordVoiceBegin) {
                recordVoiceBegin = true;
                recordTime = 0;
                tv_time_now.setText(CommonFunction.FormatRecordTime(recordTime));
            }

        }

        @Override
        public void recordVoiceStateChanged(int volume, long recordDuration) {

            // recordDuration is in ms and shown as whole seconds, e.g. 65400 gives 65.
            if (recordDuration > 0) {
                recordTime = (int) (recordDuration / 1000);
                tv_recording_tm.setText(CommonFunction.FormatRecordTime(recordTime));
            }
        }

        @Override
        public void prepareGiveUpRecordVoice() {


        }

        @Override
        public void recoverRecordVoice() {

        }

        @Override
        public void giveUpRecordVoice() {

        }

        @Override
        public void recordVoiceFail() {
            LogUtils.d("recordVoiceFail==recordVoiceBegin" + recordVoiceBegin);
            if (recordVoiceBegin) {
                // With an earlier take length on record, a failure is handled as a success, which
                // mixes only when isRecordFinish is set.
                if (actualRecordTime != 0) {
                    goRecordSuccessState();
                } else {
                    goRecordFailState();
                }
            }

        }

        @Override
        public void recordVoiceFinish() {
            LogUtils.d("recordVoiceFinish==recordVoiceBegin==" + recordVoiceBegin);
            if (recordVoiceBegin) {
                // Captures the final length before goRecordSuccessState uses it as the decode
                // range.
                actualRecordTime = recordTime;
                goRecordSuccessState();
            }
        }
    };

    /**
     * Clears recordVoiceBegin so the start button would start again; only a stop with
     * isRecordFinish set goes on to mixing.
     */
    private void goRecordSuccessState() {
        recordVoiceBegin = false;
        if (isRecordFinish) {
            tv_time_now.setText(CommonFunction.FormatRecordTime(actualRecordTime));
            compose();
        }
    }

    private void goRecordFailState() {
        recordVoiceBegin = false;

    }

    /**
     * Uses the cached accompaniment name_starring.mp3 when present and marks the ready dialog
     * done; otherwise downloads it to that same file, showing progress and enabling the start
     * button on success.
     */
    private void downLoadSurroundMusic(Opera.OperaVideoInfo opera) {
        if (opera == null) {
            Utils.toast("没有歌曲信息");
            LogUtils.d("没有歌曲信息");
            finish();
        } else {
            File file = new File(LocalCacheUtil.surroundMusicPath, opera.getName() + "_" + opera.getStarringName() + ".mp3");
            LogUtils.d("downLoadSurroundMusic---file====" + file.getAbsolutePath());

            if (file.exists()) {
                musicFileUrl = file.getAbsolutePath();
                LogUtils.d("downLoadSurroundMusic---musicFileUrl====" + musicFileUrl);
                playUrl = musicFileUrl;
                readyDialog.getBeginText().setText("伴奏准备完毕");
                readyDialog.getImg_duigou().setVisibility(View.VISIBLE);
                readyDialog.getStartBtn().setEnabled(true);
                readyDialog.setProgress(100);
            } else {
                LogUtils.d("downLoader---downLoader====");

                SendActtionTool.downLoader(opera.getAccompanyUrl(), new FileCallBack(LocalCacheUtil.surroundMusicPath.getAbsolutePath(), opera.getName() + "_" + opera.getStarringName() + ".mp3") {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.d("onError----" + e.toString());
                        // Says so and closes the ready dialog, which leaves the screen through
                        // tofiniSh.
                        Utils.toast("伴奏下载失败,请您检查网络后，再次尝试");
                        readyDialog.dismiss();
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        LogUtils.d("progress===" + progress + "total===" + total);
                        if (readyDialog != null) {

                            // progress arrives as a fraction, e.g. 0.42 shows 42 on the dialog.
                            readyDialog.setProgress((int) (progress * 100));
                        }
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        musicFileUrl = response.getAbsolutePath();
                        playUrl = musicFileUrl;
                        LogUtils.d("onResponse---playUrl==" + playUrl);
                        // Marks the file as complete, so tofiniSh keeps it.
                        hasFinishedReady = true;
                        if (readyDialog != null) {
                            readyDialog.getBeginText().setText("伴奏准备完毕");
                            readyDialog.getImg_duigou().setVisibility(View.VISIBLE);
                            readyDialog.getStartBtn().setEnabled(true);
                        }
                    }
                });
            }
        }

    }

    //加载歌词
    private void loadTextToLocal(Opera.OperaVideoInfo opera) {
        // Lyrics are cached as audioId_name.txt; on a download error the screen goes on without
        // lyrics and songPath stays null.
        if (opera == null) {
            Utils.toast("没有歌曲信息");
            LogUtils.d("没有歌曲信息");
            finish();
        } else {
            String name = opera.getAudioId() + "_" + opera.getName() + ".txt";
            File file = new File(LocalCacheUtil.musicTextPath, name);
            String url = opera.getLyricUrl();
            boolean exist = file.exists();
            LogUtils.d("getPlayableUri====file.exists()=" + exist + "--filepath----" + file.getAbsolutePath());
            if (file.exists()) {
                setLrc(file.getAbsolutePath());
            } else {
                LogUtils.d("loadTextToLocal=====");

                SendActtionTool.downLoader(url, new FileCallBack(LocalCacheUtil.musicTextPath.getAbsolutePath(), name) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.d("loadTextToLocal-----Exception e===id " + e.toString());
                    }

                    @Override
                    public void onResponse(File response, int id) {

                        LogUtils.d("loadTextToLocal----response.path---" + response.getAbsolutePath() + "response.name==" + response.getName() + "id==" + id);

                        String path = response.getAbsolutePath();
                        setLrc(path);


                    }
                });
            }
        }

    }

    /**
     * LyricView.read is called statically with the path, then this view is set to follow mode with
     * a starting offset of 220.
     */
    public void setLrc(String path) {
        songPath = path;
        LyricView.read(path);
        lycic.setFollowMusic(true);
        lycic.SetTextSize();
        lycic.setOffsetY(220);
    }

    /**
     * One dialog is created lazily and shared by decoding and mixing; it cannot be cancelled, so
     * it stays until composeFail dismisses it or the screen finishes.
     */
    public ProgressDialog initProgressDailog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("合成中");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(100);
            progressDialog.setMessage("稍等片刻。。。");
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        return progressDialog;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops accompaniment playback when the screen is destroyed before the take is finished;
        // after it, the service plays the preview.
        if (!isRecordFinish && MusicServiceData.fmMusicService != null && MusicServiceData.fmMusicService.isPlaying()) {
            MusicServiceData.fmMusicService.pause();
        }
    }
}
