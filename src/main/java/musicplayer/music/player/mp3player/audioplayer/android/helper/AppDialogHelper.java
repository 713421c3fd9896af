/*
 * Builds and shows the app's modal dialogs: sort options, the add-to-playlist pickers, playlist
 * create and rename, a media scan, song tag editing, delete confirmation, a duration threshold,
 * and album or artist name editing. Most show methods inflate a layout, apply the app's regular
 * font, and wire OK and cancel handlers that dismiss the dialog and then pass the user's input to
 * a listener callback. The media scan walks external storage on a background thread and reports
 * progress through the static fields count and hasNext. The tag dialogs share the static
 * imgAlbumArt and fileAlbumArt with their callers, so artwork picked outside the dialog is used
 * when OK is pressed. After a song file is rewritten, ScanMedia asks the system to re-index it
 * and, one second later, reloads the open list screens.
 */
package musicplayer.music.player.mp3player.audioplayer.android.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActAlbumDetail;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.adapter.PlaylistAdapter;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.PlaylistLoader;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.SongDataLoader;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragAlbumDetail;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragAlbumsList;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragArtistDetail;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragArtistList;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragGenreDetail;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragGenresList;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragPlaylist;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragPlaylistDetail;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragSongsList;
import musicplayer.music.player.mp3player.audioplayer.android.listener.AddToPlaylistDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.AlertDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.CreatePlaylistDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.DurationThresholdDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.SetTagDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.SortDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.model.AlbumModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.ArtistModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.GetSortByData;
import musicplayer.music.player.mp3player.audioplayer.android.model.Playlist;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.datatype.Artwork;

public class AppDialogHelper {
    /**
     * Log tag for the Log.e calls in this class.
     */
    private static String TAG = AppDialogHelper.class.getSimpleName();

    /**
     * Shows one radio button per entry of sortArr and pre-checks the one whose index equals
     * getSortByData.getSortById(). OK reports the checked index as a string, plus the descending
     * checkbox. For example, with sortArr {"Name", "Date"} and a saved id of 1, "Date" starts
     * checked and OK sends "1". If nothing is checked, getCheckedRadioButtonId() returns -1 and
     * the listener receives "-1". The ignore-sorting checkbox is only styled; its state is not
     * passed to the listener.
     */
    public static void showSortDialog(Context context, GetSortByData getSortByData, String[] sortArr, SortDialogBtnClickListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.dialog_sort, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        // A transparent window background lets the inflated layout's own background show in place
        // of the default dialog frame. The window exists once create() has run, so requireNonNull
        // does not throw here.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtTitle = view.findViewById(R.id.dialog_sort_txt_title);
        RadioGroup radioGroup = view.findViewById(R.id.dialog_sort_rdo_grp);
        CheckBox chkIgnoreSorting = view.findViewById(R.id.dialog_sort_chk_ignore_soring);
        CheckBox chkDescSorting = view.findViewById(R.id.dialog_sort_chk_sort_descending);

        txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        chkIgnoreSorting.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        chkDescSorting.setTypeface(MyAndroidApp.getInstance().getRegularFont());

        // Button ids are the array indices 0 to length-1. The saved sort id is compared against
        // these indices and OK reports them, so the order of sortArr must match the sort ids the
        // listener understands.
        for (int i = 0; i < sortArr.length; i++) {
            RadioButton rdoButton = new RadioButton(context);
            rdoButton.setId(i);
            rdoButton.setText(sortArr[i]);
            rdoButton.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            // setButtonTintList exists only from API 21, so older devices keep the default radio
            // tint.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                rdoButton.setButtonTintList(ContextCompat.getColorStateList(context, R.color.colorWhite));//set the color tint list
            }
            // At most one index can equal the saved id, so at most one button starts checked. An
            // id outside 0 to length-1 leaves all of them unchecked.
            if (getSortByData.getSortById() == i) {
                rdoButton.setChecked(true);
            }
            rdoButton.setTypeface(MyAndroidApp.getInstance().getRegularFont());
            Log.e(TAG, "id === " + rdoButton.getId());
            Log.e(TAG, "child count before === " + radioGroup.getChildCount());
            // The button joins the RadioGroup as a direct child, so the group enforces single
            // selection and tracks the checked id.
            radioGroup.addView(rdoButton);
            Log.e(TAG, "child count after === " + radioGroup.getChildCount());
        }
        // The descending box starts from the saved order. The ignore-sorting box always starts
        // unchecked.
        if (getSortByData.isSortOrderDesc()) {
            chkDescSorting.setChecked(true);
        }
        view.findViewById(R.id.dialog_sort_ll_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog and then tells the listener, so callers can react to a
                // dismissal without a choice.
                alertDialog.dismiss();
                listener.onCancelBtnClick();
            }
        });
        view.findViewById(R.id.dialog_sort_ll_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read before dismissing. The value is the index assigned by setId above, not the
                // label text.
                String sortingType = String.valueOf(radioGroup.getCheckedRadioButtonId());
                alertDialog.dismiss();
                listener.onOkBtnClick(sortingType, chkDescSorting.isChecked());
            }
        });
        alertDialog.show();
    }

    /**
     * The picker lists the loaded playlists with two synthetic rows in front: the play queue at
     * position 0 and "create new" at position 1. Both synthetic rows carry id -1, so callers must
     * tell them apart by position. Real playlists start at position 2.
     */
    public static void showAddToPlaylistDialog(final Context context, final AddToPlaylistDialogBtnClickListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.dialog_add_to_playlist, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final ArrayList<Playlist> mPlaylist;
        TextView txtTitle = view.findViewById(R.id.dialog_add_playlist_txt_title);
        RecyclerView recyclerViewAddToPlaylist = view.findViewById(R.id.recycler_add_to_playlist);

        txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());

        // The list returned here is modified below by inserting the synthetic rows at the front.
        mPlaylist = PlaylistLoader.getPlaylists(context, false);

        // Both entries use -1 as their id, so the id alone cannot tell the queue from the
        // create-new row.
        Playlist playQueue = new Playlist(-1, context.getResources().getString(R.string.play_queue), -1);
        Playlist createNewPlaylist = new Playlist(-1, context.getResources().getString(R.string.create_new), -1);

        // Insertion order matters: the queue goes to index 0 first, then create-new to index 1.
        // This shifts every loaded playlist up by two.
        mPlaylist.add(0, playQueue);
        mPlaylist.add(1, createNewPlaylist);

        // Vertical, non-reversed layout, so adapter position 0 appears at the top.
        final NpaLinearLayoutManager llm = new NpaLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        final PlaylistAdapter mPlaylistAdapter = new PlaylistAdapter(context, mPlaylist, false);
        recyclerViewAddToPlaylist.setAdapter(mPlaylistAdapter);
        recyclerViewAddToPlaylist.setLayoutManager(llm);

        // The adapter and this handler share the same mPlaylist, so the reported position indexes
        // the row that was tapped, synthetic rows included.
        mPlaylistAdapter.setOnRecyclerViewItemClickListener(new PlaylistAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                alertDialog.dismiss();
                // The dialog is dismissed before the callback runs, so a listener that opens
                // another dialog, such as create-new, does not stack it over this one.
                listener.onItemClick(position, mPlaylist.get(position).getId(), mPlaylist.get(position).getName());
            }
        });
        alertDialog.show();
    }

    /**
     * Same picker without the play queue row. Create-new sits at position 0 with id -1, and real
     * playlists start at position 1.
     */
    public static void showAddToPlaylistDialogWithoutPlayQueue(final Context context, final AddToPlaylistDialogBtnClickListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.dialog_add_to_playlist, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final ArrayList<Playlist> mPlaylist;
        TextView txtTitle = view.findViewById(R.id.dialog_add_playlist_txt_title);
        RecyclerView recyclerViewAddToPlaylist = view.findViewById(R.id.recycler_add_to_playlist);

        txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());

        mPlaylist = PlaylistLoader.getPlaylists(context, false);

        Playlist createNewPlaylist = new Playlist(-1, context.getResources().getString(R.string.create_new), -1);

        // Only one synthetic row is inserted, so a loaded playlist at index k in the loader's list
        // appears at position k+1.
        mPlaylist.add(0, createNewPlaylist);

        final NpaLinearLayoutManager llm = new NpaLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        final PlaylistAdapter mPlaylistAdapter = new PlaylistAdapter(context, mPlaylist, false);
        recyclerViewAddToPlaylist.setAdapter(mPlaylistAdapter);
        recyclerViewAddToPlaylist.setLayoutManager(llm);

        mPlaylistAdapter.setOnRecyclerViewItemClickListener(new PlaylistAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                alertDialog.dismiss();
                listener.onItemClick(position, mPlaylist.get(position).getId(), mPlaylist.get(position).getName());
            }
        });
        alertDialog.show();
    }

    /**
     * Asks for a new playlist name. The trimmed text is checked and passed on only if it is
     * non-empty and does not contain "favorite" in any letter case. The dialog closes before the
     * checks, so a rejected name shows a toast and the user has to reopen the dialog. Cancel does
     * not call the listener.
     */
    public static void showCreatePlaylistDialog(final Context mContext, final CreatePlaylistDialogBtnClickListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        View view = layoutInflater.inflate(R.layout.dialog_create_playlist, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtTitle = view.findViewById(R.id.dialog_create_playlist_txt_title);
        TextView txtName = view.findViewById(R.id.dialog_create_playlist_txt_name);
        final EditText edtName = view.findViewById(R.id.dialog_create_playlist_edt_name);

        txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtName.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        edtName.setTypeface(MyAndroidApp.getInstance().getRegularFont());

        view.findViewById(R.id.dialog_create_playlist_ll_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming turns "  Rock  " into "Rock" and makes whitespace-only input count as
                // empty.
                String newName = edtName.getText().toString().trim();
                alertDialog.dismiss();
                if (newName.isEmpty()) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.val_error_playlist_name), Toast.LENGTH_SHORT).show();
                } else if (newName.toLowerCase().contains("favorite") || newName.toLowerCase().contains("favorites")) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.name_not_allowed), Toast.LENGTH_SHORT).show();
                } else {
                    listener.onOkBtnClick(newName);
                }
            }
        });

        view.findViewById(R.id.dialog_create_playlist_ll_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Reuses the create-playlist layout with the title set to rename and the field pre-filled with
     * strName. Only the empty-name check applies here, so names containing "favorite" are
     * accepted.
     */
    public static void showRenamePlaylistDialog(final Context mContext, String strName, final CreatePlaylistDialogBtnClickListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.dialog_create_playlist, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);

        final AlertDialog alertDialog = builder.create();
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtTitle = view.findViewById(R.id.dialog_create_playlist_txt_title);
        TextView txtName = view.findViewById(R.id.dialog_create_playlist_txt_name);
        final EditText edtName = view.findViewById(R.id.dialog_create_playlist_edt_name);
        ImageView imgOk = view.findViewById(R.id.dialog_create_playlist_btn_ok);
        ImageView imgCancel = view.findViewById(R.id.dialog_create_playlist_btn_cancel);

        txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtName.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        edtName.setTypeface(MyAndroidApp.getInstance().getRegularFont());

        // The title is changed after inflation. The layout's own text is the create-playlist
        // wording.
        txtTitle.setText(mContext.getResources().getString(R.string.rename));
        edtName.setText(strName);

        view.findViewById(R.id.dialog_create_playlist_ll_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newName = edtName.getText().toString().trim();
                // Dismissed before validation, as in the create dialog, so an empty name closes
                // the dialog with only a toast.
                alertDialog.dismiss();
                if (newName.isEmpty()) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.val_error_playlist_name), Toast.LENGTH_SHORT).show();
                } else {
                    listener.onOkBtnClick(newName);
                }
            }
        });

        // Cancel closes the dialog without calling the listener, so the caller sees no event.
        view.findViewById(R.id.dialog_create_playlist_ll_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Number of scan completions in the current scan session. showScanMediaDialog sets it back to
     * 0, and each onScanCompleted callback adds one, whether or not that scan succeeded.
     */
    public static int count = 0;

    /**
     * Shows a title-less progress dialog and starts a recursive walk of external storage off the
     * main thread. Every matching audio file is handed to the system media scanner, and the
     * message line shows the last path scanned. The done button or a tap outside closes the
     * dialog. Nothing in the walk checks the dialog, so scanning goes on after it is closed.
     */
    public static void showScanMediaDialog(final Context context, CreatePlaylistDialogBtnClickListener listener) {
        final Dialog mDialog = new Dialog(context);
        // A window feature must be requested before content is set. Doing it after setContentView
        // throws.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(R.layout.dialog_scan_media);

        TextView txtTitle = mDialog.findViewById(R.id.dialog_scanner_txt_title);
        TextView txtMessage = mDialog.findViewById(R.id.dialog_scanner_txt_msg);
        ImageView imgLoader = mDialog.findViewById(R.id.img_gif_loader);
        LinearLayout llDone = mDialog.findViewById(R.id.dialog_scanner_ll_done);

        txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtMessage.setTypeface(MyAndroidApp.getInstance().getRegularFont());

        // Glide plays the raw loading resource in the image view while the walk runs.
        Glide.with(context).load(R.raw.loading).into(imgLoader);

        // Reset before the walk starts, so completions from this session are counted from zero.
        count = 0;
        // AsyncTask.execute runs the walk on the shared background executor, so listing a large
        // storage tree does not block the UI. TextView updates from that work must therefore be
        // posted to the view.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                walkDir(context, Environment.getExternalStorageDirectory(), txtMessage, llDone);
            }
        });
        llDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Set to true just before each scan request and false when any scan completes. Requests
     * overlap, so it only shows which of those two events happened last; it does not count pending
     * scans.
     */
    public static boolean hasNext = false;

    /**
     * Depth-first walk. Directories recurse, and files whose lowercased absolute path ends in one
     * of the listed audio extensions are scanned. Each scan is requested without waiting for the
     * previous one, so many requests can be outstanding at once. For example, /sdcard/Music/A.MP3
     * matches as ".mp3", while a file ending in ".mid" does not match because only ".midi" is
     * listed.
     */
    private static void walkDir(Context context, File file, TextView textView, LinearLayout llDone) {
        File[] listFile = file.listFiles();
        // listFiles() returns null for a path that is not a directory or cannot be read, and such
        // entries are skipped.
        if (listFile != null) {
            for (File actFile : listFile) {
                // Recursion depth follows folder nesting, and each level runs on the same
                // background thread.
                if (actFile.isDirectory()) {
                    walkDir(context, actFile, textView, llDone);
                } else {
                    // Lowercasing the whole path first makes the extension check case-insensitive.
                    if (actFile.getAbsolutePath().toLowerCase().endsWith(".mp3") ||
                            actFile.getAbsolutePath().toLowerCase().endsWith(".amr") ||
                            actFile.getAbsolutePath().toLowerCase().endsWith(".aac") ||
                            actFile.getAbsolutePath().toLowerCase().endsWith(".wav") ||
                            actFile.getAbsolutePath().toLowerCase().endsWith(".midi") ||
                            actFile.getAbsolutePath().toLowerCase().endsWith(".ogg") ||
                            actFile.getAbsolutePath().toLowerCase().endsWith(".aiff") ||
                            actFile.getAbsolutePath().toLowerCase().endsWith(".m4a")) {
                        hasNext = true;
                        // Runs on the walk's background thread. The text update happens later, in
                        // the scanner callback.
                        scanFile(context, actFile.getAbsolutePath(), textView);

                    }
                }
            }
        }
    }

    /**
     * Requests a scan of one path through MediaScannerConnection and shows the path in textView
     * when the scan completes. Nothing happens if the file is gone or context is null. The
     * application context is used, so the scanner connection is not bound to the activity that
     * opened the dialog.
     */
    public static void scanFile(final Context context, final String path, final TextView textView) {
        final File file = new File(path);
        if (file.exists() && context != null) {
            // A null MIME type array lets the scanner infer each file's type itself.
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path},
                    null,
                    new MediaScannerConnection.MediaScannerConnectionClient() {
                        // Only logs. The scan request itself is made by the static scanFile
                        // helper.
                        public void onMediaScannerConnected() {
                            Log.e("Scan", "call: onMediaScannerConnected([])-> ");
                        }

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.e("Scan", "call: onScanCompleted([path, uri])-> " + path + " ->" + uri);
                            hasNext = false;
                            count++;
                            // The callback can arrive off the main thread, so the view change is
                            // posted to the view's UI thread.
                            textView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Completions can arrive in any order, so the label shows
                                    // whichever file finished last, not the last file found by the
                                    // walk.
                                    textView.setText(file.getAbsolutePath());
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Static link to the art view of the most recently built tag dialog. Code that receives a
     * newly picked image can update it here, and each new tag dialog replaces it.
     */
    public static ImageView imgAlbumArt;
    /**
     * Image file chosen as new artwork. The OK handlers read it at the moment of the click, so
     * callers must set or clear it before the user confirms; whatever it holds then is what gets
     * used.
     */
    public static File fileAlbumArt;

    /**
     * Tag editor that writes to the audio file with jaudiotagger. Title, album and artist come
     * from the model. Art, genre, year and track come from MediaMetadataRetriever. Lyrics and a
     * track number are read from the tag of the path resolved from the media store. OK writes
     * title, artist, album, year, track, lyrics and any chosen artwork into the file at the
     * model's path, commits, and re-indexes through ScanMedia.
     */
    public static void showSetTagsDialogNew(Context mContext, int position, Dialog mDialog, AudioModel mAudioModel, SetTagDialogBtnClickListener listener) {
        // Must run before setContentView, which is why the caller passes an unconfigured Dialog.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(R.layout.dialog_edit_tags);

        final AudioFile audioFile;
        // Stored in the static field so the result of the album-art click can update this view
        // later.
        imgAlbumArt = mDialog.findViewById(R.id.dialog_edit_tag_img_album_art);
        final EditText edtTitle = mDialog.findViewById(R.id.dialog_edit_tag_edt_title);
        final EditText edtArtist = mDialog.findViewById(R.id.dialog_edit_tag_edt_artist);
        final EditText edtAlbum = mDialog.findViewById(R.id.dialog_edit_tag_edt_album);
        final EditText edtGenre = mDialog.findViewById(R.id.dialog_edit_tag_edt_genre);
        final EditText edtYear = mDialog.findViewById(R.id.dialog_edit_tag_edt_year);
        final EditText edtTrackNo = mDialog.findViewById(R.id.dialog_edit_tag_edt_track_no);
        final EditText edtLyrics = mDialog.findViewById(R.id.dialog_edit_tag_edt_lyrics);
        // The listener only learns that the art was tapped. Picking the image and setting
        // fileAlbumArt are left to it.
        imgAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAlbumArtClick();
            }
        });
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        // Outside the try, so a path the retriever rejects throws to the caller before the dialog
        // is shown. The model's path must name a readable media file.
        mediaMetadataRetriever.setDataSource((mAudioModel.getPath()));
        byte[] data;
        String strTitle = mAudioModel.getName();
        edtAlbum.setText(mAudioModel.getAlbum());
        edtArtist.setText(mAudioModel.getArtist());
        edtTitle.setText(strTitle);

        try {
            // Returns null when the file has no embedded picture, in which case the layout's
            // default image stays.
            data = mediaMetadataRetriever.getEmbeddedPicture();
            if (data != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                imgAlbumArt.setImageBitmap(bitmap);
            }
            // These two values are not shown. The album and artist fields keep the model's text
            // set above.
            String albumName = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            String artistName = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String genre = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            String year = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            // extractMetadata returns null for keys that are missing. setText(null) leaves the
            // field empty, which the default checks below then replace.
            String trackNo = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);

            edtGenre.setText(genre);
            edtYear.setText(year);
            edtTrackNo.setText(trackNo);

            // Builds the media-store content URI for the song's row id and resolves it to a file
            // path. When a path comes back, the tag in that file overrides the track number and
            // supplies lyrics.
            String filePath = CommonUtils.getRealPathFromURI(mContext, Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + mAudioModel.getId()));
            if (filePath != null) {
                // Checked read failures are swallowed here, so the values from the retriever stay
                // on screen.
                try {
                    audioFile = AudioFileIO.read(new File(filePath));
                    String lyrics = audioFile.getTag().getFirst(FieldKey.LYRICS);
                    trackNo = audioFile.getTag().getFirst(FieldKey.TRACK);
                    edtLyrics.setText(lyrics);
                    edtTrackNo.setText(trackNo);
                } catch (CannotReadException | IOException | TagException | ReadOnlyFileException | InvalidAudioFrameException e) {
                    // unreadable tag: keep the values from the retriever
                }
            }

            Log.e(TAG, "genre === " + genre);
            Log.e(TAG, "edtTrackNo === " + trackNo);
            // An empty genre becomes "Unknown" and an empty track number becomes "0". A file with
            // neither shows those two defaults rather than blanks.
            if (edtGenre.getText().toString().trim().isEmpty())
                edtGenre.setText("Unknown");
            if (edtTrackNo.getText().toString().trim().isEmpty())
                edtTrackNo.setText("0");
        } catch (Exception e) {
            // Any unchecked exception in the reads ends up here. The art is reset to the
            // placeholder and genre and track get their defaults, while year, lyrics and the
            // model-based fields keep whatever had already been set.
            imgAlbumArt.setImageResource(R.mipmap.ic_album_placeholder);
            edtGenre.setText("Unknown");
            edtTrackNo.setText("0");
        }
        // Runs on both the success and failure paths, so the retriever's native resources are
        // freed before the dialog is shown.
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Writing happens on the UI thread when OK is clicked, and the dialog closes afterwards
        // whether the write worked or not.
        mDialog.findViewById(R.id.dialog_edit_tag_ll_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("utils", "btnOk         ==== ok button");
                try {
                    // Writes to the model's path, which may differ from the media-store path used
                    // above to read lyrics.
                    AudioFile f = AudioFileIO.read(new File(mAudioModel.getPath()));
                    // Creates a default tag when the file has none, so the setField calls below
                    // have a target.
                    Tag tag = f.getTagOrCreateAndSetDefault();
                    tag.setField(FieldKey.TITLE, edtTitle.getText().toString().trim()); //set replaces anything as its a list
                    tag.setField(FieldKey.ARTIST, edtArtist.getText().toString().trim());
                    tag.setField(FieldKey.ALBUM, edtAlbum.getText().toString().trim());
                    tag.setField(FieldKey.YEAR, edtYear.getText().toString().trim());
                    tag.setField(FieldKey.TRACK, edtTrackNo.getText().toString().trim());
                    tag.setField(FieldKey.LYRICS, edtLyrics.getText().toString().trim());

                    // Artwork is added only when a new image was chosen. Otherwise the file's
                    // existing artwork is not touched.
                    if (fileAlbumArt != null) {
                        Artwork artwork = Artwork.createArtworkFromFile(fileAlbumArt);
                        tag.setField(artwork);
                    }
                    // Commits the changes to the original file in place. Only after that succeeds
                    // does ScanMedia re-index it and show the success toast.
                    f.commit();

                    AppDialogHelper.ScanMedia(mContext, mAudioModel.getPath(), position);
                } catch (IOException | CannotReadException | ReadOnlyFileException | TagException | InvalidAudioFrameException | CannotWriteException e) {
                    e.printStackTrace();
                    // Any read or write failure shows this toast, and ScanMedia is skipped, so no
                    // refresh happens.
                    Toast.makeText(mContext, "Song Detail Not Updated!", Toast.LENGTH_SHORT).show();
                }

                // The split parts of the path are only logged in this variant, because the file is
                // rewritten in place.
                String extractedFileName = FileUtils.extractFilename(mAudioModel.getPath());
                String extractedExtension = FileUtils.extractExtension(mAudioModel.getPath());
                String extractedPath = FileUtils.extractPath(mAudioModel.getPath());
                Log.e("utils", "name         ==== " + extractedFileName);
                Log.e("utils", "extension    ==== " + extractedExtension);
                Log.e("utils", "path         ==== " + extractedPath);
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.dialog_edit_tag_ll_btn_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                });
        mDialog.show();
    }

    /**
     * Older mp3agic variant. The fields are filled as in the jaudiotagger version, except lyrics
     * are not read. On OK, every tag is stripped and a fresh ID3v2 tag is built with the edited
     * values. The result is saved under a new file name, the old track is deleted, and the new
     * file is scanned. Only MP3 files can be opened by Mp3File.
     */
    public static void showSetTagsDialogOld(Context mContext, int position, Dialog mDialog, AudioModel mAudioModel, SetTagDialogBtnClickListener listener) {
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(R.layout.dialog_edit_tags);

        imgAlbumArt = mDialog.findViewById(R.id.dialog_edit_tag_img_album_art);
        final EditText edtTitle = mDialog.findViewById(R.id.dialog_edit_tag_edt_title);
        final EditText edtArtist = mDialog.findViewById(R.id.dialog_edit_tag_edt_artist);
        final EditText edtAlbum = mDialog.findViewById(R.id.dialog_edit_tag_edt_album);
        final EditText edtGenre = mDialog.findViewById(R.id.dialog_edit_tag_edt_genre);
        final EditText edtYear = mDialog.findViewById(R.id.dialog_edit_tag_edt_year);
        final EditText edtTrackNo = mDialog.findViewById(R.id.dialog_edit_tag_edt_track_no);
        final EditText edtLyrics = mDialog.findViewById(R.id.dialog_edit_tag_edt_lyrics);
        imgAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAlbumArtClick();
            }
        });
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource((mAudioModel.getPath()));
        // Read outside the try and kept final, so the OK handler can write the original embedded
        // art back when no new image was chosen.
        final byte[] data = mediaMetadataRetriever.getEmbeddedPicture();
        String strTitle = mAudioModel.getName();
        edtAlbum.setText(mAudioModel.getAlbum());
        edtArtist.setText(mAudioModel.getArtist());
        edtTitle.setText(strTitle);

        try {
            // A null picture simply leaves the default image. An undecodable one makes
            // decodeByteArray return null, which clears the view.
            if (data != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                imgAlbumArt.setImageBitmap(bitmap);
            }
            String albumName = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            String artistName = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String genre = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            String year = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            String trackNo = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);

            edtGenre.setText(genre);
            edtYear.setText(year);
            edtTrackNo.setText(trackNo);

            Log.e(TAG, "genre === " + genre);
            Log.e(TAG, "edtTrackNo === " + trackNo);
            if (edtGenre.getText().toString().trim().isEmpty())
                edtGenre.setText("Unknown");
            if (edtTrackNo.getText().toString().trim().isEmpty())
                edtTrackNo.setText("0");
        } catch (Exception e) {
            imgAlbumArt.setImageResource(R.mipmap.ic_album_placeholder);
            edtGenre.setText("Unknown");
            edtTrackNo.setText("0");
        }
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The edits go into a copy. The original file is deleted only after mp3agic has saved the
        // new one.
        mDialog.findViewById(R.id.dialog_edit_tag_ll_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("utils", "btnOk         ==== ok button");
                // Holds the old tag's encoder while the tag is removed, so it can be copied onto
                // the new tag.
                String encoder = null;
                Mp3File mp3file = null;
                try {
                    mp3file = new Mp3File(mAudioModel.getPath());

                    // Removing the ID3v1 tag means the saved file carries only the rebuilt ID3v2
                    // tag.
                    if (mp3file.hasId3v1Tag()) {
                        mp3file.removeId3v1Tag();
                    }

                    // The encoder is read before removeId3v2Tag, because after removal the old tag
                    // is no longer reachable.
                    if (mp3file.hasId3v2Tag()) {
                        ID3v2 id3v2Tag = mp3file.getId3v2Tag();
                        encoder = id3v2Tag.getEncoder();
                        mp3file.removeId3v2Tag();
                    }

                    // Remove custom tag if present
                    if (mp3file.hasCustomTag()) {
                        mp3file.removeCustomTag();
                    }

                    ID3v2 id3v2Tag;
                    // Once removeId3v2Tag has run above, hasId3v2Tag() reports false, so in
                    // practice a new ID3v2.4 tag is created here.
                    if (mp3file.hasId3v2Tag()) {
                        id3v2Tag = mp3file.getId3v2Tag();
                    } else {
                        // mp3 does not have an ID3v2 tag, let's create one...
                        id3v2Tag = new ID3v24Tag();
                        mp3file.setId3v2Tag(id3v2Tag);
                    }
                    Log.e(TAG, "lyrics === " + id3v2Tag.getLyrics());
                    // Values are written untrimmed, unlike the jaudiotagger variant.
                    id3v2Tag.setTrack(edtTrackNo.getText().toString());

                    id3v2Tag.setArtist(edtArtist.getText().toString());
                    id3v2Tag.setTitle(edtTitle.getText().toString());
                    id3v2Tag.setAlbum(edtAlbum.getText().toString());
                    id3v2Tag.setYear(edtYear.getText().toString());
                    // The tag is new, so blank lyrics leave the saved file with no lyrics at all.
                    if (!edtLyrics.getText().toString().trim().isEmpty()) {
                        id3v2Tag.setLyrics(edtLyrics.getText().toString());
                    }
                    // A newly chosen image file wins over the original embedded art. When the file
                    // had no art and none was chosen, data is null.
                    if (fileAlbumArt != null) {
                        id3v2Tag.setAlbumImage(CommonUtils.getBytesFromImageFile(fileAlbumArt.getAbsolutePath()), "image/*");
                    } else {
                        id3v2Tag.setAlbumImage(data, "image/*");
                    }
                    // The encoder is copied only when the old tag had one.
                    if (encoder != null)
                        id3v2Tag.setEncoder(encoder);
                    // Only updates the in-memory Mp3File. Nothing reaches disk until save below.
                    mp3file.setId3v2Tag(id3v2Tag);
                } catch (IOException | UnsupportedTagException | InvalidDataException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "Song Detail Not Updated!", Toast.LENGTH_SHORT).show();
                }

                String extractedFileName = FileUtils.extractFilename(mAudioModel.getPath());
                String extractedExtension = FileUtils.extractExtension(mAudioModel.getPath());
                String extractedPath = FileUtils.extractPath(mAudioModel.getPath());
                Log.e("utils", "name         ==== " + extractedFileName);
                Log.e("utils", "extension    ==== " + extractedExtension);
                Log.e("utils", "path         ==== " + extractedPath);
                // mp3file stays null only when the constructor threw, so a failed open skips
                // saving and deletion.
                if (mp3file != null) {
                    try {
                        // The new name is built from the path's folder part, the original title,
                        // an underscore, a random UUID and the extension part, concatenated
                        // directly. mp3agic does not save over its own source file, so the name
                        // must differ from the original. The UUID makes a match practically
                        // impossible, and the check below draws a second UUID if one ever happens.
                        String savePath = extractedPath + strTitle + "_" + UUID.randomUUID() + extractedExtension;
                        if (savePath.equalsIgnoreCase(mAudioModel.getPath()))
                            savePath = extractedPath + strTitle + "_" + UUID.randomUUID() + extractedExtension;
                        // Written in full before anything is deleted. If saving throws, the
                        // original track is left in place.
                        mp3file.save(savePath);
                        File myfile = new File(savePath);
                        Log.e("utils", "save path         ==== " + savePath);
                        long[] ids = new long[]{mAudioModel.getId()};
                        // Deletes the old track's row, identified by the single media-store id,
                        // once the new file exists.
                        CommonUtils.deleteTracksWithoutMsg(mContext, ids);
                        // Scans the new file's path, so the edited copy appears in the media store
                        // and in the current list.
                        AppDialogHelper.ScanMedia(mContext, myfile.getAbsolutePath(), position);
                    } catch (IOException | NotSupportedException e) {
                        Log.e("utils", "Exception === " + e.getMessage());
                        e.printStackTrace();
                        Toast.makeText(mContext, "Song Detail Not Updated!", Toast.LENGTH_SHORT).show();
                    }
                }
                // Closes on every path, including after the failure toasts.
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.dialog_edit_tag_ll_btn_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                });
        mDialog.show();
    }

    /**
     * Database-only tag editor covering title, album, artist, lyrics and a chosen artwork path;
     * the audio file is not touched. When the artist or album changes, the old entry's track count
     * is decremented and the entry is deleted when it reaches zero. The new entry is then
     * incremented, or created with the next id. The song's row is updated in five tables, and each
     * open list and detail screen is reloaded.
     */
    public static void showSetTagsDialog(Context mContext, int position, Dialog mDialog, AudioModel mAudioModel, SetTagDialogBtnClickListener listener) {
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(R.layout.dialog_edit_tags);

        // Only four of the layout's fields are bound here. Genre, year and track keep the layout's
        // defaults.
        imgAlbumArt = mDialog.findViewById(R.id.dialog_edit_tag_img_album_art);
        final EditText edtTitle = mDialog.findViewById(R.id.dialog_edit_tag_edt_title);
        final EditText edtArtist = mDialog.findViewById(R.id.dialog_edit_tag_edt_artist);
        final EditText edtAlbum = mDialog.findViewById(R.id.dialog_edit_tag_edt_album);
        final EditText edtLyrics = mDialog.findViewById(R.id.dialog_edit_tag_edt_lyrics);
        imgAlbumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAlbumArtClick();
            }
        });
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource((mAudioModel.getPath()));
        byte[] data;
        String strTitle = mAudioModel.getName();
        edtAlbum.setText(mAudioModel.getAlbum());
        edtArtist.setText(mAudioModel.getArtist());
        edtTitle.setText(strTitle);
        // Lyrics come from the model rather than the file, because this variant stores edits in
        // the database.
        edtLyrics.setText(mAudioModel.getLyrics());

        try {
            data = mediaMetadataRetriever.getEmbeddedPicture();
            // When the file has no picture, data is null and reading data.length throws. The catch
            // below then shows the placeholder.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            imgAlbumArt.setImageBitmap(bitmap);
            String albumName = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            String artistName = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        } catch (Exception e) {
            imgAlbumArt.setImageResource(R.mipmap.ic_album_placeholder);
        }
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mDialog.findViewById(R.id.dialog_edit_tag_ll_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keys are column names in the song tables. The same map is applied to all five
                // song tables below.
                DataBaseHelpers dataBaseHelpers = new DataBaseHelpers(mContext);
                ContentValues songsContentValues = new ContentValues();
                songsContentValues.put("name", edtTitle.getText().toString());
                songsContentValues.put("album", edtAlbum.getText().toString());
                songsContentValues.put("artist", edtArtist.getText().toString());
                songsContentValues.put("lyrics", edtLyrics.getText().toString());
                // Stores the chosen image's path as text, not the image bytes.
                if (fileAlbumArt != null) {
                    songsContentValues.put("album_art", fileAlbumArt.getAbsolutePath());
                }

                ContentValues metaContentValues = new ContentValues();
                metaContentValues.put("artist", edtArtist.getText().toString());
                metaContentValues.put("album", edtAlbum.getText().toString());

                Log.e(TAG, "getArtist = " + mAudioModel.getArtist());
                Log.e(TAG, "edtArtist = " + edtArtist.getText().toString());
                // Counts change only when the artist name differs ignoring case. A case-only
                // change such as "rock" to "Rock" leaves the counts alone, but the new spelling is
                // still written through the song's "artist" value.
                if (!mAudioModel.getArtist().equalsIgnoreCase(edtArtist.getText().toString())) {
                    boolean isArtistExist = dataBaseHelpers.isArtistNameExist(edtArtist.getText().toString());
                    boolean isArtistExistOld = dataBaseHelpers.isArtistNameExist(mAudioModel.getArtist());

                    Log.e(TAG, "isArtistExist = " + (isArtistExist));
                    Log.e(TAG, "isArtistExistOld = " + (isArtistExistOld));

                    // The old artist's count is decremented first. num_of_tracks is stored as text
                    // and parsed, so a non-numeric value throws NumberFormatException.
                    if (isArtistExistOld) {
                        ArtistModel model = dataBaseHelpers.getArtistDetailByName(mAudioModel.getArtist());
                        ContentValues artistContentValues = new ContentValues();
                        artistContentValues.put("num_of_tracks", String.valueOf(Integer.parseInt(model.getNumOfTracks()) - 1));
                        dataBaseHelpers.updateDataToTable(artistContentValues, "tbl_artists", "id", String.valueOf(model.getId()));

                        // Overwritten by one of the branches below, because ContentValues.put
                        // replaces the earlier value for the same key. The song ends up linked to
                        // the new artist.
                        songsContentValues.put("artist_id", String.valueOf(model.getId()));
                        Log.e(TAG, "isArtistExistOld = " + (Integer.parseInt(model.getNumOfTracks()) - 1));
                        // For example, a stored count of "1" is written as "0", and then the
                        // artist row is deleted.
                        if ((Integer.parseInt(model.getNumOfTracks()) - 1) == 0) {
                            boolean row = dataBaseHelpers.deleteRowFromTable("tbl_artists", "id", model.getId());
                        }
                    }

                    // Looks up the existing artist by the edited name and raises its count, for
                    // example from "3" to "4".
                    if (isArtistExist) {
                        ArtistModel model = dataBaseHelpers.getArtistDetailByName(edtArtist.getText().toString());
                        ContentValues artistContentValues = new ContentValues();
                        artistContentValues.put("num_of_tracks", String.valueOf(Integer.parseInt(model.getNumOfTracks()) + 1));
                        dataBaseHelpers.updateDataToTable(artistContentValues, "tbl_artists", "id", String.valueOf(model.getId()));

                        songsContentValues.put("artist_id", String.valueOf(model.getId()));
                        Log.e(TAG, "isArtistExist = " + (Integer.parseInt(model.getNumOfTracks()) + 1));
                    } else {
                        // The new id is one above the current highest, so a highest id of 17 gives
                        // 18. The same value is used for the new row and for the song's artist_id.
                        int id = dataBaseHelpers.getMaxValueFromColumn("tbl_artists", "id");
                        ContentValues artistContentValues = new ContentValues();
                        artistContentValues.put("id", String.valueOf(id + 1));
                        artistContentValues.put("artist", edtArtist.getText().toString());
                        artistContentValues.put("num_of_albums", "1");
                        artistContentValues.put("num_of_tracks", "1");
                        dataBaseHelpers.insertDataToTable(artistContentValues, "tbl_artists");

                        songsContentValues.put("artist_id", String.valueOf(id + 1));
                        songsContentValues.put("artist", edtArtist.getText().toString());
                    }
                }

                // Same bookkeeping for albums. The old album is found by the song's album id, the
                // new one by the edited name.
                if (!mAudioModel.getAlbum().equalsIgnoreCase(edtAlbum.getText().toString())) {
                    boolean isAlbumExist = dataBaseHelpers.isAlbumNameExist(edtAlbum.getText().toString());
                    boolean isAlbumOld = dataBaseHelpers.isAlbumNameExist(mAudioModel.getAlbum());

                    Log.e(TAG, "isAlbumExist = " + (isAlbumExist));
                    Log.e(TAG, "isAlbumOld = " + (isAlbumOld));

                    if (isAlbumOld) {
                        AlbumModel model = dataBaseHelpers.getAlbumDetailById(String.valueOf(mAudioModel.getAlbumId()));
                        ContentValues albumContentValues = new ContentValues();
                        // Decrements num_of_songs on the old album. At zero the row is removed
                        // just below.
                        albumContentValues.put("num_of_songs", String.valueOf(Integer.parseInt(model.getNumOfSongs()) - 1));
                        dataBaseHelpers.updateDataToTable(albumContentValues, "tbl_albums", "id", String.valueOf(model.getId()));

                        songsContentValues.put("album_id", String.valueOf(model.getId()));
                        Log.e(TAG, "isAlbumOld = " + (Integer.parseInt(model.getNumOfSongs()) - 1));
                        Log.e(TAG, "isAlbumOld = " + model.getAlbum());
                        if ((Integer.parseInt(model.getNumOfSongs()) - 1) == 0) {
                            boolean row = dataBaseHelpers.deleteRowFromTable("tbl_albums", "id", model.getId());
                        }
                    }

                    if (isAlbumExist) {
                        AlbumModel model = dataBaseHelpers.getAlbumDetailByName(edtAlbum.getText().toString());
                        Log.e(TAG, "isAlbumExist = " + mAudioModel.getAlbumId());
                        ContentValues albumContentValues = new ContentValues();
                        // Adds the song to the existing album's count.
                        albumContentValues.put("num_of_songs", String.valueOf(Integer.parseInt(model.getNumOfSongs()) + 1));
                        dataBaseHelpers.updateDataToTable(albumContentValues, "tbl_albums", "id", String.valueOf(model.getId()));

                        songsContentValues.put("album_id", String.valueOf(model.getId()));
                        Log.e(TAG, "isAlbumExist = " + (Integer.parseInt(model.getNumOfSongs()) + 1));
                        Log.e(TAG, "isAlbumExist = " + model.getAlbum());
                    } else {
                        Log.e(TAG, "=== New Album  === ");
                        // New albums get the highest id plus one, one song, an empty art path, and
                        // the edited artist with apostrophes removed, so "O'Neil" is stored as
                        // "ONeil".
                        int id = dataBaseHelpers.getMaxValueFromColumn("tbl_albums", "id");
                        ContentValues albumContentValues = new ContentValues();
                        albumContentValues.put("id", String.valueOf(id + 1));
                        albumContentValues.put("album", edtAlbum.getText().toString());
                        albumContentValues.put("artist", edtArtist.getText().toString().replaceAll("'", ""));
                        albumContentValues.put("album_art", "");
                        albumContentValues.put("num_of_songs", "1");
                        dataBaseHelpers.insertDataToTable(albumContentValues, "tbl_albums");

                        songsContentValues.put("album_id", String.valueOf(id + 1));
                        songsContentValues.put("album", edtAlbum.getText().toString());
                    }
                }
                // The same values are applied with the song's id to five tables, so every stored
                // copy of the song row carries the edit.
                dataBaseHelpers.updateDataToTable(songsContentValues, "tbl_songs", "id", String.valueOf(mAudioModel.getId()));
                dataBaseHelpers.updateDataToTable(songsContentValues, "tbl_favorites", "id", String.valueOf(mAudioModel.getId()));
                dataBaseHelpers.updateDataToTable(songsContentValues, "tbl_play_queue", "id", String.valueOf(mAudioModel.getId()));
                dataBaseHelpers.updateDataToTable(songsContentValues, "tbl_most_played", "id", String.valueOf(mAudioModel.getId()));
                dataBaseHelpers.updateDataToTable(songsContentValues, "tbl_last_played", "id", String.valueOf(mAudioModel.getId()));

                // Each reload is skipped when that screen's getInstance() returns null. List
                // screens are refreshed first, then detail screens.
                if (FragArtistList.getInstance() != null) {
                    FragArtistList.getInstance().reloadAdapter();
                }
                if (FragGenresList.getInstance() != null) {
                    FragGenresList.getInstance().reloadAdapter();
                }
                if (FragAlbumsList.getInstance() != null) {
                    FragAlbumsList.getInstance().reloadAdapter();
                }
                if (FragSongsList.getInstance() != null) {
                    FragSongsList.getInstance().reloadSongList();
                }
                if (FragPlaylist.getInstance() != null) {
                    FragPlaylist.getInstance().reloadAdapter();
                }

                if (FragAlbumDetail.getInstance() != null) {
                    FragAlbumDetail.getInstance().reloadAdapter();
                }
                if (FragArtistDetail.getInstance() != null) {
                    FragArtistDetail.getInstance().reloadSongList();
                }
                if (FragPlaylistDetail.getInstance() != null) {
                    FragPlaylistDetail.getInstance().reloadSongList();
                }
                if (FragGenreDetail.getInstance() != null) {
                    FragGenreDetail.getInstance().reloadAdapter();
                }
                if (ActAlbumDetail.getInstance() != null) {
                    ActAlbumDetail.getInstance().reloadAdapter();
                }
                // Shown after the database writes, with no check of their results.
                Toast.makeText(mContext, "Song Detail Updated Successfully!", Toast.LENGTH_SHORT).show();
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.dialog_edit_tag_ll_btn_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                });
        mDialog.show();
    }

    /**
     * Asks the system to re-index one edited file and, after a one-second delay, refreshes the
     * list screens. From KitKat on, a single-file scan broadcast is sent. Older versions broadcast
     * a media-mounted intent for the whole external storage root. The success toast is always
     * shown here, so callers should call this only after a successful write.
     */
    public static void ScanMedia(final Context context, String scanFilePath, final int position) {
        Log.e(TAG, "path === " + scanFilePath);
        final File finalFilePath = new File(scanFilePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanFileIntent.setData(Uri.fromFile(finalFilePath.getAbsoluteFile()));
            context.sendBroadcast(scanFileIntent);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        // Shown before any re-indexing has finished.
        Toast.makeText(context, "Song Detail Updated Successfully!", Toast.LENGTH_SHORT).show();
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the UI thread. The one-second wait is not tied to scan completion;
        // the reloads read whatever the media store holds by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (FragArtistList.getInstance() != null) {
                    FragArtistList.getInstance().reloadAdapter();
                }
                if (FragGenresList.getInstance() != null) {
                    FragGenresList.getInstance().reloadAdapter();
                }
                if (FragAlbumsList.getInstance() != null) {
                    FragAlbumsList.getInstance().reloadAdapter();
                }
                if (FragSongsList.getInstance() != null) {
                    FragSongsList.getInstance().reloadSongList();
                }
                if (FragPlaylist.getInstance() != null) {
                    FragPlaylist.getInstance().reloadAdapter();
                }
                // Only when the context is the home activity: the service loads the song from its
                // new path and applies it at position. After the old-variant rename, this is the
                // new file's path.
                if (context instanceof ActHome) {
                    ((ActHome) context).getService().addEditedSongToCurrentList(position, SongDataLoader.getSongFromPath(finalFilePath.getAbsolutePath(), context));
                }
            }
        }, 1000);
    }

    /**
     * Delete confirmation whose message is a plural string for the number of song ids. The ids are
     * used only for their count. For example, one id selects the "one" quantity form, and three
     * selects the plural form with 3 filled in.
     */
    public static void showAlertDialog(Context context, long[] songIds, final AlertDialogBtnClickListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.dialog_alert, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView txtTitle = view.findViewById(R.id.dialog_alert_txt_title);
        TextView txtMsg = view.findViewById(R.id.dialog_alert_txt_msg);
        // songIds.length is passed twice: once to choose the plural form and once as the format
        // argument in the text.
        String title = context.getResources().getQuantityString(R.plurals.NNNConfirmDeleteMsg, songIds.length, songIds.length);

        txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtMsg.setTypeface(MyAndroidApp.getInstance().getRegularFont());

        // The message view carries the count text, and the title keeps the layout's wording.
        txtMsg.setText(title);

        // OK and cancel both dismiss first and then notify, so the listener always hears which
        // button closed the dialog.
        view.findViewById(R.id.dialog_alert_ll_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                listener.onOkBtnClick();
            }
        });
        view.findViewById(R.id.dialog_alert_ll_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                listener.onCancelBtnClick();
            }
        });
        alertDialog.show();
    }

    /**
     * Asks for a duration threshold and passes on the trimmed text without checking it. Empty or
     * non-numeric input reaches the listener as is, and parsing is left to the listener. Cancel
     * closes without a callback.
     */
    public static void showDurationThresholdDialog(final Context context, final DurationThresholdDialogBtnClickListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.dialog_duration_filter, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtTitle = view.findViewById(R.id.dialog_duration_filter_txt_title);
        TextView txtName = view.findViewById(R.id.dialog_duration_filter_txt_name);
        // Only styled here. Any unit text comes from the layout.
        TextView txtSec = view.findViewById(R.id.dialog_duration_filter_txt_sec);
        final EditText edtName = view.findViewById(R.id.dialog_duration_filter_edt_name);

        txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtSec.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtName.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        edtName.setTypeface(MyAndroidApp.getInstance().getRegularFont());

        view.findViewById(R.id.dialog_duration_filter_ll_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so "  30 " reaches the listener as "30".
                String strDuration = edtName.getText().toString().trim();
                alertDialog.dismiss();
                listener.onOkBtnClick(strDuration);
            }
        });

        view.findViewById(R.id.dialog_duration_filter_ll_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Reuses the create-playlist layout to edit an album name, with the title set to edit tags,
     * the label set to album, and the field pre-filled. An empty trimmed name shows the
     * album-title error toast. Otherwise the name goes to the listener, which applies it. Cancel
     * closes without a callback.
     */
    public static void showEditAlbumTagDialog(final Context mContext, AlbumModel albumModel, final CreatePlaylistDialogBtnClickListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        View view = layoutInflater.inflate(R.layout.dialog_create_playlist, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtTitle = view.findViewById(R.id.dialog_create_playlist_txt_title);
        TextView txtName = view.findViewById(R.id.dialog_create_playlist_txt_name);
        final EditText edtName = view.findViewById(R.id.dialog_create_playlist_edt_name);

        txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtName.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        edtName.setTypeface(MyAndroidApp.getInstance().getRegularFont());

        txtTitle.setText(mContext.getResources().getString(R.string.edit_tags));
        txtName.setText(mContext.getResources().getString(R.string.album));
        edtName.setText(albumModel.getAlbum());

        view.findViewById(R.id.dialog_create_playlist_ll_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed before the empty check, so whitespace-only input is rejected.
                String newName = edtName.getText().toString().trim();
                alertDialog.dismiss();
                if (newName.isEmpty()) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.val_error_album_title), Toast.LENGTH_SHORT).show();
                } else {
                    listener.onOkBtnClick(newName);
                }
            }
        });

        view.findViewById(R.id.dialog_create_playlist_ll_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Same dialog for an artist name, with the artist label and artist-name error toast. A
     * non-empty trimmed name is passed to the listener, and cancel closes without a callback.
     */
    public static void showEditArtistTagDialog(final Context mContext, ArtistModel artistModel, final CreatePlaylistDialogBtnClickListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        View view = layoutInflater.inflate(R.layout.dialog_create_playlist, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtTitle = view.findViewById(R.id.dialog_create_playlist_txt_title);
        TextView txtName = view.findViewById(R.id.dialog_create_playlist_txt_name);
        final EditText edtName = view.findViewById(R.id.dialog_create_playlist_edt_name);

        txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtName.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        edtName.setTypeface(MyAndroidApp.getInstance().getRegularFont());

        txtTitle.setText(mContext.getResources().getString(R.string.edit_tags));
        txtName.setText(mContext.getResources().getString(R.string.artist));
        edtName.setText(artistModel.getArtist());

        view.findViewById(R.id.dialog_create_playlist_ll_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read and trimmed before dismissing. The dialog closes even when the name is
                // rejected.
                String newName = edtName.getText().toString().trim();
                alertDialog.dismiss();
                if (newName.isEmpty()) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.val_error_artist_name), Toast.LENGTH_SHORT).show();
                } else {
                    listener.onOkBtnClick(newName);
                }
            }
        });

        view.findViewById(R.id.dialog_create_playlist_ll_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }


}
