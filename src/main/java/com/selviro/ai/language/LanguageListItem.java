/*
 * Describes one selectable language entry: resource ids for its name and area image, a selection
 * flag, and the language codes passed to different speech and translation services. The int ids
 * and the selection flag are transient, so Java serialization and any serializer that honours
 * transient skip them, and only the string codes and the tag persist. The tag constructor derives
 * lang from the tag. Every other constructor copies the same lang into itsLang and aiAsrLang, so
 * the three codes start equal until a setter changes one.
 */
package com.selviro.ai.language;

public class LanguageListItem {
    private transient int langNameResId;//语言文字
    private transient int areaImageResId;//地区小图片
    /**
     * Holds UI selection state only; it starts false from every constructor and changes only
     * through setIsSelect.
     */
    private transient boolean isSelect;
    private String lang;//语言
    private String langName;//语言文字
    private String imageName;//国家小图
    private String spokesman;//发音人名字
    private String language;
    private String accent;//口音编号
    private String domain;//场景
    private String aiAsrLang;//新版ai的语言标识
    private String itsLang;//新版its的语言标识
    private String raasrChannel;//语音转写的语言参数
    /**
     * Only the first constructor sets this; items built by the other constructors hold null until
     * setBcp47LanguageTag is called.
     */
    private Bcp47LanguageTag bcp47LanguageTag;//BCP-47语言标准格式

    /**
     * Leaves itsLang, aiAsrLang, spokesman and the other codes null, unlike the other
     * constructors; a null tag fails at the toTagString call.
     */
    public LanguageListItem(Bcp47LanguageTag bcp47LanguageTag, int langNameResId, int areaImageResId) {
        this.langNameResId = langNameResId;
        this.areaImageResId = areaImageResId;
        this.bcp47LanguageTag = bcp47LanguageTag;
        // lang is a snapshot taken here: a later setBcp47LanguageTag does not recompute it.
        this.lang = bcp47LanguageTag.toTagString();
    }

    /**
     * Here and in the constructors below, the image id comes first and the name id second, the
     * reverse of the tag constructor's order.
     */
    public LanguageListItem(int areaImageResId, int langNameResId, String lang) {
        this.areaImageResId = areaImageResId;
        this.langNameResId = langNameResId;
        this.lang = lang;
        this.itsLang = lang;
        this.aiAsrLang = lang;
    }

    public LanguageListItem(int areaImageResId, int langNameResId, String lang, String spokesman) {
        this.langNameResId = langNameResId;
        this.areaImageResId = areaImageResId;
        this.lang = lang;
        this.itsLang = lang;
        this.aiAsrLang = lang;
        this.spokesman = spokesman;
    }

    /**
     * Sets every field except langName, imageName, raasrChannel and the tag, which stay null.
     */
    public LanguageListItem(int areaImageResId, int langNameResId, String lang, String spokesman, String language, String accent, String domain) {
        this.langNameResId = langNameResId;
        this.areaImageResId = areaImageResId;
        this.lang = lang;
        this.itsLang = lang;
        this.aiAsrLang = lang;
        this.spokesman = spokesman;
        this.language = language;
        this.accent = accent;
        this.domain = domain;
    }

    /**
     * Does the same as the four-argument form plus raasrChannel; language, accent and domain stay
     * null.
     */
    public LanguageListItem(int areaImageResId, int langNameResId, String lang, String spokesman, String raasrChannel) {
        this.langNameResId = langNameResId;
        this.areaImageResId = areaImageResId;
        this.lang = lang;
        this.itsLang = lang;
        this.aiAsrLang = lang;
        this.spokesman = spokesman;
        this.raasrChannel = raasrChannel;
    }

    public int getAreaImageResId() {
        return areaImageResId;
    }

    public void setAreaImageResId(int areaImageResId) {
        this.areaImageResId = areaImageResId;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }


    public int getLangNameResId() {
        return langNameResId;
    }

    public void setLangNameResId(int langNameResId) {
        this.langNameResId = langNameResId;
    }


    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getLangName() {
        return langName;
    }

    public void setLangName(String langName) {
        this.langName = langName;
    }

    public String getSpokesman() {
        return spokesman;
    }

    public void setSpokesman(String spokesman) {
        this.spokesman = spokesman;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAccent() {
        return accent;
    }

    public void setAccent(String accent) {
        this.accent = accent;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getAiAsrLang() {
        return aiAsrLang;
    }

    public void setAiAsrLang(String aiAsrLang) {
        this.aiAsrLang = aiAsrLang;
    }

    public String getItsLang() {
        return itsLang;
    }

    public void setItsLang(String itsLang) {
        this.itsLang = itsLang;
    }

    public String getRaasrChannel() {
        return raasrChannel;
    }

    public void setRaasrChannel(String raasrChannel) {
        this.raasrChannel = raasrChannel;
    }

    public Bcp47LanguageTag getBcp47LanguageTag() {
        return bcp47LanguageTag;
    }

    public void setBcp47LanguageTag(Bcp47LanguageTag bcp47LanguageTag) {
        this.bcp47LanguageTag = bcp47LanguageTag;
    }

    @Override
    public String toString() {
        // Includes the transient fields, so it shows the resource ids and selection state even
        // though serialization drops them; the tag prints through its own toString.
        return "LanguageListItem{" +
                "langNameResId=" + langNameResId +
                ", areaImageResId=" + areaImageResId +
                ", isSelect=" + isSelect +
                ", lang='" + lang + '\'' +
                ", langName='" + langName + '\'' +
                ", imageName='" + imageName + '\'' +
                ", spokesman='" + spokesman + '\'' +
                ", language='" + language + '\'' +
                ", accent='" + accent + '\'' +
                ", domain='" + domain + '\'' +
                ", aiAsrLang='" + aiAsrLang + '\'' +
                ", itsLang='" + itsLang + '\'' +
                ", raasrChannel='" + raasrChannel + '\'' +
                ", bcp47LanguageTag=" + bcp47LanguageTag +
                '}';
    }
}
