package com.obnetia.juer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.Utils;

/**
 * Phone login: a code is sent to the number (again only after 30 s), then number and code log in;
 * the server makes the account on the first login. What follows (the user, the interests picked
 * before login, closing) is the login chooser's chain, which this screen inherits.
 */
public class LoginActivity extends ChoiseLoginActivity {
	private EditText phoneText;
	private EditText codeText;
	private TextView sendCodeText;
	/** The number the code was sent to; login uses it. */
	private String phoneNums;
	/** Seconds left before the code can be sent again. */
	private int secondsLeft = 30;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_editphone);
	}

	@Override
	public void findViewById() {
		((TextView) findViewById(R.id.tv_title)).setText("手机号登录");
		TextView loginText = (TextView) findViewById(R.id.tv_right);
		loginText.setText("登录");
		loginText.setOnClickListener(this);
		findViewById(R.id.img_bac).setOnClickListener(this);
		phoneText = (EditText) findViewById(R.id.et_phone_login);
		codeText = (EditText) findViewById(R.id.et_checkcode_login);
		sendCodeText = (TextView) findViewById(R.id.tv_sendcode);
		sendCodeText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sendcode:
			phoneNums = phoneText.getText().toString();
			if (EditPhoneActivity.judgePhoneNums(this, phoneNums)) {
				SendActtionTool.post(Constants.UserParams.URL_GETCODE, this, ServiceAction.Action_Getcode, this,
						UrlTool.getMapParams("mobile", phoneNums));
				sendCodeText.setClickable(false);
				countDown.run();
				Utils.toast(getApplicationContext(), "发送验证码");
			}
			break;
		case R.id.tv_right:// 登录
			if (EditPhoneActivity.judgePhoneNums(this, phoneNums)) {
				String code = codeText.getText().toString();
				if (EditPhoneActivity.isMatchLength(code, 4)) {
					showLoadingDialog();
					SendActtionTool.post(Constants.UserParams.URL_Login_Phone, this, ServiceAction.Action_login, this,
							UrlTool.getMapParams("mobile", phoneNums, "code", code));
				} else {
					Utils.toast(getApplicationContext(), "验证码格式错误");
				}
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/** Shows the seconds left once a second, then makes the button send again. */
	private final Runnable countDown = new Runnable() {
		@Override
		public void run() {
			if (secondsLeft > 0) {
				sendCodeText.setText("重新发送(" + secondsLeft-- + ")");
				sendCodeText.postDelayed(this, 1000);
			} else {
				sendCodeText.setText("获取验证码");
				sendCodeText.setClickable(true);
				secondsLeft = 30;
			}
		}
	};

	@Override
	public void onSuccess(Object action, Object value) {
		super.onSuccess(action, value);
		if (action == ServiceAction.Action_Getcode) {
			Utils.toast("发送验证码成功");
		}
	}
}
