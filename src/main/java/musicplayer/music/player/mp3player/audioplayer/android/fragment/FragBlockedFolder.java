/*
 * Shows the folders recorded as blocked in a vertical list and lets the user unblock them. The
 * list is read once through CommonUtils when the host activity is first created, then handed to
 * BlockedFolderListAdapter. Tapping a row removes that folder from the stored block list and from
 * the in-memory list, and tells the adapter which row went. The floating button swaps in
 * FragNonBlockedFolder through ActSetting. Other code can reach the instance through the static
 * getInstance and call reloadData to refresh the list after the stored blocks change.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActSetting;
import musicplayer.music.player.mp3player.audioplayer.android.adapter.BlockedFolderListAdapter;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.model.BlockListModel;

public class FragBlockedFolder extends Fragment {

    private RecyclerView mRecyclerView;
    private ArrayList<BlockListModel> mBlockedFolderList = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    /**
     * Makes the setup in onActivityCreated run once per fragment instance. The inflated view is
     * also kept, so returning from the back stack reuses the same widgets and adapter.
     */
    private boolean mAlreadyLoaded;
    private Context mContext;
    private BlockedFolderListAdapter mAdapter;
    private String TAG = FragBlockedFolder.class.getSimpleName();
    private FloatingActionButton fabBtn;
    private TextView txtTitle;
    private View rootView;
    private PreferencesUtility mPreferences;
    /**
     * Assigned only when the view is first inflated, so getInstance returns null until
     * onCreateView has run once.
     */
    private static FragBlockedFolder mInstance;

    public static FragBlockedFolder getInstance() {
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeping rootView means later calls return the same view, with its list and listeners
        // already wired, instead of inflating a fresh empty layout.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_blocked_folder, container, false);
            mInstance = this;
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
            // Must be loaded before setUpRecycleView, because the adapter is built around this
            // list reference.
            mBlockedFolderList = CommonUtils.getBlockedFolderList(mContext);
            initViews();
            setUpRecycleView();
        }
    }

    private void initViews() {
        fabBtn = (FloatingActionButton) rootView.findViewById(R.id.fabBtn);
        txtTitle = (TextView) rootView.findViewById(R.id.blocked_txt_title);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_blocked);
        txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());

        fabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFabBtnClick();
            }
        });
    }

    // setting recyclerView with adapter, its data and other components
    private void setUpRecycleView() {
        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mAdapter = new BlockedFolderListAdapter(mContext, mBlockedFolderList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // RecyclerListView item click listener call
        mAdapter.setOnRecyclerViewItemClickListener(new BlockedFolderListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // Reads the item before removing it. Removing first would shift the list, so
                // position would point at the next folder and the wrong one would be unblocked.
                CommonUtils.removeFromBlockedList(mContext, mBlockedFolderList.get(position));
                mBlockedFolderList.remove(position);

                // Notifies only the removed row, so the remaining rows slide up without rebinding
                // the whole list.
                mAdapter.notifyItemRemoved(position);
            }
        });
    }

    private String gettingString(int id) {
        return mContext.getResources().getString(id);
    }

    public void onFabBtnClick() {
        // The host activity must be an ActSetting, otherwise this cast throws ClassCastException.
        ActSetting actSetting = (ActSetting) mContext;
        actSetting.switchContent(new FragNonBlockedFolder(), FragNonBlockedFolder.class.getSimpleName(), true);
    }

    /**
     * Needs setUpRecycleView to have run first, since mAdapter is null until then. The field is
     * replaced, and the click listener reads the field on each tap, so later removals index into
     * the new list.
     */
    public void reloadData() {
        mBlockedFolderList = CommonUtils.getBlockedFolderList(mContext);
        mAdapter.reloadAdapter(mBlockedFolderList);
    }
}
