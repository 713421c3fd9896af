/*
 * Shows one artist's songs in a vertical list beneath a horizontal, snapping carousel of that
 * artist's albums, with a synthetic "all songs" card at the front. On first activity creation it
 * loads the artist's songs from the local database, keeps those above a duration threshold, and
 * builds the views and toolbar. It then loads albums on a background task and builds the carousel
 * once that task finishes. Whenever the carousel comes to rest, the snapped card decides whether
 * the list shows every song or one album's songs. Bottom-toolbar callbacks drive multi-select,
 * sort, shuffle, delete and playlist actions, while edit-tag and ringtone flows leave for system
 * screens and resume in onActivityResult.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActMediaPlayer;
import musicplayer.music.player.mp3player.audioplayer.android.adapter.AlbumSnapListAdapter;
import musicplayer.music.player.mp3player.audioplayer.android.adapter.SongListAdapter;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.constant.Constant;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.ArtistAlbumDataLoader;
import musicplayer.music.player.mp3player.audioplayer.android.helper.AppDialogHelper;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;
import musicplayer.music.player.mp3player.audioplayer.android.helper.NpaLinearLayoutManager;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PerformInsertTask;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.helper.RecyclerTouchListener;
import musicplayer.music.player.mp3player.audioplayer.android.helper.SlowdownRecyclerView;
import musicplayer.music.player.mp3player.audioplayer.android.listener.AddToPlaylistDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.AlertDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.CreatePlaylistDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.RecyclerItemClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.SetTagDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.SortDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.model.AlbumModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;
import musicplayer.music.player.mp3player.audioplayer.android.toolbar.BottomToolbar;
import musicplayer.music.player.mp3player.audioplayer.android.toolbar.BottomToolbarListener;

/**
 * Receives the bottom toolbar's button callbacks; setUpBottomToolbar registers this fragment as
 * the toolbar's listener.
 */
public class FragArtistDetail extends Fragment implements BottomToolbarListener {

    /**
     * Songs currently shown. The same object is handed to SongListAdapter at setup,
     * getSongsOfSelectedCard clears and refills it in place, and reloadSongList swaps in a new
     * list.
     */
    private ArrayList<AudioModel> mAudioModelArrayList = new ArrayList<>();
    /**
     * Carousel cards, assigned on the loader's worker thread. After addAllSongsCardToList runs,
     * index 0 is always the "all" card.
     */
    private ArrayList<AlbumModel> mAlbumModelArrayList = new ArrayList<>();
    /**
     * Selected songs. It is replaced by a fresh list on start and stop, so refreshAdapter must
     * hand the adapter the new reference.
     */
    private ArrayList<AudioModel> multiSelectList = new ArrayList<>();
    /**
     * One snap helper shared by the carousel setup and getSongsOfSelectedCard, which asks it for
     * the centred card.
     */
    SnapHelper snapHelper = new LinearSnapHelper();
    private View rootView;
    private TextView txtTitle;
    private BottomToolbar bottomToolbar;
    private RecyclerView mRecyclerView;
    private SlowdownRecyclerView mAlbumRecyclerView;
    private NpaLinearLayoutManager mLayoutManager;
    private LinearLayoutManager mAlbumLayoutManager;
    private SongListAdapter mAdapter;
    private AlbumSnapListAdapter mAlbumSnapListAdapter;
    /**
     * Must be set before onActivityCreated runs, or restored from saved state. artistId is also
     * parsed as a long when the album table is empty.
     */
    public String artistId, artist;
    private boolean isMultiSelect = false;
    private String TAG = FragArtistDetail.class.getSimpleName();
    private Context mContext;
    private PreferencesUtility mPreferences;
    private String[] arrSort;
    /**
     * Guards the one-time setup in onActivityCreated so that a re-created view reuses the already
     * wired rootView.
     */
    private boolean mAlreadyLoaded;
    private Dialog mDialog;
    /**
     * Remembered so the ringtone can still be applied after the round trip through the system
     * settings screen.
     */
    private AudioModel selectedRingtoneAudio;
    /**
     * A value of -1 means no card has snapped yet; it is compared with the next snap to decide
     * whether to animate.
     */
    private int lastSnapPosition = -1;

    public FragArtistDetail() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again on later calls, which keeps the views found
        // during the one-time setup valid.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_artist_detail, container, false);
        }
        // A static handle to the latest instance, which other screens use to reach the live
        // fragment.
        mInstance = this;
        return rootView;
    }

    private static FragArtistDetail mInstance;

    public static FragArtistDetail getInstance() {
        return mInstance;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onActivityCreated.
        outState.putString("artist_id", artistId);
        outState.putString("artist", artist);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restored before loading so the database queries below use the right artist.
        if (savedInstanceState != null) {
            artistId = savedInstanceState.getString("artist_id");
            artist = savedInstanceState.getString("artist");
        }

        // Order matters here. mContext must be set before getFilteredSongs and the database
        // helpers use it. initViews must run before setAlbumDetail and setUpRecycleView, which use
        // txtTitle and mRecyclerView. The songs list must be filled before the adapter is built
        // around it.
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            mPreferences = PreferencesUtility.getInstance(getActivity());
            mAudioModelArrayList = getFilteredSongs(getArtistSongsById(artistId));
            initViews();
            initSortArray();
            setUpBottomToolbar();
            setAlbumDetail();
            setUpRecycleView();
            // Albums load off the main thread; the carousel is only wired up in onPostExecute.
            new AlbumListLoader().execute();
        }
    }

    /**
     * Runs the loader again, which rebuilds the carousel adapter from scratch.
     */
    public void reloadAlbumList() {
        new AlbumListLoader().execute();
    }

    /**
     * doInBackground fills mAlbumModelArrayList on a worker thread, and onPostExecute, on the main
     * thread, builds the carousel from it.
     */
    private class AlbumListLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            setUpAlbumRecycleView();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DataBaseHelpers mDatabaseHelpers = new DataBaseHelpers(mContext);
            // Fall back to the media store when the local album table is empty
            if (mDatabaseHelpers.getTableRowCount("tbl_albums") > 0) {
                // The local table is queried by artist name, not by id.
                mAlbumModelArrayList = mDatabaseHelpers.getAlbumsListByArtist(mContext, artist);
            } else {
                mAlbumModelArrayList = ArtistAlbumDataLoader.getAlbumsForArtist(mContext, Long.parseLong(artistId));
            }
            // Called in both branches so the "all" card always sits at index 0.
            addAllSongsCardToList();
            return null;
        }
    }

    private void initViews() {
        txtTitle = rootView.findViewById(R.id.artist_detail_txt_title);
        mRecyclerView = rootView.findViewById(R.id.artist_detail_recycler_view);
        mAlbumRecyclerView = rootView.findViewById(R.id.artist_detail_album_recycler_view);
        setFonts();
    }

    private void initSortArray() {
        // Option labels passed to the sort dialog.
        arrSort = mContext.getResources().getStringArray(R.array.sort_by_song_array);
    }

    private void setUpBottomToolbar() {
        bottomToolbar = rootView.findViewById(R.id.bottom_toolbar);
        // Registers this fragment as the listener and gives the toolbar the "Detail" mode string.
        bottomToolbar.setUpToolbar(rootView, mContext, this, "Detail");
    }

    private void setFonts() {
        txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
    }

    private ArrayList<AudioModel> getArtistSongsById(String id) {
        DataBaseHelpers mDatabaseHelpers = new DataBaseHelpers(mContext);
        return mDatabaseHelpers.getSongsListByArtistId(mContext, id);
    }

    /**
     * Keeps songs whose duration string, parsed as a long, is at least the stored threshold in the
     * same units. Example: with a threshold of 30000, durations "12000" and "45000" keep only the
     * second. The threshold is read again for every song.
     */
    private ArrayList<AudioModel> getFilteredSongs(ArrayList<AudioModel> mList) {
        ArrayList<AudioModel> mArrayList = new ArrayList<>();
        for (AudioModel mAudioModel : mList) {
            if (Long.parseLong(mAudioModel.getDuration()) >= PreferencesUtility.getInstance(mContext).getDurationThreshold()) {
                mArrayList.add(mAudioModel);
            }
        }
        return mArrayList;
    }

    private void setUpRecycleView() {
        mLayoutManager = new NpaLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        // The adapter shares mAudioModelArrayList and multiSelectList by reference.
        mAdapter = new SongListAdapter(mContext, mAudioModelArrayList, multiSelectList, false);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter.setOnRecyclerViewItemClickListener(new SongListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position, ArrayList<AudioModel> mModelArrayList) {
                // The tapped list is passed to PerformInsertTask first. The player then opens with
                // the position and the whole list as extras.
                new PerformInsertTask(mModelArrayList, mContext).execute();
                Intent i = new Intent(mContext, ActMediaPlayer.class);
                i.putExtra("current_position", position);
                i.putExtra("song_list", mModelArrayList);
                startActivity(i);
            }
        });
        mAdapter.setOnEditTagClickListener(new SongListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position, ArrayList<AudioModel> mModelArrayList) {
                openEditTagDialog(position);
            }
        });
        mAdapter.setOnRingtoneClickListener(new SongListAdapter.OnRingtoneClickListener() {
            @Override
            public void onItemClicked(AudioModel mAudioModel) {
                selectedRingtoneAudio = mAudioModel;
                setRingtone(mAudioModel);
            }
        });
        // Taps only toggle selection while multi-select is on. Otherwise the adapter's own click
        // listener opens the player.
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, mRecyclerView, new RecyclerItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (isMultiSelect) {
                    multiSelect(position);
                }
            }

            @Override
            public void onLongClick(View view, int position) { }
        }));
    }

    private void openEditTagDialog(int position) {
        // A new dialog is built on every open. A non-null mDialog is what lets onActivityResult
        // deliver a picked image to the tag dialog.
        if (mDialog != null) {
            mDialog = null;
        }
        mDialog = new Dialog(mContext, R.style.CustomDialogTheme);
        AppDialogHelper.showSetTagsDialog(mContext, position, mDialog, mAdapter.getSongByPosition(position), new SetTagDialogBtnClickListener() {
            @Override
            public void onItemClick(int position, long id, String name) { }
            @Override
            public void onAlbumArtClick() {
                // Album-art taps go through the storage permission check before the gallery picker
                // opens.
                checkPermission();
            }
        });
    }

    private void setUpAlbumRecycleView() {

        // A horizontal list whose attached snap helper settles one card at the centre after each
        // scroll.
        mAlbumLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mAlbumSnapListAdapter = new AlbumSnapListAdapter(mContext, mAlbumModelArrayList, false);
        mAlbumRecyclerView.setAdapter(mAlbumSnapListAdapter);
        mAlbumRecyclerView.setLayoutManager(mAlbumLayoutManager);
        snapHelper.attachToRecyclerView(mAlbumRecyclerView);
        mAlbumSnapListAdapter.setOnRecyclerViewItemClickListener(new AlbumSnapListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // A tap only scrolls the card into place; the list reloads when the scroll goes
                // idle.
                mAlbumRecyclerView.smoothScrollToPosition(position);
            }
        });
        mAlbumRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.e("Artist", "newState == " + newState);
                // Reloading only at rest avoids re-querying the database for every card passed
                // during a fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    getSongsOfSelectedCard();
                    Log.e("Artist", "mAudioModelArrayList == " + mAudioModelArrayList.size());
                }
            }
        });

        mAlbumSnapListAdapter.setOnRecyclerViewCameraClickListener(new AlbumSnapListAdapter.OnRecyclerViewCameraClickListener() {
            @Override
            public void onItemClicked(View v, int position, AlbumModel mAlbumModel) {
                ((ActHome) mContext).checkPermissionForImage(mAlbumModel.getId());
            }
        });

    }

    /**
     * Schedules the fall-down animation to play on the song list's next layout pass.
     */
    private void runAnimationAgain() {
        LayoutAnimationController animationController =
                AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);
        mRecyclerView.setLayoutAnimation(animationController);
        mRecyclerView.scheduleLayoutAnimation();
    }

    /**
     * Finds the centred card (position 0, the "all" card, if none is found) and refills the song
     * list with that card's songs. Example: with cards [all, A, B] snapped at position 2, the list
     * becomes album B's songs in the stored sort order. The layout animation runs only when the
     * position changes: -1 to 0 no, 0 to 2 yes, 2 to 2 no.
     */
    private void getSongsOfSelectedCard() {

        int snapPosition = 0;
        View centerView = mAlbumLayoutManager == null ? null : snapHelper.findSnapView(mAlbumLayoutManager);
        if (centerView != null) {
            snapPosition = mAlbumLayoutManager.getPosition(centerView);
        }
        Log.e("Snapped Item Position:", "" + snapPosition);
        // Before the carousel is built, the layout manager is null and the "all" songs are used.
        String mAlbumId = mAlbumLayoutManager == null ? "all" : mAlbumModelArrayList.get(snapPosition).getId();
        // Cleared in place rather than replaced, so the list object the adapter was given stays
        // the same.
        mAudioModelArrayList.clear();
        if (mAlbumId.equals("all")) {
            mAudioModelArrayList.addAll(getFilteredSongs(getArtistSongsById(artistId)));
        } else {
            // Only this album query passes the stored artist song sort order explicitly.
            mAudioModelArrayList.addAll(getFilteredSongs(getSongsByAlbumId(mAlbumId)));
        }
        if (mAlbumSnapListAdapter != null) {
            // Marks the snapped card as the highlighted row.
            mAlbumSnapListAdapter.setHeightLightRow(snapPosition);
        }
        mAdapter.reloadAdapter(mAudioModelArrayList);

        if (lastSnapPosition != -1 && lastSnapPosition != snapPosition) {
            runAnimationAgain();
        }
        lastSnapPosition = snapPosition;
    }

    /**
     * Resets the list to all of the artist's filtered songs, whatever card is snapped, and only
     * once the adapter exists. This replaces the list reference instead of refilling it.
     */
    public void reloadSongList() {
        if (mAdapter != null) {
            mAudioModelArrayList = getFilteredSongs(getArtistSongsById(artistId));
            mAdapter.reloadAdapter(mAudioModelArrayList);
        }
    }

    private void setAlbumDetail() {
        txtTitle.setText(artist);
    }

    @Override
    public void onClickMultiSelect() {
        // The snackbar shows on every tap, but the selection resets only when multi-select was
        // off, so repeated taps keep the current selection.
        CommonUtils.showSnackBarWithoutView(mContext.getResources().getString(R.string.multi_select_initiated), mContext);
        if (!isMultiSelect) {
            multiSelectList = new ArrayList<>();
            isMultiSelect = true;
        }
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
        // Shuffles whatever list is currently shown, and does nothing when it is empty.
        if (mAudioModelArrayList != null && mAudioModelArrayList.size() > 0) {
            CommonUtils.playShuffleSongs(mContext, mAudioModelArrayList);
        }
    }

    @Override
    public void onClickAddToPlaylist() {
        openAddToPlaylistDialog();
    }

    @Override
    public void onClickDelete() {
        // The one-element array lets the anonymous listener read the ids taken from the adapter
        // before the dialog opened.
        final long[][] songIds = {mAdapter.getSongIds()};
        AppDialogHelper.showAlertDialog(mContext, songIds[0], new AlertDialogBtnClickListener() {
            @Override
            public void onOkBtnClick() {
                // After a successful delete, the list is reloaded and then narrowed back to the
                // snapped card. Multi-select ends, and every other list screen that has a live
                // instance is refreshed.
                if (CommonUtils.deleteTracks(mContext, songIds[0])) {
                    reloadSongList();
                    getSongsOfSelectedCard();
                    stopMultiSelect();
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
                }
            }
            @Override
            public void onCancelBtnClick() { }
        });
    }

    @Override
    public void onClickPlayQueue() {
        // Queues the selected songs, then clears the selection and hides the multi-select toolbar.
        CommonUtils.playQueue(mContext, multiSelectList);
        stopMultiSelect();
        bottomToolbar.hideMultiSelectToolbar();
    }

    @Override
    public void onClickSettings() { }

    @Override
    public void onClickOptions() { }

    @Override
    public void onClickSearch() { }

    @Override
    public void onSearchTextChange(String searchKeyword) {
        Log.e(TAG, "searchKeyword === " + searchKeyword);
        // Search text that arrives before the adapter is built is ignored.
        if (mAdapter == null) {
            return;
        }
        // A Filter runs its filtering asynchronously and publishes the result to the adapter when
        // done.
        mAdapter.getFilter().filter(searchKeyword);
    }

    /**
     * Toggles the song at the position in mAudioModelArrayList, so that list must match the rows
     * the adapter shows. contains and remove match entries through AudioModel.equals.
     */
    public void multiSelect(int position) {
        if (multiSelectList.contains(mAudioModelArrayList.get(position))) {
            multiSelectList.remove(mAudioModelArrayList.get(position));
        } else {
            multiSelectList.add(mAudioModelArrayList.get(position));
        }
        if (multiSelectList.size() > 0) {
            Log.e(TAG, "position === " + position);
        }
        refreshAdapter();
    }

    public void refreshAdapter() {
        // Assigns the current list references directly, because stopMultiSelect and
        // onClickMultiSelect replace multiSelectList and reloadSongList replaces
        // mAudioModelArrayList.
        mAdapter.multiSelectArrayList = multiSelectList;
        mAdapter.mDataModelArrayList = mAudioModelArrayList;
        mAdapter.notifyDataSetChanged();
    }

    private ArrayList<AudioModel> getSongsByAlbumId(String albumId) {
        PreferencesUtility mPreferences = PreferencesUtility.getInstance(mContext);
        // Read fresh on every call so a sort chosen in the dialog applies to the next query.
        String sortOrder = mPreferences.getArtistSongSortOrder();
        DataBaseHelpers mDatabaseHelpers = new DataBaseHelpers(mContext);
        return mDatabaseHelpers.getSongsListByAlbumId(mContext, albumId, sortOrder);
    }

    /**
     * Builds the synthetic card whose id "all" getSongsOfSelectedCard recognises, sets it
     * highlighted, and inserts it first.
     */
    private void addAllSongsCardToList() {
        AlbumModel mAlbumModel = new AlbumModel();
        mAlbumModel.setId("all");
        mAlbumModel.setAlbum(mContext.getResources().getString(R.string.all_songs));
        mAlbumModel.setHighlightRow(true);
        mAlbumModelArrayList.add(0, mAlbumModel);
    }

    private void openSortDialog() {
        String sortOrder = PreferencesUtility.getInstance(mContext).getArtistSongSortOrder();
        // The stored sort order is converted into the dialog's current choice. On OK, the index
        // "0"–"5" maps to a MediaStore column, with " DESC" appended for descending. Example: "3"
        // with descending stores "duration DESC". Any other index leaves the preference unchanged.
        AppDialogHelper.showSortDialog(mContext, CommonUtils.getSongsSortOrder(mContext, sortOrder), arrSort, new SortDialogBtnClickListener() {
            @Override
            public void onOkBtnClick(String sortBy, boolean isSortOrderDecending) {
                Log.e(TAG, "sortBy === " + sortBy);
                Log.e(TAG, "isSortOrderDescending ==== " + isSortOrderDecending);
                if (sortBy.equals("0")) {
                    if (isSortOrderDecending) {
                        mPreferences.setArtistSongSortOrder(MediaStore.Audio.Media.TITLE_KEY + " DESC");
                    } else {
                        mPreferences.setArtistSongSortOrder(MediaStore.Audio.Media.TITLE_KEY);
                    }
                } else if (sortBy.equals("1")) {
                    if (isSortOrderDecending) {
                        mPreferences.setArtistSongSortOrder(MediaStore.Audio.Media.ARTIST + " DESC");
                    } else {
                        mPreferences.setArtistSongSortOrder(MediaStore.Audio.Media.ARTIST);
                    }
                } else if (sortBy.equals("2")) {
                    if (isSortOrderDecending) {
                        mPreferences.setArtistSongSortOrder(MediaStore.Audio.Media.ALBUM + " DESC");
                    } else {
                        mPreferences.setArtistSongSortOrder(MediaStore.Audio.Media.ALBUM);
                    }
                } else if (sortBy.equals("3")) {
                    if (isSortOrderDecending) {
                        mPreferences.setArtistSongSortOrder(MediaStore.Audio.Media.DURATION + " DESC");
                    } else {
                        mPreferences.setArtistSongSortOrder(MediaStore.Audio.Media.DURATION);
                    }
                } else if (sortBy.equals("4")) {
                    if (isSortOrderDecending) {
                        mPreferences.setArtistSongSortOrder(MediaStore.Audio.Media.DATE_ADDED + " DESC");
                    } else {
                        mPreferences.setArtistSongSortOrder(MediaStore.Audio.Media.DATE_ADDED);
                    }
                } else if (sortBy.equals("5")) {
                    if (isSortOrderDecending) {
                        mPreferences.setArtistSongSortOrder(MediaStore.Audio.Media.YEAR + " DESC");
                    } else {
                        mPreferences.setArtistSongSortOrder(MediaStore.Audio.Media.YEAR);
                    }
                }
                // Re-queries the snapped card so the new order takes effect on the displayed list.
                getSongsOfSelectedCard();
                mAdapter.reloadAdapter(mAudioModelArrayList);
            }

            @Override
            public void onCancelBtnClick() { }
        });
    }

    private void stopMultiSelect() {
        // Starting from a fresh empty list and refreshing the adapter clears every selection mark.
        isMultiSelect = false;
        multiSelectList = new ArrayList<>();
        refreshAdapter();
    }

    private void openAddToPlaylistDialog() {
        AppDialogHelper.showAddToPlaylistDialog(mContext, new AddToPlaylistDialogBtnClickListener() {
            @Override
            public void onItemClick(int position, long playlistId, String playlistName) {
                Log.e(TAG, "position === " + position + " id === " + playlistId + " name === " + playlistName);
                // Row 0 adds the selection to the play queue and row 1 opens the create-playlist
                // dialog. Any other row adds the adapter's song ids to the chosen playlist.
                if (position == 0) {
                    Log.e(TAG, "=== Comming Soon ===");
                    onClickPlayQueue();
                } else if (position == 1) {
                    openCreatePlaylistDialog();
                } else {
                    long[] mSongIds = mAdapter.getSongIds();
                    CommonUtils.addToPlaylist(mContext, mSongIds, playlistId);
                    stopMultiSelect();
                    bottomToolbar.hideMultiSelectToolbar();
                }
            }
        });
    }

    private void openCreatePlaylistDialog() {
        AppDialogHelper.showCreatePlaylistDialog(mContext, new CreatePlaylistDialogBtnClickListener() {
            @Override
            public void onOkBtnClick(String playlistName) {
                // A returned id of -1 means the playlist could not be created. Otherwise the
                // adapter's song ids are added, or, if there are none, only a "created" toast is
                // shown.
                long[] mSongsList = mAdapter.getSongIds();
                long playlistId = CommonUtils.createPlaylist(getActivity(), playlistName);
                if (playlistId != -1) {
                    if (mSongsList != null && mSongsList.length != 0) {
                        CommonUtils.addToPlaylist(mContext, mSongsList, playlistId);
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.playlist_created), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.unable_to_create_playlist), Toast.LENGTH_SHORT).show();
                }
                // Whatever the outcome, multi-select ends and any live playlist screen reloads.
                stopMultiSelect();
                bottomToolbar.hideMultiSelectToolbar();
                if (FragPlaylist.getInstance() != null) {
                    FragPlaylist.getInstance().reloadAdapter();
                }
            }
        });
    }

    private void checkPermission() {
        int hasWriteStorage = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasReadStorage = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Proceeds only if neither storage permission is denied. Otherwise, on Android M and
        // above, both permissions are requested at runtime; below M nothing happens here.
        if (hasWriteStorage != PackageManager.PERMISSION_DENIED && hasReadStorage != PackageManager.PERMISSION_DENIED) {
            choosePhotoFromGallery();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, Constant.MY_READ_WRITE_REQUEST_CODE);
            }
        }
    }

    public void choosePhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The picked image comes back in onActivityResult under GALLERY_REQUEST_CODE.
        startActivityForResult(intent, Constant.GALLERY_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the system "modify settings" screen
        if (requestCode == Constant.RINGTONE_REQUEST_CODE && selectedRingtoneAudio != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Checked again because the user may have left the settings screen without
                // granting write access.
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
        if (requestCode == Constant.GALLERY_REQUEST_CODE && data != null) {
            Uri contentURI = data.getData();
            File mFile = new File(CommonUtils.getPath(contentURI, mContext));
            Log.e(TAG, "Current Path ====== " + mFile.getAbsolutePath());
            // The picked path is stored on AppDialogHelper's static field for the tag dialog, and
            // previewed when that dialog's image view exists.
            if (mDialog != null) {
                AppDialogHelper.fileAlbumArt = new File(CommonUtils.getPath(contentURI, mContext));
                if (AppDialogHelper.imgAlbumArt != null)
                    CommonUtils.loadImageWithGlide(AppDialogHelper.imgAlbumArt, AppDialogHelper.fileAlbumArt.getAbsolutePath(), mContext);
            }
        }
    }

    private void setRingtone(AudioModel mAudioModel) {
        // On Android M and above, writing the ringtone needs the write-settings grant. Without it,
        // the app's own settings page opens and the ringtone is applied in onActivityResult. Below
        // M it is set directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(mContext)) {
                CommonUtils.setAsRingtone(mContext, mAudioModel.getId());
            } else {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                startActivityForResult(intent, Constant.RINGTONE_REQUEST_CODE);
            }
        } else {
            CommonUtils.setAsRingtone(mContext, mAudioModel.getId());
        }
    }
}
