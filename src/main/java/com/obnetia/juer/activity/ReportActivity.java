/*
 * Feedback screen: the user types feedback and contact details, and the send button submits them
 * through SendActtionTool under ServiceAction.Action_Report. findViewById wires the title, back
 * and send views. initData copies the trimmed text of both fields into content and contact, and
 * runs again on each send so that the latest text goes out. Results arrive in onSuccess, which
 * closes the screen after a successful report, or in onFaile, which shows the failure value as a
 * toast.
 */
package com.obnetia.juer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.Utils;

import java.util.Map;

public class ReportActivity extends BaseActivity {

    private EditText et_context;
    private EditText et_report;
    private TextView tv_title;
    private TextView tv_right;
    private ImageView img_bac;
    private String content;
    private String contact;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report);
    }

    @Override
    public void findViewById() {
        et_context = (EditText) findViewById(R.id.et_context);
        et_report = (EditText) findViewById(R.id.et_report);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("意见反馈");
        img_bac = (ImageView) findViewById(R.id.img_bac);
        img_bac.setOnClickListener(this);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText("发送");
        tv_right.setOnClickListener(this);
        // These values come from the still-empty form and are replaced on each send.
        initData();
    }

    private void initData() {
        content = et_report.getText().toString().trim();
        contact = et_context.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_bac:
                finish();
                break;
            case R.id.tv_right:
                initData();
                sendReport(content,contact);
                break;
        }
    }

    @Override
    public void onSuccess(Object action, Object value) {
        super.onSuccess(action, value);
        // Compared by reference, so only the Action_Report object itself matches.
        if (action == ServiceAction.Action_Report) {
            LogUtils.d("dev", "report===" + value.toString());
            Utils.toast("反馈成功");
            finish();
        }
    }

    @Override
    public void onFaile(Object action, Object value) {
        super.onFaile(action, value);
        // Runs for failures of any action, not only the report.
        LogUtils.d("dev", "report===" + value.toString());
        Utils.toast(value.toString());
    }

    /**
     * 发送用户反馈
     *
     * @param report  反馈内容
     * @param contact 联系方式
     */
    private void sendReport(String report, String contact) {
        // Keys alternate with values; type is fixed at 1 and source at Constants.MOBILE.
        Map<String, String> map = UrlTool.getMapParams("type", "1", "source", Constants.MOBILE, "version", Utils.getVersion(this), "contact", contact, "content", report);
        SendActtionTool.get(Constants.UserParams.URL_USER_REPORT, this, ServiceAction.Action_Report, this, map);
    }
}
