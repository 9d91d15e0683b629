/*
 * Connects the views of a PreViewRecordVoiceActivity layout to the activity's fields, routes
 * clicks on five of them to its onClick method, and undoes both in unbind. The constructor looks
 * up each view by resource ID in source through the Finder, casts it to the field's type and
 * stores it on target. If a view is missing or has the wrong type, the Finder fails and the quoted
 * description names the field. unbind must run once, after construction, because it clears target
 * and throws if target is already null.
 */
package com.obnetia.juer.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.obnetia.juer.R;
import com.obnetia.juer.view.CheckableImageButton;
import com.obnetia.juer.view.LyricView;

public class PreViewRecordVoiceActivity_ViewBinding<T extends PreViewRecordVoiceActivity> implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  protected T target;

  /**
   * Kept only so unbind can detach this view's click listener; the next four fields play the same
   * role for their views.
   */
  private View viewTvName;

  private View viewTvYuangChang;

  private View viewBtnSave;

  private View viewImgPlayPauseMusic;

  private View viewImgBtnBack;

  public PreViewRecordVoiceActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Reused for each clickable view: it is found as a plain View first, so the same reference can
    // be cast into the field and also receive the listener.
    View view;
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name' and method 'onClick'");
    target.tv_name = finder.castView(view, R.id.tv_name, "field 'tv_name'", TextView.class);
    viewTvName = view;
    // Butter Knife's debouncing listener ignores clicks that arrive before its re-enable step runs
    // on the main thread, so a quick double tap reaches target.onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_yuang_chang, "field 'tv_yuang_chang' and method 'onClick'");
    target.tv_yuang_chang = finder.castView(view, R.id.tv_yuang_chang, "field 'tv_yuang_chang'", TextView.class);
    viewTvYuangChang = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Display-only views are found and cast in one call and get no listener, so unbind only has to
    // null their fields.
    target.tv_recoding_time = finder.findRequiredViewAsType(source, R.id.tv_recoding_time, "field 'tv_recoding_time'", TextView.class);
    target.tv_recoding_alltime = finder.findRequiredViewAsType(source, R.id.tv_recoding_alltime, "field 'tv_recoding_alltime'", TextView.class);
    target.tv_time_now = finder.findRequiredViewAsType(source, R.id.tv_time_now, "field 'tv_time_now'", TextView.class);
    target.tv_time_all = finder.findRequiredViewAsType(source, R.id.tv_time_all, "field 'tv_time_all'", TextView.class);
    target.tv_recording_tm = finder.findRequiredViewAsType(source, R.id.tv_recording_tm, "field 'tv_recording_tm'", TextView.class);
    view = finder.findRequiredView(source, R.id.btn_save, "field 'btn_save' and method 'onClick'");
    target.btn_save = finder.castView(view, R.id.btn_save, "field 'btn_save'", Button.class);
    viewBtnSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The field name differs from the ID: the view with ID img_play_pause_music is stored in
    // checkableImageButton and must be a CheckableImageButton.
    view = finder.findRequiredView(source, R.id.img_play_pause_music, "field 'checkableImageButton' and method 'onClick'");
    target.checkableImageButton = finder.castView(view, R.id.img_play_pause_music, "field 'checkableImageButton'", CheckableImageButton.class);
    viewImgPlayPauseMusic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.seek_music = finder.findRequiredViewAsType(source, R.id.seek_music, "field 'seek_music'", SeekBar.class);
    target.pgs_record = finder.findRequiredViewAsType(source, R.id.pgs_record, "field 'pgs_record'", ProgressBar.class);
    view = finder.findRequiredView(source, R.id.img_btn_back, "field 'img_btn_back' and method 'onClick'");
    target.img_btn_back = finder.castView(view, R.id.img_btn_back, "field 'img_btn_back'", ImageView.class);
    viewImgBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.img_recording = finder.findRequiredViewAsType(source, R.id.img_recording, "field 'img_recording'", ImageView.class);
    target.tv_recording = finder.findRequiredViewAsType(source, R.id.tv_recording, "field 'tv_recording'", TextView.class);
    // The ID here is lycic while the field is lyricView; both must stay in step with the layout
    // and the activity.
    target.lyricView = finder.findRequiredViewAsType(source, R.id.lycic, "field 'lyricView'", LyricView.class);
    target.topProgressLayout = finder.findRequiredViewAsType(source, R.id.topProgressLayout, "field 'topProgressLayout'", RelativeLayout.class);
    target.previewLayout = finder.findRequiredViewAsType(source, R.id.previewLayout, "field 'previewLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second call: target is nulled at the end, so calling unbind again throws
    // instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_name = null;
    target.tv_yuang_chang = null;
    target.tv_recoding_time = null;
    target.tv_recoding_alltime = null;
    target.tv_time_now = null;
    target.tv_time_all = null;
    target.tv_recording_tm = null;
    target.btn_save = null;
    target.checkableImageButton = null;
    target.seek_music = null;
    target.pgs_record = null;
    target.img_btn_back = null;
    target.img_recording = null;
    target.tv_recording = null;
    target.lyricView = null;
    target.topProgressLayout = null;
    target.previewLayout = null;

    // Listeners are removed through the saved references, not through target's fields, because
    // those fields were just nulled; removing them also drops each listener's hold on target.
    viewTvName.setOnClickListener(null);
    viewTvName = null;
    viewTvYuangChang.setOnClickListener(null);
    viewTvYuangChang = null;
    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;
    viewImgPlayPauseMusic.setOnClickListener(null);
    viewImgPlayPauseMusic = null;
    viewImgBtnBack.setOnClickListener(null);
    viewImgBtnBack = null;

    // Cleared last, so the check at the top trips on any later call.
    this.target = null;
  }
}
