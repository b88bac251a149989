// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): functions a gesture can start.
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

public enum UiFunction {
    NONE,
    DEFAULT,
    PLAY_OR_PAUSE,
    NEXT_SONG,
    PREVIOUS_SONG,
    INCREASE_VOLUME,
    DECREASE_VOLUME,
    VOICE_ASSISTANT,
    ANSWER,
    HANGUP,
    ANC_OR_PASS,
    GAME_MODE,
    SPATIAL_AUDIO_SWITCH,
    SPATIAL_AUDIO_CENTERED
}
