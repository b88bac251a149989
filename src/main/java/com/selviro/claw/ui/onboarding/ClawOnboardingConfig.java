/*
 * Builds the option lists for an onboarding picker (colors, personalities, speech styles, voices
 * and badges) and maps saved persona values back to options. `defaults` fills the lists with local
 * entries and local report codes. `applyCategories` can then replace whole lists with server
 * categories, and `includeRemoteBadge` can append saved badge URLs. The lists are mutable instance
 * state, and the getters return them directly, so callers see every later change. Whenever a
 * mascot config is present, its image color keys replace the color list, both in `defaults` and
 * after each `applyCategories` call. The persona lookup methods read whatever the lists hold when
 * they are called.
 */
package com.selviro.claw.ui.onboarding;

import android.content.Context;
import android.text.TextUtils;

import com.selviro.claw.FeatureClaw;
import com.selviro.claw.R;
import com.selviro.claw.constant.ClawPersonaPreset;
import com.selviro.claw.data.response.ClawConfigCategory;
import com.selviro.claw.ui.mascot.ClawMascotConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 配置模型 初始化选项
 * <p>
 * 远程自定义资源通过 {@link com.selviro.claw.data.response.ClawConfigCategory} 转换为本地选项。
 * 有 {@link ClawMascotConfig} 时颜色分组以其图片色值为准。
 */
public class ClawOnboardingConfig {

    /**
     * Category aliases are all compared after `normalizeCategoryKey`, so these are written
     * lowercase with no separators.
     */
    private static final String CATEGORY_COLOR = "color";
    private static final String CATEGORY_PERSONALITY = "personality";
    /** 后台下发的“说话方式”分组名。 */
    private static final String CATEGORY_WAY_OF_SPEAKING = "wayofspeaking";
    private static final String CATEGORY_EXCLUSIVE_LOGO = "exclusivelogo";

    /**
     * Marks an icon string as a local drawable name rather than a URL, e.g.
     * `res:ic_claw_voice_male`.
     */
    public static final String LOCAL_ICON_PREFIX = "res:";

    /** Option 分组标识。 */
    public static final String OPTION_GROUP_PERSONALITY = "personality";
    /**
     * Passed as the group to `replaceOptions` and `localFallbackIcon`; `personaGroup` maps the
     * personality and speech values to `ClawPersonaPreset` groups, and any other value maps to
     * null.
     */
    public static final String OPTION_GROUP_SPEECH = "speech";
    public static final String OPTION_GROUP_BADGE = "badge";
    /**
     * May be null; then `text` returns the embedded fallback strings instead of resources.
     */
    private final Context context;
    private final List<Option> colors = new ArrayList<>();
    private final List<Option> personalities = new ArrayList<>();
    private final List<Option> speechStyles = new ArrayList<>();
    private final List<Option> voices = new ArrayList<>();
    private final List<Option> badges = new ArrayList<>();

    /**
     * When non-null, it overrides the color list and resolves color names in `resolveMascotColor`.
     */
    private final ClawMascotConfig mascotConfig;

    private ClawOnboardingConfig(Context context, ClawMascotConfig mascotConfig) {
        this.context = context;
        this.mascotConfig = mascotConfig;
    }

    /**
     * Leaves every list empty and has no mascot; only `defaults` fills the lists.
     */
    public ClawOnboardingConfig() {
        this(null, null);
    }

    private ClawOnboardingConfig(ClawMascotConfig mascotConfig) {
        this(null, mascotConfig);
    }

    /**
     * 创建默认选项。有 ClawMascotConfig 时颜色分组以其为准。
     */
    public static ClawOnboardingConfig defaults() {
        return defaults(null, null);
    }

    public static ClawOnboardingConfig defaults(ClawMascotConfig mascotConfig) {
        return defaults(null, mascotConfig);
    }

    /**
     * Fills two voices, six colors, four personalities, two speech styles and twelve badges.
     * Mascot colors are applied before codes are assigned, so the mascot's colors get the
     * `local_color_N` codes. Voices get no code and keep an empty report code.
     */
    public static ClawOnboardingConfig defaults(Context context, ClawMascotConfig mascotConfig) {
        ClawOnboardingConfig config = new ClawOnboardingConfig(context, mascotConfig);
        config.voices.add(new Option(localIcon("ic_claw_voice_male"),
                text(context, R.string.claw_persona_voice_male_title, "\u7537\u58f0"),
                text(context, R.string.claw_persona_voice_male_desc,
                        "\u4f4e\u6c89\u7a33\u91cd\n\u6e05\u6670\u6709\u529b"),
                "longanzhi_v3"));
        config.voices.add(new Option(localIcon("ic_claw_voice_female"),
                text(context, R.string.claw_persona_voice_female_title, "\u5973\u58f0"),
                text(context, R.string.claw_persona_voice_female_desc,
                        "\u660e\u4eae\u67d4\u548c\n\u4eb2\u5207\u81ea\u7136"),
                "longanling_v3"));

        config.colors.add(new Option("", "#5D5FEF", "", "#5D5FEF"));
        config.colors.add(new Option("", "#FF3B35", "", "#FF3B35"));
        config.colors.add(new Option("", "#FF9500", "", "#FF9500"));
        config.colors.add(new Option("", "#34C759", "", "#34C759"));
        config.colors.add(new Option("", "#0A84FF", "", "#0A84FF"));
        config.colors.add(new Option("", "#8E5AD7", "", "#8E5AD7"));

        config.personalities.add(PersonaPreset.HARDCORE.option(context));
        config.personalities.add(PersonaPreset.GENTLE.option(context));
        config.personalities.add(PersonaPreset.CALM.option(context));
        config.personalities.add(PersonaPreset.WITTY.option(context));

        config.speechStyles.add(PersonaPreset.CONCISE.option(context));
        config.speechStyles.add(PersonaPreset.DETAILED.option(context));

        // Badge `i` uses drawable `ic_claw_onboarding_badge_i`, its number as title, and a
        // fallback as value; only badge 1 has a non-numeric fallback.
        for (int i = 1; i <= 12; i++) {
            String fallback = i == 1 ? "\u26a1" : String.valueOf(i);
            config.badges.add(new Option(localIcon("ic_claw_onboarding_badge_" + i),
                    String.valueOf(i), "", fallback));
        }
        config.applyMascotColors();
        assignLocalCodes(config.colors, "color");
        assignLocalCodes(config.personalities, "personality");
        assignLocalCodes(config.speechStyles, "style");
        assignLocalCodes(config.badges, "badge");
        return config;
    }

    /** 为本地默认项补统计 code。 */
    private static void assignLocalCodes(List<Option> options, String group) {
        // Codes are 1-based positions in the current list order, e.g. the third personality gets
        // `local_personality_3`.
        for (int i = 0; i < options.size(); i++) {
            options.get(i).reportCode = "local_" + group + "_" + (i + 1);
        }
    }

    /**
     * Replaces the colors with the keys of the mascot images in that map's iteration order; each
     * key is used as both title and value. Without a mascot, the existing colors are kept.
     */
    private void applyMascotColors() {
        if (mascotConfig == null) {
            return;
        }

        colors.clear();
        for (String color : mascotConfig.getImages().keySet()) {
            colors.add(new Option("", color, "", color));
        }
    }

    public String resolveMascotColor(String colorName) {
        return mascotConfig == null ? colorName : mascotConfig.resolveColor(colorName);
    }

    public ClawMascotConfig getMascotConfig() {
        return mascotConfig;
    }

    /**
     * 将标题里的占位符替换成最终展示名。默认名来自 SDK 资源，也允许宿主 App 通过
     * {@link ClawOnboardingName} 覆盖。
     */
    public static String namedText(Context context, int resId) {
        // Only the welcome title defaults to the product name; every other resource defaults to
        // the assistant name.
        int defaultNameResId = resId == R.string.claw_onboarding_welcome_title
                ? R.string.claw_onboarding_default_product_name
                : R.string.claw_onboarding_default_assistant_name;
        return namedText(context, resId, defaultNameResId);
    }

    /**
     * 将标题里的占位符替换成最终展示名。defaultNameResId 可被宿主 App 自定义覆盖。
     */
    public static String namedText(Context context, int resId, int defaultNameResId) {
        // Requires a non-null context. The resource is formatted with one argument: the host's
        // `ClawOnboardingName` result if one is registered on the `FeatureClaw` singleton,
        // otherwise the default name.
        String defaultName = context.getString(defaultNameResId);
        ClawOnboardingName onboardingName = FeatureClaw.getInstance().getClawOnboardingName();
        return context.getString(resId,
                onboardingName == null ? defaultName : onboardingName.resolve(context, defaultName));
    }

    private static String localIcon(String resourceName) {
        return LOCAL_ICON_PREFIX + resourceName;
    }

    private static String text(Context context, int resId, String fallback) {
        // A null context selects the fallback, so `defaults()` without a context still produces
        // titles and descriptions.
        return context == null ? fallback : context.getString(resId);
    }

    public void applyCategories(List<ClawConfigCategory> categories) {
        applyCategories(categories, false);
    }

    /**
     * 将后台分类覆盖到本地选项。
     * signBasedOnly=true 时有 sign 的选项只按 sign 匹配；requestValue 仍回传标签文本。
     */
    public void applyCategories(List<ClawConfigCategory> categories, boolean signBasedOnly) {
        // A null list leaves all options unchanged.
        if (categories == null) {
            return;
        }
        for (ClawConfigCategory category : categories) {
            // Skips categories whose label and description are both empty.
            if (category == null || (TextUtils.isEmpty(category.getLabel()) && TextUtils.isEmpty(category.getDesc()))) {
                continue;
            }
            // Label and description are joined and then stripped of spaces, so an alias can match
            // text from either part. For example, label `Way_Of` and description `Speaking`
            // normalize to `wayofspeaking`.
            String categoryKey = normalizeCategoryKey(category.getLabel() + " " + category.getDesc());
            // Branches are tested in order and only the first match applies. A key containing both
            // a color alias and a later alias is therefore treated as colors.
            if (matchesCategory(categoryKey,
                    CATEGORY_COLOR, "颜色", "顏色", "colour")) {
                replaceOptions(colors, category.getChildren(), false, "", false);
            } else if (matchesCategory(categoryKey,
                    CATEGORY_PERSONALITY, "性格")) {
                replaceOptions(personalities, category.getChildren(), false, OPTION_GROUP_PERSONALITY, signBasedOnly);
            } else if (matchesCategory(categoryKey,
                    CATEGORY_WAY_OF_SPEAKING, "way_of_speaking",
                    "说话方式", "說話方式")) {
                replaceOptions(speechStyles, category.getChildren(), false, OPTION_GROUP_SPEECH, signBasedOnly);
            } else if (matchesCategory(categoryKey,
                    CATEGORY_EXCLUSIVE_LOGO, "exclusive_logo",
                    "专属标识", "专属标志", "專屬標識", "專屬標誌",
                    "图标", "圖標", "logo", "icon")) {
                // Badges use `usePathAsValue`, so a badge's value becomes its icon URL and
                // `includeRemoteBadge` can match on it. Badges never use sign-only matching.
                replaceOptions(badges, category.getChildren(), true, OPTION_GROUP_BADGE, false);
            }
        }
        // Re-applies mascot colors after the loop, so any server color list is discarded when a
        // mascot exists. Codes are reassigned because the rebuilt list has empty codes.
        applyMascotColors();
        if (mascotConfig != null) {
            assignLocalCodes(colors, "color");
        }
    }

    /** 归一化分类名：小写并去掉下划线、连字符和空格。 */
    private static String normalizeCategoryKey(String label) {
        // Example: ` Exclusive-Logo ` becomes `exclusivelogo`.
        String value = valueOrEmpty(label).trim().toLowerCase(Locale.US);
        return value.replace("_", "")
                .replace("-", "")
                .replace(" ", "");
    }

    private static boolean matchesCategory(String normalizedLabel, String... aliases) {
        for (String alias : aliases) {
            String normalizedAlias = normalizeCategoryKey(alias);
            // Matching is by substring of the normalized key, so `personality settings` also
            // matches `personality`.
            if (normalizedLabel.equals(normalizedAlias)
                    || normalizedLabel.contains(normalizedAlias)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new list from the server children and swaps it into the target only if at least one
     * child survives. A null, empty or fully filtered child list keeps the previous options.
     */
    private void replaceOptions(List<Option> target,
                                List<ClawConfigCategory.ClawConfigOption> children,
                                boolean usePathAsValue, String group, boolean signBasedOnly) {
        if (children == null || children.isEmpty()) {
            return;
        }
        List<Option> options = new ArrayList<>();
        for (ClawConfigCategory.ClawConfigOption child : children) {
            if (child == null) {
                continue;
            }
            String sign = child.getSign();
            boolean hasSign = !TextUtils.isEmpty(sign);
            // In sign-only mode, a child with a sign is identified by that sign alone: label-based
            // and legacy-text preset lookups are skipped.
            boolean signResolved = signBasedOnly && hasSign;
            // A preset matches by sign when its group equals this group and its key equals the
            // sign.
            PersonaPreset preset = PersonaPreset.bySign(group, sign);
            String rawTitle = valueOrEmpty(child.getLabel());
            if (!signResolved && preset == null) {
                preset = PersonaPreset.bySavedValue(personaGroup(group), rawTitle);
            }
            // Drops children that have no label, no sign-only identity and no preset.
            if (TextUtils.isEmpty(rawTitle) && !signResolved && preset == null) {
                continue;
            }
            String icon = normalizeIcon(child.getIcon());
            String description = valueOrEmpty(child.getDesc());
            PersonaPreset legacyPreset = signResolved ? null
                    : PersonaPreset.byLegacyText(group, rawTitle);
            String title;
            // A matched preset replaces the server title and description with local text.
            // Otherwise the server title is kept, and an empty description is filled from a legacy
            // keyword match.
            if (preset != null) {
                title = preset.title(context);
                description = preset.description(context);
            } else {
                title = rawTitle;
                if (TextUtils.isEmpty(description.trim())) {
                    description = legacyPreset == null ? "" : legacyPreset.description(context);
                }
            }
            // If the title is still empty, the sign is used as the title.
            if (TextUtils.isEmpty(title)) {
                title = sign;
            }
            // Icon priority: the preset's local icon, then the PLAYFUL icon when legacy text
            // matched it, then the server icon, then a text-based local fallback. The fallback is
            // not used in sign-only mode.
            if (preset != null) {
                icon = preset.icon;
            } else if (legacyPreset == PersonaPreset.PLAYFUL) {
                // 按旧文本识别为“俏皮”时使用本地图标
                icon = PersonaPreset.PLAYFUL.icon;
            } else if (TextUtils.isEmpty(icon) && !signResolved) {
                icon = localFallbackIcon(group, title, description, "");
            }
            // The value is the sign in sign-only mode, the preset key when a preset matched, and
            // the raw label otherwise.
            String value = signResolved ? sign : preset == null ? rawTitle : preset.preset.key;
            if (usePathAsValue && !TextUtils.isEmpty(icon)) {
                value = icon;
            }
            // The raw label is sent back, except when a preset matched a child with no label; then
            // the preset's legacy title is used.
            String requestValue = preset != null && TextUtils.isEmpty(rawTitle)
                    ? preset.preset.legacyTitle : rawTitle;
            Option option = new Option(icon, title, description, value, requestValue);
            // 远程有 sign 时原样回传 sign；没有 sign 时只能退回 value。
            option.reportCode = TextUtils.isEmpty(child.getSign())
                    ? String.valueOf(child.getValue()) : child.getSign();
            options.add(option);
        }
        if (options.isEmpty()) {
            return;
        }
        // Clears and refills the same list instance, so references held from the getters stay
        // valid.
        target.clear();
        target.addAll(options);
    }

    private static ClawPersonaPreset.Group personaGroup(String group) {
        return OPTION_GROUP_PERSONALITY.equals(group)
                ? ClawPersonaPreset.Group.PERSONALITY
                : OPTION_GROUP_SPEECH.equals(group) ? ClawPersonaPreset.Group.SPEECH : null;
    }

    private List<Option> personaOptions(ClawPersonaPreset.Group group) {
        // Any group other than PERSONALITY, including null, selects the speech styles.
        return group == ClawPersonaPreset.Group.PERSONALITY ? personalities : speechStyles;
    }

    /**
     * Resolves a stored value to an option value. An exact value match wins first; then a
     * request-value match returns that option's value; otherwise
     * `ClawPersonaPreset.canonicalValue` decides. Null or empty input is returned unchanged. For
     * example, a stored legacy title that equals a default option's request value maps to that
     * preset's key.
     */
    public static String personaValue(ClawPersonaPreset.Group group,
                                      List<Option> options, String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        for (Option option : options) {
            if (value.equals(option.value)) {
                return option.value;
            }
        }
        for (Option option : options) {
            if (value.equals(option.requestValue)) {
                return option.value;
            }
        }
        return ClawPersonaPreset.canonicalValue(group, value);
    }

    public String personaValue(ClawPersonaPreset.Group group, String value) {
        return personaValue(group, personaOptions(group), value);
    }

    /**
     * After canonicalizing, returns the title of the matching current option, else the local
     * preset title, else the raw value, or an empty string for null.
     */
    public String personaTitle(ClawPersonaPreset.Group group, String value) {
        String canonical = personaValue(group, value);
        for (Option option : personaOptions(group)) {
            if (option.value.equals(canonical)) {
                return option.title;
            }
        }
        PersonaPreset preset = PersonaPreset.bySavedValue(group, canonical);
        return preset == null ? valueOrEmpty(value) : preset.title(context);
    }

    /**
     * With `signBased`, returns the canonical value. Otherwise it returns the matching option's
     * request value, then the preset's legacy title, and finally the original value.
     */
    public String personaRequestValue(ClawPersonaPreset.Group group, String value, boolean signBased) {
        String canonical = personaValue(group, value);
        if (signBased) {
            return canonical;
        }
        for (Option option : personaOptions(group)) {
            if (option.value.equals(canonical)) {
                return option.requestValue;
            }
        }
        ClawPersonaPreset preset = ClawPersonaPreset.find(group, canonical);
        return preset == null ? value : preset.legacyTitle;
    }

    private static String valueOrEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * 按选项的统计 code、标题、描述或值取本地图标。
     */
    public static String localFallbackIcon(String group, Option currentOption, String sign) {
        if (currentOption == null) {
            return localFallbackIcon(group, "", "", sign);
        }
        PersonaPreset preset = PersonaPreset.bySign(group, currentOption.getReportCode());
        if (preset != null) {
            return preset.icon;
        }
        return localFallbackIcon(group, currentOption.getTitle(), currentOption.getDescription(),
                TextUtils.isEmpty(sign) ? currentOption.getValue() : sign);
    }

    /**
     * 按文本匹配本地图标：专属标识取 1-12 号图，性格/说话方式按关键字匹配。
     */
    public static String localFallbackIcon(String group, String title, String desc, String sign) {
        // Title, description and sign are joined with spaces so that keywords or a badge number in
        // any of them can match.
        String source = valueOrEmpty(title) + " " + valueOrEmpty(desc) + " " + valueOrEmpty(sign);
        if (OPTION_GROUP_BADGE.equals(group)) {
            int index = extractBadgeIndex(source);
            // Numbers outside 1 to 12 fall through to keyword matching. For example, `badge 13`
            // gives 13 and is then matched against the legacy keywords.
            if (index >= 1 && index <= 12) {
                return localIcon("ic_claw_onboarding_badge_" + index);
            }
        }
        // Returns an empty string when nothing matches.
        PersonaPreset preset = PersonaPreset.byLegacyText(group, source);
        return preset == null ? "" : preset.icon;
    }

    private static boolean containsAny(String source, String... aliases) {
        for (String alias : aliases) {
            if (source.contains(alias)) {
                return true;
            }
        }
        return false;
    }

    private static int extractBadgeIndex(String source) {
        // This symbol alone maps to badge 1 before any digits are read.
        if (source.contains("⚡")) {
            return 1;
        }
        StringBuilder digits = new StringBuilder();
        // Reads only the first run of digits, e.g. `v2 icon 7` gives `2`.
        for (int i = 0; i < source.length(); i++) {
            char ch = source.charAt(i);
            if (ch >= '0' && ch <= '9') {
                digits.append(ch);
            } else if (digits.length() > 0) {
                break;
            }
        }
        if (digits.length() == 0) {
            return -1;
        }
        // A digit run too long for an int throws and is reported as -1.
        try {
            return Integer.parseInt(digits.toString());
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    public List<Option> getColors() {
        return colors;
    }

    public List<Option> getPersonalities() {
        return personalities;
    }

    public List<Option> getSpeechStyles() {
        return speechStyles;
    }

    public List<Option> getVoices() {
        return voices;
    }

    public List<Option> getBadges() {
        return badges;
    }

    /**
     * 将 HTTPS 图片 URL 加入专属标识选项，已存在时不重复添加。
     */
    public void includeRemoteBadge(String url) {
        if (url == null || !url.startsWith("https://") || url.length() > 512) {
            return;
        }
        // Dedupes by value. Remote badges use their URL as value, so the same URL is never added
        // twice.
        for (Option badge : badges) {
            if (url.equals(badge.getValue())) {
                return;
            }
        }
        badges.add(new Option(url, text(context, R.string.claw_persona_badge_saved, "\u5df2\u4fdd\u5b58\u6807\u8bc6"), "", url));
    }

    /**
     * Paths starting with a slash become absolute under the origin of the fixed base URL. Any
     * other path has the two loopback host spellings replaced with that base URL's host.
     */
    public static String normalizeIcon(String iconPath) {
        if (TextUtils.isEmpty(iconPath)) {
            return "";
        }
        String path = iconPath.trim();
        if (path.startsWith("/")) {
            return extractOrigin("http://203.0.113.10/") + path.substring(1);
        }
        String origin = extractOrigin("http://203.0.113.10/");
        String host = extractHost(origin);
        return path.replace("127.0.0.1", host).replace("localhost", host);
    }

    private static String extractOrigin(String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            return "";
        }
        // A base URL without `://` is treated as already being an origin and only gets a trailing
        // slash.
        int schemeIndex = baseUrl.indexOf("://");
        if (schemeIndex < 0) {
            return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        }
        int pathIndex = baseUrl.indexOf('/', schemeIndex + 3);
        if (pathIndex < 0) {
            return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        }
        return baseUrl.substring(0, pathIndex + 1);
    }

    private static String extractHost(String origin) {
        if (TextUtils.isEmpty(origin)) {
            return "";
        }
        String value = origin.endsWith("/") ? origin.substring(0, origin.length() - 1) : origin;
        int schemeIndex = value.indexOf("://");
        return schemeIndex >= 0 ? value.substring(schemeIndex + 3) : value;
    }

    /**
     * Each option has a display icon and text, a stored value, the value sent in requests and a
     * report code.
     */
    public static class Option {
        private final String icon;
        private final String title;
        private final String description;
        private final String value;
        private final String requestValue;
        /** 选项的统计上报 code。 */
        private String reportCode = "";

        private Option(String icon, String title, String description, String value, String requestValue) {
            this.icon = icon;
            this.title = title;
            this.description = description;
            this.value = value;
            this.requestValue = requestValue;
        }

        /**
         * The request value equals the value here; only preset and server-built options use a
         * different request value.
         */
        public Option(String icon, String title, String description, String value) {
            this(icon, title, description, value, value);
        }

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getValue() {
            return value;
        }

        public String getReportCode() {
            return reportCode;
        }

        /**
         * 判断给定值是否与该选项的 value、icon、title、description 或统计 code 相同。
         */
        public boolean matchesBadge(String badge) {
            // An empty or null input never matches, even against options whose fields are empty.
            if (TextUtils.isEmpty(badge)) {
                return false;
            }
            return badge.equals(value)
                    || badge.equals(icon)
                    || badge.equals(title)
                    || badge.equals(description)
                    || badge.equals(reportCode);
        }
    }

    /**
     * Links each `ClawPersonaPreset` to a local icon, resource-backed title and description, a
     * fallback description, and keywords for recognizing older free-text labels. Declaration order
     * decides which preset wins when several keywords match.
     */
    private enum PersonaPreset {
        HARDCORE(ClawPersonaPreset.HARDCORE, "ic_claw_onboarding_personality_yhjl",
                R.string.claw_persona_personality_hardcore_title,
                R.string.claw_persona_personality_hardcore_desc,
                "有话直说\n可以激将但不假夸", "硬核", "激励"),
        GENTLE(ClawPersonaPreset.GENTLE, "ic_claw_onboarding_personality_wrtt",
                R.string.claw_persona_personality_gentle_title,
                R.string.claw_persona_personality_gentle_desc,
                "温和鼓励\n循序渐进不催不逼", "温柔", "体贴", "陪伴"),
        CALM(ClawPersonaPreset.CALM, "ic_claw_onboarding_personality_ljws",
                R.string.claw_persona_personality_calm_title,
                R.string.claw_persona_personality_calm_desc,
                "简洁专业\n有事说事不寒暄", "冷静", "务实", "教练"),
        WITTY(ClawPersonaPreset.WITTY, "ic_claw_onboarding_personality_ymfq",
                R.string.claw_persona_personality_witty_title,
                R.string.claw_persona_personality_witty_desc,
                "轻松有趣\n偶尔调侃保持好心情", "幽默", "风趣"),
        CONCISE(ClawPersonaPreset.CONCISE, "ic_claw_onboarding_speech_jjbhx",
                R.string.claw_persona_speech_concise_title,
                R.string.claw_persona_speech_concise_desc,
                "直奔主题\n高效沟通不绕弯", "简洁", "不寒暄"),
        DETAILED(ClawPersonaPreset.DETAILED, "ic_claw_onboarding_speech_xxywd",
                R.string.claw_persona_speech_warm_title,
                R.string.claw_persona_speech_warm_desc,
                "耐心细致\n解释清楚有温度", "详细", "温度"),
        PLAYFUL(ClawPersonaPreset.PLAYFUL, "ic_claw_onboarding_speech_qphp",
                R.string.claw_persona_speech_playful_title,
                R.string.claw_persona_speech_playful_desc,
                "轻松有趣\n活泼表达不生硬", "俏皮", "活泼");

        private final String icon;
        private final ClawPersonaPreset preset;
        private final int titleRes;
        private final int descriptionRes;
        private final String fallbackDescription;
        private final String[] legacyKeywords;

        PersonaPreset(ClawPersonaPreset preset, String iconName, int titleRes,
                      int descriptionRes, String fallbackDescription,
                      String... legacyKeywords) {
            this.preset = preset;
            this.icon = localIcon(iconName);
            this.titleRes = titleRes;
            this.descriptionRes = descriptionRes;
            this.fallbackDescription = fallbackDescription;
            this.legacyKeywords = legacyKeywords;
        }

        private String description(Context context) {
            return text(context, descriptionRes, fallbackDescription);
        }

        private String title(Context context) {
            // Without a context, the preset's legacy title serves as the title.
            return text(context, titleRes, preset.legacyTitle);
        }

        private Option option(Context context) {
            // Default options store the preset key as value and its legacy title as request value.
            return new Option(icon, title(context), description(context),
                    preset.key, preset.legacyTitle);
        }

        /**
         * Returns the first preset whose group matches the mapped group and whose key equals the
         * sign, or null.
         */
        private static PersonaPreset bySign(String group, String sign) {
            ClawPersonaPreset.Group personaGroup = personaGroup(group);
            for (PersonaPreset preset : values()) {
                if (preset.preset.group == personaGroup
                        && preset.preset.key.equals(sign)) {
                    return preset;
                }
            }
            return null;
        }

        private static PersonaPreset bySavedValue(ClawPersonaPreset.Group group, String value) {
            // Delegates the value lookup to `ClawPersonaPreset.find` and returns the local entry
            // that wraps the result.
            ClawPersonaPreset match = ClawPersonaPreset.find(group, value);
            for (PersonaPreset preset : PersonaPreset.values()) {
                if (preset.preset == match) {
                    return preset;
                }
            }
            return null;
        }

        /**
         * Returns the first preset in the group that has any keyword occurring in the source text.
         * For example, a label containing 俏皮 resolves to PLAYFUL when the group matches PLAYFUL's
         * group.
         */
        private static PersonaPreset byLegacyText(String group, String source) {
            ClawPersonaPreset.Group personaGroup = personaGroup(group);
            for (PersonaPreset preset : values()) {
                if (preset.preset.group == personaGroup
                        && containsAny(source, preset.legacyKeywords)) {
                    return preset;
                }
            }
            return null;
        }
    }
}
