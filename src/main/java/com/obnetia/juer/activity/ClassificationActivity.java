/*
 * Shows a grid of categories loaded from the server and lets the user toggle them. Categories
 * whose names appear in the "like" extra start selected. The selection count, shared by initDatas,
 * the item click handler and checkSelectCount, turns the confirm bar red when anything is chosen
 * and gray when nothing is. On confirm, the chosen list is returned to the caller as the "data"
 * result. When the screen was opened with "local" true, the list is instead saved as JSON in
 * preferences and MainActivity is opened.
 */
package com.obnetia.juer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.CommentAction;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.adapter.abslistview.CommonAdapter;
import com.obnetia.juer.adapter.abslistview.ViewHolder;
import com.obnetia.juer.model.ClassificationBean;
import com.obnetia.juer.model.ResultBean;
import com.obnetia.juer.tool.BitmapTool;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.PreferencesUtils;
import com.obnetia.juer.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能：分类界面
 */
public class ClassificationActivity extends BaseActivity {
	private String data;
	private String name;
	/**确认按钮所在的布局*/
	RelativeLayout layout_buttom;
	/** 兴趣列表 */
	List<ClassificationBean> like = new ArrayList<ClassificationBean>();
	/** 返回按钮 */
	TextView tv_choise_type_back;
	/** 分类列表 */
	private List<ClassificationBean> mInterestList;
	/** 屏幕宽度 */
	int windowWidth;
	/** 分类适配器 */
	CommonAdapter<ClassificationBean> mAdapter;
	/** 网格 */
	private GridView mGridView;
	/** 确认按钮 */
	private TextView tv_sure;
	private int selectCount;
	private boolean isinitLocal;//是否为第一次加载

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_choise_classication);
	}

	@Override
	public void findViewById() {
		mInterestList = new ArrayList<ClassificationBean>();
		// The request is sent before the grid exists; its reply in onSuccess refills mInterestList
		// and refreshes the adapter.
		getCategoryList();
		tv_sure = (TextView) findViewById(R.id.tv_sure_xihao);
		tv_choise_type_back = (TextView) findViewById(R.id.tv_choise_type_back);
		tv_choise_type_back.setOnClickListener(this);
		layout_buttom = (RelativeLayout) findViewById(R.id.layout_buttom);
		layout_buttom.setOnClickListener(this);
		// May be null when the caller passes no "like" extra; isContain treats that as nothing
		// selected.
		like = (List<ClassificationBean>) getIntent().getSerializableExtra(
				"like");
		isinitLocal = getIntent().getBooleanExtra("local", false);
		
		// At this point the list is still empty, so this only resets the count to zero and grays
		// the bar; it must follow the lookups of layout_buttom and tv_sure, which checkSelectCount
		// uses.
		initDatas();
		initAdapter();
		initGridView();
	}

	private void initGridView() {
        mGridView = (GridView) findViewById(R.id.grid_classification);
        mGridView.setAdapter(mAdapter);
	}

	private void initAdapter() {
		// 获取屏幕宽度
		windowWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		// 添加数据到分类适配器
		mAdapter = new CommonAdapter<ClassificationBean>(this,
									  R.layout.item_grid_classification,
									  mInterestList) {

	            @Override
	            public void convert(final ViewHolder helper, final ClassificationBean item, int position) {
	                final TextView text = (TextView) helper.getView(R.id.tv_item);
	                final ImageView imageView = (ImageView) helper.getView(R.id.img_item);
	                text.setText(item.getName());
	                if (item.isChoised()) {
	                	text.setTextColor(getResources().getColor(R.color.red_fc));
						helper.setImageResource(R.id.img_item, R.drawable.icon_xuanzhong);
					}else{
						BitmapTool.getInstance().display(imageView,item.getStandardPic());
						text.setTextColor(getResources().getColor(R.color.hei_7f));
					}
	                helper.getConvertView().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The count changes before the flag flips, so the branch tests the old
							// state: tapping an unselected item moves the count from 0 to 1, turns
							// the bar red, then marks the item chosen.
							if(item.isChoised()){
								BitmapTool.getInstance().display(imageView,item.getStandardPic());
								text.setTextColor(getResources().getColor(R.color.hei_7f));
								selectCount--;
								checkSelectCount();
							}else{
								text.setTextColor(getResources().getColor(R.color.red_fc));
								helper.setImageResource(R.id.img_item, R.drawable.icon_xuanzhong);
								selectCount++;
								checkSelectCount();
							}
							item.setChoised(!item.isChoised());
						}
					});
	            }
	        };

	}

	
	/**功能：初始化分类数据*/
	private void initDatas() {
		// Recounts from scratch: if like holds "Music" and "Film" and two of five categories match
		// by name, selectCount ends at 2 and the bar turns red.
		selectCount = 0;
		// 选中兴趣判断
		for (ClassificationBean classificationBean : mInterestList) {
			classificationBean.setChoised(isContain(classificationBean.getName()));
			if(isContain(classificationBean.getName())){
				selectCount ++;
			}
		}
		checkSelectCount();
	}

	/**
	 * 功能：判断数据在不在List集合中
	 * 
	 * @param data
	 *            要判断的数据（兴趣名字）
	 * @return 数据在集合中返回true，否则返回false
	 */
	private boolean isContain(String data) {
		boolean isContain = false;
		if (like != null) {
			for (ClassificationBean classificationBean : like) {
				// Names are compared with TextUtils.equals, which is null-tolerant, so two null
				// names count as a match.
				if (TextUtils.equals(classificationBean.getName(), data)) {
					isContain = true;
					break;
				}
			}
		}
		return isContain;
	}

	/** 功能：点击监听*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.tv_choise_type_back:
			// In first-run mode, backing out still opens MainActivity but saves no selection.
			if (isinitLocal) {
				startActivity(new Intent(this, MainActivity.class));
			}
			finish();
			break;
		// 确定
		case R.id.layout_buttom:
			List<ClassificationBean> result = new ArrayList<ClassificationBean>();
			for (ClassificationBean classificationBean : mInterestList) {
				if (classificationBean.isChoised()) {
					result.add(classificationBean);
				}
			}
			// With nothing chosen the screen stays open; only a toast is shown.
			if (result.size() == 0) {
				// 至少选取有一个
				Utils.toast("请至少选取一个");
			} else {
				if (isinitLocal) {
					initLocalLike(result);
				}else {
					// 将数据放入另一个Activity中
					setResultData(result);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 功能：将数据通过Intent传递到上一个Activity
	 * 
	 * @param data
	 *            要传递的数据（选中的分类列表）
	 */
	private void setResultData(List<ClassificationBean> data) {
		Intent intent = new Intent();
		// The list is an ArrayList, so the cast to Serializable holds.
		intent.putExtra("data", (Serializable) data);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	private void checkSelectCount(){
		if (selectCount > 0) {
			layout_buttom.setBackgroundColor(getResources().getColor(R.color.red));
			tv_sure.setTextColor(getResources().getColor(R.color.white));
		}else {
			layout_buttom.setBackgroundColor(getResources().getColor(R.color.bg_gray));
			tv_sure.setTextColor(getResources().getColor(R.color.hei_7f));
		}
	}

	@Override
	public void onSuccess(Object action, Object value) {
		super.onSuccess(action, value);
		// The action is not checked; any successful reply is parsed as a result wrapper around a
		// category list. That list replaces the grid data and selections are recomputed before the
		// adapter redraws.
		if (value != null) {
			//开始解析json数据
            ResultBean<List<ClassificationBean>> resultBean = new Gson().fromJson(value.toString(), new TypeToken<ResultBean<List<ClassificationBean>>>() {}.getType());
            List<ClassificationBean> dataList = resultBean.data;
            mInterestList.clear();
            mInterestList.addAll(dataList);
            initDatas();
            mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFaile(Object action, Object value) {
		super.onFaile(action, value);
	}
	

    /**
     * 分类网络请求
     */
    private void getCategoryList(){
		Map<String, String> params =UrlTool.getMapParams("terminal","3");
    	SendActtionTool.get(Constants.URL_CATEGORY_LIST,ServiceAction.Action_CATEGORY_LIST, CommentAction
				.Action_CATEGORY_LIST,this,params);
    }
	
	/**
	 * The saved JSON is later read by ChoiseLoginActivity after login, uploaded as favourites, and
	 * then cleared.
	 */
	private void initLocalLike(List<ClassificationBean> updateLike){
        String data = new Gson().toJson(updateLike);
        LogUtils.d("initLocalLike-----data==="+data);
		PreferencesUtils.savePreferences(PreferencesUtils.TYPE_DATA_Classifation, data);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
	
}
