/*
 * Drives a cold start of the app under Robolectric and follows each hand-off by hand. The shadows
 * only record the intents a screen starts, so every step reads the next recorded intent, checks
 * its target class and builds that activity from it. Delayed work runs only when the main looper's
 * clock is moved on, which is why each step is followed by a fixed idle. The static helpers
 * startWelcome, idle and save are also used by the other screen tests.
 */
package com.nornezo.hdvideo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: MyApplication, then WelcomeActivity, following the intents it fires (the guide on
 * the first start) to ActivityMain.
 * Each screen reached is saved as a PNG under target/screens. The README's start command runs this.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        StubServerRule.ensureStarted();
        // As an install does: the manifest's permissions are granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void startsThroughTheGuideToActivityMain() throws Exception {
        Activity welcome = startWelcome();
        save(welcome, "1-welcome");
        // Moves the looper clock on 1.6 s so the welcome screen's delayed work can run. Without it
        // no intent is recorded, and the next line's getComponent would throw on null instead of
        // failing the assert.
        idle(Duration.ofMillis(1600));
        // The first start shows the guide, which turns its pages and hands on to ActivityMain.
        Intent guideIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the recorded intent,
        // since the shadow never launched it.
        Activity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        save(guide, "2-guide");
        // 4.5 s of looper time lets the guide run through its pages before the next recorded
        // intent is read.
        idle(Duration.ofMillis(4500));
        // getNextStartedActivity removes the intent it returns, so each intent can be read once
        // only.
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        // Thirty rounds of 100 ms real sleep plus 100 ms looper time, about 3 s of each. The sleep
        // lets work that the paused looper does not drive make progress, and the idle then runs
        // whatever that work posted back.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            idle(Duration.ofMillis(100));
        }
        save(main, "3-main");

        // Later starts go straight to ActivityMain.
        welcome = startWelcome();
        // The same 1.6 s as the first start, so the check covers the same delay.
        idle(Duration.ofMillis(1600));
        assertEquals(ActivityMain.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * 300 ms of wall-clock time, then 200 ms of looper time, give work started in onCreate a
     * chance to finish.
     */
    private static Activity startWelcome() throws InterruptedException {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Thread.sleep(300);
        idle(Duration.ofMillis(200));
        return welcome;
    }

    /**
     * Tasks posted to the main looper run only as its clock is advanced; idleFor runs every task
     * that falls due within d.
     */
    static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /**
     * Measures the decor view to the exact display size, lays it out at the origin and draws it
     * into an ARGB_8888 bitmap. The NATIVE graphics mode on the test classes is what gives real
     * pixels. The path is relative to the working directory, and a file with the same name is
     * overwritten.
     */
    static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists, so its result is not checked.
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
