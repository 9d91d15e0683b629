/*
 * Hosts the app's four-tab main screen: a ViewPager of fixed fragments under a bottom bar of icon
 * and text indicators whose alpha follows the selected or swiped page. Setup runs from
 * findViewById, which builds the views and fragments, may show the next unseen beginner guide, and
 * starts two network requests. Their replies come back through onSuccess, keyed by ServiceAction:
 * a version check that can open an update dialog, and a share image URL kept in a static field.
 * The music service is bound in onStart and its instance is published through the static
 * MusicServiceData.fmMusicService, then unbound in onDestroy. Back must be pressed twice within
 * two seconds to exit.
 */
package com.obnetia.juer.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.fragment.AboutMeFragment;
import com.obnetia.juer.fragment.CommunityFragment;
import com.obnetia.juer.fragment.HomeFragment;
import com.obnetia.juer.fragment.OnFragmentInteractionListener;
import com.obnetia.juer.fragment.VideoFragment;
import com.obnetia.juer.manager.BaseApplication;
import com.obnetia.juer.model.ResultBean;
import com.obnetia.juer.model.VersionBean;
import com.obnetia.juer.services.MusicService;
import com.obnetia.juer.services.MusicServiceData;
import com.obnetia.juer.services.UserService;
import com.obnetia.juer.tool.DialogTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.PreferencesUtils;
import com.obnetia.juer.utils.ThreeAppParams;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.GradientIconView;
import com.obnetia.juer.view.GradientTextView;
import com.obnetia.juer.view.VersionUpdateDialog;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, OnFragmentInteractionListener, DialogTool.DialogGuideListener {
    /**
     * Fragments in page order. Index i here must match index i in mTabIconIndicator and
     * mTabTextIndicator, since onClick and onPageScrolled use one index for all three lists.
     */
    private List<Fragment> mTabs = new ArrayList<>();
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    // fragment 分类区域
    private GradientIconView mChatsIconView;
    private GradientIconView mContactsIconView;
    private GradientIconView mDiscoverIconView;
    private GradientIconView mAboutMeIconView;
    private GradientTextView mTvChats;
    private GradientTextView mTvContacts;
    private GradientTextView mTvDiscover;
    private GradientTextView mTvAboutMe;
    private LinearLayout ll_home_chats;
    private LinearLayout ll_home_contasts;
    private LinearLayout ll_home_me;
    private LinearLayout ll_home_shequ;

    /**
     * Filled in initView in the order chat, contacts, discover, about-me, so a list position
     * equals a ViewPager page position. onPageScrolled also reads position + 1 from it.
     */
    private List<GradientIconView> mTabIconIndicator = new ArrayList<>();
    private List<GradientTextView> mTabTextIndicator = new ArrayList<>();
    /**
     * Intent for MusicService, set in initView; onStart needs it set before it binds.
     */
    private Intent serviceIntent;
    /**
     * Stays null until onStart creates it; onDestroy takes non-null as the sign that this screen
     * bound the service.
     */
    private ServiceConnection musicConnection;
    /**
     * True during the two-second window after the first back press; a Timer thread sets it back to
     * false.
     */
    private boolean isExit = false;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void findViewById() {
        // initView must run first: it fills the indicator lists and sets serviceIntent, which
        // later clicks, page scrolls and onStart use.
        initView();
        setTitleBar();
        guideDialog();
        initVersion();
         getWeiBoImg();
    }

    private void initVersion() {
        // Posts the version check; the reply returns to onSuccess under Action_UpdateMovePics, and
        // that case parses it as version data.
        SendActtionTool.post(Constants.UserParams.URL_Check_VERSION, this, ServiceAction.Action_UpdateMovePics, this);

    }

    @Override
    public void onSuccess(Object action, Object value) {
        super.onSuccess(action, value);
        // Both requests started by this screen are dispatched here by their ServiceAction tag; any
        // other action passes through the switch untouched.
        if (action instanceof ServiceAction) {
            switch ((ServiceAction) action) {
                case Action_Get_Weibo_img:
                    LogUtils.d("");
                    try {
                        // The URL goes into a static field, so it outlives this activity. A reply
                        // without data.url throws JSONException, which is only printed and leaves
                        // the previous value.
                        Constants.Share_Image_Wibo = ((JSONObject) value).getJSONObject("data").getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case Action_UpdateMovePics:
                    LogUtils.t("Action_Upadte_Version", value.toString());
                    // The TypeToken keeps the generic parameter, so Gson builds a VersionBean
                    // inside the ResultBean instead of a plain map.
                    ResultBean<VersionBean> resultBean = new Gson().fromJson(value.toString(),
                            new TypeToken<ResultBean<VersionBean>>() {
                            }.getType());
                    VersionBean data = resultBean.getData();
                    VersionBean.AndroidBean androidBean = data.getAndroid();

                    // Any string difference opens the dialog, not only a higher version. Local
                    // "1.0.2" against server "1.0.3" shows it; identical strings or a missing
                    // android block show nothing.
                    if (androidBean != null && !BaseApplication.mVersionName.equals(androidBean.getVersion())) {
                        final VersionUpdateDialog updateDialog = new VersionUpdateDialog(this, R.style.dialog_general, androidBean);
                        updateDialog.show();
                    }
                    break;
            }
        }
    }

    private void initRongYun() {
        // 如果没链接服务器则链接刷新Token
        if (!ThreeAppParams.IS_CONNECT_SERVER && UserService.getInstance().getUserBean(this) != null) {
            RongIMClient.connect(UserService.getInstance().getUserBean(this).getRongcloudToken(), new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    LogUtils.d("Token 已经过期");
                }

                @Override
                public void onSuccess(String s) {
                    LogUtils.d("连接融云成功");
                    ThreeAppParams.IS_CONNECT_SERVER = true;
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    LogUtils.d("连接融云失败" + errorCode);
                }
            });
        }
        RongIMClient.getInstance();
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int i) {
                return false;
            }
        });
    }

    /**
     * Finds the first guide flag not yet set and shows that guide once. Trace: flags 0 and 1 set,
     * flag 2 unset, so index is 2 and guide 2 is shown and saved. If flags 0 to 2 are all set,
     * index ends at 3 or more and no guide appears here. The loop stops once index passes 5.
     */
    private void guideDialog() {
        int index = 0;
        while ((PreferencesUtils.getBooleanPreferences(PreferencesUtils.TYPE_GUIDE[index]))) {
            index++;
            if (index > 5) {
                break;
            }
        }

        if (index < 3) {
            // 启动显示新手引导
            DialogTool.createGuideDialog(this, index, this);
            // Saving the flag right after showing the guide makes the next launch move on to the
            // following guide.
            PreferencesUtils.saveBooleanPreferences(PreferencesUtils.TYPE_GUIDE[index], true);
        }
    }

    /**
     * 初始化布局样式
     */
    private void initView() {
        serviceIntent = new Intent(this, MusicService.class);
        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        // 聊天
        mChatsIconView = (GradientIconView) findViewById(R.id.id_iconfont_chat);
        mChatsIconView.setOnClickListener(this);
        mTabIconIndicator.add(mChatsIconView);
        mChatsIconView.setIconAlpha(1.0f);

        // 联系人
        mContactsIconView = (GradientIconView) findViewById(R.id.id_iconfont_friend);
        mContactsIconView.setOnClickListener(this);
        mTabIconIndicator.add(mContactsIconView);

        // 发现
        mDiscoverIconView = (GradientIconView) findViewById(R.id.id_iconfont_faxian);
        mDiscoverIconView.setOnClickListener(this);
        mTabIconIndicator.add(mDiscoverIconView);

        // 关于我
        mAboutMeIconView = (GradientIconView) findViewById(R.id.id_iconfont_me);
        mAboutMeIconView.setOnClickListener(this);
        mTabIconIndicator.add(mAboutMeIconView);

        // 聊天资源
        mTvChats = (GradientTextView) findViewById(R.id.id_chats_tv);
        mTvChats.setOnClickListener(this);
        mTabTextIndicator.add(mTvChats);
        mTvChats.setTextViewAlpha(1f);

        // 联系人资源
        mTvContacts = (GradientTextView) findViewById(R.id.id_contacts_tv);
        mTvContacts.setOnClickListener(this);
        mTabTextIndicator.add(mTvContacts);

        // 发现资源
        mTvDiscover = (GradientTextView) findViewById(R.id.id_discover_tv);
        mTvDiscover.setOnClickListener(this);
        mTabTextIndicator.add(mTvDiscover);

        // 关于我资源
        mTvAboutMe = (GradientTextView) findViewById(R.id.id_about_me_tv);
        mTvAboutMe.setOnClickListener(this);
        mTabTextIndicator.add(mTvAboutMe);

        //布局的文字点击事件
        ll_home_chats = (LinearLayout) findViewById(R.id.ll_home_chats);
        ll_home_chats.setOnClickListener(this);
        ll_home_contasts = (LinearLayout) findViewById(R.id.ll_home_contacts);
        ll_home_contasts.setOnClickListener(this);
        ll_home_me = (LinearLayout) findViewById(R.id.ll_home_me);
        ll_home_me.setOnClickListener(this);
        ll_home_shequ = (LinearLayout) findViewById(R.id.ll_home_shequ);
        ll_home_shequ.setOnClickListener(this);

        // 初始化fragment数据源
        initFragments();
    }

    private void initFragments() {
        // 首页
        mTabs.add(HomeFragment.newInstance("", ""));
        // 视频
        mTabs.add(VideoFragment.newInstance("", ""));
        // 社区
        mTabs.add(CommunityFragment.newInstance("", ""));
        // 关于我
        mTabs.add(AboutMeFragment.newInstance(true, ""));


        // Adapter over the fixed mTabs list. getItem returns the stored instance rather than
        // building a new one, so each page uses the fragment created above.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mTabs.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mTabs.get(position);
            }

            // Leaving destroyItem empty skips the default detach, so a page's fragment stays
            // attached to the fragment manager once it has been shown.
            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                // 四个Fragment是固定的，因此不需要销毁
            }
        };
        // With four pages and a limit of 2, pages up to two away from the current one are kept.
        // From page 0, pages 1 and 2 are built, and page 3 is built only when the user moves
        // closer.
        mViewPager.setOffscreenPageLimit(2);// 设置为子Fragment两位。view没有被销毁

        mViewPager.setAdapter(mAdapter);

        // 设置onPageChangeListener
        mViewPager.addOnPageChangeListener(this);
    }

    private void resetOtherTabs() {
        // 重置所有tab方法
        resetOtherTabIcons();
        resetOtherTabText();
    }

    /**
     * Drops every icon to alpha 0; the caller then raises only the chosen tab back to 1.
     */
    private void resetOtherTabIcons() {
        for (int i = 0; i < mTabIconIndicator.size(); i++) {
            mTabIconIndicator.get(i).setIconAlpha(0);
        }
    }

    private void resetOtherTabText() {
        for (int j = 0; j < mTabTextIndicator.size(); j++) {
            mTabTextIndicator.get(j).setTextViewAlpha(0);
        }
    }

    @Override
    public void onClick(View v) {
        // 重置所有Tab为未选中状态
        resetOtherTabs();

        // The icon, label and surrounding layout of a tab share one case, so a tap anywhere on a
        // tab selects the same page index. Passing false to setCurrentItem jumps to the page
        // without the slide animation.
        switch (v.getId()) {
            case R.id.id_iconfont_chat:
            case R.id.id_chats_tv:
            case R.id.ll_home_chats:
                mTabIconIndicator.get(0).setIconAlpha(1.0f);
                mTabTextIndicator.get(0).setTextViewAlpha(1.0f);
                mViewPager.setCurrentItem(0, false);
                break;
            case R.id.id_iconfont_friend:
            case R.id.id_contacts_tv:
            case R.id.ll_home_contacts:
                mTabIconIndicator.get(1).setIconAlpha(1.0f);
                mTabTextIndicator.get(1).setTextViewAlpha(1.0f);
                mViewPager.setCurrentItem(1, false);
                break;
            case R.id.id_iconfont_faxian:
            case R.id.id_discover_tv:
            // ll_home_shequ selects page 2, the community fragment, together with the discover
            // icon and label.
            case R.id.ll_home_shequ:
                mTabIconIndicator.get(2).setIconAlpha(1.0f);
                mTabTextIndicator.get(2).setTextViewAlpha(1.0f);
                mViewPager.setCurrentItem(2, false);
                break;
            case R.id.id_iconfont_me:
            case R.id.id_about_me_tv:
            case R.id.ll_home_me:
                mTabIconIndicator.get(3).setIconAlpha(1.0f);
                mTabTextIndicator.get(3).setTextViewAlpha(1.0f);
                mViewPager.setCurrentItem(3, false);
                break;
            // Title bar button ids are handled in this same switch; each one only shows a toast.
            case R.id.img_left_title:
                Utils.toast(getApplicationContext(), "左上角按钮");
                break;
            case R.id.img_right1_title:
                Utils.toast(getApplicationContext(), "右1按钮");
                break;
            case R.id.img_right2_title:
                Utils.toast(getApplicationContext(), "右2按钮");
                break;
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * positionOffset is the fraction of the way from page position to position + 1, so the left
     * tab fades out while the right one fades in with the complementary alpha. Example: swiping
     * from page 1 toward page 2 at offset 0.3 gives tab 1 alpha 0.7 and tab 2 alpha 0.3. At offset
     * 0 nothing is changed, so a settled page keeps the alpha it already has.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 透明度由0-->1-->0
        if (positionOffset > 0) {
            // 左
            GradientIconView left = mTabIconIndicator.get(position);
            GradientIconView right = mTabIconIndicator.get(position + 1);

            GradientTextView leftText = mTabTextIndicator.get(position);
            GradientTextView rightText = mTabTextIndicator.get(position + 1);

            left.setIconAlpha(1 - positionOffset);
            leftText.setTextViewAlpha(1 - positionOffset);

            right.setIconAlpha(positionOffset);
            rightText.setTextViewAlpha(positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Called back by the guide dialog, and only indexes 0 and 1 lead on to another guide. It walks
     * forward from index to the first unset flag, then shows and marks that guide. Example: index
     * 0 with flags 0 and 1 already set opens guide 2.
     */
    @Override
    public void onGuide(int index) {
        // 启动显示新手引导
        if (index < 2) {
            while ((PreferencesUtils.getBooleanPreferences(PreferencesUtils.TYPE_GUIDE[index]))) {
                index++;
            }
            DialogTool.createGuideDialog(this, index, this);
            PreferencesUtils.saveBooleanPreferences(PreferencesUtils.TYPE_GUIDE[index], true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // MusicServiceData holds one shared service reference. Binding happens only while it is
        // null and this screen has not bound yet; a bound connection gets the service again after
        // a disconnect.
        if (MusicServiceData.fmMusicService == null && musicConnection == null) {
            LogUtils.d("onStart---musicService == null");
            createMusicConnection();
            bindService(serviceIntent, musicConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void createMusicConnection() {
        // 服务连接
        musicConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // 绑定成功后从IBinder取得MusicService实例
                MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
                MusicServiceData.fmMusicService = binder.getService();
                LogUtils.d("onServiceConnected---musicService == "
                        + MusicServiceData.fmMusicService);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the field means callers find null instead of a service that has gone
                // away.
                MusicServiceData.fmMusicService = null;
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Unbinds whenever this screen bound, connected or not. The shared reference is then
        // cleared so the next screen's onStart binds again.
        if (musicConnection != null) {
            unbindService(musicConnection);
            MusicServiceData.fmMusicService = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume writes false to "isFirst", so from the first time this screen is shown that
        // preference reads false.
        PreferencesUtils.saveBooleanPreferences("isFirst", false);

    }

    @Override
    public void onBackPressed() {
        exitBy2Click();
    }

    /**
     * The first press shows a toast and opens a 2000 ms window. A second press inside that window
     * finishes the activity and ends the whole process with System.exit(0). Each first press
     * creates a new Timer, whose thread resets the flag.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            Utils.toast("再次点击返回键退出");
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

      private void getWeiBoImg() {
          // GET request whose reply reaches onSuccess as Action_Get_Weibo_img and fills
          // Constants.Share_Image_Wibo.
          SendActtionTool.get(Constants.Url_WeiBo_Img,this, ServiceAction.Action_Get_Weibo_img,this);

    }

    @Override
    public void onFaile(Object action, Object value) {
        super.onFaile(action, value);
    }
}
