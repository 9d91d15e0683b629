/*
 * Shows the songs stored in preferences as a JSON list, newest first, and lets the user pick one
 * to sing again. findViewById builds the title bar, parses the stored list into operaList, builds
 * an adapter over that same list and attaches it to a vertical RecyclerView. Each row's sing
 * button carries its song as a view tag, which onClick reads back to open the singing screen. The
 * title bar's right button opens the FM screen.
 */
package com.obnetia.juer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.R;
import com.obnetia.juer.adapter.recyclerview.CommonAdapter;
import com.obnetia.juer.adapter.recyclerview.base.ViewHolder;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.tool.BitmapTool;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.PreferencesUtils;
import com.obnetia.juer.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我已经唱好的歌的界面
 */
public class HaveSangMusicActivity extends BaseActivity {
  private RecyclerView recyclerView;
  private CommonAdapter<Opera.OperaVideoInfo> mAdapter;
  /**
   * The adapter shares this list, so initData refills it in place instead of replacing it, and the
   * adapter keeps seeing the current contents.
   */
  private List<Opera.OperaVideoInfo> operaList = new ArrayList<>();
  private ImageView img_bac;
  private TextView tv_right;
  private TextView titleText;
  private View empty_layout;
  private View text_empty;

  @Override
  public void setContentView(Bundle savedInstanceState) {
    setContentView(R.layout.activity_havesongmusic);
  }

  @Override
  public void findViewById() {
    empty_layout = findViewById(R.id.empty_layout);
    text_empty = findViewById(R.id.luyin_emptytv);
    // empty_layout and text_empty are looked up first because initData toggles their visibility.
    // The adapter wraps operaList itself, so it shows whatever initData put there.
    initUI();
    initData();
    initAdapter();
    recyclerView = (RecyclerView) findViewById(R.id.recycleView);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setAdapter(mAdapter);
    img_bac = (ImageView) findViewById(R.id.img_bac);
    img_bac.setOnClickListener(this);

  }

  private void initUI() {
    findViewById(R.id.img_bac).setOnClickListener(this);
    tv_right = (TextView) findViewById(R.id.tv_right);
    tv_right.setText("");
    tv_right.setBackgroundResource(R.drawable.icon_fm);
    tv_right.setOnClickListener(this);
    titleText = (TextView) findViewById(R.id.tv_title);
    titleText.setText("已点歌曲");
  }

  private void initData() {
    String listData = PreferencesUtils
        .getPreferences(PreferencesUtils.TYPE_looked_music);
    LogUtils.d("---listData----" + listData);
    Gson gson = new Gson();
    // When nothing is stored, Gson returns null, the list stays empty and the empty views are
    // shown.
    List<Opera.OperaVideoInfo> list = gson.fromJson(listData, new TypeToken<List<Opera.OperaVideoInfo>>() {
    }.getType());
    if (list != null) {
      operaList.clear();
      operaList.addAll(list);
      // Stored in the order first opened; the newest is shown first.
      Collections.reverse(operaList);
    }
    LogUtils.d("operaList== " + operaList.size());
    if (operaList.size() == 0) {
      empty_layout.setVisibility(View.VISIBLE);
      text_empty.setVisibility(View.VISIBLE);
    } else {
      empty_layout.setVisibility(View.GONE);
      text_empty.setVisibility(View.GONE);
    }

  }

  private void initAdapter() {
    mAdapter = new CommonAdapter<Opera.OperaVideoInfo>(this, R.layout.item_local_record,
        operaList) {

      @Override
      protected void convert(ViewHolder holder, Opera.OperaVideoInfo item, int position) {
        if (item == null) {
          LogUtils.d("data==null");
        } else {

          String author = item.getStarringName();//演唱者
          // A missing performer name shows as an unknown-artist label after the length.
          if (author == null) {
            author = "艺术家未知";
          }
          ImageView img = holder.getView(R.id.img_video);
          BitmapTool.getInstance().display(img, item.getSmallImgUrl());

          if (TextUtils.isEmpty(item.getName()))
            holder.setText(R.id.text_name, "未知名曲目");
          else
            holder.setText(R.id.text_name, item.getName());

          // buildTime is parsed as a millisecond timestamp and is written only when present.
          if (!TextUtils.isEmpty(item.getBuildTime())) {
            holder.setText(R.id.text_time, "" + Utils
                .getDateTimeFromMillisecond(Long.valueOf(item.getBuildTime())));
          }
          // getWhenlong must parse as a long. The text reads like 2′5″/artist.
          holder.setText(R.id.text_length,
              getTime(Long.valueOf(item.getWhenlong())) + "/" + author);
        }
        // 添加点击事件
        TextView button = holder.getView(R.id.button_upload);
        button.setText("演唱");
        button.setTag(item);
        button.setOnClickListener(HaveSangMusicActivity.this);

      }
    };
  }

  /**
   * Treats the value as seconds and splits it into minutes and seconds with prime marks. For
   * example, 125 gives 2′5″. Seconds are not zero-padded, so 61 gives 1′1″.
   */
  private String getTime(long longTime) {
    String time = "";
    int minite = (int) (longTime / 60);
    int sec = (int) (longTime % 60);
    time += minite + "′" + sec + "″";
    LogUtils.d("time==" + time);
    return time;

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.img_bac:
        finish();
        break;
      case R.id.button_upload:
        // The tag was set in convert to this row's song.
        Opera.OperaVideoInfo opera = (Opera.OperaVideoInfo) v.getTag();
        Utils.intentToFollowMusicActivity(this, opera);// 演唱歌曲
        LogUtils.d("opera.namename=" + opera.getName());
        break;
      case R.id.tv_right:
        startActivity(new Intent(this, FmActivity.class));
        break;
      default:
        break;

    }

  }
}
