/*
 * Maps the integer template IDs of the iFlytek SOL platform to fixed English labels. The constants
 * are spaced in steps of ten, and getName is the only logic: a switch that turns any ID into a
 * lowercase label.
 */
package com.selviro.ai.constant;

/**
 * 讯飞SOL平台模板ID常量
 */
public class IflySolTemplateId {
    /**
     * 通用模板
     */
    public static final int GENERAL = 1000;

    /**
     * 销售模板
     */
    public static final int SALES = 1010;

    /**
     * 周会模板
     */
    public static final int WEEKLY_MEETING = 1020;

    /**
     * 面试模板
     */
    public static final int INTERVIEW = 1030;

    /**
     * 讲座模板
     */
    public static final int LECTURE = 1040;

    /**
     * 演讲模板
     */
    public static final int SPEECH = 1050;

    /**
     * 课程模板
     */
    public static final int COURSE = 1060;

    /**
     * 视频模板
     */
    public static final int VIDEO = 1070;

    /**
     * 报告模板
     */
    public static final int REPORT = 1080;

    /**
     * 讨论模板
     */
    public static final int DISCUSSION = 1090;

    /**
     * 售后支持模板
     */
    public static final int AFTER_SALES_SUPPORT = 1100;


    /**
     * 供应商面谈
     */
    public static final int SUPPLIER_INTERVIEW = 1120;

    /**
     * 班前会（钢铁）
     */
    public static final int PRE_SHIFT_MEETING_STEEL = 1130;

    /**
     * 正式会议
     */
    public static final int FORMAL_MEETING = 1140;

    /**
     * 根据模板ID获取名称
     * 
     * @param id 模板ID
     * @return 模板名称
     */
    public static String getName(int id) {
        // The switch is on the compile-time constants above, so renumbering a constant changes
        // which value maps to which label, and two constants with the same value would not compile
        // here.
        switch (id) {
            case GENERAL:
                return "general";
            case INTERVIEW:
                return "interview";
            case LECTURE:
                return "lecture";
            case SPEECH:
                return "speech";
            case COURSE:
                return "course";
            case VIDEO:
                return "video";
            case REPORT:
                return "report";
            case DISCUSSION:
                return "discussion";
            case SALES:
                return "sales";

            case WEEKLY_MEETING:
                return "weekly meeting";

            case AFTER_SALES_SUPPORT:
                return "after sales support";

            case SUPPLIER_INTERVIEW:
                return "supplier interview";

            case PRE_SHIFT_MEETING_STEEL:
                return "pre-shift meeting (Steel)";

            case FORMAL_MEETING:
                return "formal meeting";

            // Any ID without a case, such as 0 or 999, gets "common" rather than null or an
            // exception, so callers always receive a non-null label and cannot tell an unknown ID
            // from a known one by the result alone.
            default:
                return "common";
        }
    }
}
