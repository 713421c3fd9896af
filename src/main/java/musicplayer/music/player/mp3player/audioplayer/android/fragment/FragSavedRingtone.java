/*
 * Lists the audio files saved under the "My Ringtones" folder on external storage. The user can
 * reopen one in the cutter, set it as the ringtone or remove it. The view is inflated once and
 * kept in rootView, and mAlreadyLoaded makes view lookup and adapter setup run a single time even
 * when the view is requested again. onResume and both menu actions call reloadData, which queries
 * the media store through SongDataLoader and replaces the adapter's list.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.adapter.CutRingtoneListAdapter;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.SongDataLoader;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.NpaLinearLayoutManager;
import musicplayer.music.player.mp3player.audioplayer.android.listener.MenuItemClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;

public class FragSavedRingtone extends Fragment {

    private Context mContext;
    private View rootView;
    private TextView txtTitle;
    private RecyclerView mRecyclerView;
    private CutRingtoneListAdapter mAdapter;
    /**
     * Set on the first onActivityCreated; later calls skip setup because the kept rootView already
     * holds the wired views.
     */
    private boolean mAlreadyLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing rootView keeps the views found in initViews valid when the view is created
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_saved_ringtone, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            initViews();
            setUpRecycleView();
        }
    }

    // also after the cutter saved or edited a ringtone
    @Override
    public void onResume() {
        super.onResume();
        reloadData();
    }

    private void initViews() {
        txtTitle = rootView.findViewById(R.id.saved_ringtone_txt_title);
        mRecyclerView = rootView.findViewById(R.id.saved_ringtone_recycler_view);
        txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
    }

    private void setUpRecycleView() {
        // Starts empty; the first data arrives from reloadData in onResume.
        mAdapter = new CutRingtoneListAdapter(mContext, new ArrayList<AudioModel>(), true);
        mRecyclerView.setLayoutManager(new NpaLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnRecyclerViewItemClickListener(new CutRingtoneListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position, ArrayList<AudioModel> audioList) {
                // The adapter passes its current list, so position indexes the list shown at the
                // time of the tap.
                CommonUtils.openRingtoneCutter(mContext, audioList.get(position));
            }
        });
        mAdapter.setOnRecyclerViewMenuClickListener(new CutRingtoneListAdapter.OnRecyclerViewMenuItemClickListener() {
            @Override
            public void onItemClicked(View view, int position, ArrayList<AudioModel> audioList) {
                final AudioModel audioModel = audioList.get(position);
                CommonUtils.showSavedRingtoneMenu(mContext, view, audioModel, new MenuItemClickListener() {
                    @Override
                    public void onEditTagClicked() {
                    }

                    @Override
                    public void onSetRingtoneClicked() {
                        // Reloads after the call so the list is queried again with the updated
                        // state.
                        CommonUtils.setAsRingtone(mContext, audioModel.getPath());
                        reloadData();
                    }

                    @Override
                    public void onRemoveFromListClicked() {
                        // Passes the single song id to deleteTracks, then queries the folder again
                        // so the list matches the media store.
                        CommonUtils.deleteTracks(mContext, new long[]{audioModel.getId()});
                        reloadData();
                    }
                });
            }
        });
    }

    private void reloadData() {
        // Nothing is loaded until setUpRecycleView has created the adapter.
        if (mAdapter == null)
            return;
        String folder = new File(Environment.getExternalStorageDirectory(), "My Ringtones").getAbsolutePath();
        // The folder path is escaped and quoted, and the pattern folder + "/%" matches files at
        // any depth below it, such as "<root>/My Ringtones/cut.mp3". Results are sorted by title.
        mAdapter.reloadAdapter(SongDataLoader.getAllAudioFromDevice(mContext,
                MediaStore.Audio.Media.DATA + " LIKE " + DatabaseUtils.sqlEscapeString(folder + "/%"), null,
                MediaStore.Audio.Media.TITLE));
    }
}
