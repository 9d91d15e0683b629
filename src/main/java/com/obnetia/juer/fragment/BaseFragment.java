package com.obnetia.juer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnetia.juer.NetworkRequests.CommonListener;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.utils.LogUtils;

/**
 * Base for fragments. onCreateView inflates through the subclass's setContentView and then calls
 * initView with the new root. Each fragment is its own CommonListener (and request tag) and click
 * listener. The default callbacks only log.
 */
public abstract class BaseFragment extends Fragment implements CommonListener, View.OnClickListener {

    public abstract View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initView(View rootView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = setContentView(inflater, container, savedInstanceState);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onSuccess(Object action, Object value) {
        LogUtils.d(getClass().getSimpleName() + "--onSuccess--action:" + action + "--" + value);
    }

    @Override
    public void onFaile(Object action, Object value) {
        LogUtils.d(getClass().getSimpleName() + "--onFaile--action:" + action + "--" + value);
    }

    @Override
    public void onException(Object action, Object value) {
        LogUtils.d(getClass().getSimpleName() + "--onException--action:" + action + "--" + value);
    }

    @Override
    public void onStart(Object action) {

    }

    @Override
    public void onFinish(Object action) {

    }

    @Override
    public void onDestroy() {
        //取消与本页面相关的网络请求
        SendActtionTool.cancelTag(this);
        super.onDestroy();
    }
}
