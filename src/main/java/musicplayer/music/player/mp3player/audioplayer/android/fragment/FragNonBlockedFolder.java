/*
 * Lists the visible top-level folders of external storage that FolderLoader.checkDir accepts and
 * that are not already blocked, and lets the user block one by tapping it. onActivityCreated fills
 * mFolderList in doListing, binds the views, then gives that list to the adapter. A tap saves the
 * folder through CommonUtils.addToBlockedFolderList, drops its row, and asks the blocked-folder
 * and folder-list screens to reload if their instances exist.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActSetting;
import musicplayer.music.player.mp3player.audioplayer.android.adapter.UnblockedFolderListAdapter;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.FolderLoader;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.model.BlockListModel;

/**
 * Class Desc
 * Fragment to show the folders that are not blocked.
 **/
public class FragNonBlockedFolder extends Fragment {

    private Context mContext;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private UnblockedFolderListAdapter mAdapter;
    private ArrayList<BlockListModel> mFolderList = new ArrayList<BlockListModel>();
    /**
     * Set on the first onActivityCreated so listing and view setup run once per instance; later
     * calls keep the existing list and bindings.
     */
    private boolean mAlreadyLoaded;
    private String TAG = FragNonBlockedFolder.class.getSimpleName();
    private PreferencesUtility mPreferences;
    private TextView txtTitle;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept and returned again on later calls, so the views bound in
        // initViews stay the ones on screen.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_unblocked_folder, container, false);
        }

        return rootView;

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            mPreferences = PreferencesUtility.getInstance(getActivity());
            // Order matters: mFolderList must be filled before the adapter is built from it, and
            // initViews must set mRecyclerView before setUpRecycleView uses it.
            doListing();
            initViews();
            setUpRecycleView();
        }
    }

    private void initViews() {
        txtTitle = (TextView) rootView.findViewById(R.id.unblocked_txt_title);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_unblocked);
        txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());

        rootView.findViewById(R.id.unblocked_img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActSetting) mContext).onBackPressed();
            }
        });
    }

    private void setUpRecycleView() {
        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mAdapter = new UnblockedFolderListAdapter(mContext, mFolderList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter.setOnRecyclerViewItemClickListener(new UnblockedFolderListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // The model is read before removal because removing shifts the later rows down by
                // one index.
                BlockListModel model = mFolderList.get(position);
                CommonUtils.addToBlockedFolderList(mContext,model.getFolderName(),model.getFolderPath());

                mFolderList.remove(position);
                // Uses the same position that was removed from mFolderList, which keeps the
                // adapter's rows in step with the list.
                mAdapter.notifyItemRemoved(position);


                // The other screens expose static instances that are null when not created, so
                // each is refreshed only if present.
                if(FragBlockedFolder.getInstance()!=null){
                    FragBlockedFolder.getInstance().reloadData();
                }

                if(FragFolderList.getInstance()!=null){
                    FragFolderList.getInstance().reloadFolderTab();
                }

            }
        });
    }

    private String gettingString(int id) {

        return mContext.getResources().getString(id);
    }

    /**
     * Descp: list the visible top-level folders of external storage and drop the blocked ones
     */
    private void doListing() {
        File rootDir = Environment.getExternalStorageDirectory();

        // The filter keeps only non-hidden directories that pass FolderLoader.checkDir; listFiles
        // can return null, which the check below handles.
        File[] listOfFiles = rootDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {


                if (file.isDirectory() && !file.isHidden()) {

                    Log.e(TAG, "Directory ==== " + file.getName());
                    return FolderLoader.checkDir(file);
                }

                return false;
            }
        });

        if (listOfFiles != null) {
            for (File listOfFile : listOfFiles) {
                if (listOfFile.isDirectory()) {

                    BlockListModel model = new BlockListModel();
                    model.setFolderName(listOfFile.getName());
                    model.setFolderPath(listOfFile.getAbsolutePath());
                    mFolderList.add(model);
                }
            }
        }

        ArrayList<BlockListModel> mListToDelete = CommonUtils.getBlockedFolderList(mContext);

        for(int i=0;i<mListToDelete.size();i++){
            BlockListModel model = mListToDelete.get(i);

            for(int j=0;j<mFolderList.size();j++){
                if(mFolderList.get(j).getFolderPath().equals(model.getFolderPath())){
                    mFolderList.remove(j);
                    break;
                }
            }
        }

    }

}
