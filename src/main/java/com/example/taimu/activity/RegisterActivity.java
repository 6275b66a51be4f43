/*
 * Collects a username and a password typed twice, then posts them, together with the phone number
 * from the launching intent, to the server's add-user endpoint. onCreate configures the reused
 * form through setStep(1) and reads the "phone" extra. The right-hand title-bar action runs
 * validateInputs, then the password-match check, then registerUser. The username, password and
 * phone fields hold what registerUser serializes, so they must be set before it is called. On
 * status "200" the returned credentials go into userPrefs and the screen closes.
 */
package com.example.taimu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.taimu.R;
import com.example.taimu.TaimuApplication;
import com.example.taimu.utils.MyCallback;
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

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {
    @ViewInject(R.id.username)
    private EditText etUsername;

    @ViewInject(R.id.password)
    private EditText etPassword;

    @ViewInject(R.id.password_repeat)
    private EditText etPasswordRepeat;

    @ViewInject(R.id.title)
    private TextView tvTitle;

    @ViewInject(R.id.tjsbsm)
    private TextView tvNotice;

    @ViewInject(R.id.button1)
    private Button btnNext;

    /**
     * Form mode applied by setStep; onCreate starts at 1, the username, password and repeat
     * layout.
     */
    private int step = 1;

    private String username;
    private String password;
    /**
     * Comes from the intent extra; if it is null, JSONObject.put removes the mapping, so the
     * request body then has no phone key.
     */
    private String phone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tvTitle.setText("注册新帐户");

        findViewById(R.id.zcxy).setVisibility(View.VISIBLE);

        getLeftView().setVisibility(View.VISIBLE);
        // This right-hand view is the submit action that onViewClick handles as R.id.right_tv.
        getRightView().setText("完成");
        getRightView().setVisibility(View.VISIBLE);

        setStep(step);

        phone = getIntent().getStringExtra("phone");
    }


    @Event({R.id.zcxy, R.id.button1, R.id.right_tv})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.right_tv:
                // validateInputs returns false only when every visible field holds non-blank text,
                // so registration goes on only then; otherwise it has already toasted a hint.
                if (!validateInputs()) {

                    LogUtils.e("用户名: " + etUsername.getText().toString());

                    // Both entries are trimmed before comparing, so "abc " and "abc" match; on a
                    // mismatch the break leaves without sending anything.
                    if (!etPassword.getText().toString().trim().equals(etPasswordRepeat.getText().toString().trim())) {
                        ToastUtils.showMessage("两次密码不一致");
                        break;
                    }

                    // Stored in fields because registerUser reads these rather than taking
                    // parameters.
                    username = etUsername.getText().toString().trim();
                    password = etPassword.getText().toString().trim();

                    registerUser();
                }

                break;

            case R.id.zcxy:
                startActivity(new Intent(this, XyActivity.class));
                break;
        }
    }


    /**
     * Reconfigures the same three EditTexts for a mode. Step 1 shows username plus masked password
     * and repeat; step 2 turns the username field into a phone field with a 50 dp top margin,
     * makes the password field a plain code field and hides the repeat field; steps 3 and 4 finish
     * the activity. The value is stored in step at the end in every case.
     */
    private void setStep(int step) {
        switch (step) {
            case 1:
                etUsername.setVisibility(View.VISIBLE);
                etUsername.setText("");
                etUsername.setHint("请输入用户名");
                etUsername.setInputType(InputType.TYPE_CLASS_TEXT);
                etUsername.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                etUsername.requestFocus();

                etPassword.setVisibility(View.VISIBLE);
                etPassword.setText("");
                etPassword.setHint("请输入密码");
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

                btnNext.setVisibility(View.GONE);

                etPasswordRepeat.setVisibility(View.VISIBLE);
                etPasswordRepeat.setHint("请再次输入密码");
                etPasswordRepeat.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                etPasswordRepeat.setTransformationMethod(PasswordTransformationMethod.getInstance());

                tvNotice.setVisibility(View.GONE);

                tvTitle.setText("注册新帐户");

                break;

            case 2:
                etUsername.setVisibility(View.VISIBLE);
                etUsername.setText("");
                etUsername.setHint("请输入您的手机号");

                // The cast requires a LinearLayout parent; dip2px converts 50 dp to pixels for the
                // screen density.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) etUsername.getLayoutParams();
                lp.setMargins(0, DensityUtil.dip2px(50.0F), 0, 0);
                etUsername.setLayoutParams(lp);

                etUsername.setInputType(InputType.TYPE_CLASS_PHONE);
                etUsername.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                etUsername.requestFocus();

                etPassword.setVisibility(View.VISIBLE);
                etPassword.setText("");
                etPassword.setHint("请输入验证码");
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                btnNext.setVisibility(View.VISIBLE);

                etPasswordRepeat.setVisibility(View.GONE);

                tvNotice.setVisibility(View.GONE);

                tvTitle.setText("验证手机号");

                getRightView().setText("下一步");

                break;

            case 3:
            case 4:
                finish();
                break;
        }

        this.step = step;
    }


    /**
     * Looks at the visible fields in the order username, repeat, password and toasts the hint of
     * the first blank one. Returns true when a blank field was found; e.g. a username of "  "
     * trims to "" and gives that field's hint and true.
     */
    private boolean validateInputs() {
        if (etUsername.getVisibility() == View.VISIBLE && etUsername.getText().toString().trim().equals("")) {
            ToastUtils.showMessage(etUsername.getHint().toString());
        } else if (etPasswordRepeat.getVisibility() == View.VISIBLE && etPasswordRepeat.getText().toString().trim().equals("")) {
            ToastUtils.showMessage(etPasswordRepeat.getHint().toString());
        } else if (etPassword.getVisibility() == View.VISIBLE && etPassword.getText().toString().trim().equals("")) {
            ToastUtils.showMessage(etPassword.getHint().toString());
        } else {
            return false;
        }

        return true;
    }


    /**
     * Sends a JSON body {username, password, phone} as raw content to server + /user/adduser; if
     * put throws JSONException, no request is made.
     */
    private void registerUser() {

        try {

            String path = TaimuApplication.server + "/user/adduser";

            RequestParams request = new RequestParams(path);

            JSONObject jso = new JSONObject();
            jso.put("username", username);
            jso.put("password", password);
            jso.put("phone", phone);

            request.setBodyContent(jso.toString());

            x.http().post(request, new MyCallback() {
                @Override
                public void onSucces(String result) {
                    LogUtils.e("添加用户 : " + result);

                    try {
                        JSONObject jso = new JSONObject(result);
                        // On "200", data is read as an array: index 0 is stored as username and
                        // index 1 as password. A missing data key throws, and the catch then skips
                        // the toast too.
                        if (jso.getString("status").equals("200")) {

                            userPrefs.setString("username", jso.getJSONArray("data").getString(0));
                            userPrefs.setString("password", jso.getJSONArray("data").getString(1));
                            onBackPressed();
                            finish();
                        }

                        // Runs for any parsed status, so the server's msg is shown even after a
                        // successful finish.
                        ToastUtils.showMessage(jso.getString("msg"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


}
