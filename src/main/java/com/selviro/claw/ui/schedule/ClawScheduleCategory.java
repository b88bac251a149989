/*
 * Models a selectable category with a name, sign, icon and four colours parsed from a JSON style
 * string. Instances come from three sources: server categories, whose style JSON is built from a
 * single colour; remote config trees filtered by scene; and built-in fallback lists for the
 * daily-schedule and timer scenes. getCode turns the sign into the key that other code matches on,
 * by stripping a "daily_" or "timer_" prefix. Colours that are missing or cannot be parsed fall
 * back to the defaults held in Style.
 */
package com.selviro.claw.ui.schedule;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.graphics.ColorUtils;

import com.selviro.claw.R;
import com.selviro.claw.category.ClawCategory;
import com.selviro.claw.data.response.ClawConfigCategory;
import com.selviro.claw.ui.timer.ClawTimerPresentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ClawScheduleCategory {
    /**
     * These scene values pick the config node in findScene and the sign prefix in
     * looksLikeFlatChildren.
     */
    public static final String SCENE_DAILY_SCHEDULE = "daily_schedule";
    public static final String SCENE_TIMER_TASK = "timer_task";

    private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#6063EE");
    private static final int DEFAULT_BG_COLOR = Color.parseColor("#F0EEFF");
    private static final int DEFAULT_SELECTED_BG_COLOR = Color.parseColor("#6063EE");
    private static final int DEFAULT_SELECTED_TEXT_COLOR = Color.WHITE;

    private final String name;
    private final String sign;
    private final String icon;
    /**
     * Read only by getCode for "timer_" signs. It is null when the four-argument constructor is
     * used, which includes every category built by fromRemoteCategories and server.
     */
    private final Context localization;
    private final int textColor;
    private final int bgColor;
    private final int selectedBgColor;
    private final int selectedTextColor;

    public ClawScheduleCategory(String name, String sign, String icon, String desc) {
        this(name, sign, icon, desc, null);
    }

    /**
     * An empty name becomes the literal custom label, an empty sign falls back to the final name,
     * and an empty icon becomes "". The desc string is parsed once here, and the four colours are
     * final afterwards.
     */
    public ClawScheduleCategory(String name, String sign, String icon, String desc,
                                Context localization) {
        this.name = valueOrDefault(name, "自定义");
        this.sign = valueOrDefault(sign, this.name);
        this.icon = valueOrDefault(icon, "");
        this.localization = localization;
        Style style = parseStyle(desc);
        this.textColor = style.textColor;
        this.bgColor = style.bgColor;
        this.selectedBgColor = style.selectedBgColor;
        this.selectedTextColor = style.selectedTextColor;
    }

    /**
     * A sign of "daily_work" yields "WORK". A sign of "timer_work" passes "WORK" with the name and
     * localization to ClawTimerPresentation.code. Any other sign, such as a raw server code, is
     * returned unchanged. Locale.ROOT keeps the uppercasing independent of the device language.
     */
    public String getCode() {
        if (sign.startsWith("daily_")) {
            return sign.substring("daily_".length()).toUpperCase(Locale.ROOT);
        }
        if (sign.startsWith("timer_")) {
            return ClawTimerPresentation.code(localization, name,
                    sign.substring("timer_".length()).toUpperCase(Locale.ROOT));
        }
        return sign;
    }

    public static ClawScheduleCategory server(ClawCategory category) {
        return server(category.code, category.label, category.color);
    }

    /**
     * The colour string is resolved by ClawCategoryStyle.color and masked to RGB. The background
     * blends 10% of that colour into white, so #FF7A00 gives roughly #FFF1E5. The selected text is
     * white or black depending on ClawCategoryStyle.selectedText. The label becomes the name and
     * the code becomes the sign, which getCode returns as-is unless it carries a scene prefix.
     */
    public static ClawScheduleCategory server(String code, String label, String color) {
        String value = String.format(Locale.ROOT, "#%06X", ClawCategoryStyle.color(color) & 0xFFFFFF);
        JSONObject style = new JSONObject();
        try {
            style.put("color", value);
            style.put("bg_color", String.format(Locale.ROOT, "#%06X",
                    ColorUtils.blendARGB(Color.WHITE,
                            ClawCategoryStyle.color(color), 0.1f) & 0xFFFFFF));
            style.put("selected_bg_color", value);
            style.put("selected_text_color",
                    ClawCategoryStyle.selectedText(value) == Color.WHITE ? "#FFFFFF" : "#000000");
        } catch (JSONException ignored) {
        }
        return new ClawScheduleCategory(label, code, "", style.toString());
    }

    /**
     * Produces one category per input, in the same order.
     */
    public static List<ClawScheduleCategory> serverList(List<ClawCategory> categories) {
        List<ClawScheduleCategory> result = new ArrayList<>();
        for (ClawCategory category : categories) {
            result.add(server(category));
        }
        return result;
    }

    /**
     * A null or empty input gives an empty list. The scene node is matched by sign or label and
     * its children are used. If it has none but the top level looks flat, every labelled top-level
     * item, not only the prefixed ones, is turned into an option. Null or unlabelled options are
     * skipped, so the result can be empty.
     */
    public static List<ClawScheduleCategory> fromRemoteCategories(
            List<ClawConfigCategory> remoteCategories, String scene) {
        List<ClawScheduleCategory> result = new ArrayList<>();
        if (remoteCategories == null || remoteCategories.isEmpty()) {
            return result;
        }

        ClawConfigCategory categoryScene = findScene(remoteCategories, scene);
        List<ClawConfigCategory.ClawConfigOption> children =
                categoryScene == null ? null : categoryScene.getChildren();

        if ((children == null || children.isEmpty()) && looksLikeFlatChildren(remoteCategories, scene)) {
            children = new ArrayList<>();
            for (ClawConfigCategory item : remoteCategories) {
                if (item == null || TextUtils.isEmpty(item.getLabel())) {
                    continue;
                }
                ClawConfigCategory.ClawConfigOption option = new ClawConfigCategory.ClawConfigOption();
                option.setLabel(item.getLabel());
                option.setDesc(item.getDesc());
                option.setIcon(item.getIcon());
                option.setSign(item.getSign());
                children.add(option);
            }
        }

        if (children == null || children.isEmpty()) {
            return result;
        }

        for (ClawConfigCategory.ClawConfigOption child : children) {
            if (child == null || TextUtils.isEmpty(child.getLabel())) {
                continue;
            }
            result.add(new ClawScheduleCategory(
                    child.getLabel(), child.getSign(), child.getIcon(), child.getDesc()));
        }
        return result;
    }

    /**
     * The "timer_" prefix is used only for the timer scene; every other scene, including null,
     * checks "daily_". The method returns true on the first matching sign.
     */
    private static boolean looksLikeFlatChildren(List<ClawConfigCategory> remoteCategories, String scene) {
        if (remoteCategories == null || remoteCategories.isEmpty()) {
            return false;
        }
        String prefix = SCENE_TIMER_TASK.equals(scene) ? "timer_" : "daily_";
        for (ClawConfigCategory item : remoteCategories) {
            if (item != null && !TextUtils.isEmpty(item.getSign()) && item.getSign().startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public static List<ClawScheduleCategory> dailyFallbacks() {
        return dailyFallbacks(null);
    }

    /**
     * Returns ten daily entries in a fixed order. With a context, names come from string
     * resources; without one, the literal names are used. Each "daily_" sign makes getCode return
     * the uppercase suffix, such as "WORK".
     */
    public static List<ClawScheduleCategory> dailyFallbacks(Context context) {
        List<ClawScheduleCategory> result = new ArrayList<>();
        result.add(fallbackCategory(context, "工作", R.string.claw_timer_category_work, "daily_work", "{\"color\":\"#FF7A00\",\"bg_color\":\"#FFF2E4\",\"selected_bg_color\":\"#FF7A00\",\"selected_text_color\":\"#FFFFFF\"}"));
        result.add(fallbackCategory(context, "学习", R.string.claw_timer_category_study, "daily_study", "{\"color\":\"#2EA7E0\",\"bg_color\":\"#EAF8FF\",\"selected_bg_color\":\"#2EA7E0\",\"selected_text_color\":\"#FFFFFF\"}"));
        result.add(fallbackCategory(context, "社交", R.string.claw_timer_category_social, "daily_social", "{\"color\":\"#FF4B36\",\"bg_color\":\"#FFF0EE\",\"selected_bg_color\":\"#FF4B36\",\"selected_text_color\":\"#FFFFFF\"}"));
        result.add(fallbackCategory(context, "出行", R.string.claw_schedule_category_commute, "daily_commute", "{\"color\":\"#23A9B5\",\"bg_color\":\"#E7FAFA\",\"selected_bg_color\":\"#23A9B5\",\"selected_text_color\":\"#FFFFFF\"}"));
        result.add(fallbackCategory(context, "就医", R.string.claw_schedule_category_medical, "daily_medical", "{\"color\":\"#6A4EEE\",\"bg_color\":\"#F1EEFF\",\"selected_bg_color\":\"#6A4EEE\",\"selected_text_color\":\"#FFFFFF\"}"));
        result.add(fallbackCategory(context, "宠物", R.string.claw_timer_category_pet, "daily_pet", "{\"color\":\"#9A4DD8\",\"bg_color\":\"#F8EEFF\",\"selected_bg_color\":\"#9A4DD8\",\"selected_text_color\":\"#FFFFFF\"}"));
        result.add(fallbackCategory(context, "购物", R.string.claw_schedule_category_shopping, "daily_shopping", "{\"color\":\"#F13CAF\",\"bg_color\":\"#FFF0F8\",\"selected_bg_color\":\"#F13CAF\",\"selected_text_color\":\"#FFFFFF\"}"));
        result.add(fallbackCategory(context, "运动", R.string.claw_timer_category_sport, "daily_sport", "{\"color\":\"#34C759\",\"bg_color\":\"#EAF8EF\",\"selected_bg_color\":\"#58BD90\",\"selected_text_color\":\"#FFFFFF\"}"));
        result.add(fallbackCategory(context, "旅行", R.string.claw_schedule_category_trip, "daily_trip", "{\"color\":\"#007AFF\",\"bg_color\":\"#EAF5FF\",\"selected_bg_color\":\"#007AFF\",\"selected_text_color\":\"#FFFFFF\"}"));
        result.add(fallbackCategory(context, "自定义", R.string.claw_timer_category_custom, "daily_custom", "{\"color\":\"#6063EE\",\"bg_color\":\"#F0EEFF\",\"selected_bg_color\":\"#6063EE\",\"selected_text_color\":\"#FFFFFF\"}"));
        return result;
    }

    public static List<ClawScheduleCategory> timerFallbacks() {
        return timerFallbacks(null);
    }

    /**
     * Returns ten timer entries in a fixed order. Each one keeps the context, because getCode for
     * "timer_" signs passes it to ClawTimerPresentation.code.
     */
    public static List<ClawScheduleCategory> timerFallbacks(Context context) {
        List<ClawScheduleCategory> result = new ArrayList<>();
        result.add(fallbackCategory(context, "工作", R.string.claw_timer_category_work, "timer_work", "{\"color\":\"#FF7A00\",\"bg_color\":\"#FFF2E4\",\"selected_bg_color\":\"#FF7A00\",\"selected_text_color\":\"#FFFFFF\"}"));
        result.add(fallbackCategory(context, "学习", R.string.claw_timer_category_study, "timer_study", "{\"color\":\"#2EA7E0\",\"bg_color\":\"#EAF8FF\",\"selected_bg_color\":\"#2EA7E0\",\"selected_text_color\":\"#FFFFFF\"}"));
        result.add(fallbackCategory(context, "社交", R.string.claw_timer_category_social, "timer_social", "{\"color\":\"#FF4B36\",\"bg_color\":\"#FFF0EE\",\"selected_bg_color\":\"#FF4B36\",\"selected_text_color\":\"#FFFFFF\"}"));
        result.add(fallbackCategory(context, "运动", R.string.claw_timer_category_sport, "timer_sport", "{\"color\":\"#34C759\",\"bg_color\":\"#EAF8EF\",\"selected_bg_color\":\"#58BD90\",\"selected_text_color\":\"#FFFFFF\"}"));
        result.add(fallbackCategory(context, "吃药", R.string.claw_timer_category_medicine, "timer_medicine", "{\"color\":\"#7B4DFF\",\"bg_color\":\"#F3EEFF\",\"selected_bg_color\":\"#7B4DFF\",\"selected_text_color\":\"#FFFFFF\"}"));
        result.add(fallbackCategory(context, "宠物", R.string.claw_timer_category_pet, "timer_pet", "{\"color\":\"#9A4DD8\",\"bg_color\":\"#F8EEFF\",\"selected_bg_color\":\"#9A4DD8\",\"selected_text_color\":\"#FFFFFF\"}"));
        result.add(fallbackCategory(context, "久坐", R.string.claw_timer_category_sedentary, "timer_sedentary", "{\"color\":\"#FF9500\",\"bg_color\":\"#FFF6E6\",\"selected_bg_color\":\"#FF9500\",\"selected_text_color\":\"#FFFFFF\"}"));
        result.add(fallbackCategory(context, "喝水", R.string.claw_timer_category_water, "timer_water", "{\"color\":\"#20A6B8\",\"bg_color\":\"#E6FAFC\",\"selected_bg_color\":\"#20A6B8\",\"selected_text_color\":\"#FFFFFF\"}"));
        result.add(fallbackCategory(context, "停车", R.string.claw_timer_category_parking, "timer_parking", "{\"color\":\"#007AFF\",\"bg_color\":\"#EAF5FF\",\"selected_bg_color\":\"#007AFF\",\"selected_text_color\":\"#FFFFFF\"}"));
        result.add(fallbackCategory(context, "自定义", R.string.claw_timer_category_custom, "timer_custom", "{\"color\":\"#6063EE\",\"bg_color\":\"#F0EEFF\",\"selected_bg_color\":\"#6063EE\",\"selected_text_color\":\"#FFFFFF\"}"));
        return result;
    }

    /**
     * The context is both the source of the localized name and the localization stored in the
     * instance.
     */
    private static ClawScheduleCategory fallbackCategory(Context context, String fallbackName,
                                                         int nameRes, String sign, String desc) {
        String name = context == null ? fallbackName : context.getString(nameRes);
        return new ClawScheduleCategory(name, sign, "", desc, context);
    }

    /**
     * scene is dereferenced, so it must not be null. Matching ignores case, compares against both
     * the sign and the label, and the first match in list order wins.
     */
    private static ClawConfigCategory findScene(List<ClawConfigCategory> remoteCategories, String scene) {
        for (ClawConfigCategory item : remoteCategories) {
            if (item == null) {
                continue;
            }
            if (scene.equalsIgnoreCase(valueOrDefault(item.getSign(), ""))
                    || scene.equalsIgnoreCase(valueOrDefault(item.getLabel(), ""))) {
                return item;
            }
        }
        return null;
    }

    /**
     * An empty desc keeps every default, including DEFAULT_SELECTED_BG_COLOR. Once the JSON
     * parses, a missing selected_bg_color copies the parsed text colour instead, so
     * {"color":"#FF0000"} gives a red selected background. Malformed JSON is caught and leaves the
     * defaults in place.
     */
    private static Style parseStyle(String desc) {
        Style style = new Style();
        if (TextUtils.isEmpty(desc)) {
            return style;
        }
        try {
            JSONObject json = new JSONObject(desc);
            style.textColor = parseColor(json.optString("color"), DEFAULT_TEXT_COLOR);
            style.bgColor = parseColor(json.optString("bg_color"), DEFAULT_BG_COLOR);
            style.selectedBgColor = parseColor(json.optString("selected_bg_color"), style.textColor);
            style.selectedTextColor = parseColor(json.optString("selected_text_color"), DEFAULT_SELECTED_TEXT_COLOR);
        } catch (Exception ignored) {
        }
        return style;
    }

    /**
     * optString returns "" for a missing key, which takes the empty branch. A string
     * Color.parseColor rejects, such as "#12", also returns the fallback.
     */
    private static int parseColor(String colorText, int fallback) {
        if (TextUtils.isEmpty(colorText)) {
            return fallback;
        }
        try {
            return Color.parseColor(colorText);
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Null and "" are treated alike.
     */
    private static String valueOrDefault(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    public String getName() {
        return name;
    }

    public String getSign() {
        return sign;
    }

    public String getIcon() {
        return icon;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getSelectedBgColor() {
        return selectedBgColor;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    /**
     * A mutable holder whose initial values are the defaults; parseStyle overwrites only what it
     * reads successfully.
     */
    private static class Style {
        private int textColor = DEFAULT_TEXT_COLOR;
        private int bgColor = DEFAULT_BG_COLOR;
        private int selectedBgColor = DEFAULT_SELECTED_BG_COLOR;
        private int selectedTextColor = DEFAULT_SELECTED_TEXT_COLOR;
    }
}
