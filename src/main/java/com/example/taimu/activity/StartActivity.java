/*
 * Runs the launch screen: on a first launch it shows a five-page image guide, and otherwise it
 * asks for location and storage permissions, then either opens the login screen or logs in
 * automatically with stored credentials. The frist flag in the CONFIG store decides between guide
 * and login routing, and it is set true when the user leaves the guide by tapping the last page or
 * overscrolling past it. Routing happens in onResume, or in onRequestPermissionsResult when the
 * dialog was just answered; permissionsAnswered stops the resume that follows the dialog from
 * routing a second time. autoLogin posts the stored credentials and, on success, stores the
 * returned user data and token before opening the main screen or an update dialog.
 */
package com.example.taimu.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.taimu.R;
import com.example.taimu.TaimuApplication;
import com.example.taimu.utils.DownloadTask;
import com.example.taimu.utils.MyCallback;
import com.example.taimu.utils.PermissionHelper;
import com.example.taimu.utils.SharePreferenceUtils;
import com.example.taimu.utils.ToastUtils;
import com.example.taimu.view.ui.DisplayUtils;
import com.logging.core.LogPrinter;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_start)
public class StartActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Must match the case label in onRequestPermissionsResult; results with any other code are
     * ignored.
     */
    private static final int permissionRequestCode = 12;
    private static final String[] permissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Backed by the CONFIG store, which holds frist, username, password and uid; autoLogin writes
     * the token to a separate store.
     */
    public SharePreferenceUtils prefs = null;

    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.index_layout)
    private LinearLayout indexLayout;
    private int[] guideImages;
    /**
     * Read by reflection from the pager's private fields in initGuide; it stays null if that
     * fails, which disables the overscroll exit in onPageScrollStateChanged.
     */
    private EdgeEffectCompat leftEdge;
    private EdgeEffectCompat rightEdge;
    private PermissionHelper permissionHelper;
    // 权限请求已在 onRequestPermissionsResult 中处理，随后的 onResume 不再重复
    private boolean permissionsAnswered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, because window features have to be requested before any
        // content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionHelper(this);
        prefs = new SharePreferenceUtils(this, "CONFIG");
        // On a first launch the guide is set up here, before onResume asks for permissions.
        if (!prefs.getBoolean("frist")) {
            initGuide();
        }
    }

    private void initGuide() {
        // The null check makes the setup run only once, so the second call from
        // onRequestPermissionsResult after a granted dialog changes nothing.
        if (guideImages == null) {
            guideImages = new int[]{R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3, R.mipmap.guide4, R.mipmap.guide5};

            viewPager.setVisibility(View.VISIBLE);
            viewPager.setAdapter(new GuideAdapter());
            viewPager.addOnPageChangeListener(this);

            indexLayout.removeAllViews();
            // One dot per guide image gives five dots; dot 0 is then marked black to match the
            // first page.
            for (int i = 0; i < guideImages.length; i++) indexLayout.addView(createIndexDot());
            ((ImageView) indexLayout.getChildAt(0)).setImageResource(R.drawable.index_black);
            indexLayout.setVisibility(View.VISIBLE);
            // Any failure here, such as a missing field name or a field of another type, is caught
            // and only printed, leaving both edges null.
            try {
                Field leftEdge = viewPager.getClass().getDeclaredField("mLeftEdge");
                Field rightEdge = viewPager.getClass().getDeclaredField("mRightEdge");
                if (leftEdge != null && rightEdge != null) {
                    leftEdge.setAccessible(true);
                    rightEdge.setAccessible(true);
                    this.leftEdge = (EdgeEffectCompat) leftEdge.get(viewPager);
                    this.rightEdge = (EdgeEffectCompat) rightEdge.get(viewPager);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private View createIndexDot() {
        ImageView imageView = new ImageView(this);
        // The height is 8 dp converted to pixels, and the width wraps the drawable.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(8.0F, getResources())));
        imageView.setImageResource(R.drawable.index_white);
        return imageView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The resume right after the permission dialog only clears the flag, because
        // onRequestPermissionsResult has already routed.
        if (permissionsAnswered) {
            permissionsAnswered = false;
        } else if (!permissionHelper.checkPermissions(permissions)) {
            // Missing permissions open the dialog and stop here; routing waits for the result.
            permissionHelper.permissionsCheck(permissionRequestCode, permissions);
        } else {
            // With frist false the guide stays on screen, and nothing else happens until the user
            // leaves it.
            if (prefs.getBoolean("frist")) {
                // An empty username, password or uid sends the user to LoginActivity after 1000
                // ms; if all three are present, autoLogin runs.
                if (prefs.getString("username").equals("") || prefs.getString("password").equals("") || prefs.getString("uid").equals("")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent mainIntent = new Intent(getBaseContext(), LoginActivity.class);
                            startActivity(mainIntent);
                            finish();
                        }
                    }, 1000);
                } else {
                    autoLogin();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case permissionRequestCode: {
                // Set before the grants are checked, so even a denial makes the next onResume skip
                // its check instead of opening the dialog again.
                permissionsAnswered = true;
                // A denial ends here with no routing, leaving the screen as it is.
                if (permissionHelper.verifyPermissions(grantResults)) {
                    if (prefs.getBoolean("frist")) {
                        // Unlike onResume, this does not check uid, so a stored username and
                        // password alone lead to autoLogin.
                        if (prefs.getString("username").equals("") || prefs.getString("password").equals("")) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent mainIntent = new Intent(getBaseContext(), LoginActivity.class);
                                    startActivity(mainIntent);
                                    finish();
                                }
                            }, 1000);
                        } else {
                            autoLogin();
                        }
                    } else {
                        // Reached when frist is false; initGuide has already run in onCreate, so
                        // its guard makes this call change nothing.
                        initGuide();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void autoLogin() {
        RequestParams request = new RequestParams(TaimuApplication.server + "/user/mLogin");

        // Sent as a JSON body holding username, password and the app's version name under the key
        // versioncode.
        request.setAsJsonContent(true);
        request.addBodyParameter("username", prefs.getString("username"));
        request.addBodyParameter("password", prefs.getString("password"));

        try {
            request.addBodyParameter("versioncode", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        x.http().post(request, new MyCallback() {
            @Override
            public void onSucces(String res) {
                try {
                    JSONObject response = new JSONObject(res);
                    // status is compared as the string 200; any other value sends the user to
                    // LoginActivity with the server's msg, and a missing field throws into the
                    // catch, which does the same with a failure toast.
                    if (response.getString("status").equals("200")) {
                        // Stored as text, so a userid of 42 becomes the string 42 in CONFIG;
                        // onResume requires this uid on later launches.
                        prefs.setString("uid", "" + response.getJSONObject("data").getInt("userid"));
                        // The whole data object and its token go into the one-argument store, the
                        // same form SettingActivity reads the token from.
                        userPrefs = new SharePreferenceUtils(StartActivity.this);
                        userPrefs.setString("user", response.getJSONObject("data").toString());
                        userPrefs.setString("token", response.getJSONObject("data").getString("token"));

                        // A non-null downloadUrl shows the update dialog instead of moving on, so
                        // in that case the main screen is not opened from here.
                        if (!response.isNull("downloadUrl")) {
                            new DownloadTask(StartActivity.this).showUpdateDialog(response.getString("downloadUrl"));
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent mainIntent = new Intent(getBaseContext(), MainActivity.class);
                                    startActivity(mainIntent);
                                    finish();
                                }
                            }, 800);
                        }
                    } else {
                        Intent mainIntent = new Intent(getBaseContext(), LoginActivity.class);
                        startActivity(mainIntent);
                        finish();

                        ToastUtils.showMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogPrinter.e("转换错误 : " + e.getMessage());
                    Intent mainIntent = new Intent(getBaseContext(), LoginActivity.class);
                    startActivity(mainIntent);
                    finish();

                    ToastUtils.showMessage("登录失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server errors take the same route as a bad response: LoginActivity
                // and a failure toast.
                super.onError(ex, isOnCallback);
                LogPrinter.e("登录错误 : " + ex.getMessage());
                Intent mainIntent = new Intent(getBaseContext(), LoginActivity.class);
                startActivity(mainIntent);
                finish();

                ToastUtils.showMessage("登录失败");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Disabled at once, so a second tap cannot start LoginActivity twice.
        view.setEnabled(false);
        startActivity(new Intent(getBaseContext(), LoginActivity.class));
        // Setting frist makes the next launch skip the guide and route from onResume.
        prefs.setBoolean("frist", true);
        finish();
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        // Every dot is reset to white, then the selected one is set black; selecting page 2 of 5
        // leaves only dot 2 black.
        for (int j = 0; j < indexLayout.getChildCount(); j++) {
            ((ImageView) indexLayout.getChildAt(j)).setImageResource(R.drawable.index_white);
        }
        ((ImageView) indexLayout.getChildAt(i)).setImageResource(R.drawable.index_black);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // An unfinished right edge effect means the user is overscrolling past the last page,
        // which leaves the guide the same way tapping its image does.
        if (rightEdge != null && !rightEdge.isFinished()) {
            startActivity(new Intent(getBaseContext(), LoginActivity.class));
            prefs.setBoolean("frist", true);
            finish();
        }
    }

    class GuideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page view is its own key object, because instantiateItem returns the view it
            // added.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.index_layout, container, false);
            container.addView(view);
            assert view != null;
            final ImageView imageView = (ImageView) view.findViewById(R.id.image);

            imageView.setImageResource(guideImages[position]);
            // Only the last page, position 4 of 5, gets StartActivity as its click listener, which
            // leads to onClick; the other pages get none.
            if (position == guideImages.length - 1) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(StartActivity.this);
            } else imageView.setOnClickListener(null);

            return view;
        }
    }
}
