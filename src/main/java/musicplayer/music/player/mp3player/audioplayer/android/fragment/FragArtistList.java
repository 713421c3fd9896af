/*
 * Shows the device's artists in a scrolling list that the bottom toolbar's search can filter and a
 * sort dialog can reorder. When the local database's artist table has rows, the list is read from
 * that table. When it is empty, the list is read from the media store and written into the table
 * on a background task. The inflated root view and a loaded flag are kept between view
 * re-creations, so setup runs once per fragment instance, in an order where each step reads fields
 * set by the steps before it. Tapping an artist opens its detail screen, and a row's menu loads
 * that artist's songs by id before showing the artist menu.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.adapter.ArtistListAdapter;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.ArtistDataLoader;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.SongDataLoader;
import musicplayer.music.player.mp3player.audioplayer.android.helper.AppDialogHelper;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;
import musicplayer.music.player.mp3player.audioplayer.android.helper.NpaLinearLayoutManager;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.listener.SortDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.model.ArtistModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;
import musicplayer.music.player.mp3player.audioplayer.android.toolbar.BottomToolbar;
import musicplayer.music.player.mp3player.audioplayer.android.toolbar.BottomToolbarListener;

public class FragArtistList extends Fragment implements BottomToolbarListener {

    private FrameLayout parent;
    private RecyclerView mRecyclerView;
    /**
     * Starts empty so the field is never null, then is replaced by the list from getArtistList
     * during first setup.
     */
    private ArrayList<ArtistModel> mArtistModelArrayList = new ArrayList<>();
    private NpaLinearLayoutManager mLayoutManager;
    /**
     * Set on the first onActivityCreated so that later calls on the same instance skip reloading
     * data and rebuilding the views.
     */
    private boolean mAlreadyLoaded;
    private Context mContext;
    private ArtistListAdapter mAdapter;
    private String TAG = FragArtistList.class.getSimpleName();
    private BottomToolbar bottomToolbar;
    private String[] arrSort;
    private View rootView;
    /**
     * Static reference to the last fragment whose view was created, so getInstance returns null
     * until onCreateView has run at least once.
     */
    private static FragArtistList mInstance;
    private PreferencesUtility mPreferences;

    public static FragArtistList getInstance() {
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated only once and reused afterwards, so the list, toolbar and
        // adapter built on it stay in place when the view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_play_list, container, false);
        }
        mInstance = this;
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContext must be set before getArtistList and initSortArray use it, and initViews must
        // run before the toolbar, recycler and background steps, because they read rootView,
        // mRecyclerView and parent.
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            mPreferences = PreferencesUtility.getInstance(getActivity());
            mArtistModelArrayList = getArtistList();
            initSortArray();
            initViews();
            setUpBottomToolbar();
            setUpRecycleView();
            setBackgroundColor();
        }
    }

    private ArrayList<ArtistModel> getArtistList() {
        DataBaseHelpers dataBaseHelpers = new DataBaseHelpers(mContext);
        // A row count of zero or less means the table has not been filled yet. In that case
        // artists are read from the media store with no selection or arguments, queued for
        // insertion in the background, and returned at once without waiting for the insert to
        // finish.
        if (dataBaseHelpers.getTableRowCount("tbl_artists") <= 0) {
            ArrayList<ArtistModel> artistModelArrayList = ArtistDataLoader.getSongsForArtistMain(mContext, null, null);
            PerformInsertTaskForDatabase performInsertTask = new PerformInsertTaskForDatabase(artistModelArrayList, mContext);
            performInsertTask.execute();
            return artistModelArrayList;
        } else {
            return dataBaseHelpers.getArtistList(mContext);
        }
    }

    /**
     * Public so the overlay colour can be reapplied from outside, but it needs initViews to have
     * set parent first.
     */
    public void setBackgroundColor() {
        parent.setBackgroundColor(CommonUtils.getOverlayColor(mContext));
    }

    // init sortBy dialog options
    private void initSortArray() {
        arrSort = mContext.getResources().getStringArray(R.array.sort_by_artist_array);
    }

    // Init views
    private void initViews() {
        parent = (FrameLayout) rootView.findViewById(R.id.parent_play_list);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_songs_list);
    }

    // add Bottom toolbar with all features
    private void setUpBottomToolbar() {
        bottomToolbar = (BottomToolbar) rootView.findViewById(R.id.bottom_toolbar);
        bottomToolbar.setUpToolbar(rootView, mContext, this, "Artist");
    }

    /**
     * Inner task that copies a loaded artist list into the database off the main thread, keeping
     * its own reference to the list and context it was given.
     */
    public class PerformInsertTaskForDatabase extends AsyncTask<Void, Void, Void> {

        private ArrayList<ArtistModel> artistModelArrayList;
        private Context mContext;

        public PerformInsertTaskForDatabase(ArrayList<ArtistModel> artistModelArrayList, Context mContext) {
            this.artistModelArrayList = artistModelArrayList;
            this.mContext = mContext;
        }

        @Override
        protected Void doInBackground(Void... params) {
            CommonUtils.AddArtists(mContext, artistModelArrayList);
            return null;
        }

    }

    // setting recyclerView with adapter, its data and other components
    private void setUpRecycleView() {
        // Vertical layout that is not reversed, so the first artist in the list appears at the
        // top.
        mLayoutManager = new NpaLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mAdapter = new ArtistListAdapter(mContext, mArtistModelArrayList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // RecyclerListView item click listener call
        mAdapter.setOnRecyclerViewItemClickListener(new ArtistListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position, ArtistModel artistModel) {
                // The detail fragment receives the artist's id and name through its fields before
                // it is shown, and the cast requires the hosting context to be an ActHome.
                FragArtistDetail fragment = new FragArtistDetail();
                fragment.artistId = artistModel.getId();
                fragment.artist = artistModel.getArtist();
                ((ActHome) mContext).switchContent(fragment, FragArtistDetail.class.getSimpleName(), true);
            }
        });
        mAdapter.setOnRecyclerViewMenuClickListener(new ArtistListAdapter.OnRecyclerViewMenuClickListener() {
            @Override
            public void onItemClicked(View view, int position, ArtistModel artistModel) {
                // The artist's songs are looked up by id and passed through the shared filter
                // before the popup menu gets them.
                ArrayList<AudioModel> audioModelArrayList = CommonUtils.getFilteredSongs(mContext, getArtistSongsById(artistModel.getId()));
                CommonUtils.showArtistMenu(mContext, view, artistModel, audioModelArrayList);
            }
        });
    }

    // on SearchTextChange
    @Override
    public void onSearchTextChange(String searchStr) {
        // Logs every search change at error level.
        Log.e(TAG, "searchKeyword === " + searchStr);

        // The adapter is null until first setup in onActivityCreated, so search input that arrives
        // earlier is ignored.
        if (mAdapter == null)
            return;

        mAdapter.getFilter().filter(searchStr);
    }

    // on Click search
    @Override
    public void onClickSearch() {
    }

    // on Click menu setting
    @Override
    public void onClickSettings() {
    }

    // on Click multi select
    @Override
    public void onClickMultiSelect() {

    }

    // on Back Pressed on Multi Select Mode
    @Override
    public void onClickBackMultiSelect() {

    }

    @Override
    public void onClickDelete() {

    }

    // on Add to playlist
    @Override
    public void onClickAddToPlaylist() {

    }

    // on playQueue
    @Override
    public void onClickPlayQueue() {

    }

    // onSort button click
    @Override
    public void onClickSort() {
        // Sorting is handled entirely through the dialog; this callback only opens it.
        openSortDialog();
    }

    // on shuffle button click
    @Override
    public void onClickShuffle() {

    }

    // onOption button for Songs selected
    @Override
    public void onClickOptions() {

    }

    private void openSortDialog() {
        // The dialog opens with the currently saved artist sort order and the options loaded by
        // initSortArray.
        AppDialogHelper.showSortDialog(mContext, CommonUtils.getArtistSortOrder(mContext), arrSort, new SortDialogBtnClickListener() {
            @Override
            public void onOkBtnClick(String sortBy, boolean isSortOrderDescending) {
                Log.e(TAG, "sortBy === " + sortBy);
                Log.e(TAG, "isSortOrderDescending ==== " + isSortOrderDescending);

                // The saved order is the artist key column, with " DESC" appended when descending
                // is chosen; for example, a descending choice stores the key column name followed
                // by " DESC".
                if (isSortOrderDescending)
                    mPreferences.setArtistSortOrder(MediaStore.Audio.Artists.ARTIST_KEY + " DESC");
                else
                    mPreferences.setArtistSortOrder(MediaStore.Audio.Artists.ARTIST_KEY);

                // The adapter is given a freshly loaded list once the new order has been saved.
                mAdapter.refreshAdapter(getArtistList());
            }

            @Override
            public void onCancelBtnClick() {
            }
        });
    }


    /**
     * Does nothing before setup has created the adapter; otherwise it reloads the artists into
     * both the field and the adapter.
     */
    public void reloadAdapter() {
        if (mAdapter != null) {
            mArtistModelArrayList = getArtistList();
            mAdapter.refreshAdapter(mArtistModelArrayList);
        }
    }

    private ArrayList<AudioModel> getArtistSongsById(String id) {
        // For id "12" this builds "title!='' AND artist_id=12", which drops songs with an empty
        // title; the id is joined into the text directly, not passed as an argument.
        String selection = AudioColumns.TITLE + "!=''" + " AND " + AudioColumns.ARTIST_ID + "=" + id;
        PreferencesUtility mPreferences = PreferencesUtility.getInstance(mContext);
        // Songs use the separate artist-song sort preference, not the artist list order.
        return SongDataLoader.getAllAudioFromDevice(mContext, selection, null, mPreferences.getArtistSongSortOrder());
    }
}
