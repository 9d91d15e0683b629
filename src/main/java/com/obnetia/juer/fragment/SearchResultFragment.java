/*
 * Shows the result of one search: counts of matching videos and accompaniment tracks, up to three
 * of each in lists, and a web page of related material. setResult stores the SearchInfo. onResume
 * binds the views again with initView, then initDatas trims each list, shows or hides each "more"
 * link and section, and builds the adapters. Tapping a video requests its detail over the network,
 * and onSuccess completes the shared model and starts playback. The three "more" links open
 * SearchMoreActivity with the full list or the web address.
 */
package com.obnetia.juer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.CommentAction;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.R;
import com.obnetia.juer.activity.SearchMoreActivity;
import com.obnetia.juer.adapter.abslistview.CommonAdapter;
import com.obnetia.juer.adapter.abslistview.ViewHolder;
import com.obnetia.juer.model.DataInfo;
import com.obnetia.juer.model.FocusPictureModel;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.model.ResultBean;
import com.obnetia.juer.model.SearchInfo;
import com.obnetia.juer.model.VideoPlayInfo;
import com.obnetia.juer.tool.BitmapTool;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.NoScroListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 视频搜索结果界面
 */
public class SearchResultFragment extends BaseFragment {
    /**
     * Bundle keys under which newInstance stores its two strings; onCreate reads them back by the
     * same keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private TextView music_more;//更多音乐
    private TextView video_more;//更多视频
    private TextView ziliao_more;//更多资料
    private WebView mWebView;
    private View parentView;
    //--------------人物信息-----------------
    SearchInfo result;//数据结果
    private TextView viedoNums;//视频数量
    private TextView musicNums;//音乐数量
    TextView resultText; //搜索结果信息
    TextView peopleNameText;//姓名，对应的关键字
    TextView peopleTimeText;//时间
    TextView peopleinfoText;//简介信息
    private TextView musictotal_num;//音乐总数量
    private TextView videototal_num;//视频总数量
    NoScroListView videoListView;//视频搜索结果列表
    private NoScroListView musicListView;//音乐搜索结果列表
    NoScroListView showListView;//演出搜索结果列表
    CommonAdapter<DataInfo> videoAdapter;
    CommonAdapter<DataInfo> musicAdapter;
    RecyclerView recyclerView;
    com.obnetia.juer.adapter.recyclerview.CommonAdapter<String> roundAdapter;
    CommonAdapter<String> showAdapter;
    List<String> likeMeDatas;
    /**
     * The lists the adapters hold. initDatas clears and refills these same objects, so they never
     * hold more than three items.
     */
    List<DataInfo> videoDatas = new ArrayList<>();
    List<DataInfo> musicDatas = new ArrayList<>();
    /**
     * Shared between a tap and its reply: onItemClick sets the id, name and type, and onSuccess
     * adds album and category before playback. So a reply always completes whatever the latest tap
     * wrote.
     */
    private FocusPictureModel model = new FocusPictureModel();
    /**
     * Empty until initDatas runs. The "more material" page receives it as "webUrl", and an empty
     * or null value hides the material section.
     */
    private String webViewUrl = "";//人物详情链接
    private View videoList_layot;
    private ListView webView_layout;

//------------------------人物信息---------------------

    public SearchInfo getResult() {
        return result;
    }

    /**
     * initDatas reads this result on every onResume; while the page is shown (a new search made
     * from it) the page is refilled at once.
     */
    public void setResult(SearchInfo result) {
        this.result = result;
        if (isResumed()) {
            initDatas();
        }
    }

    public static SearchResultFragment newInstance(String param1, String param2) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result, null);
    }

    @Override
    public void initView(View rootView) {
        // Kept so that initDatas, which runs after initView, can look up the other views of the
        // layout.
        parentView = rootView;
        //搜索结果人物信息
        peopleNameText = (TextView) rootView.findViewById(R.id.name_peo);
        peopleTimeText = (TextView) rootView.findViewById(R.id.time_people);
        peopleinfoText = (TextView) rootView.findViewById(R.id.tv_info_people);
        musictotal_num = (TextView) rootView.findViewById(R.id.music_nums);
        videototal_num = (TextView) rootView.findViewById(R.id.video_nums);
        videoListView = (NoScroListView) rootView.findViewById(R.id.vl_videoList);
        musicListView = (NoScroListView) rootView.findViewById(R.id.vl_musicList);
        showListView = (NoScroListView) rootView.findViewById(R.id.vl_shows);
        ziliao_more = (TextView) rootView.findViewById(R.id.ziliao_more);
        video_more = (TextView) rootView.findViewById(R.id.more_video_tv);
        music_more = (TextView) rootView.findViewById(R.id.more_music_tv);
        // All three links are routed to this fragment's onClick, which tells them apart by view
        // id.
        ziliao_more.setOnClickListener(this);
        video_more.setOnClickListener(this);
        music_more.setOnClickListener(this);
    }

    private void initAdapter() {
        // Each call builds new adapters over the same two lists and attaches them again. initDatas
        // calls this on every resume in which either list has items.
        videoAdapter = new CommonAdapter<DataInfo>(getContext(), R.layout.item_videos_peopleinfo, videoDatas) {
            @Override
            protected void convert(ViewHolder viewHolder, DataInfo item, int position) {
                ImageView img = viewHolder.getView(R.id.img_item);
                TextView tv_name = viewHolder.getView(R.id.tv_name_video_item);
                TextView tv_description = viewHolder.getView(R.id.tv_state_video_item);
                TextView tv_viewCount = viewHolder.getView(R.id.tv_times_look_item);
                Glide.with(getActivity()).load(item.getStandardPic()).into(img);
                tv_name.setText(item.getName());
                tv_description.setText(item.getDescription());
                tv_viewCount.setText(item.getViewCount());
            }
        };
        videoListView.setAdapter(videoAdapter);
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes videoDatas, the trimmed list the adapter shows, so the row
                // tapped and the item read match.
                model.setVideoId(videoDatas.get(position).getVideoId());
                model.setName(videoDatas.get(position).getName());
                model.setType("1");
                // The album and category ids are not known yet; onSuccess adds them when the
                // detail reply arrives.
                getVideoDeatil(videoDatas.get(position).getVideoId());
            }
        });
        musicAdapter = new CommonAdapter<DataInfo>(getContext(), R.layout.item_local_record, musicDatas) {
            @Override
            protected void convert(ViewHolder holder, final DataInfo item, int position) {
                String author = item.getStarringName();
                ImageView img = holder.getView(R.id.img_video);
                BitmapTool.getInstance().display(img, item.getSmallImgUrl());
                holder.setText(R.id.text_name, item.getName());
                holder.setText(R.id.text_time, item.getDescription());
                // Long.valueOf parses the length, so whenlong must be a decimal number of seconds;
                // "270" is shown as 4′30″ followed by the singer.
                holder.setText(R.id.text_length, getTime(Long.valueOf(item.getWhenlong())) + "  /  "
                        + author);
                holder.setText(R.id.button_upload, "演唱");
                View view = holder.getView(R.id.button_upload);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies the track's fields into the OperaVideoInfo type that the
                        // sing-along screen is opened with.
                        Opera.OperaVideoInfo info = new Opera.OperaVideoInfo();
                        info.setAudioId(item.getAudioId());
                        info.setName(item.getName());
                        info.setPlayUrl(item.getPlayUrl());
                        info.setWhenlong(item.getWhenlong());
                        info.setStarringName(item.getStarringName());
                        info.setStarringId(item.getStarringId());
                        info.setAccompanyUrl(item.getAccompanyUrl());
                        info.setAlbumId(item.getAlbumId());
                        info.setBigImgUrl(item.getBigImgUrl());
                        info.setSmallImgUrl(item.getSmallImgUrl());
                        info.setLyricUrl(item.getLyricUrl());
                        Utils.intentToFollowMusicActivity(getContext(), info);
                    }
                });
            }
        };
        musicListView.setAdapter(musicAdapter);
    }

    /**
     * @param longTime 时间，单位秒
     * @return 返回计量单位为分 秒的字符串 如4′30″
     */
    private String getTime(long longTime) {
        // Minutes come from integer division and seconds from the remainder, with no zero padding:
        // 270 gives "4′30″", and 65 gives "1′5″".
        String time = "";
        int minite = (int) (longTime / 60);
        int sec = (int) (longTime % 60);
        time = time + minite + "′" + sec + "″";
        LogUtils.d("time==" + time);
        return time;
    }

    /**
     * Fills the page from getResult(). Both lists of the result must be non-null, because their
     * sizes are read without a check.
     */
    private void initDatas() {
        SearchInfo searchInfo = getResult();
        if (searchInfo != null) {
            videoDatas.clear();
            // A list of up to three items is shown whole, and its "more" link turns INVISIBLE,
            // which keeps its space. With 5 videos, only items 0 to 2 are copied and the link is
            // shown.
            if (searchInfo.getVideoList().size() <= 3) {
                videoDatas.addAll(searchInfo.getVideoList());
                video_more.setVisibility(View.INVISIBLE);
            } else {
                video_more.setVisibility(View.VISIBLE);
                for (int i = 0; i < 3; i++) {
                    videoDatas.add(searchInfo.getVideoList().get(i));
                }
            }
            musicDatas.clear();
            if (searchInfo.getMusicList().size() <= 3) {
                musicDatas.addAll(searchInfo.getMusicList());
                music_more.setVisibility(View.INVISIBLE);
            } else {
                music_more.setVisibility(View.VISIBLE);
                for (int i = 0; i < 3; i++) {
                    musicDatas.add(searchInfo.getMusicList().get(i));
                }
            }
            webViewUrl = searchInfo.getStarringDetailUrl();
        } else {
            // No result yet, as on a page the system made anew: there is nothing to show.
            return;
        }

        // The counts show the full list sizes, so 5 videos reads "5" even though only three rows
        // are listed.
        viedoNums = (TextView) parentView.findViewById(R.id.video_nums);
        viedoNums.setText(searchInfo.getVideoList().size() + "");
        musicNums = (TextView) parentView.findViewById(R.id.music_nums);
        musicNums.setText(searchInfo.getMusicList().size() + "");
        //分割线显示与隐藏: 上次结果隐藏的栏目先恢复
        for (int id : new int[]{R.id.music_divider, R.id.about_music_layout, R.id.video_divider,
                R.id.about_video_layout, R.id.about_ziliao_layout, R.id.webview_divider}) {
            parentView.findViewById(id).setVisibility(View.VISIBLE);
        }
        if (searchInfo.getMusicList().size() == 0) {
            parentView.findViewById(R.id.music_divider).setVisibility(View.GONE);
            parentView.findViewById(R.id.about_music_layout).setVisibility(View.GONE);
        }
        if (searchInfo.getVideoList().size() == 0) {
            parentView.findViewById(R.id.video_divider).setVisibility(View.GONE);
            parentView.findViewById(R.id.about_video_layout).setVisibility(View.GONE);
        }
        // TextUtils.isEmpty is true for both null and "", so either value hides the material
        // section.
        if (!TextUtils.isEmpty(webViewUrl)) {
            mWebView = (WebView) parentView.findViewById(R.id.web_view);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.loadUrl(webViewUrl);
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // scrollview和webview都有滚动属性，让父亲scrollview不拦截webview的touch事件
                    ((WebView) v).requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        } else {
            parentView.findViewById(R.id.about_ziliao_layout).setVisibility(View.GONE);
            parentView.findViewById(R.id.webview_divider).setVisibility(View.GONE);
            // With no material link, the video divider is hidden as well, whether or not any
            // videos were found.
            parentView.findViewById(R.id.video_divider).setVisibility(View.GONE);
        }
        // Adapters are built only when at least one trimmed list has items.
        if (videoDatas.size() != 0 || musicDatas.size() != 0) {
            initAdapter();
        }
    }

    //获取视频详情
    private void getVideoDeatil(String videoId) {
        Map<String, String> params = UrlTool.getMapParams(Constants.VIDEO_ID, videoId);
        // An earlier tap's detail, still on its way, would fill model for this one: it is dropped.
        SendActtionTool.cancelTag(this);
        // The reply comes back through onSuccess, tagged with Action_CategoryList.
        SendActtionTool.get(Constants.URL_VIDEO_DETAIL, this, CommentAction.Action_CategoryList, this, params);
    }

    @Override
    public void onSuccess(Object action, Object value) {
        super.onSuccess(action, value);
        switch ((CommentAction) action) {
            case Action_CategoryList:
                Gson gson = new Gson();
                // The reply's text is parsed as a ResultBean wrapping one VideoPlayInfo, and only
                // its album and category ids are used.
                ResultBean<VideoPlayInfo> result = gson.fromJson(value.toString(), new TypeToken<ResultBean<VideoPlayInfo>>() {
                }.getType());
                VideoPlayInfo videoInfo = result.getData();
                model.setAlbumId(videoInfo.getAlbumId());
                model.setCategoryId(videoInfo.getCategoryId());
                // model now carries the id, name and type "1" from the tap, plus the album and
                // category ids from this reply.
                Utils.playMedia(model, getContext());
                break;
        }
    }

    /**
     * 查看更多
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // A page with no result yet (made anew by the system) has nothing more to show.
        if (getResult() == null) {
            return;
        }
        // Only the three "more" links set in initView send clicks here, and each of them fills in
        // its own extras.
        Intent intent = new Intent();
        intent.setClass(getActivity(), SearchMoreActivity.class);
        switch (v.getId()) {
            case R.id.ziliao_more://相关资料更多界面，显示webView数据
                intent.putExtra("webUrl", webViewUrl);
                intent.putExtra("titleName", "相关资料");
                break;
            case R.id.more_video_tv://视频更多
                intent.putExtra("titleName", "相关视频");
                // The full, untrimmed list is passed. The cast works only if the list object
                // itself implements Serializable.
                intent.putExtra("dataList", (Serializable) getResult().getVideoList());
                break;
            case R.id.more_music_tv://音乐更多
                intent.putExtra("titleName", "相关伴奏");
                intent.putExtra("dataList", (Serializable) getResult().getMusicList());
                break;
        }
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from SearchMoreActivity or from playback rebuilds
        // the page from the stored result.
        initView(getView());
        initDatas();
    }
}
