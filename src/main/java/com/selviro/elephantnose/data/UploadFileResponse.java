package com.selviro.elephantnose.data;

/**
 * Answer of an upload: the address the server keeps the file under.
 */
public class UploadFileResponse extends CommonResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String path;

        public String getPath() {
            return path;
        }
    }
}
