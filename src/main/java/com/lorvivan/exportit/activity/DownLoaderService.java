/*
 * Runs a started Android service that downloads URLs over HTTP and writes each one into shared
 * storage, reporting progress to a client through Messengers. Each start intent carries a URL plus
 * a target directory, file name, file type and the expected URL count. onStartCommand normalizes
 * these into service fields, creates the target directory and launches a DownloadTask, which
 * snapshots those fields when it is built. Further URLs can arrive as messages to IncomingHandler,
 * which reuses the other fields from the last intent; on Android Q and later output goes through a
 * MediaStore insert, earlier versions write a plain file, and a MediaScanClient follows each
 * successful copy. The service stops itself once the number of requests seen reaches the count
 * given in the intent.
 */
package com.lorvivan.exportit.activity;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvivan.exportit.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

/** Downloads the requested URLs in the background and saves them into local storage. */

public class DownLoaderService extends Service {
    private static final String TAG = "eXport-it-DownLoadSrv";
    /**
     * Static so the handler and every DownloadTask reach the same client; it is replaced by the
     * MESSENGER extra of each start intent and set to null by message 9999, and every send checks
     * it for null first.
     */
    public static Messenger clientMessenger;
    /**
     * Set to this instance's messenger on each start command, so getServiceMessenger and the
     * intent extra hand out the channel that feeds IncomingHandler.
     */
    public static Messenger serviceMessenger;     // clientMessenger & serviceMessenger are two-way link to DownLoaderService

    // ========================================================================================
    public DownLoaderService() {
        super();
    }

    /**
     * Returns null until the first onStartCommand with a non-null intent has run.
     */
    public static Messenger getServiceMessenger() {
        return DownLoaderService.serviceMessenger;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Only started use is supported: any bindService attempt gets this exception instead of a
        // binder.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void onCreate() {
        // Cached here because DownloadTask reads its error strings from it when reporting
        // failures.
        this.resources = this.getResources();
    }
    // ========================================================================================

    @SuppressLint("HandlerLeak")
    public final class IncomingHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            // Dispatches on msg.what: 7001 starts another URL, 7000 stops the service, 9999
            // forgets the client; other codes are ignored.
            switch (msg.what) {
                case 7001:    // Next URL to download
                    if (msg.obj != null) {
                        if (msg.obj instanceof String) {
                            String fileNameP = (String)msg.obj;
                            if (fileNameP.length() > 10) {
                                // Only the URL changes here; the new task copies file name,
                                // directories and type as left by the last onStartCommand.
                                DownLoaderService.this.currentUrl = fileNameP;
                                DownLoaderService.this.requestCount++;
                                final DownloadTask download = new DownloadTask();
                                download.execute(new String[0]);

                                // Counts this request against urlNb from the intent, so with urlNb
                                // 3 the stop comes after the third request in total, whether it
                                // arrived by intent or by message.
                                if (DownLoaderService.this.requestCount >= DownLoaderService.this.urlCount) {
                                    DownLoaderService.this.stopSelf();
                                }
                            }
                        }
                    }
                    break;
                case 7000:    // Terminate
                    if (msg.obj != null) {
                        if (msg.obj instanceof String) {
                            // Any String payload triggers the stop; its content is not examined.
                            DownLoaderService.this.stopSelf();    // Performs cleanup
                        }
                    }
                    break;
                case 9999:    // Client disconnected
                    // Tasks still running afterwards skip their progress messages, because every
                    // send is guarded by a null check.
                    DownLoaderService.clientMessenger = null;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One download run: it resolves a file name and MIME type, opens an output stream, copies the
     * HTTP body, then starts a media scan and reports codes 1000, 1001 or 1005 to the client.
     */
    @SuppressLint("StaticFieldLeak")
    public final class DownloadTask extends BackgroundTask<String> {
        // Each download keeps its own request and state, so a request that arrives while it runs
        // gets a task of its own and neither writes to the other's file
        public final String currentUrl = DownLoaderService.this.currentUrl;
        public final String savedFileName = DownLoaderService.this.savedFileName;
        public final String storageDir = DownLoaderService.this.storageDir;
        public final String savedFilesDir = DownLoaderService.this.savedFilesDir;
        public final int fileType = DownLoaderService.this.fileType;
        /**
         * Per-run working state, written only by doInBackground.
         */
        public URL parsedUrl;
        public int charIndex = 0;
        public int stringLength = 0;
        public StringBuilder nameBuilder = new StringBuilder();
        public Message replyMessage;
        public String fileName;
        public FileOutputStream outputStream;
        public String mimeType = null;
        public File outputFile;

        @Override
        public final void doInBackground(String... params) {
            try {
                // A malformed URL throws here, before any file is opened, and ends in the bad-URL
                // error message.
                parsedUrl = new URL(currentUrl);

                // A saved name shorter than 4 characters, including the empty default, means the
                // name is taken from the URL path instead.
                if (savedFileName.length() < 4) {
                    final String input = parsedUrl.toString();
                    String input2 = null;
                    try {
                        // Decoding also turns a plus sign into a space, which later becomes an
                        // underscore.
                        input2 = URLDecoder.decode(input, "UTF-8");
                    } catch (UnsupportedEncodingException e) {    // Never happens
                    }
                    final int startFnIndex = input2.lastIndexOf('/');  // Index pointer to "/"
                    fileName = "file.bin";
                    if (startFnIndex >= 0) {
                        fileName = input2.substring(startFnIndex + 1);
                    }
                    if (fileName.equals("")) {
                        fileName = "file.bin";
                    }

                    // Replace "%20" with " "
                    nameBuilder = new StringBuilder();
                    // Decoding has already turned %20 into spaces, so this pass only catches
                    // sequences that survive it, such as "%2520" in the URL, which decodes to
                    // "%20" and becomes a space here.
                    final char[] filenameArray = fileName.toCharArray();
                    stringLength = fileName.length();
                    // The loop stops two characters short so the look-ahead at charIndex + 2 stays
                    // in range; the last two characters are appended after it.
                    for (charIndex = 0; charIndex < stringLength - 2; charIndex++) {
                        if (filenameArray[charIndex] == '%') {
                            if (filenameArray[charIndex + 1] ==
                                    '2') {
                                if (filenameArray[charIndex + 2] == '0') {
                                    nameBuilder.append(' ');
                                    charIndex += 2;
                                } else {
                                    nameBuilder.append(filenameArray[charIndex]);
                                }
                            } else {
                                nameBuilder.append(filenameArray[charIndex]);
                            }
                        } else {
                            nameBuilder.append(filenameArray[charIndex]);
                        }
                    }
                    // Guard for a one-character name, where only the last character exists.
                    if (stringLength >= 2) {
                        nameBuilder.append(filenameArray[stringLength - 2]);
                    }
                    nameBuilder.append(filenameArray[stringLength - 1]);
                    fileName = nameBuilder.toString();

                    mimeType = null;   // Choose Mime type based on extension
                    final int dotIndex = currentUrl.lastIndexOf('.');
                    if (dotIndex >= 0) {
                        final String extension = currentUrl.substring(dotIndex + 1);
                        mimeType = (String) DownLoaderService.mimeTypes.get(extension.toLowerCase(Locale.ENGLISH));
                    }
                    if (mimeType == null) {
                        mimeType = "application/octet-stream";
                    }

                    // Spaces become underscores, so "my song.mp3" is stored as "my_song.mp3".
                    if (fileName.contains(" ")){
                        fileName = fileName.replace(" ", "_");
                    }
                } else {
                    mimeType = null;   // Choose Mime type based on extension
                    final int dotIndex = currentUrl.lastIndexOf('.');
                    if (dotIndex >= 0) {
                        final String extension = currentUrl.substring(dotIndex + 1);
                        mimeType = (String) DownLoaderService.mimeTypes.get(extension.toLowerCase(Locale.ENGLISH));
                    }
                    if (mimeType == null) {
                        mimeType = "application/octet-stream";
                    }
                    // An explicit name was already %20-decoded and underscored in onStartCommand,
                    // so it is used as is.
                    fileName = savedFileName;
                }

                // From Q on, the stream comes from MediaStore and outputFile is only the path
                // handed to the media scanner; before Q, outputFile is the real destination.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Every branch builds the same path, and it is replaced once the stream is
                    // open.
                    switch (fileType) {
                        case 1:
                            outputFile = new File(
                                    storageDir + savedFilesDir + "/" + fileName);
                            break;
                        case 2:
                            outputFile = new File(
                                    storageDir + savedFilesDir + "/" + fileName);
                            break;
                        case 3:
                            outputFile = new File(
                                    storageDir + savedFilesDir + "/" + fileName);
                            break;
                        case 4:
                            outputFile = new File(
                                    storageDir + savedFilesDir + "/" + fileName);
                            break;
                        default:
                            outputFile = new File(
                                    storageDir + savedFilesDir + "/" + fileName);
                            break;
                    }
                    // A null stream means the MediaStore insert or open failed; turning it into
                    // FileNotFoundException routes it to the file-not-found message.
                    outputStream = DownLoaderService.this.openMediaStoreStream(
                            savedFilesDir, fileType, fileName, mimeType);
                    if (outputStream == null) {
                        throw new FileNotFoundException(fileName);
                    }

                    // These paths follow the folders chosen in openMediaStoreStream for the same
                    // fileType and are what MediaScanClient scans; type 4 and unknown types take
                    // the default.
                    switch (fileType) {
                        case 1:
                            outputFile = new File(
                                    "/sdcard/Movies" + File.separator + fileName);
                            break;
                        case 2:
                            outputFile = new File(
                                    "/sdcard/Music" + File.separator + fileName);
                            break;
                        case 3:
                            outputFile = new File(
                                    "/sdcard/Pictures" + File.separator + fileName);
                            break;
                        default:
                            outputFile = new File(
                                    MediaStore.Files.getContentUri(
                                            "external").toString() + "/Documents/" + fileName);
                            break;
                    }
                } else {   // Directly create output file in external directory
                    outputFile = new File(
                            storageDir + savedFilesDir+ "/" + fileName);
                    // An existing file of the same name is removed first so the new download
                    // replaces it.
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    outputStream = new FileOutputStream(outputFile);
                }

                // Download started
                replyMessage = Message.obtain(null, 1000,
                        0, 0, fileName);
                // Code 1000 carries the resolved file name in obj and zero in both args.
                if (DownLoaderService.clientMessenger != null) {
                    try {
                        DownLoaderService.clientMessenger.send(replyMessage);
                    } catch (RemoteException e) {
                        // A dead client ends the task here, before the connection is opened, so
                        // nothing is downloaded; a RuntimeException is ignored and the download
                        // goes on.
                        return;
                    } catch (RuntimeException e) {
                    }
                }

                int totalBytes = 0;
                int downloadedKb = 0;
                final int bufferSize = 8192;
                final byte[] buffer = new byte[bufferSize];
                int bytesRead;
                // Built from the same string that already parsed above, so it cannot throw here.
                final URL url = new URL(currentUrl);
                HttpURLConnection urlConnection = null;
                try {
                    // If opening fails, urlConnection stays null, statusCode stays 0 and the
                    // request falls into the error branch below.
                    urlConnection = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    Log.v(TAG, "Download urlConnection exception: " + e);
                }
                HttpURLConnection conn = null;
                int statusCode = 0;
                if (urlConnection != null) {
                    conn = (HttpURLConnection) urlConnection;
                    conn.setRequestProperty("Content-Type", "application/octet-stream");
                    // doOutput is set only when the name came from the URL, that is when no saved
                    // name of 4 or more characters was given.
                    if (savedFileName.length() < 4) {
                        conn.setDoOutput(true);
                    }
                    // getResponseCode sends the request and waits for the status line; a network
                    // failure throws IOException, which reaches the general error message.
                    statusCode = conn.getResponseCode();
                }
                // Only 200 and 201 are copied; any other code goes to the error branch.
                if ((statusCode == 201) || (statusCode == 200)) {
                    final InputStream inputStream = conn.getInputStream();
                    try {
                        // read returns -1 at end of stream; a zero-byte read writes nothing and
                        // loops again.
                        while ((bytesRead = inputStream.read(buffer, 0, bufferSize)) >= 0) {
                            outputStream.write(buffer, 0, bytesRead);
                            totalBytes += bytesRead;
                            // Whole kilobytes, truncated: 3,000,000 bytes gives 2929.
                            downloadedKb = totalBytes / 1024;
                        }
                        outputStream.flush();
                    } finally {
                        // Closing in finally releases stream, body and connection even when a read
                        // or write throws; the exception then continues to the outer handlers.
                        outputStream.close();
                        inputStream.close();
                        conn.disconnect();
                    }
                    // The scan is started only after the copy succeeded and the stream was closed.
                    new MediaScanClient(DownLoaderService.this.getApplicationContext(), outputFile, mimeType);
                } else {
                    Log.v(TAG, "HttpPost status code " + statusCode);
                    outputStream.close();
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // Before Q the partial file is removed; from Q on only the stream is closed.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        outputFile.delete();
                    }
                    // Thrown so the general handler reports code 1005.
                    throw new IOException("HttpPost status code " + statusCode);
                }

                // Download completed
                replyMessage = Message.obtain(null, 1001,
                        totalBytes, downloadedKb, currentUrl);
                // Code 1001 reports the byte count in arg1, kilobytes in arg2 and the URL in obj.
                if (DownLoaderService.clientMessenger != null) {
                    try {
                        DownLoaderService.clientMessenger.send(replyMessage);
                    } catch (RemoteException e) {
                    } catch (RuntimeException e) {
                    }
                }
            } catch (MalformedURLException mue) {
                // Each failure sends code 1005 with a localized text in obj; the specific blocks
                // come first because FileNotFoundException and MalformedURLException are also
                // caught by the last block.
                final String msg = DownLoaderService.this.resources.getString(R.string.error_message_bad_url);
                replyMessage = Message.obtain(null, 1005,
                        0, 0, msg);
                if (DownLoaderService.clientMessenger != null) {
                    try {
                        DownLoaderService.clientMessenger.send(replyMessage);
                    } catch (RemoteException e) {
                    } catch (RuntimeException e) {
                    }
                }
            } catch (FileNotFoundException fnf) {
                final String msg = DownLoaderService.this.resources.getString(R.string.error_message_file_not_found);
                replyMessage = Message.obtain(null, 1005,
                        0, 0, msg);
                if (DownLoaderService.clientMessenger != null) {
                    try {
                        DownLoaderService.clientMessenger.send(replyMessage);
                    } catch (RemoteException e) {
                    } catch (RuntimeException e) {
                    }
                }
            } catch (Exception e) {
                // Everything else lands here, including the status-code IOException and network
                // errors.
                final String msg = DownLoaderService.this.resources.getString(R.string.error_message_general);
                replyMessage = Message.obtain(null, 1005,
                        0, 0, msg);
                if (DownLoaderService.clientMessenger != null) {
                    try {
                        DownLoaderService.clientMessenger.send(replyMessage);
                    } catch (RemoteException er) {
                    } catch (RuntimeException er) {
                    }
                }
            }
        }
    }

    // ========================================================================================

    public final FileOutputStream openMediaStoreStream(final String subDir, final int fileType,
                                                       String fileName, final String mimeType) {
        // Returns an open stream into a new MediaStore entry, or null when the insert or the open
        // fails; the caller treats null as file not found.
        FileOutputStream outputStream = null;

        if (subDir.contains("/")){
            subDir.replace("/", "");
        }

        Uri saveDirUri;
        // The initial value is always overwritten by the switch below.
        String saveDirName = Environment.DIRECTORY_PICTURES;
        // fileType 1, 2 and 3 select the video, audio and image collections under Movies, Music
        // and Pictures; anything else, including 4, goes to the generic files collection under
        // Documents.
        switch (fileType) {
            case 1:
                saveDirUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                saveDirName = "Movies";
                break;
            case 2:
                saveDirUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                saveDirName = "Music";
                break;
            case 3:
                saveDirUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                saveDirName = "Pictures";
                break;
            default:
                saveDirUri = MediaStore.Files.getContentUri("external");
                saveDirName = "Documents";
                break;
        }

        // For a type found in the table, "clip.mp4" is inserted with display name "clip"; for
        // octet-stream the name keeps its extension.
        if (!mimeType.equals("application/octet-stream")) {     // Drop the extension from the display name
            final int i = fileName.lastIndexOf('.');
            if (i >= 0) {
                fileName = fileName.substring(0, i);
            }
        }

        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // RELATIVE_PATH is a MediaStore column from Q on, and the caller only reaches this method
        // on Q and later.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, saveDirName);

        final ContentResolver resolver = this.getApplicationContext().getContentResolver();
        Uri outputUri = null;
        try {
            // Insert creates the entry and returns its content Uri; an exception is logged and
            // leaves outputUri null.
            outputUri = resolver.insert(saveDirUri, values);
        } catch (Exception e) {
            Log.v("eXport-it-DownLoadSrv", "saveFileInMediaStore can NOT create Uri exception ", e);
        }

        if (null != outputUri){
           try {
               // If the resolver returns another stream type, the cast fails into the catch and
               // the result stays null.
               outputStream = (FileOutputStream) resolver.openOutputStream(outputUri);
           } catch (Exception e) {
               Log.v("eXport-it-DownLoadSrv", "saveFileInMediaStore can NOT open OutputStream  exception ", e);
           }
        }
        return outputStream;
    }

    // ========================================================================================

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    // =========================================================================================

    @Override
    public final int onStartCommand(Intent intent, int flags, int startid) {

        // A null intent is skipped entirely and only the redelivery flag is returned.
        if (intent != null) {
            DownLoaderService.serviceMessenger = this.messenger;

            this.currentUrl = intent.getStringExtra("getURL");
            // urlList collects every URL received by intent; it is only appended to here.
            this.urlList.add(this.currentUrl);
            // Counted before urlCount is read, so stopping compares against the count from this
            // same intent.
            this.requestCount++;

            final Bundle bundleExtra = intent.getExtras();
            // Each intent replaces the static client messenger, so replies from all running tasks
            // go to the most recent client.
            DownLoaderService.clientMessenger = (Messenger) bundleExtra.get("MESSENGER");
            // urlNb is 0 when absent, which makes the stop check below true on the first request.
            this.urlCount = bundleExtra.getInt("urlNb");
            this.storageDir = intent.getStringExtra("ExtStorageDir");
            this.savedFilesDir = intent.getStringExtra("saved_files_dir");
            //Replace "%20" with " "
            this.nameBuilder = new StringBuilder();   // Clear content
            // Same %20-to-space pass as in DownloadTask, here on the directory: "My%20Files"
            // becomes "My Files"; a value of 2 characters or fewer is copied unchanged.
            final char[] filenameArray1 = this.savedFilesDir.toCharArray();
            this.stringLength = this.savedFilesDir.length();
            if (this.stringLength > 2) {
                for (this.charIndex = 0; this.charIndex < this.stringLength - 2; ++this.charIndex) {
                    if (filenameArray1[this.charIndex] == '%') {
                        if (filenameArray1[this.charIndex + 1] == '2') {
                            if (filenameArray1[this.charIndex + 2] == '0') {
                                this.nameBuilder.append(' ');
                                this.charIndex += 2;
                            } else {
                                this.nameBuilder.append(filenameArray1[this.charIndex]);
                            }
                        } else {
                            this.nameBuilder.append(filenameArray1[this.charIndex]);
                        }
                    } else {
                        this.nameBuilder.append(filenameArray1[this.charIndex]);
                    }
                }
                this.nameBuilder.append(filenameArray1[this.stringLength - 2]);
                this.nameBuilder.append(filenameArray1[this.stringLength - 1]);
            } else {
                this.nameBuilder.append(this.savedFilesDir);
            }
            this.savedFilesDir = this.nameBuilder.toString();
            this.savedFileName = intent.getStringExtra("saved_file_name");
            //Replace "%20" with " "
            this.nameBuilder = new StringBuilder();   // Clear content
            // The explicit file name gets the same pass, then spaces become underscores:
            // "my%20clip.mp4" becomes "my clip.mp4" and then "my_clip.mp4".
            final char[] filenameArray2 = this.savedFileName.toCharArray();
            this.stringLength = this.savedFileName.length();
            if (this.stringLength > 2) {
                for (this.charIndex = 0; this.charIndex < this.stringLength - 2; ++this.charIndex) {
                    if (filenameArray2[this.charIndex] == '%') {
                        if (filenameArray2[this.charIndex + 1] == '2') {
                            if (filenameArray2[this.charIndex + 2] == '0') {
                                this.nameBuilder.append(' ');
                                this.charIndex += 2;
                            } else {
                                this.nameBuilder.append(filenameArray2[this.charIndex]);
                            }
                        } else {
                            this.nameBuilder.append(filenameArray2[this.charIndex]);
                        }
                    } else {
                        this.nameBuilder.append(filenameArray2[this.charIndex]);
                    }
                }
                this.nameBuilder.append(filenameArray2[this.stringLength - 2]);
                this.nameBuilder.append(filenameArray2[this.stringLength - 1]);
            } else {
                this.nameBuilder.append(this.savedFileName);
            }
            this.savedFileName = this.nameBuilder.toString();
            if (this.savedFileName.contains(" ")){
                this.savedFileName = this.savedFileName.replace(" ", "_");
            }
            // 0 when absent, which takes the default branches, meaning the Documents collection on
            // Q and later.
            this.fileType = bundleExtra.getInt("file_type", 0);

            // Adds the service messenger to the extras of the received intent.
            intent.putExtra("DOWNLOADERMESSENGER", DownLoaderService.serviceMessenger);

            // Ensures one leading slash and no trailing slash: "mnt/sdcard/" becomes
            // "/mnt/sdcard"; stringLength is adjusted alongside so charAt stays on the last
            // character.
            this.stringLength = this.storageDir.length();          // Normalize leading and trailing slashes
            if (this.stringLength > 0){
                if (this.storageDir.charAt(0) != '/') {
                    this.storageDir = "/" + this.storageDir;
                    ++this.stringLength;
                }
                if (this.storageDir.charAt(this.stringLength - 1) == '/') {
                    this.storageDir = this.storageDir.substring(0, this.stringLength - 1);
                    --this.stringLength;
                }
            }

            // Same normalization for the subdirectory, so "My Files/" becomes "/My Files" and
            // joins storageDir with exactly one slash.
            this.savedDirLength = this.savedFilesDir.length();    // Dir to save downloaded files in
            if (this.savedDirLength > 0){
                if (this.savedFilesDir.charAt(0) != '/') {
                    this.savedFilesDir = "/" + this.savedFilesDir;
                    ++this.savedDirLength;
                }
                if (this.savedFilesDir.charAt(this.savedDirLength - 1) == '/') {
                    this.savedFilesDir = this.savedFilesDir.substring(0, this.savedDirLength - 1);
                    --this.savedDirLength;
                }
            }

            // An empty storageDir means savedFilesDir alone is the directory path.
            if (this.stringLength <= 0){
                this.saveDir = new File(this.savedFilesDir);
            }else{
                // From Q on, fileType 1 to 4 replaces the subdirectory with the matching standard
                // media folder; other types keep the requested one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    switch (this.fileType) {
                        case 4:
                            this.savedFilesDir = "/Documents";
                            break;
                        case 3:
                            this.savedFilesDir = "/Pictures";
                            break;
                        case 2:
                            this.savedFilesDir = "/Music";
                            break;
                        case 1:
                            this.savedFilesDir = "/Movies";
                            break;
                        default:
                            break;
                    }
                }
                this.saveDir = new File(this.storageDir + this.savedFilesDir);
            }

            // Create save directory if does not Exist.
            Boolean dateDirExist = Boolean.FALSE;
            if (null != this.saveDir) {
                // An existing directory counts as success; otherwise mkdirs creates it with its
                // parents and its result decides.
                if (this.saveDir.isDirectory()) {   // Check if base folder exists
                    dateDirExist = Boolean.TRUE;
                } else if (this.saveDir.getAbsolutePath().length() > 0) {
                    dateDirExist = this.saveDir.mkdirs();   // create base folder including parent path
                } else {
                    Log.v(TAG, "Directory name is invalid!  Path:" + this.storageDir + "  Dir:" + this.savedFilesDir);
                }
            }

            // Without a directory no task is started, yet the request was already counted, so the
            // stop check still applies.
            if (dateDirExist) {
                // Start downloading
                final DownloadTask download = new DownloadTask();
                download.execute(new String[0]);
            } else {
                Log.v(TAG, "Directory can NOT be created: " + this.saveDir.getAbsolutePath());
            }
            // With urlNb 1 the service calls stopSelf right after launching its only task; with
            // higher counts it stays for further intents or 7001 messages.
            if (this.requestCount >= this.urlCount) {
                this.stopSelf();
            }
        }
        // If the process is killed, the system may restart the service and deliver this intent
        // again.
        return Service.START_REDELIVER_INTENT;
    }

    // ==================================================================================================
    public final Messenger messenger = new Messenger(new IncomingHandler());

    /**
     * Scratch loop state for the %20 passes in onStartCommand; values left from earlier calls are
     * overwritten before use.
     */
    public int charIndex = 0;
    public int stringLength = 0;
    public int savedDirLength = 0;
    public StringBuilder nameBuilder = new StringBuilder();
    public Resources resources;

    /**
     * Last URL received, by intent or by message 7001; a DownloadTask copies it when constructed.
     */
    public String currentUrl;
    public final ArrayList<String> urlList = new ArrayList<String>();
    /**
     * urlCount is the expected total from the last intent; requestCount grows by one per intent
     * and per accepted 7001 message and is never reset.
     */
    public int urlCount;
    public int requestCount;

    /**
     * Defaults until the first intent replaces them with its extras.
     */
    public String storageDir = "/mnt/extsd";
    public String savedFilesDir = "/saved_files";
    public File saveDir;
    public String savedFileName = "";
    /**
     * Values 1 to 4 select Movies, Music, Pictures and Documents in the switches above.
     */
    public int fileType = 0;

    // File extension to MIME type table
    public static final Hashtable mimeTypes = new Hashtable();
    static {
        // The default StringTokenizer delimiters treat spaces and tabs alike, so tokens alternate
        // extension and MIME type regardless of the uneven padding; keys are lowercase to match
        // the lowercased lookup.
        final StringTokenizer st = new StringTokenizer(
                "css\t\ttext/css " +
                        "htm\t\ttext/html " +
                        "html\t\ttext/html " +
                        "xml\t\ttext/xml " +
                        "txt\t\ttext/plain " +
                        "asc\t\ttext/plain " +
                        "gif\t\timage/gif " +
                        "jpg\t\timage/jpeg " +
                        "jpeg\t\timage/jpeg " +
                        "png\t\timage/png " +
                        "mp3\t\taudio/mpeg " +
                        "m4a   \taudio/mp4a-latm " +
                        "m3u\t\taudio/mpeg-url " +
                        "oga\t\taudio/ogg " +
                        "ogg\t\taudio/ogg " +
                        "wav\t\taudio/wav "+
                        "mid\t\taudio/midi " +
                        "midi\t\taudio/midi " +
                        "flac\t\taudio/flac " +
                        "aif\t\taudio/x-aiff " +
                        "aiff\t\taudio/x-aiff " +
                        "webm\t\tvideo/webm " +
                        "mkv\t\tvideo/x-matroska " +
                        "mka\t\taudio/x-matroska " +
                        "mp4\t\tvideo/mp4 " +
                        "m4p\t\tvideo/mp4 " +
                        "m4v\t\tvideo/mp4 " +
                        "3gp\t\tvideo/3gpp " +
                        "3gpp\t\tvideo/3gpp " +
                        "3g2\t\tvideo/3gpp2 " +
                        "3gpp2\tvideo/3gpp2 " +
                        "avi\t\tvideo/x-msvideo " +
                        "ogv\t\tvideo/ogg " +
                        "mpg\t\tvideo/mpeg " +
                        "mpeg\t\tvideo/mpeg " +
                        "vob\t\tvideo/mpeg " +
                        "flv\t\tvideo/x-flv " +
                        "f4v\t\tvideo/x-flv " +
                        "mov\t\tvideo/quicktime " +
                        "moov\t\tvideo/quicktime " +
                        "qt\t\tvideo/quicktime " +
                        "wmv\t\tvideo/x-ms-wmv "+
                        "swf\t\tapplication/x-shockwave-flash " +
                        "js\t\tapplication/javascript " +
                        "pdf\t\tapplication/pdf " +
                        "prc\t\tapplication/x-mobipocket-ebook " +
                        "mobi \tapplication/x-mobipocket-ebook " +
                        "pdb\t\tapplication/x-palmreader " +
                        "epub\t\tapplication/epub+zip " +
                        "djvu\t\timage/x.djvu " +
                        "fb2\t\ttext/xml " +
                        "vtt\t\ttext/vtt " +
                        "srt\t\tapplication/x-subrip " +
                        "sub\t\tapplication/octet-stream " +
                        "doc\t\tapplication/msword " +
                        "zip\t\tapplication/octet-stream " +
                        "exe\t\tapplication/octet-stream " +
                        "class\tapplication/octet-stream "
        );

        // Two tokens are taken per pass, so the table string must hold an even number of tokens.
        while (st.hasMoreTokens())
            mimeTypes.put(st.nextToken(), st.nextToken());
    }

    /**
     * Asks the system media scanner to index one file: the constructor connects, the connected
     * callback requests the scan, and the completion callback disconnects.
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String filePath = "";
        public String mimeType = "";
        public MediaScannerConnection scanner = null;

        public MediaScanClient(final Context context, final File file, final String mType) {
            this.filePath = file.getAbsolutePath();
            this.mimeType = mType;
            // connect is asynchronous, so the scan is requested only from onMediaScannerConnected.
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public final void onMediaScannerConnected() {
            try {
                if (this.scanner != null) {
                    // Failures are only logged; the client has already been told the download
                    // finished.
                    this.scanner.scanFile(this.filePath, this.mimeType);
                }
            } catch (Exception e) {
                Log.v(TAG, "MyMediaScannerConnectionClient FN: " + this.filePath +
                        "  MIME: " + this.mimeType + " exception: " + e);
            }
        }
        @Override
        public final void onScanCompleted(String filePath, Uri uri) {
            if (this.scanner != null) {
                // Disconnecting after the single scan releases the scanner connection.
                this.scanner.disconnect();   // clean up
            }
        }
    }

}
