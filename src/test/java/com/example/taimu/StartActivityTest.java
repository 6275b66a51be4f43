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
import org.robolectric.shadows.ShadowToast;

public class StartActivityTest extends TestBase {

    @Test
    public void firstLaunchAsksPermissionsAndGuideTapOpensLogin() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(12, shadowOf(start).getLastRequestedPermission().requestCode);
        ViewPager pager = start.findViewById(R.id.viewpager);
        assertEquals(5, ((LinearLayout) start.findViewById(R.id.index_layout)).getChildCount());
        pager.setCurrentItem(4, false);
        waitFor(() -> lastPage(pager) != null);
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

    private Intent launchWithSavedAccount(String password) throws InterruptedException {
        SharePreferenceUtils prefs = config();
        prefs.setBoolean("frist", true);
        prefs.setString("username", "demo");
        prefs.setString("password", password);
        prefs.setString("uid", "1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(start::isFinishing);
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void savedAccountAutoLogsInToMain() throws Exception {
        assertEquals(MainActivity.class.getName(), launchWithSavedAccount("123456").getComponent().getClassName());
        assertTrue(config().getString("token").length() > 0);
    }

    @Test
    public void refusedAutoLoginOpensLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), launchWithSavedAccount("wrong").getComponent().getClassName());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
