/*
 * Robolectric tests that drive three app widgets from the outside: track playback in TestActivity
 * (marker movement and the play/pause label), the DatePicker's wheels and change listener, and the
 * notification posted by NoticeNotification. Each test builds its object with the Robolectric
 * application context, then checks only visible state: view text, marker positions, listener
 * arguments, the wheel adapter's item count and the posted Notification.
 */
package com.example.taimu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.example.taimu.activity.SecondActivity;
import com.example.taimu.activity.TestActivity;
import com.example.taimu.mode.Message;
import com.example.taimu.utils.SystemUtils;
import com.example.taimu.view.WheelView;
import com.example.taimu.widget.DatePicker;
import com.example.taimu.widget.NoticeNotification;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WidgetTest extends TestBase {

    @Test
    public void playbackMovesTheMarkerThroughTheTrack() throws Exception {
        // The gps extra holds a three-point trajectory as string pairs of latitude and longitude,
        // and the data extra is an empty JSON object.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class).putExtra("data", "{}")
                .putExtra("gps", "{\"trajectory\": [[\"39.90\",\"116.39\"], [\"39.91\",\"116.40\"], [\"39.92\",\"116.41\"]]}");
        TestActivity track = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        TextView play = track.findViewById(R.id.right_tv);
        // The test treats the first screen marker as the one playback moves, so it must start at
        // the first trajectory point.
        Marker marker = ((MapView) track.findViewById(R.id.map)).getMap().getMapScreenMarkers().get(0);
        // Positions are compared after SystemUtils.GpsLatLngToAmapLatLng, so the test expects the
        // marker to carry converted coordinates, not the raw GPS values.
        LatLng start = SystemUtils.GpsLatLngToAmapLatLng(39.90, 116.39);
        assertEquals(start, marker.getPosition());
        assertEquals("播放", play.getText().toString());
        play.performClick();
        List<LatLng> visited = new ArrayList<>();
        // The label must switch to 暂停 while playing and back to 播放 at the end; every condition
        // check also records the marker position if it has not been seen yet, so visited keeps the
        // distinct positions in the order seen.
        for (String shown : new String[]{"暂停", "播放"}) {
            waitFor(() -> {
                if (!visited.contains(marker.getPosition())) visited.add(marker.getPosition());
                return shown.equals(play.getText().toString());
            });
        }
        assertEquals(3, visited.size());
        assertEquals(SystemUtils.GpsLatLngToAmapLatLng(39.92, 116.41), visited.get(2));
        assertEquals(start, marker.getPosition());
    }

    @Test
    public void datePickerReportsTheDateSetOnItsWheels() {
        DatePicker picker = new DatePicker(RuntimeEnvironment.getApplication());
        int[] reported = new int[2];
        picker.setOnChangeListener((year, month, day, dayOfWeek) -> {
            // The date is packed as yyyymmdd, so 2024, 3, 15 gives 20240000 + 300 + 15 = 20240315,
            // which also shows the month arrives 1-based.
            reported[0] = year * 10000 + month * 100 + day;
            reported[1] = dayOfWeek;
        });
        // The day wheel starts with the current month's length.
        int last = Calendar.getInstance().getActualMaximum(Calendar.DATE);
        picker.setDay(last);
        // The remainder by 100 isolates the day, whatever year and month the picker started on.
        assertEquals(last, reported[0] % 100);
        picker.setYear(2024);
        picker.setMonth(3);
        picker.setDay(15);
        assertEquals(20240315, reported[0]);
        // 15 March 2024 is a Friday, so the reported weekday must map to 五.
        assertEquals("五", DatePicker.getChineseWeekday(reported[1]));
        picker.setDay(31);
        assertEquals(20240331, reported[0]);
        // A shorter month keeps the day within it, and the day wheel offers only its days.
        picker.setMonth(4);
        // Day 31 does not exist in April, so the picker must clamp it to 30.
        assertEquals(20240430, reported[0]);
        picker.setMonth(2);
        // 2024 is a leap year, so 30 clamps to 29 and the day wheel offers 29 items.
        assertEquals(20240229, reported[0]);
        assertEquals(29, dayWheel(picker).getAdapter().getItemsCount());
        picker.setYear(2023);
        // Switching to 2023 shrinks February to 28 days, clamping 29 to 28.
        assertEquals(20230228, reported[0]);
        assertEquals(28, dayWheel(picker).getAdapter().getItemsCount());
    }

    private static WheelView dayWheel(DatePicker picker) {
        // Relies on the day wheel being the third child of the picker.
        return (WheelView) picker.getChildAt(2);
    }

    @Test
    public void noticeNotificationOpensSecondActivity() {
        Context context = RuntimeEnvironment.getApplication();
        new NoticeNotification(context, new Message("震动报警", "车辆发生震动")).show();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("震动报警", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("车辆发生震动", notification.extras.getString(Notification.EXTRA_TEXT));
        // The expected sound URI is built from the package name and the raw resource id of
        // notice_sound.
        assertEquals("android.resource://com.example.taimu/" + R.raw.notice_sound, notification.sound.toString());
        // The shadow returns the Intent saved inside the notification's PendingIntent, so the tap
        // target and its extra can be checked without launching anything.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SecondActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("notification_extra_tag", false));
    }
}
