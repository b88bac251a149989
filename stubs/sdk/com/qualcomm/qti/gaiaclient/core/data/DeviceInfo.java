// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): device information items.
package com.qualcomm.qti.gaiaclient.core.data;

public enum DeviceInfo {
    APPLICATION_VERSION
}
