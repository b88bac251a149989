/*
 * Maps a session config's provider to a concrete engine. A null config is treated as SPARK_OS.
 */
package com.selviro.claw.voice;

import android.content.Context;

final class StreamingAsrEngineFactory {

    private StreamingAsrEngineFactory() {
    }

    static StreamingAsrEngine create(Context context, StreamingAsrSessionConfig config) {
        StreamingAsrProvider provider = config == null
                ? StreamingAsrProvider.SPARK_OS : config.getProvider();
        if (provider == StreamingAsrProvider.VOLC_ARK_API) {
            return new VolcArkApiStreamingAsrEngine(context);
        }
        if (provider == StreamingAsrProvider.VOLC_ARK_SDK) {
            return new VolcArkSdkStreamingAsrEngine(context);
        }
        // SPARK_OS, the default, ends up here along with any other provider value that is not
        // matched above.
        return new ClawScheduleRtasrTranscriber(context);
    }
}
