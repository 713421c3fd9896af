/*
 * Shows the list of playlists from PlaylistLoader and sends each tap either to a detail screen or
 * to a context menu. The layout is inflated once and kept in rootView. On its first run,
 * onActivityCreated loads the list, finds the views, builds the adapter and applies the overlay
 * color, all guarded by mAlreadyLoaded. mPlaylist is shared by the adapter and both click
 * listeners, so an adapter position indexes straight into it. A static reference to the latest
 * instance lets other code call reloadAdapter or setBackgroundColor.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.adapter.PlaylistAdapter;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.LastAddedLoader;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.PlaylistLoader;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.PlaylistSongLoader;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;
import musicplayer.music.player.mp3player.audioplayer.android.helper.NpaLinearLayoutManager;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.Playlist;
import musicplayer.music.player.mp3player.audioplayer.android.toolbar.BottomToolbar;

/**
 * Class Desc
 * Fragment to Show List of All Playlists.
 **/
public class FragPlaylist extends Fragment {

    /**
     * Set each time onCreateView runs, so it holds the most recent instance; it stays null until
     * the first view is created.
     */
    private static FragPlaylist mInstance;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private NpaLinearLayoutManager mLayoutManager;
    private PlaylistAdapter mAdapter;
    private ArrayList<Playlist> mPlaylist = new ArrayList<Playlist>();
    /**
     * Becomes true after the first setup, so a later onActivityCreated on the same object does not
     * reload the list or rebuild the adapter.
     */
    private boolean mAlreadyLoaded;
    private String TAG = FragPlaylist.class.getSimpleName();
    private ImageView imgPlaylistBg;
    private BottomToolbar bottomToolbar;
    private FrameLayout parent;
    /**
     * Kept across onCreateView calls so the views found in initViews stay attached to the layout
     * this fragment returns.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflates only on the first call; later calls return the cached view, which matches the
        // one-time setup in onActivityCreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_play_list, container, false);
        }

        mInstance = this;
        return rootView;
    }

    /**
     * Returns null until onCreateView has run on some instance.
     */
    public static FragPlaylist getInstance() {
        return mInstance;
    }

    /**
     * Reads a fresh list and gives it to the adapter, also replacing mPlaylist so the click
     * listener indexes the same new list; mAdapter and mContext must already be set by
     * onActivityCreated.
     */
    public void reloadAdapter() {

        mPlaylist = PlaylistLoader.getPlaylists(mContext, true);
        mAdapter.reloadAdapter(mPlaylist);

    }


    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;

            // Loaded before setUpRecycleView because the adapter is built with this list.
            mPlaylist = PlaylistLoader.getPlaylists(mContext, true);
            // Must run before setUpRecycleView and setBackgroundColor, which use mRecyclerView and
            // parent found here.
            initViews();
            setUpRecycleView();
            setBackgroundColor();
        }
    }

    private void initViews() {
        parent = (FrameLayout) rootView.findViewById(R.id.parent_play_list);
        imgPlaylistBg = (ImageView) rootView.findViewById(R.id.imgPlaylistBg);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_songs_list);
        bottomToolbar = (BottomToolbar) rootView.findViewById(R.id.bottom_toolbar);
        bottomToolbar.setVisibility(View.GONE);

    }

    private void setUpRecycleView() {
        mLayoutManager = new NpaLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mAdapter = new PlaylistAdapter(mContext, mPlaylist, true);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter.setOnRecyclerViewItemClickListener(new PlaylistAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {

                // The position comes from the adapter and indexes mPlaylist, which holds the same
                // list the adapter shows.
                Playlist p = mPlaylist.get(position);

                // Three built-in playlists are checked against the database first; if one is
                // empty, a toast replaces navigation, e.g. a Favorite playlist with zero favorite
                // songs shows the no-songs message. Any other playlist, including LastAdded and
                // PlayQueue, always opens the detail screen.
                if (p.getId() == CommonUtils.PlaylistType.LastPlayed.mId && new DataBaseHelpers(mContext).getMostLastPlayedList(mContext).size() == 0) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_songs_found), Toast.LENGTH_SHORT).show();
                } else if (p.getId() == CommonUtils.PlaylistType.RecentlyPlayed.mId && new DataBaseHelpers(mContext).getLastPlayedList(mContext).size() == 0) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_songs_found), Toast.LENGTH_SHORT).show();
                } else if (p.getId() == CommonUtils.PlaylistType.Favorite.mId && new DataBaseHelpers(mContext).getFavoriteSongsList(mContext).size() == 0) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_songs_found), Toast.LENGTH_SHORT).show();
                } else {
                    // The detail fragment reads its id, title and position from these fields, so
                    // they are set before switchContent shows it.
                    FragPlaylistDetail fragPlaylistDetail = new FragPlaylistDetail();
                    fragPlaylistDetail.playlistId = mPlaylist.get(position).getId();
                    fragPlaylistDetail.title = mPlaylist.get(position).getName();
                    fragPlaylistDetail.position = position;
                    ((ActHome) mContext).switchContent(fragPlaylistDetail, FragPlaylistDetail.class.getSimpleName(), true);
                }
            }
        });

        mAdapter.setOnRecyclerViewMenuClickListener(new PlaylistAdapter.OnRecyclerViewMenuClickListener() {
            @Override
            public void onItemClicked(View view, int position, Playlist playlist) {

                // Each built-in playlist id takes its songs from its own source and uses the
                // default menu; any other id is treated as a user playlist whose songs are loaded
                // by id and shown with showPlaylistMenu.
                if (playlist.getId() == CommonUtils.PlaylistType.LastAdded.mId) {
                    ArrayList<AudioModel> songLIst = LastAddedLoader.getLastAddedSongs(mContext);
                    CommonUtils.showDefaultPlaylistMenu(mContext, view, playlist, songLIst);
                } else if (playlist.getId() == CommonUtils.PlaylistType.RecentlyPlayed.mId) {
                    ArrayList<AudioModel> songLIst = new DataBaseHelpers(mContext).getLastPlayedList(mContext);
                    CommonUtils.showDefaultPlaylistMenu(mContext, view, playlist, songLIst);
                } else if (playlist.getId() == CommonUtils.PlaylistType.LastPlayed.mId) {
                    // Last played is a single song stored as JSON in preferences, so it is parsed
                    // with Gson into a one-element list.
                    ArrayList<AudioModel> songLIst = new ArrayList<AudioModel>();
                    String json = PreferencesUtility.getInstance(mContext).getLastPlayed();
                    AudioModel audio = new Gson().fromJson(json, AudioModel.class);

                    Log.e("playlist", "jsonObj ==== " + json);
                    songLIst.add(audio);
                    CommonUtils.showDefaultPlaylistMenu(mContext, view, playlist, songLIst);
                } else if (playlist.getId() == CommonUtils.PlaylistType.Favorite.mId) {
                    ArrayList<AudioModel> songLIst = CommonUtils.getFavoriteSongList(mContext);
                    CommonUtils.showDefaultPlaylistMenu(mContext, view, playlist, songLIst);
                } else if (playlist.getId() == CommonUtils.PlaylistType.PlayQueue.mId) {
                    ArrayList<AudioModel> songLIst = CommonUtils.getCurrentSongList(mContext);
                    CommonUtils.showDefaultPlaylistMenu(mContext, view, playlist, songLIst);
                } else {
                    ArrayList<AudioModel> songLIst = PlaylistSongLoader.getSongsInPlaylist(mContext, playlist.getId());
                    CommonUtils.showPlaylistMenu(mContext, view, playlist, songLIst);
                }
            }
        });


    }

    /**
     * Public so the overlay color can be applied again from outside; it needs parent, which
     * initViews sets.
     */
    public void setBackgroundColor(){
        parent.setBackgroundColor(CommonUtils.getOverlayColor(mContext));
    }
    
}
