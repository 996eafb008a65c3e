/*
 * Runs the server activity's media scan against MediaStoreRows, a test ContentProvider registered
 * under the MediaStore authority that holds ten empty files in a "Media files" directory. Two of
 * those files are entered in the tables before the scan, and the tests expect them to be kept out
 * of the content tree. The services the server starts are taken from the shadow application in
 * order: first the UPnP service, then the DataCollection scan, which is built and started by hand
 * and awaited through ServiceParams' running flag. Results are read from the counts text view,
 * from Browse calls on a MediaServer's content directory by container id, and from the url and
 * selected columns of the tables. The second test then changes the local address and expects the
 * DataUpdate service to rewrite the URLs.
 */
package com.lorvivan.exportit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import com.lorvivan.exportit.R;
import com.lorvivan.exportit.mediaserver.ContentDirectoryServiceTest;
import com.lorvivan.exportit.mediaserver.MediaServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.item.Item;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MediaScanTest {

    /**
     * Set in startServer, so media() can only run after it.
     */
    private File dir;
    private ActivityController<eXportitServer> start;

    /** A file on disk and its MediaStore row. */
    private void media(int id, String name, String mime) throws Exception {
        File file = new File(dir, name);
        // An empty file is enough, since the row carries its path and MIME type, and its size is
        // recorded as 0.
        file.createNewFile();
        MediaStoreRows.add(RuntimeEnvironment.getApplication().getContentResolver(), id, file, mime);
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // At most 500 rounds of 10 ms, about 5 s, before the final assert fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Registers media, with one video and one book deselected in the tables, and starts the server. */
    private eXportitServer startServer() throws Exception {
        // Must come before media(), whose inserts reach the provider only once it is registered.
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Media files");
        dir.mkdirs();
        media(1, "first clip.mp4", "video/mp4");
        media(2, "second.mkv", "video/x-matroska");
        media(3, "hidden.avi", "video/avi");
        media(4, "song.mp3", "audio/mpeg");
        media(5, "take.fla", "audio/flac"); // FLAC known by its MIME type
        media(6, "photo.jpg", "image/jpeg");
        media(7, "map.png", "image/png");
        media(8, "novel.epub", "application/epub+zip");
        media(9, "hidden.pdf", "application/pdf");
        media(10, "second.srt", "application/x-subrip");

        // The database is closed before the server starts, so the scan opens its own handle.
        try (SQLiteDatabase db = new exportitDB(RuntimeEnvironment.getApplication()).getWritableDatabase()) {
            // hidden.avi and hidden.pdf already have rows here; the scan is expected to leave them
            // out of the tree, keeping two of three videos and one of two books, while the video
            // table still holds a row with selected 0.
            exportitDB.addVideo(db, new Listelement("video-item-3", "hidden.avi", new File(dir, "hidden.avi").getPath(), "", "0", 0, false));
            exportitDB.addeBook(db, new Listelement("ebook-item-00009", "hidden.pdf", new File(dir, "hidden.pdf").getPath(), "", "0", 0, false));
        }
        start = Robolectric.buildActivity(eXportitServer.class).setup();
        return start.get();
    }

    @After
    public void stopServer() {
        start.destroy(); // frees the HTTP port
    }

    /** Runs the scan the server started and waits for its end. */
    private static void scan(Intent start) throws Exception {
        // Fails early if the services start in a different order, instead of scanning with the
        // wrong intent.
        assertEquals(DataCollection.class.getName(), start.getComponent().getClassName());
        // Creates the service and delivers one start command, with flags 0 and start id 1.
        Robolectric.buildService(DataCollection.class, start).create().startCommand(0, 1);
        waitFor(() -> !ServiceParams.getDataCollectionRunning());
    }

    private static List<Item> browse(String id) throws Exception {
        // Browse is called on the service of a new MediaServer bound to loopback, and the
        // DIDL-Lite Result string is parsed into items.
        MediaServer mediaServer = new MediaServer(InetAddress.getLoopbackAddress());
        return new DIDLParser().parse(ContentDirectoryServiceTest.browse(mediaServer.getService(), id,
                "BrowseDirectChildren").getOutput("Result").toString()).getItems();
    }

    private static String urls(String table) {
        StringBuilder urls = new StringBuilder();
        // The table name is spliced into both the column names and the table name; each output
        // line is the URL, a space, the selected flag and a newline.
        try (Cursor c = ServiceParams.getDbW().rawQuery("SELECT " + table + "_url, " + table + "_selected FROM " + table, null)) {
            while (c.moveToNext()) urls.append(c.getString(0)).append(' ').append(c.getInt(1)).append('\n');
        }
        return urls.toString();
    }

    @Test
    public void startScansMediaStoreIntoTablesAndContentTree() throws Exception {
        eXportitServer server = startServer();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // the UPnP service, not needed here
        ServiceParams.setLocalIPAddress("127.0.0.1"); // what the UPnP service sets first
        scan(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        String counts = ((TextView) server.findViewById(R.id.mediaCounts)).getText().toString();
        assertEquals(server.getString(R.string.media_counts, 3, 2, 2, 2, 1, 9), counts);
        // Every resource URL must carry the address set above and the server's port.
        String base = "http://127.0.0.1:" + ServiceParams.getPortNb() + "/";
        List<Item> videos = browse("1");
        assertEquals(2, videos.size());
        for (Item video : videos) {
            assertTrue(video.getFirstResource().getValue(), video.getFirstResource().getValue().startsWith(base));
        }
        // The space in both the directory and file name comes out as %20 in the URL.
        assertTrue(videos.get(0).getFirstResource().getValue().endsWith("/Media%20files/first%20clip.mp4"));
        assertEquals(2, browse("2").size());
        assertEquals(1, browse("4").size()); // the deselected book stays out
        String videoRows = urls("video");
        // The scanned clip is stored as selected 1, and the row entered before the scan still
        // shows selected 0.
        assertTrue(videoRows, videoRows.contains("/Media%20files/first%20clip.mp4 1\n") && videoRows.contains(" 0\n"));
    }

    @Test
    public void addressChangeMovesTheUrlsToTheNewAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A free loopback port is found and closed again before the server starts, so the server
        // can take it through the MediaServerport parameter.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                SQLiteDatabase db = new exportitDB(app).getWritableDatabase()) {
            exportitDB.addParm(db, "MediaServerport", String.valueOf(free.getLocalPort()));
            // a device identity of this run only: other runs on this machine may advertise on lo too
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "scan" + free.getLocalPort());
        }
        eXportitServer server = startServer();
        // Here the UPnP service is actually created, unlike in the first test, and the finally
        // block destroys it.
        ServiceController<AndroidUpnpServiceImpl> upnp = Robolectric.buildService(AndroidUpnpServiceImpl.class,
                shadowOf(app).getNextStartedService()).create();
        try {
            ServiceParams.setLocalIPAddress("127.0.0.2"); // the server scanned on another address
            scan(shadowOf(app).getNextStartedService());

            // The connectivity broadcast goes straight to the receiver, and idling lets it start
            // the DataUpdate service.
            new NetworkStateChanged().onReceive(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            shadowOf(Looper.getMainLooper()).idle();
            Intent update = shadowOf(app).getNextStartedService();
            assertEquals(DataUpdate.class.getName(), update.getComponent().getClassName());
            Robolectric.buildService(DataUpdate.class, update).create().startCommand(0, 1);
            waitFor(() -> !ServiceParams.getDataUpdateRunning());
        } finally {
            upnp.destroy();
        }

        String base = "http://127.0.0.1:" + ServiceParams.getPortNb() + "/";
        for (Item video : browse("1")) {
            assertTrue(video.getFirstResource().getValue(), video.getFirstResource().getValue().startsWith(base));
        }
        String videoRows = urls("video");
        assertTrue(videoRows, videoRows.contains(base) && videoRows.contains("/Media%20files/first%20clip.mp4 1\n"));
        assertFalse(videoRows, videoRows.contains("127.0.0.2"));
    }
}
