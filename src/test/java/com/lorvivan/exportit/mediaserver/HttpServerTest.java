package com.lorvivan.exportit.mediaserver;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.lorvivan.exportit.activity.ContentItem;
import com.lorvivan.exportit.activity.ItemTree;
import com.lorvivan.exportit.activity.eXportitServer;
import com.lorvivan.exportit.activity.exportitDB;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.jupnp.support.model.Protocol;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.VideoItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<eXportitServer> start;
    private String url;
    private int port;

    /** Publishes one video as the scan does, then starts the server on a free loopback port. */
    @Before
    public void publishAndStart() throws Exception {
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        SQLiteDatabase db = new exportitDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
        exportitDB.addParm(db, "port", Integer.toString(port));
        File file = new File(folder.newFolder("My Videos"), "clip 1.mp4");
        Files.write(file.toPath(), "0123456789".getBytes(StandardCharsets.US_ASCII));
        url = new URI("http", null, "127.0.0.1", port, file.getPath(), null, null).toASCIIString();
        ItemTree.resetRootDirectory();
        ItemTree.addItem("video-item-1", new ContentItem("video-item-1", new VideoItem("video-item-1", "1", "clip 1.mp4",
                "unkown", new Res(new ProtocolInfo(Protocol.HTTP_GET, "*", "video/mp4", "DLNA.ORG_OP=01"), 10L, url)),
                file.getPath()));
        folder.newFile("unpublished.mp4");
        start = Robolectric.buildActivity(eXportitServer.class).setup();
    }

    @After
    public void stop() {
        start.destroy();
    }

    private static String get(String url, String range, int code) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) c.setRequestProperty("Range", range);
        assertEquals(code, c.getResponseCode());
        if (code >= 300) return c.getHeaderField("Content-Range");
        try (InputStream in = c.getInputStream()) {
            return c.getContentType() + " " + new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
    }

    @Test
    public void servesThePublishedFileItsRangeAndNothingElse() throws Exception {
        assertEquals("video/mp4 0123456789", get(url, null, 200));
        assertEquals("video/mp4 2345", get(url, "bytes=2-5", 206));
        get(url.replace("clip%201.mp4", "unpublished.mp4"), null, 404);
        get("http://127.0.0.1:" + port + "/etc/hostname", null, 404);
    }

    @Test
    public void rangesAsPlayersAskForThem() throws Exception {
        assertEquals("video/mp4 789", get(url, "bytes=7-", 206));
        assertEquals("video/mp4 89", get(url, "bytes=8-20", 206));
        assertEquals("bytes */10", get(url, "bytes=10-", 416));
    }
}
