/*
 * Drives the user centre and the sign-in flow from a signed-out start against the stub server. The
 * first test follows the home's login prompt, opens the user centre, then takes LoginActivity
 * through a bad number, a request made while offline, the countdown, a wrong code and a right
 * code, and ends with logout. The second test clicks each entry of the centre in turn and reads
 * the About texts. The class also holds next, text and waitUntil, which other test classes import.
 */
package com.nornezo.hdvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.StoragePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user centre (26) from the home's user button: sign-in by SMS code (28), logout, its entries and About (27). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCenterTest {

    @Before
    public void setUp() throws Exception {
        StubServerRule.ensureStarted();
        // Empties the stored user and both statics, so every test starts signed out whatever an
        // earlier test left.
        StoragePreference.ShareInstance().put("UserInfo", "");
        Constants.phone = "";
        Constants.openId = "";
    }

    @Test
    public void signInBySmsCodeThenLogOut() throws Exception {
        ActivityController<ActivityMain> home = Robolectric.buildActivity(ActivityMain.class).setup();
        // Signed out, the home asks to log in at once (the update offer may come over it).
        AlertDialog ask = null;
        // Looks through every shown dialog and keeps the last one whose message is the login
        // prompt, because the update offer may be shown as well. If none matches, ask stays null
        // and the click below throws.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (home.get().getString(R.string.login_message).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) ask = (AlertDialog) d;
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStartTest.idle(Duration.ZERO);
        // The prompt's positive button starts LoginActivity; next() consumes that Intent, so the
        // user button's Intent comes next.
        assertEquals(LoginActivity.class.getName(), next(home.get()).getComponent().getClassName());

        home.get().findViewById(R.id.main_user_btn).performClick();
        ActivityController<UserCenterActivity> center = Robolectric.buildActivity(UserCenterActivity.class, next(home.get())).setup();
        // Signed out, login is shown and logout is hidden.
        assertEquals(View.VISIBLE, center.get().findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, center.get().findViewById(R.id.logout).getVisibility());
        assertTrue(text(center.get(), R.id.version_code).contains("版本号: 1.0"));
        center.get().findViewById(R.id.login).performClick();
        Activity login = Robolectric.buildActivity(LoginActivity.class, next(center.get())).setup().get();

        // A malformed number sends nothing; a good one gets a code and starts the 59 s countdown.
        ((EditText) login.findViewById(R.id.phone)).setText("1380013");
        // A 7-digit number is rejected at once: the toast is read with no wait, so no request is
        // involved.
        login.findViewById(R.id.getcode_rl).performClick();
        assertEquals("手机号码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.phone)).setText("13800138000");
        // With the server unreachable the request fails aloud, and a code can be asked for again.
        StubServerRule.offline(() -> {
            login.findViewById(R.id.getcode_rl).performClick();
            waitUntil(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
        });
        // After the failure no countdown runs, so the button takes clicks again.
        assertTrue(login.findViewById(R.id.getcode_rl).isClickable());
        login.findViewById(R.id.getcode_rl).performClick();
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Two seconds into the 59 s countdown, the label reads something like 57S. The pattern
        // accepts 50S through 59S.
        AppStartTest.idle(Duration.ofSeconds(2));
        assertTrue(text(login, R.id.getcode).matches("5[0-9]S"));
        // While counting down, the button ignores clicks.
        assertFalse(login.findViewById(R.id.getcode_rl).isClickable());
        AppStartTest.save(login, "login");
        // Sixty more seconds outlasts the countdown, so the label returns to its retry text and
        // the button is clickable again.
        AppStartTest.idle(Duration.ofSeconds(60));
        assertEquals("重新获取", text(login, R.id.getcode));
        assertTrue(login.findViewById(R.id.getcode_rl).isClickable());

        // A wrong code, sent during a new countdown, fails with the server's message and stays, logged
        // out, with a new code to be had; the right one stores the user.
        login.findViewById(R.id.getcode_rl).performClick();
        // The button turning unclickable marks that a new countdown, and so a code request, has
        // begun.
        waitUntil(() -> !login.findViewById(R.id.getcode_rl).isClickable());
        AppStartTest.idle(Duration.ofSeconds(1));
        ((EditText) login.findViewById(R.id.code)).setText("000000");
        // The stub refuses this code, and its message comes back as the toast.
        login.findViewById(R.id.login_rl).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A refused code ends the running countdown early, so a new code can be asked for at once.
        assertTrue(login.findViewById(R.id.getcode_rl).isClickable());
        // Constants.phone still empty shows nothing was stored for the refused attempt.
        assertEquals("", Constants.phone);
        ((EditText) login.findViewById(R.id.code)).setText("246810");
        login.findViewById(R.id.login_rl).performClick();
        waitUntil(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The stored UserInfo is JSON that holds the signed-in phone number.
        assertTrue(StoragePreference.ShareInstance().get("UserInfo").contains("\"phone\":\"13800138000\""));

        // Back on the user centre (the home not resumed), the phone shows at once and logout is offered.
        center.pause().resume();
        assertEquals("13800138000", text(center.get(), R.id.user_phone));
        assertEquals(View.GONE, center.get().findViewById(R.id.login).getVisibility());
        assertEquals(View.VISIBLE, center.get().findViewById(R.id.logout).getVisibility());
        assertTrue(Constants.openId.length() > 0);
        AppStartTest.save(center.get(), "user-center");

        // Logout clears the stored user and both statics before the click returns; the checks
        // below do not wait.
        center.get().findViewById(R.id.logout).performClick();
        assertEquals("", StoragePreference.ShareInstance().get("UserInfo"));
        assertEquals("", Constants.phone);
        assertEquals("", Constants.openId);
        assertEquals(View.VISIBLE, center.get().findViewById(R.id.login).getVisibility());
    }

    @Test
    public void entriesOpenTheirScreensAndAboutShowsItsTexts() throws Exception {
        // Built with no Intent, since the entries need no extras.
        Activity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // The two arrays are parallel: entry i must start screen i, so their orders must match.
        int[] entries = {R.id.layoutDownload, R.id.layoutHistory, R.id.layoutFavorite, R.id.layoutBooking, R.id.layoutAbout};
        Class<?>[] screens = {LocalActivity.class, PlayHistoryActivity.class, CollectionActivity.class, BookingActivity.class, AboutActivity.class};
        Intent intent = null;
        for (int i = 0; i < entries.length; i++) {
            center.findViewById(entries[i]).performClick();
            // Reading each Intent right after its click keeps the queue in step with the entries.
            // After the loop, intent holds About's Intent.
            intent = next(center);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
        // The member entry starts nothing and only shows a toast.
        center.findViewById(R.id.layoutMember).performClick();
        assertEquals("not yet", ShadowToast.getTextOfLatestToast());

        Activity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("关于", text(about, R.id.top_name));
        assertEquals(about.getString(R.string.about_content1), text(about, R.id.tv_content1));
        assertEquals(about.getString(R.string.about_content2), text(about, R.id.tv_content2));
        AppStartTest.save(about, "about");
    }

    /**
     * Pops the oldest started Intent not yet read from the shadow, or null if none is left.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper (and background threads) until the condition holds, 10 s at most. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 50 ms so background threads can run, then gives the main looper 50 ms;
        // 200 rounds come to about 10 s. The loop ends as soon as the condition holds, and the
        // final assert fails the test on a timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppStartTest.idle(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }
}
