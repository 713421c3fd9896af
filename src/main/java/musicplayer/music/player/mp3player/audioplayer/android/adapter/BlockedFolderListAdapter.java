/*
 * Shows each BlockListModel's folder name in a RecyclerView row and reports taps on the row's
 * unblock icon to a listener as a bare position. No filtering is done: the list given to the
 * constructor or to reloadAdapter is displayed unchanged. Because the listener receives only an
 * index, the caller must resolve it against the same list it last passed in.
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
import musicplayer.music.player.mp3player.audioplayer.android.model.BlockListModel;

public class BlockedFolderListAdapter extends RecyclerView.Adapter {

    private ArrayList<BlockListModel> mDataModelArrayList;
    private Context mContext;
    private OnRecyclerViewItemClickListener mListener;

    public BlockedFolderListAdapter(Context mContext, ArrayList<BlockListModel> mDataModelArrayList) {
        this.mContext = mContext;
        this.mDataModelArrayList = mDataModelArrayList;
    }

    /**
     * Replaces the displayed list and redraws every row. Positions reported after this call index
     * into the new list.
     */
    public void reloadAdapter(ArrayList<BlockListModel> mDataModelArrayList) {
        this.mDataModelArrayList = mDataModelArrayList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blocked_folder_list, parent, false);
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

    private class SongsViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private TextView txtFolder;
        private ImageView imgUnblocked;

        /**
         * Only the unblock icon gets a click listener, so taps elsewhere on the row are not
         * reported.
         */
        SongsViewHolder(View view) {
            super(view);
            txtFolder = view.findViewById(R.id.blocked_list_txt_title);
            imgUnblocked = view.findViewById(R.id.blocked_list_img_unblock);
            root = view.findViewById(R.id.root_blocked_list);
            txtFolder.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            imgUnblocked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skips taps while the row is being removed or a data change is waiting for
                    // layout, because getAdapterPosition then returns NO_POSITION, which is not a
                    // valid list index.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    mListener.onItemClicked(getAdapterPosition());
                }
            });
        }

        private void bind(BlockListModel model) {
            txtFolder.setText(model.getFolderName());
        }
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Receives only the adapter position. No model is passed, so the receiver looks up the folder
     * in its own reference to the list it supplied.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int position);
    }
}
