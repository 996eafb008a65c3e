/*
 * Starts the launcher and the UPnP service it launches, then uses a separate jUPnP control point
 * on loopback to find the hosted media server. Through that control point it browses the
 * ContentDirectory and reads the ConnectionManager's protocol info. Finally it checks that a
 * connectivity-change broadcast moves the device's base URL back to 127.0.0.1. A free loopback
 * port is found first and stored as the media server port, and the device identity is tied to that
 * port. The item tree is seeded with one Videos container before the server starts, so the browse
 * has a known child.
 */
package com.lorvivan.exportit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.lorvivan.exportit.R;
import com.lorvivan.exportit.mediaserver.MediaServer;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteService;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.container.Container;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AndroidUpnpServiceImplTest {

    /**
     * Sets inputs from name/value pairs, so inputs must have an even length. Example: "ObjectID",
     * "0" sets ObjectID to 0. The invocation is then run on the calling thread through the control
     * point, and the test fails on any reported failure.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static ActionInvocation invoke(UpnpService controlPoint, RemoteService service, String action, String... inputs) {
        ActionInvocation invocation = new ActionInvocation(service.getAction(action));
        for (int i = 0; i < inputs.length; i += 2) invocation.setInput(inputs[i], inputs[i + 1]);
        new ActionCallback.Default(invocation, controlPoint.getControlPoint()).run();
        assertNull(invocation.getFailure());
        return invocation;
    }

    @Test
    public void startHostsTheMediaServerThatAControlPointBrowses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int port;
        // Binding port 0 lets the system choose a free port; the socket is closed at once so the
        // media server can bind that port itself.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        // The port is stored before the activity is built, so the server started by it reads this
        // value.
        try (SQLiteDatabase db = new exportitDB(app).getWritableDatabase()) {
            exportitDB.addParm(db, "MediaServerport", String.valueOf(port));
        }
        // a device identity of this run only: other runs on this machine may advertise on lo too
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test" + port);
        // The root is reset so earlier tests' entries are gone, then a container with id 1 under
        // parent 0 and one item in it give Browse a single known child.
        ItemTree.resetRootDirectory();
        Container videos = new Container("1", "0", "Videos", null, new DIDLObject.Class("object.container"), 0);
        ItemTree.getRootEntry().getContainer().addContainer(videos);
        ItemTree.addItem("1", new ContentItem("1", videos));

        ActivityController<eXportitServer> start = Robolectric.buildActivity(eXportitServer.class).setup();
        eXportitServer server = start.get();
        // The service is built from the intent the activity used to start it, and only create() is
        // run on it.
        ServiceController<AndroidUpnpServiceImpl> service = Robolectric.buildService(AndroidUpnpServiceImpl.class,
                shadowOf(app).getNextStartedService()).create();
        UpnpService controlPoint = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration(null, 0, InetAddress.getLoopbackAddress()));
        try {
            // Idling lets the status update posted to the main thread reach the TextView.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Media server: OK", ((TextView) server.findViewById(R.id.mediaServerStatus)).getText().toString());

            MediaServer mediaServer = ServiceParams.getMediaServer();
            UDN udn = mediaServer.getDevice().getIdentity().getUdn();
            controlPoint.startup();
            RemoteDevice device = null;
            // Discovery is asynchronous, so the registry is polled up to 100 times with a 100 ms
            // sleep after each miss, about ten seconds in all.
            for (int i = 0; i < 100 && device == null; i++, Thread.sleep(100)) {
                device = controlPoint.getRegistry().getRemoteDevice(udn, true);
            }
            assertNotNull("device not found", device);
            assertEquals(ServiceParams.getServerName(), device.getDetails().getFriendlyName());
            // The descriptor URL's port matching the stored port shows the server took its port
            // from the database.
            assertEquals(port, device.getIdentity().getDescriptorURL().getPort());

            // A RequestedCount of 0 asks for all children of object 0, the root.
            ActionInvocation browse = invoke(controlPoint, device.findService(new UDAServiceType("ContentDirectory")), "Browse",
                    "ObjectID", "0", "BrowseFlag", "BrowseDirectChildren", "Filter", "*",
                    "StartingIndex", "0", "RequestedCount", "0", "SortCriteria", "");
            assertEquals("Videos", new DIDLParser().parse(browse.getOutput("Result").toString()).getContainers().get(0).getTitle());
            ActionInvocation protocols = invoke(controlPoint, device.findService(new UDAServiceType("ConnectionManager")), "GetProtocolInfo");
            // The remote answer must equal the server's own source protocol info rendered as a
            // string.
            assertEquals(mediaServer.getConnectionManager().getImplementation().getSourceProtocolInfo().toString(),
                    protocols.getOutput("Source").toString());

            // the device had moved; a network change brings its details back to this address
            mediaServer.LocalAddressChanged(InetAddress.getByName("127.0.0.2"));
            // The receiver is called directly with a connectivity-change intent instead of sending
            // a broadcast.
            new NetworkStateChanged().onReceive(app, new android.content.Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("http://127.0.0.1:" + port, mediaServer.getDevice().getDetails(null).getBaseURL().toString());
        } finally {
            // Shutdown runs in finally so the control point, the service and the activity's HTTP
            // port are released even when an assertion fails.
            controlPoint.shutdown();
            service.destroy();
            start.destroy();
        }
    }
}
