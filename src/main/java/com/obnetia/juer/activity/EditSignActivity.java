/*
 * Edits a signature text and returns it to the caller. The field is prefilled from the
 * "formorSign" extra, a counter shows the current character count, and the back and confirm
 * controls both end the screen through setResultData.
 */
package com.obnetia.juer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnetia.juer.R;

/***
 * 编辑签名
 */
public class EditSignActivity extends BaseActivity {
	private EditText mEdit;
	private ImageView bacImg;
	private TextView titleText;
	private TextView confirmText;
	private TextView numText;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_sign);

	}

	@Override
	public void findViewById() {
		String formerSign = getIntent().getStringExtra("formorSign");
		mEdit = (EditText) findViewById(R.id.edit);
		bacImg = (ImageView) findViewById(R.id.img_bac);
		titleText = (TextView) findViewById(R.id.tv_title);
		confirmText = (TextView) findViewById(R.id.tv_right);
		numText = (TextView) findViewById(R.id.num_edittext);
		titleText.setText("签名");
		bacImg.setOnClickListener(this);
		confirmText.setOnClickListener(this);
		mEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts the chars of the whole text, so the counter shows the current length
				// rather than the room left.
				int number = s.toString().length();
				numText.setText(number + "");
			}
		});
		// A null or empty extra leaves the field blank and the counter at its layout default.
		if (!TextUtils.isEmpty(formerSign)) {
			mEdit.setText(formerSign);
			mEdit.clearFocus();
			numText.setText(formerSign.length() + "");

		}
	}

	/**
	 * Back passes false, giving RESULT_CANCELED with only hasData=false. Confirm passes true,
	 * giving RESULT_OK with hasData=true and the text under "data", which may be empty.
	 */
	private void setResultData(boolean hasData) {
		Intent intent = new Intent();
		intent.putExtra("hasData", hasData);
		int resultKey = RESULT_CANCELED;
		if (hasData) {
			resultKey = RESULT_OK;
			intent.putExtra("data", mEdit.getText().toString());
		}
		setResult(resultKey, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_bac :
				setResultData(false);

				break;
			case R.id.tv_right : {
				setResultData(true);
			}
				break;

			default :
				break;
		}

	}

}
