/*
 * Lets the user pick a song to cut into a ringtone. On first activity creation it loads all device
 * audio in the user's saved sort order and keeps only songs whose duration reaches the stored
 * threshold. Those songs are shown in a vertical list. The search icon toggles an animated text
 * field, and every edit to that field is passed to the adapter's filter. Tapping a row sends the
 * song taken from the adapter's own current list to CommonUtils.openRingtoneCutter, and the back
 * icon defers to ActSetting's back handling.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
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

import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActSetting;
import musicplayer.music.player.mp3player.audioplayer.android.adapter.CutRingtoneListAdapter;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.SongDataLoader;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.NpaLinearLayoutManager;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;
import musicplayer.music.player.mp3player.audioplayer.android.service.MusicForeGroundService;

public class FragCutNewRingtone extends Fragment implements View.OnClickListener {

    private TextView txtTitle;
    private ImageView imgSearch, imgBack;
    private EditText edtSearch;
    private RecyclerView mRecyclerView;
    /**
     * Holds only the duration-filtered songs. It is also written to the saved state bundle under
     * the key "mAudioModelArrayList".
     */
    private ArrayList<AudioModel> mAudioModelArrayList = new ArrayList<>();
    private Dialog mDialog;
    private NpaLinearLayoutManager mLayoutManager;
    private boolean mAlreadyLoaded;
    private Context mContext;
    private CutRingtoneListAdapter mAdapter;
    private String TAG = FragCutNewRingtone.class.getSimpleName();
    private View rootView;
    private static FragCutNewRingtone mInstance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused, so returning to this fragment keeps the existing list and
        // search field rather than building a new layout.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_cut_new_ringtone, container, false);

        // Unlike the view, the static instance is reassigned on every onCreateView call, so
        // getInstance returns the most recent fragment to create its view.
        mInstance = this;
        return rootView;
    }

    public static FragCutNewRingtone getInstance() {
        return mInstance;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mAudioModelArrayList", mAudioModelArrayList);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            // Songs are loaded before initViews and setUpRecycleView because the adapter is
            // constructed with this list.
            mAudioModelArrayList = getAllSongs();
            initViews();
            setUpRecycleView();
        }
    }

    private ArrayList<AudioModel> getAllSongs() {
        PreferencesUtility mPreferences = PreferencesUtility.getInstance(mContext);
        ArrayList<AudioModel> audioModelArrayList = SongDataLoader.getAllAudioFromDevice(mContext, "", null, mPreferences.getSongSortOrder());
        ArrayList<AudioModel> filteredSongList = new ArrayList<>();

        for (AudioModel audioModel : audioModelArrayList) {
            // Duration is stored as text and parsed here. A value that is not a number throws
            // NumberFormatException and ends the whole load.
            long songDuration = Long.parseLong(audioModel.getDuration());
            // The comparison is inclusive. With a threshold of 30000, a song of 30000 is kept and
            // one of 29999 is dropped.
            if (songDuration >= PreferencesUtility.getInstance(mContext).getDurationThreshold()) {
                filteredSongList.add(audioModel);
            }
        }
        return filteredSongList;
    }

    private void initViews() {
        txtTitle = (TextView) rootView.findViewById(R.id.cut_ringtone_txt_title);
        imgBack = (ImageView) rootView.findViewById(R.id.cut_ringtone_img_back);
        imgSearch = (ImageView) rootView.findViewById(R.id.cut_ringtone_img_search);
        edtSearch = (EditText) rootView.findViewById(R.id.cut_ringtone_edt_search);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.cut_ringtone_recycler_view);

        setFonts();

        txtTitle.setText(mContext.getResources().getString(R.string.select_song));

        imgBack.setOnClickListener(this);
        imgSearch.setOnClickListener(this);

        // The watcher is attached here, before setUpRecycleView creates the adapter, which is why
        // onTextChanged checks for a null adapter.
        edtSearch.addTextChangedListener(textWatcher);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only hides the keyboard and consumes the event, since filtering
                // already happens on each text change. Other actions return false so the default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CommonUtils.hideKeyboard(mContext);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cut_ringtone_img_back:
                ((ActSetting) mContext).onBackPressed();
                break;
            case R.id.cut_ringtone_img_search:
                // Toggles the field. When it is hidden, it is shown with a 500 ms fade from 0.1 to
                // full opacity and the icon gets a tinted background. Otherwise it is hidden and
                // the tint is cleared.
                if (edtSearch.getVisibility() == View.GONE) {
                    edtSearch.setVisibility(View.VISIBLE);
                    imgSearch.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorTransBlue));
                    AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
                    anim.setDuration(500);
                    edtSearch.startAnimation(anim);
                } else {
                    // Hiding the field does not clear its text, so whatever filter was last
                    // applied stays on the list.
                    edtSearch.setVisibility(View.GONE);
                    imgSearch.setBackgroundColor(Color.TRANSPARENT);
                    AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setDuration(500);
                    edtSearch.startAnimation(anim);
                }
                break;
        }
    }

    //    get service from ActHome
    private MusicForeGroundService getService() {
        ActHome actHome = (ActHome) mContext;
        return actHome.getService();
    }

    private void setFonts() {
        MyAndroidApp myAndroidApp = MyAndroidApp.getInstance();
        txtTitle.setTypeface(myAndroidApp.getRegularFont());
    }

    private void setUpRecycleView() {
        mLayoutManager = new NpaLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mAdapter = new CutRingtoneListAdapter(mContext, mAudioModelArrayList,false);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter.setOnRecyclerViewItemClickListener(new CutRingtoneListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position, ArrayList<AudioModel> audioList) {
                CommonUtils.openRingtoneCutter(mContext,audioList.get(position));
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String searchKeyword = charSequence.toString();
            Log.e(TAG, "searchKeyword === " + searchKeyword);

            // Edits made before the adapter exists are ignored.
            if (mAdapter == null)
                return;

            // Runs on every keystroke. Clearing the field passes an empty string to the filter.
            mAdapter.getFilter().filter(searchKeyword);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
}
