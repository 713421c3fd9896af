/*
 * Stands in for com.bullhead.equalizer.EqualizerModel of the equalizer library (a modified local
 * copy no registry serves): the settings ActEqualizer saves and MusicForeGroundService applies.
 */
package com.bullhead.equalizer;

/**
 * Holds bass, reverb, preset and band settings: five zero levels until set, and setSeekbarpos
 * keeps the given array itself, not a copy.
 */
public class EqualizerModel {
    private short bassStrength;
    private short reverbPreset;
    private int presetPos;
    private int[] seekbarpos = new int[5];
    private int reverbPos;

    public short getBassStrength() {
        return bassStrength;
    }

    public void setBassStrength(short bassStrength) {
        this.bassStrength = bassStrength;
    }

    public short getReverbPreset() {
        return reverbPreset;
    }

    public void setReverbPreset(short reverbPreset) {
        this.reverbPreset = reverbPreset;
    }

    public int getPresetPos() {
        return presetPos;
    }

    public void setPresetPos(int presetPos) {
        this.presetPos = presetPos;
    }

    public int[] getSeekbarpos() {
        return seekbarpos;
    }

    public void setSeekbarpos(int[] seekbarpos) {
        this.seekbarpos = seekbarpos;
    }

    public int getReverbPos() {
        return reverbPos;
    }

    public void setReverbPos(int reverbPos) {
        this.reverbPos = reverbPos;
    }
}
