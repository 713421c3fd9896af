/*
 * Shows the device's music genres in a vertical list and lets the user open a genre, use each
 * row's song menu, filter by search text, or select several genres for play, delete and
 * add-to-playlist actions. The view is inflated once, and the one-time setup in onActivityCreated
 * loads the genres, wires the bottom toolbar and builds the adapter. The fragment and its
 * GenreListAdapter share two lists: the genres shown and the selected genres. refreshAdapter
 * pushes both into the adapter after either list is replaced. Bulk actions turn genres into song
 * ids through GenreDataLoader.getAllSongsOfGenres, using the genre ids the adapter reports.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.adapter.GenreListAdapter;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.GenreDataLoader;
import musicplayer.music.player.mp3player.audioplayer.android.helper.AppDialogHelper;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.NpaLinearLayoutManager;
import musicplayer.music.player.mp3player.audioplayer.android.helper.RecyclerTouchListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.AddToPlaylistDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.AlertDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.CreatePlaylistDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.RecyclerItemClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.GenresModel;
import musicplayer.music.player.mp3player.audioplayer.android.toolbar.BottomToolbar;
import musicplayer.music.player.mp3player.audioplayer.android.toolbar.BottomToolbarListener;

public class FragGenresList extends Fragment implements BottomToolbarListener {

    private FrameLayout parent;
    private RecyclerView mRecyclerView;
    private NpaLinearLayoutManager mLayoutManager;
    private GenreListAdapter mAdapter;
    /**
     * Genres backing the list; the adapter gets this same reference, and reloadAdapter replaces it
     * with a freshly loaded list.
     */
    private ArrayList<GenresModel> mGenresModelArrayList = new ArrayList<>();

    private Context mContext;
    private BottomToolbar bottomToolbar;

    /**
     * Genres toggled while multi-select is on. The list is swapped for a new instance rather than
     * cleared, so the adapter sees the new one only after refreshAdapter assigns it.
     */
    private ArrayList<GenresModel> multiSelectList = new ArrayList<>();
    private boolean isMultiSelect = false;

    private View rootView;

    /**
     * Keeps data loading and view wiring to one run per fragment instance, even when
     * onActivityCreated is called again for the reused root view.
     */
    private boolean mAlreadyLoaded;

    private String TAG = FragGenresList.class.getSimpleName();
    /**
     * Static handle to the fragment that last created its view, so code without a reference to
     * this fragment can reach it, for example to call reloadAdapter after tracks change.
     */
    private static FragGenresList mInstance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the earlier view so the adapter and listeners attached during the one-time setup
        // stay in place.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_play_list, container, false);
        }
        mInstance = this;
        return rootView;
    }

    public static FragGenresList getInstance() {
        return mInstance;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;

            // Genres are loaded synchronously here, before any view is set up, so the adapter
            // built later starts with data.
            mGenresModelArrayList = GenreDataLoader.getAllGenres(mContext, null, null);
            // initViews must run first because the toolbar, recycler and background steps all use
            // the parent and mRecyclerView it looks up.
            initViews();
            setUpBottomToolbar();
            setUpRecycleView();
            setBackgroundColor();

        }
    }

    public void setBackgroundColor() {
        parent.setBackgroundColor(CommonUtils.getOverlayColor(mContext));
    }

    private void initViews() {
        parent = (FrameLayout) rootView.findViewById(R.id.parent_play_list);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_songs_list);
    }

    private void setUpBottomToolbar() {
        bottomToolbar = (BottomToolbar) rootView.findViewById(R.id.bottom_toolbar);
        bottomToolbar.setUpToolbar(rootView, mContext, this, "Genre");
    }

    private void setUpRecycleView() {

        mLayoutManager = new NpaLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        // The adapter holds the same list objects as the fragment; later replacements reach it
        // through refreshAdapter or reloadAdapter.
        mAdapter = new GenreListAdapter(mContext, mGenresModelArrayList, multiSelectList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // A row tap opens FragGenreDetail, handing it the tapped genre's id and name through its
        // fields before it is shown through ActHome.
        mAdapter.setOnRecyclerViewItemClickListener(new GenreListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position, GenresModel genresModel) {

                FragGenreDetail mFragGenreDetail = new FragGenreDetail();
                mFragGenreDetail.genreId = genresModel.getId();
                mFragGenreDetail.genre = genresModel.getGenre();
                ((ActHome) mContext).switchContent(mFragGenreDetail, FragGenreDetail.class.getSimpleName(), true);
            }
        });

        mAdapter.setOnRecyclerViewMenuClickListener(new GenreListAdapter.OnRecyclerViewMenuClickListener() {
            @Override
            public void onItemClicked(View parent, int position, GenresModel genresModel) {

                // The genre id is held as a string and must parse as a long, or parseLong throws
                // NumberFormatException. Its songs go through CommonUtils.getFilteredSongs before
                // the menu is anchored to the tapped view.
                long mGenreID = Long.parseLong(genresModel.getId());
                ArrayList<AudioModel> mArrayList = GenreDataLoader.getAllSongsOfGenre(mContext, mGenreID);
                mArrayList = CommonUtils.getFilteredSongs(mContext, mArrayList);

                CommonUtils.showMenu(mContext, parent, mArrayList);
            }
        });

        // Taps toggle selection only while multi-select is on, and long presses do nothing, so
        // selection mode can be started only from the toolbar.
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

    /**
     * These toolbar actions have no effect on this screen.
     */
    @Override
    public void onClickSearch() {

    }

    @Override
    public void onClickSettings() {

    }

    @Override
    public void onClickOptions() {

    }

    @Override
    public void onClickShuffle() {

    }

    @Override
    public void onClickSort() {

    }

    @Override
    public void onClickMultiSelect() {
        // The snackbar shows on every tap, but the selection resets only when entering the mode,
        // so repeated taps keep the current picks.
        CommonUtils.showSnackBarWithoutView(mContext.getResources().getString(R.string.multi_select_initiated), mContext);
        if (isMultiSelect != true) {
            multiSelectList = new ArrayList<>();
            isMultiSelect = true;
        }
    }

    @Override
    public void onSearchTextChange(String searchKeyword) {
        Log.e(TAG, "searchKeyword === " + searchKeyword);
        // Search text can arrive before setUpRecycleView has created the adapter; filtering is
        // skipped then.
        if (mAdapter == null)
            return;

        mAdapter.getFilter().filter(searchKeyword);
    }

    @Override
    public void onClickBackMultiSelect() {
        stopMultiSelect();
    }

    @Override
    public void onClickAddToPlaylist() {
        openAddToPlaylistDialog();
    }

    @Override
    public void onClickPlayQueue() {
        // Songs are queued only if some genre is selected. In every case the mode then ends and
        // the multi-select toolbar is hidden.
        if (multiSelectList.size() > 0) {

            ArrayList<AudioModel> audioModelArrayList = GenreDataLoader.getAllSongsOfGenres(mContext, mAdapter.getGenreIds());
            CommonUtils.playQueue(mContext, audioModelArrayList);
        }

        stopMultiSelect();
        bottomToolbar.hideMultiSelectToolbar();
    }

    @Override
    public void onClickDelete() {
        // Ids are gathered before the dialog opens, so the OK handler deletes exactly the songs
        // the dialog was given.
        final long[] songs = getSongIds();
        AppDialogHelper.showAlertDialog(mContext, songs,new AlertDialogBtnClickListener() {

            @Override
            public void onOkBtnClick() {
                boolean isDeleted = CommonUtils.deleteTracks(mContext, songs);
                if (isDeleted) {

                    // After a successful delete the genre list is reloaded and the artist, album
                    // and song lists, when they exist, are refreshed, since removed tracks change
                    // their contents too.
                    mAdapter.reloadAdapter(GenreDataLoader.getAllGenres(mContext, null, null));
                    stopMultiSelect();

                    if (FragArtistList.getInstance() != null) {
                        FragArtistList.getInstance().reloadAdapter();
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
            public void onCancelBtnClick() {
            }
        });
    }

    /**
     * Toggles the genre at this adapter position: the first tap on position 2 adds it, a second
     * tap removes it. contains and remove depend on GenresModel equality.
     */
    public void multiSelect(int position) {

        if (multiSelectList.contains(mGenresModelArrayList.get(position)))
            multiSelectList.remove(mGenresModelArrayList.get(position));
        else
            multiSelectList.add(mGenresModelArrayList.get(position));

        if (multiSelectList.size() > 0) {
            Log.e(TAG, "position === " + position);
        }
        refreshAdapter();
    }

    /**
     * Copies both fragment lists into the adapter's public fields, because either may have been
     * replaced by a new instance. notifyDataSetChanged then redraws every row.
     */
    public void refreshAdapter() {
        mAdapter.multiSelectArrayList = multiSelectList;
        mAdapter.mDataModelArrayList = mGenresModelArrayList;
        mAdapter.notifyDataSetChanged();
    }

    private void stopMultiSelect() {
        isMultiSelect = false;
        multiSelectList = new ArrayList<>();
        refreshAdapter();
    }

    /**
     * Expands genres into their songs and copies each song id into a long array; with no songs the
     * array has length zero.
     */
    private long[] getSongIds() {

        ArrayList<AudioModel> selectedSong = GenreDataLoader.getAllSongsOfGenres(mContext, mAdapter.getGenreIds());

        long[] ret = new long[selectedSong.size()];
        for (int i = 0; i < selectedSong.size(); i++) {

            ret[i] = selectedSong.get(i).getId();
        }

        return ret;
    }

    private void openAddToPlaylistDialog() {


        AppDialogHelper.showAddToPlaylistDialog(mContext, new AddToPlaylistDialogBtnClickListener() {
            @Override
            public void onItemClick(int position, long id, String name) {
                Log.e(TAG, "position === " + position + " id === " + id + " name === " + name);
                // The first two dialog rows are fixed actions: 0 plays the selection as a queue
                // and 1 opens the create-playlist dialog. Any other row is an existing playlist,
                // so position 3 with id 42 adds the songs to playlist 42.
                if (position == 0) {
                    Log.e(TAG, "=== Comming Soon ===");
                    onClickPlayQueue();
                } else if (position == 1) {
                    openCreatePlaylistDialog();
                } else {
                    long[] ids = getSongIds();
                    CommonUtils.addToPlaylist(mContext, ids, id);
                    stopMultiSelect();
                    bottomToolbar.hideMultiSelectToolbar();
                }
            }
        });

    }

    private void openCreatePlaylistDialog() {

        AppDialogHelper.showCreatePlaylistDialog(mContext, new CreatePlaylistDialogBtnClickListener() {
            @Override
            public void onOkBtnClick(String etAddPlaylistText) {
                long[] ids = getSongIds();
                long playListId = CommonUtils.createPlaylist(getActivity(), etAddPlaylistText);
                // A result of -1 means the playlist was not created. With no song ids the new
                // playlist stays empty and only a toast confirms it. Multi-select ends and the
                // playlist screen reloads whatever the outcome.
                if (playListId != -1) {
                    if (ids == null || ids.length == 0) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.playlist_created), Toast.LENGTH_SHORT).show();
                    } else {
                        CommonUtils.addToPlaylist(mContext, ids, playListId);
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
     * Does nothing until the one-time setup has created the adapter. It also replaces the
     * fragment's own list, so a later refreshAdapter pushes the fresh genres and not the old ones.
     */
    public void reloadAdapter() {
        if (mAdapter != null) {
            mGenresModelArrayList = GenreDataLoader.getAllGenres(mContext, null, null);
            mAdapter.reloadAdapter(mGenresModelArrayList);
        }
    }
}
