/*
 * Shows video categories as swipeable tabs: a GET request with type 5 returns a ResultBean
 * wrapping VideoList, whose non-empty category names become tab titles in mTitles and
 * PagerFragments in mFragments, one per title. initData rebuilds both lists, and
 * initMagicIndicator then attaches a fresh PagerAdapter over the same mFragments list and a
 * CommonNavigator that reads mTitles, while the fragment forwards pager events to the indicator. A
 * successful reply is cached in preferences; on failure or exception the cached copy is parsed the
 * same way. The empty view starts visible, is hidden once data arrives and retries the request
 * when tapped. Building the tabs uses the root view saved in onCreateView.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.CommonListener;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.model.Category;
import com.obnetia.juer.model.ResultBean;
import com.obnetia.juer.model.VideoList;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.PreferencesUtils;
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

public class VideoListFragment extends Fragment implements
		ViewPager.OnPageChangeListener {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private String mParam1;
	private String mParam2;
	private ViewPager mPager;
	private PagerAdapter mAdapter;
	/**
	 * Handed by reference to each PagerAdapter, so clearing and refilling it in initData changes
	 * what the adapter serves.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * Kept in step with mFragments: entry i names the tab whose page is entry i of mFragments, and
	 * both the navigator and getPageTitle read their labels from here.
	 */
	private List<PagerTitle> mTitles = new ArrayList<PagerTitle>();
	private MagicIndicator magicIndicator;
	private VideoList videoListBean;
	private RelativeLayout empty_layout;
	private OnFragmentInteractionListener mListener;
	/**
	 * Set by PagerAdapter.getItem to the last position it was asked for, which can be a
	 * neighbouring page the ViewPager loads ahead rather than the one on screen.
	 */
	int index = 0;
	/**
	 * Root view saved in onCreateView; initData passes it to initMagicIndicator when a network or
	 * cache reply arrives.
	 */
	private View view = null;
	private List<Category> categoryList =new ArrayList<>();

	/**
	 * The two strings go into the arguments Bundle so they survive fragment recreation; onCreate
	 * reads them back into mParam1 and mParam2.
	 */
	public static VideoListFragment newInstance(String param1, String param2) {
		VideoListFragment fragment = new VideoListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_video_list,
				container, false);
		initView(rootView);
		view = rootView;
		return rootView;
	}

	/**
	 * The request starts before the empty view is looked up; the view stays visible until a reply
	 * hides it, and tapping it sends the same request again.
	 */
	private void initView(View rootView) {
		getUrlData();
		empty_layout = (RelativeLayout) rootView.findViewById(R.id.empty_view);
		empty_layout.setVisibility(View.VISIBLE);
		empty_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getUrlData();
			}
		});

	}

	/**
	 * Runs after every load that yields data: a new adapter is set over the shared mFragments
	 * list, the pager goes back to page 0, and a new navigator is built whose tab count and labels
	 * come from mTitles.
	 */
	private void initMagicIndicator(View rootView) {

		mPager = (ViewPager) rootView.findViewById(R.id.view_pager);
		mAdapter = new PagerAdapter(getChildFragmentManager(),
				mFragments);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);
		magicIndicator = (MagicIndicator) rootView
				.findViewById(R.id.magic_indicator);
		CommonNavigator commonNavigator = new CommonNavigator(getContext());
		commonNavigator.setAdapter(new CommonNavigatorAdapter() {
			@Override
			public int getCount() {
				return mTitles == null ? 0 : mTitles.size();
			}

			@Override
			public IPagerTitleView getItemView(Context context, final int index) {
				ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(
						context);
				colorTransitionPagerTitleView.setText(mTitles.get(index).title);
				colorTransitionPagerTitleView.setTextSize(15);
				colorTransitionPagerTitleView
						.setNormalColor(context.getResources().getColor(
								R.color.title_gray));
				colorTransitionPagerTitleView
						.setSelectedColor(context.getResources().getColor(
								R.color.red));
				colorTransitionPagerTitleView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mPager.setCurrentItem(index);
							}
						});
				return colorTransitionPagerTitleView;
			}

			@Override
			public IPagerIndicator getIndicator(Context context) {
				LinePagerIndicator indicator = new LinePagerIndicator(context);
				indicator.setRoundRadius(4);
				indicator.setWrapContentMode(true);
				// With one colour in the list, the underline is drawn in that colour under every
				// tab.
				List<String> list = new ArrayList<String>();
				list.add("#ff4a42");
				indicator.setColorList(list);
				return indicator;
			}
		});
		magicIndicator.setNavigator(commonNavigator);
		// Without this listener, swiping the pager would not move the tab strip or its underline.
		// Each reply builds the tabs again on the same pager, which keeps one such listener.
		mPager.removeOnPageChangeListener(this);
		mPager.addOnPageChangeListener(this);
	}

	/**
	 * Example: categories named A (id 1), an empty name (id 2) and B (id 3) give titles A and B
	 * and PagerFragments for ids 1 and 3; the category with the empty name gets neither a tab nor
	 * a page.
	 */
	private void initData(List<Category> categoryList) {
		mTitles.clear();
		mFragments.clear();
		// Both lists were just cleared, so this branch always runs.
		if (mTitles.size() == 0) {
			for (int i = 0; i < categoryList.size(); i++) {
				if (!TextUtils.isEmpty(categoryList.get(i).getName())) {
					mTitles.add(setPagerTitle(categoryList.get(i).getName()));
				}
			}
			for (int i = 0; i < mTitles.size(); i++) {
				String strTitle = mTitles.get(i).title;
				int count = 0;
				// Each title came from a category name, so this search finds a match; with two
				// categories of the same name, both tabs get the categoryId of the first one.
				for (int j = 0; j < categoryList.size(); j++) {
					count++;
					if (strTitle.equals(categoryList.get(j).getName())) {
						PagerFragment mFragment = new PagerFragment(getContext());
						Bundle bundle = new Bundle();
						bundle.putInt("categoryId", categoryList.get(j).getCategoryId());
						bundle.putString("name", categoryList.get(j).getName());
						mFragment.setArguments(bundle);
						mFragments.add(mFragment);
						break;
					}
				}
				if (count > categoryList.size()) {
					mFragments.add(new EmptyFragment());
				}
			}
		}
		initMagicIndicator(view);
	}

	private PagerTitle setPagerTitle(String title) {
		PagerTitle pageTitle = new PagerTitle();
		pageTitle.title = title;
		pageTitle.id = "";
		return pageTitle;
	}



	/**
	 * Stores the given list itself, not a copy, so it serves whatever mFragments holds at the
	 * time.
	 */
	public class PagerAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> mList;

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public PagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			if (list != null) {
				this.mList = list;
			} else {
				this.mList = new ArrayList<Fragment>();
			}
		}

		@Override
		public Fragment getItem(int position) {
			index = position;
			return mList.get(position);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			LogUtils.d("position==" + position + ";getCount()==" + getCount());
			// The modulo folds position into the list range; with 3 pages, position 4 gives the
			// title at index 1.
			return mTitles.get(position % getCount()).title;
		}

	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}



	/**
	 * The host activity must implement OnFragmentInteractionListener; otherwise attaching fails
	 * with a ClassCastException naming the activity.
	 */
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

	/**
	 * With the listener cleared, onButtonPressed does nothing until the fragment is attached
	 * again.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Pager callbacks are passed straight to the indicator so the tab colours and the underline
	 * follow a swipe.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		magicIndicator
				.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		magicIndicator.onPageSelected(position);
		LogUtils.d("onPageSelected=" + position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		magicIndicator.onPageScrollStateChanged(state);
	}

	/**
	 * Sends a GET to the homepage URL with type 5, tagged Action_VedioList; the success, failure
	 * and exception callbacks each parse a ResultBean<VideoList> and call initData when its data
	 * is present.
	 */
	public void getUrlData() {
		Map<String, String> map = UrlTool.getMapParams("type", "5");// 类型,
																	// 5为视频分类
		SendActtionTool.get(Constants.URL_HOMEPAGE, this,
				ServiceAction.Action_VedioList, new CommonListener() {

					public void onStart(Object action) {
					}

					@Override
					public void onSuccess(Object action, Object result) {
						// The TypeToken keeps the generic type, so Gson builds a VideoList inside
						// the ResultBean rather than a plain map.
						Gson gson = new Gson();
						ResultBean<VideoList> bean = gson.fromJson(
								result.toString(),
								new TypeToken<ResultBean<VideoList>>() {
								}.getType());
						videoListBean = bean.getData();
						// With data, the empty view is hidden and shown again only when the
						// category list is empty. If data is null, the empty view stays as it
						// was, so a first load can be retried, and the pages are left unchanged.
						if (videoListBean != null) {
							empty_layout.setVisibility(View.GONE);
							categoryList = videoListBean.getCategories();
							// An empty category list still goes through initData, which then
							// builds zero tabs and pages behind the visible empty view.
							if (categoryList.size() == 0) {
								empty_layout.setVisibility(View.VISIBLE);
							}
							initData(categoryList);
						}
						// The raw response is cached once it has been read, so the failure and
						// exception paths can replay the last good reply when offline.
						PreferencesUtils.savePreferences(
								PreferencesUtils.TYPE_cache_category, result.toString());
					}

					@Override
					public void onFaile(Object action, Object errResult) {
						// Falls back to the reply that onSuccess last cached; with nothing cached,
						// the empty view is shown so a tap can retry.
						String preCache = PreferencesUtils.getPreferences(PreferencesUtils.TYPE_cache_category);
						if(!TextUtils.isEmpty(preCache)){
							Gson gson = new Gson();
							ResultBean<VideoList> bean = gson.fromJson(
									preCache,
									new TypeToken<ResultBean<VideoList>>() {
									}.getType());
							videoListBean = bean.getData();
							if (videoListBean != null) {
								empty_layout.setVisibility(View.GONE);
								categoryList = videoListBean.getCategories();
								if (categoryList.size() == 0) {
									empty_layout.setVisibility(View.VISIBLE);
								}
								initData(categoryList);
							}
						}else {
							empty_layout.setVisibility(View.VISIBLE);
						}
						
					}

					@Override
					public void onException(Object action, Object error) {
						//获取缓存
						String preCache = PreferencesUtils.getPreferences(PreferencesUtils.TYPE_cache_category);
						// Same fallback as onFaile: the cached reply is used if there is one,
						// otherwise the empty view is shown so a tap can retry.
						if(!TextUtils.isEmpty(preCache)){
							Gson gson = new Gson();
							ResultBean<VideoList> bean = gson.fromJson(
									preCache,
									new TypeToken<ResultBean<VideoList>>() {
									}.getType());
							videoListBean = bean.getData();
							if (videoListBean != null) {
								empty_layout.setVisibility(View.GONE);
								categoryList = videoListBean.getCategories();
								if (categoryList.size() == 0) {
									empty_layout.setVisibility(View.VISIBLE);
								}
								initData(categoryList);
							}
						}else {
							empty_layout.setVisibility(View.VISIBLE);
						}
						
					}

					public void onFinish(Object action) {
					}
				}, map);
	}
}
