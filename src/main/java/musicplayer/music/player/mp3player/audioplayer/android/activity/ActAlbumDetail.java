/*
 * Shows one album's songs as a list under a header with the title, artist, track count, total
 * duration and album art over a blurred copy of it, starting from an AudioModel passed in the
 * launching intent. onCreate reads the album from that model, loads its songs in the stored sort
 * order, and keeps only songs at or above the duration threshold before building the views,
 * toolbar, list and header. Bottom toolbar callbacks drive sorting, shuffling, multi-select,
 * queueing, playlists and deletion, which share mAudioModelArrayList and multiSelectList with the
 * adapter and reload it from the database. Two image flows exist: the camera button picks a square
 * crop that is saved to external storage and written to the album's database row, while the
 * edit-tag dialog picks a gallery image into AppDialogHelper's static fields. Activity results and
 * permission results are routed to these flows by request code.
 */
package musicplayer.music.player.mp3player.audioplayer.android.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.adapter.SongListAdapter;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.constant.Constant;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragAlbumsList;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragArtistDetail;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragArtistList;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragGenresList;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragPlaylist;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragSongsList;
import musicplayer.music.player.mp3player.audioplayer.android.helper.AppDialogHelper;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;
import musicplayer.music.player.mp3player.audioplayer.android.helper.NpaLinearLayoutManager;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PerformInsertTask;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.helper.RecyclerTouchListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.AddToPlaylistDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.AlertDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.CreatePlaylistDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.RecyclerItemClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.SetTagDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.SortDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.model.AlbumModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;
import musicplayer.music.player.mp3player.audioplayer.android.service.MusicForeGroundService;
import musicplayer.music.player.mp3player.audioplayer.android.themes.AppThemes;
import musicplayer.music.player.mp3player.audioplayer.android.toolbar.BottomToolbar;
import musicplayer.music.player.mp3player.audioplayer.android.toolbar.BottomToolbarListener;

/**
 * Implements BottomToolbarListener so the shared bottom toolbar calls back into this screen; a
 * static mInstance lets other code reach the newest instance.
 */
@SuppressWarnings( "deprecation" )
public class ActAlbumDetail extends BaseActivity implements BottomToolbarListener
{
    private NpaLinearLayoutManager mLayoutManager;
    private SongListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private BottomToolbar bottomToolbar;

    private Context mContext;
    /**
     * The edit-tag dialog; whether it is set and showing decides which image picker a granted
     * permission or a gallery result is routed to.
     */
    private Dialog mDialog;
    /**
     * Set in onCreate to the newest instance and returned by getInstance; nothing in this class
     * resets it.
     */
    private static ActAlbumDetail mInstance = null;
    /**
     * Kept so onActivityResult can finish setting the ringtone after the user comes back from the
     * write-settings screen.
     */
    private AudioModel selectedRingtoneAudio;
    private PreferencesUtility mPreferences;

    /**
     * The filtered songs on screen; each reload assigns a new list, and refreshAdapter pushes the
     * current reference into the adapter.
     */
    private ArrayList<AudioModel> mAudioModelArrayList = new ArrayList<>();
    /**
     * Songs picked during multi-select; multiSelect toggles entries, and starting or stopping
     * multi-select replaces it with a new empty list.
     */
    private ArrayList<AudioModel> multiSelectList = new ArrayList<>();
    /**
     * Labels for the sort dialog, loaded once from resources by initSortArray.
     */
    private String[] arrSort;

    private ImageView imgAlbumArt;
    private ImageView imgBackground;
    private ImageView imgCamera;

    private TextView txtTitle;
    private TextView txtArtist;
    private TextView txtTotalTracks;
    private TextView txtTotalDuration;

    /**
     * Sum in milliseconds of the durations of songs kept by getFilteredSongs; setAlbumDetail shows
     * it in the header.
     */
    private long total_duration = 0;

    /**
     * Album fields copied from the intent's AudioModel and written to and read back from the saved
     * instance state under matching keys.
     */
    public String albumId;
    public String albumTitle;
    public String albumArt;
    public String numOfTracks;
    public String artist;

    private AudioModel audioModel;
    private boolean isMultiSelect = false;
    /**
     * Guards the one-time setup block in onCreate.
     */
    private boolean mAlreadyLoaded;

    private String TAG = FragArtistDetail.class.getSimpleName();

    /**
     * Copies the album fields from the intent, then runs the setup steps in an order that matters:
     * songs are loaded first so the adapter gets the list, initViews must run before anything
     * touches the TextViews, and setAlbumDetail needs the list size and total_duration that
     * filtering produced.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_album_detail);
        mContext = this;
        mInstance = this;
        // The caller passes the album's AudioModel under "audio_model"; its album id is turned
        // into a string because the database helpers take it as a string.
        if (getIntent().getExtras() != null)
        {
            audioModel = (AudioModel) getIntent().getSerializableExtra("audio_model");
            albumId = String.valueOf(audioModel.getAlbumId());
            albumTitle = audioModel.getAlbum();
            albumArt = audioModel.getAlbumArt();
            artist = audioModel.getArtist();
        }

        if (!mAlreadyLoaded)
        {
            mAlreadyLoaded = true;
            mPreferences = PreferencesUtility.getInstance(mContext);
            mAudioModelArrayList = getFilteredSongs(getSongsByAlbumId());
            initViews();
            initSortArray();
            setUpBottomToolbar();
            setUpRecycleView();
            setAlbumDetail();
        }
    }

    /**
     * Returns the most recently created instance, or null before any onCreate has run.
     */
    public static ActAlbumDetail getInstance()
    {
        return mInstance;
    }

    private MusicForeGroundService mService;
    /**
     * Keeps mService pointing at the bound MusicForeGroundService while connected and sets it to
     * null when the connection drops.
     */
    private ServiceConnection mConnection = new ServiceConnection()
    {
        public void onServiceDisconnected(ComponentName name)
        {
            mService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service)
        {
            mService = ((MusicForeGroundService.LocalBinder) service).getService();
        }
    };

    /**
     * Null until the service connection has completed after onStart.
     */
    public MusicForeGroundService getService()
    {
        return mService;
    }

    /**
     * Binds on start and unbinds in onStop so the binding only lives while the screen is visible;
     * BIND_AUTO_CREATE starts the service if it is not running.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        bindService(new Intent(this, MusicForeGroundService.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        unbindService(mConnection);
    }

    /**
     * Saves the album fields so onRestoreInstanceState can put them back when the activity is
     * recreated.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("albumId", albumId);
        outState.putString("albumTitle", albumTitle);
        outState.putString("albumArt", albumArt);
        outState.putString("numOfTracks", numOfTracks);
        outState.putString("artist", artist);
    }

    /**
     * Runs after onCreate, so these restored values replace the ones onCreate copied from the
     * intent.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        albumId = savedInstanceState.getString("albumId");
        albumTitle = savedInstanceState.getString("albumTitle");
        albumArt = savedInstanceState.getString("albumArt");
        numOfTracks = savedInstanceState.getString("numOfTracks");
        artist = savedInstanceState.getString("artist");
    }

    /**
     * Options and search buttons need no action on this screen.
     */
    @Override
    public void onClickOptions()
    {

    }

    @Override
    public void onClickSearch()
    {

    }

    /**
     * Finds the header views and the list, sets their fonts, and wires the camera button to the
     * crop-based album art flow.
     */
    private void initViews()
    {
        txtTitle = findViewById(R.id.album_detail_txt_title);
        txtArtist = findViewById(R.id.album_detail_txt_artist);
        txtTotalTracks = findViewById(R.id.album_detail_txt_total_tracks);
        txtTotalDuration = findViewById(R.id.album_detail_txt_total_duration);

        imgAlbumArt = findViewById(R.id.album_detail_img_album_art);
        imgCamera = findViewById(R.id.album_detail_img_change);
        mRecyclerView = findViewById(R.id.album_detail_recycler_view);
        imgBackground = findViewById(R.id.album_detail_img_background);

        setFonts();

        imgCamera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                checkPermissionForImage();
            }
        });
    }

    private void initSortArray()
    {
        arrSort = mContext.getResources().getStringArray(R.array.sort_by_song_array);
    }

    /**
     * Sets up the shared toolbar in its "Detail" mode with this activity as the listener.
     */
    private void setUpBottomToolbar()
    {
        bottomToolbar = findViewById(R.id.bottom_toolbar);
        bottomToolbar.setUpToolbar(mContext, this, "Detail");
    }

    private void setFonts()
    {
        txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtArtist.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtTotalTracks.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtTotalDuration.setTypeface(MyAndroidApp.getInstance().getRegularFont());
    }

    /**
     * Shows the album art and a blurred copy (radius 25) behind it. Art stored in the album's
     * database row wins over the intent's, because doUpdateAlbumArt writes user-chosen art there.
     * If no art path remains, a random theme image is used instead.
     */
    private void setImageNBackground()
    {
        // When a row is found its art replaces albumArt even if it is null, and a null value then
        // leads to the random image.
        AlbumModel albumModel = new DataBaseHelpers(mContext).getAlbumDetailById(String.valueOf(audioModel.getAlbumId()));
        if (albumModel != null)
        {
            albumArt = albumModel.getAlbumArt();
        }
        if (albumArt != null)
        {
            // Glide loads asynchronously; both image views are set only once the bitmap is ready.
            Glide.with(mContext).asBitmap().load(albumArt).into(new SimpleTarget<Bitmap>()
            {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                {
                    imgAlbumArt.setImageBitmap(resource);
                    Bitmap image = CommonUtils.blurRenderScript(mContext, resource, 25);
                    imgBackground.setImageBitmap(image);
                }
            });
        }
        else
        {
            Glide.with(mContext).asBitmap().load(AppThemes.getRandomImageResId()).into(new SimpleTarget<Bitmap>()
            {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                {
                    imgAlbumArt.setImageBitmap(resource);
                    Bitmap image = CommonUtils.blurRenderScript(mContext, resource, 25);
                    imgBackground.setImageBitmap(image);
                }
            });
        }
    }

    /**
     * Reads the picture embedded in the audio file at the given path and decodes it. It returns
     * null when the file has no embedded picture or decoding throws; an exception from
     * setDataSource is outside the try and is not caught.
     */
    private Bitmap getAlbumArt(String uri)
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        retriever.setDataSource(uri);
        try
        {
            byte[] rawArt;
            Bitmap art;
            rawArt = retriever.getEmbeddedPicture();
            if (rawArt != null)
            {
                art = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length);
                bitmap = art;
            }
        }
        catch (Exception e)
        {
        }
        return bitmap;
    }

    /**
     * Builds the song list. Plain row taps open the player, the edit-tag and ringtone buttons have
     * their own listeners, and a separate touch listener handles taps while multi-select is
     * active.
     */
    private void setUpRecycleView()
    {
        mLayoutManager = new NpaLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        // The adapter gets the same list objects this activity holds, so later changes reach it
        // through refreshAdapter or reloadAdapter.
        mAdapter = new SongListAdapter(mContext, mAudioModelArrayList, multiSelectList, false);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // row click listener
        mAdapter.setOnRecyclerViewItemClickListener(new SongListAdapter.OnRecyclerViewItemClickListener()
        {
            @Override
            public void onItemClicked(int position, ArrayList<AudioModel> arrayList)
            {
                // Start performing insert task on local SQLite Database
                new PerformInsertTask(arrayList, mContext).execute();

                Log.e(TAG, "mAudioModelArrayList === " + arrayList.size());
                // Play the clicked song within the given list
                Intent intent = new Intent(mContext, ActMediaPlayer.class);
                // The player gets the position and the list that the adapter hands to this
                // callback, not mAudioModelArrayList.
                intent.putExtra("current_position", position);
                intent.putExtra("song_list", arrayList);
                startActivity(intent);
            }
        });

        // edit tag click listener
        mAdapter.setOnEditTagClickListener(new SongListAdapter.OnRecyclerViewItemClickListener()
        {
            @Override
            public void onItemClicked(int position, ArrayList<AudioModel> audioModelArrayList)
            {
                openEditTagDialog(position);
            }
        });

        // ringtone click listener
        mAdapter.setOnRingtoneClickListener(new SongListAdapter.OnRingtoneClickListener()
        {
            @Override
            public void onItemClicked(AudioModel audioModel)
            {
                // Stored before setRingtone in case the write-settings screen has to be opened
                // first and the ringtone is set later in onActivityResult.
                selectedRingtoneAudio = audioModel;
                setRingtone(audioModel);
            }
        });

        // row touch listener for multi-select
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, mRecyclerView, new RecyclerItemClickListener()
        {
            @Override
            public void onClick(View view, int position)
            {
                // Taps only toggle selection while multi-select is on; otherwise the adapter's row
                // click listener handles them.
                if (isMultiSelect)
                {
                    multiSelect(position);
                }
            }

            @Override
            public void onLongClick(View view, int position)
            {

            }
        }));
    }

    /**
     * Creates a new themed dialog for each edit, and keeps it in mDialog so permission and gallery
     * results can tell that the tag dialog is open.
     */
    private void openEditTagDialog(int position)
    {
        if (mDialog != null)
        {
            mDialog = null;
        }
        mDialog = new Dialog(mContext, R.style.CustomDialogTheme);
        AppDialogHelper.showSetTagsDialog(mContext, position, mDialog, mAdapter.getSongByPosition(position), new SetTagDialogBtnClickListener()
        {
            @Override
            public void onItemClick(int position, long id, String name)
            {
            }

            @Override
            public void onAlbumArtClick()
            {
                // The album art button in the tag dialog uses the plain gallery picker, not the
                // crop flow.
                checkPermission();
            }
        });
    }


    /**
     * Fills the header from the filtered list. For example, 12 songs totalling 2,700,000 ms show
     * 12 as the track count, and the duration text is milliSecondsToTimer(2700000). It then loads
     * the art.
     */
    private void setAlbumDetail()
    {
        numOfTracks = String.valueOf(mAudioModelArrayList.size());
        txtTitle.setText(albumTitle);
        txtArtist.setText(artist);
        txtTotalTracks.setText(String.format("%s: %s", mContext.getResources().getString(R.string.total_tracks), numOfTracks));
        txtTotalDuration.setText(String.format("%s: %s", mContext.getResources().getString(R.string.total_duration), String.valueOf(CommonUtils.milliSecondsToTimer(total_duration))));
        setImageNBackground();
    }

    /**
     * The sort order preference holds a MediaStore column name, optionally followed by " DESC", as
     * written by openSortDialog.
     */
    private ArrayList<AudioModel> getSongsByAlbumId()
    {
        String albumSortBy = PreferencesUtility.getInstance(mContext).getAlbumSongSortOrder();
        return new DataBaseHelpers(mContext).getSongsListByAlbumId(mContext, albumId, albumSortBy);
    }

    /**
     * Keeps songs whose duration is at least the threshold and adds their durations to
     * total_duration. With a 30000 ms threshold and durations 25000, 180000 and 240000, two songs
     * are kept and 420000 is added. Durations are strings, so a non-numeric value makes
     * Long.parseLong throw NumberFormatException.
     */
    private ArrayList<AudioModel> getFilteredSongs(ArrayList<AudioModel> audioModelArrayList)
    {
        ArrayList<AudioModel> arrSong = new ArrayList<>();

        for (AudioModel audioModel : audioModelArrayList)
        {
            if (Long.parseLong(audioModel.getDuration()) >= PreferencesUtility.getInstance(mContext).getDurationThreshold())
            {
                arrSong.add(audioModel);
                total_duration = total_duration + Long.parseLong(audioModel.getDuration());
            }
        }
        return arrSong;
    }

    /**
     * Entry point for other screens; it does nothing until setUpRecycleView has created the
     * adapter.
     */
    public void reloadSongList()
    {
        if (mAdapter != null)
        {
            mAudioModelArrayList = getFilteredSongs(getSongsByAlbumId());
            mAdapter.reloadAdapter(mAudioModelArrayList);
        }
    }

    /**
     * Delegates to the adapter's Filter, which runs its filtering asynchronously.
     */
    @Override
    public void onSearchTextChange(String searchKeyword)
    {
        Log.e(TAG, "searchKeyword === " + searchKeyword);
        if (mAdapter == null)
        {
            return;
        }
        mAdapter.getFilter().filter(searchKeyword);
    }

    @Override
    public void onClickSettings()
    {
    }

    @Override
    public void onClickBackMultiSelect()
    {
        stopMultiSelect();
    }

    @Override
    public void onClickSort()
    {
        openSortDialog();
    }

    /**
     * Shuffle is skipped when the album has no songs.
     */
    @Override
    public void onClickShuffle()
    {
        if (mAudioModelArrayList != null && mAudioModelArrayList.size() > 0)
        {
            CommonUtils.playShuffleSongs(mContext, mAudioModelArrayList);
        }
    }

    /**
     * The snackbar shows on every call, but the selection is only reset when multi-select was off,
     * so a repeated call keeps the songs already picked.
     */
    @Override
    public void onClickMultiSelect()
    {
        CommonUtils.showSnackBarWithoutView(mContext.getResources().getString(R.string.multi_select_initiated), mContext);
        if (!isMultiSelect)
        {
            multiSelectList = new ArrayList<>();
            isMultiSelect = true;
        }
    }

    @Override
    public void onClickAddToPlaylist()
    {
        openAddToPlaylistDialog();
    }

    /**
     * Plays the picked songs, then leaves multi-select and hides its toolbar.
     */
    @Override
    public void onClickPlayQueue()
    {
        CommonUtils.playQueue(mContext, multiSelectList);
        stopMultiSelect();
        bottomToolbar.hideMultiSelectToolbar();
    }

    /**
     * The ids are read once before the confirmation dialog, so the deletion uses the same array
     * the dialog was given. On success this list is reloaded and every other list fragment that
     * currently exists is reloaded too.
     */
    @Override
    public void onClickDelete()
    {
        final long[] songs = mAdapter.getSongIds();
        AppDialogHelper.showAlertDialog(mContext, songs, new AlertDialogBtnClickListener()
        {
            @Override
            public void onOkBtnClick()
            {
                if (CommonUtils.deleteTracks(mContext, songs))
                {
                    mAudioModelArrayList = getFilteredSongs(getSongsByAlbumId());
                    mAdapter.reloadAdapter(mAudioModelArrayList);
                    stopMultiSelect();

                    if (FragAlbumsList.getInstance() != null)
                    {
                        FragAlbumsList.getInstance().reloadAdapter();
                    }
                    if (FragArtistList.getInstance() != null)
                    {
                        FragArtistList.getInstance().reloadAdapter();
                    }
                    if (FragGenresList.getInstance() != null)
                    {
                        FragGenresList.getInstance().reloadAdapter();
                    }
                    if (FragSongsList.getInstance() != null)
                    {
                        FragSongsList.getInstance().reloadSongList();
                    }
                }

                // Runs whether or not the deletion succeeded and pushes the current lists back
                // into the adapter.
                refreshAdapter();
            }

            @Override
            public void onCancelBtnClick()
            {

            }
        });
    }

    /**
     * Toggles the song at this position of mAudioModelArrayList. Tapping position 2 twice adds it
     * and then removes it. contains and remove rely on how AudioModel defines equals.
     */
    public void multiSelect(int position)
    {
        if (multiSelectList.contains(mAudioModelArrayList.get(position)))
        {
            multiSelectList.remove(mAudioModelArrayList.get(position));
        }
        else
        {
            multiSelectList.add(mAudioModelArrayList.get(position));
        }

        if (multiSelectList.size() > 0)
        {
            Log.e(TAG, "position === " + position);
        }
        refreshAdapter();
    }

    /**
     * Writes the current lists straight into the adapter's public fields, then redraws every row
     * with notifyDataSetChanged.
     */
    public void refreshAdapter()
    {
        mAdapter.multiSelectArrayList = multiSelectList;
        mAdapter.mDataModelArrayList = mAudioModelArrayList;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Same as reloadSongList but with no adapter null check, so it must only run after
     * setUpRecycleView.
     */
    public void reloadAdapter()
    {
        mAudioModelArrayList = getFilteredSongs(getSongsByAlbumId());
        mAdapter.reloadAdapter(mAudioModelArrayList);
    }

    /**
     * Clears the selection by replacing the list, then redraws so the selection marks disappear.
     */
    private void stopMultiSelect()
    {
        isMultiSelect = false;
        multiSelectList = new ArrayList<>();
        refreshAdapter();
    }

    /**
     * Opens the sort dialog preselected from the stored order. Choices "0" to "5" map to the title
     * key, artist, album, duration, date added and year columns, and descending adds " DESC". For
     * example, choice "3" with descending stores "duration DESC". Any other value leaves the
     * preference unchanged but still reloads.
     */
    private void openSortDialog()
    {
        String sortOrder = PreferencesUtility.getInstance(mContext).getAlbumSongSortOrder();
        AppDialogHelper.showSortDialog(mContext, CommonUtils.getSongsSortOrder(mContext, sortOrder), arrSort, new SortDialogBtnClickListener()
        {
            @Override
            public void onOkBtnClick(String sortBy, boolean isSortOrderDescending)
            {
                Log.e(TAG, "sortBy === " + sortBy);
                Log.e(TAG, "isSortOrderDescending ==== " + isSortOrderDescending);

                if (sortBy.equals("0"))
                {
                    if (isSortOrderDescending)
                    {
                        mPreferences.setAlbumSongSortOrder(MediaStore.Audio.Media.TITLE_KEY + " DESC");
                    }
                    else
                    {
                        mPreferences.setAlbumSongSortOrder(MediaStore.Audio.Media.TITLE_KEY);
                    }
                }
                else if (sortBy.equals("1"))
                {
                    if (isSortOrderDescending)
                    {
                        mPreferences.setAlbumSongSortOrder(MediaStore.Audio.Media.ARTIST + " DESC");
                    }
                    else
                    {
                        mPreferences.setAlbumSongSortOrder(MediaStore.Audio.Media.ARTIST);
                    }
                }
                else if (sortBy.equals("2"))
                {
                    if (isSortOrderDescending)
                    {
                        mPreferences.setAlbumSongSortOrder(MediaStore.Audio.Media.ALBUM + " DESC");
                    }
                    else
                    {
                        mPreferences.setAlbumSongSortOrder(MediaStore.Audio.Media.ALBUM);
                    }
                }
                else if (sortBy.equals("3"))
                {
                    if (isSortOrderDescending)
                    {
                        mPreferences.setAlbumSongSortOrder(MediaStore.Audio.Media.DURATION + " DESC");
                    }
                    else
                    {
                        mPreferences.setAlbumSongSortOrder(MediaStore.Audio.Media.DURATION);
                    }
                }
                else if (sortBy.equals("4"))
                {
                    if (isSortOrderDescending)
                    {
                        mPreferences.setAlbumSongSortOrder(MediaStore.Audio.Media.DATE_ADDED + " DESC");
                    }
                    else
                    {
                        mPreferences.setAlbumSongSortOrder(MediaStore.Audio.Media.DATE_ADDED);
                    }
                }
                else if (sortBy.equals("5"))
                {
                    if (isSortOrderDescending)
                    {
                        mPreferences.setAlbumSongSortOrder(MediaStore.Audio.Media.YEAR + " DESC");
                    }
                    else
                    {
                        mPreferences.setAlbumSongSortOrder(MediaStore.Audio.Media.YEAR);
                    }
                }

                // Reloads from the database so the new ORDER BY takes effect.
                reloadAdapter();
            }

            @Override
            public void onCancelBtnClick()
            {

            }
        });
    }

    /**
     * Entry 0 plays the picked songs as a queue, entry 1 opens the create-playlist dialog, and any
     * other entry adds the adapter's song ids to the playlist with the given id.
     */
    private void openAddToPlaylistDialog()
    {
        AppDialogHelper.showAddToPlaylistDialog(mContext, new AddToPlaylistDialogBtnClickListener()
        {
            @Override
            public void onItemClick(int position, long id, String name)
            {
                Log.e(TAG, "position === " + position + " id === " + id + " name === " + name);
                if (position == 0)
                {
                    Log.e(TAG, "=== Comming Soon ===");
                    onClickPlayQueue();
                }
                else if (position == 1)
                {
                    openCreatePlaylistDialog();
                }
                else
                {
                    long[] multiSongIds = mAdapter.getSongIds();
                    CommonUtils.addToPlaylist(mContext, multiSongIds, id);
                    stopMultiSelect();
                    bottomToolbar.hideMultiSelectToolbar();
                }
            }
        });
    }

    /**
     * Creates the playlist and adds the adapter's song ids when there are any. createPlaylist
     * returns -1 on failure, which only shows a toast. Multi-select ends either way and the
     * playlist fragment is reloaded.
     */
    private void openCreatePlaylistDialog()
    {
        AppDialogHelper.showCreatePlaylistDialog(mContext, new CreatePlaylistDialogBtnClickListener()
        {
            @Override
            public void onOkBtnClick(String playlistName)
            {
                long[] songIDs = mAdapter.getSongIds();
                long playlistId = CommonUtils.createPlaylist(mContext, playlistName);
                if (playlistId != -1)
                {
                    if (songIDs == null || songIDs.length == 0)
                    {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.playlist_created), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        CommonUtils.addToPlaylist(mContext, songIDs, playlistId);
                    }
                }
                else
                {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.unable_to_create_playlist), Toast.LENGTH_SHORT).show();
                }
                stopMultiSelect();
                bottomToolbar.hideMultiSelectToolbar();
                FragPlaylist.getInstance().reloadAdapter();
            }
        });
    }

    /**
     * Opens the gallery picker for the tag dialog when both storage permissions are held.
     * Otherwise it asks for them on M and later, and onRequestPermissionsResult resumes the flow;
     * below M nothing happens.
     */
    private void checkPermission()
    {
        // A permission check returns only granted or denied, so "not denied" here means granted.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED &&
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED)
        {
            choosePhotoFromGallery();
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                String[] STORAGE_PERMS =
                        {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE

                        };
                requestPermissions(STORAGE_PERMS, Constant.MY_READ_WRITE_REQUEST_CODE);
            }
        }
    }

    /**
     * The picked image comes back in onActivityResult under GALLERY_REQUEST_CODE.
     */
    public void choosePhotoFromGallery()
    {
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(gallery, Constant.GALLERY_REQUEST_CODE);
    }

    /**
     * Routes returning activities by request code: the ringtone settings screen, the tag dialog's
     * gallery pick, and the crop library's pick and crop steps.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled before the RESULT_CANCELED return because the write permission is checked again
        // with canWrite rather than taken from resultCode.
        if (requestCode == Constant.RINGTONE_REQUEST_CODE)
        {
            if (selectedRingtoneAudio != null)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (Settings.System.canWrite(mContext))
                    {
                        CommonUtils.setAsRingtone(mContext, selectedRingtoneAudio.getId());
                    }
                    else
                    {
                        Toast.makeText(mContext, "Please allow modify setting to set ringtone", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    CommonUtils.setAsRingtone(mContext, selectedRingtoneAudio.getId());
                }
            }
        }

        // A cancelled pick or crop ends here, so the branches below only see other result codes.
        if (resultCode == RESULT_CANCELED)
        {
            return;
        }

        // Gallery picks only serve the tag dialog: the file goes into AppDialogHelper.fileAlbumArt
        // and is previewed in the dialog's image view if one exists.
        if (requestCode == Constant.GALLERY_REQUEST_CODE)
        {
            if (data != null)
            {
                Uri selectedImageUri = data.getData();
                File file = new File(CommonUtils.getPath(selectedImageUri, mContext));

                Log.e(TAG, "Current Path ====== " + file.getAbsolutePath());
                if (mDialog != null)
                {
                    AppDialogHelper.fileAlbumArt = new File(CommonUtils.getPath(selectedImageUri, mContext));
                    if (AppDialogHelper.imgAlbumArt != null)
                    {
                        CommonUtils.loadImageWithGlide(AppDialogHelper.imgAlbumArt, AppDialogHelper.fileAlbumArt.getAbsolutePath(), mContext);
                    }
                }
            }
        }
        else if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK)
        {
            Uri selectedImageUri = data.getData();
            beginCrop(selectedImageUri);
        }
        else if (requestCode == Crop.REQUEST_CROP)
        {
            handleCrop(resultCode, data);
        }
    }

    /**
     * From M on, changing the ringtone needs the write-settings permission. Without it, the system
     * settings screen for this package opens and onActivityResult completes the change with
     * selectedRingtoneAudio.
     */
    private void setRingtone(AudioModel audioModel)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (Settings.System.canWrite(mContext))
            {
                CommonUtils.setAsRingtone(mContext, audioModel.getId());
            }
            else
            {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                startActivityForResult(intent, Constant.RINGTONE_REQUEST_CODE);
            }
        }
        else
        {
            CommonUtils.setAsRingtone(mContext, audioModel.getId());
        }
    }

    /**
     * Same permission gate as checkPermission, but it leads to the crop picker used for the
     * album's own art.
     */
    public void checkPermissionForImage()
    {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED &&
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED)
        {
            choosePhotoFromCropFeature();
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                String[] STORAGE_PERMS =
                        {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE

                        };
                requestPermissions(STORAGE_PERMS, Constant.MY_READ_WRITE_REQUEST_CODE);
            }
        }
    }

    // Both pickers ask with MY_READ_WRITE_REQUEST_CODE: the song tags dialog's while it shows, else the album art's
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults follows the STORAGE_PERMS order, write then read, and both must be granted
        // before either picker opens.
        if (requestCode == Constant.MY_READ_WRITE_REQUEST_CODE && grantResults.length == 2 && grantResults[0] != PackageManager.PERMISSION_DENIED
                && grantResults[1] != PackageManager.PERMISSION_DENIED)
        {
            if (mDialog != null && mDialog.isShowing())
                choosePhotoFromGallery();
            else
                choosePhotoFromCropFeature();
        }
    }

    /**
     * The crop library's picker returns its result under Crop.REQUEST_PICK.
     */
    public void choosePhotoFromCropFeature()
    {
        Crop.pickImage(this);
    }

    /**
     * The crop output goes to one fixed file in the cache directory, so each crop overwrites the
     * previous one before saveImage copies it out.
     */
    private void beginCrop(Uri source)
    {
        Log.e(TAG, "source ==== " + source.getPath());
        Uri outputUri = Uri.fromFile(new File(mContext.getCacheDir(), "cropped"));
        Crop.of(source, outputUri).asSquare().start(this);
    }

    /**
     * Loads the cropped image into a temporary ImageView only to get a bitmap from it for
     * saveImage. Crop.RESULT_ERROR shows the library's error message.
     */
    private void handleCrop(int resultCode, Intent result)
    {
        if (resultCode == RESULT_OK)
        {
            if (result != null)
            {
                Uri contentURI = Crop.getOutput(result);
                Log.e(TAG, "contentURI ==== " + contentURI.getPath());
                final ImageView imageView = new ImageView(mContext);
                imageView.setImageURI(contentURI);

                saveImage(imageView);
            }
        }
        else if (resultCode == Crop.RESULT_ERROR)
        {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to a CroppedImages folder on external storage, named
     * by the current millisecond count (for example 123456789.jpg). The stream is closed in
     * finally. The database is only updated after the write succeeds; an IOException, including
     * one from a folder that could not be created, shows a toast instead.
     */
    private void saveImage(ImageView photo)
    {
        // Assumes the ImageView's drawable is a BitmapDrawable, which the cast requires.
        Bitmap b = ((BitmapDrawable) photo.getDrawable()).getBitmap();

        String folder;
        folder = Environment.getExternalStorageDirectory() + "/CroppedImages";
        File folderDir = new File(folder);
        if (!folderDir.exists())
        {
            new File(folder).mkdirs();
        }
        String imageFileName = String.format(Locale.ENGLISH, "%d.jpg", System.currentTimeMillis());
        File file = new File(folderDir, imageFileName);
        FileOutputStream fOut;
        try
        {
            fOut = new FileOutputStream(file);
            try
            {
                b.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            }
            finally
            {
                fOut.close();
            }

            // update image path in database
            doUpdateAlbumArt(file);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Toast.makeText(mContext, "The album art could not be saved", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the image's absolute path in the album_art column of the tbl_albums row whose id is
     * albumId, which setImageNBackground reads back next time. It then reloads the albums fragment
     * if it exists and shows the new image with its blurred copy.
     */
    private void doUpdateAlbumArt(File file)
    {
        Log.e(TAG, "Current Path ====== " + file.getAbsolutePath());
        ContentValues cv = new ContentValues();
        cv.put("album_art", file.getAbsolutePath());
        new DataBaseHelpers(mContext).updateDataToTable(cv, "tbl_albums", "id", albumId);

        if (FragAlbumsList.getInstance() != null)
        {
            FragAlbumsList.getInstance().reloadAdapter();
        }

        Glide.with(mContext).asBitmap().load(file.getAbsolutePath()).into(new SimpleTarget<Bitmap>()
        {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
            {
                imgAlbumArt.setImageBitmap(resource);
                Bitmap image = CommonUtils.blurRenderScript(mContext, resource, 25);
                imgBackground.setImageBitmap(image);
            }
        });
    }
}
