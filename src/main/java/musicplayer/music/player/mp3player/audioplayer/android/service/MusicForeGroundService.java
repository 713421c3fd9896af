/*
 * Runs music playback as an Android service that is both started and bound, and owns one
 * MediaPlayer, the current play queue and an index into that queue. Actions arrive through
 * onStartCommand from the notification buttons and other callers, while bound clients reach public
 * methods such as playSong, playNext or playSelectedPosition through LocalBinder. Each song that
 * starts rebuilds the equalizer, bass boost and reverb on the new audio session, records history
 * and last-played preferences, and registers a completion listener that moves through the queue
 * according to the repeat mode. The foreground notification is rebuilt after each state change,
 * and its buttons send intents back to this same service. Audio focus changes pause, duck or
 * resume the player and broadcast the new state to the app.
 */
package musicplayer.music.player.mp3player.audioplayer.android.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.bullhead.equalizer.EqualizerModel;
import com.bullhead.equalizer.PreferenceConnector;
import com.bullhead.equalizer.Settings;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActMediaPlayer;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragSongsList;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;
import musicplayer.music.player.mp3player.audioplayer.android.themes.AppThemes;

/**
 * Acts as its own audio focus listener, since requestAudioFocus passes this instance to the
 * AudioManager.
 */
public class MusicForeGroundService extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Intent actions read by onStartCommand; the notification buttons built in setListeners send
     * ACTION_PLAY, ACTION_PAUSE, ACTION_PREVIOUS, ACTION_NEXT and ACTION_CLOSE back to this
     * service.
     */
    public static final String ACTION_PLAY = "ACTION_PLAY";
    public static final String ACTION_PREVIOUS = "ACTION_PREVIOUS";
    public static final String ACTION_PAUSE = "ACTION_PAUSE";
    public static final String ACTION_NEXT = "ACTION_NEXT";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";
    public static final String ACTION_CLOSE = "ACTION_CLOSE";
    public static final String ACTION_STOP = "ACTION_STOP";
    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    private static final String TAG_FOREGROUND_SERVICE = "FOREGROUND_SERVICE";
    public static final String ACTION_SONG_COMPLETION = "ACTION_SONG_COMPLETION";
    private Handler mHandler = new Handler();
    private NotificationManager nManager;
    /**
     * Replaced on every successful playSong, because MediaPlayer.create returns a new instance,
     * and set to null by stopMedia, so callers using this field or getMediaPlayer must check for
     * null.
     */
    public MediaPlayer player;
    /**
     * Position in mAudioModelArrayList of the song in play; callers of playSong set it themselves,
     * and showCustomNotification resets it to 0 when it points past the end of the queue.
     */
    public int currentSongIndex = 0;
    /**
     * Current play queue; null until a playlist intent, a setter or showCustomNotification loading
     * the play-queue table fills it.
     */
    private ArrayList<AudioModel> mAudioModelArrayList = null;
    private final IBinder binder = new LocalBinder();
    /**
     * Cached in onCreate and used by onDestroy to abandon focus; the separate audioManager field
     * is reassigned on each requestAudioFocus call.
     */
    private AudioManager mAudioManager;
    /**
     * Set only when a focus loss paused the player, so AUDIOFOCUS_GAIN resumes playback the
     * service itself paused and leaves a user pause alone.
     */
    private boolean pausedByAudioFocusLoss = false;
    private AudioManager audioManager;
    /**
     * Effects attached to the player's audio session; setUpEqualizer releases and recreates them
     * for each new player, and stopMedia releases them.
     */
    public Equalizer mEqualizer;
    public BassBoost bassBoost;
    public PresetReverb presetReverb;

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Resume playback
                Log.e(TAG_FOREGROUND_SERVICE, "=== AUDIOFOCUS_GAIN ===");
                if (player != null) {
                    if (!player.isPlaying()) {
                        // Resume audio only when it was paused earlier
                        // because of audio focus change
                        if (PreferencesUtility.getInstance(MusicForeGroundService.this).getIsPauseAudioOnCall()) {
                            if (pausedByAudioFocusLoss) {
                                player.start();
                                CommonUtils.broadCastApp(this, "com.musicplayerapp.ACTION_PLAY");
                                showCustomNotification(true);
                                pausedByAudioFocusLoss = false;
                            }
                        }
                    }
                    // Runs on every gain while a player exists, restoring the full volume that the
                    // ducking case lowers to 0.1.
                    player.setVolume(1.0f, 1.0f);

                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: pause playback
                Log.e(TAG_FOREGROUND_SERVICE, "=== AUDIOFOCUS_LOSS ===");
                if (player != null) {
                    // Pauses without checking isPlaying, so the flag is set even if the player was
                    // already paused, and a later gain with the preference on will start it.
                    player.pause();
                    CommonUtils.broadCastApp(this, "com.musicplayerapp.ACTION_PAUSE");
                    showCustomNotification(false);
                    pausedByAudioFocusLoss = true;
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time: pause playback if playing
                Log.e(TAG_FOREGROUND_SERVICE, "=== AUDIOFOCUS_LOSS_TRANSIENT ===");
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                        CommonUtils.broadCastApp(this, "com.musicplayerapp.ACTION_PAUSE");
                        showCustomNotification(false);
                        pausedByAudioFocusLoss = true;
                    }
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                Log.e(TAG_FOREGROUND_SERVICE, "=== AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ===");
                if (player != null) {
                    // Ducks only a playing player, to a tenth of full volume on both channels,
                    // instead of pausing it.
                    if (player.isPlaying())
                        player.setVolume(0.1f, 0.1f);
                }
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Creates a player if none exists and then starts the song at currentSongIndex; playSong
     * releases that player and builds a new one from the file, so the queue must already hold an
     * entry at that index.
     */
    private void initMediaPlayer() {
        if (player == null) {
            player = new MediaPlayer();
            Log.e(TAG_FOREGROUND_SERVICE, "== initMediaPlayer ===");
        }
        Log.e(TAG_FOREGROUND_SERVICE, "== initMediaPlayer ===" + currentSongIndex);
        playSong(currentSongIndex);
    }

    /**
     * Makes sure player is non-null without starting anything, which lets the null checks on the
     * play-control actions in onStartCommand pass.
     */
    public void initMediaPlayerWithoutPlay() {
        if (player == null) {
            player = new MediaPlayer();
            Log.e(TAG_FOREGROUND_SERVICE, "== initMediaPlayer ===");
        }
    }

    /**
     * Must run after the new player exists because every effect binds to its audio session id; old
     * effect instances are released first since they belong to the previous player's session.
     */
    private void setUpEqualizer() {
        Log.e(TAG_FOREGROUND_SERVICE, "getAudioSessionId === " + player.getAudioSessionId());
        if (mEqualizer != null)
            mEqualizer.release();
        if (bassBoost != null)
            bassBoost.release();
        if (presetReverb != null)
            presetReverb.release();
        // Default model used when none is loaded: no reverb preset and a fixed bass strength.
        if (Settings.equalizerModel == null) {
            Settings.equalizerModel = new EqualizerModel();
            Settings.equalizerModel.setReverbPreset(PresetReverb.PRESET_NONE);
            Settings.equalizerModel.setBassStrength((short) 52);
        }
        mEqualizer = new Equalizer(0, player.getAudioSessionId());
        bassBoost = new BassBoost(0, player.getAudioSessionId());
        presetReverb = new PresetReverb(0, player.getAudioSessionId());
        presetReverb.setPreset(PresetReverb.PRESET_NONE);
        presetReverb.setEnabled(Settings.isEqualizerEnabled);
        bassBoost.setEnabled(Settings.isEqualizerEnabled);
        // Copies the current bass boost settings through their string form, overrides only the
        // strength from the model, then applies them.
        BassBoost.Settings bassBoostSettingTemp = bassBoost.getProperties();
        BassBoost.Settings bassBoostSetting = new BassBoost.Settings(bassBoostSettingTemp.toString());
        bassBoostSetting.strength = Settings.equalizerModel.getBassStrength();
        bassBoost.setProperties(bassBoostSetting);
        int presetPos = (short) PreferenceConnector.getPreset(this);
        presetPos = presetPos > 0 ? (short) (presetPos - 1) : presetPos;
        // With the saved equalizer state on, the equalizer and bass boost are switched on whatever
        // Settings.isEqualizerEnabled said a few lines above.
        if (PreferenceConnector.getEqualizerState(this)) {
            bassBoost.setEnabled(true);
            mEqualizer.setEnabled(true);
            Log.e(TAG_FOREGROUND_SERVICE, "presetPos == " + presetPos);
            Log.e(TAG_FOREGROUND_SERVICE, "getReverb == " + PreferenceConnector.getReverb(this));
            Log.e(TAG_FOREGROUND_SERVICE, "eq is on");
            Log.e(TAG_FOREGROUND_SERVICE, "Settings.presetPos = " + Settings.presetPos);
            // Settings.presetPos 0 means custom levels taken band by band from
            // Settings.seekbarpos, so that array needs at least getNumberOfBands entries; any
            // other value n selects device preset n - 1, e.g. 1 selects preset 0 and 3 selects
            // preset 2.
            if (Settings.presetPos == 0) {
                for (short i = 0; i < mEqualizer.getNumberOfBands(); i++) {
                    mEqualizer.setBandLevel(i, (short) Settings.seekbarpos[i]);
                }
            } else {
                mEqualizer.usePreset((short) (Settings.presetPos - 1));
            }
            // The reverb preset comes from the model's reverb position and replaces the
            // PRESET_NONE set when the effect was created.
            presetReverb.setPreset((short) Settings.equalizerModel.getReverbPos());
        } else {
            // With the saved state off, the equalizer and bass boost are disabled, while the
            // reverb keeps the enabled state taken from Settings.isEqualizerEnabled.
            mEqualizer.setEnabled(false);
            bassBoost.setEnabled(false);
            Log.e(TAG_FOREGROUND_SERVICE, "");
            Log.e(TAG_FOREGROUND_SERVICE, "eq is off");
        }
    }

    /**
     * Requests lasting focus on the music stream with this service as listener and reports whether
     * it was granted; called at the start of every onStartCommand that has an intent.
     */
    private boolean requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG_FOREGROUND_SERVICE, "My foreground service onCreate().");
        // Kept so onDestroy can abandon focus with the same service reference.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips all handling and falls straight to the default return value.
        if (intent != null) {
            String action = intent.getAction();
            Log.e(TAG_FOREGROUND_SERVICE, "action === " + action);
            String from = intent.getStringExtra("from");
            // Only intents marked as coming from a playlist replace the queue and the position;
            // every other action works on the queue the service already holds.
            if (from != null && from.equalsIgnoreCase("playlist")) {
                currentSongIndex = intent.getIntExtra("current_position", 0);
                mAudioModelArrayList = (ArrayList<AudioModel>) intent.getSerializableExtra("song_list");
            }
            Log.e(TAG_FOREGROUND_SERVICE, "action ===" + action);
            Log.e(TAG_FOREGROUND_SERVICE, "from ===" + from);
            Log.e(TAG_FOREGROUND_SERVICE, "current_position ===" + currentSongIndex);

            // When focus is denied the service asks to stop, yet pause, stop-service and close
            // still run so the user can end playback; every other action returns here without
            // touching the player.
            if (!requestAudioFocus()) {
                //Could not gain focus
                stopSelf();
                if (!ACTION_PAUSE.equals(action) && !ACTION_STOP_FOREGROUND_SERVICE.equals(action) && !ACTION_CLOSE.equals(action))
                    return super.onStartCommand(intent, flags, startId);
            }

            switch (action) {
                case ACTION_START_FOREGROUND_SERVICE:
                    // The notification is built before the player starts, and building it loads
                    // the queue from the database when none was passed and resets an out-of-range
                    // index, so playSong then has a list entry to read.
                    showCustomNotification(true);
                    initMediaPlayer();
                    CommonUtils.broadCastApp(this, "com.musicplayerapp.ACTION_SERVICE_START");
                    break;
                case ACTION_PREVIOUS:
                    // Previous, pause, play and next need an existing player, so after stopMedia
                    // has cleared it these actions do nothing.
                    if (player != null) {
                        playPrevious();
                        CommonUtils.broadCastApp(this, "com.musicplayerapp.ACTION_PREVIOUS");
                    }
                    break;
                case ACTION_PAUSE:
                    if (player != null) {
                        player.pause();
                        CommonUtils.broadCastApp(this, "com.musicplayerapp.ACTION_PAUSE");
                        showCustomNotification(false);
                    }
                    break;
                case ACTION_PLAY:
                    if (player != null) {
                        player.start();
                        CommonUtils.broadCastApp(this, "com.musicplayerapp.ACTION_PLAY");
                        showCustomNotification(true);
                    }
                    break;
                case ACTION_NEXT:
                    if (player != null) {
                        playNext();
                        CommonUtils.broadCastApp(this, "com.musicplayerapp.ACTION_NEXT");
                    }
                    break;
                case ACTION_STOP_FOREGROUND_SERVICE:
                    stopForegroundService();
                    break;
                case ACTION_CLOSE:
                    stopForegroundService();
                    CommonUtils.broadCastApp(this, "com.musicplayerapp.ACTION_CLOSE");
                    // Lets the song list screen, when an instance exists, refresh its last-played
                    // details once playback has closed.
                    if (FragSongsList.getInstance() != null)
                        FragSongsList.getInstance().setLastPlayedSongDetail();
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds and posts the foreground notification for the song at currentSongIndex; isPlaying
     * decides whether the main button shows pause or play and which action it sends.
     */
    public void showCustomNotification(boolean isPlaying) {
        Intent notificationIntent = new Intent(this, ActMediaPlayer.class);
        notificationIntent.putExtra("from", "notification");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        // Loads the queue from the play-queue table when the service holds none.
        if (mAudioModelArrayList == null) {
            mAudioModelArrayList = new ArrayList<>();
            mAudioModelArrayList = new DataBaseHelpers(this).getPlayQueueList(this);
        }

        // Resets a stale index to the first song, e.g. index 5 with a three-song queue becomes 0.
        if (currentSongIndex > mAudioModelArrayList.size() - 1)
            currentSongIndex = 0;

        final RemoteViews collapseView = new RemoteViews(getPackageName(), R.layout.nofication_layout_collapse);
        final RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.nofication_layout_expanded);
        // Song details are read again from the database by id; name and artist fall back to the
        // queue entry when the database values are null.
        String songId = String.valueOf(mAudioModelArrayList.get(currentSongIndex).getId());
        AudioModel audioModel = new DataBaseHelpers(this).getSongsById(songId);

        String albumArt = audioModel.getAlbumArt();
        if (albumArt != null && !albumArt.trim().isEmpty()) {
            // Glide delivers the bitmap asynchronously in onResourceReady, which writes it into
            // both layouts when loading finishes.
            Glide.with(this).asBitmap().load(albumArt).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    collapseView.setImageViewBitmap(R.id.notification_img_album_art, resource);
                    expandedView.setImageViewBitmap(R.id.notification_img_album_art, resource);
                }
            });
        } else {
            // set from path
            Bitmap albumArtBitmap = null;
            // Without a stored art string, art embedded in the audio file is tried next, and a
            // random theme image is the last fallback.
            if (audioModel.getPath() != null) {
                albumArtBitmap = getAlbumArt(audioModel.getPath());
            }

            if (albumArtBitmap != null) {
                collapseView.setImageViewBitmap(R.id.notification_img_album_art, albumArtBitmap);
                expandedView.setImageViewBitmap(R.id.notification_img_album_art, albumArtBitmap);
            } else {
                int imageResId = AppThemes.getRandomImageResId();
                collapseView.setImageViewResource(R.id.notification_img_album_art, imageResId);
                expandedView.setImageViewResource(R.id.notification_img_album_art, imageResId);
            }
        }

        String name = audioModel.getName();
        String artist = audioModel.getArtist();

        if (name == null)
            name = mAudioModelArrayList.get(currentSongIndex).getName();

        if (artist == null)
            artist = mAudioModelArrayList.get(currentSongIndex).getArtist();

        Log.e(TAG_FOREGROUND_SERVICE, "name === " + name);
        Log.e(TAG_FOREGROUND_SERVICE, "artist === " + artist);

        collapseView.setTextViewText(R.id.notification_txt_song_title, name);
        expandedView.setTextViewText(R.id.notification_txt_song_title, name);
        collapseView.setTextViewText(R.id.notification_txt_song_artist, artist);
        expandedView.setTextViewText(R.id.notification_txt_song_artist, artist);

        // Both layouts get the same button intents so the collapsed and expanded views control
        // playback alike.
        setListeners(collapseView, isPlaying);
        setListeners(expandedView, isPlaying);

        // The builder and the channel below share one channel id; on Android O and later the
        // channel is created with low importance before the notification is posted.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "music_app_channel_01");
        notificationBuilder.setSmallIcon(R.mipmap.ic_stat_notification_icon);
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        notificationBuilder.setContent(collapseView);
        notificationBuilder.setCustomBigContentView(expandedView);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        notificationBuilder.setContentIntent(pendingIntent);
        nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("music_app_channel_01",
                    "music_app_channel", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            nManager.createNotificationChannel(notificationChannel);
        }
        // Uses the same notification id 1 on every call, so each rebuild replaces the previous
        // content of the foreground notification.
        startForeground(1, notificationBuilder.build());
    }

    /**
     * Every PendingIntent here uses request code 0 and flags 0; they stay distinct because each
     * wrapped intent carries a different action.
     */
    public void setListeners(RemoteViews view, boolean isPlaying) {

        // A playing state shows a pause icon wired to ACTION_PAUSE; otherwise a play icon wired to
        // ACTION_PLAY.
        if (isPlaying) {
            Intent pauseIntent = new Intent(this, MusicForeGroundService.class);
            pauseIntent.setAction(ACTION_PAUSE);
            PendingIntent pausePendingIntent = PendingIntent.getService(this, 0, pauseIntent, 0);
            view.setImageViewResource(R.id.notification_img_play, R.drawable.ic_notification_pause_btn);
            view.setOnClickPendingIntent(R.id.notification_img_play, pausePendingIntent);
        } else {
            Intent playIntent = new Intent(this, MusicForeGroundService.class);
            playIntent.setAction(ACTION_PLAY);
            PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0);
            view.setImageViewResource(R.id.notification_img_play, R.drawable.ic_notification_play_btn);
            view.setOnClickPendingIntent(R.id.notification_img_play, playPendingIntent);
        }

        Intent previousIntent = new Intent(this, MusicForeGroundService.class);
        previousIntent.setAction(ACTION_PREVIOUS);
        PendingIntent previousPendingIntent = PendingIntent.getService(this, 0, previousIntent, 0);
        view.setOnClickPendingIntent(R.id.notification_img_previous, previousPendingIntent);

        Intent nextIntent = new Intent(this, MusicForeGroundService.class);
        nextIntent.setAction(ACTION_NEXT);
        PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);
        view.setOnClickPendingIntent(R.id.notification_img_next, nextPendingIntent);

        Intent closeIntent = new Intent(this, MusicForeGroundService.class);
        closeIntent.setAction(ACTION_CLOSE);
        PendingIntent closePendingIntent = PendingIntent.getService(this, 0, closeIntent, 0);
        view.setOnClickPendingIntent(R.id.notification_img_close, closePendingIntent);
    }


    /**
     * Plays the queue entry at position by releasing the old player and building a new one from
     * the file's URI. A missing file changes nothing, and if create returns null a fresh idle
     * player is stored so later null checks pass. The caller updates currentSongIndex, usually
     * just after this call.
     */
    public void playSong(int position) {
        Log.e(TAG_FOREGROUND_SERVICE, "playSong click at " + position + " " + mAudioModelArrayList.get(position).getPath());
        Log.e(TAG_FOREGROUND_SERVICE, "mAudioModelArrayList === " + mAudioModelArrayList.size());
        File file = new File(mAudioModelArrayList.get(position).getPath());
        try {
            if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                // Releasing first frees the previous player and its session before the new one is
                // created.
                player.release();
                player = MediaPlayer.create(this, uri);
                if (player == null) {
                    player = new MediaPlayer();
                    return;
                }
                player.start();
                // After start, the song is written to history, the last-played preferences and the
                // most-played list, and the app is told a new song started.
                addToHistory(mAudioModelArrayList.get(position));
                PreferencesUtility.getInstance(this).setLastPlayed(new Gson().toJson(mAudioModelArrayList.get(position)));
                PreferencesUtility.getInstance(this).setLastPlayedPosition(position);
                PreferencesUtility.getInstance(this).setCurrentSongId(mAudioModelArrayList.get(position).getId());
                CommonUtils.addToMostPlayedList(this, mAudioModelArrayList.get(position));
                Log.e("playlist", new Gson().toJson(mAudioModelArrayList.get(position)));
                CommonUtils.broadCastApp(getApplicationContext(), "com.musicplayerapp.ACTION_NEW_SONG_START");
                // Effects are rebuilt here because the new player has a new audio session id.
                setUpEqualizer();
                // Reads currentSongIndex and the repeat mode when the song ends: repeat_one
                // replays the same index, otherwise a later song moves the index forward by one.
                // At the end of the queue the index goes to 0, and no_repeat broadcasts a stop
                // while any other mode plays from 0; e.g. a three-song queue finishing index 2
                // under repeat_all plays index 0.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (currentSongIndex < mAudioModelArrayList.size() - 1
                                || PreferencesUtility.getInstance(getApplicationContext()).getRepeatMode().equals("repeat_one")) {
                            if (PreferencesUtility.getInstance(getApplicationContext()).getRepeatMode().equals("repeat_one")) {
                                Log.e(TAG_FOREGROUND_SERVICE, "REPEAT_MODE_REPEAT_ONE");
                                playSong(currentSongIndex);
                            } else {
                                // The index is updated right after playSong returns, long before
                                // the new song can finish and read it again.
                                playSong(currentSongIndex + 1);
                                currentSongIndex = currentSongIndex + 1;
                            }
                        } else {
                            currentSongIndex = 0;
                            if (PreferencesUtility.getInstance(getApplicationContext()).getRepeatMode().equals("no_repeat")) {
                                CommonUtils.broadCastApp(getApplicationContext(), "com.musicplayerapp.ACTION_STOP");
                            } else {
                                Log.e(TAG_FOREGROUND_SERVICE, "REPEAT_MODE_REPEAT_ALL");
                                playSong(0);
                            }
                        }
                        // The notification is rebuilt as playing in every branch, including the
                        // no_repeat stop.
                        showCustomNotification(true);
                    }
                });
            }

        } catch (IllegalStateException e) {
            // Playback errors are only printed, leaving whatever player was stored in place.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the notification, asks the system to stop the service and releases the player and
     * effects; with player set to null, the play-control actions stop acting.
     */
    public void stopForegroundService() {
        Log.e(TAG_FOREGROUND_SERVICE, "Stop foreground service.");
        stopForeground(true);
        stopSelf();
        stopMedia();
    }

    /**
     * Stops a playing player before release, then clears the field so no later call touches the
     * released instance.
     */
    private void stopMedia() {
        if (player == null) return;
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
        player = null;
        if (mEqualizer != null)
            mEqualizer.release();
        if (bassBoost != null)
            bassBoost.release();
        if (presetReverb != null)
            presetReverb.release();
    }

    /**
     * Hands bound clients this service instance so they can call its public methods directly.
     */
    public class LocalBinder extends Binder {
        public MusicForeGroundService getService() {
            // Return this instance of the service so clients can call public methods
            return MusicForeGroundService.this;
        }
    }

    public MediaPlayer getMediaPlayer() {
        return player;
    }

    /**
     * Returns the picture embedded in the file, decoded as a Bitmap, or null when the file can't
     * be read, holds no picture or fails to decode; any exception on the way ends in null.
     */
    private Bitmap getAlbumArt(String uri) {
        Log.e(TAG_FOREGROUND_SERVICE, "filepath === " + uri);
        byte[] rawArt;
        Bitmap art = null;

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(uri);
            rawArt = mmr.getEmbeddedPicture();
            art = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length);
        } catch (Exception ignored) {

        } finally {
            // The retriever is released in every case, and a failure while releasing is ignored.
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
        return art;
    }

    /**
     * Moves forward one place; at the last song no_repeat replays that same song and other modes
     * wrap to 0, e.g. index 3 in a four-song queue under repeat_all goes to 0.
     */
    public void playNext() {
        if (currentSongIndex < mAudioModelArrayList.size() - 1) {
            playSong(currentSongIndex + 1);
            currentSongIndex = currentSongIndex + 1;
        } else {
            if (PreferencesUtility.getInstance(this).getRepeatMode().equals("no_repeat")) {
                playSong(currentSongIndex);
            } else {
                playSong(0);
                currentSongIndex = 0;
            }
        }
        showCustomNotification(true);
    }

    /**
     * Moves back one place; at index 0 no_repeat replays song 0 and other modes jump to the last
     * entry, e.g. index 3 in a four-song queue.
     */
    public void playPrevious() {
        if (currentSongIndex > 0) {
            playSong(currentSongIndex - 1);
            currentSongIndex = currentSongIndex - 1;
        } else {
            if (PreferencesUtility.getInstance(this).getRepeatMode().equals("no_repeat")) {
                playSong(currentSongIndex);
            } else {
                playSong(mAudioModelArrayList.size() - 1);
                currentSongIndex = mAudioModelArrayList.size() - 1;
            }
        }

        showCustomNotification(true);
    }

    /**
     * A position at or past the end of the queue falls back to the first song, e.g. position 7 in
     * a five-song queue plays index 0.
     */
    public void playSelectedPosition(int position) {
        if (position < mAudioModelArrayList.size()) {
            Log.e(TAG_FOREGROUND_SERVICE, "" + position);
            currentSongIndex = position;
            playSong(position);
        } else {
            playSong(0);
            currentSongIndex = 0;
        }

        showCustomNotification(true);
    }

    /**
     * Reloads the queue from the play-queue table without changing currentSongIndex.
     */
    public void updateAudioList() {
        mAudioModelArrayList = new DataBaseHelpers(this).getPlayQueueList(this);
    }

    /**
     * After reordering, finds the current song by id in the new list so the index follows it and
     * is saved; if the id is absent, the index stays as it was.
     */
    public void updateMovedItemAudioList(ArrayList<AudioModel> mList) {
        mAudioModelArrayList = mList;
        for (int i = 0; i < mAudioModelArrayList.size(); i++) {
            if (mAudioModelArrayList.get(i).getId() == PreferencesUtility.getInstance(this).getCurrentSongId()) {
                currentSongIndex = i;
                PreferencesUtility.getInstance(this).setLastPlayedPosition(i);
                break;
            }
        }
    }

    /**
     * Adopts the given list and looks up the current song by id to reset the index, then deletes
     * the given id from the play-queue table; a null or empty list returns before any database
     * delete.
     */
    public void removeFromList(long id, ArrayList<AudioModel> mList) {
        mAudioModelArrayList = mList;
        if (mAudioModelArrayList == null || mAudioModelArrayList.size() <= 0)
            return;
        long currentPlayingId = PreferencesUtility.getInstance(this).getCurrentSongId();
        for (int i = 0; i < mAudioModelArrayList.size(); i++) {
            if (mAudioModelArrayList.get(i).getId() == currentPlayingId) {
                currentSongIndex = i;
                break;
            }
        }
        Log.e(TAG_FOREGROUND_SERVICE, " currentSongIndex == " + currentSongIndex);
        new DataBaseHelpers(this).deleteRowFromTable("tbl_play_queue", "id", String.valueOf(id));
    }

    /**
     * Acts only while a queue is held: it reloads the saved current list, inserts the model at
     * position and saves it back, and the service then uses that reloaded list; position must be
     * between 0 and the list size.
     */
    public void addEditedSongToCurrentList(int position, AudioModel mAudioModel) {
        if (mAudioModelArrayList == null || mAudioModelArrayList.size() <= 0)
            return;
        mAudioModelArrayList = CommonUtils.getCurrentSongList(this);
        mAudioModelArrayList.add(position, mAudioModel);
        CommonUtils.saveCurrentSongList(getApplicationContext(), mAudioModelArrayList);
    }

    public int getCurrentSongIndex() {
        return currentSongIndex;
    }

    /**
     * Falls back to the last played song in the database when no queue is held or the index is
     * past its end.
     */
    public AudioModel getCurrentSongDetail() {
        if (mAudioModelArrayList != null && currentSongIndex < mAudioModelArrayList.size()) {
            return mAudioModelArrayList.get(currentSongIndex);
        } else {
            return new DataBaseHelpers(this).getLastPlayedSong(this);
        }
    }

    /**
     * Returns false as soon as a process with foreground importance lists this app's package, and
     * true when no such process is found.
     */
    public static boolean isAppInBackgroundRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String packageName : processInfo.pkgList) {
                    if (packageName.equals(context.getPackageName()))
                        return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Gives up audio focus through the AudioManager cached in onCreate before releasing the
        // player and effects.
        mAudioManager.abandonAudioFocus(this);
        stopMedia();
    }

    /**
     * Expects a non-null list, since its size is logged right after it is stored.
     */
    public void setAudioModelArrayList(ArrayList<AudioModel> mAudioModelArrayList) {
        this.mAudioModelArrayList = mAudioModelArrayList;
        Log.e(TAG_FOREGROUND_SERVICE, "mAudioModelArrayList service ==== " + mAudioModelArrayList.size());
    }

    /**
     * Deletes any existing row for the song id before inserting, so each song has one history row
     * carrying the newest created_at time.
     */
    private void addToHistory(AudioModel mAudioModel) {
        DataBaseHelpers mDatabase = new DataBaseHelpers(this);
        if (mDatabase.checkRecordExists("tbl_last_played", "id", String.valueOf(mAudioModel.getId())))
            mDatabase.deleteRowFromTable("tbl_last_played", "id", String.valueOf(mAudioModel.getId()));
        ContentValues mContentValues = new ContentValues();
        mContentValues.put("id", mAudioModel.getId());
        mContentValues.put("path", mAudioModel.getPath());
        mContentValues.put("name", mAudioModel.getName());
        mContentValues.put("album", mAudioModel.getAlbum());
        mContentValues.put("album_id", mAudioModel.getAlbumId());
        mContentValues.put("album_art", mAudioModel.getAlbumArt());
        mContentValues.put("artist", mAudioModel.getArtist());
        mContentValues.put("artist_id", mAudioModel.getArtistId());
        mContentValues.put("duration", mAudioModel.getDuration());
        mContentValues.put("lyrics", mAudioModel.getLyrics());
        mContentValues.put("created_at", System.currentTimeMillis());
        mDatabase.insertDataToTable(mContentValues, "tbl_last_played");
    }
}
