/*
 * Generic envelope shared by many replies: an integer error code, a message and a typed payload.
 * Subclasses fix T, so the JSON library knows which payload type to build. errorCode 0 means
 * success, matching ResponseCode.SUCCESS, and because the field is primitive a missing code also
 * reads as 0.
 */
package com.selviro.ai.data.response;

/**
 * 通用接口返回：errorCode 为 0 表示成功
 */
public class CommonResponse<T> {

    private int errorCode;
    private String message;
    private T data;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CommonResponse{" +
                "errorCode=" + errorCode +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
