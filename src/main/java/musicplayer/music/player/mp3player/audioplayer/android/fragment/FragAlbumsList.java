/*
 * Shows the device's albums in a two-column grid and runs bulk actions on a user-picked set of
 * albums. The first setup reads albums from the local database table when it has rows; otherwise
 * it queries the device and copies the result into the table on a background thread. The bottom
 * toolbar calls back into the fragment for search, sort, multi-select, play-queue, delete and
 * add-to-playlist. Bulk actions turn the selected albums into a comma-joined album id list, query
 * the songs in those albums, and then end multi-select. A static instance reference lets other
 * screens ask this list to reload.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.adapter.AlbumListAdapter;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.AlbumDataLoader;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.SongDataLoader;
import musicplayer.music.player.mp3player.audioplayer.android.helper.AppDialogHelper;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.helper.RecyclerTouchListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.AddToPlaylistDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.AlertDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.CreatePlaylistDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.RecyclerItemClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.SortDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.model.AlbumModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;
import musicplayer.music.player.mp3player.audioplayer.android.toolbar.BottomToolbar;
import musicplayer.music.player.mp3player.audioplayer.android.toolbar.BottomToolbarListener;

public class FragAlbumsList extends Fragment  implements BottomToolbarListener {

    /**
     * Holds the most recently created view's fragment, so it stays null until onCreateView first
     * runs and callers of getInstance must check for null.
     */
    private static FragAlbumsList         mInstance;
    /**
     * Guards the one-time setup in onActivityCreated so that views, adapter and listeners are not
     * built again when the cached rootView is reused.
     */
    private        boolean                mAlreadyLoaded;
    private        View                   rootView;
    private        Context                mContext;
    private        RecyclerView           mRecyclerView;
    private        GridLayoutManager      mLayoutManager;
    private        AlbumListAdapter       mAdapter;
    private        ArrayList<AlbumModel>  mAlbumModelArrayList = new ArrayList<>();
    /**
     * Replaced with a new list, not cleared, whenever multi-select starts or stops, so the
     * adapter's copy must be re-pointed through refreshAdapter.
     */
    private        ArrayList<AlbumModel>  multiSelectList      = new ArrayList<>();
    private        AlbumModel             galleryAlbumModel;
    private        PreferencesUtility     mPreferences;
    private        String[]               arrSort;
    /**
     * While true, taps on grid items toggle selection instead of only opening the album.
     */
    private        boolean                isMultiSelect        = false;
    private BottomToolbar                 bottomToolbar;
    private        String                 TAG                  = FragAlbumsList.class.getSimpleName();

    public static FragAlbumsList getInstance() {
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated once and returned again on later calls, so the fragment keeps its
        // grid and state when it is shown again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_play_list, container, false);
        }
        mInstance = this;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mContext must be set before getAllAlbums and initSortArray, which both read it.
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            mPreferences = PreferencesUtility.getInstance(getActivity());
            mAlbumModelArrayList = getAllAlbums();
            initSortArray();
            initViews();
            // The toolbar is set up before the adapter exists, so toolbar callbacks such as
            // onSearchTextChange can arrive while mAdapter is still null.
            setUpBottomToolbar();
            setUpRecycleView();
        }
    }

    private void initViews() {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_songs_list);
    }

    private void initSortArray() {
        arrSort = mContext.getResources().getStringArray(R.array.sort_by_album_array);
    }

    private void setUpBottomToolbar() {
        bottomToolbar = (BottomToolbar) rootView.findViewById(R.id.bottom_toolbar);
        bottomToolbar.setUpToolbar(rootView, mContext, this, "Album");
    }

    private void setUpRecycleView() {

        // Two columns per row; the adapter receives the same list objects the fragment holds.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mAdapter = new AlbumListAdapter(mContext, mAlbumModelArrayList, multiSelectList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter.setOnRecyclerViewItemClickListener(new AlbumListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position, AlbumModel dataModel) {

                // The detail screen is configured through its public fields before the switch, and
                // the cast requires the host activity to be ActHome.
                FragAlbumDetail fragment = new FragAlbumDetail();
                fragment.albumId = dataModel.getId();
                fragment.albumTitle = dataModel.getAlbum();
                fragment.albumArt = dataModel.getAlbumArt();
                fragment.artist = dataModel.getArtist();
                fragment.numOfTracks = dataModel.getNumOfSongs();
                ((ActHome) mContext).switchContent(fragment, FragAlbumDetail.class.getSimpleName(), true);
            }
        });

        mAdapter.setOnRecyclerViewMenuClickListener(new AlbumListAdapter.OnRecyclerViewMenuClickListener() {
            @Override
            public void onItemClicked(View v, int position, AlbumModel dataModel) {
                // Loads the songs of this single album, passing the album id as a one-element IN
                // list, then filters them before showing the per-album menu.
                ArrayList<AudioModel> arrayList = CommonUtils.getFilteredSongs(mContext, getSongsByAlbumId(dataModel.getId()));
                CommonUtils.showAlbumMenu(mContext, v, dataModel, arrayList);
            }
        });

        mAdapter.setOnRecyclerViewCameraClickListener(new AlbumListAdapter.OnRecyclerViewCameraClickListener() {
            @Override
            public void onItemClicked(View v, int position, AlbumModel dataModel) {
                ((ActHome) mContext).checkPermissionForImage(dataModel.getId());
            }
        });

        // Outside multi-select these taps do nothing here, and long presses are ignored.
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
     * Picks the data source by table row count: any row in tbl_albums means the database list is
     * used; an empty table means a fresh device query. The device list is returned at once without
     * waiting for the database insert.
     */
    private ArrayList<AlbumModel> getAllAlbums(){

        DataBaseHelpers dataBaseHelpers=new DataBaseHelpers(mContext);
        if(dataBaseHelpers.getTableRowCount("tbl_albums")>0){

            // get Albums ArrayList from database
            return dataBaseHelpers.getAlbumsList(mContext);

        }else {

            // get Albums ArrayList from device
            ArrayList<AlbumModel> albumList=AlbumDataLoader.getAllAlbumsMain(mContext, null,null);

            // add to database
            new PerformInsertTaskForDatabase(albumList,mContext).execute();

            return albumList;
        }
    }

    /**
     * Copies the albums read from the device into the database off the UI thread, so the device
     * list is never held up by the insert.
     */
    public class PerformInsertTaskForDatabase extends AsyncTask<Void,Void,Void> {

        private ArrayList<AlbumModel> albumModelArrayList;
        private Context mContext;

        public PerformInsertTaskForDatabase(ArrayList<AlbumModel> albumModelArrayList,Context mContext) {
            this.albumModelArrayList=albumModelArrayList;
            this.mContext=mContext;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            CommonUtils.AddAlbums(mContext,albumModelArrayList);
            return null;
        }
    }

    @Override
    public void onClickOptions() {
    }

    @Override
    public void onClickSearch() {
    }

    /**
     * Passes the keyword to the adapter's filter; the null check covers text arriving before
     * setUpRecycleView has built the adapter.
     */
    @Override
    public void onSearchTextChange(String searchKeyword) {
        Log.e(TAG, "searchKeyword === "+searchKeyword);
        if(mAdapter==null){
            return;
        }
        mAdapter.getFilter().filter(searchKeyword);
    }

    @Override
    public void onClickMultiSelect() {
        CommonUtils.showSnackBarWithoutView(mContext.getResources().getString(R.string.multi_select_initiated),mContext);

        // Starting multi-select again while it is already active keeps the current selection.
        if(!isMultiSelect){
            multiSelectList = new ArrayList<>();
            isMultiSelect = true;
        }
    }

    @Override
    public void onClickBackMultiSelect() {
        stopMultiSelect();
    }

    @Override
    public void onClickShuffle() {

    }

    @Override
    public void onClickSettings() {

    }

    @Override
    public void onClickSort() {
        openSortDialog();
    }

    @Override
    public void onClickAddToPlaylist() {
        openAddToPlaylistDialog();
    }

    /**
     * Plays every song from the selected albums. For selected ids 12 and 40 the loop builds
     * "12,40", with no comma after the last id. With nothing selected nothing is played, but
     * multi-select still ends and the toolbar is hidden.
     */
    @Override
    public void onClickPlayQueue() {

        String album_ids = "";

        if (multiSelectList.size() > 0) {
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < multiSelectList.size(); i++) {
                String temp_id = multiSelectList.get(i).getId();
                if (i == multiSelectList.size() - 1) {
                    id.append(temp_id);
                } else {
                    id.append(temp_id).append(",");
                }
            }

            album_ids = id.toString();
            CommonUtils.playQueue(mContext, getSongsByAlbumId(album_ids));
        }

        stopMultiSelect();
        bottomToolbar.hideMultiSelectToolbar();
    }

    @Override
    public void onClickDelete() {
        // Song ids are collected before the dialog opens, so the deletion uses the selection as it
        // was when delete was pressed.
        final long tracks[] = getSongIds();
        AppDialogHelper.showAlertDialog(mContext,tracks, new AlertDialogBtnClickListener() {
            @Override
            public void onOkBtnClick() {

                // Only after a successful delete are this list and the artist, genre and song
                // screens reloaded, for those screens whose instance exists.
                if (CommonUtils.deleteTracks(mContext, tracks)) {
                    mAlbumModelArrayList = getAllAlbums();
                    mAdapter.reloadAdapter(mAlbumModelArrayList);
                    stopMultiSelect();

                    if(FragArtistList.getInstance()!=null){
                        FragArtistList.getInstance().reloadAdapter();
                    }
                    if(FragGenresList.getInstance()!=null){
                        FragGenresList.getInstance().reloadAdapter();
                    }
                    if(FragSongsList.getInstance()!=null){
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
     * Toggles the album at this position: a second tap on the same album removes it. The position
     * indexes mAlbumModelArrayList.
     */
    public void multiSelect(int position) {
        if (multiSelectList.contains(mAlbumModelArrayList.get(position))) {
            multiSelectList.remove(mAlbumModelArrayList.get(position));
        } else {
            multiSelectList.add(mAlbumModelArrayList.get(position));
        }

        if (multiSelectList.size() > 0) {
            Log.e(TAG, "position === " + position);
        }

        refreshAdapter();
    }

    private void stopMultiSelect(){
        isMultiSelect = false;
        multiSelectList = new ArrayList<>();
        refreshAdapter();
    }

    /**
     * Re-points the adapter at the fragment's current lists, because both may have been replaced
     * by new objects since the adapter was built, then redraws every item.
     */
    public void refreshAdapter() {
        mAdapter.multiSelectList = multiSelectList;
        mAdapter.mDataModelArrayList = mAlbumModelArrayList;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a MediaStore selection that skips songs with an empty title and keeps those whose
     * album id is in the list. For "12,40" it reads "title!='' AND album_id IN (12,40)". The songs
     * are ordered by the saved album-song sort order.
     */
    private ArrayList<AudioModel> getSongsByAlbumId(String album_ids) {

        String mSelectionMain = MediaStore.Audio.AudioColumns.TITLE + "!=''" + " AND " + MediaStore.Audio.AudioColumns.ALBUM_ID + " IN (" + album_ids + ")";

        String audioSortOrder = PreferencesUtility.getInstance(mContext).getAlbumSongSortOrder();

        return SongDataLoader.getAllAudioFromDevice(mContext, mSelectionMain, null, audioSortOrder);
    }

    /**
     * Returns an empty array when nothing is selected. Otherwise it returns one id for each song
     * found in the selected albums, in the query's sort order.
     */
    public long[] getSongIds() {

        long selectIds[] = new long[0];

        String album_ids = "";
        if (multiSelectList.size() > 0) {
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < multiSelectList.size(); i++) {
                String temp_id = multiSelectList.get(i).getId();
                if (i == multiSelectList.size() - 1) {
                    id.append(temp_id);
                } else {
                    id.append(temp_id).append(",");
                }
            }

            album_ids = id.toString();

            ArrayList<AudioModel> multiSelectArrayList = getSongsByAlbumId(album_ids);

            Log.e(TAG, "multiSelectArrayList === " + multiSelectArrayList.size());

            selectIds = new long[multiSelectArrayList.size()];
            for (int j = 0; j < multiSelectArrayList.size(); j++) {
                selectIds[j] = multiSelectArrayList.get(j).getId();

                Log.e(TAG, "select id === " + multiSelectArrayList.get(j).getId());
                Log.e(TAG, "select name === " + multiSelectArrayList.get(j).getName());
            }
        }

        return selectIds;
    }

    private void openSortDialog(){
        AppDialogHelper.showSortDialog(mContext, CommonUtils.getAlbumSortOrder(mContext), arrSort, new SortDialogBtnClickListener() {
            @Override
            public void onOkBtnClick(final String sortBy, final boolean isSortOrderDescending) {

                Log.e(TAG, "sortBy === " + sortBy);
                Log.e(TAG, "isSortOrderDescending ==== " + isSortOrderDescending);

                // A choice of "0" sorts by the artist column and any other choice by album_key,
                // with " DESC" appended for descending order. The choice is stored as a preference
                // and the list is then reloaded.
                if(sortBy.equals("0")){
                    if(isSortOrderDescending){
                        mPreferences.setAlbumSortOrder("artist DESC");
                    }else{
                        mPreferences.setAlbumSortOrder("artist");
                    }
                }else{
                    if(isSortOrderDescending){
                        mPreferences.setAlbumSortOrder("album_key DESC");
                    }else{
                        mPreferences.setAlbumSortOrder("album_key");
                    }
                }

                mAlbumModelArrayList = getAllAlbums();
                mAdapter.reloadAdapter(mAlbumModelArrayList);
            }

            @Override
            public void onCancelBtnClick() {

            }
        });
    }

    private void openAddToPlaylistDialog(){

        AppDialogHelper.showAddToPlaylistDialog(mContext, new AddToPlaylistDialogBtnClickListener() {
            @Override
            public void onItemClick(int position, final long id, String name) {

                Log.e(TAG, "position === " + position + " id === " + id + " name === " + name);
                // The first two rows are fixed entries: row 0 sends the selection to the play
                // queue and row 1 opens the create-playlist dialog. Any other row is an existing
                // playlist whose id arrives in id.
                if (position == 0) {
                    Log.e(TAG, "=== Comming Soon ===");
                    onClickPlayQueue();
                } else if (position == 1) {
                    openCreatePlaylistDialog();
                } else {
                    // Adds all songs from the selected albums to the chosen playlist, then leaves
                    // multi-select.
                    long tracks[] = getSongIds();
                    CommonUtils.addToPlaylist(mContext, tracks, id);
                    stopMultiSelect();
                    bottomToolbar.hideMultiSelectToolbar();
                }
            }
        });
    }

    private void openCreatePlaylistDialog() {
        AppDialogHelper.showCreatePlaylistDialog(mContext,new CreatePlaylistDialogBtnClickListener() {
            @Override
            public void onOkBtnClick(final String name) {
                // The selection is read before the playlist is created, and stopMultiSelect clears
                // it only after the tracks are added.
                final long tracks[] = getSongIds();
                long playId = CommonUtils.createPlaylist(getActivity(), name);
                // A returned id of -1 means the playlist could not be created. When it is created
                // with no selected tracks, only the "created" toast is shown.
                if (playId != -1) {
                    if (tracks != null && tracks.length != 0) {
                        CommonUtils.addToPlaylist(mContext, tracks, playId);
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.playlist_created), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.unable_to_create_playlist), Toast.LENGTH_SHORT).show();
                }

                stopMultiSelect();
                bottomToolbar.hideMultiSelectToolbar();
                // Refreshes the playlist screen, if one exists, so that it shows the new playlist.
                if (FragPlaylist.getInstance() != null) {
                    FragPlaylist.getInstance().reloadAdapter();
                }
            }
        });
    }

    /**
     * Called from other screens; it does nothing until the grid has been set up, and otherwise
     * re-reads the albums from the same source choice as getAllAlbums.
     */
    public void reloadAdapter() {
        if (mAdapter != null) {
            mAlbumModelArrayList=getAllAlbums();
            mAdapter.reloadAdapter(mAlbumModelArrayList);
        }
    }
}
