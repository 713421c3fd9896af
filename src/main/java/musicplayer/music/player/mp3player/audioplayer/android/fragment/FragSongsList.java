/*
 * Shows the device's songs in a list screen, with a header strip for the last played song and a
 * bottom toolbar for search, sort, shuffle, multi-select, queueing, deleting and adding to
 * playlists. On first setup the song list comes from the local database, or from a device scan
 * that is then written to the database in the background. Blacklisted songs and songs shorter than
 * the stored duration threshold are removed before the list reaches the adapter. Playback goes
 * either to ActMediaPlayer or straight to MusicForeGroundService, and the header's play/pause
 * button reads and drives the service's player. A static instance lets other screens call
 * reloadSongList, and ringtone and album-art picks come back through onActivityResult keyed by
 * request code.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActMediaPlayer;
import musicplayer.music.player.mp3player.audioplayer.android.adapter.SongListAdapter;
import musicplayer.music.player.mp3player.audioplayer.android.constant.Constant;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.SongDataLoader;
import musicplayer.music.player.mp3player.audioplayer.android.helper.AppDialogHelper;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;
import musicplayer.music.player.mp3player.audioplayer.android.helper.FileUtils;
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
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;
import musicplayer.music.player.mp3player.audioplayer.android.service.MusicForeGroundService;
import musicplayer.music.player.mp3player.audioplayer.android.toolbar.BottomToolbar;
import musicplayer.music.player.mp3player.audioplayer.android.toolbar.BottomToolbarListener;

/**
 * Acts as both the bottom toolbar's listener and the click listener for the header strip. Most
 * work needs onActivityCreated to have run first, because that is where mContext, the views and
 * the adapter are set.
 */
public class FragSongsList extends Fragment implements BottomToolbarListener, View.OnClickListener {

    /**
     * Holds the song picked for a ringtone so onActivityResult can still apply it after the user
     * comes back from the system write-settings screen.
     */
    private AudioModel selectedRingtoneAudio;
    /**
     * The filtered list on screen. reloadSongList replaces it with a new list, and multiSelect
     * treats touch positions as indexes into it.
     */
    private ArrayList<AudioModel> mSongsArrayList = new ArrayList<>();
    /**
     * Songs chosen in multi-select mode. Entering and leaving the mode swap in a new list object,
     * so refreshAdapter must pass the current reference on to the adapter.
     */
    private ArrayList<AudioModel> multiSelectList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private NpaLinearLayoutManager mLayoutManager;
    private BottomToolbar bottomToolbar;
    private SongListAdapter mAdapter;
    /**
     * isMultiSelect decides whether row taps toggle selection. mAlreadyLoaded makes the setup in
     * onActivityCreated run only once per fragment instance, even when the view is re-attached.
     */
    private boolean isMultiSelect = false, mAlreadyLoaded;
    private String TAG = FragSongsList.class.getSimpleName();
    private String[] arrSort;
    private PreferencesUtility mPreferences;
    private View rootView;
    private Context mContext;
    private Dialog mDialog;
    /**
     * When non-null, its file's bytes are embedded as the album image when the tag dialog saves.
     */
    private File galleryImage = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * imgAlbumArt is assigned only by showSetTagsDialog. imgActionBtn is the header's play/pause
     * button, and its visibility marks whether a last played song is shown.
     */
    private ImageView imgAlbumArt, imgActionBtn;
    private SetTagDialogBtnClickListener tagDialogBtnClickListener;
    /**
     * Set in onCreateView, so it points to the most recently created view's fragment and is null
     * until then.
     */
    private static FragSongsList mInstance;
    private TextView txtTitle, txtArtist;
    private LinearLayout parent;
    private RelativeLayout relativeSongDetail;

    /**
     * Returns the shared instance that other fragments use to reach reloadSongList. It returns
     * null before any view has been created.
     */
    public static FragSongsList getInstance() {
        return mInstance;
    }

    /**
     * Inflates the layout only the first time and returns the same rootView afterwards. The views,
     * the adapter and the listeners set in onActivityCreated therefore survive the fragment's view
     * being recreated. attachToRoot is false because the fragment manager adds the view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_songs_list, container, false);
        }
        mInstance = this;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters. mContext must be set before getAllSongs, which opens the database
        // with it. initViews must find mRecyclerView and the header views before setUpRecycleView
        // and setLastPlayedSongDetail use them. The song list must be loaded before the header can
        // show its count.
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            mPreferences = PreferencesUtility.getInstance(getActivity());
            mSongsArrayList = getAllSongs();
            initSortArray();
            initViews();
            setUpBottomToolbar();
            setUpRecycleView();
            setLastPlayedSongDetail();
            setBackgroundColor();

            // Matches the button image to the service's current playback. When no service or media
            // player exists, the button keeps whatever image setLastPlayedSongDetail just gave it.
            if (((ActHome) mContext).getService() != null && ((ActHome) mContext).getService().getMediaPlayer() != null) {
                if (((ActHome) mContext).getService().player.isPlaying()) {
                    setPauseBtnImage();
                } else {
                    setPlayBtnImage();
                }
            }

            // Kept in a field, but both callbacks are empty, so events sent to this listener do
            // nothing.
            tagDialogBtnClickListener = new SetTagDialogBtnClickListener() {
                @Override
                public void onAlbumArtClick() {

                }

                @Override
                public void onItemClick(int position, long id, String name) {

                }
            };
        }
    }

    /**
     * Needs initViews to have run first, because parent is looked up there.
     */
    public void setBackgroundColor() {
        parent.setBackgroundColor(CommonUtils.getOverlayColor(mContext));
    }

    /**
     * Registers this fragment as the click listener for both the header strip and its action
     * button, so both are handled in onClick.
     */
    private void initViews() {
        parent = (LinearLayout) rootView.findViewById(R.id.parent_song_list);
        txtTitle = (TextView) rootView.findViewById(R.id.songs_txt_title);
        txtArtist = (TextView) rootView.findViewById(R.id.songs_txt_artist);
        imgActionBtn = (ImageView) rootView.findViewById(R.id.songs_img_action_btn);
        relativeSongDetail = (RelativeLayout) rootView.findViewById(R.id.songs_relative_song_detail);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_songs_list);
        relativeSongDetail.setOnClickListener(this);
        imgActionBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The action button has three cases. With no service or player, it starts the last played
        // list (or the first song). While playing, it pauses. Otherwise it resumes. Each change
        // swaps the button image and refreshes the service's notification with true when playing
        // and false when paused.
        switch (view.getId()) {
            case R.id.songs_img_action_btn:
                if (((ActHome) mContext).getService() == null || ((ActHome) mContext).getService().player == null) {
                    playLastSong();
                } else if (((ActHome) mContext).getService().player.isPlaying()) {
                    ((ActHome) mContext).getService().player.pause();
                    imgActionBtn.setImageResource(R.mipmap.ic_play_button);
                    ((ActHome) mContext).getService().showCustomNotification(false);
                } else {
                    ((ActHome) mContext).getService().player.start();
                    imgActionBtn.setImageResource(R.mipmap.ic_pause_button);
                    ((ActHome) mContext).getService().showCustomNotification(true);
                }
                break;
            case R.id.songs_relative_song_detail:
                // The strip opens the player screen only while the action button is visible, which
                // means a last played song is shown in the header. If nothing is loaded yet,
                // playback starts first so the player screen has a song.
                if (getActivity() != null) {
                    if (imgActionBtn.getVisibility() == View.VISIBLE) {
                        if (((ActHome) mContext).getService() == null || ((ActHome) mContext).getService().player == null) {
                            playLastSong();
                        }
                        Intent mediaPlayer = new Intent(mContext, ActMediaPlayer.class);
                        mediaPlayer.putExtra("from", "notification");
                        startActivity(mediaPlayer);
                        Log.e(TAG, "i'm clicked");
                    }
                }
                break;
        }
    }

    /**
     * Checks in order: the database's last played list, then the list on screen, then falls back
     * to a "no songs" toast. The last played list goes straight to the foreground service at
     * position 0. The on-screen list goes through playSongs starting at index 0.
     */
    private void playLastSong() {
        if (new DataBaseHelpers(mContext).getLastPlayedList(mContext).size() > 0) {
            final ArrayList<AudioModel> mAudioModels = new DataBaseHelpers(mContext).getLastPlayedList(mContext);
            new PerformInsertTask(mAudioModels, mContext).execute();
            Intent serviceIntent = new Intent(mContext, MusicForeGroundService.class);
            serviceIntent.putExtra("from", "playlist");
            serviceIntent.putExtra("current_position", 0);
            serviceIntent.putExtra("song_list", mAudioModels);
            // The service uses this action string to choose how to start. The "from",
            // "current_position" and "song_list" extras carry the list and the start index.
            serviceIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
            mContext.startService(serviceIntent);
            // Set right away rather than waiting for the service, because startService returns
            // before playback begins.
            setPauseBtnImage();
        } else if (mSongsArrayList.size() > 0) {
            playSongs(0, mSongsArrayList);
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.no_songs_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from outside to show the current song. Making the button visible also enables the
     * header's tap-to-open-player path in onClick.
     */
    public void setSongDetail(String title, String artist) {
        txtTitle.setText(title);
        txtArtist.setText(artist);
        imgActionBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Three cases. With no last played song, the artist line shows the song count and the button
     * is hidden. If the last played song's path matches a blocked song (ignoring case), the title
     * reads "total songs" with the count and the button is hidden. Otherwise the song's name and
     * artist are shown and the button image follows the service. With 42 songs and no last played
     * song, for example, the artist line reads "42".
     */
    public void setLastPlayedSongDetail() {
        AudioModel audioModel = new DataBaseHelpers(mContext).getLastPlayedSong(mContext);
        if (!new DataBaseHelpers(mContext).isLastPlayedSong()) {
            txtArtist.setText(String.valueOf(mSongsArrayList.size()));
            imgActionBtn.setVisibility(View.GONE);
        } else {
            ArrayList<AudioModel> blackListedSongList = CommonUtils.getBlockedSongList(mContext);
            if (blackListedSongList != null && blackListedSongList.size() > 0) {
                for (int i = 0; i < blackListedSongList.size(); i++) {
                    if (audioModel.getPath().equalsIgnoreCase(blackListedSongList.get(i).getPath())) {
                        txtTitle.setText(mContext.getResources().getString(R.string.total_songs));
                        txtArtist.setText(String.valueOf(mSongsArrayList.size()));
                        imgActionBtn.setVisibility(View.GONE);
                        return;
                    }
                }
            }
            txtTitle.setText(audioModel.getName());
            txtArtist.setText(audioModel.getArtist());

            // When no service or media player exists, the button shows play, since nothing is
            // playing.
            if (((ActHome) mContext).getService() != null && ((ActHome) mContext).getService().getMediaPlayer() != null) {
                if (((ActHome) mContext).getService().player.isPlaying()) {
                    setPauseBtnImage();
                } else {
                    setPlayBtnImage();
                }
            } else {
                setPlayBtnImage();
            }
        }
    }

    public void setPauseBtnImage() {
        imgActionBtn.setImageResource(R.mipmap.ic_pause_button);
    }

    public void setPlayBtnImage() {
        imgActionBtn.setImageResource(R.mipmap.ic_play_button);
    }

    /**
     * Loads the label array that openSortDialog passes to the sort dialog.
     */
    private void initSortArray() {
        arrSort = mContext.getResources().getStringArray(R.array.sort_by_song_array);
    }

    /**
     * Passes this fragment as the toolbar listener with the "Songs" label, which routes the
     * toolbar's on-click callbacks to the overrides below.
     */
    private void setUpBottomToolbar() {
        bottomToolbar = (BottomToolbar) rootView.findViewById(R.id.bottom_toolbar);
        bottomToolbar.setUpToolbar(rootView, mContext, this, "Songs");
    }

    /**
     * The adapter receives mSongsArrayList and multiSelectList at construction. Later changes
     * reach it through refreshAdapter or reloadAdapter.
     */
    private void setUpRecycleView() {
        mLayoutManager = new NpaLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mAdapter = new SongListAdapter(mContext, mSongsArrayList, multiSelectList, true);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter hands over its own list, which may be search-filtered. Using it keeps the
        // clicked position matched to the row the user tapped.
        mAdapter.setOnRecyclerViewItemClickListener(new SongListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position, ArrayList<AudioModel> mAudioModel) {
                Log.e(TAG, "position == " + position);
                Log.e(TAG, "path == " + mAudioModel.get(position).getPath());
                playSongs(position, mAudioModel);
            }
        });

        mAdapter.setOnEditTagClickListener(new SongListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position, ArrayList<AudioModel> mAudioModel) {
                openEditTagDialog(position);
            }
        });

        // Stores the song before setRingtone, because setRingtone may leave for the settings
        // screen and the choice is then finished in onActivityResult.
        mAdapter.setOnRingtoneClickListener(new SongListAdapter.OnRingtoneClickListener() {
            @Override
            public void onItemClicked(AudioModel mAudioModel) {
                selectedRingtoneAudio = mAudioModel;
                setRingtone(mAudioModel);
            }
        });

        // Row taps matter here only in multi-select mode. Normal taps are handled by the adapter's
        // item click listener above.
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, mRecyclerView, new RecyclerItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (isMultiSelect) {
                    multiSelect(position);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                Log.e(TAG, ">>> onLongClick <<<");
            }
        }));
    }

    /**
     * Builds a fresh Dialog each time and keeps it in mDialog. A non-null mDialog tells
     * onActivityResult that a gallery result belongs to the tag dialog. Tapping the album art goes
     * through checkPermission, which opens the gallery once storage access is granted.
     */
    private void openEditTagDialog(int position) {
        if (mDialog != null) {
            mDialog = null;
        }
        mDialog = new Dialog(mContext, R.style.CustomDialogTheme);
        AppDialogHelper.showSetTagsDialog(mContext, position, mDialog, mAdapter.getSongByPosition(position), new SetTagDialogBtnClickListener() {
            @Override
            public void onItemClick(int position, long id, String name) {

            }

            @Override
            public void onAlbumArtClick() {
                checkPermission();
            }
        });
    }

    /**
     * Runs PerformInsertTask on the list before opening ActMediaPlayer with the list and start
     * index as extras. The header button switches to pause straight away.
     */
    private void playSongs(int position, ArrayList<AudioModel> mAudioModel) {
        new PerformInsertTask(mAudioModel, mContext).execute();
        Intent mediaPlayer = new Intent(mContext, ActMediaPlayer.class);
        mediaPlayer.putExtra("current_position", position);
        mediaPlayer.putExtra("song_list", mAudioModel);
        startActivity(mediaPlayer);
        imgActionBtn.setImageResource(R.mipmap.ic_pause_button);
    }

    /**
     * When tbl_songs is empty, the device is queried with the saved sort order and the result is
     * inserted in the background. Otherwise rows come from the database, and the sort order is not
     * passed to that query. Blacklisted songs are then removed from the list in place.
     */
    private ArrayList<AudioModel> getAllSongs() {
        DataBaseHelpers dataBaseHelpers = new DataBaseHelpers(mContext);
        String sortOrder = PreferencesUtility.getInstance(mContext).getSongSortOrder();
        Log.e(TAG, "sortOrder : " + sortOrder);
        Log.e(TAG, "songs table row count : " + dataBaseHelpers.getTableRowCount("tbl_songs"));
        ArrayList<AudioModel> audioModels;
        if (dataBaseHelpers.getTableRowCount("tbl_songs") == 0) {
            Log.e(TAG, "========== songs no data ===========");
            audioModels = SongDataLoader.fetchAllSongsFromDevice(mContext, "", null, sortOrder);
            new PerformInsertTaskForDatabase(audioModels, mContext).execute();
        } else {
            audioModels = dataBaseHelpers.getSongsList(mContext);
            Log.e(TAG, "========== songs local data ===========");
        }
        CommonUtils.removeSongsIfBlackListed(mContext, audioModels);
        ArrayList<AudioModel> arrListAudioModelDurationFiltered = new ArrayList<>();
        // Keeps only songs whose duration is at least the stored threshold. With a threshold of
        // 30000, a song whose duration string is "25000" is dropped and one with "30000" is kept.
        // Long.parseLong throws NumberFormatException for a null or non-numeric duration.
        for (AudioModel audioModel : audioModels) {
            if (Long.parseLong(audioModel.getDuration()) >= PreferencesUtility.getInstance(mContext).getDurationThreshold())
                arrListAudioModelDurationFiltered.add(audioModel);
        }
        return arrListAudioModelDurationFiltered;
    }

    @Override
    public void onClickMultiSelect() {
        // The snackbar appears on every call. The selection is reset only when entering the mode,
        // so a second call keeps the current choices. The adapter gets the new list on the next
        // refreshAdapter.
        CommonUtils.showSnackBarWithoutView(mContext.getResources().getString(R.string.multi_select_initiated), mContext);
        if (!isMultiSelect) {
            multiSelectList = new ArrayList<>();
            isMultiSelect = true;
        }
    }

    @Override
    public void onClickOptions() {
    }

    @Override
    public void onSearchTextChange(String searchKeyword) {
        Log.e(TAG, "searchKeyword === " + searchKeyword);
        // The toolbar can fire before setUpRecycleView has built the adapter, hence the null
        // check. Android's Filter runs the filtering off the main thread and publishes the results
        // afterwards.
        if (mAdapter == null) return;
        mAdapter.getFilter().filter(searchKeyword);
    }

    @Override
    public void onClickSearch() {
    }

    @Override
    public void onClickSettings() {
    }

    @Override
    public void onClickBackMultiSelect() {
        stopMultiSelect();
    }

    @Override
    public void onClickSort() {
        openSortDialog();
    }

    @Override
    public void onClickShuffle() {
        // Does nothing when the list is empty, so the shuffle helper never receives an empty list.
        if (mSongsArrayList != null && mSongsArrayList.size() > 0) {
            CommonUtils.playShuffleSongs(mContext, mSongsArrayList);
        }
    }

    @Override
    public void onClickAddToPlaylist() {
        openAddToPlaylistDialog();
    }

    @Override
    public void onClickPlayQueue() {
        // Queues the selection before stopMultiSelect, because stopMultiSelect swaps in a new
        // empty list.
        CommonUtils.playQueue(mContext, multiSelectList);
        stopMultiSelect();
        bottomToolbar.hideMultiSelectToolbar();
    }

    @Override
    public void onClickDelete() {
        // Reads the ids from the adapter once, before the dialog opens, so the OK callback deletes
        // exactly the ids the dialog was shown for.
        final long[] songIds = mAdapter.getSongIds();
        AppDialogHelper.showAlertDialog(mContext, songIds, new AlertDialogBtnClickListener() {
            @Override
            public void onOkBtnClick() {
                boolean isdeleter = CommonUtils.deleteTracks(mContext, songIds);
                // Only after a successful delete does the screen reload, leave multi-select and
                // refresh the artist, genre and album screens that currently exist.
                if (isdeleter) {
                    Log.e(TAG, "isdeleter == " + isdeleter);
                    reloadSongList();
                    stopMultiSelect();
                    bottomToolbar.hideMultiSelectToolbar();
                    if (FragArtistList.getInstance() != null) {
                        FragArtistList.getInstance().reloadAdapter();
                    }
                    if (FragGenresList.getInstance() != null) {
                        FragGenresList.getInstance().reloadAdapter();
                    }
                    if (FragAlbumsList.getInstance() != null) {
                        FragAlbumsList.getInstance().reloadAdapter();
                    }
                }
            }

            @Override
            public void onCancelBtnClick() {

            }
        });
    }

    /**
     * Toggles the song at this position of mSongsArrayList. contains and remove match entries by
     * AudioModel.equals, so tapping the same row twice removes it again.
     */
    public void multiSelect(int position) {
        if (multiSelectList.contains(mSongsArrayList.get(position))) {
            multiSelectList.remove(mSongsArrayList.get(position));
        } else {
            multiSelectList.add(mSongsArrayList.get(position));
        }
        if (multiSelectList.size() > 0) {
            Log.e(TAG, "position === " + position);
        }
        refreshAdapter();
    }

    /**
     * Assigns the adapter's fields directly before notifying it. This is needed because
     * multiSelectList and mSongsArrayList are replaced by new objects rather than changed in
     * place.
     */
    public void refreshAdapter() {
        mAdapter.multiSelectArrayList = multiSelectList;
        mAdapter.mDataModelArrayList = mSongsArrayList;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Swaps in a new empty selection rather than clearing the old one, then pushes it to the
     * adapter.
     */
    private void stopMultiSelect() {
        isMultiSelect = false;
        multiSelectList = new ArrayList<>();
        refreshAdapter();
    }

    private void openSortDialog() {
        String song_sort_order = PreferencesUtility.getInstance(mContext).getSongSortOrder();
        // CommonUtils converts the saved order into the dialog's preselected choice. The dialog
        // returns a key from "0" to "5" and a descending flag.
        AppDialogHelper.showSortDialog(mContext, CommonUtils.getSongsSortOrder(mContext, song_sort_order), arrSort, new SortDialogBtnClickListener() {
            @Override
            public void onOkBtnClick(String selectedSortOrder, boolean isSortOrderDescending) {
                Log.e(TAG, "sortBy === " + selectedSortOrder);
                Log.e(TAG, "isSortOrderDescending ==== " + isSortOrderDescending);
                // Each key maps to a MediaStore column, with " DESC" appended when descending. Key
                // "1" with descending, for example, stores "artist DESC". An unrecognised key
                // leaves the saved order unchanged, but the list is still reloaded.
                switch (selectedSortOrder) {
                    case "0":
                        if (isSortOrderDescending) {
                            mPreferences.setSongSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER + " DESC");
                        } else {
                            mPreferences.setSongSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
                        }
                        break;
                    case "1":
                        if (isSortOrderDescending) {
                            mPreferences.setSongSortOrder(MediaStore.Audio.Media.ARTIST + " DESC");
                        } else {
                            mPreferences.setSongSortOrder(MediaStore.Audio.Media.ARTIST);
                        }
                        break;
                    case "2":
                        if (isSortOrderDescending) {
                            mPreferences.setSongSortOrder(MediaStore.Audio.Media.ALBUM + " DESC");
                        } else {
                            mPreferences.setSongSortOrder(MediaStore.Audio.Media.ALBUM);
                        }
                        break;
                    case "3":
                        if (isSortOrderDescending) {
                            mPreferences.setSongSortOrder(MediaStore.Audio.Media.DURATION + " DESC");
                        } else {
                            mPreferences.setSongSortOrder(MediaStore.Audio.Media.DURATION);
                        }
                        break;
                    case "4":
                        if (isSortOrderDescending) {
                            mPreferences.setSongSortOrder(MediaStore.Audio.Media.DATE_ADDED + " DESC");
                        } else {
                            mPreferences.setSongSortOrder(MediaStore.Audio.Media.DATE_ADDED);
                        }
                        break;

                    case "5":
                        if (isSortOrderDescending) {
                            mPreferences.setSongSortOrder(MediaStore.Audio.Media.YEAR + " DESC");
                        } else {
                            mPreferences.setSongSortOrder(MediaStore.Audio.Media.YEAR);
                        }
                        break;
                }
                // Rebuilds the list through getAllSongs, which is where the saved sort order is
                // read.
                reloadSongList();
            }

            @Override
            public void onCancelBtnClick() {

            }
        });
    }

    private void openAddToPlaylistDialog() {
        // The first two rows of the dialog are fixed actions. Row 0 queues the selection like the
        // toolbar's play-queue action. Row 1 opens the create-playlist dialog. Any other row
        // passes its id on as the target playlist id.
        AppDialogHelper.showAddToPlaylistDialog(mContext, new AddToPlaylistDialogBtnClickListener() {
            @Override
            public void onItemClick(int position, long id, String name) {
                Log.e(TAG, "position === " + position + " id === " + id + " name === " + name);
                if (position == 0) {
                    Log.e(TAG, "=== Comming Soon ===");
                    onClickPlayQueue();
                } else if (position == 1) {
                    openCreatePlaylistDialog();
                } else {
                    long[] songIDs = mAdapter.getSongIds();
                    CommonUtils.addToPlaylist(mContext, songIDs, id);
                    stopMultiSelect();
                    bottomToolbar.hideMultiSelectToolbar();
                }
            }
        });
    }

    private void openCreatePlaylistDialog() {
        // createPlaylist returns -1 on failure. When there are no song ids, only the "created"
        // toast is shown. In every case multi-select ends and the playlist screen, if it exists,
        // reloads.
        AppDialogHelper.showCreatePlaylistDialog(mContext, new CreatePlaylistDialogBtnClickListener() {
            @Override
            public void onOkBtnClick(String playlistName) {
                long[] songIDs = mAdapter.getSongIds();
                long playlistId = CommonUtils.createPlaylist(getActivity(), playlistName);
                if (playlistId != -1) {
                    if (songIDs == null || songIDs.length == 0) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.playlist_created), Toast.LENGTH_SHORT).show();
                    } else {
                        CommonUtils.addToPlaylist(mContext, songIDs, playlistId);
                    }
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.unable_to_create_playlist), Toast.LENGTH_SHORT).show();
                }
                stopMultiSelect();
                bottomToolbar.hideMultiSelectToolbar();
                if (FragPlaylist.getInstance() != null) {
                    FragPlaylist.getInstance().reloadAdapter();
                }
            }
        });
    }

    /**
     * The mAdapter check skips the reload when the view was never set up, since other screens can
     * call this through getInstance. The count is written first while the button is hidden, and
     * setLastPlayedSongDetail then settles the whole header.
     */
    public void reloadSongList() {
        if (mAdapter != null) {
            mSongsArrayList = getAllSongs();
            mAdapter.reloadAdapter(mSongsArrayList);
            if (imgActionBtn.getVisibility() == View.GONE) {
                txtArtist.setText(String.valueOf(mSongsArrayList.size()));
            }
            setLastPlayedSongDetail();
        }
    }

    private void checkPermission() {
        // Both storage permissions are needed before the gallery opens. On M and later they are
        // requested with MY_READ_WRITE_REQUEST_CODE. Below M no runtime request exists, so nothing
        // happens in that branch.
        if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                        new String[]{
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE
                        }, Constant.MY_READ_WRITE_REQUEST_CODE
                );
            }
        } else {
            choosePhotoFromGallery();
        }
    }

    /**
     * ACTION_PICK on external images lets the user choose a picture. The result comes back to
     * onActivityResult under GALLERY_REQUEST_CODE.
     */
    public void choosePhotoFromGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // request code for picking an album art image
        startActivityForResult(galleryIntent, Constant.GALLERY_REQUEST_CODE);
    }

    /**
     * The ringtone case is handled before the RESULT_CANCELED return, so it runs whatever result
     * code the settings screen reports. canWrite is checked again because the user may have left
     * the permission off.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RINGTONE_REQUEST_CODE: returning from the system "modify settings" screen
        if (requestCode == Constant.RINGTONE_REQUEST_CODE && selectedRingtoneAudio != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(mContext)) {
                    CommonUtils.setAsRingtone(mContext, selectedRingtoneAudio.getId());
                } else {
                    Toast.makeText(mContext, "Please allow modify setting to set ringtone", Toast.LENGTH_LONG).show();
                }
            } else {
                CommonUtils.setAsRingtone(mContext, selectedRingtoneAudio.getId());
            }
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // Applies only while a tag dialog has been opened. The picked file is stored in
        // AppDialogHelper.fileAlbumArt for that dialog to use, and its preview is loaded into the
        // dialog's image view if one exists.
        if (requestCode == Constant.GALLERY_REQUEST_CODE) {
            if (data != null) {
                Uri selectedImage = data.getData();
                File file = new File(CommonUtils.getPath(selectedImage, mContext));
                Log.e(TAG, "Current Path ====== " + file.getAbsolutePath());
                if (mDialog != null) {
                    AppDialogHelper.fileAlbumArt = new File(CommonUtils.getPath(selectedImage, mContext));
                    if (AppDialogHelper.imgAlbumArt != null) {
                        CommonUtils.loadImageWithGlide(AppDialogHelper.imgAlbumArt, AppDialogHelper.fileAlbumArt.getAbsolutePath(), mContext);
                    }
                }
            }
        }
    }

    /**
     * An inner AsyncTask that writes the scanned songs to the database off the main thread. Its
     * own mContext field shadows the fragment's.
     */
    public class PerformInsertTaskForDatabase extends AsyncTask<Void, Void, Void> {
        private ArrayList<AudioModel> audioModelArrayList;
        private Context mContext;

        public PerformInsertTaskForDatabase(ArrayList<AudioModel> audioModelArrayList, Context mContext) {
            this.audioModelArrayList = audioModelArrayList;
            this.mContext = mContext;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            CommonUtils.AddSong(mContext, audioModelArrayList);
            return null;
        }
    }

    /**
     * Prefills the title, artist and album from the AudioModel, and the picture, genre, year and
     * track number from the file's metadata. OK writes an ID3v2 tag to a new file, refreshes every
     * open list screen and closes the dialog. Errors while reading or saving are only logged.
     */
    private void showSetTagsDialog(final Context mContext, final AudioModel audioModel, SetTagDialogBtnClickListener mDialogBtnClickListener) {
        final Dialog mDialog = new Dialog(mContext, R.style.CustomDialogTheme);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(R.layout.dialog_edit_tags);
        imgAlbumArt = (ImageView) mDialog.findViewById(R.id.dialog_edit_tag_img_album_art);
        final EditText edtTitle = (EditText) mDialog.findViewById(R.id.dialog_edit_tag_edt_title);
        final EditText edtArtist = (EditText) mDialog.findViewById(R.id.dialog_edit_tag_edt_artist);
        final EditText edtAlbum = (EditText) mDialog.findViewById(R.id.dialog_edit_tag_edt_album);
        final EditText edtGenre = (EditText) mDialog.findViewById(R.id.dialog_edit_tag_edt_genre);
        final EditText edtYear = (EditText) mDialog.findViewById(R.id.dialog_edit_tag_edt_year);
        final EditText edtTrackNo = (EditText) mDialog.findViewById(R.id.dialog_edit_tag_edt_track_no);

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(audioModel.getPath());
        String title = audioModel.getName();
        String album = audioModel.getAlbum();
        String artist = audioModel.getArtist();
        edtAlbum.setText(album);
        edtArtist.setText(artist);
        edtTitle.setText(title);

        imgAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "=== clicked ====");
                checkPermission();
            }
        });

        // Any exception falls back to the placeholder image, "Unknown" genre and track "0". If the
        // file has no embedded picture, art is null and art.length throws before genre, year and
        // track are read, so the year field stays empty.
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
            edtGenre.setText(genre);
            edtYear.setText(year);
            edtTrackNo.setText(trackNo);
            Log.e(TAG, "genre === " + genre);
            Log.e(TAG, "edtTrackNo === " + trackNo);
            // When metadata exists but is blank, the same defaults fill in: "Unknown" for genre
            // and "0" for the track number.
            if (edtGenre.getText().toString().trim().isEmpty()) {
                edtGenre.setText("Unknown");
            }
            if (edtTrackNo.getText().toString().trim().isEmpty()) {
                edtTrackNo.setText("0");
            }
        } catch (Exception e) {
            imgAlbumArt.setImageResource(R.mipmap.ic_album_placeholder);
            edtGenre.setText("Unknown");
            edtTrackNo.setText("0");
        }

        mDialog.findViewById(R.id.dialog_edit_tag_ll_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mp3File mp3File = null;
                try {
                    mp3File = new Mp3File(audioModel.getPath());
                    ID3v2 id3v2Tag;
                    // Reuses the file's existing ID3v2 tag or attaches a new ID3v2.4 tag. The
                    // typed title, artist, album, year and track number are then written into it.
                    if (mp3File.hasId3v2Tag()) {
                        id3v2Tag = mp3File.getId3v2Tag();
                    } else {
                        id3v2Tag = new ID3v24Tag();
                        mp3File.setId3v2Tag(id3v2Tag);
                    }
                    id3v2Tag.setTrack(edtTrackNo.getText().toString());
                    id3v2Tag.setArtist(edtArtist.getText().toString());
                    id3v2Tag.setTitle(edtTitle.getText().toString());
                    id3v2Tag.setAlbum(edtAlbum.getText().toString());
                    id3v2Tag.setYear(edtYear.getText().toString());
                    if (galleryImage != null) {
                        id3v2Tag.setAlbumImage(CommonUtils.getBytesFromImageFile(galleryImage.getAbsolutePath()), "image/jpeg");
                    }
                    if (!edtYear.getText().equals("unknown")) {
                        edtGenre.getText().toString().trim().isEmpty();
                    }
                    mp3File.setId3v2Tag(id3v2Tag);
                } catch (IOException | UnsupportedTagException | InvalidDataException e) {
                    e.printStackTrace();
                }
                String fileName = FileUtils.extractFilename(audioModel.getPath());     // file name
                String fileExtension = FileUtils.extractExtension(audioModel.getPath()); // file extension
                String filePath = FileUtils.extractPath(audioModel.getPath()); // file path
                Log.e("utils", "name         ==== " + fileName);
                Log.e("utils", "extension    ==== " + fileExtension);
                Log.e("utils", "path         ==== " + filePath);

                // mp3File stays null if opening the file failed, and then nothing is saved. The
                // output name is the file's directory plus "taged" plus the original name, so the
                // original file is left as it is.
                if (mp3File != null) {
                    try {
                        mp3File.save(filePath + "taged" + fileName);
                        Log.e("utils", "save path         ==== " + filePath + "taged" + fileName);
                    } catch (IOException | NotSupportedException e) {
                        Log.e("utils", "Exception === " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                // Refreshes each list screen that currently exists so they show the edited tags,
                // including this one through getInstance.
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
                mDialog.dismiss();
            }
        });

        mDialog.findViewById(R.id.dialog_edit_tag_ll_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    // Set audio file as ringtone
    private void setRingtone(AudioModel mAudioModel) {
        // On M and later, writing the ringtone needs the write-settings permission. Without it,
        // the system settings screen for this package is opened under RINGTONE_REQUEST_CODE, and
        // onActivityResult finishes the job. Below M the ringtone is set directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(mContext)) {
                CommonUtils.setAsRingtone(mContext, mAudioModel.getId());
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                startActivityForResult(intent, Constant.RINGTONE_REQUEST_CODE);
            }
        } else {
            CommonUtils.setAsRingtone(mContext, mAudioModel.getId());
        }
    }
}
