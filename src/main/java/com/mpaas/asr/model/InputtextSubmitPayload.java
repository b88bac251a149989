/*
 * The middle layer of the submit event, pairing a capability type with its parameters object.
 */
package com.mpaas.asr.model;

/**
 * input_text.submit 的 payload：能力类型与参数。
 */
public class InputtextSubmitPayload {
    public String type;
    public InputtextSubmitPayloadParameters parameters;
}
