/*
 * Maps a chat reply nested as header and payload.output.text. header.code 0 means success, and sid
 * comes back alongside it. The text is still encoded, so a caller must check the code, then decode
 * the text and parse it again. payload and output may each be null when the server omits them.
 */
package com.selviro.ai.data.response;

/**
 * 讯飞私有对话接口返回：header.code 为 0 表示成功，payload.output.text 为 Base64 编码的 OpenAI 格式结果
 */
public class IflyAIChatResponse {

    private Header header;
    private Payload payload;

    public Header getHeader() {
        return header;
    }

    public Payload getPayload() {
        return payload;
    }

    public static class Header {
        private int code;
        private String message;
        private String sid;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public String getSid() {
            return sid;
        }
    }

    public static class Payload {
        private Output output;

        public Output getOutput() {
            return output;
        }
    }

    public static class Output {
        private String text;

        public String getText() {
            return text;
        }
    }
}
