/*
 * Drives the launcher activity under Robolectric to check the language dialog. Adding a row moves
 * it from the full list to the installed list, and removing it moves it back. Installed languages
 * are offered in the settings dialog's spinner, and the one chosen there is stored. A refused
 * install request leaves both lists unchanged. Each test builds a fresh activity in start and
 * destroys it afterwards. Dialogs are opened by clicking launcher buttons and then draining the
 * paused main looper, so the dialog under test is the latest one ShadowDialog recorded.
 */
package com.lorvivan.exportit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.lorvivan.exportit.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AddLanguageTest {

    /**
     * Kept beyond setup so stopServer can destroy the same activity instance after each test.
     */
    private ActivityController<eXportitServer> start;
    private eXportitServer server;

    @Before
    public void start() {
        // Configure's background tasks are kept from running: one walks the host's /mnt.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // setup() runs create, start and resume, so the launcher's buttons exist before open
        // clicks them.
        start = Robolectric.buildActivity(eXportitServer.class).setup();
        server = start.get();
    }

    @After
    public void stopServer() {
        start.destroy(); // frees the HTTP port
    }

    /**
     * Clicks a launcher button and idles the main looper so the posted work runs, then returns the
     * newest dialog; that is the one the click opened only if nothing else opened a dialog
     * meanwhile.
     */
    private Dialog open(int button) {
        server.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the labels in child order; every child of the group must be a RadioButton or the
     * cast throws.
     */
    private static List<String> rows(Dialog dialog, int list) {
        RadioGroup group = dialog.findViewById(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++)
            names.add(((RadioButton) group.getChildAt(i)).getText().toString());
        return names;
    }

    /** Checks the row named name and presses the dialog's add / delete button; returns the progress text. */
    private static String press(Dialog dialog, int list, String name) {
        RadioGroup group = dialog.findViewById(list);
        // If name is not a row, indexOf gives -1, getChildAt returns null, and the click throws a
        // NullPointerException.
        group.getChildAt(rows(dialog, list).indexOf(name)).performClick();
        dialog.findViewById(R.id.add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The progress text is read after the first idle and before time is advanced, because the
        // later three-second idle runs delayed work that may replace or close that text.
        String progress = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return progress;
    }

    @Test
    public void twoLanguagesAddedOneRemovedAndOfferedInTheSettings() {
        Set<Object> both = new HashSet<>(Arrays.asList("de - German", "zh-HK Trad.Chinese"));
        Dialog languages = open(R.id.languageButton);
        // 88 rows are offered and none are installed at first; after the two adds the full list
        // holds 88 - 2 = 86.
        assertEquals(88, rows(languages, R.id.fullList).size());
        assertTrue(rows(languages, R.id.currentList).isEmpty());

        press(languages, R.id.fullList, "de - German");
        press(languages, R.id.fullList, "zh-HK Trad.Chinese");
        assertEquals(both, new HashSet<>(rows(languages, R.id.currentList)));
        assertEquals(86, rows(languages, R.id.fullList).size());
        assertEquals(2, ServiceParams.getInstalledLanguages().size());

        Configure settings = (Configure) open(R.id.configButton);
        Spinner spinner = settings.findViewById(R.id.language);
        List<Object> offered = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++)
            offered.add(spinner.getItemAtPosition(i));
        assertEquals(both, new HashSet<>(offered));
        int chinese = offered.indexOf("zh-HK Trad.Chinese");
        // The listener is called directly with the item's index as both position and id, standing
        // in for a user's pick before save stores it.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, chinese, chinese);
        settings.findViewById(R.id.saveconfig).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored language is the resource-qualifier form zh-rHK, not the row label zh-HK.
        assertEquals("zh-rHK", ServiceParams.getLanguage());

        languages = open(R.id.languageButton);
        assertEquals(both, new HashSet<>(rows(languages, R.id.currentList)));
        // Removal goes through the same R.id.add button, but with a row of the installed list
        // checked.
        press(languages, R.id.currentList, "de - German");
        assertEquals(Arrays.asList("zh-HK Trad.Chinese"), rows(languages, R.id.currentList));
        assertTrue(rows(languages, R.id.fullList).contains("de - German"));
        assertEquals(1, ServiceParams.getInstalledLanguages().size());
    }

    @Test
    public void refusedRequestShowsTheErrorAndInstallsNothing() {
        Dialog languages = open(R.id.languageButton);
        int installed = rows(languages, R.id.currentList).size();
        // The split-install factory fails only the next request, with code -6, so the expected
        // progress text names both the code and NETWORK_ERROR.
        SplitInstallManagerFactory.failNextRequest(-6);
        String progress = press(languages, R.id.fullList, "fr - French");
        assertTrue(progress, progress.contains("fr failed, error -6 NETWORK_ERROR"));
        // The installed count was taken before the press, so this checks that a failure adds no
        // row.
        assertEquals(installed, rows(languages, R.id.currentList).size());
        assertTrue(rows(languages, R.id.fullList).contains("fr - French"));
    }
}
