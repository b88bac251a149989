// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): publications of a firmware upgrade.
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.ChunkSizeType;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeFail;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeProgress;
import com.qualcomm.qti.libraries.upgrade.messages.UpgradeAlert;

public interface UpgradeSubscriber extends Subscriber {
    void onProgress(UpgradeProgress progress);

    void onError(UpgradeFail error);

    void onChunkSize(ChunkSizeType type, int size);

    void onAlert(UpgradeAlert alert, boolean raised);
}
