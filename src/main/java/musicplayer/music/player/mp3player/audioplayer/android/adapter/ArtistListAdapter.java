/*
 * Binds a list of ArtistModel entries into RecyclerView rows that show the artist name and track
 * count. It can narrow that list with a case-insensitive substring match on the artist name. Two
 * references are kept: originalData holds the full list given to the constructor or
 * refreshAdapter, and mDataModelArrayList holds the list on screen, which the filter replaces with
 * a new list. Taps on a row or on its menu icon hide the keyboard and pass the position and model
 * from the displayed list to listeners that must be set before the first click.
 */
package musicplayer.music.player.mp3player.audioplayer.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import musicplayer.music.player.mp3player.audioplayer.android.model.ArtistModel;

public class ArtistListAdapter extends RecyclerView.Adapter implements Filterable {
    private Context mContext;
    /**
     * The list currently shown. It starts as the same object as originalData and is replaced by a
     * new list each time a filter result is published, so every adapter position refers to this
     * list.
     */
    private ArrayList<ArtistModel> mDataModelArrayList;
    private OnRecyclerViewItemClickListener mListener;
    private OnRecyclerViewMenuClickListener mMenuListener;

    public ArtistListAdapter(Context context, ArrayList<ArtistModel>dataModelArrayList){
        mContext=context;
        mDataModelArrayList=dataModelArrayList;
        originalData = dataModelArrayList;

    }
    /**
     * Replaces both the full and the displayed list with the given one, which drops any active
     * filter until the filter runs again, then redraws every row.
     */
    public void refreshAdapter(ArrayList<ArtistModel>dataModelArrayList){
        this.mDataModelArrayList=dataModelArrayList;
        originalData = dataModelArrayList;
        notifyDataSetChanged();

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist_list,parent,false);
        return new SongsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof SongsViewHolder){
            SongsViewHolder songsViewHolder=(SongsViewHolder)holder;
            // position indexes the displayed list, so while a filter is active it points into the
            // filtered subset, not the full list.
            songsViewHolder.bind(mDataModelArrayList.get(position));
        }

    }

    @Override
    public int getItemCount() {
        return mDataModelArrayList.size();
    }
    /**
     * Holder for one artist row. Its listeners are attached once here and read the holder's
     * position at click time, so a recycled holder reports the row it currently shows.
     */
    private class SongsViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout root;
        private TextView txtArtist,txtSongCount;
        private ImageView imgMenu;
        SongsViewHolder(View view){
            super(view);
            txtArtist=view.findViewById(R.id.artist_list_txt_name);
            txtSongCount=view.findViewById(R.id.artist_list_txt_songs_count);
            imgMenu=view.findViewById(R.id.artist_list_imgMenuOption);
            root=view.findViewById(R.id.root_artist_list);
            txtArtist.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while the item is being removed or a
                    // data change is waiting for layout; returning here keeps the list from being
                    // indexed with -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    CommonUtils.hideKeyboard(mContext);
                    mListener.onItemClicked(getAdapterPosition(),mDataModelArrayList.get(getAdapterPosition()));
                }
            });
            imgMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    CommonUtils.hideKeyboard(mContext);
                    mMenuListener.onItemClicked(v,getAdapterPosition(),mDataModelArrayList.get(getAdapterPosition()));
                }
            });

        }
        private void bind(ArtistModel dataModel){
            txtArtist.setText(dataModel.getArtist());
            txtSongCount.setText(dataModel.getNumOfTracks());
        }
    }

    /**
     * The unfiltered list that each filter pass reads. Only the constructor and refreshAdapter
     * assign it; filtering never does.
     */
    private ArrayList<ArtistModel> originalData = null;
    private ItemFilter mFilter = new ItemFilter();
    @Override
    public Filter getFilter() {
        if (mFilter == null){
            mFilter = new ItemFilter();
        }
        return mFilter;
    }
    public class ItemFilter extends Filter {
        /**
         * Android's Filter runs this on a worker thread, so it only builds a new list and leaves
         * the displayed list alone; publishResults applies the result on the UI thread.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Both the query and each artist name are lower-cased, so the match ignores case. For
            // example, the query "AD" against Adele, Madonna and Queen keeps Adele and Madonna,
            // which gives a count of 2.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // Reading originalData instead of the displayed list makes each query start from the
            // full list, so deleting characters from the query brings rows back.
            final List<ArtistModel> list = originalData;

            int count = list.size();
            final ArrayList<ArtistModel> nlist = new ArrayList<ArtistModel>(count);

            int i = 0;

            // an empty query keeps the full list
            if(filterString.length() > 0) {
                while (i < count) {
                    ArtistModel filterableSong = list.get(i);
                    if (filterableSong.getArtist().toLowerCase().contains(filterString))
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
            // Swaps in the filtered list and redraws all rows. originalData is untouched, so the
            // next query still filters the full list.
            mDataModelArrayList = (ArrayList<ArtistModel>) results.values;
            notifyDataSetChanged();
        }
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener){
        this.mListener=listener;
    }
    /**
     * Receives the adapter position and the matching model from the displayed list.
     */
    public interface OnRecyclerViewItemClickListener{
        void onItemClicked(int position,ArtistModel model);
    }
    public void setOnRecyclerViewMenuClickListener(OnRecyclerViewMenuClickListener listener){
        this.mMenuListener=listener;
    }
    /**
     * Receives the tapped menu icon view along with the position and model from the displayed
     * list.
     */
    public interface OnRecyclerViewMenuClickListener{
        void onItemClicked(View view, int position, ArtistModel model);
    }
}
