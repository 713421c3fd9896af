/*
 * Backs a RecyclerView list of folders and audio files under a current directory, letting the user
 * step into folders, go up to parents, filter by name, open the player for a file or open a menu
 * for an entry. Navigation goes through updateDataSetAsync, which records the new root and
 * breadcrumbs and then runs NavigateTask off the main thread to load the listing and its songs;
 * the results are swapped in on the main thread. mBusy is raised while that task runs and blocks
 * further navigation and clicks. mFileSet is what is shown, originalData is the unfiltered listing
 * the filter reads, and mSongs holds the playable songs used for playback and menus.
 */
package musicplayer.music.player.mp3player.audioplayer.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActMediaPlayer;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.FolderLoader;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.SongDataLoader;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragFolderList;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PerformInsertTask;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.listener.MenuClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;

/**
 * File browser to view the directories / files on the SDCard
 *
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ItemHolder> implements Filterable {
    /**
     * Activity used for song lookups, colors, toasts, starting the player and reading preferences.
     */
    private Activity mContext;
    /**
     * Rows currently shown; replaced by each completed navigation and by each filter result, so it
     * may be a subset of originalData.
     */
    @NonNull
    public List<File> mFileSet;
    /**
     * Directory whose listing is shown; goUp and goUpAsync step to its parent, and its path is
     * saved to preferences after each async load.
     */
    private File mRoot;
    /**
     * Set in NavigateTask.onPreExecute and cleared in onPostExecute; while it is true, navigation
     * calls return early and row clicks are ignored.
     */
    private boolean mBusy = false;
    /**
     * Unfiltered listing of the current directory; ItemFilter always starts from this list, so
     * widening a query after narrowing it brings entries back.
     */
    private List<File> originalData = null;
    /**
     * Selected files, filled from outside this class; bound rows found here by File.equals get a
     * blue background, and getSongIds and getSelectedSongs expand it into songs.
     */
    public List<File> multiSelectList = new ArrayList<>();
    private ItemFilter mFilter = new ItemFilter();
    /**
     * Playable songs from the non-directory entries of the current listing, in listing order;
     * indexes from getFilePosition point into this list, not into mFileSet.
     */
    private ArrayList<AudioModel> mSongs;
    /**
     * Receives the ringtone action from a file's menu; it is called without a null check, so it
     * has to be set before that menu item can be chosen.
     */
    private OnRingtoneClickListener mRingtoneClickListener;

    private String TAG = FolderAdapter.class.getSimpleName();

    /**
     * Constructor - takes the starting directory as an argument
     *
     * @param context - Context object
     * @param root    - starting path
     */
    public FolderAdapter(Activity context, File root) {
        // mSongs starts empty so it is non-null even when updateDataSet returns without loading,
        // as it does for a root named "..", since mRoot is still null and goUp then returns false.
        this.mContext = context;
        mSongs = new ArrayList<>();
        updateDataSet(root);
    }

    /**
     * No root is recorded here, so goUp and goUpAsync return false until a folder is opened; songs
     * are resolved on the calling thread, and the same list object serves as both the shown and
     * the original data.
     */
    public FolderAdapter(Activity context, List<File> list) {
        this.mContext = context;
        mSongs = getSongsForFiles(list);
        mFileSet = list;
        originalData = list;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_folder_list, parent, false);

        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {

        File data = mFileSet.get(position);
        holder.txtTitle.setText(data.getName());

        if (data.isDirectory())
            holder.imgType.setImageResource(R.drawable.ic_folder);
        else
            holder.imgType.setImageResource(R.drawable.ic_audio_file);

        // The else branch clears a highlight left on a recycled holder by an earlier binding.
        if (multiSelectList.contains(data)) {
            holder.root.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorTransBlue));
        } else {
            holder.root.setBackground(null);
        }

    }

    @Override
    public int getItemCount() {
        return mFileSet.size();
    }

    /**
     * Update the dataset of the list
     *
     * @param newRoot - full path to new directory to list
     */
    @Deprecated
    public void updateDataSet(File newRoot) {
        Log.e("FolderList", "newRoot === " + newRoot.getAbsolutePath());

        // A synchronous load is skipped while an async load is running, so the two never overwrite
        // each other's results.
        if (mBusy) return;

        // A ".." entry is turned into a move to the parent of the current root instead of being
        // listed.
        if ("..".equals(newRoot.getName())) {
            goUp();
            return;
        }
        mRoot = newRoot;
        // Loads on the calling thread and does not call notifyDataSetChanged, so a caller other
        // than the constructor has to refresh the view.
        mFileSet = FolderLoader.getMediaFiles(newRoot, true);
        originalData = mFileSet;

        mSongs = getSongsForFiles(mFileSet);

    }

    /**
     * Goes to the parent directory
     *
     * @return true if we are not at the root directory, false otherwise
     */
    @Deprecated
    public boolean goUp() {
        // Returns true only when a readable parent exists and was loaded synchronously.
        if (mRoot != null && !mBusy) {
            final File pathFile = mRoot.getParentFile();

            if (pathFile != null && pathFile.canRead()) {
                updateDataSet(pathFile);

                return true;

            }
            return false;
        }
        return false;
    }

    public boolean goUpAsync() {
        if (mRoot != null && !mBusy) {
            final File pathFile = mRoot.getParentFile();

            // Unlike goUp, a parent with a blank name is refused; the filesystem root "/" has an
            // empty name, so going up from /storage returns false while going up from
            // /storage/emulated to /storage succeeds.
            if (pathFile != null && pathFile.canRead() && !pathFile.getName().trim().isEmpty()) {
                Log.e(FolderAdapter.class.getSimpleName(), "parent === " + pathFile.getName());
                // Returns whether a load was started; the new listing shows up later, when
                // NavigateTask finishes.
                return updateDataSetAsync(pathFile);
            }
            return false;
        }
        return false;
    }

    public boolean updateDataSetAsync(File path) {
        // Returning false lets the row click handler fall through when a load is already in
        // flight.
        if (mBusy) {
            return false;
        }

        // The ".." case always returns false, even when goUpAsync starts a load.
        if ("..".equals(path.getName())) {
            goUpAsync();
            return false;
        }

        // mRoot and the breadcrumbs change right away, so until the task finishes the breadcrumbs
        // show the target while the old rows stay visible.
        mRoot = path;
        FragFolderList.getInstance().setBreadcrumbs(mRoot.getAbsolutePath());
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        new NavigateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mRoot);

        return true;
    }

    /**
     * Loads a directory listing and its songs in doInBackground, then publishes both together on
     * the main thread.
     */
    private class NavigateTask extends AsyncTask<File, Void, List<File>> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order,
         * so the value is ready when it is read.
         */
        private ArrayList<AudioModel> songs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mBusy = true;
        }

        @Override
        protected List<File> doInBackground(File... params) {
            // The listing and the per-file song lookups both run here, off the main thread,
            // because each touches storage through FolderLoader or SongDataLoader.
            List<File> list = FolderLoader.getMediaFiles(params[0], true);
            songs = getSongsForFiles(list);
            return list;
        }

        @Override
        protected void onPostExecute(List<File> files) {
            super.onPostExecute(files);
            // The whole list is replaced, so a filter query that was active before navigating is
            // no longer applied.
            mFileSet = files;
            originalData = files;
            mSongs = songs;
            notifyDataSetChanged();
            // mBusy is cleared only after the new data is in place, so clicks can't index into a
            // listing that is being swapped.
            mBusy = false;

            // Remembers the folder just shown through PreferencesUtility.storeLastFolder.
            PreferencesUtility.getInstance(mContext).storeLastFolder(mRoot.getPath());
        }
    }

    /**
     * Resolves each non-directory entry to an AudioModel and keeps it only when its path is
     * non-null; the order follows the listing. The parameter hides the field of the same name.
     */
    private ArrayList<AudioModel> getSongsForFiles(List<File> mFileSet) {
        Log.e("getSongsForFiles", " ***getSongsForFiles*** ");
        ArrayList<AudioModel> songs = new ArrayList<>();
        Log.e("getSongsForFiles", "size --- " + mFileSet.size());
        for (File file : mFileSet) {
            if (file.isDirectory()) continue;
            Log.e("getSongsForFiles", "file --- " + file.getAbsolutePath());
            AudioModel audioModel = SongDataLoader.getSongFromPath(file.getAbsolutePath(), mContext);
            Log.e("getSongsForFiles", "audio model --- " + audioModel.getName());
            if (audioModel.getPath() != null) {
                songs.add(audioModel);
                Log.e("getSongsForFiles", " name === " + audioModel.getName());
                Log.e("getSongsForFiles", " path === " + audioModel.getPath());
            }
        }
        return songs;
    }

    /**
     * Walks the folder tree depth first and puts a subfolder's songs where that folder appears in
     * its parent's listing; it runs on the calling thread.
     */
    private ArrayList<AudioModel> getSongsAllFromDirectory(File file) {
        ArrayList<AudioModel> audioModels = new ArrayList<>();
        List<File> mFileSet = FolderLoader.getMediaFiles(file, true);

        Log.e(TAG, " ***getSongsAllFromDirectory*** ");

        for (File tempFile : mFileSet) {
            if (tempFile.isDirectory()) {
                audioModels.addAll(getSongsAllFromDirectory(tempFile));
                continue;
            }
            Log.e("getSongsForFiles", "file --- " + tempFile.getAbsolutePath());
            AudioModel audioModel = SongDataLoader.getSongFromPath(tempFile.getAbsolutePath(), mContext);
            Log.e("getSongsForFiles", "audio model --- " + audioModel.getName());
            if (audioModel.getPath() != null) {
                audioModels.add(audioModel);
                Log.e("getSongsForFiles", " name === " + audioModel.getName());
                Log.e("getSongsForFiles", " path === " + audioModel.getPath());
            }
        }
        return audioModels;
    }

    /**
     * Returns the one shared filter, so every caller feeds the same adapter state.
     */
    @Override
    public Filter getFilter() {
        if (mFilter == null)
            mFilter = new ItemFilter();
        return mFilter;
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtTitle, txtCount;
        private ImageView imgType, imgMenu;
        private RelativeLayout root;

        public ItemHolder(View itemView) {
            super(itemView);

            txtTitle = (TextView) itemView.findViewById(R.id.folder_list_txt_title);
            txtCount = (TextView) itemView.findViewById(R.id.folder_list_txt_count);
            imgType = (ImageView) itemView.findViewById(R.id.folder_list_img_type);
            imgMenu = (ImageView) itemView.findViewById(R.id.folder_list_img_menu);
            root = (RelativeLayout) itemView.findViewById(R.id.root_folder_list);
            itemView.setOnClickListener(this);
            txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            txtCount.setTypeface(MyAndroidApp.getInstance().getRegularFont());

            imgMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A holder that was just removed or not yet laid out has no position, and
                    // reading mFileSet with it would be out of range.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (mFileSet.get(getAdapterPosition()).isDirectory()) {
                        // The folder is captured before the delay, so the menu targets the row
                        // that was tapped even if the list changes during the 100 ms.
                        final File folder = mFileSet.get(getAdapterPosition());
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The folder's songs are gathered recursively on the main thread
                                // when the delayed runnable runs, and are passed to the menu.
                                CommonUtils.showFolderMenu(mContext, v,
                                        folder.getName(),
                                        folder.getAbsolutePath(),
                                        getSongsAllFromDirectory(folder));
                            }
                        }, 100);
                    } else {
                        // The file menu opens only when the current listing has playable songs;
                        // selectedFilePos is the index in mSongs whose id matches the tapped file,
                        // or 0 if none matches.
                        if (mSongs != null && mSongs.size() > 0) {
                            final int selectedFilePos = getFilePosition(mFileSet.get(getAdapterPosition()).getAbsolutePath(), mSongs);

                            CommonUtils.showFolderSongListMenu(mContext, v, selectedFilePos, mSongs,
                                    new MenuClickListener() {
                                        @Override
                                        public void onEditTagClicked() {

                                        }

                                        @Override
                                        public void onSetAdRingtoneClicked() {
                                            // The ringtone action uses the same mSongs index that
                                            // was found when the menu was opened.
                                            mRingtoneClickListener.onItemClicked(mSongs.get(selectedFilePos));
                                        }
                                    });
                        }
                    }
                }
            });

        }

        @Override
        public void onClick(View v) {
            if (mBusy || getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            // If updateDataSetAsync refuses a folder, because a load is running or the name is
            // "..", control falls through to the isFile test, which is false for a folder, so
            // nothing happens.
            final File clickedFile = mFileSet.get(getAdapterPosition());

            // Go deeper if the clicked item is a folder
            if (clickedFile.isDirectory()) {

                // Go down one level
                if (updateDataSetAsync(clickedFile)) return;
            }

            // User clicked on a file
            if (clickedFile.isFile()) {
                // clickedFile is captured now, and playback starts 100 ms later on the main
                // looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Log.e(FolderAdapter.class.getSimpleName(), "AdapterPosition === " + getAdapterPosition());
                        Log.e(FolderAdapter.class.getSimpleName(), "mSongs === " + mSongs.size());
                        Log.e(FolderAdapter.class.getSimpleName(), "mSongs === " + clickedFile.getAbsolutePath());

                        AudioModel song = SongDataLoader.getSongFromPath(clickedFile.getAbsolutePath(), mContext);
                        // A song with a null name is treated as not playable and only a toast is
                        // shown.
                        if (song.getName() == null) {
                            Toast.makeText(mContext, "Could not play the song", Toast.LENGTH_LONG).show();
                        } else {
                            if (mSongs != null && mSongs.size() > 0) {
                                // The whole song list of the current folder is handed over as the
                                // queue, with shuffle turned off, together with PerformInsertTask.
                                PreferencesUtility.getInstance(mContext).setShuffleState(false);
                                new PerformInsertTask(mSongs, mContext).execute();

                                Intent intent = new Intent(mContext, ActMediaPlayer.class);
                                // The start index is counted in mSongs, which leaves out folders:
                                // for the listing [Live, a.mp3, b.mp3], mSongs is [a, b], so
                                // tapping b.mp3 at row 2 gives index 1.
                                int selectedFilePos = getFilePosition(clickedFile.getAbsolutePath(), mSongs);
                                intent.putExtra("from", "playlist");
                                intent.putExtra("current_position", selectedFilePos);
                                intent.putExtra("song_list", mSongs);
                                mContext.startActivity(intent);

                                for (int i = 0; i < mSongs.size(); i++) {
                                    Log.e(FolderAdapter.class.getSimpleName(), i + " name === " + mSongs.get(i).getName());
                                    Log.e(FolderAdapter.class.getSimpleName(), i + " path === " + mSongs.get(i).getPath());
                                    Log.e(FolderAdapter.class.getSimpleName(), i + " artist === " + mSongs.get(i).getArtist());
                                }
                            } else {
                                Toast.makeText(mContext, "Either file is corrupted or not supported by the music player", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }, 100);


            }
        }
    }

    /**
     * performFiltering runs on a Filter worker thread and publishResults on the main thread, so
     * only publishResults touches mFileSet.
     */
    public class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Case-insensitive substring match on the file name, where the query "Rock" keeps
            // "Classic Rock" and "rockabilly"; an empty query copies every entry.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            final List<File> list = originalData;

            int count = list.size();
            final List<File> nlist = new ArrayList<>(count);

            if (filterString.length() > 0) {
                for (int i = 0; i < count; i++) {
                    File filterableString = list.get(i);
                    if (filterableString.getName().toLowerCase().contains(filterString)) {
                        nlist.add(list.get(i));
                    }

                }
            } else {
                for (int i = 0; i < count; i++) {
                    nlist.add(list.get(i));
                }
            }
            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the shown rows change; mSongs keeps the full listing, which is why
            // getFilePosition finds songs by id rather than by row.
            mFileSet = (List<File>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Looks the path up again and returns the first index whose id matches; it returns 0 when no
     * song matches, so playback then starts at the first song.
     */
    private int getFilePosition(String clickedFilePath, ArrayList<AudioModel> mSongs) {
        int currentPos = 0;
        AudioModel clickedSong = SongDataLoader.getSongFromPath(clickedFilePath, mContext);

        for (int i = 0; i < mSongs.size(); i++) {
            if (mSongs.get(i).getId() == clickedSong.getId()) {
                currentPos = i;
                break;
            }
        }
        return currentPos;
    }

    /**
     * Expands the selection into song ids in selection order; a selected folder adds only its
     * direct children, with no recursion and no extension check, keeping those whose lookup gives
     * a non-null path.
     */
    public long[] getSongIds() {
        Log.e(TAG, "multiSelectArrayList === " + multiSelectList.size());

        ArrayList<Long> longArrayList = new ArrayList<>();
        for (int j = 0; j < multiSelectList.size(); j++) {
            File file = multiSelectList.get(j);

            if (file.isDirectory()) {
                File[] songFile = file.listFiles();

                for (File tempFile : songFile) {
                    AudioModel audioModel = SongDataLoader.getSongFromPath(tempFile.getAbsolutePath(), mContext);
                    Log.e("getSongsForFiles", "audio model --- " + audioModel.getName());
                    if (audioModel.getPath() != null) {
                        longArrayList.add(audioModel.getId());
                        Log.e("getSongsForFiles", " name === " + audioModel.getName());
                        Log.e("getSongsForFiles", " path === " + audioModel.getPath());
                    }
                }
            } else {
                AudioModel audioModel = SongDataLoader.getSongFromPath(file.getAbsolutePath(), mContext);
                if (audioModel.getPath() != null) {
                    longArrayList.add(audioModel.getId());
                }
                Log.e("getSongsForFiles", " name === " + audioModel.getName());
            }
        }

        // Unboxes the collected ids into a primitive array of the same length and order.
        long[] songIds = new long[longArrayList.size()];
        for (int i = 0; i < longArrayList.size(); i++) {
            songIds[i] = longArrayList.get(i);
        }

        return songIds;
    }

    /**
     * Like getSongIds but returns AudioModels, and a folder's direct children must end in .mp3,
     * .m4a, .aac or .wav in any case, so "Track.MP3" is kept and "cover.jpg" is skipped.
     */
    public ArrayList<AudioModel> getSelectedSongs() {
        Log.e(TAG, "multiSelectArrayList === " + multiSelectList.size());

        ArrayList<AudioModel> audioModelsList = new ArrayList<>();
        for (int j = 0; j < multiSelectList.size(); j++) {
            File file = multiSelectList.get(j);

            if (file.isDirectory()) {
                File[] songFile = file.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file.getName().toLowerCase().endsWith(".mp3") ||
                                file.getName().toLowerCase().endsWith(".m4a") ||
                                file.getName().toLowerCase().endsWith(".aac") ||
                                file.getName().toLowerCase().endsWith(".wav");
                    }
                });

                Log.e("getSelectedSongs folder", "files ====  " + songFile.length);
                for (File tempFile : songFile) {
                    AudioModel audioModel = SongDataLoader.getSongFromPath(tempFile.getAbsolutePath(), mContext);
                    Log.e("getSelectedSongs folder", "audio model --- " + audioModel.getName());
                    if (audioModel.getPath() != null) {
                        audioModelsList.add(audioModel);
                    }
                }
            } else {
                AudioModel audioModel = SongDataLoader.getSongFromPath(file.getAbsolutePath(), mContext);
                if (audioModel.getPath() != null) {
                    audioModelsList.add(audioModel);
                }
                Log.e("getSelectedSongs file", " name === " + audioModel.getName());
            }
        }
        return audioModelsList;
    }

    public void setOnRingtoneClickListener(final OnRingtoneClickListener listener) {
        this.mRingtoneClickListener = listener;
    }

    /**
     * Implemented by the host to act on the song picked from the ringtone menu item.
     */
    public interface OnRingtoneClickListener {
        public void onItemClicked(AudioModel model);
    }

}
