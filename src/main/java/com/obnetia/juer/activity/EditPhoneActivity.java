/*
 * Lets the user enter a new phone number and a verification code, then returns both to the calling
 * screen. Tapping the send-code control checks the number, posts it to the get-code URL, disables
 * the control and starts a background countdown that reports through handler. The handler
 * re-enables the control when the countdown ends. Submitting reuses the number captured at the
 * last send-code tap, checks the code's length, and finishes with RESULT_OK and the extras "data"
 * and "code". onSuccess shows a message only for the get-code response.
 */
package com.obnetia.juer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnetia.juer.NetworkRequests.SendActtionTool;
import com.obnetia.juer.NetworkRequests.ServiceAction;
import com.obnetia.juer.R;
import com.obnetia.juer.tool.UrlTool;
import com.obnetia.juer.utils.CheckCode;
import com.obnetia.juer.utils.Constants;
import com.obnetia.juer.utils.LogUtils;
import com.obnetia.juer.utils.Utils;
import com.obnetia.juer.view.UpToast;

import java.util.Map;

public class EditPhoneActivity extends BaseActivity {
	/**
	 * Seconds left before the send-code button works again. Counts down from 30 and is set back to
	 * 30 when the countdown ends. Counted on the countdown thread and read on the main thread.
	 */
	private volatile int secondsLeft = 30;
	/**
	 * titleBar
	 */
	private TextView titleName_tv;
	/**
	 * phone
	 */
	EditText phoneText;
	/**
	 * code
	 */
	EditText codeText;
	/**
	 * 删除手机imge
	 */
	ImageView phoneImg;
	/**
	 * 删除codeimg
	 */
	ImageView codeImg;
	/**
	 * 发送验证码
	 */
	TextView sendCodeText;
	/**
	 * 提示框
	 */
	UpToast toast;
	/**
	 * 手机号码
	 */
	private String phoneNums;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_editphone);

	}

	@Override
	public void findViewById() {
		findViewById(R.id.tv_right).setOnClickListener(this);
		titleName_tv = (TextView) findViewById(R.id.phone_title_layout).findViewById(R.id.tv_title);
		titleName_tv.setText("修改手机号码");
		phoneText = (EditText) findViewById(R.id.et_phone_login);
		codeText = (EditText) findViewById(R.id.et_checkcode_login);
		phoneImg = (ImageView) findViewById(R.id.img_deletephone);
		phoneImg.setVisibility(View.GONE);
		codeImg = (ImageView) findViewById(R.id.img_deletecode);
		codeImg.setVisibility(View.GONE);
		sendCodeText = (TextView) findViewById(R.id.tv_sendcode);

		codeImg.setOnClickListener(this);
		findViewById(R.id.img_bac).setOnClickListener(this);
		sendCodeText.setOnClickListener(this);
		initEditListenner();
	}

	/**
	 * Toggles the two clear icons as the text changes. The phone icon shows only while
	 * CheckCode.isMobileNO accepts the text, and the code icon shows whenever the code field is
	 * non-empty.
	 */
	private void initEditListenner() {
		phoneText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (CheckCode.isMobileNO(s.toString())) {
					phoneImg.setVisibility(View.VISIBLE);
				} else {
					phoneImg.setVisibility(View.GONE);
				}
			}
		});

		codeText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					codeImg.setVisibility(View.GONE);
				} else {
					codeImg.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Clearing the text fires the code watcher, which hides this icon again.
			case R.id.img_deletecode :
				codeText.setText("");
				break;
			case R.id.tv_sendcode : {
				// The number is captured here and reused on submit. A later edit to the phone
				// field is not what gets returned unless send-code is tapped again.
				phoneNums = phoneText.getText().toString();
				if (judgePhoneNums(this, phoneNums)) {
					getSendCode(phoneNums);
					// The control stays unclickable until the handler receives -8 and restores it,
					// which blocks a second request during the countdown.
					sendCodeText.setClickable(false);
					sendCodeText.setText("重新发送(" + secondsLeft + ")");
					// Sends -9 about once a second to show the remaining seconds, then -8 to
					// restore the button: about 30 ticks in all, fewer once the screen is left.
					new Thread(new Runnable() {
						@Override
						public void run() {
							for (; secondsLeft > 0 && !isFinishing(); secondsLeft--) {
								handler.sendEmptyMessage(-9);
								if (secondsLeft <= 0) {
									break;
								}
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							handler.sendEmptyMessage(-8);
						}
					}).start();
					Utils.toast(getApplicationContext(), "发送验证码");
				}
			}
				break;
			case R.id.img_bac :
				finish();
				break;
			case R.id.tv_right : {
				// 提交信息
				if (judgePhoneNums(this, phoneNums)) {
					String verifyCode = codeText.getText().toString();
					// A code passes with 4 or more characters: "123" fails, while "1234" and
					// "12345" both pass.
					if (!TextUtils.isEmpty(verifyCode)
							&& isMatchLength(verifyCode, 4)) {
						Intent intent = new Intent();
						intent.putExtra("data", phoneNums);
						intent.putExtra("code", verifyCode);
						setResult(RESULT_OK, intent);
						finish();
						LogUtils.d("phone===" + phoneNums + "codeNUm===="
								+ codeText.getText().toString());
					} else {
						Utils.toast(getApplicationContext(), "验证码格式错误");
						showToast();
					}
				}
			}
				break;

			default :
				break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getSendCode(final String number) {
		// 设置一些基本的参数
		Map<String, String> map = UrlTool.getMapParams("mobile", number);
		SendActtionTool.post(Constants.UserParams.URL_GETCODE, this, ServiceAction.Action_Getcode, this, map);
	}

	@Override
	public void onSuccess(Object action, Object value) {
		super.onSuccess(action, value);
		// The action is cast to ServiceAction, so callbacks reaching here must carry that enum
		// type; only the get-code response is acknowledged.
		switch ((ServiceAction) action) {
			case Action_Getcode :
				Utils.toast("发送验证码成功");
				break;

			default :
				break;
		}
	}

	/**
	 * 判断手机号是否正确
	 */
	static boolean judgePhoneNums(Context context, String phoneNums) {

		if (isMatchLength(phoneNums, 11) && CheckCode.isMobileNO(phoneNums)) {
			return true;
		}
		Toast.makeText(context, "手机号码输入有误！", Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * 判断一个字符串的位数
	 */
	public static boolean isMatchLength(String str, int length) {
		if (str == null || str.isEmpty()) {
			return false;
		} else {
			return str.length() >= length ? true : false;
		}
	}

	/**
	 * Created with the activity on the main thread, so messages run there and may update
	 * sendCodeText. -9 is a tick, -8 ends the countdown; neither touches a screen that is left.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFinishing())
				return;

			if (msg.what == -9) {
				sendCodeText.setText("重新发送(" + secondsLeft + ")");
			} else if (msg.what == -8) {
				sendCodeText.setText("获取验证码");
				sendCodeText.setClickable(true);
				secondsLeft = 30;
			}

		}
	};

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	public void showToast() {
		if (toast == null) {
		}
	}

}
