/*
 * Mutable record that ties a named EQ to the device given by deviceTag; the custom flag and
 * customIndex tell a preset apart from a numbered custom slot. freq is a List<Integer> and gain a
 * List<Float>, which are the two list types Converters turns into comma-separated text.
 */
package com.selviro.elephantnose.database.entity;

/**
 * A saved EQ of a device: a preset or a custom band set (freq in Hz, gain in dB).
 */
public class EqInfoEntity {
    private String deviceTag;
    private String name;
    private boolean custom;
    private int customIndex;
    private java.util.List<Integer> freq;
    private java.util.List<Float> gain;

    public String getDeviceTag() {
        return deviceTag;
    }

    public void setDeviceTag(String deviceTag) {
        this.deviceTag = deviceTag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public int getCustomIndex() {
        return customIndex;
    }

    public void setCustomIndex(int customIndex) {
        this.customIndex = customIndex;
    }

    public java.util.List<Integer> getFreq() {
        return freq;
    }

    /**
     * Keeps the caller's list object itself, so any later change the caller makes to it shows
     * through getFreq; setGain behaves the same way.
     */
    public void setFreq(java.util.List<Integer> freq) {
        this.freq = freq;
    }

    public java.util.List<Float> getGain() {
        return gain;
    }

    public void setGain(java.util.List<Float> gain) {
        this.gain = gain;
    }
}
