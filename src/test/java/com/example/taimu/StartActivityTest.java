/*
 * Tests the launch screen. On a first start it requests permissions with code 12 and shows a
 * five-page guide whose last page opens login and sets the frist flag. With that flag, a saved
 * account and the permissions granted, it logs in on its own and opens home on success or login on
 * refusal. Permission answers are fed to onRequestPermissionsResult by hand, and pause then resume
 * stands in for returning from the system dialog.
 */
package com.example.taimu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.example.taimu.activity.LoginActivity;
import com.example.taimu.activity.MainActivity;
import com.example.taimu.activity.StartActivity;
import com.example.taimu.utils.SharePreferenceUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

public class StartActivityTest extends TestBase {

    @Test
    public void firstLaunchAsksPermissionsAndGuideTapOpensLogin() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(12, shadowOf(start).getLastRequestedPermission().requestCode);
        ViewPager pager = start.findViewById(R.id.viewpager);
        // Five indicator dots match the five guide pages.
        assertEquals(5, ((LinearLayout) start.findViewById(R.id.index_layout)).getChildCount());
        // Jumps to the last page without animation, then waits until the pager has attached its
        // view.
        pager.setCurrentItem(4, false);
        waitFor(() -> lastPage(pager) != null);
        lastPage(pager).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new SharePreferenceUtils(start, "CONFIG").getBoolean("frist"));
    }

    /**
     * Returns the first attached page image that has a click listener. In this test that is the
     * last page's image, and the result is null until that page is laid out.
     */
    private static View lastPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.image);
            if (image.hasOnClickListeners()) return image;
        }
        return null;
    }

    /**
     * The four permissions the launch screen checks; granting them all beforehand skips the
     * request.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The frist flag marks the guide as already seen, so the launch screen goes straight to the
     * saved account.
     */
    private static void saveAccount(String password) {
        SharePreferenceUtils prefs = config();
        prefs.setBoolean("frist", true);
        prefs.setString("username", "demo");
        prefs.setString("password", password);
        prefs.setString("uid", "1");
    }

    private Intent launchWithSavedAccount(String password) throws InterruptedException {
        saveAccount(password);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The launch screen finishes once it has chosen the next screen, so its last started
        // intent is that choice.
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

    @Test
    public void permissionAnswerIsHandledOnce() throws Exception {
        saveAccount("123456");
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = controller.get();
        // A denial is not asked again as the screen comes back from the dialog.
        PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
        // -1 and 0 are PackageManager.PERMISSION_DENIED and PERMISSION_GRANTED, one per requested
        // permission.
        start.onRequestPermissionsResult(12, PERMISSIONS, new int[]{-1, -1, -1, -1});
        controller.pause().resume();
        assertSame(asked, shadowOf(start).getLastRequestedPermission());
        // A later return asks again; a grant then logs in once.
        controller.pause().resume();
        assertNotSame(asked, shadowOf(start).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Clears earlier starts so the next check sees only what follows the grant.
        shadowOf(start).clearNextStartedActivities();
        start.onRequestPermissionsResult(12, PERMISSIONS, new int[]{0, 0, 0, 0});
        controller.pause().resume();
        waitFor(start::isFinishing);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        // The real sleep and two seconds of looper time give any second login a chance to start
        // another screen; none may appear.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(started());
    }
}
