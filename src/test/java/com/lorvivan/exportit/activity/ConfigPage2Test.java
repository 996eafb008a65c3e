package com.lorvivan.exportit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvivan.exportit.R;
import com.lorvivan.exportit.mediaserver.ContentDirectoryServiceTest;
import com.lorvivan.exportit.mediaserver.MediaServer;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.item.Item;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ConfigPage2Test {

    /** The page's background tasks in the order it starts them: getDbData, then ProgressTask. */
    private final List<Runnable> tasks = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<eXportitServer> start;

    private void runTask(int index) throws Exception {
        Thread task = new Thread(tasks.get(index));
        task.start();
        task.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the scan the launcher started (the next started service) to its end. */
    private void scan() throws Exception {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DataCollection.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(DataCollection.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 500 && ServiceParams.getDataCollectionRunning(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The first row of the sharing page's list, as the list draws it. */
    private static CheckBox firstRowShared(ConfigPage2 page) {
        ListView list = (ListView) page.findViewById(R.id.ConfigList);
        return (CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.file_selected);
    }

    /** The process's item tables empty, as in a new process. */
    private static void emptyTables() {
        Elementtable.setVideoTable(new ArrayList<Listelement>());
        Elementtable.setAudioTable(new ArrayList<Listelement>());
        Elementtable.setImageTable(new ArrayList<Listelement>());
        Elementtable.setBookTable(new ArrayList<Listelement>());
    }

    @After
    public void stopTheLauncher() {
        if (start != null) start.destroy(); // frees the HTTP port
        emptyTables(); // no later test's page gets this one's categories
    }

    /** A new start of the launcher, its scan run to its end. */
    private eXportitServer startAndScan() throws Exception {
        start = Robolectric.buildActivity(eXportitServer.class).setup();
        shadowOf(app).getNextStartedService(); // the UPnP service, not needed here
        ServiceParams.setLocalIPAddress("127.0.0.1");
        scan();
        return start.get();
    }

    /** Two videos in MediaStore, and the launcher started on them. */
    private eXportitServer startWithTwoVideos() throws Exception {
        return startWith("first.mp4", "second.mp4");
    }

    /** The files named (videos, or audios where they end in .mp3) in MediaStore, and the launcher started on them. */
    private eXportitServer startWith(String... names) throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        emptyTables();
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
        File dir = new File(app.getFilesDir(), "media");
        dir.mkdirs();
        for (String name : names) {
            File file = new File(dir, name);
            file.createNewFile();
            MediaStoreRows.add(app.getContentResolver(), name.length(), file, name.endsWith(".mp3") ? "audio/mpeg" : "video/mp4");
        }
        return startAndScan();
    }

    /** The category spinner of a row of the sharing page's list, as the list draws it. */
    private static Spinner rowCategory(ConfigPage2 page, int row) {
        ListView list = (ListView) page.findViewById(R.id.ConfigList);
        return (Spinner) list.getAdapter().getView(row, null, list).findViewById(R.id.spinAccessLvl);
    }

    @Test
    public void deselectedVideoLeavesTheTableAndTheNextScan() throws Exception {
        eXportitServer server = startWithTwoVideos();

        server.findViewById(R.id.sharingButton).performClick();
        ConfigPage2 page = (ConfigPage2) ShadowDialog.getLatestDialog();
        runTask(0); // the tables are read into the page
        assertEquals(" 2", ((TextView) page.findViewById(R.id.configtextgr)).getText().toString());
        CheckBox first = firstRowShared(page);
        first.performClick();
        page.findViewById(R.id.TitleMenu).performClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menulist);
        menu.performItemClick(null, 0, 0); // save
        runTask(1);

        try (Cursor c = ServiceParams.getDbW().rawQuery("SELECT video_title, video_selected FROM video ORDER BY video_title", null)) {
            c.moveToFirst();
            assertEquals("first.mp4 0", c.getString(0) + " " + c.getInt(1));
            c.moveToNext();
            assertEquals("second.mp4 1", c.getString(0) + " " + c.getInt(1));
        }
        scan(); // the launcher starts it on the page's 9506
        List<Item> videos = new DIDLParser().parse(ContentDirectoryServiceTest.browse(
                new MediaServer(InetAddress.getLoopbackAddress()).getService(), "1", "BrowseDirectChildren")
                .getOutput("Result").toString()).getItems();
        assertEquals(1, videos.size());
        assertEquals("second.mp4", videos.get(0).getTitle());

        server.findViewById(R.id.sharingButton).performClick(); // opened again, the page keeps it unshared
        assertFalse(firstRowShared((ConfigPage2) ShadowDialog.getLatestDialog()).isChecked());
    }

    @Test
    public void categoriesGivenOnThePageReachTheClientsListAndANewStart() throws Exception {
        eXportitServer server = startWithTwoVideos();
        // a category of the user's own, added in ConfigUsers
        server.findViewById(R.id.configButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.TitleMenu0).performClick();
        ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(r).start()); // a users load, if it reads them
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menulist)).performItemClick(null, 1, 0);
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ConfigUsers users = (ConfigUsers) ShadowDialog.getLatestDialog();
        ((Switch) users.findViewById(R.id.userSwitch)).setChecked(true);
        ((TextView) users.findViewById(R.id.spinner_CatName)).setText("Club");
        users.findViewById(R.id.adduser).performClick();
        users.findViewById(R.id.saveusers).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        server.findViewById(R.id.sharingButton).performClick();
        ConfigPage2 page = (ConfigPage2) ShadowDialog.getLatestDialog();
        runTask(tasks.size() - 1); // the tables are read into the page
        for (int row = 0; row < 2; row++) {
            Spinner category = rowCategory(page, row);
            assertEquals("Club", category.getItemAtPosition(3));
            category.getOnItemSelectedListener().onItemSelected(category, null, 3 - 2 * row, 0); // Club, Family
        }
        page.findViewById(R.id.TitleMenu).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menulist)).performItemClick(null, 0, 0); // save
        runTask(tasks.size() - 1);
        scan();

        ActivityController<eXportitClient> client = Robolectric.buildActivity(eXportitClient.class).setup();
        Intent[] open = new Intent[1];
        for (int i = 0; i < 100 && (open[0] = shadowOf(app).getNextStartedActivity()) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListItems list = Robolectric.buildActivity(ListItems.class, open[0]).setup().get();
        Spinner filter = list.findViewById(R.id.categorySpinner);
        List<Object> offered = new ArrayList<>();
        for (int i = 0; i < filter.getCount(); i++) offered.add(filter.getItemAtPosition(i));
        assertTrue(offered.toString(), offered.containsAll(List.of("Club", "Family")));
        filter.setSelection(offered.indexOf("Family"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.rowLabels.length);
        client.destroy();
        shadowOf(app).clearStartedServices(); // the client's bound control point, not needed here

        // a new start offers the stored categories on the sharing page
        start.destroy();
        ServiceParams.setCategoryNames(new ArrayList<String>());
        startAndScan().findViewById(R.id.sharingButton).performClick();
        page = (ConfigPage2) ShadowDialog.getLatestDialog();
        runTask(tasks.size() - 1);
        assertEquals("Club", rowCategory(page, 0).getItemAtPosition(3));
    }

    @Test
    public void showingAGroupKeepsTheLevelsItWasGiven() throws Exception {
        startWith("first.mp4", "second.mp4", "song.mp3").findViewById(R.id.sharingButton).performClick();
        ConfigPage2 page = (ConfigPage2) ShadowDialog.getLatestDialog();
        runTask(0);
        Spinner level = (Spinner) page.findViewById(R.id.spinGAccessLvl);
        Spinner group = (Spinner) page.findViewById(R.id.Group);
        int[][] steps = {{1, -1}, {-1, 2}, {0, -1}, {-1, 1}, {1, -1}}; // the audios Friends, the videos Family, the audios again
        for (int[] step : steps) {
            if (step[0] >= 0) group.setSelection(step[0]);
            else level.setSelection(step[1]);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(" 1", ((TextView) page.findViewById(R.id.configtextgr)).getText().toString());
        assertEquals(2, rowCategory(page, 0).getSelectedItemPosition());
    }
}
