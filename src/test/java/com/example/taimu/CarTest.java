/*
 * Tests the car screens against TestBase's server as a logged-in demo user. loggedIn stores a
 * token the server accepts and the saved password before each test. Helpers build SeeCarActivity
 * from the server's car record, and EditFortificationActivity once its alarm phone has loaded.
 * Switch taps go through SlideSwitchView.performClick, so the screen decides whether isOpened
 * changes; the tests check both the switch and the server record, including refusals for an
 * expired car, a stale token or an unloaded car.
 */
package com.example.taimu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.taimu.activity.BindAlarmNumber;
import com.example.taimu.activity.EditFortificationActivity;
import com.example.taimu.activity.LoginActivity;
import com.example.taimu.activity.MainActivity;
import com.example.taimu.activity.SeeCarActivity;
import com.example.taimu.activity.SettingActivity;
import com.example.taimu.mode.CarMode;
import com.example.taimu.view.SlideSwitchView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CarTest extends TestBase {
    /**
     * Serial of the one car the server knows.
     */
    private static final String SN = "SN0001";

    @Before
    public void loggedIn() {
        // server.login issues a live token for demo, so requests from these screens are accepted.
        config().setString("token", server.login("demo"));
        config().setString("password", "123456");
    }

    private SeeCarActivity seeCar(int type) {
        // Round-tripping the server's map through Gson turns it into the app's DataEntity, the
        // Parcelable-style extra the detail screen reads.
        CarMode.DataEntity car = new Gson().fromJson(new Gson().toJson(server.car(SN)), CarMode.DataEntity.class);
        // In these tests, type 2 is the detail mode the home list opens, and type 1 is the notice
        // mode, whose delete only closes the screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeeCarActivity.class).putExtra("car", car).putExtra("type", type);
        return Robolectric.buildActivity(SeeCarActivity.class, intent).setup().get();
    }

    private EditFortificationActivity fortification() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditFortificationActivity.class).putExtra("sn", SN);
        EditFortificationActivity edit = Robolectric.buildActivity(EditFortificationActivity.class, intent).setup().get();
        // The alarm phone showing the number the server holds marks that the car's settings have
        // loaded.
        waitFor(() -> "13800000000".equals(text(edit, R.id.alerphone)));
        return edit;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fills the password dialog's field, then presses the given button.
     */
    private static void press(Dialog dialog, int id, String password) {
        ((EditText) dialog.findViewById(R.id.edittext)).setText(password);
        dialog.findViewById(id).performClick();
    }

    @Test
    public void powerCutNeedsTheSavedPassword() throws Exception {
        SeeCarActivity detail = seeCar(2);
        SlideSwitchView power = detail.findViewById(R.id.dd);
        assertTrue(power.isOpened());
        power.performClick();
        // Cancelling the password dialog leaves the power switch on.
        press(ShadowDialog.getLatestDialog(), R.id.negative_button, "");
        assertTrue(power.isOpened());
        power.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        press(dialog, R.id.positive_button, "");
        // An empty password is refused before anything is sent.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        press(dialog, R.id.positive_button, "654321");
        // A password other than the saved one is refused, and the dialog stays open for another
        // try.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        press(dialog, R.id.positive_button, "123456");
        waitFor(() -> !power.isOpened());
        // Once the cut succeeds, the server record, the title and the status line all show the
        // power as off.
        assertEquals("N", server.car(SN).get("power"));
        assertEquals("已断电", text(detail, R.id.tv_title));
        assertTrue(text(detail, R.id.car_distance).contains("已设防 已断电"));
    }

    @Test
    public void homeListsTheCarsOpensDetailAndReloadsAfterDelete() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.car_list);
        // The list fills asynchronously, so the test waits until it holds exactly one car.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(list.getAdapter().getItem(0).toString().contains(SN));
        list.performItemClick(null, 0, 0);
        // An item click shows a choice dialog, and its first option opens the detail screen in
        // mode 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent open = started();
        assertEquals(2, open.getIntExtra("type", 0));
        SeeCarActivity detail = Robolectric.buildActivity(SeeCarActivity.class, open).setup().get();
        assertEquals("设备码: " + SN, text(detail, R.id.car_sn));
        // Restart and delete each ask for confirmation through the dialog's positive button.
        detail.findViewById(R.id.restart_car).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        waitForToast("重启指令已发送");
        detail.findViewById(R.id.delete_car).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        waitFor(detail::isFinishing);
        assertNull(server.car(SN));
        // After the detail screen deletes the car and finishes, the home list reloads and empties.
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void noticeDeletedClosesTheNotice() throws Exception {
        SeeCarActivity notice = seeCar(1);
        notice.findViewById(R.id.delete_car).performClick();
        waitFor(notice::isFinishing);
        // In notice mode, delete closes the screen but leaves the car on the server.
        assertTrue(server.car(SN) != null);
    }

    @Test
    public void autoFortifySwitchIsSavedAndShowsTheTimes() throws Exception {
        EditFortificationActivity edit = fortification();
        SlideSwitchView auto = edit.findViewById(R.id.shefang);
        // The alarm-time rows stay hidden until auto fortify is turned on.
        assertEquals(View.GONE, edit.findViewById(R.id.layout_4).getVisibility());
        auto.performClick();
        waitFor(auto::isOpened);
        assertEquals("Y", server.car(SN).get("autoalert"));
        assertEquals("自动设防已开启", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_4).getVisibility());
    }

    @Test
    public void lapsedCarIsRefused() throws Exception {
        // Changing the car's status on the server before loading makes the screen refuse every
        // switch with an expired-car toast.
        server.car(SN).put("status", "已过期");
        EditFortificationActivity edit = fortification();
        SlideSwitchView shock = edit.findViewById(R.id.zhendong);
        shock.performClick();
        assertEquals("我的电动车已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(shock.isOpened());
        assertEquals("N", server.car(SN).get("shockalert"));
    }

    @Test
    public void refusedSaveKeepsTheSwitch() throws Exception {
        EditFortificationActivity edit = fortification();
        // A stale token set after loading makes the save request fail, so the switch stays off and
        // the server keeps N.
        config().setString("token", "stale");
        SlideSwitchView shock = edit.findViewById(R.id.zhendong);
        shock.performClick();
        waitForToast("请重新登录");
        assertFalse(shock.isOpened());
        assertEquals("N", server.car(SN).get("shockalert"));
    }

    @Test
    public void unloadedCarIgnoresSwitchesAndTimes() throws Exception {
        // With a stale token before opening, the car never loads, so switch taps and time picks
        // must change nothing.
        config().setString("token", "stale");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditFortificationActivity.class).putExtra("sn", SN);
        EditFortificationActivity edit = Robolectric.buildActivity(EditFortificationActivity.class, intent).setup().get();
        waitForToast("请重新登录");
        SlideSwitchView shock = edit.findViewById(R.id.zhendong);
        shock.performClick();
        assertFalse(shock.isOpened());
        edit.findViewById(R.id.layout_2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any queued work before checking that nothing reached the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("N", server.car(SN).get("shockalert"));
    }

    @Test
    public void alarmTimeSavedWhenThePickerCloses() throws Exception {
        EditFortificationActivity edit = fortification();
        edit.findViewById(R.id.layout_2).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker time = (TimePicker) shadowOf(picker).getView();
        // The picker opens at the stored start hour, 22.
        assertEquals(22, (int) time.getCurrentHour());
        time.setCurrentHour(21);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The time is saved only when the picker's positive button is pressed, stored and shown as
        // 21:00.
        waitFor(() -> "21:00".equals(server.car(SN).get("starttime")));
        assertEquals("21:00", text(edit, R.id.start_time1));
    }

    @Test
    public void alarmNumberBound() throws Exception {
        EditFortificationActivity edit = fortification();
        edit.findViewById(R.id.bdbjhm).performClick();
        Intent request = started();
        assertEquals(BindAlarmNumber.class.getName(), request.getComponent().getClassName());
        BindAlarmNumber bind = Robolectric.buildActivity(BindAlarmNumber.class, request).setup().get();
        // An empty alarm number is refused with a toast.
        bind.findViewById(R.id.right_tv).performClick();
        assertEquals("请输入报警号码", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.alarm_number)).setText("13911112222");
        bind.findViewById(R.id.right_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // Robolectric does not pass results between the two activities by itself, so the bound
        // number is handed back by hand.
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        waitFor(() -> "13911112222".equals(text(edit, R.id.alerphone)));
        assertEquals("13911112222", server.car(SN).get("alertphone"));
    }

    @Test
    public void settingsKeptAndQuitReturnsToLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.right_tv).performClick();
        Intent toSettings = started();
        assertEquals(SettingActivity.class.getName(), toSettings.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
        SlideSwitchView notify = settings.findViewById(R.id.tongzhi);
        notify.performClick();
        assertTrue(notify.isOpened());
        // A second settings screen reads the switches back: notifications stay on and sound stays
        // off, so the tap was persisted.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((SlideSwitchView) again.findViewById(R.id.tongzhi)).isOpened());
        assertFalse(((SlideSwitchView) again.findViewById(R.id.shengyin)).isOpened());
        click(again, R.id.quit);
        // Quit finishes both the home and settings screens and opens login.
        waitFor(main::isFinishing);
        assertTrue(again.isFinishing());
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }
}
