package com.selviro.claw.business;

import java.util.List;

/**
 * A business-layer voice session. UI code depends on this protocol without linking any
 * transport-specific business implementation.
 */
public interface ClawBusinessVoiceSession extends AutoCloseable {

  /**
   * Every callback has an empty default, so a listener overrides only the events it needs.
   */
  interface Listener {

    default void onReady() {}

    default void onRecordingChanged(boolean recording) {}

    default void onTranscript(String text, boolean completed) {}

    default void onReplyStarted() {}

    default void onSpeechPlaybackStarted() {}

    default void onReply(String text, boolean completed) {}

    default void onReplyCompleted() {}

    default void onPlaybackChanged(boolean playing) {}

    default void onCreated(ClawVoiceSkillCard card) {}

    default void onSkillCards(java.util.List<ClawVoiceSkillCard> cards) {}

    default void onCalendarPermissionRequired() {}

    default void onAutoStopRequested() {}

    default void onAutoStopUnavailable() {}

    default void onState(String state) {}

    /**
     * By default an empty transcript is routed to onError, so listeners that only handle errors
     * still see it.
     */
    default void onEmptyTranscript(String message) {
      onError(message);
    }

    default void onError(String message) {}
  }

  void connect();

  void startRecording();

  void stopRecording();

  /** Whether {@link #startRecording()} may be invoked before the session reports ready. */
  default boolean supportsDeferredAudioStart() {
    return false;
  }

  /** Stops recording with a reason; by default the reason is ignored. */
  default void stopRecording(String cause) {
    stopRecording();
  }

  /** Configures automatic stop after the given period of silence. */
  default void configureAutoStop(boolean enabled, int silenceMilliseconds) {}

  /** Whether this transport can return a definitive empty user transcript. */
  default boolean reportsNoSpeech() {
    return false;
  }

  /** Interrupts the current reply. */
  default void interruptReply() {}

  /** Opts this session into external audio input; returns whether it is supported. */
  default boolean enableExternalAudioInput() {
    // With the default false, acceptAudio stays a no-op, so callers should check this before
    // feeding frames.
    return false;
  }

  /** Feeds one external PCM audio frame. */
  default void acceptAudio(byte[] samples) {}

  /** Reports the user's calendar permission decision. */
  default void completeCalendarPermission(boolean granted) {}

  /** Selects the business skill; returns whether it is supported. */
  default boolean setSkillId(String skillId) {
    return false;
  }

  /** Submits text for speech output; returns {@code false} when this transport cannot accept it. */
  default boolean submitTtsText(String text) {
    return false;
  }

  interface TaskCallback {
    void complete(Boolean enabled, String message);
  }

  /** Updates a task's enabled switch. */
  default void setTaskEnabled(String id, boolean enabled, TaskCallback callback) {
    // The default completes synchronously with a null state and a fixed unsupported-channel
    // message, so callers must handle a null result.
    callback.complete(null, "当前通道暂不支持修改任务开关");
  }

  default void setListener(Listener listener) {}

  /**
   * Redeclared without AutoCloseable's checked Exception, so try-with-resources needs no catch.
   */
  @Override
  void close();
}
