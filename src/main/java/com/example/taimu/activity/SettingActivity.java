/*
 * Shows three slide switches whose on/off states are stored as booleans under the keys shengyin,
 * zhendong and tongzhi, plus a quit action that logs the user out on the server. Switch states are
 * read back from preferences in onResume each time the screen shows, and every toggle writes the
 * preference before setting the switch. Quitting sends the stored token to the server and, on
 * success, broadcasts a quit action and closes the screen.
 */
package com.example.taimu.activity;

import android.os.Bundle;
import android.view.View;

import com.example.taimu.R;
import com.example.taimu.TaimuApplication;
import com.example.taimu.utils.MyCallback;
import com.example.taimu.utils.SharePreferenceUtils;
import com.example.taimu.view.SlideSwitchView;
import com.logging.core.LogPrinter;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.setting_activity)
public class SettingActivity extends BaseActivity implements SlideSwitchView.OnStateChangedListener {

    @ViewInject(R.id.shengyin)
    private SlideSwitchView soundSwitch;
    @ViewInject(R.id.zhendong)
    private SlideSwitchView vibrateSwitch;
    @ViewInject(R.id.tongzhi)
    private SlideSwitchView notifySwitch;

    private SharePreferenceUtils prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("系统设置");
        getLeftView().setVisibility(View.VISIBLE);
        // Created before the listeners are attached and before onResume reads it;
        // StartActivity.autoLogin writes the token read in quitAccount through the same
        // one-argument constructor.
        prefs = new SharePreferenceUtils(this);

        notifySwitch.setOnStateChangedListener(this);
        soundSwitch.setOnStateChangedListener(this);
        vibrateSwitch.setOnStateChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, not once in onCreate, so the switches always show the stored
        // values when the screen returns.
        notifySwitch.setOpened(prefs.getBoolean("tongzhi"));
        vibrateSwitch.setOpened(prefs.getBoolean("zhendong"));
        soundSwitch.setOpened(prefs.getBoolean("shengyin"));
    }

    @Event(R.id.quit)
    private void onQuitClick(View v) {
        quitAccount();
    }

    private void quitAccount() {
        RequestParams request = new RequestParams(TaimuApplication.server + "/user/quit?token=" + prefs.getString("token"));

        // A max cache age of 0 keeps the logout request from being answered from the xUtils cache;
        // the connect timeout is 5 × 1000 = 5000 ms.
        request.setCacheMaxAge(0L);
        request.setConnectTimeout(5 * 1000);

        // Only onSucces is overridden, so a failed request goes to MyCallback's own handling, and
        // the screen stays open without broadcasting.
        x.http().get(request, new MyCallback() {
            @Override
            public void onSucces(String result) {
                LogPrinter.e(result);
                broadcastAction("com.example.taimu.QUIT");
                finish();
            }
        });
    }

    @Override
    public void toggleToOn(View view) {
        SlideSwitchView slideSwitchView = (SlideSwitchView) view;
        // An id outside the three switches writes nothing, but the switch is still opened below.
        switch (view.getId()) {
            case R.id.zhendong:
                prefs.setBoolean("zhendong", true);
                break;
            case R.id.tongzhi:
                prefs.setBoolean("tongzhi", true);
                break;
            case R.id.shengyin:
                prefs.setBoolean("shengyin", true);
                break;
        }
        // Set after the write, so the visible state matches what onResume will load next time.
        slideSwitchView.setOpened(true);
    }

    @Override
    public void toggleToOff(final View view) {
        SlideSwitchView slideSwitchView = (SlideSwitchView) view;
        LogPrinter.e("+: " + slideSwitchView.isOpened());
        switch (view.getId()) {
            case R.id.zhendong:
                prefs.setBoolean("zhendong", false);
                break;
            case R.id.tongzhi:
                prefs.setBoolean("tongzhi", false);
                break;
            case R.id.shengyin:
                prefs.setBoolean("shengyin", false);
                break;
        }
        slideSwitchView.setOpened(false);
    }

}
