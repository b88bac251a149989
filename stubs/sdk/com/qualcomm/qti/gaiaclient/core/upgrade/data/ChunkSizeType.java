// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): which chunk size an upgrade uses.
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

public enum ChunkSizeType {
    DEFAULT,
    REQUESTED
}
