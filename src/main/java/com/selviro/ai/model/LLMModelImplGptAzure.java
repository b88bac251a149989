/*
 * Sends chat messages to a completions endpoint through Retrofit, one request at a time, and
 * reports the outcome through two listeners. The volatile isChatting flag is set when a request
 * starts and cleared when it ends. The first choice's content, with the token total, goes to
 * llmTextListener as LLMData. Each failure goes to errorListener as an ErrorMsg tagged with TAG.
 * chat(String) wraps the text in a fixed system and user message pair and delegates to chat(List).
 * stopChat cancels currentCall so a new chat can begin, and callbacks of a cancelled call report
 * nothing.
 */
package com.selviro.ai.model;

import com.selviro.ai.api.ChatGptAzureApi;
import com.selviro.ai.data.ChatGptMessages;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.LLMData;
import com.selviro.ai.data.request.ChatCompletionsAzureRequestBody;
import com.selviro.ai.data.response.ChatGptCompletionsResponse;
import com.selviro.ai.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Azure gpt
 */
public class LLMModelImplGptAzure implements LLMModel {

    /**
     * Used both as the log tag and as the source tag of every ErrorMsg this class sends.
     */
    private static final String TAG = "LLMModelImplGptAzure";

    /**
     * May be null, in which case errors are dropped without notice.
     */
    private IDataCallback<ErrorMsg> errorListener;

    /**
     * May be null, in which case results are dropped without notice.
     */
    private IDataCallback<LLMData> llmTextListener;

    /**
     * The most recently enqueued call. stopChat cancels it, and cancelled callbacks compare
     * against it to tell whether a newer request has replaced them.
     */
    private Call<ChatGptCompletionsResponse> currentCall;

    /**
     * Volatile because it is set by the caller of chat and cleared inside Retrofit callbacks,
     * which may run on another thread.
     */
    private volatile boolean isChatting = false;

    @Override
    public void setLLMTextListener(IDataCallback<LLMData> listener) {
        this.llmTextListener = listener;
    }

    @Override
    public void setErrorListener(IDataCallback<ErrorMsg> listener) {
        this.errorListener = listener;
    }

    @Override
    public void chat(String text) {

        // The request body is built only to take its message list, and chat(List) then builds a
        // fresh body around that list.
        ChatCompletionsAzureRequestBody completionsRequest = getChatCompletionsAzureRequestBody(text);

        List<ChatGptMessages> messages = completionsRequest.getMessages();

        chat(messages);
    }

    @Override
    public void chat(List<ChatGptMessages> messages) {

        // A chat started while another is in flight is only logged, and the error listener is not
        // called.
        if (isChatting) {
            LogUtil.error(TAG, "session not finished");

            return;
        }

        isChatting = true;

        ChatCompletionsAzureRequestBody completionsRequest = new ChatCompletionsAzureRequestBody();
        completionsRequest.setMessages(messages);

        // The string argument is passed through to chatCompletions as the API version.
        currentCall = ChatGptAzureApi.create().chatCompletions("2024-02-15-preview", completionsRequest);
        currentCall.enqueue(new Callback<ChatGptCompletionsResponse>() {
            @Override
            public void onResponse(Call<ChatGptCompletionsResponse> call, Response<ChatGptCompletionsResponse> response) {
                // A cancelled request delivers neither a result nor an error. It only releases the
                // busy flag while no newer call has replaced it.
                if (call.isCanceled()) {
                    if (call == currentCall) isChatting = false;
                    return;
                }

                // The flag is cleared before any listener runs, so a listener may start the next
                // chat from inside its callback.
                isChatting = false;
                if (response.isSuccessful()) {
                    ChatGptCompletionsResponse body = response.body();

                    LogUtil.debug(TAG, "chat response: " + body);

                    if (body == null) {
                        notifyError("response body is null");
                        return;
                    }

                    List<ChatGptCompletionsResponse.Choices> choices = body.getChoices();

                    if (choices == null || choices.isEmpty()) {
                        notifyError("choices is empty");
                        return;
                    }

                    // Only the first choice is read, and any further choices are ignored.
                    ChatGptMessages message = choices.get(0).getMessage();

                    if (message == null) {
                        notifyError("message is null");
                        return;
                    }

                    String content = message.getContent();

                    LogUtil.debug(TAG, "chat response content: " + content);

                    ChatGptCompletionsResponse.Usage usage = body.getUsage();

                    // Stays 0 when the response carries no usage block.
                    int totalTokens = 0;

                    if (usage != null) {
                        totalTokens = usage.getTotalTokens();
                    }

                    // Only null counts as missing here, so an empty string is still delivered as a
                    // result.
                    if (content != null) {
                        notifyResult(new LLMData(2, content, totalTokens));
                    } else {
                        notifyError("content is empty");
                    }
                } else {
                    LogUtil.error(TAG, "chat response failed: " + response.code());

                    // The HTTP status is embedded in the text, for example "response failed: 401".
                    notifyError("response failed: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ChatGptCompletionsResponse> call, Throwable t) {
                // A cancelled request reports nothing. stopChat has already released the busy
                // flag, which may now belong to a newer request.
                if (call.isCanceled()) {
                    return;
                }

                LogUtil.error(TAG, "chat onFailure: " + t.getMessage());

                isChatting = false;

                notifyError(t.getMessage());
            }
        });
    }

    @Override
    public void stopChat() {
        // Cancelling an already cancelled call is skipped, but the flag is cleared in every case,
        // even when no call was ever made.
        if (currentCall != null && !currentCall.isCanceled()) {
            currentCall.cancel();
        }
        isChatting = false;
    }

    @Override
    public boolean isChatting() {
        return isChatting;
    }

    private void notifyResult(LLMData data) {
        if (llmTextListener != null) {
            llmTextListener.onResult(data);
        }
    }

    private void notifyError(String msg) {
        if (errorListener != null) {
            errorListener.onResult(new ErrorMsg(TAG, 1, msg));
        }
    }

    /**
     * The system message goes first and the user text second, and the model receives them in that
     * order.
     */
    private ChatCompletionsAzureRequestBody getChatCompletionsAzureRequestBody(String text) {
        List<ChatGptMessages> messages = new ArrayList<>();

        ChatGptMessages systemMessage = new ChatGptMessages("system", "You are a assistant.");

        ChatGptMessages userMessage = new ChatGptMessages("user", text);
        messages.add(systemMessage);
        messages.add(userMessage);

        ChatCompletionsAzureRequestBody completionsRequest = new ChatCompletionsAzureRequestBody();
        completionsRequest.setMessages(messages);
        return completionsRequest;
    }
}
