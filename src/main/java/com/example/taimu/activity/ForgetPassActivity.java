/*
 * Runs the first step of password recovery: it requests an SMS code for a phone number and checks
 * the typed code before opening ReNewPassworActivity. onCreate reconfigures the shared layout so
 * the username field takes the phone and the password field takes the code, with the repeat field
 * and tip hidden. Tapping button1 posts the phone to /api/msgcode and keeps the returned code in
 * verifyCode. Tapping the right title view compares the typed code with verifyCode and passes the
 * phone on. When that view reads "完成", the tap goes to resetPassword instead, which posts to
 * /api/editPassword.
 */
package com.example.taimu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
public class ForgetPassActivity extends BaseActivity {

    @ViewInject(R.id.username)
    private EditText etPhone;
    @ViewInject(R.id.password)
    private EditText etPassword;
    @ViewInject(R.id.password_repeat)
    private EditText etPasswordRepeat;
    @ViewInject(R.id.title)
    private TextView tvTitle;
    @ViewInject(R.id.tjsbsm)
    private TextView tvTip;
    @ViewInject(R.id.button1)
    private Button btnNext;


    /**
     * The code returned by the server, empty until a request succeeds. A blank typed code can
     * never match it, because validateInputs stops blank fields first.
     */
    private String verifyCode = "";
    /**
     * Set only after the typed code matches. It is passed to the next screen and sent by
     * resetPassword.
     */
    protected String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("找回密码");
        getLeftView().setImageResource(R.mipmap.ic_chevron_left_white_36dp);
        getRightView().setText("下一步");
        getLeftView().setVisibility(View.VISIBLE);
        getRightView().setVisibility(View.VISIBLE);

        etPhone.setVisibility(View.VISIBLE);
        etPhone.setText("");
        etPhone.setHint("请输入您的手机号");
        // The cast requires a LinearLayout parent; this pushes the phone field 50dp down from the
        // top.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) etPhone.getLayoutParams();
        layoutParams.setMargins(0, DensityUtil.dip2px(50), 0, 0);
        etPhone.setLayoutParams(layoutParams);
        // Phone keypad input; HideReturnsTransformationMethod shows the text unmasked.
        etPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        etPhone.setTransformationMethod(HideReturnsTransformationMethod.getInstance());


        etPassword.setVisibility(View.VISIBLE);
        etPassword.setText("");
        etPassword.setHint("请输入验证码");
        // The code field is also shown unmasked, even though it sits in the password field.
        etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        btnNext.setVisibility(View.VISIBLE);


        // Only the phone and code fields are used on this screen.
        etPasswordRepeat.setVisibility(View.GONE);
        tvTip.setVisibility(View.GONE);
    }

    @Event({R.id.right_tv, R.id.button1})
    private void onViewClick(View view) {
        if (view.getId() == R.id.button1) {
            // A blank or whitespace-only phone only shows a toast and leaves the button enabled.
            if (!etPhone.getText().toString().trim().equals("")) {
                // Disabled so the code can't be requested twice. sendVerifyCode re-enables it on
                // each failure path, and on success hands it to TimeCount.
                view.setEnabled(false);
                sendVerifyCode();
                return;
            } else {
                ToastUtils.showMessage("请输入正确的手机号");
            }
        } else {
            if (getRightView().getText().toString().equals("完成")) {
                resetPassword();
            } else {
                LogUtils.e("手机号: " + etPhone.getText().toString());
                LogUtils.e("验证: " + etPassword.getText().toString());
                // validateInputs returns true when a visible field is blank, so the code check
                // runs only once every visible field is filled.
                if (!validateInputs()) {
                    // A trimmed match opens ReNewPassworActivity with the phone and finishes this
                    // screen, so Back does not return here.
                    if (etPassword.getText().toString().trim().equals(verifyCode)) {
                        phone = etPhone.getText().toString().trim();
                        Intent intent = new Intent(this, ReNewPassworActivity.class);
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtils.showMessage("验证码错误");
                    }
                }
            }
        }
    }

    public void sendVerifyCode() {
        showProgress(this, "获取验证码");
        try {
            // The body is a hand-built JSON object holding only "phone".
            RequestParams params = new RequestParams(TaimuApplication.server + "/api/msgcode");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", etPhone.getText().toString().trim());
            params.setBodyContent(jsonObject.toString());
            x.http().post(params, new MyCallback() {
                @Override
                public void onSucces(String result) {
                    LogUtils.e(result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The status is compared as the string "200".
                        if (jsonObject.getString("status").equals("200")) {
                            verifyCode = jsonObject.getString("data");
                            // The button is not re-enabled here; it is passed to TimeCount with
                            // 30000 ms in total and 1000 ms ticks.
                            new TimeCount(30000, 1000, btnNext).start();
                        } else {
                            btnNext.setEnabled(true);
                        }
                        // The server's msg is shown for both success and failure.
                        ToastUtils.showMessage(jsonObject.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        btnNext.setEnabled(true);
                    }
                    hideProgress();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    LogUtils.e(ex.toString());
                    LogUtils.e(ex.getMessage());
                    btnNext.setEnabled(true);
                    hideProgress();
                }
            });
        } catch (JSONException e) {
            // Building the body failed, so the button is restored and the progress dialog closed.
            e.printStackTrace();
            btnNext.setEnabled(true);
            hideProgress();
        }
    }

    /**
     * Checks the phone, repeat and code fields in that order, skipping hidden ones. It toasts the
     * hint of the first blank one and returns true, or returns false when none is blank.
     */
    private boolean validateInputs() {
        boolean hasEmpty = true;
        if (etPhone.getVisibility() == View.VISIBLE && etPhone.getText().toString().trim().equals("")) {
            ToastUtils.showMessage(etPhone.getHint().toString());
        } else if (etPasswordRepeat.getVisibility() == View.VISIBLE && etPasswordRepeat.getText().toString().trim().equals("")) {
            ToastUtils.showMessage(etPasswordRepeat.getHint().toString());
        } else if (etPassword.getVisibility() == View.VISIBLE && etPassword.getText().toString().trim().equals("")) {
            ToastUtils.showMessage(etPassword.getHint().toString());
        } else {
            hasEmpty = false;
        }
        return hasEmpty;
    }

    private void resetPassword() {
        // Continues only when the trimmed texts of etPhone and etPassword are equal; otherwise it
        // shows the mismatch toast and sends nothing.
        if (!etPhone.getText().toString().trim().equals(etPassword.getText().toString().trim())) {
            ToastUtils.showMessage("两次密码不一致");
        } else {
            showProgress(this, "修改密码");
            try {
                RequestParams params = new RequestParams(TaimuApplication.server + "/api/editPassword");
                JSONObject jsonObject = new JSONObject();
                // Sends the phone kept in the field, not the current text of etPhone.
                jsonObject.put("phone", phone);
                jsonObject.put("password", etPassword.getText().toString().trim());
                params.setBodyContent(jsonObject.toString());
                LogUtils.e(params.getBodyContent());
                x.http().post(params, new MyCallback() {
                    @Override
                    public void onSucces(String result) {
                        LogUtils.e(result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if ("200".equals(jsonObject.getString("status"))) {
                                // On 200, the new password is written to userPrefs and the screen
                                // closes; the msg toast follows either way.
                                userPrefs.setString("password", etPassword.getText().toString().trim());
                                onBackPressed();
                            }
                            ToastUtils.showMessage(jsonObject.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        hideProgress();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        hideProgress();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                hideProgress();
            }
        }
    }

}
