/*
 * Shows and edits a vehicle's alarm settings: an automatic-arming time window, a bound alert phone
 * number and three on/off switches. onCreate reads the "sn" extra, and loadCarInfo fetches the
 * car, fills the views from it and keeps it in car, which every later save reads for the serial.
 * Flipping a switch posts the new value through setCarSetting, and showSwitchResult moves the
 * switch one second after the server accepts it. Closing either time picker posts both times via
 * saveAlertTime. A phone number returned from BindAlarmNumber is posted through updateAlertPhone.
 */
package com.example.taimu.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.taimu.R;
import com.example.taimu.TaimuApplication;
import com.example.taimu.mode.BaseMode;
import com.example.taimu.mode.CarMode;
import com.example.taimu.utils.DateTimePickDialogUtil;
import com.example.taimu.utils.MyCallback;
import com.example.taimu.utils.ToastUtils;
import com.example.taimu.view.SlideSwitchView;
import com.google.gson.Gson;
import com.logging.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_edit_fortification)
public class EditFortificationActivity extends BaseActivity implements DialogInterface.OnDismissListener, View.OnClickListener, SlideSwitchView.OnStateChangedListener {


    @ViewInject(R.id.start_time1)
    private TextView tvStartTime;
    @ViewInject(R.id.alerphone)
    private TextView tvAlertPhone;
    @ViewInject(R.id.end_time1)
    private TextView tvEndTime;
    @ViewInject(R.id.shefang)
    private SlideSwitchView switchAutoAlert;
    @ViewInject(R.id.zhendong)
    private SlideSwitchView switchShock;
    @ViewInject(R.id.jianxian)
    private SlideSwitchView switchCutLine;


    /**
     * First car entry returned by loadCarInfo. It stays null until that request succeeds with at
     * least one entry, and while it is null setCarSetting, saveAlertTime and onActivityResult do
     * nothing.
     */
    private CarMode.DataEntity car;
    /**
     * Passed to startActivityForResult for the phone-binding screen and matched again in
     * onActivityResult.
     */
    int alertPhoneRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // 加载车辆信息
        if (getIntent() != null && !getIntent().getStringExtra("sn").equals("")) {
            loadCarInfo(getIntent().getStringExtra("sn"));
        }

        setTitle("编辑设防");
        getLeftView().setVisibility(View.VISIBLE);
        // layout_2 and layout_3 open the start and end time pickers, and bdbjhm opens the
        // phone-binding screen.
        findViewById(R.id.layout_2).setOnClickListener(this);
        findViewById(R.id.layout_3).setOnClickListener(this);
        findViewById(R.id.bdbjhm).setOnClickListener(this);

        // All three switches report to this activity, and onSwitchChanged tells them apart by view
        // id.
        switchAutoAlert.setOnStateChangedListener(this);
        switchShock.setOnStateChangedListener(this);
        switchCutLine.setOnStateChangedListener(this);
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_2: {
                DateTimePickDialogUtil timePickerDialog = new DateTimePickDialogUtil(this, "开始时间");
                // The picker writes into tvStartTime, and its dismissal reaches onDismiss, which
                // saves both times.
                timePickerDialog.showTimePickDialog(tvStartTime).setOnDismissListener(this);
            }
            break;
            case R.id.layout_3: {
                DateTimePickDialogUtil timePickerDialog = new DateTimePickDialogUtil(this, "结束时间");
                timePickerDialog.showTimePickDialog(tvEndTime).setOnDismissListener(this);
            }
            break;
            case R.id.bdbjhm: {
                startActivityForResult(new Intent(this, BindAlarmNumber.class), alertPhoneRequestCode);
            }
            break;
        }
    }

    // 加载车辆信息
    private void loadCarInfo(String imei) {
        showProgress(this);

        LogUtils.e(TaimuApplication.server + "/api/getcar?sn=" + imei);
        // The token is added only to this request URL; the logged URL above leaves it out.
        RequestParams params = new RequestParams(TaimuApplication.server + "/api/getcar?token=" + userPrefs.getString("token") + "&sn=" + imei);
        x.http().get(params, new MyCallback() {
            @Override
            public void onSucces(String result) {
                BaseMode baseMode = BaseMode.init(result);
                if (baseMode.isOk()) {
                    CarMode carMode = new Gson().fromJson(result, CarMode.class);
                    if (carMode.getData().size() > 0) {
                        // Only the first entry of the list is used.
                        car = carMode.getData().get(0);
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                        // A stored time of "0" is shown as the current time, so at 21:05 the field
                        // reads "21:05". Any other value is shown as the server sent it. Whatever
                        // is displayed is what saveAlertTime later sends.
                        tvStartTime.setText("0".equals(car.getStarttime()) ? sdf.format(new Date()) : car.getStarttime());
                        tvEndTime.setText("0".equals(car.getEndtime()) ? sdf.format(new Date()) : car.getEndtime());
                        // Only "Y" counts as on. layout_4 is visible only while auto arming is on,
                        // which matches what showSwitchResult does.
                        switchAutoAlert.setOpened(car.getAutoalert().equals("Y"));
                        if (switchAutoAlert.isOpened()) {
                            findViewById(R.id.layout_4).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.layout_4).setVisibility(View.GONE);
                        }
                        switchShock.setOpened(car.getShockalert().equals("Y"));
                        switchCutLine.setOpened(car.getCuttinglinealert().equals("Y"));
                        // A null or empty number leaves the view's layout text in place.
                        if (car.getAlertphone() != null && !car.getAlertphone().equals("")) {
                            tvAlertPhone.setText(car.getAlertphone());
                        }
                    }

                } else {
                    ToastUtils.showMessage(baseMode.getMsg());
                }
                // The progress dialog is hidden on both the ok and not-ok branches; onError hides
                // it for network failures.
                hideProgress();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                hideProgress();
            }
        });


    }

    /**
     * Maps each switch id to the server key it updates.
     */
    private void onSwitchChanged(SlideSwitchView slideSwitchView) {
        switch (slideSwitchView.getId()) {
            case R.id.zhendong: {
                setCarSetting("shockalert", slideSwitchView);

            }
            break;
            case R.id.jianxian: {
                setCarSetting("cuttinglinealert", slideSwitchView);

            }
            break;
            case R.id.shefang: {
                setCarSetting("autoalert", slideSwitchView);
            }
            break;
        }
    }

    /**
     * Both directions go to the same handler. The value sent comes from the switch's current
     * state, not from which callback fired.
     */
    @Override
    public void toggleToOn(View view) {
        onSwitchChanged((SlideSwitchView) view);
    }

    @Override
    public void toggleToOff(View view) {
        onSwitchChanged((SlideSwitchView) view);
    }

    // 提交开关设置
    public void setCarSetting(String key, SlideSwitchView switchView) {
        // With no car loaded, nothing is sent and the switch is not touched.
        if (car == null) {
            return;
        }
        // For a car that isn't normal, this shows its name plus its status and re-applies the
        // switch's current state so it stays where it was. No request is made.
        if (!car.isNormal()) {
            ToastUtils.showMessage(car.getName() + car.getStatus());
            switchView.setOpened(switchView.isOpened());
        } else {
            showProgress(this);
            final RequestParams params = new RequestParams(TaimuApplication.server + "/api/setCarInfo");
            params.setAsJsonContent(true);
            params.addBodyParameter("token", userPrefs.getString("token"));
            params.addBodyParameter("sn", car.getSn());
            params.addBodyParameter("key", key);
            // 开关尚未切换，提交切换后的值
            params.addBodyParameter("value", switchView.isOpened() ? "N" : "Y");
            // Logs every string body parameter as "key : value".
            for (KeyValue e : params.getStringParams()) {
                LogUtils.e(e.key + " : " + e.getValueStr());
            }
            x.http().post(params, new MyCallback() {
                @Override
                public void onSucces(String result) {
                    LogUtils.e(result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only status 200 moves the switch, through showSwitchResult, which also
                        // hides the progress dialog. Any other status keeps the switch and shows
                        // the server's msg.
                        if (200 == jsonObject.getInt("status")) {
                            showSwitchResult(switchView);
                        } else {
                            switchView.setOpened(switchView.isOpened());
                            ToastUtils.showMessage(jsonObject.getString("msg"));
                            hideProgress();
                        }
                    } catch (JSONException e) {
                        // An unparsable reply keeps the switch unchanged and shows no message.
                        hideProgress();
                        switchView.setOpened(switchView.isOpened());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // On a network failure the user sees a failure toast and the switch keeps its
                    // state.
                    super.onError(ex, isOnCallback);
                    LogUtils.e(ex.getMessage());
                    hideProgress();
                    ToastUtils.showMessage("设置失败");
                    switchView.setOpened(switchView.isOpened());
                }
            });
        }
    }

    // 显示防盗设置结果
    private void showSwitchResult(final SlideSwitchView switchView) {
        // Runs 1000 ms later through the switch view, and the progress dialog stays up until then.
        switchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After this flip, isOpened returns the new state, so the messages below describe
                // the setting as it now is.
                switchView.setOpened(!switchView.isOpened());
                hideProgress();
                switch (switchView.getId()) {
                    case R.id.zhendong: {
                        if (switchView.isOpened()) {
                            ToastUtils.showMessage(R.mipmap.open_alert, "震动报警开启");
                        } else
                            ToastUtils.showMessage(R.mipmap.close_alert, "震动报警关闭");

                    }
                    break;
                    case R.id.jianxian: {
                        if (switchView.isOpened()) {
                            ToastUtils.showMessage(R.mipmap.on, "剪线报警开启");
                        } else
                            ToastUtils.showMessage(R.mipmap.off, "剪线报警关闭");
                    }
                    break;
                    case R.id.shefang: {
                        if (switchView.isOpened()) {
                            ToastUtils.showMessage("自动设防已开启");
                            // Only the auto-arming switch shows or hides the time-window row.
                            findViewById(R.id.layout_4).setVisibility(View.VISIBLE);
                        } else {
                            ToastUtils.showMessage("自动设防已关闭");
                            findViewById(R.id.layout_4).setVisibility(View.GONE);
                        }
                    }
                    break;
                }
            }
        }, 1000);
    }

    // 保存自动报警时间
    private void saveAlertTime() {
        // Without a loaded car, no times are sent.
        if (car == null) {
            return;
        }
        showProgress(this);
        final RequestParams params = new RequestParams(TaimuApplication.server + "/api/setAutoAlertTime");
        params.setAsJsonContent(true);
        params.addBodyParameter("token", userPrefs.getString("token"));
        params.addBodyParameter("sn", car.getSn());
        // Sends the view text as displayed, for example "21:05", whether or not the user picked a
        // new time.
        params.addBodyParameter("starttime", tvStartTime.getText().toString());
        params.addBodyParameter("endtime", tvEndTime.getText().toString());
        LogUtils.e(params.toString());
        x.http().post(params, new MyCallback() {
            @Override
            public void onSucces(String result) {
                LogUtils.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A 200 reply needs no message; any other status shows the server's msg. Both
                    // paths hide the progress dialog.
                    if (200 == jsonObject.getInt("status")) {
                    } else {
                        ToastUtils.showMessage(jsonObject.getString("msg"));
                    }
                    hideProgress();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgress();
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

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Called when either time picker is dismissed; each call saves both times.
        saveAlertTime();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only an OK result from the phone-binding request, and only once a car is loaded,
        // which updateAlertPhone relies on for car.getSn().
        if (resultCode == RESULT_OK && requestCode == alertPhoneRequestCode && car != null) {
            // A number equal to the one already stored only shows the "bound" toast and is not
            // sent again.
            if (!data.getStringExtra("phone").equals(car.getAlertphone())) {
                updateAlertPhone(data.getStringExtra("phone"));
            } else {
                ToastUtils.showMessage(R.mipmap.alert_tel_on, "报警号码已绑定!");
            }
        }
    }
    // 提交报警电话
    public void updateAlertPhone(final String alarmNumber) {
        // Expects car to be non-null; the call in onActivityResult checks this first.
        showProgress(this);
        final RequestParams params = new RequestParams(TaimuApplication.server + "/api/setCarInfo");
        params.setAsJsonContent(true);
        params.addBodyParameter("token", userPrefs.getString("token"));
        params.addBodyParameter("sn", car.getSn());
        params.addBodyParameter("key", "alertphone");
        params.addBodyParameter("value", alarmNumber);
        LogUtils.e(params.toString());
        for (KeyValue e : params.getStringParams()) {
            LogUtils.e(e.key + " : " + e.getValueStr());
        }
        x.http().post(params, new MyCallback() {
            @Override
            public void onSucces(String result) {
                LogUtils.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (200 == jsonObject.getInt("status")) {
                        // The local car and the view change only after a 200 reply, so sending the
                        // same number again later is recognised as already bound.
                        car.setAlertphone(alarmNumber);
                        tvAlertPhone.setText(car.getAlertphone());
                        ToastUtils.showMessage(R.mipmap.alert_tel_on, "报警号码已绑定!");
                    } else {
                        ToastUtils.showMessage(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Hidden after success, a server error or a parse error alike.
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


}
