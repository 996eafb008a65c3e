/*
 * Drives Configure's menu under Robolectric to check database backup and restore. A backup written
 * by the SaveDB service and read back by RestoreDB must return settings, users, categories,
 * comments, media and external rows exactly. Rows deleted before a later backup must not come back
 * when that backup is restored. A missing or edited backup file must be refused, with the settings
 * left as they were. Configure's AsyncTasks are captured in tasks instead of being run, so each
 * test chooses which one to run, and when, on a real thread. stored() renders the checked tables
 * into one string that is compared before and after.
 */
package com.lorvivan.exportit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivan.exportit.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    /**
     * Used both to encrypt the seeded passwords and to decrypt them in stored(), so the same key
     * must serve both.
     */
    private static final String KEY = "PLACEHOLDER_CRYPTO_KEY";
    /**
     * Positions of the backup and restore entries in the list opened by Configure's title menu.
     */
    private static final int BACKUP_ROW = 2, RESTORE_ROW = 3;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /** Configure's background tasks: getDbParms (run here), LongOperation (not run: it walks /mnt), then a restore's getDbParms. */
    private final List<Runnable> tasks = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<eXportitServer> start;
    private Configure configure;
    private SQLiteDatabase db;

    /** From the start: the launcher, the stored settings with the backup file's place, then its Settings button. */
    private void openSettings(String backupFileName) throws InterruptedException {
        // The executor only records tasks, so nothing Configure starts runs until run() is called
        // on it.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        start = Robolectric.buildActivity(eXportitServer.class).setup();
        db = ServiceParams.getDbW();
        exportitDB.addParm(db, "servername", "Attic");
        exportitDB.addParm(db, "port", "8300");
        exportitDB.addParm(db, "HomePage", "/sdcard/www/index.html");
        // The backup file resolves to BackupFS/BackupDir/BackupFileName, for example the temporary
        // root, then exportit/test.bup; these are stored before Configure opens so its first
        // getDbParms reads them.
        exportitDB.addParm(db, "BackupFS", folder.getRoot().getPath());
        exportitDB.addParm(db, "BackupDir", "exportit");
        exportitDB.addParm(db, "BackupFileName", backupFileName);
        start.get().findViewById(R.id.configButton).performClick();
        configure = (Configure) ShadowDialog.getLatestDialog();
        // The first captured task is getDbParms, which fills Configure from the parameters stored
        // above.
        run(tasks.get(0));
    }

    @After
    public void stopServer() {
        if (start != null) start.destroy(); // frees the HTTP port
    }

    /**
     * Runs the task on a real thread and waits for it, then idles the main looper so any results
     * it posted are applied.
     */
    private void run(Runnable getDbParms) throws InterruptedException {
        Thread task = new Thread(getDbParms);
        task.start();
        task.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a row of Configure's menu, runs the service it starts and gives the answer Configure shows. */
    private String answer(int menuRow, Class<? extends Service> service) throws InterruptedException {
        // The toast count is recorded first, so the wait below ends only on a toast shown after
        // this click.
        int shown = ShadowToast.shownToastCount();
        configure.findViewById(R.id.TitleMenu0).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menulist)).performItemClick(null, menuRow, 0);
        Intent intent;
        // Skips other started services, such as the launcher's own, until one of the requested
        // class appears; if the queue runs out, the null intent throws.
        do intent = shadowOf(app).getNextStartedService();
        while (!intent.getComponent().getClassName().equals(service.getName()));
        // startCommand is called with flags 0 and start id 1, as a first start would be.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        // Waits up to 200 × 50 ms = 10 s; if no new toast appears, the earlier toast's text is
        // returned and the caller's assertion compares against it.
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() == shown; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** What a backup must give back: the settings set above, users (passwords in clear), categories, media and external rows. */
    private String stored() throws Exception {
        StringBuilder s = new StringBuilder();
        // Only these parameters are compared, ordered by name for a stable result; the other
        // tables are read in the order SQLite returns them.
        String[] queries = {"SELECT parmName, parmValue FROM parms WHERE parmName IN ('servername', 'port', 'HomePage', 'ClubMessage') ORDER BY parmName",
            "SELECT * FROM categories", "SELECT * FROM comments", "SELECT * FROM video", "SELECT * FROM audio",
            "SELECT * FROM externalvideo", "SELECT * FROM externalaudio", "SELECT * FROM externalebook"};
        for (String query : queries) {
            try (Cursor c = db.rawQuery(query, null)) {
                while (c.moveToNext()) {
                    // Columns are separated by '|', and a null column is appended as the text
                    // null.
                    for (int i = 0; i < c.getColumnCount(); i++) s.append(c.getString(i)).append('|');
                    s.append('\n');
                }
            }
        }
        try (Cursor c = db.rawQuery("SELECT userName, userPswd, userCategories, userPhone, userEmail FROM users", null)) {
            while (c.moveToNext()) {
                // The password is compared in clear text, so the check does not depend on the
                // stored ciphertext.
                s.append(c.getString(0)).append('|').append(SimpleCrypto.decrypt(KEY, c.getString(1)));
                s.append('|').append(c.getString(2)).append('|').append(c.getString(3)).append('|').append(c.getString(4)).append('\n');
            }
        }
        return s.toString();
    }

    private String text(int id) {
        return ((TextView) configure.findViewById(id)).getText().toString();
    }

    @Test
    public void aBackupRestoredAfterChangesGivesEverythingBack() throws Exception {
        openSettings("test.bup");
        // Seeds every table stored() reads: a comment with CRLF inside and a parameter value
        // holding ':' and '=' check that such text survives the backup file's line format.
        exportitDB.addUser(db, "alice", SimpleCrypto.encrypt(KEY, "pw-alice"), "0", "alice@example.org", "0611");
        exportitDB.addUser(db, "bob", SimpleCrypto.encrypt(KEY, "pw-bob"), "0,2", "bob@example.org", "0622");
        exportitDB.addCategory(db, 3, "Club");
        exportitDB.addParm(db, "ClubMessage", "club: a=b");
        exportitDB.insertComment(db, 1, "Nice\r\nclip", 1, "video", "clip.mp4", "alice", "2026-12-01", "10:00", "en");
        String clip = folder.newFile("clip.mp4").getPath(), song = folder.newFile("song.mp3").getPath();
        exportitDB.addVideo(db, new Listelement("video-item-1", "Clip", clip, "http://127.0.0.1:8300/clip.mp4", "1000", 1, true));
        exportitDB.addAudio(db, new Listelement("audio-item-1", "Song", song, "http://127.0.0.1:8300/song.mp3", "2000", 2, false));
        exportitDB.addExternalVideo(db, 1, "Talk", "http://127.0.0.1:9/talk.mp4", "video/mp4", "", 1234, 0, 0);
        exportitDB.addExternalAudio(db, 1, "Radio", "http://127.0.0.1:9/radio.mp3", "audio/mpeg", "", 567, 1, 1);
        exportitDB.addExternalEbook(db, 1, "Book", "http://127.0.0.1:9/book.epub", "application/epub+zip", "", 89, 2, 1);
        // Snapshot of the seeded state that the restore must reproduce exactly.
        String before = stored();

        assertEquals(app.getString(R.string.backup_db_ok), answer(BACKUP_ROW, SaveDB.class));
        assertTrue(new File(folder.getRoot(), "exportit/test.bup").isFile());

        exportitDB.addParm(db, "servername", "Cellar");
        ((TextView) configure.findViewById(R.id.editServerName)).setText("Cellar");
        // Changes after the backup: a parameter is renamed and one cleared, every checked table is
        // emptied, and new rows are added, so the restore must both replace rows and remove the
        // extra ones.
        exportitDB.addParm(db, "HomePage", "");
        for (String table : new String[] {"users", "categories", "comments", "video", "audio", "externalvideo", "externalaudio", "externalebook"}) {
            db.delete(table, null, null);
        }
        exportitDB.addUser(db, "mallory", SimpleCrypto.encrypt(KEY, "pw-mallory"), "1", "", "");
        exportitDB.addExternalEbook(db, 1, "Other", "http://127.0.0.1:9/other.epub", "application/epub+zip", "", 1, 0, 1);
        assertNotEquals(before, stored());

        assertEquals(app.getString(R.string.restore_db_ok), answer(RESTORE_ROW, RestoreDB.class));
        assertEquals(before, stored());
        // the users ConfigUsers then shows are the restored ones
        assertEquals(List.of("alice", "bob"), ServiceParams.getUserNames());
        // the restored settings are read back and shown (getDbParms, then 3613)
        run(tasks.get(tasks.size() - 1));
        // The name read back from the restored parameters replaces the Cellar typed earlier.
        assertEquals("Attic", text(R.id.editServerName));
    }

    @Test
    public void usersAndCertificatesDeletedSinceABackupAreNotWrittenAgain() throws Exception {
        openSettings("test.bup");
        exportitDB.addUser(db, "alice", SimpleCrypto.encrypt(KEY, "pw-alice"), "0", "", "");
        exportitDB.insertSiteCertificate(db, 0, "2026-12-01", "localhost");
        assertEquals(app.getString(R.string.backup_db_ok), answer(BACKUP_ROW, SaveDB.class));
        db.delete("users", null, null);
        db.delete("sitecertificate", null, null);
        // The second backup is written after the deletions to the same file name, so restoring it
        // must leave both tables empty.
        assertEquals(app.getString(R.string.backup_db_ok), answer(BACKUP_ROW, SaveDB.class));
        assertEquals(app.getString(R.string.restore_db_ok), answer(RESTORE_ROW, RestoreDB.class));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "users"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "sitecertificate"));
    }

    @Test
    public void restoringAMissingOrABadFileAnswersNotRestoredAndKeepsTheSettings() throws Exception {
        openSettings("missing.bup");
        // With no file at the configured place, the restore is refused and the stored server name
        // stays Attic.
        assertEquals(app.getString(R.string.restore_db_not_ok), answer(RESTORE_ROW, RestoreDB.class));
        try (Cursor c = db.rawQuery("SELECT parmValue FROM parms WHERE parmName = 'servername'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Attic", c.getString(0));
        }
        // a backup whose first category id was edited into no number
        assertEquals(app.getString(R.string.backup_db_ok), answer(BACKUP_ROW, SaveDB.class));
        File file = new File(folder.getRoot(), "exportit/missing.bup");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The edit relies on the backup writing a <categories> line followed by CRLF and rows
        // whose first field, the id, is 0, ended by '|'.
        Files.write(file.toPath(), text.replace("<categories>\r\n0|", "<categories>\r\nx|").getBytes(StandardCharsets.UTF_8));
        // The name is changed after the backup, so still finding Cellar shows the refused restore
        // left the parameters table untouched.
        exportitDB.addParm(db, "servername", "Cellar");
        assertEquals(app.getString(R.string.restore_db_not_ok), answer(RESTORE_ROW, RestoreDB.class));
        try (Cursor c = db.rawQuery("SELECT parmValue FROM parms WHERE parmName = 'servername'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Cellar", c.getString(0));
        }
    }
}
