/*
 * First-launch screen with a single button that opens ClassificationActivity in local mode and
 * closes itself.
 */
package com.obnetia.juer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obnetia.juer.R;

/**
 * 首次启动的欢迎页：进入兴趣选择（本地模式），选择后由 ClassificationActivity 打开 MainActivity。
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_welcome);
    }

    @Override
    public void findViewById() {
        // Only the start button is wired, and onClick handles its id alone.
        findViewById(R.id.tv_welcome_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_welcome_start:
                // local=true: the picked interests are kept in the preferences until a login.
                Intent intent = new Intent(this, ClassificationActivity.class);
                intent.putExtra("local", true);
                startActivity(intent);
                // Finishing takes the welcome page off the back stack, so going back from the
                // interest choice does not return here.
                finish();
                break;
        }
    }
}
