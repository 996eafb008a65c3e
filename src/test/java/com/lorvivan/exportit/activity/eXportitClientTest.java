/*
 * Robolectric tests that run the server and client activities in one process. They check that the
 * client finds the server over UPnP, loads the media catalogue from the database and opens the
 * list activity. The first test writes settings and rows for the four media tables, then starts
 * eXportitServer and its UPnP service by hand. It then starts eXportitClient with real bound
 * services and polls the main looper until the list intent and the remote device both appear. The
 * second test starts the client alone with multicast enabled. Each test clears the JVM-wide system
 * property and the static flags it set in a finally block, so later tests start from the same
 * state.
 */
package com.lorvivan.exportit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.types.UDN;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class eXportitClientTest {

    /** Rows of a media table: one per category value, titles table + n. */
    private static void rows(SQLiteDatabase db, String table, String... categories) {
        // Row i gets id "i", title and path built from table + i, and categories[i], so rows(db,
        // "video", "3", "1+2", "7") writes video0, video1 and video2 with ids 0 to 2.
        for (int i = 0; i < categories.length; i++) {
            ContentValues row = new ContentValues();
            // Column names are the table name plus a suffix, so the "video" table gets video_id,
            // video_title and so on.
            row.put(table + "_id", String.valueOf(i));
            row.put(table + "_title", table + i);
            row.put(table + "_path", "/media/" + table + i);
            row.put(table + "_category", categories[i]);
            row.put(table + "_selected", 1);
            db.insert(table, null, row);
        }
    }

    /**
     * Keeps list order, so one assertEquals can check a whole table's categories against its rows.
     */
    private static List<String> categories(List<MediaItem> items) {
        List<String> names = new ArrayList<>();
        for (MediaItem item : items) names.add(item.getCategory());
        return names;
    }

    @Test
    public void startFindsTheServerLoadsTheCatalogueAndOpensTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int port;
        // Port 0 lets the system pick a free loopback port. The socket is closed at once, so the
        // port is free again but not reserved.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        try (SQLiteDatabase db = new exportitDB(app).getWritableDatabase()) {
            // The free port is stored under MediaServerport before any activity is started.
            exportitDB.addParm(db, "MediaServerport", String.valueOf(port));
            // Category id 3 is named "Films". The video row and both ebook rows with category "3"
            // are expected back as "Films".
            exportitDB.addCategory(db, 3, "Films");
            // the built-in categories and a user's own; an unknown id falls back to the default
            // label, string 0x7F130000
            rows(db, "video", "3", "1+2", "7");
            rows(db, "audio", "1", "2");
            rows(db, "image", "0", "1");
            rows(db, "ebook", "3", "3");
        }
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "client" + port);

        // Robolectric only records the service this activity starts, so the next line builds and
        // creates it from that recorded intent.
        ActivityController<eXportitServer> serverStart = Robolectric.buildActivity(eXportitServer.class).setup();
        ServiceController<AndroidUpnpServiceImpl> server = Robolectric.buildService(AndroidUpnpServiceImpl.class,
                shadowOf(app).getNextStartedService()).create();
        // The server's own UDN is later looked up in the client's registry.
        UDN udn = ServiceParams.getMediaServer().getDevice().getIdentity().getUdn();
        // the system creates a bound service and hands its binder over
        System.setProperty("robolectric.bindRealServices", "true");
        // The property is set before the client is built, so its binding gets a real binder.
        ActivityController<eXportitClient> start = Robolectric.buildActivity(eXportitClient.class).setup();
        try {
            eXportitClient client = start.get();
            Intent list = null;
            RemoteDevice device = null;
            // Polls up to 300 times with a 100 ms sleep after each pass, about 30 s in all. Idling
            // the main looper runs the callbacks posted so far. The loop stops as soon as both the
            // list intent and the device are found.
            for (int i = 0; i < 300 && (list == null || device == null); i++, Thread.sleep(100)) {
                shadowOf(Looper.getMainLooper()).idle();
                // getNextStartedActivity consumes the intent, so it is asked for only until one
                // arrives.
                if (list == null) list = shadowOf(app).getNextStartedActivity();
                // upnpService stays null until binding completes, so the registry is queried only
                // after that.
                if (client.upnpService != null) device = client.upnpService.getRegistry().getRemoteDevice(udn, true);
            }
            assertNotNull("server not found", device);
            assertEquals(ServiceParams.getServerName(), device.getDetails().getFriendlyName());
            // the server's service keeps the messenger MediaServer and the network reports go to
            assertEquals(AndroidUpnpServiceImpl.getServiceMessenger(), ServiceParams.getServiceMessenger());

            assertNotNull("list not opened", list);
            assertEquals("com.lorvivan.exportit.activity.ListItems", list.getComponent().getClassName());
            // The list activity receives the client's own messenger under MESSENGER.
            assertEquals(client.clientMessenger, list.getParcelableExtra("MESSENGER"));
            assertEquals(ServiceParams.getServerName(), list.getStringExtra("DEVICE_NAME"));
            // Worked trace for the videos: "3" gives Films, and "1+2" joins labels 1 and 2 as
            // "Family,Friends". The audio rows 1 and 2 give Family and Friends, and image row 0
            // gives Owner.
            assertEquals(List.of("Films", "Family,Friends", "Owner"), categories(MediaCatalog.videos));
            assertEquals(List.of("Family", "Friends"), categories(MediaCatalog.audios));
            assertEquals(List.of("Owner", "Family"), categories(MediaCatalog.images));
            assertEquals(List.of("Films", "Films"), categories(MediaCatalog.books));
            // Catalogue order follows row order, so index 1 is the row titled video1.
            assertEquals("video1", MediaCatalog.videos.get(1).getFileName());

            // Sends the message straight to the client's messenger. After the looper runs it, the
            // client is expected to be finishing.
            client.clientMessenger.send(Message.obtain(null, 7002, 0, 0, "OK"));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(client.isFinishing());
            start.destroy();
            // Idling after destroy lets the callbacks posted during teardown run before the HTTP
            // check below.
            shadowOf(Looper.getMainLooper()).idle();
            // the control point's end leaves the server's HTTP (one Jetty per process) running
            device.getIdentity().getDescriptorURL().openStream().close();
        } finally {
            // Cleanup clears the JVM-wide property, then destroys the service, then the activity
            // that started it.
            System.clearProperty("robolectric.bindRealServices");
            server.destroy();
            serverStart.destroy(); // stops the HTTP server it started
        }
    }

    @Test
    public void startAloneLoadsTheStoredSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (SQLiteDatabase db = new exportitDB(app).getWritableDatabase()) {
            exportitDB.addParm(db, "EnableMulticast", "1");
        }
        // Reset first, so the wait below cannot pass on a value left by earlier code in the same
        // process.
        ListItems.channelsReady = false;
        System.setProperty("robolectric.bindRealServices", "true");
        ActivityController<eXportitClient> start = Robolectric.buildActivity(eXportitClient.class).setup();
        try {
            Intent list = null;
            // Waits up to about 30 s for both the list intent and the channels flag.
            for (int i = 0; i < 300 && (list == null || !ListItems.channelsReady); i++, Thread.sleep(100)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (list == null) list = shadowOf(app).getNextStartedActivity();
            }
            // The stored EnableMulticast value "1" is expected to reach the list as a true
            // MULTICASTSERVER extra.
            assertTrue(list.getBooleanExtra("MULTICASTSERVER", false));
            // the control point probed the nine channel groups and found none on the air
            assertTrue(ListItems.channelsReady);
            // Expects ten entries, all zero.
            assertArrayEquals(new int[10], ServiceParams.getMcastChannelState());
        } finally {
            System.clearProperty("robolectric.bindRealServices");
            start.destroy();
            // Restores the static multicast setting and flag so later tests start from the
            // defaults.
            ServiceParams.setEnableMulticast(false);
            ListItems.channelsReady = false;
        }
    }
}
