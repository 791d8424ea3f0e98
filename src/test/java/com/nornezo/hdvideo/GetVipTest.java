/*
 * Checks the VIP screen against a stub billing service that answers unpaid. A claim click must
 * show the failure dialog, store "0" as VIP status and days, and finish the screen once OK is
 * pressed. A VipRightResp passed as the DATA extra makes the screen hide the button and show the
 * account text. Last, an answer that arrives after the screen is closed must still be stored
 * without opening a new dialog. StoragePreference values set in setUp are shared across these
 * steps, and waitUntil polls for the asynchronous answers.
 */
package com.nornezo.hdvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nornezo.hdvideo.components.VipMessageDialog;
import com.nornezo.hdvideo.utils.StoragePreference;
import com.nornezo.sdk.models.resp.user.VipRightResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static com.nornezo.hdvideo.UserCenterTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The VIP screen (opened by intent, nothing in the app starts it): the billing service answers unpaid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GetVipTest {

    @Before
    public void setUp() throws Exception {
        StubServerRule.ensureStarted();
        // In the expected account text, the email is the user name and the default password equals
        // this user name's last eight characters.
        StoragePreference.ShareInstance().put("USERNAME", "wasu13800138000");
        StoragePreference.ShareInstance().put("USEREMAIL", "user@example.com");
    }

    @Test
    public void claimingIsRefusedWhileUnpaid() throws Exception {
        Activity vip = Robolectric.buildActivity(GetVipActivity.class).setup().get();
        AppStartTest.save(vip, "vip");
        vip.findViewById(R.id.btn_get_vip).performClick();
        // The billing answer arrives asynchronously, so the test polls for a VipMessageDialog
        // before reading its failure message.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof VipMessageDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("领取失败", ((TextView) dialog.findViewById(R.id.umeng_update_content)).getText().toString());
        assertEquals("0", StoragePreference.ShareInstance().get("VIP_STATUS"));
        assertEquals("0", StoragePreference.ShareInstance().get("VIP_DAYS"));
        // Pressing OK on the dialog must finish the VIP activity.
        dialog.findViewById(R.id.umeng_update_id_ok).performClick();
        assertTrue(vip.isFinishing());

        // A right handed over with the intent (test data only): a granted year shows the account.
        VipRightResp granted = new VipRightResp();
        // A 365-day right with status 1 hides the claim button and shows the stored email as the
        // account.
        granted.vip_days = 365;
        granted.vip_status = 1;
        Activity shown = Robolectric.buildActivity(GetVipActivity.class, new Intent().putExtra("DATA", granted)).setup().get();
        assertEquals(View.GONE, shown.findViewById(R.id.btn_get_vip).getVisibility());
        assertEquals("请使用以下VIP账号享受该服务\n\n用  户  名:  user@example.com\n默认密码:  00138000",
                ((TextView) shown.findViewById(R.id.txt_get_vip)).getText().toString());

        // Closed before the answer: the answer is still stored, and no dialog opens on the closed screen.
        StoragePreference.ShareInstance().put("VIP_STATUS", "");
        Activity closed = Robolectric.buildActivity(GetVipActivity.class).setup().get();
        // The shown-dialog count is taken before the click and must be unchanged after the answer
        // arrives on the closed screen.
        int dialogs = ShadowDialog.getShownDialogs().size();
        closed.findViewById(R.id.btn_get_vip).performClick();
        // Close is pressed right after claim, before any idling, so the request is still pending
        // when the screen closes.
        closed.findViewById(R.id.btn_close).performClick();
        waitUntil(() -> "0".equals(StoragePreference.ShareInstance().get("VIP_STATUS")));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
