/*
 * Lists folder names from BlockListModel entries; each row has an icon that reports its row
 * position to a registered listener. The adapter keeps the caller's list by reference, and
 * reloadAdapter swaps in another list and redraws all rows. The listener receives only the
 * position, which indexes whichever list was last given to the constructor or reloadAdapter, and
 * it must be set before an icon is tapped.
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

public class UnblockedFolderListAdapter extends RecyclerView.Adapter {
    private ArrayList<BlockListModel> mDataModelArrayList;
    private Context mContext;
    private OnRecyclerViewItemClickListener mListener;

    public UnblockedFolderListAdapter(Context context, ArrayList<BlockListModel> dataList) {
        mContext = context;
        mDataModelArrayList = dataList;
    }

    /**
     * The list is not copied, so later changes to it appear only after a notify call.
     */
    public void reloadAdapter(ArrayList<BlockListModel> dataList) {
        mDataModelArrayList = dataList;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_unblocked_folder_list, parent, false);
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

    private class SongsViewHolder extends RecyclerView.ViewHolder {

        private TextView txtFolder;
        private ImageView imgUnblocked;
        private RelativeLayout root;

        SongsViewHolder(View view) {
            super(view);

            // views
            txtFolder = (TextView) view.findViewById(R.id.unblocked_list_txt_title);
            // Only this icon gets a click listener, so tapping elsewhere on the row does nothing
            // in this adapter.
            imgUnblocked = (ImageView) view.findViewById(R.id.unblocked_list_img_unblock);

            root = (RelativeLayout) view.findViewById(R.id.root_unblocked_list);

            // set fonts
            txtFolder.setTypeface(MyAndroidApp.getInstance().getRegularFont());

            // click listeners
            imgUnblocked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder with no current row, such as one whose item was just removed,
                    // reports NO_POSITION. The tap is then dropped instead of sending -1 to the
                    // listener.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    mListener.onItemClicked(getAdapterPosition());
                }
            });
        }

        private void bind(BlockListModel model) {
            // view data
            txtFolder.setText(model.getFolderName());
        }
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        mListener = listener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int position);
    }
}
