/*
 * Generic Gson envelope. Because T is erased at runtime, Gson can build data as T only when it is
 * given the full parameterized type; otherwise data falls back to Gson's generic tree types, such
 * as maps.
 */
package com.selviro.claw.data.response;

/**
 * 通用响应信封 {errorCode, message, data}；成功码见 ResponseCode.isSuccess。
 */
public class CommonResponse<T> {
    private int errorCode;
    private String message;
    private T data;

    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public T getData() { return data; }
    public void setData(T data) { this.data = data; }
}
