package com.obnetia.juer.activity;

import android.os.Bundle;
import android.view.View;

import com.obnetia.juer.R;

/** Minimal placeholder so that the app builds; issue 7's helper fills it in. */
public class LoginActivity extends BaseActivity {

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_placeholder);
    }

    @Override
    public void findViewById() {
    }

    @Override
    public void onClick(View v) {
    }
}
