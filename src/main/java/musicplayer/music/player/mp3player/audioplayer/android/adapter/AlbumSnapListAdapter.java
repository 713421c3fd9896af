/*
 * Shows a list of albums, or genres when isGenre is set, in which highlighted items are drawn at
 * full opacity and the rest are dimmed. The caller marks the current item with setHeightLightRow,
 * which moves a highlight flag stored on the AlbumModel objects and redraws the list. A tap on an
 * item reports only its position. A tap on the change-art icon reports the icon, the position and
 * the album, and that icon is hidden for genres.
 */
package musicplayer.music.player.mp3player.audioplayer.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.model.AlbumModel;

public class AlbumSnapListAdapter extends RecyclerView.Adapter {
    private OnRecyclerViewCameraClickListener mCameraClickListener;
    private Context mContext;
    private ArrayList<AlbumModel> mDataModelArrayList;
    private boolean isGenre;
    private OnRecyclerViewItemClickListener mListener;
    /**
     * Index of the item whose flag was set last. Because it starts at 0, the first call clears
     * item 0's flag even if it was never set.
     */
    private int lastHighlightPosition = 0;

    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int i);
    }
    public interface OnRecyclerViewCameraClickListener {
        void onItemClicked(View view, int i, AlbumModel albumModel);
    }

    public AlbumSnapListAdapter(Context mContext, ArrayList<AlbumModel> mDataModelArrayList, boolean isGenre) {
        this.mContext = mContext;
        this.mDataModelArrayList = mDataModelArrayList;
        this.isGenre = isGenre;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumSnapViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_snap_list, parent, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AlbumSnapViewHolder) {
            ((AlbumSnapViewHolder) holder).bind(this.mDataModelArrayList.get(position));
        }
    }

    public int getItemCount() {
        return this.mDataModelArrayList.size();
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mListener = listener;
    }

    public void setOnRecyclerViewCameraClickListener(OnRecyclerViewCameraClickListener listener) {
        this.mCameraClickListener = listener;
    }

    /**
     * Clears the flag on the previously highlighted item while that index still fits the list,
     * then sets it on the new item and redraws every row, since two rows change alpha. Example:
     * with the highlight at 0, a call with 3 clears item 0, sets item 3 and stores 3. The new
     * position must be inside the list, or ArrayList.get throws.
     */
    public void setHeightLightRow(int position) {
        if (this.lastHighlightPosition != -1 && this.lastHighlightPosition < this.mDataModelArrayList.size()) {
            this.mDataModelArrayList.get(this.lastHighlightPosition).setHighlightRow(false);
        }
        this.lastHighlightPosition = position;
        this.mDataModelArrayList.get(position).setHighlightRow(true);
        notifyDataSetChanged();
    }

    private class AlbumSnapViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgAlbumArt;
        private ImageView imgChange;
        private LinearLayout root;
        private TextView txtTitle;

        AlbumSnapViewHolder(View v) {
            super(v);
            this.txtTitle = (TextView) v.findViewById(R.id.album_snap_txt_title);
            this.imgAlbumArt = (ImageView) v.findViewById(R.id.album_snap_img_album_art);
            this.imgChange = (ImageView) v.findViewById(R.id.album_snap_list_img_change);
            this.root = (LinearLayout) v.findViewById(R.id.root_album_snap_list);
            this.txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            // For genre lists the icon is hidden once per holder, and bind leaves its visibility
            // alone for genres, so it stays hidden.
            if(isGenre)
                imgChange.setVisibility(View.GONE);
            this.root.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (AlbumSnapViewHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    AlbumSnapListAdapter.this.mListener.onItemClicked(AlbumSnapViewHolder.this.getAdapterPosition());
                }
            });
            this.imgChange.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (AlbumSnapViewHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    AlbumSnapListAdapter.this.mCameraClickListener.onItemClicked(AlbumSnapViewHolder.this.imgChange, AlbumSnapViewHolder.this.getAdapterPosition(), AlbumSnapListAdapter.this.mDataModelArrayList.get(AlbumSnapViewHolder.this.getAdapterPosition()));
                }
            });
        }

        private void bind(AlbumModel model) {
            this.txtTitle.setText(model.getAlbum());
            CommonUtils.loadImageWithGlide(this.imgAlbumArt, model.getAlbumArt(), AlbumSnapListAdapter.this.mContext);
            // Alpha is set on every bind so a recycled row drops an old highlight.
            if (model.isHighlightRow()) {
                this.root.setAlpha(1.0f);
            } else {
                this.root.setAlpha(0.5f);
            }
            if (!AlbumSnapListAdapter.this.isGenre) {
                // An item whose id equals "all", ignoring case, gets no change icon. INVISIBLE
                // keeps the icon's space, so the layout does not shift.
                if (model.getId().equalsIgnoreCase("all")) {
                    this.imgChange.setVisibility(View.INVISIBLE);
                } else {
                    this.imgChange.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
