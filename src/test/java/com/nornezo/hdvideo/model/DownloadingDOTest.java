package com.nornezo.hdvideo.model;

import android.app.Application;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** A download task row as Download keeps it: saved, found by cid, finished, then listed as local. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadingDOTest {

    @Test
    public void finishedTaskMovesFromDownloadingToLocal() throws Exception {
        DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication(), "xUtils.db", 5, null);
        DownloadingDO task = new DownloadingDO();
        task.cid = "c1";
        task.name = "Film";
        task.episode = "2";
        task.size = 3;
        task.process = "0%";
        db.save(task);

        // Download.setProcess on the last segment
        DownloadingDO row = db.findFirst(Selector.from(DownloadingDO.class).where("cid", "=", "c1"));
        row.setCurr(2);
        row.setProcess("下载已完成");
        db.update(row);

        // DownloadingActivity lists the unfinished rows, LocalActivity the finished ones
        List<DownloadingDO> downloading = db.findAll(Selector.from(DownloadingDO.class).where("process", "!=", "下载已完成"));
        List<DownloadingDO> local = db.findAll(Selector.from(DownloadingDO.class).where("process", "=", "下载已完成"));
        assertEquals(0, downloading.size());
        assertEquals(1, local.size());
        assertEquals(2, local.get(0).curr);
        assertEquals("2", local.get(0).getEpisode());
        assertEquals("Film", local.get(0).name);
    }
}
