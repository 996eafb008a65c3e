/*
 * Each test first starts eXportitServer on a free loopback port. It registers MediaStoreRows as
 * the MediaStore provider holding one video and its subtitle, then runs the DataCollection scan
 * until it stops. The URL of the published video is taken from ItemTree. The tests then make real
 * HTTP requests: the whole file, byte ranges, the subtitle, and paths that must return 404. The
 * get helper asserts the status code, then returns the content type and body, or the Content-Range
 * header for codes of 300 and above.
 */
package com.lorvivan.exportit.mediaserver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.MediaStore;

import com.lorvivan.exportit.activity.DataCollection;
import com.lorvivan.exportit.activity.ItemTree;
import com.lorvivan.exportit.activity.MediaStoreRows;
import com.lorvivan.exportit.activity.ServiceParams;
import com.lorvivan.exportit.activity.eXportitServer;
import com.lorvivan.exportit.activity.exportitDB;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {

    private ActivityController<eXportitServer> start;
    private String url;

    /** Starts the server on a free loopback port and lets its scan publish one video. */
    @Before
    public void startAndScan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The socket is closed when the block ends, so the stored port is free when the server
        // binds it.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                SQLiteDatabase db = new exportitDB(app).getWritableDatabase()) {
            exportitDB.addParm(db, "port", String.valueOf(free.getLocalPort()));
        }
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
        // The space in the name appears in the URL as %20, which the test below relies on when it
        // swaps the file name.
        File file = new File(app.getFilesDir(), "My Videos/clip 1.mp4");
        file.getParentFile().mkdirs();
        // Ten ASCII bytes "0123456789", so each byte range reads back as the digits at those
        // offsets.
        Files.write(file.toPath(), "0123456789".getBytes(StandardCharsets.US_ASCII));
        MediaStoreRows.add(app.getContentResolver(), 1, file, "video/mp4");
        File subtitle = new File(file.getParentFile(), "clip 1.srt");
        Files.write(subtitle.toPath(), "1\n".getBytes(StandardCharsets.US_ASCII));
        MediaStoreRows.add(app.getContentResolver(), 2, subtitle, "application/x-subrip");
        // This file exists on disk but has no MediaStore row, so the scan never publishes it.
        new File(file.getParentFile(), "unpublished.mp4").createNewFile();

        start = Robolectric.buildActivity(eXportitServer.class).setup();
        // Consumes the UPnP service intent, so the next call returns the DataCollection intent.
        // This order matters.
        shadowOf(app).getNextStartedService(); // the UPnP service, not needed here
        ServiceParams.setLocalIPAddress("127.0.0.1"); // what the UPnP service sets first
        // Start flags 0 and start id 1.
        Robolectric.buildService(DataCollection.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Waits up to 500 × 10 ms, about 5 s, while the scan reports that it is running.
        for (int i = 0; i < 500 && ServiceParams.getDataCollectionRunning(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The item is found under video-item-1, matching the id 1 the video row was added with.
        // Its first resource holds the HTTP URL.
        url = ItemTree.getItem("video-item-1").getItem().getFirstResource().getValue();
    }

    @After
    public void stop() {
        start.destroy();
    }

    /**
     * Example: a Range of bytes=2-5 expecting 206 returns "video/mp4 2345". For a 416 it returns
     * the Content-Range value instead of a body.
     */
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
        // A range's end is inclusive, so 2-5 is four bytes: "2345".
        assertEquals("video/mp4 2345", get(url, "bytes=2-5", 206));
        // The scan writes the subtitle's URL into the subtitle table, and the file is expected
        // back as text/plain.
        try (Cursor c = ServiceParams.getDbW().rawQuery("SELECT subtitle_url FROM subtitle", null)) {
            c.moveToFirst();
            assertEquals("text/plain 1\n", get(c.getString(0), null, 200));
        }
        get(url.replace("clip%201.mp4", "unpublished.mp4"), null, 404);
        get(url.substring(0, url.indexOf('/', 8)) + "/etc/hostname", null, 404);
    }

    @Test
    public void rangesAsPlayersAskForThem() throws Exception {
        // An open-ended range runs to the last byte: 7 to 9 gives "789".
        assertEquals("video/mp4 789", get(url, "bytes=7-", 206));
        // An end past the file is cut to the last byte: 8-20 becomes 8-9, giving "89".
        assertEquals("video/mp4 89", get(url, "bytes=8-20", 206));
        assertEquals("bytes */10", get(url, "bytes=10-", 416));
    }
}
