/*
 * Mutable equalizer snapshot holding EQ state, available presets, the selected preset, a user-set
 * band count and per-band info, each with its own getter and setter.
 */
package com.selviro.elephantnose.data;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.BandInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EQState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet;

import java.util.List;

public class EqInfo {

    /**
     * A fresh instance reads as NOT_PRESENT with preset 0 selected and zero user bands, while both
     * lists stay null until set.
     */
    EQState eqState = EQState.NOT_PRESENT;
    /**
     * Fields are package-private, so code in this package can change them without the setters.
     */
    List<PreSet> availablePresets;
    PreSet selectedSet = new PreSet(0);
    int userSetBands = 0;
    List<BandInfo> bandInfoList;


    public EQState getEqState() {
        return eqState;
    }

    public void setEqState(final EQState eqState) {
        this.eqState = eqState;
    }

    public List<PreSet> getAvailablePresets() {
        return availablePresets;
    }

    public void setAvailablePresets(final List<PreSet> availablePresets) {
        this.availablePresets = availablePresets;
    }


    public PreSet getSelectedSet() {
        return selectedSet;
    }

    public void setSelectedSet(final PreSet selectedSet) {
        this.selectedSet = selectedSet;
    }

    public int getUserSetBands() {
        return userSetBands;
    }

    public void setUserSetBands(final int userSetBands) {
        this.userSetBands = userSetBands;
    }

    public List<BandInfo> getBandInfoList() {
        return bandInfoList;
    }

    public void setBandInfoList(final List<BandInfo> bandInfoList) {
        this.bandInfoList = bandInfoList;
    }
}
