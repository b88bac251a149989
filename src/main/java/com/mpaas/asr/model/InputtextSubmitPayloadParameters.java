/*
 * The innermost submit parameters: prompt text plus a list of image entries, each a type and a
 * value.
 */
package com.mpaas.asr.model;

import java.util.List;

/**
 * input_text.submit 的参数：文本与图片。
 */
public class InputtextSubmitPayloadParameters {
    public String prompt;
    public List<InputtextSubmitPayloadParametersImage> images;
}
