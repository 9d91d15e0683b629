/*
 * Shows a leaderboard of RankBean entries fetched from the server: the first three go into a
 * header with three clickable slots, and the rest fill a ListView through a CommonAdapter.
 * findViewById wires the views and sends the first request, and both the list's pull-to-refresh
 * and the empty-state layout repeat the same request. The reply arrives in onSuccess, which parses
 * the data array with Gson and hands it to initDatas; onFinish stops both refresh spinners. Header
 * slots and list rows open the chosen entry's work page through initIntent, and the share icon
 * shares one of three preset messages.
 */
package com.obnetia.juer.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.adapter.abslistview.CommonAdapter;
import com.obnetia.juer.adapter.abslistview.ViewHolder;
import com.obnetia.juer.model.RankBean;
import com.obnetia.juer.tool.BitmapTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.RandomUtil;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.MyRefreshLayout;
import com.obnetia.juer.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RankActivity extends BaseActivity {

    /**
     * Backed by datas, so rows are updated by changing that list's contents and then calling
     * notifyDataSetChanged.
     */
    private CommonAdapter mAdapter;
    private MyRefreshLayout refreshLayout;

    private List<RankBean> datas;
    private ListView listView;
    private LinearLayout linearLayout1, linearLayout2, linearLayout3;
    private View headView;
    private ImageView img_share;
    /**
     * Entries currently shown in the header slots; each stays null until its slot is first filled,
     * and onClick does nothing for a slot whose field is null.
     */
    private RankBean rank1, rank2, rank3;
    /**
     * Hidden once a reply with at least one entry arrives; it has its own refresh listener, so the
     * user can retry from it.
     */
    private SwipeRefreshLayout empty_view;
    /**
     * Preset share messages; the share button picks one by a random index.
     */
    private String[] shareContent;

    public RankActivity() {
        shareContent =  new String[] {
                "要签名的赶紧啦！未来的戏曲界新星正在冉冉升起！！!",
                "WTF！！！TA竟然也能挤进前三，那我分分钟就拿第一啦!",
                "天啦噜！我竟然是第一，赶紧掐我一下看是不是在做梦！！！"
        };
    }

    @Override
    public void setContentView(Bundle savedInstanceState) {
        // Inflates the leaderboard layout; every lookup in findViewById depends on the IDs it
        // defines.
        setContentView(R.layout.activity_rank);
    }

    @Override
    public void findViewById() {
        empty_view = (SwipeRefreshLayout) findViewById(R.id.empty_view);
        img_share = (ImageView) findViewById(R.id.iv_rank_share);
        img_share.setOnClickListener(this);
        refreshLayout = (MyRefreshLayout) findViewById(R.id.layout_refresh);
        listView = (ListView) findViewById(R.id.listview);
        // Created before the adapter, so the adapter and initList work on the same list instance.
        datas = new ArrayList<>();
        mAdapter = new CommonAdapter<RankBean>(this, R.layout.item_rank, datas) {


            @Override
            public void convert(ViewHolder helper, RankBean item,int poz) {

                RoundAngleImageView img = (RoundAngleImageView) helper.getView(R.id.roundimg_item);
                BitmapTool.getInstance().display(img,item.getFaceUrl());
                // the first three entries are shown in the header, so list rows start at rank 4
                helper.setText(R.id.tv_xuhao, ""+(helper.getItemPosition()+4));
                helper.setText(R.id.tv_name_item, item.getUserName());
                helper.setText(R.id.tv_sign_item, item.getTitle());
                helper.setText(R.id.tv_has_focous, "" + item.getViewCount());
            }

        };
        //系统下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHotDataList();
            }
        });
        findViewById(R.id.img_back).setOnClickListener(this);
        // The header is inflated without a parent and added before setAdapter, which older
        // platform versions require; it scrolls with the rows and takes ListView position 0.
        headView = getLayoutInflater().inflate(R.layout.head_phb, null);
        linearLayout1 = (LinearLayout) headView.findViewById(R.id.layout_first);
        linearLayout2 = (LinearLayout) headView.findViewById(R.id.layout_second);
        linearLayout3 = (LinearLayout) headView.findViewById(R.id.layout_third);
        linearLayout1.setOnClickListener(this);
        linearLayout2.setOnClickListener(this);
        linearLayout3.setOnClickListener(this);
        listView.addHeaderView(headView);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // An out-of-range position, such as a tap on the header itself (position 0 gives
                // index -1), throws inside the try and leaves rankbean null, so nothing opens.
                RankBean rankbean = null;
                try {
                    // position 0 is the header view
                    rankbean = datas.get(position - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if ( rankbean != null ) {
                    initIntent(rankbean);
                }
            }
        });
        // Loads the leaderboard once on creation; the result arrives later in onSuccess.
        getHotDataList();
        empty_view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHotDataList();
            }
        });
    }



    /*****
     * 热门榜列表数据源
     */
    private void getHotDataList() {
        // Passes this activity as the callback and Acion_Rank as the action tag, which onSuccess
        // switches on to recognise this reply.
        SendActtionTool.get(Constants.UserParams.URL_Rank,RankActivity.this,ServiceAction.Acion_Rank,this);
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            //第二名
            case R.id.layout_second:
                if ( rank2 != null ) {
                    initIntent(rank2);
                }
                break;
            //第一名
            case R.id.layout_first:
                if ( rank1 != null ) {
                    initIntent(rank1);
                }
                break;
            //第三名
            case R.id.layout_third:
                if ( rank3 != null ) {
                    initIntent(rank3);
                }
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.iv_rank_share:
                // The bound passed to RandomUtil is the array length minus one, so with three
                // messages it is called with 2.
                int index = RandomUtil.getRandomInt(shareContent.length - 1);
                Utils.shareTo(this,"名角儿",shareContent[index], Constants.URL_Rank_Share,"");
                break;
        }
    }

    @Override
    public void onSuccess(Object action, Object value) {
        super.onSuccess(action, value);
        switch ((ServiceAction) action) {
            case Acion_Rank:
                // Stops the list's spinner as soon as the reply arrives; onFinish stops it again
                // along with the empty view's spinner.
                refreshLayout.setRefreshing(false);
                LogUtils.d("onSuccess"+"--value---"+value.toString());
                try {
                    // The response's data field holds a JSON array string, which is parsed into
                    // List<RankBean> through a TypeToken because the element type is erased at
                    // runtime. A missing field, a value that is not a JSONObject, or malformed
                    // JSON ends up in the catch and leaves the screen unchanged.
                    List<RankBean> tempList = new Gson().fromJson(((JSONObject) value).getString("data"),
                            new TypeToken<List<RankBean>>() {    }.getType());
                    // An empty reply leaves the empty view as it is; a non-empty one hides it.
                    if (tempList.size() != 0) {
                        empty_view.setVisibility(View.GONE);
                    }
                    initDatas(tempList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;



        }
    }

    @Override
    public void onFinish(Object action) {
        // Stops both spinners, including the empty view's, which onSuccess does not touch.
        super.onFinish(action);
        refreshLayout.setRefreshing(false);
        empty_view.setRefreshing(false);
    }

    /**
     * Splits the result by size. For example, 10 entries put entries 0–2 in the header slots and 7
     * entries in the list, shown as ranks 4–10. With 3 entries or fewer the list is emptied, and
     * with 0 entries all three slots are hidden.
     */
    private void initDatas( List<RankBean> netDatas ) {
        // Math.min keeps the sublist start within bounds: for 2 entries the call is subList(2, 2),
        // an empty list, which clears the rows.
        initList(netDatas.subList(Math.min(3, netDatas.size()), netDatas.size()));
        if (netDatas.size() > 3) {
            linearLayout1.setVisibility(View.VISIBLE);
            linearLayout2.setVisibility(View.VISIBLE);
            linearLayout3.setVisibility(View.VISIBLE);
            initFirstRank(netDatas.get(0),headView);
            initSecondRank(netDatas.get(1),headView);
            initThirdRank(netDatas.get(2),headView);
        }
            else if (netDatas.size() == 1) {
            initFirstRank(netDatas.get(0),headView);
            linearLayout1.setVisibility(View.VISIBLE);
            // With one entry, the second and third slots become INVISIBLE rather than GONE, so
            // they keep their space and the first slot stays in place.
            linearLayout2.setVisibility(View.INVISIBLE);
            linearLayout3.setVisibility(View.INVISIBLE);

        }
            else if (netDatas.size() == 2) {
            initFirstRank(netDatas.get(0),headView);
            initSecondRank(netDatas.get(1),headView);
            linearLayout1.setVisibility(View.VISIBLE);
            linearLayout2.setVisibility(View.VISIBLE);
            linearLayout3.setVisibility(View.INVISIBLE);
        }
            else if (netDatas.size() == 3) {
            linearLayout1.setVisibility(View.VISIBLE);
            linearLayout2.setVisibility(View.VISIBLE);
            linearLayout3.setVisibility(View.VISIBLE);
            initFirstRank(netDatas.get(0),headView);
            initSecondRank(netDatas.get(1),headView);
            initThirdRank(netDatas.get(2),headView);
        } else {
            // No entries: all three slots are hidden but still take up their space in the header.
            linearLayout1.setVisibility(View.INVISIBLE);
            linearLayout2.setVisibility(View.INVISIBLE);
            linearLayout3.setVisibility(View.INVISIBLE);

        }
    }

    private void initFirstRank(RankBean rankBean,View headView) {
        // Stores the entry so a tap on the first slot opens it; the second and third methods do
        // the same for their own slots and IDs.
        rank1 = rankBean;
        RoundAngleImageView img = (RoundAngleImageView) headView.findViewById(R.id.img_yi);
        BitmapTool.getInstance().display(img,rankBean.getFaceUrl());
        ((TextView)headView.findViewById(R.id.tv_rank_yi_name)).setText(rankBean.getUserName());
        ((TextView)headView.findViewById(R.id.tv_rank_yi_song)).setText(rankBean.getTitle());
        ((TextView)headView.findViewById(R.id.tv_rank_yi_sore)).setText(""+rankBean.getViewCount());
    }
    private void initSecondRank(RankBean rankBean,View headView) {
        rank2 = rankBean;
        RoundAngleImageView img = (RoundAngleImageView) headView.findViewById(R.id.img_er);
        BitmapTool.getInstance().display(img,rankBean.getFaceUrl());
        ((TextView)headView.findViewById(R.id.tv_rank_er_name)).setText(rankBean.getUserName());
        ((TextView)headView.findViewById(R.id.tv_rank_er_song)).setText(rankBean.getTitle());
        ((TextView)headView.findViewById(R.id.tv_rank_er_sore)).setText("" + rankBean.getViewCount());
    }
    private void initThirdRank(RankBean rankBean,View headView ){
        rank3 = rankBean;
        RoundAngleImageView img = (RoundAngleImageView) headView.findViewById(R.id.img_san);
        BitmapTool.getInstance().display(img,rankBean.getFaceUrl());
        ((TextView)headView.findViewById(R.id.tv_rank_san_name)).setText(rankBean.getUserName());
        ((TextView)headView.findViewById(R.id.tv_rank_san_song)).setText(rankBean.getTitle());
        ((TextView)headView.findViewById(R.id.tv_rank_san_sore)).setText("" + rankBean.getViewCount() );
    }
    private void initList( List<RankBean> rankBeens) {
        // Cleared and refilled in place because the adapter holds this same list object; assigning
        // a new list would leave the adapter showing the old rows.
        datas.clear();
        datas.addAll(rankBeens);
        mAdapter.notifyDataSetChanged();
    }

    private void initIntent(RankBean bean){
        // Opens the work screen for the entry's ID; both the header slots and the list rows come
        // here.
        Utils.intentToWorkActivity(this,bean.getId());
    }
}
