// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): a request that sets the language of the voice prompts.
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.SimulatedGaiaDevice;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.VoiceGuideLanguage;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

public class SetVoiceGuideLanguageRequest extends Request<Void, Void, Reason> {
    private final VoiceGuideLanguage language;

    public SetVoiceGuideLanguageRequest(VoiceGuideLanguage language) {
        super(null, Reason.NOT_CONNECTED);
        this.language = language;
    }

    @Override
    public void run(Context context, SimulatedGaiaDevice device) {
        device.setVoiceGuideLanguage(language);
    }
}
