/*
 * Shows a photo set from the "TypePics" extra: its name as the title, its description, and a grid
 * with one cell per comma-separated address in standardPic. Each cell shows the logo until its
 * image loads.
 */
package com.obnetia.juer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnetia.juer.R;
import com.obnetia.juer.adapter.abslistview.CommonAdapter;
import com.obnetia.juer.adapter.abslistview.ViewHolder;
import com.obnetia.juer.model.FocusPictureModel;
import com.obnetia.juer.tool.BitmapTool;

import java.util.Arrays;

/**
 * 图集详情：extra "TypePics" 为首页的图集条目（类型 7），standardPic 里是逗号分隔的图片地址。
 */
public class PeopleDetailActivity extends BaseActivity {

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_people_detail);
    }

    @Override
    public void findViewById() {
        // The extra must be present; its name, description and picture list are all read at once.
        FocusPictureModel item = (FocusPictureModel) getIntent().getSerializableExtra("TypePics");
        findViewById(R.id.img_back_people).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(item.getName());
        ((TextView) findViewById(R.id.tv_people_desc)).setText(item.getDescription());
        GridView grid = (GridView) findViewById(R.id.grid_people_pics);
        // Example: "a.jpg,b.jpg" gives two cells, while an empty string still gives one cell with
        // an empty address.
        grid.setAdapter(new CommonAdapter<String>(this, R.layout.item_grid, Arrays.asList(item.getStandardPic().split(","))) {
            @Override
            public void convert(ViewHolder helper, String url, int position) {
                ImageView img = helper.getView(R.id.img_grid);
                // The placeholder is set first so a reused cell never shows the previous image
                // while the new one loads.
                img.setImageResource(R.drawable.logo_juer);
                BitmapTool.getInstance().display(img, url);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back_people:
                finish();
                break;
        }
    }
}
