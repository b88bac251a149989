/*
 * Single app-wide entry point for analytics events sent through the Umeng SDK. Each public
 * reportClawXxx method maps one UI action to a fixed event id, adds a small parameter map where
 * needed, and passes everything into the private report(eventId, data). Sending depends on shared
 * state: the isUseUmReport flag, plus the application context stored by init or initUm. initUm
 * reads the flag and app key once and skips SDK setup when either is off or empty, so both must be
 * set before init. report checks the flag again on every call, so turning it off later silences
 * events, and send failures are only logged.
 */
package com.selviro.claw.manager;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 友盟埋点统一上报入口
 */
public class DataReportManager {

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialisation makes that creation thread-safe without explicit locking.
     */
    private static final class SingleTon {
        public static final DataReportManager instance = new DataReportManager();
    }

    /**
     * Stays null until init or initUm runs, and report skips every event while it is null.
     */
    private Context context;
    /**
     * Volatile so a change made on one thread is visible to reports made from another; it is read
     * both during SDK setup and on every report.
     */
    private volatile boolean isUseUmReport;
    private String umAppKey;

    private DataReportManager() {

    }

    public static DataReportManager getInstance() {
        return SingleTon.instance;
    }

    public boolean isUseUmReport() {
        return isUseUmReport;
    }

    public void setUseUmReport(boolean useUmReport) {
        isUseUmReport = useUmReport;
    }

    public String getUmAppKey() {
        return umAppKey;
    }

    public void setUmAppKey(String umAppKey) {
        // Objects.equals handles null on either side, so clearing the key to null or setting it
        // from null does not throw.
        if (!Objects.equals(this.umAppKey, umAppKey)) {
            this.umAppKey = umAppKey;
        }
    }

    public void init(Context context) {
        // Keeps only the application context, so the singleton does not hold on to an Activity
        // passed in by a caller.
        this.context = context.getApplicationContext();
        initUm(this.context);
    }

    /**
     * Also narrows its argument to the application context, so calling it directly leaves the same
     * state as calling init.
     */
    public void initUm(Context context) {
        this.context = context.getApplicationContext();
        if (!isUseUmReport || StringUtil.isNullOrEmpty(umAppKey)) {
            // 未开启友盟或未配置 AppKey，跳过友盟初始化，上报方法内 isUseUmReport 会二次判定跳过
            return;
        }
        // 先 preInit，再 init
        UMConfigure.preInit(this.context, umAppKey, "Umeng");

        UMConfigure.init(this.context, umAppKey, "Umeng", 1, "");
    }

    /** 打开爪尖软件 */
    public void reportClawOpen() {
        // Parameterless events go through report(String) with an empty map, which routes them to
        // MobclickAgent.onEvent rather than onEventObject.
        report("claw_open");
    }

    /** 进入设备资料页 */
    public void reportClawProfile() {
        report("claw_profile");
    }

    /** 打开日程界面 */
    public void reportClawSchedule() {
        report("claw_schedule");
    }

    /** 日程界面-点击新建 */
    public void reportClawScheduleNew() {
        report("claw_schedule_new");
    }

    /** 打开定时器界面 */
    public void reportClawTimer() {
        report("claw_timer");
    }

    /** 定时器界面-点击新建 */
    public void reportClawTimerNew() {
        report("claw_timer_new");
    }

    /** 定时器界面-点击启用定时器 */
    public void reportClawTimerOn() {
        report("claw_timer_on");
    }

    /** 定时器界面-点击关闭定时器 */
    public void reportClawTimerOff() {
        report("claw_timer_off");
    }

    /** （录音界面）切换专注与休闲：专注 */
    public void reportClawFocusStart() {
        report("claw_focus_start");
    }

    /** 点击打开记忆界面 */
    public void reportClawMemory() {
        report("claw_memory");
    }

    /** 记忆界面-点击记录新的约定 */
    public void reportClawMemoryNew() {
        report("claw_memory_new");
    }

    /** 打开技能广场 */
    public void reportClawSquare() {
        report("claw_square");
    }

    /** 发起语音交互 */
    public void reportClawVoiceClick() {
        report("claw_voice_click");
    }

    /** 打开录音界面 */
    public void reportClawRecord() {
        report("claw_record");
    }

    /** 点击开始录音 */
    public void reportClawRecStart() {
        report("claw_rec_start");
    }

    /**
     * 录音界面-点击完成录音
     * @param recSecs 录音时长（秒）
     */
    public void reportClawRecSave(double recSecs) {
        // Durations go through reportRecSecs, so a zero, negative, NaN or infinite value drops the
        // whole event instead of sending it without a duration.
        reportRecSecs("claw_rec_save", recSecs);
    }

    /** 点击开始总结 */
    public void reportClawSumStart() {
        report("claw_sum_start");
    }

    /** 在总结界面，选择重新录音 */
    public void reportClawSumRetry() {
        report("claw_sum_retry");
    }

    /**
     * 总结完成
     * @param recSecs 录音时长（秒）
     */
    public void reportClawSumDone(double recSecs) {
        reportRecSecs("claw_sum_done", recSecs);
    }

    /**
     * 资料设置修改
     * @param editKey     修改项（name/nickname/badge/color/style/personality）
     * @param optionCode  修改目标（text_changed / 枚举 code）
     */
    public void reportClawProfileSet(String editKey, String optionCode) {
        // Switching on a null String would throw NullPointerException; mapping null to the empty
        // string sends it to the default branch, which reports nothing.
        switch (editKey == null ? "" : editKey) {
            case "nickname":
            case "name":
                // 昵称只上报"被改变"事件，不传内容
                optionCode = "text_changed";
                // fall through
            case "style":
            case "badge":
            case "color":
            case "personality":
                // For name and nickname, optionCode was just forced to a non-empty value, so those
                // keys always report; the other keys report only when a code was supplied.
                // Example: ("color", "") sends nothing, while ("name", null) sends edit_key=name,
                // option_code=text_changed.
                if (!StringUtil.isNullOrEmpty(optionCode)) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("edit_key", editKey);
                    data.put("option_code", optionCode);
                    report("claw_profile_set", data);
                }
                break;
            // Any other key, including the empty string from a null editKey, is silently ignored.
            default:
                break;
        }
    }

    /**
     * 查看技能内容
     * @param skillCode 技能枚举 code
     */
    public void reportClawSkillView(String skillCode) {
        // All three skill events share reportSkill, which drops calls whose code is null or empty.
        reportSkill("claw_skill_view", skillCode);
    }

    /**
     * 试听技能语音
     * @param skillCode 技能枚举 code
     */
    public void reportClawSkillTry(String skillCode) {
        reportSkill("claw_skill_try", skillCode);
    }

    /**
     * 保存技能
     * @param skillCode 技能枚举 code
     */
    public void reportClawSkillSave(String skillCode) {
        reportSkill("claw_skill_save", skillCode);
    }

    /**
     * 语音交互时长
     * @param recSecs 时长（秒）
     */
    public void reportClawVoiceTime(double recSecs) {
        reportRecSecs("claw_voice_time", recSecs);
    }

    /** rec_secs 有效性校验：>0 且 isFinite 才上报 */
    private void reportRecSecs(String eventId, double recSecs) {
        // Double.isFinite rejects NaN and both infinities. For example, 12.5 is sent as
        // rec_secs=12.5, while 0.0, -3 or NaN return before any map is built.
        if (!Double.isFinite(recSecs) || recSecs <= 0) return;
        Map<String, Object> data = new HashMap<>();
        data.put("rec_secs", recSecs);
        report(eventId, data);
    }

    /** 技能事件通用上报（clawSkillView / clawSkillTry / clawSkillSave） */
    private void reportSkill(String eventId, String skillCode) {
        if (StringUtil.isNullOrEmpty(skillCode)) return;
        Map<String, Object> data = new HashMap<>();
        data.put("skill_code", skillCode);
        report(eventId, data);
    }

    /** 不带参数上报 */
    private void report(String eventId) {
        // The fresh empty map is what makes report choose the parameterless SDK call.
        report(eventId, new HashMap<>());
    }

    /** 统一上报：isUseUmReport && context 非 null 时上报，否则跳过 */
    private void report(String eventId, Map<String, Object> data) {
        // Both conditions are evaluated per call, so an event fired before init is logged as
        // skipped rather than queued.
        boolean goUmeng = isUseUmReport && context != null;

        // Every event is logged, whether or not it is sent, and the map is appended only when it
        // has entries.
        LogUtil.info("DataReportManager", "埋点" + (goUmeng ? "上报" : "跳过(友盟未开启或未初始化)")
                + ": " + eventId + (data.isEmpty() ? "" : " " + data));

        if (!goUmeng) {
            return;
        }

        // Only RuntimeException is caught, so an Error thrown inside the SDK still reaches the
        // caller.
        try {
            if (data.isEmpty()) {
                MobclickAgent.onEvent(context, eventId);
            } else {
                MobclickAgent.onEventObject(context, eventId, data);
            }
        } catch (RuntimeException e) {
            // 上报异常只记录日志，不阻断主流程
            LogUtil.warn("DataReportManager", "埋点上报失败：" + eventId);
        }
    }
}
