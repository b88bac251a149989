// Stand-in for the Airoha SDK (no registry serves it): the action bound to one gesture.
package com.airoha.sdk.api.message;

public class AirohaGestureSettings {
    private int gestureId;
    private int actionId;

    public int getGestureId() {
        return gestureId;
    }

    public void setGestureId(int gestureId) {
        this.gestureId = gestureId;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    @Override
    public String toString() {
        return "AirohaGestureSettings{" + gestureId + "->" + actionId + "}";
    }
}
