/*
 * Reuses the forgot-password screen and layout to set a new password. It takes the phone number
 * passed in the intent, hides button1, and turns the two input fields into masked fields for the
 * new password and its confirmation.
 */
package com.example.taimu.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.example.taimu.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_forget_pass)
public class ReNewPassworActivity extends ForgetPassActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String extra = getIntent().getStringExtra("phone");
        // Without the extra, phone keeps whatever value the parent set.
        if (extra != null) phone = extra;
        setTitle("设置新密码");
        getRightView().setText("完成");
        findViewById(R.id.button1).setVisibility(View.GONE);
        setPasswordField((EditText) findViewById(R.id.username), "请输入新密码");
        setPasswordField((EditText) findViewById(R.id.password), "请再次输入新密码");
    }

    private void setPasswordField(EditText field, String hint) {
        field.setText("");
        field.setHint(hint);
        // The field is cleared of whatever the parent put there, then input is masked with both
        // the password input type and the dot transformation.
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        field.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
}
