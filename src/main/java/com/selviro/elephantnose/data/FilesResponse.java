/*
 * Mutable holder for a file-related reply: a numeric code, a message and four string fields for
 * file names and URLs.
 */
package com.selviro.elephantnose.data;

public class FilesResponse {

    /**
     * Stays 0 until setCode is called; the class gives no meaning to particular codes.
     */
    private int code;
    private String msg;
    /**
     * Each of these four fields holds one String, not a list, and the class does no parsing or
     * splitting.
     */
    private String fileNames;
    private String originalFilenames;
    private String newFileNames;
    private String urls;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setFileNames(String fileNames) {
        this.fileNames = fileNames;
    }

    public String getFileNames() {
        return fileNames;
    }

    public void setOriginalFilenames(String originalFilenames) {
        this.originalFilenames = originalFilenames;
    }

    public String getOriginalFilenames() {
        return originalFilenames;
    }

    public void setNewFileNames(String newFileNames) {
        this.newFileNames = newFileNames;
    }

    public String getNewFileNames() {
        return newFileNames;
    }

    public void setUrls(String urls) {
        this.urls = urls;
    }

    public String getUrls() {
        return urls;
    }
}
