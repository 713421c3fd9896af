/*
 * Shows a playlist's songs as RecyclerView rows and narrows them with a case-insensitive search on
 * song name. Two references carry the data: originalData is the full list and mDataModelArrayList
 * holds the rows on screen. The constructor and reloadAdapter point both at the same list, and
 * ItemFilter reads originalData and publishes a new list into mDataModelArrayList. Every position
 * given to listeners or to the get, remove and add methods indexes the shown list. removeSongAt
 * and addSongTo also edit the full list whenever the two references differ, so a later search
 * still sees the change.
 */
package musicplayer.music.player.mp3player.audioplayer.android.adapter;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;

public class PlaylistSongListAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * The full, unfiltered list. Every search reads it, so a new query is applied to all songs
     * rather than to the previous result.
     */
    private ArrayList<AudioModel> originalData = null;
    private ItemFilter mFilter = new ItemFilter();
    private String TAG = PlaylistSongListAdapter.class.getSimpleName();
    /**
     * The rows on screen. This is the same object as originalData until a filter publishes; after
     * that it is a fresh list, even for an empty query.
     */
    public ArrayList<AudioModel> mDataModelArrayList;
    private Context mContext;
    private OnRecyclerViewItemClickListener mListener;
    private OnRecyclerViewMenuClickListener mMenuListener;

    public PlaylistSongListAdapter(Context context, ArrayList<AudioModel> mDataArrayList) {
        mContext = context;
        mDataModelArrayList = mDataArrayList;
        this.originalData = mDataModelArrayList;
    }

    /**
     * Points both references at the given list, which drops any search result on screen, then
     * redraws every row.
     */
    public void reloadAdapter(ArrayList<AudioModel> mDataArrayList) {
        mDataModelArrayList = mDataArrayList;
        this.originalData = mDataModelArrayList;
        notifyDataSetChanged();
        Log.e(TAG, "=== reload songs===");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_playlist_song_list, parent, false);
        return new SongsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SongsViewHolder) {
            ((SongsViewHolder) holder).bind(mDataModelArrayList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mDataModelArrayList.size();
    }

    @Override
    public Filter getFilter() {
        // The field is already set when the adapter is built, so this keeps returning that same
        // instance.
        if (mFilter == null) {
            mFilter = new ItemFilter();
        }
        return mFilter;
    }

    /**
     * Reads from the shown list, so while a search is active the position counts filtered rows.
     * getSongAt does the same without logging.
     */
    public AudioModel getSongByPosition(int position) {
        Log.e(TAG, "position === " + position);
        return mDataModelArrayList.get(position);
    }

    private class SongsViewHolder extends RecyclerView.ViewHolder {

        private TextView txtTitle, txtArtist, txtSongDuration;
        private ImageView imgMenu;
        private RelativeLayout root;

        SongsViewHolder(View view) {
            super(view);

            // views
            txtTitle = (TextView) view.findViewById(R.id.playlist_song_list_txt_name);
            txtArtist = (TextView) view.findViewById(R.id.playlist_song_list_txt_artist);
            txtSongDuration = (TextView) view.findViewById(R.id.playlist_song_list_txt_duration);
            txtArtist = (TextView) view.findViewById(R.id.playlist_song_list_txt_artist);
            imgMenu = (ImageView) view.findViewById(R.id.playlist_song_list_img_menu);
            root = (RelativeLayout) view.findViewById(R.id.root_playlist_song_list);

            // set fonts
            txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            txtArtist.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            txtSongDuration.setTypeface(MyAndroidApp.getInstance().getRegularFont());

            // click listeners
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder that is not bound to a current row, for example while a data change
                    // is being laid out, reports NO_POSITION. The tap is then ignored instead of
                    // indexing the list with -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    CommonUtils.hideKeyboard(mContext);
                    // Passes the shown list, so during a search the position and the list both
                    // describe the filtered rows.
                    mListener.onItemClicked(getAdapterPosition(), mDataModelArrayList);
                }
            });

            imgMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    CommonUtils.hideKeyboard(mContext);
                    // The menu listener receives the tapped icon view together with the song at
                    // the shown position.
                    mMenuListener.onItemClicked(getAdapterPosition(), v, mDataModelArrayList.get(getAdapterPosition()));
                }
            });
        }

        private void bind(AudioModel model) {
            // view data
            txtTitle.setText(model.getName());
            txtArtist.setText(model.getArtist());
            // The duration is stored as a string of milliseconds. It is parsed to a long and
            // turned into display text by CommonUtils.milliSecondsToTimer.
            txtSongDuration.setText(String.format("%s", CommonUtils.milliSecondsToTimer(Long.parseLong(model.getDuration()))));
        }
    }

    /**
     * Android's Filter calls performFiltering on a worker thread and publishResults on the UI
     * thread, so the list swap and notifyDataSetChanged run where RecyclerView expects them.
     */
    public class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Lower-casing both the query and each name makes the match case-insensitive. For
            // example, query "LO" becomes "lo" and matches the name "Hello" because
            // "hello".contains("lo").
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<AudioModel> list = originalData;

            int count = list.size();
            // Sized to the full count, which is the most matches possible. A new list is built on
            // each run, so filtering never alters originalData.
            final ArrayList<AudioModel> nlist = new ArrayList<AudioModel>(count);

            String filterableString;

            if (filterString.length() > 0) {

                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i).getName().toLowerCase();
                    if (filterableString.contains(filterString)) {
                        nlist.add(list.get(i));
                    }
                }
            } else {
                // An empty query copies every song, still into a new list.
                for (int i = 0; i < count; i++) {
                    nlist.add(list.get(i));
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps only the shown list; originalData stays the full list for the next query.
            mDataModelArrayList = (ArrayList<AudioModel>) results.values;
            notifyDataSetChanged();
        }

    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        mListener = listener;
    }

    public void setOnRecyclerViewMenuItemClickListener(OnRecyclerViewMenuClickListener listener) {
        mMenuListener = listener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int position, ArrayList<AudioModel> mDataModelArrayList);
    }

    public interface OnRecyclerViewMenuClickListener {
        void onItemClicked(int position, View v, AudioModel model);
    }

    // positions are the shown rows'; a search shows a part of the list, which keeps the same order
    public void removeSongAt(int position) {
        AudioModel model = mDataModelArrayList.remove(position);
        // If both references are the same object, no search has run since the last reload and one
        // removal covers both. Otherwise the song is also removed from the full list by
        // List.remove(Object), which drops the first element equal to it. No change notification
        // is sent here.
        if (mDataModelArrayList != originalData)
            originalData.remove(model);
    }

    public void addSongTo(int position, AudioModel model) {
        // Inserts into the full list just before the song now shown at position, or at its end
        // when position equals the shown size. Example: full [A,B,C,D] and shown [B,D];
        // addSongTo(1, X) finds D at index 3, giving full [A,B,C,X,D] and shown [B,X,D]. This step
        // runs before the shown list changes, because afterwards get(position) would return X,
        // which the full list does not hold. No change notification is sent.
        if (mDataModelArrayList != originalData)
            originalData.add(position < mDataModelArrayList.size() ? originalData.indexOf(mDataModelArrayList.get(position)) : originalData.size(), model);
        mDataModelArrayList.add(position, model);
    }

    public AudioModel getSongAt(int position) {
        return mDataModelArrayList.get(position);
    }
}
