/*
 * Shows one artist's works as a paged list and opens playback when a row is tapped. getInstence
 * stores the artist id in the arguments, setContentView reads it back, and getVideoList sends it
 * along with the page number. initView loads page 1. Pull-to-refresh resets to page 1, and
 * load-more advances pageNum while fewer rows than total are shown. onSuccess clears the rows on
 * page 1 and appends on later pages, and both failure paths step pageNum back so that the failed
 * page is asked for again.
 */
package com.obnetia.juer.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.CommentAction;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.adapter.abslistview.CommonAdapter;
import com.obnetia.juer.adapter.abslistview.ViewHolder;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.model.ResultBean;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.MyRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainWorksFragment extends BaseFragment {

    /**
     * The single list given to the adapter; onSuccess changes it in place and then calls
     * notifyDataSetChanged.
     */
    private List<Opera> mVideosData;
    private CommonAdapter<Opera> mVideosAdapter;
    private ListView vl_videos;
    /**
     * pageNum is the page last requested, starting at 1. total is the row count from the last
     * successful reply, and load-more compares it with mVideosData's size to decide whether to ask
     * for more.
     */
    private int pageNum, total;
    /*下拉刷新的布局实例*/
    private MyRefreshLayout mRefreshLayout;
    private String starringId;


    /**
     * The id travels in the fragment's arguments, which Android restores when the fragment is
     * recreated.
     */
    public static MainWorksFragment getInstence(String artistId) {
        MainWorksFragment fragment = new MainWorksFragment();
        Bundle args = new Bundle();
        args.putString("artistId", artistId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before inflating, so starringId is already set by the time initView calls
        // getVideoList.
        if (getArguments() != null) {
            starringId = getArguments().getString("artistId");
        }
        return inflater.inflate(R.layout.fragment_main_works, container, false);
    }

    @Override
    public void initView(View rootView) {
        mRefreshLayout = (MyRefreshLayout) rootView
                .findViewById(R.id.mSwipeRefreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.red);
        mRefreshLayout.setMode(MyRefreshLayout.Mode_both);
        mRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The indicators are hidden after 1500 ms whether or not the reply has
                        // arrived; onSuccess hides them as well.
                        pageNum = 1;
                        getVideoList(pageNum);
                        mRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mRefreshLayout.setLoading(false);
                                mRefreshLayout.setRefreshing(false);
                            }
                        }, 1500);

                    }
                });
        mRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Example: with 20 rows shown and total 45, the next page is requested; at 45 of
                // 45 no request is sent and only the indicators are hidden.
                pageNum++;
                if (mVideosData.size() < total) {
                    getVideoList(pageNum);
                } else {
                    mRefreshLayout.setRefreshing(false);
                    mRefreshLayout.setLoading(false);
                }
            }
        });
        // Created before initAdapter so that the adapter is built over this list.
        mVideosData = new ArrayList<>();
        ((TextView) rootView.findViewById(R.id.tv_videos)).setText("戏剧作品");
        vl_videos = (ListView) rootView.findViewById(R.id.vl_videos);
        initAdapter();
        pageNum = 1;
        getVideoList(pageNum);
    }


    private void initAdapter() {
        // Built only once; later calls just bind the existing adapter to the ListView.
        if (mVideosAdapter == null) {
            mVideosAdapter = new CommonAdapter<Opera>(getContext().getApplicationContext(),
                    R.layout.item_videos_peopleinfo, mVideosData) {
                @Override
                public void convert(ViewHolder helper, final Opera item, int poz) {
                    String name = item.getName();

                    helper.setImageByUrl(R.id.img_item, item.getStandardPic());
                    // The view-count label appears only for works that have a showtime, and its
                    // text is the view count, not the time.
                    if (item.getShowTime() == null) {
                        helper.setVisibility(R.id.tv_times_look_item, View.GONE);
                    } else {
                        helper.setVisibility(R.id.tv_times_look_item, View.VISIBLE);
                        try {
                            Long.parseLong(item.getShowTime());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        helper.setText(R.id.tv_times_look_item, item.getViewCount());
                    }
                    helper.setText(R.id.tv_name_video_item, name);
                    helper.setText(R.id.tv_state_video_item, item.getDescription());
                    // The listener is set again on every bind, so a recycled row always opens the
                    // work it now shows.
                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //播放视频逻辑
                            Utils.playVidoSimilar(MainWorksFragment.this.getContext(), item.getData().getVideoId() + "",
                                    item.getName(), item.getCategoryId(), item.getAlbumId() + "");
                        }
                    });
                }
            };

        }
        vl_videos.setAdapter(mVideosAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onSuccess(Object action, Object value) {
        String jsonString = value.toString();
        // A reply that arrives after the fragment has left its activity is dropped before anything
        // touches the views.
        if (getActivity() == null) {
            return;
        }
        super.onSuccess(action, value);
        switch ((CommentAction) action) {
            case Action_GetVideo_MainWork:
                mRefreshLayout.setLoading(false);
                mRefreshLayout.setRefreshing(false);
                try {
                    Gson gson = new Gson();
                    ResultBean<List<Opera>> resultBean = gson.fromJson(jsonString, new TypeToken<ResultBean<List<Opera>>>() {
                    }.getType());

                    // A null data list leaves the rows and total unchanged; only the indicators
                    // are hidden.
                    List<Opera> works = resultBean.data;
                    if (works != null) {
                        // Page 1 replaces the rows, which covers pull-to-refresh; later pages are
                        // appended.
                        if (pageNum == 1) {
                            mVideosData.clear();
                        }

                        mVideosData.addAll(works);
                        total = resultBean.total;
                        mVideosAdapter.notifyDataSetChanged();     // 通知adapter数据修改
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A page that fails to parse is asked for again by the next load-more.
                    if (pageNum > 1) {
                        pageNum--;
                    }
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onFaile(Object action, Object value) {
        super.onFaile(action, value);
        // A failed load-more keeps the list as it is, and the same page is asked for next time.
        if (pageNum > 1) {
            pageNum--;
        }
        mRefreshLayout.setLoading(false);
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onException(Object action, Object value) {
        super.onException(action, value);
        // Taken as a failed load, as onFaile takes it.
        onFaile(action, value);
    }

    /**
     * The CommentAction given here comes back as the action that onSuccess switches on.
     */
    public void getVideoList(int page) {
        Map<String, String> params = UrlTool.getMapParams(
                "terminal", "3",
                Constants.STARRING_ID, starringId,
                "pageNum", "" + page);
        SendActtionTool.get(Constants.URL_GET_VIDEO_MAIN_WORK, ServiceAction.Action_MAINWORK,
                CommentAction.Action_GetVideo_MainWork, this, params);
    }


}
