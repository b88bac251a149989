package com.calrira.business

/**
 * Declares the realtime events exposed by the client. Event payloads are passed as raw JSON text.
 */
interface ELRealtimeServiceDelegate {

    /** Invoked when the realtime connection is established. */
    fun onConnected()

    /** Invoked when a session is created. */
    fun onSessionCreated(jsonText: String)

    /** Invoked when a session is closed. */
    fun onSessionClosed(jsonText: String)

    /** Invoked for session-level errors. */
    fun onSessionError(jsonText: String)

    /** Invoked with an intermediate ASR result. */
    fun onAsrRecognizing(jsonText: String)

    /** Invoked with a final ASR result. */
    fun onAsrRecognized(jsonText: String)

    /** Invoked on speech begin with a millisecond timestamp. */
    fun onSpeechBegin(timestampMs: Long) {
        // Optional event.
    }

    /** Invoked on speech end with a millisecond timestamp. */
    fun onSpeechEnd(timestampMs: Long) {
        // Optional event.
    }

    /** Invoked when a response is created. */
    fun onResponseCreated(jsonText: String)

    /** Invoked with response card data. */
    fun onResponseCardData(jsonText: String)

    /** Invoked with a chunk of streamed response text. */
    fun onResponseTextDelta(jsonText: String)

    /** Invoked when response text streaming ends. */
    fun onResponseTextDone(jsonText: String)

    /**
     * Invoked when response audio streaming ends. Audio chunks are delivered separately via
     * [onResponseByte].
     */
    fun onResponseAudioDone(jsonText: String)

    /** Invoked with a chunk of response audio bytes. */
    fun onResponseByte(audioData: ByteArray)

    /** Invoked when the current response is canceled. */
    fun onResponseCanceled(jsonText: String)

    /** Invoked when the current response is complete. */
    fun onResponseDone(jsonText: String)

    /** Invoked on an error. */
    fun onError(jsonText: String)

    /** Invoked when the server reports a realtime error. */
    fun onRealtimeError(jsonText: String)
}
