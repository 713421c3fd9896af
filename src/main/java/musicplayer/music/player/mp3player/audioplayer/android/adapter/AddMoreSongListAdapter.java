/*
 * Backs a checkable, searchable song list in a RecyclerView. The adapter keeps two lists:
 * originalData holds the full list given to the constructor or to reloadAdapter, and
 * mDataModelArrayList holds the rows on screen, which ItemFilter replaces with a filtered copy.
 * Ticking a checkbox flips the checked flag on the AudioModel itself. The filtered list holds the
 * same objects as originalData, so getSongIds also sees ticks made while a search was active. Row
 * taps go to the registered listener along with the list currently shown.
 */
package musicplayer.music.player.mp3player.audioplayer.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;

public class AddMoreSongListAdapter extends RecyclerView.Adapter implements Filterable {
    private ItemFilter mFilter;
    private Context mContext;
    /**
     * Rows on screen. At first this is the same list as originalData, and each filter pass
     * replaces it with a new list. Adapter positions index into this list, not into originalData.
     */
    public ArrayList<AudioModel> mDataModelArrayList;
    private OnRecyclerViewItemClickListener mListener;
    /**
     * Unfiltered source list that each filter pass searches and getSongIds scans. Only the
     * constructor and reloadAdapter assign it.
     */
    private ArrayList<AudioModel> originalData = null;
    private String TAG = AddMoreSongListAdapter.class.getSimpleName();

    public AddMoreSongListAdapter(Context mContext, ArrayList<AudioModel> mDataModelArrayList) {
        this.mFilter = new ItemFilter();
        this.originalData = null;
        this.TAG = AddMoreSongListAdapter.class.getSimpleName();
        this.mContext = mContext;
        this.mDataModelArrayList = mDataModelArrayList;
        this.originalData = mDataModelArrayList;
    }

    /**
     * Points both the shown list and the unfiltered list at the new data, so any active filter
     * result is dropped, then redraws every row.
     */
    public void reloadAdapter(ArrayList<AudioModel> mDataModelArrayList) {
        this.mDataModelArrayList = mDataModelArrayList;
        this.originalData = mDataModelArrayList;
        notifyDataSetChanged();
        Log.e(this.TAG, "=== reload songs===");
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_more_song_list, parent, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SongsViewHolder) {
            ((SongsViewHolder) holder).bind(this.mDataModelArrayList.get(position));
        }
    }

    public int getItemCount() {
        return this.mDataModelArrayList.size();
    }

    public Filter getFilter() {
        if (this.mFilter == null) {
            this.mFilter = new ItemFilter();
        }
        return this.mFilter;
    }

    /**
     * The position refers to the shown, possibly filtered list, and an index outside it throws
     * from ArrayList.get.
     */
    public AudioModel getSongByPosition(int position) {
        Log.e(this.TAG, "position === " + position);
        return this.mDataModelArrayList.get(position);
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Collects checked ids from originalData rather than the shown list, so songs ticked and then
     * hidden by a search are still returned. It first gathers boxed ids in list order, then copies
     * them into a primitive array of exactly that size. With nothing checked the result is an
     * empty array. Example: three songs with the first and third checked yield a two-element array
     * holding their ids in that order.
     */
    public long[] getSongIds() {
        Log.e(this.TAG, "multiSelectArrayList === " + this.originalData.size());
        int i;
        ArrayList<Long> selectedSongIds = new ArrayList();
        for (i = 0; i < this.originalData.size(); i++) {
            AudioModel audioModel = this.originalData.get(i);
            if (audioModel.isChecked()) {
                selectedSongIds.add(Long.valueOf(audioModel.getId()));
                Log.e(this.TAG, "select id === " + this.originalData.get(i).getId());
                Log.e(this.TAG, "select name === " + this.originalData.get(i).getName());
            }
        }
        long[] songIds = new long[selectedSongIds.size()];
        i = 0;
        Iterator it = selectedSongIds.iterator();
        while (it.hasNext()) {
            songIds[i] = ((Long) it.next()).longValue();
            i++;
        }
        return songIds;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int i, ArrayList<AudioModel> arrayList);
    }

    public interface OnRecyclerViewMenuItemClickListener {
        void onItemClicked(View view, int i, ArrayList<AudioModel> arrayList);
    }

    private class SongsViewHolder extends RecyclerView.ViewHolder {
        private CheckBox chkSelectedSong;
        private RelativeLayout root;
        private TextView txtArtist;
        private TextView txtSongDuration;
        private TextView txtTitle;

        SongsViewHolder(View v) {
            super(v);
            this.txtTitle = (TextView) v.findViewById(R.id.add_more_songs_txt_name);
            this.txtArtist = (TextView) v.findViewById(R.id.add_more_songs_txt_artist);
            this.txtSongDuration = (TextView) v.findViewById(R.id.add_more_songs_txt_duration);
            this.txtArtist = (TextView) v.findViewById(R.id.add_more_songs_txt_artist);
            this.chkSelectedSong = (CheckBox) v.findViewById(R.id.add_more_songs_checkbox);
            this.root = (RelativeLayout) v.findViewById(R.id.root_add_more_songs);
            this.txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            this.txtArtist.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            this.txtSongDuration.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            // Hides the soft keyboard first, then passes the adapter position together with the
            // shown list, so the listener looks the song up in the list that matches that
            // position.
            this.root.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CommonUtils.hideKeyboard(AddMoreSongListAdapter.this.mContext);
                    AddMoreSongListAdapter.this.mListener.onItemClicked(SongsViewHolder.this.getAdapterPosition(), AddMoreSongListAdapter.this.mDataModelArrayList);
                }
            });
            // Flips the flag on the shared model, then rebinds only this row, and bind redraws the
            // checkbox from the model state.
            this.chkSelectedSong.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // NO_POSITION means the holder is no longer tied to an item, so the tap is
                    // ignored rather than indexing the list with -1.
                    if (SongsViewHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    AudioModel model = AddMoreSongListAdapter.this.mDataModelArrayList.get(SongsViewHolder.this.getAdapterPosition());
                    if (model.isChecked()) {
                        model.setChecked(false);
                    } else {
                        model.setChecked(true);
                    }
                    AddMoreSongListAdapter.this.notifyItemChanged(SongsViewHolder.this.getAdapterPosition());
                }
            });
        }

        private void bind(AudioModel model) {
            this.txtTitle.setText(model.getName());
            this.txtArtist.setText(model.getArtist());
            // Duration is held as a string of milliseconds. A missing value shows a fixed zero
            // time instead of being parsed.
            if (model.getDuration() == null) {
                this.txtSongDuration.setText("0:00");
            } else {
                this.txtSongDuration.setText(String.format("%s", new Object[]{CommonUtils.milliSecondsToTimer(Long.parseLong(model.getDuration()))}));
            }
            // The checkbox is set explicitly on every bind because a recycled holder keeps the
            // state of the row it showed before.
            if (model.isChecked()) {
                this.chkSelectedSong.setChecked(true);
            } else {
                this.chkSelectedSong.setChecked(false);
            }
        }
    }

    public class ItemFilter extends Filter {
        /**
         * Matches the lowercased query as a substring of each lowercased song name in
         * originalData. An empty query copies every song, so clearing the search restores the full
         * list as a fresh list. Example: the query "Lo" becomes "lo", which keeps "Hello" and
         * "Lonely" and drops "Rain".
         */
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            ArrayList<AudioModel> list = AddMoreSongListAdapter.this.originalData;
            int count = list.size();
            ArrayList<AudioModel> nlist = new ArrayList(count);
            if (filterString.length() > 0) {
                for (int i = 0; i < count; i++) {
                    if (list.get(i).getName().toLowerCase().contains(filterString)) {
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

        /**
         * Runs after performFiltering and only swaps the shown list, leaving originalData intact
         * for the next query.
         */
        protected void publishResults(CharSequence constraint, FilterResults results) {
            AddMoreSongListAdapter.this.mDataModelArrayList = (ArrayList) results.values;
            AddMoreSongListAdapter.this.notifyDataSetChanged();
        }
    }
}
