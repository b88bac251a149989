/*
 * Builds a fixed two-part request in a single constructor call: a header carrying the app id and a
 * payload wrapping one text. Neither the outer class nor the nested parts have setters, so a
 * request's values cannot be changed after it is built.
 */
package com.selviro.ai.data.request;

/**
 * 讯飞私有对话接口请求：header.app_id + payload.input.text（Base64 编码的 OpenAI 格式请求）
 */
public class IflyAIChatRequest {

    private Header header;
    private Payload payload;

    /**
     * Stores encodedText as given, so any encoding must be done by the caller before this call.
     */
    public IflyAIChatRequest(String appId, String encodedText) {
        this.header = new Header(appId);
        this.payload = new Payload(encodedText);
    }

    public Header getHeader() {
        return header;
    }

    public Payload getPayload() {
        return payload;
    }

    public static class Header {
        private final String app_id;
        /**
         * A constant set at declaration, with no constructor argument or setter for it, as with
         * the fixed fields in Input.
         */
        private final int status = 3;

        public Header(String appId) {
            this.app_id = appId;
        }

        public String getApp_id() {
            return app_id;
        }
    }

    public static class Payload {
        private final Input input;

        public Payload(String text) {
            this.input = new Input(text);
        }

        public Input getInput() {
            return input;
        }
    }

    public static class Input {
        private final String encoding = "utf8";
        private final String compress = "raw";
        private final String format = "json";
        private final int status = 3;
        private final String text;

        public Input(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
