package com.lorvivan.exportit;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;
import com.lorvivan.exportit.activity.MediaStoreRows;
import com.lorvivan.exportit.activity.ServiceParams;
import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: "starts the app for a person". It launches one of the manifest's launcher activities
 * under Robolectric and prints the screen as a view tree. Its name does not match Surefire's default
 * includes, so plain `mvn test` never runs it. Run it with `mvn -q test -Dtest=AppLauncher` (the
 * server) or `mvn -q test -Dtest=AppLauncher -Dlaunch=client` (the client);
 * `-Dmedia=DIR` registers the files of DIR in MediaStore first, as a device's media scanner would.
 * The client run starts the server first and waits for its scan, whose tables the client lists.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (System.getProperty("media") != null) {
            Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
            int id = 0;
            for (File file : new File(System.getProperty("media")).listFiles()) {
                String mime = URLConnection.guessContentTypeFromName(file.getName());
                MediaStoreRows.add(app.getContentResolver(), ++id, file.getAbsoluteFile(), mime == null ? "" : mime);
            }
        }
        String launch = System.getProperty("launch", "server");
        List<ServiceController<? extends Service>> services = new ArrayList<>();
        ActivityController<? extends Activity> server = null;
        if (launch.equals("client")) {
            // the client lists what the server's scan stored: on a device the server has run before it
            server = start(app, "server", services);
            for (int i = 0; i < 300 && ServiceParams.getDataCollectionRunning(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // the system creates the bound control point and hands its binder over
            System.setProperty("robolectric.bindRealServices", "true");
        }
        // the client's control point is a bound service, created by the binding alone
        try (ActivityController<? extends Activity> controller = start(app, launch, server == null ? services : null)) {
            // the client opens the media list once the catalogue is loaded
            Intent opened = null;
            for (int i = 0; (opened = shadowOf(app).getNextStartedActivity()) == null && launch.equals("client") && i < 50; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (opened != null) {
                System.out.println("== opens " + opened.getComponent().flattenToShortString() + " " + opened.getExtras());
                Activity list = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName())
                        .asSubclass(Activity.class), opened).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.print(ViewTree.dump(list.findViewById(android.R.id.content)));
            }
        } finally {
            System.clearProperty("robolectric.bindRealServices");
            services.forEach(ServiceController::destroy);
            if (server != null) server.destroy();
        }
    }

    /** Launches the manifest's launcher activity whose name ends with launch, starts the services it asks for into services (where given) and prints its screen. */
    private static ActivityController<? extends Activity> start(Application app, String launch,
            List<ServiceController<? extends Service>> services) throws Exception {
        Intent launchIntent = null;
        for (ResolveInfo launcher : app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0)) {
            if (launcher.activityInfo.name.toLowerCase(Locale.ROOT).endsWith(launch)) {
                launchIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(app, launcher.activityInfo.name);
            }
        }
        System.out.println("== launching " + launchIntent.getComponent().flattenToShortString());
        Class<? extends Activity> activityClass = Class
                .forName(launchIntent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, launchIntent).setup();
        Activity activity = controller.get();
        // Robolectric only records startService: create and start the services as the system would
        for (Intent intent; services != null && (intent = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Service.class), intent).create().startCommand(0, 1));
        }
        // let the reports of the services' own threads (the media scan) reach the screen
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== screen: " + activity.getTitle());
        System.out.print(ViewTree.dump(activity.findViewById(android.R.id.content)));
        return controller;
    }
}
