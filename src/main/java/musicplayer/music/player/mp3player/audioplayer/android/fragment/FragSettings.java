/*
 * Settings screen hosted by ActSetting that reads stored preferences into its widgets and writes
 * user changes back. onActivityCreated builds the UI once: it finds the views, copies the
 * full-screen and pause-on-call flags into the check boxes, and shows the stored duration
 * threshold, overlay colour and sleep time. Only after that does it attach the listeners. Clicks
 * either swap in another screen through the host activity or run a local flow: the gallery image
 * picker, the threshold dialog or the share chooser. Changes to the overlay colour and duration
 * threshold are also pushed to any list or detail screens that currently have an instance.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActSetting;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.constant.Constant;
import musicplayer.music.player.mp3player.audioplayer.android.helper.AppDialogHelper;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.listener.DurationThresholdDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.service.BroadcastService;

/**
 * Every cast of mContext to ActSetting assumes the host activity is an ActSetting; any other host
 * throws ClassCastException at the first click or check change that uses it.
 */
public class FragSettings extends Fragment implements View.OnClickListener {

    private View rootView;
    private Context mContext;
    /**
     * Static handle returned by getInstance. It is null until the first onCreateView and
     * afterwards points at the most recently created view's fragment.
     */
    private static FragSettings mInstance;
    /**
     * Guards the one-time setup in onActivityCreated, so views, listeners and initial values are
     * applied only once per fragment object.
     */
    private boolean mAlreadyLoaded;
    private PreferencesUtility mPreferences;
    private TextView txtTitle, txtShare, txtSleepTime, txtAbout, txtSleepTimeData;
    private TextView txtHideSmallClips, txtHideSmallClipsDesc, txtDurationThreshold;
    private TextView txtChangeBackground, txtChangeScreenOverlayColor, txtThemes;
    private TextView txtChangeLanguage, txtRingtoneCutter, txtBlockedFolders;
    private TextView txtScanMedia;
    private CheckBox chkFullScreen, chkPauseOnCall;
    private LinearLayout layoutDurationThreshold;
    private RadioButton rdoBlack, rdoTarmac, rdoFlatBrown, rdoBlue, rdoRed, rdoYellow;
    private RadioGroup rdoGrpOverlayColor;
    /**
     * Filesystem paths of the images chosen in the last gallery pick. It is cleared before each
     * successful result and then saved as the app background.
     */
    private List<String> imagesPathList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is created again, so the widgets and
        // listeners set up earlier stay attached to the same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_settings, container, false);
        }
        mInstance = this;
        return rootView;
    }


    public static FragSettings getInstance() {
        return mInstance;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup needs both the activity as context and the reused rootView. Running it a second
        // time would re-read preferences and register the listeners again.
        if (!mAlreadyLoaded) {
            mContext = getActivity();
            mAlreadyLoaded = true;
            mPreferences = new PreferencesUtility(mContext);
            initViews();

            /* Set the selected radio for overlay color */
            setSelectedOverlayRadio();

            /* Set the check change listener on different radio buttons */
            setRadioCheckedChangeListener();

            // Runs last because txtSleepTimeData is only assigned inside initViews.
            showSleepTimeData();
        }
    }

    private void initViews() {

        txtTitle = rootView.findViewById(R.id.settings_txt_title);
        txtHideSmallClips = rootView.findViewById(R.id.settings_txt_hide_small_clips);
        txtHideSmallClipsDesc = rootView.findViewById(R.id.settings_txt_small_clips_desc);
        txtDurationThreshold = rootView.findViewById(R.id.settings_txt_duration_threshold);
        txtChangeBackground = rootView.findViewById(R.id.settings_txt_change_bg);
        txtChangeScreenOverlayColor = rootView.findViewById(R.id.settings_txt_change_overlay_color);
        txtThemes = rootView.findViewById(R.id.settings_txt_themes);
        txtShare = rootView.findViewById(R.id.settings_txt_share_app);
        txtAbout = rootView.findViewById(R.id.settings_txt_about);
        txtSleepTimeData = rootView.findViewById(R.id.settings_txt_sleep_time_data);
        txtChangeLanguage = rootView.findViewById(R.id.settings_txt_change_language);
        txtRingtoneCutter = rootView.findViewById(R.id.settings_txt_ringtone_cutter);
        txtBlockedFolders = rootView.findViewById(R.id.settings_txt_blocked_folders);
        txtSleepTime = rootView.findViewById(R.id.settings_txt_sleep_time);
        txtScanMedia = rootView.findViewById(R.id.settings_txt_scan_media);
        chkFullScreen = rootView.findViewById(R.id.settings_chk_full_screen);
        chkPauseOnCall = rootView.findViewById(R.id.settings_chk_pause_phone_call);
        layoutDurationThreshold = rootView.findViewById(R.id.layoutDurationThreshold);
        rdoBlack = rootView.findViewById(R.id.rdo_color_black);
        rdoTarmac = rootView.findViewById(R.id.rdo_color_tarmac);
        rdoFlatBrown = rootView.findViewById(R.id.rdo_color_flat_brown);
        rdoBlue = rootView.findViewById(R.id.rdo_color_blue);
        rdoRed = rootView.findViewById(R.id.rdo_color_red);
        rdoYellow = rootView.findViewById(R.id.rdo_color_yellow);
        rdoGrpOverlayColor = rootView.findViewById(R.id.rdo_grp_overlay_color);

        /* Check the full screen check box */
        if (mPreferences.getIsAppFullScreen()) {
            // The stored flags are copied into the check boxes before setListeners runs, so this
            // programmatic check does not fire the change listener. Otherwise the full-screen
            // listener would restart the application on every load.
            chkFullScreen.setChecked(true);
        } else {
            chkFullScreen.setChecked(false);
        }

        /* Check the pause audio check box */
        if (mPreferences.getIsPauseAudioOnCall()) {
            chkPauseOnCall.setChecked(true);
        } else {
            chkPauseOnCall.setChecked(false);
        }

        // Both calls need all the find calls above to have completed, since they touch every
        // widget.
        setFonts();
        setListeners();

        /* Show the selected hide duration limit */
        showDurationThreshold();
    }

    /**
     * Set the selected overlay radio
     */
    private void setSelectedOverlayRadio() {
        PreferencesUtility mPreferencesUtility = PreferencesUtility.getInstance(mContext);
        String screenOverlayColor = mPreferencesUtility.getAppScreenOverlayColor();
        Log.e(FragSettings.class.getSimpleName(), "color === " + screenOverlayColor);
        // The stored colour names match the strings written by the radio group listener, so a
        // value saved there is restored here. The order matters: this runs before
        // setRadioCheckedChangeListener, so restoring the selection does not write the preference
        // again or refresh the tabs.
        switch (screenOverlayColor) {
            case "blue":
                rdoBlue.setChecked(true);
                break;

            case "red":
                rdoRed.setChecked(true);
                break;

            case "yellow":
                rdoYellow.setChecked(true);
                break;

            case "tarmac":
                rdoTarmac.setChecked(true);
                break;

            case "brown":
                rdoFlatBrown.setChecked(true);
                break;

            // Any stored value other than the five names, including black itself, selects the
            // black radio.
            default:
                rdoBlack.setChecked(true);
                break;
        }
    }

    private void showDurationThreshold() {
        PreferencesUtility mPreferencesUtility = PreferencesUtility.getInstance(mContext);
        int duration = mPreferencesUtility.getDurationThreshold();
        Log.e(FragSettings.class.getSimpleName(), "duration == " + duration);
        // The threshold is stored in milliseconds and shown in whole seconds using integer
        // division. For example, 30000 shows "30 sec" and 1500 shows "1 sec"; zero or a negative
        // value shows "0 sec".
        if (duration > 0) {
            duration = duration / 1000;
            txtDurationThreshold.setText(String.format("%s %s", String.valueOf(duration), mContext.getResources().getString(R.string.sec)));
        } else {
            txtDurationThreshold.setText(String.format("%s %s", "0", mContext.getResources().getString(R.string.sec)));
        }
    }

    private void setListeners() {
        txtShare.setOnClickListener(this);
        txtSleepTime.setOnClickListener(this);
        txtAbout.setOnClickListener(this);
        txtChangeBackground.setOnClickListener(this);
        txtThemes.setOnClickListener(this);
        layoutDurationThreshold.setOnClickListener(this);
        txtChangeLanguage.setOnClickListener(this);
        txtRingtoneCutter.setOnClickListener(this);
        txtBlockedFolders.setOnClickListener(this);
        txtScanMedia.setOnClickListener(this);

        // Both branches save the new flag and then restart the application, so the full-screen
        // setting takes effect through a restart rather than being applied to the current window.
        chkFullScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mPreferences.setIsAppFullScreen(true);
                    ((ActSetting) mContext).restartApplication();
                } else {
                    mPreferences.setIsAppFullScreen(false);
                    ((ActSetting) mContext).restartApplication();
                }
            }
        });


        // Saves only the flag. Nothing here changes playback; the flag is simply stored for later
        // reads.
        chkPauseOnCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    mPreferences.setIsPauseAudioOnCall(true);
                } else {
                    mPreferences.setIsPauseAudioOnCall(false);

                }
            }
        });
    }

    private void setFonts() {
        // Every labelled widget, check boxes included, gets the same regular typeface from the
        // application singleton.
        txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtHideSmallClips.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtHideSmallClipsDesc.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtDurationThreshold.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtSleepTime.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtChangeBackground.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtChangeScreenOverlayColor.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtThemes.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtShare.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        chkFullScreen.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        chkPauseOnCall.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtChangeLanguage.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtRingtoneCutter.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtBlockedFolders.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtScanMedia.setTypeface(MyAndroidApp.getInstance().getRegularFont());
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Only the views registered in setListeners reach
        // this method, and an id with no case is ignored.
        switch (view.getId()) {
            case R.id.settings_txt_scan_media:
                // Scan media is opened through an Intent, while about, sleep time, language,
                // ringtone cutter, blocked folders and themes are shown through the host's
                // switchContent with the class simple name passed alongside.
                startActivity(new Intent(mContext, FragScanMedia.class));
                break;

            case R.id.settings_txt_about:
                ((ActSetting) mContext).switchContent(new FragAbout(), FragAbout.class.getSimpleName(), true);
                break;

            case R.id.settings_txt_sleep_time:
                ((ActSetting) mContext).switchContent(new FragSleepTime(), FragSleepTime.class.getSimpleName(), true);
                break;

            case R.id.settings_txt_change_bg:
                checkPermission();
                break;

            case R.id.settings_txt_themes:
                onClickThemes();
                break;

            case R.id.settings_txt_share_app:
                shareAppLink();
                break;

            case R.id.layoutDurationThreshold:
                openDurationFilterDialog();
                break;

            case R.id.settings_txt_change_language:
                ((ActSetting) mContext).switchContent(new FragLanguage(), FragLanguage.class.getSimpleName(), true);
                break;

            case R.id.settings_txt_ringtone_cutter:
                ((ActSetting) mContext).switchContent(new FragRingtoneCutter(), FragRingtoneCutter.class.getSimpleName(), true);
                break;

            case R.id.settings_txt_blocked_folders:
                ((ActSetting) mContext).switchContent(new FragBlockedFolder(), FragBlockedFolder.class.getSimpleName(), true);
                break;
        }
    }

    /**
     * Open the dialog box to choose the duration threshold
     */
    private void openDurationFilterDialog() {
        // The dialog returns the chosen threshold as a string of whole seconds. An empty string is
        // ignored, leaving the label and the stored value unchanged.
        AppDialogHelper.showDurationThresholdDialog(mContext, new DurationThresholdDialogBtnClickListener() {
            @Override
            public void onOkBtnClick(String time) {
                if (!time.isEmpty()) {
                    txtDurationThreshold.setText(String.format("%s %s", time, mContext.getResources().getString(R.string.sec)));

                    PreferencesUtility mPreferences = PreferencesUtility.getInstance(mContext);
                    // Converts seconds to the millisecond value that showDurationThreshold reads
                    // back. For example, "45" is stored as 45000. The string must parse as an int,
                    // or Integer.parseInt throws NumberFormatException.
                    mPreferences.setDurationThreshold(Integer.parseInt(time) * 1000);

                    /* Now fetch the list again */
                    FragSongsList.getInstance().reloadSongList();

                    // Each detail screen is reloaded only when it currently has an instance, so
                    // the new threshold is applied to lists already on screen.
                    if (FragPlaylistDetail.getInstance() != null) {
                        FragPlaylistDetail.getInstance().reloadSongList();
                    }

                    if (FragArtistDetail.getInstance() != null) {
                        FragArtistDetail.getInstance().reloadSongList();
                    }

                    if (FragAlbumDetail.getInstance() != null) {
                        FragAlbumDetail.getInstance().reloadSongList();
                    }

                    if (FragGenreDetail.getInstance() != null) {
                        FragGenreDetail.getInstance().reloadSongList();
                    }
                }
            }
        });
    }

    private void onClickThemes() {
        ((ActSetting) mContext).switchContent(new FragThemes(), FragThemes.class.getSimpleName(), true);
    }

    private void shareAppLink() {
        try {
            // Plain-text send intent whose subject is the app name and whose body is a short
            // recommendation followed by the store listing address built from the package id.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.app_name));
            String sAux = "\nLet me recommend you this application\n\n";
            sAux = sAux + "https://play.google.com/store/apps/details?id=" + "musicplayer.music.player.mp3player.audioplayer.android" + "\n\n";
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            // The chooser lets the user pick the target app. Any exception from building or
            // starting the intent is swallowed, so a failed share has no visible effect.
            startActivity(Intent.createChooser(i, "choose one"));
        } catch (Exception e) {
        }
    }

    private void checkPermission() {
        // Both conditions compare against PERMISSION_DENIED, so the gallery opens only when both
        // storage permissions are granted.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_DENIED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_DENIED) {
            chooseMultiplePhotoFromGallery();
        } else {
            // Runtime permission requests exist only from Android M onward. On older versions with
            // either permission missing, nothing happens on this path, and on M and later the
            // picker is not opened here either.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, Constant.MY_READ_WRITE_REQUEST_CODE);
            }
        }

    }

    public void chooseMultiplePhotoFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        // Lets the user select several images and restricts the choice to local content. The
        // result comes back to onActivityResult with GALLERY_REQUEST_CODE.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), Constant.GALLERY_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled pick returns before any handling, so the stored background stays untouched.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // Only a successful gallery result with data is handled here. Any other request code falls
        // through to the superclass.
        if (requestCode == Constant.GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            imagesPathList.clear();

            // A multi-select result arrives as ClipData, with one item per image; for example,
            // picking two images gives count 2 and two lookups. A single pick may arrive only as
            // getData, which is handled below.
            if (data.getClipData() != null) {
                int count = data.getClipData().getItemCount();
                for (int i = 0; i < count; i++) {
                    Uri imageUri = data.getClipData().getItemAt(i).getUri();
                    getImageFilePath(imageUri);
                }
            } else if (data.getData() != null) {
                getImageFilePath(data.getData());
            }

            // The list is saved as the background even if no lookup found a path. The host then
            // applies the background, and the broadcast tells the rest of the app that the theme
            // changed.
            PreferencesUtility.getInstance(mContext).setAppBackground(imagesPathList);
            ((ActSetting) mContext).setBackgroundImage(true);
            CommonUtils.broadCastApp(mContext, "ACTION_THEME_CHANGED");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void getImageFilePath(Uri uri) {
        // Takes the last path segment and keeps the text after its final colon as the media id.
        // For example, a segment "image:42" yields "42"; a segment without a colon is used whole.
        File file = new File(uri.getLastPathSegment());
        String[] filePath = file.getPath().split(":");
        String image_id = filePath[filePath.length - 1];

        // Looks up that id in external image storage. The DATA column of the first matching row
        // gives the file path.
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{image_id}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only a found row adds a path to imagesPathList; an unmatched id adds nothing and
                // is silently skipped.
                String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                Log.e("Setting", "image path === " + imagePath);
                imagesPathList.add(imagePath);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
    }

    /**
     * Listener for radio buttons on change.
     */
    private void setRadioCheckedChangeListener() {
        // Registered only after setSelectedOverlayRadio, so it fires just for user changes. Each
        // radio id is mapped to the colour name that setSelectedOverlayRadio reads back.
        rdoGrpOverlayColor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // An id matching none of the six radios leaves the stored colour unchanged, but
                // the refresh calls below still run.
                if (i == rdoBlack.getId()) {
                    PreferencesUtility.getInstance(mContext).setAppScreenOverlayColor("black");

                } else if (i == rdoBlue.getId()) {
                    PreferencesUtility.getInstance(mContext).setAppScreenOverlayColor("blue");

                } else if (i == rdoRed.getId()) {
                    PreferencesUtility.getInstance(mContext).setAppScreenOverlayColor("red");

                } else if (i == rdoYellow.getId()) {
                    PreferencesUtility.getInstance(mContext).setAppScreenOverlayColor("yellow");

                } else if (i == rdoTarmac.getId()) {
                    PreferencesUtility.getInstance(mContext).setAppScreenOverlayColor("tarmac");

                } else if (i == rdoFlatBrown.getId()) {
                    PreferencesUtility.getInstance(mContext).setAppScreenOverlayColor("brown");
                }

                /* Update the home tab color */
                if (FragHome.getInstance() != null) {
                    // Each tab that currently has an instance re-reads the colour and repaints
                    // itself; tabs without an instance are skipped.
                    FragHome.getInstance().setTabBackgroundColor();
                }

                /* Update the genre tab color */
                if (FragGenresList.getInstance() != null) {
                    FragGenresList.getInstance().setBackgroundColor();
                }

                /* Update the playlist tab color */
                if (FragPlaylist.getInstance() != null) {
                    FragPlaylist.getInstance().setBackgroundColor();
                }

                /* Update the songs tab color */
                if (FragSongsList.getInstance() != null) {
                    FragSongsList.getInstance().setBackgroundColor();
                }

                /* Update the artist tab color */
                if (FragArtistList.getInstance() != null) {
                    FragArtistList.getInstance().setBackgroundColor();
                }

                /* Update the folder tab color */
                if (FragFolderList.getInstance() != null) {
                    FragFolderList.getInstance().setBackgroundColor();
                }
            }
        });
    }

    /**
     * Show the sleep time data if sleep timer is activate
     */
    public void showSleepTimeData() {

        /* Now check whether the service is running or not */
        if (CommonUtils.isMyServiceRunning(mContext, BroadcastService.class)) {

            /* If service running, then get the sleep time and show it */
            PreferencesUtility mPreferences = PreferencesUtility.getInstance(mContext);

            // The label is filled only while BroadcastService is running. Otherwise it keeps
            // whatever text it already has.
            txtSleepTimeData.setText(mPreferences.getSleepTime());
        }
    }

}
