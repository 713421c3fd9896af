/*
 * Stands in for EqualizerSettings of the equalizer library (a modified local copy no registry
 * serves): the form in which ActEqualizer stores the settings as JSON.
 */
package com.bullhead.equalizer;

public class EqualizerSettings {
    public short bassStrength;
    public int presetPos;
    public short reverbPreset;
    public int[] seekbarpos = new int[5];
    public int reverbPos;
}
