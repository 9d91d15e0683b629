/*
 * Plays a frame animation on a splash screen, then moves on to the next screen. A handler runs
 * three timed steps: it starts the animation, stops it 1800 ms later, and 500 ms after that reads
 * the stored first-launch flag and opens either the welcome screen or the main screen. Stopping
 * the activity drops the pending steps, and a restart begins the chain again from the first step.
 */
package com.obnetia.juer.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.obnetia.juer.R;
import com.obnetia.juer.utils.PreferencesUtils;
import com.obnetia.juer.utils.WeakHandler;

public class GuideActivity extends BaseActivity {
  private View anim_layout;
  private ImageView anim_img;
  private AnimationDrawable anim;
  private Boolean isFirstOpen;

  private WeakHandler weakHandler = new WeakHandler(this) {
    @Override
    public void conventHandleMessage(Message msg) {
      // Each step schedules the next one, so a single message 100 runs the whole chain once.
      switch (msg.what) {
        case 100:// 开始播放
          anim.start();
          weakHandler.sendEmptyMessageDelayed(200, 1800);
          break;
        case 200: // 停止播放，发送一个延迟
          anim.stop();
          weakHandler.sendEmptyMessageDelayed(300, 500);
          break;
        case 300:// 动画播放结束，开始跳转
          goHome();
          break;

        default:
          break;
      }
    }
  };

  @Override
  public void setContentView(Bundle savedInstanceState) {
    setContentView(R.layout.activity_guide);
  }

  @Override
  public void findViewById() {
    anim_layout = findViewById(R.id.guide_layout);
    anim_img = (ImageView) findViewById(R.id.myguide_iv);
    // The image's background must be an AnimationDrawable or this cast throws. The first step is
    // sent only after anim is set, because step 100 calls anim.start().
    anim = (AnimationDrawable) anim_img.getBackground();
    weakHandler.sendEmptyMessage(100);

  }

  @Override
  public void onClick(View v) {

  }

  private void goHome() {
    // A missing flag counts as true, so a fresh install goes to the welcome screen.
    isFirstOpen = PreferencesUtils.getBooleanDefultTrue("isFirst");
    Intent intent = new Intent();
    // 判断是否是首次加载应用
    if (!isFirstOpen) {
      intent.setClass(GuideActivity.this, MainActivity.class);

    } else {
      intent.setClass(GuideActivity.this, WelcomeActivity.class);
    }
    startActivity(intent);
    // finish() removes this screen, so pressing back from the next one does not return here.
    finish();
  }

  /** Leaving the screen (Home) drops the queued steps; coming back runs the sequence again. */
  @Override
  protected void onStop() {
    super.onStop();
    weakHandler.removeCallbacksAndMessages(null);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    weakHandler.sendEmptyMessage(100);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (weakHandler != null) {
      weakHandler = null;
    }
  }

}
