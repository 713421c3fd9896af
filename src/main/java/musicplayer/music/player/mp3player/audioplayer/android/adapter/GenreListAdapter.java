/*
 * Shows a filterable list of genre names, highlighting rows found in a selection list shared with
 * the caller and passing row taps to a listener. mDataModelArrayList is the shown list, possibly
 * filtered, and originalData is the full list the filter reads. Positions passed to listeners
 * refer to the shown list.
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
import java.util.List;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.model.GenresModel;

public class GenreListAdapter extends RecyclerView.Adapter implements Filterable {

    private Context mContext;
    /**
     * Rows currently shown; replaced by each filter result and by reloadAdapter.
     */
    public ArrayList<GenresModel> mDataModelArrayList;
    /**
     * Kept by reference from the caller, so selections the caller makes show up on the next bind;
     * contains relies on GenresModel equality.
     */
    public ArrayList<GenresModel> multiSelectArrayList;
    /**
     * Called on every row tap without a null check, so it has to be set before the list can be
     * tapped.
     */
    private OnRecyclerViewItemClickListener mListener;
    private OnRecyclerViewMenuClickListener mMenuOptionListener;
    /**
     * Full list that ItemFilter always filters from, so a wider query brings rows back.
     */
    private List<GenresModel> originalData = null;
    private ItemFilter mFilter = new ItemFilter();

    private String TAG = GenreListAdapter.class.getSimpleName();

    public GenreListAdapter(Context context, ArrayList<GenresModel> mDataModelArrayList, ArrayList<GenresModel> multiSelectArrayList) {
        this.mContext = context;
        this.mDataModelArrayList = mDataModelArrayList;
        this.originalData = mDataModelArrayList;
        this.multiSelectArrayList = multiSelectArrayList;
        getFilter();
    }

    /**
     * Replaces both lists; a filter query that was active is not applied again, so every new row
     * is shown.
     */
    public void reloadAdapter(ArrayList<GenresModel> mDataModelArrayList) {
        this.mDataModelArrayList = mDataModelArrayList;
        this.originalData = mDataModelArrayList;
        notifyDataSetChanged();
    }

    /**
     * Parses each selected genre's string id in selection order, so ids "12" and "7" give [12, 7];
     * Long.parseLong throws NumberFormatException for an id that is not a number.
     */
    public long[] getGenreIds() {
        Log.e(TAG, "multiSelectArrayList === " + multiSelectArrayList.size());
        long genreIds[] = new long[multiSelectArrayList.size()];
        for (int i = 0; i < multiSelectArrayList.size(); i++) {
            genreIds[i] = Long.parseLong(multiSelectArrayList.get(i).getId());
            Log.e(TAG, "select id === " + multiSelectArrayList.get(i).getId());
            Log.e(TAG, "select name === " + multiSelectArrayList.get(i).getGenre());
        }
        return genreIds;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView;
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_common_play_list, parent, false);
        // Every row uses the same layout and holder type, whatever viewType is.
        return new SongsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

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
        if (mFilter == null)
            mFilter = new ItemFilter();
        return mFilter;
    }

    private class SongsViewHolder extends RecyclerView.ViewHolder {
        private TextView txtGenre;
        private ImageView imgAlbumMenu;
        private RelativeLayout root;

        SongsViewHolder(View view) {
            super(view);
            txtGenre = (TextView) view.findViewById(R.id.common_play_list_txt_name);
            imgAlbumMenu = (ImageView) view.findViewById(R.id.imgMenuOption);
            root = (RelativeLayout) view.findViewById(R.id.root_common_play_list);

            txtGenre.setTypeface(MyAndroidApp.getInstance().getRegularFont());

            // The menu icon is hidden in every holder, so a user can't tap it and its listener is
            // not reached that way.
            imgAlbumMenu.setVisibility(View.GONE);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The keyboard is hidden on each row tap, before the stale-position check.
                    CommonUtils.hideKeyboard(mContext);
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    mListener.onItemClicked(getAdapterPosition(), mDataModelArrayList.get(getAdapterPosition()));
                }
            });

            imgAlbumMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    mMenuOptionListener.onItemClicked(imgAlbumMenu, getAdapterPosition(), mDataModelArrayList.get(getAdapterPosition()));
                }
            });

        }

        private void bind(GenresModel genresModel) {
            txtGenre.setText(genresModel.getGenre());

            // The else branch clears a highlight left on a recycled holder.
            if (multiSelectArrayList.contains(genresModel)) {
                root.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorTransBlue));
            } else {
                root.setBackground(null);
            }
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int adapterPosition, GenresModel genresModel);
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnRecyclerViewMenuClickListener {
        void onItemClicked(View view, int adapterPosition, GenresModel genresModel);
    }

    public void setOnRecyclerViewMenuClickListener(OnRecyclerViewMenuClickListener listener) {
        this.mMenuOptionListener = listener;
    }

    /**
     * Matches the lowercased genre name against the lowercased query as a substring, so "pop"
     * keeps "Pop" and "K-Pop"; an empty query copies every genre.
     */
    public class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            final List<GenresModel> list = originalData;

            int count = list.size();
            final ArrayList<GenresModel> nlist = new ArrayList<>(count);

            if (filterString.length() > 0) {
                for (int i = 0; i < count; i++) {
                    GenresModel filterableString = list.get(i);
                    if (filterableString.getGenre().toLowerCase().contains(filterString)) {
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

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // performFiltering always stores an ArrayList of GenresModel in values, which this
            // cast relies on.
            mDataModelArrayList = (ArrayList<GenresModel>) results.values;
            notifyDataSetChanged();
        }

    }

}
