/*
 * Implements Y.J_2 by routing each callback to one of four dialog classes, chosen by kind: 0
 * AudioPlayerDialog, 1 PlayerDialog, 2 VideoPlayerDialog, and any other value ControlDialog. b and
 * F keep the dialog's track position in step with its durations, sources and titles lists and push
 * title, duration and playlist offset to the control view. The host's pendingTrackSync flag
 * decides which of them acts: b only while it is false, F only while it is true, and F then clears
 * it. c follows playback state against the static lastPlaybackState, shows or hides the buffering
 * label and posts Message 7005 through the dialog's Messenger under rules that differ by kind. z
 * logs known error codes and then calls N and k on the player.
 */
package com.lorvivan.exportit.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.TextView;

import com.lorvivan.exportit.R;
import com.lorvivan.exportit.mediaserver.LogHelper;

import java.util.Collections;
import java.util.List;

/**
 * Each instance serves one dialog, and every callback with cases casts host by kind, so a host
 * whose class does not match kind throws ClassCastException on the first such call.
 */
public final class PlayerEventRelay implements Y.J_2 {
    /**
     * Selects the branch in every callback: 0 for AudioPlayerDialog, 1 for PlayerDialog, 2 for
     * VideoPlayerDialog, and any other value falls to the ControlDialog default branch.
     */
    public final int kind;
    /**
     * Dialog whose fields are read and written; it is cast to the class that matches kind on each
     * call. Many of the fields it touches, such as trackIndex, durations and lastPlaybackState,
     * are static on that class, so their values persist beyond this relay.
     */
    public final Dialog host;

    /**
     * Stores both arguments as given; nothing checks that kind matches the host's class.
     */
    public PlayerEventRelay(Dialog host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    /**
     * Acts only for reasons 1 and 3 and only while the host's pendingTrackSync is false. Reason 1
     * moves trackIndex forward by one and reason 3 keeps it; both then reload duration, source and
     * title at that index and redraw the control view. The new position is found by counting from
     * trackIndex, so it stays correct only if every step arrives through here.
     */
    @Override
    public final void b(Y.x_2 mediaItem, int reason) {
        switch (this.kind) {
            case 0: {
                String mediaId = mediaItem.a;
                AudioPlayerDialog audioPlayerDialog = (AudioPlayerDialog) this.host;
                if (!audioPlayerDialog.pendingTrackSync && (reason == 1 || reason == 3)) {
                    // Example: trackIndex 1 with reason 1 gives next 2, while reason 3 leaves it
                    // at 1. trackIndex is static, so the new value is shared by every
                    // AudioPlayerDialog.
                    int next = AudioPlayerDialog.trackIndex + (reason == 1 ? 1 : 0);
                    AudioPlayerDialog.trackIndex = next;
                    audioPlayerDialog.currentIndex = next;
                    long elapsed = 0L;
                    // Only an in-range advance refreshes in this branch. Advancing past the end,
                    // such as trackIndex 2 with three durations and reason 1, leaves trackIndex
                    // and currentIndex at 3 and skips every update, because the reason 3 branch
                    // below does not match either.
                    if (reason == 1 && next < AudioPlayerDialog.durations.size()) {
                        // durations holds boxed Long values, so a null entry throws
                        // NullPointerException when unboxed into duration.
                        audioPlayerDialog.duration = (Long) AudioPlayerDialog.durations.get(AudioPlayerDialog.trackIndex);
                        // sources and titles are bounds-checked separately, so a list shorter than
                        // durations keeps the previous currentSource or title instead of throwing.
                        if (AudioPlayerDialog.trackIndex < AudioPlayerDialog.sources.size()) {
                            AudioPlayerDialog.currentSource = (String) AudioPlayerDialog.sources.get(AudioPlayerDialog.trackIndex);
                        }
                        if (AudioPlayerDialog.trackIndex < AudioPlayerDialog.titles.size()) {
                            audioPlayerDialog.title = (String) AudioPlayerDialog.titles.get(AudioPlayerDialog.trackIndex);
                        }
                        MediaControlView mediaControlView = audioPlayerDialog.controlView;
                        // A null controlView skips all display work, but the dialog fields set
                        // above are still changed.
                        if (mediaControlView != null) {
                            // These calls use the values just loaded, so they must follow the list
                            // reads; updateProgress resets the per-track bar to 0 out of the new
                            // duration.
                            mediaControlView.setNowPlaying(audioPlayerDialog.title, AudioPlayerDialog.trackIndex, audioPlayerDialog.duration);
                            audioPlayerDialog.controlView.updateProgress(0L, audioPlayerDialog.duration);
                            audioPlayerDialog.controlView.setTitle(audioPlayerDialog.title);
                            // The playlist-wide offset is reported only with two or more tracks; a
                            // single track gets only the per-track bar.
                            if (AudioPlayerDialog.durations.size() > 1) {
                                // The clamp keeps trackIndex below durations.size(), so the
                                // summing loop cannot read past the list.
                                if (AudioPlayerDialog.trackIndex >= AudioPlayerDialog.durations.size()) {
                                    AudioPlayerDialog.trackIndex = AudioPlayerDialog.durations.size() - 1;
                                }
                                // elapsed is the sum of the durations of all earlier tracks, not
                                // counting the current one. Example: durations 120000, 90000 and
                                // 60000 with trackIndex 2 give elapsed 210000, reported against
                                // totalDuration.
                                for (int index = 0; index < AudioPlayerDialog.trackIndex; index++) {
                                    elapsed += (Long) AudioPlayerDialog.durations.get(index);
                                }
                                audioPlayerDialog.controlView.updateTrackProgress(elapsed, AudioPlayerDialog.totalDuration);
                            }
                        }
                    } else if (reason == 3 && (audioPlayerDialog.currentIndex = AudioPlayerDialog.trackIndex) < AudioPlayerDialog.durations.size()) {
                        // For reason 3 the condition above copies trackIndex into currentIndex
                        // before testing the bound, so currentIndex matches even when no refresh
                        // runs. The refresh repeats the advance branch for the track already
                        // selected, so the view is redrawn without moving.
                        audioPlayerDialog.duration = (Long) AudioPlayerDialog.durations.get(AudioPlayerDialog.trackIndex);
                        if (AudioPlayerDialog.trackIndex < AudioPlayerDialog.sources.size()) {
                            AudioPlayerDialog.currentSource = (String) AudioPlayerDialog.sources.get(AudioPlayerDialog.trackIndex);
                        }
                        if (AudioPlayerDialog.trackIndex < AudioPlayerDialog.titles.size()) {
                            audioPlayerDialog.title = (String) AudioPlayerDialog.titles.get(AudioPlayerDialog.trackIndex);
                        }
                        MediaControlView mediaControlView = audioPlayerDialog.controlView;
                        if (mediaControlView != null) {
                            mediaControlView.setNowPlaying(audioPlayerDialog.title, AudioPlayerDialog.trackIndex, audioPlayerDialog.duration);
                            audioPlayerDialog.controlView.updateProgress(0L, audioPlayerDialog.duration);
                            audioPlayerDialog.controlView.setTitle(audioPlayerDialog.title);
                            if (AudioPlayerDialog.durations.size() > 1) {
                                if (AudioPlayerDialog.trackIndex >= AudioPlayerDialog.durations.size()) {
                                    AudioPlayerDialog.trackIndex = AudioPlayerDialog.durations.size() - 1;
                                }
                                for (int index = 0; index < AudioPlayerDialog.trackIndex; index++) {
                                    elapsed += (Long) AudioPlayerDialog.durations.get(index);
                                }
                                audioPlayerDialog.controlView.updateTrackProgress(elapsed, AudioPlayerDialog.totalDuration);
                            }
                        }
                    }
                }
                return;
            }
            // PlayerDialog follows the same counting rule as kind 0, but duration and controlView
            // are static on PlayerDialog, and every accepted reason resets bufferingCount.
            case 1: {
                String mediaId = mediaItem.a;
                PlayerDialog playerDialog = (PlayerDialog) this.host;
                if (!playerDialog.pendingTrackSync && (reason == 1 || reason == 3)) {
                    if (reason == 1) {
                        PlayerDialog.trackIndex++;
                    }
                    // Zeroing bufferingCount on each accepted transition means the count that c
                    // raises on buffering starts afresh for the new track.
                    PlayerDialog.bufferingCount = 0;
                    // The chained assignment runs after the increment, so next and currentIndex
                    // both take the advanced index.
                    int next = playerDialog.currentIndex = PlayerDialog.trackIndex;
                    long elapsed = 0L;
                    // As in kind 0, an advance past the last duration leaves both indices one past
                    // the end and redraws nothing.
                    if (reason == 1 && next < PlayerDialog.durations.size()) {
                        PlayerDialog.duration = (Long) PlayerDialog.durations.get(PlayerDialog.trackIndex);
                        if (PlayerDialog.trackIndex < PlayerDialog.sources.size()) {
                            PlayerDialog.currentSource = (String) PlayerDialog.sources.get(PlayerDialog.trackIndex);
                        }
                        if (PlayerDialog.trackIndex < PlayerDialog.titles.size()) {
                            playerDialog.title = (String) PlayerDialog.titles.get(PlayerDialog.trackIndex);
                        }
                        // controlView is read from the static field, so when no view is set the
                        // display updates are skipped while the fields above still change.
                        PlaybackControlsLegacy playbackControlsLegacy = PlayerDialog.controlView;
                        if (playbackControlsLegacy != null) {
                            playbackControlsLegacy.setNowPlaying(playerDialog.title, PlayerDialog.trackIndex, PlayerDialog.duration);
                            PlayerDialog.controlView.updateProgress(0L, PlayerDialog.duration);
                            PlayerDialog.controlView.setTitle(playerDialog.title);
                            if (PlayerDialog.durations.size() > 1) {
                                if (PlayerDialog.trackIndex >= PlayerDialog.durations.size()) {
                                    PlayerDialog.trackIndex = PlayerDialog.durations.size() - 1;
                                }
                                // Example: durations 30000 and 45000 with trackIndex 1 give
                                // elapsed 30000, the length of the first track only.
                                for (int index = 0; index < PlayerDialog.trackIndex; index++) {
                                    elapsed += (Long) PlayerDialog.durations.get(index);
                                }
                                PlayerDialog.controlView.updateTrackProgress(elapsed, PlayerDialog.totalDuration);
                            }
                        }
                    } else if (reason == 3) {
                        // The reason 3 path resets bufferingCount again and then refreshes only if
                        // the unchanged trackIndex is within durations.
                        PlayerDialog.bufferingCount = 0;
                        if ((playerDialog.currentIndex = PlayerDialog.trackIndex) < PlayerDialog.durations.size()) {
                            PlayerDialog.duration = (Long) PlayerDialog.durations.get(PlayerDialog.trackIndex);
                            if (PlayerDialog.trackIndex < PlayerDialog.sources.size()) {
                                PlayerDialog.currentSource = (String) PlayerDialog.sources.get(PlayerDialog.trackIndex);
                            }
                            if (PlayerDialog.trackIndex < PlayerDialog.titles.size()) {
                                playerDialog.title = (String) PlayerDialog.titles.get(PlayerDialog.trackIndex);
                            }
                            PlaybackControlsLegacy playbackControlsLegacy = PlayerDialog.controlView;
                            if (playbackControlsLegacy != null) {
                                playbackControlsLegacy.setNowPlaying(playerDialog.title, PlayerDialog.trackIndex, PlayerDialog.duration);
                                PlayerDialog.controlView.updateProgress(0L, PlayerDialog.duration);
                                PlayerDialog.controlView.setTitle(playerDialog.title);
                                if (PlayerDialog.durations.size() > 1) {
                                    if (PlayerDialog.trackIndex >= PlayerDialog.durations.size()) {
                                        PlayerDialog.trackIndex = PlayerDialog.durations.size() - 1;
                                    }
                                    for (int index = 0; index < PlayerDialog.trackIndex; index++) {
                                        elapsed += (Long) PlayerDialog.durations.get(index);
                                    }
                                    PlayerDialog.controlView.updateTrackProgress(elapsed, PlayerDialog.totalDuration);
                                }
                            }
                        }
                    }
                }
                return;
            }
            // VideoPlayerDialog indexes like kind 0; here title is static on VideoPlayerDialog,
            // while duration, currentSource and controlView belong to the instance.
            case 2: {
                String mediaId = mediaItem.a;
                VideoPlayerDialog videoPlayerDialog = (VideoPlayerDialog) this.host;
                if (!videoPlayerDialog.pendingTrackSync && (reason == 1 || reason == 3)) {
                    // Example: trackIndex 0 with reason 1 gives next 1; with reason 3 it stays 0
                    // and is still redrawn if 0 is within durations.
                    int next = VideoPlayerDialog.trackIndex + (reason == 1 ? 1 : 0);
                    VideoPlayerDialog.trackIndex = next;
                    videoPlayerDialog.currentIndex = next;
                    long elapsed = 0L;
                    // Refresh happens only for an in-range advance; an advance past the end
                    // changes the indices alone.
                    if (reason == 1 && next < VideoPlayerDialog.durations.size()) {
                        videoPlayerDialog.duration = (Long) VideoPlayerDialog.durations.get(VideoPlayerDialog.trackIndex);
                        if (VideoPlayerDialog.trackIndex < VideoPlayerDialog.sources.size()) {
                            videoPlayerDialog.currentSource = (String) VideoPlayerDialog.sources.get(VideoPlayerDialog.trackIndex);
                        }
                        if (VideoPlayerDialog.trackIndex < VideoPlayerDialog.titles.size()) {
                            VideoPlayerDialog.title = (String) VideoPlayerDialog.titles.get(VideoPlayerDialog.trackIndex);
                        }
                        MediaControlView mediaControlView = videoPlayerDialog.controlView;
                        if (mediaControlView != null) {
                            // The static title is passed, so the view shows the last title written
                            // to that shared field.
                            mediaControlView.setNowPlaying(VideoPlayerDialog.title, VideoPlayerDialog.trackIndex, videoPlayerDialog.duration);
                            videoPlayerDialog.controlView.updateProgress(0L, videoPlayerDialog.duration);
                            videoPlayerDialog.controlView.setTitle(VideoPlayerDialog.title);
                            if (VideoPlayerDialog.durations.size() > 1) {
                                if (VideoPlayerDialog.trackIndex >= VideoPlayerDialog.durations.size()) {
                                    VideoPlayerDialog.trackIndex = VideoPlayerDialog.durations.size() - 1;
                                }
                                for (int index = 0; index < VideoPlayerDialog.trackIndex; index++) {
                                    elapsed += (Long) VideoPlayerDialog.durations.get(index);
                                }
                                videoPlayerDialog.controlView.updateTrackProgress(elapsed, VideoPlayerDialog.totalDuration);
                            }
                        }
                    } else if (reason == 3 && (videoPlayerDialog.currentIndex = VideoPlayerDialog.trackIndex) < VideoPlayerDialog.durations.size()) {
                        // The condition above has already copied trackIndex into currentIndex, so
                        // the two agree even when this refresh is skipped.
                        videoPlayerDialog.duration = (Long) VideoPlayerDialog.durations.get(VideoPlayerDialog.trackIndex);
                        if (VideoPlayerDialog.trackIndex < VideoPlayerDialog.sources.size()) {
                            videoPlayerDialog.currentSource = (String) VideoPlayerDialog.sources.get(VideoPlayerDialog.trackIndex);
                        }
                        if (VideoPlayerDialog.trackIndex < VideoPlayerDialog.titles.size()) {
                            VideoPlayerDialog.title = (String) VideoPlayerDialog.titles.get(VideoPlayerDialog.trackIndex);
                        }
                        MediaControlView mediaControlView = videoPlayerDialog.controlView;
                        if (mediaControlView != null) {
                            mediaControlView.setNowPlaying(VideoPlayerDialog.title, VideoPlayerDialog.trackIndex, videoPlayerDialog.duration);
                            videoPlayerDialog.controlView.updateProgress(0L, videoPlayerDialog.duration);
                            videoPlayerDialog.controlView.setTitle(VideoPlayerDialog.title);
                            if (VideoPlayerDialog.durations.size() > 1) {
                                if (VideoPlayerDialog.trackIndex >= VideoPlayerDialog.durations.size()) {
                                    VideoPlayerDialog.trackIndex = VideoPlayerDialog.durations.size() - 1;
                                }
                                for (int index = 0; index < VideoPlayerDialog.trackIndex; index++) {
                                    elapsed += (Long) VideoPlayerDialog.durations.get(index);
                                }
                                videoPlayerDialog.controlView.updateTrackProgress(elapsed, VideoPlayerDialog.totalDuration);
                            }
                        }
                    }
                }
                return;
            }
            // ControlDialog increments like kind 1, but the counter it resets is bufferRetries,
            // which also limits how many times c rebuilds the UDP source.
            default: {
                String mediaId = mediaItem.a;
                ControlDialog controlDialog = (ControlDialog) this.host;
                if (!controlDialog.pendingTrackSync && (reason == 1 || reason == 3)) {
                    if (reason == 1) {
                        ControlDialog.trackIndex++;
                    }
                    // Zeroing bufferRetries on each accepted track change gives the next track its
                    // full number of rebuild attempts in c.
                    ControlDialog.bufferRetries = 0;
                    int next = controlDialog.currentIndex = ControlDialog.trackIndex;
                    long elapsed = 0L;
                    // Same bound as the other kinds: a step past the last duration changes the
                    // indices and redraws nothing.
                    if (reason == 1 && next < ControlDialog.durations.size()) {
                        controlDialog.duration = (Long) ControlDialog.durations.get(ControlDialog.trackIndex);
                        if (ControlDialog.trackIndex < ControlDialog.sources.size()) {
                            controlDialog.currentSource = (String) ControlDialog.sources.get(ControlDialog.trackIndex);
                        }
                        if (ControlDialog.trackIndex < ControlDialog.titles.size()) {
                            ControlDialog.title = (String) ControlDialog.titles.get(ControlDialog.trackIndex);
                        }
                        PlaybackControlsLegacy playbackControlsLegacy = controlDialog.controlView;
                        if (playbackControlsLegacy != null) {
                            playbackControlsLegacy.setNowPlaying(ControlDialog.title, ControlDialog.trackIndex, controlDialog.duration);
                            controlDialog.controlView.updateProgress(0L, controlDialog.duration);
                            controlDialog.controlView.setTitle(ControlDialog.title);
                            if (ControlDialog.durations.size() > 1) {
                                if (ControlDialog.trackIndex >= ControlDialog.durations.size()) {
                                    ControlDialog.trackIndex = ControlDialog.durations.size() - 1;
                                }
                                // Only earlier tracks are summed, so trackIndex 0 gives elapsed 0
                                // whatever the first track's length.
                                for (int index = 0; index < ControlDialog.trackIndex; index++) {
                                    elapsed += (Long) ControlDialog.durations.get(index);
                                }
                                controlDialog.controlView.updateTrackProgress(elapsed, ControlDialog.totalDuration);
                            }
                        }
                    } else if (reason == 3) {
                        // Reset again so a reason 3 event also restarts the retry count.
                        ControlDialog.bufferRetries = 0;
                        if ((controlDialog.currentIndex = ControlDialog.trackIndex) < ControlDialog.durations.size()) {
                            controlDialog.duration = (Long) ControlDialog.durations.get(ControlDialog.trackIndex);
                            if (ControlDialog.trackIndex < ControlDialog.sources.size()) {
                                controlDialog.currentSource = (String) ControlDialog.sources.get(ControlDialog.trackIndex);
                            }
                            if (ControlDialog.trackIndex < ControlDialog.titles.size()) {
                                ControlDialog.title = (String) ControlDialog.titles.get(ControlDialog.trackIndex);
                            }
                            PlaybackControlsLegacy playbackControlsLegacy = controlDialog.controlView;
                            if (playbackControlsLegacy != null) {
                                playbackControlsLegacy.setNowPlaying(ControlDialog.title, ControlDialog.trackIndex, controlDialog.duration);
                                controlDialog.controlView.updateProgress(0L, controlDialog.duration);
                                controlDialog.controlView.setTitle(ControlDialog.title);
                                if (ControlDialog.durations.size() > 1) {
                                    if (ControlDialog.trackIndex >= ControlDialog.durations.size()) {
                                        ControlDialog.trackIndex = ControlDialog.durations.size() - 1;
                                    }
                                    for (int index = 0; index < ControlDialog.trackIndex; index++) {
                                        elapsed += (Long) ControlDialog.durations.get(index);
                                    }
                                    controlDialog.controlView.updateTrackProgress(elapsed, ControlDialog.totalDuration);
                                }
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Calls h() on the host's player and reads its x() value as the index. It acts only when
     * pendingTrackSync is true and that index differs from currentIndex: it adopts the index,
     * clears the flag so b resumes counting, and redraws the control view, nav buttons included.
     * An equal index leaves the flag set and changes nothing.
     */
    @Override
    public final void F(Y.Y_2 tracks) {
        switch (this.kind) {
            case 0: {
                AudioPlayerDialog audioPlayerDialog = (AudioPlayerDialog) this.host;
                // The player is used without a null check, so this callback needs the host's
                // player to exist.
                audioPlayerDialog.player.h();
                int index = audioPlayerDialog.player.x();
                // Both tests matter: a set flag with an unchanged index is left alone, and an
                // index change while the flag is clear is left to b.
                if (index != audioPlayerDialog.currentIndex && audioPlayerDialog.pendingTrackSync) {
                    // The player's index replaces the counted value; a jump from currentIndex 1 to
                    // index 4 sets trackIndex and currentIndex to 4 in one step, where b could
                    // only move by one.
                    AudioPlayerDialog.trackIndex = index;
                    audioPlayerDialog.currentIndex = index;
                    // Clearing the flag here hands later position updates back to b.
                    audioPlayerDialog.pendingTrackSync = false;
                    // Unlike b, sources and titles are read without their own bounds checks, so
                    // they must be at least as long as durations or get throws
                    // IndexOutOfBoundsException.
                    if (index < AudioPlayerDialog.durations.size()) {
                        audioPlayerDialog.duration = (Long) AudioPlayerDialog.durations.get(AudioPlayerDialog.trackIndex);
                        AudioPlayerDialog.currentSource = (String) AudioPlayerDialog.sources.get(AudioPlayerDialog.trackIndex);
                        audioPlayerDialog.title = (String) AudioPlayerDialog.titles.get(AudioPlayerDialog.trackIndex);
                        MediaControlView mediaControlView = audioPlayerDialog.controlView;
                        if (mediaControlView != null) {
                            mediaControlView.setNowPlaying(audioPlayerDialog.title, AudioPlayerDialog.trackIndex, audioPlayerDialog.duration);
                            audioPlayerDialog.controlView.updateProgress(0L, audioPlayerDialog.duration);
                            audioPlayerDialog.controlView.setTitle(audioPlayerDialog.title);
                            // No clamp is needed here: trackIndex equals an index already tested
                            // against durations.size(), so the loop stays in range.
                            if (AudioPlayerDialog.durations.size() > 1) {
                                long elapsed = 0;
                                for (int position = 0; position < AudioPlayerDialog.trackIndex; position++) {
                                    elapsed += (Long) AudioPlayerDialog.durations.get(position);
                                }
                                audioPlayerDialog.controlView.updateTrackProgress(elapsed, AudioPlayerDialog.totalDuration);
                            }
                            // Only this method, not b, refreshes the nav buttons, and it does so
                            // after the jump so they reflect the adopted index.
                            audioPlayerDialog.controlView.updateNavButtons();
                        }
                    }
                }
                return;
            }
            // PlayerDialog variant with the same rules; duration and controlView are static on
            // PlayerDialog.
            case 1: {
                PlayerDialog playerDialog = (PlayerDialog) this.host;
                playerDialog.player.h();
                int index = playerDialog.player.x();
                if (index != playerDialog.currentIndex && playerDialog.pendingTrackSync) {
                    PlayerDialog.trackIndex = index;
                    playerDialog.currentIndex = index;
                    playerDialog.pendingTrackSync = false;
                    if (index < PlayerDialog.durations.size()) {
                        PlayerDialog.duration = (Long) PlayerDialog.durations.get(PlayerDialog.trackIndex);
                        PlayerDialog.currentSource = (String) PlayerDialog.sources.get(PlayerDialog.trackIndex);
                        playerDialog.title = (String) PlayerDialog.titles.get(PlayerDialog.trackIndex);
                        PlaybackControlsLegacy playbackControlsLegacy = PlayerDialog.controlView;
                        if (playbackControlsLegacy != null) {
                            playbackControlsLegacy.setNowPlaying(playerDialog.title, PlayerDialog.trackIndex, PlayerDialog.duration);
                            PlayerDialog.controlView.updateProgress(0L, PlayerDialog.duration);
                            PlayerDialog.controlView.setTitle(playerDialog.title);
                            if (PlayerDialog.durations.size() > 1) {
                                long elapsed = 0;
                                for (int position = 0; position < PlayerDialog.trackIndex; position++) {
                                    elapsed += (Long) PlayerDialog.durations.get(position);
                                }
                                PlayerDialog.controlView.updateTrackProgress(elapsed, PlayerDialog.totalDuration);
                            }
                            PlayerDialog.controlView.updateNavButtons();
                        }
                    }
                }
                return;
            }
            case 2: {
                VideoPlayerDialog videoPlayerDialog = (VideoPlayerDialog) this.host;
                videoPlayerDialog.player.h();
                int index = videoPlayerDialog.player.x();
                // For video, track choices are pushed to controlView whenever trackCount() exceeds
                // one, on every call and before the sync test, so they refresh even when no index
                // change is adopted.
                if (videoPlayerDialog.trackCount() > 1) {
                    videoPlayerDialog.controlView.setTracks(videoPlayerDialog.trackList, videoPlayerDialog.trackSelection);
                }
                if (index != videoPlayerDialog.currentIndex && videoPlayerDialog.pendingTrackSync) {
                    VideoPlayerDialog.trackIndex = index;
                    videoPlayerDialog.currentIndex = index;
                    videoPlayerDialog.pendingTrackSync = false;
                    if (index < VideoPlayerDialog.durations.size()) {
                        videoPlayerDialog.duration = (Long) VideoPlayerDialog.durations.get(VideoPlayerDialog.trackIndex);
                        videoPlayerDialog.currentSource = (String) VideoPlayerDialog.sources.get(VideoPlayerDialog.trackIndex);
                        VideoPlayerDialog.title = (String) VideoPlayerDialog.titles.get(VideoPlayerDialog.trackIndex);
                        MediaControlView mediaControlView = videoPlayerDialog.controlView;
                        if (mediaControlView != null) {
                            mediaControlView.setNowPlaying(VideoPlayerDialog.title, VideoPlayerDialog.trackIndex, videoPlayerDialog.duration);
                            videoPlayerDialog.controlView.updateProgress(0L, videoPlayerDialog.duration);
                            videoPlayerDialog.controlView.setTitle(VideoPlayerDialog.title);
                            if (VideoPlayerDialog.durations.size() > 1) {
                                long elapsed = 0;
                                for (int position = 0; position < VideoPlayerDialog.trackIndex; position++) {
                                    elapsed += (Long) VideoPlayerDialog.durations.get(position);
                                }
                                videoPlayerDialog.controlView.updateTrackProgress(elapsed, VideoPlayerDialog.totalDuration);
                            }
                            videoPlayerDialog.controlView.updateNavButtons();
                            // After a jump the track choices are pushed again, so the view lists
                            // them for the newly adopted item.
                            videoPlayerDialog.controlView.setTracks(videoPlayerDialog.trackList, videoPlayerDialog.trackSelection);
                        }
                    }
                }
                return;
            }
            // ControlDialog variant with the same rules; title is static, while duration and
            // currentSource belong to the instance.
            default: {
                ControlDialog controlDialog = (ControlDialog) this.host;
                controlDialog.player.h();
                int index = controlDialog.player.x();
                if (index != controlDialog.currentIndex && controlDialog.pendingTrackSync) {
                    ControlDialog.trackIndex = index;
                    controlDialog.currentIndex = index;
                    controlDialog.pendingTrackSync = false;
                    if (index < ControlDialog.durations.size()) {
                        controlDialog.duration = (Long) ControlDialog.durations.get(ControlDialog.trackIndex);
                        controlDialog.currentSource = (String) ControlDialog.sources.get(ControlDialog.trackIndex);
                        ControlDialog.title = (String) ControlDialog.titles.get(ControlDialog.trackIndex);
                        PlaybackControlsLegacy playbackControlsLegacy = controlDialog.controlView;
                        if (playbackControlsLegacy != null) {
                            playbackControlsLegacy.setNowPlaying(ControlDialog.title, ControlDialog.trackIndex, controlDialog.duration);
                            controlDialog.controlView.updateProgress(0L, controlDialog.duration);
                            controlDialog.controlView.setTitle(ControlDialog.title);
                            if (ControlDialog.durations.size() > 1) {
                                long elapsed = 0;
                                for (int position = 0; position < ControlDialog.trackIndex; position++) {
                                    elapsed += (Long) ControlDialog.durations.get(position);
                                }
                                controlDialog.controlView.updateTrackProgress(elapsed, ControlDialog.totalDuration);
                            }
                            controlDialog.controlView.updateNavButtons();
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public final void G(boolean flag) {
        switch (this.kind) {
        }
    }

    @Override
    public final void a(int value) {
        switch (this.kind) {
        }
    }

    @Override
    public final void C(int value) {
        switch (this.kind) {
        }
    }

    /**
     * Runs in two stages. If state differs from the static lastPlaybackState, it samples the
     * player, may post 7005 when the state number drops, and then stores state. After that,
     * whether or not the state changed, it reacts to the value itself: states 4 and 1 may post
     * 7005 or act on the player, and in kinds 0, 1 and the default, state 2 shows the buffering
     * label while other values hide it.
     */
    @Override
    public final void c(int state) {
        Dialog host = this.host;
        switch (this.kind) {
            case 0: {
                AudioPlayerDialog audioPlayerDialog = (AudioPlayerDialog) host;
                // lastPlaybackState is static, so the comparison is with the last state stored on
                // the AudioPlayerDialog class, not on this instance.
                if (state != AudioPlayerDialog.lastPlaybackState) {
                    f0.A player = audioPlayerDialog.player;
                    if (player != null) {
                        player.x();
                        audioPlayerDialog.player.x();
                        audioPlayerDialog.player.c();
                        // lastPosition is taken from y() only while it is 0; once nonzero, later
                        // state changes in this method keep that first reading.
                        if (AudioPlayerDialog.lastPosition == 0L) {
                            AudioPlayerDialog.lastPosition = audioPlayerDialog.player.y();
                        }
                    }
                    // Runs only on a move to a lower state number, such as from 3 to 2.
                    if (state < AudioPlayerDialog.lastPlaybackState) {
                        // With notifyOnStateDrop set, any drop posts, but only when trackIndex is
                        // on or past the last index. With empty durations, size() - 1 is -1, so
                        // the test always passes.
                        if (AudioPlayerDialog.notifyOnStateDrop) {
                            if (AudioPlayerDialog.trackIndex >= AudioPlayerDialog.durations.size() - 1) {
                                // Message.obtain with a null handler gives a message whose what is
                                // 7005. It is kept on the dialog and sent only when a Messenger is
                                // present, and a RemoteException from send is ignored.
                                audioPlayerDialog.message = Message.obtain(null, 7005);
                                Messenger messenger = audioPlayerDialog.messenger;
                                if (messenger != null) {
                                    try {
                                        messenger.send(audioPlayerDialog.message);
                                    } catch (RemoteException e) {
                                    }
                                }
                            }
                        } else if (state == 2) {
                            // Otherwise only a drop to state 2 can post, and only for playMode 4,
                            // 5 or 6 on the last track.
                            int mode = AudioPlayerDialog.playMode;
                            if (mode > 3 && mode < 7 && AudioPlayerDialog.trackIndex >= AudioPlayerDialog.durations.size() - 1) {
                                // threshold is 97% of the track's duration when checkNearEnd is
                                // set, else 0. Example: duration 200000 gives 194000, so
                                // lastPosition 195000 posts and 150000 does not unless forceNotify
                                // is set. With checkNearEnd clear, any lastPosition of 0 or more
                                // posts.
                                double nearEnd = audioPlayerDialog.duration * 0.97;
                                double threshold = !AudioPlayerDialog.checkNearEnd ? 0.0 : nearEnd;
                                if (AudioPlayerDialog.lastPosition >= threshold || AudioPlayerDialog.forceNotify) {
                                    audioPlayerDialog.message = Message.obtain(null, 7005);
                                    Messenger messenger = audioPlayerDialog.messenger;
                                    if (messenger != null) {
                                        try {
                                            messenger.send(audioPlayerDialog.message);
                                        } catch (RemoteException e) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Stored only after the drop test, so that test compares against the previous
                    // state.
                    AudioPlayerDialog.lastPlaybackState = state;
                }
                // This chain runs on every call, changed state or not, so repeated reports of
                // state 4 on the last track post each time.
                if (state == 4) {
                    if (AudioPlayerDialog.trackIndex >= AudioPlayerDialog.durations.size() - 1) {
                        audioPlayerDialog.message = Message.obtain(null, 7005);
                        Messenger messenger = audioPlayerDialog.messenger;
                        if (messenger != null) {
                            try {
                                messenger.send(audioPlayerDialog.message);
                            } catch (RemoteException e) {
                            }
                        }
                    }
                } else if (state == 1) {
                    // State 1 posts under the same last-track rule as state 4.
                    if (AudioPlayerDialog.trackIndex >= AudioPlayerDialog.durations.size() - 1) {
                        audioPlayerDialog.message = Message.obtain(null, 7005);
                        Messenger messenger = audioPlayerDialog.messenger;
                        if (messenger != null) {
                            try {
                                messenger.send(audioPlayerDialog.message);
                            } catch (RemoteException e) {
                            }
                        }
                    }
                } else if (state == 2) {
                    // Both statusText and resources must be present; otherwise the buffering text
                    // is not shown.
                    TextView textView = audioPlayerDialog.statusText;
                    if (textView != null) {
                        Resources resources = audioPlayerDialog.resources;
                        if (resources != null) {
                            textView.setText(resources.getString(R.string.txt_buffering));
                            // Visibility 0 is View.VISIBLE; invalidate requests a redraw of the
                            // label with its new text.
                            audioPlayerDialog.statusText.setVisibility(0);
                            audioPlayerDialog.statusText.invalidate();
                        }
                    }
                } else {
                    // Any other state clears the label and sets visibility 8, View.GONE, so it
                    // also takes no layout space.
                    TextView textView = audioPlayerDialog.statusText;
                    if (textView != null) {
                        textView.setText("");
                        audioPlayerDialog.statusText.setVisibility(8);
                        audioPlayerDialog.statusText.invalidate();
                    }
                }
                return;
            }
            // PlayerDialog reads messenger once at the start. Unlike kind 0, no post here requires
            // being on the last track, the near-end threshold is 92%, and state 2 also counts
            // buffering reports.
            case 1: {
                int lastState = PlayerDialog.lastPlaybackState;
                PlayerDialog playerDialog = (PlayerDialog) host;
                Messenger messenger = playerDialog.messenger;
                if (state != lastState) {
                    f0.A player = playerDialog.player;
                    if (player != null) {
                        player.x();
                        playerDialog.player.x();
                        playerDialog.player.c();
                        if (PlayerDialog.lastPosition == 0L) {
                            PlayerDialog.lastPosition = playerDialog.player.y();
                        }
                    }
                    if (state < PlayerDialog.lastPlaybackState) {
                        // With notifyOnStateDrop set, any drop posts, with no track-position
                        // check.
                        if (PlayerDialog.notifyOnStateDrop) {
                            Message message = playerDialog.message = Message.obtain(null, 7005);
                            if (messenger != null) {
                                try {
                                    messenger.send(message);
                                } catch (RemoteException e) {
                                }
                            }
                        } else if (state == 2) {
                            int mode = PlayerDialog.playMode;
                            if (mode > 3 && mode < 7) {
                                // Example: a static duration of 100000 gives threshold 92000 when
                                // checkNearEnd is set.
                                double nearEnd = PlayerDialog.duration * 0.92;
                                double threshold = !PlayerDialog.checkNearEnd ? 0.0 : nearEnd;
                                if (PlayerDialog.lastPosition >= threshold || PlayerDialog.forceNotify) {
                                    Message message = playerDialog.message = Message.obtain(null, 7005);
                                    if (messenger != null) {
                                        try {
                                            messenger.send(message);
                                        } catch (RemoteException e) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                    PlayerDialog.lastPlaybackState = state;
                }
                // State 4 clears bufferingCount before posting, so the next buffering run counts
                // from zero.
                if (state == 4) {
                    PlayerDialog.bufferingCount = 0;
                    Message message = playerDialog.message = Message.obtain(null, 7005);
                    if (messenger != null) {
                        try {
                            messenger.send(message);
                        } catch (RemoteException e) {
                        }
                    }
                } else if (state == 1) {
                    Message message = playerDialog.message = Message.obtain(null, 7005);
                    if (messenger != null) {
                        try {
                            messenger.send(message);
                        } catch (RemoteException e) {
                        }
                    }
                } else if (state == 2) {
                    // The count rises before the label is shown; b and state 4 set it back to 0.
                    PlayerDialog.bufferingCount++;
                    TextView textView = playerDialog.statusText;
                    if (textView != null) {
                        Resources resources = playerDialog.resources;
                        if (resources != null) {
                            textView.setText(resources.getString(R.string.txt_buffering));
                            playerDialog.statusText.setVisibility(0);
                            playerDialog.statusText.invalidate();
                            // skipBufferingNotify suppresses the post for one buffering report and
                            // is cleared just after, so a later report can post again. Both the
                            // post and the clearing happen only when statusText and resources are
                            // present.
                            if (playerDialog.player != null && !playerDialog.skipBufferingNotify && PlayerDialog.bufferingCount > 0) {
                                Message message = playerDialog.message = Message.obtain(null, 7005);
                                if (messenger != null) {
                                    try {
                                        messenger.send(message);
                                    } catch (RemoteException e) {
                                    }
                                }
                            }
                            playerDialog.skipBufferingNotify = false;
                        }
                    }
                } else {
                    TextView textView = playerDialog.statusText;
                    if (textView != null) {
                        textView.setText("");
                        playerDialog.statusText.setVisibility(8);
                        playerDialog.statusText.invalidate();
                    }
                }
                return;
            }
            // VideoPlayerDialog has no notifyOnStateDrop path and no buffering label; states other
            // than 1, 2 and 4 refresh the track choices instead.
            case 2: {
                int lastState = VideoPlayerDialog.lastPlaybackState;
                VideoPlayerDialog videoPlayerDialog = (VideoPlayerDialog) host;
                Messenger messenger = videoPlayerDialog.messenger;
                if (state != lastState) {
                    f0.A player = videoPlayerDialog.player;
                    if (player != null) {
                        player.x();
                        videoPlayerDialog.player.x();
                        videoPlayerDialog.player.c();
                        if (VideoPlayerDialog.lastPosition == 0L) {
                            VideoPlayerDialog.lastPosition = videoPlayerDialog.player.y();
                        }
                    }
                    // Only a drop that lands on state 2 counts, and playMode must be 1, 2 or 3, a
                    // different range from the 4 to 6 used by kinds 0 and 1.
                    if (state < VideoPlayerDialog.lastPlaybackState && state == 2) {
                        int mode = VideoPlayerDialog.playMode;
                        if (mode > 0 && mode < 4 && VideoPlayerDialog.trackIndex >= VideoPlayerDialog.durations.size() - 1) {
                            // Same 97% rule as kind 0: duration 60000 gives threshold 58200.
                            double nearEnd = videoPlayerDialog.duration * 0.97;
                            double threshold = !VideoPlayerDialog.checkNearEnd ? 0.0 : nearEnd;
                            if (VideoPlayerDialog.lastPosition >= threshold || VideoPlayerDialog.forceNotify) {
                                Message message = videoPlayerDialog.message = Message.obtain(null, 7005);
                                if (messenger != null) {
                                    try {
                                        messenger.send(message);
                                    } catch (RemoteException e) {
                                    }
                                }
                            }
                        }
                    }
                    VideoPlayerDialog.lastPlaybackState = state;
                }
                if (state == 4) {
                    // States 4 and 1 post only on or past the last track, as in kind 0.
                    if (VideoPlayerDialog.trackIndex >= VideoPlayerDialog.durations.size() - 1) {
                        Message message = videoPlayerDialog.message = Message.obtain(null, 7005);
                        if (messenger != null) {
                            try {
                                messenger.send(message);
                            } catch (RemoteException e) {
                            }
                        }
                    }
                } else if (state == 1) {
                    if (VideoPlayerDialog.trackIndex >= VideoPlayerDialog.durations.size() - 1) {
                        Message message = videoPlayerDialog.message = Message.obtain(null, 7005);
                        if (messenger != null) {
                            try {
                                messenger.send(message);
                            } catch (RemoteException e) {
                            }
                        }
                    }
                } else if (state != 2 && videoPlayerDialog.trackCount() > 1) {
                    // Track choices are pushed only for states other than 1, 2 and 4, and only
                    // when trackCount() exceeds one.
                    videoPlayerDialog.controlView.setTracks(videoPlayerDialog.trackList, videoPlayerDialog.trackSelection);
                }
                return;
            }
            default: {
                int lastState = ControlDialog.lastPlaybackState;
                ControlDialog controlDialog = (ControlDialog) host;
                if (state != lastState) {
                    f0.A player = controlDialog.player;
                    if (player != null) {
                        player.x();
                        controlDialog.player.x();
                        controlDialog.player.c();
                        if (ControlDialog.lastPosition == 0L) {
                            ControlDialog.lastPosition = controlDialog.player.y();
                        }
                    }
                    if (state < ControlDialog.lastPlaybackState && state == 2) {
                        int mode = ControlDialog.playMode;
                        if (mode > 3 && mode < 7) {
                            Context context = ControlDialog.context;
                        }
                    }
                    ControlDialog.lastPlaybackState = state;
                }
                // messenger is read after the change block and used only by state 4 and by the
                // path taken once retries run out.
                Messenger messenger = controlDialog.messenger;
                if (state == 4) {
                    // State 4 resets bufferRetries and posts with no last-track check.
                    ControlDialog.bufferRetries = 0;
                    Message message = controlDialog.message = Message.obtain(null, 7005);
                    if (messenger != null) {
                        try {
                            messenger.send(message);
                        } catch (RemoteException e) {
                        }
                    }
                } else if (state == 1) {
                    // State 1 posts nothing here; it calls N() then k() on the player when one
                    // exists.
                    f0.A player = controlDialog.player;
                    if (player != null) {
                        player.N();
                        controlDialog.player.k();
                    }
                } else if (state == 2) {
                    TextView textView = controlDialog.statusText;
                    if (textView != null) {
                        Resources resources = controlDialog.resources;
                        if (resources != null) {
                            textView.setText(resources.getString(R.string.txt_buffering));
                            controlDialog.statusText.setVisibility(0);
                            controlDialog.statusText.invalidate();
                            // While bufferRetries is below maxBufferRetries, each buffering report
                            // rebuilds the stream source; once the count reaches the maximum, it
                            // resets to 0 and posts 7005 instead. Example: with maxBufferRetries
                            // 3, three reports rebuild and the fourth posts and starts a new
                            // cycle.
                            if (ControlDialog.bufferRetries < ControlDialog.maxBufferRetries) {
                                // With no player, nothing is rebuilt and bufferRetries stays put,
                                // so later reports come back here without using up attempts. The
                                // URI uses hosts[hostIndex - 1], so hostIndex must run from 1 to
                                // hosts.length; with hostIndex 2 and port 5000 the stream targets
                                // hosts[1] on port 5000.
                                if (controlDialog.player != null) {
                                    // Rebuild the UDP stream source and restart playback
                                    ControlDialog.streamUri = Uri.parse("udp://" + ControlDialog.hosts[ControlDialog.hostIndex - 1] + ":" + ControlDialog.port);
                                    // A new w2.e_2 is stored in the static dataSourceFactory on
                                    // every attempt and read back below for the new source.
                                    ControlDialog.dataSourceFactory = new w2.e_2(17);
                                    // The count rises before the player is reconfigured, so a
                                    // failure in the steps below still uses up one attempt.
                                    ControlDialog.bufferRetries++;
                                    d0.g_2 dataSourceFactory = ControlDialog.dataSourceFactory;
                                    x0.k_2 extractorConfig = new x0.k_2();
                                    extractorConfig.b = new S1.f_2(12);
                                    C0.a_2 extractorsFactory = new C0.a_2(23, extractorConfig);
                                    w2.e_2 loadPolicy = new w2.e_2(26);
                                    // The media item is built from the streamUri just set, so each
                                    // retry targets the host that hostIndex currently selects.
                                    Y.x_2 mediaItem = Y.x_2.a(ControlDialog.streamUri);
                                    i0.f_2 drmProvider = i0.f_2.a;
                                    // The new p0.I_2 also replaces whatever the static mediaSource
                                    // held before.
                                    p0.I_2 mediaSource = ControlDialog.mediaSource = new p0.I_2(mediaItem, dataSourceFactory, extractorsFactory, drmProvider, loadPolicy, 1048576);
                                    f0.A player = controlDialog.player;
                                    player.g0();
                                    // Collections.singletonList gives an immutable one-element
                                    // list, so the list passed to T holds only the rebuilt source;
                                    // V(true), N() and k() then follow in that order.
                                    List list = Collections.singletonList(mediaSource);
                                    player.g0();
                                    player.T(list);
                                    controlDialog.player.V(true);
                                    controlDialog.player.N();
                                    controlDialog.player.k();
                                }
                            } else {
                                // Reset before posting, so the next buffering run after the post
                                // gets a fresh set of rebuild attempts.
                                ControlDialog.bufferRetries = 0;
                                Message message = controlDialog.message = Message.obtain(null, 7005);
                                if (messenger != null) {
                                    try {
                                        messenger.send(message);
                                    } catch (RemoteException e) {
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Any state other than 1, 2 and 4 clears and hides the label, as in kinds 0
                    // and 1.
                    TextView textView = controlDialog.statusText;
                    if (textView != null) {
                        textView.setText("");
                        controlDialog.statusText.setVisibility(8);
                        controlDialog.statusText.invalidate();
                    }
                }
                return;
            }
        }
    }

    @Override
    public final void D(a0.c_2 cues) {
        switch (this.kind) {
        }
    }

    @Override
    public final void d(Y.c0_2 info) {
        switch (this.kind) {
        }
    }

    @Override
    public final void e(Y.W_2 info) {
        switch (this.kind) {
        }
    }

    @Override
    public final void g(Y.F_2 error) {
        switch (this.kind) {
        }
    }

    @Override
    public final void h(Y.H_2 info) {
        switch (this.kind) {
        }
    }

    @Override
    public final void i(int reason, Y.K_2 oldPosition, Y.K_2 newPosition) {
        switch (this.kind) {
        }
    }

    @Override
    public final void j(boolean flag) {
        switch (this.kind) {
        }
    }

    @Override
    public final void l(int first, int second) {
        switch (this.kind) {
        }
    }

    @Override
    public final void m(int value) {
        switch (this.kind) {
        }
    }

    @Override
    public final void n(Y.A commands) {
        switch (this.kind) {
        }
    }

    @Override
    public final void p(boolean flag) {
        switch (this.kind) {
        }
    }

    @Override
    public final void q() {
        switch (this.kind) {
        }
    }

    @Override
    public final void s(boolean flag) {
        switch (this.kind) {
        }
    }

    @Override
    public final void t(List list) {
        switch (this.kind) {
        }
    }

    @Override
    public final void u(int value, boolean flag) {
        switch (this.kind) {
        }
    }

    @Override
    public final void v(int value, boolean flag) {
        switch (this.kind) {
        }
    }

    @Override
    public final void w(Y.G_2 info) {
        switch (this.kind) {
        }
    }

    /**
     * For every kind, when the host's player exists, calls m on the given Y.Q_2 with the player's
     * x() value, a new Y.P_2 and 0. With no player it returns without touching the timeline.
     */
    @Override
    public final void x(Y.Q_2 timeline, int reason) {
        Dialog host = this.host;
        switch (this.kind) {
            case 0: {
                f0.A player = ((AudioPlayerDialog) host).player;
                if (player != null) {
                    timeline.m(player.x(), new Y.P_2(), 0L);
                    int level = b0.x_2.a_3;
                }
                return;
            }
            case 1: {
                f0.A player = ((PlayerDialog) host).player;
                if (player != null) {
                    timeline.m(player.x(), new Y.P_2(), 0L);
                    int level = b0.x_2.a_3;
                }
                return;
            }
            case 2: {
                f0.A player = ((VideoPlayerDialog) host).player;
                if (player != null) {
                    timeline.m(player.x(), new Y.P_2(), 0L);
                    int level = b0.x_2.a_3;
                }
                return;
            }
            default: {
                f0.A player = ((ControlDialog) host).player;
                if (player != null) {
                    timeline.m(player.x(), new Y.P_2(), 0L);
                    int level = b0.x_2.a_3;
                }
                return;
            }
        }
    }

    @Override
    public final void y(Y.C_2 info) {
        switch (this.kind) {
        }
    }

    /**
     * Reads the error's s field as the code and logs it under a per-kind tag when it is 4003,
     * 4005, 6000, 6003, 6004 or 6005. Then, for every code, it calls N() then k() on the host's
     * player if one exists. Codes outside those six are not logged but still reach the player
     * calls.
     */
    @Override
    public final void z(Y.F_2 playbackError) {
        // code is read once before the switch and shared by all four branches.
        int code = playbackError.s;
        switch (this.kind) {
            case 0: {
                if (code == 4003) {
                    LogHelper.logWithCode("PlaybackException ERROR_CODE_DECODING_FAILED: ", code, "eXport-AudioPlayer1");
                } else if (code == 4005) {
                    LogHelper.logWithCode("PlaybackException ERROR_CODE_DECODING_FORMAT_UNSUPPORTED: ", code, "eXport-AudioPlayer1");
                } else if (code != 6000) {
                    if (code != 6005) {
                        switch (code) {
                            case 6003:
                                LogHelper.logWithCode("PlaybackException ERROR_CODE_DRM_CONTENT_ERROR: ", code, "eXport-AudioPlayer1");
                                break;
                            case 6004:
                                LogHelper.logWithCode("PlaybackException ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED: ", code, "eXport-AudioPlayer1");
                                break;
                        }
                    } else {
                        LogHelper.logWithCode("PlaybackException ERROR_CODE_DRM_DISALLOWED_OPERATION: ", code, "eXport-AudioPlayer1");
                    }
                } else {
                    LogHelper.logWithCode("PlaybackException ERROR_CODE_DRM_UNSPECIFIED: ", code, "eXport-AudioPlayer1");
                }
                // The player calls run after logging for every code; a null player ends the
                // callback once logging is done.
                f0.A player = ((AudioPlayerDialog) this.host).player;
                if (player != null) {
                    player.N();
                    ((AudioPlayerDialog) this.host).player.k();
                    return;
                }
                return;
            }
            // Same code mapping and player calls as kind 0, with a different log tag.
            case 1: {
                if (code == 4003) {
                    LogHelper.logWithCode("PlaybackException ERROR_CODE_DECODING_FAILED: ", code, "eXportAudioPlayer2");
                } else if (code == 4005) {
                    LogHelper.logWithCode("PlaybackException ERROR_CODE_DECODING_FORMAT_UNSUPPORTED: ", code, "eXportAudioPlayer2");
                } else if (code != 6000) {
                    if (code != 6005) {
                        switch (code) {
                            case 6003:
                                LogHelper.logWithCode("PlaybackException ERROR_CODE_DRM_CONTENT_ERROR: ", code, "eXportAudioPlayer2");
                                break;
                            case 6004:
                                LogHelper.logWithCode("PlaybackException ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED: ", code, "eXportAudioPlayer2");
                                break;
                        }
                    } else {
                        LogHelper.logWithCode("PlaybackException ERROR_CODE_DRM_DISALLOWED_OPERATION: ", code, "eXportAudioPlayer2");
                    }
                } else {
                    LogHelper.logWithCode("PlaybackException ERROR_CODE_DRM_UNSPECIFIED: ", code, "eXportAudioPlayer2");
                }
                f0.A player = ((PlayerDialog) this.host).player;
                if (player != null) {
                    player.N();
                    ((PlayerDialog) this.host).player.k();
                    return;
                }
                return;
            }
            // Same mapping for VideoPlayerDialog, again with its own tag.
            case 2: {
                if (code == 4003) {
                    LogHelper.logWithCode("PlaybackException ERROR_CODE_DECODING_FAILED: ", code, "eXport-it-VideoPlayer");
                } else if (code == 4005) {
                    LogHelper.logWithCode("PlaybackException ERROR_CODE_DECODING_FORMAT_UNSUPPORTED: ", code, "eXport-it-VideoPlayer");
                } else if (code != 6000) {
                    if (code != 6005) {
                        switch (code) {
                            case 6003:
                                LogHelper.logWithCode("PlaybackException ERROR_CODE_DRM_CONTENT_ERROR: ", code, "eXport-it-VideoPlayer");
                                break;
                            case 6004:
                                LogHelper.logWithCode("PlaybackException ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED: ", code, "eXport-it-VideoPlayer");
                                break;
                        }
                    } else {
                        LogHelper.logWithCode("PlaybackException ERROR_CODE_DRM_DISALLOWED_OPERATION: ", code, "eXport-it-VideoPlayer");
                    }
                } else {
                    LogHelper.logWithCode("PlaybackException ERROR_CODE_DRM_UNSPECIFIED: ", code, "eXport-it-VideoPlayer");
                }
                f0.A player = ((VideoPlayerDialog) this.host).player;
                if (player != null) {
                    player.N();
                    ((VideoPlayerDialog) this.host).player.k();
                    return;
                }
                return;
            }
            // Same mapping for ControlDialog; as in every branch, the player is read from the host
            // only after logging.
            default: {
                if (code == 4003) {
                    LogHelper.logWithCode("PlaybackException ERROR_CODE_DECODING_FAILED: ", code, "eXportitVideoPlayer2");
                } else if (code == 4005) {
                    LogHelper.logWithCode("PlaybackException ERROR_CODE_DECODING_FORMAT_UNSUPPORTED: ", code, "eXportitVideoPlayer2");
                } else if (code != 6000) {
                    if (code != 6005) {
                        switch (code) {
                            case 6003:
                                LogHelper.logWithCode("PlaybackException ERROR_CODE_DRM_CONTENT_ERROR: ", code, "eXportitVideoPlayer2");
                                break;
                            case 6004:
                                LogHelper.logWithCode("PlaybackException ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED: ", code, "eXportitVideoPlayer2");
                                break;
                        }
                    } else {
                        LogHelper.logWithCode("PlaybackException ERROR_CODE_DRM_DISALLOWED_OPERATION: ", code, "eXportitVideoPlayer2");
                    }
                } else {
                    LogHelper.logWithCode("PlaybackException ERROR_CODE_DRM_UNSPECIFIED: ", code, "eXportitVideoPlayer2");
                }
                f0.A player = ((ControlDialog) this.host).player;
                if (player != null) {
                    player.N();
                    ((ControlDialog) this.host).player.k();
                    return;
                }
                return;
            }
        }
    }

    @Override
    public final void A(Y.I_2 info) {
        switch (this.kind) {
        }
    }
}
