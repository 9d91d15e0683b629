/*
 * Shows a home feed: a looping banner pager of headline items above a list of mixed media rows,
 * both filled from one homepage request. initView registers a connectivity receiver, builds the
 * multi-type adapter and the refresh layout, and then sends the request. A successful reply is
 * parsed with Gson into the banner list topDatas and the row list dataList, and its raw JSON is
 * cached in preferences so that a failed request can rebuild the screen from it. One
 * CountDownTimer ticks every second while the fragment is resumed or visible: every third tick it
 * advances the banner, and each tick it refreshes the countdowns of live shows that have not
 * started. Those countdown views sit in four SparseArrays keyed by list position, which
 * LiveItem.convert fills and updateList clears whenever the list is replaced.
 */
package com.obnetia.juer.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.activity.FmActivity;
import com.obnetia.juer.activity.ImagePreviewActivity;
import com.obnetia.juer.activity.SearchActivity;
import com.obnetia.juer.adapter.abslistview.CommonAdapter;
import com.obnetia.juer.adapter.abslistview.MultiItemTypeAdapter;
import com.obnetia.juer.adapter.abslistview.ViewHolder;
import com.obnetia.juer.adapter.abslistview.base.ItemViewDelegate;
import com.obnetia.juer.model.DataInfo;
import com.obnetia.juer.model.FocusPictureModel;
import com.obnetia.juer.model.HomeData;
import com.obnetia.juer.model.ResultBean;
import com.obnetia.juer.tool.BitmapTool;
import com.obnetia.juer.tool.NetworkHelper;
import com.obnetia.juer.tool.TimeTool;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.PreferencesUtils;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.MyViewPager;
import com.obnetia.juer.view.NoScroGridView;
import com.obnetia.juer.view.UpToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.ImageNavigator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own page-change listener, so it can fold the pager's huge raw positions back
 * onto the real banner list before passing them to the indicator.
 */
public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    /**
     * Type codes compared with item.getType() in each delegate's isForViewType. 0 and 1 go to
     * VideoItem, 2 to LiveItem, 3 to MusicItem, 4, 5 and 6 to ArticleItem, and 7 to PicItem; a
     * type outside 0 to 7 matches none of the five delegates.
     */
    public static final String Type_Album = "0";
    public static final String Type_Video = "1";
    public static final String Type_Live = "2";
    public static final String Type_Music = "3";
    public static final String Type_People = "4";
    public static final String Type_Ad = "5";
    public static final String Type_Article = "6";
    public static final String Type_Pic = "7";
    private static final String URL = "http://dn-chunyu.qbox.me/fwb/static/images/home/video/video_aboutCY_A.mp4";
    /**
     * Built once in initAdapter over dataList. updateList refills that same list object in place,
     * so the adapter sees new rows without being rebuilt.
     */
    MultiItemTypeAdapter<FocusPictureModel<DataInfo>> mAdapter;
    private List<FocusPictureModel<DataInfo>> dataList = new ArrayList<FocusPictureModel<DataInfo>>();
    /**
     * Inflated in initRefreshAndLisnter from the banner layout. It is added to the list as a
     * header once, and only after a reply that has at least one banner.
     */
    public View headView;
    private ImageView mImgLeft;
    private ImageView mImgRight1;
    private ImageView mImgRight2;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Created on the first initAvdViewPage call; later calls only notify it, which rebuilds every
     * page because getItemPosition returns POSITION_NONE.
     */
    private MyPagerAdapter pagerAdapter;
    private MagicIndicator magic_indicator;
    private ListView mListView;
    /**
     * Registered in initView for connectivity changes and unregistered in onDestroy; the two calls
     * must stay paired.
     */
    private MyReceiver receiver;
    private TextView emptyState;
    private RelativeLayout emptyView;

    public HomeFragment() {
    }

    /**
     * Stores both strings in the argument bundle, so they survive the fragment being recreated;
     * onCreate reads them back.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are null when the fragment is built with the bare constructor rather than
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    private void getUrlData() {
        // Asks the homepage endpoint for type 2 and tags the call Action_FirstPage, the action
        // that the success, exception and finish callbacks below switch on.
        Map<String, String> map = UrlTool.getMapParams("type", "2");
        SendActtionTool.get(Constants.URL_HOMEPAGE, this, ServiceAction.Action_FirstPage, this, map);
    }

    @Override
    public void onSuccess(Object action, Object value) {
        super.onSuccess(action, value);
        ServiceAction mAction = (ServiceAction) action;
        switch (mAction) {
            case Action_FirstPage:
                // A tap on the retry text disables the empty view while the request runs; a reply
                // enables it again and hides it.
                emptyView.setEnabled(true);
                emptyView.setVisibility(View.GONE);
                // The raw JSON is stored only after a successful response that could be read.
                // onUrlError rebuilds the list from this copy when the request fails.
                if (updateList((JSONObject) value)) {
                    savelocalFile(value);
                }
                break;
        }
    }

    @Override
    public void onException(Object action, Object value) {
        super.onException(action, value);
        // A failed request falls back to the reply cached by savelocalFile.
        onUrlError((ServiceAction) action);
    }

    private void onUrlError(ServiceAction mAction) {
        switch (mAction) {
            case Action_FirstPage:
                try {
                    // Raw JSON of the last good reply, written by savelocalFile after a successful
                    // updateList.
                    String pre = PreferencesUtils.getPreferences(PreferencesUtils.TYPE_DATA_HOME);
                    // With no cache yet, for example on a first start without a network, there is
                    // nothing to show. The empty view stays visible and enabled so its text can be
                    // tapped to retry.
                    if (TextUtils.isEmpty(pre)) {
                        emptyView.setEnabled(true);
                        emptyView.setVisibility(View.VISIBLE);
                        return;
                    }
                    emptyView.setVisibility(View.GONE);
                    // The view is hidden before parsing. Text that is not valid JSON lands in the
                    // catch below; text that Gson cannot map makes updateList return false.
                    updateList(new JSONObject(pre));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFaile(Object action, Object value) {
        super.onFaile(action, value);
        // The value is turned into text for the toast, so it must not be null.
        Utils.toast(value.toString());
    }


    @Override
    public void onFinish(Object action) {
        super.onFinish(action);
        ServiceAction mAction = (ServiceAction) action;
        switch (mAction) {
            case Action_FirstPage:
                // Stops the spinner started in initRefreshAndLisnter or by a pull to refresh.
                mRefreshLayout.setRefreshing(false);
                break;
        }
    }

    public void savelocalFile(Object object) {
        // For a JSONObject, toString gives its JSON text, which is exactly what onUrlError parses
        // back with new JSONObject.
        PreferencesUtils.savePreferences(PreferencesUtils.TYPE_DATA_HOME, object.toString());
    }

    /** Shows the reply; false when it could not be read. */
    private boolean updateList(JSONObject fromJson) {
        try {

            // The JSONObject is turned back into text so Gson can map it. The anonymous TypeToken
            // keeps the generic type ResultBean<HomeData>, which a plain class literal would lose.
            // Only JsonSyntaxException is caught, and it leads to a false result.
            ResultBean<HomeData> tempData = new Gson().fromJson(fromJson.toString(), new TypeToken<ResultBean<HomeData>>() {
            }.getType());
            HomeData homeData = tempData.getData();
            List<FocusPictureModel<DataInfo>> indexHead = homeData.getIndexHead();
            // topDatas is refilled in place because MyPagerAdapter and the page callbacks read
            // this same list. initAvdViewPage then updates the indicator's circle count and
            // redraws the pages.
            topDatas.clear();
            topDatas.addAll(indexHead);
            initAvdViewPage(headView);
            List<FocusPictureModel<DataInfo>> index = homeData.getIndex();
            dataList.clear();
            dataList.addAll(index);
            // The rows are bound again for the new list; the old positions count no more.
            dayArray.clear();
            hourArray.clear();
            miniArray.clear();
            secArray.clear();
            if (topDatas.size() > 0) {
                // The header count check keeps a refresh from adding the same header view twice.
                if (mListView.getHeaderViewsCount() == 0) {
                    mListView.addHeaderView(headView);
                }
            }
            // Setting the adapter again after a header may have been added lets ListView wrap it
            // together with its headers.
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            return true;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
            return false;
        }
    }

    @Override
    public void initView(View rootView) {
        receiver = new MyReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(receiver, mFilter);
        mImgLeft = (ImageView) rootView.findViewById(R.id.img_left_title);
        mImgRight1 = (ImageView) rootView.findViewById(R.id.img_right1_title);
        mImgRight2 = (ImageView) rootView.findViewById(R.id.img_right2_title);
        mImgLeft.setOnClickListener(this);
        mImgRight1.setOnClickListener(this);
        mImgRight2.setOnClickListener(this);
        // topDatas must exist before a reply arrives or onAttach calls initAvdViewPage, since both
        // read it.
        topDatas = new ArrayList<FocusPictureModel<DataInfo>>();
        initAdapter();
        initRefreshAndLisnter(rootView);
        // The request goes out last, because its callbacks touch emptyView, mListView,
        // mRefreshLayout and the adapter, which are all set up above.
        getUrlData();
    }

    private void initRefreshAndLisnter(View rootView) {
        emptyView = (RelativeLayout) rootView.findViewById(R.id.empty_view);
        // The empty view starts visible; a reply, or a usable cached copy after a failure, hides
        // it.
        emptyView.setVisibility(View.VISIBLE);
        emptyState = (TextView) rootView.findViewById(R.id.tv_state);
        emptyState.setOnClickListener(this);
        // The first text depends on connectivity right now: 暂无数据 (no data) when a network is
        // available, otherwise 貌似找不到网络 (no network found). MyReceiver keeps it current after that.
        if (NetworkHelper.isNetworkAvailable(getContext())) {
            emptyState.setText("暂无数据");
        } else emptyState.setText("貌似找不到网络");
        mRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_chats);
        mListView = (ListView) rootView.findViewById(R.id.lv_chats);
        // Inflated without a parent, so it can be added later as a list header.
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.top_list_chatsfragment, null, false);
        mRefreshLayout.setColorSchemeResources(R.color.red);
        // The spinner shows for the first request; onFinish turns it off.
        mRefreshLayout.setRefreshing(true);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUrlData();
            }
        });
    }

    private void initAdapter() {
        // The adapter shares dataList, so clearing and refilling that list in updateList is all a
        // refresh needs.
        mAdapter = new MultiItemTypeAdapter<FocusPictureModel<DataInfo>>(getContext(), dataList);
        mAdapter.addItemViewDelegate(new VideoItem());
        mAdapter.addItemViewDelegate(new LiveItem());
        mAdapter.addItemViewDelegate(new ArticleItem());
        mAdapter.addItemViewDelegate(new MusicItem());
        mAdapter.addItemViewDelegate(new PicItem());
    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds. Hours (days counted in) lead only
     * when there are any: 3,725,000 ms gives "1 小时 02 分钟 05 秒", 125,000 ms "02 分钟 05 秒".
     */
    private String formatTime(long ms) {
        int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;
        int dd = hh * 24;

        // ms is a long, so these divisions are done in long even though the unit sizes are ints;
        // one day is 86,400,000 ms, which still fits in an int.
        long day = ms / dd;
        long hour = (ms - day * dd) / hh;
        long minute = (ms - day * dd - hour * hh) / mi;
        long second = (ms - day * dd - hour * hh - minute * mi) / ss;

        String strMinute = minute < 10 ? "0" + minute : "" + minute;//分钟
        String strSecond = second < 10 ? "0" + second : "" + second;//秒
        // Days are folded into the hour count: 90,061,000 ms gives day 1, hour 1, minute 1, second
        // 1, shown as 25 小时 01 分钟 01 秒.
        if (day * 24 + hour > 0) {
            return (day * 24 + hour) + " 小时 " + strMinute + " 分钟 " + strSecond + " 秒";
        }
        return strMinute + " 分钟 " + strSecond + " 秒";
    }

    public void onButtonPressed(Uri uri) {
        // mListener is null before attach and after onDetach, so the call is skipped then.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // On a first attach headView is still null, because it is inflated in initView. Only a
            // later attach, after the view has been built, sets up the banner here.
            if (headView != null) {
                initAvdViewPage(headView);
            }
            // The host activity must implement OnFragmentInteractionListener; otherwise the cast
            // fails and the exception is thrown again with a clearer message.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops onButtonPressed from reaching a detached activity.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_right2_title:
                startActivity(new Intent(getActivity(), FmActivity.class));
                break;
            case R.id.img_right1_title:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.tv_state:
                // The retry text sends the request again and disables the empty view until
                // onSuccess, or the no-cache branch of onUrlError, enables it again.
                getUrlData();
                emptyView.setEnabled(false);
                break;
        }
    }


    //article, ad and people
    public class ArticleItem implements ItemViewDelegate<FocusPictureModel<DataInfo>> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_fragment_chats_artitle;
        }

        @Override
        public boolean isForViewType(FocusPictureModel<DataInfo> item, int position) {
            // Articles, ads and people share one row layout: image, name and description.
            return Type_Article.equals(item.getType()) || Type_Ad.equals(item.getType()) || Type_People.equals(item.getType());
        }

        @Override
        public void convert(ViewHolder holder, final FocusPictureModel<DataInfo> item, int position) {
            ImageView itemImg = holder.getView(R.id.img_bg_item);
            TextView itemName = holder.getView(R.id.tv_name_video);
            TextView itemState = holder.getView(R.id.tv_state_item);
            itemName.setText(item.getName());
            itemState.setText(item.getDescription());
            BitmapTool.getInstance().display(itemImg, item.getStandardPic());
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row hands its own item to Utils.playMedia when tapped.
                    Utils.playMedia(item, getContext());
                }
            });

        }
    }

    //pictures
    public class PicItem implements ItemViewDelegate<FocusPictureModel<DataInfo>> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_fragment_chats_pic;
        }

        @Override
        public boolean isForViewType(FocusPictureModel<DataInfo> item, int position) {
            return Type_Pic.equals(item.getType());
        }

        @Override
        public void convert(ViewHolder holder, final FocusPictureModel<DataInfo> item, int position) {
            TextView itemName = holder.getView(R.id.tv_name_video);
            TextView itemState = holder.getView(R.id.tv_state_item);
            NoScroGridView holderGrid = holder.getView(R.id.grid_item);
            itemName.setText(item.getName());
            itemState.setText(item.getDescription());
            String standardPic = item.getStandardPic();
            // standardPic holds comma-separated picture addresses: "a,b,c" gives three grid cells,
            // and a string with no comma gives one. The list is copied into an ArrayList so it can
            // be put into the intent as a Serializable.
            final List<String> pics = new ArrayList<String>(Arrays.asList(standardPic.split(",")));
            CommonAdapter<String> gridAdapter = new CommonAdapter<String>(getContext(), R.layout.item_grid, pics) {
                @Override
                public void convert(ViewHolder helper, String item, int position) {
                    ImageView img = helper.getView(R.id.img_grid);
                    // The logo is set first, so a recycled cell does not keep its previous picture
                    // while the new one loads.
                    img.setImageResource(R.drawable.logo_juer);
                    BitmapTool.getInstance().display(img, item);
                }
            };
            holderGrid.setAdapter(gridAdapter);
            holderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
                    // The whole picture list and the tapped index go to ImagePreviewActivity under
                    // the keys data and POSOTION, spelled as here.
                    intent.putExtra("data", (Serializable) pics);
                    intent.putExtra("POSOTION", position);
                    startActivity(intent);
                }
            });
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.playMedia(item, getContext());
                }
            });
        }
    }

    //audio
    public class MusicItem implements ItemViewDelegate<FocusPictureModel<DataInfo>> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_fragment_chats_music;
        }

        @Override
        public boolean isForViewType(FocusPictureModel<DataInfo> item, int position) {
            return Type_Music.equals(item.getType());
        }

        @Override
        public void convert(ViewHolder holder, final FocusPictureModel<DataInfo> item, int position) {
            ImageView itemImg = holder.getView(R.id.img_bg_item);
            TextView itemName = holder.getView(R.id.tv_name_video);
            TextView itemState = holder.getView(R.id.tv_state_item);
            ImageView view = holder.getView(R.id.img_name_item);
            TextView musicPeopleName = holder.getView(R.id.tv_name_people_item);
            TextView musicTime = holder.getView(R.id.tv_time_item);
            BitmapTool.getInstance().display(itemImg, item.getStandardPic());
            itemName.setText(item.getName());
            // Unlike the other row types, the description, performer and length come from the
            // nested data object.
            itemState.setText(item.getData().getDescription());
            musicPeopleName.setText(item.getData().getStarringName());
            // whenlong must be a decimal count of seconds. A non-numeric value makes parseLong
            // throw while the row is bound.
            musicTime.setText(formatTime(Long.parseLong(item.getData().getWhenlong()) * 1000));
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.playMedia(item, getContext());
                }
            });
        }
    }

    //live
    public class LiveItem implements ItemViewDelegate<FocusPictureModel<DataInfo>> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_fragment_chats_live;
        }

        @Override
        public boolean isForViewType(FocusPictureModel<DataInfo> item, int position) {
            return Type_Live.equals(item.getType());
        }

        @Override
        public void convert(ViewHolder holder, final FocusPictureModel<DataInfo> item, int position) {
            ImageView itemImg = holder.getView(R.id.img_bg_item);
            TextView itemName = holder.getView(R.id.tv_name_video);
            TextView itemState = holder.getView(R.id.tv_state_item);
            TextView tv_day = holder.getView(R.id.tv_day_left);
            TextView tv_hour = holder.getView(R.id.tv_hour_left);
            TextView tv_second = holder.getView(R.id.tv_second_left);
            TextView tv_minite = holder.getView(R.id.tv_minite_left);
            TextView tv_day_state = holder.getView(R.id.tv_day_state);
            TextView tv_hour_state = holder.getView(R.id.tv_hour_state);
            TextView tv_minite_state = holder.getView(R.id.tv_minite_state);
            TextView tv_second_state = holder.getView(R.id.tv_second_state);
            // A recycled row stops counting for the position it showed before.
            int old = dayArray.indexOfValue(tv_day);
            if (old >= 0) {
                removeCountdown(dayArray.keyAt(old));
            }
            LogUtils.d("item.getShowtime()=" + item.getShowtime() + "system.currentTimeMillis==" + System.currentTimeMillis());
            // showtime and endtime are compared with System.currentTimeMillis, so they are read as
            // milliseconds since the epoch. Before showtime the row counts down and is registered
            // for ticking; between showtime and endtime it shows 直播进行中 (live now); any other time,
            // including a moment exactly equal to showtime, shows 直播已结束 (ended).
            if (System.currentTimeMillis() < Long.parseLong(item.getShowtime())) {
                tv_day_state.setVisibility(View.VISIBLE);
                tv_hour.setVisibility(View.VISIBLE);
                tv_hour_state.setVisibility(View.VISIBLE);
                tv_minite.setVisibility(View.VISIBLE);
                tv_minite_state.setVisibility(View.VISIBLE);
                tv_second.setVisibility(View.VISIBLE);
                tv_second_state.setVisibility(View.VISIBLE);
                // TimeTool.getTimeCount returns the parts under the keys day, hour, mins and secs,
                // and each part is padded to two digits for display.
                Map<String, Integer> map = TimeTool.getTimeCount(Long.valueOf(item.getShowtime()) - System.currentTimeMillis());
                LogUtils.d("map=" + map);
                tv_day.setText(add0IflengthIs1(String.valueOf(map.get("day"))));
                tv_hour.setText(add0IflengthIs1(String.valueOf(map.get("hour"))));
                tv_minite.setText(add0IflengthIs1(String.valueOf(map.get("mins"))));
                tv_second.setText(add0IflengthIs1(String.valueOf(map.get("secs"))));
                // Registering the four views under this position is what makes updateShowText
                // refresh them on each timer tick.
                dayArray.put(position, tv_day);
                hourArray.put(position, tv_hour);
                miniArray.put(position, tv_minite);
                secArray.put(position, tv_second);
            } else if (System.currentTimeMillis() > Long.parseLong(item.getShowtime()) && System.currentTimeMillis() < Long.parseLong(item.getEndtime())) {
                tv_day.setVisibility(View.INVISIBLE);
                tv_day_state.setVisibility(View.INVISIBLE);
                tv_hour.setVisibility(View.INVISIBLE);
                tv_hour_state.setVisibility(View.INVISIBLE);
                // The minute field is reused for the status text; the other fields are hidden.
                tv_minite.setText("直播进行中");
                tv_minite_state.setVisibility(View.INVISIBLE);
                tv_second.setVisibility(View.INVISIBLE);
                tv_second_state.setVisibility(View.INVISIBLE);
            } else {
                tv_day.setVisibility(View.INVISIBLE);
                tv_day_state.setVisibility(View.INVISIBLE);
                tv_hour.setVisibility(View.INVISIBLE);
                tv_hour_state.setVisibility(View.INVISIBLE);
                tv_minite.setText("直播已结束");
                tv_minite_state.setVisibility(View.INVISIBLE);
                tv_second.setVisibility(View.INVISIBLE);
                tv_second_state.setVisibility(View.INVISIBLE);
            }
            itemName.setText(item.getName());
            itemState.setText(item.getDescription());
            BitmapTool.getInstance().display(itemImg, item.getStandardPic());
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.playMedia(item, getContext());
                }
            });

        }
    }

    //video
    public class VideoItem implements ItemViewDelegate<FocusPictureModel<DataInfo>> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_fragment_chats_video;
        }

        @Override
        public boolean isForViewType(FocusPictureModel<DataInfo> item, int position) {
            // Videos and albums share one row layout.
            return Type_Video.equals(item.getType()) || Type_Album.equals(item.getType());
        }

        @Override
        public void convert(ViewHolder holder, final FocusPictureModel<DataInfo> item, int position) {
            ImageView itemImg = holder.getView(R.id.img_bg_item);
            TextView itemName = holder.getView(R.id.tv_name_video);
            TextView itemState = holder.getView(R.id.tv_state_item);
            itemName.setText(item.getName());
            itemState.setText(item.getDescription());
            BitmapTool.getInstance().display(itemImg, item.getStandardPic());
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.playMedia(item, getContext());
                }
            });

        }
    }

    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A huge count makes the banner feel endless. The real page is always position %
            // topDatas.size() here and in the page-change callbacks. No banners, no pages.
            return topDatas.size() == 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager reports Integer.MAX_VALUE pages, so each raw position is folded back onto
            // the real banner list. For example, with 4 banners, position 40001 shows banner 1.
            // topDatas is not empty here, since without banners there are no pages.
            final int pos = position % topDatas.size();
            // The page view is built with the application context.
            ImageView imageView = new ImageView(getActivity().getApplicationContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapTool.getInstance().display(imageView, topDatas.get(pos).getStandardPic());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.playMedia(topDatas.get(pos), getActivity());
                }
            });
            imageView.setBackgroundResource(R.color.blue_green);
            ((ViewPager) container).addView(imageView, 0);
            return imageView;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // After a refresh every page is built again from the new banners.
            return POSITION_NONE;
        }

    }

    /**
     * Holds the MyViewPager from the header, found on the first initAvdViewPage call.
     */
    ViewPager mViewpager;
    private ImageNavigator imageNavigator;
    /**
     * Banner items from the reply's indexHead. It is created in initView and refilled in place by
     * updateList; the pager adapter, page callbacks and timer all read it.
     */
    private ArrayList<FocusPictureModel<DataInfo>> topDatas;

    /**
     * Called from updateList after each parsed reply and from onAttach once headView exists.
     */
    public void initAvdViewPage(View rootView) {
        // The pager, touch handling and indicator are set up only on the first call. Every call
        // sets the indicator's circle count from topDatas and refreshes the adapter.
        if (magic_indicator == null) {
            magic_indicator = (MagicIndicator) rootView.findViewById(R.id.viewGroup);
            mViewpager = (MyViewPager) rootView.findViewById(R.id.viewpager);
            // While a finger drags the banner, pull-to-refresh is switched off so the refresh
            // layout does not take the gesture; lifting or cancelling switches it back on.
            // Returning false leaves the touch to the pager.
            mViewpager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            mRefreshLayout.setEnabled(false);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            mRefreshLayout.setEnabled(true);
                            break;
                    }
                    return false;
                }
            });
            imageNavigator = new ImageNavigator(getContext());
            imageNavigator.setDeselectImageResource(R.drawable.dot_lunbo_white);
            imageNavigator.setSelectImageResource(R.drawable.dot_lunbo_red);
            magic_indicator.setNavigator(imageNavigator);

        }
        imageNavigator.setCircleCount(topDatas.size());
        if (pagerAdapter == null) {
            pagerAdapter = new MyPagerAdapter();
            mViewpager.setAdapter(pagerAdapter);
            mViewpager.addOnPageChangeListener(this);
            // Starting at size times 10000 leaves room to swipe backwards a long way. For example,
            // with 4 banners the pager opens at raw position 40000, which is banner 0.
            mViewpager.setCurrentItem(topDatas.size() * 10000);
        } else {
            // Since getItemPosition returns POSITION_NONE, this notify rebuilds every page from
            // the new banners.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Pages exist only when topDatas is not empty, so the modulo has a non-zero divisor when
        // the pager reports scrolling.
        magic_indicator.onPageScrolled(position % topDatas.size(), positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        magic_indicator.onPageSelected(position % topDatas.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The scroll state has no position, so it is passed on unchanged.
        magic_indicator.onPageScrollStateChanged(state);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Cancelling before starting clears any pending tick, so a restart does not leave two tick
        // chains running.
        super.setUserVisibleHint(isVisibleToUser);
        if (timer != null) {
            if (isVisibleToUser) {
                timer.cancel();
                timer.start();
            } else {
                timer.cancel();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void showToast() {
        UpToast mToast = UpToast.MakeText(getContext(), "minuToast", false);
        mToast.show();
    }

    /**
     * Countdown views of live rows that have not started, keyed by dataList position.
     * LiveItem.convert fills them, removeCountdown drops one position from all four, and
     * updateList clears them for a new list.
     */
    private SparseArray<TextView> dayArray = new SparseArray<TextView>();
    private SparseArray<TextView> miniArray = new SparseArray<TextView>();
    private SparseArray<TextView> hourArray = new SparseArray<TextView>();
    private SparseArray<TextView> secArray = new SparseArray<TextView>();

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps the empty view's retry text in step with connectivity: any active network with
            // a type name counts as connected.
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = conMan.getActiveNetworkInfo();
            if (emptyState != null) {
                if (info != null && !TextUtils.isEmpty(info.getTypeName())) {
                    emptyState.setText("暂无数据");
                } else {
                    emptyState.setText("貌似找不到网络");
                }
            }
        }
    }

    /**
     * Counts timer ticks, so the banner can move on every third one.
     */
    private long index = 0;

    /**
     * With a duration of Long.MAX_VALUE and a 1000 ms interval, the timer ticks once a second and
     * in practice never finishes; onResume and onPause start and stop it.
     */
    private CountDownTimer timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            index += 1;

            // advance the banner every third tick
            if (index % 3 == 0 && mViewpager != null && topDatas != null && topDatas.size() > 0) {
                int i = mViewpager.getCurrentItem();
                mViewpager.setCurrentItem(i + 1);
            }
            // Countdowns are refreshed on every tick, once a second.
            updateShowText();
        }

        @Override
        public void onFinish() {

        }
    };


    @Override
    public void onDestroy() {
        // Pairs with the registration in initView. Nulling the timer makes the later visibility
        // and resume checks skip it; onPause has already cancelled it by this point.
        getContext().unregisterReceiver(receiver);
        timer = null;
        super.onDestroy();
    }

    public void updateShowText() {
        // Walks the registered live rows by index; the key at each index is the dataList position.
        for (int i = 0; i < dayArray.size(); i++) {
            int key = dayArray.keyAt(i);
            TextView text_day = null;
            TextView text_hour = null;
            TextView text_mini = null;
            TextView text_sec = null;
            if (dayArray.get(key) != null) {
                text_day = dayArray.get(key);
            }
            if (hourArray.get(key) != null) {
                text_hour = hourArray.get(key);
            }
            if (miniArray.get(key) != null) {
                text_mini = miniArray.get(key);
            }
            if (secArray.get(key) != null) {
                text_sec = secArray.get(key);
            }
            text_day.setVisibility(View.VISIBLE);
            text_hour.setVisibility(View.VISIBLE);
            text_mini.setVisibility(View.VISIBLE);
            text_sec.setVisibility(View.VISIBLE);
            if (text_day == null || text_hour == null || text_mini == null || text_sec == null)
                continue;
            // key is a dataList position saved in LiveItem.convert. The remaining time is
            // recomputed from that item's showtime on every tick; once it has started the rows are
            // bound again, which shows it as in progress.
            long left = Long.valueOf(dataList.get(key).getShowtime()) - System.currentTimeMillis();
            if (left <= 0) {
                // The loop returns instead of continuing, because removing an entry shifts the
                // SparseArray indices it walks. The full rebind re-registers any rows still
                // counting down, and the others are updated on the next tick.
                removeCountdown(key);
                mAdapter.notifyDataSetChanged();
                return;
            }
            Map<String, Integer> map = TimeTool.getTimeCount(left);
            if (text_day == null || text_hour == null || text_mini == null || text_sec == null) continue;
            // Same two-digit padding as in LiveItem.convert, so a row's fields look the same
            // before and after the first tick.
            text_day.setText(add0IflengthIs1("" + String.valueOf(map.get("day"))));
            text_hour.setText(add0IflengthIs1("" + String.valueOf(map.get("hour"))));
            text_mini.setText(add0IflengthIs1("" + String.valueOf(map.get("mins"))));
            text_sec.setText(add0IflengthIs1("" + String.valueOf(map.get("secs"))));
        }
    }

    /**
     * All four arrays share keys, so a position is removed from every one of them together.
     */
    private void removeCountdown(int key) {
        dayArray.remove(key);
        hourArray.remove(key);
        miniArray.remove(key);
        secArray.remove(key);
    }

    private String add0IflengthIs1(String str) {
        // Left-pads with zeros to at least two characters: "5" becomes "05", "12" stays as it is,
        // and "" becomes "00".
        while (str.length() < 2) {
            str = "0" + str;
        }
        return str;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the timer on resume; onPause cancels it, so no ticks arrive while the fragment
        // is paused.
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
}
