/*
 * Drives the users settings dialog through the server launcher under Robolectric, and checks what
 * reaches the users table and ServiceParams' shared in-memory lists. openUsers empties those lists
 * and rebuilds the launcher. It clicks through to ConfigUsers while dropping the background tasks
 * queued on the way, and it runs the users load on a separate thread that holds until the UI
 * thread blocks. The helpers type into fields and click buttons, then drain the main looper so
 * each click's posted work is done before the assertions. rows reads the table back sorted by
 * name, and stopServer destroys the launcher after each test and before each reopen.
 */
package com.lorvivan.exportit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorvivan.exportit.R;

import java.util.ArrayList;
import java.util.List;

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
public class ConfigUsersTest {

    /**
     * Kept so stopServer can destroy the launcher; null until the first openUsers of a test.
     */
    private ActivityController<eXportitServer> start;
    /**
     * The users dialog opened most recently; every helper below looks up its views here.
     */
    private ConfigUsers users;

    /** From the start: launcher, its Settings button, then the settings menu's users row. */
    private void openUsers() throws InterruptedException {
        // a new start: the process holds no users until the start reads them from the tables
        stopServer();
        ServiceParams.setUserNames(new ArrayList<String>());
        ServiceParams.setUserPswd(new ArrayList<String>());
        ServiceParams.setUserCatg(new ArrayList<String>());
        ServiceParams.setUserPhone(new ArrayList<String>());
        ServiceParams.setUserEmail(new ArrayList<String>());
        ServiceParams.setCategoryNames(new ArrayList<String>());
        ServiceParams.setCategoryCat(new ArrayList<Integer>());
        // Collects each thread the second executor starts, so the method can join all of them
        // before returning.
        List<Thread> loads = new ArrayList<>();
        // Configure's own tasks are not run (LongOperation walks the host's /mnt)
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
        // Until the executor is replaced below, every submitted task is dropped, including any
        // queued during the launcher's setup and Configure's opening.
        start = Robolectric.buildActivity(eXportitServer.class).setup();
        start.get().findViewById(R.id.configButton).performClick();
        // Clicking the Settings button shows Configure, taken as the latest shown dialog.
        Configure configure = (Configure) ShadowDialog.getLatestDialog();
        // The users load runs on its own thread and ends only once the UI thread waits (as a slow read would)
        Thread ui = Thread.currentThread();
        // From here each task gets its own thread, which spins until the UI thread leaves RUNNABLE
        // (blocked, waiting or sleeping) and only then runs the task. In this flow that happens
        // when the UI thread reaches the joins below, so the dialog is built before its data
        // arrives.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Thread load = new Thread(() -> {
                while (ui.getState() == Thread.State.RUNNABLE) Thread.yield();
                r.run();
            });
            loads.add(load);
            load.start();
        });
        // TitleMenu0 opens the settings menu; item position 1 of its list is the users row.
        configure.findViewById(R.id.TitleMenu0).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menulist)).performItemClick(null, 1, 0);
        // The dialog shown by the item click; the cast fails the test if a different dialog was
        // shown.
        users = (ConfigUsers) ShadowDialog.getLatestDialog();
        // Joining blocks the UI thread, which is the very signal the load threads wait for.
        for (Thread load : loads) load.join();
        // Runs what the finished loads posted back to the main looper, such as filling the fields
        // and category boxes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Also called first in openUsers, so a reopen destroys the earlier launcher before building
     * another; the null check covers the first call.
     */
    @After
    public void stopServer() {
        if (start != null) start.destroy(); // frees the HTTP port
    }

    private void type(int id, String text) {
        ((TextView) users.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) users.findViewById(id)).getText().toString();
    }

    /**
     * Returns the checkbox in column 0 of row i of the category table; rows follow the dialog's
     * category order, so index 2 is the third category.
     */
    private CheckBox category(int i) {
        return (CheckBox) ((TableRow) ((TableLayout) users.findViewById(R.id.CategoryList)).getChildAt(i)).getChildAt(0);
    }

    /**
     * Idling after the click lets any message the click posts run before the caller asserts.
     */
    private void click(int id) {
        users.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts the same value in both password fields, ticks one category box and adds the user; the
     * status line must then read "User <name> added".
     */
    private void add(String name, String password, int cat) {
        type(R.id.spinnerUserName, name);
        type(R.id.EditText_Pwd1, password);
        type(R.id.EditText_Pwd2, password);
        category(cat).performClick();
        click(R.id.adduser);
        assertEquals("User " + name + " added", text(R.id.TextView_PwdProblem));
    }

    /**
     * Lists the stored users as "name:categories", sorted by name and joined by spaces, e.g.
     * "alice:0 bob:2".
     */
    private String rows(SQLiteDatabase db) {
        StringBuilder s = new StringBuilder();
        try (Cursor c = db.rawQuery("SELECT userName, userPswd, userCategories FROM users ORDER BY userName", null)) {
            while (c.moveToNext()) {
                // Each test password is "pw-" plus the name, so equality here would mean the
                // column holds the password as typed.
                assertNotEquals("stored in clear", "pw-" + c.getString(0), c.getString(1));
                s.append(c.getString(0)).append(':').append(c.getString(2)).append(' ');
            }
        }
        return s.toString().trim();
    }

    @Test
    public void addedUsersAreSavedReadBackAndDeleted() throws InterruptedException {
        openUsers();
        // Three category rows exist before any user is added; the add calls below tick indices 0
        // and 2 of them.
        assertEquals(3, ((TableLayout) users.findViewById(R.id.CategoryList)).getChildCount());
        add("alice", "pw-alice", 0);
        add("bob", "pw-bob", 2);
        // Saving writes the users table; after closing, both users remain in ServiceParams' lists.
        click(R.id.saveusers);
        assertEquals("alice:0 bob:2", rows(ServiceParams.getDbW()));
        click(R.id.closeusers);
        assertEquals(2, ServiceParams.getUserNames().size());

        // Reopening empties the shared lists first, so the names, passwords and boxes checked
        // below must come back from what was saved.
        openUsers();
        AutoCompleteTextView name = (AutoCompleteTextView) users.findViewById(R.id.spinnerUserName);
        assertEquals("alice", name.getAdapter().getItem(0));
        assertEquals("bob", name.getAdapter().getItem(1));
        type(R.id.spinnerUserName, "alice");
        assertEquals("pw-alice", text(R.id.EditText_Pwd1));
        assertTrue(category(0).isChecked());
        assertEquals(users.getContext().getString(R.string.ConfigUsersErrorText1), text(R.id.TextView_PwdProblem));
        type(R.id.spinnerUserName, "bob");
        assertEquals("pw-bob", text(R.id.EditText_Pwd1));
        // modified after alice was looked up: bob keeps his own categories, and the answers name him
        click(R.id.moduser);
        assertEquals("User bob modified", text(R.id.TextView_PwdProblem));
        // Index 1 is bob because the adds kept the order alice, bob; his category string stays "2"
        // through the modify.
        assertEquals("2", ServiceParams.getUserCatg().get(1));
        type(R.id.spinnerUserName, "bob");
        // Deleting bob leaves only alice, both in the table after saving and in the in-memory
        // password list.
        click(R.id.deluser);
        assertEquals("User bob deleted", text(R.id.TextView_PwdProblem));
        click(R.id.saveusers);
        assertEquals("alice:0", rows(ServiceParams.getDbW()));
        assertEquals("[pw-alice]", ServiceParams.getUserPswd().toString());
    }

    @Test
    public void aStoredPasswordThatDoesNotDecryptIsNotThePreviousUsers() throws Exception {
        // Seeds the users table before the launcher reads it: alice with a password encrypted by
        // SimpleCrypto, and carol with a string that is not an encrypted value.
        SQLiteDatabase db = new exportitDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
        exportitDB.addUser(db, "alice", SimpleCrypto.encrypt("PLACEHOLDER_CRYPTO_KEY", "pw-alice"), "0", "", "");
        exportitDB.addUser(db, "carol", "not-a-stored-password", "1", "", "");
        openUsers();
        type(R.id.spinnerUserName, "carol");
        // Carol's undecryptable value must give an empty password field, not a password left over
        // from another user.
        assertEquals("", text(R.id.EditText_Pwd1));
    }

    /** Adds (or, with button deluser, deletes) a category of the user's own. */
    private void category(String name, int button) {
        ((Switch) users.findViewById(R.id.userSwitch)).setChecked(true);
        // The switch is on only for this one click, so any add that follows acts on users again.
        type(R.id.spinner_CatName, name);
        click(button);
        ((Switch) users.findViewById(R.id.userSwitch)).setChecked(false);
    }

    @Test
    public void aUsersCategoriesFollowADeletedCategoryAndAnUncheckedBox() throws InterruptedException {
        openUsers();
        // Club and Team join the three categories as rows 3 and 4, and dave is added with box 4,
        // which is Team.
        category("Club", R.id.adduser);
        category("Team", R.id.adduser);
        add("dave", "pw-dave", 4);
        // Deleting Club at row 3 moves Team down to row 3, and dave's stored index must follow,
        // from "4" to "3".
        category("Club", R.id.deluser);
        assertEquals("Team", ((TextView) ((TableRow) ((TableLayout) users.findViewById(R.id.CategoryList)).getChildAt(3)).getChildAt(1)).getText().toString());
        assertEquals("3", ServiceParams.getUserCatg().get(ServiceParams.getUserNames().indexOf("dave"))); // still Team, now at 3

        // Looking dave up checks box 3; ticking 0 and unticking 3 leaves only category 0, which
        // the saved row shows as "dave:0".
        type(R.id.spinnerUserName, "dave");
        assertTrue(category(3).isChecked());
        category(0).performClick();
        category(3).performClick(); // unchecked: dave leaves Team
        click(R.id.moduser);
        click(R.id.saveusers);
        assertEquals("dave:0", rows(ServiceParams.getDbW()));
    }
}
