/*
 * Holds a product's firmware version text, firmware number and its list of FirmwareFile images.
 * getFirmwareList hands back the stored list itself, not a copy.
 */
package com.selviro.elephantnose.data;

import java.util.List;

/**
 * Latest firmware of a product on the server.
 */
public class ProductInfo {
    private String firmwareVersion;
    private String firmwareNum;
    private List<FirmwareFile> firmwareList;

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getFirmwareNum() {
        return firmwareNum;
    }

    public List<FirmwareFile> getFirmwareList() {
        return firmwareList;
    }
}
