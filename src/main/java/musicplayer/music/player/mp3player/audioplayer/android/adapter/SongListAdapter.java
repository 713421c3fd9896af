/*
 * Shows songs as RecyclerView rows, with a case-insensitive name search, a highlight for songs in
 * a multi-selection, and an overflow menu on each row. As in the playlist adapter, originalData
 * holds the full list and mDataModelArrayList the rows on screen. ItemFilter reads the first and
 * publishes into the second, and reloadAdapter resets both. multiSelectArrayList is the caller's
 * list, kept by reference: bind tests each song against it and getSongIds turns it into an id
 * array. The menu icon opens one of two CommonUtils menus chosen by isSongTab, and the menu
 * callbacks forward to the edit-tag and ringtone listeners; these and the row listener must be set
 * before a row is tapped.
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
import musicplayer.music.player.mp3player.audioplayer.android.listener.MenuClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;

public class SongListAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * The selection list is the one passed in. Changes made to it elsewhere show at the next bind,
     * and rows already drawn keep their old highlight until they are bound again.
     */
    public ArrayList<AudioModel> multiSelectArrayList, mDataModelArrayList;
    private ArrayList<AudioModel> originalData = null;
    private ItemFilter mFilter = new ItemFilter();
    private String TAG = SongListAdapter.class.getSimpleName();
    /**
     * Chooses which menu the row icon opens: showSongListMenu when true, showAlbumSongListMenu
     * otherwise.
     */
    private boolean isSongTab;
    private Context mContext;
    /**
     * Both listeners have the same type. mListener receives row taps and mEditTagListener receives
     * the edit-tag menu choice, each with the position and the shown list.
     */
    private OnRecyclerViewItemClickListener mListener, mEditTagListener;
    private OnRingtoneClickListener mRingtoneClickListener;

    public SongListAdapter(Context context, ArrayList<AudioModel> dataList, ArrayList<AudioModel> multiSelectArrayList, boolean isSongTab) {
        mContext = context;
        mDataModelArrayList = dataList;
        this.originalData = mDataModelArrayList;
        this.multiSelectArrayList = multiSelectArrayList;
        this.isSongTab = isSongTab;
    }

    /**
     * Resets only the song data; the selection list and isSongTab stay as they were.
     */
    public void reloadAdapter(ArrayList<AudioModel> dataList) {
        mDataModelArrayList = dataList;
        originalData = mDataModelArrayList;
        notifyDataSetChanged();
        Log.e(TAG, "=== reload songs===");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song_list, parent, false);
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
        if (mFilter == null) {
            mFilter = new ItemFilter();
        }
        return mFilter;
    }

    /**
     * Copies the ids in selection order, and an empty selection gives a zero-length array.
     * Example: a selection of [song id 7, song id 3] gives {7, 3}.
     */
    public long[] getSongIds() {
        Log.e(TAG, "multiSelectArrayList === " + multiSelectArrayList.size());
        long[] songIds = new long[multiSelectArrayList.size()];
        for (int i = 0; i < multiSelectArrayList.size(); i++) {
            songIds[i] = multiSelectArrayList.get(i).getId();
            Log.e(TAG, "select id === " + multiSelectArrayList.get(i).getId());
            Log.e(TAG, "select name === " + multiSelectArrayList.get(i).getName());
        }
        return songIds;
    }

    public AudioModel getSongByPosition(int position) {
        Log.e(TAG, "position === " + position);
        return mDataModelArrayList.get(position);
    }

    /**
     * Uses the same search as the playlist adapter. It keeps songs whose lower-cased name contains
     * the lower-cased query, returns every song in a new list for an empty query, runs
     * performFiltering on a worker thread, and runs publishResults on the UI thread.
     */
    public class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // Reading the full list means each query starts from all songs, not from the previous
            // result.
            final List<AudioModel> list = originalData;

            int count = list.size();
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
            // After this the shown list is a new object distinct from originalData, even for an
            // empty query.
            mDataModelArrayList = (ArrayList<AudioModel>) results.values;
            notifyDataSetChanged();
        }

    }

    private class SongsViewHolder extends RecyclerView.ViewHolder {

        private TextView txtTitle, txtArtist, txtSongDuration;
        private ImageView imgMenuOptions;
        private RelativeLayout root;

        SongsViewHolder(View view) {
            super(view);

            // views
            txtTitle = (TextView) view.findViewById(R.id.song_list_txt_name);
            txtArtist = (TextView) view.findViewById(R.id.song_list_txt_artist);
            txtSongDuration = (TextView) view.findViewById(R.id.song_list_txt_duration);
            txtArtist = (TextView) view.findViewById(R.id.song_list_txt_artist);
            imgMenuOptions = (ImageView) view.findViewById(R.id.song_list_img_menu);
            root = (RelativeLayout) view.findViewById(R.id.root_song_list);

            // set fonts
            txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            txtArtist.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            txtSongDuration.setTypeface(MyAndroidApp.getInstance().getRegularFont());

            // click listeners
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder with no current row reports NO_POSITION, and the tap is dropped
                    // instead of indexing the list with -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    CommonUtils.hideKeyboard(mContext);
                    // Passes the shown list, so during a search the positions refer to filtered
                    // rows.
                    mListener.onItemClicked(getAdapterPosition(), mDataModelArrayList);
                }
            });
            imgMenuOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (isSongTab) {
                        CommonUtils.showSongListMenu(mContext, v, getAdapterPosition(), mDataModelArrayList, new MenuClickListener() {
                            @Override
                            public void onEditTagClicked() {
                                // The position is read again when the menu item is chosen, not
                                // when the menu opened, so it gives the row's position at that
                                // moment.
                                mEditTagListener.onItemClicked(getAdapterPosition(), mDataModelArrayList);
                            }

                            @Override
                            public void onSetAdRingtoneClicked() {
                                // The ringtone listener receives the song object itself, not a
                                // position.
                                mRingtoneClickListener.onItemClicked(mDataModelArrayList.get(getAdapterPosition()));
                            }
                        });
                    } else {
                        CommonUtils.showAlbumSongListMenu(mContext, v, getAdapterPosition(), mDataModelArrayList, new MenuClickListener() {
                            @Override
                            public void onEditTagClicked() {
                                mEditTagListener.onItemClicked(getAdapterPosition(), mDataModelArrayList);
                            }

                            @Override
                            public void onSetAdRingtoneClicked() {
                                mRingtoneClickListener.onItemClicked(mDataModelArrayList.get(getAdapterPosition()));
                            }
                        });
                    }
                }
            });
        }

        private void bind(AudioModel model) {
            // view data
            txtTitle.setText(model.getName());
            txtArtist.setText(model.getArtist());
            // A missing duration shows "0:00". Otherwise the string is parsed as milliseconds and
            // formatted by CommonUtils.milliSecondsToTimer.
            if (model.getDuration() == null) {
                txtSongDuration.setText("0:00");
            } else {
                txtSongDuration.setText(String.format("%s", CommonUtils.milliSecondsToTimer(Long.parseLong(model.getDuration()))));
            }

            // highlight songs in the multi-selection
            if (multiSelectArrayList.contains(model)) {
                // contains compares with equals, so a song counts as selected if an equal
                // AudioModel is in the selection list.
                root.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorTransBlue));
            } else {
                // Holders are reused across rows, so the background must be cleared here. Without
                // this, a row that was once highlighted would keep its tint when bound to an
                // unselected song.
                root.setBackground(null);
            }
        }
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        mListener = listener;
    }

    public void setOnEditTagClickListener(OnRecyclerViewItemClickListener listener) {
        mEditTagListener = listener;
    }

    public void setOnRingtoneClickListener(OnRingtoneClickListener listener) {
        mRingtoneClickListener = listener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int position, ArrayList<AudioModel> mDataModelArrayList);
    }

    public interface OnRingtoneClickListener {
        void onItemClicked(AudioModel model);
    }
}
