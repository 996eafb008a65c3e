/*
 * Obtains a TLS certificate for the configured public DNS name from an ACME server through acme4j,
 * as a started Android service. onStartCommand copies settings from ServiceParams into static
 * fields, derives sanitizedDomain and isNewDomain, and queues requestCertificate on a
 * single-thread executor. requestCertificate sets the key file locations and calls
 * obtainCertificate, which loads or creates the account and domain keys, orders the certificate,
 * passes each authorization through validateAuthorization, submits a CSR, polls the order, then
 * writes the chain and records the date in ServiceParams and the database. When the job ends it
 * calls stopSelf, and onDestroy reports orderValid and failureMessage to the client Messenger.
 * Most state is static, so it is shared by the worker thread, the message handler and any code
 * reading challengeTokens.
 */
package com.lorvivan.exportit.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaMiscPEMGenerator;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.shredzone.acme4j.Account;
import org.shredzone.acme4j.AccountBuilder;
import org.shredzone.acme4j.Authorization;
import org.shredzone.acme4j.Certificate;
import org.shredzone.acme4j.Order;
import org.shredzone.acme4j.OrderBuilder;
import org.shredzone.acme4j.Problem;
import org.shredzone.acme4j.Session;
import org.shredzone.acme4j.Status;
import org.shredzone.acme4j.challenge.Dns01Challenge;
import org.shredzone.acme4j.challenge.Http01Challenge;
import org.shredzone.acme4j.challenge.TokenChallenge;
import org.shredzone.acme4j.exception.AcmeException;
import org.shredzone.acme4j.exception.AcmeLazyLoadingException;
import org.shredzone.acme4j.exception.AcmeProtocolException;
import org.shredzone.acme4j.toolbox.AcmeUtils;
import org.shredzone.acme4j.util.CSRBuilder;
import org.shredzone.acme4j.util.KeyPairUtils;

/**
 * Nearly all fields are static, so a second start overwrites values that a queued or running job
 * still reads.
 */
public class GetCertificateForDomain extends Service {
    /**
     * Set in onStartCommand; obtainCertificate uses it to build an exportitDB when ServiceParams
     * supplied no helper.
     */
    public Context appContext;
    /**
     * Incoming messages go to MessageHandler; onStartCommand puts this Messenger into the start
     * intent as the LOCALMESSENGER extra.
     */
    public final Messenger localMessenger = new Messenger(new MessageHandler());
    /**
     * Taken from the MESSENGER extra, cleared by a 9999 message, and used by onDestroy for the
     * result reply.
     */
    public static Messenger clientMessenger;
    /**
     * Because the queue is unbounded, tasks beyond the single core thread wait in the queue instead
     * of starting extra threads, so requests run one at a time.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 5, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Because the value is fixed at 1, only the http-01 branches of validateAuthorization run; any
     * value other than 1 or 2 ends there with "No challenge found".
     */
    public static final int challengeType = 1; // Challenge type to be used, 1 = http-01, 2 = dns-01

    /**
     * http-01 answers by token: the HTTP server serves challengeTokens.get(token) at
     * /.well-known/acme-challenge/<token>.
     */
    public static final Map<String, String> challengeTokens = new ConcurrentHashMap<>();


    /**
     * Both key files stay null until requestCertificate assigns them, so obtainCertificate must
     * not run before that.
     */
    public static File accountKeyFile = null; //accountPubKeyFile
    public static File domainKeyFile = null; //domainKeyPairFile
    /**
     * These five are working paths ending in "-" + sanitizedDomain + ".crt" or ".csr", built in
     * obtainCertificate; after a valid order they are moved to the fixed names below.
     */
    public static File csrFile = null;
    public static File chainFile = null;
    public static File certFile = null;
    public static File intermediateFile = null;
    public static File rootFile = null;



    /**
     * The public DNS name from ServiceParams; it is the only name requested.
     */
    public static String domain = "";
    public static String accountName = "";
    public static String organization = "";
    public static String country = "";

    public static String certificateFolder = "SiteCertificates";

    /**
     * Replaced in onStartCommand from ServiceParams, and after a valid order by today's date
     * formatted as the year followed by the three-digit day of the year.
     */
    public static String certificateDate = "2023001";
    /**
     * Parallel lists: index d pairs a sanitized domain with the date of its last certificate, and
     * obtainCertificate rewrites the sitecertificate table from them.
     */
    public static ArrayList<String> domainNames = new ArrayList<>();
    public static ArrayList<String> certificateDates = new ArrayList<>();

    /**
     * Shared with ServiceParams: onStartCommand reads both from it, and obtainCertificate
     * registers any it has to create.
     */
    public static SQLiteDatabase database = null;
    public static exportitDB databaseHelper = null;

    /**
     * True only after obtainCertificate finds an open database that is neither locked by this
     * thread nor inside a transaction.
     */
    public static boolean databaseReady = false;

    /**
     * Rewritten only when it has a dot after its first character, e.g. "site.crt" with
     * sanitizedDomain "my_host_org" becomes "site-my_host_org.crt".
     */
    public static String certificateName = "";

    /**
     * Each name starts with a slash because it is appended directly to exportDir + savedFilesDir.
     */
    public static final String csrFileName = "/domain.csr";
    public static final String chainFileName = "/domain-chain.crt";
    public static final String chainFileSuffix = "/domain-chain.crt";
    public static final String certFileName = "/domain-cert.pem";
    public static final String intermediateFileName = "/intermed-cert.pem";
    public static final String rootFileName = "/root-cert.pem";

    /**
     * Certificates, the CSR and the domain key are written under this directory plus
     * savedFilesDir.
     */
    public String exportDir = Environment.getExternalStorageDirectory() + "/exportit";
    public String savedFilesDir = "/saved_files";

    /**
     * Set in onStartCommand only when the domain is longer than 4 characters; otherwise it keeps
     * its previous value.
     */
    public static String sanitizedDomain = "";

    public static boolean updateNeeded = false;
    /**
     * Decides whether obtainCertificate appends a new domain and date pair or only updates
     * existing entries.
     */
    public static boolean isNewDomain = true;
    public static boolean reloadRequired = false;
    /**
     * Set only by the order polling in obtainCertificate; onDestroy sends it as arg1.
     */
    public static boolean orderValid = false;
    /**
     * Empty, or why the last request failed; onDestroy sends it with the 9737 reply.
     */
    public static String failureMessage = "";

    /**
     * Non-null only after onStartCommand; obtainCertificate updates the ServiceParams date lists
     * only when it is set.
     */
    public ServiceParams settings = null;

    public GetCertificateForDomain()
    {
    }

    /**
     * Returns at once for an authorization that is already valid. Otherwise it picks the challenge
     * matching challengeType, triggers it unless it is already valid, and polls its status. Every
     * failure path throws AcmeException.
     */
    public static void validateAuthorization(Authorization authorization) throws AcmeException
    {
        // A valid authorization needs no challenge, so nothing is published or triggered for it.
        Status status = authorization.getStatus();

        if (status == Status.VALID) {
            return;
        }
        TokenChallenge challenge;

        // http-01 is looked up by challenge class and dns-01 by its type string; any other type
        // leaves the challenge null.
        switch (challengeType) {
            case 1: challenge = authorization.findChallenge(Http01Challenge.class);
                break;
            case 2: challenge = authorization.findChallenge(Dns01Challenge.TYPE);
                break;
            default: challenge = null;
                break;
        }

        // Types 1 and 2 throw here with a type-specific message; any other type falls through to
        // the generic check further down.
        if (challenge == null)
        {
            switch (challengeType) {
                case 1: throw new AcmeException("Found no http-01 challenge, don't know what to do...");
                case 2: throw new AcmeException("Found no dns-01 challenge, don't know what to do...");
            }
        }

        else

        {
            // The domain name the challenge is valid for
            authorization.getIdentifier().getDomain();

            switch (challengeType) {
                case 1: {
                    // The token names the URL path and the key authorization is the body the CA
                    // expects there, so the pair must be in challengeTokens before trigger is
                    // called.
                    String token = ((Http01Challenge)challenge).getToken();

                    String content = challenge.getAuthorization();
                    challengeTokens.put(token, content);
                }
                break;

                case 2: {
                    // For dns-01 the record value is the base64url encoding of the SHA-256 digest
                    // of the key authorization.
                    String token = challenge.getAuthorization();

                    byte[] digest;
                    try {
                        MessageDigest md = MessageDigest.getInstance("SHA-256");
                        md.update(token.getBytes(StandardCharsets.UTF_8));
                        digest = md.digest();
                    } catch (NoSuchAlgorithmException ex) {
                        throw new AcmeProtocolException("Could not compute hash", ex);
                    }

                    String challengeAnswer = AcmeUtils.base64UrlEncode(digest);
                }
                break;
            }
        }

        // Reached with a null challenge only for an unsupported challengeType.
        if (challenge == null) {
            throw new AcmeException("No challenge found");
        }

        // If the challenge is already verified, there's no need to execute it again
        if (challenge.getStatus() == Status.VALID) {
            return;
        }

        // Now trigger the challenge.
        challenge.trigger();

        // Poll for the challenge to complete.
        int attempts = 10;
        // The condition tests the status before decrementing, so there are at most 10 updates 3
        // seconds apart (about 30 seconds). An interrupt restores the flag and leaves the loop,
        // and the check below then throws unless the challenge is already valid.
        try {
            while (challenge.getStatus() != Status.VALID && attempts-- > 0) {
                // Did the authorization fail?
                if (challenge.getStatus() == Status.INVALID) {
                    Problem error = challenge.getError();
                    Log.v("eXport-it GetCertif", "Challenge has failed, reason: " + error);
                    throw new AcmeException("Challenge failed... Giving up.");
                }

                // Wait for a few seconds
                Thread.sleep(3000);

                // Then update the status
                challenge.update();
            }
        } catch (InterruptedException interruptedException) {
            Log.v("eXport-it GetCertif", "interrupted " + interruptedException);
            Thread.currentThread().interrupt();
        }

        // All reattempts are used up and there is still no valid authorization?
        if (challenge.getStatus() != Status.VALID) {
            // Raised when the attempts run out or an interrupt leaves the loop early;
            // requestCertificate stores this message in failureMessage.
            throw new AcmeException("Failed to pass the challenge for domain "
                    + authorization.getIdentifier().getDomain()
                    + ", ... Giving up.");
        }

    }

    /**
     * Needs accountKeyFile and domainKeyFile to be set first. Every exception propagates to
     * requestCertificate, which turns it into failureMessage. sanitizedDomain selects the working
     * file names, and settings decides whether the date lists are updated.
     */
    public final void obtainCertificate(ArrayList<String> domains) throws Exception
    {

        // Load or create a account key pair
        KeyPair userKeyPair;
        // Reusing a stored key keeps the same ACME account across runs; otherwise a new 2048-bit
        // RSA pair is created and saved.
        if (accountKeyFile.exists()) {
            try (FileReader fr = new FileReader(accountKeyFile)) {
                userKeyPair = KeyPairUtils.readKeyPair(fr);
            }
        } else {
            try {
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
                keyPairGenerator.initialize(2048);
                userKeyPair = keyPairGenerator.generateKeyPair();
            } catch (NoSuchAlgorithmException ex) {
                throw new IllegalStateException(ex);
            }
            try (FileWriter fw = new FileWriter(accountKeyFile)) {
                KeyPairUtils.writeKeyPair(userKeyPair, fw);
            }
        }

        // Load or create account
        Session session = new Session(ServiceParams.getAcmeServer());
        Account account;
        if (userKeyPair != null) {
            // connect to the CA, and get the Terms of Service URI
            URI tos = session.getMetadata().getTermsOfService();

            // The list stays empty, so the account is created without contact addresses.
            List<String> contact = new ArrayList<>();


                // The flag is always true, so agreement to the terms of service is always sent.
                Boolean termsOfServiceAgreed = true;

                // Create a new user with the given terms of service and the given contact information.
                AccountBuilder accountBuilder = new AccountBuilder();
                contact.forEach(accountBuilder::addContact);
                if (termsOfServiceAgreed != null) {
                    accountBuilder.agreeToTermsOfService();
                }

                // Send request and retrieve URL location of account; a response without one
                // aborts the whole run.
                account = accountBuilder.useKeyPair(userKeyPair).create(session);

        } else {
            Log.v("eXport-it GetCertif", "UserKeyPair is NULL !!!");
            return;
        }

        // Load or create a domain key pair
        KeyPair domainKeyPair;
        // The domain key is kept beside the certificates and reused, so a CSR already on file
        // still matches it.
        if (domainKeyFile.exists()) {
            try (FileReader fr = new FileReader(domainKeyFile)) {
                domainKeyPair = KeyPairUtils.readKeyPair(fr);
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
                KeyPairUtils.writeKeyPair(domainKeyPair, fw);
            }
        }

        // Order the certificate
        if (domainKeyPair != null) {

            // certificateName starts empty in this class, and lastIndexOf then returns -1, so
            // nothing changes unless some other code has set it.
            int pos = certificateName.lastIndexOf(".");
            if (pos > 0) {
                certificateName = certificateName.substring(0,pos);
                certificateName = certificateName + "-";
                certificateName = certificateName + sanitizedDomain + ".crt";
            }

            // With sanitizedDomain "my_host_org" this gives exportDir +
            // "/saved_files/domain-my_host_org.csr"; pos is always positive for these constant
            // names.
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
            // The ".pem" extension of certFileName becomes ".crt" here, giving
            // ".../domain-cert-my_host_org.crt".
            pos = certFileName.lastIndexOf(".");
            if (pos > 0) {
                String certFileNameBase = certFileName.substring(0,pos);
                String certFileFullPath = exportDir + savedFilesDir;
                certFileFullPath = certFileFullPath + certFileNameBase;
                certFileFullPath = certFileFullPath + "-";
                certFileFullPath = certFileFullPath + sanitizedDomain + ".crt";
                certFile = new File(certFileFullPath);
            }
            // Likewise ".../intermed-cert-my_host_org.crt", and below
            // ".../root-cert-my_host_org.crt".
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
            OrderBuilder r = account.newOrder();

            // Add the domains
            domains.forEach(r::domain);

            // Send the order request and retrieve the URL location of the order. An empty domain
            // list throws here, before any order request is sent.
            Order order = r.create();

            // Validate every authorization of the order
            List<Authorization> authorizations = order.getAuthorizations();
            // Authorizations are handled in order, and the first one that fails throws and aborts
            // the whole run before any CSR is sent.
            for (Authorization authorization : authorizations) {
                validateAuthorization(authorization);
            }

            // Create and sign the CSR, or reuse the one already on file
            if (!csrFile.exists()) {
                // The subject fields are the literals below; the organization and country read
                // from ServiceParams are not passed in here.
                CSRBuilder csrBuilder = new CSRBuilder();
                domains.forEach(csrBuilder::addDomain);
                csrBuilder.setOrganization("Example Org");
                csrBuilder.setCountry("FR");
                csrBuilder.setLocality("Sampletown");
                csrBuilder.sign(domainKeyPair);
                // The CSR is saved before the order is executed, so a later run reuses the same
                // request.
                try (FileWriter fw = new FileWriter(csrFile)) {
                    csrBuilder.write(fw);
                }
                PKCS10CertificationRequest csr = csrBuilder.getCSR();
                if (csr == null) {
                    throw new IllegalStateException("sign CSR first");
                }
                // Sends the DER-encoded CSR to finalize the order.
                order.execute(csr.getEncoded());
            } else {
                // An existing CSR file is sent as it is, even if it was made for other domains.
                try (PEMParser csrStream = new PEMParser(new FileReader(csrFile))) {
                    // The file holds the CSR as PEM text; the order takes its DER bytes
                    byte[] csrBytes = ((PKCS10CertificationRequest) csrStream.readObject()).getEncoded();
                    order.execute(csrBytes);
                    csrStream.close();
                }
            }

            // Check if the order has failed
            try {orderValid = false;
                    // i starts at 5, so there are at most five updates 3 seconds apart; the sixth
                    // pass breaks out. An INVALID order throws AcmeException, which this catch
                    // does not handle, so it leaves the method.
                    int i = 5;
                        while (order.getStatus() != Status.VALID ) {
                            if (i-- > 0) {
                                if (order.getStatus() == Status.INVALID) {
                                    Log.v("eXport-it GetCertif", "Order has failed, reason: " + order.getError());
                                    throw new AcmeException("Order failed... Giving up.");
                                }
                                // Wait for a few seconds
                                Thread.sleep(3000);
                                order.update();

                            } else {break;}
                        } if (order.getStatus() == Status.VALID){orderValid = true;}
                }
                    catch (InterruptedException interruptedException) {
                        Log.v("eXport-it GetCertif", "interrupted", interruptedException);
                        Thread.currentThread().interrupt();
                    }

                // Files, dates and database rows change only when the order reached VALID.
                if (orderValid) {

                        // Save the whole certChain as local files
                            if (!chainFile.exists()) {
                                // An existing working chain file skips the download as well as all
                                // file moves, date updates and database writes below.
                                Certificate pemchain = order.getCertificate();

                                try {
                                    pemchain.download();
                                } catch (AcmeException ex) {
                                    // A download failure is rethrown as an unchecked exception and
                                    // still reaches requestCertificate's catch.
                                    throw new AcmeLazyLoadingException(pemchain, ex);
                                }
                                // The chain is split by position: index 0 goes to certFile, 1 to
                                // intermediateFile and 2 to rootFile, and any further certificates
                                // are not written. A chain with fewer than three entries leaves
                                // rootFile unwritten, so only its move below is skipped.
                                List<X509Certificate> Certificates = Collections.unmodifiableList(pemchain.getCertificateChain());

                                // The chain file holds the whole chain in one PEM text.
                                try (FileWriter fw = new FileWriter(chainFile)) {
                                    pemchain.writeCertificate(fw);
                                }

                                    // The pattern gives the year and the day of the year, e.g.
                                    // 2024 day 45 gives "2024045".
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


                                    // Moves the working files to their fixed names, replacing
                                    // older ones. This needs API 26 for java.nio.file, so on older
                                    // systems the files keep their suffixed names. Any exception
                                    // stops the remaining moves and is ignored.
                                    if (rootFile != null) {
                                        if (chainFile.exists()) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                try {

                                                    java.nio.file.Files.move(java.nio.file.FileSystems.getDefault().getPath(csrFile.getCanonicalPath()), java.nio.file.FileSystems.getDefault().getPath(exportDir + savedFilesDir + csrFileName), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

                                                    java.nio.file.Files.move(java.nio.file.FileSystems.getDefault().getPath(chainFile.getCanonicalPath()), java.nio.file.FileSystems.getDefault().getPath(exportDir + savedFilesDir + chainFileSuffix), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

                                                    java.nio.file.Files.move(java.nio.file.FileSystems.getDefault().getPath(certFile.getCanonicalPath()), java.nio.file.FileSystems.getDefault().getPath(exportDir + savedFilesDir + certFileName), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

                                                    java.nio.file.Files.move(java.nio.file.FileSystems.getDefault().getPath(intermediateFile.getCanonicalPath()), java.nio.file.FileSystems.getDefault().getPath(exportDir + savedFilesDir + intermediateFileName), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

                                                    // Skipped when the chain had fewer than three
                                                    // certificates.
                                                    if (rootFile.exists())
                                                    java.nio.file.Files.move(java.nio.file.FileSystems.getDefault().getPath(rootFile.getCanonicalPath()), java.nio.file.FileSystems.getDefault().getPath(exportDir + savedFilesDir + rootFileName), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                                                } catch (Exception ex) {
                                                }
                                            }
                                        }
                                    }
                                    // Dates already stored for this domain are updated first. A
                                    // new date and domain pair is then appended for a new domain.
                                    if (settings != null) {
                                        // Every entry stored under this domain gets today's date;
                                        // matching is exact on the sanitized name.
                                        ServiceParams.setSiteCertificateDate(certificateDate);
                                        for (int d = 0; d < certificateDates.size(); d++) {
                                            String dateN = "" + certificateDates.get(d);
                                            if (domainNames.get(d).equals(sanitizedDomain)) {
                                                certificateDates.set(d, certificateDate);
                                            }
                                        }
                                        // Adding to both lists together keeps them the same
                                        // length, so indexes stay paired.
                                        if (isNewDomain) {
                                            certificateDates.add(certificateDate);
                                            domainNames.add(sanitizedDomain);
                                        }
                                    }

                                    // When ServiceParams had no helper, one is made from the
                                    // application context and registered; if construction fails,
                                    // no database work is done.
                                    if (databaseHelper == null) {

                                        try {
                                            databaseHelper = new exportitDB(appContext.getApplicationContext());
                                            ServiceParams.setDbHelper(databaseHelper);
                                        } catch (SQLiteException throwable) {
                                            databaseReady = false;
                                        }
                                    }
                                    if (databaseHelper != null) {
                                        if (database == null) {

                                            try {
                                                // Opened once and shared through ServiceParams; with
                                                // write-ahead logging, readers can continue during
                                                // this write.
                                                database = databaseHelper.getWritableDatabase();
                                                database.enableWriteAheadLogging();
                                                ServiceParams.setDbW(database);
                                            } catch (SQLiteException throwable) {
                                                database = null;
                                                databaseReady = false;
                                            }
                                        }
                                        // A database locked by this thread or already in a
                                        // transaction is treated as not ready, so no nested
                                        // transaction is started.
                                        if (database != null && database.isOpen() && !database.isDbLockedByCurrentThread() && !database.inTransaction()) {
                                            databaseReady = true;
                                        } else {
                                            databaseReady = false;
                                        }
                                    }
                                    if (databaseReady) {
                                        try {

                                            // The whole sitecertificate table is replaced: every
                                            // row is deleted, then one row per list index is
                                            // inserted with d as its first value. Any exception
                                            // skips setTransactionSuccessful, so endTransaction
                                            // rolls back and the old rows remain.
                                            database.beginTransaction();
                                            exportitDB.addParm(database, "SiteCertificateDate", certificateDate);

                                            database.delete("sitecertificate", null, null);
                                            for (int d = 0; d < certificateDates.size(); d++) {
                                                exportitDB.insertSiteCertificate(database, d, certificateDates.get(d), domainNames.get(d));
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
     * Only message 9999 is acted on: it clears clientMessenger, so onDestroy then sends no reply.
     * Other messages are ignored.
     */
    public final class MessageHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 9999) {
                clientMessenger = null;
            }
        }
    }

    /**
     * Binding is refused, so clients must use startService and pass a Messenger to get the result.
     */
    @Override
    public final IBinder onBind(Intent intent)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId)
    {
            // START_STICKY restarts can deliver a null intent, in which case the previous
            // clientMessenger is kept.
            Bundle extras = intent != null ? intent.getExtras() : null;
            if (extras != null) {
                clientMessenger = (Messenger) extras.get("MESSENGER");
            }
            if (intent != null) intent.putExtra("LOCALMESSENGER", localMessenger);

            appContext = getApplicationContext();
            // Creating settings here lets obtainCertificate update the ServiceParams date lists
            // later.
            settings = new ServiceParams();

            domain = ServiceParams.getpublicDNSname();
            accountName = ServiceParams.getAccountName();
            organization = ServiceParams.getOrganization();
            country = ServiceParams.getCountry();
            certificateFolder = ServiceParams.getSiteCertificateDirectory();
            certificateDate = ServiceParams.getSiteCertificateDate();
            certificateDates = ServiceParams.getSiteCertificateDates();
            domainNames = ServiceParams.getSiteCertificateDomains();
            databaseHelper = ServiceParams.getDbHelper();
            database = ServiceParams.getDbW();

            // With a domain of 4 characters or fewer, sanitizedDomain and isNewDomain keep the
            // values from an earlier start.
            if (domain.length() > 4)
            {
                // e.g. "my.host.org" becomes "my_host_org", the key used in domainNames and in the
                // file names.
                sanitizedDomain = domain.replaceAll("\\.", "_"); // Café.fr => Café_fr
                isNewDomain = true;
                // The whole list is scanned, so duplicates do no harm; any match clears the flag.
                for (int d = 0; d < domainNames.size(); d++) {
                    // Only a stored name equal to sanitizedDomain marks the domain as already
                    // known.
                    if (domainNames.get(d).equals(sanitizedDomain))
                    {
                        isNewDomain = false; // The domain already has a certificate entry
                    }
                }
            }

            // Launch the certificate request process using a background thread; it stops the
            // service when done, so onDestroy reports the result
            executor.execute(this::requestCertificate);

        // The system may restart the service after it is killed, possibly with a null intent,
        // which the code above allows for.
        return Service.START_STICKY;
    }

    /**
     * The job: the domain key and certificates go to exportDir + savedFilesDir, the account key to
     * the app's own files; the reply tells whether the order became valid, or why the request failed.
     */
    public final void requestCertificate()
    {
        // Reset at the start of each run so that onDestroy does not report a result left from an
        // earlier run.
        orderValid = false;
        failureMessage = "";
        // mkdirs creates exportDir and savedFilesDir if missing; its result is not checked, and a
        // missing folder shows up later as a write failure.
        File folder = new File(exportDir + savedFilesDir);
        folder.mkdirs();
        accountKeyFile = new File(getFilesDir(), "account.key"); // not on shared storage
        domainKeyFile = new File(folder, "domain.key");
        try {
            // A mutable single-element list, so exactly one domain goes into the order and the
            // CSR.
            obtainCertificate(new ArrayList<>(Collections.singletonList(domain)));
        } catch (Exception ex) {
            Log.v("eXport-it GetCertif", "Certificate request failed", ex);
            // The string concatenation turns a null message into the text "null" rather than a
            // null string.
            failureMessage = "" + ex.getMessage();
        }
        // Let the service report the results
        stopSelf();
    }

    // Converts a certificate to the text PEM format
    public static String toPem(final X509Certificate c) {
        // Any writing error is ignored, so the result may be empty or partial; obtainCertificate
        // writes it as it is.
        final StringWriter w = new StringWriter();
        try {
            final JcaPEMWriter pw = new JcaPEMWriter(w);
            pw.writeObject(new JcaMiscPEMGenerator(c));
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
        // Runs after stopSelf at the end of a job, but also whenever the system destroys the
        // service, even while a job is still running.
        if (clientMessenger != null)
        {
            // The 9737 reply is sent only while a client Messenger is set, and any delivery
            // failure is ignored. arg1 is 1 when the order became valid.
            Message replyMsg = Message.obtain(null, 9737, orderValid ? 1 : 0, 0, failureMessage);
            if (clientMessenger != null)
            {
                try
                {
                    // The obj field carries failureMessage, which is empty when the request
                    // succeeded.
                    clientMessenger.send(replyMsg);
                }
                catch (RemoteException e) { }
                catch (RuntimeException e1) { }
            }
        }

        super.onDestroy();
    }

}
