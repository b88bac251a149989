// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): the state of one audio curation feature.
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.audiocuration;

public class FeatureState {
    private final Feature feature;
    private final State state;

    /** Names the feature only, for a request asking its state. */
    public FeatureState(Feature feature) {
        this(feature, null);
    }

    public FeatureState(Feature feature, State state) {
        this.feature = feature;
        this.state = state;
    }

    public Feature getFeature() {
        return feature;
    }

    public State getState() {
        return state;
    }

    @Override
    public String toString() {
        return "FeatureState{" + feature + "=" + state + "}";
    }
}
