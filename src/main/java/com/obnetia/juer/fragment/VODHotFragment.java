/*
 * Shows a list of Opera items: either the home-page ranking or, when tag is 2, the music of one
 * category. Arguments passed to getInstents choose which. setContentView reads those arguments
 * first. initView then sets up two pull-to-refresh layouts, the list and its adapter, and sends
 * the first request, and both refresh gestures send the same request again. onSuccess parses the
 * reply for its action, replaces the items in mDatas in place, and notifies the adapter. Every
 * row's button carries its Opera, and onClick opens the sing-along screen only for type "3".
 */
package com.obnetia.juer.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.adapter.recyclerview.CommonAdapter;
import com.obnetia.juer.adapter.recyclerview.base.ViewHolder;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.tool.BitmapTool;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.DividerLine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频点播全部，分类标签
 */
public class VODHotFragment extends BaseFragment {
    /**
     * Created in initdatas before initAdapter gives it to the adapter. onSuccess clears and
     * refills this same object, so notifyDataSetChanged sees the new items.
     */
    private List<Opera> mDatas;
    private RecyclerView mRecycleView;
    private CommonAdapter<Opera> mAdapter;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String categoryId;
    private String categoryName;
    private SwipeRefreshLayout swipeRefresh;//刷新加载布局
    /**
     * 2 selects the category request, small images and the type prefix on names. 1 selects big
     * images for the ranking list.
     */
    private int tag;
    private static final String TAG = "Tag";
    private static final String TYPE = "type";
    /**
     * Placed before each row name when tag is 2: a type "A" and a name "B" give "A B".
     */
    private String type;

    /**
     * The category name and id go under ARG_PARAM1 and ARG_PARAM2, and the tag and type go under
     * their own keys.
     */
    public static VODHotFragment getInstents(String categoryName, String categoryId, int tag, String type) {
        VODHotFragment fragment = new VODHotFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, categoryName);
        args.putString(ARG_PARAM2, categoryId);
        args.putInt(TAG, tag);
        args.putString(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read here rather than in onCreate. They must be set before initView,
        // which reads tag and categoryId when it requests data.
        if (getArguments() != null) {
            categoryName = getArguments().getString(ARG_PARAM1);
            categoryId = getArguments().getString(ARG_PARAM2);
            tag = getArguments().getInt(TAG);
            type = getArguments().getString(TYPE);
            if (tag == 2)
                LogUtils.d("--VODHotFragment--onSuccess--value---" + categoryId + "--" + categoryName);
        }
        return inflater.inflate(R.layout.fragment_hot_vod, null);
    }

    /**
     * Wraps the list, while swipeRefresh is the layout for an empty result. Both run the same
     * request when pulled.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void initView(View rootView) {
        //刷新加载
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.hot_swiprefreshlayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.red);
        // Both spinners start at once because initView sends the request straight away; onFinish
        // stops them.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHotDataList();
            }
        });
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.empty_reshresh);
        swipeRefresh.setColorSchemeResources(R.color.red);
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHotDataList();
            }
        });
        // Order matters here: mDatas must exist before the adapter takes it, initUI must find
        // mRecycleView before initAdapter attaches to it, and the adapter must exist before any
        // reply can notify it.
        initdatas();
        initUI(rootView);
        initAdapter();
        getHotDataList();
    }

    private void initdatas() {
        mDatas = new ArrayList<>();
    }

    private void initUI(View rootView) {
        mRecycleView = (RecyclerView) rootView.findViewById(R.id.recyView_hot);
        //添加分隔线
        DividerLine dividerLine = new DividerLine(1);
        dividerLine.setSize(1);
        dividerLine.setColor(getResources().getColor(R.color.tab_bg_line));
        mRecycleView.addItemDecoration(dividerLine);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext().getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(linearLayoutManager);
    }


    private void initAdapter() {
        mAdapter = new CommonAdapter<Opera>(getContext(), R.layout.item_local_record, mDatas) {
            @Override
            protected void convert(ViewHolder holder, Opera item, int position) {
                // Both a missing data object and a missing singer name fall back to "艺术家未知".
                String author = item.getData() != null ? item.getData().getStarringName() : null;
                author = author==null?"艺术家未知":author;
                // A reused row is cleared so it shows nothing of its old item.
                if (item.getData() == null) {
                    LogUtils.d("data==null");
                    // A reused row shows nothing of the item it showed before.
                    Glide.clear(holder.<ImageView>getView(R.id.img_video));
                    holder.setText(R.id.text_name, "");
                    holder.setText(R.id.text_time, "");
                    holder.setText(R.id.text_length, "");
                } else {
                    ImageView img = holder.getView(R.id.img_video);
                    if (tag == 1) {
                        BitmapTool.getInstance().display(img, item.getData().getBigImgUrl());
                        holder.setText(R.id.text_name, item.getName());
                        holder.setText(R.id.text_time, item.getDescription());
                        // whenlong is parsed as a decimal count of seconds: "185" gives 3′5″, then
                        // " / " and the singer.
                        holder.setText(R.id.text_length, getTime(Long.valueOf(item.getData().getWhenlong())) + "  /  "
                                + author);
                    } else if (tag == 2) {
                        BitmapTool.getInstance().display(img, item.getData().getSmallImgUrl());
                        holder.setText(R.id.text_name, type + " " + item.getName());
                        holder.setText(R.id.text_time, item.getDescription());
                        holder.setText(R.id.text_length, getTime(Long.valueOf(item.getData().getWhenlong())) + "  /  "
                                + author);
                    }
                }
                TextView button = holder.getView(R.id.button_upload);
                button.setText("演唱");
                // One listener serves all rows, so the button carries its own item as its tag for
                // onClick to read back.
                button.setTag(item);
                button.setOnClickListener(VODHotFragment.this);
            }
        };
        mRecycleView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_upload:
                Opera opera = (Opera) v.getTag();
                LogUtils.d("type===" + opera.getType());
                // Only type "3" carries the data the sing-along screen is opened with; any other
                // type shows a toast.
                if ("3".equals(opera.getType()))//3是伴奏，跳到伴唱界面
                    Utils.intentToFollowMusicActivity(getContext(), opera.getData());
                else
                    Utils.toast("没有伴唱");
                LogUtils.d("opera.namename=" + opera.getName());
                break;
        }
    }

    /**
     * 获取列表数据
     */
    private void getHotDataList() {
        // Each branch has its own action, so onSuccess can tell the category reply from the
        // ranking reply.
        if (tag == 2) {
            Map<String, String> params = UrlTool.getMapParams("categoryId", categoryId, "terminal", "3");
            SendActtionTool.get(Constants.URL_QUeryMusicByCategory, this, ServiceAction.Action_VideoType, this, params);
        } else {
            Map<String, String> params = UrlTool.getMapParams("type", "7", "terminal", "3");
            SendActtionTool.get(Constants.URL_HOMEPAGE, this, ServiceAction.Acion_Rank, this, params);
        }
    }

    /**
     * @param longTime 时间，单位秒
     * @return 返回计量单位为分 秒的字符串 如4′30″
     */
    private String getTime(long longTime) {
        // Integer division gives the minutes and the remainder gives unpadded seconds: 185 gives
        // "3′5″".
        String time = "";
        int minite = (int) (longTime / 60);
        int sec = (int) (longTime % 60);
        time = time + minite + "′" + sec + "″";
        LogUtils.d("time==" + time);
        return time;
    }

    @Override
    public void onSuccess(Object action, Object value) {
        super.onSuccess(action, value);
        switch ((ServiceAction) action) {
            case Acion_Rank://首页列表
                LogUtils.d("onSuccess--value---" + value.toString());
                try {
                    JSONObject jo = (JSONObject) value;
                    Gson gson = new Gson();
                    // In the ranking reply, the items are a JSON array inside data, under "opera";
                    // Gson turns its text into Opera objects.
                    JSONObject obj = jo.getJSONObject("data");
                    String s = obj.getString("opera");
                    List<Opera> dataList = gson.fromJson(s, new TypeToken<List<Opera>>() {
                    }.getType());
                    mDatas.clear();
                    mDatas.addAll(dataList);
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case Action_VideoType://分类列表

                try {
                    JSONObject jo = (JSONObject) value;
                    Gson gson = new Gson();
                    // In the category reply, data itself is the array of items.
                    String s = jo.getString("data");
                    List<Opera> dataList = gson.fromJson(s, new TypeToken<List<Opera>>() {
                    }.getType());
                    // An empty category hides the list and shows the empty-state layout, which
                    // also offers pull-to-refresh; a reply with items shows the list again.
                    if (dataList.size() == 0) {
                        mRecycleView.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.VISIBLE);
                    } else {
                        mRecycleView.setVisibility(View.VISIBLE);
                        swipeRefresh.setVisibility(View.GONE);
                    }
                    mDatas.clear();
                    mDatas.addAll(dataList);
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFinish(Object action) {
        super.onFinish(action);
        // Both spinners are stopped, whichever layout is visible.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onFaile(Object action, Object value) {
        super.onFaile(action, value);
        // The text of the failure value is shown to the user as a toast.
        Utils.toast(getContext(), value.toString());
    }

    @Override
    public void onException(Object action, Object value) {
        super.onException(action, value);
    }
}
