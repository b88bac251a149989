/*
 * Holds one country's English name, Chinese name and dialling code as strings; the fields have
 * only getters and no setters.
 */
package com.selviro.elephantnose.data;

/**
 * One row of assets/phoneCode.json.
 */
public class CountryCodeAndPhoneCode {
    private String englishName;
    private String chineseName;
    private String phoneCode;

    public String getEnglishName() {
        return englishName;
    }

    public String getChineseName() {
        return chineseName;
    }

    public String getPhoneCode() {
        return phoneCode;
    }
}
