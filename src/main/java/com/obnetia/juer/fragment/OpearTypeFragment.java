/*
 * Shows a row of category tabs above a swipeable pager, with one VODHotFragment page for each
 * category fetched from the server. initView first builds the ViewPager, whose
 * FragmentStatePagerAdapter wraps mFragments, and the MagicIndicator, whose tab titles come from
 * mTitles. It then asks for the category list. onSuccess parses data.category into Category
 * objects, and initData fills mTitles and mFragments side by side and notifies both adapters, but
 * only while no tabs exist yet. The fragment also listens to page changes and forwards each event
 * to the indicator, so the tab highlight follows the swipe.
 */
package com.obnetia.juer.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.model.Category;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.view.PagerTitle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use the {@link OpearTypeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OpearTypeFragment extends BaseFragment implements  ViewPager.OnPageChangeListener{
    /**
     * Bundle keys written by newInstance and read back in setContentView.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Host activity, set in onAttach and cleared in onDetach; onButtonPressed forwards to it only
     * while it is non-null.
     */
    private OnFragmentInteractionListener mListener;
    private ViewPager mPager;

    public OpearTypeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OpearTypeFragment.
     */
    public static  OpearTypeFragment newInstance(String param1, String param2) {
        OpearTypeFragment fragment = new OpearTypeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are null when the fragment was built with the plain constructor rather than
        // newInstance, so both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The layout must contain view_pager and magic_indicator, which initMagicIndicator looks
        // up.
        return inflater.inflate(R.layout.fragment_video_list,container,false);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView(View rootView) {
        // initMagicIndicator has to run first, so that mAdapter and topAdapter exist before a
        // reply reaches initData and notifies them.
        initMagicIndicator(rootView);
        getData();
        // topList is created right after the request is sent; onSuccess clears and refills it on
        // each reply.
        topList =new ArrayList<Category>();
    }

    private  PagerAdapter mAdapter;
    /**
     * mFragments and mTitles are kept index-aligned: entry i of each comes from the same Category,
     * so tapping tab i selects page i.
     */
    private List<VODHotFragment> mFragments = new ArrayList<VODHotFragment>();
    private MagicIndicator magicIndicator ;
    private List<PagerTitle> mTitles=new ArrayList<PagerTitle>();


    private void  initMagicIndicator(View rootView){
        mPager=  (ViewPager) rootView.findViewById(R.id.view_pager);
        // The adapter keeps this same list object, so pages added to mFragments later appear after
        // notifyDataSetChanged without a new adapter. The child fragment manager ties the pages to
        // this fragment's lifecycle.
        mAdapter =new PagerAdapter(getChildFragmentManager(),mFragments);

        mPager.setAdapter(mAdapter);
        // index is the field declared further down; it is 0 at this point, and getItem later
        // overwrites it with the last position built.
        mPager.setCurrentItem(index);
        magicIndicator = (MagicIndicator)rootView.findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Adjust mode spreads the titles across the full width of the indicator.
        commonNavigator.setAdjustMode(true);

        topAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count follows mTitles, so the strip is empty until the first reply
                // arrives.
                return mTitles == null ? 0 : mTitles.size();
            }

            @Override
            public IPagerTitleView getItemView(Context context, final int index) {
                // Each title fades between gray and red as the pager scrolls, driven by the page
                // events this fragment forwards to the indicator.
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setText(mTitles.get(index).title);
                colorTransitionPagerTitleView.setTextSize(15);
                colorTransitionPagerTitleView.setNormalColor(context.getResources().getColor(R.color.title_gray));
                colorTransitionPagerTitleView.setSelectedColor(context.getResources().getColor(R.color.red));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index here is the final parameter captured for this tab, not the field
                        // of the same name.
                        mPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setRoundRadius(4);
                // Wrap-content mode makes the underline as wide as the title text rather than the
                // whole tab.
                indicator.setWrapContentMode(true);
                List<String> colorList=new ArrayList<String>();
                colorList.add("#ff4a42");
                indicator.setColorList(colorList);
                return indicator;
            }
        };
        commonNavigator.setAdapter(topAdapter);
        magicIndicator.setNavigator(commonNavigator);
        // Without this registration the indicator would not follow swipes; the three onPage
        // methods below do the forwarding.
        mPager.addOnPageChangeListener(OpearTypeFragment.this);

    }

    private void  initData( List<Category> list){

        // Only the first reply builds tabs and pages; later replies refill topList but leave both
        // lists as they are.
        if(mTitles.size()==0){
            VODHotFragment mFragment ;
            for(Category category: list) {
                // The id becomes a string by concatenation, so categoryId 12 gives "12".
                mTitles.add(setPagerTitle(category.getName(),""+category.getCategoryId()));
                mFragment = VODHotFragment.getInstents(category.getName(), ""+category.getCategoryId(), 2, category.getName());
                mFragments.add(mFragment);
            }
            // Both adapters are notified so that the tab strip and the pager report the same
            // count.
            topAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetChanged();
        }

    }

    private PagerTitle setPagerTitle(String title,String id){
        PagerTitle item=new PagerTitle();
        item.title=title;
        item.id=id;
        return item;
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
    /**
     * Page index used by initMagicIndicator at setup, 0 by default; getItem keeps updating it.
     */
    int index=0;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        magicIndicator.onPageSelected(position);
        LogUtils.d("onPageSelected="+position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        magicIndicator.onPageScrollStateChanged(state);
    }

    /**
     * An inner class, so getPageTitle can read the fragment's mTitles.
     */
    public class PagerAdapter  extends FragmentStatePagerAdapter {
        private  List<VODHotFragment> mList;
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }
        public PagerAdapter(FragmentManager fm, List<VODHotFragment> list) {
            super(fm);
            // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
            if(list!=null){
                mList=list;
            }else{
                mList=new ArrayList<VODHotFragment>();
            }
        }

        @Override
        public Fragment getItem(int position) {
            // The framework calls getItem whenever it builds a page, including neighbours it
            // prepares ahead of time, so index holds the last page built, which is not always the
            // one shown.
            index=position;
            return mList.get(position);
        }

        @Override
        public int getCount() {
            return mList.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            LogUtils.d("position=="+position+";getCount()=="+getCount());
            // The modulo keeps the position within the count; with 3 pages, position 4 maps to
            // title 1.
            return mTitles.get(position % getCount()).title;
        }
    }

    private List<Category> topList;

    private CommonNavigatorAdapter topAdapter;
    private  void getData(){
        Map<String,String> params= UrlTool.getMapParams("type","8","terminal","3");
        // This fragment is the callback, so the reply comes back through onSuccess tagged
        // Acion_Rank.
        SendActtionTool.get(Constants.URL_HOMEPAGE,this, ServiceAction.Acion_Rank,OpearTypeFragment.this,params);
    }

    @Override
    public void onSuccess(Object action, Object value) {
        super.onSuccess(action, value);
        // The action is cast to ServiceAction; only Acion_Rank is handled.
        switch ((ServiceAction)action){
            case Acion_Rank:
                LogUtils.d("onSuccess--value---"+value.toString());
                try {
                    // The reply must be a JSONObject whose data object holds category as a JSON
                    // array text, which Gson turns into a list of Category. A missing key throws
                    // JSONException, which is caught below and leaves the tabs unchanged.
                    List<Category> dataList=new Gson().fromJson(((JSONObject)value).getJSONObject("data").getString("category"),new TypeToken<List<Category>>(){}.getType());
                    topList.clear();
                    topList.addAll(dataList);
                    // Passes the shared topList; initData reads it only when no tabs exist yet.
                    initData(topList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

}
