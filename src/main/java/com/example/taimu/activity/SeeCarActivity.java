/*
 * Shows one vehicle passed in as a parcelable "car" and lets the user restart its device, cut or
 * restore its power, and delete it or its notice through the server API. onCreate takes car from
 * the intent or saved state and only then wires the views. bindCarInfo renders car into the status
 * text, switch and title, and runs again after a power change so the screen matches car. The
 * "type" extra picks the title and what the delete button does. Every server call sends the token
 * from userPrefs and the car's sn and hides progress when the response or error arrives.
 */
package com.example.taimu.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.taimu.R;
import com.example.taimu.TaimuApplication;
import com.example.taimu.mode.BaseMode;
import com.example.taimu.mode.CarMode;
import com.example.taimu.utils.MyCallback;
import com.example.taimu.utils.SharePreferenceUtils;
import com.example.taimu.utils.ToastUtils;
import com.example.taimu.view.CustomDialog;
import com.example.taimu.view.SlideSwitchView;
import com.logging.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.see_car_frame)
public class SeeCarActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Mirrors car's power flag: opened means power is "Y".
     */
    @ViewInject(R.id.dd)
    private SlideSwitchView switchPower;

    @ViewInject(R.id.car_name)
    private TextView tvCarName;

    @ViewInject(R.id.car_sn)
    private TextView tvCarSn;

    @ViewInject(R.id.car_distance)
    private TextView tvStatus;

    @ViewInject(R.id.restart_car)
    private TextView btnRestart;

    @ViewInject(R.id.delete_car)
    private TextView btnDelete;

    @ViewInject(R.id.tv_title)
    private TextView tvTitle;

    @ViewInject(R.id.left_iv)
    private ImageView ivBack;

    /**
     * Read from the intent in setupViews; any other value keeps the default title and makes the
     * delete button do nothing.
     */
    private int type = 0; // 0默认, 1跳转通知界面, 2跳转车辆界面

    /**
     * Shared by every handler; when neither the intent nor saved state holds it, no views are
     * wired.
     */
    private CarMode.DataEntity car;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null)
            car = intent.getParcelableExtra("car");

        // Checked after the intent, so a recreated instance uses the copy saved in
        // onSaveInstanceState, including any power change applied to it.
        if (savedInstanceState != null)
            car = savedInstanceState.getParcelable("car");

        if (car != null)
            setupViews();
    }


    private void setupViews() {
        type = getIntent().getIntExtra("type", 0);

        switch (type) {
            case 1:
                setTitle("通知内容");
                break;

            case 2:
                setTitle("车辆详情");
                break;
        }

        bindCarInfo();

        ivBack.setVisibility(View.VISIBLE);

        btnRestart.setOnClickListener(this);
        btnDelete.setOnClickListener(this);

        // Both directions open the same dialog; showPowerDialog picks its wording from isOpened at
        // the moment of the call.
        switchPower.setOnStateChangedListener(new SlideSwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                showPowerDialog((SlideSwitchView) view);
            }

            @Override
            public void toggleToOff(View view) {
                showPowerDialog((SlideSwitchView) view);
            }


            public void showPowerDialog(final SlideSwitchView v) {
                CustomDialog.Builder builder = new CustomDialog.Builder(SeeCarActivity.this);

                // Opened means powered, so the dialog offers to cut power and shows the warning;
                // otherwise it offers to restore power with the message hidden.
                if (v.isOpened()) { // 开 已通电
                    builder.setMessageVisibility(View.VISIBLE);
                    builder.setTitle("车辆断电");
                    builder.setMessage("断电功能会有可能引发交通事故，请勿在车辆正常使用情况下启用。启用该功能将默认承担一切可能引起的法律责任。");
                } else { // 关 已断电
                    builder.setTitle("恢复通电");
                    builder.setMessageVisibility(View.GONE);
                }

                // The input field is shown in both cases; the positive handler reads it by
                // R.id.edittext.
                builder.setInputVisibility(View.VISIBLE);

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText editText = (EditText) ((CustomDialog) dialog).findViewById(R.id.edittext);

                        String password = editText.getText().toString().trim();

                        // Returning without dismiss keeps the dialog open so the entry can be
                        // corrected.
                        if (TextUtils.isEmpty(password)) {
                            ToastUtils.showMessage("密码不能为空");
                            return;
                        }

                        // The entry must equal the "password" string in the CONFIG preferences; a
                        // different value toasts an error and stops before togglePower.
                        SharePreferenceUtils spu = new SharePreferenceUtils(
                                SeeCarActivity.this.getApplication(), "CONFIG");
                        String localPassword = spu.getString("password");

                        if (!password.equals(localPassword)) {
                            ToastUtils.showMessage("密码错误");
                            return;
                        }

                        dialog.dismiss();
                        togglePower();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Re-applies the switch's own current state instead of changing it; no
                        // request is sent.
                        switchPower.setOpened(switchPower.isOpened());
                    }
                });

                builder.create().show();
            }
        });
    }


    /**
     * 绑定数据
     */
    private void bindCarInfo() {
        tvCarName.setText(car.getName());
        tvCarSn.setText("设备码: " + car.getSn());

        StringBuilder sb = new StringBuilder();
        sb.append("状态: ");

        // A normal car gets the armed or unarmed label from alertstatus "Y", plus the powered-off
        // label only when power is not "Y"; otherwise the expired label. E.g. alertstatus "N" and
        // power "N" give the unarmed and powered-off labels separated by a space.
        if (car.isNormal()) {
            sb.append(
                    (car.getAlertstatus().equals("Y")?"已设防":"未设防") + " " +
                            (car.getPower().equals("Y")?"":"已断电") + "\n");
        } else {
            sb.append("已失效\n");
        }
        sb.append("位置: " + car.getAlertlocation() + "\n");
        sb.append("速度: " + car.getSpeed() + "km/h\n");
        sb.append("当日里程: " + car.getMileage() + "km\n"); // 赋值为当日里程数
        sb.append("总里程: " + car.getTotlemileage() + "km\n");

        tvStatus.setText(sb);

        // 设置开关状态和界面显示
        switchPower.setOpened(car.getPower().equals("Y"));

        // The title follows the same power flag, so it changes along with the switch when
        // togglePower rebinds.
        tvTitle.setText(car.getPower().equals("Y") ? "已通电" : "已断电");
    }


    @Override
    public void onClick(final View v) {
        // Restart always asks for confirmation first; delete depends on type.
        switch (v.getId()) {
            case R.id.restart_car: // 重启设备
                CustomDialog.Builder builder = new CustomDialog.Builder(SeeCarActivity.this);

                builder.setTitle("重启设备");
                builder.setMessage("重启可以使设备恢复至正常状态,但设备重启期间有可能会影响车辆防盗功能的正常使用！");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restartDevice(dialog);
                    }
                }).setNegativeButton("取消", null);

                builder.create().show();

                break;

            case R.id.delete_car: // 删除通知/车辆

                // For a notice the deletion starts at once, without a dialog.
                if (type == 1)
                    deleteNotice(car.getSn());

                if (type == 2) {
                    builder = new CustomDialog.Builder(SeeCarActivity.this);

                    builder.setTitle("删除车辆");
                    builder.setMessage("确定要删除车辆?");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteCar(dialog);
                        }
                    }).setNegativeButton("取消", null);

                    builder.create().show();
                }

                break;
        }
    }


    /**
     * 重启设备
     */
    private void restartDevice(final DialogInterface dialog) {

        // Progress is shown before the request; both callbacks hide it and dismiss the
        // confirmation dialog passed in.
        showProgress(this);

        String url = TaimuApplication.server + "/api/restartDevice";

        RequestParams requestParams = new RequestParams(url);
        requestParams.setAsJsonContent(true);

        // The JSON body carries the session token and the device sn.
        requestParams.addBodyParameter("token", userPrefs.getString("token"));
        requestParams.addBodyParameter("sn", car.getSn());

        LogUtils.e(requestParams.toString());

        x.http().post(requestParams, new MyCallback() {
            @Override
            public void onSucces(String result) {
                LogUtils.e(result);
                try {
                    JSONObject jso = new JSONObject(result);

                    hideProgress();
                    ToastUtils.showMessage(jso.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgress();
                }

                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                ToastUtils.showMessage("连接服务器失败！");

                hideProgress();
                dialog.dismiss();
            }
        });
    }


    /**
     * 删除通知
     *
     * @param sn 设备编号
     */
    private void deleteNotice(String sn) {
        // token, sn and p=delete are concatenated into the GET query to delete the notice for this
        // sn.
        String url = TaimuApplication.server + "/api/getnotice?token=" +
                userPrefs.getString("token") + "&sn=" + sn + "&p=delete";

        showProgress(this);

        RequestParams requestParams = new RequestParams(url);
        x.http().get(requestParams, new MyCallback() {
            @Override
            public void onSucces(String result) {
                // BaseMode.init parses the reply; the msg toast always shows, but the screen
                // closes only when isOk reports success.
                BaseMode mode = BaseMode.init(result);

                ToastUtils.showMessage(mode.getMsg());
                hideProgress();

                if (mode.isOk()) {
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                LogUtils.e(ex.getMessage());
                hideProgress();
            }
        });
    }


    /**
     * 设置断电/通电
     */
    private void togglePower() {
        RequestParams requestParams = new RequestParams(TaimuApplication.server + "/api/setCarInfo");
        requestParams.setAsJsonContent(true);

        requestParams.addBodyParameter("token", userPrefs.getString("token"));
        requestParams.addBodyParameter("sn", car.getSn());
        requestParams.addBodyParameter("key", "power");
        // Sends the opposite of the switch: opened, or powered, sends "N" to cut power, and closed
        // sends "Y" to restore it.
        requestParams.addBodyParameter("value", switchPower.isOpened() ? "N" : "Y");

        // Each string parameter is logged with the token value replaced by ***.
        for (KeyValue pair : requestParams.getStringParams()) {
            // the token is not written to the log
            LogUtils.e(pair.key + " : " + ("token".equals(pair.key) ? "***" : pair.getValueStr()));
        }

        LogUtils.e(requestParams.toString());


        x.http().post(requestParams, new MyCallback() {
            @Override
            public void onSucces(String result) {
                LogUtils.e(result);

                try {
                    JSONObject jso = new JSONObject(result);

                    if ("200".equals(jso.getString("status"))) {
                        // The switch flips only after "200", then car.power is derived from the
                        // new switch state and bindCarInfo redraws everything. E.g. opened before,
                        // "N" sent, the switch closes and power becomes "N".
                        switchPower.setOpened(!switchPower.isOpened());

                        car.setPower(switchPower.isOpened() ? "Y" : "N");

                        // 修改车辆状态
                        bindCarInfo();
                    }

                    // Shown for any parsed status; a parse failure skips it, but progress is still
                    // hidden below.
                    ToastUtils.showMessage(jso.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                hideProgress();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                LogUtils.e(ex.getMessage());
                hideProgress();
            }
        });

    }


    /**
     * 删除车辆
     */
    private void deleteCar(final DialogInterface dialog) {
        assert car != null;

        showProgress(this, "删除设备");

        // Token and sn are passed in the GET query.
        String url = TaimuApplication.server + "/api/deletecar?token=" +
                userPrefs.getString("token") + "&sn=" + car.getSn();

        RequestParams requestParams = new RequestParams(url);

        LogUtils.e(requestParams.toString());

        x.http().get(requestParams, new MyCallback() {
            @Override
            public void onSucces(String result) {
                try {
                    JSONObject jso = new JSONObject(result);

                    ToastUtils.showMessage(jso.getString("msg"));

                    // On "200" the DeleteCar broadcast is sent right away, while progress stays up
                    // for 1000 ms before the back icon's click handler is triggered.
                    if ("200".equals(jso.getString("status"))) {
                        // new Handler() binds to the looper of the thread running this callback,
                        // which runs the delayed Runnable.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                ivBack.performClick();
                            }
                        }, 1000);

                        broadcastAction("com.example.taimu.DeleteCar");
                    } else {
                        hideProgress();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgress();
                }

                // The confirmation dialog is dismissed after every parsed or unparsed response,
                // including the delayed-exit path.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                hideProgress();
                ToastUtils.showMessage("连接服务器失败！");
                dialog.dismiss();
            }
        });

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes car only when present, under the same "car" key that onCreate reads back.
        if (car != null)
            outState.putParcelable("car", car);
    }
}
