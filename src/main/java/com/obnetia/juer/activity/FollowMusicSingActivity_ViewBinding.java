/*
 * Binds FollowMusicSingActivity's view fields and click handling through ButterKnife. The
 * constructor looks up each view by id through the Finder and assigns it to a field of target. For
 * five of those views it also installs a DebouncingOnClickListener that forwards to
 * target.onClick. The five views are kept in fields of this binding, so unbind can detach their
 * listeners after nulling every target field. unbind may run once, after which the binding holds
 * no references.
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

public class FollowMusicSingActivity_ViewBinding<T extends FollowMusicSingActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can clear the click listener on the same view instance.
   */
  private View viewTvName;

  private View viewTvYuangChang;

  private View viewBtnSave;

  private View viewCheckableImageButton;

  private View viewImgBtnBack;

  /**
   * source is the object the Finder searches for the ids. Every target field is set before the
   * constructor returns.
   */
  public FollowMusicSingActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is absent from source; the third argument is the
    // description ButterKnife puts in that error.
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name' and method 'onClick'");
    target.tv_name = finder.castView(view, R.id.tv_name, "field 'tv_name'", TextView.class);
    viewTvName = view;
    // Ignores further clicks until its reset runs on the main thread, so a rapid double tap
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without a click handler are looked up and cast in a single call.
    target.progressLayout = finder.findRequiredViewAsType(source, R.id.progressLayout, "field 'progressLayout'", RelativeLayout.class);
    view = finder.findRequiredView(source, R.id.tv_yuang_chang, "field 'tv_yuang_chang' and method 'onClick'");
    target.tv_yuang_chang = finder.castView(view, R.id.tv_yuang_chang, "field 'tv_yuang_chang'", TextView.class);
    viewTvYuangChang = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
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
    // Here the field name differs from the id: checkableImageButton is bound to
    // img_play_pause_music, and voiceAnimImg further down is bound to img_loading.
    view = finder.findRequiredView(source, R.id.img_play_pause_music, "field 'checkableImageButton' and method 'onClick'");
    target.checkableImageButton = finder.castView(view, R.id.img_play_pause_music, "field 'checkableImageButton'", CheckableImageButton.class);
    viewCheckableImageButton = view;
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
    target.lycic = finder.findRequiredViewAsType(source, R.id.lycic, "field 'lycic'", LyricView.class);
    target.previewLayout = finder.findRequiredViewAsType(source, R.id.previewLayout, "field 'previewLayout'", RelativeLayout.class);
    target.voiceAnimImg = finder.findRequiredViewAsType(source, R.id.img_loading, "field 'voiceAnimImg'", ImageView.class);
  }

  /**
   * A second call finds target null and throws IllegalStateException, so each binding is unbound
   * at most once.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields releases the views; any code in the target that reads them afterwards
    // gets null.
    target.tv_name = null;
    target.progressLayout = null;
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
    target.lycic = null;
    target.previewLayout = null;
    target.voiceAnimImg = null;

    // Listeners are removed through the kept view references because the target's fields were
    // already nulled above.
    viewTvName.setOnClickListener(null);
    viewTvName = null;
    viewTvYuangChang.setOnClickListener(null);
    viewTvYuangChang = null;
    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;
    viewCheckableImageButton.setOnClickListener(null);
    viewCheckableImageButton = null;
    viewImgBtnBack.setOnClickListener(null);
    viewImgBtnBack = null;

    this.target = null;
  }
}
