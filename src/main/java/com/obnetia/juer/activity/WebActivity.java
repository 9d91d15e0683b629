/*
 * Shows a web page in a WebView that is created in code and added to a container, in one of two
 * modes chosen by the From extra. Mode 0 loads the agreement URL and hides the share button. Mode
 * 1 builds a resource page URL from the stored U-I value and the id, type and url extras, and
 * exposes JsUse to the page as "myjs". A login-change broadcast reloads the mode 1 page with the
 * current U-I, and the share button sends a share link for the same resource. onDestroy tears down
 * the WebView and unregisters the receiver.
 */
package com.obnetia.juer.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnetia.juer.R;
import com.obnetia.juer.tool.DialogTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.PreferencesUtils;
import com.obnetia.juer.utils.Utils;

public class WebActivity extends BaseActivity {
    private WebView mWebView;
    private LinearLayout ll_user_agree;
    private ImageView img_back_agree, img_share;
    /**
     * Starts as the agreement URL. It is rebuilt for the resource page and overwritten with the
     * share link when share is tapped.
     */
    private String WEBURL = Constants.URL_AGREEMENT;
    private TextView tv_title;
    private int from;
    private BroadcastReceiver broadcastReceiver;
    private JsUse js;
    private Dialog mDialog;
    private String name;
    /**
     * Stays 0 when the type extra is missing or empty.
     */
    private int type;
    private String Id;
    private String url;
    private String[] shareContent = {"这位票友，恭喜您又成功捧了一个角儿！", "你只见过台上的角儿，而台后的故事你又知多少，第一手的资料不看就河蟹了……", "哈哈哈哈哈哈，戏剧也可以这么逗，简直笑剥叉好嘛！", "VR艺术冲击波，打开720°的全灵感世界，不花钱也能享受VIP待遇呦！"};
    private boolean flag = false;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web);
        from = getIntent().getIntExtra("From", 0);
    }

    @Override
    public void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        img_share = (ImageView) findViewById(R.id.iv_web_share);
        img_share.setOnClickListener(this);
        img_back_agree = (ImageView) findViewById(R.id.img_back_agree);
        img_back_agree.setOnClickListener(this);
        ll_user_agree = (LinearLayout) findViewById(R.id.ll_user_agree);
        // Built in code and placed in ll_user_agree, so onDestroy can detach it from there before
        // destroying it.
        mWebView = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(params);
        ll_user_agree.addView(mWebView);
        WebSettings settings = mWebView.getSettings();
        // JavaScript must be on for the page to call loginForH5 and getLog through the myjs
        // bridge.
        settings.setJavaScriptEnabled(true);

        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        loadWeb();
        initBroad();
    }

    private void loadWeb() {

        // A From value other than 0 or 1 loads nothing and leaves the share button visible.
        if (from == 0) {
            img_share.setVisibility(View.GONE);

            mWebView.loadUrl(WEBURL);
        } else if (from == 1) {
            name = getIntent().getStringExtra("name");
            tv_title.setText(name);
            String stringExtra = getIntent().getStringExtra("type");
            if (!TextUtils.isEmpty(stringExtra)) {
                // A non-numeric type string makes parseInt throw NumberFormatException.
                type = Integer.parseInt(stringExtra);
            }
            Id = getIntent().getStringExtra("id");
            url = getIntent().getStringExtra("url");
            // Example: url extra P, stored U-I u, id 7 and type 2 give
            // P?U-I=u&resourceId=7&type=2. The login receiver rebuilds the URL in this same form.
            WEBURL = url + "?U-I=" + PreferencesUtils.getPreferences("U-I") + "&resourceId=" + Id + "&type=" + type;
            mWebView.loadUrl(WEBURL);
            js = new JsUse(this);
            // The bridge is registered under the name myjs, and only in mode 1.
            mWebView.addJavascriptInterface(js, "myjs");
        }


    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back_agree:
                finish();
                break;
            case R.id.iv_web_share:
                String name = getIntent().getStringExtra("name");
                // The share link reuses the id and type read in mode 1 and adds isShare=true; in
                // mode 0 the button is hidden. The name extra is passed along with the fixed title
                // string.
                WEBURL = Constants.URL_Music_Share + "?resourceId=" + Id + "&type=" + type+"&isShare=true";
                Utils.shareTo(this, "名角儿音乐推荐", name, WEBURL,"");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ll_user_agree != null && mWebView != null) {
            // Detaches the WebView from its parent before stopLoading and destroy, then nulls both
            // references so a repeat call skips this block.
            ll_user_agree.removeAllViews();

            // 移除不必要的资源：防止OOM
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
            ll_user_agree = null;
        }
        // Unregisters the one receiver that initBroad registered.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * 登录广播
     */
    private void initBroad() {
        LogUtils.d("recevier========注册广播接收");
        // 登录广播
        IntentFilter filter = new IntentFilter();
        // Listens for the app's ACTION_LOGIN_CHANGE action through a receiver registered on this
        // activity. It stays live until onDestroy unregisters it.
        filter.addAction("ACTION_LOGIN_CHANGE");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("ACTION_LOGIN_CHANGE")) {
                    LogUtils.d("recevier========登录广播接收");
                    // Only a resource's page (From 1) is reloaded with the new user.
                    if (mWebView != null && from == 1) {
                        WEBURL = url + "?U-I=" + PreferencesUtils.getPreferences("U-I") + "&resourceId=" + Id + "&type=" + type;
                        com.obnetia.juer.utils.LogUtils.d("sxf", WEBURL);
                        mWebView.loadUrl(WEBURL);
                    }
                }
            }
        };

        registerReceiver(broadcastReceiver, filter);
    }

    class JsUse {
        private WebActivity wb;

        public JsUse(WebActivity wb) {
            this.wb = wb;
        }

        @JavascriptInterface
        public void loginForH5() {
            // The page calls in on the WebView's bridge thread; the dialog is made on the UI thread.
            wb.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first call creates the dialog through DialogTool. Later calls reuse it
                    // and call show.
                    if (mDialog == null) {
                        mDialog = DialogTool.createToLoginDialog(wb);
                    } else {
                        mDialog.show();
                    }
                }
            });
        }

        @JavascriptInterface
        public void getLog(String message) {
            // Relays messages from the page to the app log under the sxf tag.
            com.obnetia.juer.utils.LogUtils.d("sxf", "==========" + message);
        }

    }
}
