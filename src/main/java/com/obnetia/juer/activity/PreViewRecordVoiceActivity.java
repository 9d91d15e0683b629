/*
 * Plays back a just-recorded take from the path in the "playUrl" extra through the shared
 * MusicServiceData.fmMusicService, keeping a seek bar, time labels and, for type 1, scrolling
 * lyrics in step with it, then lets the user keep the take locally, upload it, or both. A tap on
 * save leads to a dialog (dispatchDialog for type 1; for type 2 a name prompt, then
 * ifUpToServiceDialog), and its choice runs saveInlocal, which copies the file and builds
 * localRecordBean. From there writeMusicInfoToPrefrence stores the bean in a JSON list in
 * preferences, or uploadAudio sends the file and updateFileToService registers it, with onSuccess
 * and onFinish recording the result. The int state (0 nothing saved, 1 stored locally, 2
 * registered on the server) and localRecordBean are shared by all these steps and decide which
 * branch runs next. onResume starts a polling thread and a broadcast receiver, and onPause stops
 * them.
 */
package com.obnetia.juer.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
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

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.model.LocalRecordBean;
import com.obnetia.juer.model.PlayableItem;
import com.obnetia.juer.model.Radio;
import com.obnetia.juer.services.MusicServiceData;
import com.obnetia.juer.services.UserService;
import com.obnetia.juer.tool.DialogTool;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.FileUtils;
import com.obnetia.juer.utils.GeneralTool;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.MusicUtils;
import com.obnetia.juer.utils.PreferencesUtils;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.CheckableImageButton;
import com.obnetia.juer.view.LyricView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PreViewRecordVoiceActivity extends BaseActivity implements DialogTool.DialogInputLister {
    /**
     * Set from the "type" extra: 1 brings lyrics, a picture and an opera id and uses
     * dispatchDialog; 2 asks for a name first. -1 when the extra is absent.
     */
    private int type=-1;
    private String playUrl;
    private String SongTextPath;
    private String picImg;
    private String operaId="";
    /**
     * Position of an existing entry in the stored record list when the take was opened from there;
     * -1 for a new take. It picks both the copy target in saveInlocal and the slot written in
     * writeMusicInfoToPrefrence.
     */
    private int index=-1;
    /**
     * 0 until something is saved, 1 once writeMusicInfoToPrefrence has stored the bean, 2 after
     * the server accepted the upload; the save button and the dialogs branch on it.
     */
    private int state;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_recording)
    TextView tv_recording;
    @BindView(R.id.tv_yuang_chang)
    TextView tv_yuang_chang;
    @BindView(R.id.tv_recoding_alltime)
    TextView tv_recoding_alltime;
    @BindView(R.id.pgs_record)
    ProgressBar pgs_record;
    @BindView(R.id.tv_recoding_time)
    TextView tv_recoding_time;
    @BindView(R.id.tv_recording_tm)
    TextView tv_recording_tm;
    @BindView(R.id.img_btn_back)
    ImageView img_btn_back;
    @BindView(R.id.btn_save)
    Button btn_save;
    @BindView(R.id.img_recording)
    ImageView img_recording;
    @BindView(R.id.previewLayout)
    RelativeLayout previewLayout;
    @BindView(R.id.topProgressLayout)
    RelativeLayout topProgressLayout;
    @BindView(R.id.img_play_pause_music)
    CheckableImageButton checkableImageButton;
    @BindView(R.id.seek_music)
    SeekBar seek_music;
    @BindView(R.id.tv_time_now)
    TextView tv_time_now;
    @BindView(R.id.tv_time_all)
    TextView tv_time_all;
    /**
     * Set by onSuccess for the add-music request and read then cleared by onFinish, so one
     * request's result does not carry over to the next.
     */
    private boolean isSuccess;
    private String updateId;
    private String name;
    @BindView(R.id.lycic)
    LyricView lyricView;

    private int duration;
    private Dialog breakDialog;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Written on the UI thread and read by the polling thread, hence volatile.
     */
    private volatile boolean pollingThreadRunning;
    private volatile Thread pollingThread;
    private static final int POLLING_INTERVAL = 450;
    private Dialog ifUpToServiceDialog;
    private Dialog dispatchDialog;
    /**
     * Name used both in the copied file's name and as the upload title.
     */
    private String fileLastName;
    private LocalRecordBean localRecordBean;
    private String serviceString;
    private Dialog inputDialg;
    /**
     * Attached to each save dialog when it is created, so dismissing it re-enables the save button
     * that onClick disables.
     */
    private DialogInterface.OnDismissListener enableSave = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            btn_save.setEnabled(true);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the extras, switches the layout by type, puts it into preview mode and starts playback
     * of playUrl through the music service.
     */
    @Override
    public void setContentView(Bundle savedInstanceState) {
        MusicServiceData.isFmPlay = false;
        setContentView(R.layout.activity_record);
        ButterKnife.bind(this);
        Intent intent=getIntent();
        if (intent!=null){
           type=intent.getIntExtra("type",-1);
            playUrl=intent.getStringExtra("playUrl");
            name=intent.getStringExtra("name");
            index=intent.getIntExtra("index",-1);
            // Only type 1 carries lyrics, a picture and an opera id; the lyric file is loaded
            // before the preview layout is hidden.
            if (type==1){
                SongTextPath=intent.getStringExtra("SongTextPath");
                picImg=intent.getStringExtra("picImg");
                operaId=intent.getStringExtra("operaId");
                LogUtils.d("preview---SongTextPath==="+SongTextPath);
                setLrc(SongTextPath);
                previewLayout.setVisibility(View.GONE);
            }else {
                previewLayout.setVisibility(View.VISIBLE);
            }

        }
        topProgressLayout.setVisibility(View.GONE);
        // Lyric colours are set only when a lyric view is used; other types hide it.
        if (type==1){
            lyricView.setColorComment(R.color.hei_7f);
            lyricView.setColorHl(R.color.red);
            lyricView.invalidate();
        }else {
            lyricView.setVisibility(View.GONE);
        }

        initDate();
        // Playback starts here, so the seek bar and lyrics have a position to follow once onResume
        // starts polling.
        MusicServiceData.fmMusicService.playRadio(new Radio(playUrl, name));
    }

    /**
     * Reuses the recording layout for preview: hides the recording timer and progress views, shows
     * the wave image and labels, and relabels the save button.
     */
    private void initDate() {
        seek_music.setProgress(0);
        img_btn_back.setImageResource(R.drawable.icon_back_trans);
        tv_yuang_chang.setVisibility(View.INVISIBLE);
        tv_name.setText("预览");
        tv_recording_tm.setVisibility(View.INVISIBLE);
        tv_recoding_alltime.setVisibility(View.INVISIBLE);
        pgs_record.setVisibility(View.INVISIBLE);
        tv_recoding_time.setVisibility(View.INVISIBLE);
        img_recording.setImageResource(R.drawable.icon_audio_wave);
        img_recording.setVisibility(View.VISIBLE);
        tv_recording.setText("清唱预览中");
        tv_recording.setVisibility(View.VISIBLE);
        btn_save.setText("保存");
    }

    @Override
    public void findViewById() {
        // Keeps the screen on while the preview plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        localRecordBean =new LocalRecordBean();
        seek_music.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek: updatePosition calls setProgress on every poll, which also
                // fires this callback, and seeking on those calls would keep jumping playback to
                // where it already is.
                if (fromUser){
                    if (MusicServiceData.fmMusicService!=null){
                        MusicServiceData.fmMusicService.seekTo(progress);
                        updatePosition();
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {



            }
        });

    }
    /**
     * Confirmation shown on leaving the preview. The dialog is built on the first call and later
     * calls show it; continuing opens VODFmActivity and closes this one.
     */
    private void initBreakDialogWhenreading(){
        if (breakDialog==null) {
            breakDialog = DialogTool.createBreakPreview(this, new DialogTool.DialogLister() {
                @Override
                public void onCancelListener() {
                    breakDialog.dismiss();
                }

                @Override
                public void onCountinue() {
                    breakDialog.dismiss();
                    startActivity(new Intent(PreViewRecordVoiceActivity.this, VODFmActivity.class));
                    finish();

                }
            });
        }else {
            breakDialog.show();
        }
    }

    @OnClick({R.id.img_btn_back,R.id.img_play_pause_music,R.id.btn_save,R.id.img_recording,R.id.tv_recording})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_btn_back:
                initBreakDialogWhenreading();
                break;
            case R.id.img_play_pause_music:
                // Toggles playback, then syncs the button with the service's new state.
                MusicServiceData.fmMusicService.playPause();
                updatePlayPauseButton();
                break;
            case R.id.btn_save:
               // Disabled on the first tap so repeated taps can't start a second save or upload;
               // closing the dialog enables it again.
               btn_save.setEnabled(false);

                // Playback is paused before any save dialog so the take is not playing while it is
                // copied or uploaded.
                if (MusicServiceData.fmMusicService.isPlaying()){
                    MusicServiceData.fmMusicService.playPause();
                    updatePlayPauseButton();
                }
                if (type==1){
                    // Built once with its listeners; later taps show the same dialog, set not to
                    // cancel on outside touch.
                    if (dispatchDialog==null){
                        dispatchDialog=DialogTool.createIfUptoCommunite(this, new DialogTool.DialogLister() {
                            @Override
                            public void onCancelListener() {
                                LogUtils.d("");
                                // Cancel here means keep the recording local only: copy it and, once
                                // copied, append it to the stored list and open the local list.
                                fileLastName=name;
                                if (!saveInlocal(type)) return;
                                // When state is already 1 the entry written earlier is replaced
                                // rather than appended a second time.
                                writeMusicInfoToPrefrence(localRecordBean,state==1);
                                Intent intent=new Intent(getApplicationContext(),LocalRecordActivity.class);
                                dispatchDialog.dismiss();
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onCountinue() {
                                // Upload path: the take is copied first, and only if the copy
                                // succeeds is the file at playUrl uploaded.
                                fileLastName=name;
                                if (!saveInlocal(type)) return;
                                File file=new File(playUrl);
                                if (file.exists()&&file.isFile()) {
                                    uploadAudio(file,fileLastName);
                                }
                            }
                        });
                        dispatchDialog.setOnDismissListener(enableSave);
                    }else {
                        dispatchDialog.setCancelable(false);
                        dispatchDialog.show();
                    }

                }else if (type==2){
                    LogUtils.d("onClick===state=="+state);
                    // In state 1 the take is already stored, so only the upload choice is offered;
                    // in state 2 it is already uploaded and only a toast is shown; otherwise a
                    // name is asked for first and onSure continues.
                    switch (state){
                        case 1:
                            initIfUpToServiceDialog();
                            break;
                        case 2:
                            Utils.toast("已经保存上传到个人中心");

                            break;
                        default:
                            if (inputDialg==null){
                                inputDialg=DialogTool.createInputDialog(this,this);
                                inputDialg.setOnDismissListener(enableSave);
                            }else {
                                inputDialg.setCancelable(false);
                                inputDialg.show();
                            }
                            break;
                    }
                }

                break;
        }
    }



    /**
     * Fills the record with the take's metadata: the picture comes from the picImg extra for type
     * 1 and otherwise from the logged-in user's face URL. isUpdate starts at 0 and becomes 1 only
     * when the server accepts the upload in onFinish.
     */
    private void initLocalBean(String name,
                               String path, int type,String songUrl,long songLength) {
        if(localRecordBean!=null){
            localRecordBean =new LocalRecordBean();
        }
        if (type==1){
            localRecordBean.setImgPic(picImg);
        }else {
            if (!UserService.getInstance().isNeedLogin(this)){
                localRecordBean.setImgPic(UserService.getInstance().getUserBean(this).getFaceUrl());
            }
        }
        localRecordBean.setOperaId(operaId);
        localRecordBean.setName(name);
        localRecordBean.setPath(path);
        localRecordBean.setType(type);
        localRecordBean.setSongTextPath(songUrl);
        localRecordBean.setSongLength(songLength);
        localRecordBean.setIsUpdate(0);
        localRecordBean.setTime(System.currentTimeMillis());
        localRecordBean.setUserId(UserService.getInstance().getUserBean(this).getId());

    }

    /**
     * Loads the stored list from preferences, places the bean and saves the whole list back as
     * JSON. Slot rules: an index inside the list is replaced; otherwise, with islast and a
     * non-empty list, the last entry is replaced; otherwise the bean is appended. Text that fails
     * to parse is logged and the list starts empty.
     */
    private void writeMusicInfoToPrefrence(LocalRecordBean bean,boolean islast){
        String data = "";
        List<LocalRecordBean> list = null;
        data = PreferencesUtils
                .getPreferences(PreferencesUtils.TYPE_DATA_Local_record);

        try {

            list = new Gson().fromJson(data,
                    new TypeToken<List<LocalRecordBean>>() {
                    }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        if (list == null) {
            list = new ArrayList<LocalRecordBean>();
        }

        // Example with a stored list of 3: index 1 replaces element 1; index -1 with islast true
        // replaces element 2; with islast false the list grows to 4. Index 5 falls through to the
        // islast rule.
        if (index!=-1&&list.size()>index) {
            list.set(index, bean);
        }else {
            if (islast&&list.size()>0){
                list.set(list.size()-1, bean);
            }else {
                list.add(bean);
            }

        }

        data = new Gson().toJson(list);
        LogUtils.d("data=="+data);
        PreferencesUtils.savePreferences(PreferencesUtils.TYPE_DATA_Local_record, data);
        // Stored: a later write for this take, such as after a failed upload, replaces this entry.
        state=1;

    }
    /**
     * Copies the recording to external storage. The bean is only rebuilt when the copy reports
     * success; a failed copy or an exception says so and returns false, so nothing is stored.
     */
    private boolean saveInlocal(int type){
        String savePath;
        try {
            // Each take gets its own file, named after the time it was recorded: fileLastName
            // "song1" gives <external storage>/recordVoiceFilePath/song1_<time>.mp3. A saved take
            // sent again from the local list (index) keeps its file.
            savePath=index!=-1?playUrl:Environment.getExternalStorageDirectory().getCanonicalPath().toString()+"/recordVoiceFilePath/" + fileLastName + "_" + new File(playUrl).lastModified() + ".mp3";
            boolean copied=FileUtils.copyFile(playUrl,savePath);
            if (copied){
                initLocalBean(fileLastName,savePath,type,SongTextPath,MusicServiceData.fmMusicService.getDuration());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.toast("保存失败");
        return false;
    }
    /**
     * Syncs the views with the player once, then starts the polling thread when startPollingThread
     * is set.
     */
    private void startRoutine() {
        updatePlayingItem();
        if (startPollingThread)
            startPollingThread();
    }
    /**
     * Only clears the flag; the thread notices after its current sleep, up to 450 ms later, and
     * ends.
     */
    private void stopPollingThread() {
        pollingThreadRunning = false;
    }

    private void startPollingThread() {
        pollingThreadRunning = true;
        // Runs each refresh on the UI thread, because the views may only be touched there. Only
        // the newest thread polls: one still asleep from before a quick pause and resume ends.
        pollingThread = new Thread() {
            @Override
            public void run() {
                while (pollingThreadRunning && pollingThread == this) {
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
                        // 450 ms between refreshes gives about two updates a second; an
                        // interrupted sleep is ignored and the loop goes on.
                        Thread.sleep(POLLING_INTERVAL);
                    } catch (Exception e) {
                    }
                }
            }
        };
        pollingThread.start();
    }
    private boolean startPollingThread = true;
    @Override
    public void onCancel() {

    }

    /**
     * Called from the name dialog. Trimming and then removing every space turns "  my song " into
     * "mysong"; a name that ends up empty is refused with a toast and nothing is saved.
     */
    @Override
    public void onSure(String name) {
      if (name!=null){
          name=name.trim();
          name=name.replace(" ","");
      }
        if (TextUtils.isEmpty(name)){
            Utils.toast("名字不能为空");
        }else {
            fileLastName=name;
            // With a valid name the flow moves to the store-or-upload choice.
            initIfUpToServiceDialog();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling starts only when the service exists, since every refresh reads from it.
        if (MusicServiceData.fmMusicService!=null){
            startRoutine();
        }

        // Registered on every resume and unregistered in onPause so the two calls stay paired. A
        // new song refreshes the item, a play or pause change refreshes the button, a quit
        // broadcast closes the activity and a finished download is ignored.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obnetia.musicplayer.newsong");
        intentFilter.addAction("com.obnetia.musicplayer.playpausechanged");
        intentFilter.addAction("com.obnetia.musicplayer.podcastdownloadcompleted");
        intentFilter.addAction("com.obnetia.musicplayer.quitactivity");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.obnetia.musicplayer.newsong")) {
                    updatePlayingItem();
                } else if (intent.getAction().equals(
                        "com.obnetia.musicplayer.playpausechanged")) {
                    updatePlayPauseButton();
                } else if (intent.getAction().equals(
                        "com.obnetia.musicplayer.podcastdownloadcompleted")) {
                } else  if (intent.getAction().equals("com.obnetia.musicplayer.quitactivity")){
                    finish();}
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
        updatePlayPauseButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPollingThread();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        // Stops the preview from playing on after the activity is destroyed.
        if (MusicServiceData.fmMusicService
                .isPlaying()) {
            MusicServiceData.fmMusicService
                    .pause();
        }
        super.onDestroy();

    }
    /**
     * With an item playing, the seek bar range is set to the track's duration so a position maps
     * straight to progress; with none, it shows 0 of 10 and cannot be clicked.
     */
    private void updatePlayingItem() {
        LogUtils.d("updatePlayingItem");
        PlayableItem item = MusicServiceData.fmMusicService
                .getCurrentPlayingItem();

        if (item != null) {
            seek_music.setMax(
                    MusicServiceData.fmMusicService.getDuration());
        seek_music.setProgress(MusicServiceData.fmMusicService.getCurrentPosition());

            seek_music.setClickable(true);
        } else {
            seek_music.setMax(10);
            seek_music.setProgress(0);
            seek_music.setClickable(false);
        }
        updatePlayPauseButton();

        updatePosition();
    }
    /**
     * Reads position and duration fresh from the service on every call; called by the polling
     * thread about every 450 ms and after each user seek.
     */
    private void updatePosition() {

        int position = MusicServiceData.fmMusicService
                .getCurrentPosition();
        duration = MusicServiceData.fmMusicService
                .getDuration();
        LogUtils.d("updatePositiongetCurrentPosition=" + position+",duration="+duration);
        seek_music.setProgress(position);
        tv_time_now.setText(MusicUtils.formatTime(position));
        tv_time_all.setText(MusicUtils.formatTime(duration));
        // Lyrics move only while playing: each call shifts the offset by SpeedLrc and highlights
        // the line for the current position, so a pause freezes the scroll.
        if (MusicServiceData.fmMusicService
                .isPlaying()){
        float top=lyricView.getOffsetY() - lyricView.SpeedLrc();
            lyricView.setOffsetY(top);
        lyricView.SelectIndex(MusicServiceData.fmMusicService.getCurrentPosition());
            lyricView.invalidate();
            LogUtils.d("lyricView.getOffsetY() - lyricView.SpeedLrc()="+top);
        }

    }

    private void updateImageRotation() {

    }

    private void updatePlayPauseButton() {
        LogUtils.d("updatePlayPauseButton");
        // Checked mirrors isPlaying, and is false when no service exists.
        checkableImageButton.setChecked(MusicServiceData.fmMusicService != null
                && MusicServiceData.fmMusicService.isPlaying());
        checkableImageButton.setChecked(MusicServiceData.fmMusicService != null
                && MusicServiceData.fmMusicService.isPlaying());
    }

    /**
     * Loads the lyric file through LyricView's static read, then sets follow-music mode, text size
     * and a starting offset of 220.
     */
    public void setLrc(String path) {
        lyricView.setDian(false);
        LyricView.read(path);
        lyricView.setFollowMusic(true);
        lyricView.SetTextSize();
     lyricView.setOffsetY(220);
    }

    /**
     * Store-or-upload dialog for type 2, built once and later re-shown. Cancel stores the take
     * locally and opens the local list, or only toasts when it is already stored (state 1).
     */
    private void initIfUpToServiceDialog() {
        if (ifUpToServiceDialog==null){
            ifUpToServiceDialog=DialogTool.createIfUptoCommunite(this, new DialogTool.DialogLister() {
                @Override
                public void onCancelListener() {
                    if (state!=1){
                        if (!saveInlocal(type)) return;
                        writeMusicInfoToPrefrence(localRecordBean,false);
                        Intent intent=new Intent(PreViewRecordVoiceActivity.this,LocalRecordActivity.class);
                        startActivity(intent);
                        finish();
                    }else {
                        Utils.toast("您已经保存过本地");
                    }

                    // Reached only when the copy did not fail, since a failed copy returns before
                    // this line.
                    state=1;
                }

                @Override
                public void onCountinue() {
                    ifUpToServiceDialog.dismiss();
                    // In state 1 the file was already copied, so only the upload runs. Otherwise
                    // it copies first and, once copied, uploads.
                    switch (state){
                        case 1:
                            File file=new File(playUrl);
                            if (file.exists()&&file.isFile()) {
                                uploadAudio(file,fileLastName);
                            }
                            break;
                        default:
                            if (!saveInlocal(type)) return;
                            File file1=new File(playUrl);
                            if (file1.exists()&&file1.isFile()) {
                                uploadAudio(file1,fileLastName);
                            }
                            break;

                    }

                }

            });
            ifUpToServiceDialog.setOnDismissListener(enableSave);
        }else {
            ifUpToServiceDialog.setCancelable(false);
            ifUpToServiceDialog.show();
        }

    }



    /**
     * Shows a loading dialog and uploads the file by absolute path. A failure still stores the
     * bean locally, and a success goes on to register the file with the server.
     */
    private void uploadAudio(File file, String name) {
        LogUtils.d("updateImg");
        showLoadingDialog("正在上传");
        String uri =file.getAbsolutePath();
        LogUtils.t("uri--uri", uri);
        GeneralTool.uploadAudioFile(uri,new SaveCallback() {
            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                ossException.printStackTrace();
                LogUtils.e("OSSException------" + ossException.toString());
                // The stored write and the toast run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        // In state 1 the entry stored earlier is replaced, otherwise a new one is
                        // added.
                        if (state==1){
                            writeMusicInfoToPrefrence(localRecordBean, true);
                        }else {
                            writeMusicInfoToPrefrence(localRecordBean,false);
                        }
                        Utils.toast("上传失败");
                    }
                });

            }


            @Override
            public void onSuccess(String objectKey) {
                dismissDialog();
                // The remote address is the file store's plus the key returned by the upload.
                String remoteUrl=Constants.URL_FILES+objectKey;
                serviceString=remoteUrl;
                LogUtils.d("currentPicUrl==="+remoteUrl);
                localRecordBean.setRemoteUrl(remoteUrl);
                // Registers the uploaded file with the server: the take's type, fileLastName as
                // title, display flag "1" and operaId as the audio id.
                updateFileToService(remoteUrl,String.valueOf(type),fileLastName,"1");
            }
        });
    }

    /**
     * Sends the parameters as a GET request tagged Action_addmusicToAction; the reply arrives in
     * onSuccess and onFinish of this activity.
     */
    private void updateFileToService(String recordUrl,String type,String title,String isDIsplay) {
        Map<String,String> map= UrlTool.getMapParams("type",type,"recordUrl",recordUrl,"title",title,"isDIsplay",isDIsplay,"audioId",operaId);
        SendActtionTool.get(Constants.UserParams.Url_addMusicToService
                , this, ServiceAction.Action_addmusicToAction, this, map);
    }

    /**
     * Marks the request as successful and reads the record id from data.id in the JSON reply; if
     * that is missing the error is logged and updateId stays as it was.
     */
    @Override
    public void onSuccess(Object action, Object value) {
        super.onSuccess(action, value);
        switch ((ServiceAction)action){
            case Action_addmusicToAction:
                LogUtils.d("sxxf",value.toString());
                isSuccess=true;
                try {
                    updateId =((JSONObject) value).getJSONObject("data").getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Runs after the add-music request. The bean is stored either way, marked isUpdate 1 with the
     * server id only on success. On success state becomes 2 and the share screen opens with the
     * name, local path and id.
     */
    @Override
    public void onFinish(Object action) {
        super.onFinish(action);
        switch ((ServiceAction)action){
            case Action_addmusicToAction:
                if (isSuccess){
                    localRecordBean.setIsUpdate(1);
                   if (!TextUtils.isEmpty(updateId)){
                       localRecordBean.setId(updateId);
                   }

                }
                // A take already stored (state 1) has its entry replaced rather than duplicated.
                if (state==1){
                    writeMusicInfoToPrefrence(localRecordBean, true);
                }else {
                    writeMusicInfoToPrefrence(localRecordBean, false);
                }
                if (isSuccess){
                    state=2;
                    Intent intent=new Intent(this,UpdateWorkShareActivity.class);
                    intent.putExtra("workname",fileLastName);
                    intent.putExtra("url",playUrl);
                    intent.putExtra("id",updateId);
                    startActivity(intent);
                    finish();
                }
                isSuccess=false;
                break;
        }
    }
    /**
     * Back does nothing while either upload dialog is showing; otherwise it asks for confirmation
     * before leaving the preview.
     */
    @Override
    public void onBackPressed() {
        if (ifUpToServiceDialog!=null&&ifUpToServiceDialog.isShowing()){

        }else if (dispatchDialog!=null&&dispatchDialog.isShowing()){

        }else {
            initBreakDialogWhenreading();
        }
    }
}
