/*
 * Exercises the External URLs dialog, reached from the launcher's sharing page, and the
 * DownLoaderService it starts, against a com.sun HttpServer on a loopback port. The replaced
 * executor only records AsyncTasks in tasks. add runs the lookup task that an add click starts on
 * its own thread and checks that it leaves dialog.i as it was; the tests run getDbParms by hand as
 * the last recorded task. rows reads one external table back in id order. The first test adds a
 * page, a video and a song, saves them, edits a row and then downloads the song. The second drives
 * the service directly with two overlapping downloads and checks that each ends in its own file.
 */
package com.lorvivan.exportit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lorvivan.exportit.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ExternalURLTest {

    /** The background tasks in the order they start: getDbParms last on opening, then one per added URL. */
    private final List<Runnable> tasks = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so the After method can destroy the launcher and free its port; null when a test never
     * built one.
     */
    private ActivityController<eXportitServer> start;
    private ExternalURL dialog;

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Types a URL and adds it; a lookup task it starts runs to its end. */
    private void add(String url) throws Exception {
        ((TextView) dialog.findViewById(R.id.extUrlText)).setText(url);
        // Counting tasks before the click tells whether the click started a lookup; only then is
        // the new task at index started run.
        int started = tasks.size();
        dialog.findViewById(R.id.addurl).performClick();
        if (tasks.size() > started) {
            // dialog.i is read before the lookup runs, and the assertion requires the task to
            // leave it unchanged.
            int index = dialog.i;
            Thread task = new Thread(tasks.get(started));
            task.start();
            task.join();
            assertEquals("the lookup leaves the UI thread's loop index alone", index, dialog.i);
        }
        idle();
    }

    /**
     * Builds the column names from the table prefix, e.g. externalvideo gives externalvideoTitle,
     * externalvideoUrl, externalvideoMime and externalvideoLength. Each row becomes "title url
     * mime length" plus a newline.
     */
    private String rows(String table) {
        StringBuilder rows = new StringBuilder();
        try (Cursor c = ServiceParams.getDbW().rawQuery("SELECT " + table + "Title, " + table + "Url, " + table + "Mime, "
                + table + "Length FROM " + table + " ORDER BY " + table + "_id", null)) {
            while (c.moveToNext()) rows.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ')
                    .append(c.getString(2)).append(' ').append(c.getInt(3)).append('\n');
        }
        return rows.toString();
    }

    /** The sharing page's menu row "External URLs". */
    private void openExternalUrls(android.app.Dialog sharing) {
        // TitleMenu opens the sharing page's menu; item 2 of its list is the External URLs row,
        // whose dialog is then kept in dialog.
        sharing.findViewById(R.id.TitleMenu).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menulist)).performItemClick(null, 2, 0);
        dialog = (ExternalURL) ShadowDialog.getLatestDialog();
    }

    @After
    public void stopTheLauncher() {
        if (start != null) start.destroy(); // frees the HTTP port
    }

    @Test
    public void addedUrlsAreSavedAndOneIsDownloaded() throws Exception {
        // Bodies are keyed by request path. The song's last byte is set to 7, so a download that
        // is cut short or zero-filled does not match it.
        Map<String, byte[]> bodies = new HashMap<>();
        bodies.put("/media/clip.mp4", new byte[3000]);
        bodies.put("/media/song.mp3", new byte[5000]);
        bodies.get("/media/song.mp3")[4999] = 7;
        // The title " Walk " has spaces around it and the video source is relative, so the saved
        // row must show "Walk" and the absolute clip URL.
        bodies.put("/youtube.com/watch", ("<html><head><title> Walk </title></head><body><video>"
                + "<source src=\"/media/clip.mp4\" type=\"video/mp4\"></video></body></html>").getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port, read back into base.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            String name = exchange.getRequestURI().getPath();
            // The content type comes from the path suffix: .mp4 gives video/mp4, .mp3 gives
            // audio/mpeg and anything else text/html.
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".mp3") ? "audio/mpeg" : "text/html");
            // The content length is the exact body size, which is why the dialog can show 5000 for
            // the song.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            ShadowPausedAsyncTask.overrideExecutor(tasks::add);
            // Registers MediaStoreRows under the MediaStore authority, so downloaded files can be
            // queried back from it at the end.
            Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
            start = Robolectric.buildActivity(eXportitServer.class).setup();
            eXportitServer server = start.get();
            server.findViewById(R.id.sharingButton).performClick();
            android.app.Dialog sharing = ShadowDialog.getLatestDialog();
            openExternalUrls(sharing);
            add("http://"); // the field as it opens: no address
            assertEquals(app.getString(R.string.ext_url_error_direct_video) + " " + app.getString(R.string.ext_url_error_not_yet),
                    text(R.id.extUrl_error));
            tasks.get(tasks.size() - 1).run(); // getDbParms: nothing stored yet
            idle();

            add(base + "/youtube.com/watch?v=walk"); // a video page: its title and media link
            // The clip is added once through the page and once directly, giving two externalvideo
            // rows: the page's row with length 0 and the direct one with 3000.
            add(base + "/media/clip.mp4");
            add(base + "/media/song.mp3");
            // The fields show the last lookup, the song, with its mime type and its 5000-byte
            // length.
            assertEquals(app.getString(R.string.ext_url_mime) + " audio/mpeg", text(R.id.extUrl_mime));
            assertEquals(app.getString(R.string.ext_url_length) + " 5000", text(R.id.extUrl_length));
            dialog.findViewById(R.id.saveextUrl).performClick();
            idle();
            assertEquals("Walk " + base + "/media/clip.mp4 video/mp4 0\nclip.mp4 " + base + "/media/clip.mp4 video/mp4 3000\n",
                    rows("externalvideo"));
            assertEquals("song.mp3 " + base + "/media/song.mp3 audio/mpeg 5000\n", rows("externalaudio"));

            // opened again: a picked row, modified and saved, keeps its own type and length, and the served list follows
            dialog.findViewById(R.id.closeextUrl).performClick();
            idle();
            openExternalUrls(sharing);
            tasks.get(tasks.size() - 1).run(); // getDbParms: the three saved URLs
            idle();
            ((Spinner) dialog.findViewById(R.id.extUrlGroup)).setSelection(0);
            idle();
            ((TableLayout) dialog.findViewById(R.id.extUrlList)).getChildAt(1).performClick(); // the clip
            ((Spinner) dialog.findViewById(R.id.spinGAccessLvl)).setSelection(2);
            idle();
            dialog.findViewById(R.id.modurl).performClick();
            dialog.findViewById(R.id.saveextUrl).performClick();
            idle();
            assertEquals("Walk " + base + "/media/clip.mp4 video/mp4 0\nclip.mp4 " + base + "/media/clip.mp4 video/mp4 3000\n",
                    rows("externalvideo"));
            Listelement served = Elementtable.getVideoTable().get(Elementtable.getVideoTable().size() - 1);
            assertEquals("\uFEFFclip.mp4 2", served.getTitle() + " " + served.getCategory());
            ((Spinner) dialog.findViewById(R.id.extUrlGroup)).setSelection(1);
            idle();

            ((TableLayout) dialog.findViewById(R.id.extUrlList)).getChildAt(0).performClick(); // the song
            dialog.findViewById(R.id.download).performClick();
            AlertDialog where = (AlertDialog) ShadowDialog.getLatestDialog();
            // The folder typed into the confirmation dialog lies under the app's cache directory.
            File folder = new File(app.getCacheDir(), "saved files");
            ((TextView) where.findViewById(R.id.directory)).setText(folder.getPath());
            where.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Other services may have been started earlier, so the loop skips them until it
            // reaches the DownLoaderService intent.
            Intent download;
            do {
                download = shadowOf(app).getNextStartedService();
            } while (!download.getComponent().getClassName().equals(DownLoaderService.class.getName()));
            // Robolectric only records started services, so the test builds the service from that
            // intent and delivers one start command.
            Robolectric.buildService(DownLoaderService.class, download).create().startCommand(0, 1);
            View progress = dialog.findViewById(R.id.getting_data);
            // Polls up to 500 times, 10 ms apart, while the progress view stays visible, idling
            // each time so the service's replies reach the dialog.
            for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(10);
                idle();
            }
            try (Cursor c = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
                // The last MediaStore file row is the download, and its file must equal the served
                // song byte for byte.
                c.moveToLast();
                assertArrayEquals(bodies.get("/media/song.mp3"), Files.readAllBytes(new File(c.getString(0)).toPath()));
            }
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void aDownloadThatStartsWhileAnotherRunsKeepsItsOwnFile() throws Exception {
        // Two distinct fills, 1s and 2s, let each saved file be matched to its URL.
        byte[] slow = new byte[20000];
        java.util.Arrays.fill(slow, (byte) 1);
        byte[] fast = new byte[5000];
        java.util.Arrays.fill(fast, (byte) 2);
        java.util.concurrent.CountDownLatch slowStarted = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch fastServed = new java.util.concurrent.CountDownLatch(1);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached thread pool serves requests in parallel, so the fast download can finish while
        // the slow one is held open.
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.createContext("/", exchange -> {
            boolean isSlow = exchange.getRequestURI().getPath().equals("/slow.bin");
            exchange.sendResponseHeaders(200, isSlow ? slow.length : fast.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (isSlow) { // half, then the rest once the second download is through
                    out.write(slow, 0, 10000);
                    out.flush();
                    slowStarted.countDown();
                    // Waits up to 5 seconds for the fast response to be written, then 200 ms more,
                    // so the fast download ends while the slow one is only half done.
                    fastServed.await(5, java.util.concurrent.TimeUnit.SECONDS);
                    Thread.sleep(200);
                    out.write(slow, 10000, 10000);
                } else {
                    out.write(fast);
                }
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            // Counted down only after the fast body has been fully written and its stream closed.
            if (!isSlow) fastServed.countDown();
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
            List<String> replies = new ArrayList<>();
            // Collects each reply from the service as "what obj", delivered on the main looper.
            android.os.Handler client = new android.os.Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(android.os.Message msg) {
                    replies.add(msg.what + " " + msg.obj);
                }
            };
            // The first request carries the slow URL, the reply messenger and a save location
            // under the cache directory.
            Intent request = new Intent(app, DownLoaderService.class).putExtra("getURL", base + "/slow.bin").putExtra("urlNb", 2)
                    .putExtra("MESSENGER", new android.os.Messenger(client)).putExtra("ExtStorageDir", app.getCacheDir().getPath())
                    .putExtra("saved_files_dir", "downloads").putExtra("saved_file_name", "");
            DownLoaderService service = Robolectric.buildService(DownLoaderService.class, request).create().startCommand(0, 1).get();
            slowStarted.await(5, java.util.concurrent.TimeUnit.SECONDS);
            // Message 7001 hands the next URL to the running service through its messenger while
            // the slow response is still held.
            service.messenger.send(android.os.Message.obtain(null, 7001, base + "/fast.bin")); // the next URL
            idle();
            // Waits up to about 5 seconds for four replies.
            for (int i = 0; i < 500 && replies.size() < 4; i++) {
                Thread.sleep(10);
                idle();
            }
            // Sorting removes the dependence on arrival order; each download must give a 1000
            // reply with its file name and a 1001 reply with its URL.
            java.util.Collections.sort(replies);
            assertEquals(java.util.Arrays.asList("1000 fast.bin", "1000 slow.bin", "1001 " + base + "/fast.bin", "1001 " + base + "/slow.bin"), replies);
            try (Cursor c = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
                // The first media row must hold the slow data and the second the fast data, so
                // each download wrote only its own file.
                c.moveToFirst();
                assertArrayEquals(slow, Files.readAllBytes(new File(c.getString(0)).toPath()));
                c.moveToNext();
                assertArrayEquals(fast, Files.readAllBytes(new File(c.getString(0)).toPath()));
            }
        } finally {
            http.stop(0);
        }
    }
}
