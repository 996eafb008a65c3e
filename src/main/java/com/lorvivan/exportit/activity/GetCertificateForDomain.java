package com.lorvivan.exportit.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import androidx.appcompat.widget.k_2;
import androidx.appcompat.widget.u0_2;
import androidx.lifecycle.o;

import app.AppConfig;
import app.DatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import n1.a0_2;

import w7.h_2;
import w7.i_2;
import w7.j_2;
import w7.m_2;
import w7.n_2;
import w7.p_2;
import w7.q_2;
import w7.r_2;
import w7.u_2;
import w7.x_2;
import w7.z_2;

public class GetCertificateForDomain extends Service {
    public Context appContext;
    public final Messenger localMessenger = new Messenger(new MessageHandler());
    public static Messenger clientMessenger;
    /**
     * Because the queue is unbounded, tasks beyond the two core threads wait in the queue instead
     * of starting extra threads.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 5, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Only 1 and 2 select a challenge. Any other value leaves the challenge null, and
     * validateAuthorization then throws "No challenge found".
     */
    public static final int challengeType = 1; // Challenge type to be used, 1 = http-01, 2 = dns-01


    public static File accountKeyFile = null; //accountPubKeyFile
    public static File domainKeyFile = null; //domainKeyPairFile
    public static File csrFile = null;
    public static File chainFile = null;
    public static File certFile = null;
    public static File intermediateFile = null;
    public static File rootFile = null;



    public static String domain = "";
    public static String accountName = "";
    public static String organization = "";
    public static String country = "";

    public static String certificateFolder = "SiteCertificates";

    /**
     * The value uses the same year plus day-of-year layout that obtainCertificate writes with the
     * "yyyyDDD" pattern.
     */
    public static String certificateDate = "2023001";
    /**
     * This list runs parallel to certificateDates: entry d of each belongs to the same
     * certificate.
     */
    public static ArrayList<String> domainNames = new ArrayList<>();
    public static ArrayList<String> certificateDates = new ArrayList<>();

    public static SQLiteDatabase database = null;
    public static DatabaseHelper databaseHelper = null;

    public static boolean databaseReady = false;

    public static String certificateName = "";

    /**
     * Every name starts with "/" so that it can be appended directly to exportDir + savedFilesDir.
     */
    public static final String csrFileName = "/domain.csr";
    public static final String chainFileName = "/domain-chain.crt";
    /**
     * This has the same value as chainFileName, and obtainCertificate builds the chain paths from
     * this constant.
     */
    public static final String chainFileSuffix = "/domain-chain.crt";
    public static final String certFileName = "/domain-cert.pem";
    public static final String intermediateFileName = "/intermed-cert.pem";
    public static final String rootFileName = "/root-cert.pem";

    public String exportDir = "/mnt/sdcard/exportit";
    public String savedFilesDir = "/saved_files";

    public static String sanitizedDomain = "";

    public static boolean updateNeeded = false;
    public static boolean isNewDomain = true;
    public static boolean reloadRequired = false;
    public static boolean orderValid = false;

    public AppConfig settings = null;

    public GetCertificateForDomain()
    {
    }

    /**
     * Returns at once for an authorization that is already valid. Otherwise it picks the challenge
     * matching challengeType, triggers it unless it is already valid, and polls its status. Every
     * failure path throws z7.a_2.
     */
    public static void validateAuthorization(j_2 authorization) throws z7.a_2
    {
        z_2 status = authorization.b().a("status").c();

        if (status == z_2.VALID) {
            return;
        }
        x7.e_2 challenge;

        switch (challengeType) {
            case 1: challenge = (x7.c_2) a0_2.D(authorization.e().stream().filter(new w7.d(x7.c_2.class, 0)).map(new w7.e_2(0, x7.c_2.class)).reduce(new w7.f_2(x7.c_2.class, 0)));
                break;
            case 2: challenge = (x7.b_2) a0_2.D(authorization.e().stream().filter(new w7.g_2(0, "dns-01")).reduce(new w7.f_2("dns-01", 1)));
                break;
            default: challenge = null;
                break;
        }

        if (challenge == null)
        {
            switch (challengeType) {
                case 1: throw new z7.a_2("Found no http-01 challenge, don't know what to do...");
                case 2: throw new z7.a_2("Found no dns-01 challenge, don't know what to do...");
            }
        }

        else

        {
            // The domain name the challenge is valid for
            authorization.f().a();

            switch (challengeType) {
                case 1: {
                    String token = ((x7.c_2)challenge).h();

                    String content = challenge.g();
                }
                break;

                case 2: {
                    String token = challenge.g();

                    byte[] digest;
                    try {
                        // SHA-256 always yields 32 bytes, whatever the length of the token.
                        MessageDigest md = MessageDigest.getInstance("SHA-256");
                        md.update(token.getBytes(StandardCharsets.UTF_8));
                        digest = md.digest();
                    } catch (NoSuchAlgorithmException ex) {
                        throw new h1.c_2("Could not compute hash", ex);
                    }

                    String challengeAnswer = b8.a_2.f.encodeToString(digest);
                }
                break;
            }
        }

        if (challenge == null) {
            throw new z7.a_2("No challenge found");
        }

        // If the challenge is already verified, there's no need to execute it again
        if (challenge.f() == z_2.VALID) {
            return;
        }

        // Now trigger the challenge.
        y7.a_2 conn = challenge.a().a.a();
        try {
            m_2 login = challenge.a();
            y7.b_2 connection = (y7.b_2) conn;
            connection.F(challenge.s, new o(1), login.a, login.d, login.b, "application/json");
            challenge.c(connection.v());
        } finally {
            // Closing the connection releases it
            if (conn != null) {
                ((y7.b_2) conn).s = null;
            }
        }

        // Poll for the challenge to complete.
        int attempts = 10;
        try {
            while (challenge.f() != z_2.VALID && attempts-- > 0) {
                // Did the authorization fail?
                if (challenge.f() == z_2.INVALID) {
                    // On failure the error is only logged, and the exception thrown carries a
                    // fixed message.
                    u_2 error = (u_2) a0_2.D(
                            challenge.b().a("error").f(new w7.e_2(3, challenge)));
                    Log.v("eXport-it GetCertif", "Challenge has failed, reason: " + error);
                    throw new z7.a_2("Challenge failed... Giving up.");
                }

                // Wait for a few seconds
                Thread.sleep(3000);

                // Then update the status
                challenge.d();
            }
        } catch (InterruptedException interruptedException) {
            Log.v("eXport-it GetCertif", "interrupted " + interruptedException);
            Thread.currentThread().interrupt();
        }

        // All reattempts are used up and there is still no valid authorization?
        if (challenge.f() != z_2.VALID) {
            throw new z7.a_2("Failed to pass the challenge for domain "
                    + authorization.f().a()
                    + ", ... Giving up.");
        }

    }

    /**
     * accountKeyFile and domainKeyFile must be set before the call, as must sanitizedDomain,
     * because they are dereferenced or built into paths. Each key pair is generated only when its
     * file is missing and is written back, so later runs reuse the same keys.
     */
    public final void obtainCertificate(ArrayList<String> domains) throws Exception
    {

        // Load or create a account key pair
        KeyPair userKeyPair;
        if (accountKeyFile.exists()) {
            try (FileReader fr = new FileReader(accountKeyFile)) {
                userKeyPair = c8.d.a(fr);
            }
        } else {
            try {
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
                // 2048-bit RSA is used for both the account key and the domain key.
                keyPairGenerator.initialize(2048);
                userKeyPair = keyPairGenerator.generateKeyPair();
            } catch (NoSuchAlgorithmException ex) {
                throw new IllegalStateException(ex);
            }
            try (FileWriter fw = new FileWriter(accountKeyFile)) {
                c8.d.b(userKeyPair, fw);
            }
        }

        // Load or create account
        x_2 session = new x_2();
        w7.a_2 account;
        if (userKeyPair != null) {
            // connect to the CA
            session.b();

            // Get the Terms of Service URI,
            URI tos = (URI) a0_2.D(session.b.get().a.a("termsOfService").f(new n_2(0)));

            List<String> contact = new ArrayList<>();


                // Agreement is sent as true on every account request. The contact list stays
                // empty, so no contact claim is added.
                Boolean termsOfServiceAgreed = true;

                // Create a new user with the given terms of service and the given contact information.
                y7.a_2 conn = session.a();
                try {
                    URL newAccountUrl = session.c(y7.d.NEW_ACCOUNT);

                    // Basic request
                    o requestJSON = new o(1);

                    Map claims = requestJSON.b;

                    if (!contact.isEmpty()) {
                        claims.put("contact", contact);
                    }
                    if (termsOfServiceAgreed != null) {
                        claims.put("termsOfServiceAgreed", termsOfServiceAgreed);
                    }

                    // Send request and retrieve URL location of account
                    y7.b_2 connection = (y7.b_2) conn;
                    connection.F(newAccountUrl, requestJSON, session, userKeyPair, null, "application/json");
                    connection.c();
                    // The account URL comes only from the Location header, and a response without
                    // one aborts the whole run.
                    String location = connection.s.getHeaderField("Location");
                    URL accountLocationUrl = location == null ? null : connection.z(location);
                    if (accountLocationUrl == null) {
                        throw new h1.c_2("Server did not provide an account location");
                    }

                    // Create local domain handler for the new account
                    account = new m_2(accountLocationUrl, userKeyPair, session).c;
                    account.c(connection.v());
                } finally {
                    if (conn != null) {
                        ((y7.b_2) conn).s = null;
                    }
                }

        } else {
            Log.v("eXport-it GetCertif", "UserKeyPair is NULL !!!");
            return;
        }

        // Load or create a domain key pair
        KeyPair domainKeyPair;
        if (domainKeyFile.exists()) {
            try (FileReader fr = new FileReader(domainKeyFile)) {
                domainKeyPair = c8.d.a(fr);
            }
        } else {
            try {
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
                keyPairGenerator.initialize(2048);
                domainKeyPair = keyPairGenerator.generateKeyPair();
            } catch (NoSuchAlgorithmException ex) {
                throw new IllegalStateException(ex);
            }
            try (FileWriter fw = new FileWriter(domainKeyFile)) {
                c8.d.b(domainKeyPair, fw);
            }
        }

        // Order the certificate
        if (domainKeyPair != null) {

            // The extension of certificateName is replaced by "-" + sanitizedDomain + ".crt", so
            // "site.pem" becomes "site-example_org.crt". A name with no dot after its first
            // character is left as it is.
            int pos = certificateName.lastIndexOf(".");
            if (pos > 0) {
                certificateName = certificateName.substring(0,pos);
                certificateName = certificateName + "-";
                certificateName = certificateName + sanitizedDomain + ".crt";
            }

            // Per-domain names are built as exportDir + savedFilesDir + base + "-" +
            // sanitizedDomain + extension. For sanitizedDomain "example_org", this CSR becomes
            // /mnt/sdcard/exportit/saved_files/domain-example_org.csr.
            pos = csrFileName.lastIndexOf(".");
            if (pos > 0) {
                String csrFileNameBase = csrFileName.substring(0,pos);
                String csrFileFullPath = exportDir + savedFilesDir;
                csrFileFullPath = csrFileFullPath + csrFileNameBase;
                csrFileFullPath = csrFileFullPath + "-";
                csrFileFullPath = csrFileFullPath + sanitizedDomain + ".csr";
                csrFile = new File(csrFileFullPath);
            }

            pos = chainFileSuffix.lastIndexOf(".");
            if (pos > 0) {
                String chainFileNameBase = chainFileSuffix.substring(0,pos);
                String chainFileFullPath = exportDir + savedFilesDir;
                chainFileFullPath = chainFileFullPath + chainFileNameBase;
                chainFileFullPath = chainFileFullPath + "-";
                chainFileFullPath = chainFileFullPath + sanitizedDomain + ".crt";
                chainFile = new File(chainFileFullPath);
            }
            // The per-domain copy always gets ".crt", so "/domain-cert.pem" becomes
            // "/domain-cert-example_org.crt". Only the final move restores the ".pem" name.
            pos = certFileName.lastIndexOf(".");
            if (pos > 0) {
                String certFileNameBase = certFileName.substring(0,pos);
                String certFileFullPath = exportDir + savedFilesDir;
                certFileFullPath = certFileFullPath + certFileNameBase;
                certFileFullPath = certFileFullPath + "-";
                certFileFullPath = certFileFullPath + sanitizedDomain + ".crt";
                certFile = new File(certFileFullPath);
            }
            pos = intermediateFileName.lastIndexOf(".");
            if (pos > 0) {
                String intermediateFileNameBase = intermediateFileName.substring(0,pos);
                String intermediateFileFullPath = exportDir + savedFilesDir;
                intermediateFileFullPath = intermediateFileFullPath + intermediateFileNameBase;
                intermediateFileFullPath = intermediateFileFullPath + "-";
                intermediateFileFullPath = intermediateFileFullPath + sanitizedDomain + ".crt";
                intermediateFile = new File(intermediateFileFullPath);
            }
            pos = rootFileName.lastIndexOf(".");
            if (pos > 0) {
                String rootFileNameBase = rootFileName.substring(0, pos);
                String rootFileFullPath = exportDir + savedFilesDir;
                rootFileFullPath = rootFileFullPath + rootFileNameBase;
                rootFileFullPath = rootFileFullPath + "-";
                rootFileFullPath = rootFileFullPath + sanitizedDomain + ".crt";
                rootFile = new File(rootFileFullPath);
            }

            // Builds an order request
            r_2 r = new r_2(account.a());

            // Add the domains
            domains.forEach(new q_2(r));

            // q_2 fills the identifier set from domains. An empty domain list throws here, before
            // any order request is sent.
            Set identifiers = r.b;
            if (identifiers.isEmpty()) {
                throw new IllegalArgumentException("At least one identifer is required");
            }

            // Send the order request and retrieve the URL location of the order
            m_2 login = r.a;
            x_2 orderSession = login.a;
            y7.a_2 orderConn = orderSession.a();
            p_2 order;
            try {
                o orderJSON = new o(1);
                Collection identifierList = (Collection) identifiers.stream().map(new h_2(3)).collect(Collectors.toList());
                orderJSON.b.put("identifiers", identifierList);
                URL newOrderUrl = orderSession.c(y7.d.NEW_ORDER);
                y7.b_2 connection = (y7.b_2) orderConn;
                connection.F(newOrderUrl, orderJSON, login.a, login.d, login.b, "application/json");
                connection.c();
                String location = connection.s.getHeaderField("Location");
                URL orderLocationUrl = location == null ? null : connection.z(location);
                if (orderLocationUrl == null) {
                    throw new h1.c_2("Server did not provide an order location");
                }
                order = new p_2(orderLocationUrl, login);
                order.c(connection.v());
            } finally {
                if (orderConn != null) {
                    ((y7.b_2) orderConn).s = null;
                }
            }

            // Validate every authorization of the order
            m_2 orderLogin = order.a();
            Stream authorizationUrls = a0_2.r(order.b().a("authorizations").a().spliterator()).map(new h_2(1));
            List authorizations = Collections.unmodifiableList((List) authorizationUrls.map(new i_2(orderLogin, 1)).collect(Collectors.toList()));
            // Authorizations are validated one at a time. The first one that fails throws, so the
            // CSR is never sent for a partly validated order.
            for (Object authorization : authorizations) {
                validateAuthorization((j_2) authorization);
            }

            // Create and sign the CSR, or reuse the one already on file
            if (!csrFile.exists()) {
                c8.b_2 csrBuilder = new c8.b_2();
                domains.forEach(new c8.a_2(csrBuilder));
                k_2 subject = csrBuilder.a;
                subject.f(v8.a_2.u, "Example Org");
                subject.f(v8.a_2.t, "FR");
                subject.f(v8.a_2.x, "Sampletown");
                csrBuilder.a(domainKeyPair);
                try (FileWriter fw = new FileWriter(csrFile)) {
                    csrBuilder.b(fw);
                }
                o9.a_2 csr = csrBuilder.d;
                if (csr == null) {
                    throw new IllegalStateException("sign CSR first");
                }
                order.e(csr.a.f());
            } else {
                try {
                    byte[] csrBytes = new byte[(int) csrFile.length()];
                    FileInputStream csrStream = new FileInputStream(csrFile);
                    csrStream.read(csrBytes);
                    order.e(csrBytes);
                    csrStream.close();
                } catch (Exception e) {
                }
            }

            // Check if the order has failed
            try {orderValid = false;
                    int i = 5;
                        while (order.b().a("status").c() != z_2.VALID ) {
                            if (i-- > 0) {
                                if (order.b().a("status").c() == z_2.INVALID) {
                                    Log.v("eXport-it GetCertif", "Order has failed, reason: " + order.g());
                                    throw new z7.a_2("Order failed... Giving up.");
                                }
                                // Wait for a few seconds
                                Thread.sleep(3000);
                                order.d();

                            } else {break;}
                        } if (i > 0){orderValid = true;}
                }
                    catch (InterruptedException interruptedException) {
                        Log.v("eXport-it GetCertif", "interrupted", interruptedException);
                        Thread.currentThread().interrupt();
                    }

                if (orderValid) {

                    Instant expires = (Instant) a0_2.D(order.b().a("expires").f(new n_2(1)));
                    // java.time types are available on Android only from API 26.
                    if (Build.VERSION.SDK_INT >= 26) {
                        a0.e_2.A(LocalDateTime.ofInstant(expires, ZoneOffset.UTC));
                    }

                        // Save the whole certChain as local files
                            if (!chainFile.exists()) {
                                w7.k_2 pemchain = order.f();

                                try {
                                    pemchain.b();
                                } catch (z7.a_2 ex) {
                                    throw new z7.b_2(pemchain, ex);
                                }
                                // The chain is split by position: index 0 goes to certFile, 1 to
                                // intermediateFile and 2 to rootFile, and any further certificates
                                // are not written. A chain with fewer than three entries leaves
                                // rootFile unwritten, which skips the renaming below.
                                List<X509Certificate> Certificates = Collections.unmodifiableList(pemchain.t);

                                try (FileWriter fw = new FileWriter(chainFile)) {
                                    pemchain.c(fw);
                                }

                                    // The pattern is a four-digit year followed by the
                                    // three-digit, zero-padded day of the year. The result always
                                    // has seven digits, so parseInt cannot overflow.
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyDDD");
                                    String today = dateFormat.format(new Date());
                                    int certificateDateNumber = Integer.parseInt(today);
                                    certificateDate = today;

                                    for (int d = 0; d < Certificates.size(); d++) {

                                        Date certStartDate = Certificates.get(d).getNotBefore();
                                        Date certEndDate = Certificates.get(d).getNotAfter();
                                        final String pemCert = toPem(Certificates.get(d));

                                        if (d == 0) {
                                            try (FileWriter fw5 = new FileWriter(certFile)) {
                                                fw5.write(pemCert);
                                            }
                                        } else {
                                            if (d == 1) {
                                                try (FileWriter fw6 = new FileWriter(intermediateFile)) {
                                                    fw6.write(pemCert);
                                                }
                                            } else {
                                                if (d == 2) {
                                                    try (FileWriter fw7 = new FileWriter(rootFile)) {
                                                        fw7.write(pemCert);
                                                    }
                                                }
                                            }
                                        }
                                    }


                                    // Renaming to the fixed names needs java.nio.file, which is
                                    // only available from API 26. The moves replace existing
                                    // files. The first move that throws skips every later one, and
                                    // the error is dropped.
                                    if (rootFile != null) {
                                        if (rootFile.exists()) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                try {

                                                    java.nio.file.Files.move(java.nio.file.FileSystems.getDefault().getPath(csrFile.getCanonicalPath()), java.nio.file.FileSystems.getDefault().getPath(exportDir + savedFilesDir + csrFileName), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

                                                    java.nio.file.Files.move(java.nio.file.FileSystems.getDefault().getPath(chainFile.getCanonicalPath()), java.nio.file.FileSystems.getDefault().getPath(exportDir + savedFilesDir + chainFileSuffix), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

                                                    java.nio.file.Files.move(java.nio.file.FileSystems.getDefault().getPath(certFile.getCanonicalPath()), java.nio.file.FileSystems.getDefault().getPath(exportDir + savedFilesDir + certFileName), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

                                                    java.nio.file.Files.move(java.nio.file.FileSystems.getDefault().getPath(intermediateFile.getCanonicalPath()), java.nio.file.FileSystems.getDefault().getPath(exportDir + savedFilesDir + intermediateFileName), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

                                                    java.nio.file.Files.move(java.nio.file.FileSystems.getDefault().getPath(rootFile.getCanonicalPath()), java.nio.file.FileSystems.getDefault().getPath(exportDir + savedFilesDir + rootFileName), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                                                } catch (Exception ex) {
                                                }
                                            }
                                        }
                                    }
                                    // Dates already stored for this domain are updated first. A
                                    // new date and domain pair is then appended on every run that
                                    // reaches this point.
                                    if (settings != null) {
                                        AppConfig.certificateDate = certificateDate;
                                        for (int d = 0; d < certificateDates.size(); d++) {
                                            String dateN = "" + certificateDates.get(d);
                                            if (domainNames.get(d).equals(sanitizedDomain)) {
                                                certificateDates.set(d, certificateDate);
                                            }
                                        }
                                        certificateDates.add(certificateDate);
                                        domainNames.add(sanitizedDomain);
                                    }

                                    if (databaseHelper == null) {

                                        try {
                                            databaseHelper = new DatabaseHelper(appContext.getApplicationContext());
                                            AppConfig.setDatabaseHelper(databaseHelper);
                                        } catch (SQLiteException throwable) {
                                            databaseReady = false;
                                        }
                                    }
                                    if (databaseHelper != null) {
                                        if (database == null) {

                                            try {
                                                database = databaseHelper.getWritableDatabase();
                                                database.enableWriteAheadLogging();
                                                AppConfig.setDatabase(database);
                                            } catch (SQLiteException throwable) {
                                                database = null;
                                                databaseReady = false;
                                            }
                                        }
                                        // The database counts as ready only when it is open and
                                        // this thread holds neither its lock nor an open
                                        // transaction. This keeps beginTransaction from nesting
                                        // inside another one.
                                        if (database != null && database.isOpen() && !database.isDbLockedByCurrentThread() && !database.inTransaction()) {
                                            databaseReady = true;
                                        } else {
                                            databaseReady = false;
                                        }
                                    }
                                    if (databaseReady) {
                                        try {

                                            // The table is cleared and rebuilt from the two lists
                                            // in one transaction. If any step throws,
                                            // setTransactionSuccessful is never reached, so
                                            // endTransaction rolls back and the old rows stay.
                                            database.beginTransaction();
                                            DatabaseHelper.saveSetting(database, "SiteCertificateDate", certificateDate);

                                            database.delete("sitecertificate", null, null);
                                            // The list index d is passed as the row position, so
                                            // certificateDates and domainNames must have the same
                                            // length and stay aligned.
                                            for (int d = 0; d < certificateDates.size(); d++) {
                                                DatabaseHelper.insertSiteCertificate(database, d, certificateDates.get(d), domainNames.get(d));
                                            }
                                            database.setTransactionSuccessful();
                                        } catch (Exception excp) {
                                        } finally {
                                            database.endTransaction();
                                        }
                                    }
                            }
                }
        } else {
            Log.v("eXport-it GetCertif", "DomainKeyPair is NULL !!!");
        }
    }




    /**
     * Only message 9999 is handled. It clears clientMessenger, so onDestroy then sends no reply.
     */
    public final class MessageHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 9999) {
                clientMessenger = null;
            }
        }
    }

    @Override
    public final IBinder onBind(Intent intent)
    {
        // Binding is refused, so clients pass their Messenger in the "MESSENGER" extra of the
        // start intent instead.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId)
    {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                clientMessenger = (Messenger) extras.get("MESSENGER");
            }
            intent.putExtra("LOCALMESSENGER", localMessenger);

            appContext = getApplicationContext();
            settings = new AppConfig();

            domain = AppConfig.domainName;
            accountName = AppConfig.accountName;
            organization = AppConfig.organization;
            country = AppConfig.country;
            certificateFolder = AppConfig.certificateFolder;
            certificateDate = AppConfig.certificateDate;
            certificateDates = AppConfig.certificateDates;
            domainNames = AppConfig.certificateDomains;
            databaseHelper = AppConfig.databaseHelper;
            database = AppConfig.database;

            // Domains of four characters or fewer are not processed here, so sanitizedDomain and
            // isNewDomain keep their earlier values.
            if (domain.length() > 4)
            {
                sanitizedDomain = domain.replaceAll("\\.", "_"); // Café.fr => Café_fr
                isNewDomain = true;
                for (int d = 0; d < domainNames.size(); d++) {
                    // This is a substring match, so any stored name that contains sanitizedDomain
                    // marks the domain as already known.
                    if (domainNames.get(d).contains(sanitizedDomain))
                    {
                        isNewDomain = false; // The domain already has a certificate entry
                    }
                }
            }

            // Launch the certificate request process using a background thread
            executor.execute(new u0_2(14, this));

            // Let the service wait for results
            stopSelf();

        return Service.START_STICKY;
    }

    // Converts a certificate to the text PEM format
    public static String toPem(final X509Certificate c) {
        // If writing fails, the text gathered so far is returned, possibly an empty string.
        final StringWriter w = new StringWriter();
        try {
            final ea.g_2 pw = new ea.g_2(w);
            pw.c(new l9.a_2(c));
            pw.flush();
        } catch (final Exception e) {

        }
        return w.toString();
    }

    @Override
    public final void onCreate()
    {
        getResources();
    }


    @Override
    public final void onDestroy ()
    {
        if (clientMessenger != null)
        {
            // The 9737 reply is sent only while a client Messenger is set, and any delivery
            // failure is ignored.
            Message replyMsg = Message.obtain(null, 9737, 0, 0, "");
            if (clientMessenger != null)
            {
                try
                {
                    clientMessenger.send(replyMsg);
                }
                catch (RemoteException e) { }
                catch (RuntimeException e1) { }
            }
        }

        super.onDestroy();
    }

}
