package com.nornezo.hdvideo.utils;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;

/** The storage figures of the download screens: GB texts, and MB compared with 170 before a download. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilTest {

    @Test
    public void storageFiguresOfExternalStorage() {
        // 10 GB in all, 2.5 GB free (blocks of 4096 bytes)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2621440, 655360, 655360);
        assertEquals("10.00", Util.getAllStore());
        assertEquals("2.50", Util.getAvailableStore());
        assertEquals(2560, Util.getAvailableStoreValue());
    }
}
