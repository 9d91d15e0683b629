/*
 * Lists the recordings saved as JSON in the preferences, sorted newest first for display while the
 * stored order is kept separately. onResume reloads and resorts both lists on every return. A row
 * tap opens UserMusicActivity, and the upload button opens PreViewRecordVoiceActivity with the
 * take's details. Both receive the take's index in the stored order, not its display position.
 */
package com.obnetia.juer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.R;
import com.obnetia.juer.adapter.recyclerview.CommonAdapter;
import com.obnetia.juer.adapter.recyclerview.base.ViewHolder;
import com.obnetia.juer.model.LocalRecordBean;
import com.obnetia.juer.tool.BitmapTool;
import com.obnetia.juer.utils.MusicUtils;
import com.obnetia.juer.utils.PreferencesUtils;
import com.obnetia.juer.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 本地录音：the saved takes (preference TYPE_DATA_Local_record), newest first. A row plays its take
 * in the work player; a take not yet published can be uploaded again from the preview. Both
 * screens get the take's position in the stored list as "index".
 */
public class LocalRecordActivity extends BaseActivity {
    /**
     * records keeps the stored order, which the "index" extra refers to; shownList holds the same
     * objects sorted for display.
     */
    private List<LocalRecordBean> records = new ArrayList<>();
    private List<LocalRecordBean> shownList = new ArrayList<>();
    private View empty_layout;
    private TextView text_empty;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_havesongmusic);
    }

    @Override
    public void findViewById() {
        findViewById(R.id.img_bac).setOnClickListener(this);
        findViewById(R.id.tv_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText("本地录音");
        empty_layout = findViewById(R.id.empty_layout);
        text_empty = (TextView) findViewById(R.id.luyin_emptytv);
        text_empty.setText("还没有本地录音");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps a reference to shownList, so the list is refilled in place and never
        // reassigned.
        recyclerView.setAdapter(new CommonAdapter<LocalRecordBean>(this, R.layout.item_local_record, shownList) {
            @Override
            protected void convert(ViewHolder holder, LocalRecordBean item, int position) {
                BitmapTool.getInstance().display((ImageView) holder.getView(R.id.img_video), item.getImgPic());
                holder.setText(R.id.text_name, item.getName());
                holder.setText(R.id.text_time, Utils.getDateTimeFromMillisecond(item.getTime()));
                holder.setText(R.id.text_length, MusicUtils.formatTime((int) item.getSongLength()));
                // The item rides on the row and the upload button as a tag, which onClick reads
                // back.
                holder.itemView.setTag(item);
                holder.itemView.setOnClickListener(LocalRecordActivity.this);
                TextView button = holder.getView(R.id.button_upload);
                // isUpdate 1 marks a published take: its button reads as uploaded and is disabled,
                // so it cannot be sent twice.
                button.setText(item.getIsUpdate() == 1 ? "已上传" : "上传");
                button.setEnabled(item.getIsUpdate() != 1);
                button.setTag(item);
                button.setOnClickListener(LocalRecordActivity.this);
            }
        });
    }

    /**
     * Read again on every return, since the preview may have published or added a take.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Gson returns null when nothing is stored, which the check below turns into an empty
        // list.
        List<LocalRecordBean> list = new Gson().fromJson(PreferencesUtils.getPreferences(PreferencesUtils.TYPE_DATA_Local_record),
                new TypeToken<List<LocalRecordBean>>() {
                }.getType());
        records.clear();
        if (list != null) {
            records.addAll(list);
        }
        shownList.clear();
        shownList.addAll(records);
        Collections.sort(shownList, new Comparator<LocalRecordBean>() {
            @Override
            public int compare(LocalRecordBean a, LocalRecordBean b) {
                // Descending by time, so the newest take comes first; Long.compare avoids overflow
                // from subtracting the times.
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        empty_layout.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        text_empty.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        ((RecyclerView) findViewById(R.id.recycleView)).getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_bac) {
            finish();
            return;
        }
        // Reached only from a row or an upload button, both of which carry their item as a tag.
        LocalRecordBean record = (LocalRecordBean) v.getTag();
        Intent intent;
        if (v.getId() == R.id.button_upload) {
            intent = new Intent(this, PreViewRecordVoiceActivity.class);
            intent.putExtra("type", record.getType());
            intent.putExtra("playUrl", record.getPath());
            intent.putExtra("name", record.getName());
            intent.putExtra("SongTextPath", record.getSongTextPath());
            intent.putExtra("picImg", record.getImgPic());
            intent.putExtra("operaId", record.getOperaId());
        } else {
            intent = new Intent(this, UserMusicActivity.class);
        }
        // Both lists share the same objects, so indexOf finds the stored position; e.g. a take
        // shown first but stored third gives 2.
        intent.putExtra("index", records.indexOf(record));
        startActivity(intent);
    }
}
