/*
 * Checks the Configure settings dialog, opened from the server launcher, against a seeded parms
 * table. Before each test the executor only records AsyncTasks. The setup then runs the first
 * recorded task, getDbParms, on a separate thread and drains the main looper so the fields show
 * the stored values. Each test edits fields, clicks save and drains the looper again. It then
 * reads the parms table back with parm and compares the result with ServiceParams and the
 * launcher's views; the After method destroys the launcher.
 */
package com.lorvivan.exportit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.lorvivan.exportit.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ConfigureTest {

    /** The dialog's background tasks, in the order it starts them: getDbParms, then LongOperation. */
    private final List<Runnable> tasks = new ArrayList<>();
    /**
     * Writable handle on the app database, used both to seed parms and to read them back.
     */
    private SQLiteDatabase db;
    private ActivityController<eXportitServer> start;
    private eXportitServer server;
    private Configure configure;

    @Before
    public void openSettingsFromTheStart() throws Exception {
        // Recording the tasks instead of running them lets the setup choose which one runs and
        // when.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        db = new exportitDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Seeded before the launcher is built, so its startup and the dialog read these values.
        exportitDB.addParm(db, "servername", "Attic");
        exportitDB.addParm(db, "port", "8300");
        exportitDB.addParm(db, "MediaServerport", "50000");
        exportitDB.addParm(db, "HomePage", "/sdcard/www/index.html");
        start = Robolectric.buildActivity(eXportitServer.class).setup();
        server = start.get();
        server.findViewById(R.id.configButton).performClick();
        configure = (Configure) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // Only getDbParms runs: LongOperation walks the host's /mnt for index.html files.
        Thread load = new Thread(tasks.get(0));
        load.start();
        // Joining before idling makes sure the task's result has been posted before the looper is
        // drained.
        load.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        start.destroy(); // frees the HTTP port
    }

    private String text(int id) {
        return ((TextView) configure.findViewById(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((TextView) configure.findViewById(id)).setText(value);
    }

    /**
     * Returns the stored value for a parameter name, or null when no row has that name.
     */
    private String parm(String name) {
        try (Cursor c = db.rawQuery("SELECT parmValue FROM parms WHERE parmName = ?", new String[] {name})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void savedNameAndPortReachTheTableTheSettingsAndTheLauncher() {
        assertEquals("Attic", text(R.id.editServerName));
        assertEquals("8300", text(R.id.editServerPort));
        assertEquals("50000", text(R.id.editMediaServerPort));

        type(R.id.editServerName, "Cellar");
        type(R.id.editServerPort, "8400");
        // No IPv6 row was seeded, and after this one click the saved value is "1".
        configure.findViewById(R.id.ConfigIPv6).performClick();
        configure.findViewById(R.id.saveconfig).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Cellar", parm("servername"));
        assertEquals("1", parm("IPv6"));
        assertEquals("8400", parm("port"));
        assertEquals("Cellar", ServiceParams.getServerName());
        assertEquals(8400, ServiceParams.getPortNb());
        // The launcher's own views show the new name and both ports after the save, without being
        // reopened.
        assertEquals("Cellar", ((TextView) server.findViewById(R.id.serverName)).getText().toString());
        String ports = ((TextView) server.findViewById(R.id.serverPorts)).getText().toString();
        assertTrue(ports, ports.contains("8400") && ports.contains("50000"));
    }

    @Test
    public void emptyPortSavesTheDefaultAndAnUnlistedHomePageStays() {
        type(R.id.editServerPort, "");
        configure.findViewById(R.id.saveconfig).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // An emptied port field is stored as 8192, not as an empty string. The seeded home page,
        // which the skipped LongOperation never listed, keeps its stored value.
        assertEquals("8192", parm("port"));
        assertEquals("/sdcard/www/index.html", parm("HomePage"));
    }

    @Test
    public void anEmptyServerNameGivesTheMediaServerTheFallbackName() {
        type(R.id.editServerName, "");
        configure.findViewById(R.id.saveconfig).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The empty name is stored as it is; only the media server's device gets a fallback
        // friendly name.
        assertEquals("", parm("servername"));
        // the launcher restarts the media server with the saved settings
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Saving stops the UPnP service, so the next stopped service must be
        // AndroidUpnpServiceImpl.
        assertEquals(AndroidUpnpServiceImpl.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        // Creating the service again builds the media server from the saved empty name, and its
        // friendly name comes out as "eXport-it".
        ServiceController<AndroidUpnpServiceImpl> service = Robolectric.buildService(AndroidUpnpServiceImpl.class).create();
        try {
            assertEquals("eXport-it", ServiceParams.getMediaServer().getDevice().getDetails(null).getFriendlyName());
        } finally {
            // Destroyed in finally so the media server is shut down even when the assertion fails.
            service.destroy();
        }
    }
}
