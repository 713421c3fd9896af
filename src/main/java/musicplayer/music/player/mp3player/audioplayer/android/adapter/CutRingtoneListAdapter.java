/*
 * Lists AudioModel entries as rows with a title, an artist and a formatted duration. It narrows
 * them with a case-insensitive substring match on the name, using two lists: originalData holds
 * the full list and mDataModelArrayList holds the displayed list, which publishResults replaces.
 * Row taps hide the keyboard and pass the listener the position together with the whole displayed
 * list, so the receiver indexes the filtered list directly. A flag fixed at construction decides
 * whether rows show a menu icon, and taps on that icon go to a second listener in the same form.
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

public class CutRingtoneListAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Public, and reassigned to a new list on every published filter result, so a reference read
     * earlier does not follow later filtering.
     */
    public ArrayList<AudioModel> mDataModelArrayList;
    private Context mContext;
    private OnRecyclerViewItemClickListener mListener;
    private OnRecyclerViewMenuItemClickListener mMenuListener;
    private String TAG = CutRingtoneListAdapter.class.getSimpleName();
    /**
     * Set only in the constructor. When true, each row shows its menu icon; otherwise the icon is
     * GONE, takes no space and cannot be tapped.
     */
    private boolean isSavedRingtone = false;

    public CutRingtoneListAdapter(Context mContext, ArrayList<AudioModel> mDataModelArrayList, boolean isSavedRingtone) {
        this.mContext = mContext;
        this.mDataModelArrayList = mDataModelArrayList;
        originalData = mDataModelArrayList;
        this.isSavedRingtone = isSavedRingtone;
    }

    /**
     * Resets both the full and the displayed list to the given one, which clears any filter until
     * it is applied again, then redraws.
     */
    public void reloadAdapter(ArrayList<AudioModel> mDataModelArrayList) {
        this.mDataModelArrayList = mDataModelArrayList;
        originalData = mDataModelArrayList;
        notifyDataSetChanged();
        Log.e(TAG, "=== reload songs===");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_list, parent, false);
        return new SongsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SongsViewHolder) {
            SongsViewHolder songsViewHolder = (SongsViewHolder) holder;
            songsViewHolder.bind(mDataModelArrayList.get(position));
        }

    }

    @Override
    public int getItemCount() {
        return mDataModelArrayList.size();

    }

    /**
     * The full list that each filter pass reads. Only the constructor and reloadAdapter assign it.
     */
    private ArrayList<AudioModel> originalData = null;
    private ItemFilter mFilter = new ItemFilter();

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ItemFilter();
        }
        return mFilter;
    }

    public class ItemFilter extends Filter {
        /**
         * Runs on the Filter's worker thread and builds a separate list; the adapter only changes
         * in publishResults on the UI thread.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // For example, the query "Ring" becomes "ring", which matches the names "Ringtone 1"
            // and "my ring" but not "Alarm", giving a count of 2.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // Each query starts again from the full list, so shortening a query restores rows that
            // an earlier query removed.
            final List<AudioModel> list = originalData;

            int count = list.size();
            final ArrayList<AudioModel> nlist = new ArrayList<AudioModel>(count);

            int i = 0;

            // an empty query keeps the full list
            if (filterString.length() > 0) {
                while (i < count) {
                    AudioModel filterableSong = list.get(i);
                    if (filterableSong.getName().toLowerCase().contains(filterString))
                        nlist.add(list.get(i));
                    i++;
                }
            } else {
                while (i < count) {
                    nlist.add(list.get(i));
                    i++;
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Points the adapter at the filtered list and redraws. originalData stays as it was
            // for the next query.
            mDataModelArrayList = (ArrayList<AudioModel>) results.values;
            notifyDataSetChanged();
        }
    }

    public void setOnRecyclerViewMenuClickListener(OnRecyclerViewMenuItemClickListener listener) {
        this.mMenuListener = listener;
    }

    /**
     * Receives the tapped icon view, the adapter position and the displayed list; the tapped model
     * is list.get(position).
     */
    public interface OnRecyclerViewMenuItemClickListener {
        void onItemClicked(View view, int position, ArrayList<AudioModel> dataModelArrayList);
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Reads from the displayed list, so position must come from after the latest filter result.
     * Each lookup is logged.
     */
    public AudioModel getSongByPosition(int position) {
        Log.e(TAG, "position === " + position);
        return mDataModelArrayList.get(position);
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int position, ArrayList<AudioModel> dataModelArrayList);
    }

    private class SongsViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle, txtArtist, txtSongDuration;
        private RelativeLayout root;
        private ImageView imgMenuOptions;


        SongsViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.song_list_txt_name);
            txtArtist = view.findViewById(R.id.song_list_txt_artist);
            txtSongDuration = view.findViewById(R.id.song_list_txt_duration);
            txtArtist = view.findViewById(R.id.song_list_txt_artist);
            imgMenuOptions = view.findViewById(R.id.song_list_img_menu);
            root = view.findViewById(R.id.root_song_list);
            // The flag is read once when each holder is created; because the flag never changes,
            // recycled holders keep the correct visibility.
            if (isSavedRingtone)
                imgMenuOptions.setVisibility(View.VISIBLE);
            else
                imgMenuOptions.setVisibility(View.GONE);
            txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            txtArtist.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            txtSongDuration.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skips the tap when the holder has no valid position, such as during removal
                    // or before a pending data change is laid out.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    CommonUtils.hideKeyboard(mContext);
                    // While a filter is active, the list passed here is the filtered one, so the
                    // position and the list stay consistent with each other.
                    mListener.onItemClicked(getAdapterPosition(), mDataModelArrayList);
                }
            });
            imgMenuOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Unlike the row tap, this handler does not hide the keyboard before notifying
                    // the listener.
                    mMenuListener.onItemClicked(view, getAdapterPosition(), mDataModelArrayList);
                }
            });

        }

        private void bind(AudioModel audio) {
            txtTitle.setText(audio.getName());
            txtArtist.setText(audio.getArtist());
            // A null duration shows "0:00". Otherwise the string is parsed as a long and passed to
            // CommonUtils.milliSecondsToTimer, and the "%s" format shows that result unchanged.
            if (audio.getDuration() == null)
                txtSongDuration.setText("0:00");
            else {

                txtSongDuration.setText(String.format("%s", CommonUtils.milliSecondsToTimer(Long.parseLong(audio.getDuration()))));
            }
        }
    }
}
