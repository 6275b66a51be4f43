/*
 * User agreement screen with a title and a visible back arrow, which finishes it through
 * BaseActivity.
 */
package com.example.taimu.activity;

import android.os.Bundle;
import android.view.View;

import com.example.taimu.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_xy)
public class XyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("用户协议");
        getLeftView().setVisibility(View.VISIBLE);
    }
}
