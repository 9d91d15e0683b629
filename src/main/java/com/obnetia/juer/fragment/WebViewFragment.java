/*
 * setContentView reads the wherefrom code and codeId from the arguments set by getInstence and
 * builds MyUrl from them before inflating the layout. initView then keeps the root view, and
 * loadWebView adds a new WebView into ll_web_fragment that loads MyUrl with JavaScript on. setUrl
 * can turn on a reload in onResume, and onDestroy destroys every WebView that was added.
 */
package com.obnetia.juer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.obnetia.juer.R;
import com.obnetia.juer.utils.LogUtils;

/**
 * 展示网页的fragment类
 */
public class WebViewFragment extends BaseFragment {
    private WebView mWebView;
    private int from;
    private View parentView;
    private String Id;
    private String MyUrl;
    private boolean reloadOnResume = false;
    private LinearLayout ll_web_fragment;

    /**
     * These Bundle keys must match the ones setContentView reads: codeId holds Id and wherefrom
     * holds from.
     */
    public static WebViewFragment getInstence(int from, String Id) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("codeId", Id);
        bundle.putInt("wherefrom", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With reload true, every onResume adds another WebView that loads MyUrl. setContentView
     * overwrites MyUrl, so a url set before the view is created is replaced.
     */
    public void setUrl(String url, boolean reload) {
        MyUrl = url;
        reloadOnResume = reload;

    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments must be non-null here, as it is when the fragment comes from getInstence.
        from = getArguments().getInt("wherefrom");
        Id = getArguments().getString("codeId");
        // 0: 个人页, 2: 视频页, 1: 带Id的首页, 3: Id即为完整地址, 其他: 首页
        if (from == 0) {
            MyUrl = "http://www.portal.example/app/person.html?resourceId=" + Id;
            LogUtils.d("web", MyUrl);
        } else if (from == 2) {
            // Example: from 2 with Id 7 gives a URL ending in video.html?Id=7.
            MyUrl = "http://www.portal.example/app/video.html?Id=" + Id;
            LogUtils.d("web", MyUrl);
        } else if (from == 1) {
            MyUrl = "http://www.portal.example/app/index.html?Id=" + Id;
        } else if (from == 3) {
            MyUrl = Id;
        } else {
            MyUrl = "http://www.portal.example/app/index.html";
        }
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    public void initView(View rootView) {
        // Kept so loadWebView can find the container again on later onResume calls.
        parentView = rootView;
        loadWebView();
    }

    private void loadWebView() {
        ll_web_fragment = (LinearLayout) parentView.findViewById(R.id.ll_web_fragment);
        // The WebView is built on the application context rather than the activity, and it is
        // removed and destroyed in onDestroy.
        mWebView = new WebView(getActivity().getApplicationContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);
        ll_web_fragment.addView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.loadUrl(MyUrl);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // This is false unless setUrl was called with reload true, so by default the page loads
        // only once, from initView.
        if (reloadOnResume == true) {
            loadWebView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys and removes every WebView that loadWebView added before dropping the
        // reference; the fragment's view is off the window by now.
        for (int i = 0; i < ll_web_fragment.getChildCount(); i++) {
            ((WebView) ll_web_fragment.getChildAt(i)).destroy();
        }
        ll_web_fragment.removeAllViews();
        mWebView = null;
    }
}
