/*
 * Shows one category's items as a list that is fetched from the server 20 at a time, where
 * pull-to-refresh reloads page 1 and load-more asks for the next page. initView reads the category
 * from the arguments, wires both refresh listeners, builds the adapter over operaList and asks for
 * page 1. Replies arrive in onSuccess, which parses the "data" array with Gson, clears the list
 * only when pageNum is 1, appends the rest and notifies the adapter. onFaile and onException step
 * pageNum back, and onFinish stops both spinners. pageNum is the state that the listeners and
 * these callbacks all share.
 */
package com.obnetia.juer.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.adapter.abslistview.CommonAdapter;
import com.obnetia.juer.adapter.abslistview.ViewHolder;
import com.obnetia.juer.model.Opera;
import com.obnetia.juer.tool.BitmapTool;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.view.MyRefreshLayout;
import com.obnetia.juer.view.MyViewPager;
import com.obnetia.juer.view.PagerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing onSimpleClickListener lets the header pager report taps to onSimpleClick.
 */
public class PagerVideoFragment extends BasePageFragment implements MyViewPager.onSimpleClickListener {
    private List<PagerItem> mItems = new ArrayList<PagerItem>();

    /**
     * initView reads param1 as the category name and param2 as the category id.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String categoryName;
    private String categoryId;

    private OnFragmentInteractionListener mListener;
    /**
     * Drag distances summed over one gesture, and the last raw touch point, kept for the header
     * pager's touch listener. Each ACTION_DOWN resets them.
     */
    private float xDistance, yDistance, mLastMotionX, mLastMotionY;
    private MyViewPager mPager;
    private ListView mListView;
    private CommonAdapter<Opera> operaAdapter;
    private MyRefreshLayout myRefreshLayout;
    /**
     * The current 1-based page. It is set to 1 on the first load and on refresh, raised by
     * load-more and lowered again when a request fails.
     */
    private int pageNum;
    LayoutInflater inflater;
    private List<Opera> operaList;
    /**
     * Records whether the current gesture was claimed as a horizontal swipe, so that ACTION_CANCEL
     * knows whether to release the parent.
     */
    private boolean mIsBeingDragged = true;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PagerVideoFragment.
     */
    public static PagerVideoFragment newInstance(String param1, String param2) {
        // The first string is stored as the category name and the second as the category id.
        PagerVideoFragment fragment = new PagerVideoFragment();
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
            // The host activity must implement OnFragmentInteractionListener. If it does not, the
            // ClassCastException is thrown again with a message that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed does nothing once the fragment is detached.
        mListener = null;
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is kept so that a header view can be inflated later.
        this.inflater = inflater;
        return inflater.inflate(R.layout.pager_fragment, container, false);
    }

    @Override
    public void initView(View rootView) {
        if (getArguments() != null) {
            categoryName = getArguments().getString(ARG_PARAM1);
            categoryId = getArguments().getString(ARG_PARAM2);
        }
        // The adapter below is given this same list. onSuccess changes it in place and then
        // notifies, so the list must exist before the adapter is built.
        operaList = new ArrayList<>();
        initData();
        myRefreshLayout = (MyRefreshLayout) rootView.findViewById(R.id.view_pager_refresh);
        myRefreshLayout.setMode(MyRefreshLayout.Mode_both);
        myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A page still on its way would land as page 1, so it is dropped.
                SendActtionTool.cancelTag(PagerVideoFragment.this);
                pageNum = 1;
                getCategoryData(pageNum);
            }
        });
        myRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // For example, after page 1 has loaded this asks for page 2. If that request
                // fails, onFaile sets pageNum back to 1.
                pageNum++;
                getCategoryData(pageNum);
            }
        });
        mListView = (ListView) rootView.findViewById(R.id.view_pager_listview);
        // Binds one row per Opera: the picture, the name, the description, the length and singer
        // text, and the action button.
        operaAdapter = new CommonAdapter<Opera>(getContext(), R.layout.item_local_record, operaList) {
            @Override
            protected void convert(ViewHolder holder, Opera item, int position) {
                ImageView img = (ImageView) holder.getView(R.id.img_video);
                BitmapTool.getInstance().display(img, item.getStandardPic());
                holder.setText(R.id.text_name, item.getName());
                holder.setText(R.id.text_time, item.getDescription());
                // Rows whose data is null get an empty length text.
                if (item.getData() == null) {
                    LogUtils.d("data==null");
                    holder.setText(R.id.text_length, "");
                } else {
                    // whenlong is in seconds.
                    holder.setText(R.id.text_length, getTime(Long.valueOf(item.getData().getWhenlong()) * 1000) + "/" + item.getData().getStarringName());
                }
                TextView button = (TextView) holder.getView(R.id.button_upload);
                button.setText("演唱");
                // The row's Opera travels on the button's tag, so onClick gets the item back
                // without a list position.
                button.setTag(item);
                button.setOnClickListener(PagerVideoFragment.this);
            }
        };
        mListView.setAdapter(operaAdapter);
        // First load: page 1, which onSuccess treats as a full replace of the list.
        pageNum = 1;
        getCategoryData(pageNum);
    }

    /**
     * Inflates a header that holds the ad pager and adds it to the list. mListView must already be
     * set. The touch listener keeps the list from taking horizontal swipes away from the pager.
     */
    private void addHeadView(LayoutInflater inflater) {
        View mHeadView = inflater.inflate(R.layout.fragment_head_view, null);
        mPager = (MyViewPager) mHeadView.findViewById(R.id.fragment_view_pager);
        AdvAdapter mAdapter = new AdvAdapter();
        mPager.setAdapter(mAdapter);
        mPager.setOnSimpleClickListener(this);
        mPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The gesture detector sees every event first, so simple taps still reach
                // onSimpleClick whatever the drag logic decides.
                mPager.getGestureDetector().onTouchEvent(event);
                // Raw screen coordinates, so the distances do not depend on where the pager itself
                // sits.
                float x = event.getRawX();
                float y = event.getRawY();

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // After the reset, the case falls into ACTION_MOVE with both differences
                        // at zero. The tie branch then claims the gesture from its very first
                        // event.
                        xDistance = yDistance = 0f;
                        mLastMotionX = x;
                        mLastMotionY = y;
                        // falls through to ACTION_MOVE
                    case MotionEvent.ACTION_MOVE:
                        final float xDiff = Math.abs(x - mLastMotionX);
                        final float yDiff = Math.abs(y - mLastMotionY);
                        xDistance += xDiff;
                        yDistance += yDiff;

                        // Horizontal wins while the summed x is at least the summed y, allowing
                        // for a tiny float tolerance. For example, moves of (10,4) and then (3,8)
                        // give 10 against 4 and then 13 against 12, so the gesture stays claimed.
                        // The last point only advances in this branch, so in the other branch each
                        // difference is measured from an older point.
                        if (xDistance > yDistance || Math.abs(xDistance - yDistance) < 1e-5f) {
                            mIsBeingDragged = true;
                            mLastMotionX = x;
                            mLastMotionY = y;
                            // Stops the parent views from intercepting, so the pager keeps the
                            // swipe.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            mIsBeingDragged = false;
                            // Mostly vertical movement is handed back to the parent so that the
                            // list can scroll.
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (mIsBeingDragged) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                }
                // Returning false lets the pager still handle the event itself.
                return false;
            }
        });
        mListView.addHeaderView(mHeadView);
    }


    /**
     * Appends five placeholder items to mItems. mItems is created once per fragment instance, so
     * each call from initView adds five more.
     */
    private void initData() {
        mItems.add(setPagerItem("111", "111111111111111"));
        mItems.add(setPagerItem("222", "222222222222222"));
        mItems.add(setPagerItem("333", "333333333333333"));
        mItems.add(setPagerItem("444", "444444444444444"));
        mItems.add(setPagerItem("555", "555555555555555"));
    }

    private PagerItem setPagerItem(String title, String content) {
        PagerItem item = new PagerItem();
        item.time = "";
        item.title = title;
        item.content = content;
        return item;
    }

    /**
     * Shows 4 pages, each an ImageView with the same icon. The view itself is the page key, so
     * isViewFromObject compares by identity and destroyItem removes that same view.
     */
    public class AdvAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getActivity().getApplicationContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.mipmap.icon);
            ((ViewPager) container).addView(imageView, 0);
            return imageView;
        }

    }

    @Override
    public void fetchData() {
    }

    @Override
    public void onClick(View v) {
        // Only the row button is handled. It logs the name of the Opera carried on its tag.
        switch (v.getId()) {
            case R.id.button_upload:
                Opera opera = (Opera) v.getTag();
                LogUtils.d("opera.namename=" + opera.getName());
                break;
        }
    }

    @Override
    public void onSimpleClick(int position) {
        // Shows the tapped pager position as a long toast.
        Toast.makeText(getActivity().getApplicationContext(), "position=" + position, Toast.LENGTH_LONG).show();
    }

    private void getCategoryData(int num) {
        // Asks for one page of the category with terminal "3" and a page size of 20. The reply
        // comes back to this fragment's callbacks under Acion_Rank.
        Map<String, String> params = UrlTool.getMapParams("categoryId", categoryId,
                "terminal", "3", "pageNum", String.valueOf(num), "pageSize", "20");
        SendActtionTool.get(Constants.URL_QUeryMusicByCategory, this, ServiceAction.Acion_Rank, this, params);
    }

    @Override
    public void onSuccess(Object action, Object value) {
        super.onSuccess(action, value);
        switch ((ServiceAction) action) {
            case Acion_Rank:
                try {
                    JSONObject valueJSON = (JSONObject) value;
                    // The "data" field holds a JSON array of Opera. The TypeToken gives Gson the
                    // list's element type.
                    List<Opera> dataList = new Gson().fromJson(valueJSON.getString("data"),
                            new TypeToken<List<Opera>>() {
                            }.getType());
                    // pageNum is read when the reply arrives. A value of 1 means a first load or a
                    // refresh, so the old rows are dropped before the new ones are added.
                    if (pageNum == 1) {
                        operaList.clear();
                    }
                    operaList.addAll(dataList);
                    operaAdapter.notifyDataSetChanged();
                    LogUtils.d("dataList.size===" + dataList.size());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtils.d("value===" + value.toString());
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
                myRefreshLayout.setRefreshing(false);
                myRefreshLayout.setLoading(false);
                break;
        }
    }

    /**
     * Takes milliseconds and gives whole minutes and seconds, with no hours and no zero padding.
     * For example, 185000 gives 3′5″ and 3725000 gives 62′5″.
     */
    private String getTime(long longTime) {
        String time = "";
        int minite = (int) (longTime / (1000 * 60));
        int sec = (int) (longTime / 1000 % 60);
        time = time + minite + "′" + sec + "″";
        LogUtils.d("time==" + time);
        return time;
    }
}
