/*
 * Runs the full-screen now-playing screen: it drives the bound MusicForeGroundService and mirrors
 * that service's state in the controls, the seek bar and the song details. onCreate picks the song
 * list, either from the stored play queue when opened from the notification or from the intent
 * extras, then builds the views and the queue list and starts the service; onStart registers the
 * control receiver and binds, and onStop unregisters it and unbinds. Broadcasts from the service,
 * a 100 ms handler loop and the bottom-sheet queue keep the screen in step. Shuffle, drag, remove
 * and back all rewrite the shared mAudioModelArrayList, the service list and the stored play queue
 * together. Side actions cover favorites, playlists, ringtone, lyrics, album-art cropping and tag
 * rewriting, and write their results into several database tables keyed by song id.
 */
package musicplayer.music.player.mp3player.audioplayer.android.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.UUID;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.adapter.NowPlayingAdapter;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.constant.Constant;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.SongDataLoader;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragAlbumsList;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragArtistList;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragGenresList;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragPlaylist;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragSongsList;
import musicplayer.music.player.mp3player.audioplayer.android.helper.AppAnimationUtil;
import musicplayer.music.player.mp3player.audioplayer.android.helper.AppDialogHelper;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;
import musicplayer.music.player.mp3player.audioplayer.android.helper.FileUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.LanguagePreference;
import musicplayer.music.player.mp3player.audioplayer.android.helper.NpaLinearLayoutManager;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.helper.SlideTrackSwitcher;
import musicplayer.music.player.mp3player.audioplayer.android.helper.SnappingHorizontalScrollView;
import musicplayer.music.player.mp3player.audioplayer.android.listener.AddToPlaylistDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.CreatePlaylistDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.lyricshelper.LyricsLoader;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;
import musicplayer.music.player.mp3player.audioplayer.android.service.MusicForeGroundService;
import musicplayer.music.player.mp3player.audioplayer.android.themes.AppThemes;
import musicplayer.music.player.mp3player.audioplayer.android.widget.DragSortRecycler;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the click listener for every control button, with all clicks routed through onClick, and
 * as the seek bar listener, so a drag on the bar only seeks once the thumb is released.
 */
public class ActMediaPlayer extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Handler created on the main thread when the activity is built, so the progress runnable
     * posted to it can touch views. onStop and the seek bar drag remove its pending callbacks to
     * stop the loop.
     */
    private Handler mHandler = new Handler();
    private SeekBar seekBar;
    private TextView txtCurrentDuration, txtTotalDuration;
    private ImageView imgBtnPlay, imgBtnNext, imgBtnPrevious, imgShuffle, imgRepeatMode, imgNowPlaying;
    /**
     * Only ever set from saved instance state in this class. When true, an incoming play broadcast
     * starts the service again instead of just changing icons.
     */
    private boolean isStopPlaying = false;
    /**
     * The queue as this screen sees it. Many actions index it with mService.getCurrentSongIndex(),
     * so its order has to match the service list. Shuffle, drag, remove and setShuffleDisabled
     * therefore push every change on to the service as well.
     */
    private ArrayList<AudioModel> mAudioModelArrayList = new ArrayList<>();
    private Context mContext;
    private String from;
    /**
     * Holds lyrics returned by the web search screen. It is cleared on each new-song broadcast so
     * text found for one song is not shown for the next, and loadLyrics prefers it to stored
     * lyrics while it is non-blank.
     */
    private String langCode, result = "";
    private TextView txtSongTitle, lyricsTextView, txtArtist, txtAlbum;
    private TextView txtSearchLyrics;
    private LinearLayout linearDotsAdItem;
    private ImageView imgBackground, imgAlbumArt, imgLyrics, imgSettings, imgBack, imgEqualizer;
    private ImageView imgShare, imgAddToPlaylist, icCamera, icFavourite;
    private SnappingHorizontalScrollView scrollView;
    private RecyclerView mRecyclerView;
    private NowPlayingAdapter mAdapter;
    private BottomSheetBehavior sheetBehavior;
    /**
     * Turns the service's control broadcasts into play and pause icons here and in the songs list
     * fragment. It is registered in onStart and unregistered in onStop, so it only reacts while
     * the screen is visible.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            // A switch on a null String throws a NullPointerException, so an intent without an
            // action is dropped here.
            if (action == null) {
                return;
            }
            Log.e(TAG, "action === " + action);
            switch (action) {
                case "com.musicplayerapp.ACTION_SERVICE_START":
                    Log.e(TAG, "ACTION_SERVICE_START");
                    imgBtnPlay.setImageResource(R.mipmap.ic_pause_button);
                    updateProgressBar();
                    break;
                case "com.musicplayerapp.ACTION_PLAY":
                    // When a stop is flagged, a play request restarts the foreground service with
                    // the current list and index rather than only swapping icons.
                    if (isStopPlaying) {
                        startService();
                    } else {
                        Log.e(TAG, "ACTION_BTN_PLAY");
                        imgBtnPlay.setImageResource(R.mipmap.ic_pause_button);
                        if (FragSongsList.getInstance() != null) {
                            FragSongsList.getInstance().setPauseBtnImage();
                        }
                    }
                    break;
                case "com.musicplayerapp.ACTION_PAUSE":
                    Log.e(TAG, "ACTION_BTN_PAUSE");
                    imgBtnPlay.setImageResource(R.mipmap.ic_play_button);
                    if (FragSongsList.getInstance() != null) {
                        FragSongsList.getInstance().setPlayBtnImage();
                    }
                    break;
                case "com.musicplayerapp.ACTION_NEXT":
                    // Next and previous only flip the icon to pause while bound, because while
                    // unbound there is no player whose state the icon could describe.
                    if (mBounded) {
                        imgBtnPlay.setImageResource(R.mipmap.ic_pause_button);
                    }
                    Log.e(TAG, "ACTION_BTN_NEXT");
                    break;
                case "com.musicplayerapp.ACTION_PREVIOUS":
                    if (mBounded) {
                        imgBtnPlay.setImageResource(R.mipmap.ic_pause_button);
                    }
                    Log.e(TAG, "ACTION_BTN_PREVIOUS");
                    break;
                case "com.musicplayerapp.ACTION_CLOSE":
                    // Clearing mBounded before finish makes any click that arrives before the
                    // activity is gone fall through to startService instead of calling the
                    // service.
                    if (mBounded) {
                        imgBtnPlay.setImageResource(R.mipmap.ic_play_button);
                        mBounded = false;
                        finish();
                    }
                    Log.e(TAG, "ACTION_BTN_CLOSE");
                    break;
                case "com.musicplayerapp.ACTION_STOP":
                    Log.e(TAG, "ACTION_BTN_STOP");
                    imgBtnPlay.setImageResource(R.mipmap.ic_play_button);
                    // Stop rewinds to zero and pauses rather than releasing the player, so the
                    // same player can be started again. The notification is redrawn in its paused
                    // form.
                    if (mService != null) {
                        mService.showCustomNotification(false);
                        mService.player.seekTo(0);
                        mService.player.pause();
                    }
                    break;
            }
        }
    };

    /**
     * Registers the receiver above for the seven service actions. It is called on every onStart
     * and paired with the unregister in onStop, so it is never registered twice.
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.musicplayerapp.ACTION_SERVICE_START");
        filter.addAction("com.musicplayerapp.ACTION_PLAY");
        filter.addAction("com.musicplayerapp.ACTION_PAUSE");
        filter.addAction("com.musicplayerapp.ACTION_NEXT");
        filter.addAction("com.musicplayerapp.ACTION_PREVIOUS");
        filter.addAction("com.musicplayerapp.ACTION_CLOSE");
        filter.addAction("com.musicplayerapp.ACTION_STOP");
        registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Handles the service's new-song broadcast. It is registered once in onCreate and removed only
     * in onDestroy, so it still fires while the activity is stopped. It fades the details out,
     * clears the web-search lyrics and refreshes the queue highlight.
     */
    BroadcastReceiver mSongChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            Log.e(TAG, "action === " + action);
            Log.e(TAG, "ACTION_NEW_SONG_START");
            startFadeAnimation();
            result = "";
            // The adapter is only refreshed while the bottom sheet is expanded; toggleBottomSheet
            // reloads it whenever the sheet is opened anyway.
            if (scrollView != null && mAdapter != null && sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };


    private void registerSongChangeBroadcast() {
        IntentFilter filter = new IntentFilter("com.musicplayerapp.ACTION_NEW_SONG_START");
        registerReceiver(mSongChangeReceiver, filter);
    }

    /**
     * Created lazily in onStart and guarded by the null check there, so it is registered only
     * once. onDestroy unregisters it and sets it back to null.
     */
    private BroadcastReceiver mScreenReceiver;

    /**
     * Listens for screen on, screen off and user present, but ScreenReceiver only acts on user
     * present.
     */
    private void registerScreenReceiver() {
        IntentFilter onFilter = new IntentFilter();
        onFilter.addAction(Intent.ACTION_SCREEN_ON);
        onFilter.addAction(Intent.ACTION_SCREEN_OFF);
        onFilter.addAction(Intent.ACTION_USER_PRESENT);
        mScreenReceiver = new ScreenReceiver();
        registerReceiver(mScreenReceiver, onFilter);
    }

    /**
     * Attaches swipe handling to the given view: a right swipe plays the next song and a left
     * swipe the previous one, both through the same methods the buttons use.
     */
    protected void initGestures(View view) {

        new SlideTrackSwitcher() {

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                onActionNext();
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                onActionPrevious();
            }

        }.attach(view);
    }

    /**
     * Start position taken from the intent and passed to the service and the adapter at startup.
     * After that, actions ask the service for its current index instead of reading this field.
     */
    private int currentSongIndex = 0;
    private String TAG = ActMediaPlayer.class.getSimpleName();

    /**
     * Registers the control receiver and binds to the service, creating it if needed, unless a
     * binding is already held. The screen receiver is set up only on the first start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        registerBroadcast();
        if (mScreenReceiver == null) {
            registerScreenReceiver();
        }
        Intent i = new Intent(this, MusicForeGroundService.class);
        if (!mBounded) {
            bindService(i, mConnection, BIND_AUTO_CREATE);
            Log.e(ActMediaPlayer.class.getSimpleName(), "mBounded ===" + mBounded);
        }
    }

    /**
     * True from onServiceConnected until onStop or a disconnect. Next, previous and play/pause
     * call the service only while it is set and fall back to startService otherwise.
     */
    private boolean mBounded;
    private MusicForeGroundService mService;
    /**
     * Receives the service binder. On connection it either prepares a fresh player and restores
     * the last played song, or syncs the UI with a player that already exists.
     */
    ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBounded = false;
            mService = null;
            Log.e(TAG, "==== onServiceDisconnected ====");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicForeGroundService.LocalBinder mLocalBinder = (MusicForeGroundService.LocalBinder) service;
            // the first connection of a player opened on a new list, not on the one playing
            boolean isNewList = mService == null && (from == null || !from.equals("notification"));
            // Assigned only after isNewList has been computed, because that test relies on
            // mService still being null for the first connection.
            mService = mLocalBinder.getService();
            mBounded = true;
            Log.e(ActMediaPlayer.class.getSimpleName(), "=== onStart ===");
            Log.e(ActMediaPlayer.class.getSimpleName(), "=== onServiceConnected ===" + mBounded);
            // No player yet: one is created without playing, and the stored last position is
            // stepped back by one before onActionNext is called. For example a saved 5 becomes 4,
            // and a saved 0 stays 0. The performClick then goes through the same play/pause path
            // as a user tap.
            if (mService.player == null) {
                mService.initMediaPlayerWithoutPlay();
                mService.updateAudioList();
                imgBtnPlay.setImageResource(R.mipmap.ic_play_button);
                int lastPlayedPosition = PreferencesUtility.getInstance(mContext).getLastPlayedPosition();
                if (lastPlayedPosition > 0) {
                    lastPlayedPosition = lastPlayedPosition - 1;
                }
                mService.currentSongIndex = lastPlayedPosition;

                onActionNext();
                imgBtnPlay.performClick();
            } else {
                // A player already exists, so the icon and notification follow its real isPlaying
                // state and the progress loop is restarted.
                if (mService.player.isPlaying()) {
                    imgBtnPlay.setImageResource(R.mipmap.ic_pause_button);
                    mService.showCustomNotification(true);
                } else {
                    imgBtnPlay.setImageResource(R.mipmap.ic_play_button);
                    mService.showCustomNotification(false);
                }
                updateProgressBar();
                // When opened from the notification, onCreate does not start the service, so the
                // details are filled in here and the service is given the queue loaded from the
                // database.
                if (from != null && from.equals("notification")) {
                    showCurrentPlayingSongDetail();
                    mService.setAudioModelArrayList(mAudioModelArrayList);
                }
            }
            // Shuffle is applied only for a newly opened list, so reopening the screen from the
            // notification does not reshuffle the queue that is already playing.
            if (isNewList && PreferencesUtility.getInstance(mContext).isShuffleEnabled()) {
                setShuffleEnabled();
            }
        }
    };

    /**
     * Stops the control receiver and the progress loop and unbinds. unbindService throws when
     * there is no binding, which is why it sits in a try block. The song-change and screen
     * receivers stay registered until onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mBroadcastReceiver);
        mHandler.removeCallbacks(mUpdateTimeTask);
        try {
            unbindService(mConnection);
            mBounded = false;
        } catch (Exception e) {
            Log.e(TAG, "Exception ==== " + e.getMessage());
        }
    }

    /**
     * Stores the start index, the stop flag, the song list and the source, so a recreated activity
     * can restore them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save the values you need into "outState"
        super.onSaveInstanceState(outState);

        outState.putInt("position", currentSongIndex);
        outState.putBoolean("is_stop_playing", isStopPlaying);
        outState.putSerializable("songs_list", mAudioModelArrayList);
        outState.putSerializable("from", from);
        outState.putSerializable("from", from);
    }

    /**
     * Called after onStart, so it replaces the values that onCreate took from the intent. The
     * adapter built in onCreate keeps the list it was given there.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        currentSongIndex = savedInstanceState.getInt("position");
        isStopPlaying = savedInstanceState.getBoolean("is_stop_playing");
        mAudioModelArrayList = (ArrayList<AudioModel>) savedInstanceState.getSerializable("songs_list");
        from = savedInstanceState.getString("from");
        Log.e(TAG, "setShuffonRestoreInstanceStateeEnabled === " + mAudioModelArrayList.size());
    }

    /**
     * Order matters here: window features come before setContentView, the language is set before
     * views are read, and the list must exist before setUpRecycleView and startService use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "=== onCreate ====");
        if (savedInstanceState == null) {
            Log.e(TAG, "savedInstanceState is null");
        } else {
            Log.e(TAG, "savedInstanceState is not null");
        }
        // requestWindowFeature must be called before setContentView, so the full-screen choice is
        // made here first.
        if (PreferencesUtility.getInstance(this).getIsAppFullScreen()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_media_player);
        mContext = this;
        langCode = LanguagePreference.getLanguage(mContext);
        CommonUtils.setLanguage(mContext, langCode);
        Intent intent = getIntent();
        String intentAction = intent.getAction();
        String type = intent.getType();
        Log.e(TAG, "action === " + intentAction);
        Log.e(TAG, "type === " + type);
        // From the notification, the queue is read from the database because the service is
        // already playing it. Otherwise the list comes from the song_list extra, which is required
        // here: the most-played task copies it with addAll.
        if (getIntent() != null) {
            currentSongIndex = getIntent().getIntExtra("current_position", 0);
            from = getIntent().getStringExtra("from");
            if (from != null && from.equalsIgnoreCase("notification")) {
                mAudioModelArrayList = new DataBaseHelpers(mContext).getPlayQueueList(mContext);
            } else {
                mAudioModelArrayList = (ArrayList<AudioModel>) getIntent().getSerializableExtra("song_list");
                new PerformAddToMostPlayedTask(mAudioModelArrayList, mContext).execute();
            }
        }
        initViews();
        setUpRecycleView();

        // Only a list opened from somewhere other than the notification starts the service with
        // that list and start index.
        if (from == null || !from.equals("notification")) {
            startService();
        }

        // setUpRecycleView must run before checkIsShuffleEnabled, because setShuffleEnabled
        // reloads mAdapter.
        initGestures(findViewById(R.id.relativePlayerControls));
        checkEnabledRepeatMode();
        checkIsShuffleEnabled();
        registerSongChangeBroadcast();
    }

    /**
     * Logs the stream URI of a single shared image when one is present.
     */
    void handleSendImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            Log.e(TAG, "handleSendImage imageUri === " + imageUri);
        }
    }

    /**
     * Logs each stream URI of a multi-image share intent when the list is present.
     */
    void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            for (Uri imageUri : imageUris) {
                Log.e(TAG, "handleSendMultipleImages imageUri === " + imageUri);
            }
        }
    }

    /**
     * Looks up every view once, wires the click and seek listeners, sets fonts, mirrors arrows for
     * Arabic, and sets up the page dots and the bottom-sheet behaviour used later by onBackPressed
     * and the receivers.
     */
    private void initViews() {
        imgShare = findViewById(R.id.imgShare);
        imgSettings = findViewById(R.id.imgSettings);
        imgBtnPlay = findViewById(R.id.img_play);
        imgBtnNext = findViewById(R.id.img_next);
        imgBtnPrevious = findViewById(R.id.img_previous);
        imgBack = findViewById(R.id.imgBack);
        seekBar = findViewById(R.id.seekbar);
        txtCurrentDuration = findViewById(R.id.txt_current_duration);
        txtTotalDuration = findViewById(R.id.txt_song_duration);
        txtSongTitle = findViewById(R.id.txtSongTitle);
        imgBackground = findViewById(R.id.img_background);
        imgLyrics = findViewById(R.id.music_img_lyrics);
        scrollView = findViewById(R.id.scroll);
        linearDotsAdItem = findViewById(R.id.linearDotsAdItem);
        imgEqualizer = findViewById(R.id.imgEqualizer);
        imgNowPlaying = findViewById(R.id.imgNowPlaying);
        imgShuffle = findViewById(R.id.imgShuffle);
        icCamera = findViewById(R.id.ic_camera);
        icFavourite = findViewById(R.id.ic_favourite);
        imgRepeatMode = findViewById(R.id.imgRepeatMode);
        imgAddToPlaylist = findViewById(R.id.imgAddToPlaylist);
        txtArtist = findViewById(R.id.txt_artist);
        txtAlbum = findViewById(R.id.txt_album);
        imgAlbumArt = findViewById(R.id.img_album_art);
        lyricsTextView = findViewById(R.id.lyrics_text);
        txtSearchLyrics = findViewById(R.id.txt_search_lyrics);
        mRecyclerView = findViewById(R.id.now_playing_recycler_view);

        // A TextView has to be selected for marquee ellipsizing to scroll, so long titles, albums
        // and artists move.
        txtSongTitle.setSelected(true);

        imgShare.setOnClickListener(this);
        imgSettings.setOnClickListener(this);
        imgBtnPlay.setOnClickListener(this);
        imgBtnNext.setOnClickListener(this);
        imgBtnPrevious.setOnClickListener(this);
        imgLyrics.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        imgNowPlaying.setOnClickListener(this);
        imgAddToPlaylist.setOnClickListener(this);
        imgEqualizer.setOnClickListener(this);
        imgShuffle.setOnClickListener(this);
        imgRepeatMode.setOnClickListener(this);
        icCamera.setOnClickListener(this);
        icFavourite.setOnClickListener(this);

        txtSearchLyrics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearchLyricsClick();
            }
        });

        txtAlbum.setSelected(true);
        txtArtist.setSelected(true);

        setFonts();

        // For Arabic the back, previous and next icons are flipped horizontally so they point the
        // right-to-left way.
        if (langCode.equalsIgnoreCase("ar")) {
            imgBack.setScaleX(-1);
            imgBtnPrevious.setScaleX(-1);
            imgBtnNext.setScaleX(-1);
        }

        // The page dots follow the snapping scroll view. They start on page 0 to match the first
        // screen.
        scrollView.setOnScreenSwitchListener(onScreenSwitchListener());
        addBottomDots(0);

        //Bottom Sheet Behavior
        View bottomSheet = findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
    }


    /**
     * Dispatches every control by view id. The camera icon goes through the storage permission
     * check before the gallery picker opens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_camera:
                checkPermission();
                break;
            case R.id.ic_favourite:
                onFavoriteClick();
                break;
            case R.id.imgAddToPlaylist:
                onAddToPlaylistClick();
                break;
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.imgEqualizer:
                onEqualizerClick();
                break;
            case R.id.imgNowPlaying:
                toggleBottomSheet();
                break;
            case R.id.imgRepeatMode:
                onRepeatBtnClick();
                break;
            case R.id.imgSettings:
                showMenu(imgSettings);
                break;
            case R.id.imgShare:
                onShareBtnClick();
                break;
            case R.id.imgShuffle:
                onShuffleBtnClick();
                break;
            case R.id.img_next:
                onActionNext();
                break;
            case R.id.img_play:
                onActionPlayOrPause();
                break;
            case R.id.img_previous:
                onActionPrevious();
                break;
            case R.id.music_img_lyrics:
                // Moves to screen 1 with animation only from screen 0, so tapping while already on
                // screen 1 does nothing.
                if (scrollView.getCurrentScreen() == 0) {
                    scrollView.setCurrentScreen(1, true);
                }
                break;
        }
    }

    /**
     * Before expanding, the adapter is reloaded from the stored play queue and scrolled to its
     * highlighted row, so the sheet shows the latest order.
     */
    public void toggleBottomSheet() {
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            if (mAdapter != null) {
                mAdapter.reload(new DataBaseHelpers(mContext).getPlayQueueList(mContext));
                mRecyclerView.smoothScrollToPosition(mAdapter.getHighlightPosition());
            }
        } else {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private SnappingHorizontalScrollView.OnScreenSwitchListener onScreenSwitchListener() {
        return new SnappingHorizontalScrollView.OnScreenSwitchListener() {

            @Override
            public void onScreenSwitched(int screen) {
                addBottomDots(screen);
            }
        };
    }

    /**
     * Uses the service's current index on the local list, which relies on both lists being in the
     * same order.
     */
    public void onAddToPlaylistClick() {
        int currentSongIndex = mService.getCurrentSongIndex();
        AudioModel audioModel = mAudioModelArrayList.get(currentSongIndex);
        addToPlaylist(audioModel);
    }


    /**
     * Runs from onCreate while mService is still null, so setShuffleEnabled only reloads the queue
     * and stores the flag at that point. The actual shuffle happens later in onServiceConnected
     * for a new list.
     */
    private void checkIsShuffleEnabled() {
        if (PreferencesUtility.getInstance(mContext).isShuffleEnabled()) {
            imgShuffle.setBackgroundColor(ContextCompat.getColor(mContext,
                    R.color.colorTransBlue));
            setShuffleEnabled();
        }
    }

    /**
     * Picks the icon for the stored repeat mode. A value outside the three known modes leaves the
     * icon from the layout.
     */
    private void checkEnabledRepeatMode() {
        switch (PreferencesUtility.getInstance(mContext).getRepeatMode()) {
            case "no_repeat":
                imgRepeatMode.setImageResource(R.mipmap.ic_no_repeat);
                break;
            case "repeat_one":
                imgRepeatMode.setImageResource(R.mipmap.ic_repeat_one);
                break;
            case "repeat_all":
                imgRepeatMode.setImageResource(R.mipmap.ic_repeat);
                break;
        }
    }

    public void onEqualizerClick() {
        startActivity(new Intent(ActMediaPlayer.this, ActEqualizer.class));
    }

    /**
     * Toggles the current song in the favorites table and updates the heart icon to match the new
     * state.
     */
    public void onFavoriteClick() {
        int currentSongIndex = mService.getCurrentSongIndex();
        AudioModel audioModel = mAudioModelArrayList.get(currentSongIndex);
        if (new DataBaseHelpers(mContext).checkRecordExists("tbl_favorites", "id", String.valueOf(audioModel.getId()))) {
            icFavourite.setImageResource(R.drawable.ic_favorite_border);
            CommonUtils.removeFromFavoriteList(mContext, audioModel.getId());
        } else {
            icFavourite.setImageResource(R.drawable.ic_favorite_white);
            CommonUtils.addToFavoriteList(mContext, audioModel);
        }
    }

    /**
     * Builds a web search URL from the song name plus " lyrics", percent-encoded by Uri.encode.
     * The web view's result comes back under request code 105.
     */
    public void onSearchLyricsClick() {
        String query = "https://www.google.com/search?q=" + Uri.encode(mService.getCurrentSongDetail().getName() + " lyrics");
        Intent i = new Intent(mContext, ActWebView.class);
        i.putExtra("search_url", query);
        startActivityForResult(i, 105);
    }

    /**
     * Always crops into the same "cropped" file in the cache directory, replacing the previous
     * crop. The crop result returns as Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        Log.e(TAG, "source ==== " + source.getPath());
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(this);
    }

    /**
     * The cropped image is shown first because saveImage reads the bitmap back from imgAlbumArt. A
     * crop error is shown as a toast.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            if (result != null) {
                Uri contentURI = Crop.getOutput(result);
                Log.e(TAG, "contentURI ==== " + contentURI.getPath());
                imgAlbumArt.setImageURI(contentURI);
                saveImage(imgAlbumArt);
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The ringtone branch runs before the RESULT_CANCELED return, so it acts whatever code the
     * settings screen sends back. It checks canWrite again instead of trusting the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        Log.e(TAG, "onActivityResult requestCode ====== " + requestCode);
        if (requestCode == Constant.RINGTONE_REQUEST_CODE) {
            Log.e(TAG, "i m here ====== " + this.result);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(mContext)) {
                    CommonUtils.setAsRingtone(mContext, mAudioModelArrayList.get(mService.getCurrentSongIndex()).getId());
                } else {
                    Toast.makeText(mContext, "Please allow modify setting to set ringtone", Toast.LENGTH_LONG).show();
                }
            } else {
                CommonUtils.setAsRingtone(mContext, mAudioModelArrayList.get(mService.getCurrentSongIndex()).getId());
            }
        }

        if (resultCode == RESULT_CANCELED) {
            Log.e(TAG, "RESULT_CANCELED");
            return;
        }

        // Gallery pick leads to beginCrop, and the crop result leads to handleCrop. Each step
        // arrives here under its own request code.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(result.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        } else if (requestCode == 105) {
            this.result = result.getStringExtra("result");
            lyricsTextView.setText(CommonUtils.removeHashTagAndUrlFromString(this.result));
            Log.e(TAG, "requestCode ====== " + requestCode);
            Log.e(TAG, "result ====== " + this.result);
            if (mService != null) {
                AudioModel audioModel = mService.getCurrentSongDetail();
                ContentValues contentValues = new ContentValues();
                contentValues.put("lyrics", this.result);
                new DataBaseHelpers(mContext).updateDataToTable(contentValues, "tbl_songs",
                        "id", String.valueOf(audioModel.getId()));
                new DataBaseHelpers(mContext).updateDataToTable(contentValues, "tbl_favorites",
                        "id", String.valueOf(audioModel.getId()));
                new DataBaseHelpers(mContext).updateDataToTable(contentValues, "tbl_last_played",
                        "id", String.valueOf(audioModel.getId()));
                new DataBaseHelpers(mContext).updateDataToTable(contentValues, "tbl_most_played",
                        "id", String.valueOf(audioModel.getId()));
                new DataBaseHelpers(mContext).updateDataToTable(contentValues, "tbl_play_queue",
                        "id", String.valueOf(audioModel.getId()));
                mService.getCurrentSongDetail().setLyrics(this.result);
            }
        }
    }


    /**
     * Remembers the file for doEditTag, shows it, and loads it again as a bitmap so the background
     * can be drawn with a blur radius of 25. The path is then stored in every song table and on
     * the service's current model.
     */
    private void doUpdateAlbumArt(File file) {
        galleryImage = file;
        Log.e(TAG, "Current Path ====== " + galleryImage.getAbsolutePath());
        CommonUtils.loadImageWithGlide(imgAlbumArt, file.getAbsolutePath(), mContext);
        Glide.with(mContext)
                .asBitmap()
                .load(file.getAbsolutePath())
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                                                @Nullable Transition<? super Bitmap> transition) {
                        imgAlbumArt.setImageBitmap(resource);
                        resource = CommonUtils
                                .blurRenderScript(mContext, resource, 25);
                        imgBackground.setImageBitmap(resource);
                    }
                });
        if (mService != null) {
            AudioModel audioModel = mService.getCurrentSongDetail();
            ContentValues contentValues = new ContentValues();
            contentValues.put("album_art", file.getAbsolutePath());
            new DataBaseHelpers(mContext).updateDataToTable(contentValues, "tbl_songs",
                    "id", String.valueOf(audioModel.getId()));
            new DataBaseHelpers(mContext).updateDataToTable(contentValues, "tbl_favorites",
                    "id", String.valueOf(audioModel.getId()));
            new DataBaseHelpers(mContext).updateDataToTable(contentValues, "tbl_last_played",
                    "id", String.valueOf(audioModel.getId()));
            new DataBaseHelpers(mContext).updateDataToTable(contentValues, "tbl_most_played",
                    "id", String.valueOf(audioModel.getId()));
            new DataBaseHelpers(mContext).updateDataToTable(contentValues, "tbl_play_queue",
                    "id", String.valueOf(audioModel.getId()));
            mService.getCurrentSongDetail().setAlbumArt(file.getAbsolutePath());
        }
    }

    /**
     * Shows the filled heart when the song id exists in the favorites table and the outline
     * otherwise.
     */
    private void checkIsFavorite(AudioModel audioModel) {
        if (new DataBaseHelpers(mContext).checkRecordExists("tbl_favorites", "id", String.valueOf(audioModel.getId()))) {
            icFavourite.setImageResource(R.drawable.ic_favorite_white);
        } else {
            icFavourite.setImageResource(R.drawable.ic_favorite_border);
        }
    }

    /**
     * While bound, the service moves on and the icon shows pause. While unbound, the service is
     * started with this screen's list instead.
     */
    private void onActionNext() {
        if (mBounded) {
            mService.playNext();
            imgBtnPlay.setImageResource(R.mipmap.ic_pause_button);
        } else {
            startService();
        }
    }

    private void onActionPrevious() {
        if (mBounded) {
            mService.playPrevious();
            imgBtnPlay.setImageResource(R.mipmap.ic_pause_button);
        } else {
            startService();
        }
    }

    /**
     * Fades the art and text out, and after 1000 ms fills in the new song's details and fades the
     * art back in.
     */
    private void startFadeAnimation() {
        AppAnimationUtil.fadeOut(mContext, imgAlbumArt);
        AppAnimationUtil.fadeOut(mContext, txtSongTitle);
        AppAnimationUtil.fadeOut(mContext, txtAlbum);
        AppAnimationUtil.fadeOut(mContext, txtArtist);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showCurrentPlayingSongDetail();
                AppAnimationUtil.fadeIn(mContext, imgAlbumArt);
            }
        }, 1000);
    }

    /**
     * Toggles the bound player, then updates the icon, the notification and the songs list
     * fragment's icon, and restarts the progress loop. While unbound it starts the service
     * instead.
     */
    private void onActionPlayOrPause() {
        if (mBounded) {
            boolean isPlaying;
            if (mService.player.isPlaying()) {
                mService.player.pause();
                imgBtnPlay.setImageResource(R.mipmap.ic_play_button);
                isPlaying = false;
                mService.showCustomNotification(isPlaying);
                if (FragSongsList.getInstance() != null) {
                    FragSongsList.getInstance().setPlayBtnImage();
                }
            } else {
                mService.player.start();
                imgBtnPlay.setImageResource(R.mipmap.ic_pause_button);
                isPlaying = true;
                mService.showCustomNotification(isPlaying);
                if (FragSongsList.getInstance() != null) {
                    FragSongsList.getInstance().setPauseBtnImage();
                }
            }
            updateProgressBar();
        } else {
            startService();
        }
    }

    /**
     * Click listener to shuffle button
     */
    public void onShuffleBtnClick() {
        // Decides from the stored preference, not from the button's look, whether to turn shuffle
        // off or on.
        if (PreferencesUtility.getInstance(mContext).isShuffleEnabled()) {
            setShuffleDisabled();
        } else {
            setShuffleEnabled();
        }
    }

    /**
     * Reloads the queue, stores the flag and, once bound, shuffles it and swaps the current song
     * to index 0. The current song must be found by indexOf, or swap gets -1. For example,
     * [A,B,C,D] playing C shuffles to [D,C,A,B] and the swap gives [C,D,A,B]. The result goes to
     * the database queue and to the service.
     */
    private void setShuffleEnabled() {
        imgShuffle.setBackgroundColor(ContextCompat.getColor(mContext,
                R.color.colorTransBlue));
        CommonUtils.showSnackBarWithoutView(getResources().getString(R.string.shuffle_on), mContext);
        mAudioModelArrayList = new DataBaseHelpers(mContext).getPlayQueueList(mContext);
        Log.e(TAG, "setShuffleEnabled === " + mAudioModelArrayList.size());
        mAdapter.reload(mAudioModelArrayList);
        PreferencesUtility.getInstance(mContext).setShuffleState(true);
        if (mService != null) {
            Collections.shuffle(mAudioModelArrayList);
            Collections.swap(mAudioModelArrayList, 0, mAudioModelArrayList.indexOf(mService.getCurrentSongDetail()));
            CommonUtils.addAllSongToPlayQueue(mContext, mAudioModelArrayList);
            mService.updateMovedItemAudioList(mAudioModelArrayList);
        }
    }

    /**
     * Turning shuffle off does not restore the earlier order. The queue is sorted by name ignoring
     * case, so "beta" and "Alpha" become Alpha, beta. It is then saved and handed to the service.
     */
    private void setShuffleDisabled() {
        imgShuffle.setBackgroundColor(Color.TRANSPARENT);
        CommonUtils.showSnackBarWithoutView(getResources().getString(R.string.shuffle_off), mContext);
        mAudioModelArrayList = new DataBaseHelpers(mContext).getPlayQueueList(mContext);
        Collections.sort(mAudioModelArrayList, new Comparator<AudioModel>() {
            @Override
            public int compare(AudioModel u1, AudioModel u2) {
                return u1.getName().compareToIgnoreCase(u2.getName());
            }
        });
        Log.e(TAG, "mAudioModelArrayList === " + mAudioModelArrayList.size());
        PreferencesUtility.getInstance(mContext).setShuffleState(false);
        mAdapter.reload(mAudioModelArrayList);
        if (mService != null) {
            CommonUtils.addAllSongToPlayQueue(mContext, mAudioModelArrayList);
            mService.updateMovedItemAudioList(mAudioModelArrayList);
        }
    }

    private void setFonts() {
        txtSongTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtArtist.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtAlbum.setTypeface(MyAndroidApp.getInstance().getRegularFont());
    }

    /**
     * Hands the service the whole list, the start index and the start action. The service is
     * started, not bound, so it keeps running after this screen unbinds.
     */
    private void startService() {
        Intent forGroundServiceIntent = new Intent(mContext, MusicForeGroundService.class);
        forGroundServiceIntent.putExtra("from", "playlist");
        forGroundServiceIntent.putExtra("current_position", currentSongIndex);
        forGroundServiceIntent.putExtra("song_list", mAudioModelArrayList);
        forGroundServiceIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
        startService(forGroundServiceIntent);
    }

    /**
     * Scans the running services for this class name and returns the foreground flag of the first
     * match, or false when there is none.
     */
    public static boolean isServiceRunningInForeground(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.e("ActMediaPlayer", "active === " + serviceClass.getName());
                return service.foreground;
            }
        }
        return false;
    }

    /**
     * Returns the song's embedded picture, or null when setDataSource fails or there is no
     * picture. In that case decodeByteArray gets null and the exception is swallowed.
     */
    private Bitmap getAlbumArt(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap mediaBitmap = null;
        try {
            retriever.setDataSource(path);
            byte[] art = retriever.getEmbeddedPicture();
            retriever.release();
            mediaBitmap = BitmapFactory
                    .decodeByteArray(art, 0, art.length);
        } catch (Exception e) {
        }
        return mediaBitmap;
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Refreshes the duration labels and the seek bar every 100 ms
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (mService == null || mService.player == null) {
                return;
            }
            long totalDuration = mService.player.getDuration();
            long currentDuration = mService.player.getCurrentPosition();

            // Displaying Total Duration time
            txtTotalDuration.setText(String.format("%s", CommonUtils.milliSecondsToTimer(totalDuration)));
            // Displaying time completed playing
            txtCurrentDuration.setText(String.format("%s", CommonUtils.milliSecondsToTimer(currentDuration)));

            // Updating progress bar
            int progress = (CommonUtils.getProgressPercentage(currentDuration, totalDuration));
            // The seek bar holds a percentage from the helper, not milliseconds, and
            // onStopTrackingTouch converts it back.
            seekBar.setProgress(progress);

            // Running this task again after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * Left empty: seeking happens only when the thumb is released.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromTouch) {

    }

    /**
     * Stops the refresh loop while the user drags so it does not move the thumb back.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * Converts the released percentage back to milliseconds against the track length, seeks, and
     * restarts the loop. mService must be set when this runs.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        if (mService.player != null) {
            int totalDuration = mService.player.getDuration();
            int currentPosition = CommonUtils.progressToTimer(seekBar.getProgress(), totalDuration);

            // forward or backward to certain seconds
            mService.player.seekTo(currentPosition);

            // update timer progress again
            updateProgressBar();
        }
    }

    /**
     * Each receiver is removed in its own try block, so a failure on one still lets the other be
     * removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mScreenReceiver != null) {
                unregisterReceiver(mScreenReceiver);
                mScreenReceiver = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception == " + e);
        }
        try {
            if (mSongChangeReceiver != null) {
                unregisterReceiver(mSongChangeReceiver);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception == " + e);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "=== onResume ====");
    }

    /**
     * Prefers the database copy of the current song, which holds edited lyrics and art, and falls
     * back to the service model when that copy has no path. Art comes from the stored path, then
     * the embedded picture, then a random theme image.
     */
    private void showCurrentPlayingSongDetail() {
        String id = String.valueOf(mService.getCurrentSongDetail().getId());
        AudioModel audioModel = new DataBaseHelpers(mContext).getSongsById(id);
        if (audioModel.getPath() == null) {
            audioModel = mService.getCurrentSongDetail();
        }
        Log.e(TAG, "txtTitle ==== " + mService.getCurrentSongDetail().getName());
        txtSongTitle.setText(audioModel.getName());
        txtArtist.setText(audioModel.getArtist());
        txtAlbum.setText(audioModel.getAlbum());
        String artPath = audioModel.getAlbumArt();
        if (artPath != null && !artPath.trim().isEmpty()) {
            Glide.with(mContext)
                    .asBitmap()
                    .load(artPath)
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource,
                                                    @Nullable Transition<? super Bitmap> transition) {
                            imgAlbumArt.setImageBitmap(resource);
                            resource = CommonUtils
                                    .blurRenderScript(mContext, resource, 25);
                            imgBackground.setImageBitmap(resource);
                        }
                    });
        } else {
            Bitmap b = getAlbumArt(mService.getCurrentSongDetail().getPath());
            if (b != null) {
                imgAlbumArt.setImageBitmap(b);
                b = CommonUtils
                        .blurRenderScript(mContext, b, 25);
                imgBackground.setImageBitmap(b);
            } else {
                setImageNBackground();
            }
        }
        // The favorite check uses the service's model, while lyrics use whichever model was chosen
        // above.
        checkIsFavorite(mService.getCurrentSongDetail());
        loadLyrics(audioModel);
    }

    /**
     * Row 0 of the playlist dialog creates a new playlist and adds the song to it. Any other row
     * adds the song to the chosen playlist id. A created id of -1 means creation failed and only a
     * toast is shown.
     */
    public void addToPlaylist(final AudioModel audioModel) {
        final long[] ids = {audioModel.getId()};
        AppDialogHelper.showAddToPlaylistDialogWithoutPlayQueue(mContext, new AddToPlaylistDialogBtnClickListener() {

            @Override
            public void onItemClick(int position, long playlistId, String name) {
                Log.e(TAG, "position === " + position + " id === " + playlistId + " name === " + name);
                if (position == 0) {
                    AppDialogHelper.showCreatePlaylistDialog(mContext,
                            new CreatePlaylistDialogBtnClickListener() {

                                @Override
                                public void onOkBtnClick(String playlistName) {
                                    long insertedId = CommonUtils.createPlaylist(mContext,
                                            playlistName);
                                    if (insertedId != -1L) {
                                        CommonUtils.addToPlaylist(mContext,
                                                ids, insertedId);
                                    } else {
                                        Toast.makeText(mContext, mContext.getResources()
                                                        .getString(R.string.unable_to_create_playlist),
                                                Toast.LENGTH_SHORT).show();

                                    }
                                    //Reload adapter
                                    if (FragPlaylist.getInstance() != null) {
                                        FragPlaylist.getInstance().reloadAdapter();
                                    }
                                }

                            });
                } else {
                    CommonUtils.addToPlaylist(mContext,
                            ids, playlistId);
                }
            }
        });
    }

    /**
     * Creates a playlist and adds the one song to it in a single step, then refreshes the playlist
     * fragment if one exists.
     */
    private void createPlaylist(final AudioModel audioModel) {
        final long[] ids = {audioModel.getId()};
        AppDialogHelper.showCreatePlaylistDialog(mContext,
                new CreatePlaylistDialogBtnClickListener() {

                    @Override
                    public void onOkBtnClick(String playlistName) {
                        long insertedId = CommonUtils.createPlaylist(mContext,
                                playlistName);
                        if (insertedId != -1L) {
                            CommonUtils.addToPlaylist(mContext,
                                    ids, insertedId);
                        } else {
                            Toast.makeText(mContext, mContext.getResources()
                                            .getString(R.string.unable_to_create_playlist),
                                    Toast.LENGTH_SHORT).show();
                        }
                        //Reload adapter
                        if (FragPlaylist.getInstance() != null) {
                            FragPlaylist.getInstance().reloadAdapter();
                        }
                    }

                });
    }


    /**
     * Skips the load while the activity is finishing, so no Glide request is started for a screen
     * that is going away. The chosen image fills the art and, blurred, the background.
     */
    private void setImageNBackground() {
        if (!isFinishing()) {
            Glide.with(mContext)
                    .asBitmap()
                    .load(AppThemes.getRandomImageResId())
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource,
                                                    @Nullable Transition<? super Bitmap> transition) {
                            imgAlbumArt.setImageBitmap(resource);
                            resource = CommonUtils
                                    .blurRenderScript(mContext, resource, 25);
                            imgBackground.setImageBitmap(resource);
                        }
                    });
        }
    }

    /**
     * Click listener to repeat button
     */
    public void onRepeatBtnClick() {
        // Cycles no_repeat to repeat_one, then repeat_all, then back to no_repeat, showing a
        // snackbar for each. An unknown stored value changes nothing.
        switch (PreferencesUtility.getInstance(mContext).getRepeatMode()) {
            case "no_repeat":
                setRepeatMode("repeat_one");
                CommonUtils.showSnackBarWithoutView(getResources().getString(R.string.repeat_one_selected),
                        mContext);
                break;
            case "repeat_one":
                setRepeatMode("repeat_all");
                CommonUtils.showSnackBarWithoutView(getResources().getString(R.string.repeat_all_selected),
                        mContext);
                break;
            case "repeat_all":
                setRepeatMode("no_repeat");
                CommonUtils.showSnackBarWithoutView(getResources().getString(R.string.no_repeat_selected),
                        mContext);
                break;
        }
    }

    /**
     * Saves the mode before changing the icon, so the preference and the button stay in step.
     */
    private void setRepeatMode(String repeatMode) {

        PreferencesUtility.getInstance(mContext).setRepeatMode(repeatMode);
        switch (repeatMode) {
            case "no_repeat":
                imgRepeatMode.setImageResource(R.mipmap.ic_no_repeat);
                break;
            case "repeat_one":
                imgRepeatMode.setImageResource(R.mipmap.ic_repeat_one);
                break;
            case "repeat_all":
                imgRepeatMode.setImageResource(R.mipmap.ic_repeat);
                break;
        }
    }

    /**
     * Shares the file of the service's current index, looked up in the local list.
     */
    private void onShareBtnClick() {
        int currentSongIndex = mService.getCurrentSongIndex();
        String songPath = mAudioModelArrayList.get(currentSongIndex).getPath();
        CommonUtils.shareAudio(mContext, songPath);
    }

    /**
     * Every menu action needs a non-empty queue; otherwise a snackbar is shown and nothing
     * happens. The album and artist actions finish this screen before starting the detail screen,
     * which still works because the activity has not yet been destroyed.
     */
    private void showMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(mContext, view);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                if (mAudioModelArrayList.size() > 0) {
                    switch (item.getItemId()) {
                        case R.id.action_add_to_playlist:
                            addToPlaylist(mAudioModelArrayList.get(mService.getCurrentSongIndex()));
                            return true;
                        case R.id.action_create_playlist:
                            createPlaylist(mAudioModelArrayList.get(mService.getCurrentSongIndex()));
                            return true;
                        case R.id.action_share:
                            onShareBtnClick();
                            return true;
                        case R.id.action_set_as_ringtone:
                            setRingtone();
                            return true;
                        case R.id.action_go_to_album:
                            finish();
                            AudioModel album = mAudioModelArrayList.get(mService.getCurrentSongIndex());
                            Intent intent = new Intent(mContext, ActAlbumDetail.class);
                            intent.putExtra("audio_model", album);
                            startActivity(intent);
                            return true;
                        case R.id.action_go_to_artist:
                            finish();
                            AudioModel artist = mAudioModelArrayList.get(mService.getCurrentSongIndex());
                            Intent intent1 = new Intent(mContext, ActArtistDetail.class);
                            intent1.putExtra("artist_id", artist.getArtistId());
                            intent1.putExtra("artist", artist.getArtist());
                            startActivity(intent1);
                            return true;
                        case R.id.action_go_to_settings:
                            startActivity(new Intent(mContext, ActSetting.class));
                            return true;
                        case R.id.action_select_equalizer:
                            startActivity(new Intent(mContext, ActEqualizer.class));
                            return true;
                        case R.id.action_sleep_time:
                            Intent settingIntent = new Intent(mContext, ActSetting.class);
                            settingIntent.putExtra("from", "open_sleep_time");
                            startActivity(settingIntent);
                            return true;
                        default:
                            return false;

                    }
                } else {
                    CommonUtils.showSnackBarWithoutView(mContext.getResources().getString(R.string.no_songs_found), ActMediaPlayer.this.mContext);
                    return false;
                }
            }
        });
        popupMenu.inflate(R.menu.menu_list_player);
        popupMenu.show();
    }

    /**
     * Gives the inner ScreenReceiver access to the bound service.
     */
    private MusicForeGroundService getService() {
        return mService;
    }

    /**
     * The last album-art file saved by saveImage. doEditTag embeds it in place of the song's
     * existing picture.
     */
    private File galleryImage;


    /**
     * Opens the picker only when neither storage permission is denied. Before Android M
     * permissions are granted at install, so the request branch only runs on M and later.
     */
    public void checkPermission() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_DENIED &&
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_DENIED) {
            choosePhotoFromGallery();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        Constant.MY_READ_WRITE_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both requested permissions have to come back not denied, in exactly two results, before
        // the picker opens.
        if (requestCode == Constant.MY_READ_WRITE_REQUEST_CODE && grantResults.length == 2 && grantResults[0] != PackageManager.PERMISSION_DENIED
                && grantResults[1] != PackageManager.PERMISSION_DENIED) {
            choosePhotoFromGallery();
        }
    }

    /**
     * Rewrites the song's tags into a new MP3 next to the original, then removes the original
     * track and puts the edited one at the same queue position. Any exception ends it silently,
     * including a song with no embedded picture, where decodeByteArray receives null.
     */
    private void doEditTag() {
        final int curPosition = mService.getCurrentSongIndex();
        final AudioModel audioModel = mService.getCurrentSongDetail();
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(audioModel.getPath());
        try {
            byte[] art = mmr.getEmbeddedPicture();
            Bitmap songImage = BitmapFactory
                    .decodeByteArray(art, 0, art.length);
            imgAlbumArt.setImageBitmap(songImage);
            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String genre = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            String year = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            String trackNo = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
            // Lyrics are read through jaudiotagger from the MediaStore path for the song id. A
            // read failure simply leaves them null.
            String songFilePath = CommonUtils.getRealPathFromURI(mContext,
                    Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + audioModel.getId()));
            String lyrics = null;
            if (songFilePath != null) {
                try {
                    AudioFile f = AudioFileIO.read(new File(songFilePath));
                    Tag tag = f.getTag();
                    lyrics = tag.getFirst(FieldKey.LYRICS);
                } catch (CannotReadException | IOException | TagException | ReadOnlyFileException | InvalidAudioFrameException e) {
                    lyrics = null;
                }
            }

            Log.e(TAG, "genre === " + genre);
            Log.e(TAG, "edtTrackNo === " + trackNo);
            Mp3File mp3File = null;
            Log.e("utils", "btnOk         ==== ok button");
            try {
                mp3File = new Mp3File(audioModel.getPath());
                // Set new ID3 tags

                if (mp3File.hasId3v1Tag()) {
                    mp3File.removeId3v1Tag();
                }

                // All existing ID3v1, ID3v2 and custom tags are removed first, so after this the
                // else branch below builds a fresh ID3v2.4 tag.
                if (mp3File.hasId3v2Tag()) {
                    ID3v2 id3v2Tag = mp3File.getId3v2Tag();
                    id3v2Tag.getEncoder();
                    mp3File.removeId3v2Tag();
                }

                if (mp3File.hasCustomTag()) {
                    mp3File.removeCustomTag();
                }

                ID3v2 id3v2Tag;
                if (mp3File.hasId3v2Tag()) {
                    id3v2Tag = mp3File.getId3v2Tag();
                } else {
                    // mp3 does not have an ID3v2 tag, let's create one..
                    id3v2Tag = new ID3v24Tag();
                    mp3File.setId3v2Tag(id3v2Tag);
                }

                // Artist, title and album come from the model; track number and year come from the
                // file's own metadata.
                id3v2Tag.setTrack(trackNo);
                id3v2Tag.setArtist(audioModel.getArtist());
                id3v2Tag.setTitle(audioModel.getName());
                id3v2Tag.setAlbum(audioModel.getAlbum());
                id3v2Tag.setYear(year);

                // A newly cropped album image takes precedence; otherwise the picture already in
                // the file is carried over.
                if (galleryImage != null) {
                    id3v2Tag.setAlbumImage(CommonUtils.getBytesFromImageFile(galleryImage.getAbsolutePath()), "image/*");
                } else {
                    id3v2Tag.setAlbumImage(mmr.getEmbeddedPicture(), "image/*");
                }

                // Lyrics are written only when non-blank, so an empty value never replaces missing
                // lyrics.
                if (lyrics != null && !lyrics.trim().isEmpty()) {
                    id3v2Tag.setLyrics(lyrics);
                }
                mp3File.setId3v2Tag(id3v2Tag);

            } catch (IOException | UnsupportedTagException | InvalidDataException e) {
                e.printStackTrace();
            }
            String fileName = FileUtils.extractFilename(audioModel.getPath());
            String ext = FileUtils.extractExtension(audioModel.getPath());
            String path = FileUtils.extractPath(audioModel.getPath());
            Log.e("utils", "name         ==== " + fileName);
            Log.e("utils", "extension    ==== " + ext);
            Log.e("utils", "path         ==== " + path);
            if (mp3File != null) {
                try {
                    // The random UUID in the name makes the output a new file in the same folder.
                    // The equality check regenerates it if it ever matches the source path.
                    String savePath = path + audioModel.getName() + "_" + UUID.randomUUID() + ext;
                    if (savePath.equalsIgnoreCase(audioModel.getPath())) {
                        savePath = path + audioModel.getName() + "_" + UUID.randomUUID() + ext;
                    }
                    mp3File.save(savePath);
                    final File finalFilePath = new File(savePath);
                    Log.e("utils", "save path         ==== " + path + "taged" + fileName);

                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Audio.Media.TITLE, audioModel.getName());
                    contentValues.put(MediaStore.Audio.Media.DATE_ADDED,
                            (System.currentTimeMillis()));
                    contentValues.put(MediaStore.Audio.Media.DATA, finalFilePath.getAbsolutePath());
                    // After the scan request, the original track is deleted, every list fragment
                    // reloaded and the service given the new song, all 1000 ms later.
                    ScanMedia(mContext, finalFilePath.getAbsolutePath());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            long[] deletedSongsId = {audioModel.getId()};
                            CommonUtils.deleteTracksWithoutMsg(mContext, deletedSongsId);
                            if (FragArtistList.getInstance() != null) {
                                FragArtistList.getInstance().reloadAdapter();
                            }
                            if (FragGenresList.getInstance() != null) {
                                FragGenresList.getInstance().reloadAdapter();
                            }
                            if (FragAlbumsList.getInstance() != null) {
                                FragAlbumsList.getInstance().reloadAdapter();
                            }
                            if (FragSongsList.getInstance() != null) {
                                FragSongsList.getInstance().reloadSongList();
                            }
                            if (FragPlaylist.getInstance() != null) {
                                FragPlaylist.getInstance().reloadAdapter();
                            }
                            mService.addEditedSongToCurrentList(curPosition, SongDataLoader.getSongFromPath(finalFilePath.getAbsolutePath(), mContext));
                        }
                    }, 1000);

                } catch (IOException | NotSupportedException e) {
                    Log.e("utils", "Exception === " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Opens the crop library's picker. Its result arrives in onActivityResult as
     * Crop.REQUEST_PICK.
     */
    public void choosePhotoFromGallery() {
        Crop.pickImage(this);
    }

    /**
     * Picks lyrics in order: the web-search result, then the model's lyrics, then a remote lookup.
     * The remote lookup uses the artist cut at " feat", so "Singer feat. X" becomes "Singer". The
     * remote answer is async, so showSearch runs before it arrives.
     */
    private void loadLyrics(AudioModel audioModel) {
        lyricsTextView.setText(getString(R.string.lyrics_loading));
        hideSearch();
        Log.e(TAG, "Lyrics ==== " + audioModel.getLyrics());

        String lyrics = null;
        if (result != null && !result.trim().isEmpty()) {
            lyrics = result;
        } else {
            lyrics = audioModel.getLyrics();
        }

        if (lyrics == null || lyrics.isEmpty()) {
            String artistName = audioModel.getArtist();
            if (artistName != null) {
                int index = artistName.lastIndexOf(" feat");
                if (index != -1) {
                    artistName = artistName.substring(0, index);
                }
                LyricsLoader.getInstance(this).getLyrics(artistName, audioModel.getName(), new Callback<String>() {
                    @Override
                    public void success(String lyrics, Response response) {
                        // The remote service answers with a fixed apology text when it has
                        // nothing, which is shown as the no-lyrics message.
                        if (lyrics.contains("Sorry, We don't have lyrics for this song yet")) {
                            lyricsTextView.setText(getString(R.string.no_lyrics));
                        } else {
                            lyricsTextView.setText(lyrics);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        lyricsTextView.setText(getString(R.string.no_lyrics));
                    }
                });
            } else {
                lyricsTextView.setText(getString(R.string.no_lyrics));
            }
        } else {
            lyricsTextView.setText(lyrics);
        }

        showSearch();
    }

    /**
     * On KitKat and later, only the one file is sent to the media scanner. Earlier versions
     * broadcast a mount event for all external storage. A success toast is shown either way.
     */
    private void ScanMedia(Context context, String path) {
        Log.e(TAG, "path === " + path);
        File file = new File(path);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file.getAbsoluteFile());
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        Toast.makeText(context, "Song Detail Updated Successfully!", Toast.LENGTH_SHORT).show();

    }

    /**
     * Back first collapses an open queue sheet and saves the local queue order to the database;
     * only a second back leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            CommonUtils.addAllSongToPlayQueue(mContext, mAudioModelArrayList);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Rebuilds two 20 by 20 pixel dots with a 16 pixel end margin and marks one selected.
     * currentPage must be 0 or 1 to index the array.
     */
    private void addBottomDots(int currentPage) {
        ImageView[] dots = new ImageView[2];

        linearDotsAdItem.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(mContext);
            dots[i].setImageResource(R.drawable.dot_deselected);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    20, 20);
            params.setMarginEnd(16);
            dots[i].setLayoutParams(params);
            linearDotsAdItem.addView(dots[i]);
        }

        dots[currentPage].setImageResource(R.drawable.dot_selected);
    }

    public void showSearch() {
        txtSearchLyrics.setVisibility(View.VISIBLE);
    }

    public void hideSearch() {
        txtSearchLyrics.setVisibility(View.GONE);
    }


    /**
     * Static task that copies the list when constructed, so later changes to the activity list do
     * not affect it. In the background, each song's existing most-played row is deleted and a
     * fresh one inserted, leaving one row per id.
     */
    public static class PerformAddToMostPlayedTask extends AsyncTask<Void, Void, Void> {
        ArrayList<AudioModel> audioModelArrayList = new ArrayList<>();
        Context context;

        public PerformAddToMostPlayedTask(ArrayList<AudioModel> audioModelArrayList, Context context) {
            this.audioModelArrayList.addAll(audioModelArrayList);
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (AudioModel audioModel : audioModelArrayList) {
                DataBaseHelpers dataBaseHelpers = new DataBaseHelpers(context);
                if (dataBaseHelpers.checkRecordExists("tbl_most_played",
                        "id", String.valueOf(audioModel.getId()))) {
                    dataBaseHelpers.deleteRowFromTable("tbl_most_played",
                            "id", String.valueOf(audioModel.getId()));
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("id", audioModel.getId());
                contentValues.put("path", audioModel.getPath());
                contentValues.put("name", audioModel.getName());
                contentValues.put("album", audioModel.getAlbum());
                contentValues.put("album_id", audioModel.getAlbumId());
                contentValues.put("album_art", audioModel.getAlbumArt());
                contentValues.put("artist", audioModel.getArtist());
                contentValues.put("artist_id", audioModel.getArtistId());
                contentValues.put("duration", audioModel.getDuration());
                contentValues.put("lyrics", audioModel.getLyrics());
                dataBaseHelpers.insertDataToTable(contentValues, "tbl_most_played");
            }
            return null;
        }
    }

    /**
     * Inner receiver that reads the activity's fields and acts only on user present, that is after
     * unlock, and only while bound. It resyncs the icon, notification, progress and details and
     * collapses the queue sheet.
     */
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
                    if (mBounded) {
                        Log.e(ActMediaPlayer.class.getSimpleName(), "I'm here");
                        Log.e(TAG, "In Method:  ACTION_USER_PRESENT");
                        if (getService() != null && getService().player != null) {
                            if (getService().player.isPlaying()) {
                                imgBtnPlay.setImageResource(R.mipmap.ic_pause_button);
                                getService().showCustomNotification(true);
                                Log.e(TAG, "In Method:  isPlaying");
                            } else {
                                imgBtnPlay.setImageResource(R.mipmap.ic_play_button);
                                getService().showCustomNotification(false);
                                Log.e(TAG, "In Method:  !isPlaying");
                            }
                            updateProgressBar();
                            showCurrentPlayingSongDetail();
                            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Opens the system audio effect panel for the player's audio session. ERROR_BAD_VALUE means
     * there is no session id, and ActivityNotFoundException means no panel is installed; each
     * shows a toast.
     */
    public void openEqualizer(@NonNull Activity activity) {
        int sessionId = mService.player.getAudioSessionId();
        if (sessionId == AudioEffect.ERROR_BAD_VALUE) {
            Toast.makeText(activity, "no_audio_ID", Toast.LENGTH_LONG).show();
        } else {
            try {
                final Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                effects.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId);
                effects.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
                activity.startActivityForResult(effects, 0);
            } catch (ActivityNotFoundException notFound) {
                Toast.makeText(activity, "no_equalizer", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On M and later, writing a ringtone needs the write-settings permission. Without it the
     * settings page for this package is opened, and onActivityResult finishes the job on return.
     */
    private void setRingtone() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(mContext)) {
                CommonUtils.setAsRingtone(mContext, mAudioModelArrayList.get(mService.getCurrentSongIndex()).getId());
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, Constant.RINGTONE_REQUEST_CODE);
            }
        } else {
            CommonUtils.setAsRingtone(mContext, mAudioModelArrayList.get(mService.getCurrentSongIndex()).getId());
        }
    }

    /**
     * Builds the queue list with the start index for the highlight. A drag removes the item at
     * from and inserts it at to, so moving 0 to 2 turns [A,B,C,D] into [B,C,A,D]. The new order
     * goes to the service, the database and the adapter.
     */
    private void setUpRecycleView() {
        NpaLinearLayoutManager layoutManager = new NpaLinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);
        mAdapter = new NowPlayingAdapter(mContext,
                mAudioModelArrayList, currentSongIndex);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(layoutManager);
        DragSortRecycler dragSortRecycler = new DragSortRecycler();
        dragSortRecycler.setViewHandleId(R.id.now_playing_list_reorder);
        dragSortRecycler.setOnItemMovedListener(new DragSortRecycler.OnItemMovedListener() {
            @Override
            public void onItemMoved(int from, int to) {
                Log.d("playlist", "onItemMoved " + from + " to " + to);
                AudioModel item = mAudioModelArrayList.get(from);
                mAudioModelArrayList.remove(from);
                mAudioModelArrayList.add(to, item);
                if (mService != null) {
                    mService.updateMovedItemAudioList(mAudioModelArrayList);
                }
                CommonUtils.addAllSongToPlayQueue(mContext, mAudioModelArrayList);
                mAdapter.reload(mAudioModelArrayList);
            }
        });
        mRecyclerView.addItemDecoration(dragSortRecycler);
        mRecyclerView.addOnItemTouchListener(dragSortRecycler);
        mRecyclerView.addOnScrollListener(dragSortRecycler.getScrollListener());
        // Tapping a row asks the service to play that position, then refreshes the highlight.
        mAdapter.setOnRecyclerViewItemClickListener(new NowPlayingAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position, ArrayList<AudioModel> audioModels) {
                if (mService != null) {
                    mService.playSelectedPosition(position);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        mAdapter.setOnRecyclerViewRemoveItemClickListener(new NowPlayingAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position, ArrayList<AudioModel> audioModels) {
                Log.e(TAG, "position == " + position);
                // Removal is ignored when only one song remains, so the queue never becomes empty.
                // The adapter is reloaded either way.
                if (mAudioModelArrayList.size() > 1) {
                    long playQueueId = mAudioModelArrayList.get(position).getId();
                    mAudioModelArrayList.remove(position);
                    if (mService != null) {
                        mService.removeFromList(playQueueId, mAudioModelArrayList);
                    }
                }
                mAdapter.reload(mAudioModelArrayList);
            }
        });
    }

    /**
     * Saves the image view's bitmap as a JPEG at quality 100 into a CroppedImages folder on
     * external storage, closing the stream in finally. Only a successful save goes on to
     * doUpdateAlbumArt; a failure shows a toast.
     */
    private void saveImage(ImageView art) {
        BitmapDrawable drawable = (BitmapDrawable) art.getDrawable();
        Bitmap bitmap = drawable.getBitmap();


        String root = Environment.getExternalStorageDirectory().toString();
        String path = root + "/" + "CroppedImages";
        File dir = new File(path);
        if (!dir.exists()) {
            new File(path).mkdirs();
        }
        // The English locale keeps the millisecond name in ASCII digits even when the app language
        // is Arabic.
        String selectedImageName = String.format(Locale.ENGLISH, "%d.jpg", System.currentTimeMillis());
        File file = new File(dir, selectedImageName);
        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
            doUpdateAlbumArt(file);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "The album art could not be saved", Toast.LENGTH_SHORT).show();
        }

    }
}
