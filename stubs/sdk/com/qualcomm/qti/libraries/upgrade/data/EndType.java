// Stand-in for the Qualcomm upgrade library of the GAIA client SDK (no registry serves it): how an upgrade ended.
package com.qualcomm.qti.libraries.upgrade.data;

public enum EndType {
    COMPLETE,
    SILENT_COMMIT,
    ABORTED
}
