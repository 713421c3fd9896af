/*
 * Shows a searchable album list with a menu icon and selection indicators on each row. It keeps
 * the full list in originalData and the shown rows in mDataModelArrayList, which ItemFilter
 * replaces with copies filtered by album name. Selection lives in multiSelectList, which the
 * caller passes in and the adapter only reads during bind. Each row shows the selected or
 * deselected icon according to membership in that list, and every row shows the selection strip
 * once any album is selected. Taps on the row, the menu icon and the change-art icon go to three
 * separate listeners.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.List;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.model.AlbumModel;
import musicplayer.music.player.mp3player.audioplayer.android.themes.AppThemes;

public class AlbumListAdapter extends RecyclerView.Adapter implements Filterable {
    private OnRecyclerViewCameraClickListener mCameraClickListener;
    private Context mContext;
    private ItemFilter mFilter;
    public ArrayList<AlbumModel> mDataModelArrayList;
    private OnRecyclerViewItemClickListener mListener;
    private OnRecyclerViewMenuClickListener mMenuOptionListener;
    /**
     * Supplied by the caller and read on every bind. The adapter never adds or removes entries, so
     * changes to it appear only when rows are bound again.
     */
    public ArrayList<AlbumModel> multiSelectList;
    private List<AlbumModel> originalData;
    private String TAG;

    public AlbumListAdapter(Context mContext, ArrayList<AlbumModel> mDataModelArrayList, ArrayList<AlbumModel> multiSelectList) {
        this.mFilter = new ItemFilter();
        this.originalData = null;
        this.TAG = AlbumListAdapter.class.getSimpleName();
        this.mContext = mContext;
        this.mDataModelArrayList = mDataModelArrayList;
        this.originalData = mDataModelArrayList;
        this.multiSelectList = multiSelectList;
    }

    /**
     * Points both lists at the new data and redraws, dropping any active filter result.
     */
    public void reloadAdapter(ArrayList<AlbumModel> mDataModelArrayList) {
        this.mDataModelArrayList = mDataModelArrayList;
        this.originalData = mDataModelArrayList;
        notifyDataSetChanged();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_list, parent, false));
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
     * Depends only on whether any album is selected, not on this row, so all bound rows show or
     * hide the strip together. An empty selection hides it.
     */
    private void showHideMultiSelectionIcon(LinearLayout linearSelection) {
        if (this.multiSelectList.size() > 0) {
            linearSelection.setVisibility(View.VISIBLE);
        } else {
            linearSelection.setVisibility(View.GONE);
        }
    }

    /**
     * Exactly one of the two icons is visible: the selected icon when the album is in
     * multiSelectList, otherwise the deselected icon. List.contains compares entries by AlbumModel
     * equality.
     */
    private void manageSelectDeselectState(AlbumModel selectedAudio, ImageView imgSelected, ImageView imgDeselect) {
        if (this.multiSelectList.contains(selectedAudio)) {
            imgSelected.setVisibility(View.VISIBLE);
            imgDeselect.setVisibility(View.GONE);
            return;
        }
        imgSelected.setVisibility(View.GONE);
        imgDeselect.setVisibility(View.VISIBLE);
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mListener = listener;
    }

    public void setOnRecyclerViewMenuClickListener(OnRecyclerViewMenuClickListener listener) {
        this.mMenuOptionListener = listener;
    }

    public void setOnRecyclerViewCameraClickListener(OnRecyclerViewCameraClickListener listener) {
        this.mCameraClickListener = listener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int i, AlbumModel albumModel);
    }

    private class SongsViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgAlbumArt;
        private ImageView imgAlbumMenu;
        private ImageView imgChangeAlbumArt;
        private ImageView imgDeselect;
        private ImageView imgSelect;
        private LinearLayout linearMultiSelectionIcon;
        private LinearLayout root;
        private TextView txtTitle;

        SongsViewHolder(View v) {
            super(v);
            this.txtTitle = (TextView) v.findViewById(R.id.album_list_txt_title);
            this.imgAlbumArt = (ImageView) v.findViewById(R.id.album_list_img_album);
            this.imgDeselect = (ImageView) v.findViewById(R.id.album_list_img_deselected);
            this.imgSelect = (ImageView) v.findViewById(R.id.album_list_img_selected);
            this.imgAlbumMenu = (ImageView) v.findViewById(R.id.imgAlbumMenu);
            this.imgChangeAlbumArt = (ImageView) v.findViewById(R.id.album_list_img_change);
            this.linearMultiSelectionIcon = (LinearLayout) v.findViewById(R.id.linear_selection);
            this.root = (LinearLayout) v.findViewById(R.id.root_album_list);
            this.txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            // Hidden for every row here, and bind never makes it visible again.
            this.imgChangeAlbumArt.setVisibility(View.GONE);
            this.root.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CommonUtils.hideKeyboard(AlbumListAdapter.this.mContext);
                    // The keyboard is hidden before the position check, so it closes even when the
                    // tap is then ignored.
                    if (SongsViewHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    AlbumListAdapter.this.mListener.onItemClicked(SongsViewHolder.this.getAdapterPosition(), AlbumListAdapter.this.mDataModelArrayList.get(SongsViewHolder.this.getAdapterPosition()));
                }
            });
            // The menu callback receives the icon view itself, which gives the listener a view to
            // anchor to.
            this.imgAlbumMenu.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (SongsViewHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    AlbumListAdapter.this.mMenuOptionListener.onItemClicked(SongsViewHolder.this.imgAlbumMenu, SongsViewHolder.this.getAdapterPosition(), AlbumListAdapter.this.mDataModelArrayList.get(SongsViewHolder.this.getAdapterPosition()));
                }
            });
            this.imgChangeAlbumArt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (SongsViewHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    AlbumListAdapter.this.mCameraClickListener.onItemClicked(SongsViewHolder.this.imgChangeAlbumArt, SongsViewHolder.this.getAdapterPosition(), AlbumListAdapter.this.mDataModelArrayList.get(SongsViewHolder.this.getAdapterPosition()));
                }
            });
        }

        private void bind(AlbumModel model) {
            this.txtTitle.setText(model.getAlbum());
            // Clearing the background first stops a recycled holder from showing the previous
            // album's background while the new image loads.
            this.imgAlbumArt.setBackground(null);
            // An album with no art gets a built-in image picked by AppThemes.getRandomImageResId,
            // so the placeholder can differ between binds of the same row.
            if (model.getAlbumArt() == null) {
                Glide.with(AlbumListAdapter.this.mContext).asBitmap().load(Integer.valueOf(AppThemes.getRandomImageResId())).into(new BitmapImageViewTarget(this.imgAlbumArt));
            } else {
                CommonUtils.loadImageWithGlideAlbum(this.imgAlbumArt, model.getAlbumArt(), AlbumListAdapter.this.mContext);
            }
            // Both selection helpers run on every bind, so recycled rows reflect the current
            // multiSelectList.
            AlbumListAdapter.this.showHideMultiSelectionIcon(this.linearMultiSelectionIcon);
            AlbumListAdapter.this.manageSelectDeselectState(model, this.imgSelect, this.imgDeselect);
        }
    }

    public interface OnRecyclerViewCameraClickListener {
        void onItemClicked(View view, int i, AlbumModel albumModel);
    }

    public interface OnRecyclerViewMenuClickListener {
        void onItemClicked(View view, int i, AlbumModel albumModel);
    }

    public class ItemFilter extends Filter {
        /**
         * Works like the song filter but on the album title. It matches the lowercased query as a
         * substring over originalData, and an empty query returns a full copy. Example: the query
         * "Live" keeps "Alive" and "live at home" but not "Studio".
         */
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            List<AlbumModel> list = AlbumListAdapter.this.originalData;
            int count = list.size();
            ArrayList<AlbumModel> nlist = new ArrayList(count);
            if (filterString.length() > 0) {
                for (int i = 0; i < count; i++) {
                    if (list.get(i).getAlbum().toLowerCase().contains(filterString)) {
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
         * Replaces only the shown list. multiSelectList and originalData are untouched, so
         * selections survive a search.
         */
        protected void publishResults(CharSequence constraint, FilterResults results) {
            AlbumListAdapter.this.mDataModelArrayList = (ArrayList) results.values;
            AlbumListAdapter.this.notifyDataSetChanged();
        }
    }
}
