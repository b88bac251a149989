/*
 * Sends chat messages to a remote chat service that expects a Base64 wrapped, OpenAI style request
 * body, with the same listener and busy flag rules as the other model classes. The messages are
 * serialized with Gson, encoded as UTF-8 Base64 on a single line, and wrapped in an
 * IflyAIChatRequest together with an app id from Key. On reply, handleResponse checks the header
 * code. It then Base64 decodes the payload text back into JSON and extracts
 * choices[0].message.content and usage.total_tokens. Exceptions while building the request or
 * parsing the reply go to the error listener, and a build failure also clears the busy flag.
 */
package com.selviro.ai.model;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selviro.ai.api.IflyAIChatApi;
import com.selviro.ai.constant.Key;
import com.selviro.ai.data.ChatGptMessages;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.LLMData;
import com.selviro.ai.data.request.IflyAIChatRequest;
import com.selviro.ai.data.request.OpenAIChatRequestBody;
import com.selviro.ai.data.response.IflyAIChatResponse;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LLMModelImplIfApi implements LLMModel {

    private static final String TAG = "LLMModelImplIfApi";

    private IDataCallback<ErrorMsg> errorListener;

    private IDataCallback<LLMData> llmTextListener;

    private volatile boolean isChatting = false;

    private Call<IflyAIChatResponse> currentCall;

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
        // Uses the same fixed system prompt as the string overload of the other model classes.
        List<ChatGptMessages> messages = new ArrayList<>();
        messages.add(new ChatGptMessages("system", "You are a assistant."));
        messages.add(new ChatGptMessages("user", text));
        chat(messages);
    }

    @Override
    public void chat(List<ChatGptMessages> messages) {

        // A chat started while another is in flight is only logged, and no error is reported.
        if (isChatting) {
            LogUtil.error(TAG, "session not finished");
            return;
        }

        isChatting = true;

        // The try block covers serialization, encoding and enqueueing. A failure there clears the
        // flag, so the model does not stay busy with no request running.
        try {
            OpenAIChatRequestBody openAIRequest = new OpenAIChatRequestBody(messages);

            String requestJson = GsonUtil.toJson(openAIRequest);

            LogUtil.debug(TAG, "OpenAI JSON: " + requestJson);

            // NO_WRAP keeps the encoded body on one line with no inserted line breaks.
            String encodedRequest = Base64.encodeToString(requestJson.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

            IflyAIChatRequest request = new IflyAIChatRequest(Key.getIflyAppId(true), encodedRequest);

            currentCall = IflyAIChatApi.create().chat(request);
            currentCall.enqueue(new Callback<IflyAIChatResponse>() {
                @Override
                public void onResponse(Call<IflyAIChatResponse> call, Response<IflyAIChatResponse> response) {
                    // Cancelled requests end without any listener call in both callbacks. They
                    // only release the busy flag while no newer call has replaced them.
                    if (call.isCanceled()) {
                        if (call == currentCall) isChatting = false;
                        return;
                    }

                    isChatting = false;

                    // A successful status with a null body is handled like a failed status, and
                    // the reported text is the HTTP reason phrase.
                    if (response.isSuccessful() && response.body() != null) {
                        handleResponse(response.body());
                    } else {
                        notifyError("Request failed: " + response.message());
                    }
                }

                @Override
                public void onFailure(Call<IflyAIChatResponse> call, Throwable t) {
                    // This class also releases the flag on a cancelled failure, but only while the
                    // cancelled call is still the current one.
                    if (call.isCanceled()) {
                        if (call == currentCall) isChatting = false;
                        return;
                    }

                    isChatting = false;

                    LogUtil.error(TAG, "Chat request error: " + t.getMessage());
                    notifyError(t.getMessage());
                }
            });

        } catch (Exception e) {
            isChatting = false;
            LogUtil.error(TAG, "chat error: " + e.getMessage());
            notifyError(e.getMessage());
        }
    }

    /**
     * Runs inside onResponse after the flag is cleared, so a listener here may start a new chat.
     * Each check that fails sends a single error and stops.
     */
    private void handleResponse(IflyAIChatResponse response) {
        try {
            IflyAIChatResponse.Header header = response.getHeader();
            // Any nonzero header code is an error, and the header's own message is passed through
            // unchanged.
            if (header.getCode() != 0) {
                notifyError(header.getMessage());
                return;
            }

            IflyAIChatResponse.Payload payload = response.getPayload();
            if (payload == null || payload.getOutput() == null) {
                notifyError("No content in response");
                return;
            }

            String encodedText = payload.getOutput().getText();
            if (TextUtils.isEmpty(encodedText)) {
                notifyError("No content in response");
                return;
            }

            // Base64.DEFAULT on decode accepts input that contains line breaks.
            String decodedJson = new String(Base64.decode(encodedText, Base64.DEFAULT), StandardCharsets.UTF_8);

            JsonObject responseJson = GsonUtil.fromJson(decodedJson, JsonObject.class);

            // For example, the decoded
            // {"choices":[{"message":{"content":"Hi"}}],"usage":{"total_tokens":12}} yields
            // LLMData(2, "Hi", 12).
            if (responseJson.has("choices")) {
                JsonArray choices = responseJson.getAsJsonArray("choices");
                if (choices.size() > 0) {
                    JsonObject firstChoice = choices.get(0).getAsJsonObject();
                    JsonObject message = firstChoice.getAsJsonObject("message");
                    if (message != null && message.has("content")) {
                        String content = message.get("content").getAsString();

                        int totalTokens = 0;
                        if (responseJson.has("usage")) {
                            JsonObject usage = responseJson.getAsJsonObject("usage");
                            if (usage.has("total_tokens")) {
                                totalTokens = usage.get("total_tokens").getAsInt();
                            }
                        }

                        // Unlike the Azure model, an empty string is reported as an error here. A
                        // missing listener drops the result silently.
                        if (TextUtils.isEmpty(content)) {
                            notifyError("No content in response");
                        } else if (llmTextListener != null) {
                            llmTextListener.onResult(new LLMData(2, content, totalTokens));
                        }
                        // Returning here keeps the fallback error below from also being sent once
                        // a message with content was found.
                        return;
                    }
                }
            }

            // Reached when choices is absent or empty, or when the first choice has no message or
            // no content field.
            notifyError("No content in response");

        } catch (Exception e) {
            LogUtil.error(TAG, "handleResponse error: " + e.getMessage());
            notifyError(e.getMessage());
        }
    }

    @Override
    public void stopChat() {
        if (currentCall != null && !currentCall.isCanceled()) {
            currentCall.cancel();
        }
        isChatting = false;
    }

    @Override
    public boolean isChatting() {
        return isChatting;
    }

    /**
     * Only errors use a helper here, because handleResponse delivers results to the listener
     * directly.
     */
    private void notifyError(String msg) {
        if (errorListener != null) {
            errorListener.onResult(new ErrorMsg(TAG, 1, msg));
        }
    }
}
