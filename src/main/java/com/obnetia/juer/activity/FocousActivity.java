/*
 * Shows a pull-to-refresh list of users fetched for the "id" and "type" extras, and lets the user
 * follow people from it. findViewById sends the list request, builds the adapter over mDatas, then
 * wires up the list and the refresh layout. onSuccess replaces mDatas from the JSON response and
 * refreshes the adapter. A follow tap sends a second request whose success triggers a fresh list
 * request, so each row's state comes from the server. mDatas is the one list shared by the
 * adapter, the row click handlers and the response handler.
 */
package com.obnetia.juer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.adapter.abslistview.CommonAdapter;
import com.obnetia.juer.adapter.abslistview.ViewHolder;
import com.obnetia.juer.model.ResultBean;
import com.obnetia.juer.model.UserEntity;
import com.obnetia.juer.services.UserService;
import com.obnetia.juer.tool.BitmapTool;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.view.MyRefreshLayout;
import com.obnetia.juer.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 关往/我的粉丝
 * 
 */
public class FocousActivity extends BaseActivity {
	MyRefreshLayout mRefreshLayout;
	ListView mlistView;
	CommonAdapter<UserEntity> mAdapter;
	TextView tv_title;
	List<UserEntity> mDatas = new ArrayList<UserEntity>();
	private String type;
	private String useId;

	/* 底部 */
	RelativeLayout buttomLayout;

	@Override
	public void setContentView(Bundle savedInstanceState) {

		setContentView(R.layout.activity_focous);
		// type selects the title and is sent with the list request. useId is the user whose list
		// is fetched, and it is fetched again after each follow.
		type = getIntent().getStringExtra("type");
		useId = getIntent().getStringExtra("id");

	}

	@Override
	public void findViewById() {

		tv_title = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.img_bac).setOnClickListener(this);
		findViewById(R.id.tv_right).setVisibility(View.GONE);
		// TextUtils.equals accepts null, so a missing type takes the else title instead of
		// throwing.
		if (TextUtils.equals(type, "2")) {
			tv_title.setText("关注");
		} else {
			tv_title.setText("粉丝");
		}
		buttomLayout = (RelativeLayout) findViewById(R.id.buttomLayout);
		buttomLayout.setVisibility(View.GONE);
		getFocousPeopleList(useId);
		// initAdapter must run before initRefreshAndLisnter, which hands mAdapter to the list
		// view. In the reverse order the list would get a null adapter.
		initAdapter();
		initRefreshAndLisnter();

	}

	/**
	 * 获取关注列表
	 */
	private void getFocousPeopleList(String toUserId) {
		Map<String, String> map = UrlTool.getMapParams("type", type, "userId", toUserId);
		SendActtionTool.get(Constants.UserParams.URL_GETFOCOUS, this, ServiceAction.Action_FocousList, this, map);
	}

	/**
	 * 加关注
	 */
	private void addFocousPeopleList(String toUserId) {
		Map<String, String> map = UrlTool.getMapParams("toUserId", toUserId);
		SendActtionTool.get(Constants.UserParams.URL_AddFocous, this, ServiceAction.Action_AddFocous, this, map);
	}

	private void initRefreshAndLisnter() {
		mRefreshLayout = (MyRefreshLayout) findViewById(R.id.layout_refresh);
		mlistView = (ListView) findViewById(R.id.lv_focous);
		mlistView.setAdapter(mAdapter);
		mRefreshLayout.setColorSchemeResources(R.color.red);
		// Neither refresh nor load-more fetches data. Each only redraws the current rows and
		// clears its spinner, after 1000 ms and 1500 ms respectively.
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mRefreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						mAdapter.notifyDataSetChanged();
						mRefreshLayout.setRefreshing(false);
					}
				}, 1000);
			}
		});
		mRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				mRefreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						mAdapter.notifyDataSetChanged();
						mRefreshLayout.setLoading(false);
					}
				}, 1500);
			}
		});
	}

	private void initAdapter() {
		mAdapter = new CommonAdapter<UserEntity>(getApplicationContext(), R.layout.item_focous, mDatas) {
			@Override
			protected void convert(ViewHolder helper, final UserEntity item, final int position) {
				helper.setText(R.id.tv_name_item, item.getUserName());
				// Each branch sets the visibility of both follow layouts, so the row view ends in
				// a known state whatever it showed before. isAttention 0 shows the add layout; any
				// other value shows the followed one.
				if (item.getIsAttention() == 0) {
					helper.getView(R.id.layout_add_focous).setVisibility(View.VISIBLE);
					helper.getView(R.id.layout_has_focous).setVisibility(View.INVISIBLE);
					helper.getView(R.id.layout_add_focous).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							addFocousPeopleList(item.getId());
						}
					});
				} else {
					helper.getView(R.id.layout_add_focous).setVisibility(View.INVISIBLE);
					helper.getView(R.id.layout_has_focous).setVisibility(View.VISIBLE);
					helper.getView(R.id.layout_has_focous).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							addFocousPeopleList(item.getId());
						}
					});
				}
				RoundAngleImageView roundImg = helper.getView(R.id.roundimg_item);
				roundImg.setOnClickListener(FocousActivity.this);
				// On a logged-in user's own row both follow layouts are hidden, and the same test
				// makes a tap on that avatar do nothing. Any other avatar opens
				// OtherPeopleInfoActivity with the row's id, name, isAttention and face URL.
				if (!UserService.getInstance().isNeedLogin(FocousActivity.this) && UserService.getInstance().getUserBean(FocousActivity.this).getId().equals(mDatas.get(position).getId())) {
					helper.getView(R.id.layout_add_focous).setVisibility(View.INVISIBLE);
					helper.getView(R.id.layout_has_focous).setVisibility(View.INVISIBLE);
				}
				roundImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!UserService.getInstance().isNeedLogin(FocousActivity.this) && UserService.getInstance().getUserBean(FocousActivity.this).getId().equals(mDatas.get(position).getId())) {

						} else {
							Intent intent = new Intent(FocousActivity.this, OtherPeopleInfoActivity.class);
							intent.putExtra("toUserId", mDatas.get(position).getId());
							intent.putExtra("toUserName", mDatas.get(position).getUserName());
							intent.putExtra("isAttention", mDatas.get(position).getIsAttention());
							intent.putExtra("faceUrl", mDatas.get(position).getFaceUrl());
							startActivity(intent);

						}
					}
				});
				BitmapTool.getInstance().display(roundImg, item.getFaceUrl());
				TextView tv_sign_item = helper.getView(R.id.tv_sign_item);
				tv_sign_item.setText(item.getSign());
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_bac :
                finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onFaile(Object action, Object value) {
		super.onFaile(action, value);
		// Only list failures are logged here; other failures are left to the base class.
		if (action == ServiceAction.Action_FocousList) {
			LogUtils.d("dev", value.toString());
		}
	}

	@Override
	public void onSuccess(Object action, Object value) {
		super.onSuccess(action, value);
		switch ((ServiceAction) action) {
			case Action_FocousList :
				LogUtils.d("dev", value.toString());

				try {
					ResultBean<List<UserEntity>> beanList = new Gson().fromJson(value.toString(),
							new TypeToken<ResultBean<List<UserEntity>>>() {
							}.getType());
					// Gson parses the response into a ResultBean holding a UserEntity list, and
					// the rows are replaced rather than appended. A parse failure is caught and
					// printed, leaving the earlier rows on screen.
					List<UserEntity> users = beanList.getData();
					mDatas.clear();
					mDatas.addAll(users);
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Action_AddFocous :
				LogUtils.d("Action_FocousList----value==" + value.toString());
				// Fetches useId's list again so each row's follow state reflects the server after
				// the change.
				getFocousPeopleList(useId);
				break;
			default :
				break;
		}
	}
}
