/*
 * Stores DownloadingDO rows through xUtils DbUtils and checks the queries that split them into
 * unfinished and finished downloads. It also checks that rows carry over from a version 2 database
 * file. The process column doubles as the finished flag: a row counts as local only when it holds
 * the exact finished text.
 */
package com.nornezo.hdvideo.model;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.nornezo.hdvideo.utils.DataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** A download task row as Download keeps it: saved, found by cid, finished, then listed as local. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadingDOTest {

    @Test
    public void finishedTaskMovesFromDownloadingToLocal() throws Exception {
        // Opens xUtils.db at version 5 with no upgrade listener.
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

    @Test
    public void downloadsOfAVersion2DatabaseStayAfterTheUpgrade() throws Exception {
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("xUtils.db", 0, null);
        // Builds a version 2 file by hand, with the table under the com_nornezo_wasuvideoplayer
        // prefix and one finished row.
        old.execSQL("CREATE TABLE com_nornezo_wasuvideoplayer_model_DownloadingDO (id INTEGER PRIMARY KEY AUTOINCREMENT, cid TEXT,"
                + " name TEXT, path TEXT, localUrl TEXT, pic TEXT, process TEXT, episode TEXT, curr INTEGER, size INTEGER, pause INTEGER)");
        old.execSQL("INSERT INTO com_nornezo_wasuvideoplayer_model_DownloadingDO (cid, name, process) VALUES ('c2', 'Old film', '下载已完成')");
        old.setVersion(2);
        old.close();
        // mDb is a static field, and clearing it makes getInstance open the file afresh instead of
        // returning a handle opened earlier.
        Field shared = DataBaseHelper.class.getDeclaredField("mDb");
        shared.setAccessible(true);
        shared.set(null, null);

        // Finding c2 by cid shows the opened database exposes the version 2 row as a
        // DownloadingDO.
        DownloadingDO row = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication())
                .findFirst(Selector.from(DownloadingDO.class).where("cid", "=", "c2"));
        assertEquals("Old film", row.name);
    }
}
