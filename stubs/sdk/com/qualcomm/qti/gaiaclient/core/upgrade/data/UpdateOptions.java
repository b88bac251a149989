// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): what to upgrade with and how.
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

import android.net.Uri;

public final class UpdateOptions {
    private final Uri fileLocation;
    private final boolean isDataEndpoint;
    private final boolean isRwcp;
    private final boolean isLogged;
    private final int chunkSize;

    /** chunkSize 0 lets the device choose. */
    public UpdateOptions(Uri fileLocation, boolean isDataEndpoint, boolean isRwcp, boolean isLogged, int chunkSize) {
        this.fileLocation = fileLocation;
        this.isDataEndpoint = isDataEndpoint;
        this.isRwcp = isRwcp;
        this.isLogged = isLogged;
        this.chunkSize = chunkSize;
    }

    public Uri getFileLocation() {
        return fileLocation;
    }

    public int getChunkSize() {
        return chunkSize;
    }
}
