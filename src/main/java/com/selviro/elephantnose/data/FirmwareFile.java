package com.selviro.elephantnose.data;

/**
 * One firmware image of a product; type is "left", "right" or "file".
 */
public class FirmwareFile {
    private String url;
    private String type;

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }
}
