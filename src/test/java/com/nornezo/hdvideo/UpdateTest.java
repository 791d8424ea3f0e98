/*
 * Runs the home screen's background jobs and the update screen against the stub server. The first
 * test clears the stored launcher picture, starts ActivityMain, waits for the new picture to be
 * fetched and saved, then accepts the update offer and follows the started Intent into
 * UpdateActivity. That screen downloads the package to the end and then starts an install Intent.
 * The second test sets the Constants version to the served one to show no offer appears, then
 * starts UpdateActivity directly with a package URL that cannot be fetched and with none, checking
 * each error dialog and where its OK leads.
 */
package com.nornezo.hdvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ProgressBar;

import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.hdvideo.utils.StoragePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import static com.nornezo.hdvideo.UserCenterTest.next;
import static com.nornezo.hdvideo.UserCenterTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home's background jobs: launcher picture refresh and update check; download and install of the new package (UpdateActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateTest {
    /**
     * The package the stub serves. The second test swaps the file name to get an address whose
     * download is expected to fail.
     */
    private static final String APK = "http://update.example:8090/cpvas/apk/hdvideo-1.1.0.apk";

    @Before
    public void setUp() throws Exception {
        // Only ensureStarted is used here, not startFresh, so no permissions are granted and no
        // panels are unbound before each test.
        StubServerRule.ensureStarted();
        // A mounted card with 200 MB free.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 50000 of 100000 blocks are free and available. At ShadowStatFs's 4096-byte block that is
        // 204,800,000 bytes, the 200 MB the comment above gives.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // Emptying the stored path first means the wait below can only end once the home has
        // written a new one; a path left over would end it at once.
        StoragePreference.ShareInstance().put("ad_img", "");
        Activity home = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Beside the check the home fetches the next launcher picture and keeps it for the splash.
        waitUntil(() -> StoragePreference.ShareInstance().get("ad_img").length() > 0);
        // The picture's URL is stored beside its file path, and the decoded width of 720 matches
        // the size named in that URL.
        assertEquals("http://203.0.113.2:8080/img/1000006_720x1280.png", StoragePreference.ShareInstance().get("ad_img_url"));
        assertEquals(720, BitmapFactory.decodeStream(new FileInputStream(StoragePreference.ShareInstance().get("ad_img"))).getWidth());
        String[] msg = {"新版本：更流畅的播放，新的节目单"};
        // The offer arrives from a background check, so it is polled for (10 s at most) instead of
        // being read right after setup.
        waitUntil(() -> dialog(msg[0]) != null);
        dialog(msg[0]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStartTest.idle(Duration.ZERO);
        // next() pops the oldest started Intent not yet read, so this is the one the positive
        // button started.
        Intent update = next(home);
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        // 1 is the kind the second test shows can be left after a failed download, unlike 0.
        assertEquals(1, update.getIntExtra("which_update", 0));
        assertEquals(APK, update.getStringExtra("updateFile"));
        assertTrue(home.isFinishing());

        // Built from the very Intent the home started, so UpdateActivity sees the same
        // which_update and updateFile extras.
        Activity up = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        // The screen finishes itself once the download has ended, so finishing marks completion.
        waitUntil(up::isFinishing);
        assertEquals(100, ((ProgressBar) up.findViewById(R.id.pb)).getProgress());
        AppStartTest.save(up, "update");
        Intent install = next(up);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("hdvideo-1.1.0.apk", apk.getName());
        // The served package is 4096 bytes, so a full length shows the whole body was written.
        assertEquals(4096, apk.length());
    }

    @Test
    public void currentVersionIsNotOfferedAndFailedDownloadsSaySo() throws Exception {
        // As installed at the served version: no offer.
        Constants.versionCode = 2;
        // With the installed version equal to the served one, the check should find nothing newer.
        Constants.versionName = "1.1.0";
        Robolectric.buildActivity(ActivityMain.class).setup();
        // waitUntil asserts its condition at the end, so it cannot prove that something never
        // appears. Instead this gives the check about 2 s of real time and 2 s of looper time
        // before looking.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            AppStartTest.idle(Duration.ofMillis(50));
        }
        assertNull(dialog("新版本：更流畅的播放，新的节目单"));

        // An optional update that fails returns after OK; a forced one cannot be dismissed (OK exits the app).
        String failed = RuntimeEnvironment.getApplication().getString(R.string.update_network_error);
        // which_update 1 with a URL that cannot be downloaded.
        Activity optional = start(1, APK.replace("hdvideo-1.1.0", "missing"));
        waitUntil(() -> dialog(failed) != null);
        dialog(failed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStartTest.idle(Duration.ZERO);
        assertTrue(optional.isFinishing());
        // The optional screen returns RESULT_OK to whatever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(optional).getResultCode());

        // Clears the list of shown dialogs, so the lookup below cannot return the optional
        // screen's dialog, which carries the same message.
        ShadowDialog.reset();
        start(0, APK.replace("hdvideo-1.1.0", "missing"));
        waitUntil(() -> dialog(failed) != null);
        // The forced screen's dialog cannot be cancelled. OK is not pressed because, as the
        // comment above says, it exits the app.
        assertFalse(shadowOf(dialog(failed)).isCancelable());

        // A forced update without a package goes back to the home after OK.
        String error = RuntimeEnvironment.getApplication().getString(R.string.update_error);
        // A forced update with a null updateFile extra.
        Activity none = start(0, null);
        waitUntil(() -> dialog(error) != null);
        dialog(error).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStartTest.idle(Duration.ZERO);
        assertEquals(ActivityMain.class.getName(), next(none).getComponent().getClassName());
    }

    private static Activity start(int which, String url) {
        Intent i = new Intent().putExtra("which_update", which).putExtra("updateFile", url);
        return Robolectric.buildActivity(UpdateActivity.class, i).setup().get();
    }

    /** The shown dialog with this message, or null. */
    private static AlertDialog dialog(String message) {
        // Returns the first shown AlertDialog that is still showing with exactly this message.
        // String.valueOf turns a null message into the text "null" instead of throwing.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                return (AlertDialog) d;
        return null;
    }
}
