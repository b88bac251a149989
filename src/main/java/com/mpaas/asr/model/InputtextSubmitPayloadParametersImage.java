/*
 * One entry of the images list, made of a type string and a value string.
 */
package com.mpaas.asr.model;

/**
 * input_text.submit 里的一张图片。
 */
public class InputtextSubmitPayloadParametersImage {
    public String type;
    public String value;
}
