/*
 * Runs a search screen with three lists: hot-search tags fetched from the server, a search history
 * kept as empty files in a cache directory whose names are the queries, and a result list. A
 * search starts from a tapped tag, a tapped history row or a broadcast with action
 * "SearchFragment_for_searStr", and is sent as a GET whose reply reaches onSuccess. onSuccess
 * parses replies with Gson and, for searches, hands the parsed SearchInfo and the query to the
 * ResultClickedListenner. The history list is shared by its adapter, the click handlers and the
 * receiver, and tag taps and the receiver move an entry to the front rather than adding a second
 * copy.
 */
package com.obnetia.juer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.obnetia.juer.model.DataInfo;
import com.obnetia.juer.model.HotSearch;
import com.obnetia.juer.model.ResultBean;
import com.obnetia.juer.model.SearchInfo;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LocalCacheUtil;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.StringUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for its own tag, clear and delete views, and as the callback object
 * passed to SendActtionTool, whose replies arrive in onSuccess.
 */
public class SearchFragment extends BaseFragment
{

    /**
     * Argument keys written by newInstance and read back by onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String                       mParam1;
    private String                       mParam2;

    TagFlowLayout                        mFlowView;
    ListView                             mListView;
    TagAdapter<String>                   mTagAdapter;
    CommonAdapter<String>                mComAdapter;
    LayoutInflater                       mInflater;
    TextView                             mclearText;
    ListView                             mResultLietView;
    /**
     * recomDatas, historyDatas and resultData are the list objects given to the tag, history and
     * result adapters, so code changes these lists in place and then calls the matching notify
     * method.
     */
    List<String>                         recomDatas;
    List<String>                         historyDatas;
    CommonAdapter<DataInfo>              mResultAdapter;
    List<DataInfo>                       resultData;
    /**
     * Substring passed to StringUtils.setInnerTextColor, so it is colored wherever it appears
     * inside a result name.
     */
    String                               tag    = "梅";
    private ForegroundColorSpan          colorSpan;
    ResultClickedListenner               resultChoised;
    LinearLayout                         beforeSearchLayout;
    /**
     * Query of the latest search, set by tag taps, history taps and the receiver, and passed to
     * the listener when a search reply arrives.
     */
    private String                       searchStr = "";
    private MyBroadCastReceiver          myBroadCastReceiver;
    private Context                      context;
    private View                         search_divider;
    private View                         searchHistory_ly;

    public ResultClickedListenner getResultChoised()
    {
        return resultChoised;
    }

    public void setResultChoised(ResultClickedListenner resultChoised)
    {
        this.resultChoised = resultChoised;
    }

    public LinearLayout getBeforeSearchLayout()
    {
        return beforeSearchLayout;
    }

    public static SearchFragment newInstance(String param1, String param2)
    {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment instance.
        myBroadCastReceiver = new MyBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("SearchFragment_for_searStr");
        getContext().registerReceiver(myBroadCastReceiver, filter);
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_search, null);
    }

    @Override
    public void initView(View rootView)
    {
        // Order matters: initUI must come first because the listeners and the history loader use
        // its views, initDDate must precede getSearchHistoryData, which adds to historyDatas, and
        // the hot-search reply handler uses mTagAdapter, which initAdaper creates.
        initUI(rootView);
        initListenner();
        initDDate();
        getSearchHistoryData();
        getHotRecommend();
        initAdaper();
    }

    private void getHotRecommend()
    {
        // The reply comes back to onSuccess under Action_Recomment_Hot.
        SendActtionTool.get(Constants.URL_RECOMMEND_HOT, this, ServiceAction.Action_Recomment_Hot, this);
    }

    private void initDDate()
    {
        recomDatas = new ArrayList<>();
        historyDatas = new ArrayList<>();
        resultData = new ArrayList<>();
    }

    /**
     * Each file name in the history directory is one stored query. The names are sorted by the
     * files' times and added in reverse, newest first. list() returns null when the directory is
     * missing, which is treated like an empty history.
     */
    private void getSearchHistoryData()
    {
        final File searchFile = LocalCacheUtil.searchHistoryPath;
        String[] list = searchFile.list();
        if (list != null && list.length > 0)
        {
            // Sorts oldest first by modification time, e.g. a at 100 and b at 200 gives [a, b],
            // which the reverse loop adds as [b, a].
            Arrays.sort(list, (a, b) -> Long.compare(new File(searchFile, a).lastModified(), new File(searchFile, b).lastModified()));
            mclearText.setVisibility(View.VISIBLE);
            for (int i = list.length - 1; i >= 0; i--)
            {
                historyDatas.add(list[i]);
            }
        } else
        {
            mclearText.setVisibility(View.INVISIBLE);
        }
    }

    private void initListenner()
    {

        try
        {
            mResultLietView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    LogUtils.d("onItemClick;;;;;" + resultData.get(position) + "position===" + position);
                    // Puts the current query at the top of the history list, without touching the
                    // history files.
                    historyDatas.add(0, searchStr);
                    mComAdapter.notifyDataSetChanged();
                    //思考要传递一个什么值给Fragment
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initAdaper()
    {
        colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.hei_7f));
        mInflater = LayoutInflater.from(getActivity());
        // Each tag view keeps its position and text as view tags, so onClick reads the query from
        // tag_data rather than from the adapter.
        mTagAdapter = new TagAdapter<String>(recomDatas)
        {
            @Override
            public View getView(FlowLayout parent, int position, String item)
            {
                View view = mInflater.inflate(R.layout.item_flowlayout_search, parent, false);
                final TextView text = (TextView) view.findViewById(R.id.tv_item);
                text.setText(item);
                text.setTag(R.id.tag_index, position);
                text.setTag(R.id.tag_data, item);
                text.setOnClickListener(SearchFragment.this);
                return view;
            }
        };
        mFlowView.setAdapter(mTagAdapter);
        mComAdapter = new CommonAdapter<String>(getContext(), R.layout.item_lv_search, historyDatas)
        {
            @Override
            public void convert(ViewHolder helper, String item, int poz)
            {
                helper.setText(R.id.tv_item, item);
                ImageView img = (ImageView) helper.getView(R.id.img_clear_search);
                // The delete icon carries its row's text, which onClick uses both to remove the
                // list entry and to find the file.
                img.setTag(R.id.tag_index, helper.getItemPosition());
                img.setTag(R.id.tag_data, item);
                img.setOnClickListener(SearchFragment.this);
            }
        };
        mListView.setAdapter(mComAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A history row runs the search but leaves the list order and the file's time
                // unchanged.
                searchStr = historyDatas.get(position);
                initData(searchStr);
            }
        });
    }

    /**
     * Builds the result adapter over resultData; rows whose name is empty get no setText call and
     * no highlight.
     */
    private void setResultAdapter()
    {
        mResultAdapter = new CommonAdapter<DataInfo>(getContext(), R.layout.item_lv_searchresult, resultData)
        {
            @Override
            protected void convert(ViewHolder viewHolder, DataInfo item, int position)
            {
                TextView text = viewHolder.getView(R.id.tv_item_searchresult);
                if (!TextUtils.isEmpty(item.getName()))
                {
                    text.setText(item.getName());
                    StringUtils.setInnerTextColor(item.getName(), tag, R.color.hei_7f, getContext(), text);
                }
            }
        };
        mResultLietView.setAdapter(mResultAdapter);

    }

    private void initData(String searchStr)
    {
        //TODO 根据输入查询相关内容，待定是否需要几个分类的结果集合类
        getResultDataFromURL(searchStr);
    }

    private void getResultDataFromURL(String searchStr)
    {
        // The query goes in "q", alongside a fixed "terminal" value of "3".
        Map<String, String> params = UrlTool.getMapParams("q", searchStr, "terminal", "3");
        // The reply arrives in onSuccess under Acion_Rank.
        SendActtionTool.get(Constants.URL_SEARCH_MESSAGE, this, ServiceAction.Acion_Rank, this, params);
    }



    @Override
    public void onSuccess(Object action, Object value)
    {
        super.onSuccess(action, value);
        // The action is the ServiceAction passed to SendActtionTool.get, which selects how the
        // JSON in value is parsed.
        switch ((ServiceAction) action)
        {
            case Acion_Rank:

                if (value != null)
                {
                    //包含多媒体数据集合
                    ResultBean<SearchInfo> searchData = new Gson().fromJson(value.toString(), new TypeToken<ResultBean<SearchInfo>>()
                    {
                    }.getType());
                    // The listener is called before resultData is refilled, so it gets the
                    // SearchInfo itself rather than the flattened list.
                    SearchInfo info = searchData.getData();
                    String starringDetailUrl = info.getStarringDetailUrl();
                    //跳转
                    resultChoised.onResultClicked(info,searchStr);
                    // Replaces the results with music entries followed by video entries, e.g. 2
                    // songs and 1 video give 3 rows with the songs at positions 0 and 1.
                    resultData.clear();
                    resultData.addAll(info.getMusicList());
                    resultData.addAll(info.getVideoList());
                }

                break;
            case Action_Recomment_Hot:

                ResultBean<List<HotSearch>> result = new Gson().fromJson(value.toString(), new TypeToken<ResultBean<List<HotSearch>>>()
                {
                }.getType());
                List<HotSearch> data = result.getData();
                // Appends each hot-search name without clearing recomDatas first, so a second
                // reply adds to the tags already shown.
                for (int i = 0; i < data.size(); i++)
                {
                    recomDatas.add(data.get(i).getName());
                }
                mTagAdapter.notifyDataChanged();
                break;

        }
    }

    private void initUI(View rootView)
    {
        // Binds the views that the history loader, the listeners and the adapters use later.
        mFlowView = (TagFlowLayout) rootView.findViewById(R.id.id_tagflowlayout);
        mListView = (ListView) rootView.findViewById(R.id.lv_history);
        mclearText = (TextView) rootView.findViewById(R.id.tv_clearhistory_search);
        mclearText.setOnClickListener(this);
        mResultLietView = (ListView) rootView.findViewById(R.id.lv_result_search);
        beforeSearchLayout = (LinearLayout) rootView.findViewById(R.id.layout_beforesearch);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Clearing deletes every file in the history directory, then empties the list and
            // hides the clear button.
            case R.id.tv_clearhistory_search:
                //清除数据
                File localFile = LocalCacheUtil.searchHistoryPath;
                String[] list = localFile.list();
                for (int i = 0; i < list.length; i++)
                {
                    File file = new File(localFile.getAbsolutePath() + "/" + list[i]);
                    file.delete();
                }
                historyDatas.clear();
                mComAdapter.notifyDataSetChanged();
                mclearText.setVisibility(View.INVISIBLE);
                break;
            // A tag tap searches, then records the query: a new file is created, or an existing
            // one gets the current time so it sorts first on the next load.
            case R.id.tv_item:
                searchStr = (String) v.getTag(R.id.tag_data);
                initData(searchStr);
                try
                {
                    File currentFile = getHistoryFile(searchStr);
                    if (currentFile != null && !currentFile.exists())
                    {
                        //存储本地
                        currentFile.createNewFile();
                    } else if (currentFile != null)
                    {
                        // 已有的记录更新时间，重启后仍排在最前
                        currentFile.setLastModified(System.currentTimeMillis());
                    }
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                //保证唯一性所以将相同的删除
                if (historyDatas.contains(searchStr))
                {
                    historyDatas.remove(searchStr);
                }
                historyDatas.add(0, searchStr);
                mComAdapter.notifyDataSetChanged();
                break;
            case R.id.img_clear_search:
                // Removes the row by its text, hides the clear button once the list is empty, then
                // deletes the matching file.
                historyDatas.remove(v.getTag(R.id.tag_data));
                if (historyDatas.size() == 0)
                {
                    mclearText.setVisibility(View.INVISIBLE);
                }
                mComAdapter.notifyDataSetChanged();
                try
                {
                    // The tag is an Object, so String.valueOf turns it into the file name.
                    File file = getHistoryFile(String.valueOf(v.getTag(R.id.tag_data)));
                    if (file != null && file.exists())
                    {
                        file.delete();
                    }
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Both paths are made canonical and the file is returned only when its parent is exactly the
     * history directory, e.g. "abc" gives dir/abc, while a name holding "../x" or "a/b" resolves
     * elsewhere and gives null. Callers then skip the file step but still update the list.
     */
    private File getHistoryFile(String name) throws IOException
    {
        File dir = LocalCacheUtil.searchHistoryPath.getCanonicalFile();
        File file = new File(dir, name).getCanonicalFile();
        return dir.equals(file.getParentFile()) ? file : null;
    }

    /**
     * Handles two independent extras, and one intent may carry both. A non-empty "searchStr"
     * starts a search, and a non-empty "updateHistory" is stored and moved to the front of the
     * history list.
     */
    class MyBroadCastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            //这儿能拿到整个intent
            //1,搜索关键字查询
            searchStr = intent.getStringExtra("searchStr");
            // searchStr is overwritten even when the extra is missing, so the field becomes null
            // when the intent carries only "updateHistory".
            if (!TextUtils.isEmpty(searchStr))
            {
                initData(searchStr);
            }

            String name = intent.getStringExtra("updateHistory");
            if (!TextUtils.isEmpty(name))
            {
                //2,更新历史记录: stored and listed once, on top, as a tapped tag is
                try
                {
                    File currentFile = getHistoryFile(name);
                    // createNewFile returns false when the file already exists, so one call
                    // decides between creating the file and refreshing its time.
                    if (currentFile != null && !currentFile.createNewFile())
                    {
                        currentFile.setLastModified(System.currentTimeMillis());
                    }
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                // remove is a no-op when the name is absent, so new and existing names both end up
                // as a single entry at index 0.
                historyDatas.remove(name);
                historyDatas.add(0, name);
                mComAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the registerReceiver call in onCreate.
        getActivity().unregisterReceiver(myBroadCastReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Redraws the history rows from historyDatas whenever the fragment pauses.
        mComAdapter.notifyDataSetChanged();
    }

    /**
     * Receives the parsed reply to each search together with the query that produced it.
     */
    public interface ResultClickedListenner
    {
        void onResultClicked(SearchInfo info,String searchStr);
    }
}
