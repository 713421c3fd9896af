/*
 * Shows one album's detail screen: a header with title, artist, track count, total duration and
 * artwork over a blurred copy of it, above a list of the album's songs. On first creation
 * onActivityCreated restores the album fields, loads the album's songs from the database in the
 * saved sort order, and drops songs shorter than the user's duration threshold. The surviving list
 * feeds a SongListAdapter that shares this fragment's song and multi-select lists. The bottom
 * toolbar calls back into the BottomToolbarListener methods for search, sort, shuffle,
 * multi-select, queue, playlist and delete actions. Results from the gallery picker and the system
 * write-settings screen return through onActivityResult.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActMediaPlayer;
import musicplayer.music.player.mp3player.audioplayer.android.adapter.SongListAdapter;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.constant.Constant;
import musicplayer.music.player.mp3player.audioplayer.android.helper.AppDialogHelper;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;
import musicplayer.music.player.mp3player.audioplayer.android.helper.NpaLinearLayoutManager;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PerformInsertTask;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.helper.RecyclerTouchListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.AddToPlaylistDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.AlertDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.CreatePlaylistDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.RecyclerItemClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.SetTagDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.SortDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;
import musicplayer.music.player.mp3player.audioplayer.android.themes.AppThemes;
import musicplayer.music.player.mp3player.audioplayer.android.toolbar.BottomToolbar;
import musicplayer.music.player.mp3player.audioplayer.android.toolbar.BottomToolbarListener;

public class FragAlbumDetail extends Fragment implements
		BottomToolbarListener {

	/**
	 * Album fields set by whoever creates the fragment. They are saved in onSaveInstanceState and
	 * read back in onActivityCreated, so they survive re-creation of the fragment.
	 */
	public String albumId, albumTitle, albumArt, numOfTracks, artist;

	private View rootView;
	private TextView txtTitle, txtArtist, txtTotalTracks, txtTotalDuration;
	private ImageView imgAlbumArt, imgBackground, imgCamera;
	private RecyclerView mRecyclerView;
	private SongListAdapter mAdapter;
	private NpaLinearLayoutManager mLayoutManager;
	/**
	 * Log tag used by every Log.e call in this class.
	 */
	private String TAG = FragArtistDetail.class.getSimpleName();
	private Context mContext;
	private PreferencesUtility mPreferences;
	/**
	 * Set on the first onActivityCreated so that views, adapter and toolbar are wired only once
	 * per fragment instance, even when the view is reused from the back stack.
	 */
	private boolean mAlreadyLoaded;
	/**
	 * Songs left after duration filtering. The adapter is given this list, and index positions
	 * from touch events are looked up in it.
	 */
	private ArrayList<AudioModel> mAudioModelArrayList = new ArrayList<>();
	/**
	 * Songs picked in multi-select mode. stopMultiSelect replaces it with a new list instead of
	 * clearing it, and refreshAdapter hands the new reference to the adapter.
	 */
	private ArrayList<AudioModel> multiSelectList = new ArrayList<>();
	private BottomToolbar bottomToolbar;
	private boolean isMultiSelect = false;
	private String[] arrSort;
	/**
	 * Running sum in milliseconds of the durations of songs kept by getFilteredSongs.
	 * setAlbumDetail formats it as the header's total duration.
	 */
	private long total_duration = 0;
	/**
	 * Dialog for the most recent tag edit. When it is non-null, onActivityResult treats a gallery
	 * pick as new album art for that dialog.
	 */
	private Dialog mDialog;
	/**
	 * Song waiting to become the ringtone while the user is on the write-settings screen.
	 * onActivityResult reads it when that screen returns.
	 */
	private AudioModel selectedRingtoneAudio;
	/**
	 * Static handle to the most recently created view of this fragment, returned by getInstance.
	 * It is null until onCreateView first runs.
	 */
	private static FragAlbumDetail mInstance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates only on the first call and returns the same view afterwards, so widgets and
		// listeners bound in onActivityCreated stay attached.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.frag_album_detail, container, false);
		}
		mInstance = this;
		return rootView;
	}

	public static FragAlbumDetail getInstance() {

		return mInstance;
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {

		super.onSaveInstanceState(outState);
		outState.putString("albumId", albumId);
		outState.putString("albumTitle", albumTitle);
		outState.putString("albumArt", albumArt);
		outState.putString("numOfTracks", numOfTracks);
		outState.putString("artist", artist);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// A saved state overrides the fields, so a fragment re-created by the system shows the
		// same album again.
		if (savedInstanceState != null) {

			albumId = savedInstanceState.getString("albumId");
			albumTitle = savedInstanceState.getString("albumTitle");
			albumArt = savedInstanceState.getString("albumArt");
			numOfTracks = savedInstanceState.getString("numOfTracks");
			artist = savedInstanceState.getString("artist");
		}

		if (!mAlreadyLoaded) {
			mContext = getActivity();
			mAlreadyLoaded = true;
			mPreferences = PreferencesUtility.getInstance(getActivity());

			// Songs must be loaded before setUpRecycleView, which hands this list to the adapter.
			// They must also be loaded before setAlbumDetail, which shows total_duration as summed
			// during filtering.
			mAudioModelArrayList = getFilteredSongs(getSongsByAlbumId());
			initViews();
			initSortArray();
			setUpBottomToolbar();
			setUpRecycleView();
			setAlbumDetail();
		}
	}

	private void initViews() {

		txtTitle = rootView.findViewById(R.id.album_detail_txt_title);
		txtArtist = rootView
				.findViewById(R.id.album_detail_txt_artist);
		txtTotalTracks = rootView
				.findViewById(R.id.album_detail_txt_total_tracks);
		txtTotalDuration = rootView
				.findViewById(R.id.album_detail_txt_total_duration);
		imgAlbumArt = rootView
				.findViewById(R.id.album_detail_img_album_art);
		mRecyclerView = rootView
				.findViewById(R.id.album_detail_recycler_view);
		imgBackground = rootView
				.findViewById(R.id.album_detail_img_background);
		imgCamera = rootView.findViewById(R.id.album_detail_img_change);
		setFonts();

		// The cast needs the host activity to be ActHome, otherwise a ClassCastException is
		// thrown. The album id is passed so the activity knows which album's art to change.
		imgCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				((ActHome) mContext).checkPermissionForImage(albumId);
			}
		});
	}

	private void initSortArray() {

		// Labels for the sort dialog. Their order must match the indexes "0" to "5" that
		// openSortDialog maps to sort columns.
		arrSort = mContext.getResources().getStringArray(
				R.array.sort_by_song_array);
	}

	private void setUpBottomToolbar() {

		bottomToolbar = rootView.findViewById(R.id.bottom_toolbar);
		// Registers this fragment as the toolbar's listener, which routes the onClick callbacks
		// below back here.
		bottomToolbar.setUpToolbar(rootView, mContext, this,
				"Detail");
	}

	private void setFonts() {

		txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
		txtArtist.setTypeface(MyAndroidApp.getInstance().getRegularFont());
		txtTotalTracks.setTypeface(MyAndroidApp.getInstance()
				.getRegularFont());
		txtTotalDuration.setTypeface(MyAndroidApp.getInstance()
				.getRegularFont());
	}

	/**
	 * Loads the album art path as a bitmap when one is set, or a random theme image when it is
	 * null. The bitmap goes into the art view, and a blurred copy with radius argument 25 fills
	 * the background.
	 */
	private void setImageNBackground() {

		if (albumArt != null) {

			Glide.with(mContext).asBitmap()
					.load(albumArt)
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
							imgAlbumArt.setImageBitmap(resource);
							Bitmap bitmap = CommonUtils
									.blurRenderScript(mContext, resource,
											25);
							imgBackground.setImageBitmap(bitmap);
						}
					});
		} else {

			Glide.with(mContext).asBitmap()
					.load(AppThemes.getRandomImageResId())
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(
								@NonNull Bitmap resource,
								@Nullable Transition<? super Bitmap> transition) {
							imgAlbumArt.setImageBitmap(resource);
							Bitmap bitmap = CommonUtils
									.blurRenderScript(mContext, resource,
											25);
							imgBackground.setImageBitmap(bitmap);
						}
					});
		}
	}

	private void setUpRecycleView() {

		mLayoutManager = new NpaLinearLayoutManager(mContext,
				LinearLayoutManager.VERTICAL, false);
		// The adapter gets references to both lists, so later changes to those lists become
		// visible after refreshAdapter calls notifyDataSetChanged.
		mAdapter = new SongListAdapter(mContext, mAudioModelArrayList,
				multiSelectList, false);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setLayoutManager(mLayoutManager);

		mAdapter.setOnRecyclerViewItemClickListener(new SongListAdapter.OnRecyclerViewItemClickListener() {

			@Override
			public void onItemClicked(int position,
									  ArrayList<AudioModel> dataModelArrayList) {

				// Runs the insert task on the tapped list before opening the player. The player
				// gets the whole list plus the tapped index, so playback can continue through the
				// album.
				new PerformInsertTask(dataModelArrayList, mContext)
						.execute();
				Log.e(TAG, "mAudioModelArrayList === "
						+ dataModelArrayList.size());
				Intent mediaPlayerIntent = new Intent(mContext,
						ActMediaPlayer.class);
				mediaPlayerIntent.putExtra("current_position", position);
				mediaPlayerIntent.putExtra("song_list", dataModelArrayList);
				startActivity(mediaPlayerIntent);
			}
		});

		mAdapter.setOnEditTagClickListener(new SongListAdapter.OnRecyclerViewItemClickListener() {

			@Override
			public void onItemClicked(int position,
									  ArrayList<AudioModel> dataModelArrayList) {
				openEditTagDialog(position);
			}
		});

		mAdapter.setOnRingtoneClickListener(new SongListAdapter.OnRingtoneClickListener() {

			@Override
			public void onItemClicked(AudioModel audioModel) {
				// Stored before setRingtone because that call may leave for the system settings
				// screen, and the result handler then needs the song.
				selectedRingtoneAudio = audioModel;
				setRingtone(audioModel);
			}
		});

		mRecyclerView
				.addOnItemTouchListener(new RecyclerTouchListener(mContext,
						mRecyclerView, new RecyclerItemClickListener() {

					@Override
					public void onClick(View view, int position) {
						// A plain tap only toggles selection while multi-select is on. Outside it,
						// taps are handled by the adapter's item click listener.
						if (isMultiSelect) {
							multiSelect(position);
						}
					}

					@Override
					public void onLongClick(View view, int position) {

					}
				}));
	}

	private void openEditTagDialog(int position) {

		// Any earlier dialog reference is dropped and a new themed Dialog is created for each
		// edit. mDialog is then non-null, and onActivityResult uses that to route a picked image
		// to this dialog.
		if (mDialog != null) {
			mDialog = null;
		}
		mDialog = new Dialog(mContext,
				R.style.CustomDialogTheme);
		AppDialogHelper.showSetTagsDialog(
				mContext,
				position,
				mDialog,
				mAdapter.getSongByPosition(position),
				new SetTagDialogBtnClickListener() {

					@Override
					public void onAlbumArtClick() {
						// Tapping album art inside the tag dialog goes through the storage
						// permission check before opening the gallery.
						checkPermission();
					}

					@Override
					public void onItemClick(int position, long playlistId,
											String playlistName) {

					}
				});
	}

	private void setAlbumDetail() {

		txtTitle.setText(albumTitle);
		txtArtist.setText(artist);
		// Shows as "<label>: <count>", with the track count taken from numOfTracks as passed in
		// rather than counted from the filtered list.
		txtTotalTracks.setText(String.format(
				"%s: %s",
				mContext.getResources().getString(
						R.string.total_tracks),
				numOfTracks));
		// total_duration is in milliseconds and is converted to a timer string by
		// CommonUtils.milliSecondsToTimer.
		txtTotalDuration.setText(String.format("%s: %s",
				mContext.getResources().getString(
						R.string.total_duration),
				String.valueOf(CommonUtils
						.milliSecondsToTimer(total_duration))));
		setImageNBackground();
	}

	private ArrayList<AudioModel> getSongsByAlbumId() {

		// The sort order string is one of the column expressions written by openSortDialog, such
		// as "title_key" or "duration DESC".
		String songSortOrder = PreferencesUtility
				.getInstance(mContext).getAlbumSongSortOrder();
		return new DataBaseHelpers(mContext).getSongsListByAlbumId(
				mContext, albumId, songSortOrder);
	}

	/**
	 * Keeps songs whose duration, parsed as a long in milliseconds, is at least the preference
	 * threshold, and adds each kept duration to total_duration. For example, with a threshold of
	 * 30000, songs of 20000 and 180000 give a one-song list and add 180000. A non-numeric duration
	 * makes Long.parseLong throw NumberFormatException. An empty input returns an empty list.
	 */
	private ArrayList<AudioModel> getFilteredSongs(
			ArrayList<AudioModel> audioModelArrayList) {
		ArrayList<AudioModel> audioModelList = new ArrayList<>();
		for (AudioModel audio : audioModelArrayList) {
			if (Long.parseLong(audio.getDuration()) >= PreferencesUtility
					.getInstance(mContext).getDurationThreshold()) {
				audioModelList.add(audio);
				total_duration = total_duration
						+ Long.parseLong(audio.getDuration());
			}
		}
		return audioModelList;
	}

	public void reloadSongList() {
		// Does nothing before setUpRecycleView has created the adapter.
		if (mAdapter != null) {
			mAudioModelArrayList = getFilteredSongs(getSongsByAlbumId());
			mAdapter.reloadAdapter(mAudioModelArrayList);
		}
	}

	@Override
	public void onClickMultiSelect() {

		CommonUtils.showSnackBarWithoutView(mContext.getResources().getString(
				R.string.multi_select_initiated), mContext);
		// Starts with a new empty selection only when multi-select was off, so a repeated tap
		// keeps the current picks. The snackbar is shown either way.
		if (!isMultiSelect) {
			multiSelectList = new ArrayList<>();
			isMultiSelect = true;
		}
	}

	@Override
	public void onSearchTextChange(String query) {

		Log.e(TAG, "searchKeyword === " + query);
		// The toolbar can fire before the adapter exists. The adapter's Filter then narrows the
		// visible rows by the query.
		if (mAdapter == null)
			return;
		mAdapter.getFilter().filter(query);
	}

	@Override
	public void onClickBackMultiSelect() {

		stopMultiSelect();
	}

	@Override
	public void onClickSort() {

		openSortDialog();
	}

	@Override
	public void onClickShuffle() {

		// Shuffles the whole filtered album list, not the selection. Nothing happens when it is
		// empty.
		if (mAudioModelArrayList != null && mAudioModelArrayList.size() > 0) {
			CommonUtils.playShuffleSongs(mContext, mAudioModelArrayList);
		}
	}

	@Override
	public void onClickAddToPlaylist() {

		openAddToPlaylistDialog();
	}

	@Override
	public void onClickPlayQueue() {

		// Queues the selected songs, then leaves multi-select mode and hides its toolbar.
		CommonUtils.playQueue(mContext, multiSelectList);
		stopMultiSelect();
		bottomToolbar.hideMultiSelectToolbar();
	}

	@Override
	public void onClickDelete() {
		// Ids are captured before the dialog opens and kept final for use in the callback.
		final long[] songs = mAdapter.getSongIds();
		AppDialogHelper.showAlertDialog(mContext, songs,
				new AlertDialogBtnClickListener() {

					@Override
					public void onOkBtnClick() {
						// After a successful delete this list is reloaded. Any album, artist,
						// genre and song list fragments that currently exist are reloaded as well,
						// because they may still show the removed tracks.
						if (CommonUtils.deleteTracks(mContext, songs)) {
							mAudioModelArrayList = getFilteredSongs(getSongsByAlbumId());
							mAdapter.reloadAdapter(mAudioModelArrayList);
							stopMultiSelect();
							if (FragAlbumsList.getInstance() != null)
								FragAlbumsList.getInstance()
										.reloadAdapter();
							if (FragArtistList.getInstance() != null)
								FragArtistList.getInstance()
										.reloadAdapter();
							if (FragGenresList.getInstance() != null)
								FragGenresList.getInstance()
										.reloadAdapter();
							if (FragSongsList.getInstance() != null)
								FragSongsList.getInstance()
										.reloadSongList();
						}
						// Runs whether or not the delete succeeded, so the adapter is re-pointed
						// at the current lists either way.
						refreshAdapter();
					}

					@Override
					public void onCancelBtnClick() {

					}
				});
	}

	@Override
	public void onClickOptions() {

	}

	@Override
	public void onClickSearch() {

	}

	@Override
	public void onClickSettings() {

	}

	public void multiSelect(int position) {

		// Toggles one song: it is removed when already selected and added otherwise. contains and
		// remove rely on AudioModel equality. position indexes mAudioModelArrayList.
		if (multiSelectList.contains(mAudioModelArrayList.get(position)))
			multiSelectList.remove(mAudioModelArrayList.get(position));
		else
			multiSelectList.add(mAudioModelArrayList.get(position));

		if (multiSelectList.size() > 0)
			Log.e(TAG, "position === " + position);

		refreshAdapter();
	}

	public void refreshAdapter() {

		// Assigns the adapter's fields directly instead of going through reloadAdapter. This keeps
		// the adapter on the same list objects this fragment just replaced or changed.
		mAdapter.multiSelectArrayList = multiSelectList;
		mAdapter.mDataModelArrayList = mAudioModelArrayList;
		mAdapter.notifyDataSetChanged();
	}

	public void reloadAdapter() {

		// Re-queries with the current sort preference, so it is also the step that applies a new
		// sort order.
		mAudioModelArrayList = getFilteredSongs(getSongsByAlbumId());
		mAdapter.reloadAdapter(mAudioModelArrayList);
	}

	private void stopMultiSelect() {

		// Clears the flag and the selection, then redraws so no row still shows as selected.
		isMultiSelect = false;
		multiSelectList = new ArrayList<>();
		refreshAdapter();
	}

	/**
	 * Open Sort dialog to set the sort order
	 */
	private void openSortDialog() {

		// The stored order string is converted by getSongsSortOrder into the dialog's preselected
		// state.
		String sort = PreferencesUtility.getInstance(mContext)
				.getAlbumSongSortOrder();
		AppDialogHelper
				.showSortDialog(
						mContext,
						CommonUtils
								.getSongsSortOrder(mContext, sort),
						arrSort, new SortDialogBtnClickListener() {

							@Override
							public void onOkBtnClick(String sortBy,
													 boolean sortOrder) {
								Log.e(TAG, "sortBy === " + sortBy);
								Log.e(TAG,
										"isSortOrderDescending ==== "
												+ sortOrder);

								// Index "0" to "5" picks the column, and a true sortOrder appends
								// " DESC". For example, "3" with true stores "duration DESC". Any
								// other index leaves the preference as it was, and the list is
								// still reloaded.
								if (sortBy.equals("0")) {
									if (sortOrder) {
										mPreferences
												.setAlbumSongSortOrder("title_key DESC");
									} else {
										mPreferences
												.setAlbumSongSortOrder("title_key");
									}
								} else if (sortBy.equals("1")) {
									if (sortOrder) {
										mPreferences
												.setAlbumSongSortOrder("artist DESC");
									} else {
										mPreferences
												.setAlbumSongSortOrder("artist");
									}
								} else if (sortBy.equals("2")) {
									if (sortOrder) {
										mPreferences
												.setAlbumSongSortOrder("album DESC");
									} else {
										mPreferences
												.setAlbumSongSortOrder("album");
									}
								} else if (sortBy.equals("3")) {
									if (sortOrder) {
										mPreferences
												.setAlbumSongSortOrder("duration DESC");
									} else {
										mPreferences
												.setAlbumSongSortOrder("duration");
									}
								} else if (sortBy.equals("4")) {
									if (sortOrder) {
										mPreferences
												.setAlbumSongSortOrder("date_added DESC");
									} else {
										mPreferences
												.setAlbumSongSortOrder("date_added");
									}
								} else if (sortBy.equals("5")) {
									if (sortOrder) {
										mPreferences
												.setAlbumSongSortOrder("year DESC");
									} else {
										mPreferences
												.setAlbumSongSortOrder("year");
									}
								}
								// Reloads the list so the new order takes effect through
								// getSongsByAlbumId.
								reloadAdapter();
							}

							@Override
							public void onCancelBtnClick() {

							}
						});
	}

	/**
	 * Open add to playlist dialog
	 */
	private void openAddToPlaylistDialog() {

		AppDialogHelper.showAddToPlaylistDialog(mContext,
				new AddToPlaylistDialogBtnClickListener() {

					@Override
					public void onItemClick(int position, long id, String name) {
						Log.e(TAG, "position === " + position + " id === " + id
								+ " name === " + name);
						// Row 0 queues the selection, and row 1 opens the new-playlist dialog. Any
						// other row adds the adapter's song ids to the playlist with the given id
						// and ends multi-select.
						if (position == 0) {
							Log.e(TAG, "=== Comming Soon ===");
							onClickPlayQueue();
						} else if (position == 1) {
							openCreatePlaylistDialog();
						} else {
							final long[] songs = mAdapter.getSongIds();
							CommonUtils.addToPlaylist(mContext, songs, id);
							stopMultiSelect();
							bottomToolbar.hideMultiSelectToolbar();
						}
					}
				});
	}

	/**
	 * Open create playlist dialog
	 */
	private void openCreatePlaylistDialog() {

		AppDialogHelper.showCreatePlaylistDialog(mContext,
				new CreatePlaylistDialogBtnClickListener() {

					@Override
					public void onOkBtnClick(String inputText) {

						final long[] songs = mAdapter.getSongIds();
						long playlistId = CommonUtils.createPlaylist(
								getActivity(), inputText);
						// A returned id of -1 means the playlist was not created. If it was
						// created but there are no songs, only a toast confirms it. Otherwise the
						// songs are added.
						if (playlistId != -1) {
							if (songs == null || songs.length == 0) {
								Toast.makeText(
										mContext,
										mContext.getResources()
												.getString(R.string.playlist_created),
										Toast.LENGTH_SHORT).show();
							} else {
								CommonUtils.addToPlaylist(mContext, songs,
										playlistId);
							}
						} else {
							Toast.makeText(
									mContext,
									mContext.getResources()
											.getString(
													R.string.unable_to_create_playlist),
									Toast.LENGTH_SHORT).show();
						}
						stopMultiSelect();
						bottomToolbar.hideMultiSelectToolbar();
						// The playlist screen, if it exists, is reloaded so the new playlist shows
						// up.
						if (FragPlaylist.getInstance() != null)
							FragPlaylist.getInstance().reloadAdapter();
					}
				});
	}

	private void checkPermission() {
		// The gallery opens only when neither storage permission is denied. Otherwise the
		// permissions are requested on API 23 and later. Below that level, nothing happens here.
		if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED &&
				ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
			choosePhotoFromGallery();
		} else {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
						Constant.MY_READ_WRITE_REQUEST_CODE);
			}
		}
	}

	public void choosePhotoFromGallery() {
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), Constant.GALLERY_REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Returning from the system write-settings screen
		if (requestCode == Constant.RINGTONE_REQUEST_CODE) {
			// This branch runs before the cancel check below, so the ringtone is applied whatever
			// result code the settings screen returns. On API 23 and later, canWrite is checked
			// again because the user may have left without granting the permission.
			if (selectedRingtoneAudio != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (Settings.System.canWrite(mContext)) {
						CommonUtils.setAsRingtone(mContext, selectedRingtoneAudio.getId());
					} else {
						Toast.makeText(mContext, "Please allow modify setting to set ringtone", Toast.LENGTH_LONG).show();
					}
				} else {
					CommonUtils.setAsRingtone(mContext, selectedRingtoneAudio.getId());
				}
			}
		}
		// A cancelled pick stops here. A gallery result is used only when it carries data.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		} else if (requestCode == Constant.GALLERY_REQUEST_CODE && data != null) {
			Uri fileUri = data.getData();
			// The picked content Uri is turned into a file path with CommonUtils.getPath.
			File myFile = new File(CommonUtils.getPath(fileUri, mContext));
			Log.e(TAG, "Current Path ====== " + myFile.getAbsolutePath());
			// The picked file is applied only while a tag dialog exists. It is stored in
			// AppDialogHelper's static fields so the dialog can use it, and it is shown in the
			// dialog's art view when that view is present.
			if (mDialog != null) {
				AppDialogHelper.fileAlbumArt = new File(CommonUtils.getPath(fileUri, mContext));
				if (AppDialogHelper.imgAlbumArt != null) {
					CommonUtils.loadImageWithGlide(AppDialogHelper.imgAlbumArt, AppDialogHelper.fileAlbumArt.getAbsolutePath(), mContext);
				}
			}
		}
	}

	private void setRingtone(AudioModel dataModel) {
		// From API 23 on, setting the ringtone needs the write-settings permission. Without it,
		// the system screen for this package is opened and the result is handled in
		// onActivityResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.System.canWrite(mContext)) {
				CommonUtils.setAsRingtone(mContext, dataModel.getId());
			} else {
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.setData(Uri.parse("package:" + mContext.getPackageName()));
				startActivityForResult(intent, Constant.RINGTONE_REQUEST_CODE);
			}
		} else {
			CommonUtils.setAsRingtone(mContext, dataModel.getId());
		}
	}

	/**
	 * Repeats the header art loading with a new art path, or with a random theme image when the
	 * path is null. This lets the header change without reloading the song list.
	 */
	public void changeAlbumArt(String albumArt) {
		if (albumArt != null) {

			Glide.with(mContext).asBitmap()
					.load(albumArt)
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
							imgAlbumArt.setImageBitmap(resource);
							Bitmap bitmap = CommonUtils
									.blurRenderScript(mContext, resource,
											25);
							imgBackground.setImageBitmap(bitmap);
						}
					});
		} else {

			Glide.with(mContext).asBitmap()
					.load(AppThemes.getRandomImageResId())
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(
								@NonNull Bitmap resource,
								@Nullable Transition<? super Bitmap> transition) {
							imgAlbumArt.setImageBitmap(resource);
							Bitmap bitmap = CommonUtils
									.blurRenderScript(mContext, resource,
											25);
							imgBackground.setImageBitmap(bitmap);
						}
					});
		}
	}
}
