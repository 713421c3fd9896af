/*
 * Lists play-queue songs in a RecyclerView, with search by song name and a multi-select set shown
 * as a tinted row background. The full list is kept in originalData and the list on screen in
 * mDataModelArrayList. reloadAdapter sets both, while ItemFilter builds a new list from
 * originalData and swaps it in as the one on screen. Row and remove taps report positions in the
 * list on screen, so after a search those positions refer to the filtered results. getSongIds
 * reads the multi-select list, and the current-song highlight is chosen by the position given to
 * setCurrentPosition.
 */
package musicplayer.music.player.mp3player.audioplayer.android.adapter;

import android.content.Context;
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

import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;

public class PlayQueueSongListAdapter extends RecyclerView.Adapter implements Filterable{
    private Context mContext;
    private OnRecyclerViewItemClickListener mListener,mRemoveListener;
    /**
     * The list on screen. After a filter runs it is a new list, separate from originalData.
     */
    public ArrayList<AudioModel> mDataModelArrayList;
    /**
     * The unfiltered source for ItemFilter. In this class only the constructor and reloadAdapter
     * replace it.
     */
    private ArrayList<AudioModel> originalData = null;
    /**
     * Shared by reference with the caller. Within this class it is only read, in bind and
     * getSongIds, so the caller edits it and then asks for a redraw.
     */
    public ArrayList<AudioModel> multiSelectArrayList;
    private ItemFilter mFilter = new ItemFilter();
    /**
     * -1 means no row is highlighted. The value is compared with adapter positions, so it indexes
     * the list on screen, which may be filtered.
     */
    private int currentSongPosition=-1;
    private String TAG=PlayQueueSongListAdapter.class.getSimpleName();

    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int position, ArrayList<AudioModel> mDataModelArrayList);
    }

    /**
     * The same list object becomes both the list on screen and the original, so the two match
     * until a filter runs.
     */
    public PlayQueueSongListAdapter(Context context, ArrayList<AudioModel> mDataModelArrayList, ArrayList<AudioModel> mMultiSelectArrayList) {
        this.mContext=context;
        this.mDataModelArrayList=mDataModelArrayList;
        this.originalData=mDataModelArrayList;
        this.multiSelectArrayList=mMultiSelectArrayList;
    }

    /**
     * Any earlier filter result is dropped, and the full new list is shown until the filter runs
     * again.
     */
    public void reloadAdapter(ArrayList<AudioModel> mDataModelArrayList) {
        this.mDataModelArrayList=mDataModelArrayList;
        this.originalData=mDataModelArrayList;
        notifyDataSetChanged();
        Log.e(TAG,"=== reload songs===");
    }


    public void setCurrentPosition(int currentSongPosition){
        this.currentSongPosition=currentSongPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_queue_song_list,parent, false);
        return new SongsViewHolder(view);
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
        if (mFilter == null) {
            mFilter = new ItemFilter();
        }
        return mFilter;
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so only
     * publishResults touches adapter state.
     */
    public class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Lower-casing both the query and each name makes the match case-insensitive.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            // Each query filters from the full list, so songs come back when a query is narrowed
            // and then widened.
            final ArrayList<AudioModel> list = originalData;

            int count = list.size();
            final ArrayList<AudioModel> newList = new ArrayList<>(count);

            String filterableString ;
            // Matches any substring of the name: the query "lo" keeps "Hello" and "Lonely". An
            // empty query copies every item, so the result is still a new list.
            if(filterString.length()>0){
                for (int i = 0; i < count; i++) {
                    filterableString = (list.get(i)).getName();
                    if (filterableString.toLowerCase().contains(filterString)) {
                        newList.add(list.get(i));
                    }
                }
            }else{
                for (int i = 0; i < count; i++) {
                    newList.add(list.get(i));
                }
            }

            results.values = newList;
            results.count = newList.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the list on screen is replaced; originalData stays whole for the next query.
            mDataModelArrayList = (ArrayList<AudioModel>) results.values;
            notifyDataSetChanged();
        }

    }


    /**
     * Returns ids of the selected songs in selection order, not ids from the list on screen. Two
     * selected songs with ids 12 and 5 give {12, 5}.
     */
    public long[] getSongIds() {
        Log.e(TAG,"multiSelectArrayList === "+multiSelectArrayList.size());
        long[] ret = new long[multiSelectArrayList.size()];
        for (int i = 0; i < multiSelectArrayList.size(); i++) {
            ret[i] = multiSelectArrayList.get(i).getId();
            Log.e(TAG,"select id === "+multiSelectArrayList.get(i).getId());
            Log.e(TAG,"select name === "+multiSelectArrayList.get(i).getName());
        }
        return ret;
    }


    /**
     * The position indexes the list on screen, so after a filter it refers to the row the user
     * sees, not to originalData.
     */
    public AudioModel getSongByPosition(int position) {
        Log.e(TAG,"position === "+position);
        return mDataModelArrayList.get(position);
    }


    private class SongsViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle, txtArtist,txtSongDuration;
        private ImageView imgRemove;
        private RelativeLayout root;

        SongsViewHolder(View view) {
            super(view);
            txtTitle = (TextView)view.findViewById(R.id.play_queue_song_list_txt_name);
            txtArtist = (TextView)view.findViewById(R.id.play_queue_song_list_txt_artist);
            txtSongDuration = (TextView)view.findViewById(R.id.play_queue_song_list_txt_duration);
            txtArtist = (TextView)view.findViewById(R.id.play_queue_song_list_txt_artist);
            imgRemove = (ImageView)view.findViewById(R.id.play_queue_song_list_img_remove);
            root = (RelativeLayout)view.findViewById(R.id.root_play_queue_song_list);

            txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            txtArtist.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            txtSongDuration.setTypeface(MyAndroidApp.getInstance().getRegularFont());


            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored while the row has no adapter position, for example during a
                    // removal.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    CommonUtils.hideKeyboard(mContext);
                    mListener.onItemClicked(getAdapterPosition(),mDataModelArrayList);
                }
            });

            imgRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    CommonUtils.hideKeyboard(mContext);
                    // Removal is left to mRemoveListener, and this handler has no check for the
                    // current song.
                    mRemoveListener.onItemClicked(getAdapterPosition(),mDataModelArrayList);
                }
            });

        }

        /**
         * Styling has two separate parts: the background shows whether the song is selected, and
         * the text colour shows whether it is at the current position. Each part sets both cases,
         * so a recycled row is reset.
         */
        private void bind(final AudioModel model) {
            txtTitle.setText(model.getName());
            txtArtist.setText(model.getArtist());
            txtSongDuration.setText(String.format("%s", CommonUtils.milliSecondsToTimer(Long.parseLong(model.getDuration()))));

            // contains relies on AudioModel equality, so a row is tinted only when an equal entry
            // is in the multi-select list.
            if(multiSelectArrayList.contains(model)){
                root.setBackgroundColor(ContextCompat.getColor(mContext,R.color.colorTransBlue));
            }else{
                // A null background clears any tint left on a recycled row.
                root.setBackground(null);
            }

            // Uses the holder's adapter position, so a change to currentSongPosition shows only
            // after the rows are bound again.
            if(currentSongPosition == getAdapterPosition()){
                txtTitle.setTextColor(ContextCompat.getColor(mContext,R.color.colorProgressTint));
                txtArtist.setTextColor(ContextCompat.getColor(mContext,R.color.colorProgressTint));
                txtSongDuration.setTextColor(ContextCompat.getColor(mContext,R.color.colorProgressTint));

                imgRemove.setImageResource(R.drawable.ic_close_yellow);

            }else{
                txtTitle.setTextColor(ContextCompat.getColor(mContext,R.color.colorWhite));
                txtArtist.setTextColor(ContextCompat.getColor(mContext,R.color.colorWhite));
                txtSongDuration.setTextColor(ContextCompat.getColor(mContext,R.color.colorWhite));
                imgRemove.setImageResource(R.drawable.ic_close);
            }

        }
    }

    /**
     * Both listeners must be set before rows are tapped, because the click handlers call them
     * without checking.
     */
    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mListener = listener;
    }

    public void setOnRecyclerViewRemoveItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mRemoveListener = listener;
    }
}
