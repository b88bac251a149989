/*
 * The top-level submit event. Its payload nests a type and parameters, which carry the prompt and
 * images.
 */
package com.mpaas.asr.model;

/**
 * input_text.submit 请求体。
 */
public class InputtextSubmit {
    public String type;
    public String event_id;
    public String response_id;
    public InputtextSubmitPayload payload;
}
