/*
 * Stands in for com.bullhead.equalizer.Settings of the equalizer library (a modified local copy no
 * registry serves): the current equalizer settings, shared by EqualizerFragment and the app's
 * MusicForeGroundService, which applies them to each new song.
 */
package com.bullhead.equalizer;

public class Settings {
    public static boolean isEqualizerEnabled;
    public static boolean isEqualizerReloaded;
    public static short bassStrength;
    public static int presetPos;
    public static short reverbPreset;
    public static int[] seekbarpos = new int[5];
    public static int reverbPos;
    public static EqualizerModel equalizerModel;
}
