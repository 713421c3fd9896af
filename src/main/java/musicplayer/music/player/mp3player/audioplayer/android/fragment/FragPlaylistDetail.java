/*
 * Shows the songs of one built-in or user playlist in a searchable list that can be reordered by
 * dragging, and handles each song's menu actions. onActivityCreated, once per fragment instance,
 * binds the views, loads the whole list for the position into mAudioModelArrayList, and gives the
 * adapter only the songs that reach the duration threshold. Drag moves and removals keep that
 * whole list and the adapter in step, and drag moves write the new order to MediaStore when
 * playlistId is positive. Tag editing and ringtone actions start dialogs, permission requests or a
 * settings screen, and their results come back through onActivityResult, with mDialog and
 * selectedRingtoneAudio carrying the state between launch and result. A static reference to the
 * last created instance lets other code call reloadSongList.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActMediaPlayer;
import musicplayer.music.player.mp3player.audioplayer.android.adapter.PlaylistSongListAdapter;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.constant.Constant;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.LastAddedLoader;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.PlaylistSongLoader;
import musicplayer.music.player.mp3player.audioplayer.android.helper.AppDialogHelper;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;
import musicplayer.music.player.mp3player.audioplayer.android.helper.NpaLinearLayoutManager;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PerformInsertTask;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.listener.MenuItemClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.SetTagDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;
import musicplayer.music.player.mp3player.audioplayer.android.service.MusicForeGroundService;
import musicplayer.music.player.mp3player.audioplayer.android.widget.DragSortRecycler;

/**
 * The host activity must be ActHome, because the back button and getService cast mContext to it.
 */
public class FragPlaylistDetail extends Fragment implements View.OnClickListener {

    /**
     * Set on every onCreateView, so getInstance returns the most recently created view's fragment,
     * or null before any view exists.
     */
    private static FragPlaylistDetail mInstance;
    private Context mContext;
    private View rootView;

    private TextView txtTitle;
    private ImageView imgBack, imgSearch;
    public Long playlistId;
    public String title;
    public int position;
    private RecyclerView mRecyclerView;
    private PlaylistSongListAdapter mAdapter;
    /**
     * Guards the one-time setup in onActivityCreated; since rootView is also kept, views bound
     * once stay valid when the fragment's view is created again.
     */
    private boolean mAlreadyLoaded;
    private LinearLayout layoutShuffleAll;
    private EditText edtSearch;
    /**
     * Set by getSongsFromList and never cleared; they choose which song menu is shown and how
     * removal works.
     */
    private boolean isDefaultPlaylist = false, isFavorite = false;

    /**
     * Remembers the song while the write-settings screen is open, so onActivityResult can set it
     * as ringtone on return.
     */
    private AudioModel selectedRingtoneAudio;
    /**
     * Non-null once a tag dialog has been opened; onActivityResult only applies a picked album-art
     * image when it is set.
     */
    private Dialog mDialog;
    private NpaLinearLayoutManager mLayoutManager;

    /**
     * Holds every song of the current list, including those under the duration threshold that the
     * adapter does not show.
     */
    private ArrayList<AudioModel> mAudioModelArrayList = new ArrayList<>();
    private ArrayList<AudioModel> mOriginalModelArrayList = new ArrayList<>();
    private String TAG = FragPlaylistDetail.class.getSimpleName();

    public FragPlaylistDetail() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the inflated view when the fragment's view is created again, so its existing
        // listeners and adapter are kept.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_playlist_detail, container, false);
        }
        mInstance = this;
        return rootView;
    }

    public static FragPlaylistDetail getInstance(){
        return mInstance;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onActivityCreated.
        outState.putLong("playlistId", playlistId);
        outState.putString("title", title);
        outState.putInt("position", position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Restored values replace the fields before loading, so a recreated fragment reopens the
        // same list with the same title.
        if (savedInstanceState != null) {
            playlistId = savedInstanceState.getLong("playlistId");
            title = savedInstanceState.getString("title");
            position = savedInstanceState.getInt("position");
        }
        super.onActivityCreated(savedInstanceState);
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            initViews();
            setHeaderTitle();
            getSongsFromList(position);
            setUpRecycleView();
        }
    }

    // Positions 0-3 are the built-in lists; anything else is a user playlist.
    private void getSongsFromList(int position) {
        switch (position) {
            case 0:
                isDefaultPlaylist = true;
                mAudioModelArrayList = LastAddedLoader.getLastAddedSongs(mContext);
                break;
            case 1:
                isDefaultPlaylist = true;
                mAudioModelArrayList = new DataBaseHelpers(mContext).getLastPlayedList(mContext);
                break;
            case 2:
                isDefaultPlaylist = true;
                mAudioModelArrayList = new DataBaseHelpers(mContext).getMostLastPlayedList(mContext);
                break;
            case 3:
                isFavorite = true;
                mAudioModelArrayList = CommonUtils.getFavoriteSongList(mContext);
                break;
            default:
                mAudioModelArrayList = PlaylistSongLoader.getSongsInPlaylist(mContext, playlistId);
                break;
        }
        // Assigns the same list object, not a copy.
        mOriginalModelArrayList = mAudioModelArrayList;
    }

    /**
     * Keeps a song only if its duration text is present and its parsed value is at least the
     * stored threshold. For example, with a threshold of 30000, a song whose text is "25000" is
     * dropped and one with "30000" is kept. A null duration is always dropped, and non-numeric
     * text makes Long.parseLong throw NumberFormatException.
     */
    private ArrayList<AudioModel> getFilteredSongs(ArrayList<AudioModel> audioModelArrayList) {
        ArrayList<AudioModel> filteredSongList = new ArrayList<>();
        long duration;
        for (AudioModel a : audioModelArrayList) {
            String durationText = a.getDuration();
            if (durationText != null) {
                duration = Long.parseLong(durationText);
                if (duration >= PreferencesUtility.getInstance(mContext).getDurationThreshold())
                    filteredSongList.add(a);
            }
        }
        return filteredSongList;
    }

    /**
     * Reloads the data for the saved position and gives the adapter the filtered result. It does
     * nothing until setUpRecycleView has created the adapter.
     */
    public void reloadSongList(){
        if (mAdapter!=null){
            getSongsFromList(position);
            mAdapter.reloadAdapter(getFilteredSongs(mAudioModelArrayList));
        }
    }

    private void initViews() {
        txtTitle = (TextView) rootView.findViewById(R.id.playlist_detail_txt_title);
        imgBack = (ImageView) rootView.findViewById(R.id.playlist_detail_img_back);
        imgSearch = (ImageView) rootView.findViewById(R.id.playlist_detail_img_search);
        edtSearch = (EditText) rootView.findViewById(R.id.playlist_detail_edt_search);
        layoutShuffleAll = (LinearLayout) rootView.findViewById(R.id.layoutShuffleAll);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.playlist_detail_recycler_view);
        setFonts();
        layoutShuffleAll.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        imgSearch.setOnClickListener(this);
        edtSearch.addTextChangedListener(textWatcher);
        // The search key only closes the keyboard, because filtering already runs on each text
        // change through textWatcher.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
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
            case R.id.playlist_detail_img_search:
                // Visibility changes at once, and the alpha animation then fades the field in from
                // 0.1 or out from 1.0 over 500 ms. The button background shows whether search is
                // open.
                if (edtSearch.getVisibility() == View.GONE) {
                    edtSearch.setVisibility(View.VISIBLE);
                    imgSearch.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorTransBlue));
                    AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
                    animation.setDuration(500);
                    edtSearch.startAnimation(animation);
                } else {
                    edtSearch.setVisibility(View.GONE);
                    imgSearch.setBackgroundColor(Color.TRANSPARENT);
                    AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration(500);
                    edtSearch.startAnimation(animation);
                }
                break;
            case R.id.playlist_detail_img_back:
                ((ActHome) mContext).onBackPressed();
                break;
            case R.id.layoutShuffleAll:
                // Shuffles the whole list, which also holds songs under the duration threshold.
                if (mAudioModelArrayList != null && mAudioModelArrayList.size() > 0) {
                    CommonUtils.playShuffleSongs(mContext, mAudioModelArrayList);
                } else {
                    Toast.makeText(mContext,
                            mContext.getResources().getString(R.string.no_songs_found), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private MusicForeGroundService getService() {
        return ((ActHome) mContext).getService();
    }

    private void setFonts() {
        txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());

    }

    private void setUpRecycleView() {
        // The adapter is built from the filtered songs, while mAudioModelArrayList keeps the whole
        // list.
        mLayoutManager = new NpaLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mAdapter = new PlaylistSongListAdapter(mContext, getFilteredSongs(mAudioModelArrayList));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Drags start only from the view with the reorder-handle id in each row.
        DragSortRecycler dragSortRecycler = new DragSortRecycler();
        dragSortRecycler.setViewHandleId(R.id.playlist_song_list_reorder);
        dragSortRecycler.setOnItemMovedListener(new DragSortRecycler.OnItemMovedListener() {
            @Override
            public void onItemMoved(int from, int to) {
                Log.d("playlist", "onItemMoved " + from + " to " + to);
                AudioModel movedSong = mAdapter.getSongAt(from);
                // the list hides short songs: move by the positions the two songs hold in the whole playlist
                int playlistFrom = 0, playlistTo = 0;
                // Compares by object identity, which works because getFilteredSongs passes the
                // list's own objects to the adapter; a song that is not found leaves its index at
                // 0. For example, whole [A,B,C] with B hidden shows [A,C]; dragging 0 to 1 gives
                // playlistFrom 0 (A) and playlistTo 2 (C).
                for (int i = 0; i < mAudioModelArrayList.size(); i++) {
                    if (mAudioModelArrayList.get(i) == movedSong) playlistFrom = i;
                    if (mAudioModelArrayList.get(i) == mAdapter.getSongAt(to)) playlistTo = i;
                }
                // The adapter song at to is read in the loop before this removal, so the target
                // index still refers to the song being dropped onto.
                mAdapter.removeSongAt(from);
                mAdapter.addSongTo(to, movedSong);
                mAdapter.notifyDataSetChanged();
                // Continuing the example, removing index 0 gives [B,C], and inserting A at 2 gives
                // [B,C,A], matching the shown order [C,A].
                mAudioModelArrayList.add(playlistTo, mAudioModelArrayList.remove(playlistFrom));
                // Only a positive id is written to MediaStore; for other ids the new order lives
                // only in memory until the next reload.
                if (playlistId > 0)
                    MediaStore.Audio.Playlists.Members.moveItem(mContext.getContentResolver(), playlistId, playlistFrom, playlistTo);
            }
        });
        mRecyclerView.addItemDecoration(dragSortRecycler);
        mRecyclerView.addOnItemTouchListener(dragSortRecycler);
        mRecyclerView.addOnScrollListener(dragSortRecycler.getScrollListener());

        mAdapter.setOnRecyclerViewItemClickListener(new PlaylistSongListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position,ArrayList<AudioModel> audioModelArrayList) {
                // The insert task is started, then the player opens with the clicked index and the
                // adapter's current list, which may be narrowed by search.
                new PerformInsertTask(audioModelArrayList, mContext).execute();
                Intent i = new Intent(mContext, ActMediaPlayer.class);
                i.putExtra("current_position",position);
                i.putExtra("song_list",audioModelArrayList);
                startActivity(i);
            }
        });
        mAdapter.setOnRecyclerViewMenuItemClickListener(new PlaylistSongListAdapter.OnRecyclerViewMenuClickListener() {
            @Override
            public void onItemClicked(final int position, View menuView, final AudioModel audioModel) {
                final long audioId = audioModel.getId();
                // Built-in lists use their own menu, whose remove action does nothing here;
                // favorites count as a non-default list and use the playlist menu.
                if (isDefaultPlaylist) {
                    CommonUtils.showDefaultPlaylistSongsMenu(mContext, menuView, audioModel, new MenuItemClickListener() {
                        @Override
                        public void onRemoveFromListClicked() {
                        }

                        @Override
                        public void onEditTagClicked() {
                            openEditTagDialog(position);
                        }

                        @Override
                        public void onSetRingtoneClicked() {
                            selectedRingtoneAudio = audioModel;
                            setRingtone(audioModel);
                        }
                    });
                } else {
                    CommonUtils.showPlaylistSongsMenu(mContext, menuView, audioModel, new MenuItemClickListener() {
                        @Override
                        public void onRemoveFromListClicked() {
                            // Favorites are removed from the favorite store; other playlists
                            // delete the track by playlistId and the song id.
                            if (isFavorite) {
                                CommonUtils.removeFromFavoriteList(mContext, audioModel.getId());
                                CommonUtils.showSnackBarWithoutView(mContext.getResources().getString(R.string.remove_from_favorite_list), mContext);
                            } else
                                CommonUtils.deletePlaylistTrack(mContext, playlistId, audioId);
                            // Reloads from the source so that both the whole list and the adapter
                            // drop the removed song.
                            reloadSongList();
                        }

                        @Override
                        public void onEditTagClicked() {
                            openEditTagDialog(position);
                        }

                        @Override
                        public void onSetRingtoneClicked() {
                            selectedRingtoneAudio = audioModel;
                            setRingtone(audioModel);
                        }
                    });
                }
            }
        });

    }

    private void openEditTagDialog(int position) {
        if (mDialog != null)
            mDialog = null;
        // A fresh dialog is made on each open and kept in mDialog, so a later gallery result knows
        // a tag dialog is waiting for album art.
        mDialog = new Dialog(mContext, R.style.CustomDialogTheme);
        // The song comes from the adapter by its shown position, so it is the row the menu was
        // opened on, even while a search filter is active.
        AppDialogHelper.showSetTagsDialog(mContext, position, mDialog, mAdapter.getSongByPosition(position), new SetTagDialogBtnClickListener() {
            @Override
            public void onItemClick(int position, long albumId, String filepath) {

            }

            @Override
            public void onAlbumArtClick() {
                checkPermission();
            }
        });
    }

    private void setHeaderTitle() {
        txtTitle.setText(title);
    }

    private void checkPermission() {
        // Asks for read and write storage if either is denied; only with both granted does it go
        // straight to the gallery.
        if ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
                || (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)) {
            // The runtime request exists only from Android M up; below that nothing is opened when
            // a permission is denied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                FragPlaylistDetail.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, Constant.MY_READ_WRITE_REQUEST_CODE);
        } else
            choosePhotoFromGallery();
    }

    public void choosePhotoFromGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Started from the host activity with GALLERY_REQUEST_CODE, the code that the gallery
        // branch of onActivityResult checks.
        getActivity().startActivityForResult(photoPickerIntent, Constant.GALLERY_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs before the cancel check, so the ringtone is retried whatever result code the
        // settings screen returns, as long as write access is now granted.
        if (requestCode == Constant.RINGTONE_REQUEST_CODE) {
            if (selectedRingtoneAudio != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(mContext)) {
                        CommonUtils.setAsRingtone(mContext, selectedRingtoneAudio.getId());
                    } else {
                        Toast.makeText(mContext, "Please allow modify setting to set ringtone", Toast.LENGTH_LONG).show();
                    }
                } else
                    CommonUtils.setAsRingtone(mContext, selectedRingtoneAudio.getId());
            }
        }
        if (resultCode == Activity.RESULT_CANCELED)
            return;

        if (requestCode == Constant.GALLERY_REQUEST_CODE && data != null) {
            Uri photoUri = data.getData();
            // The picked content URI is turned into a file path by CommonUtils.getPath before it
            // is logged and used.
            File selectedFilePath = new File(CommonUtils.getPath(photoUri, mContext));
            Log.e(TAG, "Current Path ====== " + selectedFilePath.getAbsolutePath());
            if (mDialog != null) {
                // The picked file is put in AppDialogHelper's static field for the open tag
                // dialog, and shown in its album-art view if that view exists.
                AppDialogHelper.fileAlbumArt = new File(CommonUtils.getPath(photoUri, mContext));
                if (AppDialogHelper.imgAlbumArt != null) {
                    String filePathAlbum = AppDialogHelper.fileAlbumArt.getAbsolutePath();
                    CommonUtils.loadImageWithGlide(AppDialogHelper.imgAlbumArt, filePathAlbum, mContext);
                }
            }
        }
    }

    private void setRingtone(final AudioModel audioModel) {
        // From Android M, writing system settings needs special access; without it the app's
        // settings page is opened, and onActivityResult finishes the job.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(mContext)) {
                CommonUtils.setAsRingtone(mContext, audioModel.getId());
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                // Requested from this fragment with RINGTONE_REQUEST_CODE, so this fragment's
                // onActivityResult gets the result.
                startActivityForResult(intent, Constant.RINGTONE_REQUEST_CODE);
            }
        } else {
            CommonUtils.setAsRingtone(mContext, audioModel.getId());
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String searchKeyword = charSequence.toString();
            Log.e(TAG, "searchKeyword === " + searchKeyword);
            // Text can change before setUpRecycleView creates the adapter, since the watcher is
            // attached earlier in initViews.
            if (mAdapter == null)
                return;
            // Each keystroke re-filters the adapter's shown songs; mAudioModelArrayList is left as
            // it is.
            mAdapter.getFilter().filter(searchKeyword);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

}
