/*
 * Signs the user in and routes to the main screen. onResume refills the name and password saved in
 * the "CONFIG" preferences, and sign_in_button posts them as JSON to /user/mLogin. A 200 reply
 * stores uid, name and password in configPrefs and the user object and token in userPrefs. It then
 * either shows an update dialog, when the reply carries downloadUrl, or opens MainActivity and
 * finishes this screen.
 */
package com.example.taimu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.taimu.R;
import com.example.taimu.TaimuApplication;
import com.example.taimu.utils.DownloadTask;
import com.example.taimu.utils.MyCallback;
import com.example.taimu.utils.SharePreferenceUtils;
import com.example.taimu.utils.ToastUtils;
import com.logging.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.name)
    private EditText etName;
    @ViewInject(R.id.pass)
    private EditText etPassword;
    @ViewInject(R.id.sign_in_button)
    private Button btnSignIn;

    /**
     * Created in onCreate; fillSavedCredentials and login read and write it.
     */
    public SharePreferenceUtils configPrefs = null;
    /**
     * Time of the last back press that only showed the warning. Starting at 0 makes the first
     * press always just warn.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configPrefs = new SharePreferenceUtils(this, "CONFIG");
    }

    @Event({R.id.sign_in_button, R.id.tv_register, R.id.tv_forget_password})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.sign_in_button:
                // Re-enabled only when the reply isn't 200, can't be parsed or the request fails.
                btnSignIn.setEnabled(false);
                login();
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterPhoneActivity.class));
                break;
            case R.id.tv_forget_password:
                startActivity(new Intent(this, ForgetPassActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the latest saved name and password are filled
        // in.
        fillSavedCredentials();
    }

    // 填充已保存的用户信息
    private void fillSavedCredentials() {
        // Stored empty values leave the fields as they are.
        if (!configPrefs.getString("username").equals("")) {
            etName.setText(configPrefs.getString("username"));
        }
        if (!configPrefs.getString("password").equals("")) {
            etPassword.setText(configPrefs.getString("password"));
        }
    }

    private void login() {
        showProgress(this, "登录中...");
        RequestParams params = new RequestParams(TaimuApplication.server + "/user/mLogin");
        params.setAsJsonContent(true);
        params.addBodyParameter("username", etName.getText().toString().trim());
        params.addBodyParameter("password", etPassword.getText().toString().trim());
        x.http().post(params, new MyCallback() {
            @Override
            public void onSucces(String result) {
                LogUtils.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equals("200")) {
                        // The numeric userid is stored as a string.
                        configPrefs.setString("uid", "" + jsonObject.getJSONObject("data").getInt("userid"));
                        configPrefs.setString("password", etPassword.getText().toString().trim());
                        configPrefs.setString("username", etName.getText().toString().trim());
                        // userPrefs is rebuilt from this activity before the user object and token
                        // are written to it.
                        userPrefs = new SharePreferenceUtils(LoginActivity.this);
                        userPrefs.setString("user", jsonObject.getJSONObject("data").toString());
                        Log.e("onReceiveClientId", "token received");
                        userPrefs.setString("token", jsonObject.getJSONObject("data").getString("token"));

                        // When the reply has a non-null downloadUrl, the update dialog is shown
                        // instead of MainActivity and this screen is not finished.
                        if (!jsonObject.isNull("downloadUrl")) {
                            new DownloadTask(LoginActivity.this).showUpdateDialog(jsonObject.getString("downloadUrl"));
                        } else {
                            Intent intent = new Intent(getBaseContext(), MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        btnSignIn.setEnabled(true);
                    }
                    // The server's msg is shown for both success and failure.
                    ToastUtils.showMessage(jsonObject.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    btnSignIn.setEnabled(true);
                }
                hideProgress();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                LogUtils.e(ex.getMessage());
                ToastUtils.showMessage("登录超时");
                btnSignIn.setEnabled(true);
                hideProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs request code 1, an OK result and non-null data, and then fills both fields from
        // the "name" and "pass" extras.
        if ( null != data && resultCode == RESULT_OK && requestCode == 1) {
            etName.setText(data.getStringExtra("name"));
            etPassword.setText(data.getStringExtra("pass"));
        }
    }

    @Override
    public void onBackPressed() {
        // A second press within 1000 ms exits. Presses at t and t+800 exit, while a press at
        // t+1200 only warns again and restarts the timer.
        if (System.currentTimeMillis() - lastBackPressTime < 1000) {
            super.onBackPressed();
            // Ends the whole process after the normal back handling.
            System.exit(0);
        } else {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.showMessage("再按一次退出程序");
        }
    }
}
