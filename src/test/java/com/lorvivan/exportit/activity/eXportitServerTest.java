/*
 * A single Robolectric test that writes settings to the database, starts eXportitServer and checks
 * that its screen and ServiceParams reflect them. It also checks that the activity registers its
 * messenger with ServiceParams. The activity is destroyed at the end.
 */
package com.lorvivan.exportit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.lorvivan.exportit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class eXportitServerTest {

    @Test
    public void startShowsTheStoredSettings() {
        SQLiteDatabase db = new exportitDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
        exportitDB.addParm(db, "servername", "Living room");
        // servername is stored twice, and the assertion below expects "Attic", the later value.
        exportitDB.addParm(db, "servername", "Attic");
        exportitDB.addParm(db, "port", "8300");
        // A value that is not a number. The port text is still expected to contain 49152 next to
        // the stored 8300.
        exportitDB.addParm(db, "MediaServerport", "not a number");
        // The stored "0" is expected to read back as Boolean.FALSE.
        exportitDB.addParm(db, "G2Selected", "0");

        ActivityController<eXportitServer> start = Robolectric.buildActivity(eXportitServer.class).setup();
        eXportitServer server = start.get();

        assertEquals("Attic", ((TextView) server.findViewById(R.id.serverName)).getText().toString());
        String ports = ((TextView) server.findViewById(R.id.serverPorts)).getText().toString();
        assertTrue(ports, ports.contains("8300") && ports.contains("49152"));
        assertEquals(Boolean.FALSE, ServiceParams.getG2Selected());
        // The activity's own messenger is the one ServiceParams hands out.
        assertEquals(server.serverMessenger, ServiceParams.getWServerMessenger());
        start.destroy(); // stops the HTTP server it started
    }
}
