/*
 * Holds an immutable snapshot of the voice assistant screen: a connection status with detail text,
 * the conversation messages with their attached skill cards, flags for recording, playback,
 * monitoring and limits, and the chosen audio input with its notices. The constructors form a
 * chain of overloads. Each shorter one fills defaults for the trailing parameters and delegates to
 * the next, ending in the full constructor. The full constructor copies the message list into an
 * unmodifiable list. The revision value is stored exactly as given, and nothing in this class
 * advances it.
 */
package com.selviro.claw.assistant;

import com.selviro.claw.business.ClawVoiceSkillCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 语音助手界面的只读状态。 */
public final class ClawAssistantState {
  public enum Status { OFF, CONNECTING, READY, LISTENING, WAITING, SPEAKING, PAUSED, FAILED }

  /**
   * One conversation entry. Its card list is copied into an unmodifiable list, so a null cards
   * argument throws NullPointerException and later edits to the caller's list do not show through.
   */
  public static final class Message {
    public final long id;
    public final boolean user;
    public final String text;
    public final List<ClawVoiceSkillCard> cards;
    public final boolean interrupted;

    /**
     * Creates a message that is not marked as interrupted.
     */
    public Message(long id, boolean user, String text, List<ClawVoiceSkillCard> cards) {
      this(id, user, text, cards, false);
    }

    public Message(long id, boolean user, String text, List<ClawVoiceSkillCard> cards,
        boolean interrupted) {
      this.id = id;
      this.user = user;
      this.text = text;
      this.cards = Collections.unmodifiableList(new ArrayList<>(cards));
      this.interrupted = interrupted;
    }
  }

  public final Status status;
  public final String detail;
  public final List<Message> messages;
  public final boolean recording;
  public final boolean playing;
  public final boolean calendarPermissionRequired;
  public final long revision;
  public final boolean autoStopEnabled;
  public final int autoStopSilenceMillis;
  public final boolean monitoring;
  public final boolean recordingLimitReached;
  public final ClawAudioInputSource audioInputSource;
  public final String audioInputNotice;
  public final String inputRecoveryNotice;

  /**
   * Defaults applied down the chain: auto-stop is enabled with
   * ClawPcmTurnDetector.DEFAULT_SILENCE_MS, monitoring and recordingLimitReached are false,
   * audioInputSource is null, and both notices are empty strings.
   */
  ClawAssistantState(Status status, String detail, List<Message> messages, boolean recording,
      boolean playing, boolean calendarPermissionRequired, long revision) {
    this(status, detail, messages, recording, playing, calendarPermissionRequired, revision,
        true, ClawPcmTurnDetector.DEFAULT_SILENCE_MS);
  }

  ClawAssistantState(Status status, String detail, List<Message> messages, boolean recording,
      boolean playing, boolean calendarPermissionRequired, long revision,
      boolean autoStopEnabled, int autoStopSilenceMillis) {
    this(status, detail, messages, recording, playing, calendarPermissionRequired, revision,
        autoStopEnabled, autoStopSilenceMillis, false);
  }

  ClawAssistantState(Status status, String detail, List<Message> messages, boolean recording,
      boolean playing, boolean calendarPermissionRequired, long revision,
      boolean autoStopEnabled, int autoStopSilenceMillis, boolean monitoring) {
    this(status, detail, messages, recording, playing, calendarPermissionRequired, revision,
        autoStopEnabled, autoStopSilenceMillis, monitoring, false);
  }

  ClawAssistantState(Status status, String detail, List<Message> messages, boolean recording,
      boolean playing, boolean calendarPermissionRequired, long revision,
      boolean autoStopEnabled, int autoStopSilenceMillis, boolean monitoring,
      boolean recordingLimitReached) {
    this(status, detail, messages, recording, playing, calendarPermissionRequired, revision,
        autoStopEnabled, autoStopSilenceMillis, monitoring, recordingLimitReached, null, "");
  }

  ClawAssistantState(Status status, String detail, List<Message> messages, boolean recording,
      boolean playing, boolean calendarPermissionRequired, long revision,
      boolean autoStopEnabled, int autoStopSilenceMillis, boolean monitoring,
      boolean recordingLimitReached, ClawAudioInputSource audioInputSource,
      String audioInputNotice) {
      this(status, detail, messages, recording, playing, calendarPermissionRequired, revision,
          autoStopEnabled, autoStopSilenceMillis, monitoring, recordingLimitReached,
          audioInputSource, audioInputNotice, "");
    }

  ClawAssistantState(Status status, String detail, List<Message> messages, boolean recording,
      boolean playing, boolean calendarPermissionRequired, long revision,
      boolean autoStopEnabled, int autoStopSilenceMillis, boolean monitoring,
      boolean recordingLimitReached, ClawAudioInputSource audioInputSource,
      String audioInputNotice, String inputRecoveryNotice) {
    this.status = status;
    this.detail = detail;
    // The copy means a null messages list throws NullPointerException, and the state keeps its own
    // list even if the caller later changes theirs.
    this.messages = Collections.unmodifiableList(new ArrayList<>(messages));
    this.recording = recording;
    this.playing = playing;
    this.calendarPermissionRequired = calendarPermissionRequired;
    this.revision = revision;
    this.autoStopEnabled = autoStopEnabled;
    this.autoStopSilenceMillis = autoStopSilenceMillis;
    this.monitoring = monitoring;
    this.recordingLimitReached = recordingLimitReached;
    // This is null when the state was built through any of the shorter overloads.
    this.audioInputSource = audioInputSource;
    this.audioInputNotice = audioInputNotice;
    this.inputRecoveryNotice = inputRecoveryNotice;
  }
}
