// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): one EQ band.
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

/**
 * Fixed band values, of which only frequency and gain have getters here.
 */
public class BandInfo {
    private final int band;
    private final int frequency;
    private final double quality;
    private final FilterType filterType;
    private final double gain;

    public BandInfo(int band, int frequency, double quality, FilterType filterType, double gain) {
        this.band = band;
        this.frequency = frequency;
        this.quality = quality;
        this.filterType = filterType;
        this.gain = gain;
    }

    public int getFrequency() {
        return frequency;
    }

    public double getGain() {
        return gain;
    }

    @Override
    public String toString() {
        return "BandInfo{band=" + band + ", frequency=" + frequency + ", gain=" + gain + "}";
    }
}
