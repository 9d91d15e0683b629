/*
 * Shows a "more" page for a search, choosing its content from the titleName intent extra. One
 * title loads webUrl into a WebViewFragment; two others pass a DataInfo list to a
 * SearchForMoreFragment with type 2 or 3. setContentView(Bundle) reads the extras into fields and
 * findViewById() then sets the title and back button and attaches the fragment, so it relies on
 * those fields being set first. A title matching none of the three leaves showTag at 0 and no
 * fragment is attached.
 */
package com.obnetia.juer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.obnetia.juer.R;
import com.obnetia.juer.fragment.SearchForMoreFragment;
import com.obnetia.juer.fragment.WebViewFragment;
import com.obnetia.juer.model.DataInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchMoreActivity extends BaseActivity{
    private String titleName;
    /**
     * 1 shows the web page, 2 and 3 show a list of that type, and 0 shows nothing.
     */
    private int showTag;
    private String webUrl;
    private List<DataInfo> dataList;
    /**
     * Starts empty and is filled only by initFrgment, so it tells whether a fragment was already
     * created.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private WebViewFragment mwebViewFragment;
    private SearchForMoreFragment searchMoreFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_more);
        Intent intent = getIntent();
        titleName = intent.getStringExtra("titleName");
        // The literal is on the left, so a missing titleName (null) matches no branch instead of
        // throwing.
        if ("相关资料".equals(titleName)) {
            webUrl = intent.getStringExtra("webUrl");
            showTag = 1;
        } else if ("相关视频".equals(titleName)) {
            showTag = 2;
            // getSerializableExtra returns null when the extra is absent, and that null list is
            // passed on unchanged.
            dataList = (List<DataInfo>) intent.getSerializableExtra("dataList");
        } else if ("相关伴奏".equals(titleName)) {
            showTag = 3;
            dataList = (List<DataInfo>) intent.getSerializableExtra("dataList");
        }
    }

    @Override
    public void findViewById() {
        findViewById(R.id.img_bac).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(titleName);
        initFrgment();
    }

    private void initFrgment() {
        if (showTag == 1) {
            // On the first call the list is empty and mwebViewFragment is null, so contains(null)
            // is false and the else branch creates and adds the fragment.
            if (fragments.contains(mwebViewFragment)) {
                mwebViewFragment.setUrl(webUrl, true);
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.search_frgment, mwebViewFragment)
                    .show(mwebViewFragment).commitAllowingStateLoss();
            } else {
                mwebViewFragment = WebViewFragment.getInstence(3, webUrl);
                fragments.add(mwebViewFragment);
                getSupportFragmentManager().beginTransaction()
                    .add(R.id.search_frgment, mwebViewFragment, mwebViewFragment.getClass().getName())
                    .commitAllowingStateLoss();
            }
        } else if (showTag == 2) {
            // Types 2 and 3 share one fragment field; the number passed to setDataList or
            // getInstance selects the list type.
            if (fragments.contains(searchMoreFragment)) {
                searchMoreFragment.setDataList(2, dataList);
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.search_frgment, searchMoreFragment)
                    .show(searchMoreFragment).commitAllowingStateLoss();
            } else {
                searchMoreFragment = SearchForMoreFragment.getInstance(2, dataList);
                fragments.add(searchMoreFragment);
                getSupportFragmentManager().beginTransaction()
                    .add(R.id.search_frgment, searchMoreFragment, searchMoreFragment.getClass().getName())
                    .commitAllowingStateLoss();
            }
        } else if (showTag == 3) {
            if (fragments.contains(searchMoreFragment)) {
                searchMoreFragment.setDataList(3, dataList);
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.search_frgment, searchMoreFragment)
                    .show(searchMoreFragment).commitAllowingStateLoss();
            } else {
                searchMoreFragment = SearchForMoreFragment.getInstance(3, dataList);
                fragments.add(searchMoreFragment);
                getSupportFragmentManager().beginTransaction()
                    .add(R.id.search_frgment, searchMoreFragment, searchMoreFragment.getClass().getName())
                    .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_bac:
            // The back icon only closes this activity; no result is returned to the caller.
            finish();
            break;
        }
    }
}
