/*
 * Envelope for a license query: an error code, a message and a Data wrapper holding the license
 * list. toString reads data.licenses directly and prints null when data is missing, so logging an
 * empty or failed reply does not throw.
 */
package com.selviro.ai.data.response;

import com.selviro.ai.data.LicenseInfo;

import java.util.List;

/**
 * 授权服务返回：errorCode 为 0 表示成功，data.licenses 为设备的授权列表
 */
public class LicensesResponse {

    private int errorCode;
    private String message;
    private Data data;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<LicenseInfo> licenses;

        public List<LicenseInfo> getLicenses() {
            return licenses;
        }
    }

    @Override
    public String toString() {
        return "LicensesResponse{" +
                "errorCode=" + errorCode +
                ", message='" + message + '\'' +
                ", licenses=" + (data == null ? null : data.licenses) +
                '}';
    }
}
