/*
 * Upload reply on CommonResponse; its payload Data carries the stored file's url, which is null
 * when absent.
 */
package com.selviro.ai.data.response;

/**
 * 文件上传返回
 */
public class UploadFileResponse extends CommonResponse<UploadFileResponse.Data> {

    public static class Data {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
