// Stand-in for the Airoha SDK (no registry serves it): ANC on/off and filter (0 off, 1-3 and 7 ANC, 4-6 pass-through).
package com.airoha.sdk.api.message;

public class AirohaAncSettings {
    private int ancMode;
    private int filter;

    public void setAncMode(int ancMode) {
        this.ancMode = ancMode;
    }

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }
}
