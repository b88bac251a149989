/*
 * Builds per-feature language lists from the single table in build. Each entry carries a string of
 * feature letters and is kept when any requested letter appears in it. The public getters each
 * pass one letter. The lookup helpers search a list built with all six letters, which contains
 * every entry because each flag string holds R. Every call creates a new list of new items, so
 * getRaasrLanguageList can set fields on its items without affecting any other list.
 */
package com.selviro.ai.language;

import android.content.Context;

import com.selviro.ai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 讯飞语种表：各功能（实时转写、一句话识别、自由对话、文本翻译、录音总结、录音转写）支持的语种与发音人
 */
public class IflyLanguageConstant {

    /**
     * 表中每个语种标有它支持的功能（一个字母一个功能），flags 中任一功能匹配即收录
     */
    private static boolean has(String itemFlags, String flags) {
        // Returns on the first requested letter found in itemFlags. An empty flags string matches
        // nothing, so build("") gives an empty list. For example, has("RAFT", "X") is false, so
        // the RAFT entries stay out of the X list.
        for (int i = 0; i < flags.length(); i++) {
            if (itemFlags.indexOf(flags.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    private static List<LanguageListItem> build(String flags) {
        // Items are appended in table order, so list order follows the table. In lookups, the
        // first item with a matching lang wins.
        List<LanguageListItem> list = new ArrayList<>();
        // The table has 14 RAFTSX, 4 RAFTS, 14 RAFT and 2 RFT entries. So build("R"), build("F")
        // and build("T") return 34 items, build("A") 32, build("S") 18 and build("X") 14.
        if (has("RAFTSX", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_chinese_simplified, "cn", "xiaoyan", "zh_cn", "mandarin", "iat"));
        if (has("RAFTSX", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_english, "en", "catherine", "en_us", "mandarin", "iat"));
        if (has("RAFTSX", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_japanese, "ja", "qianhui", "ja_jp", "mandarin", "iat"));
        if (has("RAFTSX", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_korean, "ko", "kyuri", "ko_kr", "mandarin", "iat"));
        if (has("RAFTSX", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_french, "fr", "mariane", "fr_fr", "mandarin", "iat"));
        if (has("RAFTSX", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_spanish, "es", "aurora", "es_es", "mandarin", "iat"));
        if (has("RAFTSX", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_russian, "ru", "allabent", "ru-ru", "mandarin", "iat"));
        if (has("RAFTSX", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_german, "de", "christiane", "de_de", "mandarin", "iat"));
        if (has("RAFTSX", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_italian, "it", "gabriella", "it_it", "mandarin", "iat"));
        if (has("RAFTSX", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ai_lang_portuguese, "pt", "gabriela", "pt_pt", "mandarin", "iat"));
        if (has("RAFTSX", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_arabic, "ar", "mariam", "ar_il", "mandarin", "iat"));
        if (has("RAFTSX", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_thai, "th", "suparut", "th_th", "mandarin", "iat"));
        if (has("RAFTSX", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_vietnamese, "vi", "xiaoyun", "vi_vn", "mandarin", "iat"));
        if (has("RAFTS", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_hindi, "hi", "abha", "hi_in", "mandarin", "iat"));
        if (has("RAFTS", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_indonesian, "id", "indah", "id_id", "mandarin", "iat"));
        if (has("RAFTS", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_malay, "ms", "ayu", "ms_my", "mandarin", "iat"));
        if (has("RAFTS", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_turkish, "tr", "irem", "tr_tr", "mandarin", "iat"));
        if (has("RAFT", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_polish, "pl", "kasia", "pl_pl", "mandarin", "iat"));
        if (has("RAFT", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_dutch, "nl", "fenna", "nl_nl", "mandarin", "iat"));
        if (has("RAFT", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_ukrainian, "uk", "oksana", "uk_ua", "mandarin", "iat"));
        if (has("RAFT", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_czech, "cs", "tereza", "cs_cz", "mandarin", "iat"));
        if (has("RAFT", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_greek, "el", "eleni", "el_gr", "mandarin", "iat"));
        if (has("RAFT", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_romanian, "ro", "ioana", "ro_ro", "mandarin", "iat"));
        if (has("RAFT", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_swedish, "sv", "astrid", "sv_se", "mandarin", "iat"));
        if (has("RAFT", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_bulgarian, "bg", "kalina", "bg_bg", "mandarin", "iat"));
        if (has("RAFT", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_persian, "fa", "shirin", "fa_ir", "mandarin", "iat"));
        if (has("RAFT", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_urdu, "ur", "zara", "ur_pk", "mandarin", "iat"));
        if (has("RAFT", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_tamil, "ta", "pallavi", "ta_in", "mandarin", "iat"));
        if (has("RAFT", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_bengali, "bn", "nabanita", "bn_bd", "mandarin", "iat"));
        if (has("RAFT", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_swahili, "sw", "zuri", "sw_ke", "mandarin", "iat"));
        if (has("RAFT", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ysai_language_select_khmer, "km", "sreymom", "km_kh", "mandarin", "iat"));
        // This entry has RAFTSX flags but comes after the RAFT block, so it is the last item of
        // both the S list and the X list.
        if (has("RAFTSX", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ai_lang_cantonese, "cn_cantonese", "xiaomei", "zh_cn", "cantonese", "iat"));
        // RFT entries appear only in the R, F and T lists; has("RFT", "A") is false.
        if (has("RFT", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ai_lang_uyghur, "cn_uyghur", "", "zh_cn", "uyghur", "iat"));
        if (has("RFT", flags)) list.add(new LanguageListItem(R.drawable.ai_ic_language_area, R.string.ai_lang_tibetan, "cn_tibetan", "", "zh_cn", "tibetan", "iat"));
        return list;
    }

    public static List<LanguageListItem> getRtasrLanguageList() {
        // Each getter differs only in the letter it passes; R keeps all 34 entries.
        return build("R");
    }

    public static List<LanguageListItem> getAsrLanguageList() {
        return build("A");
    }

    public static List<LanguageListItem> getFreeTalkLanguageList() {
        return build("F");
    }

    public static List<LanguageListItem> getTextTransLanguageList() {
        return build("T");
    }

    public static List<LanguageListItem> getRecordSummaryList() {
        return build("S");
    }

    /**
     * 录音转写语种（raasrChannel 为转写接口的语言参数）
     */
    public static List<LanguageListItem> getRaasrLanguageList() {
        // Only the 14 RAFTSX entries survive the X filter. Each is then given a raasrChannel equal
        // to its own lang, which changes only these new items.
        List<LanguageListItem> list = build("X");
        for (LanguageListItem item : list) {
            item.setRaasrChannel(item.getLang());
        }
        return list;
    }

    public static LanguageListItem getLanguageListItem(String lang, List<LanguageListItem> list) {
        // Null lang or null list returns null. Otherwise the match on getLang is case-sensitive,
        // the first match is returned, and null means no match.
        if (lang == null || list == null) {
            return null;
        }
        for (LanguageListItem item : list) {
            if (lang.equals(item.getLang())) {
                return item;
            }
        }
        return null;
    }

    /**
     * 语种的发音人；不支持合成的语种返回空字符串
     */
    public static String getLanguageSpokesman(String lang) {
        // Searches all 34 entries. An unknown lang, or an item whose getSpokesman is null, yields
        // an empty string, so this method never returns null.
        LanguageListItem item = getLanguageListItem(lang, build("RAFTSX"));
        return item == null || item.getSpokesman() == null ? "" : item.getSpokesman();
    }

    public static String getLanguageStr(Context context, String lang) {
        LanguageListItem item = getLanguageListItem(lang, build("RAFTSX"));
        // An unknown lang is returned unchanged in place of a name, and a null lang returns null.
        // context is used only when an item is found.
        return item == null ? lang : context.getString(item.getLangNameResId());
    }
}
