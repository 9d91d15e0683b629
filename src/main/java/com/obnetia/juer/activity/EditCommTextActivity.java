/*
 * Provides a single text field whose title, hint and keyboard depend on the "type" extra and which
 * can be prefilled from "userName"; the right-hand button returns the text as "data" with
 * RESULT_OK, and the back icon returns RESULT_CANCELED.
 */
package com.obnetia.juer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnetia.juer.R;
import com.obnetia.juer.utils.LogUtils;

public class EditCommTextActivity extends BaseActivity {
	private ImageView bacImg;
	private TextView titleText;
	private TextView confirmText;
	private EditText mEdit;
	private int type=0;//0：手机号，1：用户名，2：年龄

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_commtext);
	}

	@Override
	public void findViewById() {
		// Types other than 0, 1 and 2 leave the default title, hint and input type; only type 0
		// switches the field to a phone keypad.
		type=getIntent().getIntExtra("type", 0);
		String formerName = getIntent().getStringExtra("userName");
		LogUtils.d("type====="+type);
		mEdit = (EditText) findViewById(R.id.edit);
		if(!TextUtils.isEmpty(formerName)){
			mEdit.setText(formerName);
			// Focus is cleared after prefilling so the field does not start in edit mode with the
			// old value.
			mEdit.clearFocus();
		}
		bacImg = (ImageView) findViewById(R.id.img_bac);
		titleText = (TextView) findViewById(R.id.tv_title);
		confirmText = (TextView) findViewById(R.id.tv_right);
		switch (type) {
		case 0:
			mEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			mEdit.setHint("请输入您的手机号码。");
			titleText.setText("手机号");
			break;
		case 1:
			mEdit.setHint("请输入您的用户名。");
			titleText.setText("用户名");
			break;
		case 2:
			mEdit.setHint("请输入您的年龄。");
			titleText.setText("年龄");
            break;
		default:
			break;
		}
		bacImg.setOnClickListener(this);
		confirmText.setOnClickListener(this);

	}
	/**
	 * 功能：将数据通过Intent传递到上一个Activity
	 * @param hasData 是否返回输入的内容
	 */
	private void setResultData(boolean hasData) {
		Intent intent = new Intent();
		// The back button returns a cancel with no "data" extra.
		int resultCode=Activity.RESULT_CANCELED;
		if(hasData){
			// The text is returned exactly as typed, with no trimming or validation, so it may be
			// empty.
			intent.putExtra("data", mEdit.getText().toString());
			resultCode = Activity.RESULT_OK;
		}
		setResult(resultCode, intent);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_bac:
			setResultData(false);
			break;
		case R.id.tv_right:
			setResultData(true);
			break;

		default:
			break;
		}
	}

}
