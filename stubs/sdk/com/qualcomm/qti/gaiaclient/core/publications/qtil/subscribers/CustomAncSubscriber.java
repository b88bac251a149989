// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): publications of the vendor ANC commands.
package com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.CommandResult;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.anc.ANCState;
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber;

public interface CustomAncSubscriber extends Subscriber {
    void getAncStateResult(ANCState state);

    void setAncCommandResult(CommandResult result);
}
