/*
 * Shows the songs of one genre as a vertical list, with a horizontal strip of album cards above it
 * that snaps to one card at a time. Snapping to a card reloads the list with that album's songs,
 * or with the whole genre for the leading "all" card. Songs are always filtered by the duration
 * threshold in preferences. The caller must set genreId and genre before onActivityCreated.
 * onActivityCreated loads the songs and builds the views, then AlbumListLoader fetches albums in
 * the background and builds the strip when it finishes. Bottom-toolbar callbacks drive shuffle,
 * sort, search, delete, queue and playlist actions, and the static instance lets other screens
 * trigger reloads.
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
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActMediaPlayer;
import musicplayer.music.player.mp3player.audioplayer.android.adapter.AlbumSnapListAdapter;
import musicplayer.music.player.mp3player.audioplayer.android.adapter.SongListAdapter;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.constant.Constant;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.GenreDataLoader;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.SongDataLoader;
import musicplayer.music.player.mp3player.audioplayer.android.helper.AppDialogHelper;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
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
 * Implements BottomToolbarListener so each toolbar button lands in one of the onClick callbacks
 * below.
 */
public class FragGenreDetail extends Fragment implements BottomToolbarListener {

    private Context mContext;

    private PreferencesUtility mPreferences;

    private TextView txtTitle;
    private RecyclerView mRecyclerView;
    private NpaLinearLayoutManager mLayoutManager;
    /**
     * Songs currently displayed. The scroll listener and reloadAdapter clear and refill this same
     * object, while onActivityCreated and reloadSongList swap in a new one.
     */
    private ArrayList<AudioModel> mAudioModelArrayList = new ArrayList<>();

    private BottomToolbar bottomToolbar;
    private String[] arrSort;

    private SlowdownRecyclerView mAlbumRecyclerView;
    private LinearLayoutManager mAlbumLayoutManager;
    private AlbumSnapListAdapter mAlbumSnapListAdapter;
    /**
     * AlbumListLoader replaces this on a background thread; index 0 then holds the synthetic "all"
     * card, so strip positions index straight into it.
     */
    private ArrayList<AlbumModel> mAlbumModelArrayList = new ArrayList<>();

    /**
     * Songs picked in multi-select. stopMultiSelect and onClickMultiSelect replace the object
     * rather than clearing it, which is why refreshAdapter pushes the current reference into the
     * adapter.
     */
    private ArrayList<AudioModel> multiSelectList = new ArrayList<>();
    private boolean isMultiSelect = false;
    private View rootView;

    /**
     * Public so the opener can set them before the view exists; genreId goes through
     * Long.parseLong on every load, so a null or non-numeric value throws NumberFormatException.
     */
    public String genreId, genre;
    /**
     * Guards one-time setup; because rootView is reused, returning to this fragment keeps the
     * existing lists and listeners instead of building them twice.
     */
    private boolean mAlreadyLoaded;
    private Dialog mDialog;
    /**
     * Shared by the scroll listener and reloadAdapter, which both ask it for the card currently
     * centered in the strip.
     */
    SnapHelper snapHelper = new LinearSnapHelper();
    /**
     * Set in onCreateView and cleared in onDestroy, so getInstance returns null before the first
     * view and after destruction; callers check for null.
     */
    private static FragGenreDetail mInstance;
    /**
     * Kept so onActivityResult can set the ringtone after the user comes back from the system
     * write-settings screen.
     */
    private AudioModel selectedRingtoneAudio;

    public FragGenreDetail() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation so the restored screen shows the same
        // widgets and state.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_artist_detail, container, false);
        mInstance = this;
        return rootView;
    }

    public static FragGenreDetail getInstance() {
        return mInstance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mInstance = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the genre identity across recreation; onActivityCreated reads it back before
        // genreId is parsed.
        outState.putString("genreId", genreId);
        outState.putString("genre", genre);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restored first because the load just below parses genreId.
        if (savedInstanceState != null) {
            genreId = savedInstanceState.getString("genreId");
            genre = savedInstanceState.getString("genre");
        }

        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            mPreferences = PreferencesUtility.getInstance(getActivity());

            // Songs are loaded before the views so setUpRecycleView can hand this exact list to
            // the adapter.
            mAudioModelArrayList = getFilteredSongs(GenreDataLoader.getAllSongsOfGenre(mContext, Long.parseLong(genreId)));

            // initViews must come first because setAlbumDetail and setUpRecycleView use the views
            // it looks up.
            initViews();
            initSortArray();
            setUpBottomToolbar();
            setAlbumDetail();
            setUpRecycleView();
            // The album strip is built only in onPostExecute, so until then mAlbumLayoutManager
            // stays null and reloadAdapter falls back to the "all" card.
            new AlbumListLoader().execute();
        }
    }

    private void initViews() {
        txtTitle = rootView.findViewById(R.id.artist_detail_txt_title);
        mRecyclerView = rootView.findViewById(R.id.artist_detail_recycler_view);
        mAlbumRecyclerView = rootView.findViewById(R.id.artist_detail_album_recycler_view);

        setFonts();
    }

    private void initSortArray() {
        arrSort = mContext.getResources().getStringArray(R.array.sort_by_song_array);
    }

    private void setUpBottomToolbar() {
        bottomToolbar = rootView.findViewById(R.id.bottom_toolbar);
        bottomToolbar.setUpToolbar(rootView, mContext, this, "Detail");
    }

    private SongListAdapter mAdapter;

    private void setFonts() {
        txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
    }

    private void setUpRecycleView() {
        mLayoutManager = new NpaLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mAdapter = new SongListAdapter(mContext, mAudioModelArrayList, multiSelectList, false);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter.setOnRecyclerViewItemClickListener(new SongListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position, ArrayList<AudioModel> mAudioModelList) {
                // Runs PerformInsertTask with the tapped list, then opens the player with the list
                // and the tapped index as extras.
                new PerformInsertTask(mAudioModelList, mContext).execute();
                Intent intent = new Intent(mContext, ActMediaPlayer.class);
                intent.putExtra("current_position", position);
                intent.putExtra("song_list", mAudioModelList);
                startActivity(intent);
            }
        });
        mAdapter.setOnEditTagClickListener(new SongListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position, ArrayList<AudioModel> mAudioModelList) {
                openEditTagDialog(position);
            }
        });
        mAdapter.setOnRingtoneClickListener(new SongListAdapter.OnRingtoneClickListener() {
            @Override
            public void onItemClicked(AudioModel audioModel) {
                selectedRingtoneAudio = audioModel;
                setRingtone(audioModel);
            }
        });
        // Taps only toggle selection while multi-select is on; otherwise this listener does
        // nothing.
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, mRecyclerView, new RecyclerItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (isMultiSelect) {
                    multiSelect(position);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    private void openEditTagDialog(int position) {
        if (mDialog != null)
            mDialog = null;
        mDialog = new Dialog(mContext, R.style.CustomDialogTheme);
        // Opens the tag dialog for the song at this adapter position. An album-art tap runs
        // checkPermission, which can lead to the gallery picker; onActivityResult then previews
        // the pick.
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

    private void setUpAlbumRecycleView() {
        mAlbumLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mAlbumSnapListAdapter = new AlbumSnapListAdapter(mContext, mAlbumModelArrayList, true);
        mAlbumRecyclerView.setAdapter(mAlbumSnapListAdapter);
        mAlbumRecyclerView.setLayoutManager(mAlbumLayoutManager);
        // Makes a fling settle with one card centered; that centered card is what the scroll
        // listener and reloadAdapter read.
        snapHelper.attachToRecyclerView(mAlbumRecyclerView);
        mAlbumSnapListAdapter.setOnRecyclerViewItemClickListener(new AlbumSnapListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // Tapping a card only scrolls it to the center; the reload happens when scrolling
                // goes idle, so taps and swipes share one path.
                mAlbumRecyclerView.smoothScrollToPosition(position);
            }
        });
        mAlbumRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Reacts only once scrolling has stopped and the snap has settled, so the song
                // list is queried once per move rather than on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    View centerView = snapHelper.findSnapView(mAlbumLayoutManager);

                    int pos = mAlbumLayoutManager.getPosition(centerView);

                    Log.e("Snapped Item Position:", "" + pos);

                    // The strip adapter shows mAlbumModelArrayList, so the layout position indexes
                    // it directly; "all" is the id of the synthetic card from
                    // addAllSongsCardToList.
                    String albumId = mAlbumModelArrayList.get(pos).getId();

                    // Cleared and refilled in place, so the object used by refreshAdapter,
                    // multiSelect and onClickShuffle is the one that now holds the new songs.
                    mAudioModelArrayList.clear();

                    if (albumId.equals("all")) {
                        mAudioModelArrayList.addAll(getFilteredSongs(GenreDataLoader.getAllSongsOfGenre(mContext, Long.parseLong(genreId))));
                    } else {
                        mAudioModelArrayList.addAll(getFilteredSongs(getSongsByAlbumId(albumId)));
                    }

                    // Moves the highlight to the snapped card before the song list is refreshed.
                    mAlbumSnapListAdapter.setHeightLightRow(pos);
                    mAdapter.reloadAdapter(mAudioModelArrayList);
                    Log.e("Artist", "mAudioModelArrayList == " + mAudioModelArrayList.size());
                }
            }
        });
    }

    /**
     * Keeps only songs whose duration, parsed as a long, is at least the stored threshold. With a
     * threshold of 30000 and durations "25000" and "45000", only the second song stays. Empty
     * input gives an empty list, and a non-numeric duration throws NumberFormatException.
     */
    private ArrayList<AudioModel> getFilteredSongs(ArrayList<AudioModel> audioModelList) {
        ArrayList<AudioModel> audioModelFilteredList = new ArrayList<>();
        for (AudioModel dataModel : audioModelList) {
            if (Long.parseLong(dataModel.getDuration()) >= PreferencesUtility.getInstance(mContext).getDurationThreshold()) {
                audioModelFilteredList.add(dataModel);
            }
        }
        return audioModelFilteredList;
    }


    /**
     * Called from outside; does nothing until setUpRecycleView has made the adapter. It always
     * reloads the whole genre, whichever album card is centered, and swaps in a new list object.
     */
    public void reloadSongList() {
        if (mAdapter != null) {
            mAudioModelArrayList = getFilteredSongs(GenreDataLoader.getAllSongsOfGenre(mContext, Long.parseLong(genreId)));
            mAdapter.reloadAdapter(mAudioModelArrayList);
        }
    }

    private void setAlbumDetail() {
        txtTitle.setText(genre);
    }

    private String TAG = FragGenreDetail.class.getSimpleName();

    /**
     * The snack bar shows on every press, but a fresh empty selection starts only when
     * multi-select is off, so repeated presses keep the current picks.
     */
    @Override
    public void onClickMultiSelect() {
        CommonUtils.showSnackBarWithoutView(mContext.getResources().getString(R.string.multi_select_initiated), mContext);
        if (!isMultiSelect) {
            multiSelectList = new ArrayList<>();
            isMultiSelect = true;
        }
    }

    @Override
    public void onSearchTextChange(String searchKeyword) {
        Log.e(TAG, "searchKeyword === " + searchKeyword);
        if (mAdapter == null)
            return;
        // The search text goes to the adapter's filter; it is ignored until the adapter exists.
        mAdapter.getFilter().filter(searchKeyword);
    }

    @Override
    public void onClickSettings() {

    }

    @Override
    public void onClickSearch() {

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
    public void onClickOptions() {

    }

    @Override
    public void onClickShuffle() {
        // Shuffles what is listed now: the filtered songs of the centered album card, or of the
        // whole genre.
        if (mAudioModelArrayList != null && mAudioModelArrayList.size() > 0)
            CommonUtils.playShuffleSongs(mContext, mAudioModelArrayList);
    }

    @Override
    public void onClickAddToPlaylist() {
        openAddToPlaylistDialog();
    }

    @Override
    public void onClickPlayQueue() {
        // Queues the selected songs, then leaves multi-select and hides the selection toolbar.
        CommonUtils.playQueue(mContext, multiSelectList);

        stopMultiSelect();
        bottomToolbar.hideMultiSelectToolbar();
    }

    @Override
    public void onClickDelete() {

        // The ids come from the adapter and are captured before the dialog, so OK deletes exactly
        // the ids that were offered. After a successful delete this list reloads and every other
        // list screen still alive refreshes.
        final long[] songs = mAdapter.getSongIds();
        AppDialogHelper.showAlertDialog(mContext, songs, new AlertDialogBtnClickListener() {
            @Override
            public void onOkBtnClick() {
                if (CommonUtils.deleteTracks(mContext, songs)) {
                    reloadAdapter();
                    stopMultiSelect();
                    if (FragAlbumsList.getInstance() != null) FragAlbumsList.getInstance().reloadAdapter();
                    if (FragArtistList.getInstance() != null) FragArtistList.getInstance().reloadAdapter();
                    if (FragGenresList.getInstance() != null) FragGenresList.getInstance().reloadAdapter();
                    if (FragSongsList.getInstance() != null) FragSongsList.getInstance().reloadSongList();
                }
            }

            @Override
            public void onCancelBtnClick() {

            }
        });
    }

    /**
     * Toggles the song at this position in the displayed list; contains and remove rely on
     * AudioModel equality, and position must index the same list the adapter shows.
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

    /**
     * Uses a new empty list rather than clearing, so refreshAdapter must hand the new reference to
     * the adapter.
     */
    private void stopMultiSelect() {
        isMultiSelect = false;
        multiSelectList = new ArrayList<>();
        refreshAdapter();
    }

    /**
     * Writes the current lists straight into the adapter's fields, then redraws; mAdapter must
     * already exist.
     */
    public void refreshAdapter() {

        mAdapter.multiSelectArrayList = multiSelectList;
        mAdapter.mDataModelArrayList = mAudioModelArrayList;
        mAdapter.notifyDataSetChanged();

    }

    private ArrayList<AudioModel> getSongsByAlbumId(String albumId) {
        // Selects songs with a non-empty title and the given album id, which is appended as
        // literal text. For albumId "12" the selection reads "title!='' AND album_id=12". The sort
        // order is the one saved by the sort dialog.
        String selection = AudioColumns.TITLE + "!=''"
                + " AND " + AudioColumns.ALBUM_ID + "=" + albumId;
        String sortOrder = PreferencesUtility.getInstance(mContext).getGenreSongSortOrder();
        return SongDataLoader.getAllAudioFromDevice(mContext, selection, null, sortOrder);
    }

    /**
     * Inserts the synthetic card at index 0, highlighted, so the strip starts on the full genre to
     * match the initial song list.
     */
    private void addAllSongsCardToList() {
        AlbumModel dataModel = new AlbumModel();
        dataModel.setId("all");
        dataModel.setAlbum(mContext.getResources().getString(R.string.all_songs));
        dataModel.setHighlightRow(true);
        mAlbumModelArrayList.add(0, dataModel);
    }

    /**
     * The saved order is turned into the dialog's preselection. OK maps sortBy "0" to "5" onto
     * title key, artist, album, duration, date added and year, adding " DESC" when descending; "3"
     * with descending saves "duration DESC". Any other value leaves the preference as it was, but
     * the list still reloads.
     */
    private void openSortDialog() {
        String sortOrder = PreferencesUtility.getInstance(mContext).getGenreSongSortOrder();
        AppDialogHelper.showSortDialog(mContext, CommonUtils.getSongsSortOrder(mContext, sortOrder), arrSort, new SortDialogBtnClickListener() {
            @Override
            public void onOkBtnClick(String sortBy, boolean isSortOrderDescending) {
                Log.e(TAG,"sortBy === "+sortBy);
                Log.e(TAG,"isSortOrderDescending ==== "+isSortOrderDescending);
                if (sortBy.equals("0")) {
                    if (isSortOrderDescending)
                        mPreferences.setGenreSongSortOrder(AudioColumns.TITLE_KEY + " DESC");
                    else
                        mPreferences.setGenreSongSortOrder(AudioColumns.TITLE_KEY);
                } else if (sortBy.equals("1")) {
                    if (isSortOrderDescending)
                        mPreferences.setGenreSongSortOrder(AudioColumns.ARTIST + " DESC");
                    else
                        mPreferences.setGenreSongSortOrder(AudioColumns.ARTIST);
                } else if (sortBy.equals("2")) {
                    if (isSortOrderDescending)
                        mPreferences.setGenreSongSortOrder(AudioColumns.ALBUM + " DESC");
                    else
                        mPreferences.setGenreSongSortOrder(AudioColumns.ALBUM);
                } else if (sortBy.equals("3")) {
                    if (isSortOrderDescending)
                        mPreferences.setGenreSongSortOrder(AudioColumns.DURATION + " DESC");
                    else
                        mPreferences.setGenreSongSortOrder(AudioColumns.DURATION);
                } else if (sortBy.equals("4")) {
                    if (isSortOrderDescending)
                        mPreferences.setGenreSongSortOrder(AudioColumns.DATE_ADDED + " DESC");
                    else
                        mPreferences.setGenreSongSortOrder(AudioColumns.DATE_ADDED);
                } else if (sortBy.equals("5")) {
                    if (isSortOrderDescending)
                        mPreferences.setGenreSongSortOrder(AudioColumns.YEAR + " DESC");
                    else
                        mPreferences.setGenreSongSortOrder(AudioColumns.YEAR);
                }
                // Re-queries so the new order shows; the album path reads it through
                // getSongsByAlbumId.
                reloadAdapter();
            }

            @Override
            public void onCancelBtnClick() {

            }
        });
    }

    /**
     * Rebuilds the list for the centered card without changing its highlight. Before the strip
     * exists, mAlbumLayoutManager is null and the "all" card is assumed; with no snap view,
     * position 0, the "all" card, is used.
     */
    public void reloadAdapter() {
        View centerView = mAlbumLayoutManager == null ? null : snapHelper.findSnapView(mAlbumLayoutManager);
        int pos = 0;
        if (centerView != null) {
            pos = mAlbumLayoutManager.getPosition(centerView);
        }
        Log.e("Snapped Item Position:", "" + pos);

        String albumId = mAlbumLayoutManager == null ? "all" : mAlbumModelArrayList.get(pos).getId();
        mAudioModelArrayList.clear();

        if (albumId.equals("all")) {
            mAudioModelArrayList.addAll(getFilteredSongs(GenreDataLoader.getAllSongsOfGenre(mContext, Long.parseLong(genreId))));
        } else {
            mAudioModelArrayList.addAll(getFilteredSongs(getSongsByAlbumId(albumId)));
        }

        mAdapter.reloadAdapter(mAudioModelArrayList);
    }

    private void openAddToPlaylistDialog() {
        AppDialogHelper.showAddToPlaylistDialog(mContext, new AddToPlaylistDialogBtnClickListener() {
            @Override
            public void onItemClick(int position, long id, String name) {
                Log.e(TAG, "position === " + position + " id === " + id + " name === " + name);
                // Row 0 queues the selection, row 1 creates a new playlist, and any later row is
                // an existing playlist whose id is passed in.
                if (position == 0) {
                    Log.e(TAG, "=== Comming Soon ===");
                    onClickPlayQueue();
                } else if (position == 1) {
                    openCreatePlaylistDialog();
                } else {
                    // Adds the adapter's song ids to the chosen playlist, then leaves
                    // multi-select.
                    long[] audioIds = mAdapter.getSongIds();
                    CommonUtils.addToPlaylist(mContext, audioIds, id);

                    stopMultiSelect();
                    bottomToolbar.hideMultiSelectToolbar();
                }
            }
        });
    }

    private void openCreatePlaylistDialog() {
        AppDialogHelper.showCreatePlaylistDialog(mContext, new CreatePlaylistDialogBtnClickListener() {
            @Override
            public void onOkBtnClick(String name) {
                long[] audioIds = mAdapter.getSongIds();
                // A result of -1 means the playlist was not created. With no songs to add, only
                // the created toast shows; otherwise the songs are added. In every case
                // multi-select ends and a live playlist screen is refreshed.
                long playlistId = CommonUtils.createPlaylist(getActivity(), name);
                if (playlistId != -1) {
                    if (audioIds == null || audioIds.length == 0) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.playlist_created), Toast.LENGTH_SHORT).show();
                    } else {
                        CommonUtils.addToPlaylist(mContext, audioIds, playlistId);
                    }
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.unable_to_create_playlist), Toast.LENGTH_SHORT).show();
                }

                stopMultiSelect();
                bottomToolbar.hideMultiSelectToolbar();
                if (FragPlaylist.getInstance() != null) FragPlaylist.getInstance().reloadAdapter();
            }
        });
    }

    /**
     * doInBackground replaces the album list and prepends the "all" card off the main thread;
     * onPostExecute builds the strip on the main thread once that list is ready. It relies on
     * mContext and genreId being set first.
     */
    private class AlbumListLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            mAlbumModelArrayList = GenreDataLoader.getGenreAlbums(mContext, Long.parseLong(genreId));
            addAllSongsCardToList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            setUpAlbumRecycleView();
        }
    }

    //EDIT SONG ALBUM ART

    private void checkPermission() {
        // If read or write storage access is denied, API 23 and above request both together and
        // the picker does not open in this call; below API 23 nothing happens here. With both
        // granted, the gallery opens at once.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String arrPermissions[] = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                requestPermissions(arrPermissions, Constant.MY_READ_WRITE_REQUEST_CODE);
            }
        } else {
            choosePhotoFromGallery();
        }
    }

    public void choosePhotoFromGallery() {
        // Opens an image picker over external images; the pick comes back to onActivityResult with
        // GALLERY_REQUEST_CODE.
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, Constant.GALLERY_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Checked before the cancel test, so it runs whatever result code the settings screen
        // returns; canWrite is checked again instead.
        if (requestCode == Constant.RINGTONE_REQUEST_CODE) {
            if (selectedRingtoneAudio != null) {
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
        }

        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        // The picked image is resolved to a file path. It is stored and previewed only when a tag
        // dialog has been created, through the shared fields in AppDialogHelper.
        if (requestCode == Constant.GALLERY_REQUEST_CODE && data != null) {
            Uri uri = data.getData();
            File f = new File(CommonUtils.getPath(uri, mContext));
            Log.e(TAG, "Current Path ====== " + f.getAbsolutePath());
            if (mDialog != null) {
                AppDialogHelper.fileAlbumArt = new File(CommonUtils.getPath(uri, mContext));
                if (AppDialogHelper.imgAlbumArt != null)
                    CommonUtils.loadImageWithGlide(AppDialogHelper.imgAlbumArt, AppDialogHelper.fileAlbumArt.getAbsolutePath(), mContext);
            }
        }
    }

    /**
     * On API 23 and above the ringtone needs the write-settings grant. Without it, the system
     * settings screen for this package opens, and onActivityResult finishes using
     * selectedRingtoneAudio. Older versions set the ringtone directly.
     */
    private void setRingtone(AudioModel selectedAudio) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(mContext)) {
                CommonUtils.setAsRingtone(mContext, selectedAudio.getId());
            } else {
                // android os version marshmallow and above, we need to ask user to grant this permission
                Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                settingsIntent.setData(Uri.parse("package:" + mContext.getPackageName()));
                startActivityForResult(settingsIntent, Constant.RINGTONE_REQUEST_CODE);
            }
        } else {
            CommonUtils.setAsRingtone(mContext, selectedAudio.getId());
        }
    }
}
