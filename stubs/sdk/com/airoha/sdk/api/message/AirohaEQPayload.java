// Stand-in for the Airoha SDK (no registry serves it): an EQ curve (IIR bands).
package com.airoha.sdk.api.message;

import java.util.LinkedList;

public class AirohaEQPayload {
    private int[] allSampleRates;
    private float bandCount;
    private int index;
    private LinkedList<EQIDParam> iirParams = new LinkedList<>();

    public void setAllSampleRates(int[] allSampleRates) { this.allSampleRates = allSampleRates; }
    public void setBandCount(float bandCount) { this.bandCount = bandCount; }
    public void setIndex(int index) { this.index = index; }
    public LinkedList<EQIDParam> getIirParams() { return iirParams; }
    public void setIirParams(LinkedList<EQIDParam> iirParams) { this.iirParams = iirParams; }

    public static class EQIDParam {
        private int bandType;
        private float frequency;
        private float gainValue;
        private float qValue;

        public void setBandType(int bandType) { this.bandType = bandType; }
        public float getFrequency() { return frequency; }
        public void setFrequency(float frequency) { this.frequency = frequency; }
        public float getGainValue() { return gainValue; }
        public void setGainValue(float gainValue) { this.gainValue = gainValue; }
        public void setQValue(float qValue) { this.qValue = qValue; }
    }
}
