/*
 * The options for a configuration choice. One class covers both the nested and the flat form, so a
 * reader must check whether children is null or empty to tell which form arrived. Gson fills each
 * field from the key of the same name.
 */
package com.selviro.claw.data.response;

import java.util.List;

/**
 * 配置分类 {label, children:[{value,label,sign,icon,desc}]}; a flat list carries sign, icon and desc
 * on the categories themselves.
 */
public class ClawConfigCategory {
    private String label;
    private String value;
    private String sign;
    private String icon;
    private String desc;
    /**
     * Stays null in the flat form, where the key is absent.
     */
    private List<ClawConfigOption> children;

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }

    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }

    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }

    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }

    public List<ClawConfigOption> getChildren() { return children; }
    public void setChildren(List<ClawConfigOption> children) { this.children = children; }

    /**
     * Has the same fields as a flat category but no children, so options nest only one level below
     * a category.
     */
    public static class ClawConfigOption {
        private String value;
        private String label;
        private String sign;
        private String icon;
        private String desc;

        public String getValue() { return value; }
        public void setValue(String value) { this.value = value; }

        public String getLabel() { return label; }
        public void setLabel(String label) { this.label = label; }

        public String getSign() { return sign; }
        public void setSign(String sign) { this.sign = sign; }

        public String getIcon() { return icon; }
        public void setIcon(String icon) { this.icon = icon; }

        public String getDesc() { return desc; }
        public void setDesc(String desc) { this.desc = desc; }
    }

}
