/*
 * Shows playlists by name in a RecyclerView, one row per Playlist, with a menu icon on each row
 * when the isShowMenu flag given at construction is true. A row tap reports only its position
 * through OnRecyclerViewItemClickListener. A menu-icon tap reports the icon view, the position and
 * the Playlist through OnRecyclerViewMenuClickListener. reloadAdapter swaps in a new list and
 * redraws all rows.
 */
package musicplayer.music.player.mp3player.audioplayer.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.model.Playlist;

public class PlaylistAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private OnRecyclerViewItemClickListener mListener;
    private OnRecyclerViewMenuClickListener mMenuOptionListener;
    private ArrayList<Playlist> mDataModelArrayList;
    /**
     * Set once in the constructor; bind applies it to every row.
     */
    private boolean isShowMenu;

    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int position);
    }

    public interface OnRecyclerViewMenuClickListener {
        /**
         * Also receives the tapped icon view, plus the playlist at that position in the current
         * list.
         */
        void onItemClicked(View view, int position, Playlist playlist);
    }

    public PlaylistAdapter(Context context, ArrayList<Playlist> mDataModelArrayList, boolean isShowMenu) {
        this.mContext = context;
        this.mDataModelArrayList = mDataModelArrayList;
        this.isShowMenu = isShowMenu;
    }

    public void reloadAdapter(ArrayList<Playlist> mDataModelArrayList) {
        this.mDataModelArrayList = mDataModelArrayList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_play_list, parent, false);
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


    private class SongsViewHolder extends RecyclerView.ViewHolder {
        private TextView txtItem;
        private ImageView imgMenuOption;
        private RelativeLayout root;

        SongsViewHolder(View view) {
            super(view);
            txtItem = (TextView) view.findViewById(R.id.common_play_list_txt_name);
            imgMenuOption = (ImageView) view.findViewById(R.id.imgMenuOption);
            root = (RelativeLayout) view.findViewById(R.id.root_common_play_list);

            txtItem.setTypeface(MyAndroidApp.getInstance().getRegularFont());


            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are dropped while the row has no adapter position, which avoids a -1
                    // index.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    mListener.onItemClicked(getAdapterPosition());
                }
            });

            imgMenuOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The playlist is looked up when the tap happens, from the list most recently
                    // set by reloadAdapter.
                    mMenuOptionListener.onItemClicked(imgMenuOption, getAdapterPosition(), mDataModelArrayList.get(getAdapterPosition()));
                }
            });
        }

        private void bind(final Playlist playlist) {
            txtItem.setText(playlist.getName());
            // GONE, unlike INVISIBLE, gives the hidden icon no space in the row. Both branches are
            // set because holders are recycled.
            if (isShowMenu) {
                imgMenuOption.setVisibility(View.VISIBLE);
            } else {
                imgMenuOption.setVisibility(View.GONE);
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

    public void setOnRecyclerViewMenuClickListener(OnRecyclerViewMenuClickListener listener) {
        this.mMenuOptionListener = listener;
    }
}
