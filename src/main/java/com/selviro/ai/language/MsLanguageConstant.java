/*
 * Describes languages by BCP-47 tag in two fixed tables. build creates per-feature
 * LanguageListItem objects from flag strings, and VOICES maps a tag to a synthesis voice name and
 * a text-translation code. After filtering, build fills each item's spokesman from VOICES, so the
 * list getters, the voice lookups and isTtsSupported all rely on tags matching column 0 of VOICES.
 * Every comparison here ignores case.
 */
package com.selviro.ai.language;

import com.selviro.ai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 微软语种表：语种以 BCP-47 标签标识（例如 zh-CN），附带合成音色与文本翻译语种代码
 */
public class MsLanguageConstant {

    /**
     * Each row is tag, voice name, translation code. When several rows share a code, row order
     * decides what getVoiceName returns. zh-Hans appears for zh-CN, wuu-CN and both zh-CN
     * variants, so the zh-CN row's voice is chosen.
     */
    private static final String[][] VOICES = {
            {"zh-CN", "zh-CN-XiaoxiaoNeural", "zh-Hans"},
            {"zh-TW", "zh-TW-HsiaoChenNeural", "zh-Hant"},
            {"zh-HK", "zh-HK-HiuMaanNeural", "yue"},
            {"wuu-CN", "wuu-CN-XiaotongNeural", "zh-Hans"},
            {"zh-CN-sichuan", "zh-CN-sichuan-YunxiNeural", "zh-Hans"},
            {"zh-CN-shandong", "zh-CN-shandong-YunxiangNeural", "zh-Hans"},
            {"en-US", "en-US-JennyNeural", "en"},
            {"ja-JP", "ja-JP-NanamiNeural", "ja"},
            {"ko-KR", "ko-KR-SunHiNeural", "ko"},
            {"fr-FR", "fr-FR-DeniseNeural", "fr"},
            {"es-ES", "es-ES-ElviraNeural", "es"},
            {"de-DE", "de-DE-KatjaNeural", "de"},
            {"it-IT", "it-IT-ElsaNeural", "it"},
            {"pt-PT", "pt-PT-RaquelNeural", "pt"},
            {"ru-RU", "ru-RU-SvetlanaNeural", "ru"},
            {"ar-SA", "ar-SA-ZariyahNeural", "ar"},
            {"th-TH", "th-TH-PremwadeeNeural", "th"},
            {"vi-VN", "vi-VN-HoaiMyNeural", "vi"},
            {"hi-IN", "hi-IN-SwaraNeural", "hi"},
            {"id-ID", "id-ID-GadisNeural", "id"},
            {"ms-MY", "ms-MY-YasminNeural", "ms"},
            {"tr-TR", "tr-TR-EmelNeural", "tr"},
            {"pl-PL", "pl-PL-AgnieszkaNeural", "pl"},
            {"nl-NL", "nl-NL-ColetteNeural", "nl"},
            {"uk-UA", "uk-UA-PolinaNeural", "uk"},
            {"cs-CZ", "cs-CZ-VlastaNeural", "cs"},
            {"el-GR", "el-GR-AthinaNeural", "el"},
            {"ro-RO", "ro-RO-AlinaNeural", "ro"},
            {"sv-SE", "sv-SE-SofieNeural", "sv"},
            {"bg-BG", "bg-BG-KalinaNeural", "bg"},
            {"fa-IR", "fa-IR-DilaraNeural", "fa"},
            {"ur-PK", "ur-PK-UzmaNeural", "ur"},
            {"ta-IN", "ta-IN-PallaviNeural", "ta"},
            {"bn-BD", "bn-BD-NabanitaNeural", "bn"},
            {"sw-KE", "sw-KE-ZuriNeural", "sw"},
            {"km-KH", "km-KH-SreymomNeural", "km"},
            {"jv-ID", "jv-ID-SitiNeural", "jv"},
            {"as-IN", "as-IN-YashicaNeural", "as"},
            {"or-IN", "or-IN-SubhasiniNeural", "or"},
    };

    /**
     * 表中每个语种标有它支持的功能（一个字母一个功能），flags 中任一功能匹配即收录
     */
    private static boolean has(String itemFlags, String flags) {
        // The first requested letter found ends the scan, and an empty flags string keeps nothing.
        // For example, has("SIV", "F") is false, so jv-ID is left out of the F list.
        for (int i = 0; i < flags.length(); i++) {
            if (itemFlags.indexOf(flags.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    private static List<LanguageListItem> build(String flags) {
        List<LanguageListItem> list = new ArrayList<>();
        // Flag strings here are 33 STFIV, 5 SFIV and 1 SIV. So build("T") returns 33 items,
        // build("F") 38, and build("S"), build("I") and build("V") 39 each.
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("zh", "CN"), R.string.ysai_language_select_chinese_simplified, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("zh", "TW"), R.string.ysai_language_select_chinese_traditional, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("zh", "HK"), R.string.ai_lang_cantonese, R.drawable.ai_ic_language_area));
        if (has("SFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("wuu", "CN"), R.string.ai_lang_wu, R.drawable.ai_ic_language_area));
        if (has("SFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("zh", "CN", "sichuan"), R.string.ai_lang_sichuan, R.drawable.ai_ic_language_area));
        if (has("SFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("zh", "CN", "shandong"), R.string.ai_lang_shandong, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("en", "US"), R.string.ysai_language_select_english, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("ja", "JP"), R.string.ysai_language_select_japanese, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("ko", "KR"), R.string.ysai_language_select_korean, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("fr", "FR"), R.string.ysai_language_select_french, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("es", "ES"), R.string.ysai_language_select_spanish, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("de", "DE"), R.string.ysai_language_select_german, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("it", "IT"), R.string.ysai_language_select_italian, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("pt", "PT"), R.string.ai_lang_portuguese, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("ru", "RU"), R.string.ysai_language_select_russian, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("ar", "SA"), R.string.ysai_language_select_arabic, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("th", "TH"), R.string.ysai_language_select_thai, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("vi", "VN"), R.string.ysai_language_select_vietnamese, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("hi", "IN"), R.string.ysai_language_select_hindi, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("id", "ID"), R.string.ysai_language_select_indonesian, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("ms", "MY"), R.string.ysai_language_select_malay, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("tr", "TR"), R.string.ysai_language_select_turkish, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("pl", "PL"), R.string.ysai_language_select_polish, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("nl", "NL"), R.string.ysai_language_select_dutch, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("uk", "UA"), R.string.ysai_language_select_ukrainian, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("cs", "CZ"), R.string.ysai_language_select_czech, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("el", "GR"), R.string.ysai_language_select_greek, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("ro", "RO"), R.string.ysai_language_select_romanian, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("sv", "SE"), R.string.ysai_language_select_swedish, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("bg", "BG"), R.string.ysai_language_select_bulgarian, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("fa", "IR"), R.string.ysai_language_select_persian, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("ur", "PK"), R.string.ysai_language_select_urdu, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("ta", "IN"), R.string.ysai_language_select_tamil, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("bn", "BD"), R.string.ysai_language_select_bengali, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("sw", "KE"), R.string.ysai_language_select_swahili, R.drawable.ai_ic_language_area));
        if (has("STFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("km", "KH"), R.string.ysai_language_select_khmer, R.drawable.ai_ic_language_area));
        if (has("SIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("jv", "ID"), R.string.ai_lang_javanese, R.drawable.ai_ic_language_area));
        if (has("SFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("as", "IN"), R.string.ai_lang_assamese, R.drawable.ai_ic_language_area));
        if (has("SFIV", flags)) list.add(new LanguageListItem(new Bcp47LanguageTag("or", "IN"), R.string.ai_lang_odia, R.drawable.ai_ic_language_area));
        // Voices are set only after filtering, so only kept items are looked up. An item whose
        // lang matches no VOICES row gets an empty string.
        for (LanguageListItem item : list) {
            item.setSpokesman(getLanguageSpokesman(item.getLang()));
        }
        return list;
    }

    public static List<LanguageListItem> getSttLanguageList() {
        return build("S");
    }

    public static List<LanguageListItem> getTextTransLanguageList() {
        return build("T");
    }

    public static List<LanguageListItem> getFreeTalkLanguageList() {
        return build("F");
    }

    public static List<LanguageListItem> getSimulInterpLanguageList() {
        return build("I");
    }

    public static List<LanguageListItem> getTtsLanguageList() {
        return build("V");
    }

    /**
     * Matching ignores case, so zh-cn finds the zh-CN item. Null inputs or no match return null,
     * and the first matching item is returned.
     */
    public static LanguageListItem getLanguageListItem(String lang, List<LanguageListItem> list) {
        if (lang == null || list == null) {
            return null;
        }
        for (LanguageListItem item : list) {
            if (lang.equalsIgnoreCase(item.getLang())) {
                return item;
            }
        }
        return null;
    }

    /**
     * 语种（BCP-47 标签）的合成音色；不支持时返回空字符串
     */
    public static String getLanguageSpokesman(String lang) {
        // Compares whole tags in column 0, ignoring case. zh-CN-sichuan matches its own row and
        // not zh-CN. A null or unknown tag returns an empty string rather than null.
        if (lang == null) {
            return "";
        }
        for (String[] voice : VOICES) {
            if (voice[0].equalsIgnoreCase(lang)) {
                return voice[1];
            }
        }
        return "";
    }

    /**
     * 文本翻译语种代码（例如 en、zh-Hans）对应的合成音色：取第一个同代码的语种
     */
    public static String getVoiceName(String translationCode) {
        if (translationCode == null) {
            return "";
        }
        for (String[] voice : VOICES) {
            // Each row is checked in order against column 2 and against the part of column 0
            // before the first hyphen. For example, yue matches only the zh-HK row, wuu matches
            // wuu-CN by prefix, and zh matches zh-CN first. A hyphenated code such as zh-Hant can
            // match only through column 2.
            if (voice[2].equalsIgnoreCase(translationCode) || voice[0].split("-")[0].equalsIgnoreCase(translationCode)) {
                return voice[1];
            }
        }
        return "";
    }

    public static boolean isTtsSupported(String lang) {
        // True exactly when the tag has a VOICES row, because every voice name in the table is
        // non-empty. A null tag gives false.
        return !getLanguageSpokesman(lang).isEmpty();
    }

    /**
     * 语种名称的字符串资源；未知语种返回英语名称
     */
    public static int getLangStrResId(String lang) {
        // The STFIV filter keeps all 39 entries because every flag string contains S. Each call
        // rebuilds them, including their voice lookups. A null or unknown lang gets the English
        // name resource.
        LanguageListItem item = getLanguageListItem(lang, build("STFIV"));
        return item == null ? R.string.ysai_language_select_english : item.getLangNameResId();
    }
}
