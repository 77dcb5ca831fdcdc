package com.dalvobex.pengajiananwarzahid;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of a {@link Playlist} with a MediaPlayer. The screens hand it their playlist
 * through the binder, drive it with started intents (PLAY, PAUSE, STOP, NEXT, PREVIOUS,
 * PLAY_IF_PAUSED) and follow it through the STATE_CHANGED, POSITION_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED, TRACK_CHANGED and ERROR broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String ACTION_PLAY = "com.dalvobex.pengajiananwarzahid.audio.action.PLAY";
    private static final String ACTION_PAUSE = "com.dalvobex.pengajiananwarzahid.audio.action.PAUSE";
    private static final String ACTION_STOP = "com.dalvobex.pengajiananwarzahid.audio.action.STOP";
    private static final String ACTION_NEXT = "com.dalvobex.pengajiananwarzahid.audio.action.NEXT";
    private static final String ACTION_PREVIOUS = "com.dalvobex.pengajiananwarzahid.audio.action.PREVIOUS";
    private static final String ACTION_PLAY_IF_PAUSED = "com.dalvobex.pengajiananwarzahid.audio.action.PLAY_IF_PAUSED";

    private static final String EXTRA_TRACK_INDEX = "com.dalvobex.pengajiananwarzahid.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.dalvobex.pengajiananwarzahid.extra.PLAYER_TYPE";
    private static final String EXTRA_SEEK_TO = "com.dalvobex.pengajiananwarzahid.extra.SEEK_TO";
    private static final String EXTRA_AUDIO_ITEM = "com.dalvobex.pengajiananwarzahid.extra.AUDIO_ITEM";

    private MediaPlayer player;
    /**
     * True once the player has prepared the current item; position and duration are known only
     * then.
     */
    private boolean prepared;
    /**
     * True when the current item plays from the network, false for an asset, a local file or a
     * downloaded copy from the cache.
     */
    private boolean streaming;
    /**
     * Position (ms) to go to once the current item is prepared.
     */
    private int pendingSeek;

    private Playlist playlist;
    /**
     * The item the player holds; it stays set after a stop, so a screen can still find the last
     * track in a reloaded list.
     */
    private AudioItem currentItem;
    private PlaybackState state = PlaybackState.Stopped;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Which screen plays: 0 for the audio lists, 2 for the podcast screens. It is echoed in
     * STATE_CHANGED.
     */
    private int playerType;
    /**
     * What the screens hand over with setAutoStart; the lists pass false before every play, so it
     * does not gate PLAY_IF_PAUSED (the audio paused for an ad resumes on every screen).
     */
    private boolean autoStart;

    private AudioCacheService cacheService;
    private boolean cacheBound;

    /**
     * Main looper: the ticker then runs on the thread of onStartCommand and the player callbacks,
     * and reads state without locks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reports the position every second while playing; the podcast episode saves it as the
     * progress of the episode.
     */
    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            // The ticker stops itself once the state leaves Playing. Only startPlaying posts it
            // again.
            if (state == PlaybackState.Playing) {
                broadcastPosition(getPosition());
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Any other binder leaves cacheService null, so remote items stream.
            if ((binder instanceof ServiceBinder)
                    && (((ServiceBinder) binder).getService() instanceof AudioCacheService)) {
                cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // No screen hands the download cache over, so the service binds it itself to find the
        // downloaded copies of remote items.
        cacheBound = bindService(new Intent("com.dalvobex.pengajiananwarzahid.AudioCache.action.START",
                null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(positionTicker);
        releasePlayer();
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the service; there is nothing to do then.
        String action = (intent != null) ? intent.getAction() : null;
        if (action != null) {
            // Without the extra, the type from earlier intents stays.
            if (intent.hasExtra(EXTRA_PLAYER_TYPE)) {
                playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            }

            if (ACTION_PLAY.equals(action)) {
                // -1 asks for the list's current track, and a seek of 0 starts at the beginning.
                play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1), intent.getIntExtra(EXTRA_SEEK_TO, 0));
            } else if (ACTION_PAUSE.equals(action)) {
                pause();
            } else if (ACTION_STOP.equals(action)) {
                stop();
            } else if (ACTION_NEXT.equals(action)) {
                advance(TrackAdvanceReason.MANUAL);
            } else if (ACTION_PREVIOUS.equals(action)) {
                previous();
            } else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
                // Resumes only the track that was paused for the ad.
                AudioItem item = (AudioItem) intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
                // Only a Paused state resumes. A track that is still preparing, or a different
                // item, is left alone.
                if ((state == PlaybackState.Paused)
                        && AudioItem.isSameItem(item, currentItem)) {
                    resume();
                }
            }
            // START only creates and binds the service.
        }
        // The system does not recreate the service with the last intent after killing it.
        return START_NOT_STICKY;
    }

    //XXX ACTIONS

    /**
     * Plays the track at index; -1 means the list's current track, or the first. The track the
     * player already holds is not started again: a paused one resumes.
     */
    private void play(int index, int seekTo) {
        if (playlist == null) {
            return;
        }
        if (index == -1) {
            index = (playlist.getCurrentIndex() != -1) ? playlist.getCurrentIndex() : 0;
        }
        AudioItem item = playlist.getItem(index);
        // With no item at this index, the list and the player stay as they were.
        if (item == null) {
            return;
        }

        // The list follows the request even when the same track only resumes.
        playlist.setCurrentIndex(index);
        // The same track is loaded again from the start only once stopped. While playing or
        // preparing nothing happens, and seekTo is ignored for it.
        if ((state != PlaybackState.Stopped) && AudioItem.isSameItem(item, currentItem)) {
            if (state == PlaybackState.Paused) {
                resume();
            }
        } else {
            load(item, seekTo);
        }
    }

    private void pause() {
        if (state == PlaybackState.Playing) {
            player.pause();
        } else if (state != PlaybackState.Preparing) {
            // Stopped and Paused are left unchanged.
            return;
        }
        // A track that is still preparing stays paused once it is ready.
        handler.removeCallbacks(positionTicker);
        setState(PlaybackState.Paused);
        // The position is known only once prepared.
        if (prepared) {
            broadcastPosition(getPosition());
        }
    }

    private void resume() {
        if (prepared) {
            startPlaying();
        } else {
            // Back to Preparing, so that onPrepared starts the track when it is ready.
            setState(PlaybackState.Preparing);
        }
    }

    private void stop() {
        handler.removeCallbacks(positionTicker);
        releasePlayer();
        setState(PlaybackState.Stopped);
        // Sent after Stopped, so hasTrack is false and the text is "".
        broadcastNowPlayingText();
    }

    /**
     * Goes on to the next track as the list's play order and repeat mode say, and stops at the
     * end of the list.
     */
    private void advance(TrackAdvanceReason reason) {
        if ((playlist != null) && playlist.advance(reason)) {
            load(playlist.getCurrentItem(), 0);
        } else {
            // When the list refuses to advance, the end of the list stops playback.
            stop();
        }
    }

    /**
     * Before the first track (without ALL_TRACKS) nothing changes.
     */
    private void previous() {
        // When the list refuses, the player keeps the track it holds.
        if ((playlist != null) && playlist.previous()) {
            load(playlist.getCurrentItem(), 0);
        }
    }

    //XXX PLAYER

    /**
     * Prepares item and starts it when it is ready. Assets are read from the playlist's folder;
     * remote items play from their downloaded copy when the cache has one, else they stream.
     */
    private void load(AudioItem item, int seekTo) {
        // Releasing first clears prepared, so seekTo and getPosition never reach the old player.
        releasePlayer();
        currentItem = item;
        pendingSeek = seekTo;
        streaming = false;

        // currentItem is set first, so TRACK_CHANGED and the Preparing STATE_CHANGED already carry
        // the new track.
        broadcastTrackChanged();
        setState(PlaybackState.Preparing);
        broadcastNowPlayingText();

        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                String path = item.getUri();
                // load is reached only from play, advance and previous, which all require a
                // playlist.
                String folder = playlist.getFolder();
                if ((folder != null) && (folder.length() > 0)) {
                    path = folder + "/" + path;
                }
                AssetFileDescriptor afd = getAssets().openFd(path);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                // A downloaded URI plays as it stands. Otherwise the cache copy plays, and with no
                // copy (null) the URL streams.
                String file = item.isDownloaded() ? item.getUri() : getCachedFile(item.getUri());
                streaming = (file == null);
                player.setDataSource(streaming ? item.getUri() : file);
            }
            player.prepareAsync();
        } catch (IOException e) {
            fail();
        } catch (RuntimeException e) {
            // setDataSource also throws IllegalArgumentException and SecurityException.
            fail();
        }
    }

    /**
     * The downloaded copy of a remote item, or null when the cache has none on disk.
     */
    private String getCachedFile(String uri) {
        if ((cacheService != null) && cacheService.isCached(uri)) {
            String path = cacheService.getFilePath(uri);
            // isCached alone is not enough: a copy missing on disk makes the item stream.
            if ((path != null) && (path.length() > 0) && new File(path).exists()) {
                return path;
            }
        }
        return null;
    }

    private void startPlaying() {
        player.start();
        setState(PlaybackState.Playing);
        handler.removeCallbacks(positionTicker);
        // Any earlier tick is removed first, so only one ticker runs. The first report comes one
        // second after the start.
        handler.postDelayed(positionTicker, 1000);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Cleared even with no player, so position and duration read as unknown.
        prepared = false;
    }

    /**
     * Stops and reports the failure; Stopped goes out before ERROR so the screens keep showing
     * the message.
     */
    private void fail() {
        handler.removeCallbacks(positionTicker);
        releasePlayer();
        setState(PlaybackState.Stopped);

        Intent intent = new Intent();
        intent.setAction("com.dalvobex.pengajiananwarzahid.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.ERROR_MESSAGE",
                "Unable to play " + currentItem.getTitle());
        sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // A seek of 0 or less is not sent. pendingSeek is then cleared so a later resume does not
        // seek again.
        if (pendingSeek > 0) {
            mp.seekTo(pendingSeek);
        }
        pendingSeek = 0;
        // A PAUSE that came while preparing leaves the track paused.
        if (state == PlaybackState.Preparing) {
            startPlaying();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A finished track starts from its beginning next time.
        broadcastPosition(0);
        advance(TrackAdvanceReason.COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Handled: no completion follows.
        return true;
    }

    //XXX BROADCASTS

    private void setState(PlaybackState newState) {
        state = newState;
        // The rows of the screens show the list's state.
        if (playlist != null) {
            playlist.setPlaybackState(newState);
        }

        Intent intent = new Intent();
        intent.setAction("com.dalvobex.pengajiananwarzahid.broadcast.STATE_CHANGED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.STATE", newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        // Null before the first track.
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.CURRENT_ITEM", currentItem);
        sendBroadcast(intent);
    }

    private void broadcastPosition(int position) {
        Intent intent = new Intent();
        intent.setAction("com.dalvobex.pengajiananwarzahid.broadcast.POSITION_CHANGED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.SEEK_POSITION", position);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.FILE", currentItem.getUri());
        sendBroadcast(intent);
    }

    private void broadcastNowPlayingText() {
        Intent intent = new Intent();
        intent.setAction("com.dalvobex.pengajiananwarzahid.broadcast.NOW_PLAYING_TEXT_CHANGED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvobex.pengajiananwarzahid.extra.NOW_PLAYING_TEXT", getNowPlayingText());
        sendBroadcast(intent);
    }

    private void broadcastTrackChanged() {
        Intent intent = new Intent();
        intent.setAction("com.dalvobex.pengajiananwarzahid.broadcast.TRACK_CHANGED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Only called from load, where playlist is set.
        intent.putExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
        sendBroadcast(intent);
    }

    //XXX BOUND INTERFACE

    /**
     * Keeps this very instance: the screens change its order, repeat mode and current track.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * @return null until a screen hands a playlist over
     */
    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public PlaybackState getPlaybackState() {
        return state;
    }

    public void setRepeatMode(RepeatMode mode) {
        // Also kept here, so getRepeatMode answers before a playlist exists. setPlaylist does not
        // apply it to a list handed over later.
        repeatMode = mode;
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public PlayOrder getPlayOrder() {
        return (playlist != null) ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    /**
     * Before the track is prepared the position is kept and applied once it is.
     */
    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
            // Broadcast at once, so the screens do not wait up to a second for the next tick.
            broadcastPosition(position);
        } else if (player != null) {
            // With no player at all (stopped or failed), the seek is dropped.
            pendingSeek = position;
        }
    }

    /**
     * @return the position in ms, -1 while unknown
     */
    public int getPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    /**
     * @return the length in ms, -1 while unknown and for a live stream
     */
    public int getDuration() {
        if (prepared && !currentItem.getSource().isLive()) {
            int duration = player.getDuration();
            // A duration of 0 or less from the player is reported as unknown.
            return (duration > 0) ? duration : -1;
        }
        return -1;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /**
     * True while a track is preparing, playing or paused.
     */
    public boolean hasTrack() {
        // currentItem stays set after a stop, so the state decides. Before the first track it is
        // null.
        return (state != PlaybackState.Stopped) && (currentItem != null);
    }

    public boolean isPlayingStream() {
        // streaming describes the last loaded item. It counts only while hasTrack holds.
        return hasTrack() && streaming;
    }

    public boolean isPlayingLocal() {
        return hasTrack() && !streaming;
    }

    /**
     * @return the item the player holds (also after a stop), null before the first one
     */
    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /**
     * @return the index of the current track in the playlist, -1 when no track is loaded
     */
    public int getCurrentTrackIndex() {
        return (hasTrack() && (playlist != null)) ? playlist.getCurrentIndex() : -1;
    }

    /**
     * @return the URI of the loaded track, which {@link Playlist#containsItem(String)} looks
     *         for; null when no track is loaded
     */
    public String getCurrentItemId() {
        return hasTrack() ? currentItem.getUri() : null;
    }

    /**
     * @return the title of the loaded track, "" when none is loaded
     */
    public String getNowPlayingText() {
        return hasTrack() ? currentItem.getTitle() : "";
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }
}
