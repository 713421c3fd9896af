/*
 * Hosts the app's main screen: it puts a first fragment in container_body, draws the chosen or
 * theme background behind it, and stays bound to MusicForeGroundService from onStart to onStop so
 * fragments can reach the player through getService. Two broadcast receivers live from onCreate to
 * onDestroy and refresh the background or the now-playing bar of FragSongsList. Changing an
 * album's art is a chain of calls: checkPermissionForImage stores the album id and asks for
 * storage permission, then picks an image, onActivityResult sends it to a square crop, and
 * saveAlbumArt writes the crop as a JPEG, records it in tbl_albums and refreshes whichever album
 * screens are showing.
 */
package musicplayer.music.player.mp3player.audioplayer.android.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.constant.Constant;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragAlbumDetail;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragAlbumsList;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragArtistDetail;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragFolderList;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragHome;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragSongsList;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;
import musicplayer.music.player.mp3player.audioplayer.android.helper.LanguagePreference;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;
import musicplayer.music.player.mp3player.audioplayer.android.service.MusicForeGroundService;

public class ActHome extends BaseActivity {
    public String TAG = ActHome.class.getSimpleName();
    /**
     * Page index of FragHome's view pager at which onBackPressed lets FragFolderList handle the
     * back press first.
     */
    private static final int FOLDERS_TAB = 5;
    private ImageView imgBackground;
    private Context mContext;
    /**
     * Set from bindService's return in onStart and by the connection callbacks, so onStop unbinds
     * only after a bind was actually made.
     */
    private boolean mBounded;
    private MusicForeGroundService mService;
    /**
     * Album whose art is being changed; it must survive the permission request, the pick and the
     * crop round trips until saveAlbumArt writes it to the database.
     */
    private String albumId;

    /**
     * mService is null until onServiceConnected runs, so getService callers must handle null just
     * after onStart and after a disconnect.
     */
    ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            mBounded = false;
            mService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to LocalBinder only works because the service is bound in this process.
            mService = ((MusicForeGroundService.LocalBinder) service).getService();
            mBounded = true;
        }
    };

    /**
     * Redraws the background whenever an ACTION_THEME_CHANGED broadcast arrives.
     */
    BroadcastReceiver mThemeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setBackgroundImage();
        }
    };

    BroadcastReceiver mSongChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The new song is read from the last-played JSON in preferences, not from the intent;
            // nothing is updated when there is no last song or no song list fragment exists.
            AudioModel audioModel = new Gson().fromJson(PreferencesUtility.getInstance(mContext).getLastPlayed(), AudioModel.class);
            if (audioModel != null && FragSongsList.getInstance() != null) {
                FragSongsList.getInstance().setSongDetail(audioModel.getName(), audioModel.getArtist());
                FragSongsList.getInstance().setPauseBtnImage();
            }
        }
    };

    /**
     * Returns null until the service connection has completed.
     */
    public MusicForeGroundService getService() {
        return mService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, because Android refuses
        // feature requests once content is added.
        if (PreferencesUtility.getInstance(this).getIsAppFullScreen()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.act_home);
        mContext = this;
        imgBackground = findViewById(R.id.home_img_background);
        CommonUtils.setLanguage(mContext, LanguagePreference.getLanguage(mContext));
        try {
            // A failed database setup is only logged, and startup goes on.
            new DataBaseHelpers(mContext).createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        setBackgroundImage();
        // Both receivers are unregistered in onDestroy; registering them anywhere else would break
        // that pairing.
        registerReceiver(mThemeChangeReceiver, new IntentFilter("ACTION_THEME_CHANGED"));
        registerReceiver(mSongChangeReceiver, new IntentFilter("com.musicplayerapp.ACTION_NEW_SONG_START"));
        // After recreation the fragment manager restores the previous fragments itself, so the
        // first fragment is added only on a fresh start to avoid stacking a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = getFirstFragment();
            switchContent(fragment, fragment.getClass().getSimpleName(), false);
        }
    }

    /**
     * Subclasses override this to open on another screen; ActArtistDetail returns a
     * FragArtistDetail filled from its intent extras.
     */
    protected Fragment getFirstFragment() {
        return new FragHome();
    }

    private void setBackgroundImage() {
        String photoUri = PreferencesUtility.getInstance(mContext).getAppBackground();
        // A background path that is empty or only whitespace counts as unset and falls back to the
        // current theme image.
        Object image = photoUri.trim().isEmpty() ? PreferencesUtility.getInstance(mContext).getCurrentThemeImage(mContext) : photoUri;
        Glide.with(mContext).load(image).into(imgBackground);
    }

    /**
     * Always replaces what is in container_body; isAddToStack decides whether back returns to the
     * replaced fragment.
     */
    public void switchContent(Fragment fragment, String tag, boolean isAddToStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (isAddToStack) {
            // Here the tag only names the back stack entry and is not set as the fragment's tag,
            // so findFragmentByTag finds only fragments added through the else branch.
            transaction.replace(R.id.container_body, fragment).addToBackStack(tag).commit();
        } else {
            transaction.replace(R.id.container_body, fragment, tag).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE starts the service if it is not running; a false return keeps mBounded
        // false so onStop skips unbindService.
        mBounded = bindService(new Intent(this, MusicForeGroundService.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinding a connection that was never bound throws, which this check avoids.
        if (mBounded) {
            unbindService(mConnection);
            mBounded = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mThemeChangeReceiver);
        unregisterReceiver(mSongChangeReceiver);
    }

    @Override
    public void onBackPressed() {
        // Only when nothing is on the back stack and this activity's own FragHome shows the
        // folders page does FragFolderList get the press; if it returns true, it handled the press
        // and the activity stays open.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && FragHome.getInstance() != null
                && FragHome.getInstance().getActivity() == this && FragHome.getInstance().getViewPagerPosition() == FOLDERS_TAB
                && FragFolderList.getInstance() != null && FragFolderList.getInstance().onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Stores the album id first, because the result arrives later in onRequestPermissionsResult or
     * onActivityResult.
     */
    public void checkPermissionForImage(String albumId) {
        this.albumId = albumId;
        // Both storage permissions must be held to pick straight away.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED &&
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
            Crop.pickImage(this);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 this branch does not run, so nothing is requested and no picker opens.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, Constant.MY_READ_WRITE_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request delivers an empty result array, which fails the length check and
        // opens no picker.
        if (requestCode == Constant.MY_READ_WRITE_REQUEST_CODE && grantResults.length == 2 && grantResults[0] != PackageManager.PERMISSION_DENIED
                && grantResults[1] != PackageManager.PERMISSION_DENIED) {
            Crop.pickImage(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            // The crop writes to a single cache file named cropped, overwritten by every crop, and
            // asSquare fixes the aspect ratio at 1:1.
            Crop.of(data.getData(), Uri.fromFile(new File(getCacheDir(), "cropped"))).asSquare().start(this);
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            // Crop.getOutput gives the cache file's Uri; saveAlbumArt copies it to a lasting file
            // before the next crop can overwrite it.
            saveAlbumArt(Crop.getOutput(data));
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void saveAlbumArt(Uri croppedUri) {
        File folderDir = new File(Environment.getExternalStorageDirectory(), "CroppedImages");
        folderDir.mkdirs();
        // The name is the current time in milliseconds, so each save gets a new file;
        // Locale.ENGLISH keeps the digits ASCII whatever the app language.
        File file = new File(folderDir, String.format(Locale.ENGLISH, "%d.jpg", System.currentTimeMillis()));
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            try {
                // The cropped file is decoded and written again as JPEG at quality 100, the
                // highest.
                BitmapFactory.decodeFile(croppedUri.getPath()).compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            } finally {
                // Closing in finally releases the file even when decoding or compression fails.
                fOut.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "The album art could not be saved", Toast.LENGTH_SHORT).show();
            // On failure it returns before the database update, so the album keeps its old art
            // path.
            return;
        }
        Log.e(TAG, "album art ====== " + file.getAbsolutePath());
        ContentValues cv = new ContentValues();
        cv.put("album_art", file.getAbsolutePath());
        // The row whose id equals the stored albumId gets the new file's absolute path in
        // album_art.
        new DataBaseHelpers(mContext).updateDataToTable(cv, "tbl_albums", "id", albumId);
        // Every open album screen is refreshed; the isAdded checks skip fragment instances that
        // still exist but are no longer attached.
        if (FragAlbumsList.getInstance() != null)
            FragAlbumsList.getInstance().reloadAdapter();
        if (FragAlbumDetail.getInstance() != null && FragAlbumDetail.getInstance().isAdded())
            FragAlbumDetail.getInstance().changeAlbumArt(file.getAbsolutePath());
        if (FragArtistDetail.getInstance() != null && FragArtistDetail.getInstance().isAdded())
            FragArtistDetail.getInstance().reloadAlbumList();
    }
}
