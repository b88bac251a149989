/*
 * Row model for one translated utterance: an id, the source text and its language, the translation
 * and its language, the speaking side as a Role, a time and a playing flag.
 */
package com.selviro.ai.data;

import com.selviro.ai.constant.Role;

/**
 * 翻译对话列表项
 */
public class ChatListItem {

    private String id;
    private String src;
    private String srcLang;
    private String trans;
    private String transLang;
    /**
     * Role.A or Role.B, or null when the item was built with the no-argument constructor and never
     * set.
     */
    private Role role;
    /**
     * A bare long with no unit fixed here.
     */
    private long time;
    private boolean playing;

    public ChatListItem() {
    }

    /**
     * Takes five Strings in a row (id, src, srcLang, trans, transLang), so swapped arguments still
     * compile; playing is not a parameter and starts false.
     */
    public ChatListItem(String id, String src, String srcLang, String trans, String transLang, Role role, long time) {
        this.id = id;
        this.src = src;
        this.srcLang = srcLang;
        this.trans = trans;
        this.transLang = transLang;
        this.role = role;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getSrcLang() {
        return srcLang;
    }

    public void setSrcLang(String srcLang) {
        this.srcLang = srcLang;
    }

    public String getTrans() {
        return trans;
    }

    public void setTrans(String trans) {
        this.trans = trans;
    }

    public String getTransLang() {
        return transLang;
    }

    public void setTransLang(String transLang) {
        this.transLang = transLang;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public String toString() {
        // Concatenates all eight fields as they are; a null role prints as null.
        return "ChatListItem{" +
                "id=" + id +
                ", src=" + src +
                ", srcLang=" + srcLang +
                ", trans=" + trans +
                ", transLang=" + transLang +
                ", role=" + role +
                ", time=" + time +
                ", playing=" + playing +
                '}';
    }
}
