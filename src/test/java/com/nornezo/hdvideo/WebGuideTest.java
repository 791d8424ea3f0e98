/*
 * Drives the web panel and the guide screen under Robolectric and checks what they load, start and
 * store. The web test pushes panel 15 with a URL bundle and builds WebActivity from the intent
 * started() hands back. The guide test advances the scheduler clock in steps to time the page flip
 * and the hand-over to ActivityMain.
 */
package com.nornezo.hdvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.nornezo.hdvideo.panel.PanelManage;
import com.nornezo.hdvideo.utils.StoragePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static com.nornezo.hdvideo.ScreenHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page panel (WebActivity, 15) and the guide pages (GuideActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebGuideTest {

    @Before
    public void setUp() throws Exception {
        // Called before every test, so each test can assume the stub server is running.
        StubServerRule.ensureStarted();
    }

    @Test
    public void webPanelLoadsItsUrlAndKeepsLinksInside() throws Exception {
        // ScreenHost is built first, and WebActivity is then built with whatever intent started()
        // reports after the push.
        Robolectric.buildActivity(ScreenHost.class).setup();
        Bundle bd = new Bundle();
        bd.putString("URL", "http://www.example.com/help.html");
        PanelManage.getInstance().PushView(15, bd);
        Activity web = Robolectric.buildActivity(WebActivity.class, started()).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webv);
        ShadowWebView shadow = shadowOf(view);
        assertEquals("http://www.example.com/help.html", shadow.getLastLoadedUrl());
        // A true return, with the new URL then loaded, shows that links open inside the same
        // WebView rather than being handed off.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "http://www.example.com/faq.html"));
        assertEquals("http://www.example.com/faq.html", shadow.getLastLoadedUrl());

        // The same bundle is reused with an empty URL, and the panel must then load nothing at
        // all.
        bd.putString("URL", "");
        PanelManage.getInstance().PushView(15, bd);
        Activity empty = Robolectric.buildActivity(WebActivity.class, started()).setup().get();
        assertNull(shadowOf((WebView) empty.findViewById(R.id.webv)).getLastLoadedUrl());
    }

    @Test
    public void guidePagesAdvanceThenOpenTheMainScreen() throws Exception {
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
        assertEquals(2, pages.getAdapter().getCount());
        AppStartTest.save(guide, "guide");
        // The page is still 0 at 2.5 s, page 1 by 3.5 s with nothing started yet, and ActivityMain
        // is started by 4.5 s.
        AppStartTest.idle(Duration.ofMillis(2500));
        assertEquals(0, pages.getCurrentItem());
        AppStartTest.idle(Duration.ofMillis(1000));
        assertEquals(1, pages.getCurrentItem());
        assertNull(started());
        AppStartTest.idle(Duration.ofMillis(1000));
        Intent main = started();
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        assertEquals("FALSE", StoragePreference.ShareInstance().get("isFirstIn"));
        assertTrue(guide.isFinishing());

        // Left with the back key before its pages are done, the guide starts nothing later.
        Robolectric.buildActivity(GuideActivity.class).setup().pause().stop().destroy();
        // Five seconds outlasts the 4.5 s the first guide needed, so a null here shows that
        // destroying the screen dropped its pending steps.
        AppStartTest.idle(Duration.ofMillis(5000));
        assertNull(started());
    }
}
