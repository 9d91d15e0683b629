/*
 * Shows another user's profile by hosting AboutMeFragment for the user id passed in the intent,
 * with a bottom bar for chatting, following and reporting. Intent extras are read in
 * setContentView. findViewById then uses them to build the fragment and to set the follow label
 * from the passed isAttention. Chat and follow require login and otherwise show a reusable login
 * dialog. Follow and report send GET requests whose replies return to onSuccess, which updates the
 * label or confirms the report.
 */
package com.obnetia.juer.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.fragment.AboutMeFragment;
import com.obnetia.juer.fragment.OnFragmentInteractionListener;
import com.obnetia.juer.services.UserService;
import com.obnetia.juer.tool.DialogTool;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.Utils;

import io.rong.imlib.model.Conversation;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherPeopleInfoActivity extends BaseActivity implements OnFragmentInteractionListener {
    private String toUserId;
    /**
     * Built with false and the target user id, whereas MainActivity creates its instance with true
     * and an empty id.
     */
    AboutMeFragment otherPeopleFragment;
    private Dialog loginDialog;
    private Dialog reportDialog;
    private TextView tv_is_attention;

    /**
     * 0 shows the follow label and any other value shows the unfollow label; it defaults to 0 when
     * the extra is missing.
     */
    private int isAttention;
    private String toUserName;
    private String faceUrl;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_otherpeopleinfo);
        // findViewById passes these values to the fragment and the chat intent, so they must be
        // read before it runs.
        toUserId = getIntent().getStringExtra("toUserId");
        toUserName = getIntent().getStringExtra("toUserName");
        faceUrl = getIntent().getStringExtra("faceUrl");
        isAttention = getIntent().getIntExtra("isAttention", 0);
    }

    @Override
    public void findViewById() {
        otherPeopleFragment = AboutMeFragment.newInstance(false, toUserId);
        getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, otherPeopleFragment).commit();
        findViewById(R.id.layout_chat).setOnClickListener(this);
        findViewById(R.id.layout_addfocous).setOnClickListener(this);
        findViewById(R.id.layout_report).setOnClickListener(this);
        tv_is_attention = (TextView) findViewById(R.id.tv_is_attention);
        if (isAttention == 0) {
            tv_is_attention.setText("关注");
        } else {
            tv_is_attention.setText("取消关注");
        }
    }

    @Override
    public void onSuccess(Object action, Object value) {
        super.onSuccess(action, value);

        switch ((ServiceAction) action) {
            case Action_AddFocous:
                try {
                    JSONObject jsonObject = ((JSONObject) value).getJSONObject("data");
                    // isAttention is read as a string and parsed to int by Gson, so both "1" and 1
                    // give 1. A missing key throws JSONException, which is printed and leaves the
                    // label as it was.
                    int attention = new Gson().fromJson(jsonObject.getString("isAttention"), int.class);
                    LogUtils.d("dev", "" + attention);
                    if (attention == 0) {
                        tv_is_attention.setText("关注");
                    } else {
                        tv_is_attention.setText("取消关注");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case Action_Report:
                Utils.toast("举报成功");
                // onReport already dismisses the dialog right after sending, so here it is
                // dismissed only if it is still showing.
                if (reportDialog.isShowing()) {
                    reportDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_chat:
                if (UserService.getInstance().isNeedLogin(this)) {
                    // Created once, on first need, and reused by both the chat and follow
                    // branches.
                    if (loginDialog == null) {
                        loginDialog = DialogTool.createToLoginDialog(this);
                    }
                    loginDialog.show();
                } else {
                    Intent intent = new Intent(this, ChatActivity.class);

                    // A private conversation holding the target's id, name and portrait is passed
                    // as the "type" extra for ChatActivity to open.
                    Conversation conversation = new Conversation();
                    conversation.setConversationType(Conversation.ConversationType.PRIVATE);
                    conversation.setSenderUserName(toUserName);
                    conversation.setTargetId(toUserId);
                    conversation.setPortraitUrl(faceUrl);
                    intent.putExtra("type", conversation);
                    LogUtils.d("dev", conversation.getConversationType().toString());

                    startActivity(intent);
                }
                break;
            case R.id.layout_addfocous:
                if (UserService.getInstance().isNeedLogin(this)) {
                    if (loginDialog == null) {
                        loginDialog = DialogTool.createToLoginDialog(this);
                    }
                    loginDialog.show();
                } else {
                    addFocousPeopleList(toUserId);
                }
                break;
            case R.id.layout_report:
                //举报
                if (reportDialog == null) {
                    reportDialog = DialogTool.createReprtDialog(this, new DialogTool.OnReportListenner() {
                        @Override
                        public void onReport(String index) {
                            // The string the listener receives is sent as the report content for
                            // toUserId.
                            sendReport(index, toUserId);
                            reportDialog.dismiss();
                        }
                    });
                } else {
                    reportDialog.show();
                }
                break;
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    private void addFocousPeopleList(String toUserId) {
        // The reply carries the new isAttention, and onSuccess sets the label from it.
        Map<String, String> map = UrlTool.getMapParams("toUserId", toUserId);
        SendActtionTool.get(Constants.UserParams.URL_AddFocous, this, ServiceAction.Action_AddFocous, this, map);
    }

    private void sendReport(String report, String toUserId) {
        // Sends the report as GET parameters: the fixed type "2", the source, the app version, the
        // target id and the chosen content.
        Map<String, String> map = UrlTool.getMapParams("type", "2", "source", Constants.MOBILE, "version",
                Utils.getVersion(this), "toUserId", toUserId, "content", report);
        SendActtionTool.get(Constants.UserParams.URL_USER_REPORT, this, ServiceAction.Action_Report, this, map);

    }
}
