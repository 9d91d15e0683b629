/*
 * Common base for the app's activities. onCreate pushes the activity on DavikActivityManager's
 * stack and sets the theme. It then calls the subclass's setContentView(Bundle), colours the
 * status bar and calls findViewById(), in that order, so subclasses read intents in the first hook
 * and bind views in the second. It gives CommonListener logging defaults that subclasses extend
 * through super, reports resume and pause to MobclickAgent, and keeps one loading dialog.
 * onDestroy closes the dialog, cancels requests tagged with this activity and pops it from the
 * stack.
 */
package com.obnetia.juer.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obnetia.juer.NetworkRequests.CommonListener;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.R;
import com.obnetia.juer.manager.DavikActivityManager;
import com.obnetia.juer.tool.DialogTool;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.view.LodingDialog;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoLayoutActivity;

public abstract class BaseActivity extends AutoLayoutActivity implements CommonListener, View.OnClickListener {
    /**
     * Hook for reading intent data and inflating the layout; overrides call setContentView with a
     * layout id inside it.
     */
    public abstract void setContentView(Bundle savedInstanceState);

    public abstract void findViewById();


    @Override
    public void onSuccess(Object action, Object value) {
        // With both action and value present, both are logged; with only value present, value
        // alone is logged. A null value gives a warning here, while onFaile and onException log
        // nothing for it.
        if (action != null && value != null) {
            LogUtils.t(getLocalClassName() + "--onSuccess--action:" + action.toString(), value.toString());
        } else if (value != null) {
            LogUtils.t(getLocalClassName() + "--onSuccess", value.toString());
        } else {
            LogUtils.w(getLocalClassName() + "--onSuccess", "value == null");
        }
    }

    @Override
    public void onFaile(Object action, Object value) {
        if (action != null && value != null) {
            LogUtils.e(getLocalClassName() + "--onFaile--action:" + action.toString(), value.toString());
        } else if (value != null) {
            LogUtils.e(getLocalClassName() + "--onFaile", value.toString());
        }
    }

    @Override
    public void onException(Object action, Object value) {
        if (action != null && value != null) {
            LogUtils.e(getLocalClassName() + "--onException--action:" + action.toString(), value.toString());
        } else if (value != null) {
            LogUtils.e(getLocalClassName() + "--onException", value.toString());
        }

    }

    @Override
    public void onStart(Object action) {

    }

    @Override
    public void onFinish(Object action) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(BaseActivity.class.getSimpleName(), getClass().getSimpleName());
        //入栈
        DavikActivityManager.getScreenManager().pushActivity(this);
        // Set before the subclass inflates its layout, since a theme must be set before views are
        // created.
        setTheme(R.style.AppTheme_NoActionBar);

        setContentView(savedInstanceState);
        // Only RecordActivity, matched by simple class name, gets a transparent status bar; every
        // other activity gets red.
        if (getClass().getSimpleName().equals(RecordActivity.class.getSimpleName())) {
            setTitleBar(R.color.transparent_bg);
        } else {
            setTitleBar();
        }
        // Runs after setTitleBar, so the views bound here are already under the fitted root.
        findViewById();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private LodingDialog lodingDialog;
    /**
     * Message of the current dialog. showLoadingDialog() passes "", so the first call with no
     * dialog builds one.
     */
    private String tempLoadingMsg = "";

    public void showLoadingDialog() {
        LogUtils.d("showLoadingDialog");
        showLoadingDialog("");
    }

    public void showLoadingDialog(String msg) {
        // A new dialog is built only when none exists yet or the message differs from the last
        // one; the old one is closed first. Otherwise the same dialog is reused.
        if (lodingDialog == null || !tempLoadingMsg.equals(msg)) {
            // Example: "a" builds a dialog; a second "a" reuses it and reshows it if hidden; "b"
            // closes it and builds a new one.
            dismissDialog();
            lodingDialog = DialogTool.createLoadingDialog(this, msg);
            tempLoadingMsg = msg;
        }

        if (!lodingDialog.isShowing())
            lodingDialog.show();
    }

    public void dismissDialog() {
        if (lodingDialog != null && lodingDialog.isShowing()) {
            lodingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed while the window still exists, before super.onDestroy.
        dismissDialog();
        //取消与本页面相关的网络请求
        SendActtionTool.cancelTag(this);
        DavikActivityManager.getScreenManager().popActivity(this);
        super.onDestroy();
    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
     * assignment.
     */
    protected <T extends View> T getView(int viewId) {
        View view = findViewById(viewId);
        return (T) view;
    }

    protected void setTitleBar() {
        setTitleBar(R.color.red);
    }

    protected void setTitleBar(int color_id) {
        // On versions before Lollipop the status bar is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //清除半透明状态栏标记，并允许绘制系统栏背景，以便设置状态栏颜色
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(color_id));

            //在顶部控件布局的最外层添加这个属性
            ViewGroup mContentView = (ViewGroup) findViewById(android.R.id.content);
            // The first child of the content frame is the activity's own layout root, so
            // setContentView must already have run, as onCreate ensures. Fitting it to system
            // windows keeps it below the coloured status bar.
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }

        }
    }
}
