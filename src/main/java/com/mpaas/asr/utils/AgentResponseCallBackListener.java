/*
 * Receives connection, session, reply and recognition events from the agent. onWsConnected takes
 * no argument, and onResponseByte receives raw audio as an okio ByteString. Every other method
 * gets the event's JSON text unparsed, so parsing falls to the implementer.
 */
package com.mpaas.asr.utils;

import okio.ByteString;

/**
 * {@link VoiceAgent} 的事件回调：连接、会话、回复与识别结果。
 */
public interface AgentResponseCallBackListener {

    void onWsConnected();

    void onSessionCreated(String jsonText);

    void onSessionClosed(String jsonText);

    void onSessionError(String jsonText);

    void onResponseCreated(String jsonText);

    void onResponseCanceled(String jsonText);

    void onResponseTextDelta(String jsonText);

    void onResponseTextDone(String jsonText);

    void onResponseAudioDone(String jsonText);

    void onResponseDone(String jsonText);

    void onResponseCardData(String jsonText);

    void onResponseByte(ByteString audioData);

    void onConnectionTimeout(String jsonText);

    void onError(String jsonText);

    void onResponseRecognizing(String jsonText);

    void onResponseRecognized(String jsonText);
}
