// Stand-in for the Airoha SDK (no registry serves it): one EQ category of the device (below 100 fixed presets,
// 101 the custom set), whether it is the active one (status 1) and its curve.
package com.airoha.sdk.api.message;

public class AirohaEQSettings {
    private final int categoryId;
    private final int status;
    private final AirohaEQPayload eqPayload;

    public AirohaEQSettings(int categoryId, int status, AirohaEQPayload eqPayload) {
        this.categoryId = categoryId;
        this.status = status;
        this.eqPayload = eqPayload;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getStatus() {
        return status;
    }

    public AirohaEQPayload getEqPayload() {
        return eqPayload;
    }
}
