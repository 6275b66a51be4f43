/*
 * Screen where the user types an alarm phone number. The 完成 button returns it to the caller as the
 * "phone" extra with RESULT_OK; if the trimmed field is empty it shows a toast and the screen
 * stays open.
 */
package com.example.taimu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.example.taimu.R;
import com.example.taimu.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bind_alarm_number)
public class BindAlarmNumber extends BaseActivity {

    @ViewInject(R.id.alarm_number)
    private EditText etNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("绑定报警号码");
        getLeftView().setVisibility(View.VISIBLE);
        setRightButton("完成", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = etNumber.getText().toString().trim();
                // Input made only of spaces counts as empty, since the text was trimmed.
                if (number.equals("")) {
                    ToastUtils.showMessage("请输入报警号码");
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("phone", number));
                    finish();
                }
            }
        });
    }
}
