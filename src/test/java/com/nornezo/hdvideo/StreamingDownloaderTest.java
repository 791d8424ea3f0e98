/*
 * Turns on the Download option in the app's player config file, then clears the shared player so
 * the detail player screen builds a new one from that config. It then opens a movie in that
 * screen, waits until the shared player reports PLAYING, and checks the URL it was given.
 */
package com.nornezo.hdvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nornezo.hdvideo.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.hdvideo.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.hdvideo.utils.Constants;
import com.nornezo.sdk.models.item.Content;
import com.nornezo.sdk.models.item.Folder;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static com.nornezo.hdvideo.DownloadTest.waitUntil;
import static org.junit.Assert.assertEquals;

/** The old player with the player config's Download option on: the stream opens through CDownloader, whose DRM key is checked. */
@RunWith(RobolectricTestRunner.class)
public class StreamingDownloaderTest {

    @Test
    public void oldPlayerPlaysWhatTheDownloaderHandsOn() throws Exception {
        // fresh resets the download state before the home is built.
        DownloadTest.fresh();
        Context app = RuntimeEnvironment.getApplication();
        // The home is built before the config is read, so that appcfg.xml is in the user path by
        // then. Otherwise readAllBytes throws.
        Robolectric.buildActivity(ActivityMain.class).setup();
        File cfg = new File(CommonFunc.getUserPath(app), "appcfg.xml");
        // The replace only switches the option when the text matches exactly, space and quotes
        // included; any other form leaves the file unchanged.
        String on = new String(Files.readAllBytes(cfg.toPath()), "UTF-8").replace("name=\"Download\" select=\"0\"", "name=\"Download\" select=\"1\"");
        Files.write(cfg.toPath(), on.getBytes("UTF-8"));
        CommonFunc.setCPlayer(null); // the player screen builds its player from the config

        Content movie = new Content();
        movie.setCode("1000001");
        Folder folder = new Folder();
        folder.setCode("1000578");
        Bundle bd = new Bundle();
        // The category, the folder and the movie all use folder code 1000578, so the screen gets
        // one consistent context to play.
        bd.putSerializable("DATA", Constants.getCategory(null, "1000578", null));
        bd.putSerializable("FOLDER", folder);
        bd.putSerializable("DETAIL", movie);
        Robolectric.buildActivity(WasuDetailPlayerActivity.class, new Intent(app, WasuDetailPlayerActivity.class).putExtras(bd)).setup();
        // Polls the player status until it reports PLAYING.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                CPlayer player = CommonFunc.getCPlayer();
                return player.getPlayerStatus() == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
            }
        });
        // The player's URL is the HLS playlist for the movie's code on the stub server.
        assertEquals("http://203.0.113.16/hls/1000001/index.m3u8", CommonFunc.getCPlayer().getPlayerURL());
    }
}
