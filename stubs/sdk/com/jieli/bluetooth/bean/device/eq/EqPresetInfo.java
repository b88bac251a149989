// Stand-in for the JieLi RCSP Bluetooth SDK (no registry serves it): the EQ modes a device offers.
package com.jieli.bluetooth.bean.device.eq;

import java.util.List;

public class EqPresetInfo {
    private final int number;
    private final List<EqInfo> eqInfos;

    public EqPresetInfo(int number, List<EqInfo> eqInfos) {
        this.number = number;
        this.eqInfos = eqInfos;
    }

    /** The number of bands. */
    public int getNumber() {
        return number;
    }

    public List<EqInfo> getEqInfos() {
        return eqInfos;
    }
}
