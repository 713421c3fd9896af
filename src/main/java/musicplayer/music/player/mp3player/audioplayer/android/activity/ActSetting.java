/*
 * Hosts the settings screens and services they call through the activity. onCreate applies
 * fullscreen and language, loads the background image, and shows either the sleep-time or the
 * general settings fragment depending on the "from" extra. The music service is bound in onStart
 * and unbound in onStop, with getService exposing it to fragments, and returns null until the
 * connection callback runs. Helpers restart the app's launch activity and start or stop
 * BroadcastService for the sleep timer.
 */
package musicplayer.music.player.mp3player.audioplayer.android.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragSettings;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragSleepTime;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.LanguagePreference;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.service.BroadcastService;
import musicplayer.music.player.mp3player.audioplayer.android.service.MusicForeGroundService;
import musicplayer.music.player.mp3player.audioplayer.android.themes.AppThemes;

public class ActSetting extends BaseActivity {
    public String TAG = ActSetting.class.getSimpleName();
    private ImageView imgBackground;

    private String langCode;
    private boolean mBounded;
    private Context mContext;
    private String from = "";
    /**
     * onServiceConnected arrives asynchronously after bindService, and onServiceDisconnected
     * clears the reference when the service goes away.
     */
    ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            mBounded = false;
            mService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicForeGroundService.LocalBinder mLocalBinder = (MusicForeGroundService.LocalBinder) service;
            mService = mLocalBinder.getService();
            mBounded = true;
            Log.e(TAG, "=== onServiceConnected ===");
        }
    };
    private MusicForeGroundService mService;

    /**
     * Null before the first connection and after a disconnect or unbind, so callers must check.
     */
    public MusicForeGroundService getService() {
        return mService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, which is why this
        // precedes it.
        if (PreferencesUtility.getInstance(this).getIsAppFullScreen()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.act_home);
        mContext = this;
        imgBackground = findViewById(R.id.home_img_background);
        langCode = LanguagePreference.getLanguage(mContext);
        CommonUtils.setLanguage(mContext, langCode);

        setBackgroundImage(false);

        // from stays "" without extras; with extras but no "from" key it becomes null, hence the
        // null check below.
        if (getIntent().getExtras() != null)
            from = getIntent().getStringExtra("from");
        // Case-insensitive match; any other value, including null or "", opens the general
        // settings fragment.
        if (from != null && from.equalsIgnoreCase("open_sleep_time"))
            switchContent(new FragSleepTime(), FragSleepTime.class.getSimpleName(), false);
        else
            switchContent(new FragSettings(), FragSettings.class.getSimpleName(), false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * An empty or whitespace-only stored URI means no custom background, so the current theme
     * image is loaded; getAppBackground must not return null, since trim is called on it.
     */
    public void setBackgroundImage(boolean isRandom) {
        String photoUri = PreferencesUtility.getInstance(mContext).getAppBackground();
        if (photoUri.trim().isEmpty()) {
            // When isRandom is true AppThemes.setRandomBackground runs first, then the theme image
            // is loaded just as in the non-random case.
            if (isRandom)
                AppThemes.setRandomBackground(imgBackground, mContext);
            // Glide decodes asynchronously and the SimpleTarget sets the bitmap on the view only
            // once loading succeeds.
            Glide.with(mContext).asBitmap().load(PreferencesUtility.getInstance(mContext).getCurrentThemeImage(mContext))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            imgBackground.setImageBitmap(resource);
                        }
                    });
        } else {
            Glide.with(mContext).asBitmap().load(photoUri)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            imgBackground.setImageBitmap(resource);
                        }
                    });
        }
    }

    /**
     * Same back-stack rule as the equalizer screen: the tag names the stack entry when stacking,
     * otherwise it tags the fragment.
     */
    public void switchContent(Fragment fragment, String tag, boolean isAddToStack) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        if (isAddToStack) {
            transaction.replace(R.id.container_body, fragment).addToBackStack(tag).commit();
        } else {
            transaction.replace(R.id.container_body, fragment, tag).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent mIntent = new Intent(this, MusicForeGroundService.class);
        // mBounded holds bindService's result so onStop only unbinds a connection that was
        // accepted.
        mBounded = bindService(mIntent, mConnection,
                BIND_AUTO_CREATE);
        Log.e(ActMediaPlayer.class.getSimpleName(), "mBounded ===" + mBounded);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resetting mBounded keeps a second onStop from unbinding twice.
        if (mBounded) {
            unbindService(mConnection);
            mBounded = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void restartApplication() {
        // Finishes this activity and those below it sharing its affinity before relaunching the
        // app's entry activity.
        ActivityCompat.finishAffinity(this);
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        // getLaunchIntentForPackage returns null when the package has no launcher activity; then
        // nothing is started after the finish.
        if (mStartActivity != null) {
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mStartActivity);
        }
    }

    /**
     * BroadcastService receives the "SLEEP_TIMER" action with the duration in milliseconds under
     * "sleep_time"; for example 900000 is fifteen minutes.
     */
    public void startSleepTimerService(long timeInMilliSeconds) {
        Intent intent = new Intent(this, BroadcastService.class);
        intent.setAction("SLEEP_TIMER");
        intent.putExtra("sleep_time", timeInMilliSeconds);
        startService(intent);
    }

    public void stopSleepTimerService() {
        Intent intent = new Intent(this, BroadcastService.class);
        // Stops the whole BroadcastService, whatever it is running, not only the timer request.
        stopService(intent);
    }
}
