/*
 * Static helpers that turn ClawTimerTask fields into display text and turn the form's inputs back
 * into a task. Category codes map to localized labels by a shared index across CODES, LABEL_RES
 * and LABEL_ALIASES, so the three arrays must keep the same length and order; weekday labels pair
 * with WEEK_ORDER in the same way. draft is where input is validated: it throws
 * IllegalArgumentException with a localized message, which the form shows as is. The interval
 * limits from maxInterval are shared by validation and by the form's pickers.
 */
package com.selviro.claw.ui.timer;

import android.content.Context;

import com.selviro.claw.R;
import com.selviro.claw.data.response.ClawTimerTask;
import com.selviro.claw.ui.schedule.ClawScheduleDraft;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Set;

public final class ClawTimerPresentation {
  private ClawTimerPresentation() {}
  /**
   * draft counts this limit in code points, not chars.
   */
  public static final int TITLE_MAX_LENGTH = 50;

  /**
   * Day numbers in display order; entry i pairs with WEEK_LABEL_RES[i], so Sunday comes first with
   * value 7 and Saturday last with 6.
   */
  public static final int[] WEEK_ORDER = new int[]{7, 1, 2, 3, 4, 5, 6};
  private static final int[] WEEK_LABEL_RES = new int[]{
      R.string.claw_timer_week_sun, R.string.claw_timer_week_mon, R.string.claw_timer_week_tue,
      R.string.claw_timer_week_wed, R.string.claw_timer_week_thu, R.string.claw_timer_week_fri,
      R.string.claw_timer_week_sat};
  public static String weekLabel(Context context, int index) { return context.getString(WEEK_LABEL_RES[index]); }
  private static final String[] CODES = {"WORK", "STUDY", "SOCIAL", "SPORT", "MEDICINE", "PET", "SEDENTARY", "WATER", "PARKING", "CUSTOM"};
  private static final int[] LABEL_RES = new int[]{R.string.claw_timer_category_work, R.string.claw_timer_category_study,
      R.string.claw_timer_category_social, R.string.claw_timer_category_sport, R.string.claw_timer_category_medicine,
      R.string.claw_timer_category_pet, R.string.claw_timer_category_sedentary, R.string.claw_timer_category_water,
      R.string.claw_timer_category_parking, R.string.claw_timer_category_custom};
  /**
   * A label equal to either alias in a row resolves to that row's code.
   */
  private static final String[][] LABEL_ALIASES = new String[][]{
      {"工作", "Work"}, {"学习", "Study"}, {"社交", "Social"}, {"运动", "Sport"}, {"吃药", "Medicine"},
      {"宠物", "Pet"}, {"久坐", "Sedentary"}, {"喝水", "Water"}, {"停车", "Parking"}, {"自定义", "Custom"}};

  /**
   * A non-empty stored label wins; otherwise the label comes from the code.
   */
  public static String label(Context context, ClawTimerTask task) {
    if (task.categoryLabel != null && !task.categoryLabel.isEmpty()) return task.categoryLabel;
    return label(context, task.categoryCode);
  }

  /**
   * Known codes map to their current-language label; an unknown non-empty code is shown as is, and
   * a null or empty code falls back to the custom label.
   */
  public static String label(Context context, String code) {
    for (int index = 0; index < CODES.length; index++) if (CODES[index].equals(code)) return context.getString(LABEL_RES[index]);
    if (code != null && !code.isEmpty()) return code;
    return context.getString(R.string.claw_timer_category_custom);
  }

  /**
   * Falls back to the label itself, so an unknown label becomes its own code.
   */
  public static String code(Context context, String label) {
    return code(context, label, label);
  }

  /**
   * A label matches a row if it equals that row's code, either alias, or the row's
   * current-language label. With a null context only codes and aliases match, and a null label
   * goes straight to fallbackCode.
   */
  public static String code(Context context, String label, String fallbackCode) {
    for (int index = 0; label != null && index < CODES.length; index++) {
      String currentLanguageLabel = context == null ? null : context.getString(LABEL_RES[index]);
      if (CODES[index].equals(label)
          || LABEL_ALIASES[index][0].equals(label) || LABEL_ALIASES[index][1].equals(label)
          || label.equals(currentLanguageLabel)) return CODES[index];
    }
    return fallbackCode;
  }

  /**
   * Any unit other than HOUR or DAY is labelled as minutes.
   */
  public static String unit(Context context, String unit) {
    switch (unit) {
      case "HOUR": return context.getString(R.string.claw_timer_unit_hour);
      case "DAY": return context.getString(R.string.claw_timer_unit_day);
      default: return context.getString(R.string.claw_timer_unit_minute);
    }
  }

  /**
   * DAY, or any unit other than MINUTE and HOUR, throws here, which makes draft reject it.
   */
  public static int maxInterval(Context context, String unit) {
    if ("MINUTE".equals(unit)) return 59;
    if ("HOUR".equals(unit)) return 23;
    throw new IllegalArgumentException(context.getString(R.string.claw_timer_error_interval_unit));
  }
  /**
   * Keeps the value between 1 and the unit's maximum: 90 with HOUR gives 23, and 0 gives 1.
   */
  public static int clampInterval(Context context, int value, String unit) { return Math.max(1, Math.min(value, maxInterval(context, unit))); }

  /**
   * An empty set or all seven days reads as every day; otherwise the selected labels are joined in
   * WEEK_ORDER order, Sunday first, whatever the order of the set.
   */
  public static String weekdays(Context context, Set<Integer> days) {
    if (days.isEmpty() || days.size() == 7) return context.getString(R.string.claw_timer_rule_every_day);
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < WEEK_ORDER.length; i++) {
      if (!days.contains(WEEK_ORDER[i])) continue;
      if (builder.length() > 0) builder.append(context.getString(R.string.claw_timer_rule_day_separator));
      builder.append(weekLabel(context, i));
    }
    return context.getString(R.string.claw_timer_week_desc, builder.toString());
  }

  /**
   * Uses the title when content is null or empty.
   */
  public static String ruleText(Context context, ClawTimerTask task) {
    String content = task.content == null || task.content.isEmpty() ? task.title : task.content;
    return context.getString(R.string.claw_timer_rule_text, String.valueOf(task.intervalValue), unit(context, task.intervalUnit), content);
  }

  private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
  public static String windowText(Context context, ClawTimerTask task, Set<Integer> days) {
    ZoneId zone = ZoneId.of(task.timezone);
    ZonedDateTime start = Instant.ofEpochMilli(task.startAtMillis).atZone(zone);
    ZonedDateTime end = Instant.ofEpochMilli(task.endAtMillis).atZone(zone);
    // A window that ends on a later local date, such as 22:00 to 01:00, gets the next-day range
    // text.
    int range = end.toLocalDate().isAfter(start.toLocalDate())
        ? R.string.claw_timer_range_next_day : R.string.claw_timer_range;
    return context.getString(R.string.claw_timer_window_text, weekdays(context, days),
        context.getString(range, TIME.format(start), TIME.format(end)));
  }

  /**
   * fallbackDate and fallbackZone apply only to new tasks; an edit keeps the source's timezone and
   * start date.
   */
  public static ClawTimerTask draft(Context context, ClawTimerTask source, String title, String category, String start, String end,
      int intervalValue, String intervalUnit, Set<Integer> days, LocalDate fallbackDate, ZoneId fallbackZone) {
    // Length is counted in code points, so a character outside the basic plane counts as one of
    // the 50.
    if (ClawScheduleDraft.isBlankText(title) || title.codePointCount(0, title.length()) > TITLE_MAX_LENGTH) {
      throw new IllegalArgumentException(context.getString(R.string.claw_timer_error_name_length_max, TITLE_MAX_LENGTH));
    }
    // LocalTime.parse throws DateTimeParseException on text it cannot parse. The end must be
    // strictly after the start, so 18:00 to 18:00 fails.
    LocalTime startTime = LocalTime.parse(start), endTime = LocalTime.parse(end);
    if (!endTime.isAfter(startTime)) throw new IllegalArgumentException(context.getString(R.string.claw_timer_error_time_order));
    int max = maxInterval(context, intervalUnit);
    if (intervalValue < 1 || intervalValue > max) throw new IllegalArgumentException(context.getString(R.string.claw_timer_error_interval_range, max, unit(context, intervalUnit)));
    Duration step = "HOUR".equals(intervalUnit) ? Duration.ofHours(intervalValue) : Duration.ofMinutes(intervalValue);
    // One step must fit inside the window: for 22:00 to 23:00, 45 MINUTE passes, but 2 HOUR fails
    // because 120 minutes exceeds 60.
    if (step.compareTo(Duration.between(startTime, endTime)) > 0) {
      throw new IllegalArgumentException(context.getString(R.string.claw_timer_error_interval_window));
    }

    ClawTimerTask result = source == null ? new ClawTimerTask() : source.copy();
    result.title = title.trim();
    if (source == null) {
      result.content = result.title;
    }
    // If the category text equals the label of the source's code, the original code is kept; this
    // holds for an unknown code, which is shown as itself.
    result.categoryCode = source != null && category.equals(label(context, source.categoryCode))
        ? source.categoryCode
        : ClawTimerPresentation.code(context, category);
    // A new task takes the form's zone, while an edit keeps its stored timezone.
    if(source==null)result.timezone=fallbackZone.getId();
    ZoneId zone = ZoneId.of(result.timezone);
    ZonedDateTime originalStart = Instant.ofEpochMilli(result.startAtMillis).atZone(zone);
    ZonedDateTime originalEnd = Instant.ofEpochMilli(result.endAtMillis).atZone(zone);
    // The stored instants are kept only for an edit whose shown start and end still match; when
    // days are selected, the stored span must also be at most 24 hours.
    if (source != null
        && TIME.format(originalStart).equals(start)
        && TIME.format(originalEnd).equals(end)
        && (days.isEmpty() || Duration.between(originalStart, originalEnd).compareTo(Duration.ofHours(24)) <= 0)) {
      // Times unchanged: keep the stored start and end instants.
    } else {
      // Rebuilt times go on the original start date for an edit, or on fallbackDate for a new
      // task, in the task's zone.
      LocalDate date = source == null ? fallbackDate : originalStart.toLocalDate();
      result.startAtMillis = date.atTime(startTime).atZone(zone).toInstant().toEpochMilli();
      LocalDate endDate = endTime.isAfter(startTime) ? date : date.plusDays(1);
      result.endAtMillis = endDate.atTime(endTime).atZone(zone).toInstant().toEpochMilli();
    }
    // repeatDays becomes a new list in the set's iteration order.
    result.intervalValue = intervalValue; result.intervalUnit = intervalUnit; result.repeatDays = new ArrayList<>(days);
    return result;
  }
}
