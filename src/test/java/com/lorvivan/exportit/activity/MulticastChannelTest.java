package com.lorvivan.exportit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;

import com.lorvivan.exportit.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MulticastChannelTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SQLiteDatabase db;
    private int port;

    /** A row of a media table for a file of the given bytes, served by the server on loopback. */
    private String media(String table, String name, byte[] bytes, String duration) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        ContentValues row = new ContentValues();
        row.put(table + "_id", name);
        row.put(table + "_title", name);
        row.put(table + "_path", file.getPath());
        row.put(table + "_url", "http://127.0.0.1:" + port + file.getPath());
        row.put(table + "_duration", duration);
        row.put(table + "_category", "1");
        row.put(table + "_selected", 0);
        db.insert(table, null, row);
        return "http://127.0.0.1:" + port + file.getPath();
    }

    /** Runs the main looper until done, for at most 20 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int wait = 0; !done.getAsBoolean() && wait < 400; wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The payload a group carries between START_STREAM and STOP_STREAM of a file, until the channel ends. */
    private static byte[] receive(MulticastSocket group, String name) throws Exception {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        DatagramPacket packet = new DatagramPacket(new byte[32768], 32768);
        boolean inFile = false;
        for (group.receive(packet); packet.getLength() > 0; group.receive(packet)) {
            String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1);
            if (text.equals("STOP_STREAM " + name)) inFile = false;
            else if (inFile) payload.write(packet.getData(), 0, packet.getLength());
            else inFile = text.equals("START_STREAM " + name);
        }
        return payload.toByteArray();
    }

    /** The payload of a file on a group, received on its own thread (bound to the group: no other group's datagrams). */
    private static CompletableFuture<byte[]> receive(String group, String name) throws Exception {
        MulticastSocket socket = new MulticastSocket(new InetSocketAddress(group, 27192));
        socket.joinGroup(InetAddress.getByName(group));
        socket.setSoTimeout(5000);
        return CompletableFuture.supplyAsync(() -> {
            try (socket) {
                return receive(socket, name);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private static void play(ListItems list, int tab) {
        ((Spinner) list.findViewById(R.id.groupSpinner)).setSelection(tab);
        shadowOf(Looper.getMainLooper()).idle();
        list.rowCheckBoxes[0].performClick();
        list.findViewById(R.id.playButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aListsChannelsCarryTheVideoAndShowTheImagesAndTheScanMarksThem() throws Exception {
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        byte[] video = new byte[20000];
        new Random(1).nextBytes(video);
        db = new exportitDB(app).getWritableDatabase();
        exportitDB.addParm(db, "port", String.valueOf(port));
        exportitDB.addParm(db, "EnableMulticast", "1");
        exportitDB.addParm(db, "ImageDisplayDelay", "2");
        // durations as the scan stores them, in milliseconds
        String clip = media("video", "clip.mp4", video, "1000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // 20 pieces over 10 s; the image channel sends its 5 images 2 s apart
        byte[] audio = new byte[163840];
        new Random(2).nextBytes(audio);
        String song = media("audio", "song.mp3", audio, "10000");
        // the audio player also plays the selection from the server: longer than the test
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(600000, 0));
        for (int k = 0; k < 5; k++) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            image.eraseColor(Color.rgb(50 * k, 0, 0));
            image.compress(Bitmap.CompressFormat.PNG, 100, png);
            media("image", "image" + k + ".png", png.toByteArray(), "");
        }
        db.close();

        ActivityController<eXportitServer> server = Robolectric.buildActivity(eXportitServer.class).setup();
        ServiceParams.setLocalIPAddress("127.0.0.1"); // what the server's UPnP service sets first
        System.setProperty("robolectric.bindRealServices", "true"); // the control point with its scan
        ActivityController<eXportitClient> client = Robolectric.buildActivity(eXportitClient.class).setup();
        try {
            Intent[] open = new Intent[1];
            waitFor(() -> open[0] != null || (open[0] = shadowOf(client.get()).getNextStartedActivity()) != null);
            ListItems list = Robolectric.buildActivity(ListItems.class, open[0]).setup().get();
            // the client's first scan finds no channel on the air
            waitFor(() -> ListItems.channelsReady);
            assertArrayEquals(new int[10], ServiceParams.getMcastChannelState());

            CompletableFuture<byte[]> received = receive("239.255.147.111", "clip.mp4");
            play(list, 0);
            waitFor(() -> ListItems.videoDialog != null && ListItems.videoDialog.isShowing());
            // the video player follows the channel to its end
            waitFor(() -> received.isDone() && !ListItems.videoDialog.isShowing());
            assertArrayEquals(video, received.get());

            CompletableFuture<byte[]> receivedAudio = receive("239.255.147.121", "song.mp3");
            play(list, 1);
            waitFor(() -> ListItems.imageDialog != null && ListItems.imageDialog.isShowing());
            AudioPlayer player = ListItems.audioDialog;
            ImageViewer viewer = ListItems.imageDialog;
            int[] marked = ServiceParams.getMcastChannelState();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the next scan
            ImageView shown = viewer.findViewById(R.id.webviewImageDisplay);
            waitFor(() -> shown.getDrawable() != null);
            // the first image shows while the channel sends and the scan goes on
            assertTrue(viewer.isShowing());
            assertTrue(player.isShowing());
            assertSame(marked, ServiceParams.getMcastChannelState());
            viewer.onBackPressed(); // closed while its channel still sends
            int held = viewer.bitmap_tot;
            // the scan finds the audio channel and its image channel on the air, the video one ended
            waitFor(() -> ServiceParams.getMcastChannelState() != marked);
            assertArrayEquals(new int[] {0, 0, 0, 0, 1, 0, 0, 1, 0, 0}, ServiceParams.getMcastChannelState());
            // the audio group carried the file whole; the audio player, on its group, ends with the channel
            waitFor(() -> receivedAudio.isDone() && !player.isShowing());
            assertArrayEquals(audio, receivedAudio.get());
            // the closed viewer stopped receiving: it took none of the later images
            assertEquals(held, viewer.bitmap_tot);
        } finally {
            System.clearProperty("robolectric.bindRealServices");
            client.destroy();
            server.destroy(); // its HTTP server stops the channels
            ServiceParams.setEnableMulticast(false);
            ServiceParams.setImageDisplayDelay(4);
            ListItems.channelsReady = false;
        }
    }
}
