/*
 * Image upload reply. Unlike UploadFileResponse, its payload key is path, not url, so the two Data
 * classes are not interchangeable.
 */
package com.selviro.ai.data.response;

/**
 * 图片上传返回
 */
public class UploadImageResponse extends CommonResponse<UploadImageResponse.Data> {

    public static class Data {
        private String path;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
