/*
 * Shows a song queue in a RecyclerView, one row per AudioModel, and colours the row whose id
 * equals the current song id stored in PreferencesUtility. Row taps and remove-icon taps go out
 * through two separately registered OnRecyclerViewItemClickListener instances, and each gets the
 * adapter position plus the list being shown. Callers swap the whole list with reload, read the
 * ids back with getSongIds, and can ask getHighlightPosition for the index of the current song.
 */
package musicplayer.music.player.mp3player.audioplayer.android.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class NowPlayingAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * mListener receives taps on the row body and mRemoveListener receives taps on the remove
     * icon; both use the same interface type.
     */
    private OnRecyclerViewItemClickListener mListener,mRemoveListener;
    /**
     * The adapter reads this list directly and does not copy it, so edits made by its owner appear
     * after the next notify call.
     */
    public ArrayList<AudioModel> mDataModelArrayList;
    /**
     * Starts at -1 and is returned through getCurrentPosition; row colouring in bind compares song
     * ids, not this index.
     */
    private int currentSongPosition=-1;
    private String TAG="NowPlayingAdapter";

    /**
     * Receives the clicked adapter position together with the list the adapter is showing, so the
     * receiver can index into that list.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(int position, ArrayList<AudioModel> mDataModelArrayList);
    }

    public NowPlayingAdapter(Context context, ArrayList<AudioModel> mDataModelArrayList, int currentSongPosition) {
        this.mContext=context;
        this.mDataModelArrayList=mDataModelArrayList;
        this.currentSongPosition=currentSongPosition;
    }

    /**
     * Replaces the list reference and redraws every row with notifyDataSetChanged; no per-item
     * change events are sent.
     */
    public void reload(ArrayList<AudioModel> mDataModelArrayList) {
        this.mDataModelArrayList=mDataModelArrayList;
        notifyDataSetChanged();
    }

    /**
     * Copies each id in list order into a new array. For songs with ids 7, 3 and 9 the result is
     * {7, 3, 9}, and an empty list gives an empty array.
     */
    public long[] getSongIds() {
        long[] ret = new long[mDataModelArrayList.size()];
        for (int i = 0; i < mDataModelArrayList.size(); i++) {
            ret[i] = mDataModelArrayList.get(i).getId();
        }
        return ret;
    }

    public void setCurrentPosition(int currentSongPosition){
        this.currentSongPosition=currentSongPosition;
    }

    public int getCurrentPosition(){
        return currentSongPosition;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing attachToRoot false lets RecyclerView add the row itself while the row still uses
        // the parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_now_playing,parent, false);
        return new SongsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder made in onCreateViewHolder is a SongsViewHolder, so this check only guards
        // the cast.
        if (holder instanceof SongsViewHolder) {
            ((SongsViewHolder) holder).bind(mDataModelArrayList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mDataModelArrayList.size();
    }


    /**
     * Runs a linear search for the first song whose id equals the stored current song id. When
     * nothing matches, or the list is empty, it returns 0, so a result of 0 cannot tell "first
     * row" apart from "not found". For ids 4, 8, 8 and a current id of 8, the result is 1.
     */
    public int getHighlightPosition(){
        int position=0;
        for(int i=0;i<mDataModelArrayList.size();i++){
            if(mDataModelArrayList.get(i).getId() == PreferencesUtility.getInstance(mContext).getCurrentSongId()){
                position= i;
                break;
            }
        }
        return position;
    }


    /**
     * Listeners are attached once, in the constructor, and read the position only when a click
     * happens, because a recycled holder may be showing a different row by then.
     */
    public class SongsViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle, txtArtist,txtSongDuration;
        private ImageView imgRemove;
        private RelativeLayout root;
        private MaterialIconView listReorder;

        SongsViewHolder(View view) {
            super(view);
            listReorder=(MaterialIconView)view.findViewById(R.id.now_playing_list_reorder);
            txtTitle = (TextView)view.findViewById(R.id.now_playing_list_txt_name);
            txtArtist = (TextView)view.findViewById(R.id.now_playing_list_txt_artist);
            txtSongDuration = (TextView)view.findViewById(R.id.now_playing_list_txt_duration);
            imgRemove = (ImageView)view.findViewById(R.id.now_playing_list_img_remove);
            root = (RelativeLayout)view.findViewById(R.id.root_now_playing_list);

            txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            txtArtist.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            txtSongDuration.setTypeface(MyAndroidApp.getInstance().getRegularFont());


            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The keyboard is hidden before the position check, so it is dismissed even
                    // when the tap is then ignored.
                    CommonUtils.hideKeyboard(mContext);
                    // NO_POSITION means the row is being removed or has not been laid out yet;
                    // returning here avoids indexing the list with -1.
                    if(getAdapterPosition()==RecyclerView.NO_POSITION) return;
                    mListener.onItemClicked(getAdapterPosition(),mDataModelArrayList);
                }
            });

            imgRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The song that is currently playing cannot be removed
                    if(getAdapterPosition()!=RecyclerView.NO_POSITION && mDataModelArrayList.get(getAdapterPosition()).getId()!=PreferencesUtility.getInstance(mContext).getCurrentSongId()){
                        // The adapter removes nothing itself. It only reports the position to
                        // mRemoveListener.
                        mRemoveListener.onItemClicked(getAdapterPosition(),mDataModelArrayList);
                    }
                }
            });

        }

        /**
         * Both branches set every colour and icon, because a recycled holder keeps the styling of
         * the row it showed before.
         */
        private void bind(final AudioModel model) {
            txtTitle.setText(model.getName());
            txtArtist.setText(model.getArtist());
            // getDuration holds milliseconds as a string. It is parsed to a long and then turned
            // into display text by milliSecondsToTimer.
            txtSongDuration.setText(String.format("%s", CommonUtils.milliSecondsToTimer(Long.parseLong(model.getDuration()))));

            // Matching by id, not position, keeps the highlight on the same song after the list is
            // reordered.
            if (model.getId() == PreferencesUtility.getInstance(mContext).getCurrentSongId()) {
                txtTitle.setTextColor(ContextCompat.getColor(mContext,R.color.colorProgressTint));
                txtArtist.setTextColor(ContextCompat.getColor(mContext,R.color.colorProgressTint));
                txtSongDuration.setTextColor(ContextCompat.getColor(mContext,R.color.colorProgressTint));
                listReorder.setColor(ContextCompat.getColor(mContext,R.color.colorProgressTint));

                imgRemove.setImageResource(R.drawable.ic_close_yellow);

            } else {
                txtTitle.setTextColor(ContextCompat.getColor(mContext,R.color.colorWhite));
                txtArtist.setTextColor(ContextCompat.getColor(mContext,R.color.colorWhite));
                txtSongDuration.setTextColor(ContextCompat.getColor(mContext,R.color.colorWhite));
                listReorder.setColor(ContextCompat.getColor(mContext,R.color.colorWhite));

                imgRemove.setImageResource(R.drawable.ic_close);
            }

        }
    }

    /**
     * This must be set before any row is tapped, because the click handlers call the listener
     * without checking it.
     */
    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mListener = listener;
    }

    public void setOnRecyclerViewRemoveItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mRemoveListener = listener;
    }

}
