/*
 * Runs the certificate command end to end under Robolectric: seeded settings, the server launcher,
 * the client start, the media list's menu and then the service that command starts. One test
 * starts pebble as a child process with a self-signed TLS certificate made on the spot and free
 * loopback ports, and makes the JVM's default HTTPS factory trust that certificate. The other test
 * points the command at a port nobody listens on. runCommand waits until the service stops itself
 * and then destroys it. The tests then read the status text, the files written and the
 * sitecertificate table.
 */
package com.lorvivan.exportit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvivan.exportit.R;

import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The certificate command against Debian's ACME test server pebble (/usr/bin/pebble), started
 * here on loopback with a TLS key made here; its http-01 requests for "localhost" reach the
 * server's HTTP server, which answers from GetCertificateForDomain.challengeTokens. The command
 * runs from the media list's menu, with the domain and the ACME server from the stored settings.
 */
@RunWith(RobolectricTestRunner.class)
public class GetCertificateForDomainTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Binds port 0 so the system picks a free port, closes it at once and returns the number for a
     * server started later.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** The media list from the client start, which loads the stored settings. */
    private ListItems openList() throws Exception {
        // Setting up the client start loads the settings and starts ListItems. Robolectric only
        // records that intent, so the loop polls for it up to 100 times, 50 ms apart, idling the
        // main looper each time.
        Robolectric.buildActivity(eXportitClient.class).setup();
        Intent open = null;
        for (int i = 0; i < 100 && (open = shadowOf(app).getNextStartedActivity()) == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The recorded intent is used to build and set up the list activity by hand.
        return Robolectric.buildActivity(ListItems.class, open).setup().get();
    }

    /** The list's menu row "Generate certificates": runs the service it starts to its end, returned stopped. */
    private GetCertificateForDomain runCommand(ListItems list) throws Exception {
        // Clearing earlier started services makes getNextStartedService return the one the menu
        // click starts.
        shadowOf(app).clearStartedServices();
        list.findViewById(R.id.menuButton).performClick();
        // The menu row is found by view id 2 in the list's static menu dialog.
        ListItems.menuDialog.findViewById(2).performClick();
        ServiceController<GetCertificateForDomain> controller = Robolectric.buildService(GetCertificateForDomain.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Polls up to 900 times, 100 ms apart (90 seconds), for the service to stop itself.
        for (int i = 0; i < 900 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            Thread.sleep(100);
        }
        assertTrue("job still running", shadowOf(controller.get()).isStoppedBySelf());
        // Destroying and then idling delivers what the service posted to the UI, such as the
        // status text the tests read.
        controller.destroy();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void certificateForLocalhostFromPebble() throws Exception {
        File dir = Files.createTempDirectory("pebble").toFile();
        // A 2048-bit RSA key pair for pebble's own HTTPS listener, separate from any key the
        // command makes.
        KeyPair tlsKeys = org.shredzone.acme4j.util.KeyPairUtils.createKeyPair(2048);
        X500Name name = new X500Name("CN=localhost");
        // Self-signed: issuer and subject are both CN=localhost, valid from one hour ago (3600000
        // ms) to one day ahead (86400000 ms).
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(System.currentTimeMillis() - 3600000), new Date(System.currentTimeMillis() + 86400000), name, tlsKeys.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                new GeneralName(GeneralName.dNSName, "localhost"), new GeneralName(GeneralName.iPAddress, "127.0.0.1")}));
        X509Certificate tlsCert = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(tlsKeys.getPrivate())));
        Files.write(new File(dir, "cert.pem").toPath(), GetCertificateForDomain.toPem(tlsCert).getBytes(StandardCharsets.US_ASCII));
        try (FileWriter fw = new FileWriter(new File(dir, "key.pem"))) {
            org.shredzone.acme4j.util.KeyPairUtils.writeKeyPair(tlsKeys, fw);
        }
        int acmePort = freePort();
        int httpPort = freePort();
        // pebble's config puts ACME on acmePort, disables management with an empty address and
        // names the TLS files above. Its httpPort, where it sends http-01 checks, is set to the
        // port the server's HTTP server is seeded with.
        String config = "{\"pebble\": {\"listenAddress\": \"127.0.0.1:" + acmePort + "\", \"managementListenAddress\": \"\","
                + " \"certificate\": \"" + dir + "/cert.pem\", \"privateKey\": \"" + dir + "/key.pem\","
                + " \"httpPort\": " + httpPort + ", \"tlsPort\": " + freePort() + ", \"ocspResponderURL\": \"\","
                + " \"externalAccountBindingRequired\": false}}";
        Files.write(new File(dir, "pebble.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
        ProcessBuilder pb = new ProcessBuilder("/usr/bin/pebble", "-config", dir + "/pebble.json")
                .redirectErrorStream(true).redirectOutput(new File(dir, "pebble.log"));
        // These pebble settings turn off its validation delays and its random bad-nonce
        // rejections, so the run is quick and repeatable.
        pb.environment().put("PEBBLE_VA_NOSLEEP", "1");
        pb.environment().put("PEBBLE_WFE_NONCEREJECT", "0");
        Process pebble = pb.start();
        ActivityController<eXportitServer> server = null;
        try {
            // Waits up to 10 seconds for pebble to accept connections on its ACME port.
            for (int i = 0; i < 100; i++) {
                try (Socket s = new Socket("127.0.0.1", acmePort)) {
                    break;
                } catch (java.io.IOException notYet) {
                    Thread.sleep(100);
                }
            }
            // An in-memory trust store holding only the pebble certificate. It is installed as the
            // default socket factory for every HttpsURLConnection in this JVM.
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("pebble", tlsCert);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

            try (SQLiteDatabase db = new exportitDB(app).getWritableDatabase()) {
                // The server's HTTP port is the one pebble sends http-01 requests to;
                // publicDNSname is the domain to certify and AcmeServer the directory URL.
                exportitDB.addParm(db, "port", String.valueOf(httpPort));
                exportitDB.addParm(db, "publicDNSname", "localhost");
                exportitDB.addParm(db, "AcmeServer", "https://localhost:" + acmePort + "/dir");
            }
            server = Robolectric.buildActivity(eXportitServer.class).setup(); // its HTTP server answers the challenge
            ListItems list = openList();
            GetCertificateForDomain service = runCommand(list);

            // pebble's log is used as the failure message, so a failed run shows what the ACME
            // server saw.
            String log = new String(Files.readAllBytes(new File(dir, "pebble.log").toPath()), StandardCharsets.UTF_8);
            assertEquals(log, list.getString(R.string.certificate_obtained), ListItems.statusText.getText().toString());
            // The files land in the service's export directory plus its saved-files directory, and
            // each must exist and be non-empty.
            String saved = service.exportDir + service.savedFilesDir;
            for (String f : new String[] {"/domain-cert.pem", "/intermed-cert.pem", "/domain-chain.crt", "/domain.csr", "/domain.key"}) {
                assertTrue(f, new File(saved + f).length() > 0);
            }
            // the account key stays in the app's own files
            assertTrue(new File(app.getFilesDir(), "account.key").length() > 0);
            assertFalse(new File(saved + "/account.key").exists());
            // Exactly one sitecertificate row, with id 0, for "localhost".
            try (Cursor c = ServiceParams.getDbW().rawQuery("SELECT sitecertificate_id, sitecertificateIpAddr FROM sitecertificate", null)) {
                assertTrue(c.moveToNext());
                assertEquals(0, c.getInt(0));
                assertEquals("localhost", c.getString(1));
                assertEquals(1, c.getCount());
            }
        } finally {
            if (server != null) server.destroy();
            // Destroyed in finally so no pebble process outlives the test.
            pebble.destroy();
        }
    }

    @Test
    public void failureIsShownWhenNoAcmeServerAnswers() throws Exception {
        try (SQLiteDatabase db = new exportitDB(app).getWritableDatabase()) {
            exportitDB.addParm(db, "publicDNSname", "localhost");
            // A free port that nobody listens on, so the command's first request to the ACME
            // server fails.
            exportitDB.addParm(db, "AcmeServer", "https://localhost:" + freePort() + "/dir");
        }
        ListItems list = openList();
        runCommand(list);
        String shown = ListItems.statusText.getText().toString();
        // Formatting the failure string with an empty argument gives its fixed prefix; the shown
        // text must start with that prefix and carry more after it.
        String failed = list.getString(R.string.certificate_failed, "");
        assertTrue(shown, shown.startsWith(failed) && shown.length() > failed.length());
    }
}
