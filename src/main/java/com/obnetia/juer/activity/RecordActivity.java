/*
 * Records up to 300 seconds of microphone audio into one fixed file and hands the take to a
 * preview screen. A start dialog leads to a permission request; on grant, initeData configures the
 * MediaRecorder and startRecorder begins recording and schedules a once-per-second tick on
 * weakHandler. Each tick advances the elapsed time and progress bar until 300 or a stop, and
 * stopRecorder releases the recorder and, while previewOnStop is set, opens
 * PreViewRecordVoiceActivity and finishes. isRecording, previewOnStop and mMediaRecoder are shared
 * state that the tick, the buttons, the break dialog and onDestroy all check.
 */
package com.obnetia.juer.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obnetia.juer.R;
import com.obnetia.juer.services.MusicServiceData;
import com.obnetia.juer.tool.DialogTool;
import com.obnetia.juer.utils.LocalCacheUtil;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.utils.WeakHandler;
import com.obnetia.juer.view.CheckableImageButton;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;

public class RecordActivity extends BaseActivity {

    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_yuang_chang)
    TextView tv_yuang_chang;
    @BindView(R.id.tv_recoding_time)
    TextView tv_recoding_time;
    @BindView(R.id.tv_recoding_alltime)
    TextView tv_recoding_alltime;
    @BindView(R.id.tv_time_now)
    TextView tv_time_now;
    @BindView(R.id.tv_time_all)
    TextView tv_time_all;
    @BindView(R.id.tv_recording_tm)
    TextView tv_recording_tm;
    @BindView(R.id.btn_save)
    Button btn_save;
    @BindView(R.id.img_play_pause_music)
    CheckableImageButton checkableImageButton;
    @BindView(R.id.seek_music)
    SeekBar seek_music;
    @BindView(R.id.pgs_record)
    ProgressBar pgs_record;
    @BindView(R.id.img_btn_back)
    ImageView img_bt_back;
    @BindView(R.id.img_recording)
    ImageView img_recording;
    @BindView(R.id.tv_recording)
    TextView tv_recording;
    @BindView(R.id.img_loading)
    ImageView voiceAnimImg;

    /**
     * Shown once at setup; its confirm click is the only path to the permission request and so to
     * recording.
     */
    private Dialog startDialog;

    /**
     * Created lazily by initBreakDialogWhenreading and reused afterwards; onBackPressed checks
     * whether it is showing.
     */
    private Dialog breakDialog;
    /**
     * Null whenever no recorder is held: every release sets it to null, and initeData makes a new
     * one.
     */
    private MediaRecorder mMediaRecoder;
    /**
     * Directory for recordings, taken from LocalCacheUtil; startRecorder appends the file name to
     * it.
     */
    private String path;
    /**
     * The output file; its existence together with a non-null recorder is the condition checked
     * before any stop call.
     */
    private File saveFilePath;
    /**
     * Elapsed seconds, one per tick, ending at the 300 used both in the tick and as the progress
     * bar maximum.
     */
    private int progress;
    /**
     * progress_one is reset but never changed, so it always prints as the leading 0 of the
     * minutes.
     */
    private int progress_one;
    private int progress_two;
    private int progress_three;
    private int progress_four;
    private String paths = path;
    /**
     * True from initeData until a stop or a failed start; the tick does nothing once it is false.
     */
    private boolean isRecording;
    private AnimationDrawable anim;
    /**
     * Set by the start dialog's confirm click so the dismiss listener knows not to finish the
     * activity.
     */
    private boolean canFinishwhenDialogshow;
    private RecordActivity instance;

    /**
     * Decides whether stopRecorder opens the preview; set in initeData and cleared around the
     * back-button stop, on start failure and in onDestroy.
     */
    private boolean previewOnStop;

    /**
     * Must equal the 1001 handled in RecordActivity$$PermissionProxy, and must be a constant
     * because the permission annotations use it.
     */
    private final int REQUECT_CODE_RECORD_AUDIO = 1001;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_record);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);/*使屏幕常亮*/
        ButterKnife.bind(this);

        // The img_loading background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        anim = (AnimationDrawable) voiceAnimImg.getBackground();
        instance = this;

        // None of these five views is made visible again anywhere in this class.
        tv_yuang_chang.setVisibility(View.INVISIBLE);
        checkableImageButton.setVisibility(View.INVISIBLE);
        tv_time_all.setVisibility(View.INVISIBLE);
        tv_time_now.setVisibility(View.INVISIBLE);
        seek_music.setVisibility(View.INVISIBLE);

        startDialog = DialogTool.createQCStartDialog(instance, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before dismiss so that the dismiss listener sees true and keeps
                // the screen open.
                canFinishwhenDialogshow = true;
                startDialog.dismiss();
                requestRecordAndWriteSDPermission();// 请求录音和写SD卡的权限
            }
        });
        startDialog.show();
        startDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any other dismissal leaves the flag false and closes the screen, since recording
                // can only start through the confirm button.
                if (!canFinishwhenDialogshow) {
                    finish();
                }
            }
        });
    }

    private void initBreakDialogWhenreading() {
        if (breakDialog == null) {
            // Cancel restarts recording from zero through initeData; continue stops any recorder
            // still held and leaves the screen.
            breakDialog = DialogTool.createBreakUnfinish(this, new DialogTool.DialogLister() {
                @Override
                public void onCancelListener() {
                    breakDialog.dismiss();
                    initeData();
                }

                @Override
                public void onCountinue() {
                    breakDialog.dismiss();
                    LogUtils.d("flag===" + previewOnStop);
                    Utils.cancaleLoadingAnim(voiceAnimImg, anim);
                    // Skipped when the back-button stop has already released the recorder; finish
                    // runs in both cases.
                    if (saveFilePath != null && saveFilePath.exists() && mMediaRecoder != null) {
                        mMediaRecoder.stop();
                        mMediaRecoder.release();
                        mMediaRecoder = null;
                        isRecording = false;
                    }
                    finish();
                }
            });
        } else breakDialog.show();
    }

    /**
     * Resets the counters and flags, then sets default source, format and encoder; recording
     * starts only when external storage is mounted.
     */
    private void initeData() {
        progress = 0;
        progress_one = 0;
        progress_two = 0;
        progress_three = 0;
        progress_four = 0;
        previewOnStop = true;
        isRecording = true;
        // 300 matches the tick limit, so the bar fills after five minutes of one-second ticks.
        pgs_record.setMax(300);
        // After any stop or failure the field is null, so a fresh recorder is made here.
        if (mMediaRecoder == null) {
            mMediaRecoder = new MediaRecorder();
        }
        mMediaRecoder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mMediaRecoder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mMediaRecoder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                path = LocalCacheUtil.recordVoiceFilePath.getAbsolutePath();
                File files = new File(path);
                // mkdir creates only the last directory level and its result is not checked; a
                // missing directory shows up as an exception in startRecorder's catch.
                if (!files.exists()) {
                    files.mkdir();
                }
                startRecorder();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermissions routes the result through RecordActivity$$PermissionProxy to the methods
        // annotated with this request code.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void requestRecordAndWriteSDPermission() {
        // Both permissions share one request code, so one grant or denial callback covers the
        // pair.
        MPermissions.requestPermissions(this, REQUECT_CODE_RECORD_AUDIO, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @PermissionGrant(REQUECT_CODE_RECORD_AUDIO)
    public void requestRecordSuccess() {
        initeData();
    }

    @PermissionDenied(REQUECT_CODE_RECORD_AUDIO)
    public void requestRecoerdFailed() {
        Utils.toast("请打开录音权限和写入权限");
        // Denial closes the screen, since nothing can be recorded without the permissions.
        finish();
    }

    @Override
    public void findViewById() {
        MusicServiceData.isFmPlay = false;
    }

    @OnClick({R.id.tv_name, R.id.tv_yuang_chang, R.id.btn_save, R.id.img_btn_back})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_btn_back:
                // While recording, previewOnStop is cleared around the stop so the recording ends
                // without jumping to the preview. It is then restored so a later save still
                // navigates.
                if (isRecording) {
                    boolean savedPreviewOnStop = previewOnStop;
                    previewOnStop = false;
                    stopRecorder();
                    previewOnStop = savedPreviewOnStop;
                }
                initBreakDialogWhenreading();
                break;
            // Save stops and, with previewOnStop set, opens the preview; clicks on tv_name and
            // tv_yuang_chang reach only the log below.
            case R.id.btn_save:
                stopRecorder();
                break;
        }
        LogUtils.v(v.getId() + "");
    }


    @Override
    public void onBackPressed() {
        // While the break dialog is up, back does nothing; otherwise it acts as the back button,
        // which stops recording and shows the dialog.
        if (breakDialog == null || !breakDialog.isShowing()) {
            img_bt_back.performClick();
        }
    }

    private void stopRecorder() {
        Utils.cancaleLoadingAnim(voiceAnimImg, anim);
        // Stops only when both the output file and the recorder exist. Clearing isRecording and the
        // pending tick halts the tick loop.
        if (saveFilePath != null && saveFilePath.exists() && mMediaRecoder != null) {
            mMediaRecoder.stop();
            mMediaRecoder.release();
            mMediaRecoder = null;
            isRecording = false;
            weakHandler.removeMessages(200);
        }
        // Without an output file (no storage) there is no take to preview.
        if (previewOnStop && saveFilePath != null) {
            Intent intent = new Intent(RecordActivity.this, PreViewRecordVoiceActivity.class);
            String recordPath = saveFilePath.getAbsolutePath();
            intent.putExtra("type", 2);
            intent.putExtra("playUrl", recordPath);
            intent.putExtra("name", "name");
            startActivity(intent);
            finish();
        }
    }

    /**
     * The first tick is scheduled before the recorder starts, which is why the failure branch must
     * remove it.
     */
    private void startRecorder() {
        Utils.showLoadingAnim(voiceAnimImg, anim);
        img_recording.setBackgroundResource(R.drawable.icon_micro);
        img_recording.setVisibility(View.VISIBLE);
        tv_recording.setVisibility(View.VISIBLE);
        weakHandler.sendEmptyMessageDelayed(200, 1000);
        // Every take uses the same file name under path.
        paths = path + "/qingchang2.mp3";
        saveFilePath = new File(paths);
        mMediaRecoder.setOutputFile(saveFilePath.getAbsolutePath());
        try {
            // createNewFile makes the file exist before prepare, as the existence checks on stop
            // require; it returns false without error when the file is already there.
            saveFilePath.createNewFile();
            mMediaRecoder.prepare();
            mMediaRecoder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing records, so it says so: the tick stops, save opens no preview, and the
            // recorder, never started, is released rather than stopped.
            Utils.cancaleLoadingAnim(voiceAnimImg, anim);
            Utils.toast("录音失败");
            isRecording = false;
            previewOnStop = false;
            weakHandler.removeMessages(200);
            mMediaRecoder.release();
            mMediaRecoder = null;
        }
    }

    /**
     * Tick loop: each message 200 posts the next one a second later while recording continues.
     */
    private WeakHandler weakHandler = new WeakHandler(this) {
        @Override
        public void conventHandleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    if (isRecording) {
                        progress++;
                        // Elapsed seconds become m:ss after a leading 0: for progress 75,
                        // progress_two is 1, progress_three 1 and progress_four 5, giving 01:15;
                        // at 300 it reads 05:00.
                        progress_two = progress / 60;
                        progress_three = progress % 60 / 10;
                        progress_four = (progress % 60) % 10;
                        StringBuilder builder = new StringBuilder();
                        builder.append(progress_one).append(progress_two).append(":").append(progress_three).append(progress_four);

                        tv_recording_tm.setText(builder);
                        pgs_record.setProgress(progress);
                        // At 300 seconds, or once the recorder is gone, the loop ends through
                        // stopRecorder, which may open the preview.
                        if (progress < 300 && mMediaRecoder != null) {
                            weakHandler.sendEmptyMessageDelayed(200, 1000);
                        } else {
                            stopRecorder();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaRecoder != null) {
            // Cleared so that no later stopRecorder call opens the preview from this screen.
            previewOnStop = false;
            try {
                mMediaRecoder.stop();
            } catch (IllegalStateException e) {
                // Never started (no storage): there is nothing to stop, only to release.
            }
            mMediaRecoder.release();
            mMediaRecoder = null;
        }
        if (weakHandler != null) {
            weakHandler = null;
        }
    }
}
