// Working replacement of AndroidAutoLayout's AutoLayoutActivity: an AppCompatActivity (no layout scaling).
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
