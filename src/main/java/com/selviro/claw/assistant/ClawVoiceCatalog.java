/*
 * Keeps a process-wide, replaceable list of speech-synthesis voice options, seeded with a built-in
 * default list, and turns voice ids into display labels. Readers call voices() or label(), while
 * setVoices replaces the whole list and resetVoices restores the defaults. Every published list is
 * unmodifiable and is swapped through one volatile field, so a reader sees either the old list or
 * the new one, never a half-built one. Voice checks its own id and name when it is built, and
 * setVoices also rejects null entries and repeated ids before the swap.
 */
package com.selviro.claw.assistant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Only static members; callers use the class directly and never hold an instance.
 */
public final class ClawVoiceCatalog {
    public static final String SOURCE_URL = "https://help.aliyun.com/zh/isi/user-guide/overview-of-speech-synthesis";

    /**
     * Built once when the class loads. Each entry passes through the Voice constructor, so an
     * entry whose id broke the id pattern or whose name was blank would make class initialization
     * fail. The fixed-size list from Arrays.asList is wrapped as unmodifiable, so neither voices()
     * callers nor label() can change it. List order matters: voices() hands out this order as is,
     * and label() returns the first entry whose id matches.
     */
    private static final List<Voice> DEFAULTS = Collections.unmodifiableList(Arrays.asList(
            new Voice("longanzhi_v3", "男声", "龙虾发音人 · 与人设中的男声使用相同音色 ID"),
            new Voice("longanling_v3", "女声", "龙虾发音人 · 与人设中的女声使用相同音色 ID"),

            new Voice("abin", "阿斌", "广东普通话 · 支持中文及中英文混合场景 · 标准版"),
            new Voice("zhixiaobai", "知小白", "普通话女声 · 支持中文及中英文混合场景 · 标准版"),
            new Voice("zhixiaoxia", "知小夏", "普通话女声 · 支持中文及中英文混合场景 · 标准版"),
            new Voice("zhixiaomei", "知小妹", "普通话女声 · 支持中文及中英文混合场景 · 标准版"),
            new Voice("zhigui", "知柜", "普通话女声 · 支持中文及中英文混合场景 · 标准版"),
            new Voice("zhishuo", "知硕", "普通话男声 · 支持中文及中英文混合场景 · 标准版"),
            new Voice("aixia", "艾夏", "普通话女声 · 支持中文及中英文混合场景 · 标准版"),
            new Voice("cally", "Cally", "美式英文女声 · 仅支持纯英文场景 · 标准版"),
            new Voice("zhifeng_emo", "知锋_多情感", "多种情感男声 · 中文及中英文混合场景 · 标准版"),
            new Voice("zhibing_emo", "知冰_多情感", "多种情感男声 · 纯中文场景 · 标准版"),
            new Voice("zhimiao_emo", "知妙_多情感", "多种情感女声 · 中文及英文场景 · 标准版"),
            new Voice("zhimi_emo", "知米_多情感", "多种情感女声 · 中文及中英文混合场景 · 标准版"),
            new Voice("zhiyan_emo", "知燕_多情感", "多种情感女声 · 中文及中英文混合场景 · 标准版"),
            new Voice("zhibei_emo", "知贝_多情感", "多种情感童声 · 中文及中英文混合场景 · 标准版"),
            new Voice("zhitian_emo", "知甜_多情感", "多种情感女声 · 中文及中英文混合场景 · 标准版"),
            new Voice("xiaoyun", "小云", "标准女声 · 中文及中英文混合场景 · lite版"),
            new Voice("xiaogang", "小刚", "标准男声 · 中文及中英文混合场景 · lite版"),
            new Voice("ruoxi", "若兮", "温柔女声 · 中文及中英文混合场景 · 标准版"),
            new Voice("siqi", "思琪", "温柔女声 · 中文及中英文混合场景 · 标准版"),
            new Voice("sijia", "思佳", "标准女声 · 中文及中英文混合场景 · 标准版"),
            new Voice("sicheng", "思诚", "标准男声 · 中文及中英文混合场景 · 标准版"),
            new Voice("aiqi", "艾琪", "温柔女声 · 中文及中英文混合场景 · 标准版"),
            new Voice("aijia", "艾佳", "标准女声 · 中文及中英文混合场景 · 标准版"),
            new Voice("aicheng", "艾诚", "标准男声 · 中文及中英文混合场景 · 标准版"),
            new Voice("aida", "艾达", "标准男声 · 中文及中英文混合场景 · 标准版"),
            new Voice("ninger", "宁儿", "标准女声 · 纯中文场景 · 标准版"),
            new Voice("ruilin", "瑞琳", "标准女声 · 纯中文场景 · 标准版"),
            new Voice("siyue", "思悦", "温柔女声 · 中文及中英文混合场景 · 标准版"),
            new Voice("aiya", "艾雅", "严厉女声 · 中文及中英文混合场景 · 标准版"),
            new Voice("aimei", "艾美", "甜美女声 · 中文及中英文混合场景 · 标准版"),
            new Voice("aiyu", "艾雨", "自然女声 · 中文及中英文混合场景 · 标准版"),
            new Voice("aiyue", "艾悦", "温柔女声 · 中文及中英文混合场景 · 标准版"),
            new Voice("aijing", "艾婧", "严厉女声 · 中文及中英文混合场景 · 标准版"),
            new Voice("xiaomei", "小美", "甜美女声 · 中文及中英文混合场景 · 标准版"),
            new Voice("aina", "艾娜", "浙普女声 · 纯中文场景 · 标准版"),
            new Voice("yina", "伊娜", "浙普女声 · 纯中文场景 · 标准版"),
            new Voice("sijing", "思婧", "严厉女声 · 纯中文场景 · 标准版"),
            new Voice("sitong", "思彤", "儿童音 · 纯中文场景 · 标准版"),
            new Voice("xiaobei", "小北", "萝莉女声 · 纯中文场景 · 标准版"),
            new Voice("aitong", "艾彤", "儿童音 · 纯中文场景 · 标准版"),
            new Voice("aiwei", "艾薇", "萝莉女声 · 纯中文场景 · 标准版"),
            new Voice("aibao", "艾宝", "萝莉女声 · 纯中文场景 · 标准版"),
            new Voice("harry", "Harry", "英音男声 · 英文场景 · 标准版"),
            new Voice("abby", "Abby", "美音女声 · 英文场景 · 标准版"),
            new Voice("andy", "Andy", "美音男声 · 英文场景 · 标准版"),
            new Voice("eric", "Eric", "英音男声 · 英文场景 · 标准版"),
            new Voice("emily", "Emily", "英音女声 · 英文场景 · 标准版"),
            new Voice("luna", "Luna", "英音女声 · 英文场景 · 标准版"),
            new Voice("luca", "Luca", "英音男声 · 英文场景 · 标准版"),
            new Voice("wendy", "Wendy", "英音女声 · 英文场景 · 标准版"),
            new Voice("william", "William", "英音男声 · 英文场景 · 标准版"),
            new Voice("olivia", "Olivia", "英音女声 · 英文场景 · 标准版"),

            new Voice("shanshan", "姗姗", "粤语女声 · 标准粤文（简体）及粤英文混合场景 · 标准版"),
            new Voice("aiyuan", "艾媛", "知心姐姐 · 中文及中英文混合场景 · 精品版"),
            new Voice("aiying", "艾颖", "软萌童声 · 中文及中英文混合场景 · 精品版"),
            new Voice("aixiang", "艾祥", "磁性男声 · 中文及中英文混合场景 · 精品版"),
            new Voice("aimo", "艾墨", "情感男声 · 中文及中英文混合场景 · 精品版"),
            new Voice("aiye", "艾晔", "青年男声 · 中文及中英文混合场景 · 精品版"),
            new Voice("aiting", "艾婷", "电台女声 · 中文及中英文混合场景 · 精品版"),
            new Voice("aifan", "艾凡", "情感女声 · 中文及中英文混合场景 · 精品版"),
            new Voice("lydia", "Lydia", "英中双语女声 · 英文及英中文混合场景 · 标准版"),
            new Voice("chuangirl", "小玥", "四川话女声 · 中文及中英文混合场景 · 标准版"),
            new Voice("aishuo", "艾硕", "自然男声 · 中文及中英文混合场景 · 标准版"),
            new Voice("qingqing", "青青", "中国台湾话女声 · 纯中文场景 · 标准版"),
            new Voice("cuijie", "翠姐", "东北话女声 · 纯中文场景 · 标准版"),
            new Voice("xiaoze", "小泽", "湖南重口音男声 · 纯中文场景 · 标准版"),
            new Voice("ainan", "艾楠", "广告男声 · 中文及中英文混合场景 · 精品版"),
            new Voice("aihao", "艾浩", "资讯男声 · 中文及中英文混合场景 · 精品版"),
            new Voice("aiming", "艾茗", "诙谐男声 · 中文及中英文混合场景 · 精品版"),
            new Voice("aixiao", "艾笑", "资讯女声 · 中文及中英文混合场景 · 精品版"),
            new Voice("aichu", "艾厨", "舌尖男声 · 中文及中英文混合场景 · 精品版"),
            new Voice("aiqian", "艾倩", "资讯女声 · 中文及中英文混合场景 · 精品版"),
            new Voice("tomoka", "智香", "日语女声 · 纯日文场景 · 标准版"),
            new Voice("tomoya", "智也", "日语男声 · 纯日文场景 · 标准版"),
            new Voice("annie", "Annie", "美语女声 · 纯英文场景 · 标准版"),
            new Voice("aishu", "艾树", "资讯男声 · 中文及中英文混合场景 · 精品版"),
            new Voice("airu", "艾茹", "新闻女声 · 中文及中英文混合场景 · 精品版"),
            new Voice("jiajia", "佳佳", "粤语女声 · 标准粤文（简体）及粤英文混合场景 · 标准版"),
            new Voice("indah", "Indah", "印尼语女声 · 纯印尼语场景 · 标准版"),
            new Voice("taozi", "桃子", "粤语女声 · 支持标准粤文（简体）及粤英文混合场景 · 标准版"),
            new Voice("guijie", "柜姐", "亲切女声 · 支持中文及中英文混合场景 · 标准版"),
            new Voice("stella", "Stella", "知性女声 · 支持中文及中英文混合场景 · 标准版"),
            new Voice("stanley", "Stanley", "沉稳男声 · 支持中文及中英文混合场景 · 标准版"),
            new Voice("kenny", "Kenny", "沉稳男声 · 支持中文及中英文混合场景 · 标准版"),
            new Voice("rosa", "Rosa", "自然女声 · 支持中文及中英文混合场景 · 标准版"),
            new Voice("farah", "Farah", "马来语女声 · 仅支持纯马来语场景 · 标准版"),
            new Voice("mashu", "马树", "儿童剧男声 · 通用场景 · 标准版"),
            new Voice("zhiqi", "知琪", "温柔女声 · 支持中文及中英文混合场景 · 精品版"),
            new Voice("zhichu", "知厨", "舌尖男声 · 支持中文及中英文混合场景 · 精品版"),
            new Voice("xiaoxian", "小仙", "亲切女声 · 支持中文及中英文混合场景 · 标准版"),
            new Voice("yuer", "悦儿", "儿童剧女声 · 仅支持纯中文场景 · 标准版"),
            new Voice("maoxiaomei", "猫小美", "活力女声 · 支持中文及中英文混合场景 · 标准版"),
            new Voice("zhixiang", "知祥", "磁性男声 · 支持中文及中英文混合场景 · 精品版"),
            new Voice("zhijia", "知佳", "标准女声 · 支持中文及中英文混合场景 · 精品版"),
            new Voice("zhinan", "知楠", "广告男声 · 支持中文及中英文混合场景 · 精品版"),
            new Voice("zhiqian", "知倩", "资讯女声 · 支持中文及中英文混合场景 · 精品版"),
            new Voice("zhiru", "知茹", "新闻女声 · 支持中文及中英文混合场景 · 精品版"),
            new Voice("zhide", "知德", "新闻男声 · 支持中文及中英文混合场景 · 精品版"),
            new Voice("zhifei", "知飞", "激昂解说 · 支持中文及中英文混合场景 · 精品版"),
            new Voice("aifei", "艾飞", "激昂解说 · 支持中文及中英文混合场景 · 标准版"),
            new Voice("yaqun", "亚群", "卖场广播 · 支持中文及中英文混合场景 · 标准版"),
            new Voice("qiaowei", "巧薇", "卖场广播 · 支持中文及中英文混合场景 · 标准版"),
            new Voice("dahu", "大虎", "东北话男声 · 支持中文及中英文混合场景 · 标准版"),
            new Voice("ava", "ava", "美语女声 · 仅支持纯英文场景 · 标准版"),
            new Voice("zhilun", "知伦", "悬疑解说 · 支持中文及中英文混合场景 · 精品版"),
            new Voice("ailun", "艾伦", "悬疑解说 · 支持中文及中英文混合场景 · 标准版"),
            new Voice("jielidou", "杰力豆", "治愈童声 · 仅支持纯中文场景 · 标准版"),
            new Voice("zhiwei", "知薇", "萝莉女声 · 仅支持纯中文场景 · 精品版"),
            new Voice("laotie", "老铁", "东北老铁 · 仅支持纯中文场景 · 标准版"),
            new Voice("laomei", "老妹", "吆喝女声 · 仅支持纯中文场景 · 标准版"),
            new Voice("aikan", "艾侃", "天津话男声 · 仅支持纯中文场景 · 标准版"),
            new Voice("tala", "Tala", "菲律宾语女声 · 仅支持菲律宾语场景 · 标准版"),
            new Voice("zhitian", "知甜", "甜美女声 · 支持中文及中英文混合场景 · 精品版"),
            new Voice("zhiqing", "知青", "中国台湾话女声 · 仅支持纯中文场景 · 精品版"),
            new Voice("tien", "Tien", "越南语女声 · 仅支持越南语场景 · 标准版"),
            new Voice("becca", "Becca", "美语客服女声 · 仅支持纯英语场景 · 标准版"),
            new Voice("Kyong", "Kyong", "韩语女声 · 韩语 · 标准版"),
            new Voice("masha", "masha", "俄语女声 · 俄语 · 标准版"),
            new Voice("camila", "camila", "西班牙语女声 · 西班牙语 · 标准版"),
            new Voice("perla", "perla", "意大利语女声 · 意大利语 · 标准版"),
            new Voice("zhimao", "知猫", "普通话女声 · 中文 · 标准版"),
            new Voice("zhiyuan", "知媛", "普通话女声 · 中文 · 标准版"),
            new Voice("zhiya", "知雅", "普通话女声 · 中文 · 标准版"),
            new Voice("zhiyue", "知悦", "普通话女声 · 中文 · 标准版"),
            new Voice("zhida", "知达", "普通话男声 · 中文及中英文混合场景 · 标准版"),
            new Voice("zhistella", "知莎", "普通话女声 · 中文 · 标准版"),
            new Voice("kelly", "Kelly", "香港粤语女声 · 香港粤语 · 标准版"),
            new Voice("clara", "clara", "法语女声 · 法语 · 标准版"),
            new Voice("hanna", "hanna", "德语女声 · 德语 · 标准版"),
            new Voice("waan", "waan", "泰语女声 · 泰语 · 标准版"),
            new Voice("betty", "betty", "美式英文女声 · 美式英文 · 标准版"),
            new Voice("beth", "beth", "美式英文女声 · 美式英文 · 标准版"),
            new Voice("cindy", "cindy", "美式英文女声 · 美式英文 · 标准版"),
            new Voice("donna", "donna", "美式英文女声 · 美式英文 · 标准版"),
            new Voice("eva", "eva", "美式英文女声 · 美式英文 · 标准版"),
            new Voice("brian", "brian", "美式英文男声 · 美式英文 · 标准版"),
            new Voice("david", "david", "美式英文男声 · 美式英文 · 标准版"),
            new Voice("abby_ecmix", "abby_ecmix", "美式英文女声 · 英文及英中文混合场景 · 标准版"),
            new Voice("annie_ecmix", "annie_ecmix", "美式英文女声 · 英文及英中文混合场景 · 标准版"),
            new Voice("andy_ecmix", "andy_ecmix", "美式英文男声 · 英文及英中文混合场景 · 标准版"),
            new Voice("ava_ecmix", "ava_ecmix", "美式英文女声 · 英文及英中文混合场景 · 标准版"),
            new Voice("betty_ecmix", "betty_ecmix", "美式英文女声 · 英文及英中文混合场景 · 标准版"),
            new Voice("beth_ecmix", "beth_ecmix", "美式英文女声 · 英文及英中文混合场景 · 标准版"),
            new Voice("brian_ecmix", "brian_ecmix", "美式英文男声 · 英文及英中文混合场景 · 标准版"),
            new Voice("cindy_ecmix", "cindy_ecmix", "美式英文女声 · 英文及英中文混合场景 · 标准版"),
            new Voice("cally_ecmix", "cally_ecmix", "美式英文女声 · 英文及英中文混合场景 · 标准版"),
            new Voice("donna_ecmix", "donna_ecmix", "美式英文女声 · 英文及英中文混合场景 · 标准版"),
            new Voice("david_ecmix", "david_ecmix", "美式英文男声 · 英文及英中文混合场景 · 标准版"),
            new Voice("eva_ecmix", "eva_ecmix", "美式英文女声 · 英文及英中文混合场景 · 标准版")
    ));

    /**
     * Starts as the same DEFAULTS instance and is only ever assigned a whole unmodifiable list,
     * never changed in place. Being volatile, a list set by setVoices on one thread is seen by
     * voices() and label() on other threads.
     */
    private static volatile List<Voice> voices = DEFAULTS;

    /**
     * Private so no instance can be created.
     */
    private ClawVoiceCatalog() {
    }

    /**
     * Returns the current shared list itself, not a copy; it cannot be changed through this
     * reference. A caller that keeps it keeps the old list even after a later setVoices or
     * resetVoices.
     */
    public static List<Voice> voices() {
        return voices;
    }

    /**
     * Replaces the whole catalog with the caller's choice. All checks run before the single
     * assignment, so a failed call leaves the previous list in place.
     */
    public static void setVoices(List<Voice> selected) {
        // A null or empty list is refused, so the catalog never becomes empty.
        if (selected == null || selected.isEmpty()) {
            throw new IllegalArgumentException("Voice options are required");
        }
        // Ids seen so far; HashSet.add returns false when the id is already present, which marks a
        // duplicate.
        Set<String> ids = new HashSet<String>();
        for (Voice voice : selected) {
            // The null test comes first, so a null entry is never dereferenced. Ids are compared
            // exactly, case included. For example, with ids cally, abin, cally, the third add
            // returns false and the call throws, while with Kyong and kyong both are accepted.
            if (voice == null || !ids.add(voice.id)) {
                throw new IllegalArgumentException("Duplicate or invalid voice option");
            }
        }
        // Copies into a new ArrayList before wrapping, so later adds or removals on the caller's
        // list do not reach the catalog. The copy is shallow, but Voice fields are final, so the
        // shared entries cannot change either.
        voices = Collections.unmodifiableList(new ArrayList<Voice>(selected));
    }

    /**
     * Puts back the original DEFAULTS instance rather than a copy, so later voices() calls return
     * that same object again.
     */
    public static void resetVoices() {
        voices = DEFAULTS;
    }

    /**
     * Gives the display label for an id, or the id itself when no voice matches. This lets callers
     * show stored ids that are no longer in the current list.
     */
    public static String label(String id) {
        // Linear scan of the current list, read once through the volatile field. For example,
        // label("cally") gives "Cally (cally)" with the default list. label("CALLY") returns
        // "CALLY" unchanged because equals is case-sensitive. A null id matches nothing and is
        // returned as null.
        for (Voice voice : voices) if (voice.id.equals(id)) return voice.label();
        return id;
    }

    /**
     * One voice option. All fields are final, so an instance never changes after construction and
     * can be shared across threads and lists.
     */
    public static final class Voice {
        public final String id;
        public final String name;
        public final String description;

        /**
         * Checks id and name, then stores the values. A bad value throws before any field is set,
         * so no half-valid Voice exists.
         */
        public Voice(String id, String name, String description) {
            // String.matches needs the whole id to fit the pattern: 1 to 80 ASCII letters, digits,
            // underscores or hyphens. So "zhifeng_emo" and "Kyong" pass, while "my voice" (space),
            // "" (too short) and an 81-character id fail. The name only has to contain one
            // non-whitespace character. The trim is used just for this test, so the name is stored
            // exactly as given.
            if (id == null || !id.matches("[A-Za-z0-9_-]{1,80}") || name == null || name.trim().isEmpty()) {
                throw new IllegalArgumentException("Invalid voice option");
            }
            this.id = id;
            this.name = name;
            // A null description is stored as an empty string, so readers never get null from this
            // field.
            this.description = description == null ? "" : description;
        }

        /**
         * Formats the name followed by the id in parentheses, for example "Cally (cally)". It is
         * used by ClawVoiceCatalog.label for ids that are found.
         */
        public String label() {
            return name + " (" + id + ")";
        }
    }
}
