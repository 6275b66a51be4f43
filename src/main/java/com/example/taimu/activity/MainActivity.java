/*
 * Home screen listing the user's vehicles, fetched from the server with the stored token, one row
 * of name and serial per car. Tapping a row offers three actions, each opening another screen for
 * that car. Two broadcast receivers are registered in onCreate and unregistered in onDestroy. They
 * let other screens send this one back to login, or make it reload the list after a car is
 * deleted.
 */
package com.example.taimu.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.taimu.R;
import com.example.taimu.TaimuApplication;
import com.example.taimu.mode.BaseMode;
import com.example.taimu.mode.CarMode;
import com.example.taimu.utils.MyCallback;
import com.example.taimu.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.car_list)
    private ListView carList;

    /**
     * Kept in the same order as the adapter rows, so a tapped position indexes the matching car.
     * The whole list is replaced on each successful load.
     */
    private List<CarMode.DataEntity> cars = new ArrayList<>();

    private final BroadcastReceiver quitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On the QUIT broadcast the login screen is opened and this one is closed.
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
        }
    };

    private final BroadcastReceiver deleteCarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadCars();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("首页");
        setRightButton("设置", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });
        carList.setOnItemClickListener(this);
        registerReceiver(quitReceiver, new IntentFilter("com.example.taimu.QUIT"));
        registerReceiver(deleteCarReceiver, new IntentFilter("com.example.taimu.DeleteCar"));
        loadCars();
    }

    // 加载用户的车辆
    private void loadCars() {
        // When no token is stored, an empty string is sent in its place.
        RequestParams params = new RequestParams(TaimuApplication.server + "/api/getcar?token=" + userPrefs.getString("token"));
        x.http().get(params, new MyCallback() {
            @Override
            public void onSucces(String result) {
                // The reply is first parsed only for status and msg. Only a status of "200" leads
                // to parsing the same text again as a CarMode list.
                BaseMode baseMode = BaseMode.init(result);
                if (baseMode.isOk()) {
                    cars = new Gson().fromJson(result, CarMode.class).getData();
                    List<String> rows = new ArrayList<>();
                    for (CarMode.DataEntity car : cars) {
                        // Each row shows the name on the first line and the serial on the second;
                        // for example, a car named A with serial 123 becomes "A\n123".
                        rows.add(car.getName() + "\n" + car.getSn());
                    }
                    carList.setAdapter(new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_list_item_1, rows));
                } else {
                    ToastUtils.showMessage(baseMode.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The parent logs the failure before the toast is shown.
                super.onError(ex, isOnCallback);
                ToastUtils.showMessage("连接服务器失败！");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final CarMode.DataEntity car = cars.get(position);
        new AlertDialog.Builder(this).setItems(new String[]{"车辆详情", "通知内容", "编辑设防"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 2 opens the fortification editor with only the serial. Items 0 and 1 open
                // the car screen with the whole Parcelable car, passing type 2 for details and
                // type 1 for notices.
                if (which == 2) {
                    startActivity(new Intent(MainActivity.this, EditFortificationActivity.class).putExtra("sn", car.getSn()));
                } else {
                    startActivity(new Intent(MainActivity.this, SeeCarActivity.class).putExtra("car", car).putExtra("type", which == 0 ? 2 : 1));
                }
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        // These undo the two registrations made in onCreate, so the receivers stop getting
        // broadcasts once the activity is gone.
        unregisterReceiver(quitReceiver);
        unregisterReceiver(deleteCarReceiver);
        super.onDestroy();
    }
}
