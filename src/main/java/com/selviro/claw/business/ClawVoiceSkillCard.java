/*
 * Immutable value describing a skill card passed to voice session listeners, tagged as a schedule,
 * timer or memory card. withEnabled returns a copy with only the enabled value changed.
 */
package com.selviro.claw.business;

public final class ClawVoiceSkillCard {

  public enum Kind {
    SCHEDULE,
    TIMER,
    MEMORY
  }

  public final Kind kind;
  public final String id;
  public final String title;
  public final String content;
  public final String category;
  public final String startAt;
  public final String endAt;
  public final String timezone;
  public final int intervalValue;
  public final String intervalUnit;
  /**
   * Boxed, so unlike the primitive intervalValue it may be null.
   */
  public final Boolean enabled;

  public ClawVoiceSkillCard(Kind kind, String id, String title, String content, String category,
      String startAt, String endAt, String timezone, int intervalValue, String intervalUnit,
      Boolean enabled) {
    this.kind = kind;
    this.id = id;
    this.title = title;
    this.content = content;
    this.category = category;
    this.startAt = startAt;
    this.endAt = endAt;
    this.timezone = timezone;
    this.intervalValue = intervalValue;
    this.intervalUnit = intervalUnit;
    this.enabled = enabled;
  }

  public ClawVoiceSkillCard withEnabled(Boolean enabled) {
    return new ClawVoiceSkillCard(kind, id, title, content, category, startAt, endAt, timezone,
        intervalValue, intervalUnit, enabled);
  }

  /**
   * Joins kind and id, so the same id under different kinds gives distinct keys, for example
   * TIMER:7 and SCHEDULE:7.
   */
  public String key() {
    return kind + ":" + id;
  }
}
