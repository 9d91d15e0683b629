/*
 * Shows a list of live shows fetched from the home-page endpoint, marks each row as counting down,
 * in progress or ended, and plays a row's media when it is tapped. getUrlData starts each load,
 * from firstShow or from pull-to-refresh. onSuccess keeps the new list and saves the raw reply,
 * while onFaile and onException rebuild the list from that saved reply. Every list replacement
 * goes through initAdapter, which clears the countdown registry and binds a fresh adapter. A
 * one-second CountDownTimer, started on resume or when the page is shown and cancelled on pause or
 * when hidden, calls updateShowText to rewrite the registered countdown views.
 */
package com.obnetia.juer.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.CommonListener;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.adapter.abslistview.CommonAdapter;
import com.obnetia.juer.adapter.abslistview.ViewHolder;
import com.obnetia.juer.model.DataInfo;
import com.obnetia.juer.model.FocusPictureModel;
import com.obnetia.juer.model.HomeData;
import com.obnetia.juer.model.ResultBean;
import com.obnetia.juer.tool.BitmapTool;
import com.obnetia.juer.tool.TimeTool;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.PreferencesUtils;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.MyRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveListFragment extends BaseFragment
        implements ViewPager.OnPageChangeListener, CommonListener {

    private MyRefreshLayout mRefreshLayout;
    private ListView mListView;
    /**
     * Replaced by initAdapter each time a list arrives; null until initAdapter first runs.
     */
    private CommonAdapter<FocusPictureModel<DataInfo>> mAdapter;
    /**
     * These four arrays are keyed by list position and hold the countdown TextViews of rows whose
     * show has not started. updateShowText walks them on every tick. A row bound again leaves its
     * old position, and a new list starts them empty.
     */
    private SparseArray<TextView> dayArray = new SparseArray<>();
    private SparseArray<TextView> miniArray = new SparseArray<>();
    private SparseArray<TextView> hourArray = new SparseArray<>();
    private SparseArray<TextView> secArray = new SparseArray<>();
    /**
     * Rows in display order. The click handler and updateShowText both index into it by list
     * position. Each load replaces this list rather than changing it, and always passes through
     * initAdapter.
     */
    private List<FocusPictureModel<DataInfo>> indexList = new ArrayList<>();

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_livelist, container, false);
    }

    /**
     * Set to run for Long.MAX_VALUE milliseconds, so it works as an endless ticker that fires
     * every 1000 ms; onFinish has nothing to do.
     */
    private CountDownTimer timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            updateShowText();
        }

        @Override
        public void onFinish() {

        }
    };

    @Override
    public void initView(View rootView) {
        initRefreshAndLisnter(rootView);
    }

    /**
     * Public entry that runs the first load; initView only wires the views and does not request
     * data itself.
     */
    public void firstShow() {
        LogUtils.d("firstShow");
        getUrlData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.d("isVisibleToUser===" + isVisibleToUser);
        if (timer != null) {
            if (isVisibleToUser) {
                timer.cancel();
                timer.start();
            } else {
                timer.cancel();
            }
        }
    }

    /**
     * 初始化下拉刷新控件
     */
    private void initRefreshAndLisnter(View rootView) {
        mRefreshLayout = (MyRefreshLayout) rootView.findViewById(R.id.srl_chats);
        mListView = (ListView) rootView.findViewById(R.id.lv_chats);
        // mAdapter is still null at this point; initAdapter sets a real adapter on this ListView
        // once a list arrives.
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes indexList directly, which lines up with the rows because the
                // adapter is built over that same list.
                FocusPictureModel<DataInfo> model = indexList.get(position);
                if (model == null) {
                    return;
                }
                Utils.playMedia(model, getContext());
            }
        });
        mRefreshLayout.setColorSchemeResources(R.color.red);
        // Pull-to-refresh loads the list again (onFinish hides the spinner). The list is not
        // paged, so load-more only hides its indicator after a fixed delay.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUrlData();
            }
        });
        mRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mRefreshLayout.postDelayed(new Runnable() {
                    public void run() {
                        mRefreshLayout.setLoading(false);
                    }
                }, 1500);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    private void initAdapter() {
        dayArray.clear();
        hourArray.clear();
        miniArray.clear();
        secArray.clear();
        // A new adapter over the current indexList. It is handed to the ListView at the end, so
        // every row is bound again from scratch.
        mAdapter = new CommonAdapter<FocusPictureModel<DataInfo>>(getActivity(), R.layout.item_fragment_chats_live, indexList) {
            @Override
            public void convert(ViewHolder helper, FocusPictureModel<DataInfo> item, int poz) {
                // Title, subtitle and image are set only when name, description and picture are
                // all present.
                if (item.getName() == null || item.getDescription() == null || item.getStandardPic() == null) {
                    // 标题或副标题或图片为空的情况
                } else {
                    helper.setText(R.id.tv_name_video, item.getName());
                    helper.setText(R.id.tv_state_item, item.getDescription());
                    ImageView img = (ImageView) helper.getView(R.id.img_bg_item);
                    BitmapTool.getInstance().display(img, item.getStandardPic());
                }
                final TextView tv_day = (TextView) helper.getView(R.id.tv_day_left);
                final TextView tv_hour = (TextView) helper.getView(R.id.tv_hour_left);
                final TextView tv_minite = (TextView) helper.getView(R.id.tv_minite_left);
                final TextView tv_second = (TextView) helper.getView(R.id.tv_second_left);
                final TextView tv_day_state = (TextView) helper.getView(R.id.tv_day_state);
                final TextView tv_hour_state = (TextView) helper.getView(R.id.tv_hour_state);
                final TextView tv_minite_state = (TextView) helper.getView(R.id.tv_minite_state);
                final TextView tv_second_state = (TextView) helper.getView(R.id.tv_second_state);
                // A recycled row stops counting for the position it showed before.
                int old = dayArray.indexOfValue(tv_day);
                if (old >= 0) {
                    removeCountdown(dayArray.keyAt(old));
                }
                LogUtils.d("item.getShowtime()=" + item.getShowtime() + "system.currentTimeMillis==" + System.currentTimeMillis());
                // showtime and endtime are read as milliseconds and compared with
                // System.currentTimeMillis(). Before showtime the row counts down, strictly
                // between the two it is in progress, and anything else is ended, including a clock
                // exactly equal to showtime. Example: showtime = now + 60000 and endtime = now +
                // 3600000 counts down for a minute, after which updateShowText triggers a rebind
                // that shows it as in progress.
                if (System.currentTimeMillis() < Long.parseLong(item.getShowtime())) {
                    /**
                     * 未开始直播 直播时间是17点 现在是16.5点
                     */
                    Map<String, Integer> map = TimeTool.getTimeCount(Long.valueOf(item.getShowtime()) - System.currentTimeMillis());
                    LogUtils.d("map=" + map);
                    tv_day.setVisibility(View.VISIBLE);
                    LogUtils.d("pozition===" + poz);
                    LogUtils.d("pozition===" + helper.getItemPosition());
                    tv_day_state.setVisibility(View.VISIBLE);
                    tv_hour.setVisibility(View.VISIBLE);
                    tv_hour_state.setVisibility(View.VISIBLE);
                    tv_minite.setVisibility(View.VISIBLE);
                    tv_minite_state.setVisibility(View.VISIBLE);
                    tv_second.setVisibility(View.VISIBLE);
                    tv_second_state.setVisibility(View.VISIBLE);
                    // Each part is padded to two digits, so 5 shows as 05.
                    tv_day.setText(add0IflengthIs1(String.valueOf(map.get("day"))));
                    tv_hour.setText(add0IflengthIs1(String.valueOf(map.get("hour"))));
                    tv_minite.setText(add0IflengthIs1(String.valueOf(map.get("mins"))));
                    tv_second.setText(add0IflengthIs1(String.valueOf(map.get("secs"))));
                    // Registered under the adapter's item position, so that updateShowText can
                    // recompute this row's time from indexList every second.
                    dayArray.put(helper.getItemPosition(), tv_day);
                    hourArray.put(helper.getItemPosition(), tv_hour);
                    miniArray.put(helper.getItemPosition(), tv_minite);
                    secArray.put(helper.getItemPosition(), tv_second);
                } else if (System.currentTimeMillis() > Long.parseLong(item.getShowtime()) && System.currentTimeMillis() < Long.parseLong(item.getEndtime())) {
                    /**
                     * 正在直播 直播时间是17点 要结束是18点
                     */
                    tv_day.setVisibility(View.INVISIBLE);
                    tv_day_state.setVisibility(View.INVISIBLE);
                    tv_hour.setVisibility(View.INVISIBLE);
                    tv_hour_state.setVisibility(View.INVISIBLE);
                    // In this branch the minute view carries the status text, and the other
                    // countdown views are hidden.
                    tv_minite.setText("直播进行中");
                    tv_minite_state.setVisibility(View.INVISIBLE);
                    tv_second.setVisibility(View.INVISIBLE);
                    tv_second_state.setVisibility(View.INVISIBLE);
                } else {
                    /*直播结束*/
                    tv_day.setVisibility(View.INVISIBLE);
                    tv_day_state.setVisibility(View.INVISIBLE);
                    tv_hour.setVisibility(View.INVISIBLE);
                    tv_hour_state.setVisibility(View.INVISIBLE);
                    tv_minite.setText("直播已结束");
                    tv_minite_state.setVisibility(View.INVISIBLE);
                    tv_second.setVisibility(View.INVISIBLE);
                    tv_second_state.setVisibility(View.INVISIBLE);
                }
            }
        };
        mListView.setAdapter(mAdapter);
    }


    /**
     * Splits the absolute gap between the given millisecond time and now into days, hours and
     * minutes. Example: 93,900,000 ms gives 26 hours and 5 minutes, then 1 day and 2 hours, so the
     * result is "1,2,5". Days are split off only above 24 hours, so exactly 24 hours stays
     * "0,24,0". Past and future times give the same text.
     */
    private String getFormatTime(String longTime) {
        long time = Long.valueOf(longTime);
        long currentTime = System.currentTimeMillis();
        long startTime = Math.abs(time - currentTime);
        long longHour = startTime / (60 * 60 * 1000);
        long longMinutes = (startTime - 60 * longHour * 60 * 1000) / (60 * 1000);
        long longDay = 0;
        if (longHour > 24) {
            longDay = longHour / 24;
            longHour = longHour % 24;
        }
        return longDay + "," + longHour + "," + longMinutes;
    }

    /**
     * 来自viewpager的监听
     *
     * @param position
     * @param positionOffset
     * @param positionOffsetPixels
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void getUrlData() {
        // type 4 and terminal 3 are sent as given. The reply comes back to the callbacks below
        // tagged with Action_LiveList, the action onSuccess switches on.
        Map<String, String> map = UrlTool.getMapParams(
                "type", "4",
                "terminal", "3");
        SendActtionTool.get(Constants.URL_HOMEPAGE, this,
                ServiceAction.Action_LiveList,
                this, map);
    }

    @Override
    public void onSuccess(Object action, Object value) {
        super.onSuccess(action, value);
        switch ((ServiceAction) action) {
            case Action_LiveList:
                // The whole reply is parsed into ResultBean<HomeData>, and the rows are HomeData's
                // index list.
                Gson gson = new Gson();
                ResultBean<HomeData> tempData = gson
                        .fromJson(value.toString(), new TypeToken<ResultBean<HomeData>>() {
                        }.getType());
                HomeData homeData = tempData.getData();
                // A reply without the list is taken as a failed one: the cached list shows.
                if (homeData == null || homeData.getIndex() == null) {
                    onFaile(action, value);
                    break;
                }
                // The list is replaced before initAdapter runs, so the new adapter and the cleared
                // countdown registry both refer to it.
                indexList = homeData.getIndex();
                initAdapter();
                // Only a reply that holds the list is saved, so both failure paths can show the
                // last good list received.
                PreferencesUtils.savePreferences(PreferencesUtils.TYPE_LiveList, value.toString());
                break;
        }
    }

    @Override
    public void onFaile(Object action, Object value) {
        super.onFaile(action, value);
        // Falls back to the last reply that onSuccess saved, and this path also serves onSuccess
        // when a reply lacks the list. When nothing has been saved yet, the screen keeps whatever
        // it already shows.
        String cacheData = PreferencesUtils.getPreferences(PreferencesUtils.TYPE_LiveList);
        if (!TextUtils.isEmpty(cacheData)) {
            Gson gson = new Gson();
            ResultBean<HomeData> tempData = gson
                    .fromJson(cacheData.toString(), new TypeToken<ResultBean<HomeData>>() {
                    }.getType());
            HomeData homeData = tempData.getData();
            indexList = homeData.getIndex();
            initAdapter();
        }
    }

    @Override
    public void onException(Object action, Object value) {
        // Same cache fallback as onFaile, for requests that ended in an exception.
        super.onException(action, value);
        String cacheData = PreferencesUtils.getPreferences(PreferencesUtils.TYPE_LiveList);
        if (!TextUtils.isEmpty(cacheData)) {
            Gson gson = new Gson();
            ResultBean<HomeData> tempData = gson
                    .fromJson(cacheData.toString(), new TypeToken<ResultBean<HomeData>>() {
                    }.getType());
            HomeData homeData = tempData.getData();
            indexList = homeData.getIndex();
            initAdapter();
        }
    }

    @Override
    public void onFinish(Object action) {
        super.onFinish(action);
        // Hides the pull-to-refresh spinner once the request has finished.
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * 由计时器每秒调用 更新各item的倒计时的时间
     */
    public void updateShowText() {
        // Keys are positions in the indexList the arrays were filled from. initAdapter clears the
        // arrays whenever that list is replaced, so indexList.get(pozition) refers to the row that
        // registered the views.
        for (int i = 0; i < dayArray.size(); i++) {
            int pozition = dayArray.keyAt(i);
            // 得到每一个item对应的区域（showday showhour showminute showseconds）
            TextView text_day = null, text_hour = null, text_mini = null, text_sec = null;
            if (dayArray.get(pozition) != null) {
                text_day = dayArray.get(pozition);
            }
            if (hourArray.get(pozition) != null) {
                text_hour = hourArray.get(pozition);
            }
            if (miniArray.get(pozition) != null) {
                text_mini = miniArray.get(pozition);
            }
            if (secArray.get(pozition) != null) {
                text_sec = secArray.get(pozition);
            }
            text_day.setVisibility(View.VISIBLE);
            text_hour.setVisibility(View.VISIBLE);
            text_mini.setVisibility(View.VISIBLE);
            text_sec.setVisibility(View.VISIBLE);
            if (text_day != null && text_hour != null && text_mini != null && text_sec != null) {
                // 如果区域不为空 更新每个区域的值; once the show has started the rows are bound
                // again, which shows it as in progress.
                long left = Long.valueOf(indexList.get(pozition).getShowtime()) - System.currentTimeMillis();
                // Example: showtime 5000 and a clock of 6000 give left = -1000, so the row leaves
                // the registry and the rebind shows it as in progress. Returning ends this tick,
                // because removing keys shifts the indexes that keyAt walks. Any other rows are
                // updated on the next tick.
                if (left <= 0) {
                    removeCountdown(pozition);
                    mAdapter.notifyDataSetChanged();
                    return;
                }
                Map<String, Integer> map = TimeTool.getTimeCount(left);
                if (text_day != null && text_hour != null && text_mini != null && text_sec != null) {
                    text_day.setText(add0IflengthIs1("" + String.valueOf(map.get("day"))));
                    text_hour.setText(add0IflengthIs1("" + String.valueOf(map.get("hour"))));
                    text_mini.setText(add0IflengthIs1("" + String.valueOf(map.get("mins"))));
                    text_sec.setText(add0IflengthIs1("" + String.valueOf(map.get("secs"))));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancel first, so that a timer that is already running is restarted rather than started
        // twice.
        if (timer != null) {
            timer.cancel();
            timer.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once the timer is dropped, the null checks in onResume, onPause and setUserVisibleHint
        // skip it.
        if (timer != null) {
            timer = null;
        }
    }

    /**
     * Removes one position from all four arrays together, because updateShowText walks dayArray's
     * keys and reads the other three arrays by the same key.
     */
    private void removeCountdown(int pozition) {
        dayArray.remove(pozition);
        hourArray.remove(pozition);
        miniArray.remove(pozition);
        secArray.remove(pozition);
    }

    /**
     * Left-pads with zeros to at least two characters: "7" becomes "07", while "12" and "123" are
     * returned unchanged.
     */
    private String add0IflengthIs1(String text) {
        while (text.length() < 2) {
            text = "0" + text;
        }
        return text;
    }

}
