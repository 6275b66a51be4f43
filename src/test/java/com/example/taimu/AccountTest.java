/*
 * Drives the account screens in Robolectric against TestBase's server. Fields are filled through
 * type and buttons pressed through click, then the tests check started intents, toasts, the CONFIG
 * preferences and the password or code the server holds. Replies arrive asynchronously, so results
 * are awaited with waitFor or waitForToast, which run the main looper. Flows that cross screens
 * pass the started intent to the next activity by hand.
 */
package com.example.taimu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.example.taimu.activity.ForgetPassActivity;
import com.example.taimu.activity.LoginActivity;
import com.example.taimu.activity.MainActivity;
import com.example.taimu.activity.ReNewPassworActivity;
import com.example.taimu.activity.RegisterActivity;
import com.example.taimu.activity.RegisterPhoneActivity;
import com.example.taimu.activity.XyActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends TestBase {

    /**
     * The id must name an EditText, or the cast fails.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns right after the click, without waiting for the reply; each test waits for the
     * outcome it expects.
     */
    private LoginActivity login(String name, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.name, name);
        type(login, R.id.pass, password);
        click(login, R.id.sign_in_button);
        return login;
    }

    @Test
    public void loginSavesAccountAndOpensMain() throws Exception {
        LoginActivity login = login("demo", "123456");
        // The login screen finishing is the sign that the accepted reply was handled.
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("1", config().getString("uid"));
        // Any non-empty token counts; its value is whatever the server issued.
        assertTrue(config().getString("token").length() > 0);
    }

    @Test
    public void refusedLoginShowsMessageAndFirstBackOnlyWarns() throws Exception {
        LoginActivity login = login("demo", "wrong");
        // The button stays disabled while the request is in flight and is enabled again once the
        // refusal arrives.
        assertFalse(login.findViewById(R.id.sign_in_button).isEnabled());
        waitForToast("用户名或密码错误");
        assertTrue(login.findViewById(R.id.sign_in_button).isEnabled());
        // A first back press only shows a warning toast and leaves the screen open.
        login.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void updateOfferedAtLoginDownloadsAndOpensInstaller() throws Exception {
        // The server is told to offer version 2.0 with a three-byte package, so the login reply
        // leads to an update prompt.
        server.setUpdate("2.0", new byte[]{1, 2, 3});
        login("demo", "123456");
        // The login's progress dialog is an AlertDialog too.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-slot array lets the lambda keep the intent it pulled from the queue.
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = started()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer intent points at a local file whose contents must equal the served bytes,
        // which proves the download was written to disk.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(Paths.get(install[0].getData().getPath())));
    }

    @Test
    public void phoneCodeIsCheckedBeforeRegistering() throws Exception {
        RegisterPhoneActivity check = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
        // An empty phone number is refused locally, before any request.
        click(check, R.id.right_tv);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(check, R.id.username, "13900000000");
        click(check, R.id.button1);
        waitForToast("验证码已发送");
        // The send button stays disabled after a code was sent.
        assertFalse(check.findViewById(R.id.button1).isEnabled());
        type(check, R.id.password, "x");
        click(check, R.id.right_tv);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // server.code returns the code the server issued for that number.
        type(check, R.id.password, server.code("13900000000"));
        click(check, R.id.right_tv);
        Intent next = started();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13900000000", next.getStringExtra("phone"));
    }

    @Test
    public void registeredAccountIsShownByLogin() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("phone", "13900000000");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // The agreement link opens XyActivity directly.
        click(register, R.id.zcxy);
        assertEquals(XyActivity.class.getName(), started().getComponent().getClassName());
        type(register, R.id.username, "li");
        type(register, R.id.password, "pw1");
        type(register, R.id.password_repeat, "pw2");
        // Mismatched passwords are refused locally, so the server is never asked.
        click(register, R.id.right_tv);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(register, R.id.password_repeat, "pw1");
        click(register, R.id.right_tv);
        waitFor(register::isFinishing);
        assertEquals("pw1", server.password("li"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A new login screen comes up filled with the account just registered.
        assertEquals("li", ((EditText) login.findViewById(R.id.name)).getText().toString());
        assertEquals("pw1", ((EditText) login.findViewById(R.id.pass)).getText().toString());
    }

    @Test
    public void passwordResetSavesTheNewPassword() throws Exception {
        ForgetPassActivity forget = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
        // A seven-digit number is refused with a format message, and the send button is enabled
        // again.
        type(forget, R.id.username, "1380000");
        click(forget, R.id.button1);
        waitForToast("手机号格式错误");
        assertTrue(forget.findViewById(R.id.button1).isEnabled());
        type(forget, R.id.username, "13800000000");
        click(forget, R.id.button1);
        waitForToast("验证码已发送");
        type(forget, R.id.password, server.code("13800000000"));
        click(forget, R.id.right_tv);
        Intent next = started();
        assertEquals(ReNewPassworActivity.class.getName(), next.getComponent().getClassName());
        ReNewPassworActivity renew = Robolectric.buildActivity(ReNewPassworActivity.class, next).setup().get();
        type(renew, R.id.username, "654321");
        type(renew, R.id.password, "654321");
        click(renew, R.id.right_tv);
        // The new password appears in CONFIG once the server accepts it, and the server holds it
        // for account demo.
        waitFor(() -> "654321".equals(config().getString("password")));
        assertEquals("654321", server.password("demo"));
    }
}
