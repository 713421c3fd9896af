/*
 * Stands in for com.bullhead.equalizer.EqualizerFragment of the equalizer library (a modified local
 * copy no registry serves). The equalizer screen shown by ActEqualizer: on/off switch, presets, a
 * slider per band, bass boost, reverb and volume, working on the effects of the given audio
 * session. Each change is kept in Settings and PreferenceConnector, which MusicForeGroundService
 * reads for the next song.
 */
package com.bullhead.equalizer;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the equalizer screen and drives Equalizer, BassBoost and PresetReverb on the audio
 * session named in its arguments, storing effect changes in the static Settings, its
 * EqualizerModel and PreferenceConnector. onCreate creates the effects before onCreateView reads
 * them for presets, bands and level range. setNewSession releases and recreates the effects, and
 * onDestroy releases them and clears getInstance if it still returns this fragment. Spinner
 * position 0 is Custom, so position p selects effect preset p-1, and moving a band resets it to
 * Custom. Band bars are offset by the minimum level: a -1500..1500 range gives max 3000, with
 * level 0 at progress 1500. Only user-made bar moves are acted on.
 */
public class EqualizerFragment extends Fragment {
    private static final String ARG_ACCENT_COLOR = "accent_color";
    private static final String ARG_AUDIO_SESSION_ID = "audio_session_id";
    private static final String[] REVERB_PRESETS = {"None", "Small room", "Medium room", "Large room",
            "Medium hall", "Large hall", "Plate"};
    private static final int BASS_STEP = 100;
    private static EqualizerFragment mInstance;

    private Context mContext;
    private Equalizer mEqualizer;
    private BassBoost bassBoost;
    private PresetReverb presetReverb;
    private AudioManager audioManager;
    private int accentColor;
    private short minLevel;
    private SeekBar[] bandSeekBars;
    private Spinner presetSpinner;
    private SeekBar volumeSeekBar;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static EqualizerFragment getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        mContext = getActivity().getApplicationContext();
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        accentColor = getArguments().getInt(ARG_ACCENT_COLOR);
        if (Settings.equalizerModel == null) {
            Settings.equalizerModel = new EqualizerModel();
        }
        // the service applies to the next song what this screen shows
        PreferenceConnector.setEqualizerState(mContext, Settings.isEqualizerEnabled);
        setUpEffects(getArguments().getInt(ARG_AUDIO_SESSION_ID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        Switch enableSwitch = new Switch(getActivity());
        enableSwitch.setText("Equalizer");
        enableSwitch.setChecked(Settings.isEqualizerEnabled);
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.isEqualizerEnabled = isChecked;
                PreferenceConnector.setEqualizerState(mContext, isChecked);
                setEffectsEnabled(isChecked);
            }
        });
        layout.addView(enableSwitch);

        List<String> presets = new ArrayList<>();
        presets.add("Custom");
        for (short i = 0; i < mEqualizer.getNumberOfPresets(); i++) {
            presets.add(mEqualizer.getPresetName(i));
        }
        presetSpinner = addSpinner(layout, presets, Settings.presetPos);
        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != Settings.presetPos) {
                    usePreset(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        short[] levelRange = mEqualizer.getBandLevelRange();
        minLevel = levelRange[0];
        bandSeekBars = new SeekBar[mEqualizer.getNumberOfBands()];
        for (short i = 0; i < bandSeekBars.length; i++) {
            final short band = i;
            addLabel(layout, (mEqualizer.getCenterFreq(band) / 1000) + " Hz");
            bandSeekBars[band] = addSeekBar(layout, levelRange[1] - minLevel, mEqualizer.getBandLevel(band) - minLevel);
            bandSeekBars[band].setOnSeekBarChangeListener(new OnUserSeekBarChangeListener() {
                @Override
                void onUserProgressChanged(int progress) {
                    setBandLevel(band, (short) (progress + minLevel));
                }
            });
        }

        addLabel(layout, "Bass boost");
        addSeekBar(layout, 1000 / BASS_STEP, Settings.equalizerModel.getBassStrength() / BASS_STEP)
                .setOnSeekBarChangeListener(new OnUserSeekBarChangeListener() {
                    @Override
                    void onUserProgressChanged(int progress) {
                        setBassStrength((short) (progress * BASS_STEP));
                    }
                });

        addLabel(layout, "Reverb");
        addSpinner(layout, Arrays.asList(REVERB_PRESETS), Settings.equalizerModel.getReverbPos())
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position != Settings.equalizerModel.getReverbPos()) {
                            setReverb(position);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        addLabel(layout, "Volume");
        volumeSeekBar = addSeekBar(layout, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        volumeSeekBar.setOnSeekBarChangeListener(new OnUserSeekBarChangeListener() {
            @Override
            void onUserProgressChanged(int progress) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        });
        setVolumeState();

        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(layout);
        return scrollView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseEffects();
        if (mInstance == this) {
            mInstance = null;
        }
    }

    public void setVolumeState() {
        if (volumeSeekBar != null) {
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    public void setNewSession(int audioSessionId) {
        getArguments().putInt(ARG_AUDIO_SESSION_ID, audioSessionId);
        releaseEffects();
        setUpEffects(audioSessionId);
    }

    private void setUpEffects(int audioSessionId) {
        mEqualizer = new Equalizer(0, audioSessionId);
        bassBoost = new BassBoost(0, audioSessionId);
        presetReverb = new PresetReverb(0, audioSessionId);
        short bands = mEqualizer.getNumberOfBands();
        if (Settings.seekbarpos == null || Settings.seekbarpos.length < bands) {
            Settings.seekbarpos = Settings.seekbarpos == null ? new int[bands] : Arrays.copyOf(Settings.seekbarpos, bands);
            Settings.equalizerModel.setSeekbarpos(Settings.seekbarpos);
        }
        if (Settings.presetPos == 0) {
            for (short i = 0; i < bands; i++) {
                mEqualizer.setBandLevel(i, (short) Settings.seekbarpos[i]);
            }
        } else {
            mEqualizer.usePreset((short) (Settings.presetPos - 1));
            keepBandLevels();
        }
        bassBoost.setStrength(Settings.equalizerModel.getBassStrength());
        presetReverb.setPreset((short) Settings.equalizerModel.getReverbPos());
        setEffectsEnabled(Settings.isEqualizerEnabled);
    }

    private void releaseEffects() {
        mEqualizer.release();
        bassBoost.release();
        presetReverb.release();
    }

    private void setEffectsEnabled(boolean enabled) {
        mEqualizer.setEnabled(enabled);
        bassBoost.setEnabled(enabled);
        presetReverb.setEnabled(enabled);
    }

    private void setBandLevel(short band, short level) {
        mEqualizer.setBandLevel(band, level);
        Settings.seekbarpos[band] = level;
        Settings.equalizerModel.setSeekbarpos(Settings.seekbarpos);
        if (Settings.presetPos != 0) {
            Settings.presetPos = 0;
            Settings.equalizerModel.setPresetPos(0);
            PreferenceConnector.setPreset(mContext, 0);
            presetSpinner.setSelection(0);
        }
    }

    private void usePreset(int presetPos) {
        Settings.presetPos = presetPos;
        Settings.equalizerModel.setPresetPos(presetPos);
        PreferenceConnector.setPreset(mContext, presetPos);
        if (presetPos > 0) {
            mEqualizer.usePreset((short) (presetPos - 1));
            keepBandLevels();
            for (short i = 0; i < bandSeekBars.length; i++) {
                bandSeekBars[i].setProgress(Settings.seekbarpos[i] - minLevel);
            }
        }
    }

    private void keepBandLevels() {
        for (short i = 0; i < mEqualizer.getNumberOfBands(); i++) {
            Settings.seekbarpos[i] = mEqualizer.getBandLevel(i);
        }
        Settings.equalizerModel.setSeekbarpos(Settings.seekbarpos);
    }

    private void setBassStrength(short strength) {
        bassBoost.setStrength(strength);
        Settings.bassStrength = strength;
        Settings.equalizerModel.setBassStrength(strength);
        mContext.sendBroadcast(new Intent("BASS_CHANGED"));
    }

    private void setReverb(int reverbPos) {
        presetReverb.setPreset((short) reverbPos);
        Settings.reverbPos = reverbPos;
        Settings.reverbPreset = (short) reverbPos;
        Settings.equalizerModel.setReverbPos(reverbPos);
        Settings.equalizerModel.setReverbPreset((short) reverbPos);
        PreferenceConnector.setReverb(mContext, reverbPos);
    }

    private void addLabel(LinearLayout layout, String text) {
        TextView label = new TextView(getActivity());
        label.setText(text);
        layout.addView(label);
    }

    private SeekBar addSeekBar(LinearLayout layout, int max, int progress) {
        SeekBar seekBar = new SeekBar(getActivity());
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        seekBar.getProgressDrawable().mutate().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().mutate().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        layout.addView(seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return seekBar;
    }

    private Spinner addSpinner(LinearLayout layout, List<String> items, int selection) {
        Spinner spinner = new Spinner(getActivity());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(selection);
        layout.addView(spinner);
        return spinner;
    }

    private abstract static class OnUserSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        abstract void onUserProgressChanged(int progress);

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                onUserProgressChanged(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    public static class Builder {
        private int accentColor;
        private int audioSessionId;

        public Builder setAccentColor(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        public Builder setAudioSessionId(int audioSessionId) {
            this.audioSessionId = audioSessionId;
            return this;
        }

        public EqualizerFragment build() {
            Bundle args = new Bundle();
            args.putInt(ARG_ACCENT_COLOR, accentColor);
            args.putInt(ARG_AUDIO_SESSION_ID, audioSessionId);
            EqualizerFragment fragment = new EqualizerFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
