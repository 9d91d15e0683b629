/*
 * Shows one artist's songs as a paged list with pull-to-refresh and load-more, and adds
 * MainWorksFragment for the same artist below it. The artist's id and name come from the intent.
 * getHotDataList asks for 20 rows a page under Acion_Rank. onSuccess parses the "data" array,
 * replacing the rows on page 1 and appending them on later pages. onFaile and onException step
 * pageNum back, and onFinish stops both spinners. Each row's button opens the follow-music screen
 * with that row's data.
 */
package com.obnetia.juer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.adapter.abslistview.CommonAdapter;
import com.obnetia.juer.adapter.abslistview.ViewHolder;
import com.obnetia.juer.fragment.MainWorksFragment;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.tool.BitmapTool;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.MyRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ArtistMusicListActivity extends BaseActivity {

    ListView listView;
    MyRefreshLayout myRefreshLayout;
    TextView titleText;

    CommonAdapter<Opera> mAdapter;

    /**
     * Page last requested, starting at 1. Refresh, load-more and the result handlers all share it,
     * and onSuccess reads it to choose between clearing and appending.
     */
    int pageNum;
    String peopleName;
    String peopleId;
    private TextView tv_right;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        // BaseActivity.onCreate calls this before findViewById, so peopleId and peopleName are set
        // before the title and first request use them; with no intent they stay null.
        setContentView(R.layout.activity_artistlist);
        Intent intent = getIntent();
        if (intent != null) {
            peopleId = intent.getStringExtra("artistId");
            LogUtils.d("peopleId===" + peopleId);
            peopleName = intent.getStringExtra("artistName");
        }
    }

    @Override
    public void findViewById() {
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(peopleName);

        findViewById(R.id.img_bac).setOnClickListener(this);
        myRefreshLayout = (MyRefreshLayout) findViewById(R.id.layout_refresh);
        listView = (ListView) findViewById(R.id.list);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.GONE);
        // The adapter and list are built before the first request, because onSuccess writes into
        // dataList and mAdapter.
        initListAndAdapter();
        initRefreshListenner();
        pageNum = 1;
        getHotDataList(pageNum);
        // the artist's video works, below the songs
        getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_main_works, MainWorksFragment.getInstence(peopleId)).commit();
    }

    private void initRefreshListenner() {
        // Mode_both turns on both the pull-down refresh and the bottom load-more used below.
        myRefreshLayout.setMode(MyRefreshLayout.Mode_both);
        myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                getHotDataList(pageNum);
            }
        });
        myRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The page is advanced before the request; onFaile, onException or a failed parse
                // takes it back.
                pageNum++;
                getHotDataList(pageNum);
            }
        });
    }

    List<Opera> dataList;

    private void initListAndAdapter() {
        dataList = new ArrayList<Opera>();
        // dataList is the adapter's backing list, so onSuccess changes it in place and only needs
        // notifyDataSetChanged.
        mAdapter = new CommonAdapter<Opera>(this, R.layout.item_local_record, dataList) {
            @Override
            public void convert(ViewHolder holder, final Opera item, final int pos) {
                ImageView img = holder.getView(R.id.img_video);
                BitmapTool.getInstance().display(img, item.getStandardPic());
                holder.setText(R.id.text_name, item.getName());
                holder.setText(R.id.text_time, item.getDescription());
                // Rows without data show no duration and starring line, not a recycled row's.
                if (item.getData() == null) {
                    LogUtils.d("data==null");
                    holder.setText(R.id.text_length, "");
                } else {
                    holder.setText(R.id.text_length, Utils.getTime(Long.valueOf(item.getData().getWhenlong())) + "/" + item.getData().getStarringName());
                }
                TextView button = holder.getView(R.id.button_upload);
                button.setText("演唱");
                // The tag carries the row's Opera, so the single activity-wide click listener can
                // tell which row's button was tapped.
                button.setTag(item);
                button.setOnClickListener(ArtistMusicListActivity.this);
            }
        };
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_bac:
                finish();
                break;
            case R.id.button_upload:
                if (v.getTag() instanceof Opera) {
                    Opera opera = (Opera) v.getTag();
                    if (opera != null) {
                        // getData() can be null, for a row shown with a blank length, and is
                        // passed on as it is.
                        Utils.intentToFollowMusicActivity(this, opera.getData());
                    }
                }
                break;
        }
    }

    private void getHotDataList(int pageNum) {
        LogUtils.d("peopleId===" + peopleId);
        // Every request asks for 20 rows, so page n covers rows 20(n-1)+1 to 20n.
        Map<String, String> params = UrlTool.getMapParams(
                "starringId", peopleId,
                "terminal", "3",
                "pageNum", String.valueOf(pageNum),
                "pageSize", "20");
        SendActtionTool.get(Constants.URL_QUeryMusicByArtistor, this, ServiceAction.Acion_Rank, this, params);
    }

    @Override
    public void onSuccess(Object action, Object value) {
        super.onSuccess(action, value);
        List<Opera> tempList;
        // Only the Acion_Rank result is handled; the cast assumes every action here is a
        // ServiceAction.
        switch ((ServiceAction) action) {
            case Acion_Rank:
                LogUtils.d("onSuccess--value---" + value.toString());
                try {
                    // "data" must be a JSON array of Opera. Parsing runs before the clear, so a
                    // response that fails to parse is caught and leaves the old rows in place, and
                    // its page is asked for again by the next load-more.
                    tempList = new Gson().fromJson(
                            ((JSONObject) value).getString("data")
                            , new TypeToken<List<Opera>>() {
                            }.getType());
                    // Example: a refresh sets pageNum to 1, and 20 parsed rows replace the list. A
                    // load-more then asks for page 2, and its rows are appended after those 20,
                    // giving 40.
                    if (pageNum == 1) {
                        dataList.clear();
                    }
                    dataList.addAll(tempList);
                    LogUtils.d("dataList.size()===" + dataList.size());
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On page 1 there is nothing to step back; the next refresh asks for page 1
                    // again.
                    if (pageNum > 1) {
                        pageNum--;
                    }
                }
                break;
        }
    }

    @Override
    public void onFaile(Object action, Object value) {
        super.onFaile(action, value);
        // A failed load-more keeps the rows, and the same page is asked for next time.
        if (pageNum > 1) {
            pageNum--;
        }
    }

    @Override
    public void onException(Object action, Object value) {
        super.onException(action, value);
        // Taken as a failed load, as onFaile takes it.
        onFaile(action, value);
    }

    @Override
    public void onFinish(Object action) {
        super.onFinish(action);
        switch ((ServiceAction) action) {
            case Acion_Rank:
                try {
                    // Both spinners are stopped whichever gesture started the request, since only
                    // one pageNum request is tracked.
                    myRefreshLayout.setRefreshing(false);
                    myRefreshLayout.setLoading(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
