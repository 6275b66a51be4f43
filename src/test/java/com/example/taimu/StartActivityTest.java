package com.example.taimu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.example.taimu.activity.LoginActivity;
import com.example.taimu.activity.MainActivity;
import com.example.taimu.activity.StartActivity;
import com.example.taimu.utils.SharePreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartActivityTest extends TestBase {

    @Test
    public void firstLaunchAsksPermissionsAndGuideTapOpensLogin() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(12, shadowOf(start).getLastRequestedPermission().requestCode);
        ViewPager pager = start.findViewById(R.id.viewpager);
        assertEquals(5, ((LinearLayout) start.findViewById(R.id.index_layout)).getChildCount());
        pager.setCurrentItem(4, false);
        waitFor(() -> pager.findViewWithTag("last") != null || lastPage(pager) != null);
        lastPage(pager).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new SharePreferenceUtils(start, "CONFIG").getBoolean("frist"));
    }

    private static View lastPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.image);
            if (image.hasOnClickListeners()) return image;
        }
        return null;
    }

    @Test
    public void savedAccountAutoLogsInToMain() throws Exception {
        SharePreferenceUtils prefs = new SharePreferenceUtils(RuntimeEnvironment.getApplication(), "CONFIG");
        prefs.setBoolean("frist", true);
        prefs.setString("username", "demo");
        prefs.setString("password", "123456");
        prefs.setString("uid", "1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(start::isFinishing);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(prefs.getString("token").length() > 0);
    }
}
