/*
 * Shows one category's paged list of Opera items, with pull-to-refresh, load-more and an offline
 * fallback. initView reads the category from the arguments, wires both refresh layouts, requests
 * page 1 and builds the adapter over operaList. Every successful reply goes through updataList,
 * which replaces the list on page 1 and appends on later pages, and stores the raw page-1 reply in
 * preferences. pageNum and totalCount are shared state: load-more raises pageNum only while fewer
 * items than the total are shown, and a failed later page steps it back. A failed page 1 shows the
 * cached reply if there is one, otherwise the empty layout with its own retry.
 */
package com.obnetia.juer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.adapter.abslistview.CommonAdapter;
import com.obnetia.juer.adapter.abslistview.ViewHolder;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.model.ResultBean;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.PreferencesUtils;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.MyRefreshLayout;
import com.obnetia.juer.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * a simple
 * {@link BasePageFragment} subclass.
 * <p/>
 * Use the {@link PagerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PagerFragment extends BasePageFragment implements MyViewPager.onSimpleClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private Context context;
    private OnFragmentInteractionListener mListener;
    private MyViewPager mPager;


    /**
     * The framework re-creates fragments through this constructor.
     */
    public PagerFragment() {
        // Required empty public constructor
    }
    /**
     * context is only set by this constructor; the no-argument constructor and newInstance leave
     * it null.
     */
    @SuppressLint("ValidFragment")
    public   PagerFragment(Context _context) {
        context=_context;
    }

    /**
     * Nothing happens here; loading starts from initView instead.
     */
    @Override
    public void fetchData() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PagerFragment.
     */
    public static PagerFragment newInstance(String param1, String param2) {
        PagerFragment fragment = new PagerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    LayoutInflater inflater;
    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater=inflater;
        return inflater.inflate(R.layout.pager_fragment, container, false);
    }
    private String categoryName;
    private  String categoryId;
    @Override
    public void initView(View rootView) {
        // pageNum 1 marks the next reply as a replacement for the whole list.
        pageNum=1;
        empty_layout=(SwipeRefreshLayout)rootView.findViewById(R.id.empty_pager_reshresh);
        // The empty layout's spinner runs while the first request is out; onSuccess hides that
        // layout, and a failure with no cache stops the spinner.
        empty_layout.setRefreshing(true);
        if (getArguments() != null) {
            categoryName=getArguments().getString("name");
            // The id is read as an int and turned into a string; when the key is absent, getInt
            // returns 0, so the id becomes "0".
            categoryId=""+getArguments().getInt("categoryId");
            LogUtils.d("---pagerfragment--name--id---"+categoryName+"----"+categoryId);
        }
        operaList=new ArrayList<Opera>();
        myRefreshLayout=(MyRefreshLayout)rootView.findViewById(R.id.view_pager_refresh);
        myRefreshLayout.setColorSchemeResources(R.color.red);
        myRefreshLayout.setMode(MyRefreshLayout.Mode_both);

        myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh resets to page 1 so the response replaces the list; a page
                // still on its way would land as page 1, so it is dropped.
                SendActtionTool.cancelTag(PagerFragment.this);
                pageNum=1;
                getCategoryData(pageNum);
            }
        });
        myRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Example: totalCount 45 with 20 items shown sets pageNum to 2 and requests page
                // 2; once 45 items are shown, only the load spinner is stopped. totalCount is 0
                // until a reply arrives, so load-more does nothing before then.
                if(operaList.size()<totalCount) {
                    pageNum++;
                    getCategoryData(pageNum);
                }else{
                    myRefreshLayout.setLoading(false);
                }
            }
        });
        mListView=(ListView)rootView.findViewById(R.id.view_pager_listview);

        empty_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Retries with the current pageNum, which after a failed page 1 is still 1.
                getCategoryData( pageNum);
            }
        });

        // operaAdapter, which updataList notifies, is created just after this first request goes
        // out.
        getCategoryData( pageNum);
        initAdapter();
    }

    private ListView mListView;
    private List<Opera> operaList;
    private CommonAdapter<Opera> operaAdapter;
    private void initAdapter(){
        // The adapter wraps the same operaList object, so changes to the list show once
        // notifyDataSetChanged is called.
        operaAdapter=new CommonAdapter<Opera>(getContext(),R.layout.item_fragment_chats_video,operaList) {
            @Override
            protected void convert(ViewHolder holder, Opera item, int position) {
                ImageView img = holder.getView(R.id.img_bg_item);
                holder.setText(R.id.tv_name_video,item.getName()) ;
                holder.setText(R.id.tv_state_item,item.getDescription()) ;
                // Glide is bound to this fragment, so its loads follow the fragment's lifecycle; a
                // failed load shows the icon mipmap.
                Glide.with(PagerFragment.this).load(item.getStandardPic()).error(R.mipmap.icon).into(img);
            }
        };
        mListView.setAdapter(operaAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes operaList directly.
                Opera opera=operaList.get(position);
                LogUtils.d("---------PagerFragment-88888--------"+opera.toString()+operaList.size());
                // A click plays only when data, name and videoId are all present; otherwise it
                // does nothing. The host activity starts the player (a re-created page has no
                // context of its own).
                if(opera.getData()!=null&&opera.getName()!=null){
                    Opera.OperaVideoInfo info=opera.getData();
                    if(info.getVideoId()!=null){
                        Utils.playVidoSimilar(getActivity(),info.getVideoId(),opera.getName(),opera.getCategoryId(),opera.getAlbumId());
                    }
                }

            }
        });
    }



    @Override
    public void onClick(View v) {
        // Only button_upload is handled, and it reads the Opera stored in the view's tag.
        switch (v.getId()) {
            case R.id.button_upload:
                Opera opera=(Opera)v.getTag();
                LogUtils.d("opera.namename="+opera.getName());
                break;
        }
    }

    @Override
    public void onSimpleClick(int position) {
        // The toast uses the application context rather than the activity.
        Toast.makeText(getActivity().getApplicationContext(), "position="+position, Toast.LENGTH_LONG).show();
    }

    private SwipeRefreshLayout empty_layout;
    private MyRefreshLayout myRefreshLayout;
    private float mLastMotionX;
    private float mLastMotionY;
    private float xDistance;
    private float yDistance;
    private boolean  mIsBeingDragged = true;
    /**
     * Last page requested; 1 means the next reply replaces the list.
     */
    private int pageNum;
    /**
     * Total item count from the latest reply or cached reply; it caps load-more.
     */
    private int totalCount;
    private void  getCategoryData(int num){
        // The page number is sent as a string parameter alongside categoryId.
        Map<String,String> params= UrlTool.getMapParams("categoryId",categoryId,"terminal","3","pageNum",""+num);
        // Every page uses Acion_Rank, so onFinish stops both spinners after any of these requests.
        SendActtionTool.get(Constants.URL_VIDEOITEM,this, ServiceAction.Acion_Rank,PagerFragment.this,params);
    }

    @Override
    public void onSuccess(Object action, Object value) {
        super.onSuccess(action, value);
        // Any success swaps the empty layout out for the list layout, whichever request produced
        // it.
        empty_layout.setVisibility(View.GONE);
        myRefreshLayout.setVisibility(View.VISIBLE);
        switch ((ServiceAction)action){
            case Acion_Rank:
                updataList(value.toString());
                break;
            default:
                break;
        }
    }

    private void updataList(String value){
        // The reply is parsed as a ResultBean wrapping a list of Opera, which supplies both the
        // total and the items.
        ResultBean<List<Opera>> tempData=new Gson().fromJson(value,new TypeToken<ResultBean<List<Opera>>>(){}.getType());
        totalCount=tempData.getTotal();
        List<Opera>  dataList=tempData.getData();
        // pageNum at reply time decides between replacing and appending; a page-2 reply arriving
        // after 20 items leaves them and adds the new ones after them.
        if(pageNum==1){
            operaList.clear();
            operaList.addAll(dataList);
        }else{
            operaList.addAll(dataList);
        }
        operaAdapter.notifyDataSetChanged();
        // The raw response of page 1 is saved per category under TYPE_cachePager plus categoryId.
        if(pageNum==1){
            saveLocalFile(value);
        }
    }

    /**
     * The key includes categoryId, so each category's pages keep a separate cache.
     */
    private void saveLocalFile( Object  value){
        PreferencesUtils.savePreferences(PreferencesUtils.TYPE_cachePager+categoryId,value.toString());
    }

    @Override
    public void onFinish(Object action) {
        super.onFinish(action);
        switch ((ServiceAction)action){
            case Acion_Rank:
                // Both spinners are stopped whichever one started the request.
                myRefreshLayout.setRefreshing(false);
                myRefreshLayout.setLoading(false);
                break;
            default:
                break;

        }
    }

    @Override
    public void onException(Object action, Object value) {
        super.onException(action, value);
        // A failed load-more keeps the list as it is, and the same page is asked for next time.
        if (pageNum > 1) {
            pageNum--;
            return;
        }
       // Only a page-1 failure reaches this point; the cached reply is parsed the same way as a
       // live one.
       String cachData = PreferencesUtils.getPreferences(PreferencesUtils.TYPE_cachePager + categoryId);
        if (!TextUtils.isEmpty(cachData)) {
            empty_layout.setVisibility(View.GONE);
            myRefreshLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);

            ResultBean<List<Opera>> tempData =new Gson().fromJson(cachData,new TypeToken<ResultBean<List<Opera>>>(){}.getType());
            totalCount=tempData.getTotal();
            List<Opera>  dataList=tempData.getData();
            // Only page 1 gets here: the cached reply replaces the list.
            if(pageNum==1){
                operaList.clear();
            }
            operaList.addAll(dataList);
            operaAdapter.notifyDataSetChanged();
            LogUtils.d("dataList.size==="+dataList.size());
        } else {
            // With no cache, the empty layout is shown with its spinner stopped, and pulling it
            // retries through its own listener.
            empty_layout.setVisibility(View.VISIBLE);
            empty_layout.setRefreshing(false);
            myRefreshLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onFaile(Object action, Object value) {
        // Handles a failure the same way as onException: step back on a later page, otherwise fall
        // back to the cache or the empty layout.
        super.onFaile(action, value);
        if (pageNum > 1) {
            pageNum--;
            return;
        }
        String cachData = PreferencesUtils.getPreferences(PreferencesUtils.TYPE_cachePager + categoryId);
        if (!TextUtils.isEmpty(cachData)) {
            empty_layout.setVisibility(View.GONE);
            myRefreshLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);

            ResultBean<List<Opera>> tempData =new Gson().fromJson(cachData,new TypeToken<ResultBean<List<Opera>>>(){}.getType());
            totalCount=tempData.getTotal();
            List<Opera>  dataList=tempData.getData();
            if(pageNum==1){
                operaList.clear();
            }
            operaList.addAll(dataList);
            operaAdapter.notifyDataSetChanged();
            LogUtils.d("dataList.size==="+dataList.size());
        } else {
            empty_layout.setVisibility(View.VISIBLE);
            empty_layout.setRefreshing(false);
            myRefreshLayout.setVisibility(View.INVISIBLE);
        }
    }
}
