/*
 * Arguments are read in setContentView; initView binds the views and sends all clicks to onClick.
 * For another user it hides settings, shows a blank page and requests that user; onSuccess parses
 * the reply and shows it. On the "my" page onResume reloads the saved user each time. showUser is
 * the only place that sets the user field and switches the layouts, and onClick reads that field.
 */
package com.obnetia.juer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.activity.ChoiseLoginActivity;
import com.obnetia.juer.activity.EditPeopleActivity;
import com.obnetia.juer.activity.FocousActivity;
import com.obnetia.juer.activity.InnerLetterActivity;
import com.obnetia.juer.activity.SetActivity;
import com.obnetia.juer.model.UserEntity;
import com.obnetia.juer.services.UserService;
import com.obnetia.juer.tool.BitmapTool;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人主页。isSelf 为 true 时是“我的”页：显示保存的用户和编辑资料、关注、粉丝、消息、设置的入口，
 * 没有登录时显示登录按钮；为 false 时显示 userId 那个用户（从服务器取）和他的关注、粉丝
 */
public class AboutMeFragment extends BaseFragment {
    /**
     * Both come from the arguments in setContentView, which runs before initView uses them.
     */
    private boolean isSelf;
    private String userId;
    /**
     * Set only by showUser; null until a user is loaded or when nobody is logged in.
     */
    private UserEntity user;

    private ImageView bacImg, peopleImg;
    private TextView nameText, signText;
    private View loginText, userLayout, selfLayout;

    /**
     * Both values travel in the arguments bundle, which setContentView reads back; the fragment
     * must be built here, or getArguments is null.
     */
    public static AboutMeFragment newInstance(boolean isSelf, String userId) {
        AboutMeFragment fragment = new AboutMeFragment();
        Bundle args = new Bundle();
        args.putBoolean("isSelf", isSelf);
        args.putString("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isSelf = getArguments().getBoolean("isSelf");
        userId = getArguments().getString("userId");
        return inflater.inflate(R.layout.fragment_about_me, container, false);
    }

    @Override
    public void initView(View rootView) {
        bacImg = (ImageView) rootView.findViewById(R.id.img_bac_peoinfo);
        peopleImg = (ImageView) rootView.findViewById(R.id.img_people);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        signText = (TextView) rootView.findViewById(R.id.tv_sign);
        loginText = rootView.findViewById(R.id.tv_login);
        userLayout = rootView.findViewById(R.id.ll_user);
        selfLayout = rootView.findViewById(R.id.ll_self);
        loginText.setOnClickListener(this);
        rootView.findViewById(R.id.tv_focous).setOnClickListener(this);
        rootView.findViewById(R.id.tv_fans).setOnClickListener(this);
        rootView.findViewById(R.id.tv_edit).setOnClickListener(this);
        rootView.findViewById(R.id.tv_letter).setOnClickListener(this);
        rootView.findViewById(R.id.tv_set).setOnClickListener(this);
        // Another user's page hides settings and stays blank until the request answers.
        if (!isSelf) {
            rootView.findViewById(R.id.tv_set).setVisibility(View.GONE);
            showUser(null);
            // Tagged with this fragment, so BaseFragment.onDestroy cancels it; Action_User lets
            // onSuccess recognise the reply.
            SendActtionTool.get(Constants.UserParams.URL_GET_ONE, this, ServiceAction.Action_User, this,
                    UrlTool.getMapParams("userId", userId));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 登录、退出、修改资料之后回到这里时刷新
        if (isSelf) {
            // Returns null when nobody is logged in, which shows the login button.
            showUser(UserService.getInstance().getUserBean(getActivity()));
        }
    }

    private void showUser(UserEntity user) {
        this.user = user;
        // Cases: self without user shows login only; self with user shows user and self layouts;
        // another user shows the user layout; another user not yet loaded shows none.
        loginText.setVisibility(user == null && isSelf ? View.VISIBLE : View.GONE);
        userLayout.setVisibility(user != null ? View.VISIBLE : View.GONE);
        selfLayout.setVisibility(user != null && isSelf ? View.VISIBLE : View.GONE);
        nameText.setText(user != null ? user.getUserName() : "");
        signText.setText(user != null ? user.getSign() : "");
        if (user != null) {
            BitmapTool.getInstance().display(peopleImg, user.getFaceUrl());
            BitmapTool.getInstance().display(bacImg, user.getBackgroundUrl());
        } else {
            // Resets both images, so a logout or blank state keeps no earlier pictures.
            peopleImg.setImageResource(R.drawable.pic_touxiang);
            bacImg.setImageDrawable(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                startActivity(new Intent(getActivity(), ChoiseLoginActivity.class));
                break;
            case R.id.tv_focous:// 关注的人
            case R.id.tv_fans:// 粉丝
                Intent intent = new Intent(getActivity(), FocousActivity.class);
                // "2" opens the followed list and "1" the fans list, both for the shown user's id.
                intent.putExtra("type", v.getId() == R.id.tv_focous ? "2" : "1");
                // Reads the user field, which showUser sets to null before a user is loaded.
                intent.putExtra("id", user.getId());
                startActivity(intent);
                break;
            case R.id.tv_edit:
                startActivity(new Intent(getActivity(), EditPeopleActivity.class));
                break;
            case R.id.tv_letter:
                startActivity(new Intent(getActivity(), InnerLetterActivity.class));
                break;
            case R.id.tv_set:
                startActivity(new Intent(getActivity(), SetActivity.class));
                break;
        }
    }

    @Override
    public void onSuccess(Object action, Object value) {
        super.onSuccess(action, value);
        // Compared by identity against the token passed to SendActtionTool.get.
        if (action == ServiceAction.Action_User) {
            try {
                // The reply's "data" string is parsed by Gson into a UserEntity; if "data" is
                // missing, JSONException is logged and the page stays as it was.
                showUser(new Gson().fromJson(((JSONObject) value).getString("data"), UserEntity.class));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
