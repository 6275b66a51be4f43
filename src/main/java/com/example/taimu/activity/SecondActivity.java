/*
 * Static message screen that sets its title and shows the back arrow, which finishes the screen
 * through BaseActivity.
 */
package com.example.taimu.activity;

import android.os.Bundle;
import android.view.View;

import com.example.taimu.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_second)
public class SecondActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("消息");
        getLeftView().setVisibility(View.VISIBLE);
    }
}
