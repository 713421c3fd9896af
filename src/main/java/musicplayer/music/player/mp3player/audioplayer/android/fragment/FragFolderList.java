/*
 * Lets the user browse folders on device storage and act on the audio files in them. A
 * FolderAdapter starts at the last folder saved in PreferencesUtility, and it is told to load
 * another directory by the storage picker, the breadcrumb row and delete reloads. Multi-select
 * state lives here in isMultiSelect and multiSelectList and is handed to the adapter on each
 * refresh. BottomToolbar callbacks drive the queue, playlist and delete actions, and each ends by
 * clearing the selection. Setting a ringtone on Android M and later may go through the system
 * write-settings screen and finish in onActivityResult.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.adapter.FolderAdapter;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.constant.Constant;
import musicplayer.music.player.mp3player.audioplayer.android.helper.AppDialogHelper;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.NpaLinearLayoutManager;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.helper.RecyclerTouchListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.AddToPlaylistDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.AlertDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.CreatePlaylistDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.RecyclerItemClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.Storage;
import musicplayer.music.player.mp3player.audioplayer.android.toolbar.BottomToolbar;
import musicplayer.music.player.mp3player.audioplayer.android.toolbar.BottomToolbarListener;

public class FragFolderList extends Fragment implements BottomToolbarListener {

    private LinearLayout parent;
    private TextView txtDirectory, txtStorage;
    private RecyclerView mRecyclerView;
    private NpaLinearLayoutManager mLayoutManager;
    private View rootView;
    /**
     * Set on every onCreateView, so getInstance returns the most recently created view owner, or
     * null before any view exists.
     */
    private static FragFolderList mInstance;
    private BottomToolbar bottomToolbar;
    /**
     * rootView is kept across view recreation, so this flag makes the view lookup, adapter and
     * toolbar setup run once per fragment object.
     */
    private boolean mAlreadyLoaded;
    private FolderAdapter mAdapter;
    private Context mContext;
    /**
     * Replaced with a new list, never cleared, when multi-select starts or stops; refreshAdapter
     * then gives the adapter the same reference this field holds.
     */
    private ArrayList<File> multiSelectList = new ArrayList<>();
    private boolean isMultiSelect = false;
    private String TAG = FragFolderList.class.getSimpleName();
    private String[] listItems;
    private TextView mBreadcrumbsView;
    private LinearLayout linearBreadcrumb;

    /**
     * Each breadcrumb's tag holds the cumulative path built in setBreadcrumbs, so a tap loads that
     * ancestor folder into the adapter.
     */
    private View.OnClickListener onBreadCrumbClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String path = (String) view.getTag();
            Log.e(TAG, "path ---> " + path);
            if (mAdapter != null) {
                mAdapter.updateDataSetAsync(new File(path));
            }
        }
    };
    /**
     * Kept so onActivityResult can set the ringtone after the user returns from the write-settings
     * screen.
     */
    private AudioModel selectedRingtoneAudio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only once; later calls return the same view, so the views found in initViews
        // stay attached to what is shown.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_folder_list, container, false);
        }
        mInstance = this;
        return rootView;
    }

    public static FragFolderList getInstance() {
        return mInstance;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: initViews finds mRecyclerView and the breadcrumb views that
        // setUpRecycleView and setBreadcrumbs then use.
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            initViews();
            setUpBottomToolbar();
            setUpRecycleView();
            setBackgroundColor();
            setBreadcrumbs(PreferencesUtility.getInstance(mContext).getLastFolder());
        }
        // Runs on every activity creation, not just the first load, so shuffle is always switched
        // off when this screen is set up.
        if (PreferencesUtility.getInstance(mContext).isShuffleEnabled()) {

            PreferencesUtility.getInstance(mContext).setShuffleState(false);
        }
    }

    public void setBackgroundColor() {
        parent.setBackgroundColor(CommonUtils.getOverlayColor(mContext));
    }

    private void initViews() {
        parent = rootView.findViewById(R.id.parent_folder_list);
        txtDirectory = rootView.findViewById(R.id.txt_directory);
        txtStorage = rootView.findViewById(R.id.txtStorage);
        mBreadcrumbsView = rootView.findViewById(R.id.breadcrumbs_view);
        linearBreadcrumb = rootView.findViewById(R.id.linearBreadcrumb);
        mRecyclerView = rootView.findViewById(R.id.recycler_folder_list);
        setFonts();
        txtStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The volume list is rebuilt on each tap, so the dialog reflects what is mounted
                // now; listItems is indexed the same way as files.
                final List<Storage> files = populateList();
                listItems = new String[files.size()];
                for (int i = 0; i < files.size(); i++)
                    listItems[i] = files.get(i).getDisplayName();

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Storage");
                builder.setItems(listItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An unreadable volume only shows a toast, and the adapter keeps its
                        // current folder.
                        if (files.get(which).getFile().canRead()) {
                            mAdapter.updateDataSetAsync(files.get(which).getFile());
                        } else {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_not_readable), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                builder.create().show();
            }
        });
    }

    private void setUpBottomToolbar() {
        bottomToolbar = rootView.findViewById(R.id.bottom_toolbar);
        bottomToolbar.setUpToolbar(rootView, mContext, this, "Folder");

    }

    private void setFonts() {
        txtDirectory.setTypeface(MyAndroidApp.getInstance().getRegularFont());
    }

    private void setUpRecycleView() {
        mLayoutManager = new NpaLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The adapter's first folder is the last folder stored in preferences, the same path
            // later used to build the breadcrumbs.
            mAdapter = new FolderAdapter(activity, new File(PreferencesUtility.getInstance(activity).getLastFolder()));
        }
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnRingtoneClickListener(new FolderAdapter.OnRingtoneClickListener() {
            @Override
            public void onItemClicked(AudioModel audio) {
                selectedRingtoneAudio = audio;
                setRingtone(audio);
            }
        });
        // Taps toggle a row only while multi-select mode is on; otherwise the touch listener
        // ignores them here.
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, mRecyclerView, new RecyclerItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (isMultiSelect) {
                    multiSelect(position);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                if (!isMultiSelect) {
                }
            }
        }));
    }

    /**
     * The first entry is always "Internal Storage" for Environment.getExternalStorageDirectory.
     * Every child of /storage is added after it except self, knox-emulated, emulated, sdcard0 and
     * container. For example, /storage holding emulated, self and one card folder yields two
     * entries. If listFiles returns null, only the internal entry is returned.
     */
    private List<Storage> populateList() {

        List<Storage> list = new ArrayList<>();

        File[] files = new File("/storage").listFiles();

        list.add(new Storage("Internal Storage", Environment.getExternalStorageDirectory()));

        if (files == null) {
            return list;
        }

        for (File file : files) {
            if (!file.getName().equals("self") && !file.getName().equals("knox-emulated") && !file.getName().equals("emulated") && !file.getName().equals("sdcard0") && !file.getName().equals("container")) {
                list.add(new Storage(file.getName(), file));
            }
        }
        return list;
    }

    @Override
    public void onClickSearch() {

    }

    @Override
    public void onClickSettings() {

    }

    @Override
    public void onClickOptions() {

    }

    /**
     * The snackbar appears on every tap, but the list is reset only when entering the mode, so
     * repeated taps keep the current selection.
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
    public void onClickSort() {

    }

    @Override
    public void onClickShuffle() {

    }

    @Override
    public void onSearchTextChange(final String finalKeyword) {

        // The filter is posted to the UI thread, and a null adapter makes the search a no-op.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stuff that updates the UI
                Log.e(TAG, "searchKeyword === " + finalKeyword);
                if (mAdapter == null) {
                    return;
                }
                mAdapter.getFilter().filter(finalKeyword);
            }
        });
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
        // Plays the adapter's selected songs as a queue, then leaves multi-select and hides its
        // toolbar; nothing happens without an adapter.
        if (mAdapter != null) {
            CommonUtils.playQueue(mContext, mAdapter.getSelectedSongs());
            stopMultiSelect();
            bottomToolbar.hideMultiSelectToolbar();
        }
    }

    @Override
    public void onClickDelete() {
        // The ids are read when delete is tapped, and the dialog's OK handler uses this same
        // array.
        final long[] songs = mAdapter.getSongIds();
        AppDialogHelper.showAlertDialog(mContext, songs, new AlertDialogBtnClickListener() {
            @Override
            public void onOkBtnClick() {
                // Only a successful delete reloads the last folder and refreshes the albums,
                // artists, genres and songs tabs whose instances exist.
                if (CommonUtils.deleteTracks(mContext, songs)) {
                    mAdapter.updateDataSetAsync(new File(PreferencesUtility.getInstance(getActivity()).getLastFolder()));
                    stopMultiSelect();
                    if (FragAlbumsList.getInstance() != null) {
                        FragAlbumsList.getInstance().reloadAdapter();
                    }
                    if (FragArtistList.getInstance() != null) {
                        FragArtistList.getInstance().reloadAdapter();
                    }
                    if (FragGenresList.getInstance() != null) {
                        FragGenresList.getInstance().reloadAdapter();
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
     * Reloads the folder stored in preferences, not necessarily the one currently shown.
     */
    public void reloadFolderTab() {
        mAdapter.updateDataSetAsync(new File(PreferencesUtility.getInstance(getActivity()).getLastFolder()));
    }

    /**
     * Returns the result of the adapter's goUpAsync, or false when there is no adapter so the
     * caller handles back itself.
     */
    public boolean onBackPressed() {
        if (mAdapter != null) {
            return mAdapter.goUpAsync();
        }
        Log.e(TAG, "i'm here");
        return false;
    }

    /**
     * Position indexes the adapter's mFileSet: a file already in the list is removed, otherwise it
     * is added, and then every row is redrawn.
     */
    public void multiSelect(int position) {
        if (multiSelectList.contains(mAdapter.mFileSet.get(position)))
            multiSelectList.remove(mAdapter.mFileSet.get(position));
        else
            multiSelectList.add(mAdapter.mFileSet.get(position));
        if (multiSelectList.size() > 0) {
            Log.e(TAG, "position === " + position);
        }
        refreshAdapter();
    }

    /**
     * Assigns the shared list rather than a copy, so the adapter sees exactly the selection held
     * here.
     */
    public void refreshAdapter() {
        mAdapter.multiSelectList = multiSelectList;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A fresh empty list is pushed to the adapter, which drops every selection highlight on
     * redraw.
     */
    private void stopMultiSelect() {
        isMultiSelect = false;
        multiSelectList = new ArrayList<>();
        refreshAdapter();
    }

    /**
     * Dialog position 0 plays the selection as a queue, 1 opens the create-playlist dialog, and
     * any other position adds the selected ids to the playlist whose id is passed.
     */
    private void openAddToPlaylistDialog() {
        AppDialogHelper.showAddToPlaylistDialog(mContext, new AddToPlaylistDialogBtnClickListener() {
            @Override
            public void onItemClick(int position, long id, String name) {
                Log.e(TAG, "position === " + position + " id === " + id + " name === " + name);
                if (position == 0) {
                    Log.e(TAG, "=== Comming Soon ===");
                    onClickPlayQueue();
                } else if (position == 1) {
                    openCreatePlaylistDialog();
                } else {
                    long[] songIds = mAdapter.getSongIds();
                    CommonUtils.addToPlaylist(mContext, songIds, id);
                    stopMultiSelect();
                    bottomToolbar.hideMultiSelectToolbar();
                }
            }
        });
    }


    /**
     * createPlaylist returning -1 means failure and shows a toast. With no selected songs, the new
     * playlist is only announced. Either way the selection is cleared and the playlist tab reloads
     * if it exists.
     */
    private void openCreatePlaylistDialog() {
        AppDialogHelper.showCreatePlaylistDialog(mContext, new CreatePlaylistDialogBtnClickListener() {
            @Override
            public void onOkBtnClick(String playlistName) {
                long[] songIds = mAdapter.getSongIds();
                long playlistId = CommonUtils.createPlaylist(getActivity(), playlistName);
                if (playlistId != -1) {
                    if (songIds == null || songIds.length == 0) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.playlist_created), Toast.LENGTH_SHORT).show();
                    } else {
                        CommonUtils.addToPlaylist(mContext, songIds, playlistId);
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
     * Fills two views: the full path as text with slashes turned into separators, and one
     * clickable TextView per path segment. For "/storage/emulated/0" the split gives "", storage,
     * emulated and 0. The crumbs read "", "storage   >   ", "emulated   >   " and "0", tagged "/",
     * "/storage/", "/storage/emulated/" and "/storage/emulated/0".
     */
    public void setBreadcrumbs(String path) {
        String pathWithSeperator = path.replace("/", "   >   ");
        mBreadcrumbsView.setText(pathWithSeperator);
        // Old crumbs are removed first, so repeated calls never stack rows.
        linearBreadcrumb.removeAllViews();
        String[] breadcrumbArray = path.split("/");
        StringBuilder path1 = new StringBuilder();
        String seprator;
        for (int i = 0; i < breadcrumbArray.length; i++) {
            // The first and last segments get no trailing separator; every middle segment gets
            // one.
            if (i == breadcrumbArray.length - 1 || i == 0) {
                seprator = breadcrumbArray[i];
            } else {
                seprator = breadcrumbArray[i] + "   >   ";
            }

            // Every segment except the last adds a slash, so each tag is an absolute prefix of the
            // path.
            if (i == breadcrumbArray.length - 1) {
                path1.append(breadcrumbArray[i]);
            } else {
                path1.append(breadcrumbArray[i]);
                path1.append("/");
            }
            TextView textView = new TextView(mContext);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
            textView.setText(seprator);
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
            textView.setTag(path1.toString());
            textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_ripple));
            textView.setOnClickListener(onBreadCrumbClickListener);
            textView.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            linearBreadcrumb.addView(textView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only for the ringtone request and only when an audio was chosen. On M and later,
        // permission is checked again because the user may have left the settings screen without
        // granting it.
        if (requestCode == Constant.RINGTONE_REQUEST_CODE && selectedRingtoneAudio != null) {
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

    /**
     * Below Android M the ringtone is set directly. On M and later, WRITE_SETTINGS must be
     * granted, checked with canWrite. Without it, the system settings screen for this package
     * opens, and onActivityResult completes the work using selectedRingtoneAudio.
     */
    private void setRingtone(AudioModel audio) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(mContext)) {
                CommonUtils.setAsRingtone(mContext, audio.getId());
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                startActivityForResult(intent, Constant.RINGTONE_REQUEST_CODE);
            }
        } else {
            CommonUtils.setAsRingtone(mContext, audio.getId());
        }
    }
}
