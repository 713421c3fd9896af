/*
 * Hosts an equalizer screen for the music service's player and keeps its settings across visits.
 * onCreate reads the saved JSON into the static Settings fields and starts listening for new-song
 * broadcasts. onStart binds MusicForeGroundService, and the connection callback builds an
 * EqualizerFragment on the player's audio session. Volume and "BASS_CHANGED" broadcasts are
 * received only between onStart and onStop, and onStop writes the current Settings.equalizerModel
 * back as JSON. The song receiver lives from onCreate to onDestroy and moves the fragment to each
 * new audio session.
 */
package musicplayer.music.player.mp3player.audioplayer.android.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.bullhead.equalizer.EqualizerFragment;
import com.bullhead.equalizer.EqualizerModel;
import com.bullhead.equalizer.EqualizerSettings;
import com.bullhead.equalizer.Settings;
import com.google.gson.Gson;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.LanguagePreference;
import musicplayer.music.player.mp3player.audioplayer.android.service.MusicForeGroundService;

public class ActEqualizer extends BaseActivity {
    /**
     * Last stream volume seen, used to tell up from down; starting at 0, any first positive volume
     * counts as an increase.
     */
    int volumePrev = 0;
    private String TAG = ActEqualizer.class.getSimpleName();
    /**
     * Key in the default SharedPreferences under which the Gson-serialized EqualizerSettings is
     * stored and read.
     */
    public static final String PREF_KEY = "equalizer";
    private MusicForeGroundService mService;
    private boolean mBounded;
    /**
     * Assigned in onCreate, before onStart registers the receiver that uses it.
     */
    Vibrator vibrator;
    BroadcastReceiver mRemoteControlReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // Example: volumePrev 0 and volume 5 logs "up"; a following 3 logs "down". Either way
            // the fragment's volume state is refreshed, and only if a fragment instance exists.
            if ("android.media.VOLUME_CHANGED_ACTION".equals(intentAction)) {
                int volume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
                Log.e(TAG, "volume = " + volume);
                if (volumePrev < volume) {
                    Log.e(TAG, "You have pressed volume up button");
                    if (EqualizerFragment.getInstance() != null) {
                        EqualizerFragment.getInstance().setVolumeState();
                    }
                } else {
                    Log.e(TAG, "You have pressed volume down button");
                    if (EqualizerFragment.getInstance() != null) {
                        EqualizerFragment.getInstance().setVolumeState();
                    }
                }

                // Stored after the comparison so the next broadcast is measured against this one.
                volumePrev = volume;
            }
        }
    };
    /**
     * Gives an 8 ms haptic tick for each "BASS_CHANGED" broadcast.
     */
    BroadcastReceiver mControllerTouchReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // VibrationEffect exists only from API 26, so older devices use the plain duration
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(8, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(8);
            }
        }
    };
    /**
     * Registered in onCreate, so it fires even while the activity is stopped.
     */
    BroadcastReceiver mSongChangeReceiver = new
            BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String intentAction = intent.getAction();
                    if (intentAction != null) {
                        if (EqualizerFragment.getInstance() != null) {
                            // The service may be unbound (mService null) or have no player yet; in
                            // either case the broadcast is ignored.
                            if (mService != null && mService.player != null) {
                                Log.e(TAG, "action === " + intentAction);
                                Log.e(TAG, "ACTION_NEW_SONG_START");
                                // Passes the new player's audio session id so the fragment's
                                // effects follow the song now playing.
                                EqualizerFragment.getInstance().setNewSession(mService.player.getAudioSessionId());
                            }
                        }
                    }
                }
            };

    ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            mBounded = false;
            mService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicForeGroundService.LocalBinder mLocalBinder = (MusicForeGroundService.LocalBinder) service;
            // mService is usable only from this callback on; bindService in onStart returns before
            // this runs.
            mService = mLocalBinder.getService();
            mBounded = true;
            if (mService != null) {
                // The fragment needs a live audio session, so with no player the screen is left
                // without one.
                if (mService.player != null) {
                    int audioSessionId = mService.player.getAudioSessionId();
                    EqualizerFragment eqFragment = EqualizerFragment.newBuilder()
                            .setAccentColor(Color.parseColor("#08BAF2"))
                            .setAudioSessionId(audioSessionId)
                            .build();
                    // Not added to the back stack, so Back leaves the activity instead of removing
                    // the fragment.
                    switchContent(eqFragment, EqualizerFragment.class.getSimpleName(), false);
                }
            }
            Log.e(ActMediaPlayer.class.getSimpleName(), "=== onStart ===");
        }
    };

    private void registerSongChangeBroadcast() {
        IntentFilter intentActionFilter = new IntentFilter();
        intentActionFilter.addAction("com.musicplayerapp.ACTION_NEW_SONG_START");
        registerReceiver(mSongChangeReceiver, intentActionFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent mIntent = new Intent(this, MusicForeGroundService.class);
        // mBounded records whether binding was accepted, which onStop checks before unbinding.
        mBounded = bindService(mIntent, mConnection,
                BIND_AUTO_CREATE);
        Log.e(ActMediaPlayer.class.getSimpleName(), "mBounded ===" + mBounded);
        registerReceiver(mRemoteControlReceiver, new IntentFilter(
                "android.media.VOLUME_CHANGED_ACTION"));
        registerReceiver(mControllerTouchReceiver, new IntentFilter(
                "BASS_CHANGED"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBounded) {
            unbindService(mConnection);
            mBounded = false;
        }
        // Pairs with the two registrations in onStart; the song receiver is released in onDestroy
        // instead.
        unregisterReceiver(mRemoteControlReceiver);
        unregisterReceiver(mControllerTouchReceiver);
        // Persisting on every stop means changes survive even if the activity is later destroyed
        // without another callback.
        saveEqualizerSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_equalizer);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        CommonUtils.setLanguage(this, LanguagePreference.getLanguage(this));
        // Runs before onStart binds the service, so Settings is filled before the fragment is
        // built in onServiceConnected.
        loadEqualizerSettings();
        registerSongChangeBroadcast();
    }

    /**
     * With isAddToStack the tag names the back-stack entry and the fragment is untagged; without
     * it the tag is set on the fragment, making it findable by tag.
     */
    public void switchContent(Fragment fragment, String tag,
                              boolean isAddToStack) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        if (isAddToStack) {
            transaction.replace(R.id.eqFrame, fragment)
                    .addToBackStack(tag).commit();
        } else {
            transaction.replace(R.id.eqFrame, fragment, tag)
                    .commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Wrapped in try/catch so an unregister of a receiver that is not registered only logs.
        try {
            if (mSongChangeReceiver != null) {
                unregisterReceiver(mSongChangeReceiver);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception == " + e);
        }
    }

    private void saveEqualizerSettings() {
        // Nothing is written while no model exists, keeping any previously saved JSON.
        if (Settings.equalizerModel != null) {
            EqualizerSettings equalizerSettings = new EqualizerSettings();
            equalizerSettings.bassStrength = Settings.equalizerModel.getBassStrength();
            equalizerSettings.presetPos = Settings.equalizerModel.getPresetPos();
            equalizerSettings.reverbPreset = Settings.equalizerModel.getReverbPreset();
            equalizerSettings.seekbarpos = Settings.equalizerModel.getSeekbarpos();
            equalizerSettings.reverbPos = Settings.equalizerModel.getReverbPos();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            String json = gson.toJson(equalizerSettings);
            prefs.edit().putString(PREF_KEY, json).apply();
        }
    }

    private void loadEqualizerSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        // With nothing saved, "{}" parses to an EqualizerSettings whose fields keep their default
        // values.
        String json = prefs.getString(PREF_KEY, "{}");
        EqualizerSettings equalizerSettings = gson.fromJson(json, EqualizerSettings.class);
        EqualizerModel model = new EqualizerModel();
        model.setBassStrength(equalizerSettings.bassStrength);
        model.setPresetPos(equalizerSettings.presetPos);
        model.setReverbPreset(equalizerSettings.reverbPreset);
        model.setSeekbarpos(equalizerSettings.seekbarpos);
        model.setReverbPos(equalizerSettings.reverbPos);
        // The flags and the individual Settings fields are set alongside the model, so both the
        // model and the static fields hold the same restored values.
        Settings.isEqualizerEnabled = true;
        Settings.isEqualizerReloaded = true;
        Settings.bassStrength = equalizerSettings.bassStrength;
        Settings.presetPos = equalizerSettings.presetPos;
        Settings.reverbPreset = equalizerSettings.reverbPreset;
        Settings.seekbarpos = equalizerSettings.seekbarpos;
        Settings.reverbPos = equalizerSettings.reverbPos;
        Settings.equalizerModel = model;
    }
}
