package com.lorvivan.exportit;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Not a test: "starts the app for a person". It launches the manifest's launcher activity under
 * Robolectric and prints the screen as a view tree. Its name does not match Surefire's default
 * includes, so plain `mvn test` never runs it. Run it with `mvn -q test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("== launching " + launchIntent.getComponent().flattenToShortString());
        Class<? extends Activity> activityClass = Class
                .forName(launchIntent.getComponent().getClassName()).asSubclass(Activity.class);
        try (ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(activityClass, launchIntent).setup()) {
            Activity activity = controller.get();
            System.out.println("== screen: " + activity.getTitle());
            System.out.print(ViewTree.dump(activity.findViewById(android.R.id.content)));
        }
    }
}
