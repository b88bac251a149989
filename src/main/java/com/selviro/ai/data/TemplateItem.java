/*
 * Pairs a template id and name with a select flag that is held on each item.
 */
package com.selviro.ai.data;

/**
 * 总结模板
 */
public class TemplateItem {

    private int templateId;
    private String name;
    /**
     * Neither constructor sets this flag, so every new item starts unselected. Nothing here limits
     * how many items are selected at once.
     */
    private boolean select;

    public TemplateItem() {
    }

    public TemplateItem(int templateId, String name) {
        this.templateId = templateId;
        this.name = name;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public String toString() {
        // Includes select, so the current selection state is printed with the id and name.
        return "TemplateItem{" +
                "templateId=" + templateId +
                ", name=" + name +
                ", select=" + select +
                '}';
    }
}
