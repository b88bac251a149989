/*
 * Declares forty-one remote calls, one per method, each taking its own request type and returning
 * a plain String the caller has to interpret. Every operation key starts with
 * com.elAgent.business., and the rest mostly repeats the method's path in dotted lower case with
 * the trailing Get or Post dropped; for example, apiV1TasksOverviewCountGet carries
 * tasks.overview.count. The interface holds no state and needs no call order, so each method can
 * be called on its own through the proxy instance.
 */
package com.calrira.business.rpc;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.calrira.business.rpc.request.ApiV1CategoriesListGetReq;
import com.calrira.business.rpc.request.ApiV1MemoriesCategoriesGetReq;
import com.calrira.business.rpc.request.ApiV1MemoriesCreatePostReq;
import com.calrira.business.rpc.request.ApiV1MemoriesDeletePostReq;
import com.calrira.business.rpc.request.ApiV1MemoriesDetailGetReq;
import com.calrira.business.rpc.request.ApiV1MemoriesListCursorGetReq;
import com.calrira.business.rpc.request.ApiV1MemoriesListGetReq;
import com.calrira.business.rpc.request.ApiV1MemoriesUpdatePostReq;
import com.calrira.business.rpc.request.ApiV1NotificationsPushSettingGetReq;
import com.calrira.business.rpc.request.ApiV1NotificationsPushSettingPostReq;
import com.calrira.business.rpc.request.ApiV1OperationLogsMarkReadPostReq;
import com.calrira.business.rpc.request.ApiV1OperationLogsStatsGetReq;
import com.calrira.business.rpc.request.ApiV1PersonaApplyPostReq;
import com.calrira.business.rpc.request.ApiV1PersonaDetailGetReq;
import com.calrira.business.rpc.request.ApiV1PersonaEnumsGetReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryAudioGetReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryCompletePostReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryCreatePostReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryDeletePostReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryDetailGetReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryListGetReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryRegeneratePostReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryRenamePostReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryRetryPostReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummarySummaryGetReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryTemplateListGetReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryTodoDeletePostReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryTodoListGetReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryTodoSchedulePostReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryTranscriptionGetReq;
import com.calrira.business.rpc.request.ApiV1RuntimePrewarmPostReq;
import com.calrira.business.rpc.request.ApiV1SkillCategoriesListGetReq;
import com.calrira.business.rpc.request.ApiV1SkillsDetailGetReq;
import com.calrira.business.rpc.request.ApiV1SkillsListGetReq;
import com.calrira.business.rpc.request.ApiV1TasksActionPostReq;
import com.calrira.business.rpc.request.ApiV1TasksCreatePostReq;
import com.calrira.business.rpc.request.ApiV1TasksDeletePostReq;
import com.calrira.business.rpc.request.ApiV1TasksDetailGetReq;
import com.calrira.business.rpc.request.ApiV1TasksListGetReq;
import com.calrira.business.rpc.request.ApiV1TasksOverviewCountGetReq;
import com.calrira.business.rpc.request.ApiV1TasksUpdatePostReq;

/**
 * mPaaS 网关 RPC 接口：每个方法对应一个 operationType，入参为 ApiV1*Req，返回响应信封 JSON 文本。
 * 由 {@link ELRpcClient#getProxy} 取得代理实例。
 */
public interface AiWorkServiceClient {

    /**
     * Each key is an ordinary string literal that the compiler never checks, so a mistyped key
     * still builds; check it against the server's operation list when adding or editing a method.
     */
    @OperationType("com.elAgent.business.categories.list")
    String apiV1CategoriesListGet(ApiV1CategoriesListGetReq request);

    @OperationType("com.elAgent.business.memories.categories")
    String apiV1MemoriesCategoriesGet(ApiV1MemoriesCategoriesGetReq request);

    @OperationType("com.elAgent.business.memories.create")
    String apiV1MemoriesCreatePost(ApiV1MemoriesCreatePostReq request);

    @OperationType("com.elAgent.business.memories.delete")
    String apiV1MemoriesDeletePost(ApiV1MemoriesDeletePostReq request);

    @OperationType("com.elAgent.business.memories.detail")
    String apiV1MemoriesDetailGet(ApiV1MemoriesDetailGetReq request);

    /**
     * This is a separate operation from memories.list below: the two keys differ only by the
     * trailing .cursor segment, and each takes its own request type.
     */
    @OperationType("com.elAgent.business.memories.list.cursor")
    String apiV1MemoriesListCursorGet(ApiV1MemoriesListCursorGetReq request);

    @OperationType("com.elAgent.business.memories.list")
    String apiV1MemoriesListGet(ApiV1MemoriesListGetReq request);

    @OperationType("com.elAgent.business.memories.update")
    String apiV1MemoriesUpdatePost(ApiV1MemoriesUpdatePostReq request);

    /**
     * The read side of the push setting uses the bare path as its key.
     */
    @OperationType("com.elAgent.business.notifications.push.setting")
    String apiV1NotificationsPushSettingGet(ApiV1NotificationsPushSettingGetReq request);

    /**
     * The write side adds .update to the same path instead of just dropping the verb, so the Get
     * and Post keys of this pair are not interchangeable.
     */
    @OperationType("com.elAgent.business.notifications.push.setting.update")
    String apiV1NotificationsPushSettingPost(ApiV1NotificationsPushSettingPostReq request);

    /**
     * The OperationLogs part of the method name becomes the two segments operation.logs in the
     * key, and MarkRead becomes mark.read.
     */
    @OperationType("com.elAgent.business.operation.logs.mark.read")
    String apiV1OperationLogsMarkReadPost(ApiV1OperationLogsMarkReadPostReq request);

    @OperationType("com.elAgent.business.operation.logs.stats")
    String apiV1OperationLogsStatsGet(ApiV1OperationLogsStatsGetReq request);

    @OperationType("com.elAgent.business.persona.apply")
    String apiV1PersonaApplyPost(ApiV1PersonaApplyPostReq request);

    @OperationType("com.elAgent.business.persona.detail")
    String apiV1PersonaDetailGet(ApiV1PersonaDetailGetReq request);

    @OperationType("com.elAgent.business.persona.enums")
    String apiV1PersonaEnumsGet(ApiV1PersonaEnumsGetReq request);

    /**
     * All the recording summary operations from here to the transcription call share the
     * recording.summary prefix.
     */
    @OperationType("com.elAgent.business.recording.summary.audio")
    String apiV1RecordingSummaryAudioGet(ApiV1RecordingSummaryAudioGetReq request);

    @OperationType("com.elAgent.business.recording.summary.complete")
    String apiV1RecordingSummaryCompletePost(ApiV1RecordingSummaryCompletePostReq request);

    @OperationType("com.elAgent.business.recording.summary.create")
    String apiV1RecordingSummaryCreatePost(ApiV1RecordingSummaryCreatePostReq request);

    @OperationType("com.elAgent.business.recording.summary.delete")
    String apiV1RecordingSummaryDeletePost(ApiV1RecordingSummaryDeletePostReq request);

    @OperationType("com.elAgent.business.recording.summary.detail")
    String apiV1RecordingSummaryDetailGet(ApiV1RecordingSummaryDetailGetReq request);

    @OperationType("com.elAgent.business.recording.summary.list")
    String apiV1RecordingSummaryListGet(ApiV1RecordingSummaryListGetReq request);

    @OperationType("com.elAgent.business.recording.summary.regenerate")
    String apiV1RecordingSummaryRegeneratePost(ApiV1RecordingSummaryRegeneratePostReq request);

    @OperationType("com.elAgent.business.recording.summary.rename")
    String apiV1RecordingSummaryRenamePost(ApiV1RecordingSummaryRenamePostReq request);

    @OperationType("com.elAgent.business.recording.summary.retry")
    String apiV1RecordingSummaryRetryPost(ApiV1RecordingSummaryRetryPostReq request);

    /**
     * The key ends in summary.summary because each word of RecordingSummarySummary is mapped to
     * its own segment.
     */
    @OperationType("com.elAgent.business.recording.summary.summary")
    String apiV1RecordingSummarySummaryGet(ApiV1RecordingSummarySummaryGetReq request);

    @OperationType("com.elAgent.business.recording.summary.template.list")
    String apiV1RecordingSummaryTemplateListGet(ApiV1RecordingSummaryTemplateListGetReq request);

    @OperationType("com.elAgent.business.recording.summary.todo.delete")
    String apiV1RecordingSummaryTodoDeletePost(ApiV1RecordingSummaryTodoDeletePostReq request);

    @OperationType("com.elAgent.business.recording.summary.todo.list")
    String apiV1RecordingSummaryTodoListGet(ApiV1RecordingSummaryTodoListGetReq request);

    @OperationType("com.elAgent.business.recording.summary.todo.schedule")
    String apiV1RecordingSummaryTodoSchedulePost(ApiV1RecordingSummaryTodoSchedulePostReq request);

    @OperationType("com.elAgent.business.recording.summary.transcription")
    String apiV1RecordingSummaryTranscriptionGet(ApiV1RecordingSummaryTranscriptionGetReq request);

    /**
     * Prewarm is the only operation under the runtime segment.
     */
    @OperationType("com.elAgent.business.runtime.prewarm")
    String apiV1RuntimePrewarmPost(ApiV1RuntimePrewarmPostReq request);

    /**
     * This key uses skill in the singular while the two keys after it use skills; each string has
     * to stay exactly as written.
     */
    @OperationType("com.elAgent.business.skill.categories.list")
    String apiV1SkillCategoriesListGet(ApiV1SkillCategoriesListGetReq request);

    @OperationType("com.elAgent.business.skills.detail")
    String apiV1SkillsDetailGet(ApiV1SkillsDetailGetReq request);

    @OperationType("com.elAgent.business.skills.list")
    String apiV1SkillsListGet(ApiV1SkillsListGetReq request);

    /**
     * Task actions go through a single tasks.action key rather than one key per action.
     */
    @OperationType("com.elAgent.business.tasks.action")
    String apiV1TasksActionPost(ApiV1TasksActionPostReq request);

    @OperationType("com.elAgent.business.tasks.create")
    String apiV1TasksCreatePost(ApiV1TasksCreatePostReq request);

    @OperationType("com.elAgent.business.tasks.delete")
    String apiV1TasksDeletePost(ApiV1TasksDeletePostReq request);

    @OperationType("com.elAgent.business.tasks.detail")
    String apiV1TasksDetailGet(ApiV1TasksDetailGetReq request);

    @OperationType("com.elAgent.business.tasks.list")
    String apiV1TasksListGet(ApiV1TasksListGetReq request);

    /**
     * The overview count is its own operation, apart from tasks.list, with its own request type.
     */
    @OperationType("com.elAgent.business.tasks.overview.count")
    String apiV1TasksOverviewCountGet(ApiV1TasksOverviewCountGetReq request);

    @OperationType("com.elAgent.business.tasks.update")
    String apiV1TasksUpdatePost(ApiV1TasksUpdatePostReq request);
}
