/*
 * Shows the device songs not yet in a chosen playlist and lets the user pick some to add to it.
 * playlistModel must be set before onActivityCreated, which loads the candidate list once, binds
 * the views and builds the adapter. After that, the search button and text watcher drive the
 * adapter's filter. The add button passes the adapter's selected ids to CommonUtils.addToPlaylist
 * and goes back. The context is cast to ActHome for navigation, so the fragment only works inside
 * that activity.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.adapter.AddMoreSongListAdapter;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.PlaylistSongLoader;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.SongDataLoader;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.NpaLinearLayoutManager;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.Playlist;
import musicplayer.music.player.mp3player.audioplayer.android.service.MusicForeGroundService;

public class FragAddMoreSongs extends Fragment implements View.OnClickListener {

    /**
     * Taken from getActivity on the first load; it is used for resources, preferences and the
     * casts to ActHome from then on.
     */
    private Context mContext;
    private View rootView;
    /**
     * Makes the load in onActivityCreated run once per fragment instance, so a returning fragment
     * keeps its list and views instead of reloading.
     */
    private boolean mAlreadyLoaded;
    private ImageView imgBack, imgSearch;
    private RecyclerView mRecyclerView;
    private NpaLinearLayoutManager mLayoutManager;
    private AddMoreSongListAdapter mAdapter;
    /**
     * Candidate songs shown in the list; replaced by getAllSongs on the first load.
     */
    private ArrayList<AudioModel> mAudioModelArrayList = new ArrayList<>();
    private TextView txtTitle, txtAddSongsToList;
    private EditText edtSearch;
    private String TAG = FragAddMoreSongs.class.getSimpleName();
    /**
     * Target playlist. It must be non-null before onActivityCreated, because getAllSongs reads its
     * id and initViews reads its name.
     */
    public Playlist playlistModel;
    /**
     * Holds the last instance whose onCreateView ran, and stays set after that fragment is gone.
     */
    private static FragAddMoreSongs mInstance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned on later calls, so the views found in initViews
        // stay bound to it when the fragment's view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_add_more_songs, container, false);
        }
        mInstance = this;
        return rootView;
    }

    public static FragAddMoreSongs getInstance() {
        return mInstance;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list and playlist are saved so a recreated fragment can restore them in
        // onActivityCreated.
        outState.putSerializable("mAudioModelArrayList", mAudioModelArrayList);
        outState.putSerializable("playlistModel", playlistModel);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Restoring playlistModel before the load below gives a recreated fragment a playlist to
        // read. The restored song list is then replaced by getAllSongs, because the new instance
        // has not loaded yet.
        if (savedInstanceState != null) {
            mAudioModelArrayList = (ArrayList<AudioModel>) savedInstanceState.getSerializable("mAudioModelArrayList");
            playlistModel = (Playlist) savedInstanceState.getSerializable("playlistModel");
        }
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            mAudioModelArrayList = getAllSongs();
            initViews();
            setUpRecycleView();
        }
    }


    /**
     * Builds the candidate list from all device songs in the preferred sort order. Songs shorter
     * than the duration threshold are dropped, then songs already in the playlist. With a
     * threshold of 30000 and durations 25000 and 180000, only the second passes. parseLong throws
     * if a duration is null or not numeric. Removal relies on AudioModel.equals and removes one
     * matching entry per playlist song.
     */
    private ArrayList<AudioModel> getAllSongs() {
        ArrayList<AudioModel> audioModelArrayList = new ArrayList<>();
        ArrayList<AudioModel> songsList = PlaylistSongLoader.getSongsInPlaylist(mContext, playlistModel.getId());

        String songSort = PreferencesUtility.getInstance(mContext).getSongSortOrder();
        ArrayList<AudioModel> arrayList = SongDataLoader.getAllAudioFromDevice(mContext, "", null, songSort);
        for (AudioModel audioModel : arrayList) {
            if (Long.parseLong(audioModel.getDuration()) >= PreferencesUtility.getInstance(mContext).getDurationThreshold()) {
                audioModelArrayList.add(audioModel);
            }
        }

        for (AudioModel model : songsList) {
            audioModelArrayList.remove(model);
        }

        return audioModelArrayList;
    }

    private void initViews() {
        txtTitle = rootView.findViewById(R.id.add_songs_txt_title);
        txtAddSongsToList = rootView.findViewById(R.id.txt_add_songs_to_list);
        imgBack = rootView.findViewById(R.id.add_songs_img_back);
        imgSearch = rootView.findViewById(R.id.add_songs_img_search);
        edtSearch = rootView.findViewById(R.id.add_songs_edt_search);
        mRecyclerView = rootView.findViewById(R.id.add_songs_recycler_view);

        setFonts();

        txtTitle.setText(mContext.getResources().getString(R.string.select_song));
        imgBack.setOnClickListener(this);
        imgSearch.setOnClickListener(this);
        edtSearch.addTextChangedListener(textWatcher);
        // The search key hides the keyboard and consumes the action. Any other action returns
        // false so default handling goes on.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        CommonUtils.hideKeyboard(mContext);
                        return true;

                }
                return false;
            }
        });

        txtAddSongsToList.setText(String.format("%s %s", mContext.getResources().getString(R.string.add_to), playlistModel.getName()));
        txtAddSongsToList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, only a toast is shown and the screen stays open. After
                // adding, onBackPressed on the host leaves this screen.
                if (mAdapter.getSongIds().length > 0) {
                    CommonUtils.addToPlaylist(mContext, mAdapter.getSongIds(), playlistModel.getId());
                    ((ActHome) mContext).onBackPressed();
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.select_at_least_one_song), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_songs_img_back:
                ((ActHome) mContext).onBackPressed();
                break;
            case R.id.add_songs_img_search:
                // Toggles the search field. Showing it fades it in and tints the button; hiding it
                // clears the tint, but leaves the typed filter text in place.
                if (edtSearch.getVisibility() == View.GONE) {
                    edtSearch.setVisibility(View.VISIBLE);
                    imgSearch.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorTransBlue));
                    AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1.0f);
                    fadeIn.setDuration(500);
                    edtSearch.startAnimation(fadeIn);
                } else {
                    edtSearch.setVisibility(View.GONE);
                    imgSearch.setBackgroundColor(Color.TRANSPARENT);
                    AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                    fadeOut.setDuration(500);
                    edtSearch.startAnimation(fadeOut);
                }
                break;
        }
    }

    private MusicForeGroundService getService() {
        return ((ActHome) mContext).getService();
    }


    /**
     * Runs the adapter's filter on each text change, using the whole current text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String searchKeyword = charSequence.toString();
            Log.e(TAG, "searchKeyword === " + searchKeyword);
            // The watcher is attached in initViews before setUpRecycleView creates the adapter, so
            // a change arriving before then is ignored.
            if (mAdapter == null) {
                return;
            }
            mAdapter.getFilter().filter(searchKeyword);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

    };


    private void setFonts() {
        txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
    }

    /**
     * The adapter gets the list from getAllSongs. The item click callback does nothing; the ids to
     * add are read back from the adapter through getSongIds.
     */
    private void setUpRecycleView() {
        mLayoutManager = new NpaLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mAdapter = new AddMoreSongListAdapter(mContext, mAudioModelArrayList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter.setOnRecyclerViewItemClickListener(new AddMoreSongListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position, ArrayList<AudioModel> arrayList) {

            }
        });
    }
}
