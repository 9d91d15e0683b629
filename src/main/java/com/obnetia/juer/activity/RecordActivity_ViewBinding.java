/*
 * Looks up the views of RecordActivity's layout, writes them into its fields, and later detaches
 * them. The constructor fetches each required view by id, casts it to the field's type and stores
 * it on the target. Four of the views also get a debouncing click listener that forwards to
 * target.onClick. Those four are kept in private fields so that unbind can remove their listeners
 * after clearing every target field. unbind works once: it nulls target at the end, and a second
 * call throws IllegalStateException.
 */
package com.obnetia.juer.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.obnetia.juer.R;
import com.obnetia.juer.view.CheckableImageButton;

public class RecordActivity_ViewBinding<T extends RecordActivity> implements Unbinder {
  /**
   * Null after unbind; that null marks the bindings as already cleared.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the tv_name listener; the next three such fields do the same
   * for tv_yuang_chang, btn_save and img_btn_back.
   */
  private View view2131493020;

  private View view2131493147;

  private View view2131493160;

  private View view2131493138;

  @UiThread
  public RecordActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The description string is what the error names when the view is missing or has the wrong
    // type.
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name' and method 'onClick'");
    target.tv_name = finder.castView(view, R.id.tv_name, "field 'tv_name'", TextView.class);
    view2131493020 = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap reaches onClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_yuang_chang, "field 'tv_yuang_chang' and method 'onClick'");
    target.tv_yuang_chang = finder.castView(view, R.id.tv_yuang_chang, "field 'tv_yuang_chang'", TextView.class);
    view2131493147 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without a click handler are fetched and cast in a single call.
    target.tv_recoding_time = finder.findRequiredViewAsType(source, R.id.tv_recoding_time, "field 'tv_recoding_time'", TextView.class);
    target.tv_recoding_alltime = finder.findRequiredViewAsType(source, R.id.tv_recoding_alltime, "field 'tv_recoding_alltime'", TextView.class);
    target.tv_time_now = finder.findRequiredViewAsType(source, R.id.tv_time_now, "field 'tv_time_now'", TextView.class);
    target.tv_time_all = finder.findRequiredViewAsType(source, R.id.tv_time_all, "field 'tv_time_all'", TextView.class);
    target.tv_recording_tm = finder.findRequiredViewAsType(source, R.id.tv_recording_tm, "field 'tv_recording_tm'", TextView.class);
    view = finder.findRequiredView(source, R.id.btn_save, "field 'btn_save' and method 'onClick'");
    target.btn_save = finder.castView(view, R.id.btn_save, "field 'btn_save'", Button.class);
    view2131493160 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.checkableImageButton = finder.findRequiredViewAsType(source, R.id.img_play_pause_music, "field 'checkableImageButton'", CheckableImageButton.class);
    target.seek_music = finder.findRequiredViewAsType(source, R.id.seek_music, "field 'seek_music'", SeekBar.class);
    target.pgs_record = finder.findRequiredViewAsType(source, R.id.pgs_record, "field 'pgs_record'", ProgressBar.class);
    view = finder.findRequiredView(source, R.id.img_btn_back, "field 'img_bt_back' and method 'onClick'");
    target.img_bt_back = finder.castView(view, R.id.img_btn_back, "field 'img_bt_back'", ImageView.class);
    view2131493138 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.img_recording = finder.findRequiredViewAsType(source, R.id.img_recording, "field 'img_recording'", ImageView.class);
    target.tv_recording = finder.findRequiredViewAsType(source, R.id.tv_recording, "field 'tv_recording'", TextView.class);
    target.voiceAnimImg = finder.findRequiredViewAsType(source, R.id.img_loading, "field 'voiceAnimImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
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
    target.img_bt_back = null;
    target.img_recording = null;
    target.tv_recording = null;
    target.voiceAnimImg = null;

    // Listeners are removed through the kept references, because the target's fields are already
    // null by this point.
    view2131493020.setOnClickListener(null);
    view2131493020 = null;
    view2131493147.setOnClickListener(null);
    view2131493147 = null;
    view2131493160.setOnClickListener(null);
    view2131493160 = null;
    view2131493138.setOnClickListener(null);
    view2131493138 = null;

    this.target = null;
  }
}
