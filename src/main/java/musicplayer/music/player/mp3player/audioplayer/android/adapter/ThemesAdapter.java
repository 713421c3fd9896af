/*
 * Shows theme tiles, each with a title, a cover image and a check mark, and allows one selected
 * theme at a time. The selected flag is stored on each ThemeModel in the caller's list, and
 * lastSelectedPosition remembers which model has it so a tap can clear it. A tap moves the flag,
 * reports the theme to the listener, then redraws every tile so each check mark matches its
 * model's flag.
 */
package musicplayer.music.player.mp3player.audioplayer.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.model.ThemeModel;

public class ThemesAdapter extends RecyclerView.Adapter {
    private ArrayList<ThemeModel> mDataModelArrayList;
    private Context mContext;
    private OnRecyclerViewItemClickListener mListener;
    /**
     * -1 means nothing is selected. Otherwise this is the index of the model whose flag this
     * adapter last set.
     */
    private int lastSelectedPosition = -1;

    public ThemesAdapter(Context context, ArrayList<ThemeModel> dataList, int position) {
        mContext = context;
        mDataModelArrayList = dataList;
        lastSelectedPosition = position;
        // The start position must be -1 or a valid index into dataList. The flag is set on the
        // caller's model object, so it stays set outside the adapter.
        if (lastSelectedPosition != -1) {
            mDataModelArrayList.get(lastSelectedPosition).setSelect(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_themes, parent, false);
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

        private TextView txtTitle;
        private ImageView imgAlbumArt, imgSelect;
        private FrameLayout root;

        SongsViewHolder(View view) {
            super(view);

            // views
            txtTitle = (TextView) view.findViewById(R.id.themes_txt_title);
            imgAlbumArt = (ImageView) view.findViewById(R.id.themes_img_cover);
            imgSelect = (ImageView) view.findViewById(R.id.themes_img_selected);
            root = (FrameLayout) view.findViewById(R.id.root_themes);

            // set fonts
            txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());

            // click listeners
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Clears the old flag first. Example: with lastSelectedPosition 2, tapping
                    // tile 4 sets model 2 to false and model 4 to true, and lastSelectedPosition
                    // becomes 4. Tapping the tile that is already selected clears and resets the
                    // same flag and still calls the listener.
                    if (lastSelectedPosition != -1) {
                        mDataModelArrayList.get(lastSelectedPosition).setSelect(false);
                    }
                    lastSelectedPosition = getAdapterPosition();
                    mDataModelArrayList.get(getAdapterPosition()).setSelect(true);
                    mListener.onItemClicked(getAdapterPosition(), mDataModelArrayList.get(getAdapterPosition()));
                    // A full redraw is needed because both the old and new tiles change, and bind
                    // reads each flag to show or hide the check mark.
                    notifyDataSetChanged();
                }
            });
        }

        private void bind(ThemeModel model) {
            // view data
            txtTitle.setText(model.getName());
            // getImage is used as a drawable resource id.
            imgAlbumArt.setImageResource(model.getImage());
            manageSelectDeselectState(model, imgSelect);
        }
    }

    private void manageSelectDeselectState(ThemeModel model, ImageView imgSelect) {
        if (model.isSelect()) {
            imgSelect.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a hidden check mark takes no layout space.
            imgSelect.setVisibility(View.GONE);
        }
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        mListener = listener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int position, ThemeModel mDataModel);
    }
}
