/*
 * Drives the client's list activity under Robolectric against a catalogue written straight into
 * the exportit database, with each media URL pointing at a loopback HttpServer whose root context
 * answers any path with the same PNG. Each test calls start(), which launches the client activity,
 * waits for the intent it fires and builds ListItems from it. The test then works the spinners,
 * row check boxes, labels and buttons, and checks which dialog opens and what data source the
 * shadowed media players got. A create listener gathers every ShadowMediaPlayer into players, and
 * media() registers a 1000 ms duration for each URL, so advancing looper time moves playback
 * along. waitFor alternates real sleeps with main-looper idling, because downloads and loads
 * finish on other threads.
 */
package com.lorvivan.exportit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorvivan.exportit.R;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ListItemsTest {

    /**
     * Filled in creation order by the create listener set in fillTheTables; the tests take the
     * last element as the most recently created player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Bound to port 0 so the system picks a free port, and url() reads that port back, so media()
     * may only run after this server exists.
     */
    private HttpServer server;
    private SQLiteDatabase db;
    private eXportitClient client;
    private ListItems list;

    /** The server's tables as its scan leaves them; every file is served on loopback. */
    @Before
    public void fillTheTables() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The PNG is encoded once, and its bytes are the body of every response from the root
        // context.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The exact body length goes in the headers before the body is written.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        db = new exportitDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // the categories as ConfigUsers saves them, by position
        db.delete("categories", null, null);
        String[] categories = {"Owner", "Travel", "Family", "Music", "Work"};
        for (int i = 0; i < categories.length; i++) exportitDB.addCategory(db, i, categories[i]);
        media("video", "Alps.mp4", "1+2");
        media("video", "Concert.mp4", "3");
        media("video", "Beach.mp4", "1");
        media("audio", "Song.mp3", "3");
        media("image", "Lake.png", "1");
        media("ebook", "Guide.pdf", "1+4");
        // The subtitle row has no category and is named after Alps.mp4, and the video test expects
        // it to be fetched before Alps plays.
        media("subtitle", "alps.en.srt", "");
        // the client's loader opens the database itself
        ServiceParams.setDbHelper(null);
        ServiceParams.setDbW(null);
        // Every ShadowMediaPlayer is recorded as it is created, so a test can reach the player
        // behind a dialog it never holds directly.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void close() {
        // The handle opened in fillTheTables is closed here, and the server stops with no grace
        // delay so the next test can bind afresh.
        db.close();
        server.stop(0);
    }

    /**
     * Writes one row whose columns are the table name plus a suffix, for example video_url, with a
     * /storage path and a loopback URL, and makes the URL known to ShadowMediaPlayer.
     */
    private void media(String table, String name, String category) {
        ContentValues row = new ContentValues();
        row.put(table + "_id", name);
        row.put(table + "_title", name);
        row.put(table + "_path", "/storage/" + name);
        row.put(table + "_url", url(name));
        row.put(table + "_duration", "0:00:01");
        row.put(table + "_category", category);
        row.put(table + "_selected", 0);
        db.insert(table, null, row);
        // A 1000 ms duration with no preparation delay means a player started on this URL
        // completes after one second of looper time, which the video test uses to step from Alps
        // to Beach.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(name)), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private String url(String name) {
        // The /media/ path is served by the root context, or by a /media/ context when a test adds
        // one.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/media/" + name;
    }

    /** The client start: it loads the catalogue and opens the list, which the system then creates. */
    private void start() {
        client = Robolectric.setupActivity(eXportitClient.class);
        // A one-element array lets the lambda keep the intent it found; getNextStartedActivity
        // removes the intent it returns, so without the open[0] != null check the final assert in
        // waitFor would ask again and get null.
        Intent[] open = new Intent[1];
        waitFor(() -> open[0] != null || (open[0] = shadowOf(client).getNextStartedActivity()) != null);
        list = Robolectric.buildActivity(ListItems.class, open[0]).setup().get();
        // Runs whatever the new list posted to the main looper during setup, so the rows are in
        // place before a test reads them.
        idle();
    }

    private static void idle() {
        // Runs only the tasks already due on the paused main looper, and leaves delayed ones such
        // as playback completion waiting for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until a background task has handed back its result. */
    private static void waitFor(BooleanSupplier done) {
        // At most 100 rounds of 50 ms, about 5 s, then the assert below fails with a clear
        // timeout.
        for (int wait = 0; !done.getAsBoolean() && wait < 100; wait++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private List<String> rows() {
        TableLayout table = list.findViewById(R.id.contentTable);
        List<String> names = new ArrayList<>();
        // Takes the text of each row's second child, which holds the item name.
        for (int k = 0; k < table.getChildCount(); k++) {
            names.add(((TextView) ((TableRow) table.getChildAt(k)).getChildAt(1)).getText().toString());
        }
        return names;
    }

    /**
     * Positions as the tests use them: 0 video, 1 audio, 2 image and 3 book.
     */
    private void showTab(int tab) {
        ((Spinner) list.findViewById(R.id.groupSpinner)).setSelection(tab);
        idle();
    }

    private void play() {
        list.findViewById(R.id.playButton).performClick();
        idle();
    }

    @Test
    public void videoTabFiltersAndPlaysTwoVideosInTurn() {
        start();
        // Before any category is chosen, all three videos appear in insertion order, and the
        // subtitle never shows as a row.
        assertEquals(List.of("Alps.mp4", "Concert.mp4", "Beach.mp4"), rows());

        play();
        // With no row checked, pressing play opens no dialog at all.
        assertNull("nothing selected, nothing opens", ShadowDialog.getLatestDialog());

        Spinner categories = list.findViewById(R.id.categorySpinner);
        assertEquals("Family", categories.getItemAtPosition(2));
        // Position 1 is Travel, so only rows whose category string contains 1 remain: Alps (1+2)
        // and Beach (1), while Concert (3) drops out.
        categories.setSelection(1);
        idle();
        assertEquals("Travel", ListItems.categoryFilter);
        assertEquals(List.of("Alps.mp4", "Beach.mp4"), rows());

        // Alps is checked through its check box and Beach through its label, and both ways select
        // a row.
        list.rowCheckBoxes[0].performClick();
        list.rowLabels[1].performClick();
        idle();
        // The play button shows as selected once at least one row is chosen.
        assertTrue(list.findViewById(R.id.playButton).isSelected());
        play();

        Dialog player = ShadowDialog.getLatestDialog();
        // Read right after play, this is the player created for the dialog that just opened.
        ShadowMediaPlayer shadow = players.get(players.size() - 1);
        // Alps' subtitle is fetched into saved_files before it plays
        waitFor(() -> shadow.getState() == ShadowMediaPlayer.State.STARTED);
        assertTrue(new File(list.getExternalFilesDir(null), "saved_files/alps.en.srt").exists());
        assertTrue(player instanceof VideoPlayer && player.isShowing());
        assertEquals(DataSource.toDataSource(url("Alps.mp4")), shadow.getDataSource());

        // One second later Alps completes, and the same player now has Beach as its source, so the
        // selection plays in turn on one player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(DataSource.toDataSource(url("Beach.mp4")), shadow.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());

        // When Beach ends the dialog closes and the play state returns to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(player.isShowing());
        assertEquals(0, ListItems.getPlayState());
    }

    @Test
    public void aLongTabIsPagedAHundredAtATime() {
        for (int k = 4; k <= 120; k++) {
            // Adds Clip4 to Clip120, so the tab holds 120 videos in insertion order: index k-1 is
            // Clip k, with Alps, Concert and Beach at indices 0 to 2.
            media("video", "Clip" + k + ".mp4", "1");
        }
        start();
        // The first page holds 100 rows and the next button shows because more remain.
        assertEquals(100, rows().size());
        assertEquals(View.VISIBLE, list.findViewById(R.id.nextImageButton).getVisibility());
        list.findViewById(R.id.nextImageButton).performClick();
        // No idle is needed, since the page changes within the click: page two holds indices 100
        // to 119, the 20 remaining rows, and starts with Clip101.
        assertEquals(20, rows().size());
        assertEquals("Clip101.mp4", rows().get(0));
        // Row 19 of page two is index 119, Clip120, and paging back must keep it checked for the
        // play below.
        list.rowCheckBoxes[19].performClick();
        list.findViewById(R.id.prevImageButton).performClick();
        assertEquals("Alps.mp4", rows().get(0));
        play();

        assertEquals(DataSource.toDataSource(url("Clip120.mp4")), players.get(players.size() - 1).getDataSource());
    }

    @Test
    public void audioTabPlaysInTheAudioPlayer() {
        start();
        showTab(1);
        // Only the one audio row is listed, so check box 0 is Song.mp3.
        assertEquals(List.of("Song.mp3"), rows());
        list.rowCheckBoxes[0].performClick();
        play();

        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player instanceof AudioPlayer && player.isShowing());
        ShadowMediaPlayer shadow = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(url("Song.mp3")), shadow.getDataSource());
        // The audio dialog's player is started on the song's URL straight away, without any looper
        // time passing.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
    }

    @Test
    public void imageTabShowsTheImageForTheListsDelay() {
        start();
        showTab(2);
        list.rowCheckBoxes[0].performClick();
        play();

        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer instanceof ImageViewer && viewer.isShowing());
        ImageView image = viewer.findViewById(R.id.webviewImageDisplay);
        // The image is downloaded off the main thread, so this polls until the view holds it.
        waitFor(() -> image.getDrawable() != null);
        // ListItems hands the viewer a delay of 10 s: the one image stays until then
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(viewer.isShowing());
        // Eleven seconds have now passed, beyond the 10 s delay, so the viewer has closed and
        // ListItems no longer holds it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(viewer.isShowing());
        assertNull(ListItems.getImageDialog());
    }

    @Test
    public void aUrlSentWhileTheStoredImagesLoadComesNextAndNoneIsSkipped() throws Exception {
        media("image", "Hill.png", "1");
        List<String> asked = new ArrayList<>();
        // This context is more specific than the root one, so it takes every /media/ request and
        // logs the path; a length of 0 sends the body chunked.
        server.createContext("/media/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, 0);
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, exchange.getResponseBody());
            exchange.close();
        });
        start();
        showTab(2);
        // Checks Lake and Hill, the two image rows.
        list.rowCheckBoxes[0].performClick();
        list.rowCheckBoxes[1].performClick();
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTasks are captured instead of run, so the sent URL arrives while the first stored
        // image is still waiting to load.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        play();
        ImageViewer viewer = (ImageViewer) ShadowDialog.getLatestDialog();
        // the main activity's next URL, while the first stored image still loads
        viewer.imageviewerMessenger.send(android.os.Message.obtain(null, ImageViewer.MAINACTIVITY_NEXT_URL, url("Sent.png")));
        idle();
        // tasks.size() is read on each pass, so a load queued by a finished task also runs; each
        // task runs on its own thread, is joined, and then the looper delivers its result.
        for (int t = 0; t < tasks.size(); t++) {
            Thread task = new Thread(tasks.get(t));
            task.start();
            task.join();
            idle();
        }
        // Order is sorted away, so the test checks only that each of the three images was asked
        // for exactly once, with none skipped and none repeated.
        asked.sort(null);
        assertEquals(java.util.Arrays.asList("/media/Hill.png", "/media/Lake.png", "/media/Sent.png"), asked);
        viewer.dismiss();
    }

    @Test
    public void bookTabOpensTheBook() {
        start();
        showTab(3);
        // Guide.pdf's categories are 1+4, and position 2 here is Work, not Family as in the video
        // tab, so the spinner reflects the categories this tab's rows use.
        assertEquals("Work", ((Spinner) list.findViewById(R.id.categorySpinner)).getItemAtPosition(2));
        list.rowCheckBoxes[0].performClick();
        play();

        assertTrue(ShadowDialog.getLatestDialog() instanceof EbookViewerDialog);
        // The book is opened through an ACTION_VIEW intent on its server URL, alongside the viewer
        // dialog.
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url("Guide.pdf"), opened.getDataString());
    }

    private void menuRow(int row) {
        list.findViewById(R.id.menuButton).performClick();
        // The row number is used as a view id, so the menu rows must carry ids 0 to 3.
        ListItems.menuDialog.findViewById(row).performClick();
        idle();
    }

    @Test
    public void menuRowsOpenSettingsCertificatesCopyrightAndShutDownEachList() {
        start();
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the settings dialog's loaders stay idle
        menuRow(0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof Configure);
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(list.getApplication()).clearStartedServices(); // the client start's
        menuRow(2);
        Intent command = shadowOf(list.getApplication()).getNextStartedService();
        assertEquals(GetCertificateForDomain.class.getName(), command.getComponent().getClassName());
        // The certificate service gets the list's messenger under the MESSENGER extra.
        assertEquals(list.eventMessenger, command.getParcelableExtra("MESSENGER"));
        menuRow(3);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // shut down: the list closes and tells the client start, which ends
        menuRow(1);
        assertTrue(list.isFinishing());
        assertTrue(client.isFinishing());

        // a list started again reports its close too
        start();
        list.findViewById(R.id.backButton).performClick();
        idle();
        // start() replaced client and list, so this checks the second client, which ends when its
        // list's back button is pressed.
        assertTrue(client.isFinishing());
    }
}
