/*
 * Verifies a phone number by requesting a code from the server and comparing the user's entry with
 * the code that the same response returns, then opens RegisterActivity with the number as the
 * "phone" extra. onCreate shapes the shared layout into a phone field, a code field and a get-code
 * button. The get-code button calls sendVerifyCode, whose callback fills verifyCode and re-enables
 * the button on failure. The title-bar next action reads verifyCode, so it can succeed only after
 * a "200" reply.
 */
package com.example.taimu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.taimu.R;
import com.example.taimu.TaimuApplication;
import com.example.taimu.utils.MyCallback;
import com.example.taimu.utils.TimeCount;
import com.example.taimu.utils.ToastUtils;
import com.logging.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_forget_pass)
public class RegisterPhoneActivity extends BaseActivity {

    @ViewInject(R.id.username)
    private EditText etPhone;

    @ViewInject(R.id.password)
    private EditText etVerifyCode;

    @ViewInject(R.id.password_repeat)
    private EditText etUnused;

    @ViewInject(R.id.title)
    private TextView tvTitle;

    @ViewInject(R.id.tjsbsm)
    private TextView tvNotice;

    @ViewInject(R.id.button1)
    private Button btnGetCode;

    /**
     * Stays "" until a "200" reply; since a blank entry is rejected first, no input can match
     * before then.
     */
    private String verifyCode = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("验证手机号");
        getLeftView().setImageResource(R.mipmap.ic_chevron_left_white_36dp);
        getRightView().setText("下一步");

        getLeftView().setVisibility(View.VISIBLE);
        getRightView().setVisibility(View.VISIBLE);

        //设置界面
        etPhone.setVisibility(View.VISIBLE);
        etPhone.setText("");
        etPhone.setHint("请输入您的手机号");

        // Requires a LinearLayout parent; moves the phone field 50 dp down, converted to pixels by
        // DensityUtil.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) etPhone.getLayoutParams();
        lp.setMargins(0, DensityUtil.dip2px(50.0F), 0, 0);
        etPhone.setLayoutParams(lp);

        etPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        etPhone.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        etVerifyCode.setVisibility(View.VISIBLE);
        etVerifyCode.setText("");
        etVerifyCode.setHint("请输入验证码");
        etVerifyCode.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        btnGetCode.setVisibility(View.VISIBLE);

        etUnused.setVisibility(View.GONE);
        tvNotice.setVisibility(View.GONE);

    }

    @Event({R.id.zcxy, R.id.button1, R.id.right_tv})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.button1:
                if (!etPhone.getText().toString().trim().equals("")) {
                    LogUtils.e("获取验证码");
                    // Disabled before the request so repeated taps cannot send several; each
                    // failing path in sendVerifyCode enables it again.
                    view.setEnabled(false);
                    sendVerifyCode();
                } else
                    ToastUtils.showMessage("请输入正确的手机号");
                break;

            case R.id.right_tv:
                if (TextUtils.isEmpty(etPhone.getText().toString().trim())){
                    ToastUtils.showMessage("手机号不能为空");
                    break;
                }

                if (TextUtils.isEmpty(etVerifyCode.getText().toString().trim())){
                    ToastUtils.showMessage("验证码不能为空");
                    break;
                }
                // Compares the trimmed entry; e.g. with code 1234 received, typing " 1234" passes.
                if (etVerifyCode.getText().toString().trim().equals(verifyCode)){
                    Intent intent = new Intent(this, RegisterActivity.class);
                    intent.putExtra("phone", etPhone.getText().toString().trim());
                    startActivity(intent);
                    // finish removes this screen from the back stack, so leaving RegisterActivity
                    // does not return to verification.
                    finish();
                }else{
                    ToastUtils.showMessage("验证码错误");
                }


                break;
        }
    }


    /**
     * Posts {"phone": trimmed number} as JSON to server + /api/msgcode and handles the reply
     * asynchronously.
     */
    public void sendVerifyCode(){

        RequestParams requestParams = new RequestParams(TaimuApplication.server + "/api/msgcode");
        requestParams.setAsJsonContent(true);
        requestParams.addBodyParameter("phone", etPhone.getText().toString().trim());
        LogUtils.e(etPhone.getText().toString().trim());

        x.http().post(requestParams, new MyCallback() {
            @Override
            public void onSucces(String result) {
                LogUtils.e(result);
                try {
                    JSONObject jso = new JSONObject(result);
                    if (jso.getString("status").equals("200")){
                        verifyCode = jso.getString("data");
                        // Builds a TimeCount from 30000 ms total, 1000 ms interval and the button;
                        // on this path the button is not re-enabled here.
                        new TimeCount(30000, 1000, btnGetCode).start();
                    } else {
                        btnGetCode.setEnabled(true);
                    }

                    // Shown after either status branch, so the server's msg appears on success and
                    // failure; a JSONException skips it.
                    ToastUtils.showMessage(jso.getString("msg"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    btnGetCode.setEnabled(true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                LogUtils.e(ex.toString());
                LogUtils.e(ex.getMessage());
                // Network or HTTP failure also re-enables the button so the user can retry.
                btnGetCode.setEnabled(true);
            }
        });

    }

}
