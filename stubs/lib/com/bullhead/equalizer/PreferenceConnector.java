/*
 * Stands in for com.bullhead.equalizer.PreferenceConnector of the equalizer library (a modified
 * local copy no registry serves): the equalizer state, preset and reverb kept in preferences.
 */
package com.bullhead.equalizer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the on/off flag, preset and reverb positions in private "equalizer_preferences"; unset
 * values read false or 0, and writes use apply.
 */
public class PreferenceConnector {
    private static final String PREF_NAME = "equalizer_preferences";
    private static final String KEY_EQUALIZER_STATE = "equalizer_state";
    private static final String KEY_PRESET = "preset";
    private static final String KEY_REVERB = "reverb";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getEqualizerState(Context context) {
        return getPreferences(context).getBoolean(KEY_EQUALIZER_STATE, false);
    }

    public static void setEqualizerState(Context context, boolean state) {
        getPreferences(context).edit().putBoolean(KEY_EQUALIZER_STATE, state).apply();
    }

    public static int getPreset(Context context) {
        return getPreferences(context).getInt(KEY_PRESET, 0);
    }

    public static void setPreset(Context context, int preset) {
        getPreferences(context).edit().putInt(KEY_PRESET, preset).apply();
    }

    public static int getReverb(Context context) {
        return getPreferences(context).getInt(KEY_REVERB, 0);
    }

    public static void setReverb(Context context, int reverb) {
        getPreferences(context).edit().putInt(KEY_REVERB, reverb).apply();
    }
}
